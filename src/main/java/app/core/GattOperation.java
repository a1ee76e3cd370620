package app.core;

/**
 * One entry of BleManager's command queue; the name de-duplicates waiting commands.
 */
public final class GattOperation {
    public String name;
    public Runnable task;
}
