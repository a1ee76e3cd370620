/*
 * Creates a StaticLayout that uses the given TextView's line spacing multiplier, line spacing
 * extra and font padding settings, with the caller's width, alignment and paint. Also exposes the
 * view's maximum line count through a static helper.
 */
package app.core;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class TextLayoutHelper2 {
    public static StaticLayout createStaticLayout(CharSequence text, Layout.Alignment alignment, int width, TextView view, TextPaint textPaint) {
        float lineSpacingMultiplier = view.getLineSpacingMultiplier();
        float lineSpacingExtra = view.getLineSpacingExtra();
        boolean includeFontPadding = view.getIncludeFontPadding();
        return new StaticLayout(text, textPaint, width, alignment, lineSpacingMultiplier, lineSpacingExtra, includeFontPadding);
    }

    public static int getMaxLines(TextView view) {
        return view.getMaxLines();
    }
}
