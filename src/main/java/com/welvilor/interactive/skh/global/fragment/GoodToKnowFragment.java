/*
 * Shows the event's notes from GET_GOOD_TO_KNOW and copies each successful response into Realm for
 * use without a network. init builds the list and its adapter, then either fetches the notes or
 * reads the stored JSON. Both paths end in loadData, which parses the array into list_good_to_know
 * and refreshes the adapter that holds that same list. storeOfflineData keeps a single
 * GoodToKnowItemRealm per event_id. mRealm is opened in init and closed in onDestroy, so every
 * Realm call must happen between those two.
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
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.ExpandableHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.GoodToKnowItem;
import com.welvilor.interactive.skh.global.structure.Realm.GoodToKnowItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The event's "good to know" notes as expandable rows. Data comes from the server when online,
 * and otherwise from the Realm copy stored under the same event_id, as on the FAQ screen.
 */
public class GoodToKnowFragment extends PermissionFragment {

    /**
     * Used by the offline read and the offline write. It is valid only from init until onDestroy.
     */
    private Realm mRealm;
    private FirebaseAnalytics mFirebaseAnalytics;

    View view;
    RecyclerView rv_good_to_know;
    LinearLayoutManager ll_manager;
    RecyclerViewAdapter adapter_good_to_know;
    /**
     * The adapter holds this same list instance, so loadData clears and refills it in place
     * instead of replacing it.
     */
    ArrayList<GoodToKnowItem> list_good_to_know = new ArrayList<>();

    String event_id, token, logged_in_user_id;
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_good_to_know, container, false);
        init();
        return view;
    }

    private void init() {
        // Index 6 is the Good to Know entry of the drawer menu.
        SingleEventActivity.navigationView.getMenu().getItem(6).setChecked(true);
        getActivity().setTitle(getString(R.string.nav_goodToKnow));
        session = new SessionManager(getActivity());
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_good_to_know = (RecyclerView) view.findViewById(R.id.rv_good_to_know);
        rv_good_to_know.setLayoutManager(ll_manager);

        // Each row is inflated from row_expandable into an ExpandableHolder, as on the FAQ tabs.
        adapter_good_to_know = new RecyclerViewAdapter(getActivity(), list_good_to_know, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expandable, parent, false);
                return new ExpandableHolder(v);
            }
        }, new RecyclerItemClickListener() {
            // The header of each row toggles it, so row clicks need no action here.
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object item, int position) {

            }
        });
        rv_good_to_know.setAdapter(adapter_good_to_know);

        mRealm = getRealmInstance();
        // The network is checked only once, when the view is created. A fetch that fails later
        // does not fall back to the cache; it only shows the error.
        if (ConnectionDetector.isNetworkAvailable(getActivity()))
            GetGoodToKnowData();
        else {
            GetOfflineData();
            // This toast follows the offline load, so when no cache exists the user also sees the
            // long "No offline data" toast.
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    private void GetGoodToKnowData() {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", event_id);
        params.put("userId", logged_in_user_id);
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_GOOD_TO_KNOW, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A null body leaves the rows as they were.
                if (response != null)
                    loadData(response, true);
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    private void GetOfflineData() {
        // Looks up the row stored under the current event_id.
        GoodToKnowItemRealm item = realmFunctions.getValue(mRealm, GoodToKnowItemRealm.class, "event_id", event_id);
        // A missing row and a row without JSON both count as having no offline data.
        if (item != null && item.getJson() != null)
            loadData(item.getJson(), false);
        else
            Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the rows with those of json. A server response is stored only after it parses as
     * a JSON array, so a malformed body never replaces the cache.
     */
    private void loadData(@NonNull String json, boolean store) {
        // The network callback can fire after the fragment is detached, and then nothing is
        // parsed, stored or shown.
        if (!isAdded())
            return;
        try {
            JSONArray jsonArray = new JSONArray(json);
            // The raw string is stored rather than the parsed items, so an offline load goes
            // through this same parsing.
            if (store)
                storeOfflineData(json);
            // The list is cleared only after the array parses, so a bad body keeps the old rows.
            // An item that throws partway through leaves only the rows read before it.
            list_good_to_know.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                list_good_to_know.add(new GoodToKnowItem(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the view always matches whatever the list holds.
        adapter_good_to_know.notifyDataSetChanged();
    }

    /**
     * Keeps one row per event_id: it creates the row when absent and overwrites its JSON when
     * present.
     */
    private void storeOfflineData(@NonNull String json) {
        GoodToKnowItemRealm item = realmFunctions.getValue(mRealm, GoodToKnowItemRealm.class, "event_id", event_id);
        // The lookup happens before the transaction. Creating the row and calling both setters
        // must happen inside it, because Realm objects can be changed only within a write
        // transaction.
        mRealm.beginTransaction();
        if (item == null) {
            item = mRealm.createObject(GoodToKnowItemRealm.class);
        }
        // On a new row this sets the key that GetOfflineData searches by later. On an existing row
        // the value stays the same.
        item.setEvent_id(event_id);
        item.setJson(json);
        mRealm.commitTransaction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title and the analytics call both need the activity, so nothing runs without one.
        if (getActivity() == null)
            return;
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GoodToKnowFragment", null);
        getActivity().setTitle(getString(R.string.nav_goodToKnow));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Realm instance obtained in init.
        mRealm.close();
    }
}
