// Stand-in for MPAndroidChart v2's BarDataSet (not served at that version): the bars with their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    final List<BarEntry> entries;
    final String label;
    int color = 0xFF888888;
    int valueTextColor = 0xFF000000;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
