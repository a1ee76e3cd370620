/*
 * Immutable value that pairs a notification id, its Notification and a foreground service type,
 * with equality and hashing over all three fields.
 */
package app.core;

import android.app.Notification;

public final class ForegroundInfo {
    public final int mForegroundServiceType;
    public final Notification mNotification;
    public final int mNotificationId;

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.mNotificationId = notificationId;
        this.mNotification = notification;
        this.mForegroundServiceType = foregroundServiceType;
    }

    /**
     * Requires the exact same class and compares the two ints before the Notification. A null
     * mNotification on this instance makes the final call throw NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ForegroundInfo.class != obj.getClass()) {
            return false;
        }
        ForegroundInfo foregroundInfo = (ForegroundInfo) obj;
        if (this.mNotificationId != foregroundInfo.mNotificationId || this.mForegroundServiceType != foregroundInfo.mForegroundServiceType) {
            return false;
        }
        return this.mNotification.equals(foregroundInfo.mNotification);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, id 1 and type 2 give (1*31+2)*31 =
        // 1023, plus the notification's hash.
        return ((((this.mNotificationId * 31) + this.mForegroundServiceType) * 31) + this.mNotification.hashCode());
    }

    @Override
    public String toString() {
        return "ForegroundInfo{mNotificationId=" + this.mNotificationId + ", mForegroundServiceType=" + this.mForegroundServiceType + ", mNotification=" + this.mNotification + '}';
    }
}
