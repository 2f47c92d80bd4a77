/*
 * Hosts the event home screen: a navigation drawer whose header shows the logged-in user's details
 * from SessionManager, and a frame holding a MultiEventFragment. The class annotation lists the
 * permissions registered through PermissionActivity. onCreate starts push handling, opens the
 * Realm, tags crash reports with the user and fills the drawer header. When online, it also runs
 * an app version check. Logout posts to the server. Only an errorType of "success" clears the
 * session and each of the eleven listed Realm tables, closes the Realm and restarts at
 * LoginActivity in a fresh task.
 */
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.fragment.MultiEventFragment;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.permissionHandling.RegisterPermission;
import com.welvilor.interactive.skh.global.push_notification.NotificationOpenedHandler;
import com.welvilor.interactive.skh.global.push_notification.NotificationReceivedHandler;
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
import com.welvilor.interactive.skh.global.utility.RealmFunctions;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterPermission(permissions = {
        INTERNET,
        ACCESS_COARSE_LOCATION,
        ACCESS_FINE_LOCATION,
        CAMERA,
        READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
})
public class MultiEventActivity extends PermissionActivity implements NavigationView.OnNavigationItemSelectedListener {
    // Opened in onCreate and closed only by DeleteRealm after a successful logout.
    private Realm mRealm;
    RealmFunctions realmFunctions;
    SessionManager session;
    // Public and static, so other classes can reach the drawer header views without a reference to
    // this activity; each onCreate reassigns them.
    public static TextView tv_fname, tv_lname, tv_designation, tv_company;
    public static ImageView iv_user_image_;
    // Read once in onCreate; logout sends this id as userId and passes the token with the request.
    String logged_in_user_id;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_event);

        initOneSignal();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        realmFunctions=new RealmFunctions();
        // Opened with the configuration from RealmFunctions; DeleteRealm later clears and closes
        // this same instance.
        mRealm= Realm.getInstance(realmFunctions.configuration(this));
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        logUser();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer slides so its icon follows the drawer, and syncState
        // matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        nav_view.setNavigationItemSelectedListener(this);
        // set default selected menu item
        nav_view.getMenu().getItem(0).setChecked(true);

        // The header views are looked up in the NavigationView's first header, not in the activity
        // layout.
        View headerView = nav_view.getHeaderView(0);
        iv_user_image_ = (ImageView) headerView.findViewById(R.id.user_image);
        tv_fname = (TextView) headerView.findViewById(R.id.tv_fname);
        tv_lname = (TextView) headerView.findViewById(R.id.tv_lname);
        tv_designation = (TextView) headerView.findViewById(R.id.tv_designation);
        tv_company = (TextView) headerView.findViewById(R.id.tv_company);
        LinearLayout headerLayout = (LinearLayout) headerView.findViewById(R.id.ll_header);

        // Must follow the header lookups, because it writes into those static fields.
        setUpUserInfoDrawer();
        // Tapping the header opens EditProfileActivity with fromPage "multi_event" and closes the
        // drawer.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MultiEventActivity.this, EditProfileActivity.class);
                intent.putExtra("fromPage","multi_event");
                startActivity(intent);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });


        // The nav_home item performs the same fragment swap, so Home rebuilds this screen's
        // content.
        MultiEventFragment firstFragment = new MultiEventFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame, firstFragment);
        transaction.commit();
        setTitle("");

        // The version check runs only with a network connection, and is given the store page URL
        // built from this app's package name.
        if (ConnectionDetector.isNetworkAvailable(this)){
            AppVersionCheck appVersionCheck = new AppVersionCheck();
            Log.e("Check","appVersion");
            String googlePlayURL =  "https://play.google.com/store/apps/details?id="+getPackageName()+ "&hl=en";
            appVersionCheck.checkCurrentAppVersion(this,googlePlayURL);
        }
    }

    private void setUpUserInfoDrawer() {

        // Loads the session's profile picture, showing the default image while loading and on
        // failure; dontAnimate keeps the image from fading in.
        Glide.with(this).load(session.getDetails().get("pic"))
                .placeholder(R.mipmap.ic_user_default_image)
                .error(R.mipmap.ic_user_default_image)
                .dontAnimate()
                .into(iv_user_image_);

        tv_fname.setText(session.getDetails().get("name"));
        tv_lname.setText(session.getDetails().get("last"));

        tv_company.setText(session.getDetails().get("company"));
        // With no company, the designation is shown alone. With a company and an empty
        // designation, the empty value is shown. With both, ", " is appended, so "Manager" becomes
        // "Manager, ".
        if(session.getDetails().get("company").equalsIgnoreCase("")){
            tv_designation.setText(session.getDetails().get("designation"));
        }else if(session.getDetails().get("designation").equalsIgnoreCase("")){
            tv_designation.setText(session.getDetails().get("designation"));
        }else {
            tv_designation.setText((String.format("%s, ", session.getDetails().get("designation"))));
        }
    }


    private void initOneSignal() {
        // Registers handlers for notifications that are received and opened, and shows
        // notifications arriving while the app is in front as system notifications.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationReceivedHandler(this))
                .setNotificationOpenedHandler(new NotificationOpenedHandler(this))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        OneSignal.enableSound(true);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void logUser() {
        // Crash reports are tagged with the session's id and email, and with its name and last
        // values joined by a space.
        Crashlytics.setUserIdentifier(session.getDetails().get("id"));
        Crashlytics.setUserEmail(session.getDetails().get("email"));
        Crashlytics.setUserName(session.getDetails().get("name") +" "+session.getDetails().get("last"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Only home and logout are handled; any other item just closes the drawer. Returning true
        // marks the item as selected.
        int id = item.getItemId();
        switch (id){
            case R.id.nav_home:
                MultiEventFragment firstFragment = new MultiEventFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, firstFragment);
                transaction.commit();
                setTitle("");
                break;
            case R.id.nav_logout:
                // Logout runs only from the Yes button; this code sets no listener on No.
                final DialogMessage dialog=new DialogMessage(MultiEventActivity.this,"Are you sure you want to logout?",true);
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

        // This runs for every item, including logout, so the drawer closes while the dialog is
        // showing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void DeleteRealm() {
        // All clears happen inside one transaction, so they commit together. The Realm is closed
        // afterwards, so mRealm can't be used again by this activity.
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

    private void logout(final View view) {
        Map<String, String> params = new HashMap<String, String>();
        // The server receives the user id as a parameter, and the auth token is passed separately
        // to apiCall.
        params.put("userId", logged_in_user_id);

        // Both callbacks dismiss the progress dialog.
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
                                // The order is: clear the session, wipe and close the Realm, then
                                // start LoginActivity with NEW_TASK and CLEAR_TASK so the existing
                                // task is removed, and finish this activity as well.
                                if (errorType.equalsIgnoreCase("success")) {
                                    session.logoutUser();
                                    DeleteRealm();
                                    Intent i = new Intent(MultiEventActivity.this, LoginActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // The server's message is shown in a snackbar anchored to the
                                    // given view.
                                    Snackbar.showSnackbar(view, msg);
                                }
                            } catch (JSONException e) {
                                // A response that isn't JSON, or lacks errorType or msg, ends here
                                // with only a stack trace printed.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode, VolleyError error) {
                        dismissProgressDialog();
                        // Network failures are reported to the user as a toast.
                        Utility.showErrorToast(MultiEventActivity.this,error);
                    }
                });
    }
}
