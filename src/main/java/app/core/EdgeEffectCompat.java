/*
 * Static helper that passes a pull with both deltas to EdgeEffect.onPull.
 */
package app.core;

import android.widget.EdgeEffect;

public abstract class EdgeEffectCompat {
    public static void pullEdge(EdgeEffect edgeEffect, float deltaX, float deltaY) {
        edgeEffect.onPull(deltaX, deltaY);
    }
}
