/*
 * Drives the small widget and supplies the helpers the four-button widget reuses. render reads the
 * chosen tile once, then builds new RemoteViews for each widget id. Each one gets the shared
 * status line and background, turn-on and turn-off service commands, and, when a tile is set, a
 * custom button. That button's broadcast returns here as ACTION_CUSTOM and runs the tile. The
 * status reads BleManager's live state only during render, so a widget reflects connection changes
 * only after another render.
 */
package com.du.dtc.bike.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.WidgetButtonCustomizeActivity;
import com.du.dtc.bike.model.ConnectionState;

import app.core.BikeHelper;
import app.core.BleManager;
import app.core.TileInfo;
import app.core.WidgetConfig;

/**
 * Small home-screen widget: the bike's state, turn on / turn off, and the custom tile chosen in
 * WidgetButtonCustomizeActivity. Buttons send the service's ACTION_WIDGET_* commands; while the
 * service works on one it broadcasts WIDGET_LOADING with that action, and "" when done.
 */
public class BikeControlWidget extends AppWidgetProvider {
    /**
     * Both providers react to this action in onReceive; an empty LOADING_ACTION extra redraws the
     * normal status.
     */
    public static final String ACTION_LOADING = "com.du.dtc.bike.WIDGET_LOADING";
    /**
     * Carried by the custom button's explicit broadcast to this class, sent with request code 6.
     */
    public static final String ACTION_CUSTOM = "com.du.dtc.bike.WIDGET_CUSTOM";

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        render(context, manager, appWidgetIds, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LOADING.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            render(context, manager, manager.getAppWidgetIds(new ComponentName(context, BikeControlWidget.class)),
                    intent.getStringExtra("LOADING_ACTION"));
            // Returning here skips super.onReceive, so this broadcast never reaches onUpdate.
            return;
        }
        if (ACTION_CUSTOM.equals(intent.getAction())) {
            // The tile is looked up again at tap time, so a saved change applies before any
            // redraw; a null lookup does nothing.
            TileInfo tile = BikeHelper.findMenuAction(WidgetConfig.loadWidgetAction(context));
            if (tile != null) {
                tile.bounds.execute(context);
            }
            return;
        }
        super.onReceive(context, intent);
    }

    /** Redraws every widget of both providers. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Passing null clears any loading text on both kinds of widget.
        render(context, manager, manager.getAppWidgetIds(new ComponentName(context, BikeControlWidget.class)), null);
        BikeControl4ButtonWidgetProvider.render(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, BikeControl4ButtonWidgetProvider.class)), null);
    }

    static void render(Context context, AppWidgetManager manager, int[] ids, String loadingAction) {
        // Loaded once, outside the loop, so every widget id shows the same custom tile.
        TileInfo tile = BikeHelper.findMenuAction(WidgetConfig.loadWidgetAction(context));
        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bike_control);
            bindCommon(context, views, loadingAction);
            views.setOnClickPendingIntent(R.id.bike_widget_btn_turn_on, command(context, "ACTION_WIDGET_TURN_ON", 1));
            views.setOnClickPendingIntent(R.id.bike_widget_btn_turn_off, command(context, "ACTION_WIDGET_TURN_OFF", 2));
            if (tile != null) {
                views.setViewVisibility(R.id.bike_widget_btn_custom, View.VISIBLE);
                // tile.column supplies the image resource here, and tile.row the string used as
                // the content description.
                views.setImageViewResource(R.id.bike_widget_btn_custom, tile.column);
                views.setContentDescription(R.id.bike_widget_btn_custom, context.getString(tile.row));
                Intent custom = new Intent(context, BikeControlWidget.class).setAction(ACTION_CUSTOM);
                // A broadcast rather than a service start: the tile runs inside this provider's
                // onReceive.
                views.setOnClickPendingIntent(R.id.bike_widget_btn_custom,
                        PendingIntent.getBroadcast(context, 6, custom, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes up no space.
                views.setViewVisibility(R.id.bike_widget_btn_custom, View.GONE);
            }
            manager.updateAppWidget(id, views);
        }
    }

    /** The status line (bike and connection state, or the command being sent) and the background. */
    static void bindCommon(Context context, RemoteViews views, String loadingAction) {
        String status;
        // Loading text takes priority over every other state, even when no bike is saved.
        if (loadingAction != null && !loadingAction.isEmpty()) {
            status = context.getString(R.string.bike_widget_loading);
        } else if (BleManager.getSavedMac() == null) {
            status = context.getString(R.string.bike_widget_no_bike);
        } else {
            BleManager ble = BleManager.instance;
            // Falls back to DISCONNECTED when the manager or its live value is null. The cast
            // requires stateLive to hold a ConnectionState.
            ConnectionState state = ble != null ? (ConnectionState) ble.stateLive.getValue() : null;
            status = (state != null ? state : ConnectionState.DISCONNECTED).getDisplayText(context);
        }
        views.setTextViewText(R.id.bike_widget_status, status);
        views.setInt(R.id.bike_widget_root, "setBackgroundResource",
                WidgetButtonCustomizeActivity.isWidgetBackgroundShown(context) ? R.drawable.bike_widget_background : 0);
    }

    /** A button's command to BikeBackgroundService. */
    static PendingIntent command(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, BikeBackgroundService.class).setAction(action);
        // getForegroundService starts the service as a foreground service, so it must call
        // startForeground soon after receiving the command.
        return PendingIntent.getForegroundService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
