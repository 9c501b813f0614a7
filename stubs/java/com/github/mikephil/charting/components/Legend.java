// Stand-in for MPAndroidChart v2's Legend (not served at that version): the data set's label.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
