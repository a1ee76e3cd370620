/*
 * Thin static pass-throughs to android.text.Html. They parse HTML into a Spanned with flags,
 * optionally with image and tag handlers, and serialize a Spanned back to HTML.
 */
package app.core;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlCompat {
    public static Spanned parseHtml(String source, int flags) {
        return Html.fromHtml(source, flags);
    }

    public static Spanned parseHtmlWithHandlers(String source, int flags, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(source, flags, imageGetter, tagHandler);
    }

    public static String toHtmlString(Spanned text, int option) {
        return Html.toHtml(text, option);
    }
}
