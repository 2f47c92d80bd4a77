/*
 * Binds one gallery folder to a row: it loads the cover image, shows the title and puts a darker
 * overlay on devices from API 23. Tapping the cover swaps the activity's frame container for a
 * GalleryFragment given that folder's image list, and puts the change on the back stack so Back
 * returns to the folder list.
 */
package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.fragment.GalleryFragment;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.GalleryFolderItem;
import com.welvilor.interactive.skh.global.structure.GalleryItem;
import com.welvilor.interactive.skh.global.utility.Constant;

import java.util.ArrayList;

public class GalleryFolderHolder extends RecyclerViewHolder {
    ImageView iv_gallery;
    View view;
    TextView tv_title;
    ArrayList<GalleryItem> list_gallery;

    public GalleryFolderHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        iv_gallery = (ImageView) view.findViewById(R.id.iv_gallery);
        tv_title = (TextView) view.findViewById(R.id.tv_folder_name);
    }

    @Override
    protected void setData(final Context context, Object item) {
        super.setData(context, item);
        if (item instanceof GalleryFolderItem) {
            GalleryFolderItem galleryItem = (GalleryFolderItem) item;
            String url = galleryItem.folder_img;
            // dontAnimate turns off Glide's crossfade, so a recycled row shows the placeholder or
            // cover at once.
            Glide.with(context).load(url).placeholder(R.drawable.social_default).error(R.drawable.social_default).fitCenter().dontAnimate().into(iv_gallery);

            tv_title.setText(galleryItem.getFolder_title());
            list_gallery = galleryItem.list_images;
            // View.setForeground exists only from API 23 (M); on older devices the cover is shown
            // with no overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                iv_gallery.setForeground(context.getDrawable(R.drawable.galleryalbum_overlay));
            }
            // list_gallery is set again on every bind, and the listener reads it when tapped, so
            // it gets the folder currently bound to this row.
            iv_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment fragment = new GalleryFragment();
                    Bundle bundle = new Bundle();
                    // The fragment gets a mode flag under "SHOW_GALLERY_IMAGES" and the folder's
                    // image list under "list_gallery".
                    bundle.putInt("SHOW_GALLERY_IMAGES", Constant.SHOW_GALLERY_IMAGES);
                    bundle.putSerializable("list_gallery", list_gallery);
                    fragment.setArguments(bundle);
                    fragment.setArguments(bundle);
                    // The context must be a SingleEventActivity whose layout has R.id.frame, or
                    // the cast throws ClassCastException.
                    final FragmentTransaction transaction = ((SingleEventActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame, fragment);
                    // With the back-stack entry named "About", Back pops the fragment and shows
                    // the folders again.
                    transaction.addToBackStack("About");
                    transaction.commit();
                }
            });

        }
    }

}
