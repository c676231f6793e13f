/*
 * Builds a c_2 pair holding the two given values in order.
 */
package b;

public abstract class d_2 {
    public static final c_2 a(Object first, Object second) {
        return new c_2(first, second);
    }
}
