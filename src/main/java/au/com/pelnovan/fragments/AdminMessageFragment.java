/*
 * Shows one client's chat thread with an admin and lets the admin send text, photos and videos
 * into it. Arguments read in onCreate pick the client, onViewCreated wires the views, and
 * setupAdapter binds the shared messages list and runs the first fetch with a progress indicator.
 * While the fragment is started, a single-thread scheduler re-runs the fetch every two seconds
 * without a progress indicator, passing back the timestamp from the previous response. Every path
 * that adds a message, whether fetch, text send or file upload, checks its id with messageNotAdded
 * first, so one message never shows twice.
 */
package au.com.pelnovan.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.adapter.AdminMessageAdapter;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.ImagePickerListener;
import au.com.pelnovan.listitem.ImageItem;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.dialog.ImagePickerDialog;
import au.com.pelnovan.ui.dialog.MessageImagePreviewDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.VersionController;
import au.com.pelnovan.webservice.MyAsyncHttpClient;
import au.com.pelnovan.webservice.MySyncHttpClient;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminMessageFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays empty unless the arguments hold both keys checked in onCreate; it is sent as "userid"
     * when fetching and as "clientid" when sending.
     */
    private String clientId = "";
    private boolean isAdminMessage = false;
    private EditText messageContent;
    private ListView listView;
    private LinearLayout operatingTimeIndicator;
    private ImageView sendButton;
    private RobotoTextView defaultMessage;
    private ImageView addFileButton;
    /**
     * One list is shared by the adapter, the fetch callbacks and the send callbacks, so every
     * change must be followed by adapter.notifyDataSetChanged() for the list view to show it.
     */
    private ArrayList<Message> messages = new ArrayList<>();
    private AdminMessageAdapter adapter;
    /**
     * Volatile because the polling thread writes it after each background fetch while other
     * threads may read it for the next request; it starts at "0" for the first fetch.
     */
    private volatile String timeStamp;
    private GenericProgressHud progressHud;
    private ActivityBase baseActivity;
    private ImagePickerDialog imagePickerDialog;
    /**
     * A new executor is made on every onStart and shut down on every onStop, so polling only runs
     * while the fragment is started.
     */
    private ScheduledExecutorService scheduledExecutorService;

    MessageImagePreviewDialog imagePreviewDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (ActivityBase) getActivity();
        progressHud = new GenericProgressHud(baseActivity);
        timeStamp = "0";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both keys must be present; if either is missing, clientId stays empty and
            // isAdminMessage stays false.
            if (bundle.containsKey("is_admin_message") && bundle.containsKey("clientid")) {
                clientId = bundle.getString("clientid");
                isAdminMessage = bundle.getBoolean("is_admin_message");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.message_view, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        operatingTimeIndicator = view.findViewById(R.id.operating_time_indicator);
        listView = view.findViewById(R.id.message_list_view);
        messageContent = view.findViewById(R.id.message);
        sendButton = view.findViewById(R.id.send);
        defaultMessage = view.findViewById(R.id.default_message);
        addFileButton = view.findViewById(R.id.add_file);

        messageContent.setHintTextColor(Color.GRAY);
        sendButton.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));
        sendButton.setOnClickListener(this);
        addFileButton.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));
        addFileButton.setOnClickListener(this);

        // The gallery choice opens a picker that can return images or videos, and the camera
        // choice returns a photo; either result comes back through activityResult.
        imagePickerDialog = new ImagePickerDialog(baseActivity, new ImagePickerListener() {
            @Override
            public void onSelectGallery() {
                baseActivity.imageUtils.openGalleryForVideo();
            }

            @Override
            public void onSelectCamera() {
                baseActivity.imageUtils.openCamera();
            }
        });

        // The operating-time indicator is always hidden in this screen.
        operatingTimeIndicator.setVisibility(View.GONE);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new AdminMessageAdapter(baseActivity, messages);
        listView.setAdapter(adapter);

        // Only messages with the file flag "1" react to a tap. File type "1" opens an in-app image
        // preview, "3" opens an external viewer as video and "2" as PDF, and any other type is
        // downloaded on a new thread because downloadFile does network I/O.
        adapter.setOnMessageImageClickListener(message -> {
            if (message.getMessageIsFile().equalsIgnoreCase("1")) {
                if (message.getMessageFileType().equalsIgnoreCase("1")) {
                    imagePreviewDialog = new MessageImagePreviewDialog(baseActivity, message.getS3Url(), message.getMessageFileName());
                    imagePreviewDialog.showDialog();
                } else if (message.getMessageFileType().equalsIgnoreCase("3")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(message.getS3Url()), "video/*");
                        // startActivity throws when no installed app handles the intent, so the
                        // catch turns that into an error toast instead of a crash.
                        baseActivity.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ToastHelper.showError(baseActivity, "No app can open the video");
                    }

                } else if (message.getMessageFileType().equalsIgnoreCase("2")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(message.getS3Url()), "application/pdf");
                        baseActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastHelper.showError(baseActivity, "No app can open the document");
                    }

                } else {
                    new Thread(() -> downloadFile(message)).start();
                }
            }
        });

        // The first fetch runs only after the adapter is set, because its success callback calls
        // adapter.notifyDataSetChanged().
        getData(true);
    }


    /**
     * With needProgress true, the request goes through the asynchronous client with a progress
     * indicator and the list scrolls to the end. With false, the polling thread uses the
     * synchronous client quietly and posts its list changes to the UI thread. Both send the last
     * known timestamp and store the new one from the response.
     */
    private void getData(boolean needProgress) {
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", clientId);
        params.put("timestamp", timeStamp);

        if (needProgress) {
            MyAsyncHttpClient.post(baseActivity, "https://chat-service.example/api/index.php/apiv2/users/fetchchatlist", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                    if (needProgress) {
                        progressHud.showProgress();
                    }
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("result");
                        int arrayLength = jsonArray.length();
                        // The list is cleared only when the response has at least one message, so
                        // an empty result leaves the messages already shown in place.
                        if (arrayLength > 0) {
                            messages.clear();
                        }
                        for (int i = 0; i < arrayLength; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Message message = new Message();
                            message.setMessageId(jsonObject.getString("messageid"));
                            message.setTripId(jsonObject.getString("tripid"));
                            message.setMessageContent(jsonObject.getString("content"));
                            message.setMessageFileName(jsonObject.getString("filename"));
                            message.setMessageAdminName(jsonObject.getString("adminname"));
                            message.setMessageTime(jsonObject.getString("messagetime"));
                            message.setMessageSender(jsonObject.getString("sender"));
                            message.setMessageIsFile(jsonObject.getString("isfile"));
                            message.setMessageFileType(jsonObject.getString("filetype"));
                            message.setIsReadStatus(jsonObject.getString("readstatus"));
                            message.setDeliveryStatus(jsonObject.getString("deliverystatus"));
                            message.setS3Url(jsonObject.getString("s3url"));
                            message.setS3ThumbUrl(jsonObject.getString("s3thumburl"));
                            // For example, if the result lists the same id twice after the clear,
                            // the second copy is skipped.
                            if (messageNotAdded(message.getMessageId())) {
                                messages.add(message);
                            }
                        }

                        baseActivity.runOnUiThread(() -> {
                            adapter.notifyDataSetChanged();
                            if (progressHud.isShowing()) {
                                progressHud.dismissProgress();
                            }
                            if (needProgress) {
                                // Scrolling to messages.size() - 1 jumps to the newest message;
                                // this happens only on the progress path, so the two-second poll
                                // never moves the user's scroll position.
                                listView.setSelection(messages.size() - 1);
                            }
                        });
                        // The timestamp is stored only after the whole result has parsed; if any
                        // field is missing, the exception skips this line and the next fetch sends
                        // the old value again.
                        timeStamp = response.getString("timestamp");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        baseActivity.runOnUiThread(() -> {
                            if (progressHud.isShowing()) {
                                progressHud.dismissProgress();
                            }
                            ToastHelper.showError(baseActivity, "Message list could not be fetched. Please try again later");
                        });
                    }
                }

                @Override
                public void onApiFail(String failureMessage) {
                    if (progressHud.isShowing()) {
                        progressHud.dismissProgress();
                    }
                    ToastHelper.showError(baseActivity, "Message list could not be fetched. Please try again later");
                }
            });
        } else {
            MySyncHttpClient.post(baseActivity, "https://chat-service.example/api/index.php/apiv2/users/fetchchatlist", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                    System.out.println("Scheduler api start");
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("result");
                        int arrayLength = jsonArray.length();

                        // Unlike the progress path, nothing is cleared here, so polled messages
                        // are only ever added to what is already shown.
                        for (int i = 0; i < arrayLength; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Message message = new Message();
                            message.setMessageId(jsonObject.getString("messageid"));
                            message.setTripId(jsonObject.getString("tripid"));
                            message.setMessageContent(jsonObject.getString("content"));
                            message.setMessageFileName(jsonObject.getString("filename"));
                            message.setMessageAdminName(jsonObject.getString("adminname"));
                            message.setMessageTime(jsonObject.getString("messagetime"));
                            message.setMessageSender(jsonObject.getString("sender"));
                            message.setMessageIsFile(jsonObject.getString("isfile"));
                            message.setMessageFileType(jsonObject.getString("filetype"));
                            message.setIsReadStatus(jsonObject.getString("readstatus"));
                            message.setDeliveryStatus(jsonObject.getString("deliverystatus"));
                            message.setS3Url(jsonObject.getString("s3url"));
                            message.setS3ThumbUrl(jsonObject.getString("s3thumburl"));
                            // Each add and its duplicate check are posted to the UI thread, so the
                            // shared list is only changed there. Posts from one thread run in
                            // order, so all of these adds run before the notify posted after the
                            // loop.
                            baseActivity.runOnUiThread(() -> { if (messageNotAdded(message.getMessageId())) messages.add(message); });
                        }
                        baseActivity.runOnUiThread(() -> adapter.notifyDataSetChanged());
                        timeStamp = response.getString("timestamp");
                    } catch (Exception ex) {
                        // Polling failures are only logged, with no toast, so a failing background
                        // poll stays silent and is retried two seconds later.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onApiFail(String failureMessage) {
                    System.out.println("scheduler api fail : " + failureMessage);
                }
            });
        }
    }

    /**
     * Scans the whole list and compares ids ignoring case, returning false on the first match. The
     * cost grows with the list size for every incoming message.
     */
    private boolean messageNotAdded(String id) {
        for (Message message : messages) {
            if (message.getMessageId().equalsIgnoreCase(id)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Handles picker results forwarded from outside this fragment: camera photos and gallery
     * images are sent as file type "1", gallery videos as type "3", and other request codes are
     * ignored.
     */
    public void activityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case ImageUtils.REQUEST_CAMERA_IMAGE:
                ImageItem imageItem = baseActivity.imageUtils.retrieveBitmap(reqCode, resultCode, data);
                if (imageItem != null) {
                    callSendChatFileApi(imageItem.getFile(), "1");
                }
                break;
            case ImageUtils.REQUEST_GALLERY_IMAGE_VIDEO:
                //this is gallery, may be image and may be a video
                Uri selectedImage = data.getData();
                // Image and video are told apart only by whether the content Uri string contains
                // "image" or "video"; a Uri with neither gets the "select an image or a video"
                // toast.
                if (selectedImage.toString().contains("image")) {
                    imageItem = baseActivity.imageUtils.retrieveBitmap(reqCode, resultCode, data);
                    if (imageItem != null) {
                        callSendChatFileApi(imageItem.getFile(), "1");
                    }
                } else if (selectedImage.toString().contains("video")) {
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    // The video's file path comes from the MediaStore DATA column. It stays null
                    // if the cursor is null, empty or lacks that column, and that case shows the
                    // "could not be read" toast.
                    Cursor cursor = baseActivity.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                    if (picturePath != null) {
                        callSendChatFileApi(new File(picturePath), "3");
                    } else {
                        ToastHelper.showError(baseActivity, "The video could not be read");
                    }
                } else {
                    ToastHelper.showError(baseActivity, "Please select an image or a video");
                }
                break;
        }
    }


    /**
     * Uploads one file to the client's chat as a multipart request and appends the message the
     * server returns. The request and response use the key "fileType", while fetched messages use
     * "filetype".
     */
    private void callSendChatFileApi(File file, String fileType) {
        try {
            RequestParams params = new RequestParams();
            params.put("companyid", SessionManager.getCompanyId());
            params.put("clientid", clientId);
            params.put("adminid", SessionManager.getAdminId());
            // Putting a File into RequestParams throws FileNotFoundException when the file cannot
            // be opened; the outer catch only logs it, so nothing is uploaded and the user is not
            // told.
            params.put("file", file);
            params.put("fileType", fileType);

            MyAsyncHttpClient.post(baseActivity, "https://chat-service.example/api/index.php/admin/messages/sendchatfile?json=true&isapp=true", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("result");
                        // Sets the shared static flag on VersionController each time a message is
                        // stored.
                        VersionController.isSentMessage = true;

                        Message message = new Message();
                        message.setMessageId(jsonObject.getString("messageid"));
                        message.setTripId(jsonObject.getString("tripid"));
                        message.setMessageContent(jsonObject.getString("content"));
                        message.setMessageFileName(jsonObject.getString("filename"));
                        message.setMessageTime(jsonObject.getString("messagetime"));
                        message.setMessageSender(jsonObject.getString("sender"));
                        message.setMessageIsFile(jsonObject.getString("isfile"));
                        message.setMessageFileType(jsonObject.getString("fileType"));
                        message.setIsReadStatus(jsonObject.getString("readstatus"));
                        message.setDeliveryStatus(jsonObject.getString("deliverystatus"));
                        // "s3url" and "s3thumburl" may be missing from this response, and empty
                        // strings are stored instead so later reads of these fields get a non-null
                        // value.
                        if (jsonObject.has("s3url")) {
                            message.setS3Url(jsonObject.getString("s3url"));
                        } else {
                            message.setS3Url("");
                        }

                        if (jsonObject.has("s3thumburl")) {
                            message.setS3ThumbUrl(jsonObject.getString("s3thumburl"));
                        } else {
                            message.setS3ThumbUrl("");
                        }

                        // The duplicate check matters because a poll running at the same time may
                        // already have added this message by id.
                        if (messageNotAdded(message.getMessageId())) {
                            messages.add(message);
                        }

                        adapter.notifyDataSetChanged();
                        listView.setSelection(messages.size() - 1);
                        progressHud.dismissProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onApiFail(String failureMessage) {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // The send button posts the trimmed text. Text that is empty after trimming, for example "
        // ", returns before any request is made.
        if (v == sendButton) {
            String content = messageContent.getText().toString().trim();
            if (content.isEmpty()) {
                return;
            }

            RequestParams params = new RequestParams();
            params.put("adminid", SessionManager.getAdminId());
            params.put("companyid", SessionManager.getCompanyId());
            params.put("messagecontent", content);
            params.put("clientid", clientId);

            MyAsyncHttpClient.post(baseActivity, "https://chat-service.example/api/index.php/admin/messages/sendmessage?json=true&isapp=true", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {
                    progressHud.showProgress();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("result");
                        VersionController.isSentMessage = true;

                        Message message = new Message();
                        message.setMessageId(jsonObject.getString("messageid"));
                        message.setTripId(jsonObject.getString("tripid"));
                        message.setMessageContent(jsonObject.getString("content"));
                        message.setMessageFileName(jsonObject.getString("filename"));
                        message.setMessageTime(jsonObject.getString("messagetime"));
                        message.setMessageSender(jsonObject.getString("sender"));
                        message.setMessageIsFile(jsonObject.getString("isfile"));
                        message.setMessageFileType(jsonObject.getString("fileType"));
                        message.setIsReadStatus(jsonObject.getString("readstatus"));
                        message.setDeliveryStatus(jsonObject.getString("deliverystatus"));
                        if (jsonObject.has("s3url")) {
                            message.setS3Url(jsonObject.getString("s3url"));
                        } else {
                            message.setS3Url("");
                        }

                        if (jsonObject.has("s3thumburl")) {
                            message.setS3ThumbUrl(jsonObject.getString("s3thumburl"));
                        } else {
                            message.setS3ThumbUrl("");
                        }

                        if (messageNotAdded(message.getMessageId())) {
                            messages.add(message);
                        }
                        // The input is cleared only after a successful send, so on failure the
                        // typed text stays for another try.
                        messageContent.getText().clear();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(messages.size() - 1);
                        progressHud.dismissProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A response without a well-formed "result" gets the same toast as a
                        // network failure, and the progress indicator is dismissed in both cases.
                        ToastHelper.showError(baseActivity, "Please try again");
                        progressHud.dismissProgress();
                    }
                }

                @Override
                public void onApiFail(String failureMessage) {
                    ToastHelper.showError(baseActivity, "Please try again");
                    progressHud.dismissProgress();
                }
            });
        } else if (v == addFileButton) {
            try {
                imagePickerDialog.showDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Polling starts each time the fragment becomes visible and stops in onStop, so no
        // requests run while it is in the background.
        runScheduler();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopScheduler();
    }


    private void runScheduler() {
        // A single thread means a slow synchronous fetch delays the next run instead of
        // overlapping it. Fixed rate means a fetch every 2000 ms after a first delay of 2000 ms.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(getNewRunnable(), 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public void stopScheduler() {
        if (!scheduledExecutorService.isShutdown()) {
            // shutdown() stops further scheduled runs but lets a fetch that is already running
            // finish, so one late callback can still arrive after onStop.
            scheduledExecutorService.shutdown();
        }
    }

    private Runnable getNewRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread, which is why getData(false) uses the synchronous
                // client and posts its list changes to the UI thread.
                getData(false);
            }
        };
    }


    /**
     * Saves a chat file under ImageUtils.BASE_PATH, using the message content as both the file
     * name and the last part of the download URL. The path is checked before any network call, so
     * a name that resolves outside the base folder downloads nothing.
     */
    private void downloadFile(Message message) {
        try {
            File file = new File(ImageUtils.BASE_PATH + message.getMessageContent());
            if (!isInsideBaseFolder(file)) {
                return;
            }
            URL url = new URL("https://chat-service.example/api/uploads/chatfile/" + message.getMessageContent());
            // The whole body is read into memory in 8192-byte chunks before the file is opened, so
            // a failed download leaves no partial file behind.
            DataInputStream stream = new DataInputStream(url.openStream());
            // Read to the end, since the server may send no content length.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int count; (count = stream.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, count);
            }
            byte[] buffer = bytes.toByteArray();
            stream.close();

            // An existing file with the same name is overwritten.
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (IOException ex) {
            // download failures are ignored
        }
    }

    /**
     * Appending "x" to BASE_PATH and taking its parent gives the folder BASE_PATH names, whether
     * or not it ends in a separator. For example, "/data/files/" and "/data/files/pre" both give
     * "/data/files". The canonical form resolves ".." and links, and the trailing separator keeps
     * a sibling such as "/data/filesX/a" from matching.
     */
    private static boolean isInsideBaseFolder(File file) throws IOException {
        File baseFolder = new File(ImageUtils.BASE_PATH + "x").getAbsoluteFile().getParentFile();
        String basePath = baseFolder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // For example, content "../other/a.bin" resolves to "/data/other/a.bin", which does not
        // start with "/data/files/", so this returns false.
        return file.getAbsoluteFile().getCanonicalPath().startsWith(basePath);
    }


}
