// Stand-in for the app's BmsSecretLoader, whose BMS protection names are hidden from readers and are not in this
// repository. It recovers no hidden value: every protection code gets a plain numbered label.
package com.du.dtc.bike.ble;

public final class BmsSecretLoader {

    public static String decodeSecret(int code, int kind, boolean flag) {
        return "BMS " + code;
    }
}
