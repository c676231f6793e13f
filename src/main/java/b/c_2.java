/*
 * Holds an immutable, serializable pair of two values that may be null. It compares and hashes by
 * value and prints as a parenthesized text form.
 */
package b;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class c_2 implements Serializable {
    private final Object a;
    private final Object b;

    public c_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }

    public final Object a() {
        return this.a;
    }

    public final Object b() {
        return this.b;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof c_2)) {
            return false;
        }
        c_2 pair = (c_2) other;
        // Both slots use null-aware equality, so two pairs holding nulls in the same slots are
        // equal.
        if (!Intrinsics.areEqual(this.a, pair.a)) {
            return false;
        }
        return Intrinsics.areEqual(this.b, pair.b);
    }

    @Override
    public int hashCode() {
        Object first = this.a;
        // The hash is 31 times the first hash plus the second, with null counting as 0; for hashes
        // 1 and 2 that gives 33.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.b;
        return hashCode + (second != null ? second.hashCode() : 0);
    }

    @Override
    public String toString() {
        Object first = this.a;
        Object second = this.b;
        return "(" + first + ", " + second + ")";
    }
}
