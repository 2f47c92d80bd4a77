package com.welvilor.interactive.skh.global.chat.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.structure.ChatUserListItem;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.utility.Utility;

/**
 * Row holder for one conversation: picture, name, last message, time and unread count.
 */
public class ChatUserListHolder extends RecyclerViewHolder {
    View view;
    ImageView iv_user;
    TextView tv_username, tv_message, tv_date, tv_unread_count;
    Utility utility;

    public ChatUserListHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        utility = new Utility();
        init();
    }

    public void init() {
        iv_user = (ImageView) view.findViewById(R.id.user_image);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_unread_count = (TextView) view.findViewById(R.id.tv_unread_count);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        if (object instanceof ChatUserListItem) {
            ChatUserListItem item = (ChatUserListItem) object;
            tv_username.setText(item.getChat_user_name());
            tv_message.setText(item.getChat_user_last_message());

            // Today's conversations show the time ("hh:mm AM"), older ones "Yesterday" or the
            // date, as the chat page labels its days.
            String date_time = item.getChat_user_last_interacted_time();
            String day = utility.getDay(utility.formatDate("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy", date_time));
            if ("Today".equals(day)) {
                tv_date.setText(utility.formatDate("yyyy-MM-dd HH:mm:ss", "hh:mm a", date_time).replace("a.m.", "AM").replace("p.m.", "PM"));
            } else {
                tv_date.setText(day);
            }

            // Visibility is set on every bind because holders are reused across rows.
            if (item.getChat_user_unread_count() > 0) {
                tv_unread_count.setVisibility(View.VISIBLE);
                tv_unread_count.setText(String.valueOf(item.getChat_user_unread_count()));
            } else {
                tv_unread_count.setVisibility(View.GONE);
            }

            Glide.with(context)
                    .load(item.getChat_user_profile_pic())
                    .placeholder(R.mipmap.ic_user_default_image)
                    .error(R.mipmap.ic_user_default_image)
                    .dontAnimate()
                    .into(iv_user);
        }
    }
}
