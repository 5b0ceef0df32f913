/*
 * Draws a circular progress ring: a faint full circle as the track, with a clockwise arc over it
 * whose sweep is progress / max of 360 degrees, starting at the top. Stroke width, color, progress
 * and bounds are read once from XML attributes in init. onMeasure forces a square and fits the
 * drawing rectangle inside it. setProgress stores a new value and requests a redraw.
 */
package com.zalrotia.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrotia.sdk2.R;

public class CircleProgressBar extends View {
    private Paint backgroundPaint;
    private int color = Color.DKGRAY;

    private Paint foregroundPaint;
    private float progress = 0;
    private RectF rectF;
    private float strokeWidth = 4;

    // the degrees of rotation, to which the draw should be started
    private int startAngle = -90;

    private int max = 100;
    private int min = 0;

    public CircleProgressBar(Context context) {
        super(context);

        init(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private void init(Context context, AttributeSet attrs) {
        rectF = new RectF();

        // Attributes missing from the XML keep the field defaults, passed as the fallback values.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            // attribute indices within R.styleable.CircleProgressBar
            strokeWidth = a.getDimension(3, strokeWidth);
            progress = a.getFloat(2, progress);
            color = a.getInt(4, color);
            min = a.getInt(1, min);
            max = a.getInt(0, max);
        } finally {
            // The TypedArray must be recycled even if a read throws, hence the finally block.
            a.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses the same color at 30% of its alpha; for an opaque color, 255 * 0.3 = 76.5
        // rounds to 77.
        backgroundPaint.setColor(adjustAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(rectF, backgroundPaint);

        // For example, progress 25 with max 100 sweeps 90 degrees, from 12 to 3 o'clock. The sweep
        // does not depend on min.
        float angle = 360 * progress / max;
        canvas.drawArc(rectF, startAngle, angle, false, foregroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller of the two offered sizes wins, so the view is always square.
        final int min = Math.min(width, height);
        setMeasuredDimension(min, min);
        // Insetting by half the stroke keeps the whole stroke inside the view; with size 200 and
        // stroke 4 the oval spans 2 to 198.
        rectF.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public void setProgress(float value) {
        this.progress = value;
        // invalidate schedules onDraw, so the new arc appears on the next frame.
        invalidate();
    }
}
