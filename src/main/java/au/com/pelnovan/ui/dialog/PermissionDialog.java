/*
 * Adapts a PermissionListener to ConfirmationDialog's YesNoListener through an anonymous class.
 * Allow maps to onPermissionGranted and Deny to onPermissionDenied, both after the dialog closes.
 * The permission name is put at the head of the message, so "Camera" gives "Camera permission is
 * needed…".
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.PermissionListener;
import au.com.pelnovan.interfaces.YesNoListener;

/**
 * Explains why a permission (storage, camera, call, location) is needed before the system asks
 * for it. "Allow" reports onPermissionGranted, after which the caller asks the system; "Deny"
 * reports onPermissionDenied.
 */
public class PermissionDialog extends ConfirmationDialog {

    public PermissionDialog(Context context, String permission, PermissionListener listener) {
        super(context, permission + " permission is needed for the app to work. Please allow it on the next screen.",
                "Allow", "Deny", R.drawable.ic_icon_privacy, new YesNoListener() {
                    @Override
                    public void onYesClick() {
                        // This only reports the choice; the system permission request is not made
                        // here.
                        listener.onPermissionGranted();
                    }

                    @Override
                    public void onNoClick() {
                        listener.onPermissionDenied();
                    }
                });
    }
}
