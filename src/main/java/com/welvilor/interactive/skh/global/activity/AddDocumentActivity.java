package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.adapter.SpinnerAdapter;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.structure.SpinnerItem;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file into a reservation type of the current event. The types come from the server;
 * the file is sent as Base64 with its original name. An accepted upload returns RESULT_OK.
 */
public class AddDocumentActivity extends PermissionActivity implements View.OnClickListener {
    LinearLayout ll_parent;
    Spinner sp_document_type;
    TextView tv_file_name;
    EditText et_remarks;
    Button bt_choose_file, bt_upload;
    SpinnerAdapter adapter;
    ArrayList<SpinnerItem> list_types = new ArrayList<>();
    SessionManager session;
    String event_id, token, logged_in_user_id;
    // Both stay "" until a file is picked.
    String encodedFile = "", file_name = "";
    // Position 0 is the placeholder, so 0 means no type chosen.
    int selected_type = 0;
    protected int LOAD_FILE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_document);
        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_add_document));
    }

    private void init() {
        session = new SessionManager(this);
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        sp_document_type = (Spinner) findViewById(R.id.sp_document_type);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        et_remarks = (EditText) findViewById(R.id.et_remarks);
        bt_choose_file = (Button) findViewById(R.id.bt_choose_file);
        bt_upload = (Button) findViewById(R.id.bt_upload);

        bt_choose_file.setOnClickListener(this);
        bt_upload.setOnClickListener(this);

        // The placeholder sits at position 0 and has no id.
        SpinnerItem spinnerItem = new SpinnerItem();
        spinnerItem.setValue("Select document type");
        list_types.add(spinnerItem);

        setUpSpinner();
        sp_document_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_type = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        GetDocumentTypes();
    }

    /**
     * Sets a new adapter over list_types, so it is called again once the types have arrived.
     */
    private void setUpSpinner() {
        adapter = new SpinnerAdapter(this, R.layout.spinner_layout, list_types);
        sp_document_type.setAdapter(adapter);
    }

    private void GetDocumentTypes() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("eventId", event_id);

        showProgressDialog();
        ApiCalling.apiCall(this, Url.GET_DOCUMENT_TYPE, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SpinnerItem item = new SpinnerItem();
                        item.setId(jsonObject.has("id") ? jsonObject.getString("id") : "");
                        item.setValue(jsonObject.has("name") ? jsonObject.getString("name") : "");
                        list_types.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setUpSpinner();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                Snackbar.showErrorSnackbar(ll_parent, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_choose_file:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, LOAD_FILE);
                break;

            case R.id.bt_upload:
                if (selected_type == 0) {
                    Snackbar.showSnackbar(v, "Please select a document type");
                } else if (encodedFile.length() == 0) {
                    Snackbar.showSnackbar(v, "Please choose a file");
                } else {
                    uploadDocument(v);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOAD_FILE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                InputStream inputStream = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                // DEFAULT wraps the text every 76 characters, as the profile picture upload does.
                encodedFile = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                file_name = getFileName(uri);
                tv_file_name.setText(file_name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The display name a content provider reports, e.g. "visa.pdf"; for a file URI, the last path
     * segment.
     */
    private String getFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst() && index >= 0) {
                name = cursor.getString(index);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    private void uploadDocument(final View view) {
        SpinnerItem type = adapter.getItem(selected_type);

        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("eventId", event_id);
        params.put("typeId", type.getId());
        params.put("remarks", et_remarks.getText().toString().trim());
        params.put("file", encodedFile);
        params.put("filename", file_name);

        showProgressDialog();
        ApiCalling.apiCall(this, Url.UPLOAD_DOCUMENT, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    if (jsonObject.getString("errorType").equalsIgnoreCase("success")) {
                        Toast.makeText(AddDocumentActivity.this, msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                        finish();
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
                Snackbar.showErrorSnackbar(ll_parent, error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
