/*
 * Robolectric test that walks AboutActivity through its visible features in one pass. It checks
 * the version text, the email text and the first what's-new row. It then clicks the email and
 * finds a chooser wrapping a SENDTO mailto intent, and clicks the first link and finds a VIEW
 * intent. Finally it opens the second link's QR dialog, decodes the bitmap with
 * BorrowImportActivity.readQr, and confirms the dialog's positive button opens that same URL.
 */
package com.du.dtc.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ConnectionDialog;

import com.du.dtc.bike.activity.AboutActivity;
import com.du.dtc.bike.borrow.BorrowImportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** U1: AboutActivity: app info, email, links, a link as QR code, what's-new list. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so TestSupport state does not carry into later
        // tests.
        TestSupport.reset();
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void infoEmailLinksQrAndWhatsNew() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are populated
        // before the asserts.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(text(about.getWindow().getDecorView(), R.id.tv_version).contains(version));
        assertEquals(about.getString(R.string.about_email), text(about.getWindow().getDecorView(), R.id.tv_email));
        // Pins the label of the first what's-new row; changing that entry breaks this assertion.
        assertEquals("Version 103", text(about.whatsNewContainer.getChildAt(0), R.id.tv_news_version));

        about.findViewById(R.id.tv_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        // The started activity is a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto:" + about.getString(R.string.about_email), sendTo.getDataString());

        // Exactly three link rows are expected; the test then uses the first two.
        assertEquals(3, about.linksContainer.getChildCount());
        about.linksContainer.getChildAt(0).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AboutActivity.ABOUT_LINKS[0].url, view.getDataString());

        about.linksContainer.getChildAt(1).findViewById(R.id.btn_show_qr).performClick();
        // getLatestDialog returns the most recently shown dialog, which must be a ConnectionDialog
        // or the cast fails.
        ConnectionDialog dialog = (ConnectionDialog) ShadowDialog.getLatestDialog();
        Bitmap qr = qrIn(dialog.getWindow().getDecorView());
        // The QR bitmap must be rendered 640 px wide.
        assertEquals(640, qr.getWidth());
        assertEquals(AboutActivity.ABOUT_LINKS[1].url, BorrowImportActivity.readQr(qr));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs before the started activity is read, so a launch queued by the click is picked up.
        TestSupport.idle();
        assertEquals(AboutActivity.ABOUT_LINKS[1].url, shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static Bitmap qrIn(android.view.View view) {
        // Depth-first search that returns the first ImageView whose drawable is a BitmapDrawable,
        // or null when the tree has none.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Bitmap found = qrIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
