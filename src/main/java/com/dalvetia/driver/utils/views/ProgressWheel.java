/*
 * Draws a 270-degree arc stroked 6 px wide, inset 6 px from the view's edges. After spin is
 * called, each frame moves the arc's start by 10 degrees and schedules a redraw 16 ms later, for a
 * full turn every 36 frames, about 0.58 s.
 */
package com.dalvetia.driver.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc that shows work in progress.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFF2E7D32);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(6, 6, getWidth() - 6, getHeight() - 6);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Hiding the view ends the redraw chain. spinning stays true, so the next draw after the
        // view is shown again restarts it.
        if (spinning && getVisibility() == VISIBLE) {
            // The modulo keeps the angle between 0 and 350, so it never grows without bound.
            angle = (angle + 10) % 360;
            postInvalidateDelayed(16);
        }
    }
}
