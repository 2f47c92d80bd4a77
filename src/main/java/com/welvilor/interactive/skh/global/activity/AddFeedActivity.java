package com.welvilor.interactive.skh.global.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * New feed post: a text and an optional picture from the gallery. A post that the server accepts
 * returns RESULT_OK with a data intent, so FeedsFragment reloads the feed from page 1.
 */
public class AddFeedActivity extends PermissionActivity implements View.OnClickListener {
    LinearLayout ll_parent;
    EditText et_feed;
    ImageView iv_feed_image;
    Button bt_add_photo, bt_post;
    SessionManager session;
    String event_id, token, logged_in_user_id;
    // The picture as Base64 JPEG; it stays "" while no picture is picked.
    String encodedImage = "";
    protected int LOAD_IMAGE_GALLARY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feed);
        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_add_feed));
    }

    private void init() {
        session = new SessionManager(this);
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        logged_in_user_id = session.getDetails().get("id");

        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        et_feed = (EditText) findViewById(R.id.et_feed);
        iv_feed_image = (ImageView) findViewById(R.id.iv_feed_image);
        bt_add_photo = (Button) findViewById(R.id.bt_add_photo);
        bt_post = (Button) findViewById(R.id.bt_post);

        bt_add_photo.setOnClickListener(this);
        bt_post.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_photo:
                Gallery();
                break;

            case R.id.bt_post:
                String text = et_feed.getText().toString().trim();
                // A post needs a text or a picture; either one alone is enough.
                if (text.length() == 0 && encodedImage.length() == 0) {
                    Snackbar.showSnackbar(v, "Please enter text or add a photo");
                } else {
                    insertFeed(text, v);
                }
                break;
        }
    }

    void Gallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, LOAD_IMAGE_GALLARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOAD_IMAGE_GALLARY && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // Encoded once here; the same string is sent when the post is made.
                encodedImage = Utility.encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                iv_feed_image.setImageBitmap(bitmap);
                iv_feed_image.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void insertFeed(String text, final View view) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", logged_in_user_id);
        params.put("eventId", event_id);
        params.put("title", text);
        params.put("image", encodedImage);
        // This screen posts no video.
        params.put("video", "");

        showProgressDialog();
        ApiCalling.apiCall(this, Url.INSERT_FEEDS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    if (jsonObject.getString("errorType").equalsIgnoreCase("success")) {
                        Toast.makeText(AddFeedActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // FeedsFragment reloads only when a data intent comes back. "TYPE" tells
                        // what was posted.
                        Intent intent = new Intent();
                        intent.putExtra("TYPE", encodedImage.length() == 0 ? "text" : "image");
                        setResult(RESULT_OK, intent);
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
