/*
 * Runs the Runnable held in the host ActionItem's action field when the view is clicked. Both
 * switch branches make the same call, so the type value does not change the outcome.
 */
package app.core;

import android.view.View;

public final class AdvancedClickListener implements View.OnClickListener {

    public final ActionItem host;

    public final int type;

    public AdvancedClickListener(ActionItem advancedHost, int n) {
        this.type = n;
        this.host = advancedHost;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0: {
                this.host.action.run();
                break;
            }
            default: {
                this.host.action.run();
            }
        }
    }
}
