/*
 * Loads the URL from the "flighturl" argument in the inherited WebView, switching an address that
 * does not start with "https" to one that does, and keeps link navigation inside that view.
 * loadPage also gathers the user's name parts, the "PNR" argument and the trip name into a list
 * that the toolbar menu button shows in a WebViewCopyDialog, toggling it on each press.
 * updateToolbar sets the host activity up for this screen, and onStop puts back its default
 * listeners, icons and panels.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import au.com.pelnovan.R;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.dialog.WebViewCopyDialog;

import java.util.ArrayList;

/**
 * Document Digital Checkin Fragment.
 */
public class DocumentWebCheckinFragment extends WebViewFragment implements View.OnClickListener {

    private String TAG = "DocumentWebCheckinFragment";

    /**
     * Filled in loadPage in this order: first name, last name when present, the PNR argument, then
     * the trip name.
     */
    private ArrayList<String> data;
    /**
     * Built from data on the first menu press and reused for later presses.
     */
    private WebViewCopyDialog copyDialog;

    @Override
    protected void loadPage() {
        Bundle bundle = getArguments();
        // Sets the inherited url field, which the https rewrite below may change.
        url = bundle.getString("flighturl");
        System.out.println("URL :: " + url);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing webview url click...");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                // The loading text is hidden here and in onReceivedError, so it goes away whether
                // the page finishes or fails.
                textLoading.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                textLoading.setVisibility(View.GONE);
            }
        });
        // An empty or null URL loads nothing and only shows a toast.
        if (!"".equals(url) && url != null) {
            if (!url.startsWith("https")) {
                // Strips a leading "http" and puts "https" in front, e.g. a value starting with
                // "http:" keeps everything after "http" and gains "https" before it.
                url = url.replaceFirst("^http", "");
                url = "https" + url;
            }
            webView.loadUrl(url);
        } else {
            Toast.makeText(baseActivity, "URL is empty", Toast.LENGTH_SHORT).show();
        }

        data = new ArrayList<>();
        String name = SessionManager.getUserName();
        // Splits at the first space, e.g. "A B C" gives first name "A" and last name "B C"; empty
        // parts are left out and a name without a space is added whole.
        if (name.contains(" ")) {
            String first_name = name.substring(0, name.indexOf(" ")).trim();
            if (!first_name.isEmpty())
                data.add(first_name);
            String last_name = name.substring(name.indexOf(" ")).trim();
            if (!last_name.isEmpty())
                data.add(last_name);
        } else
            data.add(name);

        data.add(bundle.getString("PNR"));
        String tripId = bundle.getString("tripid");
        // The trip name is looked up from the "tripid" argument.
        data.add(DBWrapper.getTripName(tripId));

    }

    @Override
    protected void updateToolbar() {
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setOverRideKeyboardListener(true);
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.changeMenuIcon(R.drawable.ic_doc_chckn);
        // Routes the menu icon press to onClick, which toggles the copy dialog.
        baseActivity.setMenuClickListener(this);
        baseActivity.setHeaderText("Online Checkin".toUpperCase());
        baseActivity.setNavigationIcon(R.drawable.back);
        // The back icon pops this fragment off the activity's stack.
        baseActivity.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.popFragment();
            }
        });


        baseActivity.changeNotificationVisibility(false);
        baseActivity.changeHomeIconVisibility(false);
    }


    @Override
    public void onClick(View view) {
        // Only the toolbar's reload view is handled; it shows the dialog when hidden and dismisses
        // it when showing.
        if (view == baseActivity.toolbar.getToolbarReload()) {
            if (copyDialog == null) {
                copyDialog = new WebViewCopyDialog(baseActivity, data);
            }

            if (copyDialog.isShowing()) {
                copyDialog.dismissDialog();
            } else {
                copyDialog.showDialog();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Now its time we have to do all the reverse of updation done.
        baseActivity.setOverRideKeyboardListener(false);
        // Puts the activity's own menu and navigation listeners back in place of this fragment's.
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
        baseActivity.setBottomPanelVisibility(true);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setNavigationIcon(R.drawable.menu_icon_01);
        baseActivity.changeHomeIconVisibility(true);
    }
}
