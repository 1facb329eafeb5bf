package au.com.pelnovan.ui.dialog;

import android.content.Context;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;

/**
 * Asks whether to delete a city's weather.
 */
public class DataDeleteDialog extends ConfirmationDialog {

    public DataDeleteDialog(Context context, YesNoListener listener) {
        super(context, "Do you want to delete the weather of this city?", "Delete", "Cancel",
                R.drawable.noweather, listener);
    }
}
