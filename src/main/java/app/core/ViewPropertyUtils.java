/*
 * Chooses a bounds setter once, in a static initializer: one class for API 29 and above, another
 * for older versions. setLeftTopRightBottom routes through it. The initializer also builds the
 * translationAlpha and clipBounds properties.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewPropertyUtils {

    public static final ViewProperty TRANSLATION_ALPHA;
    public static ViewBoundsSetter IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            IMPL = new ViewBoundsSetterApi29();
        } else {
            IMPL = new ViewBoundsSetter();
        }
        TRANSLATION_ALPHA = new ViewProperty(6, Float.class, "translationAlpha");
        new ViewProperty(7, Rect.class, "clipBounds");
    }
    
    public static void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        IMPL.setLeftTopRightBottomCompat(v, left, top, right, bottom);
    }
}
