/*
 * A vertical, centred LinearLayout that inflates its content layout into itself and keeps handles
 * to the icon and the two text views. Every constructor runs init, so the view is filled whether
 * it is built in code or from XML. updatePlaceHolder then sets all three parts in one call.
 */
package au.com.pelnovan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * What a list shows when it is empty: a picture, a title and a line of explanation.
 */
public class EmptyPlaceHolder extends LinearLayout {

    private ImageView icon;
    private RobotoTextView title;
    private RobotoTextView message;

    public EmptyPlaceHolder(Context context) {
        super(context);
        init(context);
    }

    public EmptyPlaceHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as root attaches the layout's views as children, which must happen
        // before the findViewById calls below can find them.
        inflate(context, R.layout.core_empty_placeholder, this);
        icon = findViewById(R.id.core_placeholder_icon);
        title = findViewById(R.id.core_placeholder_title);
        message = findViewById(R.id.core_placeholder_message);
    }

    /**
     * An empty message hides its line.
     */
    public void updatePlaceHolder(int iconRes, String titleText, String messageText) {
        icon.setImageResource(iconRes);
        title.setText(titleText);
        message.setText(messageText);
        // A null or empty message gives GONE, so the line takes no space under the title; any
        // other text makes the line visible again.
        message.setVisibility(messageText == null || messageText.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
