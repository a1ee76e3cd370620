package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final DialogDismissTask fragment;

    public DialogDismissListener(DialogDismissTask fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Forwards only while the fragment still holds a dialog. It passes that dialog, not the
        // interface argument.
        Dialog dialog = this.fragment.dialog;
        if (dialog != null) {
            this.fragment.onDismiss(dialog);
        }
    }
}
