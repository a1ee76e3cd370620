package app.core;

import android.content.Context;

import java.io.File;

public final class NoBackupDirProvider {
    public static final NoBackupDirProvider instance = new NoBackupDirProvider();

    /**
     * Files under this directory are excluded from Android's automatic backup.
     */
    public File getNoBackupDir(Context context) {
        Checks.checkParameterNotNull(context, "context");
        File filesDir = context.getNoBackupFilesDir();
        Checks.checkExpressionNotNull(filesDir, "context.noBackupFilesDir");
        return filesDir;
    }
}
