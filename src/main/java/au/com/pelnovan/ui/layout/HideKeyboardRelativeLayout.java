package au.com.pelnovan.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import au.com.pelnovan.utils.CommonHelper;

/**
 * A RelativeLayout that hides the soft keyboard when a touch lands outside the focused text field.
 * The touch itself goes on to its view as usual.
 */
public class HideKeyboardRelativeLayout extends RelativeLayout {

    public HideKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public HideKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = findFocus();
            if (focused instanceof EditText) {
                Rect bounds = new Rect();
                focused.getGlobalVisibleRect(bounds);
                if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                    Activity activity = findActivity();
                    if (activity != null) CommonHelper.hideSoftKeyboard(activity);
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
