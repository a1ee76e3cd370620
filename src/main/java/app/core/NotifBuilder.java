package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder whose callers set the content, priority and flags through public
 * fields and write icon, delete intent, sound and vibration on the template {@link #notification};
 * build() applies all of them.
 */
public final class NotifBuilder extends NotificationCompat.Builder {
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public boolean onlyAlertOnce;
    public String category;
    public final Notification notification = new Notification();

    public NotifBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    /** Caps the text length as the builder does for every text it stores. */
    public static CharSequence toCharSequence(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    /** Sets or clears a Notification flag (2 ongoing, 16 auto-cancel). */
    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    @Override
    public Notification build() {
        setContentTitle(contentTitle);
        setContentText(contentText);
        setContentIntent(contentIntent);
        setPriority(priority);
        setOnlyAlertOnce(onlyAlertOnce);
        setCategory(category);
        setSmallIcon(notification.icon);
        setDeleteIntent(notification.deleteIntent);
        setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Notification built = super.build();
        built.defaults = notification.defaults;
        built.sound = notification.sound;
        built.audioStreamType = notification.audioStreamType;
        built.audioAttributes = notification.audioAttributes;
        built.vibrate = notification.vibrate;
        return built;
    }
}
