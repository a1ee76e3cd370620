/*
 * The toggle reads the activity's current display mode, stores the other one as
 * advanced_display_mode in BikeAppPrefs, and then calls refreshGroups so the screen redraws in the
 * new layout.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.du.dtc.bike.activity.AdvancedActivity;

/** Kind 0 closes the advanced screen; any other kind switches it between grid and list. */
public final class NavClickListener implements View.OnClickListener {
    public final AdvancedActivity activity;
    public final int kind;

    public NavClickListener(AdvancedActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            default:
                // Only "list" switches to "grid", and any other value switches to "list".
                String next = "list".equals(activity.getDisplayMode()) ? "grid" : "list";
                activity.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE)
                        .edit().putString("advanced_display_mode", next).apply();
                // apply updates the in-memory preferences at once, so a read right after already
                // sees the new mode.
                activity.refreshGroups();
                break;
        }
    }
}
