/*
 * Binds one currency row in a selection dialog: its code, its name, a flag image loaded by the
 * lowercased code, and a check-box image shown only when the caller passes isSelected. A click
 * hands the bound item to the listener, so setData must run first.
 */
package au.com.pelnovan.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CurrecncySelectedDialogListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;

public class CurrencyDialogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CurrecncySelectedDialogListener listener;
    private CurrencyItem item;
    private RobotoTextView currencyCode;
    private RobotoTextView currencyName;
    private ImageView countryFlag;

    private ImageView selectionIndicator;


    public CurrencyDialogViewHolder(View view, CurrecncySelectedDialogListener listener) {
        super(view);
        this.listener = listener;

        currencyCode = view.findViewById(R.id.currency_code);
        currencyName = view.findViewById(R.id.currency_name);
        countryFlag = view.findViewById(R.id.country_flag);
        // This visibility is only a starting state; setData sets it again on every bind.
        selectionIndicator = view.findViewById(R.id.selection_indicator_image);
        selectionIndicator.setVisibility(View.VISIBLE);

        view.setOnClickListener(this);

    }

    public void setData(CurrencyItem item, boolean isSelected) {
        this.item = item;

        currencyCode.setText(item.getCountryCurrencyCode());
        currencyName.setText(item.getCountryCurrencyName());

        String imageURL = "https://travelapp.example/api/uploads/currency_images/" + item.getCountryCurrencyCode().toLowerCase() + ".png";

        MainApplication.getInstance().loadImage(imageURL, countryFlag);

        // Selection comes from the caller, not from the item's own flag, so the dialog decides
        // which row is checked. INVISIBLE rather than GONE keeps the space, so checked and
        // unchecked rows line up.
        if (isSelected) {
            selectionIndicator.setVisibility(View.VISIBLE);
            selectionIndicator.setImageResource(R.drawable.ic_check_box);
        } else {
            selectionIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        listener.onSelected(item);
    }
}
