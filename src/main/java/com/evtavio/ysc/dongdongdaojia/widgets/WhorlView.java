/*
 * Draws a loading spinner of three concentric coloured arcs, each 120 degrees long. start()
 * records a start time, and onDraw turns each ring by the time elapsed since then. onDraw asks for
 * the next animation frame for as long as running stays true. stop() clears the flag, so the final
 * frame draws every arc at its resting angle.
 */
package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: three concentric arcs turning at different speeds while started.
 */
public class WhorlView extends View {
    private static final int[] COLORS = {Color.parseColor("#F44336"), Color.parseColor("#4CAF50"), Color.parseColor("#5677FC")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running;
    private long startTime;

    public WhorlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        if (!running) {
            running = true;
            // Set only on a start from stopped, so calling start() again mid-spin does not make
            // the arcs jump.
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float stroke = size / 16;
        paint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        long t = running ? SystemClock.uptimeMillis() - startTime : 0;
        for (int i = 0; i < COLORS.length; i++) {
            // Rings sit one stroke apart, outermost first: for a 160px square the stroke is 10px
            // and the radii are 75, 55 and 35.
            float r = size / 2 - stroke / 2 - i * stroke * 2;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            paint.setColor(COLORS[i]);
            // each inner arc turns faster and the other way round
            float angle = (t * 0.36f * (i + 1) * (i % 2 == 0 ? 1 : -1)) % 360;
            canvas.drawArc(oval, angle, 120, false, paint);
        }
        if (running) postInvalidateOnAnimation();
    }
}
