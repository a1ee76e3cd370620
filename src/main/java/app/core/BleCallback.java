package app.core;

import java.util.concurrent.CountDownLatch;

/**
 * Write completion: the success flag travels through a single-element array shared with the
 * waiting thread.
 */
public final class BleCallback implements BleResult {
    public final boolean[] successFlag;
    public final CountDownLatch latch;

    public BleCallback(boolean[] successFlag, CountDownLatch latch) {
        this.successFlag = successFlag;
        this.latch = latch;
    }

    @Override
    public final void onResult(boolean success, byte[] payload) {
        this.successFlag[0] = success;
        this.latch.countDown();
    }
}
