/*
 * Font-loading callback that, on success, applies the typeface to a TextPaint through the
 * TextStyle and context, then passes the result on to the wrapped callback. Failures are passed on
 * unchanged.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class FontCallbackWrapper extends Checks {

    public final TextStyle fontLoader;
    public final Context context;
    public final TextPaint paint;
    public final Checks callback;

    public FontCallbackWrapper(TextStyle fa, Context context, TextPaint paint, Checks callback) {
        super(0);
        this.fontLoader = fa;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        this.callback.onFontRetrievalFailed(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean flag) {
        TextPaint textPaint = this.paint;
        // The paint is updated before the wrapped callback runs, so that callback already sees the
        // new typeface on the paint.
        this.fontLoader.applyTypefaceToPaint(this.context, textPaint, typeface);
        this.callback.onFontRetrieved(typeface, flag);
    }
}
