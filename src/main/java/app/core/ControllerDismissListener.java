/*
 * Stops the dialog's observer from following BleManager's pendingLive data once the dialog closes,
 * whichever way it is closed.
 */
package app.core;

import android.content.DialogInterface;

/** Stops observing the bike's distance limit when the distance-limit dialog closes. */
public final class ControllerDismissListener implements DialogInterface.OnDismissListener {
    public final BleManager manager;
    public final QuietHourTimeListener observer;

    public ControllerDismissListener(BleManager manager, QuietHourTimeListener observer) {
        this.manager = manager;
        this.observer = observer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without this removal the observer would stay registered and go on reacting after the
        // dialog is gone.
        manager.pendingLive.removeObserver(observer);
    }
}
