/*
 * Holds one value per instance, settled by the first compare-and-set to win. Every caller of
 * select, winner or not, returns that value and reports it through onSelected.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class OnceValue extends OnceBase {
    public static final AtomicReferenceFieldUpdater consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(OnceValue.class, Object.class, "_consensus");
    private volatile Object _consensus = Checks.UNDEFINED;

    // Settles the consensus value once; later calls reuse the stored value.
    @Override
    public final Object select(Object arg) {
        AtomicReferenceFieldUpdater atomicUpdater = consensusUpdater;
        Object current = atomicUpdater.get(this);

        if(current == Checks.UNDEFINED) {
            // createValue may run in several threads at once; only one result is stored and the
            // others are dropped.
            final Object type = createValue(arg);
            current = atomicUpdater.get(this);

            if(current == Checks.UNDEFINED) {
                do {
                    // The CAS succeeds only while the field still holds UNDEFINED; a losing thread
                    // leaves the loop once another thread's value is visible and goes on to return
                    // that value.
                    while(atomicUpdater.compareAndSet(this, Checks.UNDEFINED, type)) {
                        onSelected(arg, type);
                        return type;
                    }
                } while(atomicUpdater.get(this) == Checks.UNDEFINED);

                current = atomicUpdater.get(this);
            }
        }

        onSelected(arg, current);
        return current;
    }

    public abstract void onSelected(Object arg1, Object arg2);

    public abstract Logger2 createValue(Object arg1);
}
