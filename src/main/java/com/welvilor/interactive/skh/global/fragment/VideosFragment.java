/*
 * Lists the current event's videos and starts a file download when a row is tapped. init sets up
 * the RecyclerView over list_videos and loads either from the server through GetVideosData or from
 * Realm through GetOfflineData. The cache holds the whole server response as one raw JSON string
 * per event, and the offline path parses that same string back into VideoItem objects. The Realm
 * opened in init is closed in onDestroy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.VideosHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.Realm.VideosItemRealm;
import com.welvilor.interactive.skh.global.structure.VideoItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.AsyncFileDownload;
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

public class VideosFragment extends PermissionFragment {

    /**
     * Shared by reference with the adapter, whose elements reach the click listener as entity.
     * Both load paths refill it in place.
     */
    ArrayList<VideoItem> list_videos = new ArrayList<>();
    View view;
    LinearLayoutManager ll_manager;
    RecyclerView rv_videos;
    RecyclerViewAdapter adapter_videos;
    SessionManager session;
    String token,event_id;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm mRealm;
    /**
     * File name of the last tapped video; each tap overwrites it.
     */
    String s_filename = "";

    public VideosFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_videos, container, false);
        setHasOptionsMenu(true);
        init();
        return view;
    }

    /**
     * Needs view inflated and SingleEventActivity's static navigationView set. The Realm must be
     * open and the adapter attached before the load at the end, because both load paths use them.
     */
    private void init() {
        SingleEventActivity.navigationView.getMenu().getItem(4).setChecked(true);
        getActivity().setTitle(getString(R.string.nav_videos));
        session = new SessionManager(getActivity());
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_videos = (RecyclerView) view.findViewById(R.id.rv_videos);
        rv_videos.setLayoutManager(ll_manager);

        if (mRealm == null) mRealm = getRealmInstance();

        adapter_videos = new RecyclerViewAdapter(getActivity(), list_videos, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videos, parent, false);
                return new VideosHolder(view);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder viewHolder, Object entity, int position) {
                // entity is cast to VideoItem, which relies on the adapter passing elements of
                // list_videos.
                String s_url = ((VideoItem) entity).video;

                //Get File name from url.
                s_filename = s_url.substring(s_url.lastIndexOf('/') + 1, s_url.length());
                if (ConnectionDetector.isNetworkAvailable(getActivity())) {
                    if (!s_url.equals("")) {

                        //Get File name from url.
                        s_filename = s_url.substring(s_url.lastIndexOf('/') + 1, s_url.length());
                        // Spaces are stripped from the name: a URL ending in "/talks/My Clip.mp4"
                        // gives "My Clip.mp4" and then "MyClip.mp4". A URL with no '/' keeps the
                        // whole string, since lastIndexOf returns -1 and the substring starts at
                        // 0.
                        s_filename = s_filename.replace(" ", "");
                        Log.d("File name____", "onClick: " + s_filename.toString());

                        // A URL ending in '/' yields an empty name, so it is logged instead of
                        // downloaded. Constructing AsyncFileDownload starts the download; the
                        // instance is not kept.
                        if (s_url.length() != 0 && s_filename.length() != 0) {

                            new AsyncFileDownload(getActivity(), s_url, s_filename, "Videos", 0);
                        } else {
                            Log.d("Error", "Filename or Url not found.");
                        }
                    }
                }else{
                    // Without a network a tap only shows a toast.
                    Toast.makeText(getActivity(), "No Internet",Toast.LENGTH_SHORT).show();

                }
            }
        });

        rv_videos.setAdapter(adapter_videos);
        // When offline, the cached list is shown if present and the toast appears either way.
        if (ConnectionDetector.isNetworkAvailable(getActivity())){
            GetVideosData();

        }else {
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

        }
        // Assigned after the load starts; onResume, which runs after onCreateView, is its first
        // user.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

    }

    /**
     * Parses the raw JSON string that GetVideosData cached for event_id. With no cached row
     * nothing changes and no message appears, while an empty cached array shows DialogMessage.
     * notifyDataSetChanged runs only when every item parsed.
     */
    private void GetOfflineData() {
        VideosItemRealm videosItemRealm = realmFunctions.getValue(mRealm,VideosItemRealm.class,"event_id",event_id);
        if(videosItemRealm  != null){
            try {
                JSONArray jsonArray = new JSONArray(videosItemRealm.getJson());
                if(jsonArray.length() == 0) {
                    if (getActivity() != null) {
                        DialogMessage dialogMessage = new DialogMessage(getActivity());
                        dialogMessage.show();
                    }
                }
                // Cleared only after the cached string parses as an array, so an unparsable cache
                // leaves the previous list in place.
                list_videos.clear();
                for(int i = 0 ; i < jsonArray.length(); i++){
                    VideoItem item = new VideoItem(jsonArray.getJSONObject(i));
                    list_videos.add(item);

                }
                adapter_videos.notifyDataSetChanged();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts only the event id. On success it caches the raw response for the event, then rebuilds
     * list_videos from it.
     */
    private void GetVideosData(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("eventId", event_id);
        showProgressDialog();

        ApiCalling.apiCall(getActivity(), Url.GET_VIDEO, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String result, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }
                try {

                    // Parsing comes before caching, so a body that is not a JSON array is never
                    // written to Realm and the last good cache stays available offline.
                    final JSONArray jsonArray = new JSONArray(result);

                    if(jsonArray.length() == 0) {
                        if (getActivity() != null) {
                            DialogMessage dialogMessage = new DialogMessage(getActivity());
                            dialogMessage.show();
                        }
                    }

                    // One cache row per event, replaced whole on each success, so offline mode
                    // shows exactly the last successful response, including an empty one.
                    VideosItemRealm videosItemRealm = realmFunctions.getValue(mRealm,VideosItemRealm.class,"event_id",event_id);
                    if(videosItemRealm == null){
                        mRealm.beginTransaction();
                        VideosItemRealm newVideosItemRealm = mRealm.createObject(VideosItemRealm.class);
                        newVideosItemRealm.setEvent_id(event_id);
                        newVideosItemRealm.setJson(result);
                        mRealm.commitTransaction();
                    }else{
                        mRealm.beginTransaction();
                        videosItemRealm.setEvent_id(event_id);
                        videosItemRealm.setJson(result);
                        mRealm.commitTransaction();
                    }


                    // If an item fails to parse, the list holds the items parsed so far, and the
                    // catch below tells the adapter.
                    list_videos.clear();
                    for(int i = 0 ; i < jsonArray.length(); i++){
                        VideoItem item = new VideoItem(jsonArray.getJSONObject(i));
                        list_videos.add(item);
                        Log.e("list_videos", "onSuccess: "+list_videos.size() );

                    }
                    adapter_videos.notifyDataSetChanged();

                } catch (JSONException e) {
                    adapter_videos.notifyDataSetChanged();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int statusCode, VolleyError e) {
              // On error the list and the cache are left unchanged.
              dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, e);
            }
        });
    }

    /**
     * Chat visibility follows the session only once init has created it; before that, the inflated
     * menu's setting stands.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem action_chat = menu.findItem(R.id.action_chat);
        if (session != null) {
            action_chat.setVisible(session.isChatEnabled());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both handled items break and return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Replaces the activity's frame with EnquiryFragment on the back stack under "Enquiry"
            // and sets the enquiry title.
            case R.id.action_message:
                EnquiryFragment enquiryFragment = new EnquiryFragment();
                FragmentTransaction fragmentTransactions = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransactions.replace(R.id.frame, enquiryFragment);
                fragmentTransactions.addToBackStack("Enquiry");
                fragmentTransactions.commit();
                ((SingleEventActivity) getActivity()).setTitle(getString(R.string.nav_enquiry));

                break;

                case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Resets the videos title on every resume, for example after coming back from
        // EnquiryFragment, which had set its own title.
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "VideosFragment", null);
        getActivity().setTitle(getString(R.string.nav_videos));
    }

    @Override
    public void onDestroy() {
        // Closes the Realm opened in init before the superclass teardown.
        if(mRealm != null) mRealm.close();
        super.onDestroy();
    }

}
