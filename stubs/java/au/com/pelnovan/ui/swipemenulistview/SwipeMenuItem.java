// Stand-in for the copied-in swipe-menu list's menu action (ui.swipemenulistview.SwipeMenuItem),
// which no registry serves. Own code written from its callers, NotificationActivity and
// DiaryFragment: the constructor, setBackground, setWidth, setTitle, setTitleSize, setTitleColor.
package au.com.pelnovan.ui.swipemenulistview;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {
    private int backgroundRes;
    private int width;
    private String title;
    private int titleSize = 14;
    private int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
    }

    /**
     * @param resId a colour or drawable resource
     */
    public void setBackground(int resId) {
        backgroundRes = resId;
    }

    /**
     * @param width in pixels
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param size in sp
     */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    int getBackgroundRes() {
        return backgroundRes;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
