package app.core;

/** Text for error and state codes. */
public class ErrorReporter {

    /** Describes a Bluetooth state code from EdgeToEdgeHelper.getBluetoothState. */
    public static String describe(int state) {
        switch (state) {
            case 0:
                return "Bluetooth off";
            case 1:
                return "Bluetooth on";
            case 2:
                return "Bluetooth permission missing";
            case 3:
                return "No Bluetooth adapter";
            case 4:
                return "Bluetooth turning on or off";
            default:
                return "Bluetooth state " + state;
        }
    }

    /** A fallback label: the prefix followed by the code. */
    public static String formatError(String prefix, int code) {
        return prefix + code;
    }
}
