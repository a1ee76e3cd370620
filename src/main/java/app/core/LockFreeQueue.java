package app.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A queue safe for concurrent adds and removes without locking. */
public final class LockFreeQueue {
    public final ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<>();

    public void addLast(Object item) {
        items.add(item);
    }

    public Object removeFirstOrNull() {
        return items.poll();
    }

    public int size() {
        return items.size();
    }
}
