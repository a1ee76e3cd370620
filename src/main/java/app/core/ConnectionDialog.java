package app.core;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** The dialog {@link AlertDialogBuilder#create()} returns. */
public class ConnectionDialog extends AlertDialog {

    public ConnectionDialog(Context context) {
        super(context);
    }

    public static void onTimeout(ConnectionDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
