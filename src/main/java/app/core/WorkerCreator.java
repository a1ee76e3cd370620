package app.core;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** Creates a worker from its class name, or returns null when that fails. */
public final class WorkerCreator {
    public static Worker createWorker(Context context, String className, WorkerParameters params) {
        try {
            return Class.forName(className).asSubclass(Worker.class)
                    .getDeclaredConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, params);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
