/*
 * Exercises TurnOffBmsActivity and AddCardActivity against a StandInBike connected through
 * TestSupport. Each test clicks the screen's buttons, waits with TestSupport.waitFor on the bike's
 * flags (bmsOff, cardStarted) or on the activity's step, and advances the main looper by virtual
 * time with later(). It moves in 5 s steps for the BMS screen and 2 s steps for card polling. When
 * the bike was imported as a borrowed one, both screens turn the user away before any command
 * reaches the bike.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.core.BikeHelper;
import app.core.BleManager;
import app.core.BorrowPayload;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** V4: TurnOffBmsActivity (confirm, send, result, retry). V5: AddCardActivity (instructions, polling, success, timeout, retry). */
@RunWith(RobolectricTestRunner.class)
public class BmsAndCardTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /** The bike is imported from its owner's borrow QR, as BorrowImportActivity saves it. */
    static void borrow(StandInBike bike) {
        BorrowPayload payload = new BorrowPayload();
        payload.mac = bike.mac;
        payload.authToken = bike.token;
        payload.authPin = bike.pin;
        payload.issuedAt = System.currentTimeMillis();
        // The payload takes the bike's mac, token and pin and is valid for one hour from now
        // (3,600,000 ms).
        payload.expiresAt = payload.issuedAt + 3_600_000L;
        BikeHelper.saveBorrowPayload(TestSupport.app(), payload);
    }

    private static void later(long ms) {
        // idleFor moves the paused main looper's clock forward and runs tasks due in that span, so
        // timed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void confirmTurnsTheBmsOffAndReportsSuccess() {
        StandInBike bike = TestSupport.linkedBike();
        TurnOffBmsActivity activity = Robolectric.buildActivity(TurnOffBmsActivity.class).setup().get();

        activity.findViewById(R.id.btn_confirm).performClick();
        // While the command is being sent, progress is shown and the cancel button is hidden.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());
        TestSupport.waitFor("BMS off written", () -> bike.bmsOff);

        // A 5 s wait lets the screen check the result; with no further telemetry pushed, it
        // reports success and the cancel button becomes close.
        later(5000);
        assertEquals(activity.getString(R.string.bms_msg_success), activity.warningMessage.getText().toString());
        assertEquals(activity.getString(R.string.bms_btn_close), activity.cancelButton.getText().toString());
        activity.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bikeStillReportingAfterTenResendsIsAFailure() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        // Here the bike is connected by starting BikeBackgroundService, and the loop below reads
        // that service's bikeData.
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.READY);
        TurnOffBmsActivity activity = Robolectric.buildActivity(TurnOffBmsActivity.class).setup().get();

        activity.confirmButton.performClick();
        TestSupport.waitFor("BMS off written", () -> bike.bmsOff);
        // Eleven passes: each pushes telemetry, waits until pcbState has been read and advances 5
        // s; after the tenth resend the screen gives up with retryCount at 10.
        for (int pass = 0; pass <= 10; pass++) {
            // The bike keeps powering and reporting its dashboard: the command did not take
            bike.pushTelemetry();
            TestSupport.waitFor("state read", () -> BikeBackgroundService.bikeData.pcbState != -1);
            later(5000);
        }

        assertEquals(10, activity.retryCount);
        assertEquals(activity.getString(R.string.bms_msg_failed), activity.warningMessage.getText().toString());
        assertEquals(activity.getString(R.string.bms_btn_back), activity.cancelButton.getText().toString());
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void cardIsAddedWhileTheScreenPolls() {
        StandInBike bike = TestSupport.linkedBike();
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        // Step 1 shows the instructions title and the warning text.
        assertEquals(activity.getString(R.string.add_card_step_1_title), activity.titleText.getText().toString());
        assertEquals(View.VISIBLE, activity.warningText.getVisibility());

        activity.actionButton.performClick();
        TestSupport.waitFor("card mode started", () -> bike.cardStarted);
        // Step 3 is the success state.
        TestSupport.waitFor("success shown", () -> activity.step == 3);

        assertEquals(activity.getString(R.string.add_card_success_title), activity.titleText.getText().toString());
        assertEquals(activity.getString(R.string.btn_finish), activity.actionButton.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        activity.actionButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noCardWithinTenPollsTimesOutAndRetryStartsAgain() {
        StandInBike bike = TestSupport.linkedBike();
        bike.cardResult = 0; // waiting for a card
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().get();

        activity.actionButton.performClick();
        TestSupport.waitFor("card mode started", () -> bike.cardStarted);
        // Ten polls 2 s apart (20 s in all) with no card lead to the timeout state.
        for (int poll = 0; poll < 10; poll++) later(2000);

        assertEquals(activity.getString(R.string.add_card_failed_title), activity.titleText.getText().toString());
        assertEquals(activity.getString(R.string.add_card_timeout), activity.descriptionText.getText().toString());
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        assertEquals(View.GONE, activity.actionButton.getVisibility());

        // The BLE queue must drain so reads from the timed-out polls don't run into the retry.
        TestSupport.waitFor("the last reads done", () -> !BleManager.getInstance().queueRunning.get());
        // Clearing the flag lets the later assertTrue prove that retry started card mode again.
        bike.cardStarted = false;
        bike.cardResult = 1; // the rider holds the card to the bike this time
        activity.retryButton.performClick();
        assertEquals(View.GONE, activity.retryButton.getVisibility());
        TestSupport.waitFor("success shown", () -> activity.step == 3);
        assertTrue(bike.cardStarted);
        assertEquals(activity.getString(R.string.add_card_success_title), activity.titleText.getText().toString());
    }

    @Test
    public void borrowedBikeGuestsCannotTurnOffBmsOrAddCards() {
        StandInBike bike = TestSupport.bikeInRange();
        borrow(bike);

        TurnOffBmsActivity bms = Robolectric.buildActivity(TurnOffBmsActivity.class).setup().get();
        // For a borrowed bike, the BMS screen finishes at once with a toast.
        assertTrue(bms.isFinishing());
        assertEquals(bms.getString(R.string.bms_toast_borrowed_bike), ShadowToast.getTextOfLatestToast());

        AddCardActivity card = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        assertTrue(card.isFinishing());
        assertEquals(card.getString(R.string.add_card_guest_block), ShadowToast.getTextOfLatestToast());
        // Neither command reached the bike.
        assertFalse(bike.bmsOff || bike.cardStarted);
    }
}
