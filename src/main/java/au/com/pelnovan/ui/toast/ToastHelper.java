package au.com.pelnovan.ui.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.dialog.DialogHelper;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * Short error and success messages. Over an activity they are a popup in the toast layout that
 * takes no input and goes away by itself; with any other context a system toast. They may be
 * asked for from any thread and are shown on the main thread. A listener hears toastShown, and
 * toastDismissed once the message has gone.
 */
public class ToastHelper {

    private static final int DURATION = 2500;

    public static void showError(Context context, String message) {
        show(context, message, true, null);
    }

    public static void showError(Context context, int messageRes) {
        show(context, context.getString(messageRes), true, null);
    }

    public static void showError(Context context, String message, ToastListener listener) {
        show(context, message, true, listener);
    }

    public static void showSuccess(Context context, String message) {
        show(context, message, false, null);
    }

    public static void showSuccess(Context context, String message, ToastListener listener) {
        show(context, message, false, listener);
    }

    private static void show(Context context, String message, boolean isError, ToastListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable show = () -> {
            ToastDialog toast = null;
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                toast = new ToastDialog(context, message, isError);
                toast.showDialog();
            } else {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
            if (listener != null) listener.toastShown();
            ToastDialog shown = toast;
            handler.postDelayed(() -> {
                if (shown != null) shown.dismissDialog();
                if (listener != null) listener.toastDismissed();
            }, DURATION);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else handler.post(show);
    }

    /**
     * The popup form, in R.layout.custom_toast_view (ids icon and message).
     */
    private static class ToastDialog extends DialogHelper {

        private String message;
        private boolean isError;

        ToastDialog(Context context, String message, boolean isError) {
            super(context, Gravity.BOTTOM, true);
            this.message = message;
            this.isError = isError;
            // Like a toast it neither takes the focus nor stops touches on the screen below.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        @Override
        protected void formatDialog() {
            RobotoTextView text = dialog.findViewById(R.id.message);
            ImageView icon = dialog.findViewById(R.id.icon);
            text.setText(message);
            icon.setImageResource(isError ? R.drawable.close : R.drawable.ic_check_box);
            icon.setColorFilter(Color.WHITE);
            ((View) text.getParent()).setBackgroundColor(isError
                    ? ContextCompat.getColor(context, R.color.error_color)
                    : ThemeSettings.getColorPrimary(context));
        }

        void dismissDialog() {
            Activity activity = (Activity) context;
            if (dialog.isShowing() && !activity.isDestroyed()) dialog.dismiss();
        }
    }
}
