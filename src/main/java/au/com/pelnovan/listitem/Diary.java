/*
 * Holds one diary entry parsed from text fields, keeping its date and time both as display strings
 * and as a joda DateTime. setDiaryDateTime is the main entry point: it splits a combined date-time
 * string, or falls back to a server timestamp, and fills diaryDate, diaryTime and diaryDateTime
 * together. The getters then format those values through DateHelper, and the string flag setters
 * turn "1" into true.
 */
package au.com.pelnovan.listitem;

import au.com.pelnovan.utils.DateHelper;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

public class Diary {

    private String title;
    private String description;
    private String diaryId;
    private String diaryDate;
    private String diaryTime;

    /**
     * True only when setSynced received "1", in any letter case.
     */
    private boolean isSynced;

    private DateTime diaryDateTime;
    private DateTime createdOn;
    private DateTime updatedOn;
    /**
     * Selection flag for list display; it starts false.
     */
    private boolean isSelected = false;
    private boolean isClientDoc;
    private String diaryServerId;
    private String categoryType;

    public Diary() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }


    /**
     * Splits on "|" when present, otherwise on "~", and takes the first part as the date and the
     * second as the time. A string with neither separator has no second part, so index 1 throws
     * ArrayIndexOutOfBoundsException and the catch treats the whole string as a server timestamp
     * instead. Parts after the second are ignored.
     */
    public void setDiaryDateTime(String dateTimeStr) {
        // Escaped because String.split takes a regex, where a bare "|" is an alternation of empty
        // patterns and would split between every character.
        String NEW_DIARY_INFO_SEPARATOR = "\\|";
        String OLD_DIARY_INFO_SEPARATOR = "~";
        try {
            System.out.println("diaryDateTime" + dateTimeStr);
            if (dateTimeStr.contains("|")) {
                String[] dateTime = dateTimeStr.split(NEW_DIARY_INFO_SEPARATOR);
                diaryDate = dateTime[0];
                diaryTime = dateTime[1];
            } else {
                String[] dateTime = dateTimeStr.split(OLD_DIARY_INFO_SEPARATOR);
                diaryDate = dateTime[0];
                diaryTime = dateTime[1];
            }
            diaryDateTime = DateHelper.formatDiaryDatePattern(diaryDate + " " + diaryTime);
        } catch (ArrayIndexOutOfBoundsException e) {
            DateTime dateTime = DateHelper.formatServerDate(dateTimeStr);
            // Builds the display date from the day, the first three letters of DateHelper's month
            // name, a comma and the year.
            diaryDate = Integer.toString(dateTime.getDayOfMonth()) + " " + DateHelper.getMonthName(dateTime.getMonthOfYear()).substring(0, 3) + ", " + Integer.toString(dateTime.getYear());
            DecimalFormat formatter = new DecimalFormat("00");
            // Hour and minute are zero padded by the "00" format, so 7 becomes "07", and the AM/PM
            // marker from DateHelper is upper-cased.
            diaryTime = formatter.format(DateHelper.getProperHour(dateTime.hourOfDay().get())) + ":" + formatter.format(dateTime.getMinuteOfHour()) + " " + DateHelper.getAmPm(dateTime.hourOfDay().get()).toUpperCase();
            diaryDateTime = dateTime;
        }
    }

    public void setSynced(String isSynced) {
        // Only "1", in any letter case, gives true; any other value gives false, and a null
        // argument throws NullPointerException.
        this.isSynced = isSynced.equalsIgnoreCase("1") ? true: false;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public String getDiaryDate() {
        return diaryDate;
    }


    public String getDiaryTime() {
        return diaryTime;
    }


    public String getDiaryDateTime() {
        // Parses from the stored date and time strings only when no DateTime has been set yet.
        if (diaryDateTime == null) {
            diaryDateTime = DateHelper.formatDiaryDatePattern(diaryDate + " " + diaryTime);
        }
        return DateHelper.getCompleteDateTimeString(diaryDateTime);
    }

    public String getDiaryCreatedDate() {
        return DateHelper.getFormattedDateOnly(createdOn);
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = DateHelper.formatServerDate(createdOn);
    }

    public DateTime getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = DateHelper.formatServerDate(updatedOn);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isClientDoc() {
        return isClientDoc;
    }

    public void setClientDoc(String isClientDoc) {
        // Same rule as setSynced: only "1" gives true.
        this.isClientDoc = isClientDoc.equalsIgnoreCase("1") ? true: false;
    }

    public String getDiaryServerId() {
        return diaryServerId;
    }

    public void setDiaryServerId(String diaryServerId) {
        this.diaryServerId = diaryServerId;
    }

    /**
     * Null until setDiaryDateTime has run.
     */
    public DateTime getDiaryDateTimeObject() {
        return diaryDateTime;
    }
    public String getDiaryDateString() {
        return DateHelper.getFormattedDateOnly(diaryDateTime);
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
