/*
 * Shows an event's gallery in a two-column grid, in one of two modes chosen by the
 * SHOW_GALLERY_IMAGES argument: a list of images passed in the arguments, or a list of folders. In
 * folder mode with a network, GetGalleryData posts the event and user ids, saves the raw JSON
 * reply in Realm under the event_id and parses it into list_gallery_folder. Without a network,
 * GetOfflineData rebuilds the folders from the saved JSON. Both paths refill the list the adapter
 * shares and then notify it. The Realm instance is opened in init and closed in onDestroy, so the
 * response callback checks that the activity is still attached before it uses Realm.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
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
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.GalleryFolderHolder;
import com.welvilor.interactive.skh.global.holder.GalleryHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.GalleryFolderItem;
import com.welvilor.interactive.skh.global.structure.GalleryItem;
import com.welvilor.interactive.skh.global.structure.Realm.GalleryItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Constant;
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

public class GalleryFragment extends PermissionFragment {

    String event_id, token;
    View view;
    ArrayList<GalleryItem> list_gallery = new ArrayList<>();
    ArrayList<GalleryFolderItem> list_gallery_folder = new ArrayList<>();
    RecyclerViewAdapter adapter_gallery_folder;
    SessionManager session;
    RecyclerView rv_gallery;
    LinearLayoutManager ll_manager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm mRealm;
    /**
     * Stays 0 when there are no arguments. init compares it with Constant.SHOW_GALLERY_IMAGES to
     * choose between the image mode and the folder mode.
     */
    int SHOW_GALLERY_IMAGES = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {

            // Read in onCreate, which runs before onCreateView calls init, so the mode and the
            // passed image list are known when the adapter is built. If the key is present, the
            // list from the arguments replaces the empty list created with the field.
            SHOW_GALLERY_IMAGES = args.getInt("SHOW_GALLERY_IMAGES");
            list_gallery = (ArrayList<GalleryItem>) args.getSerializable("list_gallery");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery, container, false);
        setHasOptionsMenu(true);
        init();

        return view;
    }

    /**
     * Used only in folder mode while online. The userId comes from the session details, and the
     * eventId is read from the session again rather than taken from the event_id field.
     */
    private void GetGalleryData() {
        // Text Params
        Map<String, String> param_map = new HashMap<String, String>();
        param_map.put("eventId", session.getEventId().get("event_id"));
        param_map.put("userId", session.getDetails().get("id"));


        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_GALLERY, Request.Method.POST, token, param_map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }
                try {


                    // One cached row per event_id: a row is created on the first successful reply
                    // and overwritten on later ones, so the cache holds only the latest reply.
                    GalleryItemRealm galleryItemRealm = realmFunctions.
                            getValue(mRealm, GalleryItemRealm.class, "event_id", event_id);

                    if (galleryItemRealm == null) {
                        // Realm only allows writes to objects inside a transaction, so both the
                        // create branch and the update branch begin and commit one.
                        mRealm.beginTransaction();
                        GalleryItemRealm newGalleryItemRealm = mRealm.createObject(GalleryItemRealm.class);
                        newGalleryItemRealm.setEvent_id(event_id);
                        newGalleryItemRealm.setJson(response);
                        mRealm.commitTransaction();
                    } else {
                        mRealm.beginTransaction();
                        galleryItemRealm.setEvent_id(event_id);
                        galleryItemRealm.setJson(response);
                        mRealm.commitTransaction();
                    }
                    list_gallery_folder.clear();
                    list_gallery_folder.clear();
                    // The reply is cached before it is parsed, so a reply that is not a JSON array
                    // is still saved. The folder list is then left empty, or partly filled if the
                    // failure comes partway through.
                    JSONArray j_arr = new JSONArray(response);
                    for (int i = 0; i < j_arr.length(); i++) {
                        GalleryFolderItem galleryFolderItem = new GalleryFolderItem(j_arr.getJSONObject(i));
                        list_gallery_folder.add(galleryFolderItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the grid redraws to match whatever the list
                // now holds.
                adapter_gallery_folder.notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view,error);
            }
        });
    }

    private void init() {

        // Checks the item at index 13 of the activity's static drawer menu, so this line depends
        // on the order of that menu.
        SingleEventActivity.navigationView.getMenu().getItem(13).setChecked(true);

        session = new SessionManager(getActivity());
        getActivity().setTitle(getString(R.string.nav_gallery));
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");

        ll_manager = new LinearLayoutManager(getActivity());

        // Two columns; this grid manager is the one given to the RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        rv_gallery = (RecyclerView) view.findViewById(R.id.rv_gallery);
        rv_gallery.setLayoutManager(gridLayoutManager);

        // In image mode the adapter shows list_gallery with row_gallery, and each GalleryHolder
        // also gets the full list. Otherwise it shows list_gallery_folder with row_gallery_folder.
        if (SHOW_GALLERY_IMAGES == Constant.SHOW_GALLERY_IMAGES)
        {
            adapter_gallery_folder = new RecyclerViewAdapter(getActivity(), list_gallery, new RecyclerViewHolderCallBack() {
                @Override
                public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery,
                            parent, false);
                    return new GalleryHolder(view, list_gallery);
                }
            }, new RecyclerItemClickListener() {
                @Override
                public void onRecyclerItemClicked(RecyclerViewHolder holder, Object o, int position) {
                }
            });
        }  else {
            adapter_gallery_folder = new RecyclerViewAdapter(getActivity(), list_gallery_folder, new RecyclerViewHolderCallBack() {
                @Override
                public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {

                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery_folder, parent, false);
                    return new GalleryFolderHolder(view);
                }
            }, new RecyclerItemClickListener() {
                @Override
                public void onRecyclerItemClicked(RecyclerViewHolder holder, Object o, int position) {

                }
            });
        }
        rv_gallery.setAdapter(adapter_gallery_folder);

        // Opened before either data path runs, because both read or write through mRealm. The null
        // check reuses an instance that is still open if the view is rebuilt.
        if (mRealm == null) mRealm = getRealmInstance();
        //check the network availability if available then get data from server and save it to realm else get the data from realm and show it on ui
        if (ConnectionDetector.isNetworkAvailable(getActivity())) {
            if (SHOW_GALLERY_IMAGES != Constant.SHOW_GALLERY_IMAGES)
            {
                GetGalleryData();
            }

        } else {
            //get data from realm if online data is not available
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Reads the JSON that GetGalleryData last saved for this event_id and parses it the same way,
     * so an offline user sees the folders from the last successful fetch.
     */
    private void GetOfflineData() {
        GalleryItemRealm galleryItemRealm = realmFunctions.
                getValue(mRealm, GalleryItemRealm.class, "event_id", event_id);

        if (galleryItemRealm != null) {


            try {
                list_gallery_folder.clear();
                JSONArray j_arr = new JSONArray(galleryItemRealm.getJson());
                for (int i = 0; i < j_arr.length(); i++) {
                    GalleryFolderItem galleryFolderItem = new GalleryFolderItem(j_arr.getJSONObject(i));
                    list_gallery_folder.add(galleryFolderItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter_gallery_folder.notifyDataSetChanged();
        } else {
            // No row has been saved for this event yet, so the list stays as it was and only a
            // toast explains why.
            Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
        }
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;
            case R.id.action_message:
                // Same navigation as the feeds screen: EnquiryFragment replaces R.id.frame and is
                // added to the back stack under "Enquiry", so Back returns here. The cast assumes
                // the host is SingleEventActivity.
                EnquiryFragment fragment=new EnquiryFragment();
                android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                ((SingleEventActivity)getActivity()).setTitle(getString(R.string.nav_enquiry));
                break;


            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on init having set mFirebaseAnalytics in onCreateView. The title is restored here
        // for the return from the enquiry screen.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "GalleryFragment", null /* class override */);
        ((SingleEventActivity)getActivity()).setTitle(getString(R.string.nav_gallery));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in init. A network reply that arrives later returns early at
        // the getActivity check instead of touching the closed Realm.
        mRealm.close();
    }
}
