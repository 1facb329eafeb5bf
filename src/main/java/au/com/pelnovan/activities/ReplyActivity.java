/*
 * Shows the newest stored chat message and lets the user reply to it, or jump to the trip's
 * message view. initView reads that message into listItem. openMessage reuses listItem for its
 * trip id, and the send callback reuses it as the object stored for the reply. A send posts the
 * trimmed text to the server; only on success is the text stored locally and the screen closed.
 */
package au.com.pelnovan.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.EmojiHandler;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Quick reply screen: shows the last chat message and lets the user answer it directly.
 */
public class ReplyActivity extends ActivityBase implements View.OnClickListener{

    private View view;

    private RobotoTextView messageContent, show, cancel;
    private RobotoEditText message;
    private ImageView send;

    /**
     * The message shown. When a reply is stored, this object is overwritten and its trip id stays
     * as it was.
     */
    private Message listItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBar();
        initView();
    }

    private void initView(){
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancel removes the notification posted with this id and no tag, so
        // this id must match the one used when posting.
        notificationManager.cancel(24700);

        view = getLayoutInflater().inflate(R.layout.reply_activity, null, false);
        inflateContainer(view);
        messageContent = view.findViewById(R.id.message_content);
        show = view.findViewById(R.id.button_view);
        cancel = view.findViewById(R.id.button_cancel);
        message = view.findViewById(R.id.message);
        send = view.findViewById(R.id.send);

        listItem = DBWrapper.getLastMessage();
        // Stored content is kept encoded; decodeJava converts it back for display, matching
        // encodeJava on send.
        messageContent.setText(EmojiHandler.decodeJava(listItem.getMessageContent()));

        cancel.setOnClickListener(this);
        show.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == cancel){
            onBackPressed();
        } else if (v == show){
            openMessage();
        } else if (v == send){
            String sendMessage = message.getText().toString().trim();
            // Blank or whitespace-only input sends nothing and leaves the field as it is.
            if(sendMessage.isEmpty()){
                return;
            }
            // The field is cleared before the request starts, so a failed send does not put the
            // text back.
            message.getText().clear();
            callSendChatApi(sendMessage);
        }
    }

    /**
     * Posts the company id, the user id and the emoji-encoded text; the server's messageid and
     * messagetime are read from result.
     */
    private void callSendChatApi(String sendMessage){
        RequestParams params = new RequestParams();
        params.put("companyid", SessionManager.getCompanyId());
        params.put("userid", SessionManager.getUserId());
        params.put("messagecontent", EmojiHandler.encodeJava(sendMessage));
        MyAsyncHttpClient.post(this, "https://portal.example/api/index.php/apiv2/users/sendmessage", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {}

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    JSONObject object = response.getJSONObject("result");
                    String id = object.getString("messageid");
                    String createdOn = object.getString("messagetime");

                    // The sent text is stored as the client's message with the server's id and
                    // time. The screen closes only after a successful send and stays open if the
                    // request fails.
                    listItem.setMessageContent(EmojiHandler.encodeJava(sendMessage));
                    listItem.setMessageSender("client");
                    listItem.setIsChanged("1");
                    listItem.setMessageId(id);
                    listItem.setMessageTime(createdOn);
                    DBWrapper.insertNewMessage(listItem);

                    onBackPressed();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFail(String error) {
                // On failure only this in-memory flag changes; nothing is stored, and the screen
                // stays open with no message to the user.
                listItem.setIsChanged("0");
            }
        });
    }

    private void openMessage(){
        Intent i = new Intent(this, TripDetailsActivity.class);
        // Asks TripDetailsActivity to open the message view of the shown message's trip. This
        // screen then finishes, so Back does not return to it.
        i.putExtra("tripid", listItem.getTripId());
        i.putExtra("destination", NotificationActivity.MESSAGE);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    /**
     * Finishes directly, without calling super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
