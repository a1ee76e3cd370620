package app.core;

/** Running mean of the samples added since the last reset. */
public final class RunningStat {
    public double sum;
    public int samples;

    public void add(double value) {
        sum += value;
        samples++;
    }

    public double value() {
        return samples == 0 ? 0.0 : sum / samples;
    }

    public void reset() {
        sum = 0.0;
        samples = 0;
    }
}
