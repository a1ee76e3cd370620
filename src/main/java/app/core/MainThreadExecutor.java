/*
 * Executor that posts each runnable to a handler chosen by mode. Mode 0 uses the Handler held in
 * the given BikeLogDaoImpl's deleteAdapter field, and mode 1 uses a MainHandler created with the
 * main Looper.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final int mode;
    public final Object target;

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                // The cast runs on every call, so deleteAdapter must hold a Handler by then or a
                // ClassCastException is thrown.
                Handler handler = (Handler) ((BikeLogDaoImpl) target).deleteAdapter;
                handler.post(runnable);
                return;
            // Every mode other than 0 lands here; only the no-argument constructor sets 1.
            default:
                MainHandler mainHandler = (MainHandler) target;
                mainHandler.post(runnable);
                return;
        }
    }

    public MainThreadExecutor(BikeLogDaoImpl appDatabase) {
        this.mode = 0;
        this.target = appDatabase;
    }

    public MainThreadExecutor() {
        this.mode = 1;
        this.target = new MainHandler(Looper.getMainLooper());
    }
}
