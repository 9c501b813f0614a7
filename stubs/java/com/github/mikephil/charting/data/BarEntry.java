// Stand-in for MPAndroidChart v2's BarEntry (not served at that version): one bar's value at a label index.
package com.github.mikephil.charting.data;

public class BarEntry {
    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
