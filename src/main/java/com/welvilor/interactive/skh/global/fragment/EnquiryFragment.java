/*
 * Lets the user send an enquiry for the event held in the session. init reads the event id, token
 * and user id, shows a placeholder row in the type spinner, fetches the real types from
 * GET_ENQUIRY_TYPE and records the spinner position in selected_type. onClick checks that a type
 * and a non-blank message are set before insertEnquiry posts them to INSERT_ENQUIRY. Because the
 * spinner position is used as the adapter index, list_types must keep the placeholder at index 0
 * with the fetched types after it. A success answer resets the form and shows msg in a dialog; any
 * other errorType shows msg in a snackbar.
 */
package com.welvilor.interactive.skh.global.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.activity.SingleEventActivity;
import com.welvilor.interactive.skh.global.adapter.SpinnerAdapter;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionFragment;
import com.welvilor.interactive.skh.global.structure.SpinnerItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enquiry form of the current event: an enquiry type from the server and a message. The server's
 * msg is shown after sending.
 */
public class EnquiryFragment extends PermissionFragment implements View.OnClickListener {

    View view;
    Spinner sp_enquiry_type;
    EditText et_message;
    Button bt_submit;
    SpinnerAdapter adapter;
    /**
     * Passed to every SpinnerAdapter built by setUpSpinner. The placeholder goes in first and the
     * fetched types are appended after it, so a type's index here equals its spinner position.
     */
    ArrayList<SpinnerItem> list_types = new ArrayList<>();
    SessionManager session;
    String event_id, token, logged_in_user_id;
    // Position 0 is the placeholder, so 0 means no type chosen.
    int selected_type = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enquiry, container, false);
        init();
        return view;
    }

    private void init() {
        // Index 9 is the Enquiry entry of the drawer menu.
        SingleEventActivity.navigationView.getMenu().getItem(9).setChecked(true);
        getActivity().setTitle(getString(R.string.nav_enquiry));
        session = new SessionManager(getActivity());
        // These three values are read once here, and both requests of this screen send them.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        sp_enquiry_type = (Spinner) view.findViewById(R.id.sp_enquiry_type);
        et_message = (EditText) view.findViewById(R.id.et_message);
        bt_submit = (Button) view.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        // list_types is a field, so a recreated view keeps the types already loaded.
        if (list_types.size() == 0) {
            // The placeholder gets only a value. onClick refuses position 0, so it is never sent
            // as a type.
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.setValue("Select enquiry type");
            list_types.add(spinnerItem);
            // Started before setUpSpinner, so the spinner first shows just the placeholder; the
            // request's callback builds the adapter again once the types are in.
            GetEnquiryTypes();
        }
        setUpSpinner();
        sp_enquiry_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the spinner position, which insertEnquiry later uses directly as the
                // adapter index.
                selected_type = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Sets a new adapter over list_types, so it is called again once the types have arrived.
     */
    private void setUpSpinner() {
        adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_layout, list_types);
        sp_enquiry_type.setAdapter(adapter);
    }

    private void GetEnquiryTypes() {
        Map<String, String> params = new HashMap<>();
        params.put("eventId", event_id);
        params.put("userId", logged_in_user_id);

        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.GET_ENQUIRY_TYPE, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // The answer can arrive after the fragment has left its activity, and then nothing
                // is built. The progress dialog is dismissed before this check, so it never stays
                // open.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Expects a JSON array of objects, and a missing id or name becomes an empty
                    // string. For [{"id":"3","name":"Venue"}] the list becomes placeholder, Venue,
                    // so Venue sits at spinner position 1.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SpinnerItem item = new SpinnerItem();
                        item.setId(jsonObject.has("id") ? jsonObject.getString("id") : "");
                        item.setValue(jsonObject.has("name") ? jsonObject.getString("name") : "");
                        list_types.add(item);
                    }
                } catch (JSONException e) {
                    // On a parse error the types read before it stay in the list, and the spinner
                    // is still rebuilt with them.
                    e.printStackTrace();
                }
                setUpSpinner();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // A message made only of spaces trims to length 0 and is refused.
                String message = et_message.getText().toString().trim();
                // The checks run in this order, so a missing type is reported even when the
                // message is empty as well.
                if (selected_type == 0) {
                    Snackbar.showSnackbar(v, "Please select an enquiry type");
                } else if (message.length() == 0) {
                    Snackbar.showSnackbar(v, "Please enter message");
                } else {
                    insertEnquiry(message);
                }
                break;
        }
    }

    private void insertEnquiry(String message) {
        // selected_type is a spinner position. With the placeholder at 0, position 1 maps to the
        // first type the server sent.
        SpinnerItem type = adapter.getItem(selected_type);

        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("eventId", event_id);
        params.put("enquiryType", type.getId());
        params.put("message", message);

        showProgressDialog();
        ApiCalling.apiCall(getActivity(), Url.INSERT_ENQUIRY, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    // errorType decides which path runs, and both paths show msg. A response
                    // without msg or errorType throws, only the stack trace is printed, and the
                    // form is left as it was.
                    if (jsonObject.getString("errorType").equalsIgnoreCase("success")) {
                        // The form is emptied for the next enquiry once the message is shown.
                        et_message.setText("");
                        // Position 0 shows the placeholder again.
                        sp_enquiry_type.setSelection(0);
                        final DialogMessage dialogMessage = new DialogMessage(getActivity(), msg, false);
                        dialogMessage.show();
                        dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                        dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogMessage.dismiss();
                            }
                        });
                    } else {
                        Snackbar.showSnackbar(view, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are set on every resume, so coming back to this screen restores its title and the
        // screen name sent to analytics.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "EnquiryFragment", null);
        getActivity().setTitle(getString(R.string.nav_enquiry));
    }
}
