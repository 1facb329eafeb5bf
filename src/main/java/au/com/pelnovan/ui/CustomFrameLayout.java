/*
 * A FrameLayout subclass that adds no behaviour. Its three constructors forward to FrameLayout's,
 * covering creation from code, from XML, and with a default style attribute.
 */
package au.com.pelnovan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a list row's action (share, reload).
 */
public class CustomFrameLayout extends FrameLayout {

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
