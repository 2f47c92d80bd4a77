/*
 * Lists the event's polls from GET_POLL, one LivePollItem per JSON object, in list_poll, which the
 * adapter reads directly. Each row is a LivePollQueHolder created with this fragment as its
 * listener. The holder sends the vote by itself and then calls reloadData with the server's answer
 * and its own adapter position. reloadData swaps the updated poll into list_poll at that index.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.LivePollQueHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.LivePollItem;
import com.welvilor.interactive.skh.global.structure.LivePollOption;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's live polls, one question row each. A row votes by itself through LivePollQueHolder
 * and hands the server's answer back to reloadData, which puts the updated poll into that row.
 */
public class LivePollFragment extends PermissionFragment implements LivePollQueHolder.LivePollOptionChangedListener {

    View view;
    RecyclerView rv_live_poll;
    LinearLayoutManager ll_manager;
    RecyclerViewAdapter adapter_poll;
    /**
     * The adapter reads this same instance. GetPollData refills it and reloadData replaces single
     * entries in place.
     */
    ArrayList<LivePollItem> list_poll = new ArrayList<>();
    SessionManager session;
    String event_id, token, logged_in_user_id;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_live_poll, container, false);
        init();
        return view;
    }

    private void init() {
        getActivity().setTitle(getString(R.string.nav_live_poll));
        session = new SessionManager(getActivity());
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_live_poll = (RecyclerView) view.findViewById(R.id.rv_live_poll);
        rv_live_poll.setLayoutManager(ll_manager);

        // The adapter's context is the host activity: LivePollQueHolder casts it to
        // PermissionActivity for its progress dialog.
        adapter_poll = new RecyclerViewAdapter(getActivity(), list_poll, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_live_poll_question, parent, false);
                // Passing this fragment as the listener is how a vote's answer reaches reloadData
                // and how option changes reach optionSelectionChanged.
                return new LivePollQueHolder(v, null, LivePollFragment.this);
            }
        }, new RecyclerItemClickListener() {
            // Options and the submit button are handled inside each row.
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object item, int position) {

            }
        });
        rv_live_poll.setAdapter(adapter_poll);

        // Polls are fetched each time the view is created, and no offline copy is kept.
        GetPollData();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    private void GetPollData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("eventId", event_id);
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_POLL, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    // A body that is not a JSON array throws before the clear, so the old polls
                    // stay. A bad item partway through leaves only the polls parsed before it.
                    JSONArray jsonArray = new JSONArray(response);
                    list_poll.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list_poll.add(new LivePollItem(jsonArray.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse error as well, so the rows always show what list_poll holds.
                adapter_poll.notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    /**
     * LivePollQueHolder keeps the chosen option itself, so nothing is kept here.
     */
    @Override
    public void optionSelectionChanged(LivePollOption optionSelected, int questionNo) {

    }

    /**
     * response is the SAVE_POLL answer for the row at adapterPostion: the server's msg and the poll
     * with its current results, which replaces that row's poll.
     */
    @Override
    public void reloadData(String response, int adapterPostion) {
        // The holder's request can answer after the fragment is detached, and then the answer is
        // dropped.
        if (!isAdded())
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The server's msg is shown for every answer that has one, whether or not the vote was
            // accepted.
            if (jsonObject.has("msg"))
                Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            // An answer without a poll (a refused vote) leaves the row as it is.
            if (jsonObject.has("id") && adapterPostion >= 0 && adapterPostion < list_poll.size()) {
                // set keeps the row at its place, so the other rows stay where they are. The whole
                // answer is read as a LivePollItem, the same way as an entry from GET_POLL.
                list_poll.set(adapterPostion, new LivePollItem(jsonObject));
                // Refreshes every row, which binds the voted row again with its new results.
                adapter_poll.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are set on every resume, so coming back to this screen restores its title and the
        // screen name sent to analytics.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "LivePollFragment", null);
        getActivity().setTitle(getString(R.string.nav_live_poll));
    }
}
