/*
 * Shows one gallery thumbnail in a grid row. Tapping it opens GalleryDetailsActivity with the full
 * image list and this row's position, so the detail screen can start at the tapped image.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.GalleryDetailsActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.GalleryItem;

import java.util.ArrayList;

public class GalleryHolder extends RecyclerViewHolder {
    ImageView iv_gallery;
    ArrayList<GalleryItem> list_gallery;
    View view;


    public GalleryHolder(View itemView, ArrayList<GalleryItem> list_gallery) {
        super(itemView);
        this.view = itemView;
        // The constructor stores the whole list once, and every holder passes that same list on a
        // tap, whatever item it shows.
        this.list_gallery = list_gallery;
        init();
    }

    public void init() {
        iv_gallery = (ImageView) view.findViewById(R.id.iv_gallery);
    }

    @Override
    protected void setData(final Context context, Object item) {
        super.setData(context, item);
        if (item instanceof GalleryItem) {
            GalleryItem galleryItem = (GalleryItem) item;
            String url = galleryItem.url;
            Glide.with(context).load(url).placeholder(R.drawable.social_default).error(R.drawable.social_default).dontAnimate().into(iv_gallery);

            iv_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, GalleryDetailsActivity.class);
                    i.putExtra("arraylist", list_gallery);
                    // The position is read at tap time and sent as the start index, so it matches
                    // the image only if the adapter shows list_gallery in the same order.
                    i.putExtra("position", getAdapterPosition());
                    context.startActivity(i);
                }
            });
        }
    }
}
