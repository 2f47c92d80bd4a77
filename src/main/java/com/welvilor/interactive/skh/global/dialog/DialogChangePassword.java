/*
 * Shows a dialog with three password fields and sends a change request once all are non-empty and
 * the new and confirm entries match. The click handler copies the field texts into instance fields
 * that changePassword then posts, with the user id and token given to the constructor. The reply's
 * msg is always toasted, and the dialog closes only when errorType is exactly success; the host
 * PermissionActivity's progress dialog covers the request.
 */
package com.welvilor.interactive.skh.global.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangePassword extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Context context;
    private EditText et_old_password, et_new_password, et_confirm_password;
    private String old_password, new_password, confirm_password;
    private String logged_in_user_id, token;
    private PermissionActivity activity;


    /**
     * Unlike the other dialogs here, this one stays cancelable, so back or an outside tap closes
     * it; the transparent window background leaves only the layout's own drawing visible.
     */
    public DialogChangePassword(Context context, String logged_in_user_id, String token) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_change_password);
        setOnDismissListener(this);
        this.context = context;
        this.logged_in_user_id = logged_in_user_id;
        this.token = token;
        // The cast throws ClassCastException unless the caller is a PermissionActivity.
        activity = (PermissionActivity) context;
        init();
    }

    public void init() {
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        Button bt_change_password = (Button) findViewById(R.id.bt_change_password);
        bt_change_password.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_change_password:
                old_password = et_old_password.getText().toString();
                new_password = et_new_password.getText().toString();
                confirm_password = et_confirm_password.getText().toString();
                // Only exact emptiness is rejected; a value of spaces passes, since nothing is
                // trimmed.
                if (!old_password.equals("") && !new_password.equals("") && !confirm_password.equals("")) {
                    // The comparison is exact and case-sensitive; confirm_password is still sent
                    // to the server alongside the new password.
                    if (new_password.equals(confirm_password)) {
                        changePassword();
                    } else {
                        Toast.makeText(context, "New Password and confirm password does not match.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Please enter all fields", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void changePassword() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("password", old_password);
        params.put("newPassword", new_password);
        params.put("confirmPassword", confirm_password);
        activity.showProgressDialog();
        ApiCalling.apiCall(context, Url.CHANGE_PASSWORD, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                activity.dismissProgressDialog();
                // A null response shows nothing; a reply that is not JSON with msg and errorType says
                // so. Either way the dialog stays open.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        String errorType = jsonObject.getString("errorType");
                        // Requires lowercase success exactly; the toast below shows msg in every
                        // case and uses the activity context, so it still appears after the dialog
                        // closes.
                        if (errorType.equals("success")) {
                            dismiss();
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Some error occured", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                activity.dismissProgressDialog();
                Utility.showErrorToast(context, error);
            }
        });
    }
}
