/*
 * Static SDK-level checks. Loading the class queries several SDK extension versions on API 30 and
 * above, and isAtLeastTiramisu reports API 33 or later, or a pre-release API 32 build.
 */
package app.core;

import android.os.Build;

import java.util.Locale;

public abstract class SdkCompat {

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        SdkExtensionsHelper helper = SdkExtensionsHelper.instance;
        if (sdkInt >= 30) {
            helper.getExtensionVersion(30);
        }
        if (sdkInt >= 30) {
            helper.getExtensionVersion(31);
        }
        if (sdkInt >= 30) {
            helper.getExtensionVersion(33);
        }
        if (sdkInt >= 30) {
            helper.getExtensionVersion(1000000);
        }
    }

    /**
     * Returns true from API 33 onward. On API 32 it also returns true for a non-REL codename that
     * sorts at or after TIRAMISU, compared in upper case.
     */
    public static final boolean isAtLeastTiramisu() {
        int i = Build.VERSION.SDK_INT;
        if (i < 33) {
            if (i >= 32) {
                String codename = Build.VERSION.CODENAME;
                if (!"REL".equals(codename)) {
                    // Pre-release builds report the upcoming codename
                    if (codename.toUpperCase(Locale.ROOT).compareTo("Tiramisu".toUpperCase(Locale.ROOT)) >= 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
