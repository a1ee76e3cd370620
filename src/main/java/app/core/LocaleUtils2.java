/*
 * Thin static wrappers that parse a comma-separated language-tag list into a LocaleList and apply
 * it as a TextView's text locales.
 */
package app.core;

import android.os.LocaleList;
import android.widget.TextView;

public abstract class LocaleUtils2 {
    public static LocaleList parseLocales(String tags) {
        return LocaleList.forLanguageTags(tags);
    }

    public static void applyLocales(TextView view, LocaleList locales) {
        view.setTextLocales(locales);
    }
}
