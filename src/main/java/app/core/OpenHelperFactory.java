package app.core;

/**
 * Makes the open helper for a database configuration.
 */
public interface OpenHelperFactory {
    SupportOpenHelper create(DatabaseConfiguration configuration);
}
