/*
 * Reacts to Bluetooth adapter state broadcasts for a BleManager. When the adapter turns on, it
 * resets the scan and the connection state. It then reconnects to the saved MAC, or starts a scan,
 * unless the user disconnected manually. When the adapter is off or turning off, it stops
 * scanning, marks Bluetooth off, clears authorization and lock status, and closes the GATT
 * connection.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.model.ConnectionState;
import com.du.dtc.bike.model.LockStatus;

public final class BluetoothStateReceiver extends BroadcastReceiver {
   public final BleManager bikeManager;

   public BluetoothStateReceiver(BleManager bikeManager) {
      super();
      this.bikeManager = bikeManager;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
         int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
         // 12 is BluetoothAdapter.STATE_ON; the 10 and 13 below are STATE_OFF and
         // STATE_TURNING_OFF. The MIN_VALUE default matches neither branch.
         if (state == 12) {
            this.bikeManager.refreshGatt = true;
            this.bikeManager.stopScan();
            this.bikeManager.setState(ConnectionState.DISCONNECTED);
            if (MyBikeApp.instance.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getBoolean("is_manual_disconnected", false)) {
               return;
            }
            String mac = BleManager.getSavedMac();
            if (mac != null && !mac.isEmpty()) {
               this.bikeManager.connect(mac, false);
            } else {
               this.bikeManager.startScan();
            }
         } else if (state == 13 || state == 10) {
            this.bikeManager.stopScan();
            this.bikeManager.setState(ConnectionState.BLUETOOTH_OFF);
            this.bikeManager.authorizedLive.setValue(Boolean.FALSE);
            this.bikeManager.lockStatusLive.setValue(new LockStatus.Unknown(""));
            this.bikeManager.disconnectGatt(false, false);
         }
      }

   }
}
