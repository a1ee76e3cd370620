/*
 * Robolectric tests cover lending a bike by QR and importing that QR as a guest. On the owner
 * side, the service links a saved CONTROL_V2 StandInBike. BorrowQrActivity then writes a guest PIN
 * and duration to the bike and renders a QR bitmap. The test decodes the bitmap back to text,
 * wipes the shared state and preferences to act as a second phone, and feeds that text to
 * BorrowImportActivity. The other tests check the rejection paths for a short PIN, an offline
 * bike, and foreign or expired codes.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.core.BikeHelper;
import app.core.BleManager;

import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.borrow.BorrowCrypto;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;
import com.du.dtc.bike.standin.StandInBike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** U5, U6: lending the bike by QR (BorrowQrActivity) and importing that QR as a guest (BorrowImportActivity). */
@RunWith(RobolectricTestRunner.class)
public class BorrowTest {

    @After
    public void tearDown() {
        // Clears the shared BleManager and service state between tests.
        TestSupport.reset();
    }

    /**
     * Builds a new import screen on each call, types the code and presses import. The activity is
     * returned so callers can read its result text or the intent it started.
     */
    private static BorrowImportActivity importText(String text) {
        BorrowImportActivity imp = Robolectric.buildActivity(BorrowImportActivity.class).setup().get();
        imp.codeEdit.setText(text);
        imp.findViewById(R.id.borrow_import_btn_import).performClick();
        return imp;
    }

    @Test
    public void lendByQrThenImportAsGuest() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        // The owner's service is kept so it can be destroyed before the borrower's part starts.
        ServiceController<BikeBackgroundService> owner = Robolectric.buildService(BikeBackgroundService.class).create().startCommand(0, 1);
        TestSupport.waitFor("bike ready", () -> BleManager.getInstance().isConnected());
        BorrowQrActivity lend = Robolectric.buildActivity(BorrowQrActivity.class).setup().get();
        lend.durationSpinner.setSelection(1); // 1 hour
        lend.pinEditText.setText("482916");
        lend.generateButton.performClick();
        // The PIN reaches the bike asynchronously over the link, so the test polls for it.
        TestSupport.waitFor("guest PIN at the bike", () -> "482916".equals(bike.guestPin));
        // Spinner position 1 yields 60 minutes at the bike.
        assertEquals(60, bike.guestMinutes);
        assertNotNull(lend.qrBitmap);
        // After generating, the activity asks to lock the bike. The positive button arms it.
        AlertDialog lockFirst = (AlertDialog) ShadowDialog.getLatestDialog();
        lockFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("bike locked", () -> bike.armed);

        lend.shareButton.performClick();
        // The started activity is a chooser, and the real send intent is nested in its
        // EXTRA_INTENT.
        Intent send = shadowOf(lend).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is written under cache/borrow_qr and shared by URI, and the file must be
        // non-empty.
        assertTrue(new File(new File(lend.getCacheDir(), "borrow_qr"), image.getLastPathSegment()).length() > 0);
        // Decodes the bitmap back to the same text a borrower would scan.
        String qr = BorrowImportActivity.readQr(lend.qrBitmap);

        // the borrower's phone
        owner.destroy();
        // Acts as the borrower's phone: the owner's service is gone, shared state is reset, and
        // the MyBikeSmartkey preferences are cleared, so none of the owner's MAC or credentials
        // remain.
        TestSupport.reset();
        TestSupport.app().getSharedPreferences("MyBikeSmartkey", 0).edit().clear().commit();
        BorrowImportActivity imp = importText(qr);
        assertEquals(bike.mac, BleManager.getSavedMac());
        assertTrue(BikeHelper.isBorrowedGuest(TestSupport.app()));
        assertEquals(MainActivity.class.getName(), shadowOf(imp).getNextStartedActivity().getComponent().getClassName());
        // Importing saves the MAC, marks the app as a borrowed guest and opens MainActivity. The
        // guest credentials are enough to link to the bike.
        TestSupport.waitFor("guest link to the bike", () -> BleManager.getInstance().isConnected());

        BorrowQrActivity lendAgain = Robolectric.buildActivity(BorrowQrActivity.class).setup().get();
        // A guest cannot lend the bike again: the activity finishes during setup and shows a
        // toast.
        assertTrue(lendAgain.isFinishing());
        assertEquals(lendAgain.getString(R.string.borrow_toast_guest_cannot_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lendingNeedsSixDigitPinAndAnOnlineBike() {
        StandInBike bike = TestSupport.bikeInRange();
        TestSupport.saveBike(bike, "CONTROL_V2");
        BorrowQrActivity lend = Robolectric.buildActivity(BorrowQrActivity.class).setup().get();
        lend.pinEditText.setText("12345");
        lend.generateButton.performClick();
        // Five digits fail the length check before any connection check, with both a toast and a
        // field error.
        assertEquals(lend.getString(R.string.borrow_toast_pin_must_have_six_digits), ShadowToast.getTextOfLatestToast());
        assertEquals(lend.getString(R.string.borrow_error_pin_six_digits), lend.pinEditText.getError().toString());

        lend.pinEditText.setText("123456");
        // Six digits pass the length check, but no service was started, so the bike is offline.
        lend.generateButton.performClick();
        assertEquals(lend.getString(R.string.borrow_toast_bike_must_be_online), ShadowToast.getTextOfLatestToast());
        assertEquals(lend.getString(R.string.borrow_error_bike_must_connect_first), lend.resultText.getText().toString());
        assertNull(lend.qrBitmap);
        // Nothing was generated and nothing was written to the bike.
        assertNull(bike.guestPin);
    }

    @Test
    public void importRejectsForeignAndExpiredCodes() {
        // Text that is not in the borrow format is rejected as an invalid QR.
        BorrowImportActivity foreign = importText("https://example.com/not-a-bike");
        assertEquals(foreign.getString(R.string.borrow_error_invalid_qr_code), foreign.resultText.getText().toString());

        long now = System.currentTimeMillis();
        // A well-formed code whose two timestamps are both past (1 s and 1 h ago) is rejected as
        // an invalid payload, not as an invalid QR.
        BorrowImportActivity expired = importText(BorrowCrypto.encode(StandInBike.DEFAULT_MAC, "token", "123456", now - 1000, now - 3_600_000));
        assertEquals(expired.getString(R.string.borrow_error_invalid_borrow_payload), expired.resultText.getText().toString());
        assertNull(BleManager.getSavedMac());
        // A rejected import saves no MAC and opens no screen.
        assertNull(shadowOf(expired).getNextStartedActivity());
    }
}
