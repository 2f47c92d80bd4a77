/*
 * Requests Android runtime permissions for a fragment and reports the outcome through
 * PermissionCallback. On creation it reads the permissions named in the subclass's
 * @RegisterPermission annotation and asks only for those not yet granted. askPermission does the
 * same for any list, with a callback of the caller's choosing. Every request shares one request
 * code, and onRequestPermissionsResult sends each result to whichever callback is current at that
 * moment. The fragment also requires a PermissionActivity host, passes progress-dialog calls on to
 * it, and opens Realm instances from a RealmFunctions configuration.
 */
package com.welvilor.interactive.skh.global.permissionHandling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.welvilor.interactive.skh.global.utility.RealmFunctions;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionFragment extends  Fragment implements PermissionCallback{

    /**
     * Set in onAttach; the progress-dialog methods can only be used after that.
     */
    private PermissionActivity activity;
    public RealmFunctions realmFunctions;

    /**
     * Receives results. It starts as the fragment itself and is replaced by askPermission.
     */
    private PermissionCallback callback;
    /**
     * The single request code for every request made here; results with any other code are
     * ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST= 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the permission step so results produced during creation reach this fragment's
        // own handlers.
        callback = this;

        // From API 23 (M), permissions are granted at runtime. When no annotation is present, or
        // every registered permission is already granted, no callback fires.
        if(isCorrectApiLevel()){
            checkClassPermissions();
        }else {
            // Below API 23 the grant handler runs at once; without an annotation it receives null.
            callback.onRequestPermissionGranted(getClassPermissions());
        }

        // Assigned after the permission step, so a grant handler that runs during onCreate runs
        // before realmFunctions exists.
        realmFunctions = new RealmFunctions();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String permissions[],
                                                 @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty; all must be granted.
                boolean granted = grantResults.length > 0;
                // Example: results {GRANTED, DENIED} leave granted false, so the denied handler
                // receives both names.
                for (int i = 0; i < grantResults.length; i++) {
                    granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // permissions holds only the names that were actually requested, which
                    // askForPermissions limits to those not yet granted.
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
    public void askPermission(String[] permissions, PermissionCallback _callback){
        callback = _callback;
        // Below API 23 the check is skipped and the callback is told of a grant at once.
        if(isCorrectApiLevel() && !getDeniedPermissions(permissions).isEmpty()){
            askForPermissions(permissions);
        }else {
            callback.onRequestPermissionGranted(permissions);
        }

    }

    private void checkClassPermissions(){
        String[] permissions = getClassPermissions();

        // Without a @RegisterPermission annotation nothing is requested.
        if(permissions != null){
            askForPermissions(permissions);
        }
    }

    private void askForPermissions(String[] permissions){
        // Example: asking for {CAMERA, LOCATION} while CAMERA is held requests only {LOCATION}.
        List<String> deniedPermissions = getDeniedPermissions(permissions);
        if(!deniedPermissions.isEmpty()){
            String[] deniedPermissionArray = new String[deniedPermissions.size()];
            deniedPermissionArray = deniedPermissions.toArray(deniedPermissionArray);

            // The request goes through the host activity, so the result reaches the activity's
            // onRequestPermissionsResult first.
            ActivityCompat.requestPermissions(getActivity(),
                    deniedPermissionArray, MY_PERMISSIONS_REQUEST);

        }
    }

    /**
     * Keeps the input order. An empty array gives an empty list; a null array throws
     * NullPointerException.
     */
    private List<String> getDeniedPermissions(String[] permissions){
        List<String> deniedPermissions = new ArrayList<>();

        for (int i=0; i<permissions.length; i++){
            if(!isGrantedPermission(permissions[i])){
                deniedPermissions.add(permissions[i]);
            }
        }

        return deniedPermissions;
    }

    private boolean isGrantedPermission(String permission){
        return (ContextCompat.checkSelfPermission(getActivity(), permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    private boolean isCorrectApiLevel(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private String[] getClassPermissions(){
        // Read from the runtime subclass, so each concrete fragment declares its own list.
        RegisterPermission annotation = getClass().getAnnotation(RegisterPermission.class);

        if(annotation != null){
            return annotation.permissions();
        }

        return null;
    }

    /**
     * Empty defaults, so subclasses override only the outcomes they handle.
     */
    @Override
    public void onRequestPermissionGranted(String[] permissions) {

    }

    @Override
    public void onRequestPermissionDenied(String[] permissions) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PermissionActivity, or this cast throws ClassCastException.
        activity = (PermissionActivity)context;
    }


    public void showProgressDialog(){
        activity.showProgressDialog();
    }

    public void dismissProgressDialog(){
        activity.dismissProgressDialog();
    }

    /**
     * Each call opens a Realm instance, which the caller must close.
     */
    public Realm getRealmInstance() {
        return Realm.getInstance(realmFunctions.configuration(getActivity()));
    }


}
