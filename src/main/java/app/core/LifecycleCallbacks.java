/*
 * Passes activity lifecycle callbacks to an AppLifecycleTracker: post-resume calls
 * activityResumed, and post-start counts started activities.
 */
package app.core;

import android.app.Activity;

public final class LifecycleCallbacks extends ActivityCallbacksAdapter {
    final AppLifecycleTracker owner;

    public LifecycleCallbacks(AppLifecycleTracker lifecycleTracker) {
        this.owner = lifecycleTracker;
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        Checks.checkNotNull(activity, "activity");
        AppLifecycleTracker tracker = this.owner;

        tracker.activityResumed();
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        Checks.checkNotNull(activity, "activity");
        AppLifecycleTracker tracker = this.owner;
        tracker.startedCount += 1;

        // ON_START is dispatched only on the first start after a stop was sent. Example: the count
        // goes 0 to 1 with stopSent true, so the event fires and stopSent is cleared; a second
        // start (1 to 2) dispatches nothing.
        if (tracker.startedCount == 1 && tracker.stopSent) {
            tracker.registry.handleEvent(LifecycleEvent.ON_START);
            tracker.stopSent = false;
        }
    }
}
