/*
 * Immutable two-value holder with null-tolerant equality on both parts, a hash that combines them,
 * and a parenthesised string form.
 */
package app.common;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;

    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override 
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return Intrinsics.areEqual(this.first, pair.first) && Intrinsics.areEqual(this.second, pair.second);
    }

    @Override 
    public final int hashCode() {
        Object firstValue = this.first;
        // Combines the parts with a multiplier of 31 and counts null as 0; for example, first
        // hashing to 2 and second to 5 gives 2*31+5 = 67.
        int hashCode = (firstValue == null ? 0 : firstValue.hashCode()) * 31;
        Object secondValue = this.second;
        return hashCode + (secondValue != null ? secondValue.hashCode() : 0);
    }

    @Override 
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
