/*
 * Holds one notification row as the setters receive it from storage or the server. Text flags
 * become booleans, where only "1" is true. The creation time arrives as server text and is kept as
 * a Joda DateTime produced by DateHelper, and the row label is derived from it on demand.
 */
package au.com.pelnovan.listitem;

import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * One notification (row of the notification table). Its type names the kind of document it
 * points to ("important", "itinerary", "guides", ...).
 */
public class Notification {

    private String notificationId;
    private String tripId;
    private String documentId;
    private String notificationTitle;
    private String notificationContent;
    /**
     * Starts as the empty string rather than null, so getType returns null only if setType was
     * given null.
     */
    private String type = "";
    private boolean isRead;
    private boolean isReadLocal;
    private DateTime createdOn;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRead(String read) {
        // Only the exact text "1" counts as read; null, "0", "true" or anything else leave the
        // flag false.
        this.isRead = "1".equals(read);
    }

    public boolean isReadLocal() {
        return isReadLocal;
    }

    public void setReadLocal(String readLocal) {
        // Same rule as setRead: only "1" gives true, and null gives false.
        this.isReadLocal = "1".equals(readLocal);
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    /**
     * Takes the server text "yyyy-MM-dd HH:mm:ss" (UTC).
     */
    public void setCreatedOn(String createdOn) {
        // Replaces any earlier value; getFormattedDate always reads whatever this stored last.
        this.createdOn = DateHelper.formatNotificationServerDate(createdOn);
    }

    /**
     * The time label of a row, e.g. "Just now", "3 hours ago" or "Monday at 09:30".
     */
    public String getFormattedDate() {
        // Worked out again on every call from createdOn rather than cached, so a row read at 10:00
        // can show a different label when drawn again at 13:00.
        return DateHelper.getNotificationMessage(createdOn);
    }
}
