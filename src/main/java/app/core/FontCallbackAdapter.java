/*
 * Bridges ResourcesCompat font loading to a TextFontCallback. Both outcomes mark the
 * TextAppearance as resolved: success stores the loaded typeface with the appearance's style and
 * forwards it, and failure forwards the failure code. It also passes an exception no coroutine
 * handled to the current thread's handler.
 */
package app.core;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final class FontCallbackAdapter extends ResourcesCompat.FontCallback {
    public final TextAppearance textState;
    public final TextFontCallback target;

    public FontCallbackAdapter(final TextAppearance textState,
                               final TextFontCallback target) {
        this.textState = textState;
        this.target = target;
    }

    @Override
    public final void onFontRetrievalFailed(int i) {
        this.textState.fontResolved = true;
        target.applyWeight(i);
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        TextAppearance textAppearance = this.textState;
        // Typeface.create applies the stored textStyle, so the forwarded face carries the
        // appearance's style and not only the loaded family.
        textAppearance.typeface = Typeface.create(
                typeface, textAppearance.textStyle);
        textAppearance.fontResolved = true;
        Typeface resolvedTypeface = textAppearance.typeface;

        target.applyTypeface(resolvedTypeface, false);
    }

    /** Reports an exception no coroutine handled to the current thread's uncaught-exception handler. */
    public static void handleCoroutineException(ExecutionContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
