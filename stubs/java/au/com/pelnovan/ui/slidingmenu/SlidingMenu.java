// Stand-in for the copied-in sliding side-menu widget (ui.slidingmenu.SlidingMenu), which no
// registry serves. Own code written from its caller, ActivityBase: showMenu(), showContent(),
// toggle(), isMenuShowing().
package au.com.pelnovan.ui.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame holding a menu view beside the content: its first child is the menu (at the left), the
 * other children the content. Showing the menu makes the menu visible and slides the content right
 * by the menu's width; showing the content hides the menu and slides the content back.
 */
public class SlidingMenu extends FrameLayout {
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMenu();
    }

    public void showMenu() {
        menuShowing = true;
        updateMenu();
    }

    public void showContent() {
        menuShowing = false;
        updateMenu();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The menu shows or hides, and the content moves, at once, with no animation, and no touch
     * drags the menu open. The real sliding menu animates showMenu() and showContent() and can be
     * opened by swiping from the edge.
     */
    private void updateMenu() {
        if (getChildCount() == 0) {
            return;
        }
        View menu = getChildAt(0);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(menuShowing ? menu.getWidth() : 0);
        }
    }
}
