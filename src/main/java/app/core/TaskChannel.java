package app.core;

import java.util.ArrayDeque;

/** The listeners waiting for a task; they are told once when it completes. */
public final class TaskChannel {
    public final ArrayDeque<ListenerHolder> queue = new ArrayDeque<>();

    public void register(ListenerHolder holder) {
        synchronized (queue) {
            queue.add(holder);
        }
    }

    public void flush(TaskHandle task) {
        while (true) {
            ListenerHolder holder;
            synchronized (queue) {
                holder = queue.poll();
            }
            if (holder == null) return;
            holder.onComplete(task);
        }
    }
}
