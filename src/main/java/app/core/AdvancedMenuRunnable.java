/*
 * Carries out one menu action of the AdvancedActivity screen, chosen by an integer id fixed at
 * construction, when run on whatever thread or handler receives it. Ids 0 and 1 open other
 * activities, 2 and 3 build dialogs through AlertDialogBuilder, and any other id handles a restart
 * timeout. The code reads the shared BikeBackgroundService.bikeData and writes fields of the
 * activity directly, such as swAutoOn, isAutoOnDirty, activeDialog and currentSoundIndex.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AboutActivity;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.AppFreezeWarningActivity;
import com.du.dtc.bike.ble.BikeData;

/**
 * Runs one of the actions of the {@link AdvancedActivity} screen, chosen by
 * {@code actionId}.
 */
public final class AdvancedMenuRunnable implements Runnable {

    public final int actionId;
    public final AdvancedActivity activity;

    /**
     * actionId is not checked, so any value outside 0 to 3 falls to the default timeout branch.
     */
    public AdvancedMenuRunnable(AdvancedActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AdvancedActivity activity = this.activity;

        switch (actionId) {
            case 0:
                // Guía manual
                Intent manual = new Intent(activity, AppFreezeWarningActivity.class);
                manual.putExtra("extra_manual_guide", true);
                // A gap of 0 and the manual_guide source let the warning screen tell this manual
                // opening apart from other launches.
                manual.putExtra("extra_gap_ms", 0L);
                manual.putExtra("extra_source", "manual_guide");
                activity.startActivity(manual);
                break;
            case 1:
                // Acerca de
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;

            case 2:
                // Renombrar moto
                if (!activity.checkGuestBlocked(activity.getString(R.string.action_rename_bike_title))) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bike_name, null);
                    EditText etBikeName = view.findViewById(R.id.et_bike_name);
                    BikeData bikeData = BikeBackgroundService.bikeData;
                    // The field is prefilled only when both the bike data and its name exist;
                    // otherwise it keeps the layout's own content.
                    if (bikeData != null && bikeData.name != null) {
                        etBikeName.setText(bikeData.name);
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.params.title = activity.getString(R.string.dialog_title_rename_bike);
                    builder.params.view = view;
                    // Saving is handled by DialogClickHandler with the EditText passed in, so it
                    // can read the typed name when the button is pressed.
                    builder.setPositiveButton(activity.getString(R.string.btn_save), new DialogClickHandler(activity, 2, etBikeName));
                    builder.setNegativeButton(activity.getString(R.string.btn_cancel), null);
                    builder.show();
                }
                break;
            case 3:
                // Apagado automático
                View autoOffView = LayoutInflater.from(activity).inflate(R.layout.dialog_auto_off, null);
                activity.swAutoOn = (SwitchCompat) autoOffView.findViewById(R.id.switch_idle_off);
                // isAutoOnDirty stays raised only around the programmatic setChecked below, and
                // the listener is attached after it, so loading the stored value does not reach
                // AdvancedToggleListener.
                activity.isAutoOnDirty = true;
                BikeData autoOffData = BikeBackgroundService.bikeData;
                if (autoOffData != null) {
                    activity.swAutoOn.setChecked(autoOffData.idleOff);
                }
                activity.isAutoOnDirty = false;
                activity.swAutoOn.setOnCheckedChangeListener(new AdvancedToggleListener(activity, 1));
                AlertDialogBuilder b3 = new AlertDialogBuilder(activity);
                b3.params.title = activity.getString(R.string.dialog_title_auto_off);
                b3.params.view = autoOffView;
                b3.setPositiveButton(activity.getString(R.string.btn_close), null);
                // The dialog is created before it is shown so that the dismiss listener can be
                // attached to the Dialog object itself.
                Dialog dialog3 = b3.create();
                dialog3.setOnDismissListener(new DialogDismissListener(activity, 2));
                dialog3.show();
                break;
            default:
                // Tiempo de reinicio agotado: cerrar el diálogo pendiente y avisar al usuario.
                if (activity.currentSoundIndex != 0) {
                    if (activity.activeDialog != null && activity.activeDialog.isShowing()) {
                        // Dismissing is skipped while the activity is finishing or destroyed,
                        // which leaves activeDialog and currentSoundIndex unchanged.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            activity.activeDialog.dismiss();
                            // Clearing the dialog and currentSoundIndex makes a repeated run of this
                            // branch do nothing.
                            activity.activeDialog = null;
                            activity.currentSoundIndex = 0;
                            Toast.makeText(activity, activity.getString(R.string.msg_restart_timeout), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }

    }
}
