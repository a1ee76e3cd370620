/*
 * Holds either a style id with a null typeface, or a typeface with style id 0.
 */
package app.core;

import android.graphics.Typeface;

public final class TextStyle {
    public final int styleId;
    public final Typeface typeface;

    public TextStyle(int i) {
        this.typeface = null;
        this.styleId = i;
    }

    public TextStyle(Typeface typeface) {
        this.typeface = typeface;
        this.styleId = 0;
    }
}
