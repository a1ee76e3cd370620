/*
 * Holds the dispatcher it was built with and a list of listeners kept in the order added,
 * duplicates included; createRequest wraps a payload in a BikeLogDaoImpl inside a Request with the
 * fixed value 8.
 */
package app.core;

import java.util.ArrayList;

public class ObserverRegistry implements Registry {
    public final RequestHandler dispatcher;
    public final ArrayList listeners = new ArrayList();

    public ObserverRegistry(ManagerHost managerHost) {
        this.dispatcher = managerHost;
    }

    public Request createRequest(RequestPayload payload) {
        return new Request(8, new BikeLogDaoImpl(payload));
    }

    @Override
    public final void addListener(RegistryListener listener) {
        this.listeners.add(listener);
    }
}
