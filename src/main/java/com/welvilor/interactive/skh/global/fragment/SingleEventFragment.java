/*
 * Shows the dashboard for one event. Setup reads the event id and auth token from the session,
 * wires up a slider ViewPager, header text views and a two-column tile grid, then loads the event.
 * With a network connection and all five runtime permissions granted, it posts to the event
 * endpoint. The response fills the header, stores the chat flags and a spokesperson record in the
 * session, rebuilds the slider and inserts or updates a Realm copy keyed by event id. With no
 * connection, the same views are filled from that Realm copy. Tiles are built only after an online
 * load, and taps on tiles or header links swap in a fragment with a back stack entry or start an
 * activity, while a Timer drives the slider and is cancelled in onPause, onStop and onDestroy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.CompleteProfileActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.adapter.HomeGalleryViewPagerAdapter;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.DashboardHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.DashboardTabData;
import com.welvilor.interactive.skh.global.structure.GalleryItem;
import com.welvilor.interactive.skh.global.structure.Realm.SingleEventItemRealm;
import com.welvilor.interactive.skh.global.structure.SPOCItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.ParallaxPagerTransformer;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.SpaceItemDecoration;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header views: initWidgets registers it on them, and
 * onClick dispatches on their view ids.
 */
public class SingleEventFragment extends PermissionFragment implements View.OnClickListener {

    View view;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    SessionManager session;
    TextView tv_read_more, tv_more_info, tv_enquiry, tv_from, tv_to,
            tv_event_name, tv_event_address, tv_chat, tv_time;
    ImageView iv_time;
    RecyclerViewAdapter adapter;
    ViewPager viewPager_event;
    private HomeGalleryViewPagerAdapter adapter_gallery;
    /**
     * Index of the next slider page that the auto-advance runnable will show. It wraps to 0 when
     * it equals the gallery size, and it is not reset when the slider is rebuilt.
     */
    int currentPage = 0;
    ImageView iv_home_background;
    /**
     * event_id and token are read from the session in init(). s_end_date holds the end date text
     * set by either load path, and isEventLive parses it as "dd MMM yyyy".
     */
    String event_id, token, s_end_date;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Realm mRealm;
    /**
     * The value "2", compared ignoring case, hides the additional information link. Any other
     * value, including an empty one, shows it.
     */
    String s_ask_profile = "";
    /**
     * Slider image URLs shared by both load paths. pageSwitcher reads its size both to decide
     * whether to auto-advance and to know where to wrap.
     */
    ArrayList<GalleryItem> list_gallery = new ArrayList<>();
    /**
     * The same list instance is handed to the tile adapter, so generateMenuItems refills it in
     * place and the adapter must be notified afterwards.
     */
    List<DashboardTabData> list = new ArrayList<>();
    Timer timer = null;
    /**
     * Request code for CompleteProfileActivity. onActivityResult checks only this code, not the
     * result code, before rerunning init().
     */
    int ADDITIONAL_REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the view to the
        // container itself. Every findViewById in this class then goes through the view field.
        view = inflater.inflate(R.layout.fragment_single_event, container, false);
        // Registers for menu callbacks. onCreateOptionsMenu below only delegates to super, so this
        // fragment adds no items of its own.
        setHasOptionsMenu(true);
        init();
        return view;
    }

    private void init() {
        // A new Timer is made on each init(). A cancelled Timer throws IllegalStateException on
        // schedule, and pageSwitcher's catch block absorbs that exception.
        timer = new Timer();
        // Marks the first item of the activity's static navigation menu as checked, so the drawer
        // highlights this screen whenever setup runs.
        SingleEventActivity.navigationView.getMenu().getItem(0).setChecked(true);
        if (getActivity() != null) {
            getActivity().setTitle(" ");
        }
        SingleEventActivity.show_app_logo();
        session = new SessionManager(getActivity());
        // Opened before any data load, because both GetEventData and GetOfflineData read or write
        // through it. It is closed in onDestroy, so an init() run again keeps the one open.
        if (mRealm == null) {
            mRealm = getRealmInstance();
        }
        // Read under the "event_id" key. GetEventData reads the same key again for the request
        // body, and both Realm lookups match on this field.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        iv_home_background = (ImageView) view.findViewById(R.id.iv_home_bac);
        // The pager and widgets must be found before either load path runs, since both paths write
        // straight into these views.
        setUpViewPager();
        initWidgets();
        setUpGreetingMessage();
        // Chooses the load path. Online, the permission check decides whether a request is made at
        // all; offline, the cached Realm row is used and a toast is shown.
        if (ConnectionDetector.isNetworkAvailable(getActivity())) {
            // All five permissions must be granted. If any one is missing, only the dialog
            // appears: no request is made, the header keeps its layout text and the tile grid
            // stays empty.
            if (Utility.isGrantedPermission(getActivity(), Manifest.permission.CAMERA) &&
                    Utility.isGrantedPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    Utility.isGrantedPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                    Utility.isGrantedPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    Utility.isGrantedPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                GetEventData();
            } else {
                permissionDialog();
            }
        } else {
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // The adapter is created after the load has been started. The tile list it wraps is filled
        // in GetEventData's success callback, which then calls notifyDataSetChanged on this
        // adapter.
        setUpDashboardRecyclerView();
    }

    private void setUpViewPager() {
        viewPager_event = (ViewPager) view.findViewById(R.id.viewPager_event);
        viewPager_event.setBackgroundResource(R.drawable.default_bac);
        ParallaxPagerTransformer pt = new ParallaxPagerTransformer(R.id.iv_pager_item);
        // The transformer receives the id of the image view inside each page. With border 0 and no
        // reverse drawing order, pages are drawn in their natural order.
        pt.setBorder(0);
        viewPager_event.setPageTransformer(false, pt);
        try {
            Field mScroller;
            // Reflection replaces ViewPager's private mScroller field with a FixedSpeedScroller,
            // so smooth page changes use its fixed duration. If the field is missing or cannot be
            // set, the stack trace is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager_event.getContext());
            mScroller.set(viewPager_event, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initWidgets() {
        // Only the views that receive setOnClickListener(this) reach onClick. tv_trip_name opens
        // the About screen, and the address, dates and greeting views are display only.
        tv_read_more = (TextView) view.findViewById(R.id.tv_read_more);
        tv_read_more.setOnClickListener(this);
        tv_enquiry = (TextView) view.findViewById(R.id.tv_enquiry);
        tv_enquiry.setOnClickListener(this);
        tv_more_info = (TextView) view.findViewById(R.id.tv_more_info);
        tv_more_info.setOnClickListener(this);
        tv_chat = (TextView) view.findViewById(R.id.tv_chat);
        tv_chat.setOnClickListener(this);
        tv_event_name = (TextView) view.findViewById(R.id.tv_trip_name);
        tv_event_name.setOnClickListener(this);
        tv_event_address = (TextView) view.findViewById(R.id.tv_trip_address);
        tv_from = (TextView) view.findViewById(R.id.tv_from);
        tv_to = (TextView) view.findViewById(R.id.tv_to);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_time = (ImageView) view.findViewById(R.id.iv_time);
    }

    private void setUpGreetingMessage() {
        // HOUR_OF_DAY runs from 0 to 23 in the device time zone. For example, 15 falls in the
        // afternoon branch, 20 falls in the evening branch, and 21 to 23 set only the night icon
        // while the text stays as the layout defines it.
        int cHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (cHour >= 0 && cHour < 12) {
            iv_time.setImageResource(R.mipmap.ic_morning);
            tv_time.setText(R.string.greeting_morning);
        } else if (cHour >= 12 && cHour < 16) {
            iv_time.setImageResource(R.mipmap.ic_afternoon);
            tv_time.setText(R.string.greeting_afternoon);
        } else if (cHour >= 16 && cHour < 21) {
            iv_time.setImageResource(R.mipmap.ic_evening);
            tv_time.setText(R.string.greeting_evening);
        } else if (cHour >= 21 && cHour < 24) {
            iv_time.setImageResource(R.mipmap.ic_night);
        }
    }

    private void permissionDialog() {
        // The dialog and the settings intent both need the host activity, so nothing is shown
        // while the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        final DialogMessage dialogMessage = new DialogMessage(getActivity(), "Permission Not Given", true);
        dialogMessage.show();
        dialogMessage.bt_done.setText(getActivity().getString(R.string.dialog_ok));
        dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.dismiss();
            }
        });
        // The cancel button is relabelled to open this app's system settings page, where the user
        // can grant the missing permissions, and the dialog closes afterwards.
        dialogMessage.bt_cancel.setText("Give permission");
        dialogMessage.bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI naming this app's package tells
                // ACTION_APPLICATION_DETAILS_SETTINGS which app's info screen to open.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialogMessage.dismiss();
            }
        });
    }

    private void setUpDashboardRecyclerView() {
        // Two columns, so the four generated tiles form two rows.
        layoutManager = new GridLayoutManager(getContext(), 2);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(1, 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // init() runs again on the same view after the profile screen; the spacing is added once.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // The adapter wraps the shared list and inflates each row from row_dashboard_tabs into a
        // DashboardHolder.
        adapter = new RecyclerViewAdapter(getContext(), list, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dashboard_tabs, parent, false);
                return new DashboardHolder(v);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
                PermissionFragment fragment = null;
                // The tile title is used three times: as the switch key, as the back stack name
                // and as the activity title. For example, tapping "Feeds" opens FeedsFragment with
                // the entry and title "Feeds". A title with no matching case leaves fragment null,
                // so the tap does nothing.
                String fragmentTag = list.get(position).title;
                switch (list.get(position).title) {
                    case "Agenda":
                        SingleEventActivity.hide_app_logo();
                        fragment = new AgendaTabFragment();
                        break;
                    case "My Reservations":
                        SingleEventActivity.hide_app_logo();
                        fragment = new ReservationTabFragment();
                        break;
                    case "Feeds":
                        SingleEventActivity.hide_app_logo();
                        fragment = new FeedsFragment();
                        break;
                    case "Videos":
                        SingleEventActivity.hide_app_logo();
                        fragment = new VideosFragment();
                        break;
                    case "Gallery":
                        SingleEventActivity.hide_app_logo();
                        fragment = new GalleryFragment();
                        break;
                }
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Replacing the fragment in the activity's frame and adding the transaction to
                    // the back stack lets Back return to this dashboard.
                    fragmentTransaction.replace(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(fragmentTag);
                    fragmentTransaction.commit();
                    getActivity().setTitle(fragmentTag);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void GetEventData() {
        Map<String, String> postParam = new HashMap<>();
        // The POST body carries the session user id and event id, and the auth token travels
        // separately in the apiCall arguments.
        postParam.put("userId", session.getDetails().get("id"));
        postParam.put("eventId", session.getEventId().get("event_id"));
        showProgressDialog();

        ApiCalling.apiCall(getActivity(), Url.GET_EVENT, Request.Method.POST, token, postParam, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                // The dialog is dismissed before parsing, so it closes even when the response is
                // malformed.
                dismissProgressDialog();
                try {
                    // The response is parsed as a JSON array of event objects, and each object
                    // overwrites the same views. With several objects the last one wins. With an
                    // empty array nothing changes and s_end_date keeps its old value, which is
                    // null on the first load, so isEventLive cannot parse it and no tiles are
                    // built.
                    JSONArray array = new JSONArray(response);
                    Log.d("response_askprofile que", "onSuccess: " + response);
                    for (int i = 0; i < array.length(); i++) {
                        // A missing title shows a single space, and the other missing fields show
                        // empty text.
                        tv_event_name.setText(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                        tv_event_address.setText(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                        tv_from.setText(array.getJSONObject(i).has("start_date") ? array.getJSONObject(i).getString("start_date") : "");
                        tv_to.setText(array.getJSONObject(i).has("end_date") ? array.getJSONObject(i).getString("end_date") : "");
                        s_end_date = array.getJSONObject(i).has("end_date") ? array.getJSONObject(i).getString("end_date") : "";
                        String Bac_Image = array.getJSONObject(i).has("background_image") ? array.getJSONObject(i).getString("background_image") : "";
                        Bac_Image.equals("false");
                        s_ask_profile = array.getJSONObject(i).has("ask_profile") ? array.getJSONObject(i).getString("ask_profile") : "";
                        if (s_ask_profile.equalsIgnoreCase("2")) {
                            tv_more_info.setVisibility(View.GONE);
                            tv_more_info.setText(" ");
                        } else {
                            tv_more_info.setVisibility(View.VISIBLE);
                            tv_more_info.setText("Additional user information");
                        }
                        String speaker_enable = array.getJSONObject(i).has("chat_speakers") ? array.getJSONObject(i).getString("chat_speakers") : "";
                        // A chat_speakers value of "1" is stored in the session as "enable"; any
                        // other value, including a missing key, is stored as "disable".
                        // chat_attendees is mapped the same way but is only stored.
                        if (speaker_enable.equalsIgnoreCase("1")) {
                            session.eventChat("enable");
                        } else {
                            session.eventChat("disable");
                        }
                        String attendees_enable = array.getJSONObject(i).has("chat_attendees") ? array.getJSONObject(i).getString("chat_attendees") : "";
                        if (attendees_enable.equalsIgnoreCase("1")) {
                            session.attendeesChat("enable");
                        } else {
                            session.attendeesChat("disable");
                        }
                        // The chat link and the activity's chat toggle follow whatever the session
                        // returns under "chat", rather than the local speaker_enable string.
                        String eventChat = session.getEventChat().get("chat");
                        if (eventChat.equalsIgnoreCase("enable")) {
                            SingleEventActivity.chat_toggle.setVisible(true);
                            tv_chat.setVisibility(View.VISIBLE);
                            tv_chat.setText("Chat");
                        } else {
                            tv_chat.setText(" ");
                            SingleEventActivity.chat_toggle.setVisible(false);
                            tv_chat.setVisibility(View.GONE);
                        }
                        // The list is cleared first so a repeated load does not append a second
                        // copy of the images.
                        list_gallery.clear();
                        // getJSONArray throws when slider_images is absent. That exception skips
                        // the rest of the loop, including the spokesperson and the Realm save, but
                        // isEventLive still runs after the catch.
                        JSONArray array_images = array.getJSONObject(i).getJSONArray("slider_images");
                        for (int ii = 0; ii < array_images.length(); ii++) {
                            GalleryItem item = new GalleryItem();
                            item.setUrl(array_images.get(ii).toString());
                            list_gallery.add(item);
                        }
                        // The spokesperson object is optional. Only when the key exists is it
                        // passed to handleSpocResponse, which writes it to the session.
                        if (array.getJSONObject(i).has("spokePerson")) {
                            JSONObject jsonObject = array.getJSONObject(i).getJSONObject("spokePerson");
                            if (jsonObject != null) {
                                handleSpocResponse(jsonObject);
                            }
                        }
                        // Each load builds a new pager adapter and returns to page 0. pageSwitcher
                        // then schedules auto-advance only if there are at least two images.
                        adapter_gallery = new HomeGalleryViewPagerAdapter(getActivity(), list_gallery);
                        viewPager_event.setAdapter(adapter_gallery);
                        viewPager_event.setCurrentItem(0);
                        pageSwitcher();

                        // The response can arrive after the fragment has detached, and in that
                        // case the Realm write is skipped.
                        if (getActivity() != null) {
                            // The cached row is found by event_id. If there is none, a new object
                            // is created; otherwise the existing one is updated in place. Both
                            // branches write the same nine fields inside one write transaction,
                            // and the slider array is stored as JSON text for GetOfflineData to
                            // parse back. Only chat_speakers is cached, not chat_attendees.
                            SingleEventItemRealm singleEventItemRealm = realmFunctions.getValue(mRealm, SingleEventItemRealm.class, "event_id", event_id);
                            if (singleEventItemRealm == null) {
                                mRealm.beginTransaction();
                                singleEventItemRealm = mRealm.createObject(SingleEventItemRealm.class);
                                singleEventItemRealm.setEvent_id(event_id);
                                singleEventItemRealm.setEvent_name(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                                singleEventItemRealm.setEvent_address(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                                singleEventItemRealm.setFrom(array.getJSONObject(i).has("start_date") ? array.getJSONObject(i).getString("start_date") : "");
                                singleEventItemRealm.setTo(array.getJSONObject(i).has("end_date") ? array.getJSONObject(i).getString("end_date") : "");
                                singleEventItemRealm.setSlider(array.getJSONObject(i).getJSONArray("slider_images").toString());
                                singleEventItemRealm.setBac_img(array.getJSONObject(i).has("background_image") ? array.getJSONObject(i).getString("background_image") : "");
                                singleEventItemRealm.setAsk_profile(array.getJSONObject(i).has("ask_profile") ? array.getJSONObject(i).getString("ask_profile") : "");
                                singleEventItemRealm.setChat(array.getJSONObject(i).has("chat_speakers") ? array.getJSONObject(i).getString("chat_speakers") : "");
                                mRealm.commitTransaction();
                            } else {
                                mRealm.beginTransaction();
                                singleEventItemRealm.setEvent_id(event_id);
                                singleEventItemRealm.setEvent_name(array.getJSONObject(i).has("title") ? array.getJSONObject(i).getString("title") : " ");
                                singleEventItemRealm.setEvent_address(array.getJSONObject(i).has("location") ? array.getJSONObject(i).getString("location") : "");
                                singleEventItemRealm.setFrom(array.getJSONObject(i).has("start_date") ? array.getJSONObject(i).getString("start_date") : "");
                                singleEventItemRealm.setTo(array.getJSONObject(i).has("end_date") ? array.getJSONObject(i).getString("end_date") : "");
                                singleEventItemRealm.setSlider(array.getJSONObject(i).getJSONArray("slider_images").toString());
                                singleEventItemRealm.setBac_img(array.getJSONObject(i).has("background_image") ? array.getJSONObject(i).getString("background_image") : "");
                                singleEventItemRealm.setAsk_profile(array.getJSONObject(i).has("ask_profile") ? array.getJSONObject(i).getString("ask_profile") : "");
                                singleEventItemRealm.setChat(array.getJSONObject(i).has("chat_speakers") ? array.getJSONObject(i).getString("chat_speakers") : "");
                                mRealm.commitTransaction();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch block, so the tiles are rebuilt from whatever s_end_date
                // holds even when parsing stopped partway through.
                isEventLive();
                // Needed because generateMenuItems refilled the adapter's list in place.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A network error leaves no fallback. The cached Realm copy is not read on this
                // path, and the views keep their layout defaults.
                dismissProgressDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void isEventLive() {
        // Uses the default locale's month names. Today's date is formatted and then parsed back,
        // so both values carry only the day and compareTo compares calendar days. An end date of
        // yesterday gives a negative result and false; today or later gives true.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        try {
            Date endSLDate = sdf.parse(s_end_date);
            Date currentDate = sdf.parse(currentDateandTime);
            if (endSLDate.compareTo(currentDate) < 0) {
                generateMenuItems(false);
            } else {
                generateMenuItems(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared list and refills it with four tiles in a fixed order: Agenda, My
     * Reservations, Feeds and Gallery. Each title must match a case in the tile click switch to
     * open a screen, and each icon is passed to DashboardTabData by resource name.
     */
    private void generateMenuItems(boolean is_LiveEvent) {
        String[] menulist;
        String[] menuIcons;
        menulist = new String[]{"Agenda", "My Reservations", "Feeds"};
        menuIcons = new String[]{"ic_agenda", "ic_myreservation", "ic_feeds"};
        list.clear();
        for (int i = 0; i < menulist.length; i++) {
            DashboardTabData page = new DashboardTabData(menulist[i], menuIcons[i]);
            list.add(page);
        }
        DashboardTabData galleryMenu = new DashboardTabData("Gallery", "ic_gallery_icon");
        list.add(galleryMenu);
    }

    private void GetOfflineData() {
        if (getActivity() != null) {
            // Uses the same event_id lookup as the online save, so data is found only if an
            // earlier online load for this event reached the Realm write.
            SingleEventItemRealm singleEventItemRealm = realmFunctions.getValue(mRealm, SingleEventItemRealm.class, "event_id", event_id);
            if (singleEventItemRealm != null) {
                tv_event_name.setText(singleEventItemRealm.getEvent_name());
                tv_event_address.setText(singleEventItemRealm.getEvent_address());
                tv_from.setText(singleEventItemRealm.getFrom());
                tv_to.setText(singleEventItemRealm.getTo());
                // The end date is kept, but isEventLive is not called on this path, so the tile
                // list is left as it is.
                s_end_date = singleEventItemRealm.getTo();
                s_ask_profile = singleEventItemRealm.getAsk_profile();
                String Bac_Image = singleEventItemRealm.getBac_img();
                Bac_Image.equals("false");
                try {
                    // The slider was stored as JSON array text. If that text fails to parse, only
                    // the slider is skipped; the profile and chat handling below still run.
                    JSONArray array_images = new JSONArray(singleEventItemRealm.getSlider());
                    // Cleared as online: the list outlives the view on the back stack.
                    list_gallery.clear();
                    for (int i = 0; i < array_images.length(); i++) {
                        GalleryItem item = new GalleryItem();
                        item.setUrl(array_images.get(i).toString());
                        com.welvilor.interactive.skh.global.utility.Log.e("imageSlider", array_images.get(i).toString());
                        list_gallery.add(item);
                    }
                    adapter_gallery = new HomeGalleryViewPagerAdapter(getActivity(), list_gallery);
                    viewPager_event.setAdapter(adapter_gallery);
                    viewPager_event.setCurrentItem(0);
                    pageSwitcher();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (s_ask_profile.equalsIgnoreCase("2")) {
                    tv_more_info.setVisibility(View.GONE);
                    tv_more_info.setText(" ");
                } else {
                    tv_more_info.setVisibility(View.VISIBLE);
                    tv_more_info.setText("Additional user information");
                }
                // The cached value is the raw chat_speakers string, so "1" enables chat, just as
                // on the online path.
                if (singleEventItemRealm.getChat().equalsIgnoreCase("1")) {
                    session.eventChat("enable");
                } else {
                    session.eventChat("disable");
                }
                String chat_status = session.getEventChat().get("chat");
                if (chat_status.equalsIgnoreCase("enable")) {
                    SingleEventActivity.chat_toggle.setVisible(true);
                    tv_chat.setVisibility(View.VISIBLE);
                    tv_chat.setText("Chat");
                } else {
                    tv_chat.setText(" ");
                    SingleEventActivity.chat_toggle.setVisible(false);
                    tv_chat.setVisibility(View.GONE);
                }
            } else {
                // Shown when this event was never loaded online, or its save was skipped, leaving
                // no Realm row.
                Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void handleSpocResponse(JSONObject response) {
        // SPOCItem reads the JSON, and its hasSpoke flag and the raw JSON text are stored
        // separately in the session.
        SPOCItem item = new SPOCItem(response);
        session.putHasSpoc(item.hasSpoke);
        session.putSpoc(response.toString());
    }
    /*-----------------------------  To Change The Scroller Speed Start --------------------------*/

    public class FixedSpeedScroller extends Scroller {

        /**
         * A fixed scroll time of 2800 ms applied to every scroll started through either
         * startScroll overload. There is no setter, so changing the speed means editing this
         * value.
         */
        private int mDuration = 2800;

        /**
         * setUpViewPager uses only this constructor, which keeps Scroller's default interpolator.
         */
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }


        /**
         * ViewPager passes its own duration for each smooth scroll. Replacing it makes taps,
         * flings and timer-driven changes all take the same time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Without a duration, Scroller would use its own default. This overload also forces
         * mDuration, so no path escapes the fixed time.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /*-----------------------------  To Change The Scroller Speed End --------------------------*/



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Does nothing unless there are at least two images. The TimerTask runs on the Timer's own
     * thread and only posts the update to a Handler made on the calling thread, which keeps the
     * pager changes on that thread. The first tick comes after 1800 ms and then one every 4200 ms.
     * With three images, ticks show 0, 1 and 2 while currentPage climbs to 3; the next tick jumps
     * to 0 without animation and sets currentPage to 1.
     */
    public void pageSwitcher() {
        try {
            if (list_gallery.size() > 1) {
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {
                        if (currentPage == list_gallery.size()) {
                            currentPage = 0;
                            viewPager_event.setCurrentItem(currentPage++, false);
                        } else {
                            viewPager_event.setCurrentItem(currentPage++);
                        }
                    }
                };
                // Each call schedules another task on the current timer. Once the timer is
                // cancelled, the call throws and the catch below only prints the stack trace.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 1800, 4200);

                // Returning false leaves swipes to the pager. The timer keeps its own counter, so
                // after a manual swipe the next tick moves to the counter's page rather than the
                // one after the swipe.
                viewPager_event.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_trip_name:
                SingleEventActivity.hide_app_logo();
                AboutFragment aboutFragment = new AboutFragment();
                FragmentManager aboutfragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction aboutfragmentTransaction = aboutfragmentManager.beginTransaction();
                aboutfragmentTransaction.replace(R.id.frame, aboutFragment);
                aboutfragmentTransaction.addToBackStack("About");
                aboutfragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_about));
                break;
            case R.id.tv_more_info:
                SingleEventActivity.hide_app_logo();
                Intent intent = new Intent(getActivity(), CompleteProfileActivity.class);
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult.
                startActivityForResult(intent,ADDITIONAL_REQUEST_CODE);
                break;
            case R.id.tv_enquiry:
                SingleEventActivity.hide_app_logo();
                EnquiryFragment enquiryFragment = new EnquiryFragment();
                android.support.v4.app.FragmentManager enquiryfragmentManager = getActivity().getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction enquiryfragmentTransaction = enquiryfragmentManager.beginTransaction();
                enquiryfragmentTransaction.replace(R.id.frame, enquiryFragment);
                enquiryfragmentTransaction.addToBackStack("Enquiry");
                enquiryfragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_enquiry));
                break;
            case R.id.tv_chat:
                SingleEventActivity.hide_app_logo();
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-advance. onResume does not reschedule it, so it restarts only when init()
        // runs again.
        timer.cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance that init() opened once for this fragment's lifetime. After this, no
        // Realm read or write here may run.
        mRealm.close();
        timer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        timer.cancel();
        // The logo is hidden while another screen covers this one, and onResume shows it again.
        SingleEventActivity.hide_app_logo();
    }

    @Override
    public void onResume() {
        super.onResume();
        SingleEventActivity.show_app_logo();
        if (getActivity() != null) {
            // Reports this screen name to Firebase Analytics each time the fragment resumes while
            // attached.
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "SingleEventFragment", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancel, reruns the whole setup: a new timer, a fresh load of the
        // event, a new tile adapter and new slider adapters.
        if(requestCode == ADDITIONAL_REQUEST_CODE){
            init();
        }
    }
}
