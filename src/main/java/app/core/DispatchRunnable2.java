/*
 * Runnable that calls a static WipeState operation on its target: mode 0 runs drain, and any other
 * mode runs flush.
 */
package app.core;

public final class DispatchRunnable2 implements Runnable {
    public final int mode;
    public final WipeState target;

    public DispatchRunnable2(WipeState wipeState, int i) {
        this.mode = i;
        this.target = wipeState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                WipeState.drain(this.target);
                return;
            default:
                WipeState.flush(this.target);
                return;
        }
    }
}
