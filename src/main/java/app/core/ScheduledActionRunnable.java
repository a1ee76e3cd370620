/*
 * Runnable that dispatches on its action code: 0 calls target.update(false), and any other value
 * calls target.reset().
 */
package app.core;

public final class ScheduledActionRunnable implements Runnable {
    public final int action;
    public final ScheduleTarget target;

    public ScheduledActionRunnable(ScheduleTarget scheduleTarget, int i) {
        this.action = i;
        this.target = scheduleTarget;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.update(false);
                return;
            default:
                this.target.reset();
                return;
        }
    }
}
