package app.core;

public abstract class SdkVersion {
    /**
     * Null off Android or when the field is missing, so check for null before unboxing.
     */
    public static final Integer SDK_INT;

    static {
        // Read Build.VERSION.SDK_INT reflectively; stays null when it is unavailable or not positive.
        Integer result = null;
        Integer value = null;
        try {
            Object obj = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (obj instanceof Integer) {
                value = (Integer) obj;
            }
        } catch (Throwable ignored) {
        }
        if (value != null && value.intValue() > 0) {
            result = value;
        }
        SDK_INT = result;
    }
}
