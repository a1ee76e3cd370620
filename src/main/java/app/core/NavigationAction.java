/*
 * Runs one navigation or command, chosen by the action id fixed at construction, from any Context.
 * Most ids open an activity through BikeHelper.startActivityFrom. Ids 1 to 3 first ask
 * BikeHelper.blockIfGuest and open nothing when it returns true. Ids 5, 6 and 10 build their own
 * intents and add FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as the platform
 * requires for starts from a non-activity context. Ids without their own case queue a time-sync
 * command over BLE.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AboutActivity;
import com.du.dtc.bike.activity.AddCardActivity;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.HistoryActivity;
import com.du.dtc.bike.activity.StartActivity;
import com.du.dtc.bike.activity.TechInfoActivity;
import com.du.dtc.bike.activity.TripListActivity;
import com.du.dtc.bike.activity.TurnOffBmsActivity;
import com.du.dtc.bike.borrow.BorrowImportActivity;
import com.du.dtc.bike.borrow.BorrowQrActivity;
import com.du.dtc.bike.log.BleDebugLogger;

public final class NavigationAction implements NavigationTarget {
	
    public final int actionId;

	public NavigationAction(final int actionId) { this.actionId = actionId; }
    
    public void execute(final Context context) {
    	switch (actionId) {
    		case 0: {
                BikeHelper.startActivityFrom(context, TechInfoActivity.class);
                break;
            }
			case 1: {
                if (!BikeHelper.blockIfGuest(context, context.getString(R.string.action_add_nfc_title))) {
                    BikeHelper.startActivityFrom(context, AddCardActivity.class);
                }
                break;
            }
			case 2: {
                if (!BikeHelper.blockIfGuest(context, context.getString(R.string.action_turn_off_bms_title))) {
                    BikeHelper.startActivityFrom(context, TurnOffBmsActivity.class);
                }
                break;
            }
			case 3: {
                if (!BikeHelper.blockIfGuest(context, context.getString(R.string.action_borrow_bike_title))) {
                    BikeHelper.startActivityFrom(context, BorrowQrActivity.class);
                }
                break;
            }
			case 4: {
                BikeHelper.startActivityFrom(context, BorrowImportActivity.class);
                break;
            }
			case 5: {
                Intent intent = new Intent(context, StartActivity.class);
                
                final int CLEAR_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                final int SINGLE_TOP = Intent.FLAG_ACTIVITY_SINGLE_TOP;
                // CLEAR_TOP with SINGLE_TOP reuses an existing StartActivity: the activities above
                // it are finished and the intent is delivered to it, instead of a new copy being
                // stacked.
                intent.addFlags(CLEAR_TOP | SINGLE_TOP);
                
                intent.putExtra("from_main", true);
                
                if(!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
			case 6: {
                // Inside AdvancedActivity the dialog is shown directly; from anywhere else the
                // activity is started with 29 as the auto-execute action id.
                if(context instanceof AdvancedActivity) {
                    
                    ((AdvancedActivity) context).showDistanceLimitDialog();
                    
                } else {
                    Intent intent = new Intent(context, AdvancedActivity.class);
                    intent.putExtra("extra_auto_execute_action_id", 29);
                    if(!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    
                    context.startActivity(intent);
                }
                break;
            }
			case 7: {
                BikeHelper.startActivityFrom(context, HistoryActivity.class);
                break;
            }
			case 8: {
                BikeHelper.startActivityFrom(context, TripListActivity.class);
                break;
            }
			case 9: {
                BikeHelper.startActivityFrom(context, HealthActivity.class);
                break;
            }
			case 10: {
                 
                 if(context instanceof android.app.Activity) {
                    BleDebugLogger.showLogs((android.app.Activity) context);
                 } 
                 else {
                      Intent intent = new Intent(context, AdvancedActivity.class);
                      intent.putExtra("extra_auto_execute_action_id", 5);
                      // In this branch the context is known not to be an Activity, so NEW_TASK is
                      // added without a check; 5 is passed as the auto-execute action id.
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      context.startActivity(intent);
                 }
                 break;
            }
			case 11: {
                BikeHelper.startActivityFrom(context, AboutActivity.class);
                break;
            }
			default: {
                // Reached for 12 and any id outside 0 to 11; code 7 selects the time-sync task,
                // and the toast only confirms that the command was queued.
                BleManager manager = BleManager.getInstance();
                 BleCommandTask task = new BleCommandTask(manager, 7);
                 manager.enqueueCommand("CMD_SYNC_TIME", task);
                 Toast.makeText(context, context.getString(R.string.msg_time_sync_sent), Toast.LENGTH_SHORT).show();
                break;
            }
		}
    }
}
