/*
 * Lists the currencies offered in a selection dialog and flags the row whose code equals
 * selectedCurrencyCode. Each holder gets the dialog listener, so it can report a choice back to
 * the caller.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CurrecncySelectedDialogListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.viewholder.CurrencyDialogViewHolder;

import java.util.ArrayList;

public class DialogCurrencyAdapter extends RecyclerView.Adapter<CurrencyDialogViewHolder> {

    CurrecncySelectedDialogListener listener;
    private ArrayList<CurrencyItem> items;
    private Context context;
    private String selectedCurrencyCode;

    public DialogCurrencyAdapter(Context context, ArrayList<CurrencyItem> items, CurrecncySelectedDialogListener listener, String selectedCurrencyCode) {
        this.context = context;
        this.items = items;
        this.selectedCurrencyCode = selectedCurrencyCode;
        this.listener = listener;
    }

    @Override
    public CurrencyDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurrencyDialogViewHolder(LayoutInflater.from(context).inflate(R.layout.add_currency_item, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(CurrencyDialogViewHolder holder, int position) {
        // The comparison is case-sensitive. Every item needs a non-null currency code, because
        // equals is called on it. A null selectedCurrencyCode simply flags no row.
        holder.setData(items.get(position), items.get(position).getCountryCurrencyCode().equals(selectedCurrencyCode));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
