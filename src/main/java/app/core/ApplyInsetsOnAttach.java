/*
 * Requests an insets pass for a view once it is attached to a window, then unregisters itself, so
 * later attaches after a detach do nothing.
 */
package app.core;

import android.view.View;

import java.util.WeakHashMap;

public final class ApplyInsetsOnAttach implements android.view.View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap tagHolder = ContentPerformer.viewStates;
        androidx.core.view.ViewCompat.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
