/*
 * Starts a load on its own executor, which runs at most one thread named for emoji initialization
 * and lets that thread exit after 15 idle seconds. The stored context is the one passed in when i
 * is 1, and its application context otherwise.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EmojiExecutorInitializer implements RepoLoader {
    public final Context context;

    public EmojiExecutorInitializer(Context context, int i) {
        switch (i) {
            case 1:
                this.context = context;
                return;
            default:
                this.context = context.getApplicationContext();
        }
    }

    @Override
    public void load(final BikeHelper emojiInitializationStrategy) {
        // With zero core threads and an unbounded queue, submitted tasks wait in the queue and a
        // single worker runs them in order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS,
                new LinkedBlockingDeque(),
                new NamedThreadFactory("EmojiCompatInitializer"));
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DispatchRunnable(this, emojiInitializationStrategy, executor, 3));
    }
}
