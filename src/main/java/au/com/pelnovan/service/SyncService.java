/*
 * Runs the periodic sync of the signed-in session on a single HandlerThread, so every network call
 * blocks and the steps follow one another without overlapping. Each start posts runSync at once.
 * runSync uploads pending rows with parents before their files, then fetches the chat, then
 * reposts itself. Each pending row carries a change marker. A delete of a row that never got a
 * server id is done only locally. Otherwise the server call must succeed before the local row is
 * marked synced or removed, so a failed row simply waits for the next run. A logout is noticed at
 * the next run, which stops the service.
 */
package au.com.pelnovan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ReplyActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.listitem.ExtendedDiaryItem;
import au.com.pelnovan.listitem.FileItem;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.listitem.Notification;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.utils.EmojiHandler;
import au.com.pelnovan.webservice.MySyncHttpClient;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Background sync of a client session, run on its own thread every SYNC_INTERVAL: uploads what the
 * database holds as pending (messages, diaries and their files, my documents and their files,
 * checklist items, notification read marks), then fetches the chat and posts a notification for a
 * new company message while the chat is not open. It stops once the user has logged out.
 */
public class SyncService extends Service {

    /**
     * Each call appends an endpoint name such as "syncdiary" to this base.
     */
    private static final String BASE_URL = "https://backend.example/api/index.php/apiv2/users/";
    /**
     * 30 * 1000 ms is 30 seconds, counted from the end of one run, because the repost happens only
     * after all steps finish.
     */
    private static final long SYNC_INTERVAL = 30 * 1000L;
    // ReplyActivity cancels this id when it opens.
    private static final int MESSAGE_NOTIFICATION_ID = 24700;
    private static final String MESSAGE_CHANNEL_ID = "messages";

    /**
     * Created on the first start and cleared in onDestroy. Its looper runs every sync, so two runs
     * can never execute at once.
     */
    private HandlerThread syncThread;
    private Handler syncHandler;
    /**
     * A single shared instance, so removeCallbacks can find and drop a queued repost.
     */
    private final Runnable syncRunnable = this::runSync;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts reuse the existing thread and handler.
        if (syncThread == null) {
            syncThread = new HandlerThread("SyncService");
            syncThread.start();
            syncHandler = new Handler(syncThread.getLooper());
        }
        // Every start runs a sync at once; the periodic schedule restarts from there.
        syncHandler.removeCallbacks(syncRunnable);
        syncHandler.post(syncRunnable);
        // START_STICKY asks the system to recreate the service after it is killed. The intent may
        // then be null, and this method never reads it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy arriving when no start ever created the thread.
        if (syncThread != null) {
            syncHandler.removeCallbacks(syncRunnable);
            // A run already executing finishes first; after quit the looper takes no further
            // message, so no new run begins.
            syncThread.quit();
            // Null lets a later start build a fresh thread.
            syncThread = null;
        }
    }

    private void runSync() {
        // Checked at the start of every run, so a logout stops the service within one interval.
        // This path queues no repost.
        if (!SessionManager.isLoggedIn()) {
            stopSelf();
            return;
        }
        // Activities close the shared database when they are destroyed.
        if (!DBWrapper.isInitiated()) DBWrapper.init(getApplicationContext());
        // Parent steps run before their file steps, because a file step skips any file whose
        // parent has no server id yet.
        sendPendingMessages();
        syncDiaries();
        syncDiaryFiles();
        syncMyDocuments();
        syncMyDocumentFiles();
        syncChecklistItems();
        syncNotificationReadStatus();
        // Fetching runs last, after this run has sent all local changes.
        fetchMessages();
        // The repost comes only after a complete run, so runs never pile up even when calls are
        // slow.
        syncHandler.postDelayed(syncRunnable, SYNC_INTERVAL);
    }

    private RequestParams getUserParams() {
        // A new params object is built for each request, so one request's extra fields never carry
        // into the next.
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        return params;
    }

    /**
     * MySyncHttpClient answers on this thread before returning, so the response (or null on
     * failure) can be handed back directly.
     */
    private JSONObject post(String name, RequestParams params) {
        // A one-slot array, so the anonymous listener can set the value that the enclosing method
        // returns.
        final JSONObject[] result = new JSONObject[1];
        MySyncHttpClient.post(this, BASE_URL + name, params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                result[0] = response;
            }

            @Override
            public void onApiFail(String errorMessage) {
                // Failures are only printed. The caller gets null and leaves the row pending for
                // the next run.
                System.out.println("SyncService " + name + ": " + errorMessage);
            }
        });
        // Null when the call failed.
        return result[0];
    }

    private void sendPendingMessages() {
        // One try covers the whole loop, so an exception on any message ends this step for the
        // current run and leaves the remaining messages pending.
        try {
            for (Message message : DBWrapper.getPendingMessages()) {
                String localId = message.getMessageLocalId();
                RequestParams params = getUserParams();
                // The trip id is read from the stored row found by local id, not from the pending
                // Message object.
                params.put("tripid", DBWrapper.getMessageItem(localId).getTripId());
                // The stored content is already emoji-encoded.
                params.put("messagecontent", message.getMessageContent());
                JSONObject response = post("sendmessage", params);
                // When the call fails, the message stays as it is and is sent again on the next
                // run.
                if (response != null) {
                    JSONObject result = response.getJSONObject("result");
                    // Writes the server's message id and time to the row found by local id.
                    DBWrapper.updateMessage(localId, result.getString("messageid"), result.getString("messagetime"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncDiaries() {
        try {
            for (ExtendedDiaryItem diary : DBWrapper.getPendingDiaries()) {
                // The marker is matched case-insensitively against DBWrapper.DELETE; any other
                // marker is sent to the server as an add or edit.
                boolean isDelete = DBWrapper.DELETE.equalsIgnoreCase(diary.getIsChanged());
                // A diary deleted before it ever reached the server only goes locally.
                if (isDelete && diary.getDiaryServerId().isEmpty()) {
                    DBWrapper.deleteDiary(diary.getDiaryId());
                    continue;
                }
                RequestParams params = getUserParams();
                params.put("tripid", diary.getTripId());
                // Empty for a diary the server has not seen yet.
                params.put("diaryserverid", diary.getDiaryServerId());
                params.put("ischanged", diary.getIsChanged());
                params.put("diarytitle", diary.getTitle());
                params.put("diarydescription", diary.getDescription());
                params.put("diarytime", diary.getDiaryDateTime());
                JSONObject response = post("syncdiary", params);
                // A failed call leaves this diary pending, and the loop moves on to the next one.
                if (response == null) continue;
                if (isDelete) {
                    DBWrapper.deleteDiary(diary.getDiaryId());
                } else {
                    // Stores the server id from the response; until that is stored, this diary's
                    // files are skipped.
                    DBWrapper.setDiarySynced(diary.getDiaryId(), response.getJSONObject("result").getString("diaryserverid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncDiaryFiles() {
        // Here the try sits inside the loop, so an exception on one file, such as a missing
        // response field, skips only that file.
        for (FileItem file : DBWrapper.getPendingDiaryFiles()) {
            try {
                boolean isDelete = DBWrapper.DELETE.equalsIgnoreCase(file.getIsChanged());
                if (isDelete && file.getFileServerId().isEmpty()) {
                    DBWrapper.deleteDiaryFile(file.getFileId());
                    continue;
                }
                // Files wait until their diary has a server id.
                if (file.getDocumentServerId().isEmpty()) continue;
                RequestParams params = getUserParams();
                params.put("diaryserverid", file.getDocumentServerId());
                params.put("fileserverid", file.getFileServerId());
                params.put("ischanged", file.getIsChanged());
                // Only adds and edits upload the file contents; a delete sends just the ids and
                // the marker. Loopj's RequestParams.put with a File throws FileNotFoundException
                // for a missing file, which the catch below turns into a skip for this run.
                if (!isDelete) params.put("file", new File(file.getLocalFilePath()));
                JSONObject response = post("syncdiaryfile", params);
                if (response == null) continue;
                if (isDelete) {
                    DBWrapper.deleteDiaryFile(file.getFileId());
                } else {
                    JSONObject result = response.getJSONObject("result");
                    // Passes the diary's local id along with the file's new server id and server
                    // path.
                    DBWrapper.setDiaryFileSynced(file.getFileId(), result.getString("fileserverid"),
                            result.getString("serverfilepath"), file.getDocumentId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same flow as syncDiaries, with documents carried in ExtendedDiaryItem: the diary
     * id and server id fields hold the document's ids, and the title holds its name.
     */
    private void syncMyDocuments() {
        try {
            for (ExtendedDiaryItem document : DBWrapper.getPendingDocuments()) {
                boolean isDelete = DBWrapper.DELETE.equalsIgnoreCase(document.getIsChanged());
                if (isDelete && document.getDiaryServerId().isEmpty()) {
                    DBWrapper.deleteDocument(document.getDiaryId());
                    continue;
                }
                RequestParams params = getUserParams();
                params.put("documentserverid", document.getDiaryServerId());
                params.put("ischanged", document.getIsChanged());
                params.put("documentname", document.getTitle());
                JSONObject response = post("syncmydocument", params);
                if (response == null) continue;
                if (isDelete) {
                    DBWrapper.deleteDocument(document.getDiaryId());
                } else {
                    DBWrapper.setDocumentSynced(document.getDiaryId(), response.getJSONObject("result").getString("documentserverid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as syncDiaryFiles against the document endpoint. Here the server path
     * comes back under "filepath" instead of "serverfilepath".
     */
    private void syncMyDocumentFiles() {
        for (FileItem file : DBWrapper.getPendingDocumentFiles()) {
            try {
                boolean isDelete = DBWrapper.DELETE.equalsIgnoreCase(file.getIsChanged());
                if (isDelete && file.getFileServerId().isEmpty()) {
                    DBWrapper.deleteDocumentFile(file.getFileId());
                    continue;
                }
                // Like diary files, a file waits until its owning document has a server id.
                if (file.getDocumentServerId().isEmpty()) continue;
                RequestParams params = getUserParams();
                params.put("documentserverid", file.getDocumentServerId());
                params.put("fileserverid", file.getFileServerId());
                params.put("ischanged", file.getIsChanged());
                if (!isDelete) params.put("file", new File(file.getLocalFilePath()));
                JSONObject response = post("syncmydocumentfile", params);
                if (response == null) continue;
                if (isDelete) {
                    DBWrapper.deleteDocumentFile(file.getFileId());
                } else {
                    JSONObject result = response.getJSONObject("result");
                    DBWrapper.setDocumentFileSynced(file.getFileId(), result.getString("fileserverid"),
                            result.getString("filepath"), file.getDocumentId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same add, edit and delete flow for checklist items. One try covers the whole
     * loop, as in syncDiaries.
     */
    private void syncChecklistItems() {
        try {
            for (TripCheckListItem item : DBWrapper.getPendingChecklistItems()) {
                boolean isDelete = DBWrapper.DELETE.equalsIgnoreCase(item.getIsChanged());
                if (isDelete && item.getItemServerId().isEmpty()) {
                    DBWrapper.deleteTripCheckListItem(item.getItemId());
                    continue;
                }
                RequestParams params = getUserParams();
                params.put("tripid", item.getTripId());
                params.put("itemserverid", item.getItemServerId());
                params.put("ischanged", item.getIsChanged());
                params.put("itemname", item.getItemName());
                // The boolean check state goes out as DBWrapper.TRUE or DBWrapper.FALSE.
                params.put("checkstatus", item.isCheckStatus() ? DBWrapper.TRUE : DBWrapper.FALSE);
                params.put("groupid", item.getGroupId());
                params.put("groupname", item.getGroupName());
                JSONObject response = post("syncchecklistitem", params);
                if (response == null) continue;
                if (isDelete) {
                    DBWrapper.deleteTripCheckListItem(item.getItemId());
                } else {
                    JSONObject result = response.getJSONObject("result");
                    // Stores the server id and the updatedon value that the server returned.
                    DBWrapper.changeSyncStatusCheckList(item.getItemId(), result.getString("itemserverid"), result.getString("updatedon"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifications seen on the device but not yet marked read on the server.
     */
    private void syncNotificationReadStatus() {
        try {
            for (Notification notification : DBWrapper.getUnreadNotifications()) {
                RequestParams params = getUserParams();
                params.put("notificationid", notification.getNotificationId());
                // The notification is marked locally only after the server accepted it, so a
                // failed call is retried on the next run.
                if (post("readnotification", params) != null) {
                    DBWrapper.updateNotificationReadStatus(notification.getNotificationId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores new chat messages as SyncManager does and copies delivery/read marks of known ones.
     */
    private void fetchMessages() {
        try {
            // Asks for the chat list with only the company and user ids.
            JSONObject response = post("fetchchatlist", getUserParams());
            if (response == null) return;
            // Saved before the list is read, so the stamp is kept even when a later row fails to
            // parse.
            SessionManager.setTimeStamp(response.getInt("timestamp"));
            JSONArray messagesArray = response.getJSONArray("result");
            Message newCompanyMessage = null;
            for (int i = 0; i < messagesArray.length(); i++) {
                JSONObject object = messagesArray.getJSONObject(i);
                String messageId = object.getString("messageid");
                // For a known message only the delivery and read marks are refreshed; nothing else
                // in the row is copied.
                if (DBWrapper.doesMessageExists(messageId)) {
                    String localId = DBWrapper.findMessageLocalId(messageId);
                    Message stored = DBWrapper.getMessageItem(localId);
                    // Writes only when one of the two marks differs. For example, stored
                    // "delivered/unread" against server "delivered/read" triggers one update.
                    if (!object.getString("deliverystatus").equals(stored.getDeliveryStatus())
                            || !object.getString("readstatus").equals(stored.getIsReadStatus())) {
                        DBWrapper.updateMessageStatus(localId, object.getString("deliverystatus"),
                                object.getString("readstatus"), object.getString("messagetime"));
                    }
                    continue;
                }
                Message message = new Message();
                message.setMessageId(messageId);
                message.setTripId(object.getString("tripid"));
                message.setMessageContent(object.getString("content"));
                message.setMessageFileName(object.getString("filename"));
                message.setMessageAdminName(object.getString("adminname"));
                message.setMessageTime(object.getString("messagetime"));
                message.setMessageSender(object.getString("sender"));
                message.setMessageIsFile(object.getString("isfile"));
                message.setMessageFileType(object.getString("filetype"));
                // New rows are stored as changed and unread on the device.
                message.setIsChanged("1");
                message.setIsReadStatus(object.getString("readstatus"));
                message.setDeliveryStatus(object.getString("deliverystatus"));
                message.setLocalReadStatus("0");
                message.setS3Url(object.getString("s3url"));
                message.setS3ThumbUrl(object.getString("s3thumburl"));
                // Messages are inserted one at a time. An exception on a later row leaves the
                // earlier inserts in place and skips the notification for this run.
                DBWrapper.insertNewMessage(message, true);
                // Any sender other than "client", in any letter case, counts as the company. The
                // last such message in the list is the one that gets notified.
                if (!"client".equalsIgnoreCase(message.getMessageSender())) {
                    newCompanyMessage = message;
                }
            }
            // At most one notification per run, and none while the chat screen is marked open.
            if (newCompanyMessage != null && !SessionManager.isMessageScreen()) {
                showMessageNotification(newCompanyMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageNotification(Message message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (Android 8.0); on older versions
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL_ID,
                    getString(R.string.message_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(this, ReplyActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses a
        // ReplyActivity already in the task instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and UPDATE_CURRENT, every message notification shares one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.app.Notification notification = new NotificationCompat.Builder(this, MESSAGE_CHANNEL_ID)
                .setSmallIcon(R.drawable.message_icon)
                .setContentTitle(SessionManager.getCompanyName())
                .setContentText(EmojiHandler.decodeJava(message.getMessageContent()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id replaces the previous message notification instead of adding one per
        // message.
        notificationManager.notify(MESSAGE_NOTIFICATION_ID, notification);
    }
}
