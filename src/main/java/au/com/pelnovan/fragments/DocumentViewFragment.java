/*
 * Shows a locally stored PDF full screen, with a strip of page thumbnails, a slide-in page list
 * and a translucent toolbar for going back, leaving full screen and sharing by email. The fragment
 * arguments give the file path and title: initView loads the file after a short delay, or shows a
 * close screen when there is no file, and the reload control can download the file first when no
 * path was passed. Once the PDF reports its pages, the load callback builds the thumbnail strip,
 * starts background thumbnail rendering whose callbacks fill in the images, and hides the
 * activity's bars. Swipes, thumbnail taps and page-list taps all go through changeThumbBorders,
 * which outlines the current page's thumbnail. onStart and onStop lock and release the activity
 * drawer and the keyboard override as a pair.
 */
package au.com.pelnovan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.NotificationActivity;
import au.com.pelnovan.adapter.SideMenuPageAdapter;
import au.com.pelnovan.async.DocumentDownloadTask;
import au.com.pelnovan.async.PdfDownloadTask;
import au.com.pelnovan.async.ThumbnailCreationTask;
import au.com.pelnovan.interfaces.DocumentDownloadListener;
import au.com.pelnovan.interfaces.SideMenuItemClickListener;
import au.com.pelnovan.interfaces.ThumbnailJobListener;
import au.com.pelnovan.listitem.NewFileDownloadUpdate;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.androidelements.CustomToolbar;
import au.com.pelnovan.ui.pdfview.PDFView;
import au.com.pelnovan.ui.pdfview.listener.OnPageChangeListener;
import au.com.pelnovan.ui.pdfview.util.DragPinchListener;
import au.com.pelnovan.ui.progresshud.TripProgressHud;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.EmailManager;
import au.com.pelnovan.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class DocumentViewFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        ThumbnailJobListener, OnPageChangeListener, SideMenuItemClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so it must
     * be set before initView runs.
     */
    private View view;

    /**
     * Fragment arguments, read for the path, title, optional start page and download details;
     * reloadDocument and a finished download read it again and write the downloaded path back into
     * it.
     */
    private Bundle bundle;

    private String documentLocalPath, documentName, fileName;

    private FragmentBase fragmentBase;

    private PDFView pdfView;

    private PdfDownloadTask downloadTask;

    private RobotoTextView headerTextTrans, sideMenuDocumentName;

    private ActivityBase baseActivity;

    private EmailManager emailManager;

    private LinearLayout reload;

    private LinearLayout bottomLayout;
    private HorizontalScrollView pdfLegendSection;

    private LayoutInflater layoutInflater;

    private LinearLayout sideMenuSection;

    private ImageButton toolBarNavTrans, toolBarMenuTrans;

    /**
     * Holds one image per page, filled in createThumbNails: entry i shows page i + 1 and is the
     * target for thumbnailProgress(i).
     */
    private ArrayList<ImageView> thumbs = new ArrayList<>();

    /**
     * Runs parallel to thumbs, holding the frame whose stroke colour marks the selected page;
     * changeThumbBorders indexes it by page count, so both lists must be rebuilt together.
     */
    private ArrayList<FrameLayout> thumbBorders = new ArrayList<>();

    private ImageView fullScreenClose;

    private CustomToolbar toolbarTrans;

    /**
     * Records the touch-down point on the PDF so the matching touch-up can be tested as a tap
     * rather than a drag.
     */
    private float lastDownX, lastDownY;

    /**
     * Set only when a load completes; until then changeThumbBorders returns early, because the
     * border list may still be empty when page-change callbacks arrive.
     */
    private boolean thumbInitiated = false;

    /**
     * Tracks whether the legends and toolbar are shown, and each tap on the page flips it. Because
     * it is static, the value is shared by every instance of this fragment and outlives a single
     * view.
     */
    private static boolean isShowing = true;

    /**
     * Set by shareDocument so that the onStop caused by opening the email screen does not restore
     * the activity's bars; onStart clears it again.
     */
    private boolean skipOnStop = false;

    private LinearLayout closeLayout;

    private RobotoTextView closeButton;

    /**
     * Becomes true after the first prepareSideMenu, so later opens reuse the adapter and only a
     * finished load rebuilds it.
     */
    private boolean isSideMenuPrepared = false;

    private RecyclerView sideMenuRecycler;

    private FrameLayout sideMenuOpener;

    private TabFragmentBase tabFragmentBase;

    /**
     * Created in reloadDocument just before downloadDocumentFirst, which needs it to be non-null.
     */
    private TripProgressHud progressHud;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host as ActivityBase, because the toolbar, drawer and keyboard calls below all
        // go through that type; a host of any other type fails this cast.
        baseActivity = (ActivityBase) getActivity();
        if (getArguments() != null) {
            bundle = getArguments();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        view = inflater.inflate(R.layout.document_view_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void updateToolbar() {
        // On phones the activity's own toolbar is hidden so that the fragment's translucent
        // toolbar is the only one on screen; tablets keep theirs.
        if (!baseActivity.isTablet()) {
            baseActivity.hideToolBar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (baseActivity != null) {
            if (baseActivity instanceof HomeActivity) {
                ((HomeActivity) baseActivity).setOverRideKeyboardListener(true);
            }
            // Locks the drawer while the document is open; onStop unlocks it.
            baseActivity.lockDrawer(true);
        }
        updateToolbar();
        if (fragmentBase != null) {
            fragmentBase.hideFooterTab();
        }

        // Clears the flag on every return to the screen, so one share only skips the next onStop.
        skipOnStop = false;
    }

    private void initView() {

        pdfView = view.findViewById(R.id.pdf_view);
        reload = view.findViewById(R.id.reload);

        bottomLayout = view.findViewById(R.id.pdf_legends_layout);
        pdfLegendSection = view.findViewById(R.id.pdf_legends);

        fullScreenClose = view.findViewById(R.id.full_screen_close);
        fullScreenClose.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));

        headerTextTrans = view.findViewById(R.id.toolbar_title_trans);
        toolBarNavTrans = view.findViewById(R.id.toolbar_nav_trans);
        toolbarTrans = view.findViewById(R.id.toolbar_trans);
        toolBarMenuTrans = view.findViewById(R.id.toolbar_menu_trans);

        sideMenuOpener = view.findViewById(R.id.side_menu_opener);
        sideMenuSection = view.findViewById(R.id.side_menu_section);
        sideMenuRecycler = view.findViewById(R.id.side_menu_recycler_view);

        View buffer = view.findViewById(R.id.side_menu_buffer);

        sideMenuDocumentName = view.findViewById(R.id.side_menu_document_name);

        closeLayout = view.findViewById(R.id.close_layout);
        closeButton = view.findViewById(R.id.close_button);
        // The close screen's button reuses the toolbar back handler, so it leaves the screen the
        // same way on each host activity.
        closeButton.setOnClickListener(clickView -> onClickCloseButton());
        sideMenuOpener.setOnClickListener(clickView -> openSideMenu());
        buffer.setOnClickListener(clickView -> closeSideMenu());

        // The exit-full-screen control is offered only on tablets hosted by HomeActivity, the only
        // case closeFullScreenView can swap to the tab layout.
        if (baseActivity.isTablet() && baseActivity instanceof HomeActivity) {
            fullScreenClose.setVisibility(View.VISIBLE);
        } else {
            fullScreenClose.setVisibility(View.GONE);
        }

        reload.setOnClickListener(this);
        // The touch listener gives only pressed-state feedback and returns false, so the click
        // listener set above still fires.
        reload.setOnTouchListener(this);
        toolBarNavTrans.setOnClickListener(this);
        fullScreenClose.setOnClickListener(this);
        toolBarMenuTrans.setOnClickListener(this);

        if (bundle == null) {
            //Fall back to the fragment arguments
            bundle = getArguments();
        }

        /**
         * Load the file
         */
        documentLocalPath = bundle.getString("documentLocalPath");
        // Both an empty and a missing path lead to the close screen, as does a path whose file
        // does not exist.
        if (!"".equals(documentLocalPath) && documentLocalPath != null) {
            File file = new File(documentLocalPath);
            if (file.exists()) {
                Handler handler = new Handler();
                // The Handler is built on the main thread here, so the load runs on the UI thread
                // about 200 ms after the view is set up.
                handler.postDelayed(() -> loadFile(documentLocalPath), 200);
            } else {
                showClose();
            }
        } else {
            showClose();
        }

        /**
         * Setting the header
         */
        documentName = bundle.getString("documentName");
        if (!"".equals(documentName) && documentName != null) {
            // Titles longer than 26 characters are cut to their first 26 by setTransHeader.
            setTransHeader(documentName);
        }
    }

    private void onClickCloseButton() {
        // Passing toolBarNavTrans makes onClick take its back-navigation branch.
        onClick(toolBarNavTrans);
    }

    private void showClose() {
        closeLayout.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        sideMenuOpener.setVisibility(View.GONE);
        // Uses INVISIBLE rather than GONE for the share button, which keeps its space in the
        // toolbar while it cannot be tapped; a finished download makes it visible again.
        toolBarMenuTrans.setVisibility(View.INVISIBLE);
    }

    private void closeSideMenu() {
        sideMenuSection.setVisibility(View.GONE);
        // The opener comes back when the menu closes, but hideLegends may hide it again when the
        // page is tapped.
        sideMenuOpener.setVisibility(View.VISIBLE);
    }

    private void openSideMenu() {
        sideMenuSection.setVisibility(View.VISIBLE);
        sideMenuOpener.setVisibility(View.INVISIBLE);
        if (!isSideMenuPrepared) {
            prepareSideMenu();
        }
    }

    /**
     * Runs on first open, and again when a load completes after that, so the page list always
     * has the loaded page count.
     */
    private void prepareSideMenu() {
        sideMenuDocumentName.setText(documentName);
        // The adapter gets the page count the PDF view reports when this runs, which is why a
        // finished load rebuilds it.
        SideMenuPageAdapter sideMenuPageAdapter = new SideMenuPageAdapter(baseActivity, pdfView.getPageCount(),
                position -> {
                    // The adapter reports zero-based positions while jumpTo and changeThumbBorders
                    // take one-based pages, e.g. position 0 opens page 1.
                    int page = position + 1;
                    pdfView.jumpTo(page);
                    changeThumbBorders(page);
                    closeSideMenu();
                });
        sideMenuRecycler.setLayoutManager(new LinearLayoutManager(baseActivity));
        sideMenuRecycler.setAdapter(sideMenuPageAdapter);
        isSideMenuPrepared = true;
    }

    public void setTransHeader(String headerText) {
        // Cuts long titles, e.g. a 40-character name becomes its first 26 characters.
        if (headerText.length() > 26) headerText = headerText.substring(0, 26);
        headerTextTrans.setText(headerText);
        if (headerText.length() > 26) headerTextTrans.append("..");
    }

    private void loadFile(String documentLocalPath) {
        if (documentLocalPath == null || documentLocalPath.isEmpty()) return;
        try {
            File file = new File(documentLocalPath);
            fileName = file.getName(); //Get the name


            System.out.println("FILE NAME: " + fileName);

            // Sets up horizontal paging with swipe and double-tap zoom and no minimap; this
            // fragment, as the page-change listener, keeps the thumbnail borders in step with the
            // PDF.
            pdfView.fromFile(file)
                    .enableDoubletap(true)
                    .enableSwipe(true)
                    .showMinimap(false)
                    .swipeVertical(false)
                    .onLoad(nbPages -> {
                        // Set before createThumbNails so that the border updates it triggers are
                        // no longer skipped.
                        thumbInitiated = true;
                        reload.setVisibility(View.GONE);
                        if (isSideMenuPrepared) {
                            prepareSideMenu();
                        }
                        createThumbNails(file);
                        // Detaches the keyboard listener while the document is open; onDestroy
                        // attaches the listeners again.
                        baseActivity.detachKeyboardListener();
                        // hideBars sets isShowing to false, so the first tap on the page shows the
                        // legends and toolbar.
                        hideBars();
                        if (pdfView.getPageCount() > 1) showLegends();

                        //Jump to the requested page, if one was passed
                        if (bundle.containsKey("page")) {
                            // The stored page is zero-based and jumpTo is one-based, e.g. a stored
                            // 2 opens the third page.
                            pdfView.jumpTo(bundle.getInt("page") + 1);
                        }

                    })
                    .onPageChange(this)
                    .load();


            pdfView.setBaseTouchListener(event -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastDownX = event.getX();
                        lastDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a touch that ends near where it started toggles the chrome, so
                        // swiping between pages leaves the legends as they are.
                        if (DragPinchListener.isClick(event, lastDownX,
                                lastDownY, event.getX(), event.getY())) {
                            if (!isShowing) {
                                showLegends();
                            } else {
                                hideLegends();
                            }
                            isShowing = !isShowing;
                        }
                        break;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLegends() {
        // Fades out over 300 ms and hides the views only when the fade ends; each animate call
        // sets a new listener, which replaces one left by a previous showLegends.
        pdfLegendSection.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        pdfLegendSection.setVisibility(View.INVISIBLE);
                        sideMenuOpener.setVisibility(View.INVISIBLE);
                    }
                });
        // Called straight away rather than at the end of the fade, so the toolbar disappears
        // before the thumbnail strip does.
        hideTransToolbar();
    }

    private void hideTransToolbar() {
        // A single-page document keeps its toolbar, since it has no thumbnail strip to switch
        // with.
        if (pdfView.getPageCount() > 1) toolbarTrans.setVisibility(View.INVISIBLE);
    }

    private void showLegends() {
        // Only multi-page documents fade the thumbnail strip in; the toolbar below is shown either
        // way.
        if (pdfView.getPageCount() > 1) {
            pdfLegendSection.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            pdfLegendSection.setVisibility(View.VISIBLE);
                            sideMenuOpener.setVisibility(View.VISIBLE);
                        }
                    });
        }
        showTransToolbar();
    }

    private void showTransToolbar() {
        toolbarTrans.setVisibility(View.VISIBLE);
    }

    private void hideBars() {
        // The false argument is passed through to ActivityBase.hideToolBar; this is the only
        // caller and runs once per finished load.
        baseActivity.hideToolBar(false);
        isShowing = false;
    }

    private void showBars() {
        baseActivity.showToolBar();
        isShowing = true;
    }

    private void createThumbNails(File file) {
        int nbOfPages = pdfView.getPageCount();
        // Clears old views and both lists first, so a reload or repeat load does not append a
        // second set of thumbnails.
        bottomLayout.removeAllViews();
        thumbs.clear();
        thumbBorders.clear();
        for (int i = 0; i < nbOfPages; i++) {
            // Each thumbnail gets its own inflated layout, giving it a separate image view and
            // bordered frame.
            View thumbView = layoutInflater.inflate(R.layout.thumb_image, null, false);
            ImageView thumbnailImageView = thumbView.findViewById(R.id.thumb_image);
            FrameLayout frameLayout = thumbView.findViewById(R.id.thumbnail);

            bottomLayout.addView(thumbView);

            thumbs.add(thumbnailImageView);
            thumbBorders.add(frameLayout);

            // Captures a one-based page for the click handler, e.g. the thumbnail built when i is
            // 0 opens page 1.
            int index = i + 1;
            thumbnailImageView.setOnClickListener(view -> {
                pdfView.jumpTo(index);
                changeThumbBorders(index);
            });
            if (i == 0) {
                // The first thumbnail starts selected because a load opens on page 1; a requested
                // start page then moves the border through onPageChanged.
                changeDocumentBackground(frameLayout, true);
            } else {
                changeDocumentBackground(frameLayout, false);
            }
        }
        // Renders page images in the background and reports back through thumbnailProgress and
        // thumbnailCreated, both implemented here.
        new ThumbnailCreationTask(baseActivity, this, file, nbOfPages)
                .execute();
    }

    private void changeDocumentBackground(FrameLayout frameLayout, boolean isSelected) {
        Drawable drawable = frameLayout.getBackground();
        // Frames whose background is not a GradientDrawable are left unchanged.
        if (drawable instanceof GradientDrawable) {
            // mutate() gives this thumbnail its own state, so its stroke is not shared with the others.
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.getCurrent().mutate();
            // Selected thumbnails get a 2dp stroke in the theme's primary colour, the others a
            // white one of the same width.
            gradientDrawable.setStroke(baseActivity.getResources()
                            .getDimensionPixelSize(R.dimen.padding_twodp),
                    isSelected ? ThemeSettings.getColorPrimary(baseActivity) : Color.WHITE);
        }
    }

    @Override
    public void onClick(View view) {
        if (reload == view) {
            reloadDocument();
        } else if (view == toolBarNavTrans) {
            // Back navigation depends on the host: HomeActivity pops this fragment,
            // NotificationActivity is told it closed, and any other host does nothing.
            if (baseActivity instanceof HomeActivity) {
                ((HomeActivity) baseActivity).popFragment();
            } else if (baseActivity instanceof NotificationActivity) {
                ((NotificationActivity) baseActivity).fragmentClosed();
            }
        } else if (view == fullScreenClose) {
            closeFullScreenView();
        } else if (view == toolBarMenuTrans) {
            shareDocument();
        }
    }

    private void reloadDocument() {
        // Reads the path again from the bundle, which a finished download updates, so a retry
        // after a download loads the saved file instead of fetching it again.
        documentLocalPath = bundle.getString("documentLocalPath");
        if (documentLocalPath != null && !documentLocalPath.isEmpty()) {
            loadFile(documentLocalPath);
        } else {
            // A progress overlay is created for each download attempt; the download callbacks
            // dismiss it.
            progressHud = new TripProgressHud(baseActivity, null);

            String tableName = bundle.getString("tableName");
            String documentPk = bundle.getString("tablePrimaryKey");
            String documentRelativeUrl = bundle.getString("documentS3UrlPath");
            String fileName = bundle.getString("fileName");
            String documentS3DownloadUrl = bundle.getString("documentS3UrlPath");

            downloadDocumentFirst(tableName, documentPk, documentRelativeUrl,
                    fileName, documentS3DownloadUrl);
        }
    }

    private void shareDocument() {
        // Email opens in another screen, so this stops the coming onStop from showing the
        // activity's bars under the document.
        skipOnStop = true;
        if (emailManager == null) emailManager = new EmailManager(baseActivity);
        ArrayList<File> attachments = new ArrayList<>();
        // Attaches the file at the current path; after a download this is the saved copy.
        attachments.add(new File(documentLocalPath));
        String msg = "Please check the document " + documentName;
        emailManager.sendEmail(null, null,
                documentName, msg, attachments);
    }

    private void closeFullScreenView() {
        if (baseActivity instanceof HomeActivity) {
            // Hands the same bundle, including any downloaded path, to the tab version, so it
            // opens the same document.
            DocumentViewFragmentTab fragmentTab = new DocumentViewFragmentTab();
            fragmentTab.setArguments(bundle);
            ((HomeActivity) baseActivity).popFragment();
            ((HomeActivity) baseActivity).replaceFragmentTab(fragmentTab);
        } else {
            closeFragment();
        }
    }

    protected void closeFragment() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Never consumes the event, so the views' click listeners still receive the tap.
        boolean shouldConsume = false;

        if (view == reload) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing or cancelling the press puts back the white background, and pressing
                // down shows the message colour instead.
                view.setBackgroundColor(baseActivity.getResources().getColor(
                        android.R.color.white));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.setBackgroundColor(baseActivity.getResources().getColor(
                        R.color.message_bg_color));
            }
        } else if (view == fullScreenClose) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_UP) {
                fullScreenClose.setImageResource(R.drawable.smallscreen);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                fullScreenClose.setImageResource(R.drawable.smallscreen_tap);
            }
        }


        return shouldConsume;
    }

    @Override
    public void thumbnailCreated() {
        // Waits a second after thumbnail rendering ends, then decides on the UI thread whether the
        // strip should stay visible: hidden for one page, shown for more.
        Handler handler = new Handler();
        handler.postDelayed(() -> baseActivity.runOnUiThread(() -> {
            try {
                if (pdfView.getPageCount() <= 1) {
                    hideLegends();

                } else {
                    showLegends();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }), 1000);
    }

    @Override
    public void thumbnailProgress(int index) {
        // Builds the image path from the file name and page index, e.g. file "a.pdf" and index 2
        // give "a.pdf2.jpg" in the app's external files directory.
        String filePath = baseActivity.getExternalFilesDir(null).getAbsolutePath() + "/" +
                fileName + Integer.toString(index) + ".jpg";
        File imageFile = new File(filePath);

        // Pages with no image file yet leave their thumbnail empty.
        if (imageFile.exists()) {
            Uri imageUri = Uri.fromFile(imageFile);
            String thumbPath = imageUri.toString();
            System.out.println(thumbPath);
            // Index 0 belongs to page 1, matching the order createThumbNails used for thumbs.
            MainApplication.getInstance().loadImage(thumbPath, thumbs.get(index));
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Also runs for jumps made from code, so taps on thumbnails or the list and swipes all
        // update the border.
        changeThumbBorders(page);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Gives the activity its toolbar back unless the stop was caused by sharing; the drawer
        // and keyboard override are released every time.
        if (!skipOnStop) showBars();
        baseActivity.lockDrawer(false);
        if (baseActivity instanceof HomeActivity) {
            ((HomeActivity) baseActivity).setOverRideKeyboardListener(false);
        }


    }

    private void changeThumbBorders(int pageNumber) {
        // Returns early before the first load completes, when thumbBorders may not yet hold an
        // entry for each page.
        if (!thumbInitiated) return;
        int pageCount = pdfView.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            FrameLayout frameLayout = thumbBorders.get(i);
            // Outlines the frame at pageNumber - 1, e.g. page 3 outlines index 2; a page outside 1
            // to pageCount leaves every frame white.
            changeDocumentBackground(frameLayout, i == (pageNumber - 1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Attaches the keyboard listeners again, which the load callback detached.
        if (baseActivity != null) baseActivity.attachKeyboardListeners();
    }

    @Override
    public void pageItemClicked(int pageNumber) {

        if (pdfView != null) {

            // Skips the jump when the view already reports the clicked page; otherwise jumpTo gets
            // the one-based page.
            if (pdfView.getCurrentPage() != pageNumber) {
                pdfView.jumpTo(pageNumber + 1);
            }

            // Closes the activity's side menu after the jump.
            if (baseActivity.isShowingSideMenu()) baseActivity.hideSideMenu();
        }
    }

    private void downloadDocumentFirst(String tableName, String documentPk, String documentRelativeUrl,
                                       String fileName, String documentS3DownloadUrl) {
        progressHud.showProgress();
        // The download is expected at the base path plus the file name; onComplete checks that
        // file before opening it.
        String localPath = ImageUtils.BASE_PATH + fileName;
        new DocumentDownloadTask(baseActivity, documentPk, tableName, new DocumentDownloadListener() {
            // Set by onError before it moves to the UI thread, so an onComplete that arrives later
            // does not try to open a failed download.
            private boolean failed;

            @Override
            public void onUpdate(NewFileDownloadUpdate update) {
            }

            @Override
            public void onComplete() {
                baseActivity.runOnUiThread(() -> {
                    progressHud.dismissProgress();
                    // A failed download has already shown its error and leaves the close screen.
                    if (failed || !new File(localPath).exists()) return;
                    // Stores the new path both in the field and the bundle, so sharing, a later
                    // reload and closeFullScreenView all use the downloaded copy.
                    documentLocalPath = localPath;
                    bundle.putString("documentLocalPath", localPath);
                    // Reverses showClose, except that the side menu opener is left for showLegends
                    // to bring back once the load finishes.
                    closeLayout.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    toolBarMenuTrans.setVisibility(View.VISIBLE);
                    loadFile(localPath);
                });
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                failed = true;
                baseActivity.runOnUiThread(() -> {
                    progressHud.dismissProgress();
                    // The error toast appears, and the close screen stays up so the user can try
                    // the reload again.
                    ToastHelper.showError(baseActivity, R.string.something_is_not_working);
                });
            }
        }).execute();
    }


}
