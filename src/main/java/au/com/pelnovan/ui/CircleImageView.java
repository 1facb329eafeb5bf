/*
 * Subclasses the de.hdodenhof CircleImageView without changes, so layouts can name it under this
 * app's package. Each constructor passes its arguments straight to the library's matching one.
 */
package au.com.pelnovan.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image, drawn by de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
