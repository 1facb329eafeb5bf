/*
 * Shows a web page inside the HomeActivity host, taking its address and header title from the
 * fragment arguments. onCreate grabs the host and a progress HUD, and onCreateView inflates the
 * layout. onViewCreated then wires the views, starts the load and installs the WebViewClient that
 * drives the HUD and handles errors. On phones, onStart switches the host toolbar to a back-arrow
 * mode with the drawer locked and the bottom panel hidden, and onStop puts them back. A main-frame
 * ORB block hands the page to an external app, and returning from it with request code 1 pops this
 * fragment.
 */
package au.com.pelnovan.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment {

    /**
     * Set by loadPage from the "url" argument, rewritten to https when needed; empty when the
     * argument is absent.
     */
    public String url;
    /**
     * Set by loadPage from the "name" argument, empty when absent; it picks the header text when
     * no document name is given.
     */
    public String airlineName;
    /**
     * Cast in onCreate, so the host activity must be a HomeActivity or onCreate throws
     * ClassCastException; every toolbar, drawer and pop call goes through it.
     */
    protected HomeActivity baseActivity;
    protected WebView webView;
    public ProgressBar progressBar;
    public TextView textLoading;
    /**
     * Root kept from onCreateView so initView can find the child views; onViewCreated runs after
     * onCreateView, so it is set by then.
     */
    private View view;

    /**
     * Created in onCreate; shown when a page starts loading and dismissed when it finishes or an
     * SSL error arrives.
     */
    GenericProgressHud progressHud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (HomeActivity) getActivity();
        progressHud = new GenericProgressHud(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view =  inflater.inflate(R.layout.web_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tablets keep the host toolbar as is and only phones switch to the back-arrow layout;
        // onStop checks the same condition, so the two stay paired.
        if(!baseActivity.isTablet()){
            baseActivity.setOverRideKeyboardListener(true);
            updateToolbar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!baseActivity.isTablet()){
            baseActivity.setOverRideKeyboardListener(false);
            baseActivity.setBottomPanelVisibility(true);
            baseActivity.lockDrawer(false);
            rebaseToolbar();
        }
    }


    /**
     * Puts the host into a detail mode with a themed toolbar, no bottom panel, a locked drawer and
     * a back arrow whose click pops this fragment. onStop undoes this through its own calls and
     * rebaseToolbar.
     */
    protected void updateToolbar() {
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setBottomPanelVisibility(false);
        baseActivity.lockDrawer(true);
        baseActivity.noMenuIcon();
        baseActivity.setNavigationIcon(R.drawable.back);
        baseActivity.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.popFragment();
            }
        });
        baseActivity.setToolbarHomeVisibility(false);
    }

    /**
     * Restores the menu icon, the home item and the host's default navigation listener, replacing
     * the pop-fragment listener set in updateToolbar.
     */
    protected void rebaseToolbar() {
        baseActivity.showMenuIcon();
        baseActivity.setToolbarHomeVisibility(true);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
    }


    private void initView() {
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.web_view_progress_bar);
        textLoading = view.findViewById(R.id.text_loading);
        Log.e("GetColor", ThemeSettings.getColor(getActivity(), 0) + "");
        textLoading.setTextColor(ThemeSettings.getColor(getActivity(), 0));

        // The load starts here, before the client and the settings below are applied to the view.
        loadPage();

        WebViewClient webViewClient = new WebViewClient() {
            // Every link is loaded in this same WebView rather than handed to another app; links
            // followed this way go through loadUrl without the extra header map used by loadPage.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The isShowing checks keep a redirect chain from stacking HUDs: a second start
                // without a finish leaves the one HUD up, and a finish with none showing does
                // nothing.
                if(!progressHud.isShowing())
                    progressHud.showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressHud.isShowing())
                    progressHud.dismissProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Logging and the ORB check run only on API 23 and up; below that only the default
                // handling applies.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    System.out.println("URL:- " + view.getUrl() + " request:- " + request.getUrl() + " errorCode:- " + error.getErrorCode() + " errorDescription:- " + error.getDescription());
                    // The check is skipped when the error has no description text.
                    if (!"".equals(error.getDescription()) && error.getDescription() != null) {
                        // For this error on the page itself (not a subresource) the current page
                        // opens in an external app. Request code 1 is matched in onActivityResult to
                        // close this fragment afterwards.
                        if (request.isForMainFrame() && error.getDescription().equals("net::ERR_BLOCKED_BY_ORB")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getUrl()));
                                startActivityForResult(i, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only logs the failing request and its reason phrase; the page itself is left to
                // the default handling.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    System.out.println("URL:- " + view.getUrl() + " request:- " + request.getUrl() + " errorResponse:- " + errorResponse.getReasonPhrase());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The HUD is hidden so it does not sit over the dialog; the dialog has only the OK
                // button, and OK cancels the request through the handler.
                if (progressHud.isShowing())
                    progressHud.dismissProgress();

                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.CustomAlertDialogTheme);

                builder.setTitle("SSL Certificate Error");
                builder.setMessage("There is a problem with the website's security certificate. The page cannot be loaded.");

                // Set button and its click listener
                builder.setNegativeButton("OK", (dialog, which) -> {
                    // Cancel the SSL connection
                    handler.cancel();
                });

                // Show the AlertDialog
                builder.show();
            }
        };

        webView.setWebViewClient(webViewClient);
        // JavaScript is on, scroll bars are hidden, and the wide viewport lets the page's viewport
        // meta tag set the layout width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.canGoBackOrForward(5);

        // Every request from this view carries this fixed desktop browser user agent instead of
        // the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");

    }

    /**
     * Reads the arguments, sets the header, switches the address to https and loads it. A
     * non-empty "documentname" sets the header, but only on phones. Without one, an empty name
     * gives "ONLINE CHECKIN" and any other name is used as is. For example, arguments with a url
     * and name "X" but no document name give the header "X".
     */
    protected void loadPage() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("url")) {
            url = (bundle.getString("url"));
        } else {
            url = "";
        }
        if (bundle != null && bundle.containsKey("name")) {
            airlineName = (bundle.getString("name"));
        } else {
            airlineName = "";
        }
        String documentName = "";
        if (bundle != null && bundle.containsKey("documentname")) {
            documentName = (bundle.getString("documentname"));
        }

        if(documentName != null && !documentName.isEmpty()) {
            if(!baseActivity.isTablet())
                baseActivity.setHeaderText(documentName);
        } else if(airlineName.isEmpty()) {
            baseActivity.setHeaderText("ONLINE CHECKIN");
        } else {
            baseActivity.setHeaderText(airlineName);
        }


        // Upgrade the page to https
        if (url != null && !"".equals(url) && !url.startsWith("https")) {
            url = url.replaceFirst("^http", "");
            url = "https" + url;
        }

        System.out.println("URL: " + url);
        // This header map goes only with this first request.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("HTTP_X-Requested-With", "com.android.chrome");
        webView.loadUrl(url, extraHeaders);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the external browser closes this page
        if (requestCode == 1 && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
            baseActivity.popFragment();
        }
    }
}
