package com.welvilor.interactive.skh.global.genericRecyclerview.Interface;

import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;

/**
 * Register recyclerView for item click
 */
public interface RecyclerItemClickListener {

    /**
     * RecyclerView item click call back with the position clicked and its data
     * @param recyclerViewHolder
     * @param itemObject
     * @param position
     */
    void onRecyclerItemClicked(RecyclerViewHolder recyclerViewHolder, Object itemObject, int position);

}
