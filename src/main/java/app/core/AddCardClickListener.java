package app.core;

import android.view.View;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AddCardActivity;

/**
 * Add-card screen buttons. Kind 0: back. Kind 1: the main button, which on the instruction step
 * puts the bike into card-adding mode and starts polling, and after success closes the screen.
 * Kind 2: retry after a timeout.
 */
public final class AddCardClickListener implements View.OnClickListener {
    public final AddCardActivity activity;
    public final int kind;

    public AddCardClickListener(AddCardActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        AddCardActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                if (activity.step == 1) {
                    startAdding(activity);
                } else if (activity.step == 3) {
                    activity.finish();
                }
                break;
            default:
                startAdding(activity);
                break;
        }
    }

    private static void startAdding(AddCardActivity activity) {
        activity.handler.removeCallbacksAndMessages(null);
        activity.step = 2;
        activity.pollAttempts = 0;
        BytesParser.successCode = 0;
        activity.titleText.setText(activity.getString(R.string.add_card_step_1_title));
        activity.warningText.setVisibility(View.GONE);
        activity.actionButton.setVisibility(View.GONE);
        activity.retryButton.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        BleManager manager = activity.cardManager;
        manager.enqueueCommand("CMD_ADD_CARD", new BleCommandTask(manager, 3));
        activity.pollCardStatus();
    }
}
