// Stands in for MPAndroidChart's LineChart (com.github.mikephil.charting, not on Maven Central):
// a plain chart view that holds the data HistoryActivity gives it (the app's own app.core chart
// types) and draws one line per visible data set, each against its own y axis.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

import app.core.BaseState;
import app.core.ChartAxis;
import app.core.ChartData;
import app.core.ChartEntry;
import app.core.DataBounds;
import app.core.ExtendedState;

public class LineChart extends View {
    /**
     * Kept but never drawn by this stub, unlike MPAndroidChart, which draws the description text
     * on the chart; the legend below is likewise never drawn here.
     */
    public final ComponentBase description = new ComponentBase();
    public final ComponentBase legend = new ComponentBase();
    public final ExtendedState xAxis = new ExtendedState();
    public final ChartAxis axisLeft = new ChartAxis(1);
    public final ChartAxis axisRight = new ChartAxis(2);
    public DataBounds data;
    public OnChartValueSelectedListener selectedListener;
    public String noDataText = "No chart data available.";
    public int noDataTextColor = Color.rgb(247, 189, 51);
    /**
     * Stored only: this stub's onDraw paints no grid background and no borders, whatever these two
     * flags say, unlike MPAndroidChart, which draws them when they are enabled.
     */
    public boolean drawGridBackground = true;
    public boolean drawBorders;
    /**
     * Stored only: this stub handles no pinch or double-tap zoom, unlike MPAndroidChart, whose
     * chart zooms on these gestures when they are enabled.
     */
    public boolean pinchZoom;
    public boolean doubleTapToZoom = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ExtendedState getXAxis() {
        return xAxis;
    }

    public ChartAxis getAxisLeft() {
        return axisLeft;
    }

    public ChartAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public DataBounds getData() {
        return data;
    }

    public void setData(DataBounds data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** Fits the x axis and each y axis to the visible data sets that depend on it. */
    public void notifyDataSetChanged() {
        if (data == null) return;
        data.computeBounds();
        xAxis.computeRange(data.minX, data.maxX);
        fitAxis(axisLeft, 1);
        fitAxis(axisRight, 2);
    }

    private void fitAxis(BaseState axis, int dependency) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (ChartData set : sets()) {
            if (!set.visible || set.axisDependency != dependency) continue;
            for (ChartEntry e : set.entries) {
                min = Math.min(min, e.y);
                max = Math.max(max, e.y);
            }
        }
        if (min <= max) axis.computeRange(min, max);
    }

    @SuppressWarnings("unchecked")
    private List<ChartData> sets() {
        return data == null || data.entries == null ? java.util.Collections.<ChartData>emptyList() : (List<ChartData>) data.entries;
    }

    private float left() {
        return getPaddingLeft() + 8f;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 8f;
    }

    private float top() {
        return getPaddingTop() + 8f;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - 8f;
    }

    private float toX(float x) {
        float range = xAxis.axisMaximum - xAxis.axisMinimum;
        return left() + (range == 0f ? 0f : (x - xAxis.axisMinimum) / range * (right() - left()));
    }

    private float toY(BaseState axis, float y) {
        float range = axis.axisMaximum - axis.axisMinimum;
        return bottom() - (range == 0f ? 0f : (y - axis.axisMinimum) / range * (bottom() - top()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || sets().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14f * getResources().getDisplayMetrics().density);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (axisLeft.gridEnabled) {
            paint.setColor(axisLeft.gridColor);
            // Always four equal horizontal intervals here, whatever the left axis settings are,
            // unlike MPAndroidChart, which places the y grid lines at the axis label positions.
            for (int i = 0; i <= 4; i++) {
                float y = top() + (bottom() - top()) * i / 4f;
                canvas.drawLine(left(), y, right(), y, paint);
            }
        }
        if (xAxis.gridEnabled) {
            paint.setColor(xAxis.gridColor);
            int n = Math.max(1, xAxis.labelCount);
            for (int i = 0; i <= n; i++) {
                float x = left() + (right() - left()) * i / n;
                canvas.drawLine(x, top(), x, bottom(), paint);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        // Only the lines are drawn here, with no axis labels, value circles or value texts, unlike
        // MPAndroidChart, whose line data sets draw circles and values by default.
        for (ChartData set : sets()) {
            if (!set.visible || set.entries.isEmpty()) continue;
            BaseState axis = set.axisDependency == 1 ? axisLeft : axisRight;
            paint.setColor(set.colors == null || set.colors.isEmpty() ? Color.BLACK : set.colors.get(0));
            paint.setStrokeWidth(set.lineWidth * density);
            Path path = new Path();
            boolean first = true;
            for (ChartEntry e : set.entries) {
                if (first) path.moveTo(toX(e.x), toY(axis, e.y));
                else path.lineTo(toX(e.x), toY(axis, e.y));
                first = false;
            }
            canvas.drawPath(path, paint);
        }
    }

    /** A tap selects the entry of a visible data set nearest to the touch point. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP || selectedListener == null) return super.onTouchEvent(event);
        ChartEntry nearest = null;
        int nearestSet = -1;
        float best = Float.MAX_VALUE;
        List<ChartData> sets = sets();
        for (int i = 0; i < sets.size(); i++) {
            ChartData set = sets.get(i);
            if (!set.visible) continue;
            BaseState axis = set.axisDependency == 1 ? axisLeft : axisRight;
            for (ChartEntry e : set.entries) {
                float d = (float) Math.hypot(toX(e.x) - event.getX(), toY(axis, e.y) - event.getY());
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest == null) selectedListener.onNothingSelected();
        else selectedListener.onValueSelected(nearest, nearestSet);
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
