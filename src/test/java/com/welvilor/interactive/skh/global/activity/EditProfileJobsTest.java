/*
 * Each test registers its own user and logs in through the app, then opens profile editing by
 * tapping the drawer header of the event hub. Results are checked at the server through
 * `getUserDetail` with the session's token, in the session store, and in the hub's static header
 * views. The picture test runs a real bitmap through the gallery chooser, the crop screen and the
 * submit, then downloads the served image. The password test drives the change-password dialog and
 * then logs in against the server directly with the old and new passwords.
 */
package com.welvilor.interactive.skh.global.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogChangePassword;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;
import com.welvilor.interactive.skh.global.utility.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.follow;
import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7-9: editing the profile from the drawer header, changing its picture and changing the
 * password, each with a user the test registers itself.
 */
public class EditProfileJobsTest extends AccountSteps {

    /**
     * Set before every test, so no test sees another test's profile or password changes.
     */
    private String email;

    /**
     * JUnit runs the inherited `freshApp` before this, so permissions are granted before
     * registering.
     */
    @Before
    public void newUser() throws Exception {
        email = newUser("Edith");
    }

    /** Logs in through the app, taps the drawer header and waits for the details to load. */
    private EditProfileActivity openFromDrawerHeader() throws Exception {
        SingleEventActivity single = logIn(email, PASSWORD, SingleEventActivity.class);
        // Drops the login's started activities so `follow` picks up the start made by the header
        // tap.
        drainStarted();
        single.findViewById(R.id.nav_view).findViewById(R.id.ll_header).performClick();
        final EditProfileActivity edit = follow(single, EditProfileActivity.class);
        // The email field fills only when the details arrive from the server; matching the
        // registered address means the form holds this user's data.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(edit, R.id.et_email).equals(email);
            }
        });
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Reads the server's copy with no form fields, independent of what the screen or session
     * shows.
     */
    private JSONObject serverDetails(EditProfileActivity edit) throws Exception {
        return post("getUserDetail", new SessionManager(edit).getDetails().get("authToken"));
    }

    private static DialogMessage submitAndAwaitSuccess(EditProfileActivity edit) throws Exception {
        edit.findViewById(R.id.bt_submit).performClick();
        DialogMessage done = (DialogMessage) awaitDialog(DialogMessage.class);
        assertEquals("Profile updated successfully", ((TextView) done.findViewById(R.id.tv_message)).getText().toString());
        return done;
    }

    @Test
    public void changedDetailsAreSavedKeptInTheSessionAndShownInTheDrawerHeader() throws Exception {
        EditProfileActivity edit = openFromDrawerHeader();
        assertEquals("Edith", text(edit, R.id.et_first_name));
        assertEquals("0123456789", text(edit, R.id.et_mobile));
        // The email is shown but cannot be edited.
        assertFalse(edit.findViewById(R.id.et_email).isEnabled());

        type(edit, R.id.et_first_name, "Edna");
        type(edit, R.id.et_mobile, "9988776655");
        type(edit, R.id.et_company, "Newco");
        DialogMessage done = submitAndAwaitSuccess(edit);

        // A single save must reach three places: the server, the session's "name" and "company"
        // keys, and the hub's static header views.
        JSONObject saved = serverDetails(edit);
        assertEquals("Edna", saved.getString("first_name"));
        assertEquals("9988776655", saved.getString("mobile"));
        assertEquals("Newco", saved.getString("company"));
        Map<String, String> session = new SessionManager(edit).getDetails();
        assertEquals("Edna", session.get("name"));
        assertEquals("Newco", session.get("company"));
        assertEquals("Edna", SingleEventActivity.tv_fname.getText().toString());
        assertEquals("Newco", SingleEventActivity.tv_company.getText().toString());

        done.bt_done.performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void emptyFirstNameAndShortMobileAreRefusedUnsent() throws Exception {
        EditProfileActivity edit = openFromDrawerHeader();
        type(edit, R.id.et_first_name, "");
        edit.findViewById(R.id.bt_submit).performClick();
        awaitText(edit.getWindow().getDecorView(), "Please enter all values.");

        type(edit, R.id.et_first_name, "Edna");
        type(edit, R.id.et_mobile, "12345");
        edit.findViewById(R.id.bt_submit).performClick();
        assertEquals("Enter a valid no.", String.valueOf(((EditText) edit.findViewById(R.id.et_mobile)).getError()));

        // Still "Edith", so neither refused submit reached the server; the mobile error is checked
        // right after the tap with no waiting.
        JSONObject saved = serverDetails(edit);
        assertEquals("Edith", saved.getString("first_name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureFromTheGalleryIsCroppedShownAndServedAfterSubmit() throws Exception {
        EditProfileActivity edit = openFromDrawerHeader();
        String before = serverDetails(edit).getString("profile_img");
        File picked = new File(edit.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 120x80 PNG the gallery result will point at.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        edit.findViewById(R.id.iv_user_image).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser's second item must start an ACTION_CHOOSER intent for a result, which is
        // then answered with the file's URI.
        shadowOf(chooser).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        CropImageActivity crop = follow(edit, CropImageActivity.class);
        ViewGroup content = (ViewGroup) crop.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(edit).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Bitmap cropped = BitmapFactory.decodeStream(edit.getContentResolver().openInputStream(
                CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri()));
        // The 120x80 source comes back as an 80x80 square, its side limited by the shorter edge.
        assertEquals(80, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // Robolectric's MediaStore hands the screen a 100x100 stand-in for any picture it reads.
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.iv_user_image)).getDrawable()).getBitmap();

        submitAndAwaitSuccess(edit);
        String after = serverDetails(edit).getString("profile_img");
        assertNotEquals(before, after);
        assertEquals(after, new SessionManager(edit).getDetails().get("pic"));
        // `bytes` returns an empty array on any status but 200; decoding that yields null, and the
        // width check then fails the test.
        byte[] served = bytes(after);
        Bitmap image = BitmapFactory.decodeByteArray(served, 0, served.length);
        // The served image must match the bitmap the screen showed, not the cropped file's 80x80.
        assertEquals(shown.getWidth(), image.getWidth());
        assertEquals(shown.getHeight(), image.getHeight());
    }

    @Test
    public void changePassword_mismatchAndWrongOldAreRefused_rightOnesChangeIt() throws Exception {
        EditProfileActivity edit = openFromDrawerHeader();
        edit.findViewById(R.id.bt_change_password).performClick();
        Dialog dialog = awaitDialog(DialogChangePassword.class);

        // The mismatch toast is read at once with no waiting, so this check happens in the dialog
        // before any request.
        fill(dialog, PASSWORD, "fresh123", "fresh124");
        assertEquals("New Password and confirm password does not match.", ShadowToast.getTextOfLatestToast());

        // A wrong old password needs the server's answer, so the test waits for its toast, and the
        // dialog stays open for another try.
        fill(dialog, "notmine", "fresh123", "fresh123");
        awaitToast("Old password is incorrect");
        assertTrue(dialog.isShowing());

        fill(dialog, PASSWORD, "fresh123", "fresh123");
        awaitToast("Password changed successfully");
        assertFalse(dialog.isShowing());
        // The server answers "success" for the new password and "Danger" for the old one, so the
        // change took effect server-side.
        assertEquals("success", serverLogin(email, "fresh123").getString("errorType"));
        assertEquals("Danger", serverLogin(email, PASSWORD).getString("errorType"));
    }

    /**
     * Fills the dialog's three fields and taps its own `bt_change_password`, found through the
     * dialog rather than the screen that shares that id.
     */
    private static void fill(Dialog dialog, String old, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(confirm);
        dialog.findViewById(R.id.bt_change_password).performClick();
    }

}
