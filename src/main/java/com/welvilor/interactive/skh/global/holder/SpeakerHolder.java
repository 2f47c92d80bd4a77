/*
 * Shows one speaker in a list row with name, designation, company, profile picture and a chat
 * icon, and wires three taps. The chat icon opens a chat with that person. The row opens the
 * speaker details screen with the whole speaker list and this row's position. The picture opens a
 * full image view, and both of these last two start a shared-element transition that needs the
 * Activity given to the three-argument constructor. Listeners are set again on every bind, so they
 * act on the item just bound.
 */
package com.welvilor.interactive.skh.global.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.ImageViewActivity;
import com.welvilor.interactive.skh.global.activity.SpeakerDetailsActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatPageActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import java.util.ArrayList;

public class SpeakerHolder extends RecyclerViewHolder {
    View view;
    TextView tv_fname,tv_lname,tv_company,tv_designation;
    ImageView iv_user,iv_chat;
    Activity activity;
    ArrayList<AttendeesItem> list_speakers;
    RelativeLayout rl_main;
    SessionManager session;
    /**
     * This constructor leaves list_speakers and activity unset; only the other constructor
     * provides what the row and picture taps use.
     */
    public SpeakerHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public SpeakerHolder(View itemView, ArrayList<AttendeesItem> list_speakers, Activity activity) {
        super(itemView);
        this.view = itemView;
        this.list_speakers=list_speakers;
        this.activity=activity;
        init();
    }
    public void init()
    {
        iv_chat=(ImageView)view.findViewById(R.id.iv_chat);
        iv_user=(ImageView)view.findViewById(R.id.user_image);
        rl_main=(RelativeLayout) view.findViewById(R.id.rl_main);
        tv_fname=(TextView)view.findViewById(R.id.tv_fname);
        tv_lname=(TextView)view.findViewById(R.id.tv_lname);
        tv_company=(TextView)view.findViewById(R.id.tv_company);
        tv_designation=(TextView)view.findViewById(R.id.tv_designation);
    }
    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        // A new SessionManager is made on each bind; the chat icon is shown only when the session
        // reports chat as enabled.
        session = new SessionManager(context);

        if(object instanceof AttendeesItem) {
            final AttendeesItem item = (AttendeesItem) object;

            if (session.isChatEnabled()) {
                iv_chat.setVisibility(View.VISIBLE);
            } else {
                iv_chat.setVisibility(View.GONE);
            }
            tv_fname.setText(item.getFname());
            tv_lname.setText(item.getLname());
            // The comma goes after the designation only when both parts are non-empty. A
            // designation "Lead" with a company shows "Lead," followed by the company, while an
            // empty company shows just "Lead" with no trailing comma.
            if(item.getDesignation().length()>0 && item.getCompany().length()>0) {
                tv_designation.setText(item.getDesignation() + ",");
                tv_company.setText(item.getCompany());
            }
            else {
                tv_designation.setText(item.getDesignation());
                tv_company.setText(item.getCompany());
            }

            // Glide shows the default user image while the picture loads and if the load fails,
            // with no fade-in animation.
            Glide.with(context)
                    .load(item.getProfile_pic())
                    .placeholder(R.mipmap.ic_user_default_image)
                    .error(R.mipmap.ic_user_default_image)
                    .dontAnimate()
                    .into(iv_user);

            iv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatPageActivity.class);
                    // The chat screen receives the person's id and full name as "friendId" and
                    // "userName".
                    intent.putExtra("friendId", item.getId());
                    intent.putExtra("userName", item.getFname()+" "+item.getLname());
                    context.startActivity(intent);
                }
            });
            rl_main.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {

                    Intent speakerIntent = new Intent(context,
                            SpeakerDetailsActivity.class);
                    // The list goes through the Serializable overload of putExtra, so its items
                    // must be serializable to reach the details screen; the position is read at
                    // tap time.
                    speakerIntent.putExtra("arraylist", list_speakers);
                    speakerIntent.putExtra("position", getAdapterPosition());
                    // The picture view is paired with the transition name "profile", which the
                    // started screen must also use for the shared-element animation to run.
                    Pair<View, String> p1 = Pair.create((View) iv_user, "profile");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);
                    context.startActivity(speakerIntent, options.toBundle());
                }
            });


            iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent imageTransitionIntent = new Intent(context,
                            ImageViewActivity.class);
                    String name=item.getFname() + " " + item.getLname();
                    imageTransitionIntent.putExtra("name", name);
                    imageTransitionIntent.putExtra("image_url", item.getProfile_pic());
                    Pair<View, String> p1 = Pair.create((View) iv_user, "profile");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);
                    context.startActivity(imageTransitionIntent, options.toBundle());
                }
            });
            // The chat icon is tinted with the primary colour by multiplying that colour with the
            // drawable's pixels.
            Drawable drawable = context.getResources().getDrawable( R.mipmap.ic_chat_icon1 );
            drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary),PorterDuff.Mode.MULTIPLY));
            iv_chat.setImageDrawable(drawable);

        }
    }
}
