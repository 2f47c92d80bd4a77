/*
 * Shows a paged list of the event's attendees in a RecyclerView. init builds the list view and
 * adapter each time the view is made and attaches an endless scroll listener that requests further
 * pages. It loads page 1, or the cached list when offline, only while list_attendees is still
 * empty. Each page response is appended to list_attendees and written to Realm per attendee: an
 * existing record matched by event_id and id is updated, otherwise one is created. The offline
 * path rebuilds the list from every record cached for the event. The title carries the attendee
 * count, from the server total online or from the list size offline.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.AttendeesHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.structure.Realm.AttendeesItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.EndlessRecyclerViewScrollListener;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeesFragment extends PermissionFragment {

    RecyclerView rv_attendees;
    RecyclerViewAdapter adapter_attendees;
    LinearLayoutManager ll_manager;
    /**
     * The adapter is built on this same list object. Items are added and removed in place and then
     * notifyDataSetChanged is called; the list is never replaced.
     */
    ArrayList<AttendeesItem> list_attendees = new ArrayList<>();
    View view;
    /**
     * Title text with the count; rebuilt from s_count in onResume rather than read back from here.
     */
    String s_title;
    /**
     * Set from the server's totalCount when online and from the cached list size when offline; 0
     * until the first load.
     */
    int s_count;
    SessionManager session;
    EndlessRecyclerViewScrollListener scrollListener;
    private Realm mRealm;
    String event_id,token;
    private FirebaseAnalytics mFirebaseAnalytics;
    public AttendeesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attendees, container, false);
        setHasOptionsMenu(true);
        init();
        return view;
    }
    private void init() {
        // Marks the drawer entry by position, so reordering the drawer menu changes which entry
        // appears selected.
        SingleEventActivity.navigationView.getMenu().getItem(12).setChecked(true);

       if(getActivity() != null) {
           // Fills the prompt_search format string with "attendees" to make the shared search
           // view's hint.
           SingleEventActivity.searchView.setHint(String.format(getActivity().getResources().getString(R.string.prompt_search), "attendees"));
       }
        // The null check keeps the instance from the first view, so one Realm instance serves
        // every view this fragment makes.
        if (mRealm == null) mRealm = getRealmInstance();
        session = new SessionManager(getActivity());
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        // Vertical and not reversed; the scroll listener gets this same manager to measure scroll
        // position.
        ll_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_attendees = (RecyclerView) view.findViewById(R.id.rv_attendees);
        rv_attendees.setLayoutManager(ll_manager);
        // Rows are inflated from row_attendees_speakers and bound by AttendeesHolder. The click
        // listener below has an empty body, so taps on a row run no code here.
        adapter_attendees = new RecyclerViewAdapter(getActivity(), list_attendees, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees_speakers, parent, false);
                return new AttendeesHolder(view,getActivity());
            }
        }, new RecyclerItemClickListener() {


            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object itemData, int pos) {

            }
        });
        rv_attendees.setAdapter(adapter_attendees);

        // The endless scroll listener reports the next page number. Each page response is appended
        // to the same list and adapter. Like the list, it is kept when the view is made again (back
        // from the search), so paging goes on after the pages already loaded.
        if (scrollListener == null)
        scrollListener = new EndlessRecyclerViewScrollListener(ll_manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                Log.d("page",String.valueOf(page));
                // The page number from the listener is sent as attendeePage.
                GetAttendeesData(page);

            }
        };

// Adds the scroll listener to RecyclerView
        rv_attendees.addOnScrollListener(scrollListener);




        // Only the first load runs here. When the list already holds data from an earlier view, no
        // request is made and paging continues through the scroll listener.
        if(list_attendees.size() == 0) {
            if (ConnectionDetector.isNetworkAvailable(getActivity())) {
                // yes internet access
                GetAttendeesData(1);
            } else {
                // no internet access
                GetOfflineData();
                // Shown whether or not cached attendees were found.
                Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();

            }
        }
        if(getActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        }



    }



    private void GetAttendeesData(int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("eventId", session.getEventId().get("event_id"));
        params.put("userId", session.getDetails().get("id"));
        // Sent as text; for example page 3 becomes "3".
        params.put("attendeePage", String.valueOf(page));


        // Dismissed in both callbacks, so each page request closes its own dialog.
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_ATTENDEES, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }
                if (response != null) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // The response must be an object holding an attendeeList array;
                            // without it a JSONException is thrown, caught below, and nothing is
                            // appended.
                            JSONArray jsonArray = jobj.getJSONArray("attendeeList");

                            for (int index = 0; index < jsonArray.length(); index++) {

                                AttendeesItem attendeesItem = new AttendeesItem();
                                // Each field falls back to "" when the key is missing, so a
                                // partial record still gives a row.
                                attendeesItem.setId(jsonArray.getJSONObject(index).has("id") ? jsonArray.getJSONObject(index).getString("id") : "");
                                String id = jsonArray.getJSONObject(index).has("id") ? jsonArray.getJSONObject(index).getString("id") : "";
                                attendeesItem.setFname(jsonArray.getJSONObject(index).has("first_name") ? jsonArray.getJSONObject(index).getString("first_name") : "");
                                attendeesItem.setLname(jsonArray.getJSONObject(index).has("last_name") ? jsonArray.getJSONObject(index).getString("last_name") : "");
                                attendeesItem.setProfile_pic(jsonArray.getJSONObject(index).has("profile_img") ? jsonArray.getJSONObject(index).getString("profile_img") : "");
                                attendeesItem.setEmail(jsonArray.getJSONObject(index).has("email") ? jsonArray.getJSONObject(index).getString("email") : "");
                                attendeesItem.setAbout(jsonArray.getJSONObject(index).has("biographical_info") ? jsonArray.getJSONObject(index).getString("biographical_info") : "");
                                attendeesItem.setCompany(jsonArray.getJSONObject(index).has("company") ? jsonArray.getJSONObject(index).getString("company") : "");
                                attendeesItem.setDesignation(jsonArray.getJSONObject(index).has("designation") ? jsonArray.getJSONObject(index).getString("designation") : "");

                                // Only appended to here; the list is cleared only in
                                // GetOfflineData.
                                list_attendees.add(attendeesItem);
                                // Matched by both event_id and id, so the same attendee id under
                                // another event gets its own record.
                                AttendeesItemRealm attendeesItemRealm = mRealm.where(AttendeesItemRealm.class).equalTo("event_id",event_id).equalTo("id",id).findFirst();
                                if(attendeesItemRealm== null) {
                                    // One transaction per attendee; a failure later in the array
                                    // leaves earlier attendees already committed.
                                    mRealm.beginTransaction();
                                    AttendeesItemRealm newAttendeesItemRealm = mRealm.createObject(AttendeesItemRealm.class);
                                    newAttendeesItemRealm.setEvent_id(event_id);
                                    newAttendeesItemRealm.setId(jsonArray.getJSONObject(index).has("id") ? jsonArray.getJSONObject(index).getString("id") : "");
                                    newAttendeesItemRealm.setFirst_name(jsonArray.getJSONObject(index).has("first_name") ? jsonArray.getJSONObject(index).getString("first_name") : "");
                                    newAttendeesItemRealm.setLast_name(jsonArray.getJSONObject(index).has("last_name") ? jsonArray.getJSONObject(index).getString("last_name") : "");
                                    newAttendeesItemRealm.setProfile_pic(jsonArray.getJSONObject(index).has("profile_img") ? jsonArray.getJSONObject(index).getString("profile_img") : "");
                                    newAttendeesItemRealm.setEmail(jsonArray.getJSONObject(index).has("email") ? jsonArray.getJSONObject(index).getString("email") : "");
                                    newAttendeesItemRealm.setBio(jsonArray.getJSONObject(index).has("biographical_info") ? jsonArray.getJSONObject(index).getString("biographical_info") : "");
                                    newAttendeesItemRealm.setCompany(jsonArray.getJSONObject(index).has("company") ? jsonArray.getJSONObject(index).getString("company") : "");
                                    newAttendeesItemRealm.setDesignation(jsonArray.getJSONObject(index).has("designation") ? jsonArray.getJSONObject(index).getString("designation") : "");

                                    mRealm.commitTransaction();
                                }else{
                                    // Overwrites every field of the existing record with the
                                    // values from this page.
                                    mRealm.beginTransaction();
                                    attendeesItemRealm.setEvent_id(event_id);
                                    attendeesItemRealm.setId(jsonArray.getJSONObject(index).has("id") ? jsonArray.getJSONObject(index).getString("id") : "");
                                    attendeesItemRealm.setFirst_name(jsonArray.getJSONObject(index).has("first_name") ? jsonArray.getJSONObject(index).getString("first_name") : "");
                                    attendeesItemRealm.setLast_name(jsonArray.getJSONObject(index).has("last_name") ? jsonArray.getJSONObject(index).getString("last_name") : "");
                                    attendeesItemRealm.setProfile_pic(jsonArray.getJSONObject(index).has("profile_img") ? jsonArray.getJSONObject(index).getString("profile_img") : "");
                                    attendeesItemRealm.setEmail(jsonArray.getJSONObject(index).has("email") ? jsonArray.getJSONObject(index).getString("email") : "");
                                    attendeesItemRealm.setBio(jsonArray.getJSONObject(index).has("biographical_info") ? jsonArray.getJSONObject(index).getString("biographical_info") : "");
                                    attendeesItemRealm.setCompany(jsonArray.getJSONObject(index).has("company") ? jsonArray.getJSONObject(index).getString("company") : "");
                                    attendeesItemRealm.setDesignation(jsonArray.getJSONObject(index).has("designation") ? jsonArray.getJSONObject(index).getString("designation") : "");

                                    mRealm.commitTransaction();
                                }
                            }
                            // Runs once after the whole page is added. If parsing fails partway,
                            // the items added before the failure stay in the list but this refresh
                            // is skipped.
                            adapter_attendees.notifyDataSetChanged();
                            // The count is the server total, not the number loaded; for example
                            // totalCount 250 gives the nav_attendes text followed by " (250)" even
                            // when only the first page is shown.
                            s_count = jobj.has("totalCount") ? jobj.getInt("totalCount") : 0;
                            s_title = getString(R.string.nav_attendes) + " (" + s_count + ")";

                            if(getActivity() != null) {
                                getActivity().setTitle(s_title);
                            }

                        } catch (JSONException e) {
                            // Only logged; the title and count keep their previous values.
                            e.printStackTrace();
                        }


                }
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                // Only a snackbar is shown; the cache is not read when a request fails.
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view,error);

            }
        });
    }

    private void GetOfflineData() {

        // Every record cached for this event, built up from all pages fetched earlier.
        List<AttendeesItemRealm> attendeesItemRealmList = realmFunctions.getListByValue(mRealm,AttendeesItemRealm.class,"event_id",event_id);
         if(attendeesItemRealmList.size() != 0) {
             // Cleared first so the cached records replace the list rather than add to it.
             list_attendees.clear();
             for (int index = 0; index < attendeesItemRealmList.size(); index++) {

                 AttendeesItem attendeesItem = new AttendeesItem();
                 attendeesItem.setId(attendeesItemRealmList.get(index).getId());
                 attendeesItem.setFname(attendeesItemRealmList.get(index).getFirst_name());
                 attendeesItem.setLname(attendeesItemRealmList.get(index).getLast_name());
                 attendeesItem.setEmail(attendeesItemRealmList.get(index).getEmail());
                 attendeesItem.setProfile_pic(attendeesItemRealmList.get(index).getProfile_pic());
                 attendeesItem.setCompany(attendeesItemRealmList.get(index).getCompany());
                 attendeesItem.setDesignation(attendeesItemRealmList.get(index).getDesignation());
                 attendeesItem.setAbout(attendeesItemRealmList.get(index).getBio());
                 list_attendees.add(attendeesItem);
             }

             adapter_attendees.notifyDataSetChanged();
             // Offline, the count is the number of cached records; for example 40 records give the
             // nav_attendes text followed by "(40)".
             s_count = list_attendees.size();
             s_title = getString(R.string.nav_attendes) + "(" + s_count + ")";
             getActivity().setTitle(s_title);


         }else{
             // The list stays empty, so the next time the view is made it tries to load again.
             Toast.makeText(getActivity(),"No offline data available",Toast.LENGTH_LONG).show();
         }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only logs when the fragment becomes visible to the user; no data is loaded here.
        if (isVisibleToUser) {
            com.welvilor.interactive.skh.global.utility.Log.e("AttendeesFragment", "Called");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is handed to the activity's shared search view, which then drives
        // searching.
        inflater.inflate(R.menu.speaker, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SingleEventActivity.searchView.setMenuItem(item);
        MenuItem chat_menu = menu.findItem(R.id.action_chat);
        if(session!=null) {
            // session is set in init; until then the chat item keeps the visibility given in the
            // menu resource.
            chat_menu.setVisible(session.isChatEnabled());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_message:
                Fragment fr = new EnquiryFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fr);
                // Pushed on the back stack, so Back returns here, and onResume then sets the title
                // with the count again.
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                ((SingleEventActivity) getActivity()).setTitle(getString(R.string.nav_enquiry));
                break;

            case R.id.action_chat:

                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;


        }
        // The superclass result is returned even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on each resume; the title is rebuilt from s_count, which is 0
        // until a load has finished.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "AttendeesFragment", null);
        ((SingleEventActivity) getActivity()).setTitle(getActivity().getString(R.string.nav_attendes) + " (" + s_count + ")");

        // Called on each resume, so the app logo stays hidden while this screen is showing.
        SingleEventActivity.hide_app_logo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in init, after the superclass teardown has run.
        mRealm.close();
    }
}
