package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/** Keeps the running work by spec id and tells its listeners when a run ends. */
public final class WorkProcessor {
    public final Object lock = new Object();
    public final ArrayList<Applier> listeners = new ArrayList<>();
    public final HashMap<String, FutureHolder> workers = new HashMap<>();

    public FutureHolder getWorkerWrapper(String id) {
        return workers.get(id);
    }

    public void removeWorker(String id) {
        workers.remove(id);
    }
}
