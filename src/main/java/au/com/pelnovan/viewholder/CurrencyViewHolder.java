/*
 * Shows one currency card with an amount converted from a base currency, or an "add" placeholder
 * when the item has no currency code. setData picks one of the two layouts, converts the amount
 * through convertCurrency with the rate map given at construction, and then splits the formatted
 * amount into a whole-number view and a decimal view. Clicks pass the last bound item to the
 * listener, and that includes the placeholder.
 */
package au.com.pelnovan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CurrencyItemClickListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.Locale;
import java.util.Map;

public class CurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private RobotoTextView currencySymbol;
    private RobotoTextView currencyText;
    private RobotoTextView currencyDecimal;

    private RobotoTextView currencyCode;
    private RobotoTextView currencyName;
    private ImageView countryFlag;


    private LinearLayout contentLayout;
    private FrameLayout addLayout;
    private CurrencyItemClickListener listener;

    private View view;
    private Context context;


    private CurrencyItem item;
    private Map<String, Float> rateMap;

    public View getView() {
        return view;
    }

    /**
     * The rate map is kept by reference, so each bind uses the map's contents at that time.
     */
    public CurrencyViewHolder(View itemView, CurrencyItemClickListener listener, Map<String, Float> rateMap) {
        super(itemView);

        this.view = itemView;
        this.listener = listener;
        context = view.getContext();
        this.rateMap = rateMap;
        initView(itemView);
        itemView.setOnClickListener(this);
    }

    public void setData(CurrencyItem item, float amount, String baseCurrency) {
        this.item = item;

        // A null code marks the placeholder slot. Both layouts get their visibility set on each
        // bind, so a recycled holder shows the right one.
        if (item.getCountryCurrencyCode() == null) {
            contentLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            currencySymbol.setText(item.getCountryCurrencySymbol());
            String displayAmount = convertCurrency(item.getCountryCurrencyCode(), amount, baseCurrency);
            String strCurrencyText = displayAmount;
            // Splits the amount (two decimals) into a whole part and a decimal part that starts at
            // the point: "12.50" gives "12" and ".50".
            int i = displayAmount.length();
            // ".00" is used only when the amount has no point, which Locale.US "%.2f" output
            // always has.
            String strCurrencyDecimal = ".00";
            if (displayAmount.contains(".")) {
                int index = displayAmount.indexOf(".");
                if (index + 2 > i)
                    i = index + 2;
                strCurrencyText = displayAmount.substring(0, index);
                strCurrencyDecimal = displayAmount.substring(index, i);
            }
            currencyText.setText(strCurrencyText);
            currencyDecimal.setText(strCurrencyDecimal);

            currencyCode.setText(item.getCountryCurrencyCode());
            currencyName.setText(item.getCountryCurrencyName());

            String imageURL = "https://travelapp.example/api/uploads/currency_images/" + item.getCountryCurrencyCode().toLowerCase() + ".png";

            MainApplication.getInstance().loadImage(imageURL, countryFlag);

        }
    }

    /**
     * When the codes match ignoring case, the input is only formatted. Otherwise the result is
     * input × rate[code] / rate[base]: with rate[base] = 2.0, rate[code] = 3.0 and input 10, base
     * becomes 0.5, then 1.5, giving "15.00". A code missing from the map throws a
     * NullPointerException when the value is unboxed. Locale.US keeps a point as the separator,
     * which the split in setData relies on.
     */
    private String convertCurrency(String currencyCode, float inputValue, String baseCurrencyCode) {
        if (currencyCode.equalsIgnoreCase(baseCurrencyCode))
            return String.format(Locale.US, "%.2f", inputValue);
        else {
            float base = 1 / rateMap.get(baseCurrencyCode);
            float codeValue = rateMap.get(currencyCode);
            base = base * codeValue;
            return String.format(Locale.US, "%.2f", inputValue * base);
        }
    }

    private void initView(View view) {
        contentLayout = view.findViewById(R.id.content_layout);
        addLayout = view.findViewById(R.id.add_layout);
        currencySymbol = view.findViewById(R.id.currency_symbol);
        currencyText = view.findViewById(R.id.currency_text);
        currencyDecimal = view.findViewById(R.id.currency_decimal);

        currencyCode = view.findViewById(R.id.currency_code);
        currencyName = view.findViewById(R.id.currency_name);
        countryFlag = view.findViewById(R.id.country_flag);


    }


    @Override
    public void onClick(View v) {
        listener.onItemClick(item);
    }
}
