package app.core;

import android.os.Handler;
import android.os.Looper;

/** A handler of the main looper for WorkManager's main-thread executor. */
public final class MainHandler extends Handler {
    public MainHandler(Looper looper) {
        super(looper);
    }
}
