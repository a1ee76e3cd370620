/*
 * Static wrapper that forwards an exact alarm request straight to AlarmManager.setExact.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;

public abstract class AlarmScheduler {
   public static void setExactAlarm(AlarmManager manager, int type, long triggerAtMillis, PendingIntent operation) {
      manager.setExact(type, triggerAtMillis, operation);
   }
}
