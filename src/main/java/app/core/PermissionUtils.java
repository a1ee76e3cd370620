package app.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import java.security.GeneralSecurityException;

/**
 * Permission checks and service start (ContextCompat). decrypt is a stand-in for the hidden
 * backup cipher: it recovers nothing and always fails, so a restore goes through the caller's
 * plain Base64 path.
 */
public class PermissionUtils {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    public static String decrypt(String text, String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("The backup cipher is not part of this build");
    }

    public static void requestPermissions(android.app.Activity activity, String[] permissions, int requestCode) {
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 1: Bluetooth is on. 2: it is off and the system enable request was launched (its result
     * reaches the launcher's callback). 0: the device has no Bluetooth adapter.
     */
    public static int checkBluetoothReady(Context context, androidx.activity.result.ActivityResultLauncher<Intent> enableLauncher) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter.isEnabled()) {
            return 1;
        }
        enableLauncher.launch(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return 2;
    }

    /** Returned by updateThreadContext when the context installs no per-thread state. */
    public static final Object UNDEFINED_MARKER = new Object();

    /**
     * Installs the per-thread state of the context's elements before a coroutine resumes. No
     * context element of this app keeps per-thread state, so there is nothing to install.
     */
    public static Object updateThreadContext(ExecutionContext context, Object countOrElement) {
        return UNDEFINED_MARKER;
    }

    /** Puts back what updateThreadContext installed; nothing when it returned UNDEFINED_MARKER. */
    public static void restoreThreadContext(ExecutionContext context, Object oldState) {
        if (oldState != UNDEFINED_MARKER) throw new IllegalStateException("Unexpected thread state " + oldState);
    }

    public static android.content.res.ColorStateList getColorStateList(Context context, int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    /** The file name a content Uri shows to the user, or null when the provider gives none. */
    public static String getDisplayName(Context context, android.net.Uri uri) {
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
