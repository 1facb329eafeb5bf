/*
 * Renders at most pageCount pages of a PDF in the background with PdfRenderer, one page at a time.
 * Each page becomes a white-backed bitmap 200 pixels wide, is written as an 80-quality JPEG, and
 * its 0-based index is then published. The listener hears each index through thumbnailProgress,
 * and hears thumbnailCreated once the loop ends or fails.
 */
package au.com.pelnovan.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import au.com.pelnovan.interfaces.ThumbnailJobListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders the pages of a PDF to small JPEGs named "<pdf file name><0-based page>.jpg" in the
 * app's external files directory, as the document viewers read them. Each page is reported
 * through thumbnailProgress and the end through thumbnailCreated, both on the UI thread.
 */
public class ThumbnailCreationTask extends AsyncTask<Void, Integer, Void> {

    private static final int THUMBNAIL_WIDTH = 200;

    private Context context;
    private ThumbnailJobListener listener;
    private File pdfFile;
    private int pageCount;

    public ThumbnailCreationTask(Context context, ThumbnailJobListener listener, File pdfFile, int pageCount) {
        this.context = context;
        this.listener = listener;
        this.pdfFile = pdfFile;
        this.pageCount = pageCount;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String directory = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            // The caller's pageCount is capped by the real page count, so openPage never gets an
            // index past the end of the document.
            int pages = Math.min(pageCount, renderer.getPageCount());
            for (int i = 0; i < pages; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Integer division keeps the page's aspect ratio: a 612 by 792 page gives 200 *
                // 792 / 612 = 258. Math.max keeps the height at 1 pixel or more for a very wide
                // page, where the quotient would be 0.
                Bitmap bitmap = Bitmap.createBitmap(THUMBNAIL_WIDTH,
                        Math.max(1, THUMBNAIL_WIDTH * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                // Pages are transparent where nothing is drawn; JPEG needs a white ground.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so the page is closed before
                // the next openPage.
                page.close();
                // For "trip.pdf" and page 0 this writes "trip.pdf0.jpg", replacing any existing
                // file of that name.
                try (FileOutputStream outputStream = new FileOutputStream(directory + pdfFile.getName() + i + ".jpg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                }
                bitmap.recycle();
                publishProgress(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.thumbnailProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        listener.thumbnailCreated();
    }
}
