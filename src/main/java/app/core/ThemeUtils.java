package app.core;

import androidx.appcompat.app.AppCompatDelegate;

/** Light or dark theme for the whole app: AppCompatDelegate.MODE_NIGHT_NO (1) or MODE_NIGHT_YES (2). */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static void setNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }

}
