package app.core;

/** One maintenance milestone: every interval km or days (once, or again each cycle when recurring). */
public final class MaintenanceItem {
    public final String name;
    public final double interval;
    public final int days;
    /** 1 self, 2 third party, 3 dealer. */
    public final int type;
    public final String description;
    public final boolean recurring;

    public MaintenanceItem(String name, double interval, int days, int type, String description, boolean recurring) {
        this.name = name;
        this.interval = interval;
        this.days = days;
        this.type = type;
        this.description = description;
        this.recurring = recurring;
    }
}
