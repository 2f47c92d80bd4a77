package com.welvilor.interactive.skh.global.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.structure.GalleryItem;

import java.util.ArrayList;

/**
 * Header slider of the event dashboard: one page per image URL, cropped to fill the page. The
 * image has the id iv_pager_item, which the ParallaxPagerTransformer moves.
 */
public class HomeGalleryViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<GalleryItem> list;

    public HomeGalleryViewPagerAdapter(Context context, ArrayList<GalleryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_home_gallery_pager, container, false);
        ImageView iv_pager_item = (ImageView) view.findViewById(R.id.iv_pager_item);
        // While loading, the pager's own background shows through.
        Glide.with(context).load(list.get(position).getUrl()).error(R.drawable.social_default).centerCrop().crossFade().into(iv_pager_item);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
