package com.welvilor.interactive.skh.global.permissionHandling;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.welvilor.interactive.skh.global.R;
import com.welvilor.interactive.skh.global.dialog.Dialog_gif_loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that requests the permissions listed in the subclass's RegisterPermission
 * annotation when it is created, and owns the one loader dialog that its fragments, holders and
 * dialogs show while a request runs.
 */
public abstract class PermissionActivity extends AppCompatActivity implements PermissionCallback {

    /**
     * Receives the next permission result. It starts as this activity and is replaced by each
     * askPermission call, so only the latest caller hears the outcome.
     */
    private PermissionCallback callback;
    /**
     * This is the only request code handled here. PermissionFragment asks through its activity
     * with the same code, so its requests are answered here too.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;

    /**
     * Created on first use and reused, so repeated show calls never stack dialogs.
     */
    private Dialog_gif_loader progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = this;

        // On API levels below M, permissions are granted at install time, so success is reported
        // straight away. With no annotation, that report passes null.
        if (isCorrectApiLevel()) {
            checkClassPermissions();
        } else {
            callback.onRequestPermissionGranted(getClassPermissions());
        }
    }

    /**
     * This is final so that results always go through the callback field. Subclasses react by
     * overriding the PermissionCallback methods instead.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String permissions[],
                                                 @NonNull int[] grantResults) {
        // The support library routes results of Fragment.requestPermissions from here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty; all must be granted.
                boolean granted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    callback.onRequestPermissionGranted(permissions);
                } else {
                    // Permission denied.
                    callback.onRequestPermissionDenied(permissions);
                }
                return;
            }

        }
    }

    /**
     * Replaces the current callback before asking. A result still pending from an earlier request
     * will also be delivered to this new callback. When all are already granted, it hears so at
     * once.
     */
    public void askPermission(String[] permissions, PermissionCallback _callback) {
        callback = _callback;
        if (isCorrectApiLevel() && !getDeniedPermissions(permissions).isEmpty()) {
            askForPermissions(permissions);
        } else {
            callback.onRequestPermissionGranted(permissions);
        }
    }

    private void checkClassPermissions() {
        String[] permissions = getClassPermissions();

        // A subclass without the annotation makes no request and gets no callback.
        if (permissions != null) {
            askForPermissions(permissions);
        }
    }

    /**
     * Only permissions not yet granted are requested. If all are already granted, no request is
     * made and no callback fires.
     */
    private void askForPermissions(String[] permissions) {
        List<String> deniedPermissions = getDeniedPermissions(permissions);
        if (!deniedPermissions.isEmpty()) {
            String[] deniedPermissionArray = new String[deniedPermissions.size()];
            deniedPermissionArray = deniedPermissions.toArray(deniedPermissionArray);

            ActivityCompat.requestPermissions(this, deniedPermissionArray, MY_PERMISSIONS_REQUEST);
        }
    }

    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (!isGrantedPermission(permissions[i])) {
                deniedPermissions.add(permissions[i]);
            }
        }

        return deniedPermissions;
    }

    private boolean isGrantedPermission(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    private boolean isCorrectApiLevel() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private String[] getClassPermissions() {
        // getAnnotation reads only the concrete runtime class. RegisterPermission is not marked
        // @Inherited, so an annotation on a parent class is not found here.
        RegisterPermission annotation = getClass().getAnnotation(RegisterPermission.class);

        if (annotation != null) {
            return annotation.permissions();
        }

        return null;
    }

    @Override
    public void onRequestPermissionGranted(String[] permissions) {

    }

    @Override
    public void onRequestPermissionDenied(String[] permissions) {

    }

    /**
     * Shows the full-screen GIF loader. A call while it is already showing, or once the activity
     * is finishing or destroyed, does nothing.
     */
    public void showProgressDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog_gif_loader(this, R.style.GifLoaderTheme);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no loader is showing, twice in a row, and from Volley callbacks that
     * arrive after the activity has gone.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed while the window still exists; later calls then find nothing showing.
        dismissProgressDialog();
        progressDialog = null;
        super.onDestroy();
    }
}
