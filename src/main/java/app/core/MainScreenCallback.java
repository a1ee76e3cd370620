package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.dtc.bike.activity.MainActivity;

/** Receives the service's DATA_UPDATED broadcast and refreshes the main screen on its UI thread. */
public final class MainScreenCallback extends BroadcastReceiver {
    public final MainActivity activity;

    public MainScreenCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.runOnUiThread(new TaskRunner(19, this));
    }
}
