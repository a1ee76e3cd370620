/*
 * Bundles what the open helper factory reads to open one file: the context, the file name, the
 * DatabaseCallback that creates, migrates and checks the file, and flags for using the no-backup
 * directory and for allowing data loss on recovery.
 */
package app.core;

import android.content.Context;

/**
 * What the open helper factory needs to open one database file.
 */
public final class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final DatabaseCallback callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;

    public DatabaseConfiguration(Context context, String name, DatabaseCallback callback,
                                 boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}
