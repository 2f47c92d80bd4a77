package com.welvilor.interactive.skh.global.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.structure.ChatPageItem;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;

/**
 * One chat message, in row_right_chat (own) or row_left_chat (received); both layouts use the same
 * ids. The day label above the message shows only when the item carries one.
 */
public class ChatPageHolder extends RecyclerViewHolder {

    View view;
    TextView tv_date, tv_message, tv_time;

    public ChatPageHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        if (object instanceof ChatPageItem) {
            ChatPageItem item = (ChatPageItem) object;
            // Set on every bind because holders are reused across rows.
            if (item.getDate().equals("")) {
                tv_date.setVisibility(View.GONE);
            } else {
                tv_date.setVisibility(View.VISIBLE);
                tv_date.setText(item.getDate());
            }
            tv_message.setText(item.getMessage());
            tv_time.setText(item.getTime());
        }
    }
}
