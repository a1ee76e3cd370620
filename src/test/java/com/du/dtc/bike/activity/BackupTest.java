/*
 * Covers AdvancedActivity's backup menu. Creating a backup inserts a file through MediaStore, and
 * the test decodes its Base64 content as JSON with a shared_preferences section for each prefs
 * file and a database section holding table arrays. Restoring goes through the document picker, a
 * confirm dialog, the restore itself, a success dialog and a relaunch into StartActivity. Some of
 * these steps finish asynchronously, so the tests poll with TestSupport.waitFor as well as idling.
 * A refused restore leaves the prefs as they were.
 */
package com.du.dtc.bike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import app.core.ConnectionDialog;

import com.du.dtc.bike.R;
import com.du.dtc.bike.TestSupport;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.TripEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A5: backup of prefs and tables to a file (plain Base64 stand-in of the hidden cipher), and restore from a picked file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private static ConnectionDialog openBackupMenu(AdvancedActivity activity) {
        activity.runActionById(6);
        TestSupport.idle();
        // The menu dialog is the latest one Robolectric recorded after the action runs.
        return (ConnectionDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void createBackupWritesPrefsAndTripsToDocuments() throws Exception {
        // A pref and a trip are seeded first, so the backup has known values to find.
        TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit().putInt("logDrive", 7000).commit();
        TripEntity trip = new TripEntity();
        trip.startTime = 1000;
        trip.endTime = 2000;
        trip.distance = 3.5;
        BikeDatabase.getInstance(TestSupport.app()).tripDao().insertTrip(trip);
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The stream is registered for the item uri the test expects the first insert into the
        // external Files collection to return, so the bytes written there land in written.
        resolver.registerOutputStream(Uri.parse(MediaStore.Files.getContentUri("external") + "/1"), written);

        ConnectionDialog menu = openBackupMenu(activity);
        // Menu item 0 creates a backup.
        menu.listView.performItemClick(null, 0, 0);
        // The file is written asynchronously, so the test polls until bytes arrive.
        TestSupport.waitFor("the backup written", () -> written.size() > 0);
        ContentValues file = resolver.getInsertStatements().get(0).getContentValues();
        // The name is DTCBike_, eight digits, an underscore, six digits and .dtc, stored under
        // Documents/DTCBike_Backups.
        assertTrue(file.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("DTCBike_\\d{8}_\\d{6}\\.dtc"));
        assertEquals("Documents/DTCBike_Backups", file.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Once writing ends, the progress dialog is replaced by the next dialog.
        TestSupport.waitFor("the done dialog", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Flag 0 is Base64.DEFAULT; the content is Base64 of UTF-8 JSON.
        JSONObject json = new JSONObject(new String(Base64.decode(written.toByteArray(), 0), StandardCharsets.UTF_8));
        assertEquals(7000, json.getJSONObject("shared_preferences").getJSONObject("BikeFreqPrefs").getInt("logDrive"));
        assertEquals(3.5, json.getJSONObject("database").getJSONArray("database_trips").getJSONObject(0).getDouble("distance"), 0.01);
    }

    @Test
    public void restoreFromAPickedFileWritesPrefsAndTrips() throws Exception {
        // Builds a minimal backup in the same layout: one prefs file with two keys and one trip
        // row.
        JSONObject backup = new JSONObject()
                .put("shared_preferences", new JSONObject().put("BikeFreqPrefs", new JSONObject().put("logPark", 42000).put("bikeReleaseDateMs", 5L)))
                .put("database", new JSONObject().put("database_trips", new org.json.JSONArray().put(new JSONObject().put("id", 9).put("startTime", 100).put("distance", 4.25))));
        File file = new File(TestSupport.app().getCacheDir(), "DTCBike_20250102_030405.dtc");
        // NO_WRAP keeps the Base64 text on one line.
        Files.write(file.toPath(), Base64.encode(backup.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        // Menu item 1 starts a restore, which opens the document picker.
        openBackupMenu(activity).listView.performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The chosen file is handed back as the picker's result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idle();
        ConnectionDialog confirm = (ConnectionDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the restore, so the test polls for a new ConnectionDialog other than
        // the confirm one.
        TestSupport.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof ConnectionDialog && ShadowDialog.getLatestDialog() != confirm);

        SharedPreferences freq = TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        assertEquals(42000, freq.getInt("logPark", 0));
        // a date-like key comes back as the long MyBikeApp reads
        assertEquals(5L, freq.getLong("bikeReleaseDateMs", 0));
        List<TripEntity> trips = BikeDatabase.getInstance(TestSupport.app()).tripDao().getAllTripsSync();
        // Exactly one trip exists afterwards: the one from the backup.
        assertEquals(1, trips.size());
        assertEquals(4.25, trips.get(0).distance, 0.001);
        ConnectionDialog done = (ConnectionDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Closing the success dialog sends the app back to StartActivity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
    }

    /** Picks the file in the restore flow; returns the confirm dialog, or null when none opened. */
    private static ConnectionDialog pick(AdvancedActivity activity, File file) {
        // The latest dialog is recorded first, so a newly opened one can be told apart; null means
        // none opened.
        Object before = ShadowDialog.getLatestDialog();
        activity.openFilePicker();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idle();
        return ShadowDialog.getLatestDialog() != before ? (ConnectionDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void restoreRefusesWrongNameCorruptFileAndBorrowedBike() throws Exception {
        AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
        File wrongName = new File(TestSupport.app().getCacheDir(), "backup.DTC");
        Files.write(wrongName.toPath(), new byte[]{1});
        // A name that does not match the backup name form is refused with a toast before any
        // confirm dialog opens.
        assertNull(pick(activity, wrongName));
        assertEquals(activity.getString(R.string.msg_invalid_backup_file), ShadowToast.getTextOfLatestToast());

        File corrupt = new File(TestSupport.app().getCacheDir(), "DTCBike_20250102_030405.dtc");
        Files.write(corrupt.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        // The name fits, so the confirm dialog opens, but content that is not a backup ends in the
        // restore error toast.
        pick(activity, corrupt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the error toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_restore_error_prefix, "")));

        TestSupport.app().getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE).edit()
                .putString("saved_mac_address", "5E:ED:00:00:00:09").putBoolean("borrow_guest_5E:ED:00:00:00:09", true).commit();
        File good = new File(TestSupport.app().getCacheDir(), "DTCBike_20250102_030406.dtc");
        Files.write(good.toPath(), Base64.encode("{\"shared_preferences\":{\"BikeFreqPrefs\":{\"logPark\":1}}}".getBytes(StandardCharsets.UTF_8), 0));
        pick(activity, good).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_restore_error_prefix, "")));
        // logPark is still unset, reading as 0, so nothing from the file was written.
        assertEquals(0, TestSupport.app().getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).getInt("logPark", 0));
    }
}
