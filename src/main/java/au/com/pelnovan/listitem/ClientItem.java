/*
 * Plain holder filled field by field through its setters; every value is text, including the
 * flags.
 */
package au.com.pelnovan.listitem;

/**
 * A client in a consultant's list with the last message of their chat.
 */
public class ClientItem {

    private String clientId;
    private String userName;
    private String firstName;
    private String lastName;
    /**
     * Starts empty rather than null, so a client with no chat yet can show an empty last message.
     */
    private String lastMessageContent = "";
    /**
     * Defaults to "0" until the last message's flag is set; it is kept as text and not parsed to a
     * boolean.
     */
    private String isFile = "0";
    /**
     * Also defaults to "0"; only the last message's file type, if there is one, replaces it.
     */
    private String fileType = "0";

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastMessageContent() {
        return lastMessageContent;
    }

    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    public String getIsFile() {
        return isFile;
    }

    public void setIsFile(String isFile) {
        this.isFile = isFile;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
