package au.com.pelnovan.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import au.com.pelnovan.R;
import au.com.pelnovan.utils.DisplayManager;

/**
 * Helper class for dialog.
 */

public class DialogHelper {

    protected Dialog dialog;
    protected DisplayManager displayManager;
    protected LayoutInflater layoutInflater;
    protected Resources resources;
    protected Context context;
    /**
     * themeResourceId holds the animStyle argument, which is passed to Dialog as its theme.
     */
    private int layoutResourceId, gravity, themeResourceId;
    private boolean isCancellable;

    /**
     * Default Constructor
     *
     * @param context      Context
     * @param gravity      int
     * @param isCancelable boolean
     */
    public DialogHelper(Context context, int gravity, boolean isCancelable) {
        // Uses the toast layout, popup width and wrapped height. Subclasses using this form must
        // fill their own views in formatDialog.
        initDialog(context, gravity, isCancelable, R.layout.custom_toast_view, false, false, R.style.DialogAppearAnim);
    }

    /**
     * Constructor
     *
     * @param context         Context
     * @param gravity         int
     * @param isCancellable   boolean
     * @param resourceId      int
     * @param isMatchParent   boolean
     * @param isFullMatchView boolean
     */
    public DialogHelper(Context context, int gravity, boolean isCancellable, int resourceId, boolean isMatchParent, boolean isFullMatchView) {
        initDialog(context, gravity, isCancellable, resourceId, isMatchParent, isFullMatchView, R.style.DialogAppearAnim);
    }

    /**
     * Constructor
     *
     * @param context         Context
     * @param gravity         int
     * @param isCancellable   boolean
     * @param resourceId      int
     * @param isMatchParent   boolean
     * @param isFullMatchView boolean
     * @param animStyle       int
     */
    public DialogHelper(Context context, int gravity, boolean isCancellable, int resourceId, boolean isMatchParent, boolean isFullMatchView, int animStyle) {
        initDialog(context, gravity, isCancellable, resourceId, isMatchParent, isFullMatchView, animStyle);
    }

    /**
     * Initialize dialog
     *
     * @param context         Context
     * @param gravity         int
     * @param isCancellable   boolean
     * @param resourceId      int
     * @param isMatchParent   boolean
     * @param isFullMatchView boolean
     * @param animStyle       int
     */
    private void initDialog(Context context, int gravity, boolean isCancellable, int resourceId, boolean isMatchParent, boolean isFullMatchView, int animStyle) {
        this.context = context;
        this.gravity = gravity;
        this.isCancellable = isCancellable;
        this.layoutResourceId = resourceId;
        this.themeResourceId = animStyle;
        displayManager = new DisplayManager(context);
        resources = context.getResources();
        // The context must be an Activity; any other Context fails this cast.
        layoutInflater = ((Activity) context).getLayoutInflater();
        prepareDialog(isMatchParent, isFullMatchView);
    }

    /**
     * Instatiate the dialog with layout
     *
     * @param isMatchParent   boolean
     * @param isFullMatchView boolean
     */
    private void prepareDialog(boolean isMatchParent, boolean isFullMatchView) {
        dialog = new Dialog(context, themeResourceId);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null, false);
        // Both flags follow isCancellable, so back press and outside touch are allowed or blocked
        // together.
        dialog.setCanceledOnTouchOutside(isCancellable);
        dialog.setCancelable(isCancellable);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        // isMatchParent chooses full width over the DisplayManager popup width. isFullMatchView
        // chooses full height over wrapped content.
        if (isMatchParent) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = displayManager.getPopupWidth();
        }
        if (isFullMatchView) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().setGravity(gravity);
    }

    /**
     * Format dialog
     */
    protected void formatDialog() {

    }

    /**
     * Show dialog
     */
    public void showDialog() {
        // Runs on every show, so views are rebound each time the dialog is shown. Subclasses
        // override it to fill the inflated layout.
        formatDialog();
        dialog.show();
    }
}
