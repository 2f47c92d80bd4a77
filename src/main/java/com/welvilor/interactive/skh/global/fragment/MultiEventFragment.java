/*
 * Shows a vertical list of events and opens the one the user taps. When the view is made, init
 * builds the list, the adapter and a Realm instance, and then onCreateView checks the network.
 * Online, GetData posts the user id with the stored auth token, parses the JSON array reply into
 * list_multi_event and writes each event into the Realm cache. Offline, GetOfflineData rebuilds
 * the same list from that cache. Both loaders fill the one list the adapter was built with, so
 * init has to run before either of them.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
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
import com.welvilor.interactive.skh.global.holder.MultiEventHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.MultiEventItem;
import com.welvilor.interactive.skh.global.structure.Realm.MultiEventItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Log;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Event list screen: it feeds one in-memory list from the network or from the Realm cache, and
 * turns a tap into a session event id plus a start of SingleEventActivity.
 */
public class MultiEventFragment extends PermissionFragment {

    /**
     * Holds the inflated layout. init looks up the RecyclerView in it, and GetData's error path
     * anchors its snackbar to it.
     */
    View view;
    /**
     * The adapter is constructed with this object in init. Both loaders clear and refill it in
     * place and then call notifyDataSetChanged, so the field should not be pointed at a new list.
     */
    ArrayList<MultiEventItem> list_multi_event = new ArrayList<>();
    /**
     * Filled only by GetOfflineData, which replaces it with whatever the cache returns on each
     * call.
     */
    List<MultiEventItemRealm> list_multi_event_realm = new ArrayList<>();
    /**
     * Read once from the session in init and sent with each request GetData makes.
     */
    String token;
    LinearLayoutManager ll_manager;
    RecyclerView rv_multi_event;
    RecyclerViewAdapter adapter_multi_event;
    SessionManager session;
    /**
     * Opened in init only while null, used by both loaders, and closed in onDestroy.
     */
    private Realm mRealm;
    /**
     * Assigned in setUserVisibleHint, and only once an activity exists.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    Utility utility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_multi_event, container, false);
        // Must come before either loader, because both use the adapter, and both use mRealm, which
        // init creates.
        init();
        // With no activity neither loader runs, and the list stays as it is.
        if (getActivity() != null) {
            if (ConnectionDetector.isNetworkAvailable(getActivity())) {
                GetData();
            } else {
                // If the cache is also empty, the user sees two toasts: this one and the one from
                // GetOfflineData.
                GetOfflineData();
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    /**
     * Copies each cached MultiEventItemRealm field by field into a new MultiEventItem and then
     * notifies the adapter once. For example, three cached rows give a cleared list of three
     * items.
     */
    private void GetOfflineData() {
        list_multi_event_realm = realmFunctions.getAllList(mRealm, MultiEventItemRealm.class);
        // An empty cache leaves the list uncleared, so whatever it already holds stays on screen.
        if (list_multi_event_realm.size() != 0) {
            Log.e("realm_list", list_multi_event_realm.toString());
            list_multi_event.clear();
            for (int i = 0; i < list_multi_event_realm.size(); i++) {
                // Plain MultiEventItem copies are added because the click listener casts each item
                // to that type.
                MultiEventItem multiEventItem = new MultiEventItem();
                multiEventItem.setId(list_multi_event_realm.get(i).getId());
                multiEventItem.setTrip_name(list_multi_event_realm.get(i).getTrip_name());
                multiEventItem.setTrip_date(list_multi_event_realm.get(i).getTrip_date());
                multiEventItem.setTrip_address(list_multi_event_realm.get(i).getTrip_address());
                multiEventItem.setTrip_background_pic(list_multi_event_realm.get(i).getTrip_background_pic());
                list_multi_event.add(multiEventItem);
            }
            adapter_multi_event.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the session's user id and fills the list from the reply. The progress dialog shown
     * here is dismissed in both callbacks.
     */
    private void GetData() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", session.getDetails().get("id"));
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_EVENT, Request.Method.POST, token, map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // The answer can arrive after the fragment was removed and onDestroy closed mRealm.
                if (!isAdded()) {
                    return;
                }
                try {
                    // The list is cleared before parsing. If parsing throws partway, the list
                    // keeps the items read so far, and the adapter is notified in the catch.
                    list_multi_event.clear();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        MultiEventItem multiEventItem = new MultiEventItem();
                        // The id is read into its own variable for the cache lookup. A missing
                        // "id" becomes a single space, so every event without an id shares one
                        // cache row. Two such events in one reply: the first creates the " " row,
                        // and the second finds it and overwrites it.
                        String id = array.getJSONObject(i).has("id") ? array.getJSONObject(i).getString("id") : " ";
                        multiEventItem.setId(array.getJSONObject(i).has("id") ? array.getJSONObject(i).getString("id") : " ");
                        multiEventItem.setTrip_name(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                        // Missing dates become empty strings, so an event with neither date gets
                        // the date text " to ".
                        String sday = array.getJSONObject(i).has("start_date") ? array.getJSONObject(i).getString("start_date") : "";
                        String eday = array.getJSONObject(i).has("end_date") ? array.getJSONObject(i).getString("end_date") : "";
                        // The list and the cache both store one string that joins start and end
                        // with " to ", not two separate dates.
                        multiEventItem.setTrip_date(sday + " to " + eday);
                        multiEventItem.setTrip_address(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                        multiEventItem.setTrip_background_pic(array.getJSONObject(i).has("img") ? array.getJSONObject(i).getString("img") : "");
                        list_multi_event.add(multiEventItem);
                        // Store or update the event in the local Realm cache for offline use
                        MultiEventItemRealm cachedEvent = mRealm.where(MultiEventItemRealm.class).equalTo("id", id).findFirst();
                        if (cachedEvent == null) {
                            // Each event commits in its own transaction, so events cached before a
                            // later JSON failure stay in Realm.
                            mRealm.beginTransaction();
                            MultiEventItemRealm newEvent = mRealm.createObject(MultiEventItemRealm.class);
                            newEvent.setId(array.getJSONObject(i).has("id") ? array.getJSONObject(i).getString("id") : " ");
                            newEvent.setTrip_name(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                            newEvent.setTrip_date(sday + " to " + eday);
                            newEvent.setTrip_address(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                            newEvent.setTrip_background_pic(array.getJSONObject(i).has("img") ? array.getJSONObject(i).getString("img") : "");
                            mRealm.commitTransaction();
                        } else {
                            mRealm.beginTransaction();
                            // The id is rewritten with the value it was just found by, so the row
                            // keeps the same key.
                            cachedEvent.setId(array.getJSONObject(i).has("id") ? array.getJSONObject(i).getString("id") : " ");
                            cachedEvent.setTrip_name(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                            cachedEvent.setTrip_date(sday + " to " + eday);
                            cachedEvent.setTrip_address(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                            cachedEvent.setTrip_background_pic(array.getJSONObject(i).has("img") ? array.getJSONObject(i).getString("img") : "");
                            mRealm.commitTransaction();
                        }
                    }
                    // Notified once after the whole array is read, rather than once per item.
                    adapter_multi_event.notifyDataSetChanged();
                } catch (JSONException e) {
                    dismissProgressDialog();
                    adapter_multi_event.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError volleyError) {
                // On a failed request the list is not refilled from the cache. What was shown
                // before stays, and only a snackbar reports the error.
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, volleyError);
            }
        });
    }

    /**
     * Sets up the session, token, layout manager, RecyclerView, Realm and adapter. It runs on
     * every onCreateView, so each new view gets a new adapter over the same list.
     */
    private void init() {
        session = new SessionManager(getActivity());
        utility = new Utility();
        // The token is captured here. A later change in the session is not seen until init runs
        // again.
        token = session.getDetails().get("authToken");
        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_multi_event = (RecyclerView) view.findViewById(R.id.rv_multi_event);
        rv_multi_event.setLayoutManager(ll_manager);
        realmFunctions = new RealmFunctions();
        // This Realm instance lives as long as the fragment and is closed in onDestroy. A view made
        // again keeps the instance that is open.
        if (mRealm == null) {
            mRealm = Realm.getInstance(realmFunctions.configuration(getActivity()));
        }
        // The adapter gets the shared list, a factory that inflates row_multi_event into a
        // MultiEventHolder, and the tap listener.
        adapter_multi_event = new RecyclerViewAdapter(getActivity(), list_multi_event,new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multi_event, parent, false);
                return new MultiEventHolder(v);
            }
        },new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {

                // The cast holds because both loaders add only MultiEventItem objects to this
                // list.
                MultiEventItem multiEventItem = (MultiEventItem) data;
                String event_id=multiEventItem.getId();
                Log.e("Event_id",event_id);
                // The intent carries no extras, so the chosen event id reaches SingleEventActivity
                // only through the session.
                session.eventId(event_id);
                Intent intent=new Intent(getActivity(),SingleEventActivity.class);
                startActivity(intent);
            }
        });
        rv_multi_event.setAdapter(adapter_multi_event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("Multi", "Called");
        }
        // Runs on every visibility change, whether the fragment becomes visible or hidden. A pager
        // can call it before the fragment is attached, when there is no activity yet.
        if (getActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closed once per fragment lifetime rather than once per view, matching the null check in init
     * that keeps one instance across recreated views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }
}
