/*
 * Returns the context's external media directories straight from the platform call.
 */
package app.core;

import android.content.Context;

import java.io.File;

public abstract class ExternalMediaUtils {

    public static File[] getMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
