package b;

import j.Intrinsics;

import java.lang.reflect.InvocationTargetException;

abstract class b_2 {
    public static void a(Throwable throwable, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Intrinsics.e(throwable, "<this>");
        Intrinsics.e(exception, "exception");
        // Adding an exception to itself is skipped; only distinct throwables are passed on.
        if (throwable != exception) {
            e.b_2.a.a(throwable, exception);
        }
    }
}
