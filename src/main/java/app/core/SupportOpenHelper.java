package app.core;

/**
 * Opens (creating or migrating on first use) the database file of one configuration.
 */
public interface SupportOpenHelper {
    SupportDatabase getWritableDatabase();
}
