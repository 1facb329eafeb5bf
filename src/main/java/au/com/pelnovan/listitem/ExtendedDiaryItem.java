/*
 * Adds the owning trip id and the change state to a Diary, both kept as text.
 */
package au.com.pelnovan.listitem;

/**
 * A diary entry or own document together with its trip and its local change state ("new",
 * "edit", "delete"), as needed to upload it.
 */
public class ExtendedDiaryItem extends Diary {

    private String tripId;
    /**
     * Holds the raw state text; nothing here checks it against "new", "edit" or "delete".
     */
    private String isChanged;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(String isChanged) {
        this.isChanged = isChanged;
    }
}
