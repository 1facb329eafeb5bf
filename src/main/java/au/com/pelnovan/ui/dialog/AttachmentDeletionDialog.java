/*
 * A ConfirmationDialog preset for removing a picture. Remove reaches the listener as onYesClick
 * and Cancel as onNoClick, both after the dialog closes.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;

/**
 * Asks whether to remove a picture from a diary entry.
 */
public class AttachmentDeletionDialog extends ConfirmationDialog {

    public AttachmentDeletionDialog(Context context, YesNoListener listener) {
        super(context, "Do you want to remove this picture?", "Remove", "Cancel", R.drawable.close, listener);
    }
}
