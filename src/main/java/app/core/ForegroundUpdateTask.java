/*
 * Brings one work to the foreground and reports the outcome through future. A cancelled future
 * ends the run silently. Otherwise the notification is posted under its id and future completes
 * with null. Any throwable, including the missing-spec error, fails future instead.
 */
package app.core;

import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

/**
 * Puts a running work in the foreground: shows its notification, then completes future. A work
 * whose spec is gone has already finished and fails future instead.
 */
public final class ForegroundUpdateTask implements Runnable {
    public final WorkSpecUpdater updater;
    public final ResultFuture future;
    public final UUID id;
    public final ForegroundInfo foregroundInfo;
    public final Context context;

    public ForegroundUpdateTask(WorkSpecUpdater updater, ResultFuture future, UUID id, ForegroundInfo foregroundInfo, Context context) {
        this.updater = updater;
        this.future = future;
        this.id = id;
        this.foregroundInfo = foregroundInfo;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // Cancelled before this ran, so nothing is shown and future stays cancelled.
            if (future.isCancelled()) return;
            // The spec row is looked up by the id's string form; when it is gone, the work has
            // already finished and it is too late to go foreground.
            if (updater.workSpecDao.getWorkSpec(id.toString()) == null) {
                throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(foregroundInfo.mNotificationId, foregroundInfo.mNotification);
            future.set(null);
        } catch (Throwable t) {
            future.setException(t);
        }
    }
}
