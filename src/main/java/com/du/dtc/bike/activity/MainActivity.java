/*
 * Drives the bike dashboard screen. onCreate binds the views and buttons and attaches one redraw
 * observer to six BleManager LiveData fields, so any BLE change runs refreshState. refreshState
 * rebuilds every label, picks the main action key and rebinds the configurable buttons. The
 * settings behind those buttons live in two preference files, BikeAppPrefs and BikeFreqPrefs:
 * isQuickActionOn reads them, and applyQuickAction flips one, mirrors it into a BikeHelper static
 * field and redraws. onResume registers the data-update receiver, reapplies keep-screen-on and may
 * show the tutorial; onPause unregisters the receiver and asks the background service to refresh
 * polling.
 */
package com.du.dtc.bike.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.Observer;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.LockStatus;

import java.util.ArrayList;

import app.core.ActivityMessage;
import app.core.AlertDialogBuilder;
import app.core.AlertParams;
import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BikeServiceLocator;
import app.core.BleManager;
import app.core.BytesParser;
import app.core.CollectionUtil;
import app.core.CompatUtils;
import app.core.EdgeToEdgeHelper;
import app.core.LabeledValue;
import app.core.LinkAndLockAction;
import app.core.MainActionRunnable;
import app.core.MainScreenCallback;
import app.core.TripMeter;
import app.core.TripState;
import app.core.TutorialListener;
import app.core.TutorialOverlay;
import app.core.UpdatePrompt;
import app.core.WhatsNewDismissListener;

/**
 * Dashboard of the saved bike: connection, lock and power state, speed, battery, odometer and the
 * current trip, the main action button, quick commands and the configurable buttons.
 */
public class MainActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public static final int INIT_MARKER = 0;
    public static final int DEFAULT_PAGE = 0;

    /** Labels of the configurable button actions 1..8 (WidgetButtonCustomizeActivity.ACTION_*). */
    private static final int[] QUICK_ACTION_LABELS = {
            R.string.widget_opt_keep_screen_on, R.string.widget_opt_auto_lock, R.string.widget_opt_read_notif,
            R.string.widget_opt_bg_service, R.string.widget_opt_auto_unlock, R.string.widget_opt_smartkey,
            R.string.widget_opt_history_log, R.string.widget_opt_shipper_mode
    };

    /**
     * Its tag carries the chosen action key. refreshState disables it with an empty key while a
     * connection attempt is under way.
     */
    public TextView mainActionButton;
    public BikeServiceLocator bikeConnector;
    /**
     * Set by refreshState from whether BleManager has a saved MAC. onPause and checkConnection
     * read it, so it is only as fresh as the last redraw.
     */
    public boolean hasSavedBike;
    /**
     * True once the what's-new dialog is shown. It stops a second dialog from opening and holds
     * the tutorial back while set.
     */
    public boolean whatsNewShowing;
    /**
     * Taken from the view_only intent extra and cleared by refreshState once the bike reaches
     * READY. While true, runGuarded refuses commands and the main button offers view_info.
     */
    public boolean viewOnly;

    public BleManager ble;
    public UpdatePrompt updatePrompt;
    public TutorialOverlay tutorial;
    /**
     * Registered in onResume and dropped in onPause, so it is null while paused.
     */
    public MainScreenCallback dataReceiver;

    public TextView tvBikeName, tvState, tvLock, tvPower, tvSpeed, tvBattery, tvOdo, tvTrip;
    public TextView btnQuick1, btnQuick2, btnQuick3, btnQuick4;
    public View quickExtraRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        ble = BleManager.getInstance();
        bikeConnector = BikeServiceLocator.getInstance(this);
        viewOnly = getIntent().getBooleanExtra("view_only", false);

        tvBikeName = findViewById(R.id.main_tv_bike_name);
        tvState = findViewById(R.id.main_tv_state);
        tvLock = findViewById(R.id.main_tv_lock);
        tvPower = findViewById(R.id.main_tv_power);
        tvSpeed = findViewById(R.id.main_tv_speed);
        tvBattery = findViewById(R.id.main_tv_battery);
        tvOdo = findViewById(R.id.main_tv_odo);
        tvTrip = findViewById(R.id.main_tv_trip);
        mainActionButton = findViewById(R.id.main_btn_action);
        btnQuick1 = findViewById(R.id.main_btn_quick1);
        btnQuick2 = findViewById(R.id.main_btn_quick2);
        btnQuick3 = findViewById(R.id.main_btn_quick3);
        btnQuick4 = findViewById(R.id.main_btn_quick4);
        quickExtraRow = findViewById(R.id.main_row_quick_extra);

        // Each button hands a kind number to MainActionRunnable or another app.core action. Only
        // unlock and lock are wrapped in runGuarded here.
        mainActionButton.setOnClickListener(v -> new MainActionRunnable(this, 6).run());
        findViewById(R.id.main_btn_turn_on).setOnClickListener(v -> new MainActionRunnable(this, 2).run());
        findViewById(R.id.main_btn_turn_off).setOnClickListener(v -> new MainActionRunnable(this, 0).run());
        findViewById(R.id.main_btn_unlock).setOnClickListener(v -> runGuarded(new LinkAndLockAction(this, ble, 1)));
        findViewById(R.id.main_btn_lock).setOnClickListener(v -> runGuarded(new LinkAndLockAction(this, ble, 2)));
        findViewById(R.id.main_btn_find).setOnClickListener(v -> new MainActionRunnable(this, 5).run());
        findViewById(R.id.main_btn_trips).setOnClickListener(v -> new MainActionRunnable(this, 1).run());
        findViewById(R.id.main_btn_health).setOnClickListener(v -> startActivity(new Intent(this, HealthActivity.class)));
        findViewById(R.id.main_btn_tech).setOnClickListener(v -> new MainActionRunnable(this, 10).run());
        findViewById(R.id.main_btn_advanced).setOnClickListener(v -> new MainActionRunnable(this, 8).run());
        findViewById(R.id.main_btn_devices).setOnClickListener(v -> {
            Intent intent = new Intent(this, StartActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a StartActivity already in the back stack and
            // finishes the activities above it instead of stacking a new one. from_main is set for
            // it to read.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("from_main", true);
            startActivity(intent);
        });
        btnQuick1.setOnClickListener(v -> new ActivityMessage(this, 19, v).run());
        btnQuick2.setOnClickListener(v -> new MainActionRunnable(this, 13).run());
        // Buttons 3 and 4 load their configured action at click time, so a change saved on the
        // customize screen applies without recreating this activity.
        btnQuick3.setOnClickListener(v -> applyQuickAction(WidgetButtonCustomizeActivity.loadMainButtonAction3(this)));
        btnQuick4.setOnClickListener(v -> applyQuickAction(WidgetButtonCustomizeActivity.loadMainButtonAction4(this)));

        // One observer serves all six LiveData fields: every change of state, authorization, lock
        // status, RSSI, battery or dashboard redraws the whole screen. Because they are bound to
        // this activity's lifecycle, they deliver only while it is at least started.
        Observer<Object> refresh = value -> refreshState();
        ble.stateLive.observe(this, refresh);
        ble.authorizedLive.observe(this, refresh);
        ble.lockStatusLive.observe(this, refresh);
        ble.rssiLive.observe(this, refresh);
        ble.batteryLive.observe(this, refresh);
        ble.dashboardLive.observe(this, refresh);

        // Created before showWhatsNewIfNeeded and used in onResume and onDestroy, so it must exist
        // before either runs.
        updatePrompt = new UpdatePrompt(this, findViewById(R.id.main_update_banner), findViewById(R.id.main_tv_update_text), null);
        showWhatsNewIfNeeded();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the extras just read. For
        // example, when BorrowImportActivity brings this screen back without view_only, viewOnly
        // becomes false.
        setIntent(intent);
        viewOnly = intent.getBooleanExtra("view_only", false);
        refreshState();
    }

    @Override
    public void onResume() {
        super.onResume();
        BikeHelper.showBleStatus = true;
        dataReceiver = new MainScreenCallback(this);
        // Registered on each resume and unregistered on each pause, so DATA_UPDATED broadcasts
        // reach this screen only while it is in front.
        CompatUtils.registerReceiverCompat(this, dataReceiver, new IntentFilter("com.du.dtc.bike.DATA_UPDATED"));
        BikeHelper.showFreezeWarningIfPending(this);
        // Reapplied on every resume because the keep_screen_on pref can change while this screen
        // is not shown.
        if (isQuickActionOn(WidgetButtonCustomizeActivity.ACTION_KEEP_SCREEN_ON)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        updatePrompt.checkForUpdate();
        // Redraws once even if no LiveData value changed, for example after a button setting was
        // changed on another screen.
        refreshState();
        showTutorialIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check prevents a second unregister, which the platform rejects with an
        // IllegalArgumentException.
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        BikeHelper.showBleStatus = false;
        // Polling is handed back to the service only when a bike is saved and the user did not
        // disconnect it by hand.
        if (hasSavedBike && !getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getBoolean("is_manual_disconnected", false)) {
            try {
                startService(new Intent(this, BikeBackgroundService.class).setAction("com.du.dtc.bike.REFRESH_POLLING"));
            } catch (IllegalStateException ignored) {
                // the app is already in the background: the service keeps its own polling
            }
        }
    }

    @Override
    public void onDestroy() {
        updatePrompt.dismissed = true;
        updatePrompt.reportResult();
        // Dismissing the overlay here keeps it from outliving the activity it was shown on.
        if (tutorial != null) {
            tutorial.dismiss();
            tutorial = null;
        }
        super.onDestroy();
    }

    /** Runs a bike command unless the screen was opened view-only (after a manual disconnect). */
    public void runGuarded(Runnable action) {
        if (viewOnly) {
            Toast.makeText(this, getString(R.string.msg_view_only_mode), Toast.LENGTH_SHORT).show();
            return;
        }
        action.run();
    }

    /** Commands from this screen undo a manual disconnect and make sure the service runs. */
    public void prepareCommand() {
        // Clearing is_manual_disconnected re-enables the polling request that onPause makes.
        getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).edit().putBoolean("is_manual_disconnected", false).apply();
        bikeConnector.activate();
    }

    /**
     * Returns true only in READY. Otherwise it runs checkConnection, which shows a toast and may
     * start a connection, and returns false so the caller can stop.
     */
    public boolean ensureConnected() {
        if (isConnected()) {
            return true;
        }
        checkConnection();
        return false;
    }

    /** When the bike is not ready: says so and, if nothing is under way, connects the saved bike. */
    public void checkConnection() {
        if (isConnected()) {
            return;
        }
        Toast.makeText(this, getString(R.string.main_msg_not_connected), Toast.LENGTH_SHORT).show();
        ConnectionState state = currentState();
        // A new connection starts only for a saved bike with no attempt under way, meaning not in
        // an active state and not scanning. This way repeated taps do not restart a running
        // attempt.
        if (hasSavedBike && !state.isActive() && state != ConnectionState.SCANNING) {
            bikeConnector.startConnection();
        }
    }

    public boolean isConnected() {
        return currentState() == ConnectionState.READY;
    }

    public void handleQuickAction() {
        applyQuickAction(WidgetButtonCustomizeActivity.loadMainButtonAction(this));
    }

    public void handleDefaultAction() {
        applyQuickAction(WidgetButtonCustomizeActivity.loadMainButtonAction2(this));
    }

    /**
     * Before BLE posts its first state the LiveData value is null. That is read as DISCONNECTED,
     * so every caller gets a non-null state.
     */
    private ConnectionState currentState() {
        ConnectionState state = (ConnectionState) ble.stateLive.getValue();
        return state != null ? state : ConnectionState.DISCONNECTED;
    }

    /** Redraws the dashboard and the main action button from the BLE state and the latest bike data. */
    public void refreshState() {
        ConnectionState state = currentState();
        // Boolean.TRUE.equals treats a missing value as not authorized.
        boolean authorized = Boolean.TRUE.equals(ble.authorizedLive.getValue());
        LockStatus lock = (LockStatus) ble.lockStatusLive.getValue();
        BikeData data = BikeBackgroundService.bikeData;
        String mac = BleManager.getSavedMac();
        // Whether a bike is saved rests only on the saved MAC. A null MAC also hides the service's
        // last data below.
        hasSavedBike = mac != null;
        // A forgotten bike's last values are not shown
        if (!hasSavedBike) data = null;
        // Reaching READY clears view-only mode, so after a connection this screen accepts commands
        // again.
        if (state == ConnectionState.READY) {
            viewOnly = false;
        }

        // The name falls back from the bike's reported name to the MAC, then to the no-saved-bike
        // label. An empty reported name counts as missing.
        String name = data != null && data.name != null && !data.name.isEmpty() ? data.name : mac;
        tvBikeName.setText(name != null ? name : getString(R.string.label_no_saved_bike));
        String stateText = state.getDisplayText(this);
        Integer rssi = (Integer) ble.rssiLive.getValue();
        // Signal strength is appended only in active states, e.g. the state text followed by "
        // -67dBm".
        if (state.isActive() && rssi != null) {
            stateText = stateText + " " + rssi + "dBm";
        }
        tvState.setText(getString(R.string.main_label_state, stateText));

        boolean ready = state == ConnectionState.READY;
        // armed: the anti-theft lock that the lock/unlock commands set (LockStatus locked = ignition off)
        boolean armed = (data != null && data.isArmed) || (lock != null && lock.isArmed());
        String lockText;
        // The lock text is unknown unless READY with a known lock status, so a status left from an
        // earlier connection is not shown.
        if (!ready || lock == null || lock instanceof LockStatus.Unknown) {
            lockText = getString(R.string.main_value_unknown);
        } else {
            lockText = getString(lock.isLocked() ? R.string.main_lock_locked : R.string.main_lock_unlocked);
        }
        tvLock.setText(getString(R.string.main_label_lock, lockText));
        // Power is unknown without data or outside READY; otherwise pcbState 0 reads as off and
        // any other value as on.
        String powerText = data == null || !ready ? getString(R.string.main_value_unknown)
                : getString(data.isPCBOff() ? R.string.main_power_off : R.string.main_power_on);
        tvPower.setText(getString(R.string.main_label_power, powerText));
        // "--" until the first sample of the bike has arrived
        if (data != null && data.lastSampleTime > 0) {
            tvSpeed.setText(getString(R.string.main_label_speed, data.speed));
            tvBattery.setText(getString(R.string.main_label_battery, data.soc));
            tvOdo.setText(getString(R.string.main_label_odo, data.odo));
        } else {
            tvSpeed.setText(getString(R.string.main_label_speed_unknown));
            tvBattery.setText(getString(R.string.main_label_battery_unknown));
            tvOdo.setText(getString(R.string.main_label_odo_unknown));
        }
        // TripMeter works from the current data, which is null when no bike is saved. A null trip
        // shows the no-trip label.
        TripState trip = TripMeter.loadTripState(this, data);
        tvTrip.setText(trip != null ? getString(R.string.main_label_trip, trip.distance) : getString(R.string.main_trip_none));

        // The main action is chosen in priority order. No saved bike gives scan. View-only, or a
        // READY bike in READ_ONLY_V2 mode, gives view_info. Pairing required, or READY but not
        // authorized, gives auth. READY gives unlock if armed, lock if power is off or there is no
        // data, else power_off. Active or scanning gives an empty key; anything else gives
        // connect. For example, READY, authorized, not armed and pcbState 3 gives power_off.
        String action;
        if (!hasSavedBike) {
            action = "scan";
        } else if (viewOnly || (ready && "READ_ONLY_V2".equals(BleManager.getModeFor(mac)))) {
            action = "view_info";
        } else if (state == ConnectionState.PAIRING_REQUIRED || (ready && !authorized)) {
            action = "auth";
        } else if (ready) {
            if (armed) {
                action = "unlock";
            } else if (data == null || data.isPCBOff()) {
                action = "lock";
            } else {
                action = "power_off";
            }
        } else if (state.isActive() || state == ConnectionState.SCANNING) {
            // Empty while a connection is under way, so the button is disabled and shows the state
            // text instead of a label.
            action = "";
        } else {
            action = "connect";
        }
        // The tag holds the chosen key, or null when the key is empty.
        mainActionButton.setTag(action.isEmpty() ? null : action);
        mainActionButton.setEnabled(!action.isEmpty());
        mainActionButton.setText(action.isEmpty() ? stateText : getString(actionLabel(action)));

        // Buttons 3 and 4 are bound even while the second row is hidden, so they are ready when it
        // is shown.
        bindQuickButton(btnQuick1, WidgetButtonCustomizeActivity.loadMainButtonAction(this));
        bindQuickButton(btnQuick2, WidgetButtonCustomizeActivity.loadMainButtonAction2(this));
        boolean extraRow = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getBoolean(WidgetButtonCustomizeActivity.KEY_SHOW_SECOND_ROW, false);
        quickExtraRow.setVisibility(extraRow ? View.VISIBLE : View.GONE);
        bindQuickButton(btnQuick3, WidgetButtonCustomizeActivity.loadMainButtonAction3(this));
        bindQuickButton(btnQuick4, WidgetButtonCustomizeActivity.loadMainButtonAction4(this));
    }

    /**
     * Maps an action key to its label. Any other key, including connect, falls to the connect
     * label.
     */
    private static int actionLabel(String action) {
        switch (action) {
            case "scan":
                return R.string.btn_label_scan;
            case "auth":
                return R.string.btn_label_auth;
            case "view_info":
                return R.string.btn_label_view_info;
            case "unlock":
                return R.string.btn_label_unlock;
            case "lock":
                return R.string.btn_label_lock;
            case "power_off":
                return R.string.btn_label_power_off;
            default:
                return R.string.btn_label_connect;
        }
    }

    private void bindQuickButton(TextView button, int action) {
        // Actions outside 1..8, e.g. 0 or 9, hide the button. Otherwise action n takes label n -
        // 1, so action 3 shows the read-notification label.
        if (action < 1 || action > QUICK_ACTION_LABELS.length) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        boolean on = isQuickActionOn(action);
        // The on or off format wraps the action's label, and the selected state marks a
        // switched-on button.
        button.setText(getString(on ? R.string.main_quick_on : R.string.main_quick_off, getString(QUICK_ACTION_LABELS[action - 1])));
        button.setSelected(on);
    }

    /** Whether a configurable button's setting (WidgetButtonCustomizeActivity.ACTION_*) is on. */
    public boolean isQuickActionOn(int action) {
        // Defaults differ per key. Background service, auto unlock, smart key and history log
        // count as on until first stored. Smart key is on only when both auto_on_enabled and
        // auto_off_enabled are true.
        SharedPreferences app = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
        SharedPreferences freq = getSharedPreferences("BikeFreqPrefs", MODE_PRIVATE);
        switch (action) {
            case WidgetButtonCustomizeActivity.ACTION_KEEP_SCREEN_ON:
                return app.getBoolean("keep_screen_on", false);
            case WidgetButtonCustomizeActivity.ACTION_AUTO_LOCK:
                return freq.getBoolean("isAutoLockBike", false);
            case WidgetButtonCustomizeActivity.ACTION_READ_NOTIF:
                return freq.getBoolean("isActiveSpeekAction", false);
            case WidgetButtonCustomizeActivity.ACTION_BG_SERVICE:
                return freq.getBoolean("isAllowRunningInBackground", true);
            case WidgetButtonCustomizeActivity.ACTION_AUTO_UNLOCK:
                return app.getBoolean("auto_on_enabled", true);
            case WidgetButtonCustomizeActivity.ACTION_SMARTKEY:
                return app.getBoolean("auto_on_enabled", true) && app.getBoolean("auto_off_enabled", true);
            case WidgetButtonCustomizeActivity.ACTION_HISTORY_LOG:
                return freq.getBoolean("isAllowHistoryLog", true);
            case WidgetButtonCustomizeActivity.ACTION_SHIPPER_MODE:
                return app.getBoolean("isShipperMode", false);
            default:
                // Unknown actions read as off.
                return false;
        }
    }

    /**
     * Flips a configurable button's setting: the pref the rest of the app loads at start and the
     * BikeHelper field it is loaded into (see MyBikeApp), so it applies at once.
     */
    public void applyQuickAction(int action) {
        // Ignores actions outside the label table, the same range bindQuickButton accepts.
        if (action < 1 || action > QUICK_ACTION_LABELS.length) {
            return;
        }
        // The new value is the inverse of the current one. For smart key with auto_on true and
        // auto_off false (so off), a tap writes both as true.
        boolean on = !isQuickActionOn(action);
        SharedPreferences.Editor app = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).edit();
        SharedPreferences.Editor freq = getSharedPreferences("BikeFreqPrefs", MODE_PRIVATE).edit();
        switch (action) {
            case WidgetButtonCustomizeActivity.ACTION_KEEP_SCREEN_ON:
                app.putBoolean("keep_screen_on", on);
                if (on) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            case WidgetButtonCustomizeActivity.ACTION_AUTO_LOCK:
                freq.putBoolean("isAutoLockBike", on);
                BikeHelper.pairingInProgress = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_READ_NOTIF:
                freq.putBoolean("isActiveSpeekAction", on);
                BikeHelper.backgroundScanEnabled = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_BG_SERVICE:
                freq.putBoolean("isAllowRunningInBackground", on);
                BikeHelper.sessionActive = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_AUTO_UNLOCK:
                app.putBoolean("auto_on_enabled", on);
                BikeHelper.autoReconnect = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_SMARTKEY:
                // Both keys get the same value, so smart key reads back as on or off as a whole.
                app.putBoolean("auto_on_enabled", on).putBoolean("auto_off_enabled", on);
                BikeHelper.autoReconnect = on;
                BikeHelper.notificationsEnabled = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_HISTORY_LOG:
                freq.putBoolean("isAllowHistoryLog", on);
                BikeHelper.smartUnlockEnabled = on;
                break;
            case WidgetButtonCustomizeActivity.ACTION_SHIPPER_MODE:
                app.putBoolean("isShipperMode", on);
                BikeHelper.guestSessionActive = on;
                break;
        }
        // Both editors are applied in every case, though each case writes to only one of the
        // files.
        app.apply();
        freq.apply();
        // The service is restarted only when a bike is saved. Stopping and then starting it makes
        // it run its start-up path again.
        if (action == WidgetButtonCustomizeActivity.ACTION_SHIPPER_MODE && hasSavedBike) {
            // the service shows or drops its shipper notification when it starts
            stopService(new Intent(this, BikeBackgroundService.class));
            startForegroundService(new Intent(this, BikeBackgroundService.class));
        }
        // The toast reports the new state with the action's label, and refreshState then redraws
        // the button.
        String label = getString(QUICK_ACTION_LABELS[action - 1]);
        Toast.makeText(this, getString(on ? R.string.main_quick_on : R.string.main_quick_off, label), Toast.LENGTH_SHORT).show();
        refreshState();
    }

    /** The what's-new list of this version, until the user ticks "don't show again". */
    public void showWhatsNewIfNeeded() {
        int version;
        try {
            // The long version code is narrowed to int. Missing package info quietly skips the
            // dialog.
            version = (int) PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Shown only when the stored dismissed version is below this version code. For example,
        // with dismissed 41 and version 42 it shows; with version 42 stored it does not.
        if (whatsNewShowing || getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getInt("whats_new_dismissed_version", 0) >= version) {
            return;
        }
        ArrayList<LabeledValue> items = CollectionUtil.getWhatsNewItems(this);
        // With no items there is nothing to show, and the version is not marked as seen.
        if (items.isEmpty()) {
            return;
        }
        // This is 20 dp in pixels. At density 2, pad is 40 px, giving 20 px of top padding and 10
        // px above and below each line.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);
        for (LabeledValue item : items) {
            TextView line = new TextView(this);
            // Each line is a bullet with the title, followed by ": summary" when a summary exists.
            line.setText("• " + item.title + (item.summary != null ? ": " + item.summary : ""));
            line.setPadding(0, pad / 4, 0, pad / 4);
            content.addView(line);
        }
        CheckBox dontShowAgain = new CheckBox(this);
        dontShowAgain.setText(getString(R.string.main_whats_new_dont_show));
        content.addView(dontShowAgain);

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertParams params = builder.params;
        params.title = getString(R.string.main_whats_new_title);
        params.view = content;
        // Not cancelable, so it closes only through the OK button, whose listener is given the
        // checkbox and the version.
        params.cancelable = false;
        builder.setPositiveButton(getString(R.string.main_whats_new_ok), new WhatsNewDismissListener(this, dontShowAgain, version));
        // Set before show, so a resume while the dialog is up does not start the tutorial over it.
        whatsNewShowing = true;
        builder.show();
    }

    /**
     * Step 1 of the smart-key tutorial (a premium feature): points at the settings button; "next"
     * saves step 3 and opens AdvancedActivity, which shows step 2 there ("back" there saves step 2,
     * which shows step 1 here again).
     */
    public void showTutorialIfNeeded() {
        SharedPreferences prefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
        // Returns if an overlay is already up, the what's-new dialog is showing, BytesParser rules
        // it out, or the saved step is past 2. Saved steps 0, 1 and 2 all show step 1 here.
        if (tutorial != null || whatsNewShowing || !BytesParser.shouldShowTutorial(this)
                || prefs.getInt("smartkey_tutorial_current_step", 0) > 2) {
            return;
        }
        TutorialOverlay overlay = new TutorialOverlay(this);
        overlay.show(this);
        // The settings button becomes the target, and requestLayout asks the overlay to lay out
        // again with it.
        overlay.targetView = findViewById(R.id.main_btn_advanced);
        overlay.bindContent(getString(R.string.main_tutorial_title), getString(R.string.main_tutorial_body), 1, false,
                getString(R.string.main_tutorial_next));
        overlay.requestLayout();
        overlay.startAnimation();
        tutorial = overlay;
        // Saving step 1 means a plain dismiss leaves it at 1, so the tutorial returns on the next
        // resume.
        prefs.edit().putInt("smartkey_tutorial_current_step", 1).apply();
        overlay.setListener(new TutorialListener() {
            @Override
            public void onPrimaryClick() {
                // The primary click only closes the overlay; the saved step stays 1.
                overlay.dismiss();
                tutorial = null;
            }

            @Override
            public void onSecondaryClick() {
                overlay.dismiss();
                tutorial = null;
                // Step 3 is saved before AdvancedActivity opens with the same step as an extra.
                // Because 3 is past 2, this screen shows no tutorial afterwards unless a lower
                // step is saved back.
                prefs.edit().putInt("smartkey_tutorial_current_step", 3).apply();
                Intent intent = new Intent(MainActivity.this, AdvancedActivity.class);
                intent.putExtra("tutorial_step", 3);
                startActivity(intent);
            }
        });
    }
}
