/*
 * Robolectric tests drive AuthActivity against a StandInBike, the real BikeBackgroundService and
 * the BleManager singleton. Each test puts a bike in range. Where pairing is needed, the test
 * saves the bike without credentials and starts the service until BleManager reports
 * PAIRING_REQUIRED. It then clicks startButton and waits on the activity's step field, status text
 * and saved preferences. State lives in BleManager and its preferences, so every test ends with
 * TestSupport.reset.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.BleManager;

import com.du.dtc.bike.activity.AuthActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** C8: AuthActivity pairs and logs in through the service, with progress, success and failure. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Controller for the service that authentication starts. It is passed into
     * TestSupport.runStartedServices and reassigned from it after each click that begins an
     * attempt, and destroyed directly in the denied-pairing test.
     */
    private ServiceController<BikeBackgroundService> service;

    @After
    public void tearDown() {
        // Runs after every test. The tests share the BleManager singleton and its preferences, so
        // this is the single cleanup point between them.
        TestSupport.reset();
    }


    /** A picked bike without pin and token: the service links it and it asks for pairing. */
    private static void newBikeWaitingForPairing(StandInBike bike) {
        // Saving the MAC and the CONTROL_V2 mode without authToken_ or authPIN_ keys makes the
        // bike "new" to the service. commit() writes synchronously, so the service created on the
        // next line already sees these values.
        BleManager.getPrefs().edit().putString("saved_mac_address", bike.mac).putString("mode_" + bike.mac, "CONTROL_V2").commit();
        // Flags 0 and start id 1, as Android passes on a first start.
        Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        // The activity is built only after this state, so it sees a bike ready to pair.
        TestSupport.waitFor("pairing required", () -> BleManager.getInstance().stateLive.getValue() == ConnectionState.PAIRING_REQUIRED);
    }

    @Test
    public void pairingThenCheckSucceedsAndGoesHome() {
        StandInBike bike = TestSupport.bikeInRange();
        newBikeWaitingForPairing(bike);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // With the state at PAIRING_REQUIRED the button is enabled, unlike the unlinked case in
        // the last test.
        assertTrue(auth.startButton.isEnabled());

        auth.startButton.performClick();
        // Progress and the waiting-for-confirmation text appear on the click itself, before the
        // service has done any work.
        assertEquals(View.VISIBLE, auth.progressBar.getVisibility());
        assertEquals(auth.getString(R.string.auth_status_waiting_bike_confirm), auth.statusText.getText().toString());
        service = TestSupport.runStartedServices(service);
        // Step 2 follows a successful pairing. The token and PIN are stored under keys suffixed
        // with the MAC, and the button turns into a check button.
        TestSupport.waitFor("paired", () -> auth.step == 2);
        assertEquals(bike.token, BleManager.getPrefs().getString("authToken_" + bike.mac, ""));
        assertEquals(bike.pin, BleManager.getPrefs().getString("authPIN_" + bike.mac, ""));
        assertEquals(auth.getString(R.string.auth_status_reverify), auth.statusText.getText().toString());
        assertEquals(auth.getString(R.string.btn_check), auth.startButton.getText().toString());

        auth.startButton.performClick();
        // Step 4 is a successful check, after which BleManager is connected and no longer flags
        // auth as required.
        TestSupport.waitFor("checked", () -> auth.step == 4);
        assertEquals(auth.getString(R.string.auth_status_success), auth.statusText.getText().toString());
        assertTrue(BleManager.getInstance().isConnected());
        assertFalse(BleManager.getInstance().authRequired);

        auth.startButton.performClick();
        Intent home = shadowOf(auth).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Finishing the activity keeps Back from returning to it.
        assertTrue(auth.isFinishing());
    }

    @Test
    public void deniedPairingShowsTheFailureAndRetryStartsOver() throws InterruptedException {
        StandInBike bike = TestSupport.bikeInRange();
        // Leaves the pairing pending on the bike so the test can see the app poll and then deny
        // it.
        bike.confirmPairingAtOnce = false;
        newBikeWaitingForPairing(bike);
        // The controller is kept so the activity can later be driven through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<AuthActivity> screen = Robolectric.buildActivity(AuthActivity.class).setup();
        AuthActivity auth = screen.get();

        auth.startButton.performClick();
        service = TestSupport.runStartedServices(service);
        // The characteristic reads "WAIT" while the app polls the bike for the user's
        // confirmation.
        TestSupport.waitFor("pairing asked on the bike", () -> "WAIT".equals(pairingChar()));
        bike.denyPairing();
        TestSupport.waitFor("failure shown", () -> auth.getString(R.string.auth_status_failed).contentEquals(auth.statusText.getText()));
        assertEquals(View.GONE, auth.progressBar.getVisibility());
        // The failed instruction is a template. Text longer than the template filled with "" shows
        // that a non-empty reason was inserted.
        assertTrue(auth.instructionText.getText().toString().length() > auth.getString(R.string.auth_instruction_failed, "").length());
        // A failed pairing stores no token.
        assertEquals("", BleManager.getPrefs().getString("authToken_" + bike.mac, ""));

        auth.startButton.performClick();
        assertEquals(auth.getString(R.string.btn_start_auth), auth.startButton.getText().toString());
        // After a failure the button acts as a reset to step 1 with the start label, without
        // starting a new attempt.
        assertEquals(1, auth.step);

        // the user leaves and the service goes away while the bike waits for the pairing: its auth ends without polling again
        auth.startButton.performClick();
        service = TestSupport.runStartedServices(service);
        TestSupport.waitFor("pairing asked again", () -> "WAIT".equals(pairingChar()));
        screen.pause().stop().destroy();
        service.destroy();
        // awaitTermination returns false on timeout, so this fails if the auth executor is still
        // busy 5 seconds after the service is destroyed.
        assertTrue(service.get().authExecutor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS));
        // Lets main-thread work posted by the ended attempt run before tearDown resets state.
        TestSupport.idle();
    }

    /** What the app last wrote to or read from the bike's authorization char ("PAIR", then "WAIT"...). */
    private static String pairingChar() {
        // The map is keyed by characteristic UUID and has no entry until that characteristic is
        // known.
        android.bluetooth.BluetoothGattCharacteristic ch = BleManager.getInstance().characteristics.get(com.du.dtc.bike.ble.BLEConstants.authorizationCharUuid);
        byte[] value = ch != null ? ch.getValue() : null;
        // Returns "" for a missing characteristic or an empty value, so the waitFor lambdas never
        // throw. Bytes are decoded with the platform charset.
        return value != null ? new String(value) : "";
    }

    @Test
    public void startIsDisabledUntilTheBikeIsConnected() {
        TestSupport.bikeInRange();
        // No service is started here, so the bike is never linked.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertFalse(auth.startButton.isEnabled());
        assertEquals(auth.getString(R.string.auth_status_waiting_power), auth.statusText.getText().toString());
        // Without a link the button stays disabled, the status asks to power the bike, and auth
        // stays required.
        assertTrue(BleManager.getInstance().authRequired);
    }
}
