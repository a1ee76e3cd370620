// Stands in for androidx.work.Constraints (work-runtime): callers read the R8-renamed field a_3,
// the required network type as enum ordinal + 1 (1 = NOT_REQUIRED, 4 = NOT_ROAMING).
package androidx.work;

public final class Constraints {
    public static final Constraints NONE = new Constraints(1);

    public final int a_3;

    public Constraints(int requiredNetworkType) {
        this.a_3 = requiredNetworkType;
    }
}
