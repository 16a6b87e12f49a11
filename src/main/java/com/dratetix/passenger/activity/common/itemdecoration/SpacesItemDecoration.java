package com.dratetix.passenger.activity.common.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps around RecyclerView items: horizontal space between columns (and at both side
 * edges), vertical space between rows (and at the top and bottom). In a grid of n columns every
 * gap, the edges included, is horizontalSpace wide.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private final int verticalSpace;

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager
                && ((GridLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL) {
            int spanCount = ((GridLayoutManager) lm).getSpanCount();
            int column = position % spanCount;
            // Splits the n+1 gaps of a row over its n items.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            outRect.top = position < spanCount ? verticalSpace : 0;
            outRect.bottom = verticalSpace;
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left = position == 0 ? horizontalSpace : 0;
            outRect.right = horizontalSpace;
            outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
        } else {
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
            outRect.top = position == 0 ? verticalSpace : 0;
            outRect.bottom = verticalSpace;
        }
    }
}
