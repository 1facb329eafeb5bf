/*
 * Supplies the column name lists and key-column lookups that DBWrapper uses for its tables. Every
 * list method builds a fresh list, so a caller may change what it gets without touching later
 * results. The two lookups take a table name and return null for tables they do not list.
 */
package au.com.pelnovan.db;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Column lists and key names of the tables in smarttrips.sqlite (schema: src/main/sql/smarttrips.sql).
 * Inserts are positional: each list names the columns in the order in which DBWrapper adds the
 * values and in which its callers pass them, so each value lands in the column it belongs to.
 */
public final class DBFields {

    /**
     * Private, so the class is never instantiated; all its members are static.
     */
    private DBFields() {
    }

    /**
     * Arrays.asList alone gives a fixed-size view. Copying it into a new ArrayList gives a list
     * that can grow and shrink, and each call gets its own copy.
     */
    private static ArrayList<String> fields(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * The sixth value is a fixed filler that nothing reads.
     */
    public static ArrayList<String> getTripsFields() {
        // Fifteen columns; a value list for this table must have exactly this length and this
        // order.
        return fields("tripid", "tripname", "tripimage", "tripimagelocal", "tripimagedownloaded", "tripcode",
                "departuredate", "arrivaldate", "description", "updatedon", "syncstatus", "s3url", "s3thumburl",
                "tripenddate", "isarchived");
    }

    /**
     * SyncManager passes the server order where insertNewDocument takes updatedOn and the other way
     * round, so documentorder comes before updatedon here.
     */
    public static ArrayList<String> getDocumentsFields() {
        // Eleven columns, the same shape as the guides list, except that guides name the local
        // path localdocpath.
        return fields("documentid", "tripid", "documentname", "localpath", "serverdocpath", "filename",
                "categoryname", "documentorder", "updatedon", "downloaded", "s3url");
    }

    /**
     * In the order of SyncManager's arguments to insertNewVouchers as its body passes them on.
     */
    public static ArrayList<String> getVouchersList() {
        // Nineteen columns: the document columns plus the flight, booking and event details, the
        // timezone and the notes.
        return fields("voucherid", "tripid", "documentname", "localpath", "serverdocpath", "filename",
                "categoryname", "flightname", "PNR", "flighturl", "dateofevent", "starttime", "activity",
                "documentorder", "updatedon", "downloaded", "s3url", "timezone", "notes");
    }

    /**
     * In the order of SyncManager's arguments to insertNewGuide as its body passes them on.
     */
    public static ArrayList<String> getGuideFields() {
        return fields("guideid", "tripid", "guidename", "localdocpath", "serverdocpath", "filename",
                "categoryname", "documentorder", "updatedon", "downloaded", "s3url");
    }

    public static ArrayList<String> getDiaryFields() {
        // diaryid is the local id that getLocalPrimaryKeyName reports, and is kept apart from
        // diaryserverid.
        return fields("diaryid", "tripid", "diaryserverid", "title", "description", "diarydatetime", "createdon",
                "updatedon", "ischanged", "syncstatus");
    }

    public static ArrayList<String> getDiaryFilesFields() {
        // Each file carries both a local fileid and a fileserverid, plus its image size and its s3
        // urls.
        return fields("fileid", "fileserverid", "diaryid", "filename", "localfilepath", "width", "height",
                "serverfilepath", "ischanged", "syncstatus", "s3url", "s3thumburl");
    }

    public static ArrayList<String> getMyDocumentsFields() {
        return fields("documentid", "documentserverid", "documentname", "createdon", "updatedon", "isclientdoc",
                "ischanged", "syncstatus");
    }

    /**
     * saveDocumentFile's callers pass the file's server id first, the client-document flag as
     * "categoryType" and the category as "fileServerId"; the columns follow what they pass.
     */
    public static ArrayList<String> getMyDocumentsFilesFileds() {
        return fields("fileid", "fileserverid", "documentid", "filename", "localfilepath", "serverfilepath",
                "isclientdoc", "ischanged", "syncstatus", "categorytype", "s3url", "s3thumburl");
    }

    public static ArrayList<String> getMessageFields() {
        // messagelocalid is the local key and messageid the server's.
        return fields("messagelocalid", "messageid", "tripid", "content", "filename", "adminname", "messagetime",
                "sender", "isfile", "filetype", "ischanged", "isread", "deliverystatus", "localreadstatus", "s3url",
                "s3thumburl");
    }

    public static ArrayList<String> getNotificationFields() {
        return fields("notificationid", "tripid", "documentid", "title", "content", "type", "readstatus",
                "localreadstatus", "localdeletestatus", "createdon");
    }

    /**
     * SyncManager passes the created date where insertNewCheckListItem takes updatedOn and the
     * other way round, so createdon comes first here.
     */
    public static ArrayList<String> getTripCheckListFields() {
        // itemid is the local key and itemserverid the server's.
        return fields("itemid", "itemserverid", "tripid", "itemname", "checkstatus", "createdon", "updatedon",
                "ischanged", "syncstatus", "groupid", "groupname");
    }

    /**
     * SyncManager passes name, url, image and s3url into addWebCheckin(image, name, url, s3Url).
     */
    public static ArrayList<String> getWebCheckinFields() {
        // The same four columns as the useful links table.
        return fields("name", "url", "image", "s3url");
    }

    /**
     * SyncManager passes name, url, image and s3url into addUsefulLink(image, name, url, s3Url).
     */
    public static ArrayList<String> getUsefulLinksFields() {
        return fields("name", "url", "image", "s3url");
    }

    public static ArrayList<String> getCurrencyItemFields() {
        return fields("currencycode", "currencyname", "flagurl", "currencysymbol", "selected");
    }

    public static ArrayList<String> getCurrencyRateFields() {
        return fields("currencycode", "rate");
    }

    public static ArrayList<String> getWeatherJsonFields() {
        // Unlike the other lists, these names use underscores.
        return fields("city_name", "weather_json", "country_code", "city_country_flag", "city_id");
    }

    /**
     * The key column by which a row is found: the server's id for trips, documents, vouchers and
     * guides, the local id for the file tables.
     */
    public static String getPrimaryKeyName(String tableName) {
        // A switch on a null tableName throws NullPointerException. An unlisted name, such as
        // "messages", returns null.
        switch (tableName) {
            case "trips_new":
                return "tripid";
            case "documents":
                return "documentid";
            case "vouchers":
                return "voucherid";
            case "guides":
                return "guideid";
            // The file tables appear in both lookups, so for them the key found here is also the
            // locally counted id.
            case "diaryfiles":
            case "mydocumentfiles":
                return "fileid";
            default:
                return null;
        }
    }

    /**
     * The column holding the local, numeric id that MyDBHelper.getNewPrimaryKey counts up.
     */
    public static String getLocalPrimaryKeyName(String tableName) {
        // Tables keyed by the server's id, such as "trips_new", are absent here and return null.
        switch (tableName) {
            case "messages":
                return "messagelocalid";
            case "diary":
                return "diaryid";
            case "mydocuments":
                return "documentid";
            case "diaryfiles":
            case "mydocumentfiles":
                return "fileid";
            case "tripchecklist":
                return "itemid";
            default:
                return null;
        }
    }
}
