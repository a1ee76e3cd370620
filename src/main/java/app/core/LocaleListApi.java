package app.core;

import android.os.LocaleList;

/** LocaleList from a comma-separated list of language tags. */
public final class LocaleListApi {
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
