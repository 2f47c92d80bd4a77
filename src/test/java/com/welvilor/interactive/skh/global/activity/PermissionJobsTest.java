/*
 * Denies permissions on the application's shadow before logging in as Bob, which opens the single
 * event screen. With five permissions denied, the test grants whatever the screen last requested,
 * feeds back an all-granted result and waits for the event's name to show. With only the camera
 * denied, it checks the dialog's text and buttons and that the event name stays empty. It also
 * checks that the settings button opens this app's details page and closes the dialog.
 */
package com.welvilor.interactive.skh.global.activity;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.DialogMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.welvilor.interactive.skh.global.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the event's dashboard loads only with every permission it needs granted; otherwise it
 * says "Permission Not Given" and offers the app's settings.
 */
public class PermissionJobsTest extends AccountSteps {

    @Test
    public void grantingTheRequestedPermissionsLoadsTheEvent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final SingleEventActivity single = logIn("bob@example.com", "bob123", SingleEventActivity.class);
        // The screen shows its dialog once it has requested permissions, so the request can be
        // read after this wait.
        awaitDialog(DialogMessage.class);
        ShadowActivity.PermissionsRequest request = shadowOf(single).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));

        // the user grants everything in the request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every entry
        // reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        // Robolectric shows no system prompt, so the screen's result callback is called directly
        // with the request's own code.
        single.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) single.findViewById(R.id.tv_trip_name)).getText().toString().equals("Spring Tech Summit");
            }
        });
    }

    @Test
    public void aDeniedPermissionShowsPermissionNotGiven_withOkAndTheSettingsButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SingleEventActivity single = logIn("bob@example.com", "bob123", SingleEventActivity.class);
        DialogMessage dialog = (DialogMessage) awaitDialog(DialogMessage.class);
        assertEquals("Permission Not Given", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(single.getString(R.string.dialog_ok), dialog.bt_done.getText().toString());
        assertEquals("Give permission", dialog.bt_cancel.getText().toString());
        // An empty event name shows that the dashboard never loaded.
        assertEquals("", ((TextView) single.findViewById(R.id.tv_trip_name)).getText().toString());

        // Cleared first, so the next started intent is the one from the settings button.
        drainStarted();
        dialog.bt_cancel.performClick();
        Intent settings = shadowOf(single).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package: URI that names this app.
        assertEquals("package:" + single.getPackageName(), settings.getData().toString());
        assertFalse(dialog.isShowing());
    }
}
