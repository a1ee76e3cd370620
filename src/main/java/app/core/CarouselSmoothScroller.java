/*
 * Smooth scroller with two behaviors picked by mode, each of which casts owner to a different
 * type. Mode 0 expects a CarouselLayoutManager: it returns zero from both make-visible distance
 * methods and takes the scroll vector from that layout manager. Mode 1 expects a ScrollRequest: it
 * scrolls faster and places the target using the request's own distance calculation. Any other
 * mode passes every override to SmoothScrollerBase.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends SmoothScrollerBase {
    public final Object owner;
    public final int mode;
    public CarouselSmoothScroller(Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int calculateDxToMakeVisible(View view, int i) {
        switch (mode) {
            // The getClass call throws if owner is null, and the cast throws if owner is not a
            // CarouselLayoutManager. Returning 0 adds no extra horizontal distance once the target
            // view is laid out.
            case 0: ((CarouselLayoutManager) owner).getClass();
                return 0;
            default: return super.calculateDxToMakeVisible(view, i);
        }
    }

    @Override
    public int calculateDyToMakeVisible(View view, int i) {
        switch (mode) {
            case 0: ((CarouselLayoutManager) owner).getClass();
                return 0;
            default: return super.calculateDyToMakeVisible(view, i);
        }
    }

    @Override
    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        switch (mode) {
            // Worked example: at 160 dpi this gives 0.625 per pixel and at 480 dpi about 0.208, so
            // the value shrinks as screen density rises.
            case 1: return 100.0f / displayMetrics.densityDpi;
            default: return super.calculateSpeedPerPixel(displayMetrics);
        }
    }

    @Override
    public int calculateTimeForDeceleration(int i) {
        switch (mode) {
            case 1: return Math.min(100, super.calculateTimeForDeceleration(i));
            default: return super.calculateTimeForDeceleration(i);
        }
    }

    @Override
    public PointF computeScrollVectorForPosition(int i) {
        switch (mode) {
            case 0: return ((CarouselLayoutManager) owner).a(i);
            default: return super.computeScrollVectorForPosition(i);
        }
    }

    @Override
    public void onTargetFound(View view, ScrollAction action) {
        switch (mode) {
            case 1: ScrollRequest request = (ScrollRequest) owner;
                int[] distances = request.calculateDistance(request.recyclerView.getLayoutManager(), view);
                int dx = distances[0];
                int dy = distances[1];
                // The larger of the two axis distances drives the timing, and in mode 1
                // calculateTimeForDeceleration is capped at 100. For example, a value of 100 gives
                // ceil(100 / 0.3356) = 298, which is the largest possible time.
                int time = (int) Math.ceil((double) calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
                // When time comes out as 0, action is left unchanged.
                if (time > 0 ) {
                    DecelerateInterpolator interpolator = this.decelerateInterpolator;
                    action.dx = dx;
                    action.dy = dy;
                    action.duration = time;
                    action.interpolator = interpolator;
                    action.changed = true;
                }
                break;
            default: super.onTargetFound(view, action);
        }
    }
}
