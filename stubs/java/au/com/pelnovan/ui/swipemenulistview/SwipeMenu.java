// Stand-in for the copied-in swipe-menu list's menu (ui.swipemenulistview.SwipeMenu), which no
// registry serves. Own code written from its callers, NotificationActivity and DiaryFragment:
// addMenuItem(SwipeMenuItem).
package au.com.pelnovan.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one row's swipe menu, left to right.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
