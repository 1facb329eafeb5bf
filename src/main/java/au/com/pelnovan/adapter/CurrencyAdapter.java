/*
 * Lists currency rows for conversion and hands each new holder the click listener and a rate map
 * loaded once from DBWrapper. The adapter stores the current source amount and currency code and
 * passes them to every bind. notifyDataChanged replaces both values and rebinds all rows, so each
 * holder recomputes its figure. The row whose currency code is null is treated separately: its
 * view is remembered for getAddView.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.CurrencyItemClickListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.viewholder.CurrencyViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyViewHolder> {

    private ArrayList<CurrencyItem> currencyItems;
    private Context context;
    private CurrencyItemClickListener listener;
    private float value = 0.0f;
    /**
     * The source amount and code stay at 0 and "AUD" until notifyDataChanged is first called.
     */
    private String selectedValue = "AUD";
    private Map<String, Float> rateMap = new HashMap<>();
    // view of the item without a currency code
    private View addView;

    public CurrencyAdapter(ArrayList<CurrencyItem> currencyItems, Context context, CurrencyItemClickListener listener) {
        this.currencyItems = currencyItems;
        this.context = context;
        this.listener = listener;
        // If loading the rates fails, the empty map created at the field stays in use and is
        // passed to every holder.
        try {
            rateMap = DBWrapper.getRateMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CurrencyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_currency_conv, parent, false), listener, rateMap);
    }

     @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        // Only the item with a null code records its view. The value is overwritten on each bind
        // of that item, so getAddView returns the most recently bound view, or null before that
        // row has been bound.
        if(currencyItems.get(position).getCountryCurrencyCode()== null) {
            addView = holder.getView();
        }
        holder.setData(currencyItems.get(position), value, selectedValue);
    }

    @Override
    public int getItemCount() {
        return currencyItems.size();
    }

    public void notifyDataChanged(float fromCurrencyUI,String fromCurrencyCode) {
        value = fromCurrencyUI;
        selectedValue = fromCurrencyCode;
        // Every row is rebound because each converted value depends on the new amount and source
        // code.
        notifyDataSetChanged();
    }

    public View getAddView() {
        return addView;
    }
}
