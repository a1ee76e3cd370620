/*
 * Opens a database through a platform SQLiteOpenHelper built with callback.version and forwards
 * its lifecycle events to the DatabaseCallback, each with a SupportDatabase wrapper. wrap caches
 * one wrapper and renews it only when the platform hands over a different SQLiteDatabase, so the
 * callbacks and getWritableDatabase share one wrapper object. When allowed, getWritableDatabase
 * deletes a file it cannot open and opens it once more.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the database file through the platform SQLiteOpenHelper and hands its create, upgrade,
 * downgrade and open events to the DatabaseCallback.
 */
public final class FrameworkOpenHelper implements SupportOpenHelper {
    public final Context context;
    public final String path;
    public final DatabaseCallback callback;
    public final boolean allowDataLossOnRecovery;
    public final SQLiteOpenHelper helper;
    public SupportDatabase wrapped;

    public FrameworkOpenHelper(Context context, String name, DatabaseCallback callback,
                               boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.callback = callback;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
        // With useNoBackupDirectory, the name "app.db" becomes an absolute path inside the
        // no-backup files directory; otherwise name is passed unchanged and the platform resolves
        // it in its default database location.
        this.path = useNoBackupDirectory ? new File(context.getNoBackupFilesDir(), name).getAbsolutePath() : name;
        this.helper = new SQLiteOpenHelper(context, path, null, callback.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Downgrades also go to onUpgrade, with oldVersion greater than newVersion, so the
                // callback must handle both directions.
                callback.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(wrap(db));
            }
        };
    }

    /**
     * Synchronized together with getWritableDatabase, so only one thread at a time swaps the
     * cached wrapper.
     */
    public synchronized SupportDatabase wrap(SQLiteDatabase db) {
        if (wrapped == null || wrapped.database != db) {
            wrapped = new SupportDatabase(db);
        }
        return wrapped;
    }

    @Override
    public synchronized SupportDatabase getWritableDatabase() {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            // A file that cannot be opened (e.g. corrupt) is dropped and created anew.
            if (!allowDataLossOnRecovery) {
                throw e;
            }
            // Only one retry is made: if the fresh file also fails to open, that exception
            // propagates.
            context.deleteDatabase(path);
            db = helper.getWritableDatabase();
        }
        return wrap(db);
    }
}
