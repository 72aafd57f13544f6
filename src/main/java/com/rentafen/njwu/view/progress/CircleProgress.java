/*
 * Draws a full ring in the background color and, over it, a blue arc whose sweep is value/maxValue
 * of a turn from the top. Each setter calls invalidate, so a new value shows on the next draw.
 */
package com.rentafen.njwu.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.rentafen.njwu.R;

/**
 * A ring that fills clockwise from the top as value goes from 0 to maxValue.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float maxValue = 100f;
    private float value;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(QMUIDisplayHelper.dp2px(context, 8));
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centered on the path, so insetting by half its width keeps the 8dp ring
        // inside the view's bounds.
        float inset = paint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorBackground));
        canvas.drawArc(ring, 0, 360, false, paint);
        // A zero or negative maximum draws only the track, so there is never a division by zero.
        if (maxValue > 0) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
            // The arc starts at -90 degrees, which is twelve o'clock, and a value over the maximum
            // fills the whole ring; for example, 50 of 200 sweeps 90 degrees.
            canvas.drawArc(ring, -90, 360 * Math.min(value / maxValue, 1f), false, paint);
        }
    }
}
