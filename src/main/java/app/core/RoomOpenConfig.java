package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

/**
 * How a database is built: its file, how it is opened, its migrations and the executor that runs
 * its observed queries.
 */
public final class RoomOpenConfig {
    public final Context context;
    public final String name;
    public final OpenHelperFactory sqliteOpenHelperFactory;
    /** start version -> (end version -> migration) */
    public final HashMap<Integer, TreeMap<Integer, Migration>> migrations;
    public final boolean requireMigration;
    public final boolean allowDestructiveMigrationOnDowngrade;
    public final Executor queryExecutor;

    public RoomOpenConfig(Context context, String name, OpenHelperFactory sqliteOpenHelperFactory,
                          HashMap<Integer, TreeMap<Integer, Migration>> migrations, boolean requireMigration,
                          boolean allowDestructiveMigrationOnDowngrade, Executor queryExecutor) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.migrations = migrations;
        this.requireMigration = requireMigration;
        this.allowDestructiveMigrationOnDowngrade = allowDestructiveMigrationOnDowngrade;
        this.queryExecutor = queryExecutor;
    }

    /** Without a migration path the tables are dropped and created anew unless this says no. */
    public boolean isMigrationRequired(int fromVersion, int toVersion) {
        if (fromVersion > toVersion && allowDestructiveMigrationOnDowngrade) {
            return false;
        }
        return requireMigration;
    }

    /**
     * Chains migrations from start to end, taking at each step the one that jumps furthest without
     * passing end. Returns null when no chain exists.
     */
    public List<Migration> findMigrationPath(int start, int end) {
        List<Migration> path = new ArrayList<>();
        boolean upgrade = end > start;
        while (upgrade ? start < end : start > end) {
            TreeMap<Integer, Migration> targets = migrations.get(start);
            if (targets == null) {
                return null;
            }
            Set<Integer> versions = upgrade ? targets.descendingKeySet() : targets.keySet();
            boolean found = false;
            for (int target : versions) {
                if (upgrade ? (target <= end && target > start) : (target >= end && target < start)) {
                    path.add(targets.get(target));
                    start = target;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        return path;
    }
}
