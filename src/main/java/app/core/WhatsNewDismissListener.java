/*
 * Button handler for the what's-new dialog on MainActivity. When the box is ticked, it stores this
 * dialog's version as dismissed in BikeAppPrefs, and in every case it clears the activity's
 * showing flag.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.du.dtc.bike.activity.MainActivity;

public final class WhatsNewDismissListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final CheckBox dontShowAgain;
    public final int version;

    public WhatsNewDismissListener(MainActivity mainActivity, CheckBox checkBox, int i) {
        this.activity = mainActivity;
        this.dontShowAgain = checkBox;
        this.version = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Only a ticked box saves the version, so an unticked dismissal leaves the stored value
        // unchanged.
        if (this.dontShowAgain.isChecked()) {
            mainActivity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit().putInt("whats_new_dismissed_version", this.version).apply();
        }
        // Cleared whether or not the box was ticked, so the activity no longer treats the dialog
        // as open.
        mainActivity.whatsNewShowing = false;
    }
}
