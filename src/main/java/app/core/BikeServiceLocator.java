/*
 * Starts the bike background service on demand and connects the saved bike; getInstance builds a
 * new locator on each call, holding only the application context.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.du.dtc.bike.BikeBackgroundService;

/** Starts BikeBackgroundService when it is not running and Bluetooth permissions are granted. */
public final class BikeServiceLocator {
    public final Context context;

    public BikeServiceLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BikeServiceLocator getInstance(Context context) {
        return new BikeServiceLocator(context);
    }

    public boolean activate() {
        if (BikeBackgroundService.instance != null) {
            return true;
        }
        // On API 31 and later, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted (0),
        // otherwise this returns false without starting the service; older versions skip the
        // check.
        if (Build.VERSION.SDK_INT >= 31
                && (PermissionUtils.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") != 0
                || PermissionUtils.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0)) {
            return false;
        }
        PermissionUtils.startForegroundService(context, new Intent(context, BikeBackgroundService.class));
        return true;
    }

    /** Connects the saved bike and starts the service that keeps the link. */
    public void startConnection() {
        activate();
        String mac = BleManager.getSavedMac();
        // With no saved bike, only the service start is attempted.
        if (mac != null) {
            BleManager.getInstance().connect(mac, true);
        }
    }
}
