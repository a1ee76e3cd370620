/*
 * A single Runnable that performs one of five deferred tasks selected by kind, which each
 * constructor fixes. The three Object fields hold that task's inputs and are cast back in run().
 * Kind 0 sets the enabled state of the WorkManager constraint-proxy receivers from broadcast
 * extras. Kind 1 removes a pending removal and reports it, and kind 2 runs a Callable and posts
 * its result to a Handler. Kind 3 calls WorkProcessor.process with a token and a writer, and kind
 * 4 calls LegacyAnimator.attach with a view and an entry, then starts an animator.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TaskRunnable2 implements Runnable {

    /**
     * What each field holds depends on kind; the constructors show which argument goes where.
     */
    public Object primary;
    public Object secondary;
    public Object tertiary;
    // Selects which task run() performs
    public final int kind;


    /**
     * Kind 1: primary holds the tracker, secondary the list, and tertiary the entry to remove.
     */
    public TaskRunnable2(RemovalTracker removalTracker, ArrayList arrayList, PendingRemoval pendingRemoval) {
        this.kind = 1;
        this.primary = removalTracker;
        this.secondary = arrayList;
        this.tertiary = pendingRemoval;
    }


    // Fields are assigned by the caller: Handler, Callable and ResultCallback
    public TaskRunnable2() {
        this.kind = 2;
    }


    /**
     * Kind 3 puts the writer in primary and the processor in secondary, which differs from the
     * argument order.
     */
    public TaskRunnable2(WorkProcessor workProcessor, AuthToken authToken, QrCodeWriter qrCodeWriter) {
        this.kind = 3;
        this.secondary = workProcessor;
        this.tertiary = authToken;
        this.primary = qrCodeWriter;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) primary;
                Context context = (Context) tertiary;

                Intent intent = (Intent) secondary;

                try {
                    // A missing extra defaults to false and is passed on as false.
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    HealthReportStore healthReportStore = HealthReportStore.getInstance();
                    int receiverId = ConstraintProxyUpdateReceiver.a_3;
                    healthReportStore.getClass();
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, batteryNotLow);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$BatteryChargingProxy.class, batteryCharging);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$StorageNotLowProxy.class, storageNotLow);
                    ComponentEnabler.setEnabled(context, ConstraintProxy$NetworkStateProxy.class, networkState);
                    // The return still passes through finally, so finish() releases the
                    // broadcast's pending result whether setEnabled succeeds or throws.
                    return;
                } finally {
                    pendingResult.finish();
                }
            case 1:
                List list = (List) secondary;
                PendingRemoval pendingRemoval = (PendingRemoval) tertiary;

                // The contains check means an entry is removed and reported only when it is still
                // in the list, so a repeat run does nothing.
                if (list.contains(pendingRemoval)) {
                    list.remove(pendingRemoval);
                    ((RemovalTracker) primary).getClass();
                    ErrorReporter.report(pendingRemoval.owner.entries, pendingRemoval.id);
                    return;
                }
                return;
            case 2:
                Object obj = null;
                // An exception leaves obj null. The result, null or not, is then posted to the
                // handler wrapped in a TaskRunnable3 with code 7.
                try {
                    obj = ((Callable) secondary).call();
                } catch (Exception ignored) {
                }
                ((Handler) primary).post(new TaskRunnable3((ResultCallback) tertiary, obj, 7, false));
                return;
            case 3:
                WorkProcessor workProcessor = (WorkProcessor) secondary;

                AuthToken authToken = (AuthToken) tertiary;

                QrCodeWriter qrCodeWriter = (QrCodeWriter) primary;
                workProcessor.process(authToken, qrCodeWriter);
                return;
            default:
                LegacyAnimator.attach((View) secondary, (ListenerEntry) tertiary);

                ((ValueAnimator) primary).start();
                return;
        }
    }


    /**
     * Kind 0, for an async broadcast: the intent goes in secondary, the context in tertiary and
     * the pending result in primary.
     */
    public TaskRunnable2(Intent intent, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 0;
        this.secondary = intent;
        this.tertiary = context;
        this.primary = pendingResult;
    }


    /**
     * Kind 4: the view goes in secondary, the listener entry in tertiary and the animator in
     * primary.
     */
    public TaskRunnable2(View view, AnimatorCompat animatorCompat, ListenerEntry listenerEntry, ValueAnimator valueAnimator) {
        super();
        this.kind = 4;
        this.secondary = view;
        this.tertiary = listenerEntry;
        this.primary = valueAnimator;
    }
}
