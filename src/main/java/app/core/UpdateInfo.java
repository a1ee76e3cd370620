package app.core;

/**
 * What the store reports about an update of this app: status is its availability (1 none, 2
 * available, 3 in progress), code its install status (2 downloading, 11 downloaded), with the
 * store screens that start an update.
 */
public final class UpdateInfo extends ResolutionRequest {
    public final String packageName;
    public final int versionCode;
    public final int status;
    public final int code;
    public final boolean immediateAllowed;
    public final boolean flexibleAllowed;

    public UpdateInfo(String packageName, int versionCode, int status, int code, boolean immediateAllowed, boolean flexibleAllowed) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.status = status;
        this.code = code;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    /** Whether an update of the type is allowed: 0 flexible, 1 immediate. */
    public boolean has(int updateType) {
        return updateType == 1 ? immediateAllowed : flexibleAllowed;
    }
}
