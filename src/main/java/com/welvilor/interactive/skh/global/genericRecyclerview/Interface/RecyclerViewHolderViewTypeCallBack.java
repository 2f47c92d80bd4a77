package com.welvilor.interactive.skh.global.genericRecyclerview.Interface;

/**
 * Get item view type interface callback for itemViewType
 */
public interface RecyclerViewHolderViewTypeCallBack extends RecyclerViewHolderCallBack{
    /**
     * Get the item view type
     * @param position
     * @param itemObject
     * @return
     */
    int recyclerItemViewType(int position, Object itemObject);
}
