/*
 * Static pass-throughs to ViewConfiguration's scaled scroll factors, the pixels moved per scroll
 * event on each axis.
 */
package app.core;

import android.view.ViewConfiguration;

public abstract class ScrollFactors {

    public static float getVerticalScrollFactor(ViewConfiguration vc) {
        return vc.getScaledVerticalScrollFactor();
    }

    public static float getHorizontalScrollFactor(ViewConfiguration vc) {
        return vc.getScaledHorizontalScrollFactor();
    }
}
