/*
 * Starts TtsCustomizationActivity from the given activity on any click.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.du.dtc.bike.activity.TtsCustomizationActivity;

/** Opens the screen that edits the spoken message texts. */
public final class TtsCustomizeListener implements View.OnClickListener {
    public final Activity activity;
    /**
     * onClick does not read this; every kind opens the same screen.
     */
    public final int kind;

    public TtsCustomizeListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, TtsCustomizationActivity.class));
    }
}
