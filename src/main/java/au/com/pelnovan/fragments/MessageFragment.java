/*
 * Shows one trip's chat thread and sends the client's text, image and video messages, with a
 * separate emergency-call path. When the fragment starts, messages are read from DBWrapper on an
 * io thread into the shared messages list. The MessageListAdapter draws that same list, so every
 * change is made to it in place and followed by notifyDataSetChanged. A text is saved locally,
 * appended and then posted; the answer either updates the row found by its local id or marks it
 * pending, and resends go through the same post. Files are posted from activityResult, and DB sync
 * events arrive through the listener registered in onStart and removed in onStop.
 */
package au.com.pelnovan.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.MessageListAdapter;
import au.com.pelnovan.db.DBOperations;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.db.MyDBHelper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.DataBaseOperationListener;
import au.com.pelnovan.interfaces.ImagePickerListener;
import au.com.pelnovan.interfaces.MessageImageClickListener;
import au.com.pelnovan.interfaces.MyFragmentLifeCycle;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.PermissionListener;
import au.com.pelnovan.interfaces.ResendClickListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.listitem.ImageItem;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.dialog.CallConfirmationDialog;
import au.com.pelnovan.ui.dialog.ImagePickerDialog;
import au.com.pelnovan.ui.dialog.MessageImagePreviewDialog;
import au.com.pelnovan.ui.dialog.PermissionDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.EmojiHandler;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocalPreferenceManager;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

/**
 * Implements many callback interfaces so that the adapter, the picker dialog, DBWrapper, the sync
 * manager and the keyboard watcher all call back into this one instance. Most of them are wired in
 * initView and onStart, and the DB and keyboard ones are removed again in onStop.
 */
public class MessageFragment extends BottomFragment implements MyFragmentLifeCycle, View.OnClickListener,
        ImagePickerListener, ResendClickListener, View.OnTouchListener, DataBaseOperationListener, SyncListener,
        OnKeyboardListener, MessageImageClickListener {

    private EditText messageContent;
    private ImageView sendButton;
    private ImageView callAnchor;
    private ImageView addFileButton;
    private ListView listView;
    /**
     * Created only once and kept in a field, so when the view is rebuilt the same adapter and list
     * are attached again.
     */
    private MessageListAdapter messageListAdapter;
    /**
     * The adapter is built with this exact instance. Replacing the field instead of changing its
     * contents would leave the adapter drawing the old list.
     */
    public ArrayList<Message> messages = new ArrayList<>();
    private View view;
    private RobotoTextView defaultMessage;
    private ImagePickerDialog imagePickerDialog;
    MessageImagePreviewDialog imagePreviewDialog;
    GenericProgressHud genericProgressHud;
    private ImageView offlineIndicator;
    private RobotoTextView workingHour;
    private String clientId = "";
    /**
     * When true, the DB read, text and file sending, DB listener registration and call setup are
     * all skipped.
     */
    private boolean isAdminMessage = false;
    private LinearLayout parentLayout;
    private FrameLayout messageInfoFrame;
    private RobotoTextView info_txt;

    /*Block messages*/
    private LinearLayout sendBox;
    private RobotoTextView blockMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both keys must be present. With either one missing, the defaults ("" and false) stay,
        // and the fragment acts as the client's own thread.
        if (bundle != null && bundle.containsKey("is_admin_message") && bundle.containsKey("clientid")) {
            clientId = bundle.getString("clientid");
            isAdminMessage = bundle.getBoolean("is_admin_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        listView = view.findViewById(R.id.message_list_view);
        messageContent = view.findViewById(R.id.message);
        sendButton = view.findViewById(R.id.send);
        workingHour = view.findViewById(R.id.working_hour);
        defaultMessage = view.findViewById(R.id.default_message);
        offlineIndicator = view.findViewById(R.id.offline_indicator);
        callAnchor = view.findViewById(R.id.call_anchor);
        addFileButton = view.findViewById(R.id.add_file);
        sendBox = view.findViewById(R.id.send_message_box);
        blockMessage = view.findViewById(R.id.block_message_layout);
        parentLayout = view.findViewById(R.id.parent_layout);
        messageInfoFrame = view.findViewById(R.id.message_info_frame);
        info_txt = view.findViewById(R.id.info_txt);
        info_txt.setTextColor(Color.parseColor("#7e4f06"));
        String infoText = getString(R.string.emergency_txt_msg);


        // A stored urgent text that is non-null and non-empty replaces the emergency resource
        // string; otherwise the resource text is shown.
        String urgentMessage = LocalPreferenceManager.getPreferenceVal("urgent_message");
        if (urgentMessage != null && !"".equals(urgentMessage)) {
            infoText = LocalPreferenceManager.getPreferenceVal("urgent_message");
        }
        info_txt.setText(infoText);

        messageInfoFrame.setVisibility(View.VISIBLE);
        // Tapping the background closes the soft keyboard.
        parentLayout.setOnClickListener((view)-> CommonHelper.hideSoftKeyboard(baseActivity));
        callAnchor.setColorFilter(ThemeSettings.getColor(baseActivity, 0));
        messageContent.setHintTextColor(Color.GRAY);
        sendButton.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));
        sendButton.setOnClickListener(this);

        addFileButton.setColorFilter(ThemeSettings.getColorPrimary(baseActivity));
        addFileButton.setOnClickListener(this);

        // The call button gets a click handler only in the client's own thread; in admin threads
        // tapping it does nothing.
        if(!isAdminMessage) {
            setupCall();
        }

        // For admin-client logins the block notice is shown and the send box is hidden. INVISIBLE
        // keeps the box's space in the layout, unlike GONE.
        if (baseActivity instanceof HomeActivity) {
            if (((HomeActivity) baseActivity).isAdminClientLogin) {
                blockMessage.setVisibility(View.VISIBLE);
                sendBox.setVisibility(View.INVISIBLE);
            } else {
                blockMessage.setVisibility(View.INVISIBLE);
                sendBox.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are attached only when the adapter is first made, which is enough because the
        // same adapter is reused.
        if (messageListAdapter == null) {
            messageListAdapter = new MessageListAdapter(baseActivity, messages);
            messageListAdapter.setResendClickListener(this);
            messageListAdapter.notifyDataSetChanged();
            messageListAdapter.setOnMessageImageClickListener(this);
        }

        // The adapter is attached after a 200 ms delay, and the list then jumps to the last row at
        // index size-1.
        new Handler().postDelayed(() -> {
            listView.setAdapter(messageListAdapter);
            listView.setSelection(messages.size()-1);
        }, 200);
    }

    /**
     * Tapping the call button opens a confirmation dialog. Only the yes answer leads on to
     * makeCall, and no does nothing.
     */
    private void setupCall(){
        callAnchor.setOnClickListener((view)->{
            new CallConfirmationDialog(baseActivity, new YesNoListener() {
                @Override
                public void onYesClick() {
                    // Returns without calling only when both READ_SMS and READ_PHONE_STATE are
                    // denied. If either one is granted, the line number is read.
                    if ((ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                            && (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                        return;
                    }
                    TelephonyManager tMgr = (TelephonyManager) baseActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // A null line number is taken to mean the device cannot place calls, so an
                    // error toast is shown and no dialing is attempted.
                    String phoneNumber = tMgr.getLine1Number();
                    if (phoneNumber == null) {
                        ToastHelper.showError(baseActivity, "Call can not be sent from your device");
                    } else {
                        makeCall();
                    }

                }

                @Override
                public void onNoClick() {

                }
            }).showDialog();
        });
    }

    /**
     * Dials the emergency contact when CALL_PHONE is available. Otherwise it asks for the
     * permission, and once it is granted, onPermissionsResult calls this method again.
     */
    private void makeCall() {
        if (checkPermissionProvided()) {
            // ACTION_CALL places the call straight away instead of opening the dialer, which is
            // why CALL_PHONE is required.
            final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SessionManager.getEmergencyContact()));
            try {
                // A second check through ActivityCompat right before startActivity; a denial here
                // returns silently.
                if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                baseActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.showError(baseActivity, "Call can not be sent from your device");
            }
        } else {
            askForPermission();
        }
    }

    /**
     * Before Android M, permissions are granted at install time, so only newer versions ask
     * checkSelfPermission.
     */
    private boolean checkPermissionProvided() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || baseActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Explains the request in PermissionDialog before the system prompt. REQUEST_CALL links the
     * answer to onPermissionsResult. Denying in the dialog does nothing, so that call attempt
     * simply ends.
     */
    private void askForPermission() {
        new PermissionDialog(baseActivity, baseActivity.resources.getString(R.string.call), new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                ActivityCompat.requestPermissions(baseActivity,
                        new String[]{Manifest.permission.CALL_PHONE}, ActivityBase.REQUEST_CALL);
            }

            @Override
            public void onPermissionDenied() {

            }
        }).showDialog();
    }

    /**
     * Takes the permission result passed on from the host activity. It returns true for
     * REQUEST_CALL whatever the outcome, telling the caller this fragment handled it. Only a full
     * grant retries makeCall, which then passes checkPermissionProvided.
     */
    public boolean onPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ActivityBase.REQUEST_CALL) {
            if (verifyPermissions(grantResults)) {
                makeCall();
            }
            return true;
        }
        return false;
    }

    /**
     * An empty result array counts as denied. One denied entry among several also makes the whole
     * answer false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes no visibility. With a non-empty list it posts a scroll to the adapter's last row, so
     * the jump runs after the ListView has taken in the new data. An empty list is left as it is.
     */
    private void updateEmptyMessageVisibility() {
        if (messages.size() != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(messageListAdapter.getCount() - 1);
                }
            });
        }
    }

    /**
     * Sets up the shared toolbar for this screen each time onStart runs, then shows the
     * working-hours line and the online indicator.
     */
    private void updateToolbar() {
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setHeaderText("MESSAGES");
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.setToolbarTabEmailVisibility(false);
        baseActivity.changeNotificationVisibility(true);
        baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setToolbarHomeVisibility(true);
        workingHour.setVisibility(View.VISIBLE);
        offlineIndicator.setVisibility(View.VISIBLE);
        setupWorkingHour();
    }

    /**
     * After 200 ms, fills in the operating times and picks the online or offline icon from
     * SessionManager.isInWorkingHour. The icon shows that moment only and is refreshed on the next
     * onStart.
     */
    private void setupWorkingHour() {
        new Handler().postDelayed(() -> {
            workingHour.setText(String.format("Operating Times %s - Your Time.", SessionManager.getCompanyWorkingHour()));
            if (SessionManager.isInWorkingHour()) {
                offlineIndicator.setImageResource(R.drawable.online_icon);
            } else {
                offlineIndicator.setImageResource(R.drawable.offline_icon);
            }
        }, 200);
    }

    /**
     * Clears the message-screen and silent-push flags on an io thread and waits for nothing, so
     * callers cannot rely on them being cleared when this returns. It undoes what onResumeFragment
     * sets.
     */
    @Override
    public void onPauseFragment() {
        Completable.create((emitter)->{
            deactivateSilentPushForMessage();
            SessionManager.setMessageScreen(false);
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    private void deactivateSilentPushForMessage() {
        LocalPreferenceManager.storeIntoSharedPreferenceBool("silentPushMessage", false);
    }

    /**
     * Marks the screen as open, then reloads the thread for tripId. For admin messages nothing is
     * read, and the current list is only redrawn and scrolled.
     */
    @Override
    public void onResumeFragment() {
        // Read into a local list on an io thread; the shown list is replaced on the main thread.
        ArrayList<Message> fetched = new ArrayList<>();
        Completable.create(emitter -> {
            SessionManager.setMessageScreen(true);
            activateSilentPushForMessage();
            if(!isAdminMessage) {
                fetched.addAll(DBWrapper.getAllMessages(tripId));
                System.out.println("MessageFragment.subscribe=============");
                if(messages != null) {
                    messages.size();
                }
            }
            // Without onComplete the observer below would never run, and the list would not be
            // refreshed.
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Clearing and refilling in place keeps the list the adapter holds. The old
                // contents stay on screen until this point.
                if(!isAdminMessage) {
                    messages.clear();
                    messages.addAll(fetched);
                }
                messageListAdapter.notifyDataSetChanged();
                updateEmptyMessageVisibility();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void activateSilentPushForMessage() {
        LocalPreferenceManager.storeIntoSharedPreferenceBool("silentPushMessage", true);
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            try{
                // Trimmed first, so text that is only spaces counts as empty and nothing is sent.
                String message_content = messageContent.getText().toString().trim();
                if (message_content.isEmpty()) {
                    return;
                }
                if(!isAdminMessage) {
                    Message myMessage = new Message();
                    // The new row gets a local primary key and the server id "0" until the post
                    // answers. isChanged starts at "1", and onApiFail later sets it to "0".
                    myMessage.setMessageLocalId(MyDBHelper.getNewPrimaryKey("messages"));
                    myMessage.setMessageId("0");
                    myMessage.setTripId(tripId);
                    // Content is kept encoded. onResendClick decodes it before sending again,
                    // because callSendChatApi encodes whatever it is given.
                    myMessage.setMessageContent(EmojiHandler.encodeJava(message_content));
                    myMessage.setMessageFileName("");
                    myMessage.setMessageAdminName("");
                    myMessage.setMessageTime(DateHelper.getCurrentTime());
                    myMessage.setMessageSender("client");
                    myMessage.setMessageIsFile("0");
                    myMessage.setMessageFileType("0");
                    myMessage.setIsChanged("1");
                    myMessage.setIsReadStatus("0");
                    myMessage.setLocalReadStatus("0");
                    myMessage.setDeliveryStatus("1");

                    System.out.println("MessageFragment.onClick check "+myMessage.getMessageTime()+" and "
                           +DateHelper.getHeaderTimeMessage(myMessage.getMessageTime()));

                    // Keeps an info marker in SessionManager: a millisecond timestamp and a list
                    // position. With an empty list it starts at position 0. If the marker is
                    // missing, it is set to now and to the current last index, size-1, taken
                    // before the new message is added below. An existing marker is renewed only
                    // after a full day: stored 90,000 s ago, diff is 90,000 ≥ 86,400 and it moves;
                    // stored 3,600 s ago, it stays.
                    if(messages.size()>0) {
                        if (SessionManager.getLastInfoDate()!=null&&!SessionManager.getLastInfoDate().isEmpty()
                                &&SessionManager.getLastInfoPosition()!=null&&!SessionManager.getLastInfoPosition().isEmpty() ) {

                            // A stored date that is not a number throws here. The outer catch then
                            // skips everything below, so the message is neither saved nor sent.
                            long lastTime = Long.valueOf(SessionManager.getLastInfoDate());
                            long now = System.currentTimeMillis();
                            long diff = (now - lastTime) / 1000;
                            if (diff >= (3600 * 24)) {
                                SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                                SessionManager.setLastInfoPosition(String.valueOf(messages.size()-1));
                            }
                        } else {
                            SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                            SessionManager.setLastInfoPosition(String.valueOf(messages.size()-1));
                        }
                    }else{
                        SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                        SessionManager.setLastInfoPosition("0");
                    }


                    // Saved to the DB before the request, so the message is still stored if the
                    // post fails.
                    DBWrapper.insertNewMessageTemporary(myMessage);
                    messages.add(myMessage);
                    messageListAdapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(messages.size() - 1);
                    messageContent.getText().clear();
                    if (messages.size() > 0) {
                        // Once there is at least one message, the empty-thread placeholder is
                        // hidden.
                        view = this.view.findViewById(R.id.default_message);
                        view.setVisibility(View.GONE);
                    }
                    // The index passed on is the new message's position, the last one in the list.
                    callSendChatApi(message_content, messages.size() - 1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (view == addFileButton) {
            try {
                // The picker dialog is made on first use and then reused.
                if (imagePickerDialog == null) {
                    imagePickerDialog = new ImagePickerDialog(baseActivity, this);
                }
                imagePickerDialog.showDialog();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Posts one text message. messageIndex is used only once, right away, to take the local id,
     * and later work finds the row by that id.
     */
    private void callSendChatApi(String message, final int messageIndex) {
        if(!isAdminMessage) {
            // The list may change before the answer comes, so the message is found again by its local id.
            final String localId = messages.get(messageIndex).getMessageLocalId();
            RequestParams params = new RequestParams();
            params.put("companyid", SessionManager.getCompanyId());
            params.put("userid", SessionManager.getUserId());
            params.put("tripid", tripId);
            // The incoming text is encoded here, so callers must pass decoded text or it would be
            // encoded twice.
            params.put("messagecontent", EmojiHandler.encodeJava(message));
            MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/sendmessage", params, new ApiResponseListener() {
                @Override
                public void onApiStart() {

                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("result");
                        String messageId = jsonObject.getString("messageid");
                        String timestamp = jsonObject.getString("messagetime");
                        DBWrapper.updateMessage(localId, messageId, timestamp);
                        int index = findMessageIndex(localId);
                        if (index != -1) {
                            Message sentMessage = messages.get(index);
                            sentMessage.setMessageId(messageId);
                            messages.remove(index);
                            messages.add(sentMessage);
                        }
                        messageListAdapter.notifyDataSetChanged();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onApiFail(String error) {
                    try {
                        int index = findMessageIndex(localId);
                        if (index != -1) {
                            messages.get(index).setIsChanged("0");
                        }
                        DBWrapper.markMessageAsPending(localId);
                        messageListAdapter.notifyDataSetChanged();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onResendClick(Message message, int position) {
        messages.remove(position);
        messages.add(message);
        messageListAdapter.notifyDataSetChanged();
        callSendChatApi(EmojiHandler.decodeJava(message.getMessageContent()), messages.size() - 1);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == sendButton) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                sendButton.setBackground(baseActivity.getResources().getDrawable(R.drawable.send_button_bg_active));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                sendButton.setBackgroundColor(baseActivity.getResources().getColor(android.R.color.transparent));
            }
        }
        return false;
    }

    @Override
    public void onFileSyncOperation(DBOperations.DBOperation operation, final String messageLocalID, final String messageID) {
        try {
            if (operation == DBOperations.DBOperation.MESSAGE_SENT) {
                final Message message = DBWrapper.getMessageItem(messageLocalID);
                // The list is read and changed on the UI thread only.
                baseActivity.runOnUiThread(() -> {
                    // If the server id is already listed, the message is skipped, so an event for
                    // a message already shown does not add a second row.
                    if (messageExist(messageID)) {
                        return;
                    }
                    final int position = findMessageIndex(messageLocalID);
                    // A known local row is replaced at the same position, so it keeps its place;
                    // an unknown message is appended at the end.
                    if (position != -1) {
                        messages.remove(position);
                        messages.add(position, message);
                    } else {
                        messages.add(message);
                    }
                    if (messageListAdapter != null) {
                        messageListAdapter.notifyDataSetChanged();
                    }
                    listView.smoothScrollToPosition(messages.size() - 1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan comparing server ids without regard to case; an empty list gives false.
     */
    private boolean messageExist(String messageID) {
        for (Message item : messages) {
            if (item.getMessageId().equalsIgnoreCase(messageID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first index whose local id matches, ignoring case, or -1. Every caller checks
     * for -1 before using the index.
     */
    private int findMessageIndex(String messageLocalID) {
        int total = messages.size();
        for (int i = 0; i < total; i++) {
            if (messages.get(i).getMessageLocalId().equalsIgnoreCase(messageLocalID)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void syncCompleted() {

    }

    @Override
    public void onDBOperationCompletion(DBOperations.DBOperation operation) {

    }

    @Override
    public void keyboardShown() {
        baseActivity.setBottomPanelVisibility(false);
    }

    @Override
    public void keyboardHidden() {
        baseActivity.setBottomPanelVisibility(true);
    }

    /**
     * Takes the host activity's result, and the request code picks the source. Camera and gallery
     * images upload as file type "1" and gallery videos as "3". The picked URI is sorted by
     * whether its string contains "image" or "video".
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ImageUtils.REQUEST_CAMERA_IMAGE) {
            ImageItem imageItem = baseActivity.imageUtils.retrieveBitmap(requestCode, resultCode, data);
            if (imageItem != null) {
                callSendChatFileApi(imageItem.getFile(), "1");
            }
        } else if (requestCode == ImageUtils.REQUEST_GALLERY_IMAGE_VIDEO) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri.toString().contains("image")) {
                ImageItem imageItem = baseActivity.imageUtils.retrieveBitmap(requestCode, resultCode, data);
                if (imageItem != null) {
                    callSendChatFileApi(imageItem.getFile(), "1");
                }
            } else if (selectedImageUri.toString().contains("video")) {
                // Videos are uploaded from a file path, so the URI is turned into a path through
                // the MediaStore DATA column. A missing row or column leaves the path null, and an
                // error is shown instead of an upload.
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = baseActivity.getContentResolver().query(selectedImageUri, projection, null, null, null);
                String selectedImagePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) != -1) {
                        selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    }
                    cursor.close();
                }
                if (selectedImagePath != null) {
                    callSendChatFileApi(new File(selectedImagePath), "3");
                } else {
                    ToastHelper.showError(baseActivity, "The video could not be read");
                }
            } else {
                ToastHelper.showError(baseActivity, "Please select an image or a video");
            }
        }
    }

    /**
     * Uploads one file as multipart form data, with a progress overlay running from start to
     * answer.
     */
    private void callSendChatFileApi(File file, final String fileType) {
        try {
            if(!isAdminMessage) {
                RequestParams params = new RequestParams();
                params.put("companyid", SessionManager.getCompanyId());
                params.put("clientid", SessionManager.getUserId());
                params.put("tripid", tripId);
                params.put("file", file);
                params.put("fileType", fileType);
                // The overlay is made once and reused. Both answers dismiss it in finally, so a
                // parse error cannot leave it showing.
                if (genericProgressHud == null) {
                    genericProgressHud = new GenericProgressHud(baseActivity);
                }
                MyAsyncHttpClient.post(baseActivity, "https://backend.example/api/index.php/apiv2/users/sendchatfile", params, new ApiResponseListener() {
                    @Override
                    public void onApiStart() {
                        genericProgressHud.showProgress();
                    }

                    @Override
                    public void onApiSuccess(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("result");
                            Message myMessage = new Message();
                            myMessage.setMessageId(jsonObject.getString("messageid"));
                            myMessage.setTripId(jsonObject.getString("tripid"));
                            myMessage.setMessageContent(jsonObject.getString("content"));
                            myMessage.setMessageFileName(jsonObject.getString("filename"));
                            if (jsonObject.has("adminname")) {
                                myMessage.setMessageAdminName(jsonObject.getString("adminname"));
                            } else {
                                myMessage.setMessageAdminName("");

                            }
                            myMessage.setMessageTime(jsonObject.getString("messagetime"));
                            myMessage.setMessageSender(jsonObject.getString("sender"));
                            myMessage.setMessageIsFile(jsonObject.getString("isfile"));
                            // The file type is read from either key spelling and defaults to "1",
                            // the value onMessageClick opens as an image.
                            if (jsonObject.has("filetype")) {
                                myMessage.setMessageFileType(jsonObject.getString("filetype"));
                            } else if (jsonObject.has("fileType")) {
                                myMessage.setMessageFileType(jsonObject.getString("fileType"));
                            } else {
                                myMessage.setMessageFileType("1");
                            }
                            myMessage.setIsChanged("1");
                            myMessage.setIsReadStatus(jsonObject.getString("readstatus"));
                            myMessage.setDeliveryStatus(jsonObject.getString("deliverystatus"));
                            myMessage.setLocalReadStatus("0");
                            myMessage.setS3Url(jsonObject.getString("s3url"));
                            myMessage.setS3ThumbUrl(jsonObject.getString("s3thumburl"));
                            // Same one-day marker rule as in onClick. The list itself is not
                            // changed here, so size-1 is the last message already shown.
                            try {
                                if (messages.size() > 0) {
                                    if (SessionManager.getLastInfoDate()!=null&&!SessionManager.getLastInfoDate().isEmpty()
                                            &&SessionManager.getLastInfoPosition()!=null&&!SessionManager.getLastInfoPosition().isEmpty()) {
                                        long lastTime = Long.valueOf(SessionManager.getLastInfoDate());
                                        long now = System.currentTimeMillis();
                                        long diff = (now - lastTime) / 1000;
                                        if (diff >= (3600 * 24)) {
                                            SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                                            SessionManager.setLastInfoPosition(String.valueOf(messages.size() - 1));
                                        }
                                    } else {
                                        SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                                        SessionManager.setLastInfoPosition(String.valueOf(messages.size() - 1));
                                    }
                                } else {
                                    SessionManager.setLastInfoDate(String.valueOf(System.currentTimeMillis()));
                                    SessionManager.setLastInfoPosition("0");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The new message goes only into the DB; this method never adds it to
                            // messages.
                            DBWrapper.insertNewMessage(myMessage, true);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        } finally {
                            genericProgressHud.dismissProgress();
                        }
                    }

                    @Override
                    public void onApiFail(String error) {
                        try {
                            messageListAdapter.notifyDataSetChanged();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        } finally {
                            genericProgressHud.dismissProgress();
                        }
                    }
                });
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
    }

    @Override
    public void onSelectGallery() {
        baseActivity.imageUtils.openGalleryForVideo();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!isAdminMessage) {
            DBWrapper.registerListener(this);
        }
        baseActivity.setKeyboardListener(this);
        syncManager.setSyncListener(this);
        updateToolbar();
        onResumeFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(!isAdminMessage) {
            DBWrapper.unregisterListener();
        }
        onPauseFragment();
        baseActivity.setKeyboardListener(null);
    }

    @Override
    public void onSelectCamera() {
        baseActivity.imageUtils.openCamera();
    }

    @Override
    public void onMessageClick(Message message) {
        if (message.getMessageIsFile().equalsIgnoreCase("1")) {
            if (message.getMessageFileType().equalsIgnoreCase("1")) {
                imagePreviewDialog = new MessageImagePreviewDialog(baseActivity, message.getS3Url(), message.getMessageFileName());
                imagePreviewDialog.showDialog();
            } else if (message.getMessageFileType().equalsIgnoreCase("3")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(message.getS3Url()), "video/*");
                    baseActivity.startActivity(i);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastHelper.showError(baseActivity, "No app can open the video");
                }
            } else if (message.getMessageFileType().equalsIgnoreCase("2")) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(message.getS3Url()), "application/pdf");
                    baseActivity.startActivity(i);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastHelper.showError(baseActivity, "No app can open the document");
                }
            } else {
                // Started on its own thread, because the download does blocking network I/O and
                // Android does not allow that on the main thread.
                new Thread(() -> downloadFile(message)).start();
            }
        }
    }

    /**
     * Saves the file at the message's S3 URL under ImageUtils.BASE_PATH, using the message content
     * as the file name. Every failure returns silently, and the user gets no feedback either way.
     */
    private void downloadFile(Message message) {
        try {
            String basePath = String.valueOf(ImageUtils.BASE_PATH);
            // The file name comes from message data, so the path is checked against the base
            // folder before any network access.
            File file = new File(basePath + message.getMessageContent());
            if (!isInsideBaseFolder(file, basePath)) {
                return;
            }
            URL url = new URL(message.getS3Url());

            DataInputStream stream = new DataInputStream(url.openStream());

            // Read to the end, since the server may send no content length.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int count; (count = stream.read(chunk)) != -1; ) {
                bytes.write(chunk, 0, count);
            }
            // The whole download is held in memory before the file is opened, so a failed read
            // leaves no partial file behind.
            byte[] buffer = bytes.toByteArray();
            stream.close();

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            return; // swallow a 404
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * Adding "child" and taking its parent gives the folder basePath names when it ends with a
     * separator. For example, base "/data/app/files/" with content "../x" resolves to
     * "/data/app/x", which lacks the prefix and is refused. The separator added below stops
     * "/data/app/files2/a" from matching "/data/app/files".
     */
    private static boolean isInsideBaseFolder(File file, String basePath) throws IOException {
        File baseDir = new File(basePath + "child").getParentFile();
        String base = (baseDir == null ? new File(".") : baseDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

}
