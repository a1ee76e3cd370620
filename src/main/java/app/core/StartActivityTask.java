/*
 * A Runnable that opens AuthActivity from the StartActivity when its kind is 2. Any other kind
 * falls through the switch and does nothing.
 */
package app.core;

import android.content.Intent;

import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.StartActivity;

/** Kind 2: opens the pairing/authentication screen for the saved bike (address). */
public final class StartActivityTask implements Runnable {
    public final StartActivity activity;
    public final String address;
    public final int kind;

    public StartActivityTask(StartActivity activity, String address, int kind) {
        this.activity = activity;
        this.address = address;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                activity.startActivity(new Intent(activity, AuthActivity.class));
                break;
        }
    }
}
