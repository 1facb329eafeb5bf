/*
 * Single callback passing the tapped currency tile's CurrencyItem to the listener.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.CurrencyItem;

/**
 * A currency tile was tapped.
 */
public interface CurrencyItemClickListener {
    void onItemClick(CurrencyItem item);
}
