package app.core;

import android.os.LocaleList;

/** The locales chosen for the app; EMPTY means the system locales apply. */
public final class AppLocales {
    public static final AppLocales EMPTY = new AppLocales(new PlatformLocales(LocaleList.getEmptyLocaleList()));
    public final PlatformLocales impl;

    public AppLocales(PlatformLocales impl) {
        this.impl = impl;
    }

    public String toLanguageTags() {
        return impl.locales.toLanguageTags();
    }
}
