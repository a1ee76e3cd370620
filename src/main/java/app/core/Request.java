package app.core;

import android.content.Context;

import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Kind 3: the buttons of the smart-key tutorial card on the advanced screen (step 2). Back closes
 * the tutorial and the screen; next opens the smart-key dialog, whose setup button leads on to
 * the wizard.
 */
public final class Request implements TutorialListener {
    public final Object owner;
    public final int kind;
    public final Object target;

    public Request(AdvancedActivity owner, int kind, TutorialOverlay target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPrimaryClick() {
        AdvancedActivity activity = (AdvancedActivity) owner;
        ((TutorialOverlay) target).dismiss();
        activity.pendingTutorialOverlay = null;
        activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit()
                .putInt("smartkey_tutorial_current_step", 2).apply();
        activity.finish();
    }

    @Override
    public void onSecondaryClick() {
        new AdvancedActionTask((AdvancedActivity) owner, 9).run();
    }
}
