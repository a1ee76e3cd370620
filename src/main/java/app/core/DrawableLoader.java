/*
 * Static helper that loads a drawable resource through AppCompatResources, so vector drawables
 * load as well. It cannot be instantiated.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** A drawable resource, vector drawables included (AppCompatResources.getDrawable). */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    public static Drawable load(Context context, int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

}
