package c;

import j.Intrinsics;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

abstract class d_2 extends c_2 {
    public static final List a(Object[] array) {
        Intrinsics.e(array, "<this>");
        // The returned list is backed by the array, so writes pass through to it.
        List list = f_2.a(array);
        Intrinsics.d(list, "asList(...)");
        return list;
    }

    public static final void b(Object[] array, Comparator comparator) {
        Intrinsics.e(array, "<this>");
        Intrinsics.e(comparator, "comparator");
        // Arrays of zero or one element are left as they are.
        if (array.length > 1) {
            Arrays.sort(array, comparator);
        }
    }
}
