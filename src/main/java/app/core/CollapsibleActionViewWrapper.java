/*
 * Lets a platform collapsible action view be used where the appcompat interface is expected. The
 * wrapped view is added as a child, and the expand and collapse callbacks pass straight through to
 * it.
 */
package app.core;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout wrapper that implements {@link androidx.appcompat.view.CollapsibleActionView}
 * and delegates expand/collapse calls to a {@link CollapsibleActionView}.
 */
public final class CollapsibleActionViewWrapper extends FrameLayout implements androidx.appcompat.view.CollapsibleActionView {
    public final CollapsibleActionView actionView;

    public CollapsibleActionViewWrapper(View view) {
        super(view.getContext());
        // The cast throws ClassCastException if the given view does not implement the platform
        // CollapsibleActionView.
        this.actionView = (CollapsibleActionView) view;
        addView(view);
    }

    @Override
    public final void onActionViewExpanded() {
        this.actionView.onActionViewExpanded();
    }

    @Override
    public final void onActionViewCollapsed() {
        this.actionView.onActionViewCollapsed();
    }
}
