/*
 * Draws a divider drawable across the RecyclerView below each visible child, after the children
 * are drawn. It adds no item offsets, so each line is painted over whatever lies just below a
 * child, not into reserved space.
 */
package com.zalrotia.sdk2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class LvgDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public LvgDividerItemDecoration(@NonNull Context context, @DrawableRes int dividerResId) {
        this.divider = ContextCompat.getDrawable(context, dividerResId);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line's top is the child's bottom plus its bottom margin, its height is the
            // drawable's intrinsic height, and its width runs between the parent's paddings.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();

            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
