/*
 * Shows diary image attachments, with each row's controls driven by its download state: downloaded
 * rows load the local file, rows in progress show a spinner, and the rest offer a download button.
 * Each download runs as an ImageDownloadTask. Its callback updates the item, writes the path to
 * the table named by getTableName and refreshes the list on the UI thread. After each start, a
 * single-thread poller checks once a second and notifies completionListener when every item is
 * downloaded. Deletion goes through a confirmation dialog to deleteListener, and tapping an image
 * opens ImagePreviewActivity with every item's file name.
 */
package au.com.pelnovan.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.ImagePreviewActivity;
import au.com.pelnovan.async.ImageDownloadTask;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.DownloadCompletionListener;
import au.com.pelnovan.interfaces.GalleryImageDeleteListener;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.ui.dialog.AttachmentDeletionDialog;
import au.com.pelnovan.utils.DisplayManager;
import au.com.pelnovan.viewholder.GalleryViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class  DiaryImageListAdapter extends RecyclerView.Adapter {

    private ArrayList<ImageListItem> imageListItems;
    private ActivityBase context;
    private DisplayManager displayManager;
    private Resources resources;
    private int imageMargin;
    private GalleryImageDeleteListener deleteListener;
    private LayoutInflater layoutInflater;
    private DownloadCompletionListener completionListener;
    private int noOfItems;
    /**
     * Tasks started by callImageDownloader. The poller clears this list once every image is
     * downloaded.
     */
    private ArrayList<ImageDownloadTask> imageDownloadTasks = new ArrayList<>();
    /**
     * Poller created by checkCompletion. A new one is made only when none exists or the previous
     * one has shut down and terminated.
     */
    private ScheduledExecutorService service;

    public DiaryImageListAdapter(ArrayList<ImageListItem> imageListItems, ActivityBase context, int noOfItems) {
        this.imageListItems = imageListItems;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        displayManager = new DisplayManager(context);
        resources = context.getResources();
        this.noOfItems = noOfItems;
        imageMargin = resources.getDimensionPixelSize(R.dimen.padding_twodp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.image_list_item, parent, false);
        return new GalleryViewHolder(view);
    }

    public void setDeleteListener(GalleryImageDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCompletionListener(DownloadCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
            ImageListItem imageListItem = imageListItems.get(position);
            // For a downloaded item, the image loads only if the file exists. The controls switch
            // to the downloaded state even when the file is missing.
            if (imageListItem.isDownloaded()) {
                File imgFile = new File(imageListItem.getFileName());
                if (imgFile.exists()) {
                    String imageUrl = Uri.fromFile(imgFile).toString();
                    MainApplication.getInstance().loadImage(imageUrl, viewHolder.imageView);
                }
                viewHolder.deleteImage.setVisibility(View.VISIBLE);
                viewHolder.downloadButton.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                if (imageListItem.isDownloading()) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.deleteImage.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteImage.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            // Inside HomeActivity, this overrides the visibility set above: an admin client login
            // never sees delete, and any other login sees it, even on items not yet downloaded.
            if (context instanceof HomeActivity) {
                HomeActivity activity = (HomeActivity) context;
                if (activity.isAdminClientLogin) {
                    viewHolder.deleteImage.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteImage.setVisibility(View.VISIBLE);
                }
            }
            // These listeners capture the position at bind time, not the holder's current adapter
            // position.
            viewHolder.deleteImage.setOnClickListener(view -> deleteImageFromList(position));
            viewHolder.imageView.setOnClickListener(view -> openImagePreview(position));
            viewHolder.downloadButton.setOnClickListener(view -> {
                // The item is marked as downloading before the refresh, so the row shows the
                // progress bar instead of the button while the task starts.
                imageListItems.get(position).setDownloading(true);
                notifyDataSetChanged();
                callImageDownloader(position);
            });
            // Swaps the button background on press and restores it on release or cancel. Returning
            // false lets the click listener still run.
            viewHolder.downloadButton.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder.downloadButton.setBackground(resources.getDrawable(R.drawable.download_background_active));
                } else {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        viewHolder.downloadButton.setBackground(resources.getDrawable(R.drawable.download_background));
                    }
                }
                return false;
            });

            if (imageListItem.isSynced()) {
                viewHolder.syncIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.syncIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void callImageDownloader(int position) {
        // On success, the downloaded path becomes both the local path and the file name, and it is
        // saved to the database under the callback's key. The downloading flag is cleared whether
        // or not the download succeeded. The refresh is posted with runOnUiThread because adapter
        // notifications must happen on the main thread.
        ImageDownloadTask task = new ImageDownloadTask(getTableName(), imageListItems.get(position), context, (isDownloaded, key, filePath) -> {
            try {
                if (isDownloaded) {
                    imageListItems.get(position).setLocalFilePath(filePath);
                    imageListItems.get(position).setFileName(filePath);
                    imageListItems.get(position).setDownloaded("1");
                    DBWrapper.updateLocalFilePath(getTableName(), key, filePath);
                }
                imageListItems.get(position).setDownloading(false);
                context.runOnUiThread(() -> notifyDataSetChanged());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        imageDownloadTasks.add(task);
        task.execute();
        // Called after every start, but checkCompletion creates a poller only when none is active,
        // so concurrent downloads share one.
        checkCompletion();
    }

    // polls every second until all images are downloaded, then notifies the listener; it stops
    // without notifying once no download is running and some image is still not downloaded
    private void checkCompletion() {
        if (service == null || (service.isShutdown() && service.isTerminated())) {
            service = Executors.newSingleThreadScheduledExecutor();
            // The first check runs immediately, and later checks follow every second.
            service.scheduleAtFixedRate(() -> {
                if (isAllImagesDownloaded()) {
                    completionListener.downloadCompleted();
                    imageDownloadTasks.clear();
                    service.shutdown();
                } else if (!isAnyImageDownloading()) {
                    service.shutdown();
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    private void deleteImageFromList(int position) {
        // Only a "yes" in the dialog reaches deleteListener, which receives the bind-time
        // position. Removing the item is left to that listener.
        new AttachmentDeletionDialog(context, new YesNoListener() {
            @Override
            public void onYesClick() {
                if (deleteListener != null) {
                    deleteListener.onImageDelete(position);
                }
            }

            @Override
            public void onNoClick() {

            }
        }).showDialog();

    }

    private void openImagePreview(int position) {
        // The preview receives every item's file name, including items that are not downloaded,
        // plus the tapped index.
        ArrayList<String> imagePaths = getImagePaths();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imageList", imagePaths);
        bundle.putInt("position", position);
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.zoom_in, android.R.anim.fade_out);
    }

    private ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageListItem imageListItem : imageListItems) {
            paths.add(imageListItem.getFileName());
        }
        return paths;
    }

    @Override
    public int getItemCount() {
        return imageListItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply adapter positions.
        return position;
    }

    /**
     * Table where downloaded file paths are recorded. Subclasses can override this to target
     * another table.
     */
    protected String getTableName() {
        return "diaryfiles";
    }

    /**
     * Marks every undownloaded item before a single refresh at the end. Each call starts a task,
     * but only the first call creates the poller.
     */
    public void downloadAllImages() {
        for (int i = 0, size = imageListItems.size(); i < size; i++) {
            if (!imageListItems.get(i).isDownloaded()) {
                imageListItems.get(i).setDownloading(true);
                callImageDownloader(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The poller uses this to stop once nothing is in flight, even if some images failed to
     * download.
     */
    private boolean isAnyImageDownloading() {
        for (ImageListItem item : imageListItems) {
            if (item.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllImagesDownloaded() {
        // An empty list counts as fully downloaded, so a running poller would notify the listener
        // on its next check.
        if (imageListItems.size() == 0) {
            return true;
        }
        for (ImageListItem item : imageListItems) {
            if (!item.isDownloaded()) {
                return false;
            }
        }
        return true;
    }
}
