/*
 * Settings screen that copies the app's current settings into switches, radio buttons, text
 * fields, a seek bar and a sound spinner, then validates them and writes them back. The values
 * come from static BikeHelper fields and two SharedPreferences files. onCreate finds the views and
 * attaches their listeners first, then restores the values, so restoring a switch can fire its
 * listener. A looping MediaPlayer previews the chosen turn-signal sound. previewPlayer,
 * previewPlaying and the play button's icon change together, and only in togglePreview and
 * stopPreview. Edits stay in the widgets until saveSettings copies them out, and the back button
 * only calls finish.
 */
package com.du.dtc.bike.activity;

import com.du.dtc.bike.R;

import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.EdgeToEdgeHelper;
import app.core.SettingsClickListener;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsActivity extends BaseActivity {
    public Switch activeAlarmSwitch, allowBackgroundSwitch, playSignalSoundSwitch, historySwitch, speakActionSwitch, speakAlarmSwitch;
    public LinearLayout backgroundSettingsLayout, historySettingsLayout, signalSoundSettingsLayout;
    public EditText logDriveEdit, logParkEdit, logOffEdit, pollActiveEdit, pollBackgroundEdit;
    public SeekBar ttsVolumeSeekBar;
    public TextView ttsVolumeText;
    public RadioButton filterDatBikeButton;
    public RadioButton filterAllButton;
    public RadioButton themeLightButton;
    public RadioButton themeDarkButton;
    public RadioButton alarmLevel1Button;
    public RadioButton alarmLevel2Button;
    public RadioButton alarmLevel3Button;
    public LinearLayout alarmLevelsLayout;

    public Spinner signalSoundSpinner;
    public ImageButton previewSoundButton;
    public MediaPlayer previewPlayer;
    /**
     * True only between a PLAY in togglePreview and the next stopPreview. Each listener that must
     * silence the preview checks it first.
     */
    public boolean previewPlaying = false;

    /**
     * Spinner labels. Spinner position i plays and saves soundResIds[i], so both arrays must keep
     * the same length and order.
     */
    public final String[] soundNames = {
            "Tiếng Ding",                  // raw/ding
            "Chuông Xe Đạp",              // raw/bicycle_bell_hv
            "Tiếng tíc tắc",              // raw/beep1
            "Tiếng Beep",                 // raw/beep2
            "Turn Right",                 // raw/turn_right
            "Giọng Nữ",                   // raw/chu_y_quan_sat_dang_re_giong_nu
            "Giọng Nam"                   // raw/chu_y_quan_sat_dang_re_giong_nam
    };

    /**
     * Raw sounds in the same order as soundNames. The resource id, not the index, is stored under
     * turnSignalSoundResId, and the restore loop searches by id, so reordering both arrays
     * together keeps saved choices.
     */
    public final int[] soundResIds = {
            R.raw.ding,
            R.raw.bicycle_bell_hv,
            R.raw.beep1,
            R.raw.beep2,
            R.raw.turn_right,
            R.raw.chu_y_quan_sat_dang_re_giong_nu,
            R.raw.chu_y_quan_sat_dang_re_giong_nam
    };

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge to edge is set up before super.onCreate and setContentView so the inflated views
        // pick it up.
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Gán đầy đủ ID từ layout
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        RadioGroup rgScanFilter = findViewById(R.id.rg_scan_filter);
        filterDatBikeButton = findViewById(R.id.rb_filter_datbike);
        filterAllButton = findViewById(R.id.rb_filter_all);
        RadioGroup rgTheme = findViewById(R.id.rg_theme);
        themeDarkButton = findViewById(R.id.rb_theme_dark);
        themeLightButton = findViewById(R.id.rb_theme_light);
        activeAlarmSwitch = findViewById(R.id.sw_active_alarm);
        playSignalSoundSwitch = findViewById(R.id.sw_play_signal_sound);
        historySwitch = findViewById(R.id.sw_history);
        alarmLevelsLayout = findViewById(R.id.ll_alarm_levels);
        alarmLevel1Button = findViewById(R.id.rb_alarm_level_1);
        alarmLevel2Button = findViewById(R.id.rb_alarm_level_2);
        alarmLevel3Button = findViewById(R.id.rb_alarm_level_3);
        logDriveEdit = findViewById(R.id.edt_log_drive);
        logParkEdit = findViewById(R.id.edt_log_park);
        logOffEdit = findViewById(R.id.edt_log_off);
        pollActiveEdit = findViewById(R.id.edt_poll_active);
        pollBackgroundEdit = findViewById(R.id.edt_poll_bg);
        allowBackgroundSwitch = findViewById(R.id.sw_allow_bg);
        backgroundSettingsLayout = findViewById(R.id.ll_background_settings);
        historySettingsLayout = findViewById(R.id.ll_history_settings);

        signalSoundSettingsLayout = findViewById(R.id.ll_signal_sound_settings);
        signalSoundSpinner = findViewById(R.id.spinner_signal_sound);
        previewSoundButton = findViewById(R.id.btn_preview_sound);

        speakActionSwitch = findViewById(R.id.sw_speak_action);
        speakAlarmSwitch  = findViewById(R.id.sw_speak_alarm);
        ttsVolumeSeekBar  = findViewById(R.id.sb_tts_volume);
        ttsVolumeText     = findViewById(R.id.tv_tts_volume);

        if (ttsVolumeSeekBar != null) {
            ttsVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // For example, progress 0 shows 30% and progress 55 shows 85%. Only the label
                    // changes while dragging; BikeHelper.fontScaleThreshold is written only in
                    // saveSettings.
                    int realPct = 30 + progress; // progress 0–70 -> 30–100%
                    if (ttsVolumeText != null) {
                        ttsVolumeText.setText(realPct + "%");
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        }

        // Adapter cho dropdown
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                soundNames);
        // The adapter lists soundNames in array order, so spinner positions line up with
        // soundResIds.
        signalSoundSpinner.setAdapter(adapter);

        if (playSignalSoundSwitch != null) {
            playSignalSoundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Đang PLAY mà tắt → coi như STOP: nhả nút + dừng âm giống hệt bấm STOP
                if (!isChecked && previewPlaying) {
                    stopPreview();
                }
                if (signalSoundSettingsLayout != null) {
                    signalSoundSettingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }

        // Spinner chọn âm nếu đổi bài khi đang PLAY -> tự dừng preview cho khỏi lộn xộn
        signalSoundSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A selection event while nothing is playing, such as the restore further down in
                // onCreate, falls through with no effect.
                if (previewPlaying) {
                    stopPreview();   // nhả nút + dừng nếu đang nghe
                }
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) { }
        });

        // Click biểu tượng PLAY / STOP
        previewSoundButton.setOnClickListener(v -> togglePreview());
        Button btnTtsCustomize = findViewById(R.id.btn_tts_customize);
        if (btnTtsCustomize != null) {
            // Clicks go to SettingsClickListener with code 4; the save button further down uses
            // the same class with code 5.
            btnTtsCustomize.setOnClickListener(new SettingsClickListener(this, null, 4));
        }
        if (allowBackgroundSwitch != null) {
            allowBackgroundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                backgroundSettingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
        }

        if (historySwitch != null) {
            historySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> historySettingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        }

        if (filterDatBikeButton != null && filterAllButton != null) {
            // BikeHelper.vibrateOnAlert decides the filter pair: true checks filterDatBikeButton
            // and false checks filterAllButton. saveSettings writes it back from the same button.
            if (BikeHelper.vibrateOnAlert) {
                filterDatBikeButton.setChecked(true);
            } else {
                filterAllButton.setChecked(true);
            }
        }

        SharedPreferences prefs = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE);
        // The theme is read only from BikeAppPrefs. Any stored value other than "light", including
        // a missing key, checks the dark button.
        String savedTheme = prefs.getString("theme_pref", "dark");
        if (themeLightButton != null && themeDarkButton != null) {
            if ("light".equals(savedTheme)) {
                themeLightButton.setChecked(true);
            } else {
                themeDarkButton.setChecked(true);
            }
        }
        if (speakActionSwitch != null) {
            speakActionSwitch.setChecked(BikeHelper.backgroundScanEnabled);
        }
        if (speakAlarmSwitch != null) {
            speakAlarmSwitch.setChecked(BikeHelper.debugLogging);
        }
        if (ttsVolumeSeekBar != null && ttsVolumeText != null) {
            // Stored ratio to seek bar progress, clamped to 0–70. For example, 0.85 gives 85% and
            // progress 55, while 0.2 gives -10, which is clamped to 0 and shown as 30%.
            int realPct = Math.round(BikeHelper.fontScaleThreshold * 100f);
            int progress = realPct - 30;              // 30–100% -> 0–70
            if (progress < 0) progress = 0;
            if (progress > 70) progress = 70;
            ttsVolumeSeekBar.setProgress(progress);
            ttsVolumeText.setText((30 + progress) + "%");
        }

        if (activeAlarmSwitch != null) {
            // The active-alarm switch is always shown off with its levels hidden, whatever
            // BikeHelper holds, and it is disabled at the end of onCreate.
            activeAlarmSwitch.setChecked(false);
            if (alarmLevelsLayout != null) {
                alarmLevelsLayout.setVisibility(View.GONE);
            }
        }
        if (playSignalSoundSwitch != null) {
            playSignalSoundSwitch.setChecked(BikeHelper.pendingWarning);
        }
        if (alarmLevel1Button != null && alarmLevel2Button != null && alarmLevel3Button != null) {
            // Level 2 is checked whenever all three buttons exist. No stored value is read for it,
            // and saveSettings writes no alarm level.
            alarmLevel2Button.setChecked(true);
        }
        if (historySwitch != null) {
            // setChecked fires the listener only when the state actually changes, so the panel's
            // visibility is also set directly for a switch that already matched.
            historySwitch.setChecked(BikeHelper.smartUnlockEnabled);
            if (historySettingsLayout != null) {
                historySettingsLayout.setVisibility(BikeHelper.smartUnlockEnabled ? View.VISIBLE : View.GONE);
            }
        }
        if (allowBackgroundSwitch != null) {
            allowBackgroundSwitch.setChecked(BikeHelper.sessionActive);
            if (backgroundSettingsLayout != null) {
                backgroundSettingsLayout.setVisibility(BikeHelper.sessionActive ? View.VISIBLE : View.GONE);
            }
        }
        if (logDriveEdit != null)
            logDriveEdit.setText(String.valueOf(BikeHelper.shortRetryDelayMs / 1000));
        if (logParkEdit != null)
            logParkEdit.setText(String.valueOf(BikeHelper.longRetryDelayMs / 1000));
        if (logOffEdit != null)
            logOffEdit.setText(String.valueOf(BikeHelper.idleDelayMs / 60000));
        if (pollActiveEdit != null)
            pollActiveEdit.setText(String.valueOf(BikeHelper.fastScanIntervalMs / 1000.0f).replaceAll("\\.0$", ""));
        if (pollBackgroundEdit != null)
            pollBackgroundEdit.setText(String.valueOf(BikeHelper.minuteIntervalMs / 1000));
        // Checked a second time here so the sound panel's visibility is set together with it. The
        // listener toggles that panel only when the state changes.
        if (playSignalSoundSwitch != null) {
            playSignalSoundSwitch.setChecked(BikeHelper.pendingWarning);
            if (signalSoundSettingsLayout != null) {
                signalSoundSettingsLayout.setVisibility(BikeHelper.pendingWarning ? View.VISIBLE : View.GONE);
            }
        }
        // Khôi phục lựa chọn âm từ SharedPreferences
        SharedPreferences freqPrefs = getSharedPreferences("BikeFreqPrefs", MODE_PRIVATE);
        // A missing key defaults to R.raw.beep2, which is index 3. If the stored id matches none
        // of soundResIds, no selection is made and the spinner stays on its first item.
        int savedResId = freqPrefs.getInt("turnSignalSoundResId", R.raw.beep2);

        for (int i = 0; i < soundResIds.length; i++) {
            if (soundResIds[i] == savedResId) {
                signalSoundSpinner.setSelection(i);
                break;
            }
        }

        // Nút Lưu
        findViewById(R.id.btn_save).setOnClickListener(new SettingsClickListener(this, null, 5));

        if (activeAlarmSwitch != null) {
            activeAlarmSwitch.setEnabled(false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopPreview(); // ➜ NHẢ phím khi rời màn hình
    }

    /**
     * Releases the player and resets the button to the green play icon. With no player it still
     * clears previewPlaying and resets the icon, so onPause, the listeners and saveSettings can
     * call it unconditionally.
     */
    public final void stopPreview() {
        if (previewPlayer != null) {
            if (previewPlayer.isPlaying()) {
                previewPlayer.stop();
            }
            // The player is released even if it had already stopped. Nulling the field makes the
            // next PLAY create a new player.
            previewPlayer.release();
            previewPlayer = null;
        }
        previewPlaying = false;
        previewSoundButton.setImageResource(android.R.drawable.ic_media_play);
        previewSoundButton.setColorFilter(getColor(R.color.accent_green));
    }

    public final void togglePreview() {
        if (previewPlaying) {
            // STOP
            stopPreview();
        } else {
            // PLAY
            int idx = signalSoundSpinner.getSelectedItemPosition();
            int resId = soundResIds[idx];
            previewPlayer = MediaPlayer.create(this, resId);
            // Looping keeps the sound going until stopPreview runs: a STOP click, a sound change,
            // turning the signal sound off, pausing, or saving.
            previewPlayer.setLooping(true);
            previewPlayer.start();
            previewPlaying = true;
            previewSoundButton.setImageResource(android.R.drawable.ic_media_pause);
            previewSoundButton.setColorFilter(getColor(R.color.accent_red));
        }
    }

    /**
     * Save button: writes what the page shows into the BikeHelper settings and their preferences
     * (the keys MyBikeApp loads at start). Intervals must be greater than zero; otherwise nothing
     * is saved and the error is shown.
     */
    public final void saveSettings() {
        // All five fields are parsed and checked before any state changes, so one bad entry leaves
        // BikeHelper and both preference files untouched.
        int pollActiveMs, pollBgMs, logDriveMs, logParkMs, logOffMs;
        try {
            // Active poll accepts decimal seconds, so "1.5" gives 1500 ms. An empty or non-numeric
            // entry throws NumberFormatException, and a value under 0.001 truncates to 0 and is
            // rejected below.
            pollActiveMs = (int) (Double.parseDouble(pollActiveEdit.getText().toString().trim()) * 1000.0);
            pollBgMs = readSecondsAsMillis(pollBackgroundEdit, 60);
            logDriveMs = readSecondsAsMillis(logDriveEdit, 30);
            logParkMs = readSecondsAsMillis(logParkEdit, 300);
            // The log-off field holds minutes. "5" becomes 5000 from the helper, then times 60
            // gives 300000 ms; an empty field defaults to 60 minutes, which is 3600000 ms.
            logOffMs = readSecondsAsMillis(logOffEdit, 60) * 60;
            if (pollActiveMs <= 0 || pollBgMs <= 0 || logDriveMs <= 0 || logParkMs <= 0 || logOffMs <= 0) {
                throw new NumberFormatException("Giá trị phải lớn hơn 0");
            }
        } catch (NumberFormatException e) {
            android.widget.Toast.makeText(this, "Lỗi: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            // Returning here keeps the screen open with the entries as typed. Only a successful
            // save reaches finish at the end.
            return;
        }
        stopPreview();
        // A missing filterDatBikeButton counts as choosing it. The switches below count as off
        // when missing.
        BikeHelper.vibrateOnAlert = filterDatBikeButton == null || filterDatBikeButton.isChecked();
        BikeHelper.backgroundScanEnabled = speakActionSwitch != null && speakActionSwitch.isChecked();
        BikeHelper.debugLogging = speakAlarmSwitch != null && speakAlarmSwitch.isChecked();
        // This reverses the load mapping: progress 55 stores 0.85. If the seek bar is missing, the
        // old ratio is kept.
        if (ttsVolumeSeekBar != null) BikeHelper.fontScaleThreshold = (ttsVolumeSeekBar.getProgress() + 30) / 100.0f;
        BikeHelper.pendingWarning = playSignalSoundSwitch != null && playSignalSoundSwitch.isChecked();
        int soundIdx = signalSoundSpinner.getSelectedItemPosition();
        // Position -1, meaning nothing is selected, leaves beepSoundRes as it was.
        if (soundIdx >= 0 && soundIdx < soundResIds.length) BikeHelper.beepSoundRes = soundResIds[soundIdx];
        BikeHelper.sessionActive = allowBackgroundSwitch != null && allowBackgroundSwitch.isChecked();
        BikeHelper.fastScanIntervalMs = pollActiveMs;
        BikeHelper.minuteIntervalMs = pollBgMs;
        BikeHelper.smartUnlockEnabled = historySwitch != null && historySwitch.isChecked();
        BikeHelper.shortRetryDelayMs = logDriveMs;
        BikeHelper.longRetryDelayMs = logParkMs;
        BikeHelper.idleDelayMs = logOffMs;

        // The interval keys store the same milliseconds just assigned to BikeHelper. apply writes
        // in the background, after the in-memory fields are already set.
        getSharedPreferences("BikeFreqPrefs", MODE_PRIVATE).edit()
                .putBoolean("isOnlyShowDatBike", BikeHelper.vibrateOnAlert)
                .putBoolean("isActiveSpeekAction", BikeHelper.backgroundScanEnabled)
                .putBoolean("isActiveSpeekAlarm", BikeHelper.debugLogging)
                .putFloat("ttsVolumeRatio", BikeHelper.fontScaleThreshold)
                .putBoolean("isPlaySignalSound", BikeHelper.pendingWarning)
                .putInt("turnSignalSoundResId", BikeHelper.beepSoundRes)
                .putBoolean("isAllowRunningInBackground", BikeHelper.sessionActive)
                .putInt("pollActive", pollActiveMs)
                .putInt("pollBg", pollBgMs)
                .putBoolean("isAllowHistoryLog", BikeHelper.smartUnlockEnabled)
                .putInt("logDrive", logDriveMs)
                .putInt("logPark", logParkMs)
                .putInt("logOff", logOffMs)
                .apply();

        // The old theme is read before the new one is written so a change can be detected. Night
        // mode is switched only when the theme actually differs.
        String oldTheme = getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).getString("theme_pref", "dark");
        String theme = themeLightButton != null && themeLightButton.isChecked() ? "light" : "dark";
        getSharedPreferences("BikeAppPrefs", MODE_PRIVATE).edit().putString("theme_pref", theme).apply();
        android.widget.Toast.makeText(this, "✅ Đã lưu cài đặt", android.widget.Toast.LENGTH_SHORT).show();
        if (!theme.equals(oldTheme)) {
            app.core.ThemeUtils.setNightMode("light".equals(theme)
                    ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                    : androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        }
        finish();
    }

    /**
     * Converts a whole-second field to milliseconds. A null or blank field gives defSec*1000 and
     * "30" gives 30000, while a decimal such as "1.5" throws NumberFormatException for
     * saveSettings to report.
     */
    public static int readSecondsAsMillis(EditText edit, int defSec) {
        if (edit == null) return defSec * 1000;
        String t = edit.getText().toString().trim();
        if (t.isEmpty()) return defSec * 1000;
        return Integer.parseInt(t) * 1000;
    }
}
