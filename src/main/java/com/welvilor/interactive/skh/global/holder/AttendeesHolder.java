/*
 * Binds one attendee to a row: name, designation and company text, a profile photo loaded with
 * Glide, and a chat icon whose visibility comes from session settings read through SessionManager.
 * The constructor keeps the hosting Activity because a tap on the photo starts a shared-element
 * transition, which needs it. A tap on the chat icon opens ChatPageActivity with the attendee's id
 * and full name; a tap on the photo opens ImageViewActivity with the name and image URL. Each bind
 * builds a fresh SessionManager from the given context and stores it in the session field.
 */
package com.welvilor.interactive.skh.global.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.ImageViewActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatPageActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.utility.Log;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import java.util.HashMap;

/**
 * View holder for attendees
 */
public class AttendeesHolder extends RecyclerViewHolder {

    TextView tv_fname;
    TextView tv_lname;
    TextView tv_designation;
    TextView tv_company;
    ImageView iv_user;
    ImageView iv_chat;
    View view;
    SessionManager session;
    /**
     * Used only to build the scene transition options; the activities themselves are started
     * through the context passed to setData.
     */
    Activity activity;

    public AttendeesHolder(View itemView, Activity activity) {
        super(itemView);
        this.view = itemView;
        this.activity = activity;
        init();
    }

    public void init() {
        tv_fname = (TextView) view.findViewById(R.id.tv_fname);
        tv_lname = (TextView) view.findViewById(R.id.tv_lname);
        tv_designation = (TextView) view.findViewById(R.id.tv_designation);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        iv_chat = (ImageView) view.findViewById(R.id.iv_chat);
        // The chat icon starts hidden; setData then decides for each attendee whether to show it.
        iv_chat.setVisibility(View.GONE);
        iv_user = (ImageView) view.findViewById(R.id.user_image);


    }

    @Override
    protected void setData(final Context context, final Object itemObject) {
        super.setData(context, itemObject);

        if (itemObject instanceof AttendeesItem) {
            tv_fname.setText(((AttendeesItem) itemObject).getFname());
            tv_lname.setText(((AttendeesItem) itemObject).getLname());
            // The comma is added only when both designation and company are non-empty, so the row
            // reads e.g. "Engineer," followed by "Sales"; if either is empty, both are shown as
            // they are, with no separator.
            if (((AttendeesItem) itemObject).getDesignation().length() > 0 && ((AttendeesItem) itemObject).getCompany().length() > 0) {
                tv_designation.setText(((AttendeesItem) itemObject).getDesignation() + ",");
                tv_company.setText(((AttendeesItem) itemObject).getCompany());
            } else {
                tv_designation.setText(((AttendeesItem) itemObject).getDesignation());
                tv_company.setText(((AttendeesItem) itemObject).getCompany());
            }


            Glide.with(context)
                    .load(((AttendeesItem) itemObject).getProfile_pic())
                    .placeholder(R.mipmap.ic_user_default_image)
                    .error(R.mipmap.ic_user_default_image)
                    .dontAnimate()
                    .into(iv_user);

            session = new SessionManager(context);
            // The user's role is read from the session details under the key "role" and decides
            // the chat rule below.
            HashMap<String, String> user = session.getDetails();
            String role = user.get("role");
            Log.e("role",role);

            HashMap<String, String> chat = session.getEventChat();
            Log.e("chat",chat.get("chat"));
            // With chat enabled, a user whose role is "attendee" (any case) sees the icon only
            // when the attendees_chat setting is "enable"; any other role always sees it. With
            // chat disabled, the icon is hidden.
            if (session != null && session.isChatEnabled()) {
                if (role.equalsIgnoreCase("attendee")) {
                    HashMap<String, String> attendee = session.getAttendeesChat();
                    String chat_status = attendee.get("attendees_chat");
                    if (chat_status.equalsIgnoreCase("enable")) {
                        iv_chat.setVisibility(View.VISIBLE);
                    } else {
                        iv_chat.setVisibility(View.GONE);
                    }
                } else {
                    iv_chat.setVisibility(View.VISIBLE);
                }

            }else{
                iv_chat.setVisibility(View.GONE);
            }


            // The listeners capture itemObject from this bind and are set again on each bind, so a
            // recycled row always acts on its current attendee.
            iv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ChatPageActivity.class);
                    intent.putExtra("friendId", ((AttendeesItem) itemObject).getId());
                    intent.putExtra("userName", ((AttendeesItem) itemObject).getFname() + " " + ((AttendeesItem) itemObject).getLname());
                    context.startActivity(intent);
                }
            });

            iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("name", ((AttendeesItem) itemObject).getFname() + " " + ((AttendeesItem) itemObject).getLname());
                    intent.putExtra("image_url", ((AttendeesItem) itemObject).getProfile_pic());
                    // The "profile" transition name must match the one the target screen uses, or
                    // the shared-element animation does not connect.
                    Pair<View, String> pair = Pair.create((View) iv_user, "profile");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair);
                    context.startActivity(intent,options.toBundle());
                }
            });

        // The chat icon is tinted with the primary colour by MULTIPLY, so its white areas take the
        // colour and its dark areas stay dark.
        Drawable  drawable = context.getResources().getDrawable(R.mipmap.ic_chat_icon1);
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));
        iv_chat.setImageDrawable(drawable);
        }
    }
}
