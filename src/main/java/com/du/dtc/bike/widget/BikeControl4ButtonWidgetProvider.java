/*
 * Draws the four-button widget and redraws it when the loading broadcast arrives. onUpdate and the
 * loading branch of onReceive both go through render. For each widget, render builds fresh
 * RemoteViews, reuses BikeControlWidget.bindCommon for the status line and background, and wires
 * each button to a foreground-service command. Other broadcasts go to the base class, so standard
 * widget updates still reach onUpdate.
 */
package com.du.dtc.bike.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.du.dtc.bike.R;

/** Wide home-screen widget: the bike's state and four commands (turn on, unlock, lock, find). */
public class BikeControl4ButtonWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Null means no command is in progress, so the status shows the connection state.
        render(context, manager, appWidgetIds, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BikeControlWidget.ACTION_LOADING.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            render(context, manager, manager.getAppWidgetIds(new ComponentName(context, BikeControl4ButtonWidgetProvider.class)),
                    intent.getStringExtra("LOADING_ACTION"));
            return;
        }
        super.onReceive(context, intent);
    }

    static void render(Context context, AppWidgetManager manager, int[] ids, String loadingAction) {
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bike_control_4button);
            BikeControlWidget.bindCommon(context, views, loadingAction);
            // Codes 11 to 14 keep these PendingIntents apart from the small widget's. Its turn-on
            // uses the same action with code 1.
            views.setOnClickPendingIntent(R.id.bike_widget_btn_turn_on, BikeControlWidget.command(context, "ACTION_WIDGET_TURN_ON", 11));
            views.setOnClickPendingIntent(R.id.bike_widget_btn_unlock, BikeControlWidget.command(context, "ACTION_WIDGET_UNLOCK", 12));
            views.setOnClickPendingIntent(R.id.bike_widget_btn_lock, BikeControlWidget.command(context, "ACTION_WIDGET_LOCK", 13));
            views.setOnClickPendingIntent(R.id.bike_widget_btn_find, BikeControlWidget.command(context, "ACTION_WIDGET_FIND", 14));
            // This replaces the widget's whole view, so each render must set every button and
            // text.
            manager.updateAppWidget(id, views);
        }
    }
}
