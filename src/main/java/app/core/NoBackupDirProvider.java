/*
 * Shared stateless instance that checks the Context and returns its no-backup files directory,
 * which Android excludes from automatic backup.
 */
package app.core;

import android.content.Context;

import java.io.File;

public final class NoBackupDirProvider {
    public static final NoBackupDirProvider instance = new NoBackupDirProvider();

    public File getNoBackupDir(Context context) {
        Checks.checkNotNullParameter(context, "context");
        File filesDir = context.getNoBackupFilesDir();
        Checks.checkNotNullExpressionValue(filesDir, "context.noBackupFilesDir");
        return filesDir;
    }
}
