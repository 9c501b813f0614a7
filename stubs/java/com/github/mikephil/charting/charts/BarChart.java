// Stand-in for MPAndroidChart v2's BarChart (not served at that version): a view that draws the
// bars it is given over their labels, with the values above them and the data set's label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * Bars are scaled between the left axis minimum and the largest value and labelled in the view;
 * unlike MPAndroidChart, the legend is never drawn.
 */
public class BarChart extends View {
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void animateY(int durationMillis) {
        // Unlike MPAndroidChart, the bars do not grow from zero: only a view scale of 1 is set.
        animate().scaleY(1f).setDuration(durationMillis);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.labels.isEmpty()) {
            return;
        }
        int count = data.labels.size();
        float max = 0, min = axisLeft.getAxisMinimum(0);
        for (int i = 0; i < count; i++) {
            max = Math.max(max, data.valueAt(i));
        }
        float textSize = data.valueTextSize() * getResources().getDisplayMetrics().scaledDensity;
        float top = textSize * 2, bottom = getHeight() - textSize * 2;
        float slot = getWidth() / (float) count;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float value = data.valueAt(i);
            float height = max > min ? (value - min) / (max - min) * (bottom - top) : 0;
            float centre = slot * i + slot / 2;
            paint.setColor(data.color());
            canvas.drawRect(centre - slot / 3, bottom - height, centre + slot / 3, bottom, paint);
            paint.setColor(data.valueTextColor());
            canvas.drawText(String.valueOf(value), centre, bottom - height - textSize / 3, paint);
            paint.setColor(0xFF616161);
            canvas.drawText(data.labels.get(i), centre, xAxis.isAtBottom() ? bottom + textSize : top - textSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(description.isEmpty() ? data.label() : description, 0, getHeight() - textSize / 3, paint);
    }
}
