/*
 * Looks up the image, delete icon, download button, progress bar and sync indicator of one tile
 * once, when the holder is created. The adapter can then reuse these views on every bind without
 * searching the layout again.
 */
package au.com.pelnovan.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;

/**
 * Diary image tile of DiaryImageListAdapter (layout image_list_item). The adapter sets the
 * visibilities and listeners itself.
 */
public class GalleryViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ImageView deleteImage;
    /**
     * Typed as a plain View, so any view type carrying that id works as the download button.
     */
    public View downloadButton;
    public ProgressBar progressBar;
    public ImageView syncIndicator;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_view);
        deleteImage = itemView.findViewById(R.id.delete_image);
        downloadButton = itemView.findViewById(R.id.download_button);
        progressBar = itemView.findViewById(R.id.progress_bar);
        syncIndicator = itemView.findViewById(R.id.sync_indicator);
    }
}
