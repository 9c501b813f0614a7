// Stand-in for MPAndroidChart v2's YAxis (not served at that version): the value axis.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    float axisMinValue = Float.NaN;
    boolean drawZeroLine = true;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setDrawZeroLine(boolean draw) {
        drawZeroLine = draw;
    }

    /** The lowest value the axis shows: the set minimum, else 0 or the lowest bar. */
    public float getAxisMinimum(float lowestValue) {
        return Float.isNaN(axisMinValue) ? Math.min(0f, lowestValue) : axisMinValue;
    }
}
