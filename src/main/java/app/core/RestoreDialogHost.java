package app.core;

import android.app.ProgressDialog;

import com.du.dtc.bike.activity.AdvancedActivity;

/** The screen and progress dialog a backup or restore reports back to. */
public final class RestoreDialogHost {
    public final AdvancedActivity activity;
    public final ProgressDialog progressDialog;

    public RestoreDialogHost(AdvancedActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }
}
