/*
 * Reads a view's position through getLocationOnScreen, which fills a two-element array with x and
 * then y. Each method allocates its own array and returns one coordinate.
 */
package au.com.pelnovan.ui;

import android.view.View;

/**
 * Where a view is on the screen, in pixels from the screen's top left (status bar included).
 */
public class MetricsHelper {

    public static int getRelativeTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static int getRelativeLeft(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }
}
