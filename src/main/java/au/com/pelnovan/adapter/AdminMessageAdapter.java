/*
 * ListView adapter that draws one chat message per row, seen from the admin side, using a single
 * layout that holds both a sent and a received part. getView reuses rows through a tagged
 * ViewHolder and shows only the part that matches message.isMyMessage("admin"). It then picks
 * text, thumbnail or file icon from the message's file flags, turns the first "http" or "www" run
 * into a coloured, tappable link, and adds a date header whenever the day differs from the
 * previous message's. Long presses copy the decoded text to the clipboard. Taps on images and
 * files go to the listener given to setOnMessageImageClickListener. The context must be an
 * Activity, because it is cast to one for the inflater and for the intent extra.
 */
package au.com.pelnovan.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.MessageImageClickListener;
import au.com.pelnovan.interfaces.ResendClickListener;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.EmojiHandler;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class AdminMessageAdapter extends BaseAdapter {
    private static final int VIBRATION_DURATION = 100;
    private LayoutInflater layoutInflater;
    private int layoutResourceId;
    private Context context;
    private ArrayList<Message> messages;
    private Vibrator vibrator;
    private MessageImageClickListener onMessageImageClickListener;
    private Resources resources;
    /**
     * touchX and touchY hold the last press position on the sent bubble, in that view's own
     * coordinates, written by the touch listener set in getView.
     */
    private int touchX;
    private int touchY;
    private ResendClickListener resendClickListener;

    public AdminMessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.layoutResourceId = R.layout.message_list_item;
        this.messages = messages;
        // The cast fails for any context that is not an Activity, so this adapter can only be
        // built from an Activity.
        this.layoutInflater = ((Activity) context).getLayoutInflater();
        this.resources = context.getResources();
        this.vibrator = (Vibrator) this.context.getSystemService(this.context.VIBRATOR_SERVICE);
    }

    public void setResendClickListener(ResendClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a message when the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row from convertView already carries a ViewHolder in its tag; only new rows are
        // inflated and looked up, which keeps findViewById out of the scroll path.
        View row = convertView;
        AdminMessageAdapter.ViewHolder viewHolder = null;

        if (row == null) {

            viewHolder = new AdminMessageAdapter.ViewHolder();
            row = layoutInflater.inflate(layoutResourceId, parent, false);

            viewHolder.receivedFrame = row.findViewById(R.id.received_frame);
            viewHolder.receivedMessage = row.findViewById(R.id.received_message);
            viewHolder.receivedSender = row.findViewById(R.id.received_name);
            viewHolder.receivedTime = row.findViewById(R.id.received_time);
            viewHolder.receivedBlob = row.findViewById(R.id.received_blob);
            viewHolder.receivedTail = row.findViewById(R.id.received_tail);
            viewHolder.sentImage = row.findViewById(R.id.sent_image);

            viewHolder.receivedImage = row.findViewById(R.id.received_image);
            viewHolder.receivedBubble = row.findViewById(R.id.received__f);
            viewHolder.sentBubble = row.findViewById(R.id.sent__f);

            viewHolder.receivedFileFrame = row.findViewById(R.id.recvd_fle);
            viewHolder.receivedFileImage = row.findViewById(R.id.received_file);
            viewHolder.receivedAdminName = row.findViewById(R.id.received_admin_name);

            viewHolder.sentFrame = row.findViewById(R.id.sent_frame);
            viewHolder.sentMessage = row.findViewById(R.id.sent_message);
            viewHolder.sentSender = row.findViewById(R.id.sent_name);
            viewHolder.sentTime = row.findViewById(R.id.sent_time);
            viewHolder.sentBlob = row.findViewById(R.id.sent_blob);
            viewHolder.sentTail = row.findViewById(R.id.sent_tail);
            viewHolder.sentFileFrame = row.findViewById(R.id.sent_fle);
            viewHolder.sentFileImage = row.findViewById(R.id.sent_file);
            viewHolder.deliveryStatusIndicator = row.findViewById(R.id.delivery_status_indicator);
            viewHolder.sentAdminName = row.findViewById(R.id.sent_admin_name);

            viewHolder.resend = row.findViewById(R.id.resend_button);

            viewHolder.messageListHeader = row.findViewById(R.id.message_header_time);

            row.setTag(viewHolder);

        } else {
            viewHolder = (AdminMessageAdapter.ViewHolder) row.getTag();
        }

        final Message message = messages.get(position);
        // The stored content is decoded to Java text with emoji before any indexing, so the link
        // offsets below refer to the decoded string.
        String content = EmojiHandler.decodeJava(message.getMessageContent());

        SpannableString spannable = new SpannableString(content);

        final String link;
        final int start;
        final int end;

        // A pending message shows the resend button in place of its time and delivery mark.
        // Otherwise the time is shown and both labels are tinted with the user text colour;
        // whether the mark is visible is decided later, and only for the admin's own messages.
        if (message.isPending("admin")) {
            viewHolder.resend.setVisibility(View.VISIBLE);
            viewHolder.sentTime.setVisibility(View.GONE);
            viewHolder.deliveryStatusIndicator.setVisibility(View.GONE);
        } else {
            viewHolder.sentTime.setVisibility(View.VISIBLE);
            viewHolder.sentTime.setTextColor(ThemeSettings.getMessageUserTxColor());
            viewHolder.resend.setVisibility(View.GONE);
            viewHolder.deliveryStatusIndicator.setTextColor(ThemeSettings.getMessageUserTxColor());
        }

        // The link runs from its prefix up to the next space or the end of the text
        if (content.contains("http")) {
            start = content.indexOf("http");
            if (content.indexOf(" ", start) != -1) {
                end = content.indexOf(" ", start);
            } else {
                end = content.length();
            }
        } else if (content.contains("www")) {
            start = content.indexOf("www");
            if (content.indexOf(" ", start) != -1) {
                end = content.indexOf(" ", start);
            } else {
                end = content.length();
            }
        } else {
            start = -1;
            end = -1;
        }
        if (start != -1 && end != -1) {
            link = content.substring(start, end);
            // The colour span and the clickable span cover the same range, so the coloured text is
            // also the tappable part.
            spannable.setSpan(
                    new ForegroundColorSpan(resources.getColor(R.color.colorPrimaryDark)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            openLinkInBrowser(link);
                        }
                    };

            spannable.setSpan(
                    clickableSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            link = null;
        }

        // Messages sent by the admin go to the sent frame and everything else to the received
        // frame; each branch hides the other frame because a recycled row may have shown either
        // one.
        if (message.isMyMessage("admin")) {
            viewHolder.sentFrame.setVisibility(View.VISIBLE);
            viewHolder.receivedFrame.setVisibility(View.GONE);

            viewHolder.sentTime.setText(message.getDurationMessage());
            viewHolder.sentAdminName.setVisibility(View.VISIBLE);
            viewHolder.sentAdminName.setTextColor(ThemeSettings.getMessageUserTxColor());
            viewHolder.sentAdminName.setText(message.getMessageAdminName());

            ((GradientDrawable) viewHolder.sentBubble.getBackground().getCurrent()).setColor(ThemeSettings.getColorPrimary(context));
            viewHolder.sentMessage.setTextColor(Color.WHITE);

            // A file flag other than "1" means plain text. For files, type "3" shows a play icon,
            // "1" loads the thumbnail into the image view and "2" shows a document icon. Any other
            // type code changes none of the three views.
            if (!message.getMessageIsFile().equalsIgnoreCase("1")) {
                viewHolder.sentMessage.setVisibility(View.VISIBLE);
                viewHolder.sentImage.setVisibility(View.GONE);
                viewHolder.sentFileFrame.setVisibility(View.GONE);
                viewHolder.sentMessage.setText(spannable);
            } else if (message.getMessageFileType().equalsIgnoreCase("3")) {
                viewHolder.sentImage.setVisibility(View.GONE);
                viewHolder.sentMessage.setVisibility(View.GONE);
                viewHolder.sentFileFrame.setVisibility(View.VISIBLE);
                viewHolder.sentFileImage.setImageResource(R.drawable.play_icon);
            } else if (message.getMessageFileType().equalsIgnoreCase("1")) {
                viewHolder.sentMessage.setVisibility(View.GONE);
                viewHolder.sentImage.setVisibility(View.VISIBLE);
                viewHolder.sentFileFrame.setVisibility(View.GONE);
                MainApplication.getInstance().loadImage(message.getS3ThumbUrl(), viewHolder.sentImage);
            } else if (message.getMessageFileType().equalsIgnoreCase("2")) {
                viewHolder.sentImage.setVisibility(View.GONE);
                viewHolder.sentMessage.setVisibility(View.GONE);
                viewHolder.sentFileFrame.setVisibility(View.VISIBLE);
                viewHolder.sentFileImage.setImageResource(R.drawable.document_icon);
            }
            // A recycled row may still show another message's mark.
            viewHolder.deliveryStatusIndicator.setVisibility(View.GONE);
            if (message.getDeliveryStatus().equalsIgnoreCase("1")) {
                viewHolder.deliveryStatusIndicator.setVisibility(View.VISIBLE);
                viewHolder.deliveryStatusIndicator.setText("D");
            }
            // This check runs after the delivered one, so a message with both flags set to "1"
            // shows "R".
            if (message.getIsReadStatus().equalsIgnoreCase("1")) {
                viewHolder.deliveryStatusIndicator.setVisibility(View.VISIBLE);
                viewHolder.deliveryStatusIndicator.setText("R");
            }
        } else {
            viewHolder.sentFrame.setVisibility(View.GONE);
            viewHolder.receivedFrame.setVisibility(View.VISIBLE);

            viewHolder.receivedMessage.setTextColor(ThemeSettings.getMessageAdminTxColor());
            viewHolder.receivedTime.setText(message.getDurationMessage());
            // On the received side the sender line is the client's name (the chat screen's
            // "clientname"), and the admin name stays hidden.
            viewHolder.receivedSender.setText(((Activity) context).getIntent().getStringExtra("clientname"));
            viewHolder.receivedAdminName.setVisibility(View.GONE);
            if (!message.getMessageIsFile().equalsIgnoreCase("1")) {
                viewHolder.receivedMessage.setVisibility(View.VISIBLE);
                viewHolder.receivedImage.setVisibility(View.GONE);
                viewHolder.receivedFileFrame.setVisibility(View.GONE);
                viewHolder.receivedMessage.setText(spannable);
            } else if (message.getMessageFileType().equalsIgnoreCase("3")) {
                viewHolder.receivedMessage.setVisibility(View.GONE);
                viewHolder.receivedImage.setVisibility(View.GONE);
                viewHolder.receivedFileFrame.setVisibility(View.VISIBLE);
                viewHolder.receivedFileImage.setImageResource(R.drawable.play_icon);
            } else if (message.getMessageFileType().equalsIgnoreCase("2")) {
                viewHolder.receivedMessage.setVisibility(View.GONE);
                viewHolder.receivedImage.setVisibility(View.GONE);
                viewHolder.receivedFileFrame.setVisibility(View.VISIBLE);
                viewHolder.receivedFileImage.setImageResource(R.drawable.document_icon);
            } else if (message.getMessageFileType().equalsIgnoreCase("1")) {
                viewHolder.receivedMessage.setVisibility(View.GONE);
                viewHolder.receivedImage.setVisibility(View.VISIBLE);
                viewHolder.receivedFileFrame.setVisibility(View.GONE);
                // Received images load their thumbnail the same way as sent ones, from
                // getS3ThumbUrl.
                MainApplication.getInstance().loadImage(message.getS3ThumbUrl(), viewHolder.receivedImage);
            }
        }


        // Listeners are set again on every bind so each lambda captures the message now shown in
        // the row, not the one a recycled row held before.
        viewHolder.receivedImage.setOnClickListener(view -> {
            onMessageImageClickListener.onMessageClick(message);
        });

        viewHolder.sentImage.setOnClickListener(view -> {
            onMessageImageClickListener.onMessageClick(message);
        });
        viewHolder.sentFileFrame.setOnClickListener(view -> onMessageImageClickListener.onMessageClick(message));
        viewHolder.receivedFileFrame.setOnClickListener(view -> onMessageImageClickListener.onMessageClick(message));

        viewHolder.receivedBlob.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The vibration is the only feedback before the copy toast. Returning false leaves
                // the long press unconsumed.
                vibrator.vibrate(VIBRATION_DURATION);
                messageSelected(EmojiHandler.decodeJava(message.getMessageContent()));
                return false;
            }
        });

        // The browser opens only when the whole content is a valid URL and the scan above found
        // a link in it (it looks for a lower-case "http" or "www" only).
        viewHolder.sentBlob.setOnClickListener(v -> {
            if (URLUtil.isValidUrl(content) && start != -1) {
                openLinkInBrowser(content.substring(start, end));
            }
        });

        // The sent bubble copies the same decoded content as the received one.
        viewHolder.sentBlob.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrator.vibrate(VIBRATION_DURATION);
                messageSelected(EmojiHandler.decodeJava(message.getMessageContent()));
                return false;
            }
        });

        // Returning false passes the touch on, so this listener only records where the press
        // started and the click and long-click listeners still get the event.
        viewHolder.sentBlob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                }
                return false;
            }
        });

        // The first row always has a date header. Every later row shows one only when its message
        // falls on a different day from the message just above it, so each day's messages sit
        // under one header.
        if (messages.size() > 0) {
            if(position == 0) {
                viewHolder.messageListHeader.setVisibility(View.VISIBLE);
                viewHolder.messageListHeader.setText(DateHelper.getHeaderTimeMessage(message.getMessageTime()));
            } else {
                int previousIndex=position-1;
                // Guard the access to the previous position in the list
                if(previousIndex>=0 && previousIndex< messages.size()) {
                    DateTime previousMessageTime = messages.get(previousIndex).getMessageTime();
                    DateTime messageTime = message.getMessageTime();

                    // The header is hidden explicitly, because a recycled row may still show the
                    // header it had for an earlier position.
                    if (DateHelper.isOfSameDate(previousMessageTime, messageTime)) {
                        viewHolder.messageListHeader.setVisibility(View.GONE);
                    } else {
                        viewHolder.messageListHeader.setVisibility(View.VISIBLE);
                        viewHolder.messageListHeader.setText(DateHelper.getHeaderTimeMessage(messageTime));
                    }
                }
            }
        }

        return row;
    }

    /**
     * Holds the views of one row for both sides at once, so a single inflated layout can show a
     * sent or a received message without new lookups.
     */
    private class ViewHolder {
        FrameLayout sentFrame;
        RobotoTextView sentMessage;
        RobotoTextView sentSender;
        RobotoTextView sentTime;
        LinearLayout sentBlob;
        ImageView sentTail;
        FrameLayout sentFileFrame;
        ImageView sentFileImage;
        RobotoTextView deliveryStatusIndicator;
        RobotoTextView sentAdminName;

        RobotoTextView receivedMessage;
        RobotoTextView receivedSender;
        RobotoTextView receivedTime;
        LinearLayout receivedBlob;
        ImageView receivedTail;
        FrameLayout receivedFrame;
        FrameLayout receivedFileFrame;
        ImageView receivedFileImage;
        RobotoTextView receivedAdminName;

        RoundedImageView receivedImage;
        FrameLayout sentBubble;
        FrameLayout receivedBubble;
        RoundedImageView sentImage;

        RobotoTextView messageListHeader;
        RobotoTextView resend;
    }

    /**
     * The constructor already requires an Activity context, so starting the intent needs no
     * new-task flag. A link with no scheme (one found from "www") is opened as http.
     */
    private void openLinkInBrowser(String link) {
        Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith("www") ? "http://" + link : link));
        context.startActivity(intent);
    }

    /**
     * The clip has an empty label and replaces whatever the system clipboard held. The toast
     * confirms the copy, since the long press itself shows nothing else.
     */
    private void messageSelected(String messageBlobText) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", messageBlobText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * The image and file tap handlers call this listener directly, so it must be set before any
     * row is tapped.
     */
    public void setOnMessageImageClickListener(MessageImageClickListener onMessageImageClickListener) {
        this.onMessageImageClickListener = onMessageImageClickListener;
    }
}
