/*
 * Lists notifications for the current user and event and, on a tap, opens the screen the
 * notification points to. onCreateView calls init. init marks the drawer item, reads the token,
 * user id and event id from the session, sets up the list and adapter, and then starts
 * GetNotificationList. That request posts the two ids and fills list_notification from the JSON
 * array reply. The tap listener switches on each item's page text. Most cases store the item's
 * event id in the session, hide the app logo and put a fragment into R.id.frame on the back stack;
 * two cases start other activities instead.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.CompleteProfileActivity;
import com.welvilor.interactive.skh.global.activity.MultiEventActivity;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerItemClickListener;
import com.welvilor.interactive.skh.global.genericRecyclerview.Interface.RecyclerViewHolderCallBack;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewAdapter;
import com.welvilor.interactive.skh.global.genericRecyclerview.RecyclerViewHolder;
import com.welvilor.interactive.skh.global.holder.NotificationHolder;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.NotificationItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification screen that is hosted inside SingleEventActivity: it uses that activity's static
 * drawer and its logo method, and onResume casts the host to that type.
 */
public class NotificationFragment extends PermissionFragment {
    View view;
    ArrayList<NotificationItem> list_notification = new ArrayList<>();
    /**
     * All three are read from the session in init. event_id comes from the session's event map,
     * not from the user details.
     */
    String token, logged_in_user_id, event_id;
    LinearLayoutManager ll_manager;
    RecyclerView rv_notification;
    RecyclerViewAdapter adapter_notification;
    /**
     * Created at the end of init. onResume uses it, and onResume runs after onCreateView, so it is
     * set by then.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification, container, false);
        init();
        return view;
    }

    void init() {
        // Reaches the drawer through a static field of SingleEventActivity and checks the menu
        // item at index 10, the eleventh item counting from zero.
        SingleEventActivity.navigationView.getMenu().getItem(10).setChecked(true);
        // This title is replaced by the literal "Notifications" when onResume runs.
        getActivity().setTitle(getString(R.string.nav_notification));
        session = new SessionManager(getActivity());
        token = session.getDetails().get("authToken");
        event_id = session.getEventId().get("event_id");
        logged_in_user_id = session.getDetails().get("id");
        ll_manager = new LinearLayoutManager(getActivity());
        ll_manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_notification = (RecyclerView) view.findViewById(R.id.rv_notification);
        rv_notification.setLayoutManager(ll_manager);
        // The adapter gets list_notification, a factory that inflates row_notification into a
        // NotificationHolder, and the tap listener below.
        adapter_notification = new RecyclerViewAdapter(getActivity(), list_notification, new RecyclerViewHolderCallBack() {
            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
                return new NotificationHolder(v);
            }
        }, new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(RecyclerViewHolder holder, Object data, int position) {
                NotificationItem notificationItem = (NotificationItem) data;
                // The page text is matched exactly, case included. A missing redirect_page is
                // stored as a single space, which matches no case, so a tap on that item does
                // nothing.
                String notification_type = notificationItem.getPage();
                Log.d("notif_type", notification_type);
                // A switch on a String throws NullPointerException if getPage returns null.
                switch (notification_type) {
                    case "Documents": {
                        // Each case stores the notification's event id in the session first, so
                        // the session names that event before the target screen is created.
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        DocumentsTabFragment documentsTabFragment = new DocumentsTabFragment();
                        FragmentTransaction documentsFrag = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        // replace swaps the content of R.id.frame, and addToBackStack lets the
                        // back button return to this list.
                        documentsFrag.replace(R.id.frame, documentsTabFragment);
                        documentsFrag.addToBackStack("Documents");
                        documentsFrag.commit();
                        getActivity().setTitle(getString(R.string.nav_documents));
                        break;
                    }
                    case "FAQ": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        FAQTabFragment faqTabFragment = new FAQTabFragment();
                        FragmentTransaction faqTransaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        faqTransaction.replace(R.id.frame, faqTabFragment);
                        faqTransaction.addToBackStack("faq");
                        faqTransaction.commit();
                        getActivity().setTitle(getString(R.string.nav_faqs));
                        break;
                    }
                    // "Feed" and "social" open FeedsFragment in the same way. They differ only in
                    // the extra log line in the "social" case.
                    case "Feed": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        FeedsFragment feedsFragment = new FeedsFragment();
                        FragmentTransaction feedsTransaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        feedsTransaction.replace(R.id.frame, feedsFragment);
                        feedsTransaction.addToBackStack("Feeds");
                        feedsTransaction.commit();
                        getActivity().setTitle(getString(R.string.nav_feeds));
                        break;
                    }
                    case "Agenda": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        AgendaTabFragment agendaTabFragment = new AgendaTabFragment();
                        FragmentTransaction agendaTransaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        agendaTransaction.replace(R.id.frame, agendaTabFragment);
                        agendaTransaction.addToBackStack("Agenda");
                        agendaTransaction.commit();
                        getActivity().setTitle(getString(R.string.nav_agenda));
                        break;
                    }
                    // This case starts CompleteProfileActivity and finishes the host activity, so
                    // back does not return to this list.
                    case "Additional Information": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        Intent intent = new Intent(getActivity(), CompleteProfileActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                    }
                    case "Good to Know": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        GoodToKnowFragment goodToKnowFragment = new GoodToKnowFragment();
                        FragmentTransaction goodToknow = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        goodToknow.replace(R.id.frame, goodToKnowFragment);
                        goodToknow.addToBackStack("Good to");
                        goodToknow.commit();
                        getActivity().setTitle(getString(R.string.nav_goodToKnow));
                        break;
                    }
                    case "Reservations": {
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        ReservationTabFragment reservation = new ReservationTabFragment();
                        FragmentTransaction reservationFrag = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        reservationFrag.replace(R.id.frame, reservation);
                        reservationFrag.addToBackStack("Reservation");
                        reservationFrag.commit();
                        getActivity().setTitle(getString(R.string.nav_myReservation));
                        break;
                    }
                    // Opens SingleEventFragment with an empty title. Its back-stack entry is named
                    // "Home".
                    case "Event Details": {
                        com.welvilor.interactive.skh.global.utility.Log.e("Event Details", "In");
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        SingleEventFragment singleEventFragment = new SingleEventFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.frame, singleEventFragment);
                        transaction.addToBackStack("Home");
                        transaction.commit();
                        getActivity().setTitle("");
                        break;
                    }
                    case "social": {
                        com.welvilor.interactive.skh.global.utility.Log.e("social", "In");
                        session.eventId(notificationItem.getEvent_id());
                        SingleEventActivity.hide_app_logo();
                        FeedsFragment feedsFragment = new FeedsFragment();
                        FragmentTransaction feedsTransaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        feedsTransaction.replace(R.id.frame, feedsFragment);
                        feedsTransaction.addToBackStack("Feeds");
                        feedsTransaction.commit();
                        getActivity().setTitle(getString(R.string.nav_feeds));
                        break;
                    }
                    // Sets Constant.NOTIFICATION before it starts MultiEventActivity. Unlike the
                    // other cases it leaves the app logo alone and does not finish the host.
                    case "Event Listing": {
                        session.eventId(notificationItem.getEvent_id());
                        Constant.NOTIFICATION = true;
                        Intent intent = new Intent(getActivity(), MultiEventActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        rv_notification.setAdapter(adapter_notification);
        // The request starts from init, so each new view fetches the notifications again.
        GetNotificationList();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Posts the user and event ids read in init. Each array element becomes a NotificationItem
     * holding its text, schedule, target page and event id.
     */
    private void GetNotificationList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", logged_in_user_id);
        map.put("eventId", event_id);
        // The log includes the user and event ids.
        Log.e("params", map.toString());
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_NOTIFICATION, Request.Method.POST, token, map, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    // The list is cleared before parsing. If parsing throws, the list holds only
                    // the items read before the failure, and the adapter is notified in the catch.
                    list_notification.clear();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        com.welvilor.interactive.skh.global.utility.Log.e("Object", obj.toString());
                        NotificationItem notificationItem = new NotificationItem();
                        // A missing field becomes a single space. For redirect_page, that space
                        // matches no case in the tap listener.
                        notificationItem.setMessage(obj.has("notification_text") ? obj.getString("notification_text") : " ");
                        notificationItem.setDate(obj.has("schedule_on") ? obj.getString("schedule_on") : " ");
                        notificationItem.setPage(obj.has("redirect_page") ? obj.getString("redirect_page") : " ");
                        notificationItem.setEvent_id(obj.has("event_id") ? obj.getString("event_id") : " ");
                        list_notification.add(notificationItem);
                    }
                    // Notified once after the whole array is read.
                    adapter_notification.notifyDataSetChanged();
                } catch (JSONException e) {
                    adapter_notification.notifyDataSetChanged();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError volleyError) {
                // An error only dismisses the dialog. The list keeps its previous contents and no
                // message is shown.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen name with analytics each time the fragment resumes.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "NotificationFragment", null);
        ((SingleEventActivity) getActivity()).setTitle("Notifications");
    }
}
