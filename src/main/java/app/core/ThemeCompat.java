/*
 * Static helper that rebases a Resources.Theme onto its current configuration.
 */
package app.core;

import android.content.res.Resources;

public abstract class ThemeCompat {
    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }
}
