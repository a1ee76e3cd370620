package app.core;

import android.app.Dialog;
import android.content.DialogInterface;

/** A dialog and the listener to tell when it is dismissed. */
public class DialogDismissTask {
    public Dialog dialog;
    public DialogInterface.OnDismissListener listener;

    public void onDismiss(DialogInterface dialog) {
        if (listener != null) listener.onDismiss(dialog);
    }
}
