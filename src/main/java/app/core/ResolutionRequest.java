package app.core;

import android.app.PendingIntent;
import android.util.SparseArray;

/** The store screens that carry out an update, by update type; pending once one was launched. */
public class ResolutionRequest {
    public final SparseArray<PendingIntent> resolutions = new SparseArray<>();
    public boolean pending;

    public PendingIntent getResolution(ResolutionResult result) {
        return resolutions.get(result.updateType);
    }
}
