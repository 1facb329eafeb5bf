/*
 * Displays a local PDF in a PDFView with a bottom strip of page thumbnails and a slide-in page
 * list, and shows an email share button in the host activity's toolbar while the fragment is
 * started. onCreate reads the path and name from the arguments, onViewCreated calls initView, and
 * initView starts loadFile, whose onLoad callback builds one thumbnail placeholder per page and
 * starts a ThumbnailCreationTask that fills them in through thumbnailProgress. Swipes, thumbnail
 * taps and side-menu picks all end in changeThumbBorders, which rings the current page's thumbnail
 * in the primary colour. The fullscreen button passes the arguments, plus a section and the
 * current page, on to DocumentViewFragment.
 */
package au.com.pelnovan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.SideMenuPageAdapter;
import au.com.pelnovan.async.ThumbnailCreationTask;
import au.com.pelnovan.interfaces.ThumbnailJobListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.pdfview.PDFView;
import au.com.pelnovan.ui.pdfview.listener.OnPageChangeListener;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.EmailManager;

import java.io.File;
import java.util.ArrayList;

public class DocumentViewFragmentTab extends Fragment implements View.OnClickListener, ThumbnailJobListener, OnPageChangeListener {


    /**
     * Cast from getActivity() in onCreate, so the host must be a HomeActivity or onCreate throws a
     * ClassCastException.
     */
    private HomeActivity baseActivity;
    private View view;
    private PDFView pdfView;
    private ImageView fullScreen;
    /**
     * Path from the "documentLocalPath" argument; it is used for the first load, for reloads and
     * as the email attachment.
     */
    private String localFilePath;
    /**
     * The same object getArguments() returns; the fullscreen click adds keys to it and hands it to
     * the next fragment.
     */
    private Bundle bundle;
    private LinearLayout reload;
    private LinearLayout bottomLayout;
    private HorizontalScrollView pdfLegendSection;
    /**
     * thumbs and thumbBorders are parallel lists filled in page order, so index 0 is page 1;
     * createThumbNails clears and refills both on every successful load.
     */
    private ArrayList<ImageView> thumbs = new ArrayList<>();
    private ArrayList<FrameLayout> thumbBorders = new ArrayList<>();
    /**
     * Name of the loaded PDF file, which thumbnailProgress uses to find each thumbnail image on
     * disk.
     */
    private String fileName;
    /**
     * Set in the onLoad callback; until then changeThumbBorders returns at once because the border
     * list is still empty.
     */
    private boolean thumbInitiated = false;
    private LayoutInflater layoutInflater;
    private FrameLayout sideMenuOpener;
    private LinearLayout sideMenuSection;
    private RecyclerView sideMenuRecycler;
    /**
     * True once the side-menu adapter exists, so later opens skip building it and a completed
     * reload rebuilds it with the new page count.
     */
    private boolean isSideMenuPrepared = false;
    private RobotoTextView sideMenuDocumentName;
    private String documentName;
    /**
     * Created on the first share and reused for later ones.
     */
    private EmailManager emailManager;

    private TabFragmentBase tabFragmentBase;

    public DocumentViewFragmentTab() {

    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Read the document path and name from the arguments.
        baseActivity = (HomeActivity) getActivity();
        // The fragment must be created with arguments; a null bundle makes the next line throw.
        Bundle bundle = getArguments();
        localFilePath = bundle.getString("documentLocalPath");
        documentName = bundle.getString("documentName");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Kept so createThumbNails can inflate the thumbnail items after the PDF has loaded.
        layoutInflater = inflater;
        view = inflater.inflate(R.layout.document_view_fragment_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        super.onViewCreated(view, saveInstance);

        initView();
    }


    private void closeSideMenu() {
        sideMenuSection.setVisibility(View.GONE);
        sideMenuOpener.setVisibility(View.VISIBLE);
    }

    private void openSideMenu() {
        sideMenuSection.setVisibility(View.VISIBLE);
        sideMenuOpener.setVisibility(View.GONE);

        // The page adapter is built on the first open and rebuilt when a load completes, so it
        // always has the loaded page count. Later opens reuse the same adapter.
        if (!isSideMenuPrepared) {
            prepareSideMenu();
        }
    }


    private void prepareSideMenu() {

        sideMenuDocumentName.setText(documentName);

        // The adapter holds one row per loaded page; its callback gives a zero-based position,
        // which becomes the 1-based page that jumpTo and changeThumbBorders expect, e.g. position
        // 0 becomes page 1 and highlights border index 0.
        SideMenuPageAdapter sideMenuPageAdapter = new SideMenuPageAdapter(baseActivity, pdfView.getPageCount(), position -> {
            // Set the currently viewing page.
            pdfView.jumpTo(position + 1);

            // Like it is done for bottom legends, change sidemenu backgrounds.
            changeThumbBorders(position + 1);
            // Hiding the list after a pick brings the opener back.
            closeSideMenu();
        });

        sideMenuRecycler.setLayoutManager(new LinearLayoutManager(baseActivity));
        sideMenuRecycler.setAdapter(sideMenuPageAdapter);
        isSideMenuPrepared = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateToolbar();
    }

    private void updateToolbar() {
        // The email button is shown on each start and hidden again in onStop, so it is only
        // present while this fragment is started.
        baseActivity.setToolbarTabEmailVisibility(true);
        baseActivity.setToolbarTabEmailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDocument();
            }
        });
    }

    private void shareDocument() {
        if (emailManager == null) {
            emailManager = new EmailManager(baseActivity);
        }

        ArrayList<File> attachments = new ArrayList<>();
        // The local PDF itself is the only attachment.
        attachments.add(new File(localFilePath));
        String body = "Please check the document " + documentName;
        emailManager.sendEmail(null, null, documentName, body, attachments);
    }

    @Override
    public void onStop() {
        super.onStop();
        baseActivity.setToolbarTabEmailVisibility(false);
    }


    private void initView() {
        pdfView = view.findViewById(R.id.pdf_view);
        reload = view.findViewById(R.id.reload);
        bottomLayout = view.findViewById(R.id.pdf_legends_layout);
        fullScreen = view.findViewById(R.id.full_screen);
        // Tints the fullscreen icon with the theme's primary colour.
        fullScreen.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));
        pdfLegendSection = view.findViewById(R.id.pdf_legends);
        sideMenuOpener = view.findViewById(R.id.side_menu_opener);
        sideMenuSection = view.findViewById(R.id.side_menu_section);
        sideMenuRecycler = view.findViewById(R.id.side_menu_recycler_view);
        // Tapping this buffer view closes the side menu.
        View sideMenuBuffer = view.findViewById(R.id.side_menu_buffer);
        sideMenuDocumentName = view.findViewById(R.id.side_menu_document_name);

        reload.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        // Kept so the fullscreen click can add the section and current page before passing the
        // arguments on.
        bundle = getArguments();
        loadFile(localFilePath);


        sideMenuOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSideMenu();
            }
        });

        sideMenuBuffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSideMenu();
            }
        });

    }

    private void changeDocumentBackground(FrameLayout frameLayout, boolean isPrimaryColor) {
        Drawable drawable = frameLayout.getBackground();
        // Only GradientDrawable backgrounds get the stroke; any other background is left
        // unchanged. The primary colour marks the selected page and white marks the rest; mutate()
        // keeps each thumbnail's stroke its own.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable.getCurrent().mutate()).setStroke(
                    baseActivity.getResources().getDimensionPixelSize(R.dimen.padding_twodp),
                    isPrimaryColor ? ThemeSettings.getColorPrimary(baseActivity) : Color.WHITE);
        }
    }


    private void loadFile(String localFilePath) {
        try {
            // A null path throws inside the try, as does any failure while setting up the load,
            // and only the stack trace is printed.
            final File file = new File(localFilePath);
            // Stored before loading so thumbnailProgress can build the thumbnail file names from
            // it.
            fileName = file.getName();
            System.out.println(fileName);

            pdfView.fromFile(file)
                    .enableDoubletap(true)
                    .enableSwipe(true)
                    .showMinimap(false)
                    .swipeVertical(false)
                    .onLoad(nbPages -> {
                        // Runs once the document has loaded; the page count is read from pdfView
                        // rather than from nbPages.
                        thumbInitiated = true;
                        // A successful load hides the reload button, which onClick uses to retry
                        // loadFile.
                        reload.setVisibility(View.GONE);
                        if (isSideMenuPrepared) {
                            prepareSideMenu();
                        }

                        // Create the page thumbnails in the background; thumbnailProgress loads each one
                        // as soon as it is ready.
                        createThumbNails(file);

                        // The legend strip is faded in only for documents with more than one page.
                        if (pdfView.getPageCount() > 1) {
                            showLegends();

                        }
                    })
                    .onPageChange(this)
                    .load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLegends() {

        // Fades alpha to 1 over 300 ms and sets the strip visible only when the animation ends.
        pdfLegendSection.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                pdfLegendSection.setVisibility(View.VISIBLE);
            }
        });

    }

    private void createThumbNails(File file) {

        try {
            int totalPages = pdfView.getPageCount();

            // Clearing the views and both lists first keeps a reload from appending a second set,
            // so a list index still equals the page number minus one.
            bottomLayout.removeAllViews();
            thumbs.clear();
            thumbBorders.clear();
            for (int i = 0; i < totalPages; i++) {
                // Inflated without a parent and then added to the strip by hand.
                View v = layoutInflater.inflate(R.layout.thumb_image, null, false);
                ImageView imageView = v.findViewById(R.id.thumb_image);
                FrameLayout thumbBorder = v.findViewById(R.id.thumbnail);

                bottomLayout.addView(v);
                thumbs.add(imageView);
                thumbBorders.add(thumbBorder);
                // Captured as a final 1-based page number for the click listener, e.g. loop index
                // 2 gives page 3.
                final int page = i + 1;

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pdfView.jumpTo(page);
                        changeThumbBorders(page);
                    }
                });

                // The first page starts highlighted and every other border starts white.
                if (i == 0) {
                    changeDocumentBackground(thumbBorder, true);
                } else {
                    changeDocumentBackground(thumbBorder, false);
                }

            }

            // The task gets the file and page count and reports each finished thumbnail back
            // through thumbnailProgress on this fragment.
            ThumbnailCreationTask thumbnailCreationTask = new ThumbnailCreationTask(baseActivity, this, file, totalPages);
            thumbnailCreationTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The reload button retries the same file path.
        if (reload == view) {
            loadFile(localFilePath);

        } else if (view == fullScreen) {
            DocumentViewFragment documentViewFragment = new DocumentViewFragment();
            // The section from getSection and the current page are added to this fragment's own
            // arguments bundle, which then becomes the new fragment's arguments.
            bundle.putString("section", getSection());
            bundle.putInt("page", pdfView.getCurrentPage());
            documentViewFragment.setArguments(bundle);
            baseActivity.replaceFragment(documentViewFragment, true);

        }
    }


    @Override
    public void thumbnailCreated() {


    }

    @Override
    public void thumbnailProgress(int thumbnailIndex) {

        // Looks for the image at the external files dir + "/" + fileName + index + ".jpg", e.g.
        // "report.pdf" with index 2 gives ".../report.pdf2.jpg"; the index is zero-based and picks
        // the matching ImageView in thumbs.
        File localThumbNail = new File(baseActivity.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName + Integer.toString(thumbnailIndex) + ".jpg");
        // A thumbnail whose file does not exist is skipped and its ImageView stays empty.
        if (localThumbNail.exists()) {
            String thumbPath = Uri.fromFile(localThumbNail).toString();
            System.out.println(thumbPath);

            MainApplication.getInstance().loadImage(thumbPath, thumbs.get(thumbnailIndex));


        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The page is passed on as a 1-based number, the same numbering jumpTo uses.
        changeThumbBorders(page);
    }

    /**
     * Changes the thumb background from primary color to white. Only the page which is displayed has got the primary color
     */
    private void changeThumbBorders(int page) {

        // Page changes that arrive before onLoad are ignored, since no borders exist yet.
        if (!thumbInitiated) {
            return;
        }

        // Loops over the page count and relies on thumbBorders holding one entry per page; for
        // page 3, index 2 gets the primary colour and all others white.
        int pages = pdfView.getPageCount();
        for (int i = 0; i < pages; i++) {
            FrameLayout frameLayout = thumbBorders.get(i);
            if (i != (page - 1)) {
                changeDocumentBackground(frameLayout, false);

            } else {
                changeDocumentBackground(frameLayout, true);
            }
        }
    }

    /**
     * Protected so a subclass can change the section value that the fullscreen click sends to
     * DocumentViewFragment.
     */
    protected String getSection() {
        return "document";
    }

}
