/*
 * Drives an update banner. A BikeLogDaoImpl instance does the checking, and an
 * UpdatePromptController attached as its insertAdapter is notified when an update is available.
 * The banner is shown with the accent tint while hasUpdate or mandatory is set and hidden
 * otherwise, and the constructor applies the initial visibility. checkForUpdate limits remote
 * checks to one per 15 minutes using a timestamp in the checker's SharedPreferences. reportResult
 * unregisters the install listener from the checker's session.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.du.dtc.bike.R;

public final class UpdatePrompt {
    /**
     * These three flags drive the banner: hasUpdate and mandatory decide visibility, and dismissed
     * makes isActive return false.
     */
    public boolean hasUpdate = false;
    public boolean mandatory = false;
    public boolean dismissed = false;
    // What the store reported of an available update; a tap on the banner starts it.
    public UpdateInfo updateInfo;

    public final Activity activity;
    public final View container;
    public final TextView label;
    public final BikeLogDaoImpl checker;
    public final Runnable callback;

    public UpdatePrompt(Activity activity, View container, TextView label, Runnable callback) {
        this.activity = activity;
        this.container = container;
        this.label = label;
        this.callback = callback;
        this.checker = new BikeLogDaoImpl(activity);
        // The controller must be attached before any check, because checkForUpdate reads it back
        // from insertAdapter.
        this.checker.insertAdapter = new UpdatePromptController(this);

        if (container != null) {
            container.setOnClickListener(new ClickAction(0x07, this));
        }

        refreshVisibility();
    }

    public static boolean isActive(UpdatePrompt prompt) {
        // True only while the prompt is not dismissed and the activity is neither finishing nor
        // destroyed.
        if (!prompt.dismissed) {
            Activity activity = prompt.activity;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public void checkForUpdate() {
        long now = System.currentTimeMillis();
        long lastCheck = ((SharedPreferences) checker.database)
                .getLong("last_update_check_time", 0);
        // An update the checker already knows about is reported on every call, whatever the
        // throttle below decides.
        boolean check = checker.isUpdateAvailable();

        if (check) {
            UpdatePromptController listener = (UpdatePromptController) checker.insertAdapter;
            if (listener != null) {
                listener.onUpdateAvailable();
            }
        }

        // A missing timestamp (0) or a gap of at least 900,000 ms triggers a check, and the new
        // time is written before the check starts. After a check at time t, a call at t+600,000 ms
        // skips the remote check and a call at t+900,000 ms runs it.
        if (lastCheck <= 0 ||
                now - lastCheck >= 15 * 60 * 1000L) {
            ((SharedPreferences) checker.database)
                    .edit()
                    .putLong(
                            "last_update_check_time",
                            now
                    )
                    .apply();
            checker.checkForUpdate();
        }
    }

    public void reportResult() {
        BleSession session = (BleSession) checker.deleteAdapter;
        if (session != null) {
            // Failures while unregistering are caught and discarded, so the caller is never
            // interrupted here.
            try {
                session.unregisterListener((InstallStateHandler) checker.updateAdapter);
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }

    public void refreshVisibility() {
        if (container == null) return;
        if (hasUpdate || mandatory) {
            container.setVisibility(View.VISIBLE);
            // If tinting fails, the error is swallowed and the banner stays visible without the
            // accent tint.
            try {
                container.setBackgroundTintList(
                        ColorStateList.valueOf(
                                activity.getColor(R.color.accent_green)
                        )
                );
            } catch (Throwable ignored) {
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
