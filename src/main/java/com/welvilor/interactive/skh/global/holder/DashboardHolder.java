package com.welvilor.interactive.skh.global.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.DashboardTabData;

/**
 * Dashboard tile: an icon and a title. The icon is a drawable looked up by the name kept in
 * DashboardTabData.image, so "ic_agenda" shows R.drawable.ic_agenda. Taps are handled by the
 * adapter's listener.
 */
public class DashboardHolder extends RecyclerViewHolder {

    View view;
    ImageView iv_tab_icon;
    TextView tv_title;

    public DashboardHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        iv_tab_icon = (ImageView) view.findViewById(R.id.iv_tab_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
    }

    @Override
    protected void setData(Context context, Object object) {
        super.setData(context, object);
        if (object instanceof DashboardTabData) {
            DashboardTabData tabData = (DashboardTabData) object;
            tv_title.setText(tabData.title);
            // An unknown name gives 0, which leaves the icon empty.
            int resId = context.getResources().getIdentifier(tabData.image, "drawable", context.getPackageName());
            iv_tab_icon.setImageResource(resId);
        }
    }
}
