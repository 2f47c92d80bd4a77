package com.welvilor.interactive.skh.global.genericRecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder whose setData and setSelected do nothing until a subclass overrides them.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder{

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The adapter argument is accepted but not kept.
     */
    public RecyclerViewHolder(View itemView, RecyclerViewAdapter recyclerViewAdapter) {
        super(itemView);
    }

    /**
     * set data for the holder
     * @param context
     * @param itemObject
     */
    protected void setData(Context context, Object itemObject) {
        /*  Empty */
    }

    /**
     * set selected for the holder
     * @param context
     */
    protected void setSelected(Context context, boolean isSelected) {
        /*  Empty */
    }
}
