package com.mivevo.iosdialpad.rvmargin;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid: half the space around every item, so neighbours are a full space apart;
 * setPadding adds the outer half around the whole grid.
 */
public class LayoutMarginDecoration extends RecyclerView.ItemDecoration {

    private final int itemSpace;

    /** The spacing is the same for any number of columns. */
    public LayoutMarginDecoration(int spanCount, int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /** Pads the list by half the given space, as a frame around the items' own half spaces. */
    public void setPadding(RecyclerView recyclerView, int space) {
        // For example, a space of 16 gives 8 of padding plus each item's own 8, so the outer edge
        // gap matches the 16 between items. An odd space loses one pixel to integer division.
        recyclerView.setPadding(space / 2, space / 2, space / 2, space / 2);
        // Items scroll through the padding instead of being cut off at its edge.
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int half = itemSpace / 2;
        outRect.set(half, half, half, half);
    }
}
