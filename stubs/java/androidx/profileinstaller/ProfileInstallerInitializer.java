// Stands in for androidx.profileinstaller's startup initializer (profileinstaller is not on the
// class path): after the first frame it schedules the app's profile to be written in the
// background, which the first commit's ActivityMessage (type 21) carries out.
package androidx.profileinstaller;

import android.content.Context;
import android.view.Choreographer;

import app.core.ActivityMessage;

public class ProfileInstallerInitializer {
    public void create(Context context) {
        Context appContext = context.getApplicationContext();
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> new ActivityMessage(this, 21, appContext).run());
    }
}
