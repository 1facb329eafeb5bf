/*
 * Single callback with the row position and its new ticked state.
 */
package au.com.pelnovan.interfaces;

/**
 * A currency was ticked or unticked in the add-currency list.
 */
public interface CurrencySelectionStatusChangeListener {
    void onSelectionChange(int position, boolean newStatus);
}
