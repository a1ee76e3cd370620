package app.core;

import android.os.LocaleList;

/** A list of locales backed by the platform LocaleList. */
public final class PlatformLocales {
    public final LocaleList locales;

    public PlatformLocales(LocaleList locales) {
        this.locales = locales;
    }
}
