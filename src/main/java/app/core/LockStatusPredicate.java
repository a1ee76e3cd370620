/*
 * Filters LockStatus objects: mode 0 keeps locked ones, and every other mode keeps unlocked ones.
 * Each tested object must be a LockStatus, or the cast throws.
 */
package app.core;

import com.du.dtc.bike.model.LockStatus;

import java.util.function.Predicate;

public final class LockStatusPredicate implements Predicate {
    public final int mode;

    public LockStatusPredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.mode;
        LockStatus lockStatus = (LockStatus) obj;
        switch (i) {
            case 0:
                return lockStatus.isLocked();
            case 1:
                return !lockStatus.isLocked();
            // Any mode other than 0 and 1 behaves like mode 1.
            default:
                return !lockStatus.isLocked();
        }
    }
}
