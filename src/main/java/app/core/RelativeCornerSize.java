/*
 * Corner size given as a fraction of a rectangle's shorter side, with equality based on that
 * fraction.
 */
package app.core;

import android.graphics.RectF;

import java.util.Arrays;

public final class RelativeCornerSize implements CornerSizeProvider {
    public final float percent;

    public RelativeCornerSize(float f) {
        this.percent = f;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // For example, percent 0.5 on a 100 by 40 rectangle gives 0.5 * 40 = 20.
        return Math.min(rectF.width(), rectF.height()) * this.percent;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelativeCornerSize)) {
            return false;
        }
        if (this.percent != ((RelativeCornerSize) obj).percent) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.percent)});
    }
}
