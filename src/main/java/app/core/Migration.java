package app.core;

/**
 * Moves the bike database from startVersion to endVersion keeping its rows. The kind picks the
 * step.
 */
public final class Migration {
    public final int startVersion;
    public final int endVersion;
    public final int kind;

    public Migration(int startVersion, int endVersion, int kind) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
        this.kind = kind;
    }

    public void migrate(SupportDatabase db) {
        switch (kind) {
            case 10:
                // 2 -> 3: per-cell voltages of the battery pack
                db.execSQL("ALTER TABLE `bike_logs` ADD COLUMN `cellVoltages` TEXT");
                return;
            case 11:
                // 3 -> 4: trips
                db.execSQL(DatabaseOpenCallback.CREATE_TRIP_LOGS);
                return;
            default:
                // 4 -> 5: analog inputs
                db.execSQL("ALTER TABLE `bike_logs` ADD COLUMN `adc1` REAL NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE `bike_logs` ADD COLUMN `adc2` REAL NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE `bike_logs` ADD COLUMN `throttle` REAL NOT NULL DEFAULT 0");
                return;
        }
    }
}
