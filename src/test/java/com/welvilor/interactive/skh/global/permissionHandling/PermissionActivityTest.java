/*
 * Checks PermissionActivity and PermissionFragment against Robolectric's permission shadows: the
 * permissions named in a subclass's RegisterPermission annotation are requested during creation,
 * only those not yet granted, and the answer reaches the granted or denied callback.
 * CameraActivity stores each callback's array in a field, and the tests clear those fields between
 * steps so a later assertion cannot pass on an earlier value. The last test drives the progress
 * loader through show, dismiss and destruction of the activity.
 */
package com.welvilor.interactive.skh.global.permissionHandling;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The annotated permissions are requested when the activity is created and the answer reaches
 * the granted or denied callback; the loader dialog never stacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * Two permissions, so a test can grant one beforehand and see that only the other one is
     * requested.
     */
    @RegisterPermission(permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
    public static class CameraActivity extends PermissionActivity {
        String[] granted;
        String[] denied;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Applied before super.onCreate, so the theme is in place when the base class's
            // creation runs.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onRequestPermissionGranted(String[] permissions) {
            granted = permissions;
        }

        @Override
        public void onRequestPermissionDenied(String[] permissions) {
            denied = permissions;
        }
    }

    /**
     * Empty, so any behaviour the fragment shows comes from PermissionFragment alone.
     */
    public static class PlainFragment extends PermissionFragment {
    }

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * One granted and one denied result, matched by index to the two requested permissions.
     */
    private static final int[] GRANTED_DENIED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

    @Test
    public void asksOnlyForTheDeniedAnnotatedPermissions_andReportsGrantedOrDenied() {
        // Granted before the activity exists, so the request made during creation leaves location
        // out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Reads the request code the activity used, so the answer below is routed back as if the
        // system had replied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CAMERA, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(CAMERA, activity.granted);
        assertNull(activity.denied);

        // Cleared so the denied answer cannot pass while also reporting granted.
        activity.granted = null;
        activity.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(CAMERA, activity.denied);
        assertNull(activity.granted);
    }

    @Test
    public void makesNoRequestAndNoCallbackWhenAllAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        // Null means requestPermissions was never called.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(activity.granted);
        assertNull(activity.denied);
    }

    @Test
    public void aPartlyDeniedAnswerIsDenied_andAskingForGrantedOnesIsGrantedAtOnce() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Nothing is granted beforehand here, so both annotated permissions are requested.
        String[] both = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // With one of the two denied, the whole array goes to the denied callback and nothing is
        // reported as granted.
        activity.onRequestPermissionsResult(1, both, GRANTED_DENIED);
        assertNull(activity.granted);
        assertArrayEquals(both, activity.denied);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, askPermission calls back at once, with no request to
        // answer.
        activity.askPermission(CAMERA, activity);
        assertArrayEquals(CAMERA, activity.granted);

        // The same from a fragment of the activity.
        PlainFragment fragment = new PlainFragment();
        // commitNow attaches the fragment synchronously, so it is added to the activity before
        // askPermission runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        activity.granted = null;
        activity.denied = null;
        fragment.askPermission(CAMERA, activity);
        assertArrayEquals(CAMERA, activity.granted);
        // The fragment's own result handler delivers to the activity that was passed to
        // askPermission as callback.
        fragment.onRequestPermissionsResult(1, both, GRANTED_DENIED);
        assertArrayEquals(both, activity.denied);
    }

    @Test
    public void askPermissionReportsToTheGivenCallback() {
        // Denied explicitly, so askPermission has to make a request instead of calling back at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        final String[][] heard = new String[1][];

        activity.askPermission(CAMERA, new PermissionCallback() {
            @Override
            public void onRequestPermissionGranted(String[] permissions) {
            }

            @Override
            public void onRequestPermissionDenied(String[] permissions) {
                heard[0] = permissions;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});

        assertArrayEquals(CAMERA, heard[0]);
        // The answer reaches only the callback given to askPermission, never the activity's own
        // callbacks.
        assertNull(activity.denied);
    }

    @Test
    public void theLoaderShowsOnce_andDismissIsSafeTwiceAndAfterTheActivityIsGone() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();

        // A second show while the loader is showing opens no second dialog.
        activity.showProgressDialog();
        activity.showProgressDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());

        activity.dismissProgressDialog();
        // A second dismiss with nothing showing must not throw.
        activity.dismissProgressDialog();
        assertFalse(loader.isShowing());

        // Showing again after a dismiss reuses the same dialog object.
        activity.showProgressDialog();
        assertTrue(loader.isShowing());
        activity.finish();
        // Destroying the activity hides the loader; after that, dismiss and show do nothing and
        // create no new dialog.
        controller.pause().stop().destroy();
        assertFalse(loader.isShowing());
        activity.dismissProgressDialog();
        activity.showProgressDialog();
        assertSame(loader, ShadowDialog.getLatestDialog());
        assertFalse(loader.isShowing());
    }
}
