/*
 * Renders the labels and vertical grid lines of a horizontal chart axis. When zoomed in,
 * adjustRange narrows the value range to what the viewport shows. computeTicks then measures the
 * axis label and stores its height on the axis. drawLabels and drawGridLines each map axis values
 * to pixel positions through the transformer and draw only within the viewport, reusing shared
 * paints, the path and the clip rectangle.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public final class LabelAxisRenderer extends AxisRendererBase {
   public ExtendedState axis;
   public Path path;
   public float[] tickPositions;
   public RectF clipBounds;
   public float[] tickValues;

   public LabelAxisRenderer(Viewport viewport, PointTransformer transformer, BaseState axisConfig) {
      super(viewport, transformer, axisConfig);
   }

   @Override
   public final void computeTicks(float min, float max) {
      super.computeTicks(min, max);
      ExtendedState axis = this.axis;
      String label = axis.getLabel();
      Paint paint = this.fillPaint;
      paint.setTypeface(null);
      paint.setTextSize(axis.textSize);
      PooledSize labelSize = ChartUtils.measure(paint, label);
      float labelWidth = labelSize.width;
      // Height is measured on "Q" rather than on the label text itself.
      float labelHeight = ChartUtils.measureHeight(paint, "Q");
      // With angle 0 the rotated box equals the measured width and height, so labelRotatedHeight
      // is just the rounded label height.
      double angle = 0.0F;
      float widthCos = Math.abs((float)Math.cos(angle) * labelWidth);
      float heightSin = Math.abs((float)Math.sin(angle) * labelHeight);
      float widthSin = Math.abs((float)Math.sin(angle) * labelWidth);
      float heightCos = Math.abs((float)Math.cos(angle) * labelHeight);
      PooledSize rotatedSize = (PooledSize) PooledSize.POOL.acquire();
      rotatedSize.width = heightSin + widthCos;
      rotatedSize.height = heightCos + widthSin;
      Math.round(labelWidth);
      Math.round(labelHeight);
      Math.round(rotatedSize.width);
      axis.labelRotatedHeight = Math.round(rotatedSize.height);
      PooledSize.POOL.release(rotatedSize);
      PooledSize.POOL.release(labelSize);
   }

   public final void drawLabels(Canvas canvas, float position, PooledPoint anchor) {
      ExtendedState axis = this.axis;
      // Pairs of floats: each value goes into the x slot and the y slot stays 0, so only x is read
      // after transformAll.
      int size = axis.count * 2;
      float[] positions = new float[size];

      for (int j = 0; j < size; j += 2) {
         positions[j] = axis.values[j / 2];
      }

      this.transformer.transformAll(positions);

      for (int j = 0; j < size; j += 2) {
         float x = positions[j];
         Viewport viewport = this.viewport;
         if (viewport.isInsideX(x)) {
            AxisLabelFormatter formatter = axis.getFormatter();
            float[] values = axis.values;
            int index = j / 2;
            String label = formatter.format(values[index]);
            boolean active = axis.active;
            Paint paint = this.fillPaint;
            if (active) {
               int count = axis.count;
               // With more than one label, the last one is handled here; a single label falls
               // through to the j == 0 case and is shifted right.
               if (index == count - 1 && count > 1) {
                  DisplayMetrics metrics = ChartUtils.displayMetrics;
                  float labelWidth = (int)paint.measureText(label);
                  float chartWidth = viewport.chartWidth;
                  // Keep the last label inside the chart
                  if (labelWidth > (chartWidth - viewport.contentRect.right) * 2.0F && x + labelWidth > chartWidth) {
                     x -= labelWidth / 2.0F;
                  }
               } else if (j == 0) {
                  DisplayMetrics metrics = ChartUtils.displayMetrics;
                  // The first label moves right by half its width, for example 40 px for an 80 px
                  // label.
                  x += (int)paint.measureText(label) / 2.0F;
               }
            }

            Paint.FontMetrics fontMetrics = ChartUtils.sharedFontMetrics;
            float lineHeight = paint.getFontMetrics(fontMetrics);
            int length = label.length();
            Rect bounds = ChartUtils.boundsCache;
            paint.getTextBounds(label, 0, length, bounds);
            // The offsets place the text's left bound at x and its ascent line at position. The
            // anchor then shifts the text by a fraction of its width and line height, so anchor
            // (0.5, 1) centers it on x and raises it one line.
            float offsetX = 0.0F - bounds.left;
            float offsetY = -fontMetrics.ascent + 0.0F;
            Paint.Align align = paint.getTextAlign();
            // Alignment is forced to LEFT for the offset math and restored after drawing, since
            // the paint is shared.
            paint.setTextAlign(Paint.Align.LEFT);
            if (anchor.x != 0.0F || anchor.y != 0.0F) {
               offsetX -= bounds.width() * anchor.x;
               offsetY -= lineHeight * anchor.y;
            }

            canvas.drawText(label, offsetX + x, offsetY + position, paint);
            paint.setTextAlign(align);
         }
      }
   }

   public final void drawGridLines(Canvas canvas) {
      ExtendedState axis = this.axis;
      if (axis.gridEnabled) {
         if (axis.enabled) {
            int saveCount = canvas.save();
            RectF clip = this.clipBounds;
            Viewport viewport = this.viewport;
            clip.set(viewport.contentRect);
            BaseState axisConfig = this.axisConfig;
            // The clip is widened by the grid width on each side, so lines on the content edges
            // are drawn whole.
            clip.inset(-axisConfig.gridWidth, 0.0F);
            canvas.clipRect(clip);
            if (this.tickPositions.length != axisConfig.count * 2) {
               this.tickPositions = new float[axis.count * 2];
            }

            float[] positions = this.tickPositions;

            for (int j = 0; j < positions.length; j += 2) {
               positions[j] = axis.values[j / 2];
               // Both slots get the value, but only the transformed x is used, drawing each line
               // from the content bottom to its top.
               positions[j + 1] = axis.values[j / 2];
            }

            this.transformer.transformAll(positions);
            Paint gridPaint = this.gridPaint;
            gridPaint.setColor(axis.gridColor);
            gridPaint.setStrokeWidth(axis.gridWidth);
            gridPaint.setPathEffect(null);
            Path path = this.path;
            path.reset();

            for (int j = 0; j < positions.length; j += 2) {
               float x = positions[j];
               float y = positions[j + 1];
               path.moveTo(x, viewport.contentRect.bottom);
               path.lineTo(x, viewport.contentRect.top);
               canvas.drawPath(path, gridPaint);
               path.reset();
            }

            canvas.restoreToCount(saveCount);
         }
      }
   }

   @Override
   public final void adjustRange(float min, float max) {
      Viewport viewport = this.viewport;
      if (viewport.contentRect.width() > 10.0F) {
         float scaleX = viewport.scaleX;
         float minScaleX = viewport.minScaleX;
         boolean fullyZoomedOut;
         // Counts as fully zoomed out when scaleX is not above minScaleX and minScaleX is at most
         // 1; any other case uses the visible range.
         if (!(scaleX > minScaleX) && !(minScaleX > 1.0F)) {
            fullyZoomedOut = true;
         } else {
            fullyZoomedOut = false;
         }

         if (!fullyZoomedOut) {
            // The data x values at the content's left and right edges replace min and max, so
            // ticks cover only the visible span; both pooled points are released afterward.
            float left = viewport.contentRect.left;
            float top = viewport.contentRect.top;
            PointTransformer transformer = this.transformer;
            PooledPointD leftPoint = (PooledPointD) PooledPointD.POOL.acquire();
            leftPoint.x = 0.0;
            leftPoint.y = 0.0;
            transformer.transform(left, top, leftPoint);
            float right = viewport.contentRect.right;
            float rightTop = viewport.contentRect.top;
            PooledPointD rightPoint = (PooledPointD) PooledPointD.POOL.acquire();
            rightPoint.x = 0.0;
            rightPoint.y = 0.0;
            transformer.transform(right, rightTop, rightPoint);
            min = (float) leftPoint.x;
            max = (float) rightPoint.x;
            PooledPointD.POOL.release(leftPoint);
            PooledPointD.POOL.release(rightPoint);
         }
      }

      this.computeTicks(min, max);
   }
}
