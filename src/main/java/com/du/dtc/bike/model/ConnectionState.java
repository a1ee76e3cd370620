/*
 * Lifecycle states of the bike connection, each paired with the string resource for its label.
 * isActive separates the states with a link in progress from the idle and failure ones.
 */
package com.du.dtc.bike.model;

import android.content.Context;

import com.du.dtc.bike.R;

public enum ConnectionState {
    DISCONNECTED(R.string.conn_state_disconnected),
    SCANNING(R.string.state_scanning),
    CONNECTING(R.string.state_connecting),
    CONNECTED(R.string.conn_state_connected),
    AUTHENTICATING(R.string.conn_state_authenticating),
    PAIRING_REQUIRED(R.string.conn_state_pairing_required),
    READY(R.string.state_authenticated),
    BLUETOOTH_OFF(R.string.conn_state_bluetooth_off),
    ERROR(R.string.conn_state_error);

    public final int textRes;

    ConnectionState(int textRes) {
        this.textRes = textRes;
    }

    /**
     * True while a GATT link to the bike exists or is being set up.
     */
    public boolean isActive() {
        // SCANNING, DISCONNECTED, BLUETOOTH_OFF and ERROR fall outside this set.
        return this == CONNECTING || this == CONNECTED || this == AUTHENTICATING
                || this == PAIRING_REQUIRED || this == READY;
    }

    public String getDisplayText(Context context) {
        // The label is resolved from resources at call time, so it follows the Context's current
        // locale.
        return context.getString(textRes);
    }
}
