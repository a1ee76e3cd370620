/*
 * Shared BeepManager instances, one for each pairing of a null or HealthReportStore.INSTANCE store
 * with a false or true flag.
 */
package app.core;

public abstract class Modes {
    public static final BeepManager
            basic = new BeepManager((HealthReportStore) null, false);
    public static final BeepManager
            basicFlagged = new BeepManager((HealthReportStore) null, true);
    public static final BeepManager
            withStore = new BeepManager(HealthReportStore.INSTANCE, false);
    public static final BeepManager
            withStoreFlagged = new BeepManager(HealthReportStore.INSTANCE, true);
}
