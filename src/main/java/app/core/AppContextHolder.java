package app.core;

import android.content.Context;

/** The application context handed to the in-app update objects. */
public final class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
