/*
 * Throttles bike data updates to at most one dispatch every 500 ms on the main thread. update
 * posts a single delayed TaskRunner and ignores calls while one is pending or after stop.
 * dispatchChange sends a broadcast limited to this app and notifies the optional callback. stop
 * blocks further dispatches and removes anything pending.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.ble.BikeData;

/**
 * Passes bike data changes on to the screens, at most every 500 ms: a package-local
 * com.du.dtc.bike.DATA_UPDATED broadcast and the optional callback.
 */
public final class DataObserver {
    public static final long DISPATCH_INTERVAL_MS = 500L;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Observer<BikeData> callback;
    public boolean running = true;
    public boolean scheduled;
    public long lastDispatch;

    public DataObserver(BikeBackgroundService service, BleManager bike) {
        this.context = service.getApplicationContext();
    }

    public void update(BikeData data) {
        if (!running || scheduled) {
            return;
        }
        scheduled = true;
        // Example: a dispatch 200 ms ago gives a wait of 300 ms; once 500 ms or more have passed,
        // the wait clamps to 0.
        long wait = Math.max(0L, DISPATCH_INTERVAL_MS - (System.currentTimeMillis() - lastDispatch));
        handler.postDelayed(new TaskRunner(this, "data_dispatch", 3), wait);
    }

    public void dispatchChange() {
        if (!running) {
            return;
        }
        lastDispatch = System.currentTimeMillis();
        Intent intent = new Intent("com.du.dtc.bike.DATA_UPDATED");
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        Observer<BikeData> target = callback;
        if (target != null) {
            // The callback gets the shared BikeBackgroundService.bikeData, not the data passed to
            // update.
            target.onChanged(BikeBackgroundService.bikeData);
        }
    }

    public void stop() {
        running = false;
        scheduled = false;
        // Removing every callback drops a pending dispatch, so nothing is sent after stop.
        handler.removeCallbacksAndMessages(null);
    }
}
