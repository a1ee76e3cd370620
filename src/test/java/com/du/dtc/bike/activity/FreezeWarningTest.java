/*
 * Drives the freeze warning screen through Robolectric and checks what it renders and what it
 * stores. Each test seeds the "freeze_watchdog" preferences, opens the activity with a launch
 * intent, then reads two things from the screen: the HTML the first child WebView last loaded, and
 * the buttons in the last row of the root layout. The watchdog launch carries a gap in
 * milliseconds and a source tag, while the manual launch carries only a flag. The last test
 * changes the reported manufacturer, brand and model before each launch to steer which device
 * guide the page includes.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** U2: AppFreezeWarningActivity, the freeze warning page built from the HTML asset. */
@RunWith(RobolectricTestRunner.class)
public class FreezeWarningTest {

    @After
    public void tearDown() {
        // Runs after every test so the next one starts from whatever state TestSupport.reset
        // restores.
        TestSupport.reset();
    }

    private static SharedPreferences watchdogPrefs() {
        return TestSupport.app().getSharedPreferences("freeze_watchdog", Context.MODE_PRIVATE);
    }

    private static AppFreezeWarningActivity open(Intent extras) {
        Intent intent = new Intent(TestSupport.app(), AppFreezeWarningActivity.class).putExtras(extras);
        // setup() runs the activity through create, start and resume, so the page is already built
        // when it is returned.
        return Robolectric.buildActivity(AppFreezeWarningActivity.class, intent).setup().get();
    }

    private static Intent watchdogLaunch(long gapMs) {
        return new Intent().putExtra("extra_gap_ms", gapMs).putExtra("extra_source", "watchdog_timer");
    }

    private static String page(AppFreezeWarningActivity activity) {
        // Assumes the layout shape the screen builds: one LinearLayout under the content frame,
        // with the WebView as its first child.
        LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow keeps the arguments of the last loadDataWithBaseURL call, so this returns the
        // final HTML after the template was filled in.
        return shadowOf((WebView) root.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    private static List<Button> buttons(AppFreezeWarningActivity activity) {
        LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The button row is taken to be the last child of the root layout, below the WebView.
        ViewGroup row = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        List<Button> list = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) list.add((Button) row.getChildAt(i));
        return list;
    }

    @Test
    public void watchdogWarningShowsTheGapAndDontShowAgainIsSaved() {
        // Leaves a pending warning behind so the test can check that opening the page removes it.
        watchdogPrefs().edit().putBoolean("pending_warning", true).putLong("pending_gap_ms", 3_725_000L).commit();

        AppFreezeWarningActivity activity = open(watchdogLaunch(3_725_000L));

        String html = page(activity);
        // 3 725 000 ms is 3725 s, which is 1 h, 2 min and 5 s, so the expected text is "1 <hours>
        // 2 <minutes> 5 <seconds>" built from the same string resources.
        String gap = "1 " + activity.getString(R.string.freeze_guide_natural_hours) + " 2 "
                + activity.getString(R.string.freeze_guide_natural_minutes) + " 5 "
                + activity.getString(R.string.freeze_guide_natural_seconds);
        assertTrue(html, html.contains(activity.getString(R.string.freeze_guide_warning_detail, gap)));
        assertTrue(html.contains(activity.getString(R.string.freeze_guide_system_paused_title)));
        assertTrue(html.contains("<code>watchdog_timer</code>"));
        // (?s) lets . match newlines, so any leftover upper-case {TOKEN} anywhere in the
        // multi-line page fails the check.
        assertFalse("template tokens are all replaced", html.matches("(?s).*\\{[A-Z_]+}.*"));
        assertFalse("the pending warning is cleared", watchdogPrefs().contains("pending_warning"));

        List<Button> buttons = buttons(activity);
        // The second button in the row is expected to be "don't show again". Clicking it must both
        // store the flag and close the screen.
        assertEquals(activity.getString(R.string.btn_dont_show_again), buttons.get(1).getText().toString());
        buttons.get(1).performClick();
        assertTrue(watchdogPrefs().getBoolean("dont_show_again", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontShowAgainSilencesOnlyTheWatchdogLaunch() {
        watchdogPrefs().edit().putBoolean("dont_show_again", true).commit();

        // With the flag stored, a watchdog launch closes at once instead of showing a page.
        assertTrue(open(watchdogLaunch(5_000L)).isFinishing());

        // A manual launch ignores that flag and shows the manual title instead of the
        // system-paused section.
        AppFreezeWarningActivity manual = open(new Intent().putExtra("extra_manual_guide", true));
        assertFalse(manual.isFinishing());
        String html = page(manual);
        assertTrue(html.contains(manual.getString(R.string.freeze_guide_manual_title)));
        assertFalse(html.contains(manual.getString(R.string.freeze_guide_system_paused_title)));
        List<Button> buttons = buttons(manual);
        assertEquals("manual mode has only \"I understand\"", 1, buttons.size());
        buttons.get(0).performClick();
        assertTrue(manual.isFinishing());
    }

    @Test
    public void guidesAreChosenByManufacturerAndModel() {
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("Redmi");
        // A 60 s gap is used only so the page renders; the guide choice depends on the Build
        // values set just above.
        String xiaomi = page(open(watchdogLaunch(60_000L)));
        assertTrue(xiaomi.contains("Xiaomi / Redmi / POCO"));
        assertFalse(xiaomi.contains("Sony Xperia"));

        // Sony needs an Xperia model as well as the vendor
        ShadowBuild.setManufacturer("Sony");
        ShadowBuild.setBrand("Sony");
        ShadowBuild.setModel("Bravia TV");
        AppFreezeWarningActivity tv = open(watchdogLaunch(60_000L));
        // "Bravia TV" is not an Xperia model, so the page falls back to the no-guide text.
        assertTrue(page(tv).contains(tv.getString(R.string.freeze_guide_no_guide_found)));
        ShadowBuild.setModel("XQ-DQ54");
        assertTrue(page(open(watchdogLaunch(60_000L))).contains("Sony Xperia"));
    }
}
