/*
 * Binds notifications to list rows that show a title, body, time, an icon chosen from the
 * notification type and an unread marker. Rows reuse views through a ViewHolder kept in the row
 * tag. Tapping a row saves the read flag in the database, updates the in-memory item, and then
 * passes the notification to the listener. A date strip is shown on the first row and wherever the
 * creation date differs from the row above.
 */
package au.com.pelnovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.NotificationListener;
import au.com.pelnovan.listitem.Notification;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class NotificationAdapter extends BaseAdapter implements View.OnTouchListener {

    private Context context;
    private ArrayList<Notification> notifications;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private NotificationListener listener;


    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {

        this.context = context;
        this.notifications = notifications;
        // The context must be an Activity, because the inflater is obtained by a cast.
        this.layoutInflater = ((Activity) this.context).getLayoutInflater();
        this.resources = context.getResources();

    }

    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return this.notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        ViewHolder holder;

        if (row == null) {

            holder = new ViewHolder();

            row = layoutInflater.inflate(R.layout.notification_list_item, parent, false);

            holder.notificationTitle = row.findViewById(R.id.notification_title);
            holder.notificationContent = row.findViewById(R.id.notification_content);
            holder.notificationTime = row.findViewById(R.id.notification_time);
            holder.notificationIcon = row.findViewById(R.id.notification_icon);
            holder.unreadIcon = row.findViewById(R.id.unread_notification);
            holder.dateView = row.findViewById(R.id.date_view);

            row.setTag(holder);
        } else {

            holder = (ViewHolder) row.getTag();
        }

        final Notification notification = this.notifications.get(position);

        holder.notificationContent.setText(notification.getNotificationContent());
        holder.notificationTitle.setText(notification.getNotificationTitle());
        holder.notificationTime.setText(notification.getFormattedDate());

        String notificationType = notification.getType();
        // The type must be non-null; for example "Job Update" becomes "notification_job_update",
        // which is then looked up as a drawable name.
        notificationType = "notification_" + notificationType.replace(" ", "_").toLowerCase();

        int resID = resources.getIdentifier(notificationType, "drawable", context.getPackageName());

        // getIdentifier returns 0 when no drawable has that name, so unknown types fall back to
        // the generic icon.
        if (resID == 0) {

            resID = R.drawable.others;
        }

        holder.notificationIcon.setImageResource(resID);


        // Read state drives two things: read rows hide the unread dot and get the touch colour as
        // background, while unread rows show the dot on a transparent background.
        if (notification.isReadLocal())
            holder.unreadIcon.setVisibility(View.GONE);
        else
            holder.unreadIcon.setVisibility(View.VISIBLE);

        if (!notification.isReadLocal())
            row.setBackgroundColor(Color.TRANSPARENT);
        else
            row.setBackgroundColor(resources.getColor(R.color.onTouchColor));


          // The strip text is set on every row, but the header check below decides whether it is
          // visible.
          holder.dateView.setText(DateHelper.getNotificationDateStripMessage(notification.getCreatedOn()));

          row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is saved first and then set on the list item, so the row shows as read
                // the next time it is bound; the listener is called last.
                DBWrapper.setNotificationReadLocal(notification.getNotificationId());
                NotificationAdapter.this.notifications.get(position).setReadLocal("1");

                listener.notificationItemSelected(notification);
            }
        });


        // The adapter itself is the touch listener, and it returns false so the click listener
        // above still fires.
        row.setOnTouchListener(this);

        //set the header
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
        } else {

            // Each row after the first is compared with the item just before it, so the list has
            // to be in creation order for the strips to group by day.
            DateTime previousMessageTime = notifications.get(position - 1).getCreatedOn();
            DateTime currentMessageTime = notifications.get(position).getCreatedOn();

            if (DateHelper.isOfSameDate(currentMessageTime, previousMessageTime))
                holder.dateView.setVisibility(View.GONE);
            else {
                holder.dateView.setVisibility(View.VISIBLE);
            }
        }


        return row;
    }


    private class ViewHolder {

        private RobotoTextView notificationTitle;
        private RobotoTextView notificationContent;
        private RobotoTextView notificationTime;
        private ImageView notificationIcon;
        private ImageView unreadIcon;
        private RobotoTextView dateView;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return false;
    }
}
