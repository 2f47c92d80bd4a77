/*
 * Notifies of a permission request's outcome, passing the requested permission names.
 */
package com.welvilor.interactive.skh.global.permissionHandling;

public interface PermissionCallback {
    void onRequestPermissionGranted(String[] permissions);
    void onRequestPermissionDenied(String[] permissions);
}
