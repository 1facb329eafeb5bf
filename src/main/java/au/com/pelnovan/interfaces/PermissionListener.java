/*
 * Two callbacks giving the user's answer to the permission explanation dialog.
 */
package au.com.pelnovan.interfaces;

/**
 * Answer of the permission explanation dialog.
 */
public interface PermissionListener {
    void onPermissionGranted();
    void onPermissionDenied();
}
