// Stand-in for MPAndroidChart v2's XAxis (not served at that version): the label axis.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public boolean isAtBottom() {
        return position == XAxisPosition.BOTTOM;
    }
}
