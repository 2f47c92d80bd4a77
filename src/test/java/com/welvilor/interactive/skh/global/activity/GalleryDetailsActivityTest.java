/*
 * Builds the gallery detail screen from an intent that carries two items and a start position,
 * with no server involved. It checks that the counter and total read "1" and "2" and that the
 * pager's adapter has two pages. It then selects the second page and checks that the counter
 * follows to "2".
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.structure.GalleryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen that needs no server: its layout, pager page and resources inflate, and the counter
 * follows the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailsActivityTest {

    @Test
    public void showsOneOfTwo_andSwipingMovesTheCounter() {
        // The URLs point at a local address, and the test checks only the counter and the adapter
        // count, never the images themselves.
        ArrayList<GalleryItem> items = new ArrayList<>();
        for (String name : new String[]{"photo-1.png", "photo-2.png"}) {
            GalleryItem item = new GalleryItem();
            item.setUrl("http://127.0.0.1/media/" + name);
            items.add(item);
        }
        // The screen reads the keys "arraylist" and "position". Position 0 is the first item,
        // which the counter shows one-based as "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDetailsActivity.class)
                .putExtra("arraylist", items).putExtra("position", 0);

        GalleryDetailsActivity activity = Robolectric.buildActivity(GalleryDetailsActivity.class, intent).setup().get();
        TextView current = (TextView) activity.findViewById(R.id.tv_current);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_event);

        assertEquals("1", current.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(2, pager.getAdapter().getCount());

        // A swipe to the left ends by selecting the next page.
        pager.setCurrentItem(1, true);
        // Runs the pending main-thread work, so the smooth scroll and the page-change callback
        // have run before the counter is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", current.getText().toString());
    }
}
