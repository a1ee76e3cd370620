/*
 * Broadcast receiver that answers any broadcast it receives by starting SystemAlarmService with
 * the action "ACTION_CONSTRAINTS_CHANGED". The incoming intent's extras are not passed on, and the
 * values read before that are not used.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.impl.background.systemalarm.SystemAlarmService;

import java.util.Objects;

public abstract class ConstraintProxyReceiver extends BroadcastReceiver {
    public static final int RESERVED;

    static {
        RESERVED = 0;
        // Runs once, when the class loads.
        HealthReportStore.tagWithPrefix("ConstraintProxy");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        HealthReportStore defaultInstance = HealthReportStore.getDefault();
        Objects.toString(intent);
        defaultInstance.getClass();
        int constraintsChanged = ConstraintCommands.constraintsChanged;
        Intent serviceIntent = new Intent(context, SystemAlarmService.class);
        serviceIntent.setAction("ACTION_CONSTRAINTS_CHANGED");
        context.startService(serviceIntent);
    }
}
