/*
 * Lets the signed-in user view and edit their profile. On creation it reads the event id, auth
 * token, role and user id from SessionManager, fetches the current profile with a POST request and
 * fills the form. Tapping the avatar opens a camera or gallery choice once the checked permissions
 * are granted. Either route ends in the cropper, whose result is shown and kept as a Base64 JPEG
 * string. Submit copies the form into fields, validates them and posts them with that image
 * string. On success the returned values go to the session and the opening screen's drawer is
 * refreshed, and the activity closes when the user confirms.
 */
package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogChangePassword;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.permissionHandling.PermissionActivity;
import com.welvilor.interactive.skh.global.permissionHandling.RegisterPermission;
import com.welvilor.interactive.skh.global.utility.ApiCalling;
import com.welvilor.interactive.skh.global.utility.SessionManager;
import com.welvilor.interactive.skh.global.utility.Snackbar;
import com.welvilor.interactive.skh.global.utility.Url;
import com.welvilor.interactive.skh.global.utility.Utility;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The avatar click below checks five of these permissions itself, all but INTERNET, before it
 * allows image selection.
 */
@RegisterPermission(permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
public class EditProfileActivity extends PermissionActivity implements View.OnClickListener {
    EditText et_fname, et_lname, et_mobile, et_email, et_company, et_designation, et_about;
    // Form values shared by GetProfileData, onClick and updateUserInfo. The submit handler
    // overwrites them from the inputs before updateUserInfo sends them, and a successful update
    // overwrites them again from the response. Only user_role has an initializer, and init
    // replaces it with the session value.
    String  first_name, last_name, email, mobile, company, designation, biographical_info, logged_in_user_id, token, event_id, profile_image, display_name, user_role = "";
    RelativeLayout rl_parent;
    Button bt_submit, bt_change_password;
    SessionManager session;
    private String userChoosenTask;
    private File pic = null;
    // Request codes passed to startActivityForResult and matched in onActivityResult. The crop
    // step uses the cropper's own request code instead.
    protected int LOAD_IMAGE_CAMERA = 0, CROP_IMAGE = 1, LOAD_IMAGE_GALLARY = 2;
    // Source image for the cropper: either the camera's output file URI or the URI returned by the
    // gallery picker.
    private Uri picUri;
    ImageView iv_camImage, iv_userImage, imageView;
    // encodedImage stays empty until a crop succeeds, so a submit without a new picture sends an
    // empty image parameter. from_page selects which drawer updateLeftDrawer refreshes.
    String encodedImage = "", from_page;
    TextInputLayout til_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setUpToolbar();
        init();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling the up arrow makes the toolbar deliver android.R.id.home, which
        // onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Edit Profile");
    }

    private void init() {
        session = new SessionManager(this);
        // These session reads happen once. The token is reused by both API calls and the
        // change-password dialog, and logged_in_user_id by the update request and that dialog.
        event_id = session.getEventId().get("event_id");
        token = session.getDetails().get("authToken");
        user_role = session.getDetails().get("role");
        logged_in_user_id = session.getDetails().get("id");

        if (getIntent() != null) {
            // fromPage comes from the launching intent's extras and is later matched against
            // multi_event or single_event in updateLeftDrawer.
            from_page = getIntent().getExtras().getString("fromPage");
        }

        iv_camImage = findViewById(R.id.iv_camimage);

        iv_userImage = findViewById(R.id.iv_user_image);
        iv_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All five permissions must be granted. If any one is missing, no picker opens and
                // the dialog below is shown instead.
                if (Utility.isGrantedPermission(EditProfileActivity.this, Manifest.permission.CAMERA)
                        && Utility.isGrantedPermission(EditProfileActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && Utility.isGrantedPermission(EditProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && Utility.isGrantedPermission(EditProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && Utility.isGrantedPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    selectImage();
                } else {
                    final DialogMessage dialogMessage = new DialogMessage(EditProfileActivity.this, "Permission Not Given", true);
                    dialogMessage.show();
                    dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                    dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogMessage.dismiss();
                        }
                    });
                    // The cancel button is relabelled to open this app's system details page,
                    // where permissions can be granted by hand. The dialog is dismissed after that
                    // screen is launched.
                    dialogMessage.bt_cancel.setText(getString(R.string.dialog_give_permisn));
                    dialogMessage.bt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", EditProfileActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialogMessage.dismiss();
                        }
                    });
                }
            }
        });
        rl_parent = findViewById(R.id.rl_parent);
        et_fname = findViewById(R.id.et_first_name);
        et_lname = findViewById(R.id.et_last_name);
        et_email = findViewById(R.id.et_email);
        et_mobile = findViewById(R.id.et_mobile);

        et_company = findViewById(R.id.et_company);
        et_designation = findViewById(R.id.et_designation);
        et_about = findViewById(R.id.et_about);
        bt_submit = findViewById(R.id.bt_submit);
        bt_change_password = findViewById(R.id.bt_change_password);

        til_about = findViewById(R.id.til_about);

        bt_submit.setOnClickListener(this);
        bt_change_password.setOnClickListener(this);

        // Only speakers see the about field and attendees have it hidden. For any other role its
        // visibility is left as the layout sets it, and its text is still read and sent on submit
        // either way.
        if (user_role.equalsIgnoreCase("attendee"))
            til_about.setVisibility(View.GONE);
        else if (user_role.equalsIgnoreCase("speaker"))
            til_about.setVisibility(View.VISIBLE);

        // Loading starts only after every view is bound, because the success callback writes
        // straight into these inputs.
        GetProfileData();
    }

    private void GetProfileData() {
        Map<String, String> params = new HashMap<>();
        // The request body carries only the user id, taken from the same session entry as
        // logged_in_user_id.
        params.put("userId", session.getDetails().get("id"));
        showProgressDialog();
        ApiCalling.apiCall(this, Url.GET_USER_DETAILS, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                // A null response only closes the progress dialog and leaves the form empty.
                if (response == null) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Each key missing from the response becomes an empty string, so the
                        // inputs never receive null. If the response is not a JSON object, the
                        // constructor throws and no field is filled.
                        first_name = jsonObject.has("first_name") ? jsonObject.getString("first_name") : "";
                        last_name = jsonObject.has("last_name") ? jsonObject.getString("last_name") : "";
                        email = jsonObject.has("email") ? jsonObject.getString("email") : "";
                        mobile = jsonObject.has("mobile") ? jsonObject.getString("mobile") : "";
                        company = jsonObject.has("company") ? jsonObject.getString("company") : "";
                        designation = jsonObject.has("designation") ? jsonObject.getString("designation") : "";
                        biographical_info = jsonObject.has("biographical_info") ? jsonObject.getString("biographical_info") : "";
                        profile_image = jsonObject.has("profile_img") ? jsonObject.getString("profile_img") : "";

                        et_fname.setText(first_name);
                        et_lname.setText(last_name);
                        et_email.setText(email);
                        // Email is shown but disabled, and updateUserInfo never sends it, so it
                        // cannot be changed on this screen.
                        et_email.setEnabled(false);
                        et_mobile.setText(mobile);

                        et_company.setText(company);
                        et_designation.setText(designation);
                        et_about.setText(biographical_info);

                        // Glide shows the default avatar while the image loads and also if the
                        // load fails.
                        Glide.with(EditProfileActivity.this)
                                .load(profile_image)
                                .placeholder(R.mipmap.ic_user_default_image)
                                .error(R.mipmap.ic_user_default_image)
                                .dontAnimate()
                                .into(iv_userImage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                dismissProgressDialog();
                // Errors only show a snackbar on the root layout, and the form stays empty.
                Snackbar.showErrorSnackbar(rl_parent, error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and then still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void selectImage() {
        // The chosen label is compared by its text, so these strings must match the checks in the
        // click listener.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Pic Using...");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    camera();
                } else if (items[item].equals("Choose from Gallery")) {
                    userChoosenTask = "Choose from Gallery";
                    Gallery();
                }
            }
        });
        builder.show();
    }

    // Asks a camera app to save a full-size shot into a temporary file on external storage, named
    // tmp_ plus the current milliseconds plus .jpg. "output" is the extra name that
    // MediaStore.EXTRA_OUTPUT stands for. picUri is kept so the crop step reads that same file. If
    // no app handles the intent, the exception is only logged.
    void camera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            pic = new File(Environment.getExternalStorageDirectory(), "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            picUri = Uri.fromFile(pic);
            intent.putExtra("output", picUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, LOAD_IMAGE_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Opens a chooser over apps that pick from the shared image collection. A temporary path is
    // recorded in pic, but nothing here writes to it. The URI used for cropping comes back in the
    // result data instead.
    void Gallery() {
        pic = new File(Environment.getExternalStorageDirectory(), "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, "Select Picture");
        startActivityForResult(chooser, LOAD_IMAGE_GALLARY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results from any of the three requests are ignored, so encodedImage and the
        // avatar stay as they were.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == LOAD_IMAGE_CAMERA && resultCode == Activity.RESULT_OK) {
                // The camera result carries no URI to use, so cropping starts from the picUri set
                // in camera().
                CropImage();
            } else if (requestCode == LOAD_IMAGE_GALLARY) {
                // Gallery results carry the picked image's URI in data. Without data, nothing
                // happens.
                if (data != null) {
                    picUri = data.getData();
                    CropImage();
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper writes its output to a URI. The bitmap read from it is encoded first
                // and then displayed. If reading or encoding throws, the previous image and
                // encoded string are kept.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        encodedImage = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                        iv_userImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The temporary file recorded by camera or Gallery is removed after a
                    // successful crop, whether or not decoding succeeded.
                    if (pic != null) {
                        pic.delete();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Toast.makeText(EditProfileActivity.this, "Some error occured", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Compresses the bitmap into memory and returns it as Base64 text. Every 3 input bytes become
    // 4 characters, so a 30,000-byte JPEG yields 40,000 characters. Base64.DEFAULT also inserts
    // line breaks. At quality 100, as called here, a full camera image gives a long string.
    public static String encodeToBase64(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    // Launches the cropper on picUri with its default options. Its result returns to
    // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    protected void CropImage() {
        CropImage.activity(picUri).start(this);
    }

    // Sends the values onClick has just copied from the form, plus encodedImage, to the update
    // endpoint. The view is the submit button, used as the anchor for the failure snackbar.
    private void updateUserInfo(final View view) {
        Map<String, String> params = new HashMap<>();

        params.put("userId", logged_in_user_id);
        params.put("first_name", first_name);
        params.put("last_name", last_name);
        params.put("mobile", mobile);
        params.put("company", company);
        params.put("designation", designation);
        params.put("biographical_info", biographical_info);
        params.put("image", encodedImage);

        showProgressDialog();
        ApiCalling.apiCall(this, Url.UPDATE_USER_INFO, Request.Method.POST, token, params, new ApiCalling.VolleyNetworkCallback() {
            @Override
            public void onSuccess(int statusCode, String response, String url) {
                dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String msg = jsonObject.getString("msg");
                        // errorType decides the outcome. If msg or errorType is missing, getString
                        // throws and neither the dialog nor the snackbar appears.
                        if (jsonObject.getString("errorType").equalsIgnoreCase("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Fields are refreshed from the server's copy rather than the
                            // submitted values before being written to the session.
                            // biographical_info is not among them.
                            first_name = data.has("first_name") ? data.getString("first_name") : "";
                            last_name = data.has("last_name") ? data.getString("last_name") : "";
                            mobile = data.has("mobile") ? data.getString("mobile") : "";
                            profile_image = data.has("profile_img") ? data.getString("profile_img") : "";
                            display_name = data.has("name") ? data.getString("name") : "";
                            user_role = data.has("role") ? data.getString("role") : "";
                            company = data.has("company") ? data.getString("company") : "";
                            designation = data.has("designation") ? data.getString("designation") : "";

                            // The session must be updated before updateLeftDrawer runs, because
                            // the drawer reads every value back from the session.
                            session.createUserUpdatedData(first_name, last_name, mobile, profile_image, display_name, user_role, company, designation);

                            updateLeftDrawer();

                            // The activity closes only when the user taps OK on this dialog, not
                            // when the update itself succeeds.
                            final DialogMessage dialogMessage = new DialogMessage(EditProfileActivity.this, msg, false);
                            dialogMessage.show();
                            dialogMessage.bt_done.setText(getString(R.string.dialog_ok));
                            dialogMessage.bt_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogMessage.dismiss();
                                    finish();
                                }
                            });
                        } else {
                            Snackbar.showSnackbar(view, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Network failures only close the progress dialog. No message is shown, and the
                // form keeps what was entered.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_submit:
                // Values are copied into the shared fields before validation, so even rejected
                // input replaces what the profile load stored.
                first_name = et_fname.getText().toString();
                last_name = et_lname.getText().toString();
                mobile = et_mobile.getText().toString();
                company = et_company.getText().toString();
                designation = et_designation.getText().toString();
                biographical_info = et_about.getText().toString();

                if (first_name.length() == 0 || last_name.length() == 0 || mobile.length() == 0) {
                    // The snackbar stays until dismissed. Its Ok action has an empty handler, so
                    // tapping it only closes the snackbar.
                    android.support.design.widget.Snackbar.make(v, "Please enter all values.", android.support.design.widget.Snackbar.LENGTH_INDEFINITE)
                            .setAction("Ok", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }).show();
                } else {
                    // Only length is checked, not content. 9876543210 (10 characters) passes and
                    // 98765 gets an inline error. Any 10 characters, spaces or symbols included,
                    // also pass.
                    if (mobile.length() < 10) {
                        et_mobile.setError("Enter a valid no.");
                    } else {
                        updateUserInfo(v);
                    }
                }
                break;

            case R.id.bt_change_password:
                // Password changes run in their own dialog, given the user id and token. This
                // screen does not wait for that dialog's outcome.
                new DialogChangePassword(this, logged_in_user_id, token).show();
                break;
        }
    }

    // Refreshes the drawer header of the screen this activity was opened from
    @SuppressLint("SetTextI18n")
    private void updateLeftDrawer() {
        // Writes into static views of the activity that opened this one, reading the values back
        // from the session. A fromPage other than these two cases leaves every drawer untouched.
        switch (from_page) {
            case "multi_event":
                MultiEventActivity.tv_fname.setText(session.getDetails().get("name"));
                MultiEventActivity.tv_lname.setText(session.getDetails().get("last"));
                MultiEventActivity.tv_company.setText(session.getDetails().get("company"));
                // With an empty company the designation is shown as it is. With a company present,
                // a non-empty designation gets a comma and space appended, so Manager becomes
                // "Manager, ".
                if (session.getDetails().get("company").equalsIgnoreCase(""))
                    MultiEventActivity.tv_designation.setText(session.getDetails().get("designation"));
                else {
                    if (session.getDetails().get("designation").equalsIgnoreCase(""))
                        MultiEventActivity.tv_designation.setText(session.getDetails().get("designation"));
                    else
                        MultiEventActivity.tv_designation.setText(session.getDetails().get("designation") + ", ");
                }

                Glide.with(this)
                        .load(session.getDetails().get("pic"))
                        .placeholder(R.mipmap.ic_user_default_image)
                        .error(R.mipmap.ic_user_default_image)
                        .dontAnimate()
                        .into(MultiEventActivity.iv_user_image_);
                break;
            // Same refresh as the multi_event case, aimed at SingleEventActivity, whose image
            // field is iv_user_image rather than iv_user_image_.
            case "single_event":
                SingleEventActivity.tv_fname.setText(session.getDetails().get("name"));
                SingleEventActivity.tv_lname.setText(session.getDetails().get("last"));
                SingleEventActivity.tv_company.setText(session.getDetails().get("company"));
                if (session.getDetails().get("company").equalsIgnoreCase(""))
                    SingleEventActivity.tv_designation.setText(session.getDetails().get("designation"));
                else {
                    if (session.getDetails().get("designation").equalsIgnoreCase(""))
                        SingleEventActivity.tv_designation.setText(session.getDetails().get("designation"));
                    else
                        SingleEventActivity.tv_designation.setText(session.getDetails().get("designation") + ", ");
                }

                Glide.with(this)
                        .load(session.getDetails().get("pic"))
                        .placeholder(R.mipmap.ic_user_default_image)
                        .error(R.mipmap.ic_user_default_image)
                        .dontAnimate()
                        .into(SingleEventActivity.iv_user_image);
                break;
        }
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }
}
