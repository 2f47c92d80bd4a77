package com.welvilor.interactive.skh.global.genericRecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderViewTypeCallBack;

import java.util.List;

/**
 * One adapter for every list. The caller's list instance is kept, never copied, so callers add to
 * or clear their own list and then call notifyDataSetChanged. Holders come from the callback and
 * are bound with the Context given here, not the parent's.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context context;
    private List<?> list;
    private RecyclerViewHolderCallBack callBack;
    private RecyclerItemClickListener listener;

    /**
     * When true, a click marks that row as the one selected row and every bind tells the holder
     * through setSelected whether it is that row.
     */
    public boolean allowsSingleSelection = false;
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * context is passed on to every holder's setData; holders cast it to their activity. The
     * callback may be a RecyclerViewHolderViewTypeCallBack for lists with several row types.
     */
    public RecyclerViewAdapter(Context context, List<?> list, RecyclerViewHolderCallBack callBack,
                               RecyclerItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;
        this.listener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = callBack.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved by later changes report
                // where they are now. A row that is being removed reports nothing.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (allowsSingleSelection) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
                listener.onRecyclerItemClicked(holder, list.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        holder.setData(context, list.get(position));
        if (allowsSingleSelection) {
            holder.setSelected(context, position == selectedPosition);
        }
    }

    /**
     * 0 for every row unless the callback is a RecyclerViewHolderViewTypeCallBack, which then
     * decides from the position and the row's item.
     */
    @Override
    public int getItemViewType(int position) {
        if (callBack instanceof RecyclerViewHolderViewTypeCallBack) {
            return ((RecyclerViewHolderViewTypeCallBack) callBack).recyclerItemViewType(position, list.get(position));
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes the item at position from the caller's list. The caller notifies afterwards.
     */
    public void deleteItem(int position) {
        list.remove(position);
    }
}
