/*
 * Single callback passing the clicked SideMenuItem to the listener.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.SideMenuItem;

/**
 * A side menu item was clicked.
 */
public interface SideMenuClickListener {
    void onSideMenuItemClicked(SideMenuItem item);
}
