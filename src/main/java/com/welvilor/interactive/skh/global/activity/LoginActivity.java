package com.welvilor.interactive.skh.global.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form, with the forgot-password and register dialogs. A successful login fills the session
 * and routes like SplashActivity: event type first, then the event list or the single event.
 */
public class LoginActivity extends PermissionActivity implements View.OnClickListener {

    EditText et_email, et_password;
    SessionManager session;
    String s_email = "", s_password = "";
    String s_event_type = "", s_pid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new SessionManager(this);
        init();
    }

    private void init() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        Button bt_login = (Button) findViewById(R.id.bt_login);
        TextView tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        bt_login.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                s_email = et_email.getText().toString().trim();
                s_password = et_password.getText().toString();
                // Nothing is sent until both fields are filled and the email is well formed.
                if (s_email.equals("") || s_password.equals("")) {
                    Snackbar.showSnackbar(view, "Please enter email and password");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(s_email).matches()) {
                    Snackbar.showSnackbar(view, "Please enter a valid email");
                } else {
                    login(view);
                }
                break;
            case R.id.tv_forgot_password:
                showForgotPasswordDialog();
                break;
            case R.id.tv_register:
                showRegisterDialog();
                break;
        }
    }

    /*============ login ============*/

    private void login(final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("email", s_email);
        params.put("password", s_password);

        showProgressDialog();
        // No token exists before login.
        ApiCalling.apiCall(this, Url.LOGIN, Request.Method.POST, null, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int Code, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String errorType = jsonObject.getString("errorType");
                    String msg = jsonObject.getString("msg");
                    if (errorType.equalsIgnoreCase("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Missing keys become "": role, company and designation are compared
                        // with equalsIgnoreCase by the drawers and the profile screen. The typed
                        // password is not stored by the session.
                        session.createLoginSession(
                                data.has("authToken") ? data.getString("authToken") : "",
                                data.has("id") ? data.getString("id") : "",
                                data.has("first_name") ? data.getString("first_name") : "",
                                data.has("last_name") ? data.getString("last_name") : "",
                                data.has("email") ? data.getString("email") : s_email,
                                data.has("mobile") ? data.getString("mobile") : "",
                                data.has("profile_img") ? data.getString("profile_img") : "",
                                s_password,
                                data.has("name") ? data.getString("name") : "",
                                data.has("role") ? data.getString("role") : "",
                                data.has("company") ? data.getString("company") : "",
                                data.has("designation") ? data.getString("designation") : "");
                        GetEventType(view);
                    } else {
                        Snackbar.showSnackbar(view, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int Code, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    /*============ get event type, as SplashActivity ============*/

    private void GetEventType(final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", session.getDetails().get("id"));

        showProgressDialog();
        ApiCalling.apiCall(this, Url.GET_EVENT_TYPE, Request.Method.POST, session.getDetails().get("authToken"), params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int Code, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    s_event_type = (jsonObject.has("eventType")) ? jsonObject.getString("eventType") : "";
                    s_pid = (jsonObject.has("pid")) ? jsonObject.getString("pid") : "";
                    session.eventType(s_event_type);
                    openEvents();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int Code, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(view, error);
            }
        });
    }

    /**
     * Multiple events open the event list, otherwise the single event with the id from the
     * event-type response.
     */
    private void openEvents() {
        if (session.isMultipleEvent()) {
            Intent i = new Intent(LoginActivity.this, MultiEventActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent intent = new Intent(LoginActivity.this, SingleEventActivity.class);
            intent.putExtra("event_id", s_pid);
            startActivity(intent);
            finish();
        }
    }

    /*============ forgot password ============*/

    private Dialog createDialog(int layoutResId) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layoutResId);
        return dialog;
    }

    private void showForgotPasswordDialog() {
        final Dialog dialog = createDialog(R.layout.dialog_forgot_password);
        final EditText et_forgot_email = (EditText) dialog.findViewById(R.id.et_email);
        et_forgot_email.setText(et_email.getText().toString().trim());
        Button bt_submit = (Button) dialog.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_forgot_email.getText().toString().trim();
                if (email.equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter email", Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(LoginActivity.this, "Please enter a valid email", Toast.LENGTH_LONG).show();
                } else {
                    forgotPassword(dialog, email);
                }
            }
        });
        dialog.show();
    }

    private void forgotPassword(final Dialog dialog, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        sendFromDialog(dialog, Url.FORGOT_PASSWORD, params);
    }

    /**
     * Sends a dialog's form without a token. The server's message is shown either way; only
     * success closes the dialog (a new account then logs in through the form).
     */
    private void sendFromDialog(final Dialog dialog, String url, Map<String, String> params) {
        showProgressDialog();
        ApiCalling.apiCall(this, url, Request.Method.POST, null, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int Code, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String errorType = jsonObject.getString("errorType");
                    String msg = jsonObject.getString("msg");
                    if (errorType.equalsIgnoreCase("success")) {
                        dialog.dismiss();
                    }
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int Code, VolleyError error) {
                dismissProgressDialog();
                Utility.showErrorToast(LoginActivity.this, error);
            }
        });
    }

    /*============ register ============*/

    private void showRegisterDialog() {
        final Dialog dialog = createDialog(R.layout.dialog_register);
        final EditText et_first_name = (EditText) dialog.findViewById(R.id.et_first_name);
        final EditText et_last_name = (EditText) dialog.findViewById(R.id.et_last_name);
        final EditText et_register_email = (EditText) dialog.findViewById(R.id.et_email);
        final EditText et_register_password = (EditText) dialog.findViewById(R.id.et_password);
        final EditText et_mobile = (EditText) dialog.findViewById(R.id.et_mobile);
        Button bt_register = (Button) dialog.findViewById(R.id.bt_register);
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("first_name", et_first_name.getText().toString().trim());
                params.put("last_name", et_last_name.getText().toString().trim());
                params.put("email", et_register_email.getText().toString().trim());
                params.put("password", et_register_password.getText().toString());
                params.put("mobile", et_mobile.getText().toString().trim());
                if (params.containsValue("")) {
                    Toast.makeText(LoginActivity.this, "Please enter all fields", Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(params.get("email")).matches()) {
                    Toast.makeText(LoginActivity.this, "Please enter a valid email", Toast.LENGTH_LONG).show();
                } else {
                    sendFromDialog(dialog, Url.REGISTER_USER, params);
                }
            }
        });
        dialog.show();
    }
}
