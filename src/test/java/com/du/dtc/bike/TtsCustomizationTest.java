/*
 * Drives the message-template screen and checks what a save or a reset leaves in the
 * "messages_prefs" store and in BikeMessages' static text fields. Each test builds the activity
 * fresh, finds rows through the row helper, edits them, clicks a button and then reads the
 * preferences directly rather than trusting the screen. A save is all-or-nothing: a template that
 * needs %d but lacks it blocks the whole save with a toast. Only edited, non-blank texts that
 * differ from the default are stored.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.core.BikeMessages;
import app.core.MessageAdapter;

import com.du.dtc.bike.activity.TtsCustomizationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** U3: message templates listed, edited and saved with the placeholder check, reset to defaults. */
@RunWith(RobolectricTestRunner.class)
public class TtsCustomizationTest {

    /**
     * Text of the MSG_SAFE_OVER_SPEED row before any edit; nothing is stored for that key yet, so
     * the row shows this default.
     */
    private static final String SPEED_DEFAULT = "Warning! Current speed is %d km/h. Slow down.";

    @After
    public void tearDown() {
        // JUnit runs @After whether the test passed or failed, so cleanup happens after each test.
        TestSupport.reset();
    }

    @Test
    public void editedTemplateIsSavedAndUsed() {
        TtsCustomizationActivity activity = Robolectric.buildActivity(TtsCustomizationActivity.class).setup().get();
        // One adapter row per messageList entry; row() relies on this to turn a list index into an
        // adapter position.
        assertEquals(BikeMessages.messageList.size(), activity.messagesRecycler.getAdapter().getItemCount());

        // The holder only exists once row() has scrolled to it and forced a layout, so it is
        // fetched through the helper rather than by findViewById.
        MessageAdapter.Holder row = row(activity, "MSG_SAFE_OVER_SPEED");
        assertEquals("Speed warning (%d = speed)", row.description.getText().toString());
        assertEquals(SPEED_DEFAULT, row.text.getText().toString());
        row.text.setText("Slow down, %d km/h!");
        // The save must do three things: write the text under the template's address key, update
        // the static field other code reads, and close the screen.
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("Slow down, %d km/h!", prefs().getString("MSG_SAFE_OVER_SPEED", null));
        assertEquals("Slow down, %d km/h!", BikeMessages.safeOverSpeedText);
        // Finishing is the only visible sign that the save passed the placeholder check.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveChecksPlaceholdersAndStoresOnlyChangedTexts() {
        TtsCustomizationActivity activity = Robolectric.buildActivity(TtsCustomizationActivity.class).setup().get();
        row(activity, "MSG_BG_PARK").text.setText("Parked.");
        row(activity, "MSG_SAFE_MOTOR_HOT").text.setText("Motor hot!");
        // Two edits go into one save: a valid MSG_BG_PARK text and a MSG_SAFE_MOTOR_HOT text
        // without its %d.
        activity.findViewById(R.id.btn_save).performClick();

        // The refusal toast names the missing placeholder. The screen stays open and even the
        // valid MSG_BG_PARK edit is not written, so every row is checked before anything is
        // stored.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("%d"));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().contains("MSG_BG_PARK"));

        // With the placeholder back: saved; a blank text and an unchanged default store nothing.
        row(activity, "MSG_SAFE_MOTOR_HOT").text.setText("Motor at %d degrees!");
        // Whitespace only counts as blank: nothing is stored and the template keeps its default,
        // as the powerOffText assertion below shows.
        row(activity, "MSG_BG_POWER_OFF").text.setText("  ");
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        // The MSG_BG_PARK edit that was refused earlier is still in its row and is written by this
        // second save.
        assertEquals("Parked.", prefs().getString("MSG_BG_PARK", null));
        assertEquals("Motor at %d degrees!", prefs().getString("MSG_SAFE_MOTOR_HOT", null));
        assertFalse(prefs().contains("MSG_BG_POWER_OFF"));
        // Never edited, so it still equals its default and gets no key of its own.
        assertFalse(prefs().contains("MSG_SAFE_OVER_SPEED"));
        assertEquals("The bike is powered off.", BikeMessages.powerOffText);
    }

    @Test
    public void resetRestoresDefaults() {
        // The custom text is seeded and BikeMessages reloaded before the activity opens, so the
        // row starts with the custom text rather than the default.
        prefs().edit().putString("MSG_BG_PARK", "Parked.").commit();
        BikeMessages.loadLocalized(TestSupport.app());
        TtsCustomizationActivity activity = Robolectric.buildActivity(TtsCustomizationActivity.class).setup().get();
        assertEquals("Parked.", row(activity, "MSG_BG_PARK").text.getText().toString());

        // Reset-all has to clear the stored key, restore the static field and refresh the visible
        // row; the three assertions below check each of these.
        activity.findViewById(R.id.btn_reset_all).performClick();

        assertFalse(prefs().contains("MSG_BG_PARK"));
        assertEquals("The bike is in standby mode.", BikeMessages.parkText);
        assertEquals("The bike is in standby mode.", row(activity, "MSG_BG_PARK").text.getText().toString());
    }

    @Test
    public void storedCopyOfADefaultFollowsTheLanguage() {
        // A text saved while the app spoke Vietnamese, equal to that default, is no custom text.
        prefs().edit().putString("MSG_BG_PARK", "Xe đang ở chế độ chờ.").commit();
        // The stored value equals the Vietnamese default, so loading in English yields the English
        // default instead of keeping the old copy.
        BikeMessages.loadLocalized(TestSupport.app());
        assertEquals("The bike is in standby mode.", BikeMessages.parkText);
    }

    private static SharedPreferences prefs() {
        // The same store the activity writes to; reading it here checks what was persisted, not
        // just what the widgets display.
        return TestSupport.app().getSharedPreferences("messages_prefs", Context.MODE_PRIVATE);
    }

    /** Scrolls the list to the template's row and returns it. */
    private static MessageAdapter.Holder row(TtsCustomizationActivity activity, String address) {
        // The loop has no break, so if two entries share an address the last one wins. It stays -1
        // when no entry matches.
        int position = -1;
        for (int i = 0; i < BikeMessages.messageList.size(); i++) {
            // Entries are cast to ConnectionRecord because its address field holds the template's
            // preference key.
            if (((app.core.ConnectionRecord) BikeMessages.messageList.get(i)).address.equals(address)) {
                position = i;
            }
        }
        activity.messagesRecycler.scrollToPosition(position);
        // scrollToPosition only requests a layout. An explicit measure and layout at a fixed
        // 1080x1920 size binds rows near that position, so findViewHolderForAdapterPosition can
        // return the holder.
        activity.messagesRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.messagesRecycler.layout(0, 0, 1080, 1920);
        return (MessageAdapter.Holder) activity.messagesRecycler.findViewHolderForAdapterPosition(position);
    }
}
