/*
 * Binds one comment to a row: the commenter's name, the comment text URL-decoded as UTF-8, a
 * profile picture loaded with Glide, and a date label. The label comes from comparing the
 * comment's date with two calendars taken when the holder was built, for today and the day before.
 * It reads as a time of day, "Yesterday", or a day-month-year date. Tapping the picture opens
 * ImageViewActivity with a shared-element transition, which needs the bound context to be an
 * Activity.
 */
package com.welvilor.interactive.skh.global.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.ImageViewActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.CommentsItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommentsHolder extends RecyclerViewHolder {
    View view;
    Context context;
    TextView tv_comments;
    TextView tv_user_name;
    TextView tv_date;
    ImageView iv_user;
    /**
     * c1 and c2 are set in init, so "today" and "yesterday" are measured from when the holder was
     * created, not from each bind.
     */
    Calendar c1;
    Calendar c2;

    public CommentsHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        c1 = Calendar.getInstance();
        c2 = Calendar.getInstance();
        // Subtracting a day of the year rolls across month and year limits; for example, the first
        // day of a year becomes the last day of the year before.
        c2.add(Calendar.DAY_OF_YEAR, -1);
        tv_user_name = (TextView) view.findViewById(R.id.tv_username);
        tv_comments = (TextView) view.findViewById(R.id.tv_user_comment);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        iv_user = (ImageView) view.findViewById(R.id.iv_user_pic);
    }

    @Override
    protected void setData(final Context context, Object itemObject) {
        super.setData(context, itemObject);
        this.context = context;
        if (itemObject instanceof CommentsItem) {
            final CommentsItem commentsItem = (CommentsItem) itemObject;
            tv_user_name.setText(commentsItem.getName());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            Date date1 = null;
            try {
                date1 = sdf.parse(commentsItem.getDate());
                Calendar c3 = Calendar.getInstance();
                c3.setTime(date1);
                // Checking both the year and the day of the year identifies the same calendar day;
                // the day of the year alone would also match that date in another year.
                if (c1.get(Calendar.YEAR) == c3.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c3.get(Calendar.DAY_OF_YEAR)) {
                    // Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" string are the hours and
                    // minutes, e.g. "14:05", which is then formatted as "02:05 PM".
                    Date date = new SimpleDateFormat("H:mm").parse(commentsItem.getDate().substring(11, 16));
                    Log.e("TIME-->>",""+date);
                    Log.e("TIME FORMAT-->>",""+new SimpleDateFormat("hh:mm a").format(date));
                    // Some locales write the marker as "a.m." or "p.m."; these are rewritten as AM
                    // and PM so the label looks the same everywhere.
                    tv_date.setText(new SimpleDateFormat("hh:mm a").format(date).replace("a.m.","AM").replace("p.m.","PM"));
                } else if (c2.get(Calendar.YEAR) == c3.get(Calendar.YEAR) && c2.get(Calendar.DAY_OF_YEAR) == c3.get(Calendar.DAY_OF_YEAR)) {
                    tv_date.setText("Yesterday");
                } else {
                    String dateStr = sdf1.format(sdf.parse(commentsItem.getDate()));
                    tv_date.setText(dateStr);
                }


            } catch (ParseException e) {
                // A date that does not match the pattern is only logged, and the label keeps
                // whatever text the view already had.
                e.printStackTrace();
            }

            String decodedComment = null;
            try {
                // URLDecoder turns '+' into a space and %XX sequences into characters, so
                // "Nice%21+talk" becomes "Nice! talk".
                decodedComment = URLDecoder.decode(commentsItem.getComment(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            tv_comments.setText(decodedComment);
            Glide.with(context)
                    .load(commentsItem.getPic())
                    .placeholder(R.mipmap.ic_user_default_image)
                    .error(R.mipmap.ic_user_default_image)
                    .dontAnimate()
                    .into(iv_user);
            iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageViewActivity.class);
                    intent.putExtra("name", commentsItem.getName());
                    intent.putExtra("image_url", commentsItem.getPic());
                    Pair<View, String> pair = Pair.create((View) iv_user, "profile");
                    // The cast requires the context given to setData to be an Activity, because
                    // the transition options are built from one.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair);
                    context.startActivity(intent,options.toBundle());
                }
            });
        }
    }
}
