/*
 * Provides the search screen's result views: a list area and a message panel that shows either
 * "start search" or "no results". init looks the views up into public static fields, so static
 * code such as hasData, or other classes, can reach them without an instance. The speaker and
 * attendee lists and adapters are also public static, and nothing in this class assigns them. The
 * hosting activity must be a SingleEventActivity, because onResume casts to it to set the title.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class SearchFragment extends PermissionFragment {
    public static LinearLayout ll_list, ll_parent;
    public static RelativeLayout rl_no_data;
    View view;

    public static TextView tv_no_result_found;

    /**
     * Being static, these lists outlive any single fragment instance and are shared by all of
     * them.
     */
    public static ArrayList<AttendeesItem> arrayList_speakers = new ArrayList<>();
    public static ArrayList<AttendeesItem> arrayList_attendees = new ArrayList<>();

    public static RecyclerView rv_data_list;
    LinearLayoutManager ll_manager;
    public static RecyclerViewAdapter adapter_speaker;
    public static RecyclerViewAdapter adapter_attendee;
    private FirebaseAnalytics mFirebaseAnalytics;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);

        init();

        return view;
    }

    public void init() {

        ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        rl_no_data = (RelativeLayout) view.findViewById(R.id.rl_no_data);

        rv_data_list = (RecyclerView) view.findViewById(R.id.rv_data_list);

        // A vertical, non-reversed layout manager, so results read from top to bottom.
        ll_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_data_list.setLayoutManager(ll_manager);

        tv_no_result_found = (TextView) view.findViewById(R.id.tv_no_result_found);
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Switches between list and message by flag: 0 shows the start-search prompt, 1 shows the
     * list, and 2 shows the no-result message. Any other value changes nothing, and nothing
     * happens until init has set the views.
     */
    public static void hasData(int flag) {

        if (ll_list != null && rl_no_data != null) {

            switch (flag) {

                //No Result Found
                case 2:
                    ll_list.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.VISIBLE);
                    // tv_no_result_found is not null-checked; init assigns it together with the
                    // two views guarded above.
                    tv_no_result_found.setText(R.string.label_no_result_found);
                    break;

                //Results Found
                case 1:
                    ll_list.setVisibility(View.VISIBLE);
                    rl_no_data.setVisibility(View.GONE);
                    break;

                //Start Search
                case 0:
                    ll_list.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.VISIBLE);
                    tv_no_result_found.setText(R.string.label_start_search);
                    break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance comes from init, which runs in onCreateView before any resume;
        // the cast throws ClassCastException under any other activity type.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SearchFragment", null);
        ((SingleEventActivity) getActivity()).setTitle("Search");
    }
}
