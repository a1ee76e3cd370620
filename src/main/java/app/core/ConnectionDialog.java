package app.core;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/** The dialog {@link AlertDialogBuilder#create()} returns. */
public class ConnectionDialog extends AlertDialog {
    /** The item list the builder made, if any. */
    public ListView listView;

    public ConnectionDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    public static void onTimeout(ConnectionDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
