/*
 * Watches lifecycle callbacks for one activity, whose hash is recorded at construction. When that
 * activity is destroyed, the reference is cleared and destroyed is set; when it starts, started is
 * set. A later pause can then match an activity when destroyed is set, started and finished are
 * not, its reflected tokenField value is the same object as watchedObject, and its hash matches.
 * On a match it posts a TaskRunnable3 at the front of the main handler queue, once.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
   public boolean started = false;
   public boolean destroyed = false;
   public boolean finished = false;
   public Activity activity;
   public Object watchedObject;
   /**
    * The hash is kept separately because the activity reference is nulled on destroy, so a paused
    * activity can still be matched afterwards.
    */
   public final int activityHash;

   public ActivityLifecycleWatcher(Activity activity) {
      this.activity = activity;
      this.activityHash = activity.hashCode();
   }

   @Override
   public final void onActivityDestroyed(Activity activity) {
      if (this.activity == activity) {
         this.activity = null;
         this.destroyed = true;
      }

   }

   @Override
   public final void onActivityPaused(Activity activity) {
      if (this.destroyed && !this.finished && !this.started) {
         Object watched = this.watchedObject;
         try {
            Object current = ActivityRecreatorCompat.tokenField.get(activity);
            // Identity comparison: only the very object stored in watchedObject passes.
            if (current != watched) {
               return;
            }
            if (activity.hashCode() == this.activityHash) {
               Object token = ActivityRecreatorCompat.mainThreadField.get(activity);
               ActivityRecreatorCompat.mainHandler.postAtFrontOfQueue(new TaskRunnable3(token, current, 3, false));
               // Setting finished stops any second post, and clearing watchedObject drops the held
               // reference.
               this.finished = true;
               this.watchedObject = null;
            }
         } catch (Throwable ignored) {
            // Reflection failures are ignored
         }
      }

   }

   @Override
   public final void onActivityStarted(Activity activity) {
      if (this.activity == activity) {
         this.started = true;
      }

   }

   @Override
   public final void onActivityCreated(Activity activity, Bundle bundle) {
   }

   @Override
   public final void onActivityResumed(Activity activity) {
   }

   @Override
   public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
   }

   @Override
   public final void onActivityStopped(Activity activity) {
   }
}
