/*
 * Lists agenda time entries in a vertical RecyclerView, taking the list from the fragment's
 * arguments under "agendaDataList". The generic RecyclerViewAdapter inflates each row from
 * row_agenda and binds it through AgendaHolder. Tapping a row does nothing.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.AgendaHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.AgendaItem;

import java.util.ArrayList;

public class AgendaFragment extends PermissionFragment {

    private View view;
    /**
     * Starts empty, so the adapter gets an empty list when the fragment has no arguments.
     */
    private ArrayList<AgendaItem.Time> list_agenda_data = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_agenda, container, false);



        if (getArguments() != null) {
            // The cast is unchecked. If the arguments lack this key, get returns null, which
            // replaces the empty default.
            list_agenda_data = (ArrayList<AgendaItem.Time>) getArguments().get("agendaDataList");
        }
        // Must run after the arguments are read, since the adapter takes whatever list the field
        // holds at this point.
        setUpRecuclerView();

        return view;
    }

    private void setUpRecuclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        final RecyclerView rv_agenda = (RecyclerView) view.findViewById(R.id.rv_agenda);
        rv_agenda.setLayoutManager(layoutManager);

        // The holder callback creates a new AgendaHolder for each inflated row. The click
        // listener's body is empty, so taps on rows are ignored.
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), list_agenda_data, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_agenda, parent, false);
                return new AgendaHolder(view);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
            }
        });
        rv_agenda.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
