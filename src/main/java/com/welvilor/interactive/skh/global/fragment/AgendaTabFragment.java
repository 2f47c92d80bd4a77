/*
 * Shows the current event's agenda as one tab per day. On view creation it reads the event id and
 * auth token from the session. With network it POSTs to the agenda endpoint; without network it
 * reads the last response saved in Realm. A successful response is first saved to Realm as the
 * event's offline copy. processData then flattens it into list_agendas, and addFragmentForDate
 * builds a pager with one AgendaFragment per day. The Realm opened in init is closed in onDestroy,
 * which is why late network callbacks return early.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.AgendaItem;
import com.welvilor.interactive.skh.global.structure.Realm.AgendaItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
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

public class AgendaTabFragment extends PermissionFragment {

    Utility utility;
    SessionManager session;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Days from every element of the response, in response order; tab index equals list index, so
     * the order here is the order of the tabs.
     */
    private ArrayList<AgendaItem.Agenda> list_agendas = new ArrayList<>();
    /**
     * Key under which each AgendaFragment receives the time list for its day.
     */
    public static final String KEY_AGENDA_DATA_LIST = "agendaDataList";
    View view;
    /**
     * Opened once per fragment instance and reused when the view is made again; released only in
     * onDestroy.
     */
    private Realm mRealm;
    private String event_id, token;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AgendaTabFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_agenda_tab, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        init();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void init() {
        // Marks the drawer entry by position, so reordering the drawer menu changes which entry
        // appears selected.
        SingleEventActivity.navigationView.getMenu().getItem(5).setChecked(true);
        if(getActivity() != null) {
            getActivity().setTitle(getString(R.string.nav_agenda));

        }
        session = new SessionManager(getActivity());
        utility = new Utility();
        // The null check keeps the instance from the first view; a second getRealmInstance call
        // would drop the reference to an instance that is still open.
        if (mRealm == null) mRealm = getRealmInstance();
        // The same event id keys both the request and the Realm record, so online and offline data
        // stay tied to one event.
        event_id =  session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_agenda);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs_agenda);

        // The network check picks one source. The online path never reads the cache first, and the
        // offline path never tries the network.
        if (ConnectionDetector.isNetworkAvailable(getActivity())) {
            // yes internet access
            getAgendaData();
        } else {
            // no internet access
            getOfflineData();
            // Shown even when cached data was found and the tabs were built.
            Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());






    }

    private void getOfflineData() {
        // Looks up the single cached record for this event_id. Its stored JSON goes through the
        // same parsing as a live response.
        AgendaItemRealm item=  realmFunctions.getValue(mRealm,AgendaItemRealm.class, "event_id",event_id);
        if(item !=null) {
            processData(item.getJson());
        }else{
            Toast.makeText(getActivity(),"No offline data available",Toast.LENGTH_LONG).show();
        }



    }

    private void getAgendaData() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", session.getDetails().get("id"));
        params.put("eventId", session.getEventId().get("event_id"));

        // Dismissed in both callbacks, so every request closes its own dialog.
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_AGENDA, Request.Method.POST, token,  params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }
                if (response != null) {

                    // Saved before parsing, so a response that later fails to parse still replaces
                    // the cached copy.
                    addToRealm(response);
                    processData(response);



                }

            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                dismissProgressDialog();
                // No cached data is read on error; the pager keeps whatever tabs it already had.
                Snackbar.showErrorSnackbar(view,error);

            }
        });



    }

    /**
     * Expects a top-level JSON array whose elements each contribute their listAgenda days to
     * list_agendas, which is emptied first: the fragment, and so the list, outlives its view when
     * it goes on the back stack. A parse error is only logged, so no tabs appear.
     */
    private void processData(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array shows the dialog and leaves list_agendas and the current tabs
            // untouched.
            if(jsonArray.length() == 0 && getActivity() != null) {
                DialogMessage dm = new DialogMessage(getActivity());
                dm.show();
            }else {
                list_agendas.clear();
                for (int index = 0; index < jsonArray.length(); index++) {
                    AgendaItem agendaItem = new AgendaItem(jsonArray.getJSONObject(index));
                    list_agendas.addAll(agendaItem.listAgenda);
                }
                addFragmentForDate();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFragmentForDate() {
        // getChildFragmentManager needs the fragment to be attached, so a response arriving while
        // detached builds nothing.
        if(!isAdded()){
            return;
        }
        // A new adapter is made on every call and replaces the previous one on the pager.
        ViewPagerAdapter_agenda adapter_agenda = new ViewPagerAdapter_agenda(getChildFragmentManager());
            for (int index = 0; index < list_agendas.size(); index++) {
                AgendaItem.Agenda agendaItemData = list_agendas.get(index);
                // Converts the day's date text from the first pattern to the second through
                // Utility.formatDate.
                String date = utility.formatDate("MMMM d,yyyy", "d MMM", agendaItemData.date);
                // Upper-cases only the first character and keeps the rest; for example "mar 5"
                // would become "Mar 5", while a leading digit stays as it is.
                date = date.substring(0, 1).toUpperCase() + date.substring(1);
                AgendaFragment fr = new AgendaFragment();
                Bundle bundle = new Bundle();
                // The day's time list travels to the child fragment as a Serializable argument.
                bundle.putSerializable(KEY_AGENDA_DATA_LIST, agendaItemData.listTime);
                fr.setArguments(bundle);
                adapter_agenda.addFragment(fr, date);
            }
            viewPager.setAdapter(adapter_agenda);
            // Tab labels come from getPageTitle, so each tab shows the date text given to
            // addFragment.
            tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Keeps one record per event_id: if one exists it is overwritten, otherwise it is created.
     * Either way the write runs in its own transaction.
     */
    private void addToRealm(String data){
        AgendaItemRealm agendaItemRealm =  realmFunctions.getValue(mRealm,AgendaItemRealm.class, "event_id",event_id);
        if(agendaItemRealm == null) {

            mRealm.beginTransaction();
            AgendaItemRealm agendaItem = mRealm.createObject(AgendaItemRealm.class);
            agendaItem.setEvent_id(event_id);
            agendaItem.setJson(data);
            mRealm.commitTransaction();
        }
        else{
            mRealm.beginTransaction();

            agendaItemRealm.setEvent_id(event_id);
            agendaItemRealm.setJson(data);
            mRealm.commitTransaction();


        }
    }

    /**
     * Holds two lists filled in step by addFragment, so a position indexes a fragment and its
     * title together.
     */
    class ViewPagerAdapter_agenda extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter_agenda(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem chat_menu = menu.findItem(R.id.action_chat);
        // session is set in init; until then the chat item keeps the visibility given in the menu
        // resource.
        if(session!=null) {
            chat_menu.setVisible(session.isChatEnabled());
        }
        super.onCreateOptionsMenu(menu, inflater);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_message:
                Fragment fr = new EnquiryFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frame, fr);
                // Pushed on the back stack, so Back returns here, and onResume then sets the
                // agenda title again.
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_enquiry));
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
        if(getActivity() != null) {
            // Reports the screen name to Firebase Analytics on each resume and sets the title
            // again, which also covers returning from the enquiry screen.
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "AgendaFragment", null);
            getActivity().setTitle(getString(R.string.nav_agenda));
        }

    }

    @Override
    public void onDestroy() {
        // Closes the instance opened in init before the fragment is torn down.
        if(mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }
}
