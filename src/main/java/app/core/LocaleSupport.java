package app.core;

import android.os.Build;

/** Whether the platform keeps per-app locales itself (API 33 and later). */
public final class LocaleSupport {
    public static boolean useFramework() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
