/*
 * Holds four position numbers (column, row, index, total) and a flags bitmask. matchesMask tests
 * index and total against column and row using groups of allowed outcomes. isInBlock compares row
 * with a block start derived from a number, and updateTotal recomputes total from row and index.
 * The constructor's type decides how its arguments map onto the fields.
 */
package app.core;

public final class PositionMask {
    public int column;
    public int flags;
    public int index;
    public int row;
    public int total;
    public final int type;

    /**
     * True only when n is not -1 and row equals (n % 3) * 3. For n = 5 that is 2 * 3 = 6, so row
     * must be 6.
     */
    public boolean isInBlock(int n) {
        boolean b2;
        final boolean b = b2 = false;
        if (n != -1) {
            b2 = b;
            if (this.row == n % 3 * 3) {
                b2 = true;
            }
        }
        return b2;
    }

    // Each 3-bit group of flags lists the accepted comparison results: 1 greater, 2 equal, 4 less.
    public boolean matchesMask() {
        // The low group compares index with column, 0x70 compares index with row, 0x700 compares
        // total with column and 0x7000 compares total with row. A group with no bits set accepts
        // any outcome, so flags 0x2 only requires index == column.
        if ((this.flags & 0x7) != 0x0 && (this.flags & ((this.index > this.column) ? 1 : ((this.index == this.column) ? 2 : 4))) == 0x0) {
            return false;
        }
        if ((this.flags & 0x70) != 0x0 && (this.flags & ((this.index > this.row) ? 1 : ((this.index == this.row) ? 2 : 4)) << 4) == 0x0) {
            return false;
        }
        if ((this.flags & 0x700) != 0x0 && (this.flags & ((this.total > this.column) ? 1 : ((this.total == this.column) ? 2 : 4)) << 8) == 0x0) {
            return false;
        }
        if ((this.flags & 0x7000) != 0x0) {
            int n;
            if (this.total > this.row) {
                n = 1;
            }
            else if (this.total == this.row) {
                n = 2;
            }
            else {
                n = 4;
            }
            if ((this.flags & n << 12) == 0x0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        switch (this.type) {
            default:
                return super.toString();
            case 1:
                return this.total + "|" + this.index;
        }
    }

    public void updateTotal() {
        // For example, row 7 and index 65 give 7/3 + (65/30)*3 = 2 + 6 = 8, using integer
        // division.
        this.total = this.row / 3 + this.index / 30 * 3;
    }

    public PositionMask(final int flags, final int column, final int row, final int index, final int type) {
        this.type = type;
        switch (type) {
            // Any type other than 1 rotates the arguments: column takes index, row takes column,
            // index takes row, and total is column + row.
            default:
                this.flags = flags;
                this.column = index;
                this.row = column;
                this.index = row;
                this.total = column + row;
                return;
            case 1:
                // Type 1 keeps the arguments in place and marks total as not yet computed with -1.
                this.total = -1;
                this.flags = flags;
                this.column = column;
                this.row = row;
                this.index = index;
        }
    }

    public PositionMask() {
        // Type 2 leaves every int field at zero.
        this.type = 2;
    }
}
