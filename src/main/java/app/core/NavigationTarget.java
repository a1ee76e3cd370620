package app.core;

import android.content.Context;

/**
 * An action started from a menu tile or after authentication.
 */
public interface NavigationTarget {
    void execute(Context context);
}
