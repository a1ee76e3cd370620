/*
 * Keeps the bike's background service running and its Bluetooth session reconnected, run as a
 * WorkManager worker. It stops early, and does nothing, when Bluetooth is off, when the user
 * disconnected by hand, when background running is turned off, or when Bluetooth scan or connect
 * permission is missing on Android 12 and later. If the service has no live static instance, it
 * starts the service and ends that run. Otherwise it asks the service to reconnect when a bike MAC
 * is saved and no session is active. Every path returns a SUCCESS result.
 */
package com.du.dtc.bike;

import app.core.BleManager;
import app.core.EdgeToEdgeHelper;
import app.core.PermissionUtils;
import app.core.WorkResult;
import app.core.WorkResultType;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BikeWatchdogWorker extends Worker {

    @Override
    public WorkResult doWork() {
        Context context = getApplicationContext();

        if (!EdgeToEdgeHelper.isBluetoothEnabled(context)) {
            return new WorkResult(WorkResultType.SUCCESS);
        }

        // The manual-disconnect flag in BikeAppPrefs is false when never written, so a fresh
        // install goes on to the later checks.
        SharedPreferences prefs = context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        boolean isManuallyDisconnected = prefs.getBoolean("is_manual_disconnected", false);
        if (isManuallyDisconnected) {
            return new WorkResult(WorkResultType.SUCCESS);
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
        boolean isManualDisconnect = sharedPrefs.getBoolean("is_manual_disconnected", false);
        // Background running counts as allowed when the key is absent, so only an explicit false
        // stops the watchdog here.
        boolean allowBg = context.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE)
                .getBoolean("isAllowRunningInBackground", true);

        if (isManualDisconnect || !allowBg) {
            return new WorkResult(WorkResultType.SUCCESS);
        }

        // Runtime Bluetooth scan and connect permissions exist only from API 31 (S), so older
        // devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean hasScan = PermissionUtils.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            boolean hasConnect = PermissionUtils.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
            if (!hasScan || !hasConnect) {
                return new WorkResult(WorkResultType.SUCCESS);
            }
        }

        // A null static instance is treated as the service not running; starting it is the only
        // action for this run, and any reconnect waits for a later run.
        BikeBackgroundService service = BikeBackgroundService.instance;

        if (service == null) {
            Intent svcIntent = new Intent(context, BikeBackgroundService.class);
            try {
                // From API 26 (O) a service started from the background must be a foreground
                // service, so the two start calls are split by SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionUtils.startForegroundService(context, svcIntent);
                } else {
                    context.startService(svcIntent);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return new WorkResult(WorkResultType.SUCCESS);
        }

        BleManager btManager = BleManager.getInstance();
        if (btManager != null) {
            String savedMac = BleManager.getSavedMac();
            // Reconnection is requested only when a bike was paired before (a saved MAC exists)
            // and the manager reports no active session, so a live connection is never
            // interrupted.
            if (savedMac != null && !btManager.isSessionActive()) {
                service.reconnectLastBike();
            }
        }

        return new WorkResult(WorkResultType.SUCCESS);
    }

    public BikeWatchdogWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
