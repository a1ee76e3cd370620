/*
 * Provides one lazily built database named bike_database that exposes DAOs for bike logs and
 * trips. getInstance builds it once under a class-wide lock, registering migrations that step the
 * schema from version 2 to 5.
 */
package com.du.dtc.bike.db;

import app.core.BikeRoomDatabase;
import app.core.Checks;
import app.core.DatabaseBuilder;
import app.core.Migration;

import android.content.Context;

public abstract class BikeDatabase extends BikeRoomDatabase {
    public abstract BikeLogDao bikeLogDao();

    public abstract TripDao tripDao();

    /**
     * Volatile, so an instance published by one thread is seen fully built by others at the
     * unlocked first check.
     */
    public static volatile BikeDatabase INSTANCE;

    public static final Migration MIGRATION_2_3 = new Migration(2, 3, 10);

    public static final Migration MIGRATION_3_4 = new Migration(3, 4, 11);

    public static final Migration MIGRATION_4_5 = new Migration(4, 5, 12);

    public static BikeDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BikeDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding on to the calling
                    // activity.
                    DatabaseBuilder builder = Checks.databaseBuilder(context.getApplicationContext(),
                            BikeDatabase.class, "bike_database");
                    builder.addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5);
                    builder.requireMigration = false;
                    builder.allowDestructiveMigrationOnDowngrade = true;
                    INSTANCE = (BikeDatabase) builder.build();
                }
            }
        }
        return INSTANCE;
    }
}
