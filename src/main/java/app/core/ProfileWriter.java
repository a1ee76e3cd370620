package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Installs the app's baseline profile (the asset dexopt/baseline.prof) where the runtime reads
 * it. Nothing is written when the app ships no profile or the profile directory is not writable.
 */
public final class ProfileWriter {
    public static void schedule(Context context, Executor executor, Object diagnostics, boolean forceWrite) {
        executor.execute(() -> {
            File target = new File("/data/misc/profiles/cur/0/" + context.getPackageName() + "/primary.prof");
            File dir = target.getParentFile();
            if (dir == null || !dir.canWrite() || (target.exists() && !forceWrite)) return;
            try (InputStream in = context.getAssets().open("dexopt/baseline.prof");
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                target.delete();
            }
        });
    }
}
