/*
 * RecyclerView adapter that shows a list of currency items, each bound through an
 * AddCurrencyViewHolder inflated from the add_currency_item layout. The list is kept by reference,
 * so changes the caller makes to it appear only after the caller notifies the adapter. The holder
 * gets the selection listener and the context when it is created.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CurrencySelectionStatusChangeListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.viewholder.AddCurrencyViewHolder;

import java.util.ArrayList;

public class AddCurrencyAdapter extends RecyclerView.Adapter<AddCurrencyViewHolder> {
    CurrencySelectionStatusChangeListener listener;
    Context context;
    ArrayList<CurrencyItem> items;

    public AddCurrencyAdapter(Context context, ArrayList<CurrencyItem> items, CurrencySelectionStatusChangeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public AddCurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddCurrencyViewHolder(LayoutInflater.from(context).inflate(R.layout.add_currency_item, parent, false), listener, context);
    }

    @Override
    public void onBindViewHolder(AddCurrencyViewHolder holder, int position) {
        // The position goes to the holder together with the item, so the listener it reports to
        // can tell which row changed.
        holder.setItem(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
