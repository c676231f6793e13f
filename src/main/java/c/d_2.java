/*
 * Array helpers that wrap an array as a fixed-size list view through f_2, or sort it in place with
 * a comparator.
 */
package c;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

abstract class d_2 extends c_2 {
    public static final List a(Object[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        List list = f_2.a(array);
        Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
        return list;
    }

    public static final void b(Object[] array, Comparator comparator) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(comparator, "comparator");
        // Arrays of zero or one element are already sorted, so the sort call is skipped.
        if (array.length > 1) {
            Arrays.sort(array, comparator);
        }
    }
}
