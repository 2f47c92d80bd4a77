/*
 * Loads the signed-in user's reservations for the session's event and shows them as tabs, with one
 * ReservationFragment per reservation group. init chooses the path: with a network,
 * GetReservationData POSTs the user and event ids with the auth token, caches the raw JSON in
 * Realm under event_id, and parses it. Without a network, GetOfflineData parses that cached JSON
 * instead. Both paths read an array of groups, each with "name" and "reservationDetails", into
 * MyReservationItem lists, feed them to a ReservationPagerAdapter, and link the pager to the
 * TabLayout. A document added through the upload button triggers a fresh load when the result
 * comes back. The Realm instance is opened in init and closed in onDestroy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.AddDocumentActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.MyReservationItem;
import com.welvilor.interactive.skh.global.structure.Realm.ReservationItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.Log;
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
import org.json.JSONObject;

public class ReservationTabFragment extends PermissionFragment {

    View view;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ReservationPagerAdapter pagerAdapter;
    /**
     * Holds the items of the last tab parsed by the offline path; onActivityResult clears it
     * before reloading.
     */
    ArrayList<MyReservationItem> list_reservation = new ArrayList<>();
    /**
     * This list is never cleared, so headers from earlier loads stay behind the newly inserted
     * ones.
     */
    ArrayList<String> tab_header = new ArrayList<>();
    Utility utility;


    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm mRealm;
    SessionManager session;
    String token;
    String event_id;
    Button upload_doc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reservation_tab, container, false);
        setHasOptionsMenu(true);
        init();
        return view;
    }

    private void init() {

        // Marks the third item (index 2) of the hosting activity's static navigation menu as
        // checked, so the drawer highlights this screen.
        SingleEventActivity.navigationView.getMenu().getItem(2).setChecked(true);
        getActivity().setTitle(getString(R.string.nav_myReservation));
        session = new SessionManager(getActivity());
        mRealm = getRealmInstance();

        // The event id here keys both the server request and the Realm cache lookup and write.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");

        viewPager = view.findViewById(R.id.viewpager_reservation);
        tabLayout = view.findViewById(R.id.tabs_reservation);
        utility = new Utility();

        // The network check decides between a live fetch and the cached copy; the offline path
        // also tells the user there is no connection.
        if (ConnectionDetector.isNetworkAvailable(getActivity()))
            GetReservationData(false);
        else {
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        upload_doc = view.findViewById(R.id.bt_upload_doc);
        upload_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), AddDocumentActivity.class);
                // Constant.REQUEST_CODE_ADD_DOC is the code onActivityResult matches to trigger a
                // reload.
                startActivityForResult(i, Constant.REQUEST_CODE_ADD_DOC);
            }
        });
    }

    private void GetOfflineData() {

        // Finds the cached row whose event_id matches; a null result means nothing was ever cached
        // for this event.
        ReservationItemRealm itemRealm = realmFunctions.getValue(mRealm, ReservationItemRealm.class, "event_id", event_id);

        if (itemRealm != null) {

            // Returns early when detached, because getChildFragmentManager needs the fragment to
            // be attached.
            if (!isAdded()) {
                return;
            }

            ReservationPagerAdapter adapter = new ReservationPagerAdapter(getChildFragmentManager());

            try {
                JSONArray array = new JSONArray(itemRealm.getJson());

                // An empty array still continues, and the pager is set with zero tabs after the
                // message.
                if (array.length() == 0 && getActivity() != null) {
                    final DialogMessage dialog = new DialogMessage(getActivity(), "No data found", false);
                    dialog.show();
                    dialog.bt_done.setText(getString(R.string.dialog_ok));
                    dialog.bt_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }

                for (int i = 0; i < array.length(); i++) {

                    // The header is inserted at index i, which pushes any headers from a previous
                    // load back, so tab_header.get(i) below returns the one just added.
                    tab_header.add(i, (array.getJSONObject(i).has("name") ? array.getJSONObject(i).getString("name") : ""));

                    // A group without "reservationDetails" throws JSONException, which stops the
                    // whole loop in the catch below.
                    JSONArray list_reservation_details = array.getJSONObject(i).getJSONArray("reservationDetails");
                    // The field is replaced with a new list for each group, so every tab fragment
                    // gets its own items.
                    list_reservation = new ArrayList<>();

                    for (int i2 = 0; i2 < list_reservation_details.length(); i2++) {
                        MyReservationItem item = new MyReservationItem();

                        item.setId(list_reservation_details.getJSONObject(i2).has("id") ? list_reservation_details.getJSONObject(i2).getString("id") : "");

                        item.setHeader(list_reservation_details.getJSONObject(i2).has("title") ? list_reservation_details.getJSONObject(i2).getString("title") : "");

                        // "user_details" is required; if it is absent, getJSONObject throws and
                        // parsing ends for all remaining groups.
                        JSONObject details = list_reservation_details.getJSONObject(i2).getJSONObject("user_details");

                        item.setBody(details.has("remarks") ? details.getString("remarks") : "");

                        // optBoolean returns the true fallback when "attachment" holds an object
                        // or is absent. Only a false boolean or the string "false" takes the else
                        // branch. If the key is absent, getJSONObject then throws.
                        if (details.optBoolean("attachment", true)) {
                            JSONObject attachment = details.getJSONObject("attachment");
                            item.setUrl(attachment.getString("url"));
                            item.setFilename(attachment.getString("filename"));
                        }

                        else {
                            // Items without an attachment get the literal url "No" and no
                            // filename.
                            item.setUrl("No");
                        }

                        list_reservation.add(item);
                    }

                    ReservationFragment reservationFragment = new ReservationFragment();

                    Bundle bundle = new Bundle();
                    // The items are passed both as a serialized argument and directly through
                    // setReservationsItems.
                    bundle.putSerializable("arraylist", list_reservation);
                    reservationFragment.setArguments(bundle);
                    reservationFragment.setReservationsItems(list_reservation);

                    adapter.addFragment(reservationFragment, tab_header.get(i));
                }

            }

            catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is set even after a JSONException, so the groups parsed before the
            // failure still show. For example, if the third group fails, two tabs remain.
            viewPager.setAdapter(adapter);

            // Set up tabs for the pager
            tabLayout.setupWithViewPager(viewPager);

        }
        else {
            Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes from the server. On success it rewrites the cache and rebuilds every tab; on error
     * the existing tabs are left as they are.
     */
    private void GetReservationData(boolean isFromResult) {

        Map params = new HashMap<>();
        params.put("userId", session.getDetails().get("id"));
        params.put("eventId", session.getEventId().get("event_id"));

        // Both callbacks dismiss this progress dialog first.
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_RESERVATION, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();

                // Skips the update if the fragment left its host while the request was running,
                // since the child fragment manager needs an attached fragment.
                if (!isAdded()) {
                    return;
                }

                // The old adapter is detached before a new one is built over the same child
                // fragment manager, so the pager lets go of its previous pages.
                viewPager.setAdapter(null);
                pagerAdapter = null;
                pagerAdapter = new ReservationPagerAdapter(getChildFragmentManager());

                if (response != null) {

                    try {
                        JSONArray array = new JSONArray(response);

                        if (array.length() == 0 && getActivity() != null) {
                            final DialogMessage dialog = new DialogMessage(getActivity(), "No data found", false);
                            dialog.show();
                            dialog.bt_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        // The response is cached only once it has parsed as a JSON array; a
                        // malformed body throws before this point and leaves the old cache.
                        ReservationItemRealm itemRealm = realmFunctions.getValue(mRealm, ReservationItemRealm.class, "event_id", event_id);

                        // Realm requires writes, including createObject, to happen inside a
                        // transaction.
                        mRealm.beginTransaction();

                        // Creates a row for the event the first time; after that the existing
                        // row's JSON is overwritten, so each event_id keeps one cached response.
                        if (itemRealm == null) {
                            itemRealm = mRealm.createObject(ReservationItemRealm.class);
                            itemRealm.setEvent_id(event_id);
                            itemRealm.setJson(response);
                        }
                        else {
                            itemRealm.setEvent_id(event_id);
                            itemRealm.setJson(response);
                        }

                        // The commit happens before the groups are parsed, so the full response is
                        // cached even if a later group fails to parse.
                        mRealm.commitTransaction();

                        for (int i = 0; i < array.length(); i++) {
                            Log.e("list", list_reservation.toString());

                            tab_header.add(i, (array.getJSONObject(i).has("name") ? array.getJSONObject(i).getString("name") : ""));

                            JSONArray list_reservation_details = array.getJSONObject(i).getJSONArray("reservationDetails");

                            Log.e("list_documents", list_reservation_details.toString());
                            // This local list shadows the field, so online loads leave the field
                            // list_reservation untouched.
                            ArrayList<MyReservationItem> list_reservation = new ArrayList<>();

                            for (int i2 = 0; i2 < list_reservation_details.length(); i2++) {
                                MyReservationItem item = new MyReservationItem();

                                item.setId(list_reservation_details.getJSONObject(i2).has("id") ? list_reservation_details.getJSONObject(i2).getString("id") : "");

                                item.setHeader(list_reservation_details.getJSONObject(i2).has("title") ? list_reservation_details.getJSONObject(i2).getString("title") : "");

                                JSONObject details = list_reservation_details.getJSONObject(i2).getJSONObject("user_details");

                                item.setBody(details.has("remarks") ? details.getString("remarks") : "");

                                if (details.optBoolean("attachment", true)) {
                                    JSONObject attachment = details.getJSONObject("attachment");
                                    item.setUrl(attachment.getString("url"));
                                    item.setFilename(attachment.getString("filename"));
                                }

                                else {
                                    item.setUrl("No");
                                }

                                list_reservation.add(item);
                            }

                            ReservationFragment reservationFragment = new ReservationFragment();
                            // Unlike the offline path, no arguments bundle is attached; the items
                            // reach the fragment only through setReservationsItems.
                            reservationFragment.setReservationsItems(list_reservation);

                            pagerAdapter.addFragment(reservationFragment, tab_header.get(i));
                        }

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When response is null, this sets an empty adapter and no tabs show.
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();

                // Set up tabs for the pager
                tabLayout.setupWithViewPager(viewPager);
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                // The pager is not changed here, so any tabs from a previous load stay visible
                // under the error snackbar.
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    /**
     * Serves pages from two parallel lists filled by addFragment, so page i shows mFragmentList[i]
     * with the title mFragmentTitleList[i].
     */
    class ReservationPagerAdapter extends FragmentStatePagerAdapter {

        private List<ReservationFragment> mFragmentList = new ArrayList<>();
        private List<String> mFragmentTitleList = new ArrayList<>();

        @SuppressLint("RestrictedApi")
        public ReservationPagerAdapter(FragmentManager fm) {
            super(fm);

            // Calls clear() on the list the manager returns from getFragments(); this triggers the
            // RestrictedApi lint warning that is suppressed above.
            if (fm.getFragments() != null) {
                fm.getFragments().clear();
            }

            mFragmentList = new ArrayList<>();
            mFragmentTitleList = new ArrayList<>();

        }

        @Override
        public ReservationFragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(ReservationFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Pushes new items into an existing tab through the same in-place refill that
         * ReservationFragment uses.
         */
        public void updateReservationItemsFor(int position, ArrayList<MyReservationItem> items) {
            ReservationFragment fragment = getItem(position);
            if (fragment != null) {
                fragment.setReservationsItems(items);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("ReservationTab", "Called");
        }
    }

    /* Menu Bar */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.action_chat);
        // session is only set in init, so before that the chat item keeps the visibility set in
        // the menu resource.
        if (session != null) {
            item.setVisible(session.isChatEnabled());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The chat action opens the user list. The message action replaces the activity's frame
        // container with EnquiryFragment and adds it to the back stack, so Back returns here.
        switch (item.getItemId()) {
            case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;

            case R.id.action_message:

                EnquiryFragment fragment = new EnquiryFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_enquiry));

                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "ReservationTabFragment", null);
        ((SingleEventActivity) getActivity()).setTitle(getString(R.string.nav_myReservation));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in init; the cache lookups and writes above need it
        // open until now.
        mRealm.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_ADD_DOC) {
            // Any result with the add-document request code reloads from the server, whatever its
            // resultCode is.
            list_reservation.clear();
            GetReservationData(true);
        }
    }
}
