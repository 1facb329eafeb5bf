/*
 * Shows a titled list of currencies in a RecyclerView. showDialog(code) stores the current
 * currency code before calling the base showDialog. formatDialog hands the data set, the listener
 * and that code to DialogCurrencyAdapter. Taps are not handled here; the listener closes the
 * picker through dismissDialog.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.DialogCurrencyAdapter;
import au.com.pelnovan.interfaces.CurrecncySelectedDialogListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.theme.ThemeSettings;

import java.util.ArrayList;

/**
 * Lists currencies to pick the base currency from, the current one marked. A tap goes to the
 * listener, which closes the dialog with dismissDialog.
 */
public class CurrencyPickerDialog extends DialogHelper {

    private ArrayList<CurrencyItem> dataSet;
    private CurrecncySelectedDialogListener listener;
    private String selectedCurrencyCode;

    public CurrencyPickerDialog(Context context, ArrayList<CurrencyItem> dataSet, CurrecncySelectedDialogListener listener) {
        super(context, Gravity.CENTER, true, R.layout.core_currency_picker, false, false);
        this.dataSet = dataSet;
        this.listener = listener;
    }

    public void showDialog(String selectedCurrencyCode) {
        // Stored before showing because formatDialog passes it to the adapter to mark the current
        // row. The plain showDialog leaves it null or at its last value.
        this.selectedCurrencyCode = selectedCurrencyCode;
        showDialog();
    }

    public void dismissDialog() {
        // The isShowing check lets the listener call this more than once without dismissing a
        // dialog that is already closed.
        if (dialog.isShowing()) dialog.dismiss();
    }

    @Override
    protected void formatDialog() {
        // The title bar is painted with the theme's main colour, read when the dialog is
        // formatted.
        dialog.findViewById(R.id.core_currency_picker_title).setBackgroundColor(ThemeSettings.getColorPrimary(context));
        RecyclerView list = dialog.findViewById(R.id.core_currency_picker_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new DialogCurrencyAdapter(context, dataSet, listener, selectedCurrencyCode));
    }
}
