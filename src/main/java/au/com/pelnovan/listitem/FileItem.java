/*
 * Plain holder of one pending upload: each level has a local id and a server id, and the path
 * names the file on the device.
 */
package au.com.pelnovan.listitem;

/**
 * A diary or document file waiting to be uploaded, with the server id of its parent.
 */
public class FileItem {

    /**
     * The change state as text; no value is checked here.
     */
    private String isChanged;
    private String documentId;
    /**
     * Kept beside the local documentId; the two are set separately and are never derived from each
     * other here.
     */
    private String documentServerId;
    private String fileId;
    /**
     * Likewise kept separate from the local fileId.
     */
    private String fileServerId;
    private String localFilePath;

    public String getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(String isChanged) {
        this.isChanged = isChanged;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentServerId() {
        return documentServerId;
    }

    public void setDocumentServerId(String documentServerId) {
        this.documentServerId = documentServerId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileServerId() {
        return fileServerId;
    }

    public void setFileServerId(String fileServerId) {
        this.fileServerId = fileServerId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }
}
