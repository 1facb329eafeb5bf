/*
 * A FrameLayout subclass with no behaviour added. The three constructors forward to FrameLayout's,
 * so the view can be built from code, inflated from XML, or given a default style attribute.
 */
package au.com.pelnovan.ui.androidelements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A toolbar frame laid over a screen (the document viewer's transparent bar).
 */
public class CustomToolbar extends FrameLayout {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
