/*
 * Pulls trips, messages, notifications, documents, useful links and web check-in links from the
 * backend and stores them in the local database through DBWrapper, while driving a progress HUD.
 * Each public entry point posts an HTTP request. Its success callback hands the JSON to an
 * AsyncTask that parses it on a worker thread and then, through InternalSyncListener, starts the
 * next request. A full sync therefore runs as a chain: trips, messages, my documents, useful
 * links, web check-in, currency data and finally file downloads. Instance fields carry state
 * between steps: isCancelled only keeps the HUD from reopening, while singleTripSyncId,
 * downloadAllTrips and isOnlyMyDocuments are set by the entry points and read at the end by
 * runFileDownloaderThread.
 */
package au.com.pelnovan.sync;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import au.com.pelnovan.R;
import au.com.pelnovan.WeatherModel.WeatherJsonModel;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.async.DocumentDownloadTask;
import au.com.pelnovan.async.TripImageDownloadTask;
import au.com.pelnovan.constants.StringConstants;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.db.MyDBHelper;
import au.com.pelnovan.fragments.CurrencyFragment;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.DocumentDownloadListener;
import au.com.pelnovan.interfaces.SyncCancelListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.interfaces.TripImageDownloadListener;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.listitem.NewFileDownloadUpdate;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.progresshud.TripProgressHud;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.webservice.MyAsyncHttpClient;
import au.com.pelnovan.webservice.MySyncHttpClient;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class SyncManager {
    // Created in init only when syncOnly is false and the activity is an ActivityBase, otherwise
    // null. Of the sync methods, only syncAllArchiveTrips checks it for null before use; the
    // others call it directly.
    private TripProgressHud newTripProgressHud;
    // Set from the downloadTripImages argument of syncAllTrips and syncAllArchiveTrips, and set to
    // false by syncSingleTrip. runFileDownloaderThread passes it to DocumentDownloadTask and
    // starts TripImageDownloadTask only while it is false.
    public boolean downloadAllTrips;
    // Handed unchanged to TripImageDownloadTask in runFileDownloaderThread; it stays null until
    // setTripImageDownloadListener is called.
    private TripImageDownloadListener tripImageDownloadListener;
    // Trip id from the most recent syncSingleTrip call. It is kept after that call and passed with
    // downloadAllTrips to the trip-scoped DocumentDownloadTask.
    private String singleTripSyncId;
    // Written by the HUD's cancel callback and reset to false when a trip sync starts its request.
    // The onApiStart handlers that read it use it only to decide whether to show the HUD; requests
    // and tasks already under way keep running.
    private boolean isCancelled = false;
    // Cached in init; used for the generic error string when a single trip's reply cannot be
    // processed.
    private Resources resources;
    // Serves as the HTTP client context, the target of runOnUiThread, the toast host and the
    // context for the download tasks.
    private AppCompatActivity baseActivity;
    // Notified with syncCompleted at the end of the download step, after notification sync, or
    // after a single-trip error toast is dismissed. It may be null, and each of those uses checks
    // for that.
    private SyncListener syncListener;
    // Written by syncMyDocuments from its argument. When true, runFileDownloaderThread builds the
    // documents-only DocumentDownloadTask instead of the trip-scoped one.
    private boolean isOnlyMyDocuments = false;

    // Same as passing syncOnly false, so a HUD is created whenever the activity is an
    // ActivityBase.
    public SyncManager(AppCompatActivity baseActivity) {
        init(baseActivity, false);
    }

    // With syncOnly true no HUD is made. loginSync and syncAllArchiveTrips then still run, because
    // neither touches a null HUD, while the other sync methods call the HUD directly.
    public SyncManager(AppCompatActivity baseActivity, boolean syncOnly) {
        init(baseActivity, syncOnly);
    }

    // Shared by both constructors. Because of the instanceof check, an AppCompatActivity that is
    // not an ActivityBase also gets no HUD, even when syncOnly is false.
    private void init(AppCompatActivity baseActivity, boolean syncOnly) {
        this.baseActivity = baseActivity;
        resources = baseActivity.getResources();
        if (!syncOnly && baseActivity instanceof ActivityBase) {
            newTripProgressHud = new TripProgressHud(baseActivity, onSyncCancelled());
        }
    }

    // The cancel callback given to the HUD only copies its flag into isCancelled on this instance.
    // Later steps use the flag to avoid reopening the HUD; nothing here stops a request or task.
    private SyncCancelListener onSyncCancelled() {
        return new SyncCancelListener() {
            @Override
            public void onCancel(boolean isCancelled) {
                SyncManager.this.isCancelled = isCancelled;
            }
        };
    }

    // Replaces any earlier listener; passing null means the end-of-sync steps notify nobody.
    public void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    // Login path: runs LoginSyncClass, which fetches every trip in the background, stores them and
    // then calls the listener. This path uses no HUD.
    public void loginSync(LoginSyncListener syncListener) {
        LoginSyncClass syncClass = new LoginSyncClass(syncListener);
        syncClass.execute();
    }

    // Runs TripImageDownloader. The listener's onSynced is called on the main thread once every
    // trip has been tried, whether or not a download failed.
    private void downloadTripImages(InternalSyncListener syncListener) {
        TripImageDownloader downloader = new TripImageDownloader(syncListener);
        downloader.execute();
    }

    // Syncs an active trip: isArchived is "0" and there is no listener, so a failure ends in an
    // error toast and syncListener.syncCompleted once that toast is dismissed.
    public void syncSingleTrip(String tripId, boolean showProgress) {
        syncSingleTrip(tripId, "0",showProgress,null);
    }

    // The archive flag given here is used only if the trip is not stored yet; a stored trip keeps
    // the value from DBWrapper.getIsArchived inside processSingleTripData.
    public void syncArchivedSingleTrip(String tripId,String isArchived, boolean showProgress) {
        syncSingleTrip(tripId, isArchived,showProgress,null);
    }

    // Fetches one trip and stores it through SingleTripSyncClass, then goes on into
    // syncMyDocuments(false) and the rest of the chain. It sets downloadAllTrips to false and
    // records singleTripSyncId, so the final download step targets this trip and also starts
    // TripImageDownloadTask. A non-null listener hears onSynced before the chain continues, or
    // onError in place of the toast.
    public void syncSingleTrip(String tripId,String isArchived, final boolean showProgress, final InternalSyncListener listener) {
        // Clears an earlier cancel so this sync can show the HUD again.
        isCancelled = false;
        downloadAllTrips = false;
        singleTripSyncId = tripId;
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyid", SessionManager.getCompanyId());
        requestParams.put("userid", SessionManager.getUserId());
        requestParams.put("tripid", tripId);

        Log.d("IDS:","CID:"+SessionManager.getCompanyId()+", UID:"+SessionManager.getUserId()+", tripId:"+tripId);
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/getsingletripdata", requestParams, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                // The HUD is shown only when the caller asked for progress and has not cancelled.
                // The isShowing check avoids opening it a second time when an earlier step left it
                // open; the first update carries an empty message.
                if (showProgress && !isCancelled) {
                    if (!newTripProgressHud.isShowing()) {
                        newTripProgressHud.showProgress();
                        newTripProgressHud.updateProgress(new NewFileDownloadUpdate(""));
                    }
                }

            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    // onSynced comes from onPostExecute on the main thread, and only when
                    // processing did not fail (see SingleTripSyncClass).
                    new SingleTripSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // The caller's listener is told first; the document sync below starts
                            // regardless of what it does.
                            if (listener != null) listener.onSynced();
                            // false means the chain continues through useful links, web check-in
                            // and currency data before files are downloaded.
                            syncMyDocuments(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            // onError is delivered from doInBackground on the worker thread, so
                            // the HUD and error handling are posted to the UI thread.
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    newTripProgressHud.dismissProgress();
                                    // A reply that cannot be read fails as a refused request does.
                                    onApiFail(resources.getString(R.string.something_is_not_working));
                                }
                            });
                        }
                    },isArchived).execute(response);
                } catch (Exception e) {
                    // This catch covers building or starting the task. It only logs and closes the
                    // HUD, so neither listener is told.
                    e.printStackTrace();
                    newTripProgressHud.dismissProgress();
                }
            }

            @Override
            public void onApiFail(String errorMessage) {

                try {
                    // The HUD may already be closed, for example when showProgress was false, so
                    // it is dismissed only if showing.
                    if (newTripProgressHud.isShowing()) {
                        newTripProgressHud.dismissProgress();
                    }
                    // A caller-supplied listener takes over error reporting: no toast is shown and
                    // syncListener is not called on this path.
                    if (listener != null) {
                        listener.onError(new Exception(errorMessage));
                        return;
                    }
                    // Without a listener, the sync listener is told only after the error toast is
                    // dismissed.
                    ToastHelper.showError(baseActivity, errorMessage, new ToastListener() {
                        @Override
                        public void toastShown() {
                        }

                        @Override
                        public void toastDismissed() {
                            if (syncListener != null) {
                                syncListener.syncCompleted();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A throw from the HUD, the listener or the toast is only logged, and the flow
                    // ends here without further callbacks.
                    e.printStackTrace();
                }
            }
        });

    }

    // Full trip sync. With downloadTripImages true it fetches the "all" tab and stores every trip
    // through TripSyncClass; with false it skips the fetch. In both cases proceed decides between
    // going on with syncMessages and just closing the HUD. For example, syncAllTrips(true, true,
    // true) fetches and stores trips, then runs messages, my documents, links, check-in and
    // currency data, and ends with file downloads but without TripImageDownloadTask, because
    // downloadAllTrips is true.
    public void syncAllTrips(final boolean showProgress, final boolean proceed, boolean downloadTripImages) {
        // This value lasts past this call and later decides whether runFileDownloaderThread starts
        // TripImageDownloadTask.
        downloadAllTrips = downloadTripImages;
        if (downloadTripImages) {
            isCancelled = false;
            RequestParams requestParams = new RequestParams();
            requestParams.put("companyid", SessionManager.getCompanyId());
            requestParams.put("userid", SessionManager.getUserId());
            requestParams.put("tab", "all");
            MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/getusertrips", requestParams, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                    // Same HUD rule as the single-trip sync, with a search message as the first
                    // update.
                    if (showProgress && !isCancelled) {
                        if (!newTripProgressHud.isShowing()) {
                            newTripProgressHud.showProgress();
                            newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Searching for Trips"));
                        }
                    }

                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    System.out.println("SyncManager.onApiSuccess all trips" + response.toString());
                    // "0" means trips not yet stored are saved as not archived; stored trips keep
                    // their own flag.
                    new TripSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // TripSyncClass calls onSynced after an error too, so a partly failed
                            // trip import still continues into messages when proceed is true.
                            if (proceed) {
                                syncMessages();
                            } else {
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        newTripProgressHud.dismissProgress();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // On a processing error only the HUD is closed, with no toast.
                            // onSynced still follows, and with proceed the next step's onApiStart
                            // may open the HUD again.
                            e.printStackTrace();
                            baseActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    newTripProgressHud.dismissProgress();
                                }
                            });
                        }
                    },"0").execute(response);
                }

                @Override
                public void onApiFail(String errorMessage) {
                    // A failed fetch stops the chain here: the HUD closes, a toast shows the
                    // server's message, and syncListener is not told.
                    if (newTripProgressHud.isShowing()) {
                        newTripProgressHud.dismissProgress();
                    }
                    ToastHelper.showError(baseActivity, errorMessage);

                }
            });
        } else {
            // No fetch: go straight to messages, or close the HUD on the UI thread.
            if (proceed) {
                syncMessages();
            } else {
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        newTripProgressHud.dismissProgress();
                    }
                });
            }
        }
    }

    // Archive-tab variant: trips not yet stored are saved with archive flag "1", and the chain
    // does not go on to messages or downloads. When fetching, the syncListener parameter (not the
    // field) receives syncCompleted after processing or after a failed request, so it must not be
    // null. Every HUD use is null-checked, so this also works on an instance built with syncOnly
    // true.
    public void syncAllArchiveTrips( boolean downloadTripImages, SyncListener syncListener) {
        downloadAllTrips = downloadTripImages;

        if (downloadTripImages) {
            isCancelled = false;

            RequestParams requestParams = new RequestParams();
            requestParams.put("companyid", SessionManager.getCompanyId());
            requestParams.put("userid", SessionManager.getUserId());
            requestParams.put("tab", "archive");
            MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/getusertrips", requestParams, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                    // Unlike the other steps, this one shows the HUD without checking isCancelled.
                    if (newTripProgressHud!=null && !newTripProgressHud.isShowing()) {
                        newTripProgressHud.showProgress();
                        newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Searching for Archive Trips"));
                    }

                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    System.out.println("SyncManager.onApiSuccess archive trips" + response.toString());
                    new TripSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // onSynced runs on the main thread, so the HUD is closed directly.
                            if (newTripProgressHud!=null)
                                newTripProgressHud.dismissProgress();
                            syncListener.syncCompleted();
                        }

                        @Override
                        public void onError(Exception e) {
                            // Processing errors are logged and the caller is still told that the
                            // sync completed.
                            e.printStackTrace();
                            if (newTripProgressHud!=null)
                                newTripProgressHud.dismissProgress();
                            syncListener.syncCompleted();
                        }
                    }, "1").execute(response);
                }

                @Override
                public void onApiFail(String errorMessage) {

                    // Both null and not-showing are checked before closing.
                    if (newTripProgressHud!=null && newTripProgressHud.isShowing()) {
                        newTripProgressHud.dismissProgress();
                    }
                    ToastHelper.showError(baseActivity, errorMessage);
                    syncListener.syncCompleted();

                }
            });
        } else {
            // Without a fetch, only the HUD is closed, on the UI thread.
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (newTripProgressHud!=null)
                        newTripProgressHud.dismissProgress();
                }
            });
        }
    }

    // Stores one trip object and all of its children: the trip row, documents, vouchers, guides,
    // diary entries with files, and check-list items, in that order. Required keys are read with
    // getString or getJSONArray, which throw JSONException when a key is missing. That aborts the
    // rest of this trip, while rows already written stay. Optional keys are checked with has and
    // default to "". isArchived is used only when the trip is inserted.
    @SuppressWarnings("unchecked")
    private void processSingleTripData(JSONObject singleTripObject, String isArchived, boolean downloadNewFilesOnly) throws Exception {
        String tempTripId;
        String tempTripName;
        String tempTripImage;
        String tempDepartureDate;
        String tempArrivalDate;
        String tempEndDate;
        String tempTripDescription;
        String tempUpdatedOn;
        String tempS3Url;
        String tempS3ThumbUrl;
        JSONArray tempTripDocumentsArray;
        int tempTripDocumentsArrayLength;
        JSONArray tempTripVouchersArray;
        int tempTripVouchersArrayLength;
        JSONArray tempTripGuidesArray;
        int tempTripGuidesArrayLength;

        JSONArray tempTripDiaryArray;
        int tempTripDiaryArrayLength;

        JSONArray tempTripChkListArray;
        int tempTripChkListArrayLength;

        //region Variables:Trip
        tempTripId = singleTripObject.getString("tripid");
        tempTripName = singleTripObject.getString("tripname");
        tempTripImage = singleTripObject.getString("tripimage");
        tempDepartureDate = singleTripObject.getString("departuredate");
        tempTripDocumentsArray = singleTripObject.getJSONArray("documents");
        tempTripDocumentsArrayLength = tempTripDocumentsArray.length();
        // arrivaldate and enddate are optional. For example, a trip sent without enddate is stored
        // with an empty end date, while a missing departuredate above throws.
        tempArrivalDate = singleTripObject.has("arrivaldate") ? singleTripObject.getString("arrivaldate") : "";
        tempEndDate = singleTripObject.has("enddate") ? singleTripObject.getString("enddate") : "";
        tempTripDescription = singleTripObject.getString("description");
        tempUpdatedOn = singleTripObject.getString("updatedon");
        tempS3Url = singleTripObject.getString("s3url");
        tempS3ThumbUrl = singleTripObject.has("s3thumburl") ? singleTripObject.getString("s3thumburl") : "";
        //endregion Variables:Trip

        if (DBWrapper.doesTripExists(tempTripId)) {
            // DBWrapper.isUpdated compares the stored row with this updatedon. If it changed, the
            // whole row is rewritten; if not, only the S3 paths are refreshed. Both branches pass
            // the stored archive flag, so the caller's isArchived never changes a trip that is
            // already stored.
            if (DBWrapper.isUpdated("trips_new", tempTripId, tempUpdatedOn)) {
                DBWrapper.updateTrip(tempTripId, tempTripName, tempTripImage, tempDepartureDate, tempArrivalDate, tempTripDescription, tempUpdatedOn, tempS3Url, tempS3ThumbUrl, tempEndDate, DBWrapper.getIsArchived(tempTripId),true);
            } else {
                DBWrapper.updateS3paths(tempTripId, tempS3Url, tempS3ThumbUrl, DBWrapper.getIsArchived(tempTripId),true);
            }
        } else {
            // New trip: the archive flag comes from the caller, "0" for the all-trips and default
            // single-trip syncs and "1" for the archive sync.
            DBWrapper.addNewTrip(tempTripId, tempTripName, tempTripImage, tempDepartureDate, tempArrivalDate, tempTripDescription, tempUpdatedOn, tempS3Url, tempS3ThumbUrl, tempEndDate, isArchived,true);
        }

        //region Parsing:TripDocuments
        JSONObject documentObject;
        String tempUpdateOn;
        String tempDocId;
        String tempDocName;
        String tempDocType;
        String tempDocFilePath;
        String tempFileName;
        String tempFilePath;
        // Collects the id of every document in this response. After the loop the list goes to
        // checkForDeletedDocuments with the trip id, which compares it against the stored
        // documents of this trip.
        ArrayList tempDocIds = new ArrayList<String>();
        for (int i = 0; i < tempTripDocumentsArrayLength; i++) {
            documentObject = tempTripDocumentsArray.getJSONObject(i);
            tempDocId = documentObject.getString("documentid");
            tempDocName = documentObject.getString("documentname");
            tempDocType = documentObject.getString("categoryname");
            tempDocFilePath = documentObject.getString("docpath");
            // Newline characters are removed from the path before it is stored; for example
            // "a/b\n.pdf" becomes "a/b.pdf".
            tempDocFilePath = tempDocFilePath.replace("\n", "");
            tempUpdateOn = documentObject.getString("updatedon");
            String tempOrder = documentObject.getString("order");
            tempFileName = documentObject.getString("filename");
            String tempDocS3Url = documentObject.getString("s3url");
            tempDocIds.add(tempDocId);
            // Upsert keyed by document id. The update call takes no trip id, so an existing
            // document keeps the trip it was first stored under.
            if (DBWrapper.doesDocumentExists(tempDocId)) {
                DBWrapper.updateDocuments(tempDocId, tempDocName, tempDocFilePath, tempUpdateOn, tempDocType, tempOrder, tempFileName, tempDocS3Url);
            } else {
                DBWrapper.insertNewDocument(tempDocId, tempTripId, tempDocName, tempDocFilePath, tempUpdateOn, tempDocType, tempOrder, tempFileName, tempDocS3Url);
            }
        }
        // Runs after every upsert. An empty documents array passes an empty list for this trip.
        DBWrapper.checkForDeletedDocuments(tempDocIds, tempTripId);
        //endregion Parsing:TripDocuments END...........................................................................:TripDocuments

        //region Parsing:TripVouchers
        JSONObject voucherObject;
        // vouchers is required; a trip without it throws here after its documents are already
        // stored.
        tempTripVouchersArray = singleTripObject.getJSONArray("vouchers");
        tempTripVouchersArrayLength = tempTripVouchersArray.length();
        ArrayList<String> tempVoucherIds = new ArrayList<>();
        for (int i = 0; i < tempTripVouchersArrayLength; i++) {
            voucherObject = tempTripVouchersArray.getJSONObject(i);
            tempDocId = voucherObject.getString("voucherid");
            tempVoucherIds.add(tempDocId);
            String tempVoucherName = voucherObject.getString("docname");
            String tempVoucherType = voucherObject.getString("categoryname");
            // A category of "Activity" in any letter case is stored as "Document Activity";
            // "activity" becomes "Document Activity" while "Activities" is kept as sent.
            if (tempVoucherType.equalsIgnoreCase("Activity")) {
                tempVoucherType = "Document Activity";
            }
            // The flight name is passed only to insertNewVouchers; updateVouchers does not receive
            // it, so it keeps the value from the first insert.
            String tempFlightNo = voucherObject.getString("flightname");
            String tempFlightPNR = voucherObject.getString("PNR");
            String tempFlightUrl = voucherObject.getString("flighturl");
            String tempDateOfEvent = voucherObject.getString("dateofevent");
            String tempdateStartTime = voucherObject.getString("starttime");
            String tempActivity = voucherObject.getString("activity");
            String tempOrder = voucherObject.getString("order");
            tempFilePath = voucherObject.getString("filepath");
            tempFilePath = tempFilePath.replace("\n", "");
            tempUpdateOn = voucherObject.getString("updatedon");
            String tempAttach = voucherObject.getString("filename");
            String tempVoucherS3Url = voucherObject.getString("s3url");
            String tempVoucherTimeZone = "";
            String tempNotes = "";

            // timezone and notes are optional. A failure while reading them leaves them as ""
            // instead of aborting the voucher.
            try {
                tempVoucherTimeZone = voucherObject.has("timezone") ? voucherObject.getString("timezone") : "";
                tempNotes = voucherObject.has("notes") ? voucherObject.getString("notes") : "";

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Upsert keyed by voucher id, with the trip id again given only on insert.
            if (DBWrapper.doesVoucherExists(tempDocId)) {
                DBWrapper.updateVouchers(tempDocId, tempVoucherName, tempFilePath, tempUpdateOn, tempVoucherType, tempFlightPNR, tempFlightUrl, tempDateOfEvent, tempdateStartTime, tempActivity, tempOrder, tempAttach, tempVoucherS3Url, tempVoucherTimeZone, tempNotes);
            } else {
                DBWrapper.insertNewVouchers(tempDocId, tempTripId, tempVoucherName, tempFilePath, tempUpdateOn, tempVoucherType, tempFlightNo, tempFlightPNR, tempFlightUrl, tempDateOfEvent, tempdateStartTime, tempActivity, tempOrder, tempAttach, tempVoucherS3Url, tempVoucherTimeZone, tempNotes);
            }
        }
        // Same deletion pass as for documents, using every voucher id in the response.
        DBWrapper.checkForDeletedVouchers(tempVoucherIds, tempTripId);
        //endregion Parsing:TripVouchers END...........................................................................:TripVouchers

        //region Parsing:TripGuides
        JSONObject guideObject;
        tempTripGuidesArray = singleTripObject.getJSONArray("guides");
        tempTripGuidesArrayLength = tempTripGuidesArray.length();
        ArrayList<String> tempGuideIds = new ArrayList<>();
        for (int i = 0; i < tempTripGuidesArrayLength; i++) {
            guideObject = tempTripGuidesArray.getJSONObject(i);
            tempDocId = guideObject.getString("guideid");
            // The id is recorded before the s3url check. A guide sent without s3url is therefore
            // neither inserted nor updated, yet its id is still in the list given to
            // checkForDeletedGuides.
            tempGuideIds.add(tempDocId);
            tempDocName = guideObject.getString("docname");
            tempDocType = guideObject.getString("categoryname");
            String tempOrder = guideObject.getString("order");
            tempFilePath = guideObject.getString("filepath");
            tempUpdateOn = guideObject.getString("updatedon");
            tempFileName = guideObject.getString("filename");
            if (guideObject.has("s3url")) {
                // tempS3Url is reused here; the trip row was written above, so this only affects
                // the guide rows.
                tempS3Url = guideObject.getString("s3url");
                if (DBWrapper.doesGuideExists(tempDocId)) {
                    DBWrapper.updateGuides(tempDocId, tempDocName, tempFilePath, tempUpdateOn, tempDocType, tempOrder, tempFileName, tempS3Url);
                } else {
                    DBWrapper.insertNewGuide(tempDocId, tempTripId, tempDocName, tempFilePath, tempUpdateOn, tempDocType, tempOrder, tempFileName, tempS3Url);
                }

            }

        }
        // Receives every guide id in the response, including those skipped for lacking s3url.
        DBWrapper.checkForDeletedGuides(tempGuideIds, tempTripId);
        //endregion Parsing:TripGuides END...........................................................................

        //region Parsing:TripDiary
        tempTripDiaryArray = singleTripObject.getJSONArray("diary");
        // Diary entries are only added or edited here; this section has no deletion pass.
        tempTripDiaryArrayLength = tempTripDiaryArray.length();
        for (int i = 0; i < tempTripDiaryArrayLength; i++) {
            JSONObject diaryObject = tempTripDiaryArray.getJSONObject(i);

            String diaryServerId = diaryObject.getString("diaryserverid");
            String diaryTitle = diaryObject.getString("diarytitle");
            String diaryDesc = diaryObject.getString("diarydescription");
            String diaryTime = diaryObject.getString("diarytime");
            String createdOn = diaryObject.getString("createdon");
            String updatedon = diaryObject.getString("updatedon");

            String localDiaryId;

            // An existing entry is found by server id and has only its title, description and time
            // edited. createdon and updatedon are stored only when the entry is inserted.
            if (DBWrapper.doesDiaryExists(diaryServerId)) {
                localDiaryId = DBWrapper.findDiaryLocalId(diaryServerId);
                DBWrapper.editDiaryDocument(localDiaryId, diaryTitle, diaryDesc, diaryTime);
            } else {
                localDiaryId = DBWrapper.insertNewDiary(tempTripId, diaryServerId, diaryTitle, diaryDesc, diaryTime, createdOn, updatedon);
            }

            // Files attach to the local diary id from either branch, so new files on an existing
            // entry join that entry.
            JSONArray files = diaryObject.getJSONArray("files");
            int filesCount = files.length();
            for (int j = 0; j < filesCount; j++) {
                JSONObject fileObject = files.getJSONObject(j);
                String fileServerId = fileObject.getString("fileserverid");
                String fileName = fileObject.getString("filename");
                String filePath = fileObject.getString("serverfilepath");
                // createdon is read but not kept. It is still required, since getString throws
                // when it is missing.
                fileObject.getString("createdon");
                String s3Url = fileObject.getString("s3url");
                String s3ThumbUrl = fileObject.getString("s3thumburl");
                // Only files whose server id is new are saved; files already stored are left
                // unchanged.
                if (!DBWrapper.doesDiaryFileExists(fileServerId)) {
                    DBWrapper.saveDiaryFile(localDiaryId, "", 0, 0, fileServerId, filePath, "new", "1", fileName, s3Url, s3ThumbUrl);
                }


            }

        }
        //endregion Parsing:TripDiary END...........................................................................

        //region Parsing:tripChkList
        tempTripChkListArray = singleTripObject.getJSONArray("grouptripchecklist");
        // Check-list groups are flattened: each item is stored with its group's id and name.
        tempTripChkListArrayLength = tempTripChkListArray.length();
        for (int i = 0; i < tempTripChkListArrayLength; i++) {
            JSONObject group = tempTripChkListArray.getJSONObject(i);
            String groupServerId = group.getString("groupid");
            String tempGroupName = group.getString("groupname");
            JSONArray itemsArray = group.getJSONArray("items");
            int itemsLength = itemsArray.length();
            for (int j = 0; j < itemsLength; j++) {
                JSONObject item = itemsArray.getJSONObject(j);
                String itemServerId = item.getString("itemserverid");
                String itemName = item.getString("itemname");
                String status = item.getString("checkstatus");
                String createdOn = item.getString("createdon");
                String updatedon = item.getString("updatedon");

                // A new item gets its local key from getNewPrimaryKey before insert. An existing
                // item is found by server id and updated with name, status and updatedon.
                if (!DBWrapper.doesCheckListItemExists(itemServerId)) {
                    String itemLocalId = DBWrapper.getNewPrimaryKey("tripchecklist");
                    DBWrapper.insertNewCheckListItem(itemLocalId, itemServerId, tempTripId, itemName, status, createdOn, updatedon, "new", "1", groupServerId, tempGroupName);
                } else {
                    String itemId = DBWrapper.findItemId(itemServerId);
                    DBWrapper.updateCheckListItem(itemId, itemName, status, updatedon, "1", "new");
                }
            }
        }
        //endregion Parsing:tripChkList END...........................................................................
    }

    // Builds one WeatherJsonModel from a forecast list that has "list" and "city". The date is the
    // part of dt_txt before the first space, and an entry is appended only when its date differs
    // from the previous entry's. For example, dates A, A, B, B give two objects, taken from the
    // first A and the first B. City fields always come from "city". JSONException is logged, but a
    // dt_txt with no space makes substring throw StringIndexOutOfBoundsException, which
    // propagates.
    private static void syncWeatherData(JSONObject weatherDataResponse) throws Exception {
        WeatherJsonModel weatherJsonModel = new WeatherJsonModel();

        JSONObject weatherJsonObject = new JSONObject();
        JSONArray weatherJsonArray = new JSONArray();

        String weatherDate;

        String previousDate = "";

        try {
            final JSONArray jsonArray = weatherDataResponse.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String originalDate = jsonObject.getString("dt_txt");
                weatherDate = originalDate.substring(0, originalDate.indexOf(" "));

                // Only the first forecast of each date is added to the shared array
                if ("".equals(previousDate) || "null".equals(previousDate) || previousDate == null) {


                    // previousDate starts as "", so this branch runs for the first entry. It
                    // creates the wrapper object that the later branch keeps using.
                    weatherJsonModel = new WeatherJsonModel();
                    weatherJsonObject = new JSONObject();

                    JSONArray weatherArray = jsonObject.getJSONArray("weather");
                    JSONObject cityObject = weatherDataResponse.getJSONObject("city");


                    JSONObject weatherObject = new JSONObject();

                    weatherObject.put("WeatherDate", weatherDate);
                    weatherObject.put("Temparature", jsonObject.getJSONObject("main").getString("temp"));
                    weatherObject.put("WeatherDesc", weatherArray.getJSONObject(0).getString("main"));
                    weatherObject.put("WeatherIcon", weatherArray.getJSONObject(0).getString("icon"));
                    weatherObject.put("CityName", cityObject.getString("name"));
                    weatherObject.put("CountryName", cityObject.getString("country"));

                    weatherJsonArray.put(weatherObject);
                    weatherJsonObject.put("WeatherData", weatherJsonArray);

                    weatherJsonModel.setWeatherJson(weatherJsonObject);
                    weatherJsonModel.setCityName(cityObject.getString("name"));
                    weatherJsonModel.setCountryCode(cityObject.getString("country"));
                    weatherJsonModel.setCitycountryFlag(cityObject.getString("name") + "_" + cityObject.getString("country"));


                } else if (!previousDate.equals(weatherDate)) {

                    // A new date gets a fresh model, but the wrapper and weatherJsonArray are
                    // shared. Each model therefore holds every day gathered so far, and only the
                    // last one is saved.
                    weatherJsonModel = new WeatherJsonModel();

                    JSONArray weatherArray = jsonObject.getJSONArray("weather");
                    JSONObject cityObject = weatherDataResponse.getJSONObject("city");

                    JSONObject weatherObject = new JSONObject();

                    weatherObject.put("WeatherDate", weatherDate);
                    weatherObject.put("Temparature", jsonObject.getJSONObject("main").getString("temp"));
                    weatherObject.put("WeatherDesc", weatherArray.getJSONObject(0).getString("main"));
                    weatherObject.put("WeatherIcon", weatherArray.getJSONObject(0).getString("icon"));
                    weatherObject.put("CityName", cityObject.getString("name"));
                    weatherObject.put("CountryName", cityObject.getString("country"));

                    weatherJsonArray.put(weatherObject);
                    weatherJsonObject.put("WeatherData", weatherJsonArray);

                    weatherJsonModel.setWeatherJson(weatherJsonObject);
                    weatherJsonModel.setCityName(cityObject.getString("name"));
                    weatherJsonModel.setCountryCode(cityObject.getString("country"));
                    weatherJsonModel.setCitycountryFlag(cityObject.getString("name") + "_" + cityObject.getString("country"));
                }
                // Updated for every entry, including skipped same-date ones, so the comparison is
                // always with the entry just before.
                previousDate = weatherDate;
            }
            // Keyed by name and country joined with an underscore; city "X" in country "Y" gives
            // "X_Y". An existing key is updated, otherwise the row is inserted.
            if (!MyDBHelper.CheckCityIsExistsOrNot(weatherJsonModel.getCitycountryFlag())) {
                DBWrapper.insertWeatherJsonData(weatherJsonModel);
            } else {
                DBWrapper.updateWeatherJsonData(weatherJsonModel);
            }

            Log.e("GetJsonArray", "" + weatherJsonModel.getWeatherJson().toString() + " " + weatherJsonModel.getCityName() + "" + weatherJsonModel.getCitycountryFlag());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //region New URL Get-Weather API Call
    private static void syncWeatherDataNew(JSONObject weatherDataResponse) throws Exception {

        // Reads "forecasts" plus the top-level city, cityid, country and current_weather. Every
        // forecast is appended, with no per-date filter, and each entry also repeats the current
        // weather fields. A fresh model and wrapper are made on each pass, but all share
        // weatherJsonArray. With three forecasts, the saved last model's WeatherData therefore
        // holds three objects. It is stored under the same city_country key rule as
        // syncWeatherData.
        WeatherJsonModel weatherJsonModel = new WeatherJsonModel();

        JSONArray weatherJsonArray = new JSONArray();

        String temperature;
        String weatherDate;
        String weatherIcon;

        try {

            //Weather New Api:
            final JSONArray forecastsArray = weatherDataResponse.getJSONArray("forecasts");
            for (int i = 0; i < forecastsArray.length(); i++) {
                JSONObject forecast = forecastsArray.getJSONObject(i);
                temperature = forecast.getString("temperature");
                weatherIcon = forecast.getString("icon");
                String originalDate = forecast.getString("dt_txt");
                // Same date extraction as syncWeatherData, with the same exception if dt_txt has
                // no space.
                weatherDate = originalDate.substring(0, originalDate.indexOf(" "));

                weatherJsonModel = new WeatherJsonModel();

                JSONObject weatherObject = new JSONObject();
                JSONObject jsonObject = new JSONObject();

                weatherObject.put("WeatherDate", weatherDate);
                weatherObject.put("Temparature", temperature);
                weatherObject.put("WeatherIcon", weatherIcon);
                weatherObject.put("CityName", weatherDataResponse.getString("city"));
                weatherObject.put("CityId", weatherDataResponse.getString("cityid"));
                weatherObject.put("CountryName", weatherDataResponse.getString("country"));
                weatherObject.put("current_weather_temperature", weatherDataResponse.getJSONObject("current_weather").getString("temperature"));
                weatherObject.put("current_weather_icon", weatherDataResponse.getJSONObject("current_weather").getString("icon"));
                weatherObject.put("current_weather_description", weatherDataResponse.getJSONObject("current_weather").getString("description"));

                weatherJsonArray.put(weatherObject);
                jsonObject.put("WeatherData", weatherJsonArray);

                weatherJsonModel.setWeatherJson(jsonObject);
                weatherJsonModel.setCityName(weatherDataResponse.getString("city"));
                weatherJsonModel.setCountryCode(weatherDataResponse.getString("country"));
                weatherJsonModel.setCitycountryFlag(weatherDataResponse.getString("city") + "_" + weatherDataResponse.getString("country"));
                weatherJsonModel.setCityId(weatherDataResponse.getString("cityid"));
            }
            if (!MyDBHelper.CheckCityIsExistsOrNot(weatherJsonModel.getCitycountryFlag())) {
                DBWrapper.insertWeatherJsonData(weatherJsonModel);
            } else {
                DBWrapper.updateWeatherJsonData(weatherJsonModel);
            }

            Log.e("GetJsonArray", "" + weatherJsonModel.getWeatherJson().toString() + " " + weatherJsonModel.getCityName() + "" + weatherJsonModel.getCitycountryFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    //endregion New URL Get-Weather API Call

    public void syncMessages() {
        // Fetches the chat list, stores it through MessageSyncClass, then goes on into
        // syncMyDocuments(false). A failed request ends the chain with a toast.
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/fetchchatlist", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                // The HUD is shown if it is closed and not cancelled, without a message. Otherwise
                // the text is updated, which also happens while the HUD stays hidden after a
                // cancel.
                if (!newTripProgressHud.isShowing() && !isCancelled) {
                    newTripProgressHud.showProgress();
                } else {
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Syncing Messages"));
                }
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                new MessageSyncClass(new InternalSyncListener() {
                    @Override
                    public void onSynced() {
                        // Also reached after MessageSyncClass reports an error, so the chain
                        // continues after the error toast and may reopen the HUD.
                        syncMyDocuments(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        baseActivity.runOnUiThread(() -> {
                            newTripProgressHud.dismissProgress();
                            ToastHelper.showError(baseActivity,R.string.something_is_not_working);
                        });

                    }
                }).execute(response);
            }


            @Override
            public void onApiFail(String errorMessage) {
                // A failed request stops the chain; syncListener is not told.
                newTripProgressHud.dismissProgress();
                ToastHelper.showError(baseActivity, errorMessage);
            }
        });
    }

    // Fetches the first page of ten notifications and stores the new ones. On success syncListener
    // is told and the HUD is closed, without going further. A failed request instead falls through
    // into syncMyDocuments(false), which leads on to file downloads.
    public void syncNotification() {
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        params.put("limit", 10);
        params.put("page", 1);
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/fetchnotification", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                // Unlike the other steps, this one sets the message whether or not it opens the
                // HUD.
                if (!newTripProgressHud.isShowing() && !isCancelled) {
                    newTripProgressHud.showProgress();
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Syncing Notification"));
                } else {
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Syncing Notification"));
                }
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                new NotificationSyncClass(new InternalSyncListener() {
                    @Override
                    public void onSynced() {
                        // syncListener is called first on the main thread, and the HUD close is
                        // then posted to the UI thread.
                        if (syncListener != null) {
                            syncListener.syncCompleted();
                        }
                        baseActivity.runOnUiThread(() -> {
                            newTripProgressHud.dismissProgress();
                        });

                    }

                    @Override
                    public void onError(Exception e) {
                        // After this error path, onPostExecute still calls onSynced, so
                        // syncListener.syncCompleted follows the toast.
                        baseActivity.runOnUiThread(() -> {
                            newTripProgressHud.dismissProgress();
                            ToastHelper.showError(baseActivity,R.string.something_is_not_working);
                        });
                    }
                }).execute(response);
            }


            @Override
            public void onApiFail(String errorMessage) {
                // A failure shows no toast and continues with my documents, so the sync still ends
                // at the download step.
                syncMyDocuments(false);
            }
        });
    }

    // Records onlyMyDocs in isOnlyMyDocuments for the final step. After storing, false continues
    // with useful links, check-in and currency data, while true goes straight to file downloads.
    private void syncMyDocuments(final boolean onlyMyDocs) {
        isOnlyMyDocuments = onlyMyDocs;
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/mydocumentlist", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                // Same HUD rule as syncMessages: show if closed and not cancelled, otherwise
                // update the text.
                if (!newTripProgressHud.isShowing() && !isCancelled) {
                    newTripProgressHud.showProgress();
                } else {
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Fetching My Document"));
                }
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    new MyDocumentsSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // onSynced also follows a processing error, so the chain goes on
                            // either way.
                            if (!onlyMyDocs) {
                                syncUsefulLinks();
                            } else {
                                runFileDownloaderThread();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // A processing error only closes the HUD, with no toast, and the
                            // onSynced that follows carries the chain forward.
                            baseActivity.runOnUiThread(() -> {
                                newTripProgressHud.dismissProgress();
                            });

                        }
                    }).execute(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            @Override
            public void onApiFail(String errorMessage) {
                // A failed request stops the chain with a toast.
                newTripProgressHud.dismissProgress();
                ToastHelper.showError(baseActivity, errorMessage);
            }
        });
    }

    // Company-level links, sent without a user id. Success goes on to web check-in; a failed
    // request skips check-in and currency data and goes straight to downloads, with no toast.
    private void syncUsefulLinks() {
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/common/usefullinks", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                if (!newTripProgressHud.isShowing() && !isCancelled) {
                    newTripProgressHud.showProgress();
                } else {
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Processing URLs"));
                }

            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    new UsefulLinkSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // onSynced follows even a processing error, so web check-in runs in
                            // both cases.
                            syncWebCheckin();
                        }

                        @Override
                        public void onError(Exception e) {
                            baseActivity.runOnUiThread(() -> {
                                newTripProgressHud.dismissProgress();
                                ToastHelper.showError(baseActivity,R.string.something_is_not_working);
                            });

                        }
                    }).execute(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFail(String errorMessage) {
                // The chain continues even when the links request fails.
                runFileDownloaderThread();
            }
        });
    }


    // Stores company check-in links. On success it asks CurrencyFragment.getDataFromAPI for
    // currency data, handing runFileDownloaderThread as the callback; a failed request goes
    // straight to file downloads.
    private void syncWebCheckin() {
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/common/webcheckin", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                if (!newTripProgressHud.isShowing() && !isCancelled) {
                    newTripProgressHud.showProgress();
                } else {
                    newTripProgressHud.updateProgress(new NewFileDownloadUpdate("Processing URLs"));
                }

            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    new WebcheckinSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // The method reference lets the download step start when
                            // CurrencyFragment invokes the callback.
                            CurrencyFragment.getDataFromAPI(baseActivity, SyncManager.this::runFileDownloaderThread);
                        }

                        @Override
                        public void onError(Exception e) {
                            baseActivity.runOnUiThread(() -> {
                                newTripProgressHud.dismissProgress();
                                ToastHelper.showError(baseActivity,R.string.something_is_not_working);
                            });

                        }
                    }).execute(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFail(String errorMessage) {
                // As with links, a failed check-in request still leads to downloads.
                runFileDownloaderThread();
            }
        });
    }

    // Final step of every chain. It builds a listener that reports on the UI thread, picks the
    // DocumentDownloadTask variant from isOnlyMyDocuments and starts it. When downloadAllTrips is
    // false it also starts TripImageDownloadTask right after, without waiting for the documents.
    private void runFileDownloaderThread() {
        System.out.println("starting file download...");
        DocumentDownloadListener documentDownloadListener = new DocumentDownloadListener() {
            @Override
            public void onComplete() {
                // Completion closes the HUD, notifies syncListener and clears GUIDE_CHECK, all on
                // the main thread.
                baseActivity.runOnUiThread(() -> {
                    newTripProgressHud.dismissProgress();
                    if (syncListener != null) {
                        syncListener.syncCompleted();
                    }
                    StringConstants.GUIDE_CHECK="";
                });

            }

            @Override
            public void onUpdate(NewFileDownloadUpdate message) {
                // Each progress message from the task is posted to the HUD's text.
                baseActivity.runOnUiThread(() -> {
                    newTripProgressHud.updateProgress(message);
                });
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Failure closes the HUD and clears GUIDE_CHECK just as completion does, then
                // shows a fixed message; syncListener is not told.
                baseActivity.runOnUiThread(() -> {
                    newTripProgressHud.dismissProgress();
                    StringConstants.GUIDE_CHECK="";
                    ToastHelper.showError(baseActivity,"Something went wrong. Please Try again later.");
                });
            }
        };
        DocumentDownloadTask documentDownloadTask;
        // Documents-only variant when the chain started from syncMydocuments, otherwise the
        // trip-scoped variant fed singleTripSyncId and downloadAllTrips.
        if (isOnlyMyDocuments) {
            documentDownloadTask = new DocumentDownloadTask(baseActivity, true, documentDownloadListener);
        } else {
            documentDownloadTask = new DocumentDownloadTask(baseActivity, singleTripSyncId, downloadAllTrips, documentDownloadListener);
        }
        documentDownloadTask.execute();
        // Reads downloadAllTrips as left by the last trip sync, including on a documents-only run.
        if (!downloadAllTrips) {
            new TripImageDownloadTask(baseActivity, tripImageDownloadListener).execute();
        }
    }

    // Takes effect for the next runFileDownloaderThread call.
    public void setTripImageDownloadListener(TripImageDownloadListener tripImageDownloadListener) {
        this.tripImageDownloadListener = tripImageDownloadListener;
    }

    // Returns null when init made no HUD.
    public TripProgressHud getnewTripProgressHud() {
        return newTripProgressHud;
    }


    // Fetches all trips using MySyncHttpClient from doInBackground. The listener is called
    // through TripSyncClass.onSynced, or on the main thread when the request fails, so the login
    // goes on to the home screen, which syncs the trips itself.
    private class LoginSyncClass extends AsyncTask<Void, Void, Void> {

        /**
         * Called once the trip fetch ends, from TripSyncClass or from the failure callback.
         */
        LoginSyncListener listener;

        public LoginSyncClass(LoginSyncListener listener) {
            this.listener = listener;
        }

        /**
         * Posts the all-trips request from the worker thread, with the same parameters as
         * syncAllTrips.
         */
        @Override
        protected Void doInBackground(Void... param) {
            RequestParams params = new RequestParams();
            params.put("companyid", SessionManager.getCompanyId());
            params.put("userid", SessionManager.getUserId());
            params.put("tab", "all");
            MySyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/getusertrips", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    System.out.println("SyncManager.onApiSuccess all trips" + response.toString());
                    // "0" stores trips not yet seen as not archived.
                    new TripSyncClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            // Called from onPostExecute even after a processing error, so login
                            // moves on either way.
                            listener.onLoginSyncCompleted();
                        }

                        @Override
                        public void onError(Exception e) {
                            // Errors are only logged; the onSynced that follows still reaches the
                            // login listener.
                            e.printStackTrace();
                        }
                    },"0").execute(response);
                }

                @Override
                public void onApiFail(String errorMessage) {
                    // Posted to the main thread, matching onSynced, which also runs there.
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginSyncCompleted();
                        }
                    });
                }
            });
            // Returns at once; all work continues in the HTTP and TripSyncClass callbacks.
            return null;
        }
    }

    // Called on the main thread when the login trip fetch ends, whether the request succeeded or
    // failed.
    public interface LoginSyncListener {
        void onLoginSyncCompleted();
    }

    // Downloads the image of each stored trip that is not yet marked downloaded. Each image is
    // saved as a PNG under ImageUtils.BASE_PATH and its local path is recorded in the database.
    // The listener's onSynced runs on the main thread after the whole loop.
    private class TripImageDownloader extends AsyncTask<Void, Void, Void> {
        private InternalSyncListener listener;

        TripImageDownloader(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            downloadTripImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            listener.onSynced();
        }

        private void downloadTripImages() {
            Bitmap imageToSave;
            ArrayList<Trip> trips = DBWrapper.getAllTrips();
            Trip trip;
            String remotePath;
            String localPath;
            File imageFile;
            FileOutputStream outputStream;
            // Makes sure the target folder exists before any file is written.
            ImageUtils.checkForSdCardFolder();
            for (int i = 0; i < trips.size(); i++) {
                // Each trip has its own try, so a failed download or decode is logged and the loop
                // goes on to the next trip.
                try {
                    trip = trips.get(i);
                    // Skips trips already downloaded and trips whose image name is empty.
                    if (!trip.isImageDownloaded() && !trip.getTripImage().isEmpty()) {
                        // The file is named after the trip's image name, while the data comes from
                        // its S3 URL.
                        localPath = ImageUtils.BASE_PATH + trip.getTripImageName();
                        remotePath = trip.getS3ImageUrl();
                        System.out.println("TRIP IMAGE SERVER PATH: " + remotePath);
                        System.out.println("TRIP IMAGE LOCAL PATH: " + localPath);

                        imageFile = new File(localPath);
                        InputStream is = new URL(remotePath).openStream();
                        // decodeStream returns null when the data is not an image; compress then
                        // throws NullPointerException, which the catch below turns into a skipped
                        // trip.
                        imageToSave = BitmapFactory.decodeStream(is);

                        if (!imageFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            imageFile.createNewFile();
                        }

                        // Writing through a new FileOutputStream replaces any earlier contents of
                        // the file.
                        outputStream = new FileOutputStream(imageFile);
                        // PNG output, so the image is re-encoded losslessly whatever format the
                        // server sent.
                        boolean success = imageToSave.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                        if (!success) {
                            System.out.println("logo image file could not be saved");
                        }
                        is.close();
                        outputStream.close();
                        // Runs after both streams close, so the stored path points at a finished
                        // file.
                        DBWrapper.updateTripImage(trip.getTripId(), localPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Stores the "result" object of one trip with the given archive flag. On an exception it
    // reports onError from the worker thread, sets failed, and then skips onSynced in
    // onPostExecute.
    private class SingleTripSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;
        String isArchive;
        /**
         * Set on the worker thread and read in onPostExecute on the main thread; AsyncTask makes
         * fields written in doInBackground visible there.
         */
        boolean failed;
        public SingleTripSyncClass(InternalSyncListener listener,String isArchive) {
            this.listener = listener;
            this.isArchive = isArchive;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject singleTripObject = params[0].getJSONObject("result");
                // downloadNewFilesOnly is true for this path, while TripSyncClass passes false.
                processSingleTripData(singleTripObject,isArchive, true);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed trip has been reported through onError alone.
            if (!failed) listener.onSynced();
        }
    }


    // Static, so it needs no SyncManager instance; the whole response goes to syncWeatherDataNew.
    // After an error the listener gets onError from the worker thread and then onSynced from
    // onPostExecute.
    public static class WeatherDataSyncClass extends AsyncTask<JSONObject, Void, Void> {

        InternalSyncListener listener;

        public WeatherDataSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject weatherDataObj = params[0];
                syncWeatherDataNew(weatherDataObj);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }


    // Stores every trip in the "result" array with the given archive flag. A throw on one trip
    // stops the ones after it, while trips already processed stay stored. onSynced follows in
    // every case.
    private class TripSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;
        String isArchive;
        public TripSyncClass(InternalSyncListener listener,String isArchive) {
            this.listener = listener;
            this.isArchive = isArchive;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONArray tripsArray = params[0].getJSONArray("result");
                int length = tripsArray.length();
                // An empty array stores nothing and reports no error; onPostExecute still calls
                // onSynced.
                if (length <= 0) {
                    return null;
                }
                for (int i = 0; i < length; i++) {
                    JSONObject singleTripObject = tripsArray.getJSONObject(i);
                    processSingleTripData(singleTripObject,isArchive, false);
                }
                ArrayList<String> tripIds = new ArrayList<>();
                DBWrapper.getTrips();
                for (int i = 0; i < length; i++) {
                    JSONObject singleTripObject = tripsArray.getJSONObject(i);
                    tripIds.add(singleTripObject.getString("tripid"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }

    }

    // Saves the server timestamp to SessionManager, then builds a Message for each entry and
    // inserts it through DBWrapper.insertNewMessage.
    private class MessageSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;

        public MessageSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject messages = params[0];
                JSONArray messagesArray = messages.getJSONArray("result");
                Message message;
                // getInt needs a numeric timestamp. It is saved before the loop, so it is kept
                // even if a later message fails.
                SessionManager.setTimeStamp(messages.getInt("timestamp"));
                int length = messagesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject singleMessageObject = messagesArray.getJSONObject(i);
                    message = new Message();
                    message.setMessageId(singleMessageObject.getString("messageid"));
                    message.setTripId(singleMessageObject.getString("tripid"));
                    message.setMessageContent(singleMessageObject.getString("content"));
                    message.setMessageFileName(singleMessageObject.getString("filename"));
                    message.setMessageAdminName(singleMessageObject.getString("adminname"));
                    message.setMessageTime(singleMessageObject.getString("messagetime"));
                    message.setMessageSender(singleMessageObject.getString("sender"));
                    message.setMessageIsFile(singleMessageObject.getString("isfile"));
                    message.setMessageFileType(singleMessageObject.getString("filetype"));
                    // Every message is stored with isChanged "1" and local read status "0"
                    // whatever the response says; server read and delivery status are copied as
                    // sent.
                    message.setIsChanged("1");
                    message.setIsReadStatus(singleMessageObject.getString("readstatus"));
                    message.setDeliveryStatus(singleMessageObject.getString("deliverystatus"));
                    message.setLocalReadStatus("0");
                    message.setS3Url(singleMessageObject.getString("s3url"));
                    message.setS3ThumbUrl(singleMessageObject.getString("s3thumburl"));
                    DBWrapper.insertNewMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }

    // Stores the optional timestamp, then inserts each notification whose id is not stored yet.
    private class NotificationSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;

        public NotificationSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject response = params[0];
                // timestamp is optional here, unlike the chat sync, and is saved as a string.
                if (response.has("timestamp")) {
                    SessionManager.setNotificationTimeStamp(response.getString("timestamp"));
                }
                JSONArray messagesArray = response.getJSONArray("result");
                int length = messagesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject singleMessageObject = messagesArray.getJSONObject(i);

                    String tempNotificationid = singleMessageObject.getString("notificationid");
                    String tempTripid = singleMessageObject.getString("tripid");
                    String tempDocumentid = singleMessageObject.getString("documentid");
                    String tempDocumenttype = singleMessageObject.getString("documenttype");
                    String tempContent = singleMessageObject.getString("content");
                    String tempTitle = singleMessageObject.getString("title");
                    // Only "1" in any case counts as read; any other value is stored as unread.
                    boolean tempReadstatus = singleMessageObject.getString("readstatus").equalsIgnoreCase("1");
                    String tempDate = singleMessageObject.getString("createdon");

                    // Stored notifications are never rewritten, so their local read state stays as
                    // it is.
                    if (!DBWrapper.isNotificationExisting(tempNotificationid)) {
                        DBWrapper.insertNewNotification(tempNotificationid, tempTripid, tempDocumentid, tempDocumenttype, tempTitle, tempContent, tempReadstatus, tempDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
                System.out.println("NotificationSyncClass.doInBackground noti ggg");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }

    // Handles two arrays in turn. "result" holds the user's own documents, each with a file list,
    // stored with flag false and type "0". "mydoclist" holds file cards, each stored as one
    // document and one file under flag true and type "1". A throw in the first part skips the
    // second.
    private class MyDocumentsSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;

        public MyDocumentsSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject response = params[0];
                JSONArray myDocListArray = response.getJSONArray("result");
                int length = myDocListArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject myDocument = myDocListArray.getJSONObject(i);
                    String serverId = myDocument.getString("documentserverid");
                    String name = myDocument.getString("documentname");
                    String createdOn = myDocument.getString("createdon");
                    String updatedOn = myDocument.getString("updatedon");
                    String localId;
                    // An existing document only has its name edited; its files are handled below.
                    if (DBWrapper.doesMyDocumentExists(serverId, false)) {
                        localId = DBWrapper.findMyDocumentLocalId(serverId);
                        DBWrapper.editMyDocument(localId, name);
                    } else {
                        localId = DBWrapper.saveMyDocument(name, serverId, createdOn, updatedOn, "new", "1", "0");
                    }

                    JSONArray filesArray = myDocument.getJSONArray("files");
                    int filesLength = filesArray.length();
                    for (int j = 0; j < filesLength; j++) {
                        JSONObject singleFile = filesArray.getJSONObject(j);
                        String fileServerId = singleFile.getString("fileserverid");
                        String documentName = singleFile.getString("filename");
                        String filePath = singleFile.getString("filepath");
                        singleFile.getString("createdon");
                        String s3Url = singleFile.getString("s3url");
                        String s3ThumbUrl = singleFile.getString("s3thumburl");
                        // Only files with a new server id are saved.
                        if (!DBWrapper.doesDocumentFileExists(fileServerId, false)) {
                            DBWrapper.saveDocumentFile(fileServerId, localId, documentName, "", filePath, "new", "1", "0", "", s3Url, s3ThumbUrl);
                        }
                    }

                }
                // mydoclist is required; a missing key throws after the first part is already
                // stored.
                JSONArray myDocListFileCardArray = response.getJSONArray("mydoclist");
                int myDocListFileCard = myDocListFileCardArray.length();

                for (int i = 0; i < myDocListFileCard; i++) {
                    JSONObject myDocument = myDocListFileCardArray.getJSONObject(i);
                    String docId = myDocument.getString("documentid");
                    String name = myDocument.getString("docname");
                    // Both createdOn and updatedOn are taken from the card's updatedon value.
                    String createdOn = myDocument.getString("updatedon");
                    String updatedOn = myDocument.getString("updatedon");

                    String localDocId;
                    // The card's document id serves both as the document's server id and, below,
                    // as its single file's server id.
                    if (DBWrapper.doesMyDocumentExists(docId, true)) {
                        localDocId = DBWrapper.findMyDocumentLocalId(docId);
                        DBWrapper.editMyDocument(localDocId, name);
                    } else {
                        localDocId = DBWrapper.saveMyDocument(name, docId, createdOn, updatedOn, "new", "1", "1");
                    }

                    String filePath = myDocument.getString("filepath");
                    String filename = myDocument.getString("filename");
                    String categoryName = myDocument.getString("categoryname");

                    String s3Url = myDocument.getString("s3url");
                    // Cards have no thumbnail URL, so an empty one is stored.
                    String s3ThumbUrl = "";


                    if (!DBWrapper.doesDocumentFileExists(docId, true)) {
                        DBWrapper.saveDocumentFile(docId, localDocId, filename, "", filePath, "new", "1", "1", categoryName, s3Url, s3ThumbUrl);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }

    // Replaces all stored links when the response holds at least one; an empty array leaves the
    // existing links as they are. Clearing comes first, so a throw partway leaves only the links
    // added before it.
    private class UsefulLinkSyncClass extends AsyncTask<JSONObject, Void, Void> {
        InternalSyncListener listener;

        UsefulLinkSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject response = params[0];
                JSONArray linksArray = response.getJSONArray("result");
                int length = linksArray.length();
                if (length > 0) {
                    DBWrapper.clearUsefulLinks();
                    for (int i = 0; i < length; i++) {
                        JSONObject singleLinkObject = linksArray.getJSONObject(i);
                        DBWrapper.addUsefulLink(singleLinkObject.getString("name"), singleLinkObject.getString("url"), singleLinkObject.getString("image"), singleLinkObject.getString("s3url"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }

    // Same replace rule as useful links: a non-empty result clears and reloads the check-in links,
    // and an empty one keeps the old set.
    private class WebcheckinSyncClass extends AsyncTask<JSONObject, Void, Void> {

        InternalSyncListener listener;

        WebcheckinSyncClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                JSONObject response = params[0];
                JSONArray linksArray = response.getJSONArray("result");
                System.out.println("WebcheckinSyncClass:- " + response);
                int length = linksArray.length();
                if (length > 0) {
                    DBWrapper.clearWebCheckin();
                    for (int i = 0; i < length; i++) {
                        JSONObject singleLinkObject = linksArray.getJSONObject(i);
                        DBWrapper.addWebCheckin(singleLinkObject.getString("name"), singleLinkObject.getString("url"), singleLinkObject.getString("image"), singleLinkObject.getString("s3url"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listener.onSynced();
        }
    }

    // Documents-only entry point. It sets isOnlyMyDocuments so that, once documents are stored,
    // the chain goes straight to downloads with the documents-only task; downloadAllTrips keeps
    // its earlier value.
    public void syncMydocuments() {
        syncMyDocuments(true);
    }

    // Callbacks for the background sync tasks. onError is called from doInBackground on the worker
    // thread, so listeners wrap UI work in runOnUiThread. onSynced comes from onPostExecute on the
    // main thread. onPostExecute runs even after a caught exception, so a failing task delivers
    // onError and then onSynced; SingleTripSyncClass delivers onError alone.
    public interface InternalSyncListener {
        void onSynced();

        void onError(Exception e);
    }

}
