/*
 * Immutable holder that captures a tint list, a configuration and the theme's hash code together.
 */
package app.core;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ThemeSnapshot {
    public final ColorStateList tint;
    public final Configuration configuration;
    public final int themeHash;

    public ThemeSnapshot(ColorStateList tint, Configuration configuration, Resources.Theme theme) {
        this.tint = tint;
        this.configuration = configuration;
        // A null theme is stored as 0, so it cannot be told apart from a theme whose hashCode is
        // 0.
        this.themeHash = theme == null ? 0 : theme.hashCode();
    }
}
