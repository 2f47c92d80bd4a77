package com.welvilor.interactive.skh.global.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.structure.ExpandableItem;
import com.welvilor.interactive.skh.global.structure.GoodToKnowItem;

/**
 * View holder for a row whose header toggles a child panel. Both ExpandableItem.ExpandableTabItem
 * and GoodToKnowItem bind their title to the header and their content to the child.
 */
public class ExpandableHolder extends RecyclerViewHolder {
    TextView tv_header, tv_child;
    ImageView iv_indicator;
    View view;
    RelativeLayout rl_header, rl_child;


    public ExpandableHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        init();
    }

    public void init() {
        tv_header = (TextView) view.findViewById(R.id.tv_header);
        tv_child = (TextView) view.findViewById(R.id.tv_child);
        iv_indicator = (ImageView) view.findViewById(R.id.iv_group_indicator);
        rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
        rl_child = (RelativeLayout) view.findViewById(R.id.rl_child);
    }

    @Override
    protected void setData(Context context, Object item) {
        super.setData(context, item);
        if (item instanceof ExpandableItem.ExpandableTabItem) {
            ExpandableItem.ExpandableTabItem info = (ExpandableItem.ExpandableTabItem) item;
            tv_header.setText(info.title);
            tv_child.setText(info.content);
            setUpUI();
        }
        if (item instanceof GoodToKnowItem) {
            GoodToKnowItem info = (GoodToKnowItem) item;
            tv_header.setText(info.title);
            tv_child.setText(info.content);
            setUpUI();
        }

        // This listener is replaced on every bind, so it always toggles the currently bound row.
        // isShown is also false when an ancestor is hidden.
        rl_header.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                if (rl_child.isShown()) {
                    // Circular reveal needs API 21. Older devices switch visibility directly, with
                    // no animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        hide(rl_child);
                    } else {
                        rl_child.setVisibility(View.GONE);
                    }
                    iv_indicator.setImageResource(R.drawable.ic_arrow_right);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        show(rl_child);
                    } else {
                        rl_child.setVisibility(View.VISIBLE);
                    }
                    iv_indicator.setImageResource(R.drawable.ic_arrow_down);
                }
            }
        });
    }

    private void setUpUI() {
        // Only the row at adapter position 0 is forced open with the down arrow. Other positions
        // start closed, as a recycled holder may still show the open state of its last row.
        if (getAdapterPosition() == 0) {
            rl_child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rl_child.setVisibility(View.VISIBLE);
            iv_indicator.setImageResource(R.drawable.ic_arrow_down);
        } else {
            rl_child.setVisibility(View.GONE);
            iv_indicator.setImageResource(R.drawable.ic_arrow_right);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void show(View v) {
        // previously invisible view
        final View myView = v;
        // get the center for the clipping circle
        int cx = 0;
        // The circle is centred on the top-left corner, so its radius must reach the far corner.
        // For example, a 300 x 400 px view gives a radius of 500.
        int cy = 0;

        myView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view must be visible before the reveal starts, or there is nothing to clip.
        myView.setVisibility(View.VISIBLE);

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(myView.getWidth(), myView.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
        // Duration is in milliseconds. hide uses the same value, so opening and closing take
        // equally long.
        anim.setDuration(700);

        // start the animation
        anim.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void hide(final View v) {
        // previously visible view
        final View myView = v;
        // get the center for the clipping circle
        int cx = 0;
        // This is the reverse of show: the circle shrinks from the diagonal to zero at the
        // top-left corner.
        int cy = 0;

        // get the initial radius for the clipping circle
        float initialRadius = (float) Math.hypot(myView.getWidth(), myView.getHeight());
        // create the animation (the final radius is zero)
        final Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
        anim.setDuration(700);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only after the animation ends. Setting it earlier would hide the
                // view before the shrinking circle is drawn.
                myView.setVisibility(View.GONE);
            }
        });
        // start the animation
        anim.start();
    }

}
