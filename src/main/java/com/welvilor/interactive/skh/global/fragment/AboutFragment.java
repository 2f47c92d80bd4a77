/*
 * Shows one event's details (name, address, venue, dates and contact fields) with a venue marker
 * on an embedded map. It loads them from the server when a network is available, and otherwise
 * from a local Realm record keyed by the session's event id. init runs from onCreateView, reads
 * the event id and auth token from SessionManager, wires the views, then calls GetEventData or
 * GetOfflineData. GetEventData fills the views and writes the same values back into that Realm
 * record, which GetOfflineData later reads. Taps on the contact fields, venue and gallery button
 * open the mail, dialer, map or gallery screens, and the Realm opened in init is closed in
 * onDestroy.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.chat.activity.ChatUserListActivity;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.Realm.AboutItemRealm;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.ConnectionDetector;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AboutFragment extends PermissionFragment implements View.OnClickListener {
    /**
     * Venue coordinates. They stay 0.0 until GetEventData or GetOfflineData sets them, and onClick
     * passes them to openMap when the venue is tapped.
     */
    double lat, lng;
    String event_id, token;
    View view;
    SessionManager session;
    MapView mMapView;
    private GoogleMap googleMap;
    RelativeLayout parentView;
    TextView tv_email, tv_website, tv_phone, tv_venue, tv_event_name, tv_date, tv_event_address;
    TextView lbl_email, lbl_phone, lbl_website;
    Button viewVenueImagesBtn;
    /**
     * Venue address shown in tv_venue and used as the map query in openMap. While it is empty,
     * openMap falls back to the coordinates.
     */
    String venue = "";
    /**
     * Obtained in init only if still null and closed in onDestroy. Both GetOfflineData and the
     * GetEventData callback read and write through it.
     */
    private Realm mRealm;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_about, container, false);
        setHasOptionsMenu(true);
        // init needs the inflated view, since initWidgets finds every widget inside it.
        init(savedInstanceState);
        return view;
    }

    private void init(final Bundle savedInstanceState) {
        // Checks the second item (index 1) of the host activity's static navigation menu, so the
        // drawer highlights this screen.
        SingleEventActivity.navigationView.getMenu().getItem(1).setChecked(true);
        getActivity().setTitle(getString(R.string.nav_about));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        session = new SessionManager(getActivity());
        if (mRealm == null) mRealm = getRealmInstance();
        // Both values come from the stored session: event_id is the key of the Realm record, and
        // token is sent with the API call.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");

        initWidgets();
        // initWidgets has to come first because it assigns mMapView. The MapView also needs its
        // onCreate before Map calls onResume and getMapAsync on it.
        mMapView.onCreate(savedInstanceState);

        //try with offline mode
        if (ConnectionDetector.isNetworkAvailable(getActivity())) {

            GetEventData();

        } else {
            // Offline, the cached record is shown if one exists. When none exists, GetOfflineData
            // queues its own toast ahead of the "No Internet" one.
            GetOfflineData();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Looks up every widget in the inflated view. It registers this fragment as the click listener
     * for the venue, email, phone and website texts and the gallery button, so all of them reach
     * onClick by view id.
     */
    private void initWidgets() {
        lbl_email = (TextView) view.findViewById(R.id.lbl_email);
        lbl_phone = (TextView) view.findViewById(R.id.lbl_phone);
        lbl_website = (TextView) view.findViewById(R.id.lbl_website);
        tv_event_name = (TextView) view.findViewById(R.id.tv_trip_name);
        tv_event_address = (TextView) view.findViewById(R.id.tv_trip_address);
        tv_date = (TextView) view.findViewById(R.id.tv_trip_date);
        tv_venue = (TextView) view.findViewById(R.id.tv_venue);
        tv_venue.setOnClickListener(this);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_email.setOnClickListener(this);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(this);
        tv_website = (TextView) view.findViewById(R.id.tv_website);
        tv_website.setOnClickListener(this);
        mMapView = (MapView) view.findViewById(R.id.mapView);

        viewVenueImagesBtn = (Button) view.findViewById(R.id.btn_venueImages);
        parentView = (RelativeLayout) view.findViewById(R.id.parentView);
        viewVenueImagesBtn.setOnClickListener(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The map loads asynchronously. The lat and lng parameters shadow the fields, so the marker
     * uses the values passed in, not later changes to the fields.
     */
    void Map(double lat, double lng) {
        mMapView.onResume(); // needed to get the map to display immediately

        try {
            // A failure here is only printed, and getMapAsync still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // If neither fine nor coarse location is granted, the callback ends here, so no
                // marker is added and the camera stays put. setMyLocationEnabled needs one of
                // these permissions.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // For showing a move to my location button
                googleMap.setMyLocationEnabled(true);
                LatLng venuePosition = new LatLng(lat, lng);
                googleMap.addMarker(new MarkerOptions().position(venuePosition).title("Event Venue"));

                // For zooming automatically to the location of the marker
                CameraPosition cameraPosition = new CameraPosition.Builder().target(venuePosition).zoom(12).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        //setting ChatIcon menu item visibility
        MenuItem chatIconMenuItem = menu.findItem(R.id.action_chat);
        // The chat item is shown only when the session says chat is enabled. If the menu is built
        // while session is still null, the item keeps the visibility from the menu resource.
        if (session != null) {
            chatIconMenuItem.setVisible(session.isChatEnabled());
        }

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both handled items still return the superclass result rather than true.
        switch (id) {
            case R.id.action_chat:
                startActivity(new Intent(getActivity(), ChatUserListActivity.class));
                break;
            case R.id.action_message:
                FragmentTransaction ft;
                // Swaps the enquiry screen into the activity's frame container and adds it to the
                // back stack, so Back returns here.
                EnquiryFragment fragment = new EnquiryFragment();
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame, fragment);
                ft.addToBackStack("Enquiry");
                ft.commit();
                getActivity().setTitle(getString(R.string.nav_enquiry));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the views from the Realm record that an earlier GetEventData stored for event_id.
     * Dates are joined as "from to to": from "X" and to "Y" give "X to Y".
     */
    private void GetOfflineData() {
        AboutItemRealm item = realmFunctions.getValue(mRealm, AboutItemRealm.class, "event_id", event_id);
        if (item != null) {
            tv_event_name.setText(item.getEvent_name());
            tv_event_address.setText(item.getEvent_address());
            venue = item.getVenue();
            tv_venue.setText(venue);
            tv_date.setText(item.getFrom() + " to " + item.getTo());
            lat = item.getLat();
            lng = item.getLng();
            // Map runs here without a fine-location check of its own. Its callback stops before
            // the marker when neither location permission is held.
            Map(lat, lng);
            tv_email.setText(item.getEmail());
            tv_website.setText(item.getWebsite());
            tv_phone.setText(item.getPhone());

            // An empty contact field gets "NA" and is hidden together with its label. No code in
            // this class sets these views back to VISIBLE, so they stay hidden for this view.
            if (item.getEmail().length() == 0) {
                tv_email.setText("NA");
                tv_email.setVisibility(View.GONE);
                lbl_email.setVisibility(View.GONE);
            }
            if (item.getWebsite().length() == 0) {
                tv_website.setText("NA");
                tv_website.setVisibility(View.GONE);
                lbl_website.setVisibility(View.GONE);
            }
            if (item.getPhone().length() == 0) {
                tv_phone.setText("NA");
                tv_phone.setVisibility(View.GONE);
                lbl_phone.setVisibility(View.GONE);
            }

        } else
            Toast.makeText(getActivity(), "No offline data available", Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the user id and event id with the auth token, then parses the body as a JSON array.
     * For each element it fills the views and saves the values into the Realm record for event_id.
     * Every element writes the same views and the same record, so with several elements the last
     * one's values are what remain.
     */
    private void GetEventData() {
        Map params = new HashMap<>();
        params.put("userId", session.getDetails().get("id"));
        params.put("eventId", session.getEventId().get("event_id"));
        // Dismissed first thing in both onSuccess and onError.
        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_EVENT, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A response after onDestroy finds no activity and the Realm closed.
                if (getActivity() == null) {
                    return;
                }

                JSONArray jsonArray;

                try {
                    jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // A missing title shows a single space, while the other optional text keys
                        // fall back to an empty string.
                        tv_event_name.setText(jsonArray.getJSONObject(i).has("title") ? jsonArray.getJSONObject(i).getString("title") : " ");
                        tv_event_address.setText(jsonArray.getJSONObject(i).has("location") ? jsonArray.getJSONObject(i).getString("location") : "");
                        // The venue object and its address, lat and lng have no fallback. A
                        // missing key throws JSONException, which skips the rest of this element
                        // and every later one. Views set before the throw keep their new text, and
                        // nothing is saved for that element.
                        venue = jsonArray.getJSONObject(i).getJSONObject("venue").getString("address");
                        tv_venue.setText(venue);

                        String from = jsonArray.getJSONObject(i).has("start_date") ? jsonArray.getJSONObject(i).getString("start_date") : "";
                        String to = jsonArray.getJSONObject(i).has("end_date") ? jsonArray.getJSONObject(i).getString("end_date") : "";
                        tv_date.setText(from + " to " + to);
                        lat = jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lat");
                        lng = jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lng");
                        // Only fine location is checked here. When it is missing, the map is not
                        // drawn and a dialog offers to open this app's settings page.
                        if (Utility.isGrantedPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Map(lat, lng);

                        } else {
                            final DialogMessage dialogMessage = new DialogMessage(getActivity(), "Location Permission Not Given", true);
                            dialogMessage.show();
                            // The done button only closes the dialog.
                            dialogMessage.bt_done.setText(getActivity().getString(R.string.dialog_ok));

                            dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogMessage.dismiss();
                                }
                            });
                            dialogMessage.bt_cancel.setText("Give permission");

                            dialogMessage.bt_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the system app-details screen for this package, where
                                    // the user can grant the permission by hand.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialogMessage.dismiss();

                                }
                            });
                        }

                        tv_email.setText(jsonArray.getJSONObject(i).has("email") ? jsonArray.getJSONObject(i).getString("email") : "");
                        tv_website.setText(jsonArray.getJSONObject(i).has("website") ? jsonArray.getJSONObject(i).getString("website") : "");
                        tv_phone.setText(jsonArray.getJSONObject(i).has("phone") ? jsonArray.getJSONObject(i).getString("phone") : "");

                        // As above, a missing email, website or phone key counts as empty.
                        if (jsonArray.getJSONObject(i).optString("email").length() == 0) {
                            tv_email.setText("NA");
                            tv_email.setVisibility(View.GONE);
                            lbl_email.setVisibility(View.GONE);
                        }
                        if (jsonArray.getJSONObject(i).optString("website").length() == 0) {
                            tv_website.setText("NA");
                            tv_website.setVisibility(View.GONE);
                            lbl_website.setVisibility(View.GONE);
                        }
                        if (jsonArray.getJSONObject(i).optString("phone").length() == 0) {
                            tv_phone.setText("NA");
                            tv_phone.setVisibility(View.GONE);
                            lbl_phone.setVisibility(View.GONE);
                        }

                        // Looks up the stored record for event_id, then creates one or overwrites
                        // every field of the existing one, each in its own transaction. Values are
                        // re-read from the JSON, not the views, so the record holds "" where the
                        // views show "NA".
                        AboutItemRealm item = realmFunctions.getValue(mRealm, AboutItemRealm.class, "event_id", event_id);
                        if (item == null) {
                            mRealm.beginTransaction();
                            AboutItemRealm newItem = mRealm.createObject(AboutItemRealm.class);
                            newItem.setEvent_id(event_id);
                            newItem.setEvent_name(jsonArray.getJSONObject(i).has("title") ? jsonArray.getJSONObject(i).getString("title") : " ");
                            newItem.setEvent_address(jsonArray.getJSONObject(i).has("location") ? jsonArray.getJSONObject(i).getString("location") : "");
                            newItem.setVenue(jsonArray.getJSONObject(i).getJSONObject("venue").getString("address"));
                            newItem.setFrom(jsonArray.getJSONObject(i).has("start_date") ? jsonArray.getJSONObject(i).getString("start_date") : "");
                            newItem.setTo(jsonArray.getJSONObject(i).has("end_date") ? jsonArray.getJSONObject(i).getString("end_date") : "");
                            newItem.setLat(jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lat"));
                            newItem.setLng(jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lng"));
                            newItem.setEmail(jsonArray.getJSONObject(i).has("email") ? jsonArray.getJSONObject(i).getString("email") : "");
                            newItem.setWebsite(jsonArray.getJSONObject(i).has("website") ? jsonArray.getJSONObject(i).getString("website") : "");
                            newItem.setPhone(jsonArray.getJSONObject(i).has("phone") ? jsonArray.getJSONObject(i).getString("phone") : "");
                            mRealm.commitTransaction();
                        } else {
                            mRealm.beginTransaction();
                            item.setEvent_id(event_id);
                            item.setEvent_name(jsonArray.getJSONObject(i).has("title") ? jsonArray.getJSONObject(i).getString("title") : " ");
                            item.setEvent_address(jsonArray.getJSONObject(i).has("location") ? jsonArray.getJSONObject(i).getString("location") : "");
                            item.setVenue(jsonArray.getJSONObject(i).getJSONObject("venue").getString("address"));
                            item.setFrom(jsonArray.getJSONObject(i).has("start_date") ? jsonArray.getJSONObject(i).getString("start_date") : "");
                            item.setTo(jsonArray.getJSONObject(i).has("end_date") ? jsonArray.getJSONObject(i).getString("end_date") : "");
                            item.setLat(jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lat"));
                            item.setLng(jsonArray.getJSONObject(i).getJSONObject("venue").getDouble("lng"));
                            item.setEmail(jsonArray.getJSONObject(i).has("email") ? jsonArray.getJSONObject(i).getString("email") : "");
                            item.setWebsite(jsonArray.getJSONObject(i).has("website") ? jsonArray.getJSONObject(i).getString("website") : "");
                            item.setPhone(jsonArray.getJSONObject(i).has("phone") ? jsonArray.getJSONObject(i).getString("phone") : "");
                            mRealm.commitTransaction();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();

                // Errors go to a snackbar on parentView. The views keep what they showed, and the
                // Realm record is not used as a fallback.
                Snackbar.showErrorSnackbar(parentView, error);
            }
        });

    }

    /**
     * Builds a geo URI for a maps app. With coordinates 1.5 and 2.5 and an empty title, it is
     * "geo:0,0?q=1.5,2.5". A non-empty title replaces the query with the encoded text, so "Hall A"
     * gives "geo:0,0?q=Hall%20A" and the coordinates go unused.
     */
    private void openMap(double myLatitude, double myLongitude, String title) {
        Uri geoLocation = Uri.parse("geo:0,0?q=" + myLatitude + "," + myLongitude);
        if (title != null) {
            if (title.length() > 0) {
                String encodedQuery = Uri.encode(title);
                geoLocation = Uri.parse("geo:0,0?q=" + encodedQuery);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
        // The intent is limited to one maps package. If resolveActivity finds no handler, the tap
        // does nothing.
        intent.setPackage("com.google.android.apps.maps");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics and sets the title again, since the screens opened from
        // here set their own titles.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "AboutFragment", null);
        ((SingleEventActivity) getActivity()).setTitle(getString(R.string.nav_about));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm obtained in init. A network callback arriving later returns on its
        // null-activity check before touching it.
        mRealm.close();
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction fragmentTransaction;

        switch (v.getId()) {
            case R.id.tv_email:
                // Opens a chooser of apps handling mailto, with the shown address and the subject
                // "Enquiry".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", tv_email.getText().toString(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                break;

            case R.id.tv_phone:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + tv_phone.getText()));
                startActivity(intent);

                break;

            case R.id.tv_venue:
                // venue holds the address text, so once it is set the map searches by address
                // rather than by lat and lng.
                openMap(lat, lng, venue);
                break;

            case R.id.btn_venueImages:
                GalleryFragment fragment;
                fragment = new GalleryFragment();
                // Same frame replacement as the enquiry menu item, and this back-stack entry is
                // also named "Enquiry".
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment);
                fragmentTransaction.addToBackStack("Enquiry");
                fragmentTransaction.commit();
                getActivity().setTitle(getString(R.string.nav_gallery));
                break;
        }
    }
}
