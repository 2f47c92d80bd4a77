/*
 * Shows one tab's reservation items in a vertical RecyclerView and opens an item's file when its
 * row is tapped. Items arrive through setReservationsItems, often before the view exists, and are
 * copied into the one list that the generic adapter later wraps. onCreateView inflates the layout
 * and calls init, which builds the layout manager, the adapter with ReservationHolder rows, and
 * the click handler. The click handler shows a local copy of the file if one exists, and otherwise
 * passes the item's url and filename to FileHandler.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.ReservationHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.MyReservationItem;
import com.welvilor.interactive.skh.global.utility.AsyncFileDownload;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.FileHandler;
import com.welvilor.interactive.skh.global.utility.Log;

import java.util.ArrayList;

public class ReservationFragment extends PermissionFragment {

    View view;
    RecyclerView rv_reservation;
    LinearLayoutManager ll_manager;
    /**
     * The adapter is built over this same instance, so refills happen in place and the adapter
     * never needs rebuilding for new data.
     */
    ArrayList<MyReservationItem> list_reservation = new ArrayList<>();
    RecyclerViewAdapter adapter_reservation;

    /**
     * Can be called before the view exists, while the adapter is still null; init() later builds
     * the adapter over the list filled here. Copies the caller's items into the fragment's own
     * list, the one the adapter holds, rather than keeping the caller's list.
     */
    public void setReservationsItems(ArrayList<MyReservationItem> arraylist) {

        // Clearing first means an empty input list leaves an empty tab rather than keeping stale
        // rows.
        this.list_reservation.clear();
        this.list_reservation.addAll(arraylist);

        if (adapter_reservation != null) {
            adapter_reservation.notifyDataSetChanged();

            if (rv_reservation != null) {
                // Setting the adapter again on the recycler makes it drop its current rows and
                // rebind them from the refilled list.
                rv_reservation.setAdapter(adapter_reservation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_reservation, container, false);


        init();

        return view;
    }

    private void init() {

        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_reservation = view.findViewById(R.id.rv_reservation);
        rv_reservation.setLayoutManager(ll_manager);

        // Rows are inflated from row_reservation and wrapped in ReservationHolder; the adapter
        // binds each position from list_reservation.
        adapter_reservation = new RecyclerViewAdapter(getActivity(), list_reservation, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reservation, parent, false);
                return new ReservationHolder(view);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object object, int pos) {

                // The cast relies on the adapter passing the clicked element of list_reservation,
                // which only holds MyReservationItem.
                MyReservationItem item = (MyReservationItem) object;
                String url = item.getUrl();
                // The filename is kept in the field s_filename rather than a local, so the last
                // tapped file's name stays on the fragment.
                s_filename = item.getFilename();

                // Both branches need an Activity as context, so a click that arrives while the
                // fragment is detached does nothing.
                if (getActivity() != null) {

                    // A file already present under this name is shown directly; otherwise
                    // FileHandler is given the remote url to fetch it.
                    if (Constant.checkFileExists(s_filename)) {
                        AsyncFileDownload.view(getActivity(), s_filename);
                    } else {
                        FileHandler.openFileHandler(getActivity(), url, s_filename);
                    }

                }

            }
        });

        // init runs after any earlier setReservationsItems call, so notifying here shows items
        // that were delivered before the view existed.
        rv_reservation.setAdapter(adapter_reservation);
        adapter_reservation.notifyDataSetChanged();
    }

    /**
     * This must run after init, because it dereferences rv_reservation; it applies the fall-down
     * layout animation only while attached.
     */
    private void setAnimaion() {
        if (getActivity() != null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
            rv_reservation.setLayoutAnimation(controller);
        }
    }

    String s_filename ="";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("AgendaTabFragment", "Called");
        }
    }

}
