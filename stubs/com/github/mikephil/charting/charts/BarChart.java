// Stand-in for MPAndroidChart's BarChart: a View that keeps its settings and data and draws the
// stacked bars with their value labels and a colour legend; no axes, no touch gestures.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stacked bar chart. Each BarEntry is one bar at its x, its values stacked from zero in order,
 * coloured by stack position and labelled with the data set's value formatter.
 */
public class BarChart extends View {

    /**
     * Share of the space per x unit that a bar fills.
     */
    private static final float BAR_WIDTH = 0.85f;
    /**
     * Gap around the drawing area and between legend items, in dp.
     */
    private static final float MARGIN_DP = 6f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private BarData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Kept only: the stand-in draws no description.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    /**
     * Kept only: the stand-in reacts to no gestures.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Only stores the flag: this stub has no drag gesture, unlike MPAndroidChart, where an enabled
     * chart pans when dragged.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Only stores the flag: this stub has no pinch or double-tap zoom, unlike MPAndroidChart,
     * where an enabled chart scales with those gestures.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The axes handed out here are never read when drawing. MPAndroidChart draws axis lines, grid
     * lines and labels from them, while this stub draws bars and legend only.
     */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Replaces the data; call invalidate() to redraw.
     */
    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float margin = MARGIN_DP * density;
        RectF area = viewPortHandler.getContentRect();
        area.set(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (!hasEntries()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setTextSize(12f * density);
                textPaint.setColor(Color.GRAY);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        // The legend always goes centred along the bottom, whatever the position set on it.
        // MPAndroidChart places it by the legend's position settings.
        if (legend.isEnabled()) {
            area.bottom -= drawLegend(canvas, area, density);
        }
        drawBars(canvas, area, density);
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            if (data.getDataSetByIndex(i).getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one colour square and label per stack label (or per data set label when it has none)
     * centred along the bottom of area. Returns the height used.
     */
    private float drawLegend(Canvas canvas, RectF area, float density) {
        useText(legend.getTextSize(), legend.getTextColor(), density);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float size = textPaint.getTextSize();
        float gap = MARGIN_DP * density;
        float width = 0f;
        for (int pass = 0; pass < 2; pass++) {
            float x = area.centerX() - width / 2f;
            width = 0f;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IBarDataSet set = data.getDataSetByIndex(i);
                String[] labels = set.getStackLabels();
                if (labels == null) {
                    labels = new String[]{set.getLabel()};
                }
                for (int j = 0; j < labels.length; j++) {
                    if (labels[j] == null || labels[j].isEmpty()) {
                        continue;
                    }
                    float itemWidth = size + gap / 2f + textPaint.measureText(labels[j]) + gap;
                    if (pass == 1) {
                        fillPaint.setColor(colorAt(set, j));
                        canvas.drawRect(x, area.bottom - size, x + size, area.bottom, fillPaint);
                        canvas.drawText(labels[j], x + size + gap / 2f, area.bottom - size * 0.15f, textPaint);
                        x += itemWidth;
                    }
                    width += itemWidth;
                }
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        return width > 0f ? size + gap : 0f;
    }

    /**
     * Draws every bar inside area: one x unit per slot from the lowest to the highest x, the value
     * scale running from the lowest stack total (or 0) to the highest (or 0).
     */
    private void drawBars(Canvas canvas, RectF area, float density) {
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = 0f;
        float maxY = 0f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int e = 0; e < set.getEntryCount(); e++) {
                BarEntry entry = set.getEntryForIndex(e);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                float positive = 0f;
                float negative = 0f;
                for (float value : entry.getYVals()) {
                    if (value >= 0f) {
                        positive += value;
                    } else {
                        negative += value;
                    }
                }
                maxY = Math.max(maxY, positive);
                minY = Math.min(minY, negative);
            }
        }
        if (maxY == minY) {
            maxY = minY + 1f;
        }
        // Bars are spaced by their x range, one slot per x unit, and the value scale comes from
        // the stack totals with zero kept in view. MPAndroidChart takes both from its axes and
        // their settings instead.
        float slot = area.width() / (maxX - minX + 1f);
        float scale = area.height() / (maxY - minY);
        float zero = area.bottom + minY * scale;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            useText(set.getValueTextSize(), set.getValueTextColor(), density);
            borderPaint.setStrokeWidth(set.getBarBorderWidth() * density);
            IValueFormatter formatter = set.getValueFormatter();
            for (int e = 0; e < set.getEntryCount(); e++) {
                BarEntry entry = set.getEntryForIndex(e);
                float center = area.left + (entry.getX() - minX + 0.5f) * slot;
                float left = center - slot * BAR_WIDTH / 2f;
                float right = center + slot * BAR_WIDTH / 2f;
                float positive = 0f;
                float negative = 0f;
                float[] values = entry.getYVals();
                for (int j = 0; j < values.length; j++) {
                    float from = values[j] >= 0f ? positive : negative;
                    float to = from + values[j];
                    if (values[j] >= 0f) {
                        positive = to;
                    } else {
                        negative = to;
                    }
                    float top = zero - Math.max(from, to) * scale;
                    float bottom = zero - Math.min(from, to) * scale;
                    fillPaint.setColor(colorAt(set, j));
                    canvas.drawRect(left, top, right, bottom, fillPaint);
                    if (set.getBarBorderWidth() > 0f) {
                        canvas.drawRect(left, top, right, bottom, borderPaint);
                    }
                    String label = formatter == null ? String.valueOf(values[j])
                            : formatter.getFormattedValue(values[j], entry, i, viewPortHandler);
                    if (label != null && !label.isEmpty()) {
                        float baseline = (top + bottom) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
                        canvas.drawText(label, center, baseline, textPaint);
                    }
                }
            }
        }
    }

    private int colorAt(IBarDataSet set, int stackIndex) {
        List<Integer> colors = set.getColors();
        return colors.isEmpty() ? Color.GRAY : colors.get(stackIndex % colors.size());
    }

    private void useText(float sizeDp, int color, float density) {
        textPaint.setTextSize(sizeDp * density);
        textPaint.setColor(color);
    }
}
