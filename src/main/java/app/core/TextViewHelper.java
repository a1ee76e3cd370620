/*
 * Static wrappers for TextView's relative compound-drawable and text-locale calls. In the relative
 * calls, start and end replace left and right, so the drawable slots follow the layout direction.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.Locale;

public abstract class TextViewHelper {
    public static Drawable[] getCompoundDrawables(TextView textView) {
        return textView.getCompoundDrawablesRelative();
    }

    public static void setCompoundDrawables(TextView textView, Drawable drawable, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawable2, drawable3, drawable4);
    }

    public static void setTextLocale(TextView textView, Locale locale) {
        textView.setTextLocale(locale);
    }
}
