/*
 * Locale helpers. parseLocale reads a BCP 47 tag such as "en-US", and isSameLocale decides whether
 * two locales count as the same. isSameLocale checks in this order: exact equality, then language,
 * then the two pseudo-locales, then script, and finally country.
 */
package app.core;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] PSEUDO_LOCALES = new Locale[]{
            new Locale("en", "XA"),
            new Locale("ar", "XB")
    };

    public static Locale parseLocale(String tag) {
        return Locale.forLanguageTag(tag);
    }

    public static boolean isSameLocale(Locale first, Locale second) {
        if (first.equals(second)) {
            return true;
        } else if (!first.getLanguage().equals(second.getLanguage())) {
            return false;
        } else {
            // Pseudo-locales only match themselves.
            for (Locale pseudo : PSEUDO_LOCALES) {
                if (pseudo.equals(first)) {
                    return false;
                }
            }

            for (Locale pseudo : PSEUDO_LOCALES) {
                if (pseudo.equals(second)) {
                    return false;
                }
            }

            // The script of first, after maximize, decides the path. If it is empty, the countries
            // are compared instead, and an empty country on first matches any country on second.
            // Because only first's script is checked for emptiness, swapping the arguments can
            // change the result.
            String script = LocaleScripts.script(LocaleScripts.maximize(LocaleScripts.wrap(first)));
            if (script.isEmpty()) {
                String country = first.getCountry();
                return country.isEmpty() || country.equals(second.getCountry());
            }

            return script.equals(LocaleScripts.script(LocaleScripts.maximize(LocaleScripts.wrap(second))));
        }
    }
}
