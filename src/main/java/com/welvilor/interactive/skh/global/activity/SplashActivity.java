/*
 * Entry screen that shows the splash layout full screen and then routes the user. When the network
 * is available, it waits SPLASH_TIME_OUT ms: a logged-in user triggers GetEventType, which stores
 * the event type and pid, and anyone else goes to LoginActivity. When offline, a logged-in user is
 * routed at once from the stored session, and anyone else gets a dialog that closes the app
 * screen. LoginFlow sends a pending notification to its target screen; otherwise login picks the
 * multi-event list or a single event.
 */
package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.Constant;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends PermissionActivity {

    /**
     * Delay in milliseconds before the online routing runs, here three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    SessionManager session;
    Utility utility;
    /**
     * Both stay "" until GetEventType parses a response; LoginFlow and login read s_pid.
     */
    String s_event_type = "", s_pid = "";
    /**
     * Created on the main thread, so the delayed routing runs on the UI thread and can start
     * activities.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*=========== remove the title bar ===========*/
        setLayout();

        session = new SessionManager(this);
        utility = new Utility();


        /*=========== check network is connected or not ===========*/
        if (ConnectionDetector.isNetworkAvailable(SplashActivity.this)) {

            /*=========== for set the timer ===========*/
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {


                        // A logged-in user needs the event type from the server before routing;
                        // otherwise the login screen opens and the splash finishes.
                        if (session.isLoggedIn()) {

                            GetEventType(); // GetEventType api call
                        } /*=============== for first time start the LoginActivity ==================*/
                        else {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }, SPLASH_TIME_OUT);
        } else {

            // Offline, a logged-in user is routed with s_pid still "", so the single-event path
            // gets an empty event_id.
            if (session.isLoggedIn()) {
                LoginFlow();
            } else {
                final DialogMessage dialogMessage = new DialogMessage(SplashActivity.this, "Please login first", false);
                dialogMessage.show();

                // The dialog's button only closes the splash; no screen is started.
                dialogMessage.bt_done.setText("ok");
                dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogMessage.dismiss();
                        finish();
                    }
                });
            }

        }
    }


    private void setLayout() {
        // The no-title feature must be requested before setContentView, which is why setLayout
        // sets the content last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

    }

    /*============ get event type and  single or multiple event detail============*/

    private void GetEventType() {
        Map<String, String> params = new HashMap<>();


        // The server is asked for the event type of the logged-in user; the auth token goes in the
        // request header argument.
        params.put("userId", session.getDetails().get("id"));


        showProgressDialog();

        ApiCalling.apiCall(this, Url.GET_EVENT_TYPE, Request.Method.POST, session.getDetails().get("authToken"), params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int Code, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);


                    // Missing keys become "", so routing continues with the stored state instead
                    // of failing.
                    s_event_type = (jsonObject.has("eventType")) ? jsonObject.getString("eventType") : "";
                    s_pid = (jsonObject.has("pid")) ? jsonObject.getString("pid") : "";

                    // The event type is stored in the session before routing, so the session
                    // already holds the value from this response when the next screen opens.
                    session.eventType(s_event_type);

                    LoginFlow();


                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that is not the event type routes on the stored session, as
                    // offline.
                    LoginFlow();
                }
            }

            @Override
            public void onError(int Code, VolleyError error) {
                // On failure the error is shown, as the login screen does, and the stored session
                // routes, as offline.
                dismissProgressDialog();
                Utility.showErrorToast(SplashActivity.this, error);
                LoginFlow();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A splash left within the delay starts nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*============ Login flow for handle the push notifications and  without it============*/
    private void LoginFlow() {

        // Constant.NOTIFICATION and Constant.jsonObject_Notification are static state set outside
        // this class. True means a notification payload is waiting to be routed.
        if (Constant.NOTIFICATION) {
            // The flag is cleared first and set back to true in each branch just before the next
            // screen starts. If "type" or "eventId" is missing, getString throws, the flag stays
            // false, and no screen opens.
            Constant.NOTIFICATION = false;
            try {

                // The notification's "type" picks the screen: "chat" goes to the chat list, "Event
                // Listing" to the event list, and anything else to a single event.
                String type = Constant.jsonObject_Notification.getString("type");
                switch (type) {
                    case "chat":
                        session.eventId(Constant.jsonObject_Notification.getString("eventId"));
                        // Restored so the screen being opened can still see that it was reached
                        // from a notification.
                        Constant.NOTIFICATION = true;
                        startActivity(new Intent(SplashActivity.this, ChatUserListActivity.class));
                        finish();
                        break;

                    case "Event Listing":
                        session.eventId(Constant.jsonObject_Notification.getString("eventId"));
                        Constant.NOTIFICATION = true;
                        startActivity(new Intent(SplashActivity.this, MultiEventActivity.class));
                        finish();
                        break;

                    default:
                        Constant.NOTIFICATION = true;

                        Intent intent = new Intent(SplashActivity.this, SingleEventActivity.class);
                        // Offline s_pid is "", and the stored event id is kept.
                        if (!s_pid.equals("")) {
                            session.eventId(s_pid);
                        }
                        // s_pid is passed even when empty.
                        intent.putExtra("event_id", s_pid);
                        startActivity(intent);
                        finish();
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            login();
        }
    }

    /*============ for set logged in activity ============*/
    void login() {

        /* multiple events open the event list, otherwise the single event */
        if (session.isMultipleEvent()) {
            // The splash finishes after starting the next screen, so going back does not return to
            // it.
            Intent i = new Intent(SplashActivity.this, MultiEventActivity.class);
            startActivity(i);
            finish();

        } else {
            Intent intent = new Intent(SplashActivity.this, SingleEventActivity.class);
            // s_pid comes from the event-type response, or keeps its initial value when offline or
            // when that call fails.
            intent.putExtra("event_id", s_pid);
            startActivity(intent);
            finish();
        }
    }
}
