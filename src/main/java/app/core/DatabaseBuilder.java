/*
 * Collects what is needed to open a database (context, file name, migrations keyed by start and
 * end version, and two migration flags), and build() turns them into a RoomOpenConfig. build()
 * then creates the generated `<class>_Impl` by reflection and initialises it with that config.
 * Call addMigrations and set the flags before build(), because the config is made from the fields
 * as they are at that moment.
 */
package app.core;

import android.content.Context;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Builds a database from its abstract class: the generated `<class>_Impl` is instantiated and
 * opened with the migrations and flags set here.
 */
public final class DatabaseBuilder {
    public final Context context;
    public final Class klass;
    public final String name;
    /**
     * The outer key is the start version. The inner TreeMap is keyed by end version, so its
     * targets stay sorted. A second migration with the same start and end versions replaces the
     * first.
     */
    public final HashMap<Integer, TreeMap<Integer, Migration>> migrations = new HashMap<>();
    /** false: with no migration path the tables are dropped and created anew */
    public boolean requireMigration = true;
    public boolean allowDestructiveMigrationOnDowngrade;

    public DatabaseBuilder(Context context, Class klass, String name) {
        this.context = context;
        this.klass = klass;
        this.name = name;
    }

    public DatabaseBuilder addMigrations(Migration... added) {
        for (Migration migration : added) {
            migrations.computeIfAbsent(migration.startVersion, start -> new TreeMap<>())
                    .put(migration.endVersion, migration);
        }
        return this;
    }

    public BikeRoomDatabase build() {
        RoomOpenConfig configuration = new RoomOpenConfig(context, name, new MultiTargetHandler(1, context),
                migrations, requireMigration, allowDestructiveMigrationOnDowngrade,
                ArchTaskExecutor.getIOThreadExecutor());
        String implName = klass.getName() + "_Impl";
        BikeRoomDatabase database;
        try {
            // The generated class must exist and have a no-argument constructor that newInstance
            // can call. Any reflective failure is rethrown as a RuntimeException that names
            // implName.
            database = (BikeRoomDatabase) Class.forName(implName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + implName, e);
        }
        database.init(configuration);
        return database;
    }
}
