/*
 * Holds two values fixed at construction, with value equality. Two pairs are equal when both
 * components match by NullChecks.areEqual. The hash combines both component hashes, and the text
 * form is (first, second). component1 and component2 return the same fields as the getters.
 */
package app.lang;

import java.io.Serializable;

import intrinsics.NullChecks;

public final class Pair2<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Pair2)) {
            return false;
        } else {
            Pair2 pair = (Pair2)other;
            if (!NullChecks.areEqual(this.first, pair.first)) {
                return false;
            } else {
                return NullChecks.areEqual(this.second, pair.second);
            }
        }
    }

    /**
     * Yields 31 times the first component's hash plus the second's, counting a null component as
     * 0. For example, hashes 2 and 5 give 2*31 + 5 = 67.
     */
    public int hashCode() {
        int firstHash;
        int secondHash;
        computeFirst: {
            // secondHash starts at 0, so the product on the line after the block multiplies only
            // the first hash by 31.
            secondHash = 0;
            Object first = this.first;
            if (first != null) {
                firstHash = first.hashCode();
                if (firstHash != 0) {
                    break computeFirst;
                }
            }
            // Reached when first is null or hashes to 0, and both cases contribute 0.
            firstHash = 0;
        }

        int result = (firstHash + secondHash) * 31;
        Object second = this.second;
        // A null second leaves secondHash at 0.
        if (second != null) {
            secondHash = second.hashCode();
        }

        return result + secondHash;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
