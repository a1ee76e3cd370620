/*
 * An int range from first to last, both inclusive; first greater than last means the range is
 * empty, and EMPTY is 1..0.
 */
package app.core;

public final class IntClosedRange extends SteppedIntRange {
    public static final IntClosedRange EMPTY = new IntClosedRange(1, 0, 1);

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntClosedRange) {
            // All empty ranges compare equal whatever their bounds, so 5..2 equals 1..0; non-empty
            // ranges need the same first and last, and step is not compared.
            if (!isEmpty() || !((IntClosedRange) obj).isEmpty()) {
                IntClosedRange intClosedRange = (IntClosedRange) obj;
                if (this.first != intClosedRange.first || this.last != intClosedRange.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            // Every empty range hashes to -1, which keeps the hash in line with equals.
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return (this.first * 31) + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }

    public IntClosedRange(int i, int i2, int i3) {
        super(i, i2, i3);
    }
}
