/*
 * Fetches the font that a font provider returns for the stored request and runs the load on a
 * background thread. load records the callback and, under lock, creates the pool on first use,
 * then queues a TaskRunner built with this loader. fetch returns the first font and throws when
 * the provider's status is not OK or no fonts came back. release clears the callback and the
 * executor under the same lock, so a later load builds a fresh pool.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Loads the emoji metadata from the font a font provider returns for the request. */
public final class FontMetadataLoader implements RepoLoader {
    public final Context context;
    public final FontRequest request;
    public final Object lock = new Object();
    public BikeHelper callback;
    public Executor executor;

    public FontMetadataLoader(Context context, FontRequest request) {
        // The application context is kept, so the loader does not hold a shorter-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    @Override
    public void load(BikeHelper callback) {
        synchronized (lock) {
            this.callback = callback;
            if (executor == null) {
                // Core size 0, a maximum of 1 and an unbounded queue give at most one thread, so
                // loads run one at a time in queue order; allowCoreThreadTimeOut lets that thread
                // exit after 15 seconds idle.
                ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<>(), new NamedThreadFactory("emojiCompat"));
                pool.allowCoreThreadTimeOut(true);
                executor = pool;
            }
            executor.execute(new TaskRunner(this, "EmojiCompatFontLoad", 17));
        }
    }

    /** The first font the provider returns; its result code tells whether it can be used. */
    public FontsContractCompat.FontInfo fetch() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Forgets the callback and the executor once loading is over. */
    public void release() {
        synchronized (lock) {
            callback = null;
            executor = null;
        }
    }
}
