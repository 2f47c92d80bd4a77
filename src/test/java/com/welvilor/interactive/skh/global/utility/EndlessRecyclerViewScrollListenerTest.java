package com.welvilor.interactive.skh.global.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Paging as FeedsFragment and AttendeesFragment use it: they load page 1 themselves and the
 * listener asks for the pages after it.
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    /**
     * Stands in for a laid-out list: the row count and the last visible row are set by the test.
     */
    private static class ListState extends LinearLayoutManager {
        int itemCount;
        int lastVisible;

        ListState() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public int findLastVisibleItemPosition() {
            return lastVisible;
        }
    }

    private ListState list;
    private RecyclerView recyclerView;
    private List<Integer> pagesAsked;
    private EndlessRecyclerViewScrollListener listener;

    @Before
    public void setUp() {
        list = new ListState();
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(list);
        pagesAsked = new ArrayList<>();
        listener = new EndlessRecyclerViewScrollListener(list) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pagesAsked.add(page);
            }
        };
    }

    private void scrollTo(int lastVisible) {
        list.lastVisible = lastVisible;
        listener.onScrolled(recyclerView, 0, 10);
    }

    @Test
    public void asksForPage2First_onlyOnceWhileItLoads_thenPage3AfterItArrived() {
        // Page 1 is still on its way: nothing is asked.
        scrollTo(0);
        assertEquals(0, pagesAsked.size());

        list.itemCount = 10;
        scrollTo(2);
        assertEquals(0, pagesAsked.size());

        scrollTo(7);
        scrollTo(9);
        assertEquals(Arrays.asList(2), pagesAsked);

        list.itemCount = 20;
        scrollTo(12);
        assertEquals(Arrays.asList(2), pagesAsked);
        scrollTo(17);
        assertEquals(Arrays.asList(2, 3), pagesAsked);
    }

    @Test
    public void anEmptyPageEndsPaging_andAReloadFromPage1StartsItAgain() {
        list.itemCount = 10;
        scrollTo(9);
        // Page 2 brought nothing.
        scrollTo(9);
        assertEquals(Arrays.asList(2), pagesAsked);

        // The owner clears its list and loads page 1 again.
        list.itemCount = 0;
        scrollTo(0);
        list.itemCount = 10;
        scrollTo(9);
        assertEquals(Arrays.asList(2, 2), pagesAsked);
    }
}
