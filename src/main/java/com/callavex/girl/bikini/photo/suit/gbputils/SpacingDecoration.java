/*
 * Gives the items of a horizontal list gaps of one fixed pixel width, so the gap at each end of
 * the row and between any two neighbours is the same size.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space before the first item and after every item of a horizontal list.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only position 0 gets a left gap; every other item relies on the right gap of the item
        // before it, so no gap is doubled.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : 0;
        outRect.right = space;
    }
}
