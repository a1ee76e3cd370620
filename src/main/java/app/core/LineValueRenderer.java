/*
 * Draws value labels above the points of each visible line data set, and fills the area between a
 * line path and its fill line. For each data set, draw finds the visible index range, maps the
 * entries into a reused buffer of chart coordinates, and converts them to pixels with the
 * transformer's value, touch and offset matrices. It then writes a formatted label above each
 * point that lies inside the content area. drawFill closes an already built line path down to the
 * fill line and paints the enclosed region.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LineValueRenderer extends BasePainter {
    public Canvas cacheCanvas;
    public Bitmap.Config cacheConfig;
    public LineDataProvider dataProvider;
    public PrefetchRecord dataRange;
    public Path highlightPath;
    public Paint valuePaint;
    public Path areaPath;
    public Path linePath;
    public float[] pointBuffer;
    public HashMap renderCache;
    public Path tempPath;
    public float[] valueBuffer;
    public WeakReference viewRef;

    public LineValueRenderer(Viewport viewport) {
        super(viewport);
    }

    @Override
    public final void draw(Canvas canvas) {
        LineDataProvider lineDataProvider = this.dataProvider;
        float entryCount = lineDataProvider.getData().getEntryCount();
        float maxVisibleCount = lineDataProvider.getMaxVisibleCount();
        Viewport viewport = this.viewport;
        // Labels are drawn only when the data is sparse enough for the current zoom: for example,
        // 100 entries with 50 maximum visible points need a horizontal scale above 2.
        if (entryCount < maxVisibleCount * viewport.scaleX) {
            List dataSets = lineDataProvider.getLineData().dataSets;
            for (int setIndex = 0; setIndex < dataSets.size(); setIndex++) {
                ChartData dataSet = (ChartData) dataSets.get(setIndex);
                if (dataSet.visible && (dataSet.drawValues || dataSet.drawIcons) && dataSet.entries.size() >= 1) {
                    Paint paint = this.textPaint;
                    paint.setTypeface(null);
                    paint.setTextSize(dataSet.valueTextSize);
                    int axisDependency = dataSet.axisDependency;
                    PointTransformer transformer = ((DataBufferProvider) lineDataProvider).getTransformer(axisDependency);
                    float offset = 1.75f * dataSet.circleRadius;
                    // With a circle radius of 4, the offset is 7 pixels when circles are drawn and
                    // 3 when they are not.
                    int valueOffset = dataSet.drawCircles ? (int) offset : (int) (offset / 2.0f);
                    PrefetchRecord prefetchRecord = this.dataRange;
                    prefetchRecord.computeVisibleRange(lineDataProvider, dataSet);
                    this.tickModel.getClass();
                    // The range is inclusive, so minIndex 10 and maxIndex 14 give 5 points.
                    int pointCount = (int) ((1.0f * (prefetchRecord.maxIndex - prefetchRecord.minIndex)) + 1.0f);
                    float[] points = (float[]) transformer.valuePoints;
                    int bufferSize = pointCount * 2;
                    // The transformer's buffer is reused across calls and replaced only when its
                    // size no longer matches two floats per point.
                    if (points.length != bufferSize) {
                        float[] resized = new float[bufferSize];
                        transformer.valuePoints = resized;
                        points = resized;
                    }
                    for (int i = 0; i < bufferSize; i += 2) {
                        ChartEntry entry = dataSet.getEntry((i / 2) + prefetchRecord.minIndex);
                        // Missing entries are kept as (0, 0) so that each pair stays aligned with
                        // its entry index.
                        if (entry != null) {
                            points[i] = entry.x;
                            points[i + 1] = entry.y * 1.0f;
                        } else {
                            points[i] = 0.0f;
                            points[i + 1] = 0.0f;
                        }
                    }
                    Matrix matrix = (Matrix) transformer.combinedMatrix;
                    // The combined matrix is rebuilt each time from value, then touch, then
                    // offset, so it reflects the current zoom and pan.
                    matrix.set((Matrix) transformer.valueMatrix);
                    Viewport transformerViewport = (Viewport) transformer.viewport;
                    matrix.postConcat(transformerViewport.touchMatrix);
                    matrix.postConcat((Matrix) transformer.offsetMatrix);
                    matrix.mapPoints(points);
                    ValueFormatter formatter = dataSet.valueFormatter;
                    if (formatter == null) {
                        formatter = ChartUtils.DEFAULT_FORMATTER;
                    }
                    // The pooled point must go back to the pool after the loop, which the release
                    // below does.
                    PooledPoint pooledPoint = (PooledPoint) PooledPoint.POOL.acquire();
                    PooledPoint labelOffset = dataSet.labelOffset;
                    pooledPoint.x = labelOffset.x;
                    pooledPoint.y = labelOffset.y;
                    pooledPoint.x = ChartUtils.dpToPx(pooledPoint.x);
                    pooledPoint.y = ChartUtils.dpToPx(pooledPoint.y);
                    for (int i = 0; i < points.length; i += 2) {
                        float x = points[i];
                        float y = points[i + 1];
                        // Scanning stops at the first point past the right edge, which relies on
                        // the points being in increasing x order.
                        if (!viewport.isInBoundsRight(x)) {
                            break;
                        }
                        if (viewport.isInBoundsLeft(x)) {
                            RectF contentRect = viewport.contentRect;
                            // The bottom edge is compared against y truncated to two decimal
                            // places, so a value that is a tiny fraction past the bottom still
                            // passes.
                            if (contentRect.top <= y && contentRect.bottom >= ((int) (y * 100.0f)) / 100.0f) {
                                int entryIndex = i / 2;
                                ChartEntry entry = dataSet.getEntry(prefetchRecord.minIndex + entryIndex);
                                if (dataSet.drawValues) {
                                    formatter.getClass();
                                    String label = formatter.format(entry.y);
                                    ArrayList colors = dataSet.valueColors;
                                    // Colors cycle by position in the visible range: with three
                                    // colors, the fifth visible point (index 4) uses color 1.
                                    paint.setColor(((Integer) colors.get(entryIndex % colors.size())).intValue());
                                    // The label baseline sits valueOffset pixels above the point.
                                    canvas.drawText(label, x, y - valueOffset, paint);
                                }
                                entry.getClass();
                            }
                        }
                    }
                    PooledPoint.POOL.release(pooledPoint);
                }
            }
        }
    }

    /**
     * Adds two segments to the path, down to the fill line under the entry at minIndex plus count
     * and back under the entry at minIndex. It then closes the path, maps it to pixels, and fills
     * the clipped region.
     */
    public final void drawFill(Canvas canvas, ChartData chartData, Path path, PointTransformer pointTransformer, PrefetchRecord prefetchRecord) {
        Logger fillFormatter = chartData.fillFormatter;
        LineDataProvider lineDataProvider = this.dataProvider;
        fillFormatter.getClass();
        float fillLinePosition = Logger.getFillLinePosition(chartData, lineDataProvider);
        int count = prefetchRecord.count;
        int minIndex = prefetchRecord.minIndex;
        path.lineTo(chartData.getEntry(minIndex + count).x, fillLinePosition);
        path.lineTo(chartData.getEntry(minIndex).x, fillLinePosition);
        path.close();
        pointTransformer.transformPath(path);
        int fillColor = chartData.fillColor;
        int fillAlpha = chartData.fillAlpha;
        DisplayMetrics displayMetrics = ChartUtils.displayMetrics;
        int saveCount = canvas.save();
        canvas.clipPath(path);
        // Puts fillAlpha in the top byte and keeps the fill color's RGB: alpha 0x80 with color
        // 0xFF336699 gives 0x80336699.
        canvas.drawColor(((fillAlpha << 24) & (-16777216)) | (fillColor & 16777215));
        // Restoring to the saved count removes the clip, so later drawing is not confined to the
        // fill area.
        canvas.restoreToCount(saveCount);
    }
}
