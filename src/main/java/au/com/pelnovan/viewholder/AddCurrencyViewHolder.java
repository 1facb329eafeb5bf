/*
 * Binds one currency row in a list where currencies are added to or removed from a selection,
 * showing its code, its name, a flag image fetched by the lowercased code, and an Add or Remove
 * label. setItem must run before any click, because onClick reads the stored item and position. A
 * click only reports the position and the inverse of the item's current selected flag to the
 * listener, which makes the actual change. The row for the code AUD hides its label, but the row
 * itself still takes clicks.
 */
package au.com.pelnovan.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CurrencySelectionStatusChangeListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

public class AddCurrencyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CurrencySelectionStatusChangeListener listener;
    private CurrencyItem item;


    private RobotoTextView currencyCode;
    private RobotoTextView currencyName;
    private RobotoTextView selectionIndicator;
    private ImageView countryFlag;
    private int position;
    private Context context;

    /**
     * The context is kept so that colors can be resolved each time a row is bound.
     */
    public AddCurrencyViewHolder(View itemView, CurrencySelectionStatusChangeListener listener, Context context) {
        super(itemView);

        this.listener = listener;
        this.context = context;

        initViews(itemView);

    }

    private void initViews(View itemView) {

        currencyCode = itemView.findViewById(R.id.currency_code);
        currencyName = itemView.findViewById(R.id.currency_name);
        countryFlag = itemView.findViewById(R.id.country_flag);
        selectionIndicator = itemView.findViewById(R.id.selection_indicator);


        itemView.setOnClickListener(this);

    }

    /**
     * The position is stored as given and handed back unchanged on click, so the adapter's index
     * is what identifies the row.
     */
    public void setItem(CurrencyItem item, int position) {
        this.item = item;
        this.position = position;

        currencyCode.setText(item.getCountryCurrencyCode());
        currencyName.setText(item.getCountryCurrencyName());
        String imageURL = "https://travelapp.example/api/uploads/currency_images/" + item.getCountryCurrencyCode().toLowerCase() + ".png";
        MainApplication.getInstance().loadImage(imageURL, countryFlag);

        // Selected items offer "Remove" in the sub-body grey, and unselected items offer "Add" in
        // the theme's primary color.
        if (item.getSelected()) {
            selectionIndicator.setText("Remove");
            selectionIndicator.setTextColor(context.getResources().getColor(R.color.subBodyTextColor));
        } else {
            selectionIndicator.setText("Add");
            selectionIndicator.setTextColor(ThemeSettings.getColorPrimary(context));
        }

        // Visibility is set in both branches because holders are recycled; otherwise a label
        // hidden for an AUD row would stay hidden when the holder is reused.
        if (item.getCountryCurrencyCode().equalsIgnoreCase("AUD")) {
            selectionIndicator.setVisibility(View.INVISIBLE);
        } else {
            selectionIndicator.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        listener.onSelectionChange(position, !item.getSelected());
    }
}
