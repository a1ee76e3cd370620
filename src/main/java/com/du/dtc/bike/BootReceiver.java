/*
 * Starts the bike background service after the device finishes booting, and ignores every other
 * broadcast action. The start is skipped when the user disconnected by hand, as stored in
 * BikeAppPrefs, or when Bluetooth scan or connect permission is missing on Android 12 and later.
 */
package com.du.dtc.bike;

import app.core.PermissionUtils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            SharedPreferences prefs = context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
            // The flag defaults to false, so a missing key still lets the service start at boot.
            if (prefs.getBoolean("is_manual_disconnected", false)) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                boolean hasScan = PermissionUtils.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
                boolean hasConnect = PermissionUtils.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                if (!hasScan || !hasConnect) {
                    return;
                }
            }

            Intent serviceIntent = new Intent(context, BikeBackgroundService.class);
            // API 26 and later need a foreground-service start from a boot receiver; older
            // releases use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PermissionUtils.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
