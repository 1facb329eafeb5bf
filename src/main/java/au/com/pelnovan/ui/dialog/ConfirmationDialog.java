/*
 * Base class for the app's yes/no dialogs. The constructor only stores the text, icon and
 * listener, and passes layout and placement settings to DialogHelper. formatDialog later fills the
 * inflated layout from those fields. Subclasses pick their wording through the protected
 * constructor; the public one uses Yes, No and the diary icon.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * A question with two answers in the logout popup layout. Either answer closes the dialog before
 * the listener hears it; the dialog cannot be dismissed without an answer.
 */
public class ConfirmationDialog extends DialogHelper {

    private String message, yesText, noText;
    private int iconRes;
    private YesNoListener listener;

    public ConfirmationDialog(Context context, String message, YesNoListener listener) {
        this(context, message, "Yes", "No", R.drawable.ic_icon_diary, listener);
    }

    protected ConfirmationDialog(Context context, String message, String yesText, String noText, int iconRes,
                                 YesNoListener listener) {
        super(context, Gravity.CENTER, false, R.layout.logout_popup, false, false);
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    @Override
    protected void formatDialog() {
        RobotoTextView messageView = dialog.findViewById(R.id.message);
        ImageView icon = dialog.findViewById(R.id.icon);
        RobotoTextView yesBtn = dialog.findViewById(R.id.yes_button);
        RobotoTextView noBtn = dialog.findViewById(R.id.no_button);

        messageView.setText(message);
        yesBtn.setText(yesText);
        noBtn.setText(noText);
        icon.setImageResource(iconRes);
        // The icon is tinted with the theme's main colour, read each time the dialog is formatted.
        icon.setColorFilter(ThemeSettings.getColorPrimary(context));

        yesBtn.setOnClickListener(view -> {
            // Dismissing first means the dialog is already closed when the listener runs, so the
            // listener can open another dialog or leave the screen.
            dialog.dismiss();
            listener.onYesClick();
        });
        noBtn.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onNoClick();
        });
    }
}
