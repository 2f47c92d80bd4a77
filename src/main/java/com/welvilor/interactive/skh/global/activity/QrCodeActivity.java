/*
 * Scans one QR code with the camera, checks that its JSON payload is a supported code for the
 * event held in the session, and posts the payload's fields to the server. init reads the event
 * id, auth token and user id from SessionManager, then hands the scanner the callback field for a
 * single decode. The callback is the only path to the network call. Every dialog it shows is
 * non-cancelable, and its OK button finishes the activity. onResume and onPause start and stop the
 * camera preview around the activity's visibility.
 */
package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.permissionHandling.RegisterPermission;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names the camera permission for the PermissionActivity base, which the scanner preview needs
 * before it can open the camera.
 */
@RegisterPermission(permissions = Manifest.permission.CAMERA)
public class QrCodeActivity extends PermissionActivity {

    /**
     * The scanner view; it is looked up in init and is also used by onResume and onPause.
     */
    private CompoundBarcodeView cbv_br_qr_scanner;
    BeepManager beepManager;
    /**
     * Session values read once in init: event_id is compared with the scanned code, and token and
     * logged_in_user_id go into the request.
     */
    String event_id, token, logged_in_user_id;
    SessionManager session;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);
        setUpToolbar();
        init();

    }

    /**
     * The action bar is used for the home arrow that onOptionsItemSelected handles.
     */
    private void setUpToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Scan QR Code");
    }

    private void init() {
        session = new SessionManager(this);
        // The session's event id becomes the reference for every scan; a scanned event_id must
        // match it, ignoring case.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");
        beepManager = new BeepManager(this);
        cbv_br_qr_scanner = findViewById(R.id.cbv_br_qr_scanner);
        cbv_br_qr_scanner.setStatusText("Place a QR code inside the rectangle to scan it.");
        // decodeSingle delivers at most one result to callback and then stops decoding, so one
        // activity instance handles one scan.
        cbv_br_qr_scanner.decodeSingle(callback);
    }

    /**
     * Assigned as a field initializer, so it already exists when init passes it to decodeSingle
     * from onCreate.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A result without text does nothing more: no beep, no dialog, and since decoding has
            // stopped, no further scan.
            if (result.getText() != null) {
                beepManager.playBeepSound();

                try {
                    // Any text that is not a JSON object throws here and falls to the catch, which
                    // shows the "not supported" dialog.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String name = jsonObject.getString("name");
                    // Only payloads whose "name" is foxtrot, ignoring case, are accepted; valid
                    // JSON with any other name gets the "not supported" dialog, and a missing
                    // "name" throws into the catch.
                    if (name.equalsIgnoreCase("foxtrot")) {

                        // Optional keys default to an empty string, so the request map always
                        // carries every parameter.
                        String meta_id = jsonObject.has("meta_id") ? jsonObject.getString("meta_id") : "";
                        String agenda_id = jsonObject.has("agenda_id") ? jsonObject.getString("agenda_id") : "";
                        String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
                        // "name" was already required above, so identifier always equals that
                        // value, for example "Foxtrot" as scanned.
                        String identifier = jsonObject.has("name") ? jsonObject.getString("name") : "";

                        String systemTime = Utility.getCurrentTime();
                        // Unlike the fields above, event_id is mandatory; when it is missing,
                        // getString throws and the scan is reported as not supported.
                        String event_id_value = jsonObject.getString("event_id");
                        // A payload event_id of "12" passes when the session holds "12". If the
                        // session has no event id, equalsIgnoreCase(null) returns false and the
                        // different-event dialog shows.
                        if (event_id_value.equalsIgnoreCase(event_id)) {


                            Map<String, String> map = new HashMap<>();


                            // These keys are the form parameters of the SEND_QR_CODE POST; the
                            // identity comes from the session, not from the code.
                            map.put("userId", logged_in_user_id);
                            map.put("event_id", event_id);
                            map.put("meta_id", meta_id);
                            map.put("agenda_id", agenda_id);
                            map.put("type", type);
                            map.put("identifier", identifier);
                            map.put("systemTime", systemTime);


                            // Both callbacks below dismiss this dialog before doing anything else.
                            showProgressDialog();

                            // The token read in init authorizes the request; the answer arrives
                            // through the callback's onSuccess or onError.
                            ApiCalling.apiCall(QrCodeActivity.this, Url.SEND_QR_CODE, Request.Method.POST,
                                    token, map, new ApiCalling.VolleyNetworkCallback() {
                                        @Override
                                        public void onSuccess(int Code, String response, String url) {

                                            dismissProgressDialog();
                                            try {
                                                final JSONObject jsonObject = new JSONObject(response);
                                                // A response without "errorType" throws into the
                                                // catch below. Values other than Success or Danger
                                                // leave no dialog, and the activity stays open with
                                                // the scanner stopped.
                                                String errorType = jsonObject.getString("errorType");
                                                if (errorType.equalsIgnoreCase("Success")) {

                                                    final DialogMessage dialogMessage = new DialogMessage(QrCodeActivity.this, jsonObject.getString("msg"), false);
                                                    dialogMessage.show();
                                                    // Making the dialog non-cancelable leaves its OK
                                                    // button, which finishes the activity, as the only
                                                    // way out.
                                                    dialogMessage.setCancelable(false);


                                                    dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                                                    dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            finish();
                                                        }
                                                    });

                                                }


                                                // This branch does the same as the Success one; only
                                                // the server's "msg" text differs.
                                                if (errorType.equalsIgnoreCase("Danger")) {

                                                    final DialogMessage dialogMessage = new DialogMessage(QrCodeActivity.this, jsonObject.getString("msg"), false);
                                                    dialogMessage.show();
                                                    dialogMessage.setCancelable(false);

                                                    dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                                                    dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            finish();
                                                        }
                                                    });
                                                }
                                            } catch (JSONException e) {
                                                // A response that cannot be parsed is only printed,
                                                // and the user sees no message.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(int Code, VolleyError error) {
                                            dismissProgressDialog();
                                            // After the error toast the activity stays open, but
                                            // the single decode has already been used.
                                            Utility.showErrorToast(QrCodeActivity.this, error);

                                        }
                                    });


                        } else {
                            // Reached when the code is a supported one but its event_id differs
                            // from the session's event.
                            final DialogMessage dialogMessage = new DialogMessage(QrCodeActivity.this, "This QR code belongs to a different event", false);
                            dialogMessage.show();
                            dialogMessage.setCancelable(false);


                            dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                            dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });

                        }
                    } else {
                        // Valid JSON with a "name" other than foxtrot lands here.
                        final DialogMessage dialogMessage = new DialogMessage(QrCodeActivity.this, "This QR code not supported", false);
                        dialogMessage.show();
                        dialogMessage.setCancelable(false);


                        dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                        dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Reached for text that is not JSON, or when "name" or "event_id" is missing.
                    final DialogMessage dialogMessage = new DialogMessage(QrCodeActivity.this, "This QR code not supported", false);
                    dialogMessage.show();
                    dialogMessage.setCancelable(false);


                    dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                    dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        }

        // Candidate points during scanning are ignored; only the final result matters.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    public void onResume() {
        // Restarts the camera preview each time the activity returns to the foreground, including
        // the first start after onCreate.
        cbv_br_qr_scanner.resume();
        super.onResume();

    }

    @Override
    public void onPause() {
        // Stops the camera while the activity is hidden, so the preview does not keep the camera
        // open.
        cbv_br_qr_scanner.pause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow just closes the scanner.
            case android.R.id.home:
                finish();

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
