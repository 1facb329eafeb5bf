/*
 * A ConfirmationDialog with fixed close-app text and the logout icon. Yes arrives as onYesClick
 * and No as onNoClick, each after the dialog is dismissed.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;

/**
 * Asks whether to close the app.
 */
public class AppCloseDialog extends ConfirmationDialog {

    public AppCloseDialog(Context context, YesNoListener listener) {
        super(context, "Do you want to close the app?", "Yes", "No", R.drawable.ic_icon_logout, listener);
    }
}
