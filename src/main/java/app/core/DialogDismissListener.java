package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final DialogDismissTask fragment;
    /** Set by the advanced screen's dialogs, whose kind says what to release on dismiss. */
    public final com.du.dtc.bike.activity.AdvancedActivity activity;
    public final int kind;

    public DialogDismissListener(DialogDismissTask fragment) {
        this.fragment = fragment;
        this.activity = null;
        this.kind = -1;
    }

    /** Kind 0: stops the sound preview. Kind 1: forgets the ECE switch. Kind 2: forgets the auto-off switch. */
    public DialogDismissListener(com.du.dtc.bike.activity.AdvancedActivity activity, int kind) {
        this.fragment = null;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.activity != null) {
            onAdvancedDialogDismiss();
            return;
        }
        // Forwards only while the fragment still holds a dialog. It passes that dialog, not the
        // interface argument.
        Dialog dialog = this.fragment.dialog;
        if (dialog != null) {
            this.fragment.onDismiss(dialog);
        }
    }

    private void onAdvancedDialogDismiss() {
        switch (this.kind) {
            case 0:
                SoundPreviewListener.stop(this.activity, null);
                break;
            case 1:
                // ActionReceiver stops syncing the ECE switch once the dialog is gone.
                this.activity.swAutoOff = null;
                this.activity.lastIsConnected = null;
                break;
            default:
                this.activity.swAutoOn = null;
                break;
        }
    }
}
