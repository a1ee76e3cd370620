/*
 * Builds a vehicle settings screen. onCreate binds views to values held in static fields of
 * BikeHelper and attaches listener objects, each built from this activity and an integer code,
 * which handle the user's edits. The Smart Key auto-on and auto-off settings are copied into
 * instance fields, kept in range by clampThresholds, and shown in switches, seek bars and a radio
 * group; saveAutoSettings writes them back to SharedPreferences and BikeHelper. The public
 * listenersEnabled flag is set false while values are pushed into views, in both onCreate and
 * onResume, and set true again afterwards. A receiver for the DATA_UPDATED broadcast is registered
 * in onStart and unregistered in onStop, and actions that change the bike are greyed out when
 * BikeHelper.isBorrowedGuest reports a borrowed bike.
 */
package com.du.dtc.bike.activity;

import app.core.ActionClickListener;
import app.core.ActionReceiver;
import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BleCommandTask;
import app.core.BleManager;
import app.core.BytesParser;
import app.core.ConnectionDialog;
import app.core.ActivityMessage;
import app.core.CompatUtils;
import app.core.EdgeToEdgeHelper;
import app.core.MultiTargetHandler;
import app.core.RadioCheckListener;
import app.core.RangeFocusListener;
import app.core.RangeTextWatcher;
import app.core.SeekBarHandler;
import app.core.SwitchingTextWatcher;
import app.core.TaskRunner;
import app.core.TutorialOverlay;
import app.core.VehicleConfigItemSelectListener;
import app.core.VehicleSwitchListener;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds its view references and a working copy of the Smart Key settings as public fields;
 * enableSmartKeyChildren reads layoutSmartKey straight from an instance passed to it.
 */
public class VehicleConfigActivity extends BaseActivity {

    public static final int STEP_UNSET = 0;
    public TaskRunner taskRunner;
    public int currentStep = STEP_UNSET;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout layoutLockTypeSoftware, layoutSmartKey;
    public EditText etBikeName;
    public android.widget.Button btnSaveBikeName;
    public TextView tvReleaseDate;
    public EditText etOdoOffset, etTempMotor, etTempFet, etTempBms, etSpeedLimit;
    public Switch switchThermal, switchSmartCharge, switchBatterySafety, switchSafety, switchMaintenance;
    public Switch swIdling;

    // ── Lock mode views ────────────────────────────────────
    public LinearLayout layoutAutoLockOptions;
    public LinearLayout layoutLockDelayOptions;
    public android.widget.RadioGroup rgLockMode;
    public android.widget.Spinner spinnerLockDelay;
    public android.widget.TextView tvLockModeDesc;


    public Switch swAutoOn, swAutoOff;
    /**
     * Working copy of the Smart Key settings, loaded from BikeHelper in onCreate and onResume and
     * passed through clampThresholds each time. Thresholds are in dBm. Sensitivity 2 and 1 select
     * the ultra and high radio buttons, and any other value shows as normal.
     */
    public boolean autoOnEnabled, autoOffEnabled;
    public int rssiOnThreshold, rssiOffThreshold, sensitivity;

    /**
     * Both bars run from 0 to 60 with progress = dBm + 100, so the bar covers -100 to -40 dBm. For
     * example, -70 dBm is shown as progress 30.
     */
    public SeekBar sbAutoOn, sbAutoOff;
    public android.widget.TextView tvOnThreshold, tvOffThreshold;
    public android.widget.RadioGroup rgSensitivity;

    // Biến tiếp nhận dữ liệu từ Service
    public final ActionReceiver dataReceiver = new ActionReceiver(9, this);

    // Dialog
    public ConnectionDialog connectionDialog;

    /**
     * Only read in onResume, where a null value lets the tutorial scroll check run.
     */
    public TutorialOverlay tutorialState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_vehicle_config);
        // Insets go to the scroll container, which must exist in the layout set on the line above.
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.scroll_vehicle_config));

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new ActionClickListener(this, 3));

        layoutLockTypeSoftware = findViewById(R.id.layout_software);
        layoutSmartKey = findViewById(R.id.layout_smartkey);

        // Cả hai khu vực luôn hiển thị
        BleManager.getInstance();
        BleManager.checkSmartKeyHardware();
        layoutLockTypeSoftware.setVisibility(View.VISIBLE);
        layoutSmartKey.setVisibility(View.VISIBLE);

        // Bike name setup
        etBikeName = findViewById(R.id.et_bike_name);
        btnSaveBikeName = findViewById(R.id.btn_save_bike_name);

        getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        // Cleared before the auto-on and auto-off views are filled. The flag is set back to true
        // only after the Smart Key setup button is wired.
        listenersEnabled = false;

        autoOnEnabled = BikeHelper.autoReconnect;
        autoOffEnabled = BikeHelper.notificationsEnabled;

        rssiOnThreshold = BikeHelper.strongRssiThreshold;
        rssiOffThreshold = BikeHelper.weakRssiThreshold;
        sensitivity = BikeHelper.retryCounter;

        // Giới hạn ngưỡng RSSI trong khoảng hợp lệ
        clampThresholds();

        swAutoOn = findViewById(R.id.switch_auto_on);
        rgSensitivity = findViewById(R.id.rg_sensitivity);
        sbAutoOn = findViewById(R.id.seekbar_auto_on);
        tvOnThreshold = findViewById(R.id.tv_label_on_threshold);

        swAutoOff = findViewById(R.id.switch_auto_off);
        sbAutoOff = findViewById(R.id.seekbar_auto_off);
        tvOffThreshold = findViewById(R.id.tv_label_off_threshold);

        if (swAutoOn != null)
            swAutoOn.setChecked(autoOnEnabled);
        if (swAutoOff != null)
            swAutoOff.setChecked(autoOffEnabled);

        if (rgSensitivity != null) {
            // Checked before the listener is attached two lines down, so this initial selection
            // does not reach RadioCheckListener.
            if (sensitivity == 2)
                rgSensitivity.check(R.id.rb_sens_ultra);
            else if (sensitivity == 1)
                rgSensitivity.check(R.id.rb_sens_high);
            else
                rgSensitivity.check(R.id.rb_sens_normal);

            rgSensitivity.setOnCheckedChangeListener(new RadioCheckListener(this, 0));
        }

        if (tvOnThreshold != null)
            tvOnThreshold.setText("Ngưỡng mở: " + rssiOnThreshold + " dBm");
        if (tvOffThreshold != null)
            tvOffThreshold.setText("Ngưỡng tắt: " + rssiOffThreshold + " dBm");

        if (sbAutoOn != null) {
            sbAutoOn.setMax(60); // Quy đổi Offset: 0 đại diện cho -100dBm
            // SeekBar clamps progress to 0..60. An on threshold of -30 dBm, which clamping allows,
            // sits at the end of the bar while the label still prints -30.
            sbAutoOn.setProgress(rssiOnThreshold + 100);
            // Handler code 0 serves the on bar and code 1 the off bar.
            sbAutoOn.setOnSeekBarChangeListener(new SeekBarHandler(this, 0));
        }

        if (sbAutoOff != null) {
            sbAutoOff.setMax(60);
            sbAutoOff.setProgress(rssiOffThreshold + 100);
            sbAutoOff.setOnSeekBarChangeListener(new SeekBarHandler(this, 1));
        }

        // Attached after setChecked above, so the loaded state does not fire these listeners.
        // Codes 5 and 6 belong to auto-on and auto-off.
        if (swAutoOn != null)
            swAutoOn.setOnCheckedChangeListener(new VehicleSwitchListener(this, 5));
        if (swAutoOff != null)
            swAutoOff.setOnCheckedChangeListener(new VehicleSwitchListener(this, 6));

        android.widget.Button btnSmartKeySetup = findViewById(R.id.btn_smartkey_setup);
        if (btnSmartKeySetup != null) {
            btnSmartKeySetup.setOnClickListener(new ActionClickListener(this, 4));
        }

        // Re-enables the listeners after the auto-on/off views were filled with listenersEnabled
        // false. The lock-mode load and the reload in onResume use the same false-then-true
        // bracket, so a listener that ignores the flag would write loaded values straight back.
        listenersEnabled = true;

        // Khởi tạo các View trong Bảng Thông Số Xe
        tvReleaseDate = findViewById(R.id.tv_release_date);
        etOdoOffset = findViewById(R.id.et_odo_offset);
        switchThermal = findViewById(R.id.switch_thermal);
        switchSmartCharge = findViewById(R.id.switch_smart_charge);
        switchBatterySafety = findViewById(R.id.switch_battery_safety);
        switchSafety = findViewById(R.id.switch_safety);
        switchMaintenance = findViewById(R.id.switch_maintenance);
        Button btnSelectDate = findViewById(R.id.btn_select_date);

        etTempMotor = findViewById(R.id.et_temp_motor);
        etTempFet = findViewById(R.id.et_temp_fet);
        etTempBms = findViewById(R.id.et_temp_bms);
        etSpeedLimit = findViewById(R.id.et_speed_limit);


        // Must run after tvReleaseDate is found, because updateReleaseDate writes into it without
        // a null check.
        updateReleaseDate();
        // The text is set before the SwitchingTextWatcher is added further down, so loading the
        // value does not trigger a save.
        etOdoOffset.setText(String.valueOf(BikeHelper.sampleRatio));
        switchThermal.setChecked(BikeHelper.vibrationEnabled);
        switchSmartCharge.setChecked(BikeHelper.soundEnabled);
        switchBatterySafety.setChecked(BikeHelper.ledEnabled);
        switchSafety.setChecked(BikeHelper.batteryAlertEnabled);
        switchMaintenance.setChecked(BikeHelper.locationEnabled);

        etTempMotor.setText(String.valueOf(BikeHelper.maxDistanceMeters));
        etTempFet.setText(String.valueOf(BikeHelper.minDistanceMeters));
        etTempBms.setText(String.valueOf(BikeHelper.idleTimeoutMinutes));
        etSpeedLimit.setText(String.valueOf(BikeHelper.reconnectTimeoutMinutes));

        // Kiểm tra giá trị nhập trong khoảng (RANGE)
        bindRangeValidation(etTempMotor, 80, 120, "TEMP_MOTOR_HIGH");
        bindRangeValidation(etTempFet, 60, 120, "TEMP_FET_HIGH");
        bindRangeValidation(etTempBms, 60, 120, "TEMP_BMS_CHARGING_HIGH");
        bindRangeValidation(etSpeedLimit, 40, 110, "SPEED_LIMIT_ALERT");

        // Bắt sự kiện chọn ngày
        btnSelectDate.setOnClickListener(new ActionClickListener(this, 2));

        // Các sự kiện lưu Memory
        etOdoOffset.addTextChangedListener(new SwitchingTextWatcher(this, 3));

        // VehicleSwitchListener codes in this class are 0 to 4 for these five switches, 5 and 6
        // for auto-on and auto-off, 7 for idling and 8 for auto lock. A new switch needs a code
        // distinct from these.
        switchThermal.setOnCheckedChangeListener(new VehicleSwitchListener(this, 0));
        switchSmartCharge.setOnCheckedChangeListener(new VehicleSwitchListener(this, 1));
        switchBatterySafety.setOnCheckedChangeListener(new VehicleSwitchListener(this, 2));
        switchSafety.setOnCheckedChangeListener(new VehicleSwitchListener(this, 3));
        switchMaintenance.setOnCheckedChangeListener(new VehicleSwitchListener(this, 4));

        // Restart Bike
        View btnRestart = findViewById(R.id.btn_restart_bike);
        // The click listener stays attached; disableIfRented only disables and fades the button
        // when the bike is borrowed.
        btnRestart.setOnClickListener(new ActionClickListener(this, 6));
        // Xe mượn không được phép điều khiển
        disableIfRented(btnRestart);

        // Hiển thị tên xe đang kết nối lên ô nhập (nếu có)
        if (BikeBackgroundService.bikeData != null) {
            // A name of "N/A" counts as no name, so the field keeps its layout text.
            if (BikeBackgroundService.bikeData.name != null
                    && !BikeBackgroundService.bikeData.name.equals("N/A")) {
                etBikeName.setText(BikeBackgroundService.bikeData.name);
            }
        }

        if (btnSaveBikeName != null && etBikeName != null) {
            btnSaveBikeName.setOnClickListener(new ActionClickListener(this, 7));
            // Xe mượn không được phép đổi tên xe
            disableIfRented(btnSaveBikeName);
            // disableIfRented covers only the button, so the text field is disabled and faded here
            // with the same alpha.
            if (BikeHelper.isBorrowedGuest(this)) {
                etBikeName.setEnabled(false);
                etBikeName.setAlpha(0.45f);
            }
        }

        // Theo dõi trạng thái BLE
        BleManager.getInstance().stateLive.observe(this,
                new MultiTargetHandler(5, this));

        // Idling Auto OFF
        swIdling = findViewById(R.id.switch_idling);
        if (swIdling != null) {
            // Without bikeData the switch keeps its layout state. The READ_IDLING_OFF command
            // queued at the end of onCreate asks the bike for the value.
            if (BikeBackgroundService.bikeData != null)
                swIdling.setChecked(BikeBackgroundService.bikeData.idleOff);
            swIdling.setOnCheckedChangeListener(new VehicleSwitchListener(this, 7));
            disableIfRented(swIdling);
        }

        // --- Chế độ Khóa Xe ---
        Switch swAutoLock = findViewById(R.id.switch_auto_lock);
        layoutAutoLockOptions = findViewById(R.id.layout_auto_lock_options);
        layoutLockDelayOptions = findViewById(R.id.layout_lock_delay_options);
        rgLockMode = findViewById(R.id.rg_lock_mode);
        spinnerLockDelay = findViewById(R.id.spinner_lock_delay);
        tvLockModeDesc = findViewById(R.id.tv_lock_mode_desc);

        // Dropdown chọn delay (1/3/5/10 phút)
        final String[] DELAY_LABELS = { "1 phút", "3 phút", "5 phút", "10 phút" };
        final int[] DELAY_VALUES = { 1, 3, 5, 10 };

        android.widget.ArrayAdapter<String> spinnerAdapter = new android.widget.ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, DELAY_LABELS);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (spinnerLockDelay != null) {
            spinnerLockDelay.setAdapter(spinnerAdapter);

            // The saved delay is read from BikeHelper.connectionMode. A value outside 1, 3, 5 and
            // 10 matches nothing, so the spinner stays on its first item, 1 minute.
            int savedDelay = BikeHelper.connectionMode;
            for (int i = 0; i < DELAY_VALUES.length; i++) {
                if (DELAY_VALUES[i] == savedDelay) {
                    spinnerLockDelay.setSelection(i);
                    break;
                }
            }

            // The listener gets DELAY_VALUES so it can turn a selected position into minutes.
            spinnerLockDelay.setOnItemSelectedListener(new VehicleConfigItemSelectListener(this, DELAY_VALUES));

        }

        // Load giá trị ban đầu
        if (swAutoLock != null) {
            // The options layout is shown only when the auto-lock switch starts checked. The
            // listener is attached afterwards, so loading does not fire it.
            swAutoLock.setChecked(BikeHelper.pairingInProgress);
            if (layoutAutoLockOptions != null) {
                layoutAutoLockOptions.setVisibility(
                        BikeHelper.pairingInProgress ? View.VISIBLE : View.GONE);
            }
            swAutoLock.setOnCheckedChangeListener(new VehicleSwitchListener(this, 8));

        }

        if (rgLockMode != null) {
            // Load chế độ khóa; chặn listener trong lúc nạp
            listenersEnabled = false;
            // Mode 1 is delay, 2 is far, and anything else is instant; for example, 0 and 5 both
            // check the instant button. Only mode 1 makes the delay options visible. Otherwise the
            // layout keeps its XML visibility.
            int mod = BikeHelper.connectAttempts;
            if (mod == 1) {
                rgLockMode.check(R.id.rb_lock_delay); // Trễ
                if (layoutLockDelayOptions != null)
                    layoutLockDelayOptions.setVisibility(View.VISIBLE);
            } else if (mod == 2) {
                rgLockMode.check(R.id.rb_lock_far); // Ngưỡng
            } else {
                rgLockMode.check(R.id.rb_lock_instant); // Tức khắc
            }
            updateLockModeDescription(mod);
            listenersEnabled = true;

            // Attached after the load bracket, so the initial check above does not reach
            // RadioCheckListener.
            rgLockMode.setOnCheckedChangeListener(new RadioCheckListener(this, 1));
        }

        // --- Nút Đồng bộ Giờ xe ---
        View btnSyncTime = findViewById(R.id.btn_sync_time);
        btnSyncTime.setOnClickListener(new ActionClickListener(this, 8));

        // --- Nút Thêm thẻ IC ---
        View btnAddCard = findViewById(R.id.btn_add_card);
        // ActionClickListener codes in this class: 0 add card, 1 share bike, 2 select date, 3
        // back, 4 Smart Key setup, 5 turn off BMS, 6 restart, 7 save name, 8 sync time.
        btnAddCard.setOnClickListener(new ActionClickListener(this, 0));
        // Xe mượn không được phép thêm thẻ
        disableIfRented(btnAddCard);

        // --- Nút Share Bike ---
        View btnShareBike = findViewById(R.id.btn_share_bike);
        // Unlike the neighbouring actions, share bike is not passed to disableIfRented.
        btnShareBike.setOnClickListener(new ActionClickListener(this, 1));

        // --- Nút Turn Off BMS ---
        View btnTurnOffBms = findViewById(R.id.btn_turn_off_bms);
        btnTurnOffBms.setOnClickListener(new ActionClickListener(this, 5));
        // Xe mượn không được phép tắt BMS
        disableIfRented(btnTurnOffBms);

        // Đọc trạng thái Idling khi vào màn hình
        try {
            // Any exception from getInstance or enqueueCommand is swallowed, so the screen still
            // finishes opening when the command cannot be queued.
            BleManager bleForIdling = BleManager.getInstance();
            bleForIdling.enqueueCommand("READ_IDLING_OFF", new BleCommandTask(bleForIdling, 2));
        } catch (Exception ignored) {
        }

        // Đang ở bước tutorial Smart Key thì cuộn tới khu vực Smart Key
        if (getIntent().getIntExtra("tutorial_step", -1) == 4) {
            scrollToSmartKeySection();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Tutorial Smart Key chưa chạy thì cuộn tới khu vực Smart Key
        if (tutorialState == null && BytesParser.shouldShowTutorial(this)) {
            SharedPreferences activeWalkthrough = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
            int lastContinuedModel = activeWalkthrough.getInt("smartkey_tutorial_current_step", 0);

            if (lastContinuedModel == 4) {
                scrollToSmartKeySection();
            }
        }

        // Nạp lại cấu hình Smart Key vào View khi quay lại màn Cấu hình
        autoOnEnabled = BikeHelper.autoReconnect;
        autoOffEnabled = BikeHelper.notificationsEnabled;
        rssiOnThreshold = BikeHelper.strongRssiThreshold;
        rssiOffThreshold = BikeHelper.weakRssiThreshold;
        sensitivity = BikeHelper.retryCounter;
        clampThresholds();

        // Wraps the whole refresh, because the listeners are already attached here and changing
        // the views would otherwise trigger them.
        listenersEnabled = false;
        if (swAutoOn != null)
            swAutoOn.setChecked(autoOnEnabled);
        if (swAutoOff != null)
            swAutoOff.setChecked(autoOffEnabled);
        if (sbAutoOn != null)
            sbAutoOn.setProgress(rssiOnThreshold + 100);
        if (tvOnThreshold != null)
            tvOnThreshold.setText("Ngưỡng mở: " + rssiOnThreshold + " dBm");
        if (sbAutoOff != null)
            sbAutoOff.setProgress(rssiOffThreshold + 100);
        if (tvOffThreshold != null)
            tvOffThreshold.setText("Ngưỡng tắt: " + rssiOffThreshold + " dBm");
        if (rgSensitivity != null) {
            if (sensitivity == 2)
                rgSensitivity.check(R.id.rb_sens_ultra);
            else if (sensitivity == 1)
                rgSensitivity.check(R.id.rb_sens_high);
            else
                rgSensitivity.check(R.id.rb_sens_normal);
        }
        listenersEnabled = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Every registration here is matched by the unregister in onStop.
        IntentFilter filter = new IntentFilter("com.du.dtc.bike.DATA_UPDATED");
        // From API 33 the receiver is registered through CompatUtils; older versions use plain
        // registerReceiver. Each start is paired with the unregister in onStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiverCompat(this, dataReceiver, filter);
        } else {
            registerReceiver(dataReceiver, filter);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, and
        // that exception is ignored here.
        try {
            unregisterReceiver(dataReceiver);
        } catch (Exception ignored) {
        }
    }

    // ========== BẢO VỆ CHỨC NĂNG XE ==========

    /**
     * true (kèm Toast) nếu đang dùng xe mượn.
     */
    public final boolean blockIfRented(String actionName) {
        // Returns true after showing a short Toast whose message ends with actionName. Returns
        // false with no Toast when the bike is not borrowed.
        if (BikeHelper.isBorrowedGuest(this)) {
            android.widget.Toast.makeText(this,
                    "Xe mượn không được phép " + actionName, android.widget.Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Nếu đang dùng xe mượn → làm mờ nút (alpha 0.45, disabled).
     */
    public final void disableIfRented(android.view.View btn) {
        // A null view is skipped. Nothing in this class re-enables a view after it has been
        // disabled here.
        if (btn != null && BikeHelper.isBorrowedGuest(this)) {
            btn.setEnabled(false);
            btn.setAlpha(0.45f);
        }
    }

    // Cờ cho phép listener xử lý; false trong lúc nạp cấu hình vào View
    public boolean listenersEnabled = true;

    public final void saveFrequencyFlag(String key, boolean value) {
        // Uses the BikeFreqPrefs file, not BikeAppPrefs. apply() writes asynchronously.
        SharedPreferences spF = getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        spF.edit().putBoolean(key, value).apply();
    }

    /** Keeps the off threshold at -80 dBm or above and the on threshold at least 20 dB above it. */
    public final void clampThresholds() {
        // Example: off -85 and on -70 become off -80 and on -60. An off of -60 with on -50 leaves
        // off unchanged and raises on to -40.
        if (rssiOffThreshold < -80)
            rssiOffThreshold = -80;
        if (rssiOnThreshold < rssiOffThreshold + 20)
            rssiOnThreshold = rssiOffThreshold + 20;
    }

    public final void saveAutoSettings() {
        // Only the two flags and two thresholds go to BikeAppPrefs. Sensitivity is stored in
        // BikeFreqPrefs below and in the BikeHelper cache.
        SharedPreferences.Editor ed = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit();
        ed.putBoolean("auto_on_enabled", autoOnEnabled);
        ed.putBoolean("auto_off_enabled", autoOffEnabled);
        ed.putInt("rssi_on_threshold", rssiOnThreshold);
        ed.putInt("rssi_off_threshold", rssiOffThreshold);
        ed.apply();

        // Cập nhật cache trong BikeHelper
        BikeHelper.autoReconnect = autoOnEnabled;
        BikeHelper.notificationsEnabled = autoOffEnabled;
        BikeHelper.strongRssiThreshold = rssiOnThreshold;
        BikeHelper.weakRssiThreshold = rssiOffThreshold;
        BikeHelper.retryCounter = sensitivity;

        SharedPreferences spF = getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        spF.edit()
                .putInt("smartKeySensitivity", sensitivity)
                .putBoolean("isSmartKeyUltraSensitive", sensitivity >= 1)
                .apply();

        android.widget.Toast.makeText(this, "✅ Đã lưu cấu hình tự động!", android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Gắn kiểm tra khoảng giá trị [min, max] vào EditText.
     */
    public final void bindRangeValidation(EditText field, int min, int max, String key) {
        // Two listeners per field: the text watcher also gets the key, and the focus listener also
        // gets the field itself.
        field.addTextChangedListener(new RangeTextWatcher(this, min, max, key));

        field.setOnFocusChangeListener(new RangeFocusListener(this, field, min, max));
    }

    /**
     * Cập nhật label mô tả theo chế độ khóa đang chọn:
     * Mode tức khắc = 0, Mode trễ (delay) = 1, Mode ngưỡng (xa) = 2
     */
    public final void updateLockModeDescription(int mode) {
        // Mode 1 reads BikeHelper.connectionMode when this runs, so the text changes only when
        // this method is called again. Mode 2 reads BikeHelper.weakRssiThreshold, not the local
        // rssiOffThreshold.
        if (tvLockModeDesc == null)
            return;
        if (mode == 1) {
            tvLockModeDesc.setText(
                    "Gửi lệnh khoá sau " + BikeHelper.connectionMode + " phút kể từ khi xe tắt."
                            + " Nếu mất kết nối trước đó, sẽ hiện thông báo cảnh báo.");
        } else if (mode == 2) {
            tvLockModeDesc.setText(
                    "Gửi lệnh khoá khi sóng yếu hơn ngưỡng tắt Smart Key ("
                            + BikeHelper.weakRssiThreshold + " dBm).");
        } else {
            tvLockModeDesc.setText(
                    "Gửi lệnh khoá ngay khi xe tắt máy.");
        }
    }

    public final void scrollToSmartKeySection() {
        // Returns early when the Smart Key layout is missing. Otherwise it posts ActivityMessage
        // code 27 with the ScrollView, to run 500 ms later on the main thread.
        if (layoutSmartKey == null) return;
        android.widget.ScrollView scroll = findViewById(R.id.scroll_vehicle_config);
        new Handler(Looper.getMainLooper()).postDelayed(new ActivityMessage(this, 27, scroll), 500);
    }

    /**
     * Bật lại khu vực Smart Key cùng toàn bộ view con.
     */
    public static void enableSmartKeyChildren(VehicleConfigActivity activity) {
        // Enables the layout and its direct children only; views nested deeper keep their enabled
        // state.
        View layout = activity.layoutSmartKey;
        if (layout != null) {
            layout.setEnabled(true);
            for (int i = 0; i < activity.layoutSmartKey.getChildCount(); i++) {
                activity.layoutSmartKey.getChildAt(i).setEnabled(true);
            }
        }
    }

    public final void updateReleaseDate() {
        // A timestamp of zero or less shows the not-set text. The value is boxed because
        // Format.format takes an Object, and the output uses the device locale in dd/MM/yyyy form.
        if (BikeHelper.lastSeenTimestamp > 0L) {
            Format format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            tvReleaseDate.setText(format.format(Long.valueOf(BikeHelper.lastSeenTimestamp)));
        } else {
            tvReleaseDate.setText("Chưa thiết lập");
        }
    }

}
