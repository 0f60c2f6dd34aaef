/*
 * A RecyclerView decoration that spaces a grid evenly. For each cell it works out the left and
 * right insets from the cell's column, and it adds a bottom gap equal to the spacing. Items as
 * wide as the whole grid get no offsets.
 */
package com.yixun.chime.widge;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Even spacing (in px) for the cells of a grid with spanCount columns: the side edges, the gaps
 * between columns and the gap under each cell get the same space. Rows spanning the width get none.
 */
public class SpaceGridDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public SpaceGridDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = 0;
        int span = 1;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Without GridLayoutManager parameters the item is treated as column 0 with span 1.
        if (lp instanceof GridLayoutManager.LayoutParams) {
            column = ((GridLayoutManager.LayoutParams) lp).getSpanIndex();
            span = ((GridLayoutManager.LayoutParams) lp).getSpanSize();
        }
        // A full-width item, such as a header spanning every column, gets no offsets at all, not
        // even the bottom gap.
        if (span >= spanCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // For spacing 12 and spanCount 3, columns 0, 1 and 2 get left insets of 12, 8 and 4 and
        // right insets of 4, 8 and 12. Every cell gives up 16 px of width, and each inner gap is 4
        // + 8 = 12, the same as the outer edges. Integer division can round these values when
        // spacing is not a multiple of spanCount.
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only a bottom gap is added here and no top offset is set, so spacing appears between
        // rows and below the last row.
        outRect.bottom = spacing;
    }
}
