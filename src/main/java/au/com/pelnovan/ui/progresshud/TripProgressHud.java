package au.com.pelnovan.ui.progresshud;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.SyncCancelListener;
import au.com.pelnovan.listitem.NewFileDownloadUpdate;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;

/**
 * Progress of a sync: the current step or file and, for a file, its percentage. "Cancel" hides it
 * and tells the listener (if any). Calls may come from any thread; isShowing answers at once.
 */
public class TripProgressHud {

    private AppCompatActivity activity;
    private SyncCancelListener listener;
    private Dialog dialog;
    private RobotoTextView messageView;
    private ProgressBar progressBar;
    private boolean showing;
    private NewFileDownloadUpdate update;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TripProgressHud(AppCompatActivity activity, SyncCancelListener listener) {
        this.activity = activity;
        this.listener = listener;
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

    public void updateProgress(NewFileDownloadUpdate update) {
        this.update = update;
        onMainThread();
    }

    private void onMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) refresh();
        else handler.post(this::refresh);
    }

    private void refresh() {
        if (showing) {
            if (dialog == null) dialog = createDialog();
            if (!dialog.isShowing() && !activity.isFinishing()) dialog.show();
        } else if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
        if (dialog == null || update == null) return;
        String message = update.getMessage();
        messageView.setText(message == null || message.isEmpty() ? "Syncing..." : message);
        // Only a file download has a percentage; a step shows the bar as busy.
        boolean isFile = update.getCategory() != null;
        progressBar.setIndeterminate(!isFile);
        if (isFile) progressBar.setProgress(update.getPercent());
    }

    private Dialog createDialog() {
        Dialog hud = new Dialog(activity, R.style.DialogAppearAnim);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hud.setContentView(R.layout.core_trip_progress);
        hud.setCancelable(false);
        messageView = hud.findViewById(R.id.core_trip_progress_message);
        progressBar = hud.findViewById(R.id.core_trip_progress_bar);
        progressBar.setMax(100);
        progressBar.getProgressDrawable().setColorFilter(ThemeSettings.getColorPrimary(activity), PorterDuff.Mode.SRC_IN);
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeSettings.getColorPrimary(activity), PorterDuff.Mode.SRC_IN);
        View cancel = hud.findViewById(R.id.core_trip_progress_cancel);
        cancel.setOnClickListener(view -> {
            dismissProgress();
            if (listener != null) listener.onCancel(true);
        });
        return hud;
    }
}
