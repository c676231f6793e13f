/*
 * Wraps an array as a fixed-size List backed by that array.
 */
package c;

import java.util.Arrays;
import java.util.List;

abstract class f_2 {
    static List a(Object[] array) {
        return Arrays.asList(array);
    }
}
