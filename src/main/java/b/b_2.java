/*
 * Records one throwable as suppressed by another through the Kotlin platform implementations.
 */
package b;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.InvocationTargetException;

abstract class b_2 {
    public static void a(Throwable throwable, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed rejects a throwable suppressing itself, so the same-object case
        // is skipped.
        if (throwable != exception) {
            kotlin.internal.PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(throwable, exception);
        }
    }
}
