package com.welvilor.interactive.skh.global.genericRecyclerview.Interface;

import android.view.ViewGroup;

import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;

/**
 * interface to get ViewHolder to the adapter
 */
public interface RecyclerViewHolderCallBack {
    /**
     * Make the item view holder
     * @param parent
     * @param viewType
     * @return
     */
    RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
