/*
 * Builds the owner's Request once, on the first getRequest call, from the ServiceManager's name
 * and mode and from this holder's enabled flag, then reuses it.
 */
package app.core;

import android.content.Context;

public final class LazyReceiverHolder extends ReceiverBinding {
    public Request cached;
    public boolean loaded;
    public boolean enabled;

    public LazyReceiverHolder(ServiceManager serviceManager, ClientKey clientKey) {
        super(serviceManager, clientKey);
    }

    public final Request getRequest(Context context) {
        // The loaded flag, not a null check, guards the cache, so a null Request is also reused.
        // Later changes to enabled, or a different Context, have no effect once loaded.
        if (this.loaded) {
            return this.cached;
        }
        ServiceManager serviceManager = (ServiceManager) this.owner;
        String name = serviceManager.name;
        boolean modeTwo = serviceManager.mode == 2;
        boolean enabled = this.enabled;
        Request request = BytesParser.create(context, name, modeTwo, enabled);
        this.cached = request;
        this.loaded = true;
        return request;
    }
}
