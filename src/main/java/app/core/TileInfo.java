/*
 * Immutable record of a tile's index, row and column, plus a NavigationAction kept as bounds.
 */
package app.core;

public final class TileInfo {
    public final int index;
    public final int row;
    public final int column;
    public final NavigationAction bounds;

    public TileInfo(int index, int row, int column, NavigationAction bounds) {
        this.index = index;
        this.row = row;
        this.column = column;
        this.bounds = bounds;
    }


}
