/*
 * Handles clicks on the about screen. The integer passed at construction chooses what happens:
 * type 0 closes the activity, and any other value opens a chooser to compose an email with a
 * preset recipient and a subject from string resources. If starting that chooser throws, a short
 * toast with a not-found message is shown instead, so the click never crashes the screen.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {

    public final int type;
    public final AboutActivity aboutActivity;

    public AboutClickListener(AboutActivity aboutActivity, int n) {
        this.type = n;
        this.aboutActivity = aboutActivity;
    }

    @Override
    public void onClick(View view) {

        // Every value other than 0 falls to the email branch, so type 1 and type 7 behave the
        // same.
        switch (type) {
            case 0:
              this.aboutActivity.finish();
              break;

            default: {
                AboutActivity obj = this.aboutActivity;

                try {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:contact@bike.example"));
                    intent.putExtra(
                            android.content.Intent.EXTRA_EMAIL,
                            new String [] { "contact@bike.example" }
                            );

                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            obj.getString(R.string.about_email_subject));

                    // createChooser wraps the SENDTO intent so the user picks the mail app. An
                    // exception from startActivity, such as no activity matching the intent, is
                    // caught below.
                    obj.startActivity(
                        Intent
                        .createChooser(
                            intent,
                            obj.getString(R.string.about_email_chooser))
                       );

                }

                catch (Exception unused) {

                    Toast
                        .makeText
                            (obj,
                        obj.getString(R.string.about_email_not_found),
                                    Toast.LENGTH_SHORT)
                          .show();

                }

            }

            break;
        }
    }
}
