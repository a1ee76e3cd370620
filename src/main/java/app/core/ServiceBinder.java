package app.core;

import android.os.Binder;

import com.du.dtc.bike.BikeBackgroundService;

/** Local binder handing the running service to bound clients. */
public final class ServiceBinder extends Binder {
    public final BikeBackgroundService service;

    public ServiceBinder(BikeBackgroundService service) {
        this.service = service;
    }

    public BikeBackgroundService getService() {
        return service;
    }
}
