/*
 * Runs after a backup file has been written: dismisses its progress dialog, shows a done dialog
 * with the file path, then runs the next step.
 */
package app.core;

import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

import com.du.dtc.bike.R;

/** Kind 1: a backup file was written: closes the progress dialog, shows where the file is, then runs the next step. */
public final class CompletionRunnable implements Runnable {
    public final RestoreDialogHost host;
    public final ProgressDialog progressDialog;
    public final String filePath;
    public final Runnable next;
    public final int kind;

    public CompletionRunnable(RestoreDialogHost host, ProgressDialog progressDialog, String filePath, Runnable next, int kind) {
        this.host = host;
        this.progressDialog = progressDialog;
        this.filePath = filePath;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The progress dialog is dismissed first so it does not stay on top of the result dialog.
        progressDialog.dismiss();
        new AlertDialog.Builder(host.activity)
                .setTitle(R.string.msg_backup_done_title)
                .setMessage(host.activity.getString(R.string.msg_backup_done, filePath))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // next runs at once, without waiting for OK, because show does not block and the OK button
        // has no listener.
        next.run();
    }
}
