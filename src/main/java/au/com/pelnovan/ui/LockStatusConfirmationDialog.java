/*
 * Fixes the text, button labels and privacy icon of a ConfirmationDialog for the locked-app case.
 * The caller's YesNoListener receives Keep as onYesClick and Delete as onNoClick, after the dialog
 * has closed.
 */
package au.com.pelnovan.ui;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.ui.dialog.ConfirmationDialog;

/**
 * Shown when another user logs into a locked app: "Keep" (yes) unlocks it with the data it holds,
 * "Delete" (no) wipes that data and goes on with the new user.
 */
public class LockStatusConfirmationDialog extends ConfirmationDialog {

    public LockStatusConfirmationDialog(Context context, YesNoListener listener) {
        super(context, "This app was locked with another account's data on it. Keep that data, "
                        + "or delete it and continue with your account?",
                "Keep", "Delete", R.drawable.ic_icon_privacy, listener);
    }
}
