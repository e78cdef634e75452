// Stand-in for MPAndroidChart's PieChart (v2 API), the members AnalyzeFragment calls. It draws one
// slice per entry of its data set, in the set's colours, clockwise from the top (rotation angle
// 270 degrees), with the hole, the centre text, the values and the legend (right of the chart or
// below it). A tap (ACTION_UP) on a slice reports that Entry, data set index 0 and a Highlight to
// the OnChartValueSelectedListener; a tap in the hole or outside the pie reports
// onNothingSelected. getCenterCircleBox() and getRadius() give the pie's place on the view.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {

    private static final float ROTATION_ANGLE = 270f;
    private static final float LEGEND_TEXT_DP = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final float density;
    private OnChartValueSelectedListener listener;
    private PieData data;
    private String description = "";
    private String centerText = "";
    private float centerTextSizeDp = 12f;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float phase = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSizeDp = sizeDp;
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /**
     * In this stub the call only requests a new layout; in MPAndroidChart it recalculates the
     * chart's values and offsets from the new data.
     */
    public void notifyDataSetChanged() {
        requestLayout();
    }

    /** Grows the slices from nothing to their full angle over the longer of the two durations. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The pie's centre in view coordinates: the middle of the view left of or above the legend. */
    public PointF getCenterCircleBox() {
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            return new PointF((getWidth() - legendWidth()) / 2f, getHeight() / 2f);
        }
        return new PointF(getWidth() / 2f, (getHeight() - legendRowHeight()) / 2f);
    }

    /** The pie's outer radius in pixels. */
    public float getRadius() {
        PointF c = getCenterCircleBox();
        return Math.max(0f, Math.min(c.x, c.y) - 10f * density);
    }

    /** The position in the data set of the slice at this point, or -1 for the hole or outside. */
    private int sliceIndexAt(float x, float y) {
        if (data == null) return -1;
        PointF c = getCenterCircleBox();
        float radius = getRadius();
        double distance = Math.hypot(x - c.x, y - c.y);
        if (distance > radius || distance < radius * holeRadiusPercent / 100f) return -1;
        // Screen angles grow clockwise from 3 o'clock; slices start at ROTATION_ANGLE.
        double angle = Math.toDegrees(Math.atan2(y - c.y, x - c.x));
        angle = ((angle - ROTATION_ANGLE) % 360 + 360) % 360;
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        float end = 0f;
        List<Entry> entries = set.getYVals();
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            end += Math.abs(entries.get(i).getVal()) / sum * 360f;
            if (angle < end) return i;
        }
        return -1;
    }

    /**
     * Only the lift of a finger is handled here. Unlike the library's PieChart, dragging does not
     * rotate the pie, and a chosen slice is reported to the listener but not highlighted on
     * screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            int index = sliceIndexAt(event.getX(), event.getY());
            if (listener != null) {
                if (index < 0) {
                    listener.onNothingSelected();
                } else {
                    Entry e = data.getDataSet().getYVals().get(index);
                    listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float legendWidth() {
        if (data == null) return 0f;
        paint.setTextSize(LEGEND_TEXT_DP * density);
        float widest = 0f;
        for (String label : data.getXVals()) {
            widest = Math.max(widest, paint.measureText(String.valueOf(label)));
        }
        return Math.min(widest + LEGEND_TEXT_DP * 2f * density, getWidth() / 3f);
    }

    private float legendRowHeight() {
        return data == null ? 0f : LEGEND_TEXT_DP * 2f * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12f * density);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        PointF c = getCenterCircleBox();
        float radius = getRadius();
        RectF box = new RectF(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
        float sum = set.getYValueSum();
        float start = ROTATION_ANGLE;
        paint.setTextSize(set.getValueTextSize() * density);
        for (int i = 0; sum > 0 && i < entries.size(); i++) {
            float value = Math.abs(entries.get(i).getVal());
            float sweep = value / sum * 360f * phase;
            float space = Math.min(set.getSliceSpace(), sweep);
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, start + space / 2f, sweep - space, true, paint);
            if (value > 0) {
                double mid = Math.toRadians(start + sweep / 2f);
                float r = radius * (1f + holeRadiusPercent / 100f) / 2f;
                paint.setColor(set.getValueTextColor());
                String text = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
                canvas.drawText(text, c.x + r * (float) Math.cos(mid), c.y + r * (float) Math.sin(mid) + paint.getTextSize() / 3f, paint);
            }
            start += sweep;
        }
        paint.setColor(Color.argb(100, 255, 255, 255));
        canvas.drawCircle(c.x, c.y, radius * transparentCircleRadiusPercent / 100f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(c.x, c.y, radius * holeRadiusPercent / 100f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(centerTextSizeDp * density);
        canvas.drawText(centerText, c.x, c.y + paint.getTextSize() / 3f, paint);
        drawLegend(canvas, set);
        if (description != null && !description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(9f * density);
            canvas.drawText(description, getWidth() - 5f * density, getHeight() - 5f * density, paint);
        }
    }

    // One coloured square and label per x value, in a column right of the pie or a row below it.
    private void drawLegend(Canvas canvas, PieDataSet set) {
        float textSize = LEGEND_TEXT_DP * density;
        float square = textSize * 0.7f;
        boolean right = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        List<String> labels = data.getXVals();
        float x = right ? getWidth() - legendWidth() : textSize / 2f;
        float y = right ? (getHeight() - labels.size() * textSize * 1.5f) / 2f : getHeight() - legendRowHeight() + textSize / 2f;
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + square, y + square, paint);
            paint.setColor(Color.BLACK);
            String label = String.valueOf(labels.get(i));
            canvas.drawText(label, x + square + textSize / 3f, y + square, paint);
            if (right) {
                y += textSize * 1.5f;
            } else {
                x += square + textSize + paint.measureText(label);
            }
        }
    }
}
