/*
 * Fills an event row with the trip's name, address and dates and, when a background picture is
 * given, loads it into the row image with Glide.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.MultiEventItem;
import com.welvilor.interactive.skh.global.utility.Log;

public class MultiEventHolder extends RecyclerViewHolder {

    View view;
    TextView tv_trip_name,tv_trip_address,tv_trip_dates;
    ImageView iv_background;

    public MultiEventHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    /**
     * Looks up the four views once per holder, so setData only sets their contents.
     */
    public void init()
    {
        tv_trip_name=(TextView)view.findViewById(R.id.tv_trip_name);
        tv_trip_dates=(TextView)view.findViewById(R.id.tv_trip_date);
        tv_trip_address=(TextView)view.findViewById(R.id.tv_trip_address);
        iv_background=(ImageView)view.findViewById(R.id.iv_multi_bac);
    }
    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        if(object instanceof MultiEventItem)
        {
            tv_trip_name.setText(((MultiEventItem)object).getTrip_name());
            tv_trip_address.setText(((MultiEventItem)object).getTrip_address());
            tv_trip_dates.setText(((MultiEventItem)object).getTrip_date());
            // Logs the picture value through the app's own Log utility before deciding whether to
            // load it.
            Log.e("img",((MultiEventItem)object).getTrip_background_pic());
            // A picture value equal to the text "null" skips loading. Otherwise Glide shows the
            // header drawable while loading and on failure, then cross-fades the picture in.
            if(!"null".equals(((MultiEventItem)object).getTrip_background_pic())) {
                Glide.with(context)
                        .load(((MultiEventItem) object).getTrip_background_pic())
                        .placeholder(R.drawable.header)
                        .error(R.drawable.header)
                        .crossFade()
                        .into(iv_background);
            }
        }

    }

}
