/*
 * Shows a full-screen, transparent dialog listing text snippets, each with a Copy button. A tap
 * copies that snippet to the clipboard, confirms with a toast, relabels the row as Copied and
 * closes the dialog two seconds later. The constructor builds the whole dialog, so callers can use
 * showDialog, dismissDialog and isShowing at once. CopyListAdapter reads copyItems and
 * selectedPosition directly from the outer instance.
 */
package au.com.pelnovan.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DisplayManager;

import java.util.ArrayList;

/**
 * Dialog box for copy the web view content.
 */

public class WebViewCopyDialog {
    protected DisplayManager displayManager;
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected Resources resources;
    protected Dialog dialog;
    private ArrayList<String> copyItems;
    /**
     * Index of the last copied row, or -1 before any copy; the adapter uses it to label that one
     * row Copied.
     */
    private int selectedPosition = -1;

    /**
     * Constructor
     *
     * @param context   Context
     * @param copyItems ArrayList of <String>
     */
    public WebViewCopyDialog(Context context, ArrayList<String> copyItems) {
        this.context = context;
        this.copyItems = copyItems;
        displayManager = new DisplayManager(context);
        resources = context.getResources();
        layoutInflater = LayoutInflater.from(context);
        // The dialog and its adapter are created here, so copyItems must be non-null before
        // construction.
        formatDialog();
    }

    private void formatDialog() {
        dialog = new Dialog(context, R.style.CopyDialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.copy_layout, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.verticalMargin = resources.getDimensionPixelSize(R.dimen.padding_fourtydp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        ListView listView = dialog.findViewById(R.id.copy_item_list_view);
        listView.setAdapter(new CopyListAdapter());
        View parentLayout = dialog.findViewById(R.id.parent_layout);
        // A tap on the background layout closes the dialog, as does a tap outside the window.
        parentLayout.setOnClickListener(view1 -> dismissDialog());
    }

    public void showDialog() {
        // These guards make repeated show or dismiss calls harmless no-ops.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void copyToClipboard(String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with an empty label; only the message text matters to the paste
        // target.
        ClipData clip = ClipData.newPlainText("", message);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapter class to render copy dialog items.
     */
    private class CopyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return copyItems.size();
        }

        @Override
        public Object getItem(int pos) {
            return copyItems.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their holder in the tag, so the child lookups run once per
            // inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.copy_item, parent, false);
                holder.copy = convertView.findViewById(R.id.copy_item_copy);
                holder.item = convertView.findViewById(R.id.copy_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item.setText(copyItems.get(pos));
            // The label is reset on every bind because a recycled row may still show Copied from
            // another position.
            if (selectedPosition != -1 && selectedPosition == pos) {
                holder.copy.setText("Copied");
            } else {
                holder.copy.setText("Copy");
            }
            // The listener is attached again on every bind, so it always captures the row's
            // current pos.
            holder.copy.setOnClickListener(view -> {
                selectedPosition = pos;
                copyToClipboard(copyItems.get(pos));
                notifyDataSetChanged();
                // The handler is created on the click's UI thread. If several copies are tapped,
                // each posts its own dismiss, and the isShowing guard makes every one after the
                // first do nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                }, 2000);
            });
            return convertView;
        }

        /**
         * View holder pattern.
         */
        private class ViewHolder {
            private RobotoTextView item;
            private RobotoTextView copy;
        }
    }
}
