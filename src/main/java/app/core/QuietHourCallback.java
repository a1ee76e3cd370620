package app.core;

import android.widget.TextView;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Kind 0: writes the quiet-hours summary of the dialog: off when start equals end, a same-day
 * window, or a window across midnight. The start and end are one-element holders shared with the
 * time buttons. Kind 2: the firmware-read timeout of StartActivity.
 */
public final class QuietHourCallback implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public QuietHourCallback(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // StartActivity's 15 s limit on reading a picked device's firmware: the read that
                // has not finished by then is dropped and reported as an error.
                java.util.concurrent.atomic.AtomicBoolean done = (java.util.concurrent.atomic.AtomicBoolean) first;
                if (!done.compareAndSet(false, true)) {
                    break;
                }
                android.bluetooth.BluetoothGatt gatt = ((android.bluetooth.BluetoothGatt[]) second)[0];
                if (gatt != null) {
                    try { gatt.disconnect(); } catch (Exception ignored) {}
                    try { gatt.close(); } catch (Exception ignored) {}
                }
                com.du.dtc.bike.activity.StartActivity activity = (com.du.dtc.bike.activity.StartActivity) fourth;
                if (!activity.isFinishing()) {
                    ((BikeLogDaoImpl) third).showDeviceError(activity.getString(R.string.err_unsupported_device_no_version));
                }
                break;
            }
            case 0: {
                AdvancedActivity activity = (AdvancedActivity) first;
                TextView summary = (TextView) second;
                int start = BikeHelper.normalizeMinutes(((int[]) third)[0]);
                int end = BikeHelper.normalizeMinutes(((int[]) fourth)[0]);
                String startText = BikeHelper.formatMinutes(start);
                String endText = BikeHelper.formatMinutes(end);
                if (start == end) {
                    summary.setText(activity.getString(R.string.quiet_hour_guide_disabled));
                } else if (start < end) {
                    summary.setText(activity.getString(R.string.quiet_hour_guide_same_day, startText, endText));
                } else {
                    summary.setText(activity.getString(R.string.quiet_hour_guide_cross_day, startText, endText));
                }
                break;
            }
        }
    }
}
