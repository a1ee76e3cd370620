/*
 * Runs one action of the advanced settings screen, picked by the integer id given at construction.
 * run switches on that id and does one of four things: starts another activity, builds a settings
 * dialog, queues a BLE command, or changes the connection state. Each dialog is filled from static
 * BikeHelper fields or the "BikeAppPrefs" shared preferences, and its views are handed to listener
 * objects that write values back when the user confirms. Because it inflates views and shows
 * dialogs and toasts, run must execute on the activity's main thread while the activity is alive.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AddCardActivity;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.activity.TurnOffBmsActivity;
import com.du.dtc.bike.activity.WidgetButtonCustomizeActivity;
import com.du.dtc.bike.ble.BikeData;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;
import com.du.dtc.bike.log.BleDebugLogger;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A Runnable that carries one screen action. Each instance fixes its action id and target activity
 * at construction, so the same instance does the same thing every time it runs.
 */
public final class AdvancedActionTask implements Runnable {

    /**
     * Selects the switch branch in run: 0 through 28 each have their own branch, and any other
     * value, negative ones included, falls to the backup/restore dialog.
     */
    public final int actionId;
    /**
     * Activity that every branch uses as Context, dialog owner and holder of shared UI state such
     * as pendingTutorialOverlay, swAutoOff and the smart-key fields.
     */
    public final AdvancedActivity activity;

    /**
     * Stores both values as they are given, with no checks; a null activity would only fail later,
     * when run dereferences it.
     */
    public AdvancedActionTask(AdvancedActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * Runs the action of the advanced settings screen selected by {@code actionId}.
     */
    @Override
    public final void run() {
        // Local alias for the activity that every case below reads from; some cases alias it again
        // as activityInner.
        AdvancedActivity v = this.activity;
        // Each case ends with break, so exactly one action runs per call.
        switch (this.actionId) {
            case 0: { // Phase 2: Smartkey highlight & tutorial
                android.view.View vInner = v.layoutSmartKeyRow;
                // The tutorial only opens when the row exists and no other task is pending.
                // pendingTutorialOverlay is set to the overlay below, so running this again while it
                // is shown does nothing.
                if (vInner != null && v.pendingTutorialOverlay == null) {
                    TutorialOverlay overlay = new TutorialOverlay(v);
                    // The overlay is shown before its target and text are set; requestLayout below
                    // then asks for a fresh layout pass so the new target and content are
                    // measured.
                    overlay.show(v);
                    overlay.targetView = vInner;
                    overlay.bindContent("B\u01b0\u1edbc 2: C\u1ea5u h\u00ecnh Smartkey",
                            "Cu\u1ed9n v\u00e0 t\u00ecm nh\u00f3m <b>\"T\u1ef1 \u0111\u1ed9ng ho\u00e1\"</b> sau \u0111\u00f3 b\u1ea5m n\u00fat <b>Smartkey</b> \u0111\u1ec3 thi\u1ebft l\u1eadp ch\u00eca kh\u00f3a th\u00f4ng minh.",
                            3, true, "B\u1eaft \u0111\u1ea7u thi\u1ebft l\u1eadp");
                    overlay.requestLayout();
                    overlay.startAnimation();
                    // Recording the overlay on the activity is what makes the null check above
                    // fail on a repeat run, so a second tap cannot stack a second overlay.
                    v.pendingTutorialOverlay = overlay;
                    // The Request listener gets the activity, the step number 3 (the same value
                    // passed to bindContent) and the overlay itself, so it can act on this overlay
                    // when the user responds.
                    overlay.setListener(new Request(v, 3, overlay));
                }
                break;
            }
            case 1:
                v.startActivity(new Intent(v, TechInfoActivity.class));
                break;
            case 2: { // Auto-lock
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_auto_lock, null);
                SwitchCompat swAutoLock = vInner.findViewById(R.id.switch_auto_lock);
                RadioGroup rgMode = vInner.findViewById(R.id.rg_lock_mode);
                Spinner spinnerDelay = vInner.findViewById(R.id.spinner_delay_time);
                TextView tvModeDesc = vInner.findViewById(R.id.tv_lock_mode_desc);
                LinearLayout layoutDelay = vInner.findViewById(R.id.layout_delay_time);
                // The auto-lock switch is filled from BikeHelper.pairingInProgress;
                // SettingsSaveListener later reads the switch's state back from the view.
                swAutoLock.setChecked(BikeHelper.pairingInProgress);

                // Mode 1 selects the delay button, 2 the far button, and any other value,
                // including 0 or one out of range, falls back to instant lock.
                int mode = BikeHelper.connectAttempts;
                if (mode == 1) {
                    rgMode.check(R.id.rb_lock_delay);
                } else if (mode == 2) {
                    rgMode.check(R.id.rb_lock_far);
                } else {
                    rgMode.check(R.id.rb_lock_instant);
                }
                String[] delays = {
                        activityInner.getString(R.string.option_1_min),
                        activityInner.getString(R.string.option_3_min),
                        activityInner.getString(R.string.option_5_min),
                        activityInner.getString(R.string.option_10_min)
                };
                // delayVals is index-aligned with the delays labels, so spinner position i stands
                // for delayVals[i] minutes; both arrays must keep four entries in the same order.
                int[] delayVals = {1, 3, 5, 10};
                ArrayAdapter<String> adapterDelay = new ArrayAdapter<>(activityInner, android.R.layout.simple_spinner_item, delays);
                adapterDelay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDelay.setAdapter(adapterDelay);
                // Picks the spinner row whose minutes equal BikeHelper.connectionMode. For
                // example, 5 matches index 2. If nothing matches, such as a stored 2, no selection
                // call is made and the spinner keeps its default first row.
                for (int i = 0; i < 4; i++) {
                    if (delayVals[i] == BikeHelper.connectionMode) {
                        spinnerDelay.setSelection(i);
                    }
                }
                // One LockModeUpdater is shared by the radio group and the spinner listeners, so a
                // change to either control re-runs the same visibility and description logic.
                Runnable updateVisibility = new LockModeUpdater(activityInner, rgMode, layoutDelay, tvModeDesc, delayVals, spinnerDelay, 0);
                rgMode.setOnCheckedChangeListener(new RadioCheckListener(0, updateVisibility));
                spinnerDelay.setOnItemSelectedListener(new SpinnerSelectionListener(0, updateVisibility));
                // Runs the updater once by hand so the delay row and description match the seeded
                // mode before the user touches anything.
                updateVisibility.run();
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                // builder.params is cast to AlertParams so that title, view, items and listeners
                // can be set on it directly.
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.dialog_title_auto_lock);
                params.view = vInner;
                // The save listener gets the same switch, radio group, spinner and delayVals
                // array, so it can turn the spinner position back into minutes using the same
                // index mapping.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save),
                        new SettingsSaveListener(activityInner, swAutoLock, rgMode, delayVals, spinnerDelay, 1));
                // Cancel has no listener, so closing the dialog this way sends nothing to
                // SettingsSaveListener.
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 3: { // ECE mode
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_ece_mode, null);
                // The switch is stored in the activity field swAutoOff rather than a local, so
                // other code holding the activity can reach the live switch while this dialog is
                // open.
                activityInner.swAutoOff = vInner.findViewById(R.id.switch_ece_mode);
                // lastIsConnected is reset to null, clearing whatever connection state the
                // activity had recorded before this dialog.
                activityInner.lastIsConnected = null;
                // isLoading is true only while the switch is seeded from the cached BikeData. The
                // checked-change listener is attached after the flag is cleared, so the seeding
                // itself cannot trigger it.
                activityInner.isLoading = true;
                BikeData data = BikeBackgroundService.bikeData;
                // With no cached bikeData, the switch keeps the state set in the layout until the
                // read below brings a value.
                if (data != null) {
                    activityInner.swAutoOff.setChecked(data.eceMode);
                }
                activityInner.isLoading = false;
                activityInner.swAutoOff.setOnCheckedChangeListener(new AdvancedToggleListener(activityInner, 0));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.dialog_title_ece_mode);
                params.view = vInner;
                builder.setPositiveButton(activityInner.getString(R.string.btn_close), null);
                // create is used instead of show so the dismiss listener can be attached to the
                // Dialog before it appears.
                Dialog dialogInner = builder.create();
                dialogInner.setOnDismissListener(new DialogDismissListener(activityInner, 1));
                dialogInner.show();
                // The read is queued only after the dialog is showing. Until a reply arrives, the
                // switch reflects the cached bikeData.
                BleManager manager = BleManager.getInstance();
                manager.enqueueCommand("READ_ECE_MODE",
                        new BleCommandTask(manager, 24));
                break;
            }
            case 4:
                // Queues the time-sync command under the key "CMD_SYNC_TIME" and returns at once.
                // The toast that follows reports only that the command was queued, not that the
                // bike applied it.
                BleManager manager = BleManager.getInstance();
                manager.enqueueCommand("CMD_SYNC_TIME", new BleCommandTask(manager, 7));
                Toast.makeText(v, v.getString(R.string.msg_time_sync_sent), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                // When checkGuestBlocked returns true, the action is skipped. The title is passed
                // along with the check.
                if (!v.checkGuestBlocked(v.getString(R.string.action_add_nfc_title))) {
                    v.startActivity(new Intent(v, AddCardActivity.class));
                }
                break;
            case 6:
                if (!v.checkGuestBlocked(v.getString(R.string.action_restart_bike_title))) {
                    // The restart is not sent directly: the user must confirm, and only the
                    // positive button's BikeActionListener (mode 0) acts.
                    AlertDialogBuilder builder = new AlertDialogBuilder(v);
                    AlertParams params = builder.params;
                    params.title = v.getString(R.string.action_restart_bike_title);
                    params.message = v.getString(R.string.msg_restart_bike_confirm);
                    builder.setPositiveButton(v.getString(R.string.btn_restart), new BikeActionListener(v, 0));
                    builder.setNegativeButton(v.getString(R.string.btn_cancel), null);
                    builder.show();
                }
                break;
            case 7:
                if (!v.checkGuestBlocked(v.getString(R.string.action_turn_off_bms_title))) {
                    v.startActivity(new Intent(v, TurnOffBmsActivity.class));
                }
                break;
            case 8:
                if (!v.checkGuestBlocked(v.getString(R.string.action_borrow_bike_title))) {
                    v.startActivity(new Intent(v, BorrowQrActivity.class));
                }
                break;
            case 9: { // Smartkey
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_smartkey, null);
                SwitchCompat swOn = vInner.findViewById(R.id.switch_auto_on);
                SwitchCompat swOff = vInner.findViewById(R.id.switch_auto_off);
                SeekBar sbOn = vInner.findViewById(R.id.seekbar_auto_on);
                SeekBar sbOff = vInner.findViewById(R.id.seekbar_auto_off);
                TextView tvOnVal = vInner.findViewById(R.id.tv_label_on_threshold);
                TextView tvOffVal = vInner.findViewById(R.id.tv_label_off_threshold);
                RadioGroup rgSens = vInner.findViewById(R.id.rg_sensitivity);
                // The five smart-key values are copied from BikeHelper into activity fields first,
                // so the listeners attached below work on the activity's copies.
                activityInner.autoOnEnabled = BikeHelper.autoReconnect;
                activityInner.autoOffEnabled = BikeHelper.notificationsEnabled;
                activityInner.rssiOnThreshold = BikeHelper.strongRssiThreshold;
                activityInner.rssiOffThreshold = BikeHelper.weakRssiThreshold;
                activityInner.smartKeySensitivity = BikeHelper.retryCounter;
                // loadingEnabled stays false while the switches, seek bars and radio group are
                // seeded, and is set back to true once seeding is done.
                activityInner.loadingEnabled = false;
                swOn.setChecked(activityInner.autoOnEnabled);
                swOff.setChecked(activityInner.autoOffEnabled);

                // RSSI thresholds are negative; the seek bars cover -100..-40
                sbOn.setMax(60);
                // Progress is threshold plus 100, so -70 dBm gives progress 30. The max of 60 is
                // set first so the value is clamped to 0..60; a stored -30 would show as 60, that
                // is -40.
                sbOn.setProgress(activityInner.rssiOnThreshold + 100);
                tvOnVal.setText(activityInner.getString(R.string.label_turn_on_threshold, activityInner.rssiOnThreshold));

                sbOff.setMax(60);
                sbOff.setProgress(activityInner.rssiOffThreshold + 100);
                tvOffVal.setText(activityInner.getString(R.string.label_turn_off_threshold, activityInner.rssiOffThreshold));


                // Sensitivity 2 selects ultra and 1 selects high; every other value, including
                // negatives, shows as normal.
                if (activityInner.smartKeySensitivity == 2) {
                    rgSens.check(R.id.rb_sens_ultra);
                } else if (activityInner.smartKeySensitivity == 1) {
                    rgSens.check(R.id.rb_sens_high);
                } else {
                    rgSens.check(R.id.rb_sens_normal);
                }

                activityInner.loadingEnabled = true;

                // The two switches share the AdvancedToggleListener class, told apart by modes 2
                // and 3; case 3 uses mode 0 for the ECE switch.
                swOn.setOnCheckedChangeListener(new AdvancedToggleListener(activityInner, 2));

                swOff.setOnCheckedChangeListener(new AdvancedToggleListener(activityInner, 3));

                // The seek-bar listeners get the label they keep up to date; mode 0 handles the
                // turn-on threshold and mode 1 the turn-off threshold.
                sbOn.setOnSeekBarChangeListener(new ThresholdSeekListener(activityInner, tvOnVal, 0));
                sbOff.setOnSeekBarChangeListener(new ThresholdSeekListener(activityInner, tvOffVal, 1));
                // The sensitivity group's listener gets the activity itself (mode 1), where case 2
                // passes a Runnable (mode 0).
                rgSens.setOnCheckedChangeListener(new RadioCheckListener(1, activityInner));

                Button btnSetup = vInner.findViewById(R.id.btn_smartkey_setup);
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_smartkey_title);
                params.view = vInner;
                builder.setPositiveButton(activityInner.getString(R.string.btn_close), null);
                // The dialog is created but not yet shown, so the setup button's listener can be
                // given the Dialog instance, for example to dismiss it before moving on.
                Dialog dialogInner = builder.create();
                btnSetup.setOnClickListener(new SettingsClickListener(activityInner, dialogInner, 1));
                dialogInner.show();
                break;
            }
            case 10:
                v.showDistanceLimitDialog();
                break;
            case 11: { // Maintenance
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_maintenance, null);
                TextView tvDate = vInner.findViewById(R.id.tv_release_date);
                EditText etVin = vInner.findViewById(R.id.et_odo_offset);
                SwitchCompat swTpms = vInner.findViewById(R.id.switch_thermal);
                SwitchCompat swKing = vInner.findViewById(R.id.switch_smart_charge);
                SwitchCompat swSpeed = vInner.findViewById(R.id.switch_battery_safety);
                SwitchCompat swHeight = vInner.findViewById(R.id.switch_safety);
                SwitchCompat swWeight = vInner.findViewById(R.id.switch_maintenance);
                EditText etTireF = vInner.findViewById(R.id.et_temp_motor);
                EditText etTireR = vInner.findViewById(R.id.et_temp_fet);
                EditText etBattery = vInner.findViewById(R.id.et_temp_bms);
                EditText etSpeed = vInner.findViewById(R.id.et_speed_limit);
                Button btnDate = vInner.findViewById(R.id.btn_select_date);
                // The date is shown only for a positive timestamp, formatted day/month/year in the
                // device locale. Otherwise the label keeps its layout text.
                if (BikeHelper.lastSeenTimestamp > 0) {
                    tvDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(BikeHelper.lastSeenTimestamp));
                }
                // Each numeric field gets the plain String.valueOf of its BikeHelper value, so the
                // save listener has to parse the same number format back.
                etVin.setText(String.valueOf(BikeHelper.sampleRatio));
                swTpms.setChecked(BikeHelper.vibrationEnabled);
                swKing.setChecked(BikeHelper.soundEnabled);
                swSpeed.setChecked(BikeHelper.ledEnabled);
                swHeight.setChecked(BikeHelper.batteryAlertEnabled);
                swWeight.setChecked(BikeHelper.locationEnabled);
                etTireF.setText(String.valueOf(BikeHelper.maxDistanceMeters));
                etTireR.setText(String.valueOf(BikeHelper.minDistanceMeters));
                etBattery.setText(String.valueOf(BikeHelper.idleTimeoutMinutes));
                etSpeed.setText(String.valueOf(BikeHelper.reconnectTimeoutMinutes));
                // The date button's listener (mode 0) gets tvDate, so a date it picks is shown in
                // the same label that was seeded above.
                btnDate.setOnClickListener(new SettingsClickListener(activityInner, tvDate, 0));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_maintenance_title);
                params.view = vInner;
                // All ten input views go to MaintenanceSaveListener, which reads them only when
                // Save is pressed; Cancel has no listener.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new MaintenanceSaveListener(activityInner, etVin, swTpms, swKing, swSpeed, swHeight, swWeight, etTireF, etTireR, etBattery, etSpeed));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 12:
                v.startActivity(new Intent(v, HistoryActivity.class));
                break;
            case 13: { // TTS
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_tts, null);
                SwitchCompat swActions = vInner.findViewById(R.id.sw_speak_action);
                SwitchCompat swAlarms = vInner.findViewById(R.id.sw_speak_alarm);
                SeekBar sbVol = vInner.findViewById(R.id.sb_tts_volume);
                TextView tvVolVal = vInner.findViewById(R.id.tv_tts_volume);
                Button btnCustom = vInner.findViewById(R.id.btn_tts_customize);
                swActions.setChecked(BikeHelper.backgroundScanEnabled);
                swAlarms.setChecked(BikeHelper.debugLogging);
                // seek bar progress starts at 30%
                int volVal = (int) (BikeHelper.fontScaleThreshold * 100 - 30);
                // Example: a stored 0.8 gives 0.8 × 100 − 30 = 50, so the bar sits at 50 and the
                // label shows 80%. The int cast drops any fraction.
                sbVol.setProgress(volVal);
                // The label adds the 30 back, so it always shows the real percentage rather than
                // the raw bar position.
                tvVolVal.setText((volVal + 30) + "%");
                // SeekBarHandler (mode 2) keeps tvVolVal in step while the bar moves. The stored
                // value changes only through the Save listener.
                sbVol.setOnSeekBarChangeListener(new SeekBarHandler(tvVolVal, 2));
                btnCustom.setOnClickListener(new TtsCustomizeListener(activityInner, 2));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_tts_title);
                params.view = vInner;
                // DialogActionListener mode 0 reads the two switches and the bar position; mode 2
                // in case 17 takes a switch and two text fields instead.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new DialogActionListener(activityInner, swActions, swAlarms, sbVol, 0));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 14: { // Signal sound
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_signal_sound, null);
                SwitchCompat swPlay = vInner.findViewById(R.id.sw_play_signal_sound);
                LinearLayout layoutSet = vInner.findViewById(R.id.ll_signal_sound_settings);
                Spinner spinSound = vInner.findViewById(R.id.spinner_signal_sound);
                ImageButton btnPreview = vInner.findViewById(R.id.btn_preview_sound);
                swPlay.setChecked(BikeHelper.pendingWarning);
                // The settings block starts visible only if the switch is on; from then on the
                // VisibilityToggleListener keeps it in step.
                layoutSet.setVisibility(swPlay.isChecked() ? View.VISIBLE : View.GONE);
                swPlay.setOnCheckedChangeListener(new VisibilityToggleListener(layoutSet, 0));
                String[] soundNames = {
                        activityInner.getString(R.string.sound_name_ding),
                        activityInner.getString(R.string.sound_name_bicycle_bell),
                        activityInner.getString(R.string.sound_name_tick_tock),
                        activityInner.getString(R.string.sound_name_beep),
                        activityInner.getString(R.string.sound_name_turn_right),
                        activityInner.getString(R.string.sound_name_female_voice),
                        activityInner.getString(R.string.sound_name_male_voice)
                };
                ArrayAdapter<String> adapterSp = new ArrayAdapter<>(activityInner,
                        android.R.layout.simple_spinner_item, soundNames);
                adapterSp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinSound.setAdapter(adapterSp);
                int curSoundRes = BikeHelper.beepSoundRes;
                // Finds the spinner row whose sound resource equals BikeHelper.beepSoundRes. The
                // loop does not break, so with duplicate ids the last match wins; with no match
                // the first row stays selected.
                for (int i = 0; i < activityInner.soundResIds.length; i++) {
                    if (activityInner.soundResIds[i] == curSoundRes) {
                        spinSound.setSelection(i);
                    }
                }
                // The preview listener gets the spinner so it can play the sound of the row
                // currently selected, which may not be saved yet.
                btnPreview.setOnClickListener(new SoundPreviewListener(activityInner, btnPreview, spinSound, 1));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_signal_sound_title);
                params.view = vInner;
                // LanguageSelectListener mode 0 saves the signal-sound switch and spinner choice;
                // mode 1 in case 15 saves quiet hours.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new LanguageSelectListener(activityInner, swPlay, spinSound, 0));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                // The dismiss listener is set through params rather than on a created Dialog, so
                // it is attached when builder.show builds the dialog.
                params.onDismissListener = new DialogDismissListener(activityInner, 0);
                builder.show();
                break;
            }
            case 15: { // Quiet Hour
                AdvancedActivity activityInner = v;
                // Start and end minutes are held in one-element arrays, so the summary, both click
                // listeners and the save listener share and change the same values.
                int[] customRange = {BikeHelper.quietStartMinutes};
                int[] warnRange = {BikeHelper.quietEndMinutes};
                LinearLayout layout = new LinearLayout(activityInner);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Padding is given in dp and turned into pixels, 20 left and right and 12 on top,
                // so the dialog looks the same at any screen density.
                layout.setPadding(activityInner.dpToPx(20), activityInner.dpToPx(12), activityInner.dpToPx(20), 0);
                TextView tvStartLabel = new TextView(activityInner);
                tvStartLabel.setText(activityInner.getString(R.string.quiet_hour_start_label));
                layout.addView(tvStartLabel);
                Button btnStart = new Button(activityInner);
                btnStart.setAllCaps(false);
                btnStart.setText(BikeHelper.formatMinutes(customRange[0]));
                layout.addView(btnStart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView tvEndLabel = new TextView(activityInner);
                tvEndLabel.setText(activityInner.getString(R.string.quiet_hour_end_label));
                LinearLayout.LayoutParams lpEnd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpEnd.topMargin = activityInner.dpToPx(10);
                layout.addView(tvEndLabel, lpEnd);
                Button btnEnd = new Button(activityInner);
                btnEnd.setAllCaps(false);
                btnEnd.setText(BikeHelper.formatMinutes(warnRange[0]));
                layout.addView(btnEnd, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView tvSummary = new TextView(activityInner);
                tvSummary.setTextSize(14);
                tvSummary.setLineSpacing(activityInner.dpToPx(2), 1.0f);
                LinearLayout.LayoutParams lpSum = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpSum.topMargin = activityInner.dpToPx(14);
                layout.addView(tvSummary, lpSum);

                // QuietHourCallback writes the summary text from the current values in both
                // arrays.
                Runnable summary = new QuietHourCallback(activityInner, tvSummary, customRange, warnRange, 0);
                // Run once before any listener exists, so the summary is filled as soon as the
                // dialog opens.
                summary.run();

                // Each time button gets its own array, its own button to relabel and the shared
                // summary runnable; mode 0 is start and mode 1 is end.
                btnStart.setOnClickListener(new QuietHourClickListener(activityInner, customRange, btnStart, summary, 0));

                btnEnd.setOnClickListener(new QuietHourClickListener(activityInner, warnRange, btnEnd, summary, 1));

                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_quiet_hour_title);
                params.view = layout;
                // The save listener gets the same two arrays, so it stores whatever times were
                // last picked. Cancel leaves the BikeHelper values as they were.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new LanguageSelectListener(activityInner, customRange, warnRange, 1));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 16: { // Theme
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_theme, null);
                RadioGroup rgTheme = vInner.findViewById(R.id.rg_theme);
                SharedPreferences prefs = activityInner.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                // A missing "theme_pref" entry reads as "dark", and any stored value other than
                // "light" also selects dark.
                String theme = prefs.getString("theme_pref", "dark");
                if ("light".equals(theme)) {
                    rgTheme.check(R.id.rb_theme_light);
                } else {
                    rgTheme.check(R.id.rb_theme_dark);
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_theme_title);
                params.view = vInner;
                // DialogClickHandler mode 3 gets the radio group and reads the choice only when
                // Save is pressed.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new DialogClickHandler(activityInner, 3, rgTheme));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 17: { // Background freq
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_background_app, null);
                SwitchCompat swBg = vInner.findViewById(R.id.sw_allow_bg);
                LinearLayout layoutOptions = vInner.findViewById(R.id.ll_background_settings);
                EditText edtActive = vInner.findViewById(R.id.edt_poll_active);
                EditText edtBg = vInner.findViewById(R.id.edt_poll_bg);
                swBg.setChecked(BikeHelper.sessionActive);
                layoutOptions.setVisibility(swBg.isChecked() ? View.VISIBLE : View.GONE);
                swBg.setOnCheckedChangeListener(new VisibilityToggleListener(layoutOptions, 2));
                // Dividing by 1000.0 keeps fractions: 1500 ms shows as "1.5" seconds.
                edtActive.setText(String.valueOf((double) BikeHelper.fastScanIntervalMs / 1000.0));
                // Integer division drops fractions: 60000 ms shows "60", and 1500 ms would show
                // "1".
                edtBg.setText(String.valueOf(BikeHelper.minuteIntervalMs / 1000));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_background_freq_title);
                params.view = vInner;
                // The save listener gets the switch and both fields, so it must parse the seconds
                // written here back into milliseconds.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save), new DialogActionListener(activityInner, swBg, edtActive, edtBg, 2));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 18: { // History log freq
                AdvancedActivity activityInner = v;
                LayoutInflater inflater = LayoutInflater.from(activityInner);
                View vInner = inflater.inflate(R.layout.dialog_history_log, null);
                SwitchCompat swHist = vInner.findViewById(R.id.sw_history);
                LinearLayout layoutOptions = vInner.findViewById(R.id.ll_history_settings);
                EditText edtDrive = vInner.findViewById(R.id.edt_log_drive);
                EditText edtPark = vInner.findViewById(R.id.edt_log_park);
                EditText edtOff = vInner.findViewById(R.id.edt_log_off);
                swHist.setChecked(BikeHelper.smartUnlockEnabled);
                layoutOptions.setVisibility(swHist.isChecked() ? View.VISIBLE : View.GONE);
                swHist.setOnCheckedChangeListener(new VisibilityToggleListener(layoutOptions, 1));
                // Drive and park delays are shown in whole seconds, the off delay in whole
                // minutes: 300000 ms shows as "5".
                edtDrive.setText(String.valueOf(BikeHelper.shortRetryDelayMs / 1000));
                edtPark.setText(String.valueOf(BikeHelper.longRetryDelayMs / 1000));
                edtOff.setText(String.valueOf(BikeHelper.idleDelayMs / 60000));
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_history_log_freq_title);
                params.view = vInner;
                // SettingsSaveListener mode 0 saves the history settings; mode 1 in case 2 saves
                // auto-lock.
                builder.setPositiveButton(activityInner.getString(R.string.btn_save),
                        new SettingsSaveListener(activityInner, swHist, edtDrive, edtPark, edtOff, 0));
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 19:
                v.startActivity(new Intent(v, WidgetButtonCustomizeActivity.class));
                break;
            case 20: { // Language
                AdvancedActivity activityInner = v;
                String[] langs = {
                        activityInner.getString(R.string.lang_system_default),
                        "Ti\u1ebfng Vi\u1ec7t",
                        "English"
                };
                // langCodes is index-aligned with langs, so list row i stands for langCodes[i].
                String[] langCodes = {
                        "default",
                        "vi",
                        "en"
                };
                SharedPreferences prefs = activityInner.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                // Both a missing "app_language" entry and an unknown code leave index 0, the
                // system-default row.
                String curLang = prefs.getString("app_language", "default");
                int idxSelected2 = 0;
                if ("vi".equals(curLang)) {
                    idxSelected2 = 1;
                } else if ("en".equals(curLang)) {
                    idxSelected2 = 2;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(activityInner);
                AlertParams params = builder.params;
                params.title = activityInner.getString(R.string.action_language_title);
                // The click handler gets langCodes rather than the labels, so it works with the
                // code for the tapped row.
                DialogClickHandler clk = new DialogClickHandler(activityInner, 4, langCodes);
                params.items = langs;
                params.onClickListener = clk;
                params.checkedItem = idxSelected2;
                // A single-choice list with checkedItem marks the current language. There is no
                // positive button, so choosing is handled by the item click listener.
                params.isSingleChoice = true;
                builder.setNegativeButton(activityInner.getString(R.string.btn_cancel), null);
                builder.show();
                break;
            }
            case 21:
                ActivityHelper.open(v);
                break;
            case 22:
                String savedMac = BleManager.getInstance().getSavedMac();
                // A null, empty or blank saved address ends in the "no saved bike" toast without
                // starting the service or connecting.
                if (savedMac != null && !savedMac.trim().isEmpty()) {
                    SharedPreferences prefs = v.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                    // Clearing "is_manual_disconnected" undoes what case 24 sets, before the
                    // service is started and the connection begins.
                    prefs.edit().putBoolean("is_manual_disconnected", false).apply();
                    Toast.makeText(v, v.getString(R.string.toast_reconnecting), Toast.LENGTH_SHORT).show();
                    v.startService(new Intent(v, BikeBackgroundService.class));
                    BleManager.getInstance().connect(savedMac, true);
                    // Refreshes the screen's groups right away, so they show the state as it is
                    // when the connect starts, not after it finishes.
                    v.refreshGroups();
                } else {
                    Toast.makeText(v, v.getString(R.string.toast_no_saved_bike), Toast.LENGTH_SHORT).show();
                }
                break;
            case 23:
                v.startActivity(new Intent(v, TripListActivity.class));
                break;
            case 24:
                SharedPreferences prefs = v.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                // The manual-disconnect flag is written before the GATT disconnect and service
                // stop; case 22 clears it again.
                prefs.edit().putBoolean("is_manual_disconnected", true).apply();
                // Each teardown step is in its own try block, so a failure in the GATT disconnect
                // still lets the service stop, and the toast and refresh run either way.
                try {
                    BleManager.getInstance().disconnectGatt(true, true);
                } catch (Exception ignored) {
                }
                try {
                    v.stopService(new Intent(v, BikeBackgroundService.class));
                } catch (Exception ignored) {
                }
                Toast.makeText(v, v.getString(R.string.toast_disconnected_fully), Toast.LENGTH_SHORT).show();
                v.refreshGroups();
                break;
            case 25:
                v.startActivity(new Intent(v, BorrowImportActivity.class));
                break;
            case 26: { // Back to the start screen
                Intent intent = new Intent(v, StartActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a StartActivity already in the task and
                // finishes the activities above it. The "from_main" extra tells it where the
                // request came from.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("from_main", true);
                v.startActivity(intent);
                // Finishing this activity as well means the advanced screen does not remain behind
                // the start screen.
                v.finish();
                break;
            }
            case 27:
                v.startActivity(new Intent(v, HealthActivity.class));
                break;
            case 28:
                BleDebugLogger.showLogs(v);
                break;
            // Reached for every id not handled above, so an unexpected id opens the backup/restore
            // chooser.
            default: { // Backup/Restore
                String[] options = {
                        v.getString(R.string.option_create_backup),
                        v.getString(R.string.option_restore_backup)
                };
                AlertDialogBuilder builder = new AlertDialogBuilder(v);
                AlertParams params = builder.params;
                params.title = v.getString(R.string.action_backup_restore_title);
                // BikeActionListener mode 1 handles the list taps, telling create and restore
                // apart by the tapped row index; mode 0 is the restart confirmation in case 6.
                BikeActionListener itemListener = new BikeActionListener(v, 1);
                params.items = options;
                params.onClickListener = itemListener;
                builder.show();
                break;
            }
        }
    }
}
