/*
 * Drives RecyclerViewAdapter inside a RecyclerView that is laid out by hand under Robolectric, so
 * real view holders are created and bound instead of adapter methods being called alone. Each test
 * builds a fresh adapter over a mutable three-item list, with a callback that makes RowHolder rows
 * and a click listener that stores what it hears in the test's fields. layout() has to run after
 * every data or selection change, or the holders read through holderAt are not rebound.
 */
package com.welvilor.interactive.skh.global.genericRecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderViewTypeCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The generic adapter inside a real RecyclerView: binding, clicks, single selection and removal.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

    /**
     * Records what the adapter hands to the holder.
     */
    static class RowHolder extends RecyclerViewHolder {
        /**
         * Null until the adapter binds this holder; the binding test checks it is the exact
         * wrapper given to the adapter, not the activity.
         */
        Context boundContext;
        Object item;
        /**
         * Boxed so it stays null until setSelected is first called, which is different from an
         * explicit false.
         */
        Boolean selected;

        RowHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setData(Context context, Object itemObject) {
            boundContext = context;
            item = itemObject;
            ((TextView) itemView).setText(String.valueOf(itemObject));
        }

        @Override
        protected void setSelected(Context context, boolean isSelected) {
            selected = isSelected;
        }
    }

    /**
     * Ignores the view type and always builds a 50-pixel-high TextView row; the view-type test
     * reuses it for its own adapter.
     */
    private final RecyclerViewHolderCallBack rows = new RecyclerViewHolderCallBack() {
        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Rows 50 high in an 800-high layout means three rows (150 pixels) fit on screen, so
            // every position has a bound holder after layout.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RowHolder(view);
        }
    };

    private Activity activity;
    private Context adapterContext;
    private RecyclerView recyclerView;
    private List<String> list;
    private RecyclerViewHolder clickedHolder;
    private Object clickedItem;
    /**
     * -1 marks that no click has reached the listener yet.
     */
    private int clickedPosition = -1;
    private RecyclerViewAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wrapping the activity gives a context that is not the activity itself, so assertSame can
        // tell which context the adapter passes to setData.
        adapterContext = new ContextWrapper(activity);
        // A mutable copy, because tests add to it and deleteItem removes from it; a bare
        // Arrays.asList list rejects both.
        list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        adapter = new RecyclerViewAdapter(adapterContext, list, rows, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object item, int position) {
                clickedHolder = holder;
                clickedItem = item;
                clickedPosition = position;
            }
        });
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Without this first pass no holders exist yet and holderAt returns null.
        layout();
    }

    /**
     * Measures and lays out at a fixed 480 by 800 pixels, because the view is never attached to a
     * window and nothing else would start a layout pass.
     */
    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    private RowHolder holderAt(int position) {
        // Returns null for a position with no bound holder, and the cast fails if the adapter
        // hands back a holder of another class.
        return (RowHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void bindsEachRowWithItsItemAndTheAdaptersOwnContext_fromTheCallersList() {
        assertEquals(3, recyclerView.getChildCount());
        assertEquals("b", holderAt(1).item);
        assertSame(adapterContext, holderAt(1).boundContext);

        // Adds to the caller's list directly; the count of 4 and item d show the adapter reads
        // that same list object.
        list.add("d");
        adapter.notifyDataSetChanged();
        layout();
        assertEquals(4, adapter.getItemCount());
        assertEquals("d", holderAt(3).item);
    }

    @Test
    public void aClickOnARowReachesTheListenerWithHolderItemAndPosition() {
        holderAt(2).itemView.performClick();

        assertSame(holderAt(2), clickedHolder);
        assertEquals("c", clickedItem);
        assertEquals(2, clickedPosition);
    }

    @Test
    public void singleSelectionMarksOnlyTheClickedRow() {
        // Set before rebinding so each holder receives a setSelected call; otherwise selected
        // stays null and unboxing it in assertFalse would throw.
        adapter.allowsSingleSelection = true;
        adapter.notifyDataSetChanged();
        layout();
        assertFalse(holderAt(1).selected);

        holderAt(1).itemView.performClick();
        // The click changes only adapter state; this layout rebinds the rows so their selected
        // flags show it.
        layout();
        assertTrue(holderAt(1).selected);
        assertFalse(holderAt(0).selected);
        assertFalse(holderAt(2).selected);

        // Clicking a second row moves the mark, so only one row stays selected.
        holderAt(2).itemView.performClick();
        layout();
        assertFalse(holderAt(1).selected);
        assertTrue(holderAt(2).selected);
    }

    @Test
    public void deleteItemRemovesFromTheCallersList() {
        // Followed by an explicit notifyDataSetChanged, so this test does not depend on deleteItem
        // notifying by itself.
        adapter.deleteItem(0);
        adapter.notifyDataSetChanged();
        layout();

        assertEquals(Arrays.asList("b", "c"), list);
        assertEquals("b", holderAt(0).item);
    }

    @Test
    public void aViewTypeCallbackDecidesEachRowsType() {
        // A null click listener is accepted when the adapter is built; this adapter is never
        // attached, so getItemViewType is called directly.
        RecyclerViewAdapter typed = new RecyclerViewAdapter(adapterContext, list, new RecyclerViewHolderViewTypeCallBack() {
            @Override
            public int recyclerItemViewType(int position, Object itemObject) {
                // Over the list a, b, c this gives the types 0, 1, 0.
                return itemObject.equals("b") ? 1 : 0;
            }

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return rows.onCreateViewHolder(parent, viewType);
            }
        }, null);

        assertEquals(0, typed.getItemViewType(0));
        assertEquals(1, typed.getItemViewType(1));
        // With the plain row callback the adapter reports type 0 for position 1, where the typed
        // one reports 1.
        assertEquals(0, adapter.getItemViewType(1));
    }
}
