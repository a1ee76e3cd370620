/*
 * Republishes whether a bike MAC is saved, as a boolean on the manager's live data, whenever the
 * relevant preference changes.
 */
package app.core;

import android.content.SharedPreferences;

/**
 * Keeps BleManager.hasSavedBikeLive in step with the saved MAC in MyBikeSmartkey.
 */
public final class PrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final BleManager manager;

    public PrefsListener(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // A null key arrives when preferences are cleared, so it triggers a recheck as well.
        // postValue allows the call off the main thread.
        if (key == null || "saved_mac_address".equals(key)) {
            manager.hasSavedBikeLive.postValue(BleManager.getSavedMac() != null);
        }
    }
}
