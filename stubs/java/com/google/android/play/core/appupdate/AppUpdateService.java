// Stands in for the Play Store's in-app update service, which Play Core binds to (an app-store
// service that is absent on the host). It answers every request the plain way the app handles:
// no update is available for the app.
package com.google.android.play.core.appupdate;

import app.core.TaskHandle;
import app.core.UpdateInfo;

public final class AppUpdateService {
    /** Completes task with the update info of packageName: update not available, nothing installing. */
    public void requestUpdateInfo(String packageName, TaskHandle task) {
        task.setResult(new UpdateInfo(packageName, 0, 1, 0, false, false));
    }
}
