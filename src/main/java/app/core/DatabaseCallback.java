/*
 * Runs the schema lifecycle of the bike database for the open helper. onCreate builds the tables;
 * onUpgrade runs a migration path or rebuilds the tables; onOpen checks the stored identity hash
 * and then passes the file to the schema callback. Creation and upgrade both end by writing
 * identityHash into row 42 of room_master_table. checkIdentity later compares that row against
 * identityHash or legacyHash. Creating, dropping and validating tables are all done by the
 * DatabaseOpenCallback delegate.
 */
package app.core;

import android.database.Cursor;

import java.util.List;

/**
 * Creates, migrates and checks the bike database when the open helper opens it. The identity hash
 * stored in room_master_table tells whether the file has the schema this code expects.
 */
public final class DatabaseCallback {
    public final RoomOpenConfig configuration;
    public final DatabaseOpenCallback delegate;
    public final String identityHash;
    public final String legacyHash;
    public final int version;

    public DatabaseCallback(RoomOpenConfig configuration, DatabaseOpenCallback delegate,
                            String identityHash, String legacyHash) {
        this.configuration = configuration;
        this.delegate = delegate;
        this.identityHash = identityHash;
        this.legacyHash = legacyHash;
        this.version = DatabaseOpenCallback.VERSION;
    }

    public void onCreate(SupportDatabase db) {
        delegate.createAllTables(db);
        updateIdentity(db);
    }

    /** Also used for downgrades: a migration path is run if one exists, else the tables are rebuilt. */
    public void onUpgrade(SupportDatabase db, int oldVersion, int newVersion) {
        // A null path means the registered migrations cannot link oldVersion to newVersion.
        List<Migration> path = configuration.findMigrationPath(oldVersion, newVersion);
        if (path != null) {
            for (Migration migration : path) {
                migration.migrate(db);
            }
            // The schema is checked only after every migration has run. A mismatch stops the open
            // here, so a wrong schema is never stamped with the current hash.
            String problem = delegate.onValidateSchema(db);
            if (problem != null) {
                throw new IllegalStateException("Migration didn't properly handle: " + problem);
            }
        } else {
            // With no migration path, the tables are dropped and recreated only if the config
            // allows it. Otherwise opening fails instead of silently losing data.
            if (configuration.isMigrationRequired(oldVersion, newVersion)) {
                throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion
                        + " was required but not found.");
            }
            delegate.dropAllTables(db);
            delegate.createAllTables(db);
        }
        // Stamping comes last so that the identity check in onOpen passes on the migrated or
        // rebuilt file.
        updateIdentity(db);
    }

    public void onOpen(SupportDatabase db) {
        checkIdentity(db);
        delegate.onOpen(db);
    }

    public void checkIdentity(SupportDatabase db) {
        Cursor master = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{"room_master_table"});
        boolean hasMaster;
        try {
            // moveToFirst returns true only when sqlite_master lists a table with that name.
            hasMaster = master.moveToFirst();
        } finally {
            master.close();
        }
        if (hasMaster) {
            String found = null;
            // Row 42 is the fixed row that updateIdentity writes. If that row is missing, found
            // stays null and fails both equals checks below.
            Cursor cursor = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1", null);
            try {
                if (cursor.moveToFirst()) {
                    found = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            // A file stamped with legacyHash is also accepted, and it is not restamped on this
            // path.
            if (!identityHash.equals(found) && !legacyHash.equals(found)) {
                throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed"
                        + " schema but forgot to update the version number. Expected identity hash: "
                        + identityHash + ", found: " + found);
            }
        } else {
            // A file written without the master table: accepted when its tables match, then stamped.
            String problem = delegate.onValidateSchema(db);
            if (problem != null) {
                throw new IllegalStateException("Database has an invalid schema: " + problem);
            }
            updateIdentity(db);
        }
    }

    public void updateIdentity(SupportDatabase db) {
        // INSERT OR REPLACE on the fixed primary key 42 keeps exactly one row and overwrites any
        // earlier hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)",
                new Object[]{identityHash});
    }
}
