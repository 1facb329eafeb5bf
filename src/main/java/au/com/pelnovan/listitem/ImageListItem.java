/*
 * Holds one attachment row. Text setters convert stored values, and four booleans track its state:
 * isDownloaded and isSynced can come from stored flags, while isDownloading and isNew are set only
 * as booleans.
 */
package au.com.pelnovan.listitem;

/**
 * A picture or file attached to a diary entry or document (row of diaryfiles or
 * mydocumentfiles). A file is downloaded when it has a local path; a new one is not stored yet.
 */
public class ImageListItem {

    private String fileId;
    private String fileServerId;
    private String fileName;
    /**
     * Kept apart from fileName, which holds a full local path.
     */
    private String onlyFileName;
    private String localFilePath;
    private String fileServerPath;
    private String s3FileUrl;
    private String s3ThumbUrl;
    private String categoryName;
    /**
     * Width and height start at zero and can be set as an int or as stored decimal text.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Set only from the stored text flag; there is no boolean setter for it.
     */
    private boolean isDownloaded;
    /**
     * Starts false and has only a boolean setter, so it never comes from a stored flag.
     */
    private boolean isDownloading;
    private boolean isSynced;
    /**
     * False by default; only setNew(boolean) changes it.
     */
    private boolean isNew;

    /**
     * The local id, null while the file is not stored.
     */
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileServerId(String fileServerId) {
        this.fileServerId = fileServerId;
    }

    /**
     * The local file (full path) shown for the item.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The bare file name the item has on the server.
     */
    public String getOnlyFileName() {
        return onlyFileName;
    }

    public void setOnlyFileName(String onlyFileName) {
        this.onlyFileName = onlyFileName;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileServerPath() {
        return fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }

    public String getS3FileUrl() {
        return s3FileUrl;
    }

    public void setS3FileUrl(String s3FileUrl) {
        this.s3FileUrl = s3FileUrl;
    }

    public String getS3ThumbUrl() {
        return s3ThumbUrl;
    }

    public void setS3ThumbUrl(String s3ThumbUrl) {
        this.s3ThumbUrl = s3ThumbUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Takes the stored decimal text.
     */
    public void setImageWidth(String imageWidth) {
        // Integer.parseInt takes decimal text only: "1024" gives 1024, while null, "" or "1024.0"
        // throw NumberFormatException.
        this.imageWidth = Integer.parseInt(imageWidth);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Takes the stored decimal text.
     */
    public void setImageHeight(String imageHeight) {
        // Parsed the same way as the width, e.g. "768" gives 768.
        this.imageHeight = Integer.parseInt(imageHeight);
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Takes the flag, "1" for downloaded.
     */
    public void setDownloaded(String downloaded) {
        // Only the exact text "1" counts; null gives false rather than throwing.
        this.isDownloaded = "1".equals(downloaded);
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        // Independent of isDownloaded; neither setter changes the other.
        this.isDownloading = downloading;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        // The boolean overload sets the state directly instead of from stored text.
        this.isSynced = synced;
    }

    /**
     * Takes the stored syncstatus, "1" for synced.
     */
    public void setSynced(String synced) {
        // Same rule as the downloaded flag: "1" is true, and anything else, null included, is
        // false.
        this.isSynced = "1".equals(synced);
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
