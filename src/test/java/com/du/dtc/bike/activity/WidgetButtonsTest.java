/*
 * Robolectric checks of WidgetButtonCustomizeActivity, which picks the home-screen widget's custom
 * action and the actions of four main-button slots. Each choice is a radio button whose Integer
 * tag is the action id; option() finds a button by tag and tags() lists what a group offers, so
 * tests can check both the choices and the offer. Saving writes the choices to "BikeAppPrefs",
 * refreshes any placed BikeControlWidget, shows a toast and finishes the page. Which options
 * appear depends on the saved bike's mode, and saved values are preselected when the page opens.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.standin.StandInBike;
import com.du.dtc.bike.widget.BikeControlWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** U4: WidgetButtonCustomizeActivity, the widget action and the main-button slots. */
@RunWith(RobolectricTestRunner.class)
public class WidgetButtonsTest {

    /**
     * Clears preferences and the saved bike so that one test's mode or choices do not reach the
     * next.
     */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static SharedPreferences prefs() {
        return TestSupport.app().getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Tags are compared as Integer objects. The method returns null when no child has the tag, so
     * a click on the result would then throw.
     */
    private static RadioButton option(RadioGroup group, int tag) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (Integer.valueOf(tag).equals(rb.getTag())) return rb;
        }
        return null;
    }

    /**
     * Keeps child order, so the expected lists check both which actions are offered and their
     * order.
     */
    private static List<Object> tags(RadioGroup group) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) list.add(group.getChildAt(i).getTag());
        return list;
    }

    @Test
    public void savedChoicesReachPrefsAndTheWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(TestSupport.app());
        // One widget of the app on the home screen
        int widgetId = shadowOf(manager).createWidget(BikeControlWidget.class, R.layout.widget_bike_control);
        WidgetButtonCustomizeActivity activity = Robolectric.buildActivity(WidgetButtonCustomizeActivity.class).setup().get();

        // Tag 4 is the health action, as the content description checked at the end confirms.
        option(activity.rgWidgetActions, 4).performClick();                 // health
        option(activity.rgMainButtonActions, WidgetButtonCustomizeActivity.ACTION_AUTO_LOCK).performClick();
        option(activity.rgMainButtonActions3, WidgetButtonCustomizeActivity.ACTION_HISTORY_LOG).performClick();
        activity.swShowSecondRow.performClick();
        assertEquals(View.VISIBLE, activity.secondRowConfigContainer.getVisibility());
        // Saving writes all slots at once; slot 2 is left untouched and keeps its default, shipper
        // mode.
        activity.findViewById(R.id.btn_save_widget_action).performClick();
        TestSupport.idle();

        assertEquals(4, prefs().getInt("widget_custom_action_id", 0));
        assertEquals(WidgetButtonCustomizeActivity.ACTION_AUTO_LOCK, WidgetButtonCustomizeActivity.loadMainButtonAction(activity));
        assertEquals(WidgetButtonCustomizeActivity.ACTION_SHIPPER_MODE, WidgetButtonCustomizeActivity.loadMainButtonAction2(activity));
        assertEquals(WidgetButtonCustomizeActivity.ACTION_HISTORY_LOG, WidgetButtonCustomizeActivity.loadMainButtonAction3(activity));
        assertTrue(prefs().getBoolean("show_extra_buttons", false));
        assertEquals(activity.getString(R.string.widget_toast_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The widget's custom button is shown and labelled with the chosen action's title.
        View custom = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.bike_widget_btn_custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(activity.getString(R.string.action_health_title), custom.getContentDescription().toString());
    }

    @Test
    public void optionsFollowTheBikeModeAndTheSavedChoices() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "READ_ONLY_V2");
        // Seeds a widget action of 3 and an action of 7 for slot 4 so that preselection can be
        // checked.
        prefs().edit().putInt("widget_custom_action_id", 3).putInt("main_custom_btn_action_4", 7).commit();

        WidgetButtonCustomizeActivity readOnly = Robolectric.buildActivity(WidgetButtonCustomizeActivity.class).setup().get();
        // Read-only mode offers the widget actions 2, 3 and 4 and the main actions 1, 3, 4 and 7.
        assertEquals(List.of(2, 3, 4), tags(readOnly.rgWidgetActions));
        assertEquals("control options are hidden in read-only mode", List.of(1, 3, 4, 7), tags(readOnly.rgMainButtonActions));
        assertTrue(option(readOnly.rgWidgetActions, 3).isChecked());
        assertTrue(option(readOnly.rgMainButtonActions4, 7).isChecked());
        // -1 means no button is checked: slot 1 has no saved value, and nothing is preselected for
        // it in read-only mode.
        assertEquals(-1, readOnly.rgMainButtonActions.getCheckedRadioButtonId());

        TestSupport.saveBike(bike, "CONTROL_V2");
        WidgetButtonCustomizeActivity control = Robolectric.buildActivity(WidgetButtonCustomizeActivity.class).setup().get();
        // Control mode puts the lending action, 15, first and offers eight main actions.
        assertEquals("lending the bike is offered with control", List.of(15, 2, 3, 4), tags(control.rgWidgetActions));
        assertEquals(8, control.rgMainButtonActions.getChildCount());
        assertTrue("slot 2 defaults to shipper mode", option(control.rgMainButtonActions2, 8).isChecked());

        // Back closes the page without saving, so no slot-1 key is written.
        control.findViewById(R.id.btn_back).performClick();
        assertTrue(control.isFinishing());
        assertFalse(prefs().contains("main_custom_btn_action"));
    }
}
