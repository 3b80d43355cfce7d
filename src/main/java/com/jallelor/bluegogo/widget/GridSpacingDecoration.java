/*
 * Gives each grid cell left and right insets that split spacing across spanCount columns, so every
 * gap between neighbours totals spacing and the outer edges get none; top and bottom insets are
 * untouched.
 */
package com.jallelor.bluegogo.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;            // spacing in pixel
    private int spanCount;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // For example, with spacing 12 and spanCount 4, columns 0 to 3 get left/right of 0/9, 3/6,
        // 6/3 and 9/0, so each inner gap is 9+3, 6+6 or 3+9, that is 12.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
}
