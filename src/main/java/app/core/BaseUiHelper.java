package app.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Static helpers shared by library and app code.
 */
public class BaseUiHelper {

    /** Runs a query on the database and returns its cursor; the caller closes it. */
    public static Cursor runQuery(BikeRoomDatabase database, SupportQuery query) {
        return database.query(query, null);
    }

    /** Asks the home-screen widgets to redraw from the current bike data. */
    public static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        for (String provider : new String[]{"com.du.dtc.bike.widget.BikeControlWidget", "com.du.dtc.bike.widget.BikeControl4ButtonWidgetProvider"}) {
            ComponentName component = new ComponentName(context, provider);
            int[] ids = manager.getAppWidgetIds(component);
            if (ids == null || ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(component);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
