/*
 * Immutable pair of an int value and an enabled flag. ofOn and ofOff build it with the flag fixed
 * to true or false.
 */
package app.core;

public final class ToggleState {

    public final boolean enabled;
    public final int value;

    public ToggleState(int v, boolean enabled) {
        this.enabled = enabled;
        this.value = v;
    }

    public static ToggleState ofOn(int v) {
        return new ToggleState(v, true);
    }

    public static ToggleState ofOff(int v) {
        return new ToggleState(v, false);
    }
}
