package au.com.pelnovan.ui.progresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import au.com.pelnovan.R;
import au.com.pelnovan.theme.ThemeSettings;

/**
 * A busy spinner over the screen that blocks input until dismissed. Over an activity it is a
 * dialog; a context without a window (such as the application) gets a "Please wait..." toast
 * instead. show and dismiss may come from any thread and in any number; isShowing answers at once.
 */
public class GenericProgressHud {

    private Context context;
    private Dialog dialog;
    private Toast toast;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GenericProgressHud(Context context) {
        this.context = context;
    }

    public void showProgress() {
        showing = true;
        onMainThread();
    }

    public void dismissProgress() {
        showing = false;
        onMainThread();
    }

    public boolean isShowing() {
        return showing;
    }

    private void onMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) update();
        else handler.post(this::update);
    }

    /**
     * Brings the view in line with the latest show or dismiss.
     */
    private void update() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (showing) {
                if (dialog == null) dialog = createDialog();
                if (!dialog.isShowing() && !activity.isFinishing()) dialog.show();
            } else if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                dialog.dismiss();
            }
        } else if (showing) {
            if (toast == null) toast = Toast.makeText(context, "Please wait...", Toast.LENGTH_LONG);
            toast.show();
        } else if (toast != null) {
            toast.cancel();
        }
    }

    private Dialog createDialog() {
        Dialog hud = new Dialog(context, R.style.DialogAppearAnim);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hud.setContentView(R.layout.core_progress_hud);
        hud.setCancelable(false);
        ProgressBar spinner = hud.findViewById(R.id.core_hud_spinner);
        spinner.getIndeterminateDrawable().setColorFilter(ThemeSettings.getColorPrimary(context), PorterDuff.Mode.SRC_IN);
        return hud;
    }
}
