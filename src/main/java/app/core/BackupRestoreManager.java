package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's hidden backup cipher (the original encrypts the backup JSON with a key
 * derived from the file's timestamp). It recovers no hidden value and encrypts nothing: the JSON
 * is written as plain Base64, the form the restore path (DispatchRunnable 2) reads when
 * PermissionUtils.decrypt fails.
 */
public final class BackupRestoreManager {
    private BackupRestoreManager() {
    }

    public static String encrypt(String json, String timestamp) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
