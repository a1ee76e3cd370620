/*
 * Holds SQL text with numbered parameter values and copies them into an SQLiteProgram, reusing
 * instances across queries. acquire picks or builds an instance and init sets its SQL and argument
 * count. The bind methods fill slots 1..argCount, bindTo copies them into the program, and release
 * puts the instance back keyed by its capacity. The pool is one static TreeMap shared by all
 * threads and guarded by synchronizing on itself.
 */
package app.core;

import android.database.sqlite.SQLiteProgram;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A query with `?` parameters and their values. Instances are pooled by parameter count: acquire
 * takes one, release gives it back.
 */
public final class RoomSQLiteQuery implements SupportQuery {
    public static final int POOL_LIMIT = 15;
    public static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();

    public static final int NULL = 1;
    public static final int LONG = 2;
    public static final int STRING = 3;

    public final int capacity;
    public final int[] bindingTypes;
    public final long[] longBindings;
    public final String[] stringBindings;
    public volatile String query;
    public int argCount;

    public RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        // index 0 is unused: parameters are numbered from 1
        this.bindingTypes = new int[capacity + 1];
        this.longBindings = new long[capacity + 1];
        this.stringBindings = new String[capacity + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argCount) {
        synchronized (queryPool) {
            // ceilingEntry picks the smallest pooled capacity that is at least argCount. With
            // capacities 2 and 5 pooled, argCount 3 takes the 5. argCount 6 finds none and builds
            // a new query of capacity 6 below, outside the lock.
            Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argCount);
            if (entry != null) {
                // Removing the entry under the lock gives the instance to one caller until it is
                // released.
                queryPool.remove(entry.getKey());
                RoomSQLiteQuery pooled = entry.getValue();
                pooled.init(query, argCount);
                return pooled;
            }
        }
        RoomSQLiteQuery created = new RoomSQLiteQuery(argCount);
        created.init(query, argCount);
        return created;
    }

    public void init(String query, int argCount) {
        this.query = query;
        this.argCount = argCount;
    }

    public void bindLong(int index, long value) {
        bindingTypes[index] = LONG;
        longBindings[index] = value;
    }

    public void bindNull(int index) {
        bindingTypes[index] = NULL;
    }

    /**
     * The value comes before the index, the reverse of SQLiteProgram.bindString.
     */
    public void bindString(String value, int index) {
        bindingTypes[index] = STRING;
        stringBindings[index] = value;
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public void bindTo(SQLiteProgram program) {
        // Only the first argCount slots are bound, so a pooled query with a larger capacity sends
        // no extra parameters. A slot of type 0 or NULL binds null.
        for (int index = 1; index <= argCount; index++) {
            switch (bindingTypes[index]) {
                case LONG:
                    program.bindLong(index, longBindings[index]);
                    break;
                case STRING:
                    program.bindString(index, stringBindings[index]);
                    break;
                default:
                    program.bindNull(index);
                    break;
            }
        }
    }

    public void release() {
        synchronized (queryPool) {
            // The key is the capacity, so a pooled instance of the same capacity is replaced by
            // this one.
            queryPool.put(capacity, this);
            // Keep the pool small: drop the smallest entries beyond the limit.
            Iterator<Integer> iterator = queryPool.keySet().iterator();
            while (queryPool.size() > POOL_LIMIT) {
                iterator.next();
                iterator.remove();
            }
        }
    }
}
