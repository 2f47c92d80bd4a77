/*
 * Gives RecyclerView grid items offsets so that totalColumns columns of near-equal width are
 * separated by spacing pixels, with no margin at the outer edges. Rows after the first get spacing
 * above them. Offsets are chosen from the item's adapter position modulo the column count.
 * mNeedLeftSpacing is set from the position before it is read on each call, so results do not
 * depend on the order items are measured.
 */
package com.welvilor.interactive.skh.global.utility;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * totalColumns must be positive since it is a divisor; with one column every item takes the
 * first-column branch and leftOver is 0.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int totalColumns;
    private boolean mNeedLeftSpacing;
    public SpaceItemDecoration(int spacing) {
        mNeedLeftSpacing = false;
        this.spacing = spacing;
        this.totalColumns = 1;
    }

    public SpaceItemDecoration(int spacing, int totalColumns) {
        mNeedLeftSpacing = false;
        this.spacing = spacing;
        this.totalColumns = totalColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Parent 1000, spacing 20, 3 columns: (1000 - 40) / 3 = 320, and leftOver = 333 - 320 =
        // 13.
        final int widthOfChild = (int) (((float) parent.getWidth() - (float) spacing * (totalColumns-1))/ totalColumns);
        final int leftOver = (parent.getWidth()/totalColumns) - widthOfChild;

        int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();
        // Items in the first row get no top gap.
        if(position < totalColumns){//FIRST ROW IN EACH CASE
            outRect.top = 0;
        }else{
            outRect.top = spacing;//EXCEPT FIRST ROW FOR ALL THE COLUMNS
        }
        mNeedLeftSpacing = position % totalColumns == 1;//SECOND COLUMN, IN WHATEVER ORDER ITEMS ARE MEASURED
        // Continuing 1000/20/3: position 0 gets right 13; position 1 takes the middle branch with
        // left 7 and right 7; position 2 gets left 13. Each gap sums to 13 + 7 = 20.
        if(position % totalColumns == 0){ //FIRST COLUMN FOR ALL ROWS
            outRect.left = 0;
            outRect.right = leftOver;
            mNeedLeftSpacing = true;
        }else if((position + 1) % totalColumns == 0){ //LAST COLUMN FOR ALL ROWS
            mNeedLeftSpacing = false;
            outRect.right = 0;
            outRect.left = leftOver;
        }else if(mNeedLeftSpacing){//MIDDLE COLUMNS
            mNeedLeftSpacing = false;
            outRect.left = spacing - leftOver;
            if((position + 2) % totalColumns == 0){
                outRect.right = spacing - leftOver;
            }else{
                outRect.right = spacing/2;
            }
        }else {
            if((position + 2) % totalColumns == 0){//SECOND LAST COLUMN
                mNeedLeftSpacing = false;
                outRect.left = spacing/2;
                outRect.right = spacing - leftOver;
            }else {
                mNeedLeftSpacing = false;
                outRect.left = spacing/2;
                outRect.right = spacing/2;
            }
        }
        // Rows are separated only by top offsets, so no bottom offset is needed.
        outRect.bottom = 0;
    }
}
