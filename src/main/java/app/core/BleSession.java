package app.core;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateService;

/** The in-app update manager: asks the store about updates and tracks install progress. */
public final class BleSession {
    public final AppUpdateService service;
    public final ListenerRegistry registry;
    public final Context context;

    public BleSession(AppUpdateService service, ListenerRegistry registry, Context context) {
        this.service = service;
        this.registry = registry;
        this.context = context;
    }

    /** Asks for the update info of this app; the task completes with an UpdateInfo. */
    public TaskHandle open() {
        TaskHandle task = new TaskHandle();
        service.requestUpdateInfo(context.getPackageName(), task);
        return task;
    }

    public void registerListener(InstallStateHandler handler) {
        synchronized (registry) {
            registry.listeners.add(handler);
        }
    }

    public void unregisterListener(InstallStateHandler handler) {
        synchronized (registry) {
            registry.listeners.remove(handler);
        }
    }
}
