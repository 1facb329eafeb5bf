/*
 * Holds one guide row filled through setters. Three of them convert stored text: order to int, the
 * update time to DateTime, and the downloaded flag to boolean.
 */
package au.com.pelnovan.listitem;

import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * One row of the guides table: a guide document of a trip, its local and server paths and
 * whether its file has been downloaded.
 */
public class Guide {

    private String guideId;
    private String guideName;
    private String documentPath;
    private String serverDocumentPath;
    private String categoryName;
    /**
     * Zero until setOrder is called.
     */
    private int order;
    private DateTime dateTime;
    private boolean isDownloaded;
    private String fileName;
    private String s3GuideUrl;
    /**
     * Starts false; only setSelected changes it, and none of the text setters touch it.
     */
    private boolean isSelected = false;

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    /**
     * The local path of the downloaded file.
     */
    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }

    public String getServerDocumentPath() {
        return serverDocumentPath;
    }

    /**
     * Named setDocumentServerPath while the getter is getServerDocumentPath; both use
     * serverDocumentPath.
     */
    public void setDocumentServerPath(String serverDocumentPath) {
        this.serverDocumentPath = serverDocumentPath;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(String order) {
        // Integer.parseInt accepts only decimal text, e.g. "3" gives 3 and "-1" gives -1; null, ""
        // or " 3" throw NumberFormatException.
        this.order = Integer.parseInt(order);
    }

    /**
     * The last update time, parsed from the stored "yyyy-MM-dd HH:mm:ss" text.
     */
    public DateTime getDateTime() {
        // Null until setDateTime has been called.
        return dateTime;
    }

    public void setDateTime(String updatedOn) {
        // The raw text is not kept; only the DateHelper result is stored.
        this.dateTime = DateHelper.formatServerDate(updatedOn);
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(String downloaded) {
        // Only "1" counts as downloaded; "0", any other text and null give false.
        this.isDownloaded = "1".equals(downloaded);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getS3GuideUrl() {
        return s3GuideUrl;
    }

    public void setS3GuideUrl(String s3GuideUrl) {
        this.s3GuideUrl = s3GuideUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
