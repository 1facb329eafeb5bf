/*
 * Shows a full-screen pager of image files, taking their paths and starting index from the intent
 * extras "imageList" and "position". Each page shows a placeholder drawable and loads the file
 * through the application's image loader only if the file exists. A row of dots, one per path,
 * marks the selected page, and tapping a dot jumps to that page. All setup runs in one try block,
 * so a failure part-way is printed and the screen stays as far as setup got.
 */
package au.com.pelnovan.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.transformer.ReaderViewPagerTransformer;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends ActivityBase {
    /**
     * Read from the "position" extra. Bundle.getInt yields 0 when the key is absent.
     */
    private int currentPosition;
    private ArrayList<String> imageList;
    private ViewPager viewPager;
    private LinearLayout bottomLayout;
    /**
     * The dot views, in the same order as imageList. onPageSelected indexes this list by page
     * position, so it needs one entry per path.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Pixel sizes from dimension resources. margin surrounds each dot, and height is both the
     * dot's width and its height.
     */
    private int margin, height;

    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.profile_image_show, null, false);
        inflateContainer(view);
        imageViews = new ArrayList<>();
        margin = getResources().getDimensionPixelSize(R.dimen.padding_fourdp);
        height = getResources().getDimensionPixelOffset(R.dimen.padding_eightdp);

        hideBar();
        initView();
    }

    private void initView() {
        try{
        getIntentData();
        bottomLayout = view.findViewById(R.id.viewpager_bottom);
        ImageView close = view.findViewById(R.id.close_image);
        viewPager = view.findViewById(R.id.image_view_pager);

        // Passing true makes the pager draw pages in reverse order while the transformer animates
        // them.
        viewPager.setPageTransformer(true, new ReaderViewPagerTransformer(ReaderViewPagerTransformer.TransformType.DEPTH));

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset on each selection. With three images and position 1, dots 0
                // and 2 get the normal circle and dot 1 the selected one.
                int size = imageList.size();
                for (int i = 0; i < size; i++) {
                    if (i == position) {
                        imageViews.get(i).setImageResource(R.drawable.image_selected_circle);
                    } else {
                        imageViews.get(i).setImageResource(R.drawable.image_normal_circle);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The dots are built after the listener is attached but before setCurrentItem. A non-zero
        // start therefore fires onPageSelected with the list already filled.
        setPointerImages();

        viewPager.setCurrentItem(currentPosition);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setPointerImages() {
        int size = imageList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.image_normal_circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);

            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(finalI);
                }
            });

            bottomLayout.addView(imageView);
            imageViews.add(imageView);

            // The first dot starts selected to match the pager's initial item 0. When the start
            // position is 0, setCurrentItem does not move the mark.
            if (i == 0) {
                imageView.setImageResource(R.drawable.image_selected_circle);
            }
        }
    }

    /**
     * Get the intent data
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            ArrayList<String> fileList = bundle.getStringArrayList("imageList");
            parseProfileImages(fileList);
            currentPosition = bundle.getInt("position");
        }
    }

    /**
     * The field ends up pointing at the list passed in. The list created or cleared here is
     * dropped, and the caller's list is left unchanged.
     */
    private void parseProfileImages(ArrayList<String> profileImages) {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
        }
        this.imageList.clear();
        this.imageList = profileImages;
    }

    public void onBackPressed() {
        finish();
        // The incoming screen fades in while this one zooms out.
        overridePendingTransition(android.R.anim.fade_in, R.anim.zoom_out);
    }

    /**
     * Adapter for preview images
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = getLayoutInflater().inflate(R.layout.image_pager_item_preview, container, false);
            ImageView imageView = view.findViewById(R.id.main_image);
            // The placeholder is set first, so a missing file still shows an image.
            imageView.setImageResource(R.drawable.dummy);
            File file = new File(imageList.get(position));
            if (file.exists()) {
                MainApplication.getInstance().loadImage(Uri.fromFile(file).toString(), imageView);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key, so destroyItem removes it
            // directly and isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
