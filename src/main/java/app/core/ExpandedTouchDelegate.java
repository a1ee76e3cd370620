/*
 * Forwards touches from a parent area to a delegate view, keeping separate rectangles for the
 * touch area and for where the delegate sits. A down inside bounds sets pressed. Moves, ups and
 * cancels are forwarded only while pressed, and leaving the slop-enlarged bounds clears hit
 * without stopping forwarding. Before dispatch, coordinates are rewritten into the delegate's own
 * space.
 */
package app.core;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class ExpandedTouchDelegate extends TouchDelegate {
    public final int touchSlop;
    public final Rect bounds, slopBounds, delegateBounds;
    public final View delegateView;
    public boolean pressed;

    public ExpandedTouchDelegate(Rect bounds, Rect delegateBounds, View delegateView) {
        super(bounds, delegateView);
        
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();

        this.bounds = new Rect();
        this.slopBounds = new Rect();
        this.delegateBounds = new Rect();

        this.bounds.set(bounds);
        this.slopBounds.set(bounds);
        // Negative insets grow the rectangle outward. With a slop of 8 px, bounds (0,0,100,50)
        // become (-8,-8,108,58), so small finger drift keeps the gesture in range.
        this.slopBounds.inset(-touchSlop, -touchSlop);
        this.delegateBounds.set(delegateBounds);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hit = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        boolean sendToDelegate = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.bounds.contains(x, y)) {
                    this.pressed = true;
                } else {
                    hit = false;
                }
                sendToDelegate = hit;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Only a gesture whose down landed inside bounds gets its later events forwarded.
                sendToDelegate = this.pressed;
                if (sendToDelegate && !this.slopBounds.contains(x, y)) {
                    hit = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = this.pressed;
                this.pressed = false;
                break;
        }
        // An event that is not forwarded returns false, so the parent handles it as usual.
        if (!sendToDelegate) {
            return sendToDelegate;
        } else {
            View delegate = this.delegateView;
            Rect delegateBounds = this.delegateBounds;
            // Within the slop area but outside the delegate, the event is centred on the delegate.
            if (!hit || delegateBounds.contains(x, y)) {
                // The event is shifted by the delegate's top-left corner. A touch at (30,20) with
                // delegate bounds starting at (10,5) arrives as (20,15).
                event.setLocation((float) (x - delegateBounds.left), (float) (y - delegateBounds.top));
            } else {
                event.setLocation((float) (delegate.getWidth() / 2), (float) (delegate.getHeight() / 2));
            }
            return delegate.dispatchTouchEvent(event);
        }
    }
}
