/*
 * Registers a callback for the system default network after Checks rejects null arguments, naming
 * the manager "<this>".
 */
package app.core;

import android.net.ConnectivityManager;

public abstract class NetworkUtils {
    public static final void registerDefaultCallback(ConnectivityManager manager, ConnectivityManager.NetworkCallback networkCallback) {
        Checks.checkNotNull(manager, "<this>");
        Checks.checkNotNull(networkCallback, "networkCallback");
        manager.registerDefaultNetworkCallback(networkCallback);
    }
}
