/*
 * Sets a spinner adapter's drop-down theme only when it differs from the current one;
 * Objects.equals also treats two null themes as equal.
 */
package app.core;

import android.content.res.Resources;
import android.widget.ThemedSpinnerAdapter;

import java.util.Objects;

public abstract class DropDownThemeHelper {

    public static void applyDropDownTheme(ThemedSpinnerAdapter adapter, Resources.Theme resolvedTheme) {
        if (!Objects.equals(adapter.getDropDownViewTheme(), resolvedTheme)) {
            adapter.setDropDownViewTheme(resolvedTheme);
        }
    }
}
