/*
 * Registers lifecycle callbacks on one activity, failing early through Checks.checkNotNull when
 * the activity or the callback is null.
 */
package app.core;

import android.app.Activity;
import android.app.Application;

public abstract class ActivityCallbacks2 {

    public static final void registerLifecycle(
            final Activity activity,
            final Application.ActivityLifecycleCallbacks callback
    ) {
        Checks.checkNotNull(activity, "activity");
        Checks.checkNotNull(callback, "callback");

        activity.registerActivityLifecycleCallbacks(callback);
    }
}
