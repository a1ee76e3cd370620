package app.core;

import android.net.Uri;

/** A backup file offered for restore. */
public final class BackupOption {
    public final Uri value;

    public BackupOption(Uri value) {
        this.value = value;
    }
}
