package app.core;

import android.content.Context;

import androidx.appcompat.view.SupportActionModeWrapper;

/** A framework action mode wrapping an AppCompat one; target is the wrapped mode. */
public final class ActionModeWrapper extends SupportActionModeWrapper {
    public final androidx.appcompat.view.ActionMode target;

    public ActionModeWrapper(Context context, androidx.appcompat.view.ActionMode target) {
        super(context, target);
        this.target = target;
    }
}
