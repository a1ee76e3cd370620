package app.core;

/**
 * A point or offset in pixels.
 */
public final class PooledPoint {
    public float x;
    public float y;

    public PooledPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
