package app.core;

import android.graphics.Typeface;

/** Told when the font of a text appearance has loaded, or why it failed. */
public abstract class TextFontCallback {
    public abstract void applyTypeface(Typeface typeface, boolean fontResolvedSynchronously);

    public abstract void applyWeight(int reason);
}
