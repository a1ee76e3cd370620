/*
 * Application entry point that prepares global state before any screen or worker runs. It applies
 * the saved language and theme, then copies settings from the BikeFreqPrefs and BikeAppPrefs
 * preference files into static fields of BikeHelper, with fallbacks for values stored under a
 * different type. It then loads localized messages and installs a crash handler. Last, it builds a
 * 15-minute periodic request for BikeWatchdogWorker and enqueues it under the fixed name
 * "BikeWatchdogWork".
 */
package com.du.dtc.bike;

import app.core.BikeHelper;
import app.core.BikeMessages;
import app.core.Checks;
import app.core.CrashHandler;
import app.core.EdgeToEdgeHelper;
import app.core.PeriodicWorkBuilder;
import app.core.PeriodicWorkRequest;
import app.core.ThemeUtils;
import app.core.WorkContinuation;
import app.core.WorkManager;
import app.core.WorkSpecCleanupTask;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.impl.model.WorkSpec;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class MyBikeApp extends Application {
    public static MyBikeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SharedPreferences appPrefs;

        appPrefs = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        // Both branches end in the same call, and a missing key gives "default", the same value
        // getString would return.
        if (appPrefs.contains("app_language")) {
            EdgeToEdgeHelper.applyLanguage(appPrefs.getString("app_language", "default"));
        } else {
            EdgeToEdgeHelper.applyLanguage("default");
        }

        String themePref = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                .getString("theme_pref", "dark");
        // Only the exact string "light" selects mode 1; the default "dark", or any other stored
        // value, selects mode 2.
        if ("light".equals(themePref)) {
            ThemeUtils.setNightMode(1);
        } else {
            ThemeUtils.setNightMode(2);
        }

        SharedPreferences freqPrefs = getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        // Keys and target fields are paired as written here. The second argument of each getter is
        // the value used when the key was never written.
        BikeHelper.sessionActive = freqPrefs.getBoolean("isAllowRunningInBackground", true);
        BikeHelper.backgroundScanEnabled = freqPrefs.getBoolean("isActiveSpeekAction", false);
        BikeHelper.debugLogging = freqPrefs.getBoolean("isActiveSpeekAlarm", false);
        BikeHelper.pendingWarning = freqPrefs.getBoolean("isPlaySignalSound", true);
        BikeHelper.beepSoundRes = freqPrefs.getInt("turnSignalSoundResId", R.raw.beep2); // Default to custom beep
        BikeHelper.quietStartMinutes = freqPrefs.getInt("quietHourStartMinutes", 20 * 60); // Default 20:00
        BikeHelper.quietEndMinutes = freqPrefs.getInt("quietHourEndMinutes", 8 * 60); // Default 08:00
        BikeHelper.smartUnlockEnabled = freqPrefs.getBoolean("isAllowHistoryLog", true);
        BikeHelper.vibrateOnAlert = freqPrefs.getBoolean("isOnlyShowDatBike", true);
        freqPrefs.getInt("keepAliveInterval", 5000);
        BikeHelper.pairingInProgress = freqPrefs.getBoolean("isAutoLockBike", false);
        BikeHelper.connectAttempts = freqPrefs.getInt("autoLockMode", 0);
        BikeHelper.connectionMode = freqPrefs.getInt("autoLockDelayMinutes", 1);
        freqPrefs.getInt("scanRadarActive", 1000);
        // getFloat throws ClassCastException when the key holds an int, so the fallback reads it
        // as int and widens it. For example, a stored int 1 becomes 1.0f.
        try {
            BikeHelper.fontScaleThreshold = freqPrefs.getFloat("ttsVolumeRatio", 1.0f);
        } catch (ClassCastException e) {
            BikeHelper.fontScaleThreshold = freqPrefs.getInt("ttsVolumeRatio", 1);
        }
        freqPrefs.getInt("scanRadarBg", 60000);
        BikeHelper.fastScanIntervalMs = freqPrefs.getInt("pollActive", 1000);
        BikeHelper.slowScanIntervalMs = freqPrefs.getInt("pollDrive", 5000);
        BikeHelper.hourIntervalMs = freqPrefs.getInt("pollOff", 60 * 60 * 1000);
        BikeHelper.shortRetryDelayMs = freqPrefs.getInt("logDrive", 30 * 1000);
        BikeHelper.longRetryDelayMs = freqPrefs.getInt("logPark", 5 * 60 * 1000);
        BikeHelper.idleDelayMs = freqPrefs.getInt("logOff", 60 * 60 * 1000);
        BikeHelper.minuteIntervalMs = freqPrefs.getInt("pollBg", 60000);
        BikeHelper.defaultDelayMs = freqPrefs.getInt("logBg", 60000);

        try {
            // The same fallback for a timestamp that may be stored as an int; for example, an int
            // 1000 widens to the long 1000.
            BikeHelper.lastSeenTimestamp = freqPrefs.getLong("bikeReleaseDateMs", 0L);
        } catch (ClassCastException e) {
            BikeHelper.lastSeenTimestamp = freqPrefs.getInt("bikeReleaseDateMs", 0);
        }

        try {
            // odoOffset holds the raw bit pattern of a double packed into a long. The default,
            // doubleToLongBits(0.0), decodes back to exactly 0.0. If an int was stored instead,
            // the catch widens it, so 5 becomes 5.0.
            long odoLong = freqPrefs.getLong("odoOffset", Double.doubleToLongBits(0.0));
            BikeHelper.sampleRatio = Double.longBitsToDouble(odoLong);
        } catch (ClassCastException e) {
            BikeHelper.sampleRatio = freqPrefs.getInt("odoOffset", 0);
        }

        BikeHelper.vibrationEnabled = freqPrefs.getBoolean("isThermalProtectionEnabled", true);
        BikeHelper.soundEnabled = freqPrefs.getBoolean("isSmartChargingEnabled", true);
        BikeHelper.ledEnabled = freqPrefs.getBoolean("isBatterySafetyEnabled", true);
        BikeHelper.batteryAlertEnabled = freqPrefs.getBoolean("isSafetyAlertEnabled", true);
        BikeHelper.locationEnabled = freqPrefs.getBoolean("isMaintenanceAlertEnabled", true);
        BikeHelper.maxDistanceMeters = freqPrefs.getInt("TEMP_MOTOR_HIGH", 110);
        BikeHelper.minDistanceMeters = freqPrefs.getInt("TEMP_FET_HIGH", 85);
        BikeHelper.idleTimeoutMinutes = freqPrefs.getInt("TEMP_BMS_CHARGING_HIGH", 45);
        BikeHelper.reconnectTimeoutMinutes = freqPrefs.getInt("SPEED_LIMIT_ALERT", 60);

        try {
            // -1 marks that no sensitivity level was ever stored. In that case the older boolean
            // flag maps true to 1 and false to 0. The catch does the same when the key holds a
            // non-int value.
            int savedSensitivity = freqPrefs.getInt("smartKeySensitivity", -1);
            if (savedSensitivity == -1) {
                BikeHelper.retryCounter = freqPrefs.getBoolean("isSmartKeyUltraSensitive", false) ? 1 : 0;
            } else {
                BikeHelper.retryCounter = savedSensitivity;
            }
        } catch (Exception e) {
            BikeHelper.retryCounter = freqPrefs.getBoolean("isSmartKeyUltraSensitive", false) ? 1 : 0;
        }

        // This is the same BikeAppPrefs file as appPrefs, read again for the auto on/off and RSSI
        // settings. The RSSI defaults are -65 for the on threshold and -80 for the off threshold.
        SharedPreferences legacyPrefs = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        BikeHelper.autoReconnect = legacyPrefs.getBoolean("auto_on_enabled", true);
        BikeHelper.notificationsEnabled = legacyPrefs.getBoolean("auto_off_enabled", true);
        BikeHelper.strongRssiThreshold = legacyPrefs.getInt("rssi_on_threshold", -65);
        BikeHelper.weakRssiThreshold = legacyPrefs.getInt("rssi_off_threshold", -80);
        BikeHelper.guestSessionActive = legacyPrefs.getBoolean("isShipperMode", false);

        BikeMessages.loadLocalized(this);

        // The handler is installed only after the settings are loaded. Exceptions thrown earlier
        // in onCreate still reach whatever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // 15 minutes converts to 900000 ms, which is exactly minMs below, so neither clamp changes
        // the value with these constants.
        long interval = 15;
        TimeUnit repeatUnit = TimeUnit.MINUTES;

        Checks.checkNotNullParameter(repeatUnit, "repeatIntervalTimeUnit");
        PeriodicWorkBuilder periodicBuilder = new PeriodicWorkBuilder(1, BikeWatchdogWorker.class);

        long repeatMillis = repeatUnit.toMillis(interval);
        WorkSpec workSpec = periodicBuilder.workSpec;

        long minMs = 900000L;
        long minFlexMs = 300000L;

        if (repeatMillis < minMs) {
            WorkSpecCleanupTask.getInstance().getClass();
        }

        // Repeat interval and flex both start at no less than 15 minutes
        workSpec.h = repeatMillis < minMs ? minMs : repeatMillis;

        // Flex is set from the same clamped value as the interval, so the flex window covers the
        // whole period. With 15 minutes both values are 900000.
        long flexMillis = repeatMillis < minMs ? minMs : repeatMillis;

        if (flexMillis < minFlexMs) {
            WorkSpecCleanupTask.getInstance().getClass();
        }

        if (flexMillis > workSpec.h) {
            WorkSpecCleanupTask.getInstance().getClass();
        }

        long maxFlex = workSpec.h;
        // h is at least 900000, which is above 300000, so this throw cannot fire with these
        // constants.
        if (minFlexMs > maxFlex) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maxFlex + " is less than minimum " + minFlexMs + ".");
        }

        // Clamps flex into the range [300000, h]. For 900000 within [300000, 900000], the result
        // stays 900000.
        workSpec.i = flexMillis < minFlexMs ? minFlexMs : (flexMillis > maxFlex ? maxFlex : flexMillis);

        PeriodicWorkRequest periodicRequest = periodicBuilder.build();
        WorkManager wm = WorkManager.getInstance(this);

        new WorkContinuation(wm, "BikeWatchdogWork", 2, Collections.singletonList(periodicRequest)).enqueue();
    }
}
