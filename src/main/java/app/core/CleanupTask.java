/*
 * Runs one of two cleanup actions on a ListenerRegistry, chosen by kind. Kind 0 drops one
 * reference under the registry lock, then unbinds the service and resets the registry once no
 * references remain. Any other kind treats target as a holder and detaches the registry's death
 * recipient from the service binder.
 */
package app.core;

public final class CleanupTask extends CleanupBase {
    public final Object target;
    public final int kind;

    public CleanupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void runCleanup() {
        switch (kind) {
            case 0:
                ListenerRegistry registry = (ListenerRegistry) target;
                synchronized (registry.lock) {
                    // A count already at or below zero is not decremented and leads straight to
                    // cleanup. Otherwise cleanup happens only when the decrement reaches zero; for
                    // example, a count of 2 becomes 1 and the connection stays open.
                    if (registry.refCount.get() <= 0 || registry.refCount.decrementAndGet() <= 0) {
                        if (registry.service != null) {
                            registry.logger.error("Unbind from service.");
                            registry.context.unbindService(registry.connection);
                            registry.bound = false;
                            registry.service = null;
                            registry.connection = null;
                        }
                        registry.reset();
                    } else {
                        registry.logger.error("Leaving the connection open for other ongoing calls.");
                    }
                }
                break;
            default:
                RegistryHolder holder = (RegistryHolder) target;
                ListenerRegistry inner = (ListenerRegistry) holder.registry;
                inner.logger.error("unlinkToDeath");
                // inner.service must be non-null here, because it is dereferenced before it is
                // cleared.
                inner.service.asBinder().unlinkToDeath(inner.deathRecipient, 0);
                inner.service = null;
                inner.bound = false;
                break;
        }
    }
}
