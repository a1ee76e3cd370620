package app.core;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/** HTML markup to styled text (HtmlCompat.fromHtml with the given FROM_HTML_* flags). */
public final class HtmlText {

    private HtmlText() {
    }

    public static Spanned parseHtml(String html, int flags) {
        return HtmlCompat.fromHtml(html, flags);
    }
}
