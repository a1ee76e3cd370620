/*
 * Wraps an InstanceProvider so that its first non-null answer is fetched once under a lock and
 * then returned to every caller.
 */
package app.core;

/** Asks its provider once and keeps the answer. */
public final class CachingProvider implements InstanceProvider {
    public final InstanceProvider provider;
    private volatile Object instance;

    public CachingProvider(InstanceProvider provider) {
        this.provider = provider;
    }

    /**
     * An already caching provider is returned as it is, so it is never wrapped twice.
     */
    public static InstanceProvider wrap(InstanceProvider provider) {
        return provider instanceof CachingProvider ? provider : new CachingProvider(provider);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                // A null answer is not kept, so the provider is asked again on the next call.
                if (result == null) instance = result = provider.get();
            }
        }
        return result;
    }
}
