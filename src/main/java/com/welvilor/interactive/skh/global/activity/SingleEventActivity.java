package com.welvilor.interactive.skh.global.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.fragment.AboutFragment;
import com.welvilor.interactive.skh.global.fragment.AgendaTabFragment;
import com.welvilor.interactive.skh.global.fragment.AttendeesFragment;
import com.welvilor.interactive.skh.global.fragment.DocumentsTabFragment;
import com.welvilor.interactive.skh.global.fragment.EnquiryFragment;
import com.welvilor.interactive.skh.global.fragment.FAQTabFragment;
import com.welvilor.interactive.skh.global.fragment.FeedsFragment;
import com.welvilor.interactive.skh.global.fragment.GalleryFragment;
import com.welvilor.interactive.skh.global.fragment.GoodToKnowFragment;
import com.welvilor.interactive.skh.global.fragment.LivePollFragment;
import com.welvilor.interactive.skh.global.fragment.NotificationFragment;
import com.welvilor.interactive.skh.global.fragment.ReservationTabFragment;
import com.welvilor.interactive.skh.global.fragment.SearchFragment;
import com.welvilor.interactive.skh.global.fragment.SingleEventFragment;
import com.welvilor.interactive.skh.global.fragment.SpeakerFragment;
import com.welvilor.interactive.skh.global.fragment.VideosFragment;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.AttendeesHolder;
import com.welvilor.interactive.skh.global.holder.SpeakerHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.permissionHandling.RegisterPermission;
import com.welvilor.interactive.skh.global.push_notification.NotificationOpenedHandler;
import com.welvilor.interactive.skh.global.push_notification.NotificationReceivedHandler;
import com.welvilor.interactive.skh.global.structure.AttendeesItem;
import com.welvilor.interactive.skh.global.structure.Realm.AboutItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.AgendaItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.AttendeesItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.DocumentsItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.FAQsItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.GalleryItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.GoodToKnowItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.MultiEventItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.ReservationItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SingleEventItemRealm;
import com.welvilor.interactive.skh.global.structure.Realm.SpeakerItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.AppVersionCheck;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.RealmFunctions;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub of one event: toolbar with the app logo and the search bar, the drawer of the event's
 * sections and the container {@code frame} that every section fragment replaces. The fragments
 * reach the shared widgets through the static fields below.
 */
@RegisterPermission(permissions = {
        INTERNET,
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION,
        CAMERA,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
})
public class SingleEventActivity extends PermissionActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Realm mRealm;
    RealmFunctions realmFunctions;
    SessionManager session;
    // Static, so they hold the widgets of the most recently created (or resumed) instance. The
    // drawer item indexes checked by the fragments follow the order of the drawer menu.
    public static NavigationView navigationView;
    public static MaterialSearchView searchView;
    public static MenuItem chat_toggle;
    public static TextView tv_fname, tv_lname, tv_designation, tv_company;
    public static ImageView iv_user_image;
    static ImageView iv_app_logo;
    String logged_in_user_id;
    String token;
    /**
     * True when the search bar was opened on the speakers screen, false on the attendees screen.
     */
    boolean search_speakers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_event);

        initOneSignal();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The options menu is built only after the first layout pass, but the dashboard's offline
        // path sets chat_toggle while its view is created. This first copy of the item is
        // replaced by the real one in onCreateOptionsMenu, which reads the same session flag.
        toolbar.inflateMenu(R.menu.single_event);
        chat_toggle = toolbar.getMenu().findItem(R.id.action_chat_toggle);

        session = new SessionManager(this);
        realmFunctions = new RealmFunctions();
        // This Realm stays open for the activity's lifetime. It serves the search and is closed
        // only by DeleteRealm after a successful logout.
        mRealm = Realm.getInstance(realmFunctions.configuration(this));
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        // The splash passes "" when offline; the stored event is then kept.
        String event_id = getIntent().getStringExtra("event_id");
        if (event_id != null && !event_id.equals("")) {
            session.eventId(event_id);
        }

        logUser();

        bindStaticViews();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // hasSpoc is saved by the dashboard's event call, so it is read again whenever the
                // drawer starts to move.
                navigationView.getMenu().findItem(R.id.nav_spoc).setVisible(session.hasSpoc());
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_spoc).setVisible(session.hasSpoc());

        LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.ll_header);
        setUpUserInfoDrawer();
        // Tapping the header opens EditProfileActivity, which refreshes the static header views.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleEventActivity.this, EditProfileActivity.class);
                intent.putExtra("fromPage", "single_event");
                startActivity(intent);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        setUpSearchView();

        // The message item of the speaker and SPOC screens opens this screen on the enquiry form
        // instead of the dashboard. Back then returns to the screen that sent it.
        String page = getIntent().getStringExtra("page");
        if ("speaker".equals(page) || "spoc".equals(page)) {
            hide_app_logo();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, new EnquiryFragment());
            transaction.commit();
            setTitle(getString(R.string.nav_enquiry));
        } else {
            SingleEventFragment firstFragment = new SingleEventFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, firstFragment);
            transaction.commit();
            setTitle(" ");
            openPendingNotification();
        }

        // Same check as MultiEventActivity: only when online.
        if (ConnectionDetector.isNetworkAvailable(this)) {
            AppVersionCheck appVersionCheck = new AppVersionCheck();
            Log.e("Check", "appVersion");
            String googlePlayURL = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
            appVersionCheck.checkCurrentAppVersion(this, googlePlayURL);
        }
    }

    /**
     * Points the static widget fields at this instance. A second instance (opened with "page")
     * takes them over, so the first one takes them back when it comes to the front again.
     */
    private void bindStaticViews() {
        iv_app_logo = (ImageView) findViewById(R.id.iv_app_logo);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        iv_user_image = (ImageView) headerView.findViewById(R.id.user_image);
        tv_fname = (TextView) headerView.findViewById(R.id.tv_fname);
        tv_lname = (TextView) headerView.findViewById(R.id.tv_lname);
        tv_designation = (TextView) headerView.findViewById(R.id.tv_designation);
        tv_company = (TextView) headerView.findViewById(R.id.tv_company);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindStaticViews();
    }

    public static void show_app_logo() {
        iv_app_logo.setVisibility(View.VISIBLE);
    }

    public static void hide_app_logo() {
        iv_app_logo.setVisibility(View.GONE);
    }

    private void setUpUserInfoDrawer() {

        Glide.with(this).load(session.getDetails().get("pic"))
                .placeholder(R.mipmap.ic_user_default_image)
                .error(R.mipmap.ic_user_default_image)
                .dontAnimate()
                .into(iv_user_image);

        tv_fname.setText(session.getDetails().get("name"));
        tv_lname.setText(session.getDetails().get("last"));

        tv_company.setText(session.getDetails().get("company"));
        // Same rule as MultiEventActivity and EditProfileActivity: the designation gets a
        // trailing ", " only when the company follows it.
        if (session.getDetails().get("company").equalsIgnoreCase("")) {
            tv_designation.setText(session.getDetails().get("designation"));
        } else if (session.getDetails().get("designation").equalsIgnoreCase("")) {
            tv_designation.setText(session.getDetails().get("designation"));
        } else {
            tv_designation.setText((String.format("%s, ", session.getDetails().get("designation"))));
        }
    }

    private void initOneSignal() {
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationReceivedHandler(this))
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        OneSignal.enableSound(true);
    }

    private void logUser() {
        Crashlytics.setUserIdentifier(session.getDetails().get("id"));
        Crashlytics.setUserEmail(session.getDetails().get("email"));
        Crashlytics.setUserName(session.getDetails().get("name") + " " + session.getDetails().get("last"));
    }

    /**
     * The splash leaves Constant.NOTIFICATION set for notification types it does not route
     * itself. A "social" or "Feed" one (the same screen, as in NotificationFragment) opens the
     * feeds over the dashboard; FeedsFragment then reads its friendId and feedId and clears the
     * flag.
     */
    private void openPendingNotification() {
        if (Constant.NOTIFICATION) {
            try {
                if (Constant.jsonObject_Notification == null) {
                    // The in-app "Event Listing" notification sets the flag with no push behind it.
                    Constant.NOTIFICATION = false;
                } else if (Constant.jsonObject_Notification.getString("type").equalsIgnoreCase("social")
                        || Constant.jsonObject_Notification.getString("type").equalsIgnoreCase("Feed")) {
                    showFragment(new FeedsFragment(), getString(R.string.nav_feeds));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*============ search over the cached speakers and attendees ============*/

    private void setUpSearchView() {
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                search_speakers = getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SpeakerFragment;
                SearchFragment.arrayList_speakers.clear();
                SearchFragment.arrayList_attendees.clear();
                setUpSearchAdapters();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, new SearchFragment());
                transaction.addToBackStack("Search");
                transaction.commit();
            }

            @Override
            public void onSearchViewClosed() {
                // Popped by name, so a search closed before its transaction ran is popped too.
                getSupportFragmentManager().popBackStack("Search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // True keeps the bar and its results open; false would close the search.
                searchCachedList(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchCachedList(newText);
                return false;
            }
        });
    }

    /**
     * The search screen's adapters are made per search, bound to this instance. Each search
     * shows the rows of one list: speakers when opened on the speakers screen, attendees
     * otherwise (the search item exists only on those two screens).
     */
    private void setUpSearchAdapters() {
        SearchFragment.adapter_speaker = new RecyclerViewAdapter(this, SearchFragment.arrayList_speakers, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees_speakers, parent, false);
                return new SpeakerHolder(view, SearchFragment.arrayList_speakers, SingleEventActivity.this);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
            }
        });
        SearchFragment.adapter_attendee = new RecyclerViewAdapter(this, SearchFragment.arrayList_attendees, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_attendees_speakers, parent, false);
                return new AttendeesHolder(view, SingleEventActivity.this);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
            }
        });
    }

    /**
     * Matches the query, case-insensitively, against "first last" of the rows that
     * SpeakerFragment or AttendeesFragment cached for this event. An empty query shows the
     * start-search prompt, no match the no-result message.
     */
    private void searchCachedList(String query) {
        String s_query = query.trim().toLowerCase();
        if (s_query.equals("")) {
            SearchFragment.arrayList_speakers.clear();
            SearchFragment.arrayList_attendees.clear();
            SearchFragment.hasData(0);
            return;
        }
        String event_id = session.getEventId().get("event_id");
        RecyclerViewAdapter adapter;
        int count;
        if (search_speakers) {
            SearchFragment.arrayList_speakers.clear();
            List<SpeakerItemRealm> speakers = realmFunctions.getListByValue(mRealm, SpeakerItemRealm.class, "event_id", event_id);
            for (int i = 0; i < speakers.size(); i++) {
                SpeakerItemRealm speaker = speakers.get(i);
                String name = (speaker.getFirst_name() + " " + speaker.getLast_name()).toLowerCase();
                if (name.contains(s_query)) {
                    AttendeesItem attendeesItem = new AttendeesItem();
                    attendeesItem.setId(speaker.getId());
                    attendeesItem.setFname(speaker.getFirst_name());
                    attendeesItem.setLname(speaker.getLast_name());
                    attendeesItem.setEmail(speaker.getEmail());
                    attendeesItem.setProfile_pic(speaker.getProfile_pic());
                    attendeesItem.setCompany(speaker.getCompany());
                    attendeesItem.setDesignation(speaker.getDesignation());
                    attendeesItem.setAbout(speaker.getBio());
                    SearchFragment.arrayList_speakers.add(attendeesItem);
                }
            }
            adapter = SearchFragment.adapter_speaker;
            count = SearchFragment.arrayList_speakers.size();
        } else {
            SearchFragment.arrayList_attendees.clear();
            List<AttendeesItemRealm> attendees = realmFunctions.getListByValue(mRealm, AttendeesItemRealm.class, "event_id", event_id);
            for (int i = 0; i < attendees.size(); i++) {
                AttendeesItemRealm attendee = attendees.get(i);
                String name = (attendee.getFirst_name() + " " + attendee.getLast_name()).toLowerCase();
                if (name.contains(s_query)) {
                    AttendeesItem attendeesItem = new AttendeesItem();
                    attendeesItem.setId(attendee.getId());
                    attendeesItem.setFname(attendee.getFirst_name());
                    attendeesItem.setLname(attendee.getLast_name());
                    attendeesItem.setEmail(attendee.getEmail());
                    attendeesItem.setProfile_pic(attendee.getProfile_pic());
                    attendeesItem.setCompany(attendee.getCompany());
                    attendeesItem.setDesignation(attendee.getDesignation());
                    attendeesItem.setAbout(attendee.getBio());
                    SearchFragment.arrayList_attendees.add(attendeesItem);
                }
            }
            adapter = SearchFragment.adapter_attendee;
            count = SearchFragment.arrayList_attendees.size();
        }
        // The search screen's list is set once its view exists, i.e. from the first typed text.
        if (SearchFragment.rv_data_list != null && SearchFragment.rv_data_list.getAdapter() != adapter) {
            SearchFragment.rv_data_list.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        SearchFragment.hasData(count > 0 ? 1 : 2);
    }

    /*============ toolbar and drawer ============*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_event, menu);
        chat_toggle = menu.findItem(R.id.action_chat_toggle);
        // Only the dashboard shows this item (the other screens add their own chat item). The
        // dashboard saves the event's chat flag before it sets the item's visibility.
        chat_toggle.setVisible(session.isChatEnabled()
                && getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SingleEventFragment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_toggle) {
            startActivity(new Intent(SingleEventActivity.this, ChatUserListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (searchView.isSearchOpen()) {
            // Closing the search bar also pops the search screen (onSearchViewClosed).
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Section fragments go on the back stack, so Back returns through them to the dashboard.
     */
    private void showFragment(Fragment fragment, String title) {
        hide_app_logo();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, fragment);
        transaction.addToBackStack(title);
        transaction.commit();
        setTitle(title);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        switch (item.getItemId()) {
            case R.id.nav_home:
                // Home empties the back stack and shows a fresh dashboard.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, new SingleEventFragment());
                transaction.commit();
                setTitle(" ");
                break;
            case R.id.nav_about:
                showFragment(new AboutFragment(), getString(R.string.nav_about));
                break;
            case R.id.nav_myReservation:
                showFragment(new ReservationTabFragment(), getString(R.string.nav_myReservation));
                break;
            case R.id.nav_documents:
                showFragment(new DocumentsTabFragment(), getString(R.string.nav_documents));
                break;
            case R.id.nav_videos:
                showFragment(new VideosFragment(), getString(R.string.nav_videos));
                break;
            case R.id.nav_agenda:
                showFragment(new AgendaTabFragment(), getString(R.string.nav_agenda));
                break;
            case R.id.nav_goodToKnow:
                showFragment(new GoodToKnowFragment(), getString(R.string.nav_goodToKnow));
                break;
            case R.id.nav_feeds:
                showFragment(new FeedsFragment(), getString(R.string.nav_feeds));
                break;
            case R.id.nav_faqs:
                showFragment(new FAQTabFragment(), getString(R.string.nav_faqs));
                break;
            case R.id.nav_enquiry:
                showFragment(new EnquiryFragment(), getString(R.string.nav_enquiry));
                break;
            case R.id.nav_notification:
                showFragment(new NotificationFragment(), getString(R.string.nav_notification));
                break;
            case R.id.nav_speakers:
                showFragment(new SpeakerFragment(), getString(R.string.nav_speakers));
                break;
            case R.id.nav_attendes:
                showFragment(new AttendeesFragment(), getString(R.string.nav_attendes));
                break;
            case R.id.nav_gallery:
                showFragment(new GalleryFragment(), getString(R.string.nav_gallery));
                break;
            case R.id.nav_live_poll:
                showFragment(new LivePollFragment(), getString(R.string.nav_live_poll));
                break;
            case R.id.nav_qr_code:
                startActivity(new Intent(SingleEventActivity.this, QrCodeActivity.class));
                break;
            case R.id.nav_spoc:
                startActivity(new Intent(SingleEventActivity.this, SPOCActivity.class));
                break;
            case R.id.nav_logout:
                // Logout waits for confirmation. Only the Yes button gets a listener here.
                final DialogMessage dialog = new DialogMessage(SingleEventActivity.this, "Are you sure you want to logout?", true);
                dialog.show();
                dialog.bt_done.setText(getString(R.string.dialog_yes));
                dialog.bt_cancel.setText(getString(R.string.dialog_no));
                dialog.bt_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog's window is gone, so a message goes on the screen's own view.
                        logout(findViewById(R.id.drawer_layout));
                    }
                });
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The dashboard checks the permissions as soon as it shows, while this activity's request may
     * still be open. Once they are granted, a dashboard that is showing is loaded again, as Home
     * does.
     */
    @Override
    public void onRequestPermissionGranted(String[] permissions) {
        if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SingleEventFragment) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        }
    }

    /*============ logout, as in MultiEventActivity ============*/

    // Wipes every cached Realm class in one transaction, then closes mRealm. mRealm must not be
    // used after this.
    private void DeleteRealm() {
        mRealm.beginTransaction();
        mRealm.clear(AboutItemRealm.class);
        mRealm.clear(AgendaItemRealm.class);
        mRealm.clear(AttendeesItemRealm.class);
        mRealm.clear(DocumentsItemRealm.class);
        mRealm.clear(FAQsItemRealm.class);
        mRealm.clear(GalleryItemRealm.class);
        mRealm.clear(GoodToKnowItemRealm.class);
        mRealm.clear(MultiEventItemRealm.class);
        mRealm.clear(ReservationItemRealm.class);
        mRealm.clear(SingleEventItemRealm.class);
        mRealm.clear(SpeakerItemRealm.class);
        mRealm.commitTransaction();
        mRealm.close();
    }

    // POSTs the user id with the auth token. Only an errorType of "success" ends the session
    // locally.
    private void logout(final View view) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", logged_in_user_id);

        showProgressDialog();
        ApiCalling.apiCall(this, Url.LOGOUT, Request.Method.POST, token,
                params, new ApiCalling.VolleyNetworkCallback() {
                    @Override
                    public void onSuccess(int responseCode, String response,
                                          String url) {
                        dismissProgressDialog();
                        //noinspection StatementWithEmptyBody
                        if (response == null) {
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String errorType = jsonObject.getString("errorType");
                                String msg = jsonObject.getString("msg");
                                if (errorType.equalsIgnoreCase("success")) {
                                    session.logoutUser();
                                    DeleteRealm();
                                    Intent i = new Intent(SingleEventActivity.this, LoginActivity.class);
                                    // Clearing the task removes the logged-in screens, so Back
                                    // cannot return to them.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Snackbar.showSnackbar(view, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode, VolleyError error) {
                        dismissProgressDialog();
                        Utility.showErrorToast(SingleEventActivity.this, error);
                    }
                });
    }
}
