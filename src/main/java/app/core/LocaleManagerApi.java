/*
 * Casts the untyped handle from LocaleDelegate.getLocaleManager to the platform LocaleManager to
 * read or replace the app's locale list, so callers must run on API 33 or later.
 */
package app.core;

import android.app.LocaleManager;
import android.os.LocaleList;

/** The app locales kept by the platform's LocaleManager (API 33). */
public final class LocaleManagerApi {
    public static LocaleList getApplicationLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setApplicationLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
