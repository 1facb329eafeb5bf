// Stand-in for the copied-in swipe-menu list's menu builder (ui.swipemenulistview.SwipeMenuCreator),
// which no registry serves. Own code written from its callers, NotificationActivity and
// DiaryFragment.
package au.com.pelnovan.ui.swipemenulistview;

public interface SwipeMenuCreator {
    /**
     * Fills the menu a row shows when it is swiped sideways.
     */
    void create(SwipeMenu menu);
}
