/*
 * Holds gesture-tracking state: pointer id and start coordinates begin at -1, meaning none yet.
 * Two NavigationAction buffers are built with 13. The velocity fields start empty.
 */
package app.core;

import android.content.Context;
import android.view.VelocityTracker;

public final class SwipeTracker {
    public final Context context;
    public final ActivityRef callbacks;
    public final NavigationAction pointsHistory;
    public final NavigationAction recentPoints;
    public int activePointerId;
    public int initialX;
    public int initialY;
    public final int[] minMax;
    public float currentVelocity;
    public VelocityTracker velocityTracker;

    public SwipeTracker(Context ctx, ActivityRef callbacks) {
        NavigationAction pointsHistory = new NavigationAction(13);
        NavigationAction recentPoints = new NavigationAction(13);

        activePointerId = -1;
        initialX = -1;
        initialY = -1;

        // The min slot starts at Integer.MAX_VALUE and the max slot at 0, so any real value below
        // MAX_VALUE can replace the min.
        minMax = new int[]{Integer.MAX_VALUE, 0};

        this.context = ctx;
        this.callbacks = callbacks;
        this.pointsHistory = pointsHistory;
        this.recentPoints = recentPoints;
    }
}
