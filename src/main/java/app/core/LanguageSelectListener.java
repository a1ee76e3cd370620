/*
 * The three Object fields are cast differently for each kind. Kind 0 expects an AdvancedActivity,
 * a SwitchCompat and a Spinner. Kind 1 expects an AdvancedActivity and two int arrays, each
 * holding its value in element 0. Kind 2 expects a Context, a String array of language codes and a
 * SharedPreferences. If the wrong types are passed for a kind, a ClassCastException is thrown. Any
 * kind above 2 does nothing.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Save buttons of the advanced screen's sound dialogs. Kind 0: the turn-signal sound (on/off and
 * which sound). Kind 1: the quiet hours, as minutes after midnight. Kind 2: the language picked
 * on the start screen's first run (an item click).
 */
public final class LanguageSelectListener implements DialogInterface.OnClickListener {
    public final Object activity;
    public final Object first;
    public final Object second;
    public final int kind;

    public LanguageSelectListener(Object activity, Object first, Object second, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                AdvancedActivity activity = (AdvancedActivity) this.activity;
                SwitchCompat playSwitch = (SwitchCompat) first;
                Spinner soundSpinner = (Spinner) second;
                // A sound preview that is still playing is stopped before the choice is saved.
                SoundPreviewListener.stop(activity, null);
                int pos = soundSpinner.getSelectedItemPosition();
                BikeHelper.pendingWarning = playSwitch.isChecked();
                // An empty spinner gives -1, so the previous sound resource is kept while the
                // on/off flag is still saved.
                if (pos >= 0 && pos < activity.soundResIds.length) {
                    BikeHelper.beepSoundRes = activity.soundResIds[pos];
                }
                // The BikeHelper statics are already updated, so the rest of the app sees the
                // change even though apply() writes to disk later.
                activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("isPlaySignalSound", BikeHelper.pendingWarning)
                        .putInt("turnSignalSoundResId", BikeHelper.beepSoundRes)
                        .apply();
                Toast.makeText(activity, activity.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                AdvancedActivity activity = (AdvancedActivity) this.activity;
                // Both bounds pass through normalizeMinutes before they are stored and persisted.
                BikeHelper.quietStartMinutes = BikeHelper.normalizeMinutes(((int[]) first)[0]);
                BikeHelper.quietEndMinutes = BikeHelper.normalizeMinutes(((int[]) second)[0]);
                SharedPreferences.Editor editor = activity.getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE).edit();
                editor.putInt("quietHourStartMinutes", BikeHelper.quietStartMinutes);
                editor.putInt("quietHourEndMinutes", BikeHelper.quietEndMinutes);
                editor.apply();
                // The item description shows the window, so the groups are built again.
                activity.buildActionGroups();
                activity.refreshGroups();
                Toast.makeText(activity, activity.getString(R.string.msg_config_saved), Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                // StartActivity's first-run language choice; the dialog is not shown again.
                Context activity = (Context) this.activity;
                // which is the position of the tapped item, used as an index into the code array.
                String code = ((String[]) first)[which];
                ((SharedPreferences) second).edit()
                        .putString("app_language", code)
                        .putBoolean("has_shown_language_dialog", true)
                        .apply();
                // The preference is written before the dialog closes and before the language is
                // applied and the messages are reloaded.
                dialog.dismiss();
                EdgeToEdgeHelper.applyLanguage(code);
                BikeMessages.loadLocalized(activity);
                break;
            }
        }
    }
}
