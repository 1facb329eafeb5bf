/*
 * Single callback with the checklist item's index and its new state.
 */
package au.com.pelnovan.interfaces;

/**
 * A checklist item was ticked or unticked.
 */
public interface TripCheckListener {
    void itemChecked(boolean nowChecked, int index);
}
