/*
 * Binds a list of chat messages to rows inflated from one layout, where each row holds both a sent
 * and a received bubble and shows only one of them. getView reuses rows through a ViewHolder kept
 * in the row tag, picks the bubble from isMyMessage, and shows text, a thumbnail, or a play or
 * document icon from the file flags. It also turns the first "http" or "www" run in the text into
 * a tappable link and adds a date header when the day differs from the row above. Taps go to the
 * image and resend listeners set from outside. Long presses copy the text to the clipboard and
 * vibrate.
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
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.EmojiHandler;
import au.com.pelnovan.utils.LocalPreferenceManager;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class MessageListAdapter extends BaseAdapter {

    boolean check=false;
    private int layoutResourceId;
    private Context context;
    private ArrayList<Message> messages;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private ResendClickListener resendClickListener;
    private MessageImageClickListener onMessageImageClickListener;
    private Vibrator vibrator;
    /**
     * Position of the last finger-down on a sent bubble, relative to that bubble, overwritten by
     * each new press on any row.
     */
    private int touchX;
    private int touchY;

    private static final int VIBRATION_DURATION = 100;

    /**
     * The context must be an Activity, because the layout inflater is taken from it by a cast that
     * fails for any other Context.
     */
    public MessageListAdapter(Context context, ArrayList<Message> messages) {
        super();
        this.context = context;
        this.layoutResourceId = R.layout.message_list_item;
        this.messages = messages;
        this.layoutInflater = ((Activity) this.context).getLayoutInflater();
        this.resources = context.getResources();
        this.vibrator = (Vibrator) this.context.getSystemService(Activity.VIBRATOR_SERVICE);

    }

    public void setResendClickListener(ResendClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than message identity.
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup viewGroup) {

        ViewHolder holder;

        if (row == null) {

            holder = new ViewHolder();

            // Inflation and the findViewById lookups run only for a new row; recycled rows take
            // the cached holder from the tag instead.
            row = layoutInflater.inflate(this.layoutResourceId, viewGroup, false);
            holder.receivedFrame = row.findViewById(R.id.received_frame);
            holder.receivedMessage = row.findViewById(R.id.received_message);
            holder.receivedSender = row.findViewById(R.id.received_name);
            holder.receivedTime = row.findViewById(R.id.received_time);
            holder.receivedBlob = row.findViewById(R.id.received_blob);
            holder.receivedTail = row.findViewById(R.id.received_tail);

            holder.sentImage = row.findViewById(R.id.sent_image);
            holder.receivedImage = row.findViewById(R.id.received_image);


            holder.receivedBubble = row.findViewById(R.id.received__f);
            holder.sentBubble = row.findViewById(R.id.sent__f);

            holder.receivedFileFrame = row.findViewById(R.id.recvd_fle);
            holder.receivedFileImage = row.findViewById(R.id.received_file);

            holder.receivedAdminName = row.findViewById(R.id.received_admin_name);

            holder.sentFrame = row.findViewById(R.id.sent_frame);
            holder.sentMessage = row.findViewById(R.id.sent_message);
            holder.sentSender = row.findViewById(R.id.sent_name);
            holder.sentTime = row.findViewById(R.id.sent_time);
            holder.sentBlob = row.findViewById(R.id.sent_blob);
            holder.sentTail = row.findViewById(R.id.sent_tail);
            holder.deliveryStatusIndicator = row.findViewById(R.id.delivery_status_indicator);

            holder.sentFileFrame = row.findViewById(R.id.sent_fle);
            holder.sentFileImage = row.findViewById(R.id.sent_file);


            holder.message_info_frame = row.findViewById(R.id.message_info_frame);
            holder.info_txt = row.findViewById(R.id.info_txt);

            holder.info_txt.setTextColor(Color.parseColor("#7e4f06"));

            String emergencyText = viewGroup.getContext().getString(R.string.emergency_txt_msg);
            // The banner text is the "urgent_message" preference when it is non-null and
            // non-empty, otherwise the bundled emergency string; it is set only when a row is
            // first inflated, so recycled rows keep the text read then.
            String feedText = LocalPreferenceManager.getPreferenceVal("urgent_message") != null && !"".equals(LocalPreferenceManager.getPreferenceVal("urgent_message")) ? LocalPreferenceManager.getPreferenceVal("urgent_message") : emergencyText;

            holder.info_txt.setText(feedText);

            holder.resend = row.findViewById(R.id.resend_button);

            holder.messageListHeader = row.findViewById(R.id.message_header_time);

            row.setTag(holder);

        } else {

            holder = (ViewHolder) row.getTag();
        }

        final Message message = this.messages.get(position);

        final String decodedContent = EmojiHandler.decodeJava(message.getMessageContent());

        final SpannableString ss = new SpannableString(decodedContent);

        // A pending message swaps the sent time and delivery mark for the resend control; the else
        // branch makes the time visible again, because a recycled row may have hidden it.
        if (message.isPending()) {
            holder.resend.setVisibility(View.VISIBLE);
            holder.sentTime.setVisibility(View.GONE);
            holder.deliveryStatusIndicator.setVisibility(View.GONE);
        } else {
            holder.sentTime.setVisibility(View.VISIBLE);
            holder.sentTime.setTextColor(ThemeSettings.getMessageUserTxColor());
            holder.resend.setVisibility(View.GONE);
            holder.deliveryStatusIndicator.setTextColor(ThemeSettings.getMessageUserTxColor());
        }

        // A value of -1 means no link was found; both offsets are reused by the sent-bubble click
        // handler further down.
        int start = -1;
        int end = -1;

        final String link;

        //make link clickable
        if (decodedContent.contains("http")) {
            start = decodedContent.indexOf("http");
            // The space test looks at the whole text, so a space found only before the link makes
            // indexOf return -1, which the check below turns into the text length.
            if (decodedContent.contains(" "))
                end = decodedContent.indexOf(" ", start);
            else
                end = decodedContent.length();
        } else if (decodedContent.contains("www")) {
            start = decodedContent.indexOf("www");
            if (decodedContent.contains(" "))
                end = decodedContent.indexOf(" ", start);
            else
                end = decodedContent.length();
        }
        // the link runs to the end of the text when no space follows it
        if (start != -1 && end == -1)
            end = decodedContent.length();
        if (start != -1 && end != -1) {

            link = decodedContent.substring(start, end);
            // The colour span and the clickable span cover the same range, so the link text is
            // both tinted and tappable.
            ss.setSpan(new ForegroundColorSpan(resources.getColor(R.color.colorPrimaryDark)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    openLinkInBrowser(link);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Exactly one of the two frames is made visible, so a recycled row never shows both
        // bubbles.
        if (message.isMyMessage()) {
            //own message. Show sent blob
            holder.sentFrame.setVisibility(View.VISIBLE);
            holder.receivedFrame.setVisibility(View.GONE);


            holder.sentTime.setText(message.getDurationMessage());
            // The bubble background must resolve to a GradientDrawable; it is recoloured with the
            // theme primary colour on every bind.
            GradientDrawable drawable = (GradientDrawable) holder.sentBubble.getBackground().getCurrent();
            drawable.setColor(ThemeSettings.getColorPrimary(context));
            holder.sentMessage.setTextColor(Color.parseColor("#ffffff"));


            // update the visibility etc depend on the message type
            if (!message.getMessageIsFile().equalsIgnoreCase("1")) {


                holder.sentMessage.setVisibility(View.VISIBLE);
                holder.sentImage.setVisibility(View.GONE);
                holder.sentFileFrame.setVisibility(View.GONE);

                holder.sentMessage.setText(ss);

            } else {

                // A file message shows a play icon for type "3", the loaded thumbnail for type "1"
                // and a document icon for type "2", each time hiding the other two views.
                if (message.getMessageFileType().equalsIgnoreCase("3")) {

                    holder.sentImage.setVisibility(View.GONE);
                    holder.sentMessage.setVisibility(View.GONE);
                    holder.sentFileFrame.setVisibility(View.VISIBLE);

                    holder.sentFileImage.setImageResource(R.drawable.play_icon);
                } else if (message.getMessageFileType().equalsIgnoreCase("1")) {

                    holder.sentMessage.setVisibility(View.GONE);
                    holder.sentImage.setVisibility(View.VISIBLE);
                    holder.sentFileFrame.setVisibility(View.GONE);

                    MainApplication.getInstance().loadImage(message.getS3ThumbUrl(), holder.sentImage);

                } else if (message.getMessageFileType().equalsIgnoreCase("2")) {

                    holder.sentImage.setVisibility(View.GONE);
                    holder.sentMessage.setVisibility(View.GONE);
                    holder.sentFileFrame.setVisibility(View.VISIBLE);

                    holder.sentFileImage.setImageResource(R.drawable.document_icon);

                }
            }


            // Read is checked after delivered, so a message with both flags set to "1" ends up
            // showing "R". Both statuses must be non-null. A recycled row may still show another
            // message's mark, so it is hidden first.
            holder.deliveryStatusIndicator.setVisibility(View.GONE);
            if (message.getDeliveryStatus().equalsIgnoreCase("1")) {
                holder.deliveryStatusIndicator.setVisibility(View.VISIBLE);
                holder.deliveryStatusIndicator.setText("D");
            }

            if (message.getIsReadStatus().equalsIgnoreCase("1")) {
                holder.deliveryStatusIndicator.setVisibility(View.VISIBLE);
                holder.deliveryStatusIndicator.setText("R");
            }


        } else {
            //message from the company. Show received blob
            holder.sentFrame.setVisibility(View.GONE);
            holder.receivedFrame.setVisibility(View.VISIBLE);
            // Received text takes the admin text colour from the theme, while sent text is always
            // white.
            holder.receivedMessage.setTextColor(ThemeSettings.getMessageAdminTxColor());

            holder.receivedTime.setText(message.getDurationMessage());
            // The sender line shows the company name from the session for every received message,
            // and the admin line shows the name stored on the message.
            holder.receivedSender.setText(SessionManager.getCompanyName());
            holder.receivedAdminName.setText(message.getMessageAdminName());

            // update the visibility etc depend on the message type

            if (!message.getMessageIsFile().equalsIgnoreCase("1")) {

                holder.receivedMessage.setVisibility(View.VISIBLE);
                holder.receivedImage.setVisibility(View.GONE);
                holder.receivedFileFrame.setVisibility(View.GONE);

                holder.receivedMessage.setText(ss);
            } else {

                if (message.getMessageFileType().equalsIgnoreCase("3")) {

                    holder.receivedMessage.setVisibility(View.GONE);
                    holder.receivedImage.setVisibility(View.GONE);
                    holder.receivedFileFrame.setVisibility(View.VISIBLE);

                    holder.receivedFileImage.setImageResource(R.drawable.play_icon);

                } else if (message.getMessageFileType().equalsIgnoreCase("2")) {

                    holder.receivedMessage.setVisibility(View.GONE);
                    holder.receivedImage.setVisibility(View.GONE);
                    holder.receivedFileFrame.setVisibility(View.VISIBLE);

                    holder.receivedFileImage.setImageResource(R.drawable.document_icon);
                } else if (message.getMessageFileType().equalsIgnoreCase("1")) {

                    holder.receivedMessage.setVisibility(View.GONE);
                    holder.receivedImage.setVisibility(View.VISIBLE);
                    holder.receivedFileFrame.setVisibility(View.GONE);
                    MainApplication.getInstance().loadImage(message.getS3ThumbUrl(), holder.receivedImage);

                }
            }


        }


        // Listeners are set again on every bind so that a recycled row acts on its current
        // message; onMessageImageClickListener must be set before any image or file is tapped.
        holder.sentFileFrame.setOnClickListener(v -> onMessageImageClickListener.onMessageClick(message));
        holder.receivedFileFrame.setOnClickListener(v -> onMessageImageClickListener.onMessageClick(message));

        holder.receivedImage.setOnClickListener(v -> onMessageImageClickListener.onMessageClick(message));


        holder.sentImage.setOnClickListener(v -> onMessageImageClickListener.onMessageClick(message));
        // The resend listener gets both the message and its position, and it must be set before
        // the resend control is tapped.
        holder.resend.setOnClickListener(v -> resendClickListener.onResendClick(message, position));


        // A long press on a received bubble vibrates and copies the decoded text; returning false
        // leaves the long press unconsumed.
        holder.receivedBlob.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrator.vibrate(VIBRATION_DURATION);
                messageSelected(EmojiHandler.decodeJava(message.getMessageContent()));

                return false;
            }
        });

        // Copies of start and end are needed because the originals are reassigned, and anonymous
        // classes can capture only effectively final locals.
        final int linkStart = start;
        final int linkEnd = end;

        holder.sentBlob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link opens only when URLUtil accepts the whole decoded text as a URL and a
                // link was found, so a URL with other words around it does nothing here.
                if (URLUtil.isValidUrl(decodedContent) && linkStart != -1)
                    openLinkInBrowser(decodedContent.substring(linkStart, linkEnd));
            }
        });

        holder.sentBlob.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrator.vibrate(VIBRATION_DURATION);
                messageSelected(EmojiHandler.decodeJava(message.getMessageContent()));
                return false;
            }
        });

        // Returning false lets the click and long-click listeners on the same bubble still receive
        // the gesture.
        holder.sentBlob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) motionEvent.getX();
                    touchY = (int) motionEvent.getY();
                }
                return false;
            }
        });


        if (messages.size() > 0) {
            //set the info message
            if (SessionManager.getLastInfoDate() != null && !SessionManager.getLastInfoDate().isEmpty() && SessionManager.getLastInfoPosition() != null && !SessionManager.getLastInfoPosition().isEmpty()) {
                // The stored date is read as epoch milliseconds; dividing by 1000 gives seconds,
                // and 86400 seconds is one day.
                long timeDiff = (System.currentTimeMillis()) - Long.valueOf(SessionManager.getLastInfoDate());
                timeDiff = timeDiff / 1000;
                if (timeDiff < 86400L) {
                    int lastInfoPosition = Integer.parseInt(SessionManager.getLastInfoPosition());
                    if (position == lastInfoPosition) {
                        holder.message_info_frame.setVisibility(View.GONE);
                    } else {
                        holder.message_info_frame.setVisibility(View.GONE);
                    }
                } else {
                    holder.message_info_frame.setVisibility(View.GONE);
                }
            }

            //set the header
            if (position == 0) {
                // The first row always shows a header with its own date; later rows show one only
                // when their date differs from the row above.
                holder.messageListHeader.setVisibility(View.VISIBLE);
                holder.messageListHeader.setText(DateHelper.getHeaderTimeMessage(message.getMessageTime()));
            } else {

                int previousPosition = position - 1;

                if (previousPosition >= 0 && previousPosition < messages.size()) {
                    DateTime previousMessageTime = messages.get(previousPosition).getMessageTime();
                    DateTime currentMessageTime = message.getMessageTime();

                    // For example, messages at 23:50 and 00:10 on the next day fall on different
                    // dates, so the second one starts a new header.
                    if (DateHelper.isOfSameDate(previousMessageTime, currentMessageTime))
                        holder.messageListHeader.setVisibility(View.GONE);
                    else {
                        holder.messageListHeader.setVisibility(View.VISIBLE);
                        holder.messageListHeader.setText(DateHelper.getHeaderTimeMessage(currentMessageTime));
                    }
                }
            }
        }

        return row;
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW. A link with no scheme (one found from
     * "www") is opened as http.
     */
    private void openLinkInBrowser(String link) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith("www") ? "http://" + link : link));
        context.startActivity(intent);
    }

    /**
     * Copies the given text to the system clipboard as plain text with an empty label and confirms
     * with a short toast.
     */
    private void messageSelected(String messageContent) {

        ClipboardManager clipboard;

        clipboard = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("", messageContent);

        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called before any image or file view is tapped, since the click handlers call this
     * listener directly.
     */
    public void setOnMessageImageClickListener(MessageImageClickListener onMessageImageClickListener) {

        this.onMessageImageClickListener = onMessageImageClickListener;
    }


    /**
     * Caches the child views of one row, so both the sent and received sets exist in every row
     * whichever one is shown.
     */
    private class ViewHolder {
        RobotoTextView receivedMessage;
        RobotoTextView messageListHeader;
        RobotoTextView receivedAdminName;
        RobotoTextView receivedSender;
        RobotoTextView receivedTime;
        FrameLayout receivedFrame;
        LinearLayout receivedBlob;
        ImageView receivedTail;

        FrameLayout receivedBubble;


        RoundedImageView receivedImage;
        FrameLayout receivedFileFrame;
        ImageView receivedFileImage;


        FrameLayout sentBubble;
        FrameLayout sentFrame;
        RobotoTextView sentMessage;
        RobotoTextView sentSender;
        RobotoTextView sentTime;
        LinearLayout sentBlob;
        ImageView sentTail;
        RobotoTextView deliveryStatusIndicator;
        RobotoTextView resend;

        RoundedImageView sentImage;
        FrameLayout sentFileFrame;
        ImageView sentFileImage;

        FrameLayout message_info_frame;
        RobotoTextView info_txt;
    }
}
