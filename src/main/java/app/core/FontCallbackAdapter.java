package app.core;

import android.graphics.Typeface;

public final class FontCallbackAdapter extends FontCallback {
    public final TextAppearance textState;
    public final Checks target;

    public FontCallbackAdapter(final TextAppearance textState,
                               final Checks target) {
        this.textState = textState;
        this.target = target;
    }

    @Override
    public final void onFontWeightChanged(int i) {
        // Marks the font as resolved before the target is notified.
        this.textState.fontResolved = true;
        target.applyWeight(i);
    }

    @Override
    public final void onTypefaceRetrieved(Typeface typeface) {
        TextAppearance textAppearance = this.textState;
        // The retrieved typeface is combined with the text style. The styled result, not the raw
        // typeface, goes to the target.
        textAppearance.typeface = Typeface.create(
                typeface, textAppearance.textStyle);
        textAppearance.fontResolved = true;
        Typeface resolvedTypeface = textAppearance.typeface;

        target.applyTypeface(resolvedTypeface, false);
    }

}
