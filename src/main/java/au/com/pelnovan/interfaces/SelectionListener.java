/*
 * Single callback with the tag's state, where true means the first option.
 */
package au.com.pelnovan.interfaces;

/**
 * The two-way selectable tag changed (true = first option).
 */
public interface SelectionListener {
    void onSelection(boolean selected);
}
