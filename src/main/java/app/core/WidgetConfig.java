package app.core;

import android.content.Context;

/** The widget's custom button action, as WidgetButtonCustomizeActivity saves it (0 = none chosen). */
public final class WidgetConfig {
    private WidgetConfig() {
    }

    public static int loadWidgetAction(Context context) {
        try {
            return context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getInt("widget_custom_action_id", 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }
}
