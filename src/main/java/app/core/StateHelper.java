package app.core;

/** Small static helpers (Kotlin intrinsics and enum-switch maps) shared by several classes. */
public class StateHelper {

    /** Switch index of a state stored as enum ordinal + 1: state 1 gives 0, 4 gives 3. */
    public static int classify(int state) {
        return state - 1;
    }

    public static String keyWithSuffix(String base, String suffix) {
        return base + suffix;
    }
}
