/*
 * Exercises the two home-screen widget layouts through Robolectric's ShadowAppWidgetManager. A
 * widget is created and a button clicked; the service-start intent the click produced is handed by
 * hand to a BikeBackgroundService controller, and the widget's status text is read back. The
 * status shows the no-bike text without a linked service, a loading text while a command runs, the
 * READY display text afterwards, and something else once the link drops. A custom button opens the
 * activity chosen by the widget_custom_action_id preference.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;
import com.du.dtc.bike.widget.BikeControl4ButtonWidgetProvider;
import com.du.dtc.bike.widget.BikeControlWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** S10: the home-screen widgets send commands to the service, show loading and update. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(TestSupport.app()));
    }

    private static String status(int id) {
        // Reads the status TextView from the view the shadow built for this widget id, so it
        // reflects the latest update pushed to the widget.
        return ((TextView) widgets().getViewFor(id).findViewById(R.id.bike_widget_status)).getText().toString();
    }

    /** Clicks the widget's button and hands the service the command it was started with. */
    private static void click(ServiceController<BikeBackgroundService> service, int widget, int button) {
        // The click ends in a service start, not a delivered command, so the intent is taken off
        // the app's started-service queue.
        widgets().getViewFor(widget).findViewById(button).performClick();
        Intent command = shadowOf(TestSupport.app()).getNextStartedService();
        assertNotNull(command);
        // Replays onStartCommand with the click's intent on the already created service, with
        // flags 0 and start id 5.
        service.withIntent(command).startCommand(0, 5);
        TestSupport.idle();
    }

    @Test
    public void widgetButtonTurnsBikeOn() {
        StandInBike bike = TestSupport.bikeInRange();
        ServiceController<BikeBackgroundService> service = ServiceTest.startLinked(bike);
        int id = widgets().createWidget(BikeControlWidget.class, R.layout.widget_bike_control);
        // READY's display text is taken from the app's resources instead of being written out
        // here.
        String ready = ConnectionState.READY.getDisplayText(TestSupport.app());
        assertEquals(ready, status(id));

        click(service, id, R.id.bike_widget_btn_turn_on);
        TestSupport.waitFor("bike on", () -> bike.pcbState == 2);
        // Five more seconds on the main looper let the status return from loading to the READY
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ready, status(id));
        bike.dropConnection();
        // Losing the link must change the status away from the READY text.
        TestSupport.waitFor("lost link shown", () -> !ready.equals(status(id)));
    }

    @Test
    public void fourButtonWidgetFindsBikeShowingLoadingMeanwhile() {
        StandInBike bike = TestSupport.bikeInRange();
        int empty = widgets().createWidget(BikeControl4ButtonWidgetProvider.class, R.layout.widget_bike_control_4button);
        // No service is linked yet, so a new 4-button widget shows bike_widget_no_bike.
        assertEquals(TestSupport.app().getString(R.string.bike_widget_no_bike), status(empty));

        ServiceController<BikeBackgroundService> service = ServiceTest.startLinked(bike);
        int id = widgets().createWidget(BikeControl4ButtonWidgetProvider.class, R.layout.widget_bike_control_4button);
        click(service, id, R.id.bike_widget_btn_find);
        // Checked right after the click and before the bike answers, the status shows the loading
        // text.
        assertEquals(TestSupport.app().getString(R.string.bike_widget_loading), status(id));
        TestSupport.waitFor("bike beeps", () -> bike.findCount == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ConnectionState.READY.getDisplayText(TestSupport.app()), status(id));
    }

    @Test
    public void customWidgetButtonOpensChosenTile() {
        // Action id 1 is expected to open TechInfoActivity; no service or bike is involved in this
        // path.
        TestSupport.app().getSharedPreferences("BikeAppPrefs", 0).edit().putInt("widget_custom_action_id", 1).commit();
        int id = widgets().createWidget(BikeControlWidget.class, R.layout.widget_bike_control);
        widgets().getViewFor(id).findViewById(R.id.bike_widget_btn_custom).performClick();
        TestSupport.idle();
        Intent opened = shadowOf(TestSupport.app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(TechInfoActivity.class.getName(), opened.getComponent().getClassName());
    }
}
