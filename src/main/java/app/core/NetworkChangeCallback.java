/*
 * Forwards network changes to a NetworkStateListener. Capability changes and loss of a network
 * both make the listener recompute the overall state from its connectivity manager. The network
 * and capabilities objects passed in are only null-checked, never used to build the new state.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkStateListener listener;

    public NetworkChangeCallback(NetworkStateListener networkStateListener) {
        this.listener = networkStateListener;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        BaseUiHelper.checkParameterNotNull(network, "network");
        BaseUiHelper.checkParameterNotNull(networkCapabilities, "capabilities");
        Logger logger = Logger.get();
        networkCapabilities.toString();
        logger.getClass();
        NetworkStateListener networkStateListener = this.listener;
        // The state is queried afresh, not taken from the reported capabilities, so it reflects
        // every network, not just this one.
        networkStateListener.updateState(NetworkStateMonitor.getNetworkState(networkStateListener.connectivityManager));
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        BaseUiHelper.checkParameterNotNull(network, "network");
        Logger logger = Logger.get();
        logger.getClass();
        NetworkStateListener networkStateListener = this.listener;
        // A lost network may leave another one active, so the state is recomputed rather than set
        // to disconnected.
        networkStateListener.updateState(NetworkStateMonitor.getNetworkState(networkStateListener.connectivityManager));
    }
}
