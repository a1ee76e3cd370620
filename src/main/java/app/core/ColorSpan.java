/*
 * Replaces its characters with the same text drawn on a rounded chip. getSize reserves the text
 * width plus horizontal padding on both sides, and draw paints a filled box, then an outlined box
 * over the same area, then the text inset by the left padding.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/** Draws its text as a chip: a rounded box filled with one colour and outlined with another. */
public final class ColorSpan extends ReplacementSpan {
    public final int backgroundColor;
    public final int strokeColor;
    public final float paddingVertical;
    public final float cornerRadius;
    public final float paddingHorizontal;

    public ColorSpan(int backgroundColor, int strokeColor, float paddingVertical, float cornerRadius, float paddingHorizontal) {
        this.backgroundColor = backgroundColor;
        this.strokeColor = strokeColor;
        this.paddingVertical = paddingVertical;
        this.cornerRadius = cornerRadius;
        this.paddingHorizontal = paddingHorizontal;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text measuring 40 px with paddingHorizontal 8 reserves round(40 + 16) = 56 px;
        // the font metrics are not changed, so the chip does not alter the line height.
        return Math.round(paint.measureText(text, start, end) + 2 * paddingHorizontal);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The box runs from ascent to descent around the baseline y, grown by half of
        // paddingVertical above and below, so paddingVertical is the total extra height.
        RectF box = new RectF(x, y + metrics.ascent - paddingVertical / 2, x + paint.measureText(text, start, end) + 2 * paddingHorizontal,
                y + metrics.descent + paddingVertical / 2);
        // The shared paint's colour and style are saved here and restored after the boxes, so the
        // text and any later spans draw with the caller's settings.
        int textColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, paint);
        paint.setStyle(style);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + paddingHorizontal, y, paint);
    }
}
