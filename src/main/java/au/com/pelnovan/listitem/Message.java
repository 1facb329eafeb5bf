/*
 * Holds one chat message and answers two questions about it: who sent it, compared against a
 * sender side without regard to case, and whether the server has accepted it, read from isChanged.
 * setMessageTime keeps both the raw text and a parsed DateTime, and getDurationMessage builds its
 * label from the parsed one.
 */
package au.com.pelnovan.listitem;

import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * One chat message (row of the messages table). Text fields start empty so that a message can be
 * stored with only some of them set; the local id stays null until one is given.
 */
public class Message {

    /**
     * The side this app's user sends as; isMyMessage() compares against it.
     */
    private static final String CLIENT = "client";

    private String messageLocalId;
    private String messageId = "";
    private String tripId = "";
    private String messageContent = "";
    private String messageFileName = "";
    private String messageAdminName = "";
    private String completeMessageTime = "";
    /**
     * Null until setMessageTime runs; getDurationMessage passes it to DateHelper as it is.
     */
    private DateTime messageTime;
    private String messageSender = "";
    private String messageIsFile = "";
    private String messageFileType = "";
    /**
     * Starts empty, so a fresh message is not pending, because isPending needs exactly "0".
     */
    private String isChanged = "";
    /**
     * Three separate status texts, each "" until set; none of them is read by the methods here.
     */
    private String isReadStatus = "";
    private String deliveryStatus = "";
    private String localReadStatus = "";
    /**
     * The two link fields start empty like the other text fields, so their getters return "" until
     * set.
     */
    private String s3Url = "";
    private String s3ThumbUrl = "";

    public String getMessageLocalId() {
        return messageLocalId;
    }

    public void setMessageLocalId(String messageLocalId) {
        this.messageLocalId = messageLocalId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageFileName() {
        return messageFileName;
    }

    public void setMessageFileName(String messageFileName) {
        this.messageFileName = messageFileName;
    }

    public String getMessageAdminName() {
        return messageAdminName;
    }

    public void setMessageAdminName(String messageAdminName) {
        this.messageAdminName = messageAdminName;
    }

    /**
     * Takes the server/stored text "yyyy-MM-dd HH:mm:ss" (UTC); the text itself is kept for storing.
     */
    public void setMessageTime(String messageTime) {
        this.completeMessageTime = messageTime;
        // Both fields are written only here, so the stored text and the parsed time come from the
        // same input.
        this.messageTime = DateHelper.formatServerDate(messageTime);
    }

    public DateTime getMessageTime() {
        return messageTime;
    }

    public String getCompleteMessageTime() {
        return completeMessageTime;
    }

    /**
     * The time label shown under a bubble, e.g. "5 minutes ago" or "Yesterday".
     */
    public String getDurationMessage() {
        // Works from the parsed messageTime, not from completeMessageTime.
        return DateHelper.getDurationMessage(messageTime);
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    /**
     * A message the client sent from this app.
     */
    public boolean isMyMessage() {
        // Delegates with "client", so a stored sender of "Client" or "CLIENT" also counts as the
        // user's own.
        return isMyMessage(CLIENT);
    }

    /**
     * A message sent by the given side ("client", "admin").
     */
    public boolean isMyMessage(String sender) {
        // Called on the argument, so sender must not be null. An unset messageSender is "" and
        // never matches a real side, e.g. "admin" against "" gives false.
        return sender.equalsIgnoreCase(messageSender);
    }

    /**
     * A message the server has not accepted yet (ischanged "0").
     */
    public boolean isPending() {
        // Compares "0" against the field, so any other text, "" included, means not pending.
        return "0".equals(isChanged);
    }

    /**
     * A message of the given side that the server has not accepted yet.
     */
    public boolean isPending(String sender) {
        // Both checks must hold, e.g. sender "admin" with messageSender "ADMIN" and isChanged "0"
        // gives true; with isChanged "1" it gives false.
        return isMyMessage(sender) && isPending();
    }

    public String getMessageIsFile() {
        return messageIsFile;
    }

    public void setMessageIsFile(String messageIsFile) {
        this.messageIsFile = messageIsFile;
    }

    public String getMessageFileType() {
        return messageFileType;
    }

    public void setMessageFileType(String messageFileType) {
        this.messageFileType = messageFileType;
    }

    public String getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(String isChanged) {
        this.isChanged = isChanged;
    }

    public String getIsReadStatus() {
        return isReadStatus;
    }

    public void setIsReadStatus(String isReadStatus) {
        this.isReadStatus = isReadStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getLocalReadStatus() {
        return localReadStatus;
    }

    public void setLocalReadStatus(String localReadStatus) {
        this.localReadStatus = localReadStatus;
    }

    public String getS3Url() {
        return s3Url;
    }

    public void setS3Url(String s3Url) {
        this.s3Url = s3Url;
    }

    public String getS3ThumbUrl() {
        return s3ThumbUrl;
    }

    public void setS3ThumbUrl(String s3ThumbUrl) {
        this.s3ThumbUrl = s3ThumbUrl;
    }
}
