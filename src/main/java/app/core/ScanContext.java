package app.core;

import android.app.Activity;

/** The scanning screen: whether it returns the frame image, and how it ends the scan. */
public final class ScanContext {
    public final Activity activity;
    public final boolean returnImagePath;

    public ScanContext(Activity activity, boolean returnImagePath) {
        this.activity = activity;
        this.returnImagePath = returnImagePath;
    }

    /** Closes the scanning screen; its result has been set. */
    public void finishScan() {
        activity.finish();
    }
}
