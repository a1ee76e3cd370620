package app.core;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateService;

/**
 * Provides a part of the in-app update component: kind 12 the listener registry, kind 22 the
 * update manager. As a registry entry it holds the registry and the listener it was added with.
 */
public final class ListenerEntry implements InstanceProvider {
    public final int kind;
    public final ProviderModule module;
    public final InstanceProvider registryProvider;
    public final InstanceProvider contextProvider;
    public Object registry;
    public Object listener;

    public ListenerEntry(ProviderModule module, int kind, InstanceProvider directoryProvider) {
        this.kind = kind;
        this.module = module;
        this.registryProvider = null;
        this.contextProvider = directoryProvider;
    }

    public ListenerEntry(InstanceProvider registryProvider, InstanceProvider contextProvider, ProviderModule module, int kind) {
        this.kind = kind;
        this.module = module;
        this.registryProvider = registryProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        if (kind == 12) return new ListenerRegistry();
        Context context = ((AppContextHolder) contextProvider.get()).context;
        return new BleSession(new AppUpdateService(), (ListenerRegistry) registryProvider.get(), context);
    }
}
