// Stand-in for the copied-in PDF viewer's gesture helper (ui.pdfview.util.DragPinchListener),
// which no registry serves. Own code written from its caller, DocumentViewFragment:
// DragPinchListener.isClick(upEvent, xDown, yDown, xUp, yUp).
package au.com.pelnovan.ui.pdfview.util;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DragPinchListener {
    /**
     * Largest finger travel between down and up, in dp, that still counts as a click.
     */
    private static final float CLICK_SLOP_DP = 8;

    private DragPinchListener() {
    }

    /**
     * True when the finger went up close to where it went down and soon enough (before a long
     * press), i.e. the touch was a click rather than a drag or a pinch.
     */
    public static boolean isClick(MotionEvent upEvent, float xDown, float yDown, float xUp, float yUp) {
        float slop = CLICK_SLOP_DP * Resources.getSystem().getDisplayMetrics().density;
        float dx = xUp - xDown;
        float dy = yUp - yDown;
        long duration = upEvent.getEventTime() - upEvent.getDownTime();
        return dx * dx + dy * dy <= slop * slop && duration < ViewConfiguration.getLongPressTimeout();
    }
}
