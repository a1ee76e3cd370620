/*
 * Mutable int rectangle paired with an AnimViewHolder target, with no logic.
 */
package app.core;

public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public AnimViewHolder target;
}
