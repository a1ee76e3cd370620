/*
 * Adapts one target object to three callback interfaces: reading a GATT characteristic, creating a
 * database open helper and reacting to observed state changes; receiving input-method content is a
 * further public method. Each method casts target to the type it needs, so an instance works only
 * for the method matching the object it was built with. Only onStateChanged reads mode, which
 * picks the screen to update and how to read the state value: a ConnectionState for most modes,
 * and a list of trips for mode 4.
 */
package app.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;
import com.du.dtc.bike.db.TripEntity;
import com.du.dtc.bike.model.ConnectionState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MultiTargetHandler
        implements CharacteristicReader, OpenHelperFactory, StateObserver {

    public final int mode;
    public final Object target;

    public MultiTargetHandler(int action, Object client) {
        this.mode = action;
        this.target = client;
    }



    @Override
    public final byte[] readCharacteristic(BluetoothGattCharacteristic ch)
            throws BleException, InterruptedException {
        // The read goes to the callback's manager unchanged, and any BleException or interruption
        // passes straight to the caller.
        return ((BikeGattCallback) target).manager
                .readCharacteristic(ch);
    }



    public final boolean commitInputContent(InputContentInfoCompat request, int flags, Bundle opts) {
        int i = Build.VERSION.SDK_INT;
        // On API 25 and later, when the lowest bit of flags is set, temporary read permission for
        // the content is requested first; if that request throws, nothing is delivered and the
        // method returns false.
        if (i >= 25 && (flags & 1) != 0) {
            try {
                request.requestPermission();
            } catch (Exception e) {
                return false;
            }
            Parcelable inputContentInfo =
                    (Parcelable) request.unwrap();
            // The caller's Bundle is copied rather than changed, and a null one becomes an empty
            // Bundle, before the unwrapped platform object is added under the compat extra key.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clip = new ClipData(
                request.getDescription(),
                new ClipData.Item(request.getContentUri()));
        ContentInfoCompat.Builder builder;
        // ContentInfoCompat.Builder picks the platform-backed builder on API 31+ and a legacy one
        // below; both get the same clip and source value.
        if (i >= 31) {
            builder = new ContentInfoCompat.Builder(clip, 2);
        } else {
            ContentInfoCompat.Builder legacyBuilder = new ContentInfoCompat.Builder(clip, 2);
            builder = legacyBuilder;
        }
        builder.setLinkUri(request.getLinkUri());
        builder.setExtras(opts);
        // Returns true only when the view's receiver consumed everything, because
        // performReceiveContent returns null in that case; any leftover content gives false.
        return ViewCompat.performReceiveContent((View) target, builder.build()) == null;
    }

    @Override
    public final SupportOpenHelper create(DatabaseConfiguration config) {
        Context context = (Context) this.target;
        DatabaseCallback callback = config.callback;
        String name = config.name;
        // Both null and empty names are rejected before any helper is created.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory."
                    .toString());
        }
        // target must be a Context; the helper gets the name, the configuration's callback and two
        // true flags.
        return new FrameworkOpenHelper(context, name, callback, true, true);
    }

    /**
     * mode 0 updates the auth screen, mode 4 the trip list and mode 6 the restart wait of the
     * advanced screen. Any other mode falls to default, even though default is written before
     * case 4.
     */
    @Override
    public final void onStateChanged(Object state) {
        Object target = this.target;
        switch (mode) {
            case 0: {
                /* AuthActivity — đèn báo trạng thái kết nối */
                ConnectionState st = (ConnectionState) state;
                final AuthActivity ra = (AuthActivity) target;
                // The indicator changes only on step 1 and while no auth run is active; in other
                // states of the screen, connection updates are ignored.
                if (ra.step != 1 || ra.authRunning) break;
                if (st == ConnectionState.READY
                        || st == ConnectionState.CONNECTED
                        || st == ConnectionState.AUTHENTICATING
                        || st == ConnectionState.PAIRING_REQUIRED) {
                    ra.statusText.setText(ra.getString(R.string.auth_status_connected));
                    ra.statusText.setTextColor(ra.getColor(R.color.accent_green));
                    // Enabled state and alpha change together, so the button's look matches
                    // whether it can be pressed.
                    ra.startButton.setEnabled(true);
                    ra.startButton.setAlpha(1f);
                } else {
                    ra.statusText.setText(ra.getString(R.string.auth_status_waiting_power));
                    ra.statusText.setTextColor(ra.getColor(R.color.accent_yellow));
                    ra.startButton.setEnabled(false);
                    ra.startButton.setAlpha(0.5f);
                }
                break;
            }
            default: {
                /* VehicleConfigActivity — chờ restart bike + tự kết nối lại */
                ConnectionState st = (ConnectionState) state;
                final VehicleConfigActivity ra = (VehicleConfigActivity) target;
                // currentStep moves 1 → 2 → 0: first wait for the bike to drop, then wait for it
                // to come back READY.
                if (ra.currentStep == 1) {
                    // Matching uses substrings of the enum name, so any state whose name contains
                    // DISCONNECTED or BLUETOOTH_OFF ends step 1.
                    if (st.name().contains("DISCONNECTED")
                            || st.name().contains("BLUETOOTH_OFF")) {
                        // The pending taskRunner is removed so it does not run once the drop has
                        // been seen.
                        ra.handler.removeCallbacks(ra.taskRunner);
                        if (ra.connectionDialog != null && ra.connectionDialog.isShowing()) {
                            ra.connectionDialog.setMessage(
                                    "Xe đã tắt, đang chờ khởi động và kết nối lại...");
                            // The dialog becomes cancelable only after the drop, which lets the
                            // user leave the wait for the reconnect.
                            ra.connectionDialog.setCancelable(true);
                        }
                        ra.currentStep = 2; // Chuyển sang chờ xe online
                    }
                } else if (ra.currentStep == 2) {
                    if (st.name().contains("READY")) {
                        if (ra.connectionDialog != null && ra.connectionDialog.isShowing()) {
                            ra.connectionDialog.dismiss();
                        }
                        Toast.makeText(ra,
                                "✅ Khởi động lại thành công!",
                                Toast.LENGTH_LONG).show();
                        // Step 0 means no restart wait is running, so later updates do nothing
                        // until currentStep is set to 1 again.
                        ra.currentStep = 0;
                    }
                }
                break;
            }
            case 6: {
                /* AdvancedActivity: the restart wait ends when the bike drops the link */
                final AdvancedActivity ra = (AdvancedActivity) target;
                // A non-zero currentSoundIndex marks the restart wait; the first state whose name
                // contains DISCONNECTED ends it.
                if (ra.currentSoundIndex != 0 && ((ConnectionState) state).name().contains("DISCONNECTED")) {
                    // Every callback and message on backupHandler is cleared, not only one task,
                    // before the dialog is closed and the marker reset to 0.
                    ra.backupHandler.removeCallbacksAndMessages(null);
                    ra.activeDialog.dismiss();
                    ra.activeDialog = null;
                    ra.currentSoundIndex = 0;
                }
                break;
            }
            case 4: {
                /* TripListActivity — danh sách chuyến: đổ tháng + list (giữ tháng đã chọn) */
                List<TripEntity> trips = (List<TripEntity>) state;
                final TripListActivity ra = (TripListActivity) target;
                // A null list leaves the month spinner and the trip list as they were.
                if (trips == null) return;
                ra.allTrips = trips;
                ra.monthItems.clear();
                ra.monthRanges.clear();
                ra.monthItems.add(ra.getString(R.string.trip_all_months));
                // The first entry always stands for all months, with a range from 0 to
                // Long.MAX_VALUE that covers every start time.
                ra.monthRanges.add(new long[]{0, Long.MAX_VALUE});
                if (!trips.isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM",
                            Locale.getDefault());
                    String lastMonth = "";
                    // A month entry is added each time a trip's year-month key differs from the
                    // previous trip's, so each month gets one entry only when its trips sit next
                    // to each other in the list.
                    for (TripEntity t : trips) {
                        String key = sdf.format(new Date(t.startTime));
                        if (!key.equals(lastMonth)) {
                            lastMonth = key;
                            java.util.Calendar cal = java.util.Calendar.getInstance();
                            cal.setTimeInMillis(t.startTime);
                            // The range runs from local midnight on the 1st of the trip's month up
                            // to the 1st of the following month; Calendar.add carries the last
                            // month of a year into the first month of the next.
                            cal.set(cal.get(java.util.Calendar.YEAR),
                                    cal.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
                            cal.set(java.util.Calendar.MILLISECOND, 0);
                            long start = cal.getTimeInMillis();
                            cal.add(java.util.Calendar.MONTH, 1);
                            long end = cal.getTimeInMillis();
                            ra.monthItems.add(ra.getString(R.string.trip_month_prefix)
                                    + ra.monthFormat.format(new Date(t.startTime)));
                            ra.monthRanges.add(new long[]{start, end});
                        }
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(ra,
                        android.R.layout.simple_spinner_item, ra.monthItems);
                adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                // The earlier selection index is kept but clamped to the last entry: selectedMonth
                // 5 with only 3 entries selects index 2, and the all-months entry keeps the bound
                // at 0 or more.
                int sel = Math.min(ra.selectedMonth, ra.monthItems.size() - 1);
                ra.monthSpinner.setAdapter(adapter);
                // false sets the selection without animation; the listener is attached afterward,
                // and refreshTripList is called directly.
                ra.monthSpinner.setSelection(sel, false);
                ra.monthSpinner.setOnItemSelectedListener(
                        new SpinnerSelectionListener(3, ra));
                ra.refreshTripList();
                break;
            }
        }
    }
}
