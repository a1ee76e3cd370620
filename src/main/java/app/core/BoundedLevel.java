/*
 * Holds two levels that must each lie in 0 to 10 inclusive. For example, (pos, 10, 0) is accepted,
 * but 11 or -1 in either slot makes the constructor throw the exception from getInstance().
 */
package app.core;

public final class BoundedLevel extends BaseRange {
    public final int primary;
    public final int secondary;

    public BoundedLevel(int position, int primary, int secondary) throws PreallocatedCancellationException {
        super(position);
        if (primary >= 0 && primary <= 10) {
            if (secondary >= 0 && secondary <= 10) {
                this.primary = primary;
                this.secondary = secondary;
            } else {
                throw PreallocatedCancellationException.getInstance();
            }
        } else {
            throw PreallocatedCancellationException.getInstance();
        }
    }
}
