package app.core;

/** Kind 2: passes the power state seen by a battery receiver on to its ChargingHost. */
public final class BatteryNotifier implements Runnable {
    public final int kind;
    public final Object owner;
    public final boolean onBattery;

    public BatteryNotifier(int kind, Object owner, boolean onBattery) {
        this.kind = kind;
        this.owner = owner;
        this.onBattery = onBattery;
    }

    @Override
    public void run() {
        ((ChargingHost) ((ActionReceiver) owner).target).onBattery(onBattery);
    }
}
