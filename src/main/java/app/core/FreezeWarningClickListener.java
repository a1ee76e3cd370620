/*
 * Handles the freeze warning screen's buttons. Kind 0 just closes the activity. Any other kind
 * first stores dont_show_again = true in the private freeze_watchdog preferences, then closes it.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.du.dtc.bike.activity.AppFreezeWarningActivity;

public final class FreezeWarningClickListener implements View.OnClickListener {
    public final AppFreezeWarningActivity activity;
    public final int kind;

    public FreezeWarningClickListener(AppFreezeWarningActivity appFreezeWarningActivity, int kind) {
        this.kind = kind;
        this.activity = appFreezeWarningActivity;
    }

    @Override
    public final void onClick(View view) {
        AppFreezeWarningActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                break;
            default:
                // apply() writes asynchronously, so finish() runs without waiting for the
                // preference to reach disk.
                activity.getApplicationContext().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE).edit().putBoolean("dont_show_again", true).apply();
                activity.finish();
                break;
        }
    }
}
