/*
 * Converts dp to pixels using the system display density; for example, 2 dp at density 3 gives 6
 * px.
 */
package app.core;

import android.content.res.Resources;

public final class ChartUtils {
    private ChartUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
