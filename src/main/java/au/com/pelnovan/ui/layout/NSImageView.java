/*
 * Wraps a RoundedImageView and a ProgressBar inflated from ns_imageview, and shows only one of the
 * two at a time. Callers report download progress through the three onDownload methods and load
 * the image through getImageView.
 */
package au.com.pelnovan.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import au.com.pelnovan.R;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Rounded image view that shows a progress bar while its image is downloading.
 */

public class NSImageView extends FrameLayout {
    private Context context;
    RoundedImageView imageView;
    ProgressBar progressBar;

    public NSImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public NSImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.ns_imageview, this);
        imageView = findViewById(R.id.image_view);
        progressBar = findViewById(R.id.progress_bar);

    }

    /**
     * Removes the image from the layout with GONE so that the progress bar takes its place.
     */
    public void onDownloadStart() {
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Shows the image again with the placeholder drawable and hides the progress bar.
     */
    public void onDownloadError(Throwable e) {
        imageView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        imageView.setImageResource(R.drawable.place_holder_image);
    }

    /**
     * Only changes visibility; the image content is left as it was on getImageView.
     */
    public void onDownloadComplete() {
        imageView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public RoundedImageView getImageView() {
        return imageView;
    }
}
