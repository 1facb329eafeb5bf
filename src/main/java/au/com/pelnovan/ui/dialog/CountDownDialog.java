/*
 * Shows a full-screen, swipeable pager of countdown pages, one for each upcoming trip, with a row
 * of dot indicators that tracks the current page. The Android lifecycle drives setup: onCreate
 * keeps the context, onCreateView inflates the root view, onStart sizes the window, and
 * onActivityCreated reads dimensions and calls formatDialog. formatDialog loads trips from the
 * database, builds one page per future trip, then builds the dots, the pager layout and the
 * adapter. Tapping the background, or any page's close action, dismisses the dialog.
 */
package au.com.pelnovan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.CountDownPagerAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.CountdownFragment;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.transformer.ReaderViewPagerTransformer;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.DisplayManager;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Dialog fragment to show countdown layout to users for upcoming trips.
 */

public class CountDownDialog extends DialogFragment {

    /**
     * Holds the root view inflated in onCreateView; formatDialog looks up every child view from
     * it.
     */
    private View view;
    /**
     * This is set only in onStart, so isShowing reports false before the dialog has started.
     */
    private Dialog dialog;
    private Context context;
    private ViewPager viewPager;
    private LinearLayout bottomLayout;
    private ArrayList<Fragment> fragments;
    private ArrayList<Trip> listItems;
    private DisplayManager displayManager;
    private CountDownPagerAdapter pagerAdapter;

    /**
     * Pixel sizes for the dots: margin around each dot, height as each dot's width and height, and
     * largeMargin above and below the pager.
     */
    private int margin, height, largeMargin;
    /**
     * Holds one dot per page, in page order, so a page index is also a dot index.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        displayManager = new DisplayManager(context);
    }

    /**
     * Initialize view
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @param state     Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return view = inflater.inflate(R.layout.count_down_layout, container);
    }

    /**
     * Intialize Dialog
     *
     * @param savedInstanceState Bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Drops the title bar so the inflated layout fills the whole window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAppearAnim;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        if (dialog != null) {
            // A full-screen window with a transparent background lets the root layout cover the
            // screen, so a tap outside the pager reaches the root view's dismiss listener.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These are read before formatDialog because setPointerImages sizes and spaces the dots
        // with them.
        margin = getResources().getDimensionPixelSize(R.dimen.padding_fourdp);
        height = getResources().getDimensionPixelOffset(R.dimen.padding_eightdp);
        largeMargin = getResources().getDimensionPixelSize(R.dimen.large_horizontal_margin);
        view.setOnClickListener(view -> dialog.dismiss());
        formatDialog();
    }

    /**
     * Initialize the dialog.
     */
    protected void formatDialog() {
        // Order matters: getFragments needs the trips from getData and hides bottomLayout, and
        // setPointerImages needs both fragments and bottomLayout.
        getData();
        bottomLayout = view.findViewById(R.id.bottom_layout);
        viewPager = view.findViewById(R.id.countdown_view_pager);
        getFragments();
        setPointerImages();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayManager.getCountDownWidth(), displayManager.getCountDownHeight());
        // On phones the pager takes a weight share of its parent's spare space; on tablets it
        // keeps the fixed countdown size.
        if (!displayManager.isTablet) {
            layoutParams.weight = 1.0F;
        }
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = layoutParams.bottomMargin = largeMargin;
        viewPager.setLayoutParams(layoutParams);
        // The first argument reverses drawing order, so the depth effect draws the incoming page
        // underneath the current one.
        viewPager.setPageTransformer(true,
                new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));
        pagerAdapter = new CountDownPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with swipes, and with taps on dots, which also change the
                // page.
                updatePointerImages(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void getData() {
        // Empties any earlier list before replacing it with a fresh query result.
        if (listItems != null) {
            listItems.clear();
        }
        listItems = DBWrapper.getUpcomingTrips();
    }

    /**
     * Update the selected fragment's pointer image.
     *
     * @param pos int selected position
     */
    private void updatePointerImages(int pos) {
        // Exactly one dot is marked, the one at pos. For example, with three dots and pos 1, dots
        // 0 and 2 get the normal image. A pos outside the range leaves every dot normal.
        int count = imageViews.size();
        for (int i = 0; i < count; i++) {
            if (pos == i) {
                imageViews.get(i).setImageResource(R.drawable.image_selected_circle);
            } else {
                imageViews.get(i).setImageResource(R.drawable.image_normal_circle);
            }
        }
    }

    private void getFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        // Trip times are compared as epoch milliseconds, so the zone of this "now" does not affect
        // the result.
        DateTime currentDateTime = new DateTime(DateTimeZone.UTC);
        DateTime tripDateTime;
        for (Trip listItem : listItems) {
            tripDateTime = listItem.getDateTime();
            // The comparison is strict, so a trip whose time equals now is left out. With three
            // stored trips, one already past, two pages and two dots result.
            if (currentDateTime.getMillis() < tripDateTime.getMillis()) {
                fragments.add(getFragment(listItem));
            }
        }
        // With a single page the dots are hidden but still take up space. With no future trips the
        // pager is empty and the row stays visible with no dots.
        if (fragments.size() == 1) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    private Fragment getFragment(Trip listItem) {
        CountdownFragment countdownFragment = new CountdownFragment();
        // A close action on any page dismisses the whole dialog, not just that page.
        countdownFragment.setCloseListener(() -> this.dismiss());
        Bundle bundle = new Bundle();
        bundle.putString("duration", listItem.getDurationMessage());
        bundle.putString("tripname", listItem.getTripName());
        bundle.putString("tripdate", DateHelper.getCompleteDateTimeString(listItem.getDateTime()));
        bundle.putString("tripDescription", listItem.getDescription());
        // A downloaded trip image is passed by its local URI; otherwise the remote URL is passed
        // for the page to load.
        bundle.putString("tripImage", listItem.isImageDownloaded() ? listItem.getTripImageUri() : listItem.getS3ImageUrl());
        countdownFragment.setArguments(bundle);
        return countdownFragment;
    }

    private void setPointerImages() {
        int count = fragments.size();
        ImageView imageView;
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < count; i++) {
            imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.image_normal_circle);
            layoutParams = new LinearLayout.LayoutParams(height, height);
            layoutParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);
            bottomLayout.addView(imageView);
            imageViews.add(imageView);
            // Page 0 is the pager's first page, so its dot starts selected.
            if (i == 0) {
                imageView.setImageResource(R.drawable.image_selected_circle);
            }
            final int pos = i;
            // Tapping a dot jumps to its page, and onPageSelected then updates every dot.
            imageView.setOnClickListener(view -> viewPager.setCurrentItem(pos));
        }
    }


    public boolean isShowing() {
        // This is true only after onStart has set the dialog and while that dialog is on screen.
        return dialog != null && dialog.isShowing();
    }


}
