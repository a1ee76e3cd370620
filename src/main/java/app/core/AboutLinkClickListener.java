/*
 * Handles a tap on an about-screen link in one of two ways, picked by mode. Mode 0 hands the
 * link's URL to the activity's openLink. Any other mode builds a dialog that shows a QR code of
 * the URL, the link title and the URL text, with a button that opens the link and one that closes
 * the dialog. If making the QR code throws, a short toast is shown and no dialog appears.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AboutActivity;

public final class AboutLinkClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final AboutLink item;
    /**
     * 0 opens the link directly, and every other value shows the QR dialog.
     */
    public final int mode;

    public AboutLinkClickListener(AboutActivity aboutActivity, AboutLink link, int mode) {
        this.mode = mode;
        this.activity = aboutActivity;
        this.item = link;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AboutLink link = this.item;
        AboutActivity aboutActivity = this.activity;
        switch (this.mode) {
            case 0:
                AboutLink[] links = AboutActivity.ABOUT_LINKS;
                aboutActivity.getClass();
                aboutActivity.openLink(link.url);
                return;
            default:
                AboutLink[] allLinks = AboutActivity.ABOUT_LINKS;
                aboutActivity.getClass();
                String title = aboutActivity.getString(link.titleRes);
                String url = link.url;
                ImageView imageView = new ImageView(aboutActivity);
                // Converts 16 density-independent units to pixels, so a screen density of 2.0
                // gives 32 px of padding on each side.
                int padding = (int) (16.0f * aboutActivity.getResources().getDisplayMetrics().density);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setAdjustViewBounds(true);
                try {
                    // Any exception from createQrCode reaches the catch below, which shows the
                    // failure toast and returns before the dialog is built.
                    imageView.setImageBitmap(aboutActivity.createQrCode(url));
                } catch (Exception unused) {
                    Toast.makeText(aboutActivity, aboutActivity.getString(R.string.about_qr_generation_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(aboutActivity);
                AlertParams alertParams = builder.params;
                alertParams.title = title;
                alertParams.message = url;
                alertParams.view = imageView;
                // The handler gets the same URL, so the positive button acts on the link whose QR
                // code is shown.
                builder.setPositiveButton(aboutActivity.getString(R.string.about_btn_open_link), new DialogClickHandler(aboutActivity, 0, url));
                builder.setNegativeButton(aboutActivity.getString(R.string.btn_close), null);
                builder.show();
                return;
        }
    }
}
