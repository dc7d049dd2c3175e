/*
 * Gives every list item `space` pixels of margin on its left, right and bottom, and only the item
 * at adapter position 0 the same on top, so neighbours are split by one gap and the list's top
 * edge gets one too.
 */
package com.fast.video.downloader.manager.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps space pixels around a list's items and between them: each item gets the space on its
 * sides and below, and the first item also above.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // getChildAdapterPosition gives -1 for a view no longer in the adapter, so such a view
        // gets no top space.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? space : 0;
    }
}
