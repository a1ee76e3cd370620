package app.core;

/**
 * The delete statements of the DAOs; the kind picks the statement. The values are bound by the
 * caller.
 */
public final class DeleteAdapter extends SharedSQLiteStatement {
    public final int kind;

    public DeleteAdapter(BikeRoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0:
                return "DELETE FROM bike_logs WHERE timestamp < ?";
            case 1:
                return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?";
            case 2:
                return "DELETE FROM SystemIdInfo where work_spec_id=?";
            default:
                return "DELETE FROM `trip_logs` WHERE `id` = ?";
        }
    }
}
