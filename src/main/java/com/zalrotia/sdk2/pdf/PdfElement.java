/*
 * Base for a block drawn on a PDF page. It holds the Paint, the bounding Rect and the widest
 * content width allowed, and each subclass supplies draw and its own height.
 */
package com.zalrotia.sdk2.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class PdfElement {

    private final Paint paint;
    private final Rect  bounds;
    private final int   maxContentWidth;

    public PdfElement(Paint paint, Rect bounds, int maxContentWidth) {
        this.paint = paint;
        this.bounds = bounds;
        this.maxContentWidth = maxContentWidth;
    }

    public abstract void draw(Canvas canvas);

    public Rect getBounds() {
        return bounds;
    }

    public abstract int getHeight();

    public int getMaxContentWidth() {
        return maxContentWidth;
    }

    public Paint getPaint() {
        return paint;
    }
}
