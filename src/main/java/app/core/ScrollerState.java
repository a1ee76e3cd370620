package app.core;

/**
 * The ramp of an edge auto-scroll: it speeds up from startTime, and after endTime slows to a stop
 * within settleDelay. direction is -1 up, 1 down, 0 none.
 */
public final class ScrollerState {
    public long startTime;
    public long endTime = -1L;
    public long lastTime;
    public float stopValue;
    public int settleDelay = 500;
    public int rampUpDuration = 500;
    public float scale = 1f;
    public int direction;

    /** The ramp value at time: 0..0.5 while ramping up, then towards 1 while settling. */
    public float interpolate(long time) {
        if (time < startTime) return 0f;
        if (endTime < 0 || time < endTime) {
            return 0.5f * Math.max(0f, Math.min(1f, (time - startTime) / (float) rampUpDuration));
        }
        return (1f - stopValue) + stopValue * Math.max(0f, Math.min(1f, (time - endTime) / (float) settleDelay));
    }
}
