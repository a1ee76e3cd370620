/*
 * Passes one result from a callback to a waiting thread. onResult stores the success flag and
 * payload in slot 0 of the shared arrays, then counts down the latch, so a thread returning from
 * await sees both values.
 */
package app.core;

import java.util.concurrent.CountDownLatch;

public final class ByteResultCallback implements BleResult {
    public final boolean[] successFlag;
    public final byte[][] payloadHolder;
    public final CountDownLatch latch;

    public ByteResultCallback(boolean[] successFlag, byte[][] payloadHolder, CountDownLatch latch) {
        this.successFlag = successFlag;
        this.payloadHolder = payloadHolder;
        this.latch = latch;
    }

    @Override
    public final void onResult(boolean success, byte[] payload) {
        this.successFlag[0] = success;
        this.payloadHolder[0] = payload;
        this.latch.countDown();
    }
}
