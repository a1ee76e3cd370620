/*
 * Static one-call wrappers over Notification.Builder and Notification.Action.Builder setters for
 * custom content, expanded and heads-up views, remote-input history and generated replies. Each
 * wrapper returns what the platform setter returns, so calls can be chained.
 */
package app.core;

import android.app.Notification;
import android.widget.RemoteViews;

public abstract class NotificationApi {

    public static Notification.Builder withCustomBigContentView(Notification.Builder builder,
                                                                RemoteViews bigContentView) {
        // The big content view is the layout used when the notification is expanded.
        return builder.setCustomBigContentView(bigContentView);
    }

    public static Notification.Builder withCustomHeadsUpContentView(Notification.Builder builder,
                                                                    RemoteViews headsUpContentView) {
        return builder.setCustomHeadsUpContentView(headsUpContentView);
    }

    public static Notification.Builder withCustomContentView(Notification.Builder builder,
                                                             RemoteViews contentView) {
        return builder.setCustomContentView(contentView);
    }

    public static Notification.Builder withRemoteInputHistory(Notification.Builder builder,
                                                              CharSequence[] text) {
        // The strings are shown with the notification as the history of earlier remote-input
        // replies.
        return builder.setRemoteInputHistory(text);
    }

    public static Notification.Action.Builder withAllowGeneratedReplies(
            Notification.Action.Builder builder, boolean allowGeneratedReplies) {
        // Lets the system offer generated reply choices for this action.
        return builder.setAllowGeneratedReplies(allowGeneratedReplies);
    }
}
