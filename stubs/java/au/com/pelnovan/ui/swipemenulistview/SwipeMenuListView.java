// Stand-in for the copied-in swipe-menu list (ui.swipemenulistview.SwipeMenuListView), which no
// registry serves. Own code written from its callers, NotificationActivity and DiaryFragment:
// setAdapter (inherited), setMenuCreator, setOnMenuItemClickListener and the nested
// OnMenuItemClickListener.
package au.com.pelnovan.ui.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * A ListView whose rows, swiped sideways (right to left), slide aside and show the menu the
 * creator built at their right end: one box per item with its title, title size and colour,
 * background and width. Tapping a box reports the row's position and the item's index; the menu
 * then closes unless the listener returns true. Swiping back, or touching another row, closes it.
 * Rows of a BaseSwipListAdapter whose getSwipEnableByPosition is false do not swipe.
 * openMenu(position) opens a row's menu as the swipe does.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param index    the tapped item's index in the menu
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private ListAdapter rowAdapter;

    private SwipeRow openRow;
    private SwipeRow touchedRow;
    private float downX, downY;
    private float startTranslation;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowAdapter = adapter;
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuRowAdapter(adapter));
    }

    /**
     * Opens the swipe menu of the row shown at this adapter position, as swiping it does.
     */
    public void openMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeRow && canSwipe(position)) {
            open((SwipeRow) child);
        }
    }

    private boolean canSwipe(int position) {
        if (menuCreator == null) {
            return false;
        }
        return !(rowAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) rowAdapter).getSwipEnableByPosition(position);
    }

    /**
     * Opening and closing set the row's final offset at once. The real list slides the row open or
     * shut with an animation.
     */
    private void open(SwipeRow row) {
        if (openRow != null && openRow != row) {
            openRow.close();
        }
        openRow = row.open(menuCreator) ? row : null;
    }

    private void close(SwipeRow row) {
        row.close();
        if (openRow == row) {
            openRow = null;
        }
    }

    private void onMenuItemClicked(SwipeRow row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            close(row);
        }
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
        // A touch anywhere but on the open menu closes it.
        if (openRow != null && (openRow != touchedRow || downX < openRow.getWidth() - openRow.menuWidth)) {
            close(openRow);
        }
        startTranslation = touchedRow == null ? 0 : touchedRow.content.getTranslationX();
    }

    private boolean isSideways(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        return touchedRow != null && canSwipe(touchedRow.position)
                && dx > touchSlop && dx > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes a sideways move away from the row's own views.
                if (isSideways(event)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isSideways(event)) {
                    swiping = true;
                    // The list's own press or scroll on this touch ends here.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touchedRow.slide(startTranslation + event.getX() - downX, menuCreator);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Settles open when slid more than half the menu's width.
                    if (-touchedRow.content.getTranslationX() > touchedRow.menuWidth / 2f) {
                        open(touchedRow);
                    } else {
                        close(touchedRow);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * One list row: the adapter's own view over the menu boxes, which sit at the right end and are
     * shown only while the row is slid open.
     */
    private class SwipeRow extends FrameLayout {
        private final LinearLayout menuLayout;
        private View content;
        private SwipeMenu menu;
        private int menuWidth;
        private int position;

        SwipeRow(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            menuLayout = new LinearLayout(context);
            menuLayout.setOrientation(LinearLayout.HORIZONTAL);
            menuLayout.setVisibility(GONE);
            addView(menuLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View view, int position) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view);
            }
            this.position = position;
            close();
        }

        /**
         * Builds the menu boxes the first time the row opens.
         */
        private boolean buildMenu(SwipeMenuCreator creator) {
            if (menu == null && creator != null) {
                menu = new SwipeMenu();
                creator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    SwipeMenuItem item = items.get(i);
                    TextView box = new TextView(getContext());
                    box.setText(item.getTitle());
                    box.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    box.setTextColor(item.getTitleColor());
                    box.setGravity(Gravity.CENTER);
                    if (item.getBackgroundRes() != 0) {
                        box.setBackground(ContextCompat.getDrawable(getContext(), item.getBackgroundRes()));
                    }
                    final int index = i;
                    box.setOnClickListener(v -> onMenuItemClicked(this, index));
                    menuLayout.addView(box, new LinearLayout.LayoutParams(item.getWidth(),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    menuWidth += item.getWidth();
                }
            }
            return menuWidth > 0;
        }

        /**
         * Follows the finger: translation is how far left (negative) the row's view is moved.
         */
        void slide(float translation, SwipeMenuCreator creator) {
            if (!buildMenu(creator)) {
                return;
            }
            float clamped = Math.max(-menuWidth, Math.min(0, translation));
            menuLayout.setVisibility(clamped < 0 ? VISIBLE : GONE);
            content.setTranslationX(clamped);
        }

        boolean open(SwipeMenuCreator creator) {
            if (!buildMenu(creator)) {
                return false;
            }
            menuLayout.setVisibility(VISIBLE);
            content.setTranslationX(-menuWidth);
            return true;
        }

        void close() {
            menuLayout.setVisibility(GONE);
            if (content != null) {
                content.setTranslationX(0);
            }
        }
    }

    /**
     * Hands the app's adapter rows to the list, each inside a SwipeRow.
     */
    private class MenuRowAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuRowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            if (row == openRow) {
                openRow = null;
            }
            row.bind(adapter.getView(position, row.content, parent), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
