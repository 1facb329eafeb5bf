/*
 * Downloads one PDF on a background thread with ImageDownloadTask.downloadFile, after
 * ImageUtils.checkForSdCardFolder, and then hands the success flag and the same local path to the
 * listener on the UI thread.
 */
package au.com.pelnovan.async;

import android.os.AsyncTask;

import au.com.pelnovan.utils.ImageUtils;

/**
 * Downloads one PDF from its url into a local path and reports the result on the UI thread.
 */
public class PdfDownloadTask extends AsyncTask<Void, Void, Boolean> {

    public interface PdfDownloadListener {
        void onPdfDownloaded(boolean isDownloaded, String localFilePath);
    }

    private String url;
    private String localFilePath;
    private PdfDownloadListener listener;

    public PdfDownloadTask(String url, String localFilePath, PdfDownloadListener listener) {
        this.url = url;
        this.localFilePath = localFilePath;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ImageUtils.checkForSdCardFolder();
        return ImageDownloadTask.downloadFile(url, localFilePath);
    }

    @Override
    protected void onPostExecute(Boolean isDownloaded) {
        // A null listener is allowed; the result is then dropped.
        if (listener != null) {
            listener.onPdfDownloaded(isDownloaded, localFilePath);
        }
    }
}
