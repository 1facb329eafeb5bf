// Stand-in for the copied-in swipe-menu list's adapter base (ui.swipemenulistview.BaseSwipListAdapter),
// which no registry serves. Own code written from its subclass, adapter.DiaryListAdapter.
package au.com.pelnovan.ui.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * An adapter whose rows can be kept from swiping open their menu.
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * Whether the row at this position opens its swipe menu; every row does unless overridden.
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
