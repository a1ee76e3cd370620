/*
 * Start screen of a bike companion app: it gets Bluetooth permissions, shows the intro guide or
 * the main controls depending on whether a bike address is saved, and connects to that bike or
 * hands off to MainActivity. onCreate binds views and listeners and subscribes to BleManager
 * LiveData. It then either asks for permissions or, when opened from MainActivity, only starts the
 * background service. Permission results come back through onRequestPermissionsResult, and
 * connectToBike hands off to openMainActivity. A freeze warning recorded in the "freeze_watchdog"
 * preferences holds back the permission request until onResume finds the warning cleared.
 * fetchFirmwareInfo reads the bike's firmware over GATT, with a 15-second timeout, before showing
 * the connection-mode dialog.
 */
package com.du.dtc.bike.activity;

import app.core.AlertDialogBuilder;
import app.core.AlertParams;
import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BikeLogDaoImpl;
import app.core.BikeScanTask;
import app.core.BikeStateCallback;
import app.core.BleManager;
import app.core.BleSession;
import app.core.CheckedChangeHandler;
import app.core.ClickAction;
import app.core.ColorResolver;
import app.core.ConnectionDialog;
import app.core.DeviceItemClickListener;
import app.core.DeviceListAdapter;
import app.core.EdgeToEdgeHelper;
import app.core.FirmwareType;
import app.core.GattCallbackImpl;
import app.core.HtmlText;
import app.core.InstallStateHandler;
import app.core.LanguageSelectListener;
import app.core.ModeConfirmListener;
import app.core.ModeDialogListener;
import app.core.PermissionUtils;
import app.core.QuietHourCallback;
import app.core.StartScreenClickListener;
import app.core.StatusObserver;
import app.core.UpdatePrompt;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.FwVersionInfo;
import com.du.dtc.bike.widget.BikeControlWidget;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Many fields are public so the listener and callback objects created with `this` can read and
 * change the screen's state and views directly.
 */
public class StartActivity extends BaseActivity {

    public final ArrayList<Object> allDevices = new ArrayList<>();
    /**
     * List handed to DeviceListAdapter in onCreate as its item source, so the list view shows
     * whatever this holds.
     */
    public final ArrayList<Object> visibleDevices = new ArrayList<>();

    public View     startUpdateBanner;
    public TextView updateText;
    public UpdatePrompt bannerController;

    public ScrollView   introGuide;
    public RelativeLayout appBar;
    public LinearLayout   mainUiLayout;
    public Button         btnUnderstand;
    public TextView tvStatus, tvMode;
    public LinearLayout btnScanToggle, btnAuthToggle, btnForgetBike;
    public LinearLayout btnSettings, btnExportLog, btnConnectContainer, btnScanQrBorrow;
    public View btnBackToMain;
    public ImageView iconScan, iconAuth, btnConnect;
    public TextView tvScanLabel, tvAuthLabel, tvConnectLabel;
    public LinearLayout btnSwitchMode;
    public ListView listDevices;

    public DeviceListAdapter deviceAdapter;
    /**
     * Bound to the main looper, so posted work touches views safely. Each
     * removeCallbacksAndMessages(null) call in this class drops every pending post on it, not just
     * one kind.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public BleManager bikeRepository;

    /**
     * Action held while permissions or Bluetooth readiness are pending; a denied permission
     * request sets it back to null.
     */
    public Runnable pendingAction;

    /**
     * Read by updateStatusText together with signalRssi; DISCONNECTED and SCANNING are shown
     * without a signal value.
     */
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;

    public Integer signalRssi = null;

    public boolean hasPendingAction   = false;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Guard for openMainActivity, so MainActivity is launched at most once. It is also set while a
     * freeze warning is up or the screen was opened from MainActivity.
     */
    public boolean isLaunchingMain        = false;
    public boolean fromMainIntent         = false;
    public boolean freezeWarningPending   = false;
    /**
     * Set when onCreate skipped the permission request because of a freeze warning; onResume
     * replays that request once.
     */
    public boolean needsPermissionRecheck = false;
    public boolean isScanning             = false;
    public boolean authHandled            = false;

    public ActivityResultLauncher<Intent> permissionLauncher;

    private StatusObserver statusObserver;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the banner's own request code is handled here; other results just pass to the
        // superclass.
        UpdatePrompt ctrl = bannerController;
        // 1001: result of the update flow started by the banner
        if (ctrl != null && requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(ctrl.activity, "Đã hủy cập nhật ứng dụng", Toast.LENGTH_SHORT).show();
            }
            // Runs whether the update was accepted or cancelled, so the banner reflects the latest
            // state; a non-OK result first shows a short toast.
            ctrl.checker.checkForUpdate();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(com.du.dtc.bike.R.layout.activity_start);
        // A pending freeze warning takes priority: it cancels queued UI work, shows the warning
        // and sets i to 1. With i set to 1, onCreate does not request permissions at the end and
        // leaves that to onResume.
        SharedPreferences watchdogPrefs = getApplicationContext().getSharedPreferences("freeze_watchdog", MODE_PRIVATE);
        boolean hadFreeze = watchdogPrefs.getBoolean("pending_warning", false);
        int i;
        if (hadFreeze) {
            freezeWarningPending = true;
            isLaunchingMain = true;
            uiHandler.removeCallbacksAndMessages((Object) null);
            BikeHelper.showFreezeWarningIfPending(this);
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            needsPermissionRecheck = true;
        }
        EdgeToEdgeHelper.applyInsets(findViewById(com.du.dtc.bike.R.id.main));

        {
            // The language picker appears only until "has_shown_language_dialog" is true. It
            // cannot be dismissed, and codes is index-aligned with languages, so picking item 0
            // maps to "vi" and item 1 to "en".
            SharedPreferences langPrefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
            boolean langChosen = langPrefs.getBoolean("has_shown_language_dialog", false);
            if (!langChosen) {
                String[] languages = { "Tiếng Việt", "English" };
                String[] codes     = { "vi", "en" };
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                AlertParams p = builder.params;
                p.title = "Chọn ngôn ngữ / Select Language";
                p.cancelable = false;
                LanguageSelectListener listener =
                        new LanguageSelectListener(this, codes, langPrefs, 2);
                p.items = languages;
                p.onClickListener = listener;
                builder.show();
            }
        }

        // registerForActivityResult has to be called before the activity reaches STARTED, so the
        // launcher is created here in onCreate and not on demand.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        BikeStateCallback callback = new BikeStateCallback(this, 3);
        permissionLauncher = registerForActivityResult(contract, callback);
        {
            SharedPreferences crashPrefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
            // Clears the crash flag on every launch of this screen.
            crashPrefs.edit().putBoolean("is_crashed", false).apply();
        }
        // A missing intent or a missing extra both count as not coming from MainActivity.
        fromMainIntent = getIntent() != null && getIntent().getBooleanExtra("from_main", false);
        if (fromMainIntent) {
            uiHandler.removeCallbacksAndMessages((Object) null);
        }
        introGuide  = findViewById(com.du.dtc.bike.R.id.layout_intro_guide);
        appBar      = findViewById(com.du.dtc.bike.R.id.layout_appbar);
        View mainInfraRef = findViewById(com.du.dtc.bike.R.id.layout_main_ui);
        mainUiLayout = (LinearLayout) mainInfraRef;
        btnUnderstand = findViewById(com.du.dtc.bike.R.id.btn_understand);
        startUpdateBanner = findViewById(com.du.dtc.bike.R.id.start_update_banner);
        updateText        = findViewById(com.du.dtc.bike.R.id.tv_start_update_text);
        bikeRepository    = BleManager.getInstance();
        // With no saved bike address, only the intro guide is shown. Once an address exists, the
        // app bar and main controls replace it.
        if (introGuide != null && mainUiLayout != null) {
            String mac = BleManager.getSavedMac();
            if (mac == null) {
                introGuide.setVisibility(View.VISIBLE);
                appBar.setVisibility(View.GONE);
                mainUiLayout.setVisibility(View.GONE);
            } else {
                introGuide.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
                mainUiLayout.setVisibility(View.VISIBLE);
            }
        }
        if (btnUnderstand != null) {
            btnUnderstand.setOnClickListener(new StartScreenClickListener(this, 5));
        }
        tvStatus     = findViewById(com.du.dtc.bike.R.id.tvStatus);
        tvMode       = findViewById(com.du.dtc.bike.R.id.tvMode);
        btnScanToggle = findViewById(com.du.dtc.bike.R.id.btnScanToggle);
        iconScan = findViewById(com.du.dtc.bike.R.id.iconScan);
        tvScanLabel = findViewById(com.du.dtc.bike.R.id.tvScanLabel);
        btnAuthToggle = findViewById(com.du.dtc.bike.R.id.btnAuthToggle);
        iconAuth = findViewById(com.du.dtc.bike.R.id.iconAuth);
        tvAuthLabel = findViewById(com.du.dtc.bike.R.id.tvAuthLabel);
        btnForgetBike   = findViewById(com.du.dtc.bike.R.id.btnForgetBike);
        btnSettings   = findViewById(com.du.dtc.bike.R.id.btnSettings);
        btnExportLog  = findViewById(com.du.dtc.bike.R.id.btnExportLog);
        btnBackToMain = findViewById(com.du.dtc.bike.R.id.btnBackToMain);
        btnConnectContainer = findViewById(com.du.dtc.bike.R.id.btn_connect_container);
        btnConnect          = findViewById(com.du.dtc.bike.R.id.btn_connect);
        tvConnectLabel      = findViewById(com.du.dtc.bike.R.id.tv_label_connect);
        btnScanQrBorrow = findViewById(com.du.dtc.bike.R.id.btnScanQrBorrow);
        btnSwitchMode    = findViewById(com.du.dtc.bike.R.id.btnSwitchMode);
        if (fromMainIntent) if (btnBackToMain != null) {
            btnBackToMain.setVisibility(View.VISIBLE);
        }
        listDevices   = findViewById(com.du.dtc.bike.R.id.listDevices);
        // simple_list_item_1 is passed as the row layout; the adapter reads rows from
        // visibleDevices.
        deviceAdapter = new DeviceListAdapter(this, android.R.layout.simple_list_item_1, visibleDevices);
        listDevices.setAdapter(deviceAdapter);
        btnSettings.setOnClickListener(new StartScreenClickListener(this, 6));
        btnExportLog.setOnClickListener(new StartScreenClickListener(this, 7));
        // btnSettings, btnExportLog and btnBackToMain are used without null checks, so the layout
        // must contain them, unlike the optional buttons that are guarded below.
        btnBackToMain.setOnClickListener(new StartScreenClickListener(this, 8));
        if (btnScanQrBorrow != null) {
            btnScanQrBorrow.setOnClickListener(new StartScreenClickListener(this, 9));
        }
        if (btnSwitchMode != null) {
            btnSwitchMode.setOnClickListener(new StartScreenClickListener(this, 0));
        }
        btnScanToggle.setOnClickListener(new StartScreenClickListener(this, 1));
        btnAuthToggle.setOnClickListener(new StartScreenClickListener(this, 2));
        if (btnForgetBike != null) {
            btnForgetBike.setOnClickListener(new StartScreenClickListener(this, 3));
        }
        if (btnConnectContainer != null) {
            btnConnectContainer.setOnClickListener(new StartScreenClickListener(this, 4));
        }
        listDevices.setOnItemClickListener(new DeviceItemClickListener(this));
        CheckBox cbShowAll = findViewById(com.du.dtc.bike.R.id.cb_show_all_devices);
        cbShowAll.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));
        bannerController = new UpdatePrompt(this, startUpdateBanner, updateText, null);
        // All four observers use this activity as lifecycle owner. LiveData removes them when it
        // is destroyed and only delivers values while the activity is at least STARTED.
        bikeRepository.stateLive.observe(this, new BikeStateCallback(this, 0));
        bikeRepository.rssiLive.observe(this, new BikeStateCallback(this, 1));
        bikeRepository.authorizedLive.observe(this, new BikeStateCallback(this, 2));
        bikeRepository.devicesLive.observe(this, new BikeStateCallback(this, 4));
        // Normal launch without a freeze warning: request permissions, which leads to
        // connectToBike once everything is granted. Coming from MainActivity only ensures the
        // service runs. With a freeze warning and no from_main extra, nothing is started here.
        if (i == 0 && !fromMainIntent) {
            requestBluetoothPermissions();
        } else if (fromMainIntent) {
            startBikeService();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the new extras. fromMainIntent
        // is only ever switched on here, never back off.
        setIntent(intent);
        if (intent.getBooleanExtra("from_main", false)) {
            fromMainIntent = true;
            uiHandler.removeCallbacksAndMessages((Object) null);
            if (btnBackToMain != null) {
                btnBackToMain.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        {
            // Turned off while the screen is paused and back on in onResume.
            BikeHelper.showBleStatus = false;
        }
        if (hasBluetoothPermissions()) {
            Intent refreshIntent =
                new Intent(this, BikeBackgroundService.class);
            // Asks the running background service to refresh its polling. This is sent only when
            // Bluetooth permissions are held, so the service is not poked without them.
            refreshIntent.setAction("com.du.dtc.bike.REFRESH_POLLING");
            startService(refreshIntent);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); // gọi bản cha

        // 123 is the request code used by requestBluetoothPermissions.
        if (requestCode == 123) {
            boolean granted = true;
            // An empty grantResults array leaves granted true, so an interrupted request with no
            // results takes the success path.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                // Quyền OK → tiếp tục sau 500ms
                new Handler(Looper.getMainLooper()).postDelayed(new BikeScanTask(this, 0), 500);
            } else {
                Toast.makeText(this, getString(com.du.dtc.bike.R.string.toast_permission_required_auto_connect), Toast.LENGTH_LONG).show();
                // Dropping the stored action means a later grant will not replay an action queued
                // before this denial.
                pendingAction = null;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences watchdogPrefs = getApplicationContext().getSharedPreferences("freeze_watchdog", MODE_PRIVATE);
        boolean hadFreeze = watchdogPrefs.getBoolean("pending_warning", false);
        // While the warning is still pending, the rest of onResume is skipped entirely: no service
        // refresh, no widget update, no status observer.
        if (hadFreeze) {
            freezeWarningPending = true;
            isLaunchingMain = true;
            uiHandler.removeCallbacksAndMessages(null);
            BikeHelper.showFreezeWarningIfPending(this);
            return;
        }
        // First resume after the warning is cleared: lift the launch lock that onCreate or the
        // branch above set.
        if (freezeWarningPending) {
            freezeWarningPending = false;
            isLaunchingMain = false;
        }
        // Runs only once after a freeze warning, replaying the request skipped in onCreate.
        // On API 33+ this call can also show a notification request.
        if (needsPermissionRecheck) {
            needsPermissionRecheck = false;
            requestBluetoothPermissions();
        }
        {
            BikeHelper.showBleStatus = true;
        }
        if (hasBluetoothPermissions()) {
            Intent refreshIntent =
                new Intent(this, BikeBackgroundService.class);
            refreshIntent.setAction("com.du.dtc.bike.REFRESH_POLLING");
            startService(refreshIntent);
        }
        // Opened from MainActivity, the launch lock stays on and queued UI work is dropped, so
        // this screen never bounces back to MainActivity on its own.
        if (fromMainIntent) {
            isLaunchingMain = true;
            uiHandler.removeCallbacksAndMessages(null);
        } else {
            isLaunchingMain = false;
        }
        try {
            // Widget refresh failures are swallowed so they cannot stop the resume.
            BikeControlWidget.updateWidgets(this);
        } catch (Exception ignored) {
        }
        if (bannerController != null) {
            bannerController.checkForUpdate();
        }
        if (!fromMainIntent) {
            // Safe to call on every resume: observeStatus reuses one observer instance, and
            // LiveData ignores a repeated observe of the same observer with the same owner.
            observeStatus();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Re-register the install-state listener
        if (bannerController != null) {
            // The session and install-state handler are read from the checker's fields and cast.
            // Any failure while registering is caught and ignored, so onStart always completes.
            BikeLogDaoImpl checker = bannerController.checker;
            BleSession mgr = (BleSession) checker.deleteAdapter;
            if (mgr != null) {
                try {
                    mgr.registerListener((InstallStateHandler) checker.updateAdapter);
                } catch (Throwable th) {
                    th.getMessage();
                }
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (bannerController != null) {
            bannerController.reportResult();
        }
    }

    @Override
    public final void onDestroy() {
        if (bannerController != null) {
            UpdatePrompt ctrl = bannerController;
            // Marked dismissed before reporting, so the final report comes from a controller
            // already flagged as closed.
            ctrl.dismissed = true;
            ctrl.reportResult();
        }
        super.onDestroy();
        // Cleared after super.onDestroy so no delayed post runs against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
    }

    public final void startBikeService() {
        try {
            SharedPreferences prefsRef = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
            // A manual disconnect recorded in preferences stops the service from being started
            // from this screen. connectToBike depends on this when it calls this method first.
            boolean isManualDisconnected = prefsRef.getBoolean("is_manual_disconnected", false);
            if (isManualDisconnected) {
                return;
            }
            Intent serviceIntent =
                new Intent(this, BikeBackgroundService.class);
            // Started as a foreground service through PermissionUtils. Any exception is only
            // printed, so callers continue either way.
            PermissionUtils.startForegroundService(this, serviceIntent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public final void requestBluetoothPermissions() {
        ArrayList<String> permList = new ArrayList<>();
        // Android 12 (S) and later use BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Older versions need
        // the legacy pair plus fine location for scanning.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permList.add(Manifest.permission.BLUETOOTH_SCAN);
            permList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            permList.add(Manifest.permission.BLUETOOTH);
            permList.add(Manifest.permission.BLUETOOTH_ADMIN);
            permList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Android 13 (TIRAMISU) and later also ask for notifications, for example 3 permissions on
        // API 33 against 2 on API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        ArrayList<String> needed = new ArrayList<>();
        int i = 0;
        while (i < permList.size()) {
            String perm = permList.get(i);
            if (PermissionUtils.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needed.add(perm);
            }
            i++;
        }
        // Only the missing permissions are requested. When none are missing, the flow goes
        // straight to connectToBike without a dialog; otherwise it continues in
        // onRequestPermissionsResult.
        if (!needed.isEmpty()) {
            String[] neededArr = needed.toArray(new String[0]);
            PermissionUtils.requestPermissions(this, neededArr, 123);
        } else {
            connectToBike();
        }
    }

    public final void connectToBike() {
        startBikeService();
        bikeRepository.getClass();
        String selectedMac = BleManager.getSavedMac();
        // Without a saved address there is nothing to connect to. The service has still been
        // started above.
        if (selectedMac == null) {
            return;
        }
        ConnectionState cs = (ConnectionState) bikeRepository.stateLive.getValue();
        // Any in-progress or established state means a connection already exists or is underway,
        // so a second connect is not started.
        if (cs == ConnectionState.CONNECTING || cs == ConnectionState.AUTHENTICATING
                || cs == ConnectionState.READY || cs == ConnectionState.PAIRING_REQUIRED) {
            Objects.toString(cs);
            return;
        }
        SharedPreferences appPrefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
        boolean isManual = appPrefs.getBoolean("is_manual_disconnected", false);
        // After a manual disconnect, the user goes to MainActivity with view_only set instead of
        // reconnecting.
        if (isManual) {
            openMainActivity(true);
            return;
        }
        bikeRepository.getClass();
        String currentMode = BleManager.getModeFor(selectedMac);
        tvStatus.setText(getString(com.du.dtc.bike.R.string.label_status_prefix)
                + " " + getString(com.du.dtc.bike.R.string.state_connecting));
        tvMode.setText(getString(com.du.dtc.bike.R.string.label_mode_prefix) + " " + currentMode);
        if (btnSwitchMode != null) {
            // The switch-mode button is shown only for the READ_ONLY_V2 and PARALLEL_V2 modes; any
            // other mode string, including null, hides it.
            boolean isReadOnly = "READ_ONLY_V2".equals(currentMode);
            boolean isParallel = "PARALLEL_V2".equals(currentMode);
            if (isReadOnly || isParallel) {
                btnSwitchMode.setVisibility(View.VISIBLE);
            } else {
                btnSwitchMode.setVisibility(View.GONE);
            }
        }
        bikeRepository.connect(selectedMac, false);
        // Queued UI work is dropped after connect is issued, then the status observer is attached
        // to react to the new state.
        uiHandler.removeCallbacksAndMessages(null);
        observeStatus();
    }

    public final void openMainActivity(boolean connected) {
        // Each guard drops queued UI work so nothing posted earlier retries the launch, then
        // returns without opening MainActivity.
        if (this.freezeWarningPending) {
            uiHandler.removeCallbacksAndMessages(null);
            return;
        }
        if (this.fromMainIntent) {
            uiHandler.removeCallbacksAndMessages(null);
            return;
        }
        if (this.isLaunchingMain) return;
        // Set before startActivity, so a second call arriving before finish() takes effect returns
        // at the check above.
        this.isLaunchingMain = true;
        uiHandler.removeCallbacksAndMessages(null);
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the back stack instead of
        // stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (connected) i.putExtra("view_only", true);
        startActivity(i);
        finish();
    }

    public final void observeStatus() {
        // Skipped when opened from MainActivity, so state changes here cannot trigger another
        // hand-off.
        if (fromMainIntent) return;
        if (bikeRepository == null) return;
        bikeRepository.getClass();
        if (statusObserver == null) {
            statusObserver = new StatusObserver(this);
        }
        bikeRepository.stateLive.observe(this, statusObserver);
    }

    public final void updateStatusText() {
        // Example: READY with signalRssi -60 gives "<prefix> <ready text> -60dBm"; a null
        // signalRssi adds nothing. DISCONNECTED and SCANNING never show a signal value.
        boolean isScanningOrDisconnected = this.connectionState == ConnectionState.DISCONNECTED || this.connectionState == ConnectionState.SCANNING;
        if (isScanningOrDisconnected) {
            tvStatus.setText(getString(com.du.dtc.bike.R.string.label_status_prefix) + " " + this.connectionState.getDisplayText(this));
        } else {
            String rssiStr = (this.signalRssi != null) ? (" " + this.signalRssi + "dBm") : "";
            tvStatus.setText(getString(com.du.dtc.bike.R.string.label_status_prefix) + " " + this.connectionState.getDisplayText(this) + rssiStr);
        }
    }

    public final void runWithPermissions(Runnable action) {
        // Without permissions the action is stored and the request is started. Whatever resumes
        // the flow after the grant decides whether the stored action runs.
        if (!hasBluetoothPermissions()) {
            pendingAction = action;
            requestBluetoothPermissions();
            return;
        }
        // 1: ready now; 2 or 3: action runs later
        int permResult = PermissionUtils.checkBluetoothReady(this, permissionLauncher);
        if (permResult == 1) {
            action.run();
        } else if (permResult == 2 || permResult == 3) {
            pendingAction = action;
        }
    }

    public final void runWithConfirmation(Runnable action) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertParams p = builder.params;
        p.title = getString(com.du.dtc.bike.R.string.dialog_title_confirm_auth);
        p.message = getString(com.du.dtc.bike.R.string.dialog_msg_confirm_auth);
        // Only the positive button runs the action. The null negative listener just closes the
        // dialog.
        builder.setPositiveButton(getString(com.du.dtc.bike.R.string.btn_label_auth), (d, w) -> action.run());
        builder.setNegativeButton(getString(com.du.dtc.bike.R.string.btn_cancel_confirm_auth), null);
        builder.show();
    }

    public final boolean hasBluetoothPermissions() {
        boolean granted = true;
        // Below Android 12 only fine location is checked, so this can return true while
        // requestBluetoothPermissions still finds legacy or notification permissions missing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            granted = PermissionUtils.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && PermissionUtils.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = PermissionUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    public final void showConnectionModeDialog(String address, String verString) {
        // Masking with 0xFFFFFF drops the alpha byte so the color fits an HTML hex code, e.g.
        // 0xFF4CAF50 becomes "#4CAF50". The result is formatted into the message before it is
        // parsed as HTML.
        String modeStr = getString(com.du.dtc.bike.R.string.dialog_msg_connection_mode, verString, String.format("#%06X", 0xFFFFFF & ColorResolver.getColor(this, com.du.dtc.bike.R.color.accent_green)));
        Spanned message = HtmlText.parseHtml(modeStr, 0);
        LinearLayout customTitle = new LinearLayout(this);
        customTitle.setOrientation(LinearLayout.HORIZONTAL);
        // Converts 24dp to pixels with the screen density, e.g. 48px at density 2.0. The bottom
        // padding uses 12dp the same way.
        float d_val = 24.0f * getResources().getDisplayMetrics().density;
        int pad = (int) d_val;
        customTitle.setPadding(pad, pad, pad, (int) (12.0f * getResources().getDisplayMetrics().density));
        customTitle.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setText(getString(com.du.dtc.bike.R.string.dialog_title_connection_mode));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title is 20sp and the close mark below is
        // 22sp.
        titleTv.setTextSize(2, 20.0f);
        titleTv.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTv.setTextColor(ColorResolver.getColor(this, com.du.dtc.bike.R.color.text_main));
        // Width 0 with weight 1 lets the title take all space left over by the close mark; -2 is
        // WRAP_CONTENT.
        customTitle.addView(titleTv, new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView closeIconTv = new TextView(this);
        closeIconTv.setText("✕");
        closeIconTv.setTextSize(2, 22.0f);
        closeIconTv.setTypeface(null, android.graphics.Typeface.BOLD);
        closeIconTv.setTextColor(ColorResolver.getColor(this, com.du.dtc.bike.R.color.text_sub));
        closeIconTv.setPadding(pad, 0, 0, 0);
        boolean isParallel = false;
        FwVersionInfo info = (FwVersionInfo) bikeRepository.vehicleLive.getValue();
        // Only FW_V111X firmware is offered the parallel mode; a null reading falls back to the
        // independent-mode layout.
        if (info != null && info.version == FirmwareType.FW_V111X) {
            isParallel = true;
        }
        if (info != null && info.versionString == null) {
            info.version.toString();
        }
        customTitle.addView(closeIconTv, new LinearLayout.LayoutParams(-2, -2));
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        AlertParams p = builder.params;
        p.customTitleView = customTitle;
        p.message = message;
        if (isParallel) {
            String parallelMode = getString(com.du.dtc.bike.R.string.btn_mode_parallel);
            // The positive button starts with no listener; its click handling is attached after
            // show() below.
            builder.setPositiveButton(parallelMode, null);
            String readOnlyMode = getString(com.du.dtc.bike.R.string.btn_mode_read_only);
            ModeDialogListener l2 = new ModeDialogListener(this, address, 0);
            p.secondaryButtonText = readOnlyMode;
            p.secondaryButtonListener = l2;
        } else {
            String indepMode = getString(com.du.dtc.bike.R.string.btn_mode_independent);
            builder.setPositiveButton(indepMode, null);
            String readOnlyMode = getString(com.du.dtc.bike.R.string.btn_mode_read_only);
            // The last constructor argument differs by branch, 0 for parallel firmware and 1
            // otherwise.
            ModeDialogListener l2 = new ModeDialogListener(this, address, 1);
            p.secondaryButtonText = readOnlyMode;
            p.secondaryButtonListener = l2;
        }
        ConnectionDialog themeObj = builder.create();
        // The ✕ text view gets a click action tied to the created dialog, since the custom title
        // has no built-in close control.
        ClickAction clickAction = new ClickAction(5, themeObj);
        closeIconTv.setOnClickListener(clickAction);
        themeObj.show();
        // The button is looked up only after show(), because AlertDialog-style dialogs create
        // their buttons when shown.
        Button btnYes = themeObj.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnYes != null) {
            btnYes.setTextColor(ColorResolver.getColor(this, com.du.dtc.bike.R.color.accent_green));
            btnYes.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        TextView mMessageView = themeObj.findViewById(android.R.id.message);
        if (mMessageView != null) {
            mMessageView.setTextColor(ColorResolver.getColor(this, com.du.dtc.bike.R.color.accent_green));
        }
        if (btnYes != null) {
            ModeConfirmListener yesClick =
                new ModeConfirmListener(this, isParallel, address, themeObj);
            // Installing ModeConfirmListener directly on the button replaces the click handling
            // set up through setPositiveButton. The dialog is passed along with the firmware
            // choice and address.
            btnYes.setOnClickListener(yesClick);
        }
    }

    public final void fetchFirmwareInfo(String address, String modeStr) {
        FwVersionInfo info = (FwVersionInfo) bikeRepository.vehicleLive.getValue();
        // A known, non-empty version string read from this device skips the GATT read and goes
        // straight to the mode dialog; another device's firmware is read.
        boolean hasVer = info != null && address.equals(info.address) && info.versionString != null && !info.versionString.isEmpty();
        if (hasVer) {
            showConnectionModeDialog(address, modeStr);
            return;
        }
        // The progress dialog is shown before the adapter checks, so the error paths below report
        // through the client, which holds this dialog.
        ProgressDialog p1 = new ProgressDialog(this);
        p1.setMessage(getString(com.du.dtc.bike.R.string.progress_reading_device_info));
        p1.setCancelable(false);
        p1.show();
        BikeLogDaoImpl client = new BikeLogDaoImpl(this, p1, address, modeStr);
        BluetoothAdapter adapter1 = BluetoothAdapter.getDefaultAdapter();
        if (adapter1 == null) {
            client.showDeviceError(getString(com.du.dtc.bike.R.string.err_bluetooth_disabled));
            return;
        }
        boolean adapterEnabled = adapter1.isEnabled();
        if (!adapterEnabled) {
            client.showDeviceError(getString(com.du.dtc.bike.R.string.err_bluetooth_disabled));
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so the address
        // must be a valid MAC string.
        BluetoothDevice dev = adapter1.getRemoteDevice(address);
        Handler guard = new Handler(Looper.getMainLooper());
        // One-element array: the timeout task is built before connectGatt returns, so it reads the
        // GATT handle through this holder once it is filled in below.
        BluetoothGatt[] gHolder = new BluetoothGatt[1];
        // Shared by the timeout task and the GATT callback, so both can see whether the read has
        // already finished.
        AtomicBoolean doneFlag = new AtomicBoolean(false);
        // Gives up on the device read after 15 seconds
        QuietHourCallback timeout = new QuietHourCallback(doneFlag, gHolder, client, this, 2);
        guard.postDelayed(timeout, 15000L);
        GattCallbackImpl cb =
                new GattCallbackImpl(guard, doneFlag, timeout, client, this, address);
        // autoConnect is false for a direct connection attempt, and TRANSPORT_LE forces Bluetooth
        // Low Energy. If connectGatt returns null, the holder keeps null.
        BluetoothGatt g1 = dev.connectGatt(this, false, cb, BluetoothDevice.TRANSPORT_LE);
        gHolder[0] = g1;
    }
}
