/*
 * Mutable checklist row as stored locally and as uploaded by SyncService. It holds local and
 * server ids, the name, its group, and a change marker that decides whether the item is sent or
 * deleted. The checked state comes in as stored text and is kept as a boolean. shouldShow is a
 * display flag that starts false and is set from outside.
 */
package au.com.pelnovan.listitem;

/**
 * One item of a trip's checklist, in its group; the first item of a group shows the group name.
 */
public class TripCheckListItem {

    private String itemId;
    /**
     * Empty until the server has accepted the item. SyncService calls isEmpty on it, so it must
     * not be null, and a delete of an item with an empty server id is done only locally.
     */
    private String itemServerId;
    private String tripId;
    private String itemName;
    /**
     * SyncService compares it case-insensitively with DBWrapper.DELETE, and sends any other value
     * as the ischanged parameter.
     */
    private String isChanged;
    private boolean checkStatus;
    private String syncStatus;
    private String groupId;
    private String groupName;
    private boolean shouldShow;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemServerId() {
        return itemServerId;
    }

    public void setItemServerId(String itemServerId) {
        this.itemServerId = itemServerId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(String isChanged) {
        this.isChanged = isChanged;
    }

    public boolean isCheckStatus() {
        return checkStatus;
    }

    /**
     * Takes the stored flag, "1" for checked.
     */
    public void setCheckStatus(String checkStatus) {
        // Any text other than "1", including null, gives unchecked.
        this.checkStatus = "1".equals(checkStatus);
    }

    public void toggleCheckStatus() {
        // Flips only this object's field; nothing is written anywhere by this call.
        checkStatus = !checkStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }
}
