/*
 * Full-screen tutorial overlay. It dims the window, cuts an outlined rounded hole around a target
 * view, and places an inflated card (title, body, step counter, back and next buttons) beside that
 * hole. show attaches it to the activity's decor view, and dismiss removes it. onLayout maps the
 * target into overlay coordinates to build highlightRect and positions the card. onDraw paints
 * using highlightRect and progress, which startAnimation drives from 0 to 1. Button clicks go to
 * DelegatingClickListener with indices 0 and 1; listener is only stored here.
 */
package app.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.du.dtc.bike.R;

public final class TutorialOverlay extends FrameLayout {
    public final TextView bodyView;
    public final View cardView;
    /**
     * Null means no hole: onDraw dims the whole view and onLayout centres the card.
     */
    public RectF highlightRect = null;
    public ValueAnimator animator;
    public TutorialListener listener;
    /**
     * Fraction from 0 to 1 that scales both the dim and the outline alpha in onDraw.
     */
    public float progress = 0f;
    public final Paint dimPaint;
    public final Paint clearPaint;
    public final Paint strokePaint;
    public final Button backButton;
    public final Button nextButton;
    /**
     * Registered only while attached; see onAttachedToWindow and onDetachedFromWindow.
     */
    public final LayoutCallback layoutListener = new LayoutCallback(4, this);
    /**
     * When non-null, each layout pass recomputes highlightRect from this view's screen position.
     */
    public View targetView = null;
    public final TextView stepView;
    public final TextView titleView;

    public TutorialOverlay(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns on the dim and highlight drawing.
        setWillNotDraw(false);
        // The hardware layer makes the CLEAR paint erase pixels only in this view's offscreen
        // layer, so content underneath shows through the hole.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.dimPaint = new Paint();
        this.dimPaint.setColor(0xDD000000);
        this.dimPaint.setStyle(Paint.Style.FILL);
        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(0xFF00E5FF);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(3.0f);
        this.strokePaint.setAntiAlias(true);
        // Inflated with attachToRoot false and added explicitly at the end of the constructor.
        this.cardView = LayoutInflater.from(getContext()).inflate(R.layout.view_tutorial_card, (ViewGroup) this, false);
        this.titleView = (TextView) this.cardView.findViewById(R.id.tv_tutorial_title);
        this.bodyView = (TextView) this.cardView.findViewById(R.id.tv_tutorial_body);
        this.stepView = (TextView) this.cardView.findViewById(R.id.tv_tutorial_step);
        this.backButton = (Button) this.cardView.findViewById(R.id.btn_tutorial_back);
        this.nextButton = (Button) this.cardView.findViewById(R.id.btn_tutorial_next);
        this.backButton.setOnClickListener(new DelegatingClickListener(this, 0));
        this.nextButton.setOnClickListener(new DelegatingClickListener(this, 1));
        addView(this.cardView);
    }

    public final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 gives 33.
        return Math.round(((float) dp) * getResources().getDisplayMetrics().density);
    }

    /**
     * Cancels any running animator so only one runs, then restarts from 0 for a 300 ms
     * decelerating fade-in.
     */
    public final void startAnimation() {
        if (this.animator != null) {
            this.animator.cancel();
        }
        this.progress = 0f;
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        this.animator.setDuration(300);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.animator.addUpdateListener(new AnimationUpdateListener(1, this));
        this.animator.start();
    }

    public final void bindContent(String title, String body, int step, boolean hasBack, String nextLabel) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
        if (this.bodyView != null) {
            // The body is parsed as HTML, so markup in it becomes styled text.
            Spanned parsed = HtmlText.parseHtml(body, 63);
            this.bodyView.setText(parsed);
        }
        if (this.stepView != null) {
            // The label always shows a total of 3, whatever step is passed.
            this.stepView.setText(new StringBuilder().append("Bước ").append(step).append(" / 3").toString());
        }
        if (this.backButton != null) {
            this.backButton.setVisibility(hasBack ? View.VISIBLE : View.GONE);
        }
        if (this.nextButton != null) {
            this.nextButton.setText(nextLabel);
        }
    }

    public final void dismiss() {
        // Removing the view from its parent triggers onDetachedFromWindow, which unregisters the
        // layout listener.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (this.animator != null) {
            this.animator.cancel();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch that reaches the overlay stops taps, including those inside the
        // hole, from passing to views beneath it.
        return true;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // 221 equals the 0xDD alpha in dimPaint's colour, so progress 1 restores the full dim and
        // 0.5 gives 110.
        this.dimPaint.setAlpha((int) (this.progress * 221.0f));
        canvas.drawRect(0.0f, 0.0f, (float) w, (float) h, this.dimPaint);
        if (this.highlightRect != null) {
            float radius = (float) dpToPx(12);
            // Drawn after the dim rectangle so CLEAR erases the dim inside the rounded shape; the
            // outline is then stroked on its edge.
            canvas.drawRoundRect(this.highlightRect, radius, radius, this.clearPaint);
            this.strokePaint.setAlpha((int) (this.progress * 255.0f));
            canvas.drawRoundRect(this.highlightRect, radius, radius, this.strokePaint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        if (this.cardView != null) {
            if (this.targetView != null) {
                int[] targetLoc = new int[2];
                this.targetView.getLocationOnScreen(targetLoc);
                int[] parentLoc = new int[2];
                getLocationOnScreen(parentLoc);
                // Subtracting the two screen positions converts the target into this view's
                // coordinates, which the canvas uses.
                int absX = targetLoc[0] - parentLoc[0];
                int absY = targetLoc[1] - parentLoc[1];
                int pad = dpToPx(12);
                this.highlightRect = new RectF((float) (absX - pad), (float) (absY - pad), (float) (absX + this.targetView.getWidth() + pad), (float) (absY + this.targetView.getHeight() + pad));
            }
            // The card width is the view width minus 16 dp on each side, capped at 340 dp. The
            // first measure uses an exact width and an unspecified height to learn the card's
            // natural height.
            int maxCardW = Math.min(w - dpToPx(32), dpToPx(340));
            this.cardView.measure(MeasureSpec.makeMeasureSpec(maxCardW, 1073741824), MeasureSpec.makeMeasureSpec(0, 0));
            int cardH = this.cardView.getMeasuredHeight();
            int margin = dpToPx(16);
            int minHeight = dpToPx(150);
            int maxAvailHeight = h - (margin * 2);
            int finalCardW = maxCardW;
            int finalCardH;
            int finalCardY;
            // Without a target the card is centred vertically, at least 150 dp tall but limited to
            // the space inside the margins.
            if (this.highlightRect == null) {
                finalCardH = Math.max(minHeight, Math.min(cardH, maxAvailHeight));
                finalCardY = (h - finalCardH) / 2;
            } else {
                int roomBelow = (h - ((int) this.highlightRect.bottom)) - (margin * 2);
                int roomAbove = ((int) this.highlightRect.top) - (margin * 2);
                int desiredY = ((int) this.highlightRect.bottom) + margin;
                int desiredH = cardH;
                // The card goes below the hole if it fits, otherwise above if it fits there,
                // otherwise on the roomier side, shrunk to that room but no smaller than 150 dp.
                // Example at density 1, h 2000, hole top 1300, bottom 1500, card 600: roomBelow is
                // 468 and roomAbove 1268, so y = 1300 - 600 - 16 = 684.
                if (cardH > roomBelow) {
                    if (cardH <= roomAbove) {
                        desiredY = ((int) this.highlightRect.top) - cardH - margin;
                    } else if (roomBelow >= roomAbove) {
                        desiredH = Math.max(minHeight, Math.min(cardH, roomBelow));
                    } else {
                        desiredY = ((int) this.highlightRect.top) - cardH - margin;
                        desiredH = Math.max(minHeight, Math.min(cardH, roomAbove));
                    }
                }
                // The final clamp keeps the card inside the margins: height at most h minus 32 dp,
                // and y between the top margin and the lowest position that still fits.
                finalCardH = Math.min(desiredH, maxAvailHeight);
                finalCardY = Math.max(margin, Math.min(desiredY, h - finalCardH - margin));
            }
            this.cardView.measure(MeasureSpec.makeMeasureSpec(finalCardW, 1073741824), MeasureSpec.makeMeasureSpec(finalCardH, 1073741824));
            // The card is centred horizontally.
            this.cardView.layout((w - finalCardW) / 2, finalCardY, ((w - finalCardW) / 2) + finalCardW, finalCardY + finalCardH);
        }
    }

    /**
     * Match-parent params (-1) make the overlay cover the whole decor view, above the activity's
     * content.
     */
    public final void show(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }
}
