/*
 * Single callback passing the tapped bottom panel tab as a BottomMenuItem.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.utils.BottomMenuItem;

/**
 * A tab of the bottom panel was tapped.
 */
public interface BottomMenuItemClickListener {
    void onBottomItemClick(BottomMenuItem item);
}
