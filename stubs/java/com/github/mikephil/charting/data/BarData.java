// Stand-in for MPAndroidChart v2's BarData (not served at that version): the x labels and the data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    public final List<String> labels;
    public final BarDataSet dataSet;
    float valueTextSize = 10f;

    public BarData(List<String> labels, BarDataSet dataSet) {
        this.labels = labels;
        this.dataSet = dataSet;
    }

    public void setValueTextColor(int color) {
        dataSet.valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /** The value of the bar at the label index, or 0 where there is none. */
    public float valueAt(int xIndex) {
        float value = 0;
        for (BarEntry entry : dataSet.entries) {
            if (entry.xIndex == xIndex) {
                value = entry.value;
            }
        }
        return value;
    }

    public int color() {
        return dataSet.color;
    }

    public int valueTextColor() {
        return dataSet.valueTextColor;
    }

    public float valueTextSize() {
        return valueTextSize;
    }

    public String label() {
        return dataSet.label;
    }
}
