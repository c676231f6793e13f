/*
 * Returns an immutable one-element list holding the given element, which may be null.
 */
package c;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.List;

abstract class h_2 {
    public static List a(Object element) {
        List list = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(...)");
        return list;
    }
}
