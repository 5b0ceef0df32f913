/*
 * Spaces the items of a grid RecyclerView by column and draws a full-width divider line under each
 * visible child. getItemOffsets splits the spacing so that every column gets the same total inset.
 * onDrawOver then paints the divider drawable after the children are drawn.
 */
package com.zalrotia.sdk2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotia.sdk2.R;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridDividerItemDecoration(Context context, int spanCount, int spacing, boolean includeEdge) {
        // The divider's intrinsic height sets how tall each drawn line is.
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // The column assumes items fill rows of spanCount in adapter order, left to right.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With edges, spanCount 3 and spacing 30 give left/right insets of 30/10, 20/20 and
            // 10/30 for columns 0 to 2. Each gap between columns adds up to 30, and both outer
            // edges get 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges the same numbers give 0/20, 10/10 and 20/0, so the outer edges get
            // nothing and the inner gaps are still 30; only rows after the first get a top inset.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts just below the child's bottom margin and spans the parent's width
            // between its paddings, not just the child's column.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
