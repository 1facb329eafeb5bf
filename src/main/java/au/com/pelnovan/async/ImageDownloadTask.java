/*
 * doInBackground picks the url and the local file name, then downloadFile runs a blocking GET into
 * that file on the task's worker thread. onPostExecute then passes the outcome, the item's file id
 * and the path to the listener on the UI thread. The path is held in a field because it is chosen
 * in the background and reported afterwards.
 */
package au.com.pelnovan.async;

import android.content.Context;
import android.os.AsyncTask;

import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.utils.ImageUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Downloads one diary / my-document file into ImageUtils.BASE_PATH and reports the local path
 * with the item's local file id as key, on the UI thread.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {

    public interface ImageDownloadListener {
        void onDownloadFinished(boolean isDownloaded, String key, String filePath);
    }

    private ImageListItem item;
    private Context context;
    private ImageDownloadListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private String localFilePath;

    /**
     * The table name is the caller's: it stores the reported path there.
     */
    public ImageDownloadTask(String tableName, ImageListItem item, Context context, ImageDownloadListener listener) {
        this.item = item;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ImageUtils.checkForSdCardFolder();
        // The S3 url is the download url; without one the file is asked for by its server path,
        // as the download lists of DBWrapper do.
        String url = item.getS3FileUrl();
        if (url == null || url.isEmpty()) {
            url = "https://travelapp.example/api/index.php/apiv2/users/" + item.getFileServerPath();
        }
        String fileName = item.getOnlyFileName();
        // An item without a file name of its own gets a new one from ImageUtils, so the download
        // always has a target file.
        if (fileName == null || fileName.isEmpty()) {
            fileName = ImageUtils.getNewFileName(context);
        }
        // BASE_PATH is joined straight to the name; no separator is added here.
        localFilePath = ImageUtils.BASE_PATH + fileName;
        return downloadFile(url, localFilePath);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        if (listener != null) {
            listener.onDownloadFinished(isDownloaded, item.getFileId(), localFilePath);
        }
    }

    /**
     * Blocking GET of url into localPath (10 s connect / 20 s response, url used as given). A
     * failed or refused download leaves no file behind and returns false.
     */
    static boolean downloadFile(String url, String localPath) {
        // A one-element array, because the handler's callbacks can only write into the contents of
        // a captured effectively-final variable.
        final boolean[] isDownloaded = new boolean[1];
        File file = new File(localPath);
        if (file.exists()) {
            // Any earlier file at the path is removed first, so a failed download cannot leave an
            // old file looking like the new one.
            file.delete();
        }
        SyncHttpClient httpClient = new SyncHttpClient();
        httpClient.setConnectTimeout(10000);
        httpClient.setResponseTimeout(20000);
        httpClient.setURLEncodingEnabled(false);
        // usePoolThread: a worker thread has no looper, which loopj's default handler requires.
        httpClient.get(url, new FileAsyncHttpResponseHandler(file, false, false, true) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.println("Download failed (" + statusCode + "): " + url);
                // The handler may have written part of the body before it failed; deleting it
                // keeps the rule that a failure leaves no file.
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                isDownloaded[0] = true;
            }
        });
        // SyncHttpClient returns only after a callback has run, so the flag is settled here; it
        // stays false unless onSuccess ran.
        return isDownloaded[0];
    }
}
