package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes a scanning activity after five minutes without use while the device runs on battery;
 * on external power the timer is off.
 */
public final class ChargingHost {
    public static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ChargingHost(Activity activity) {
        this.activity = activity;
    }

    public void onBattery(boolean onBattery) {
        handler.removeCallbacksAndMessages(null);
        if (onBattery) handler.postDelayed(activity::finish, INACTIVITY_DELAY_MS);
    }
}
