/*
 * Single callback passing the SideMenuItem of the tapped side menu row.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.SideMenuItem;

/**
 * A side menu row was tapped.
 */
public interface OnSideMenuItemSelected {
    void onSideMenuItemSelected(SideMenuItem item);
}
