package app.core;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.LiveData;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData of a query result over some tables. While observed it computes the query on the
 * database's query executor and computes it again whenever one of the tables changes.
 */
public final class TripLiveData extends LiveData<Object> {
    public final BikeRoomDatabase database;
    public final Callable computeFunction;
    public final AtomicBoolean invalid = new AtomicBoolean(true);
    public final AtomicBoolean computing = new AtomicBoolean(false);
    public final InvalidationCallback observer;
    public final Runnable refreshRunnable = this::refresh;
    public final Runnable invalidationRunnable = this::onTablesChanged;

    public TripLiveData(BikeRoomDatabase database, String[] tableNames, Callable computeFunction) {
        this.database = database;
        this.computeFunction = computeFunction;
        this.observer = new InvalidationCallback(tableNames) {
            @Override
            public void onInvalidated(Set tables) {
                ArchTaskExecutor.getInstance().executeOnMainThread(invalidationRunnable);
            }
        };
    }

    /** Computes while the value is invalid; a change arriving during a computation runs another. */
    public void refresh() {
        boolean computed;
        do {
            computed = false;
            if (computing.compareAndSet(false, true)) {
                try {
                    Object value = null;
                    while (invalid.compareAndSet(true, false)) {
                        computed = true;
                        try {
                            value = computeFunction.call();
                        } catch (Exception e) {
                            throw new RuntimeException("Exception while computing database live data.", e);
                        }
                    }
                    if (computed) {
                        postValue(value);
                    }
                } finally {
                    computing.set(false);
                }
            }
        } while (computed && invalid.get());
    }

    public void onTablesChanged() {
        if (invalid.compareAndSet(false, true) && hasActiveObservers()) {
            database.queryExecutor.execute(refreshRunnable);
        }
    }

    @Override
    protected void onActive() {
        database.getInvalidationTracker().addObserver(observer);
        // Changes made while nobody observed were not tracked, so compute afresh.
        invalid.set(true);
        database.queryExecutor.execute(refreshRunnable);
    }

    @Override
    protected void onInactive() {
        database.getInvalidationTracker().removeObserver(observer);
    }
}
