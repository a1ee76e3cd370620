package app.core;

import android.graphics.Typeface;

/** The typeface and style of a text appearance, and whether its font has been resolved. */
public final class TextAppearance {
    public Typeface typeface;
    public int textStyle;
    public boolean fontResolved;
}
