package app.core;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.Insets;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

public class EdgeToEdgeHelper {

    /** Lets the activity draw behind the system bars; the screen's root view then takes the bar insets as padding. */
    public static void enable(Activity activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }

    /** Pads the view by the system bar insets, on top of the padding it had in its layout. */
    public static void applyInsets(View view) {
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** Sets the app language: a language tag such as "vi" or "en", or "default" (or empty) for the system language. */
    public static void applyLanguage(String langCode) {
        LocaleListCompat locales = langCode == null || langCode.isEmpty() || "default".equals(langCode) || "system".equals(langCode)
                ? LocaleListCompat.getEmptyLocaleList()
                : LocaleListCompat.forLanguageTags(langCode);
        AppCompatDelegate.setApplicationLocales(locales);
    }

    /** True when the Bluetooth adapter exists and is on; a missing permission counts as off. */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Adapter state as 0 off, 1 on, 2 permission missing, 3 no adapter, 4 turning on or off. */
    public static int getBluetoothState(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return 3;
        }
        try {
            switch (adapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                    return 1;
                case BluetoothAdapter.STATE_OFF:
                    return 0;
                default:
                    return 4;
            }
        } catch (SecurityException e) {
            return 2;
        }
    }

    /** The context with the language chosen in the app (BikeAppPrefs app_language) applied. */
    public static Context getLocalizedContext(Context context) {
        String lang = context.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("app_language", "default");
        if (lang == null || lang.isEmpty() || "default".equals(lang) || "system".equals(lang)) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(lang));
        return context.createConfigurationContext(config);
    }

}
