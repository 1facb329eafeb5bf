/*
 * Downloads the files referenced by local database rows into local storage in the background,
 * writes each saved path back to the database, and reports progress and completion to a
 * DocumentDownloadListener. The constructor used picks the mode: one row of a named table, the
 * client's own documents, or trips with their images, documents, vouchers and guides. Each file is
 * fetched with a synchronous HTTP client whose callbacks start the next download, so a whole run
 * is one chain of nested calls inside doInBackground. A partial wake lock is taken before the run
 * and released when it ends, and the listener then hears onComplete.
 */
package au.com.pelnovan.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import au.com.pelnovan.constants.StringConstants;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.DocumentDownloadListener;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.listitem.DownloadItem;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.listitem.NewFileDownloadUpdate;
import au.com.pelnovan.listitem.Notification;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.utils.ImageUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * Progress values are NewFileDownloadUpdate objects, which onProgressUpdate forwards to the
 * listener on the main thread.
 */
public class DocumentDownloadTask extends AsyncTask<Void, NewFileDownloadUpdate, Void> {

    private static final String TAG = "DocumentDownloadTask";

    private Context context;

    private DocumentDownloadListener listener;

    private PowerManager.WakeLock wakeLock;

    /**
     * Set only by the third constructor. When it is true and no single row is given, only the
     * client's own documents are fetched.
     */
    private boolean onlyMydocumentDownload;
    /**
     * The second constructor clears tripId when allTrips is true. A null tripId with allTrips
     * false therefore means upcoming trips.
     */
    private boolean allTrips;
    private String tripId;
    /**
     * Filled once in doInBackground and then read by index by every step of the trip chain.
     */
    private ArrayList<Trip> trips = new ArrayList<>();

    /**
     * Both must be non-null to select single-row mode, which takes precedence over every other
     * mode.
     */
    private String singleTableId = null;
    private String singleTableName = null;

    private SyncHttpClient httpClient;
    /**
     * retryCount is shared by all downloads. That works only because the synchronous client runs
     * one request at a time.
     */
    private int MAX_RETRY_COUNT = 1;
    private int retryCount = 0;

    public DocumentDownloadTask(Context context, String singleTableId, String singleTableName, DocumentDownloadListener listener) {

        this.context = context;
        this.listener = listener;
        this.singleTableId = singleTableId;
        this.singleTableName = singleTableName;
        createHttpClient();
    }

    public DocumentDownloadTask(Context context, String tripId, boolean allTrips, DocumentDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.tripId = tripId;
        this.allTrips = allTrips;
        if (allTrips) this.tripId = null;
        createHttpClient();
    }

    public DocumentDownloadTask(Context context, boolean onlyMydocumentDownload, DocumentDownloadListener listener) {

        this.onlyMydocumentDownload = onlyMydocumentDownload;
        this.context = context;
        this.listener = listener;
        createHttpClient();
    }

    private void createHttpClient() {

        // SyncHttpClient runs each request on the calling thread and returns after its handler has
        // finished, so each download completes before the chain can move on.
        httpClient = new SyncHttpClient();
        // Timeouts are in milliseconds: 10 s to connect and 20 s to wait for a response.
        httpClient.setConnectTimeout(10000);
        httpClient.setResponseTimeout(20000);
        // With URL encoding off, stored URLs are sent as they are instead of having their
        // characters escaped a second time.
        httpClient.setURLEncodingEnabled(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // taking CPU lock to avoid CPU from sleeping
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire(3 * 60 * 1000L /*3 minutes*/);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Runs before any download, since every local path below starts with ImageUtils.BASE_PATH.
        ImageUtils.checkForSdCardFolder();

        if (singleTableId != null && singleTableName != null) {

            downloadSingleDocument();
        } else if (onlyMydocumentDownload) {

            downloadMyDocuments();
        } else {

            // Picks the trip source: one trip by id, every trip, or only upcoming trips. With a
            // tripId given, the list holds just that one trip.
            if (tripId == null) {
                if (allTrips)
                    trips.addAll(DBWrapper.getAllTrips());
                else
                    trips.addAll(DBWrapper.getUpcomingTrips());
            } else {
                trips.add(DBWrapper.getTrip(tripId));
            }

            // Runs for one trip or for all trips fetch trip images first, and downloadTripImage
            // hands over to processTrip(0) after the last one. An upcoming-trips run starts at
            // processTrip directly. An empty trip list ends the run here.
            if (allTrips || this.tripId != null) {
                if (!trips.isEmpty()) downloadTripImage(0);
            } else {
                if (!trips.isEmpty()) processTrip(0);
            }
        }

        return null;
    }

    private void downloadSingleDocument() {

        try {

            final String LOCAL_FILE_PATH;
            final String S3_URL;

            // Table names match case-insensitively, so "Vouchers" uses the voucher lookup. Any
            // other name gives a null URL, and the method then returns without downloading or
            // reporting anything.
            if (singleTableName.equalsIgnoreCase("documents")) {

                Document document = DBWrapper.getDocumentById(singleTableId);

                S3_URL = document.getS3DocumentUrl();
                LOCAL_FILE_PATH = ImageUtils.BASE_PATH + document.getFileName();
            } else if (singleTableName.equalsIgnoreCase("vouchers")) {

                Document voucher = DBWrapper.getVoucherById(singleTableId);

                S3_URL = voucher.getS3DocumentUrl();
                LOCAL_FILE_PATH = ImageUtils.BASE_PATH + voucher.getFileName();
            } else if (singleTableName.equalsIgnoreCase("guides")) {

                Guide guide = DBWrapper.getGuideById(singleTableId);
                S3_URL = guide.getS3GuideUrl();
                LOCAL_FILE_PATH = ImageUtils.BASE_PATH + guide.getFileName();
            } else {
                S3_URL = null;
                LOCAL_FILE_PATH = null;
            }

            // A row with no URL is left as it is, and its download status does not change.
            if (S3_URL == null || S3_URL.isEmpty()) return;

            downloadFile(S3_URL, LOCAL_FILE_PATH, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {

                        // singleTableName is passed through as the table to update, so it is
                        // always one of the three names matched above.
                        DBWrapper.updateDownloadStatus(singleTableName, LOCAL_FILE_PATH, singleTableId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    listener.onError(throwable);
                }

                // Single-row mode publishes no progress, so the listener gets only an error or the
                // final onComplete.
                @Override
                public void onUpdate(int percent) {
                }
            });
        } catch (Exception e) {
            // Catches failures in the lookups, such as a missing row, and reports them. The task
            // still ends normally and onPostExecute still calls onComplete.
            e.printStackTrace();
            listener.onError(e);
        }
    }

    @Override
    protected void onProgressUpdate(NewFileDownloadUpdate... values) {
        super.onProgressUpdate(values);

        // Only the first value is forwarded, since every publishProgress call in this class passes
        // exactly one update.
        if (listener != null) listener.onUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Releasing a timed wake lock that has already expired throws. The try/finally makes sure
        // the listener still hears completion.
        try {

            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (listener != null) listener.onComplete();
        }
    }
    // download trip image from s3
    private void downloadTripImage(final int index) {

        // Walks the trips by index. Every path moves on to index + 1, whether the image was
        // skipped, saved or failed, so one bad image never stops the run. Past the last trip, the
        // document phase starts at processTrip(0).
        Log.d(TAG, "downloadTripImage: " + index);

        if (index >= trips.size()) {
            processTrip(0);
        } else {

            final Trip trip = trips.get(index);

            if (trip.isImageDownloaded()) {
                downloadTripImage(index + 1);
                return;
            }

            final String s3ImageUrl = trip.getS3ImageUrl();
            final String tripImageLocalPath = ImageUtils.BASE_PATH + trip.getTripImageName();

            // An empty URL is treated like an image already downloaded and is skipped.
            if (s3ImageUrl.isEmpty())
                downloadTripImage(index + 1);
            else {
                downloadFile(s3ImageUrl, tripImageLocalPath, new DownloadListener() {
                    @Override
                    public void onComplete() {

                        try {
                            DBWrapper.updateTripImage(trip.getTripId(), tripImageLocalPath);
                            downloadTripImage(index + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            downloadTripImage(index + 1);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        downloadTripImage(index + 1);
                    }

                    @Override
                    public void onUpdate(int percent) {
                        // Trip image progress is sent as a fixed label, with no file counts or
                        // percent.
                        publishProgress(new NewFileDownloadUpdate("Processing trips"));
                    }
                });
            }
        }
    }

    private void processTrip(int i) {

        ArrayList<Document> documents = new ArrayList<>();
        int tripSize = trips.size();
        System.out.println("DocumentDownloadTask.processTrip trip size" + trips.size());

        // Past the last trip, the run switches to the client's own documents, which is the last
        // phase of a trip run.
        if (i >= trips.size()) {
            downloadMyDocuments();
        } else {

            Trip trip = trips.get(i);


            // Every stored notification of the trip is flagged as not deleted locally before the
            // trip's files are handled.
            ArrayList<Notification> notificationList = DBWrapper.getNotificationList(context, trip.getTripId());

            for (Notification notification : notificationList) {
                DBWrapper.markNotificationDeletedLocally(notification.getNotificationId(), false);
            }

            try {
                // If this lookup throws, documents stays the empty list created above.
                documents = DBWrapper.getImportantDocuments(trip.getTripId());
                System.out.println("DocumentDownloadTask.processTrip >>>> " + documents.size());
            } catch (Exception e) {
                e.printStackTrace();
            }



            // if trip is not synced with server then start with its documents
            if (!trip.isSynced()) {
                // An unsynced trip goes through its documents, then vouchers, then guides. The
                // guide walk then calls processTrip(i + 1).
                downloadDocuments(i);
            } else {

                    // When GUIDE_CHECK is "guide", a synced trip fetches only its guides.
                    // Otherwise the empty and non-empty branches do the same thing: a run with one
                    // trip fetches the guides of trip 0, and a run with several trips moves to the
                    // next trip without downloading anything. If documents is null, no branch runs
                    // and nothing further is started.
                    if (!(StringConstants.GUIDE_CHECK.isEmpty()) && StringConstants.GUIDE_CHECK.equalsIgnoreCase("guide")){
                        downloadGuides(i);
                    }else if (documents !=null && documents.size() == 0) {

                        if(tripSize ==1) {
                            downloadGuides(0);
                        } else if(tripSize >1) {
                            processTrip(i + 1);
                        }

                    } else if (documents !=null && documents.size() > 0) {

                        if(tripSize ==1) {
                            downloadGuides(0);
                        }  else if(tripSize >1) {
                            processTrip(i + 1);
                        }
                    }


            }
        }
    }

    /**
     * The download list is filled through its argument, and its items are fetched in order. After
     * the last item nothing further starts, so trip runs and my-documents runs normally finish
     * here.
     */
    private void downloadMyDocuments() {

        ArrayList<DownloadItem> myDocumentFiles = new ArrayList<>();
        DBWrapper.getClientDocumentDownloadList(myDocumentFiles);
        downloadMyDocument(myDocumentFiles, 0);
    }

    private void downloadMyGuides() {
        ArrayList<DownloadItem> myDocumentFiles = new ArrayList<>();
        downloadMyGuides(myDocumentFiles, 0);
    }

    /**
     * After a success, a failed database update or a download error alike, the next item starts,
     * so one failure never stops the rest.
     */
    private void downloadMyDocument(final ArrayList<DownloadItem> items, final int myDocumentIndex) {

        if (myDocumentIndex < items.size()) {

            final DownloadItem item = items.get(myDocumentIndex);
            final String localFilePath = ImageUtils.BASE_PATH + item.getFileName();
            downloadFile(item.getS3Url(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        // Each saved path is stored in the mydocumentfiles table under the item's
                        // primary key.
                        DBWrapper.updateLocalFilePath("mydocumentfiles", item.getPrimaryKey(), localFilePath);
                        downloadMyDocument(items, myDocumentIndex + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadMyDocument(items, myDocumentIndex + 1);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    downloadMyDocument(items, myDocumentIndex + 1);
                }

                @Override
                public void onUpdate(int percent) {
                    // Percents of zero or below are reported as 0. The counter is 1-based, so the
                    // first of three items shows as 1 of 3.
                    publishProgress(new NewFileDownloadUpdate("", "My Documents", items.size(),
                            myDocumentIndex + 1, percent <= 0 ? 0 : percent));
                }
            });
        }
    }

    private void downloadMyGuides(final ArrayList<DownloadItem> items, final int myDocumentIndex) {

        if (myDocumentIndex < items.size()) {

            final DownloadItem item = items.get(myDocumentIndex);
            final String localFilePath = ImageUtils.BASE_PATH + item.getFileName();
            downloadFile(item.getS3Url(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        DBWrapper.updateLocalFilePath("guides", item.getPrimaryKey(), localFilePath);
                        downloadMyGuides(items, myDocumentIndex + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadMyGuides(items, myDocumentIndex + 1);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    downloadMyGuides(items, myDocumentIndex + 1);
                }

                @Override
                public void onUpdate(int percent) {
                    publishProgress(new NewFileDownloadUpdate("", "My Guides", items.size(), myDocumentIndex + 1, percent));
                }
            });
        }
    }

    /**
     * If the document lookup throws, the error is only logged and no later step is started.
     */
    private void downloadDocuments(final int i) {

        final Trip trip = trips.get(i);
        try {
            ArrayList<Document> documents = DBWrapper.getImportantDocuments(trip.getTripId());
            downloadDocumentsForTrip(documents, i, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the trip's documents, skips those already downloaded, and then moves on to the same
     * trip's vouchers. A download error skips to the next document.
     */
    private void downloadDocumentsForTrip(final ArrayList<Document> documents, final int tripIndex, final int documentIndex) {
        if (documentIndex >= documents.size()) {
            downloadVouchers(tripIndex);
        } else {

            final Trip trip = trips.get(tripIndex);
            final Document document = documents.get(documentIndex);

            if (document.isDownloaded()) {
                downloadDocumentsForTrip(documents, tripIndex, documentIndex + 1);
                return;
            }

            final String localFilePath = ImageUtils.BASE_PATH + document.getFileName();
            downloadFile(document.getS3DocumentUrl(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        // The row is marked by document id with the saved path before the next
                        // document starts.
                        DBWrapper.updateDownloadStatus("documents", localFilePath, document.getDocumentId());
                        downloadDocumentsForTrip(documents, tripIndex, documentIndex + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    downloadDocumentsForTrip(documents, tripIndex, documentIndex + 1);
                }

                @Override
                public void onUpdate(int percent) {

                    // Each update carries the trip name, the category label, the total count, the
                    // 1-based position and the current file's percent.
                    publishProgress(new NewFileDownloadUpdate(trip.getTripName(), "Documents",
                            documents.size(), documentIndex + 1, percent));
                }
            });

        }
    }

    private void downloadVouchers(final int i) {

        final Trip trip = trips.get(i);
        try {
            ArrayList<Document> voucherList = DBWrapper.getVoucherList(trip.getTripId());
            // Vouchers are walked the same way as documents. The walk ends by starting the trip's
            // guides.
            downloadVouchersForTrips(voucherList, i, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadVouchersForTrips(final ArrayList<Document> vouchers, final int tripIndex, final int voucherIndex) {

        if (voucherIndex >= vouchers.size()) {
            downloadGuides(tripIndex);
        } else {

            final Trip trip = trips.get(tripIndex);
            final Document voucher = vouchers.get(voucherIndex);

            if (voucher.isDownloaded()) {
                downloadVouchersForTrips(vouchers, tripIndex, voucherIndex + 1);
                return;
            }

            final String localFilePath = ImageUtils.BASE_PATH + voucher.getFileName();
            // Unlike documents, a voucher download error goes to the listener and the chain stops,
            // so no later vouchers, guides or trips are fetched.
            downloadFile(voucher.getS3DocumentUrl(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        DBWrapper.updateDownloadStatus("vouchers", localFilePath, voucher.getDocumentId());
                        downloadVouchersForTrips(vouchers, tripIndex, voucherIndex + 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadVouchersForTrips(vouchers, tripIndex, voucherIndex + 1);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    listener.onError(throwable);
                }

                @Override
                public void onUpdate(int percent) {
                    publishProgress(new NewFileDownloadUpdate(trip.getTripName(), "Voucher", vouchers.size(),
                            voucherIndex + 1, percent));
                }
            });

        }
    }

    private void downloadGuides1(final int i) {

        final Trip trip = trips.get(i);

        try {
            ArrayList<Guide> guides = DBWrapper.getGuideDocumentList(trip.getTripId());
            downloadGuidesForTrips1(guides, i, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadGuidesForTrips1(final ArrayList<Guide> guides, final int tripIndex, final int guideIndex) {

        if (guideIndex < guides.size()) {
            processTrip(tripIndex + 1);
        } else {

            final Trip trip = trips.get(tripIndex);

            final Guide guide = guides.get(guideIndex);

            if (guide.isDownloaded()) {
                downloadGuidesForTrips1(guides, tripIndex, guideIndex + 1);
                return;
            }

            final String localFilePath = ImageUtils.BASE_PATH + guide.getFileName();
            downloadFile(guide.getS3GuideUrl(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        DBWrapper.updateDownloadStatus("guides", localFilePath, guide.getGuideId());
                        downloadGuidesForTrips1(guides, tripIndex, guideIndex + 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadGuidesForTrips1(guides, tripIndex, guideIndex + 1);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    listener.onError(throwable);
                }

                @Override
                public void onUpdate(int percent) {

                    publishProgress(new NewFileDownloadUpdate(trip.getTripName(), "Guide",
                            guides.size(), guideIndex + 1, percent));
                }
            });
        }
    }

    /**
     * Loads the trip's guides and walks them. The walk ends by calling processTrip for the next
     * trip, which is how the trip loop moves forward.
     */
    private void downloadGuides(final int i) {

        final Trip trip = trips.get(i);
        try {
            ArrayList<Guide> guides = DBWrapper.getGuideDocumentList(trip.getTripId());
            downloadGuidesForTrips(guides, i, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadGuidesForTrips(final ArrayList<Guide> guides, final int tripIndex, final int guideIndex) {

         if (guideIndex >= guides.size()) {
            // Reaching the end of the guides is the only place where processTrip is advanced for
            // an unsynced trip.
            processTrip(tripIndex + 1);
        } else {

            final Trip trip = trips.get(tripIndex);

            final Guide guide = guides.get(guideIndex);

            if (guide.isDownloaded()) {
                downloadGuidesForTrips(guides, tripIndex, guideIndex + 1);
                return;
            }

            final String localFilePath = ImageUtils.BASE_PATH + guide.getFileName();
            downloadFile(guide.getS3GuideUrl(), localFilePath, new DownloadListener() {
                @Override
                public void onComplete() {

                    try {
                        DBWrapper.updateDownloadStatus("guides", localFilePath, guide.getGuideId());
                        downloadGuidesForTrips(guides, tripIndex, guideIndex + 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadGuidesForTrips(guides, tripIndex, guideIndex + 1);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    // A guide download error goes to the listener and no later trip is processed.
                    listener.onError(throwable);
                }

                @Override
                public void onUpdate(int percent) {

                    publishProgress(new NewFileDownloadUpdate(trip.getTripName(), "Guide",
                            guides.size(), guideIndex + 1, percent));
                }
            });
        }
    }

    /**
     * Downloads one file to localPath and reports the result through downloadListener. Because the
     * client is synchronous, the listener's callbacks have already run by the time this returns.
     */
    private void downloadFile(final String url, final String localPath, final DownloadListener downloadListener) {

        Log.d(TAG, "downloadFile: URL: " + url);
        Log.d(TAG, "downloadFile: LOCAL_PATH: " + localPath);

        File file = new File(localPath);

        // Any earlier copy is removed so the new download starts from an empty file.
        if (file.exists()) {
            System.out.println(file.delete());
        }

        // The handler flags mean no appending, no renaming of an existing target, and callbacks on
        // the thread making the request, so every listener call below runs inside doInBackground.
        httpClient.get(url, new FileAsyncHttpResponseHandler(file, false, false, true) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                System.out.println("STATUS CODE: " + statusCode);
                System.out.println("RETRY COUNT: " + retryCount);

                // A 404 or 403 is treated as final. Any partial file is deleted and the caller's
                // onComplete runs, so the chain moves on just as after a success.
                if (statusCode == 404 || statusCode == 403) {

                    File deleteFile = new File(localPath);

                    if (deleteFile.exists()) {
                        System.out.println(deleteFile.delete());
                    }

                    downloadListener.onComplete();

                } else {
                    // With MAX_RETRY_COUNT at 1, the first failure raises retryCount from 0 to 1,
                    // which equals the limit. The count resets to 0 and the error is reported
                    // without requesting the file again.
                    retryCount++;
                    if (retryCount == MAX_RETRY_COUNT) {
                        retryCount = 0;
                        if (downloadListener != null)
                            downloadListener.onError(throwable);
                    } else {
                        downloadFile(url, localPath, downloadListener);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                // Resetting the count here means the next file starts with no failures counted
                // against it.
                retryCount = 0;
                if (downloadListener != null) downloadListener.onComplete();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // For example, 512 of 2048 bytes gives 0.25 × 100, which rounds to 25.
                int percent = Math.round((bytesWritten * 1.0f / totalSize * 1.0f) * 100f);
                if (downloadListener != null) downloadListener.onUpdate(percent);
            }
        });
    }

    /**
     * Callbacks for one file: onComplete after a success or a 404/403, onError once the retry
     * limit is reached, and onUpdate with whole-number percents as bytes arrive.
     */
    private interface DownloadListener {

        void onComplete();

        void onError(Throwable throwable);

        void onUpdate(int percent);
    }

}
