/*
 * Supplies objects for a dependency graph by id. Id 0 wraps the module's initializer context in an
 * AppContextHolder, id 1 returns the BleSession its delegate produces, and other ids build a
 * DirectorySizer from that context. The initializer constructor wires the chain of directory,
 * listener-entry, context and helper providers, each passed through CachingProvider.wrap. It ends
 * with an id 1 factory as the delegate.
 */
package app.core;

import android.content.Context;

public final class ProviderFactory implements InstanceProvider {

    public final int id;

    public final InstanceProvider delegate;

    public ProviderFactory(InstanceProvider delegate, int id) {
        this.id = id;
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        switch (id) {
        case 0: {
        Context context = ((ProviderModule) this.delegate).initializer.context;
        // A null context throws NullPointerException instead of returning null.
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return new AppContextHolder(context);
        }
        case 1: {
        BleSession helper = (BleSession) this.delegate.get();
        if (helper == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return helper;
}
        default: {
        Context context = ((ProviderModule) this.delegate).initializer.context;
        if (context == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return new DirectorySizer(context);
        }
      }
    }

    public ProviderFactory(EmojiExecutorInitializer initializer) {
        this.id = 3;
        ProviderModule module = new ProviderModule(initializer);
        // Order matters: each provider must exist before the entries that take it as an argument
        // are built.
        InstanceProvider directoryProvider = CachingProvider.wrap(new ProviderFactory(module, 2));
        InstanceProvider listenerProvider = CachingProvider.wrap(new ListenerEntry(module, 12, directoryProvider));
        InstanceProvider contextProvider = CachingProvider.wrap(new ProviderFactory(module, 0));
        InstanceProvider helperProvider = CachingProvider.wrap(new ListenerEntry(listenerProvider, contextProvider, module, 22));
        this.delegate = CachingProvider.wrap(new ProviderFactory(helperProvider, 1));
    }
}
