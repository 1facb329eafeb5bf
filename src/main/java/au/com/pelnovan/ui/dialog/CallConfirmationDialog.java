/*
 * A ConfirmationDialog whose question embeds SessionManager.getEmergencyContact(), read once when
 * the dialog is built. Call maps to onYesClick and Cancel to onNoClick.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.session.SessionManager;

/**
 * Asks whether to call the company's emergency number.
 */
public class CallConfirmationDialog extends ConfirmationDialog {

    public CallConfirmationDialog(Context context, YesNoListener listener) {
        super(context, "Do you want to call the emergency number " + SessionManager.getEmergencyContact() + "?",
                "Call", "Cancel", R.drawable.message_icon, listener);
    }
}
