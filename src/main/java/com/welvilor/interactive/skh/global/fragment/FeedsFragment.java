/*
 * Shows a paged list of social feed posts for the event saved in the session. onCreateView calls
 * init, which reads the event id, auth token and user id from SessionManager, builds the
 * RecyclerView and requests page 1 only when list_feeds is empty. Later pages come from the scroll
 * listener, and every response is appended to list_feeds, which the adapter shares. The floating
 * button opens the add-feed screen, and a result that carries an Intent clears the list and
 * reloads page 1. The options menu opens the chat list or swaps in EnquiryFragment.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.AddFeedActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.FeedsHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.FeedsItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.EndlessRecyclerViewScrollListener;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedsFragment extends PermissionFragment implements View.OnClickListener {
    /**
     * Shared with adapter_feeds, so each change here must be followed by notifyDataSetChanged. It
     * belongs to the fragment instance rather than the view, so a view rebuilt while the list
     * still has items skips the first fetch in init.
     */
    ArrayList<FeedsItem> list_feeds = new ArrayList<>();
    RecyclerViewAdapter adapter_feeds;
    /**
     * Read once in init. logged_in_user_id is parsed with Integer.parseInt for every FeedsItem, so
     * it must hold a decimal number.
     */
    String event_id, token, logged_in_user_id;
    SessionManager session;
    RecyclerView rv_feeds;
    LinearLayoutManager ll_manager;
    View view;
    EndlessRecyclerViewScrollListener scrollListener;
    Utility utility;
    FloatingActionButton fab;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_feeds, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        // view must be assigned first, because init and setUpRecyclerView look up their widgets
        // through it.
        init();
        return view;
    }

    private void init() {

        // Checks the item at index 7 of the activity's static drawer menu, so this line depends on
        // the order of that menu.
        SingleEventActivity.navigationView.getMenu().getItem(7).setChecked(true);
        if(getActivity() != null)
        getActivity().setTitle(getString(R.string.nav_feeds));
        session = new SessionManager(getActivity());


        utility = new Utility();

        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        // Must run before hideShowFab and getSocialFeeds, which use rv_feeds and adapter_feeds.
        setUpRecyclerView();

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        utility.hideShowFab(rv_feeds,fab);
        fab.setOnClickListener(this);
        if (list_feeds.size() == 0) {
            getSocialFeeds(1);
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());


    }

    private void setUpRecyclerView() {

        rv_feeds = (RecyclerView) view.findViewById(R.id.rv_feeds);

        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_feeds.setLayoutManager(ll_manager);

        // The adapter takes list_feeds itself, so appends in getSocialFeeds become visible once it
        // is notified. Each FeedsHolder also receives the adapter, and the item click listener
        // does nothing.
        adapter_feeds = new RecyclerViewAdapter(getActivity(), list_feeds, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feeds, parent, false);
                return new FeedsHolder(view,adapter_feeds);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object o, int position) {

            }
        });

        // Bound to ll_manager. Its onLoadMore passes the page to getSocialFeeds, which appends to
        // the list that page 1 filled.
        scrollListener = new EndlessRecyclerViewScrollListener(ll_manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Log.d("page", String.valueOf(page));
                getSocialFeeds(page);
            }
        };

        rv_feeds.setAdapter(adapter_feeds);
        rv_feeds.addOnScrollListener(scrollListener);
    }

    /**
     * Sends eventId and getPage as POST form parameters; page 3, for example, is sent as getPage
     * "3". Results are only ever added, so callers clear list_feeds first when they want a fresh
     * list.
     */
    private void getSocialFeeds(int page) {
        Map<String, String> param_map = new HashMap<String, String>();
        param_map.put("eventId", event_id);
        param_map.put("getPage", String.valueOf(page));

        // The flag is reset before the JSON is read, so only the first request after a
        // notification carries friendId and feedId. If the JSON lacks a key, later keys are not
        // added, but the flag is still cleared.
        if (Constant.NOTIFICATION) {
            Constant.NOTIFICATION = false;
            try {
                param_map.put("friendId", Constant.jsonObject_Notification.getString("friendId"));
                param_map.put("feedId", Constant.jsonObject_Notification.getString("feedId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_SOCIAL_FEEDS, Request.Method.POST, token, param_map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    // Each array element becomes one FeedsItem. If parsing fails partway, the
                    // items added before the failure stay, and the adapter is notified anyway.
                    JSONArray jArr = new JSONArray(response);

                    for (int i = 0; i < jArr.length(); i++) {
                        FeedsItem fi = new FeedsItem(jArr.getJSONObject(i),Integer.parseInt(logged_in_user_id));
                        list_feeds.add(fi);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adapter_feeds.notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                // Failures leave list_feeds as it was and only show the error in a snackbar on
                // this view.
                Snackbar.showErrorSnackbar(view,error);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);
        MenuItem item_chat = menu.findItem(R.id.action_chat);
        // Before init has set session, the chat item keeps the visibility it was given in the menu
        // resource.
        if(session != null)
        {
            item_chat.setVisible(session.isChatEnabled());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.fab:
                // Start the add feed screen
                Intent intent = new Intent(getActivity(), AddFeedActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CODE_FEED_POST);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Only a result that returns an Intent triggers the reload; resultCode is not checked.
        if (i != null) {
            if (requestCode == Constant.REQUEST_CODE_FEED_POST) {

                // Cleared first, because getSocialFeeds only appends. Without this, page 1 would
                // follow the old items. The adapter is told at once, as the list may be laid out or
                // scrolled before the reload answers.
                list_feeds.clear();
                adapter_feeds.notifyDataSetChanged();
                // Reload the feeds from the first page
                getSocialFeeds(1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;

            case R.id.action_message:
                // Replaces the content of R.id.frame and adds the change to the back stack under
                // "Enquiry", so Back returns to the feeds. The title is changed here by hand.
                EnquiryFragment fragment=new EnquiryFragment();
                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_enquiry));
                break;


            default:
                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFirebaseAnalytics is set in init, which runs from onCreateView before onResume. Setting
        // the title again here restores it after Back from the enquiry screen.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "FeedsFragment", null /* class override */);
        getActivity().setTitle(getString(R.string.nav_feeds));
    }

}
