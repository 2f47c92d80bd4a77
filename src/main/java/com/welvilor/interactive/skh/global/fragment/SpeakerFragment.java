/*
 * Shows the current event's speakers in a list. Data comes from the server when a network is
 * available and from the local Realm cache otherwise. onCreateView calls init, which wires the
 * RecyclerView to list_speakers and picks the online or offline path. GetSpeakerData fills the
 * list and also writes each speaker into Realm, keyed by event id and speaker id; GetOfflineData
 * later reads those rows back. Both paths clear and refill the same list in place, then set the
 * activity title to the speaker count, and the Realm opened in init is closed in onDestroy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.SpeakerHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.structure.Realm.SpeakerItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Log;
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

public class SpeakerFragment extends PermissionFragment {

    /**
     * Backing list shared by reference with the adapter and every SpeakerHolder. Both load paths
     * change it in place with clear and add, so assigning a new list here would leave them showing
     * the old one.
     */
    ArrayList<AttendeesItem> list_speakers = new ArrayList<>();
    View view;
    LinearLayoutManager ll_manager;
    RecyclerView rv_speaker;
    RecyclerViewAdapter adapter_speakers;
    /**
     * The speaker count and the "Speakers (N)" title last shown; both load paths set them.
     */
    String s_count,s_title;
    SessionManager session;
    String token;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Event id read from the session once in init; it is the Realm key for cached speakers.
     */
    String event_id;
    /**
     * Opened in init only while null, so a view created again for the same fragment reuses the
     * open instance; closed in onDestroy.
     */
    private Realm mRealm;


    public SpeakerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_speaker, container, false);
        setHasOptionsMenu(true);
        // init looks up the RecyclerView through view, so it must run after inflation.
        init();

        return view;
    }

    /**
     * Posts the event id and user id to the speakers endpoint. On success it rebuilds
     * list_speakers and upserts each speaker into Realm. Both callbacks dismiss the progress
     * dialog shown here first.
     */
    private void GetSpeakerData() {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the event id from the session again rather than using the event_id field; both
        // come from the same session key.
        params.put("eventId", session.getEventId().get("event_id"));
        params.put("userId", session.getDetails().get("id"));

        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_SPEAKERS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String result, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }
                // Cleared before parsing, so a body that is not a JSON array leaves the list empty
                // and the title reads "Speakers (0)".
                list_speakers.clear();
                try {

                    final JSONArray jsonArray = new JSONArray(result);
                    AttendeesItem attendeesItem;
                    // An empty array shows DialogMessage but still falls through to the count
                    // update, giving "Speakers (0)".
                    if (jsonArray.length() == 0) {
                        if (getActivity() != null) {
                            DialogMessage dialogMessage = new DialogMessage(getActivity());
                            dialogMessage.show();
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        attendeesItem = new AttendeesItem();
                        // s_id is the lookup key for the Realm row. A speaker with no id gets "",
                        // so every id-less speaker of an event matches, and overwrites, the same
                        // cached row.
                        String s_id = "";
                        if (jsonArray.getJSONObject(i).has("id")) {

                            s_id = jsonArray.getJSONObject(i).getString("id");
                        } else {
                            s_id = "";
                        }
                        // Each field falls back to "" when its key is absent from the speaker
                        // object.
                        attendeesItem.setId((jsonArray.getJSONObject(i).has("id")) ? jsonArray.getJSONObject(i).getString("id") : "");
                        attendeesItem.setFname((jsonArray.getJSONObject(i).has("first_name")) ? jsonArray.getJSONObject(i).getString("first_name") : "");
                        attendeesItem.setLname((jsonArray.getJSONObject(i).has("last_name")) ? jsonArray.getJSONObject(i).getString("last_name") : "");
                        attendeesItem.setProfile_pic((jsonArray.getJSONObject(i).has("profile_img")) ? jsonArray.getJSONObject(i).getString("profile_img") : "");
                        attendeesItem.setEmail((jsonArray.getJSONObject(i).has("email")) ? jsonArray.getJSONObject(i).getString("email") : "");
                        attendeesItem.setAbout((jsonArray.getJSONObject(i).has("biographical_info")) ? jsonArray.getJSONObject(i).getString("biographical_info") : "");
                        attendeesItem.setCompany((jsonArray.getJSONObject(i).has("company")) ? jsonArray.getJSONObject(i).getString("company") : "");
                        attendeesItem.setDesignation((jsonArray.getJSONObject(i).has("designation")) ? jsonArray.getJSONObject(i).getString("designation") : "");
                        list_speakers.add(attendeesItem);

                        // Upsert keyed by event_id plus id: an existing row is updated in place,
                        // otherwise a new one is created. Each speaker commits its own
                        // transaction, so speakers handled before a parse failure stay cached.
                        // Rows for speakers missing from this response are not removed.
                        SpeakerItemRealm speakeritemRealm = mRealm.where(SpeakerItemRealm.class).equalTo("event_id", event_id).equalTo("id", s_id).findFirst();

                        if(speakeritemRealm == null){
                            mRealm.beginTransaction();
                            SpeakerItemRealm realmSpeakerItem = mRealm.createObject(SpeakerItemRealm.class);
                            realmSpeakerItem.setEvent_id(event_id);
                            realmSpeakerItem.setId((jsonArray.getJSONObject(i).has("id")) ? jsonArray.getJSONObject(i).getString("id") : "");
                            realmSpeakerItem.setFirst_name((jsonArray.getJSONObject(i).has("first_name")) ? jsonArray.getJSONObject(i).getString("first_name") : "");
                            realmSpeakerItem.setLast_name((jsonArray.getJSONObject(i).has("last_name")) ? jsonArray.getJSONObject(i).getString("last_name") : "");
                            realmSpeakerItem.setProfile_pic((jsonArray.getJSONObject(i).has("profile_img")) ? jsonArray.getJSONObject(i).getString("profile_img") : "");
                            realmSpeakerItem.setEmail((jsonArray.getJSONObject(i).has("email")) ? jsonArray.getJSONObject(i).getString("email") : "");
                            realmSpeakerItem.setBio((jsonArray.getJSONObject(i).has("biographical_info")) ? jsonArray.getJSONObject(i).getString("biographical_info") : "");
                            realmSpeakerItem.setCompany((jsonArray.getJSONObject(i).has("company")) ? jsonArray.getJSONObject(i).getString("company") : "");
                            realmSpeakerItem.setDesignation((jsonArray.getJSONObject(i).has("designation")) ? jsonArray.getJSONObject(i).getString("designation") : "");
                            mRealm.commitTransaction();
                        }else{
                            mRealm.beginTransaction();
                            speakeritemRealm.setEvent_id(event_id);
                            speakeritemRealm.setId((jsonArray.getJSONObject(i).has("id")) ? jsonArray.getJSONObject(i).getString("id") : "");
                            speakeritemRealm.setFirst_name((jsonArray.getJSONObject(i).has("first_name")) ? jsonArray.getJSONObject(i).getString("first_name") : "");
                            speakeritemRealm.setLast_name((jsonArray.getJSONObject(i).has("last_name")) ? jsonArray.getJSONObject(i).getString("last_name") : "");
                            speakeritemRealm.setProfile_pic((jsonArray.getJSONObject(i).has("profile_img")) ? jsonArray.getJSONObject(i).getString("profile_img") : "");
                            speakeritemRealm.setEmail((jsonArray.getJSONObject(i).has("email")) ? jsonArray.getJSONObject(i).getString("email") : "");
                            speakeritemRealm.setBio((jsonArray.getJSONObject(i).has("biographical_info")) ? jsonArray.getJSONObject(i).getString("biographical_info") : "");
                            speakeritemRealm.setCompany((jsonArray.getJSONObject(i).has("company")) ? jsonArray.getJSONObject(i).getString("company") : "");
                            speakeritemRealm.setDesignation((jsonArray.getJSONObject(i).has("designation")) ? jsonArray.getJSONObject(i).getString("designation") : "");
                            mRealm.commitTransaction();

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the adapter and title update even when parsing
                // stopped early. For example, five elements where the fourth is not an object give
                // three speakers and "Speakers (3)".
                adapter_speakers.notifyDataSetChanged();
                s_count = String.valueOf(list_speakers.size());
                s_title = "Speakers (" + s_count + ")";
                getActivity().setTitle(s_title);
            }

            @Override
            public void onError(int statusCode, VolleyError error) {

                dismissProgressDialog();
                // On failure the list keeps what it held, and the Realm cache is not consulted.
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }


    /**
     * Sets up views, session values and the adapter, then loads data. It depends on view being
     * inflated and on SingleEventActivity's static navigationView and searchView being set.
     */
    private void init() {
        SingleEventActivity.navigationView.getMenu().getItem(11).setChecked(true);
        if (mRealm == null) mRealm = getRealmInstance();
        SingleEventActivity activity = (SingleEventActivity) getActivity();
        SingleEventActivity.searchView.setHint(String.format(getActivity().getResources().getString(R.string.prompt_search), "speakers"));
        ll_manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        rv_speaker = (RecyclerView) view.findViewById(R.id.rv_speakers);
        rv_speaker.setLayoutManager(ll_manager);
        session = new SessionManager(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Both values must be set before the load at the end of init, because GetSpeakerData sends
        // token with its request.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");

        // SpeakerHolder receives the whole list and the activity. The item click listener below is
        // empty, so a tap does nothing at this level.
        adapter_speakers = new RecyclerViewAdapter(getActivity(), list_speakers, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees_speakers, parent, false);
                return new SpeakerHolder(view, list_speakers, getActivity());
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder viewHolder, Object entity, int position) {
            }
        });

        rv_speaker.setAdapter(adapter_speakers);
        // When offline, the cache is shown if present and the "No Internet" toast appears either
        // way.
        if (ConnectionDetector.isNetworkAvailable(getActivity())){
            GetSpeakerData();

        }else {
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Rebuilds list_speakers from the Realm rows cached for event_id, mapping the stored bio back
     * to the about field. With no cached rows, only a toast is shown and the list, adapter and
     * title stay as they were.
     */
    private void GetOfflineData() {
        List<SpeakerItemRealm> speakerItemRealmList = realmFunctions.getListByValue(mRealm,SpeakerItemRealm.class,"event_id",event_id);
        if(speakerItemRealmList.size() != 0){
            list_speakers.clear();
            for (int i = 0; i < speakerItemRealmList.size(); i++) {
                AttendeesItem attendeesItem = new AttendeesItem();
                attendeesItem.setId(speakerItemRealmList.get(i).getId());
                attendeesItem.setFname(speakerItemRealmList.get(i).getFirst_name());
                attendeesItem.setLname(speakerItemRealmList.get(i).getLast_name());
                attendeesItem.setEmail(speakerItemRealmList.get(i).getEmail());
                attendeesItem.setProfile_pic(speakerItemRealmList.get(i).getProfile_pic());
                attendeesItem.setCompany(speakerItemRealmList.get(i).getCompany());
                attendeesItem.setDesignation(speakerItemRealmList.get(i).getDesignation());
                attendeesItem.setAbout(speakerItemRealmList.get(i).getBio());
                list_speakers.add(attendeesItem);
            }
            adapter_speakers.notifyDataSetChanged();
            s_count = String.valueOf(list_speakers.size());
            s_title = "Speakers (" + s_count + ")";
            getActivity().setTitle(s_title);
        }
        else{
            Toast.makeText(getActivity(),"No offline data available",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only logs when the fragment becomes visible; it does not reload data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("SpeakersFragment", "Called");

        }
    }

    /**
     * The activity's searchView gets the search menu item each time the menu is built. session is
     * created in init, so before then the chat item keeps the visibility given by the inflated
     * menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.speaker, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SingleEventActivity.searchView.setMenuItem(item);
        MenuItem action_chat = menu.findItem(R.id.action_chat);

        if (session != null) {
            action_chat.setVisible(session.isChatEnabled());

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both handled items break and then return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Replaces the activity's frame with EnquiryFragment and adds it to the back stack
            // under "Enquiry", so Back returns here.
            case R.id.action_message:
                EnquiryFragment enquiryFragment = new EnquiryFragment();
                FragmentTransaction fragmentTransactions = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransactions.replace(R.id.frame, enquiryFragment);
                fragmentTransactions.addToBackStack("Enquiry");
                fragmentTransactions.commit();
                getActivity().setTitle("Enquiry");


                break;

            case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreateView, so a "Speakers (N)" title that GetOfflineData set during init is
     * replaced by plain "Speakers". A title set by the network callback after this point is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "SpeakerFragment", null);
        getActivity().setTitle("Speakers");
    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened in init before the superclass teardown.
        if(mRealm != null) mRealm.close();
        super.onDestroy();
    }



}
