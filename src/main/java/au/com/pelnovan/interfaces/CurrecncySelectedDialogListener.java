/*
 * Single callback passing the CurrencyItem chosen in the currency dialog to its opener.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.CurrencyItem;

/**
 * A currency was picked in the currency dialog.
 */
public interface CurrecncySelectedDialogListener {
    void onSelected(CurrencyItem item);
}
