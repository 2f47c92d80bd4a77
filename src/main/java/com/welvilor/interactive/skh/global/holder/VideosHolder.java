/*
 * Fills a video row with the item's title, content text and image, loading the image with Glide.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.VideoItem;

public class VideosHolder extends RecyclerViewHolder {

    View view;
    TextView tv_header,tv_body;
    ImageView tv_image;

    public VideosHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    /**
     * Looks up the header, body and image views once per holder.
     */
    public void init(){
        tv_header=(TextView)view.findViewById(R.id.tv_header);
        tv_body=(TextView)view.findViewById(R.id.tv_body);
        tv_image=(ImageView)view.findViewById(R.id.tv_image);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);

        // Objects other than VideoItem leave the row unchanged.
        if(object instanceof VideoItem)
        {
            VideoItem item=(VideoItem)object;
            tv_header.setText(item.title);
            tv_body.setText(item.content);
            // The image view is made visible on every bind before Glide loads item.img into it
            // without animation.
            tv_image.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.img).dontAnimate().into(tv_image);

        }
    }
}
