/*
 * Holds a value computed on first request by a CallbackRunner, using double-checked locking so the
 * callback runs at most once, even across threads.
 */
package app.core;

import java.io.Serializable;

public final class LazyValue implements Serializable {
    public CallbackRunner initializer;
    public final Object lock;
    public volatile Object value;

    public LazyValue(CallbackRunner callbackRunner) {
        this.initializer = callbackRunner;
        this.value = Logger.UNINITIALIZED;
        this.lock = this;
    }

    public final Object getValue() {
        Object result;
        Object current = this.value;
        Logger uninitialized = Logger.UNINITIALIZED;
        // The volatile read lets later calls return without taking the lock.
        if (current != uninitialized) {
            return current;
        }
        synchronized (this.lock) {
            result = this.value;
            // Checked again under the lock because another thread may have stored the value in the
            // meantime.
            if (result == uninitialized) {
                CallbackRunner callbackRunner = this.initializer;
                BaseUiHelper.checkNotNull(callbackRunner);
                result = callbackRunner.invoke();
                this.value = result;
                // The initializer is dropped so whatever it references can be collected.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public final String toString() {
        // Reads the field directly so that printing never triggers initialization.
        return this.value != Logger.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
