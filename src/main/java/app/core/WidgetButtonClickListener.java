/*
 * Handles clicks for the widget customization screen: mode 0 just closes the activity, while any
 * other mode saves the settings first. Saving reads the checked button of five radio groups,
 * stores each button's Integer tag as an action id under its own key in the private BikeAppPrefs
 * file, stores the two switch states, refreshes the widgets, shows a saved toast and closes.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.WidgetButtonCustomizeActivity;
import com.du.dtc.bike.widget.BikeControlWidget;

public final class WidgetButtonClickListener implements View.OnClickListener {
    public final WidgetButtonCustomizeActivity activity;
    /**
     * 0 means cancel; every other value reaches the default branch and saves.
     */
    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                WidgetButtonCustomizeActivity activity2 = activity;
                // getCheckedRadioButtonId gives -1 when a group has nothing checked; each id below
                // is tested for -1, and a group left empty keeps whatever value was stored before.
                int widgetActionId = activity2.rgWidgetActions.getCheckedRadioButtonId();
                int mainActionId = activity2.rgMainButtonActions.getCheckedRadioButtonId();
                int mainActionId2 = activity2.rgMainButtonActions2.getCheckedRadioButtonId();
                int mainActionId3 = activity2.rgMainButtonActions3.getCheckedRadioButtonId();
                int mainActionId4 = activity2.rgMainButtonActions4.getCheckedRadioButtonId();

                if (widgetActionId != -1) {
                    // The checked id is turned back into its RadioButton because the saved value
                    // is that button's tag, not its view id.
                    RadioButton radioButton = (RadioButton) activity2.findViewById(widgetActionId);
                    Object tag = radioButton.getTag();
                    // A missing or non-Integer tag skips the write without any message, again
                    // keeping the old preference.
                    if (tag instanceof Integer) {
                        int intValue = (Integer) tag;
                        // Each write has its own try, so a failure is printed and the later groups
                        // and switches are still saved.
                        try {
                            SharedPreferences prefs = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = prefs.edit();
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so it returns without waiting.
                            edit.putInt("widget_custom_action_id", intValue).apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Same steps for the second group; its key has no numeric suffix.
                if (mainActionId != -1) {
                    RadioButton radioButton2 = (RadioButton) activity2.findViewById(mainActionId);
                    Object tag2 = radioButton2.getTag();
                    if (tag2 instanceof Integer) {
                        int intValue2 = (Integer) tag2;
                        try {
                            SharedPreferences prefs2 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit2 = prefs2.edit();
                            edit2.putInt("main_custom_btn_action", intValue2).apply();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // rgMainButtonActions2 maps to main_custom_btn_action_2, and groups 3 and 4 below
                // follow the same numbering.
                if (mainActionId2 != -1) {
                    RadioButton radioButton3 = (RadioButton) activity2.findViewById(mainActionId2);
                    Object tag3 = radioButton3.getTag();
                    if (tag3 instanceof Integer) {
                        int intValue3 = (Integer) tag3;
                        try {
                            SharedPreferences prefs3 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit3 = prefs3.edit();
                            edit3.putInt("main_custom_btn_action_2", intValue3).apply();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }

                // Key main_custom_btn_action_3 for the fourth group.
                if (mainActionId3 != -1) {
                    RadioButton radioButton4 = (RadioButton) activity2.findViewById(mainActionId3);
                    Object tag4 = radioButton4.getTag();
                    if (tag4 instanceof Integer) {
                        int intValue4 = (Integer) tag4;
                        try {
                            SharedPreferences prefs4 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit4 = prefs4.edit();
                            edit4.putInt("main_custom_btn_action_3", intValue4).apply();
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                }

                // Last group, key main_custom_btn_action_4; all five groups share the BikeAppPrefs
                // file.
                if (mainActionId4 != -1) {
                    RadioButton radioButton5 = (RadioButton) activity2.findViewById(mainActionId4);
                    Object tag5 = radioButton5.getTag();
                    if (tag5 instanceof Integer) {
                        int intValue5 = (Integer) tag5;
                        try {
                            SharedPreferences prefs5 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit5 = prefs5.edit();
                            edit5.putInt("main_custom_btn_action_4", intValue5).apply();
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                }

                // Switches are written on every save, unlike radio groups, since a switch is
                // always either on or off.
                boolean isChecked = activity2.swShowSecondRow.isChecked();
                try {
                    SharedPreferences prefs6 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit6 = prefs6.edit();
                    edit6.putBoolean("show_extra_buttons", isChecked).apply();
                } catch (Exception e6) {
                    e6.printStackTrace();
                }

                boolean isChecked2 = activity2.swShowBackground.isChecked();
                try {
                    SharedPreferences prefs7 = activity2.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit7 = prefs7.edit();
                    edit7.putBoolean("show_widget_background", isChecked2).apply();
                } catch (Exception e7) {
                    e7.printStackTrace();
                }

                // Refreshing after all apply() calls means any read of these preferences during
                // the update sees the new values.
                BikeControlWidget.updateWidgets(activity2);
                Toast.makeText(activity2, activity2.getString(R.string.widget_toast_saved), Toast.LENGTH_SHORT).show();
                // Only after saving does the save path finish, so both modes end by closing the
                // screen.
                activity2.finish();
                return;
        }
    }

    public WidgetButtonClickListener(WidgetButtonCustomizeActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }
}
