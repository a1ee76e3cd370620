/*
 * Wraps another BikeHelper so that the loader's thread pool is shut down exactly when a load
 * result arrives. Both success and failure are forwarded to the wrapped callback first, then the
 * pool stops. The remaining overrides only throw. Callers that use this object as a loader
 * callback must therefore call only onLoaded and onLoadFailed.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Passes the result of loading the emoji metadata on to the waiting callback, then stops the
 * loader's thread pool. Only the loader-callback members of BikeHelper apply; the others are
 * not part of a loader callback and fail as abstract.
 */
public final class LoaderCallback extends BikeHelper {
    /**
     * Receives every load result, success or failure.
     */
    public final BikeHelper callback;
    /**
     * Owned by this wrapper from construction on: it is shut down after the first result of either
     * kind.
     */
    public final ThreadPoolExecutor executor;

    public LoaderCallback(BikeHelper callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(BikeLogDaoImpl metadata) {
        // The finally block stops the pool even when the wrapped callback throws. That exception
        // still propagates to the caller.
        try {
            callback.onLoaded(metadata);
        } finally {
            // shutdown() lets tasks already queued finish but accepts no new ones.
            executor.shutdown();
        }
    }

    @Override
    public void onLoadFailed(Throwable throwable) {
        // Same order as onLoaded: forward first, then shut down, whatever the callback does.
        try {
            callback.onLoadFailed(throwable);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // AbstractMethodError is an Error, not an Exception, so a catch (Exception) in a caller
        // does not stop it.
        throw new AbstractMethodError("tryCaptureView");
    }

    @Override
    public int getExpandedOffset() {
        throw new AbstractMethodError("getExpandedOffset");
    }

    @Override
    public void updateSiblingLayoutParams(ViewGroup.MarginLayoutParams params, int start, int end) {
        throw new AbstractMethodError("updateSiblingLayoutParams");
    }

    @Override
    public int getHiddenOffset() {
        throw new AbstractMethodError("getHiddenOffset");
    }

    @Override
    public int getMinViewPosition() {
        throw new AbstractMethodError("getMinViewPosition");
    }

    @Override
    public int getMaxViewPosition() {
        throw new AbstractMethodError("getMaxViewPosition");
    }

    @Override
    public int getOuterEdge(View view) {
        throw new AbstractMethodError("getOuterEdge");
    }

    @Override
    public int getParentInnerEdge(ViewGroup parent) {
        throw new AbstractMethodError("getParentInnerEdge");
    }

    @Override
    public int getSheetEdge() {
        throw new AbstractMethodError("getSheetEdge");
    }

    @Override
    public boolean isReleasedCloseToInnerEdge(float velocity) {
        throw new AbstractMethodError("isReleasedCloseToInnerEdge");
    }

    @Override
    public boolean isPastHideThreshold(View view) {
        throw new AbstractMethodError("isPastHideThreshold");
    }

    @Override
    public boolean isSwipeSignificant(float velocityX, float velocityY) {
        throw new AbstractMethodError("isSwipeSignificant");
    }

    @Override
    public int getSiblingMargin(ViewGroup.MarginLayoutParams params) {
        throw new AbstractMethodError("getSiblingMargin");
    }

    @Override
    public float calculateSlideOffset(int position) {
        throw new AbstractMethodError("calculateSlideOffset");
    }

    /**
     * The future-state members from here on throw in the same way as the view-drag ones above.
     */
    @Override
    public boolean casListeners(FutureBase future, FutureListener expect, FutureListener update) {
        throw new AbstractMethodError("casListeners");
    }

    @Override
    public boolean casValue(FutureBase future, Object expect, Object update) {
        throw new AbstractMethodError("casValue");
    }

    @Override
    public boolean casWaiters(FutureBase future, FutureWaiter expect, FutureWaiter update) {
        throw new AbstractMethodError("casWaiters");
    }

    @Override
    public void onViewDragStateChanged(int state) {
        throw new AbstractMethodError("onViewDragStateChanged");
    }

    @Override
    public void onViewPositionChanged(View view, int left, int top) {
        throw new AbstractMethodError("onViewPositionChanged");
    }

    @Override
    public void onViewReleased(View view, float velocityX, float velocityY) {
        throw new AbstractMethodError("onViewReleased");
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left) {
        throw new AbstractMethodError("clampViewPositionHorizontal");
    }

    @Override
    public int clampViewPositionVertical(View child, int top) {
        throw new AbstractMethodError("clampViewPositionVertical");
    }

    /**
     * Like the other waiter members, this throws at once without touching the waiter.
     */
    @Override
    public void putNext(FutureWaiter waiter, FutureWaiter next) {
        throw new AbstractMethodError("putNext");
    }

    @Override
    public void putThread(FutureWaiter waiter, Thread thread) {
        throw new AbstractMethodError("putThread");
    }

    @Override
    public boolean shouldHide(View view, float velocity) {
        // The last of the throwing overrides. Only the two loader methods above do any work.
        throw new AbstractMethodError("shouldHide");
    }
}
