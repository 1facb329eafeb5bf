/*
 * Carries one progress report for the sync screen: either a bare step message, or a per-file line
 * built from trip, category and a counter, together with that file's percentage.
 */
package au.com.pelnovan.listitem;

/**
 * A progress report of a sync: either a plain step message ("Syncing Messages") or the download
 * of file current of total of a trip's category, with the percentage of that file.
 */
public class NewFileDownloadUpdate {

    private String message;
    private String category;
    private int percent;

    /**
     * Leaves category null and percent 0, which marks this as a plain step report.
     */
    public NewFileDownloadUpdate(String message) {
        this.message = message;
    }

    public NewFileDownloadUpdate(String tripName, String category, int total, int current, int percent) {
        this.category = category;
        this.percent = percent;
        // The counter puts current before total, so file 3 of 10 of "Guides" in trip "Bali" reads
        // "Bali - Guides 3/10". An empty trip name drops the prefix, and tripName must not be
        // null.
        this.message = (tripName.isEmpty() ? "" : tripName + " - ") + category + " " + current + "/" + total;
    }

    /**
     * The text to show: the step message, or "trip - category current/total" for a file
     * (without "trip - " when the file belongs to no trip).
     */
    public String getMessage() {
        return message;
    }

    /**
     * The category of the file being downloaded; null for a plain step message.
     */
    public String getCategory() {
        return category;
    }

    /**
     * How much of the current file has arrived, 0 to 100.
     */
    public int getPercent() {
        return percent;
    }
}
