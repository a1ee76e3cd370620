/*
 * When the dialog appears, subscribes the stored callback to the controller's pendingLive with the
 * activity as owner, then queues a BleCommandTask of kind 8 under the "READ_DISTANCE_LIMIT" label.
 * The subscription is made before the command is queued, so the callback is attached by the time
 * the command goes out.
 */
package app.core;

import android.content.DialogInterface;

import com.du.dtc.bike.activity.AdvancedActivity;

public final class AdvancedDialogShowListener implements DialogInterface.OnShowListener {
    public final AdvancedActivity activity;
    public final QuietHourTimeListener callback;
    public final BleManager controller;

    public AdvancedDialogShowListener(AdvancedActivity owner, BleManager controller, QuietHourTimeListener callback) {
        this.activity = owner;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        AdvancedActivity owner = activity;
        owner.getClass();

        BleManager controller = this.controller;
        controller.pendingLive.observe(owner, this.callback);

        // The task is built around the same controller that queues it.
        BleCommandTask task = new BleCommandTask(controller, 8);
        controller.enqueueCommand("READ_DISTANCE_LIMIT", task);
    }
}
