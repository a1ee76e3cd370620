package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/** Auth settings of the saved bike (prefs MyBikeSmartkey). */
public final class Settings {
    public static Settings instance;

    public final Context appContext;

    public Settings(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** One Settings per application object. */
    public static synchronized Settings getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new Settings(context);
        }
        return instance;
    }

    /** The PIN stored for the saved bike, or "" when no bike or no PIN is stored. */
    public String getActiveAuthCode() {
        SharedPreferences prefs = appContext.getSharedPreferences("MyBikeSmartkey", Context.MODE_PRIVATE);
        String mac = prefs.getString("saved_mac_address", null);
        if (mac == null) {
            return "";
        }
        return prefs.getString("authPIN_" + mac.toUpperCase(Locale.US), "");
    }
}
