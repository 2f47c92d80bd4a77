/*
 * For each page a ViewPager lays out, shifts a child view (found by id) sideways against the
 * scroll and shrinks the whole page while it is off-centre. position is the page's offset from
 * centre in page widths. Only pages strictly between -1 and 1 are changed. Pages outside that
 * range keep the values last set on them. speed scales the shift; border sets the shrink in
 * pixels.
 */
package com.welvilor.interactive.skh.global.utility;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    private int id;
    private int border = 0;
    private float speed = 0.2f;

    public ParallaxPagerTransformer(int id){
        this.id = id;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void transformPage(View view, float position) {

        View parallaxView = view.findViewById(id);

        if(view == null){
            Log.w("ParallaxPager", "There is no view");
        }

        // Runs only above API 11 and only on pages that contain the id.
        if (parallaxView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            if (position > -1 && position < 1) {
                float width = parallaxView.getWidth();
                // Width 400, position 0.5, speed 0.2 gives a translation of -40.
                parallaxView.setTranslationX(-(width * position * speed));

                // Page width 500 with border 50 gives 0.9; the default border 0 gives 1, meaning
                // no shrink.
                float sc = ((float) view.getWidth() - border)/view.getWidth();
                if(position == 0) {
                    view.setScaleX(1);
                    view.setScaleY(1);
                } else {
                    view.setScaleX(sc);
                    view.setScaleY(sc);
                }
            }
        }
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
