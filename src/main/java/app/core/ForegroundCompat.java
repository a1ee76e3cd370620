/*
 * Promotes a service to the foreground under the fixed notification id 888 as a connected-device
 * service; this three-argument call needs API 29.
 */
package app.core;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** startForeground with the connected-device service type (API 29+). */
public final class ForegroundCompat {
    public static final int NOTIFICATION_ID = 888;

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
