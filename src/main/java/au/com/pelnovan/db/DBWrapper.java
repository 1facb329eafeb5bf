/*
 * Stores and reads the app's local trip data through static helpers inherited from MyDBHelper. The
 * data covers trips, trip documents, vouchers and guides, diaries and their files, the user's own
 * and client documents with their files, chat messages, notifications, checklist items, web
 * check-in entries, useful links, currency items and rates, and cached weather JSON. Callers run
 * init once to build the helper and open the database, then call the static methods. Read methods
 * turn cursor rows into list-item objects, filter them and sort them, while write methods build
 * positional value lists or column maps for insertTableData and updateTableData. Diaries, own
 * documents, their files and checklist items are saved with ischanged set to new, edit or delete
 * and syncstatus "0"; a getPending method hands them to sync code, and a set...Synced or delete
 * method finishes them. One static DataBaseOperationListener and one static
 * NotificationLocalListener are told after some writes.
 */
package au.com.pelnovan.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import au.com.pelnovan.WeatherModel.WeatherJsonModel;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.constants.InformationText;
import au.com.pelnovan.interfaces.DataBaseOperationListener;
import au.com.pelnovan.interfaces.NotificationLocalListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.listitem.DownloadItem;
import au.com.pelnovan.listitem.ExtendedDiaryItem;
import au.com.pelnovan.listitem.FileItem;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.listitem.Notification;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.listitem.TripCheckListItem;
import au.com.pelnovan.listitem.WebCheckinItem;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocalPreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method here is static; an instance is only created inside init so that the
 * MyDBHelper base receives a Context.
 */
public class DBWrapper extends MyDBHelper {
    /**
     * Preference keys under which getInformationText and storeInformationText keep the information
     * texts through LocalPreferenceManager.
     */
    public static final String ABOUT = "about";
    public static final String DISCLAIMER = "disclaimer";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String TERMS_OF_USAGE = "terms_of_usage";
    public static final String URGENT_MESSAGE = "urgent_message";

    /**
     * String flags written to and compared against the 0/1 columns such as syncstatus, downloaded,
     * isread and, for chat messages, ischanged and deliverystatus.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";

    /**
     * Values of the ischanged column for diaries, own documents, their files and checklist items.
     * List readers drop rows whose ischanged equals DELETE, ignoring case, so a soft-deleted row
     * disappears from screens while it stays pending for sync.
     */
    public static final String NEW = "new";
    public static final String EDIT = "edit";
    public static final String DELETE = "delete";

    /**
     * Single static receiver told after a notification row is inserted or deleted; setting a new
     * one replaces the old one.
     */
    private static NotificationLocalListener notificationLocalListener;

    /**
     * Only hands the Context to MyDBHelper; init calls it before opening the database.
     */
    public DBWrapper(Context context) {
        super(context);
    }

    /**
     * Set by init only after construction and openAndCreateDataBase both succeed, and cleared by
     * destroy.
     */
    private static boolean isInitiated;

    public static boolean isInitiated() {
        return isInitiated;
    }

    /**
     * If either step throws, the trace is printed and isInitiated keeps its earlier value, so
     * callers can test isInitiated() to learn whether the database came up.
     */
    public static void init(Context mContext) {
        try {
            new DBWrapper(mContext);
            openAndCreateDataBase();
            isInitiated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the database and clears the flag; a later init opens it again.
     */
    public static void destroy() {
        closeDatabase();
        isInitiated = false;
    }

    /**
     * Single static listener for diary, document, file and message sync events. registerListener
     * replaces any earlier listener and unregisterListener nulls it, after which every
     * notification to it is skipped.
     */
    private static DataBaseOperationListener listener;

    public static void registerListener(DataBaseOperationListener mlistener) {
        listener = mlistener;
    }

    public static void unregisterListener() {
        listener = null;
    }

    /**
     * Empties the thirteen per-user tables, from trips_new through usefullinks, but leaves the
     * currency and weather tables as they are. All deletes share one try, so a failure on one
     * table stops the tables after it and is only printed.
     */
    public static void flushDatabase() {
        try {
            deleteTableData("trips_new");
            deleteTableData("documents");
            deleteTableData("guides");
            deleteTableData("vouchers");
            deleteTableData("diary");
            deleteTableData("diaryfiles");
            deleteTableData("messages");
            deleteTableData("mydocuments");
            deleteTableData("mydocumentfiles");
            deleteTableData("notification");
            deleteTableData("webcheckin");
            deleteTableData("tripchecklist");
            deleteTableData("usefullinks");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties only the messages table.
     */
    public static void flushDummyDocuments() {
        try {
            deleteTableData("messages");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * ************************************************************************
     * CHAT
     * ************************************************************************
     */

    public static ArrayList<Message> getAllMessages(String tripId) {
        // Reads into a fresh list through the two-argument form.
        return getAllMessages(new ArrayList<Message>(), tripId);
    }

    /**
     * Refills the caller's list in place, so a view that holds the same list sees the new rows;
     * the same instance is returned.
     */
    public static ArrayList<Message> getAllMessages(ArrayList<Message> messageList, String tripId) {

        try {
            try {
                // Clearing first means a failed read leaves the list empty rather than holding the
                // rows of an earlier trip.
                if (messageList.size() > 0) {
                    messageList.clear();
                }
                openDataBase();
                Map<String, String> conditionMessage = new HashMap<>();
                conditionMessage.put("tripid", tripId);
                // Only messages whose tripid equals the argument are read; an empty or null cursor
                // leaves the list empty and unsorted.
                Cursor c = fetchTableData("messages", null, conditionMessage);
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        Message item = new Message();
                        item.setMessageLocalId(c.getString(c.getColumnIndex("messagelocalid")));
                        item.setMessageId(c.getString(c.getColumnIndex("messageid")));
                        item.setTripId(c.getString(c.getColumnIndex("tripid")));
                        item.setMessageContent(c.getString(c.getColumnIndex("content")));
                        item.setMessageFileName(c.getString(c.getColumnIndex("filename")));
                        item.setMessageAdminName(c.getString(c.getColumnIndex("adminname")));
                        item.setMessageTime(c.getString(c.getColumnIndex("messagetime")));
                        item.setMessageSender(c.getString(c.getColumnIndex("sender")));
                        item.setMessageIsFile(c.getString(c.getColumnIndex("isfile")));
                        item.setMessageFileType(c.getString(c.getColumnIndex("filetype")));
                        item.setIsChanged(c.getString(c.getColumnIndex("ischanged")));
                        item.setIsReadStatus(c.getString(c.getColumnIndex("isread")));
                        item.setDeliveryStatus(c.getString(c.getColumnIndex("deliverystatus")));
                        item.setS3Url(c.getString(c.getColumnIndex("s3url")));
                        item.setS3ThumbUrl(c.getString(c.getColumnIndex("s3thumburl")));

                        messageList.add(item);
                        c.moveToNext();
                    }
                    // Oldest message first by message time.
                    // Messages of the same time keep their stored order.
                    Collections.sort(messageList, (o1, o2) -> Long.compare(o1.getMessageTime().getMillis(),
                            o2.getMessageTime().getMillis()));


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
        }
        // The outer catch swallows any Throwable silently, Errors included, and whatever the list
        // holds by then is still returned.
        return messageList;
    }

    /**
     * Plain insert: the listener is not told even when the message is new.
     */
    public static void insertNewMessage(Message item) {
        insertNewMessage(item, false);
    }

    /**
     * Builds fifteen values in DBFields.getMessageFields order, without the key, and inserts only
     * when no row already has this server messageid, so a message received twice is stored once.
     * With isUpdate true, a completed insert is reported as MESSAGE_SENT with the local key and
     * the server id; a duplicate id skips both the insert and the report.
     */
    public static void insertNewMessage(Message item, boolean isUpdate) {
        try {
            ArrayList<String> itemsList = new ArrayList<String>();
            itemsList.add(item.getMessageId());
            itemsList.add(item.getTripId());
            itemsList.add(item.getMessageContent());
            itemsList.add(item.getMessageFileName());
            itemsList.add(item.getMessageAdminName());
            itemsList.add(item.getCompleteMessageTime());
            itemsList.add(item.getMessageSender());
            itemsList.add(item.getMessageIsFile());
            itemsList.add(item.getMessageFileType());
            itemsList.add(item.getIsChanged());
            itemsList.add(item.getIsReadStatus());
            itemsList.add(item.getDeliveryStatus());
            // Local read status sits between delivery status and the S3 links;
            // insertNewMessageTemporary writes FALSE into this same slot.
            itemsList.add(item.getLocalReadStatus());
            itemsList.add(item.getS3Url());
            itemsList.add(item.getS3ThumbUrl());

            if (!checkWhetherRecordExists("messages", "messageid", item.getMessageId())) {
                // The local id, or a fresh key when there is none, is put at index 0 so the values
                // line up with DBFields.getMessageFields. The listener then receives that key as
                // itemsList.get(0).
                if (item.getMessageLocalId() == null) {
                    itemsList.add(0, getNewPrimaryKey("messages"));

                } else {
                    itemsList.add(0, item.getMessageLocalId());
                }
                insertTableData("messages", DBFields.getMessageFields(), itemsList);
                if (isUpdate && listener != null) {
                    listener.onFileSyncOperation(DBOperations.DBOperation.MESSAGE_SENT, itemsList.get(0).toString(), item.getMessageId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean doesMessageExists(String messageId) {
        return checkWhetherRecordExists("messages", "messageid", messageId);
    }

    public static boolean doesTripExists(String tripId) {
        return checkWhetherRecordExists("trips_new", "tripid", tripId);
    }

    /**
     * Returns whatever archive value checkWhetherIsArchivedRecordExists finds for the trip row.
     */
    public static String getIsArchived(String tripId) {
        return checkWhetherIsArchivedRecordExists("trips_new", "tripid", tripId);
    }

    public static boolean doesDocumentExists(String docId) {
        return checkWhetherRecordExists("documents", "documentid", docId);
    }

    /**
     * Inserts a trip row positionally in DBFields.getTripsFields order. The fourth to sixth values
     * are fixed literals rather than parameters, a null toDate is stored as "" so the trip list
     * readers treat the arrival date as missing, and isSynced becomes "1" or "0".
     */
    public static void addNewTrip(String tripId, String tripName, String tripImage, String fromDate, String toDate, String desc,
                                  String updatedOn, String s3url, String s3Thumburl, String endFromDate, String isarchived, boolean isSynced) {

        try {
            ArrayList<String> itemsList = new ArrayList<String>();
            itemsList.add(tripId);
            itemsList.add(tripName);
            itemsList.add(tripImage);
            itemsList.add("");
            itemsList.add(FALSE);
            itemsList.add("1234567890");
            itemsList.add(fromDate);
            itemsList.add(toDate == null ? "" : toDate);
            itemsList.add(desc);
            itemsList.add(updatedOn);//updatedon
            if (isSynced) {
                itemsList.add(TRUE);
            } else {
                itemsList.add(FALSE);
            }
            itemsList.add(s3url);
            itemsList.add(s3Thumburl);
            itemsList.add(endFromDate);
            itemsList.add(isarchived);
            openDataBase();
            insertTableData("trips_new", DBFields.getTripsFields(), itemsList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a document row in DBFields.getDocumentsFields order, with an empty fourth value and
     * the caller's order before the flag value. A null categoryName throws inside the try and is
     * only printed, so nothing is stored.
     */
    public static void insertNewDocument(String docId, String tripId,
                                         String docName, String documentPath, String order,
                                         String categoryName, String updatedOn, String fileName, String s3Url) {

        try {
            ArrayList<String> itemsList = new ArrayList<String>();
            itemsList.add(docId);
            itemsList.add(tripId);
            itemsList.add(docName);
            itemsList.add("");
            itemsList.add(documentPath);
            itemsList.add(fileName);
            itemsList.add(categoryName);
            itemsList.add(updatedOn);
            itemsList.add(order);

            // The flag is "1" only for the fixed recommended-guides category name, compared
            // ignoring case, matching updateDocuments, which forces downloaded to TRUE for that
            // category; every other category starts at "0".
            itemsList.add((categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides") ? "1" : "0"));
            itemsList.add(s3Url);
            openDataBase();
            insertTableData("documents", DBFields.getDocumentsFields(), itemsList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether the server's updatedOn is strictly later than the stored updatedon of the row
     * whose primary key, as named by DBFields.getPrimaryKeyName, equals primaryKey. A missing row,
     * a null updatedOn or any parse failure gives false. The zero timestamp string on either side
     * is replaced by the current UTC time: a stored zero value against a server date from last
     * week compares now with last week, so the result is false.
     */
    public static boolean isUpdated(String tableName, String primaryKey,
                                    String updatedOn) {
        try {
            String primaryKeyName = DBFields.getPrimaryKeyName(tableName);
            Map<String, String> condition = new HashMap<>();
            condition.put(primaryKeyName, primaryKey);
            Cursor c = fetchTableData(tableName, null, condition);
            String tUpDated = null;
            if (c != null && c.moveToFirst()) {
                // If several rows match, the updatedon of the last one read is used.
                while (!c.isAfterLast()) {
                    tUpDated = c.getString(c.getColumnIndex("updatedon"));
                    c.moveToNext();
                }
            }

            if (tUpDated != null && updatedOn != null) {
                DateTime existingDate = null;
                if (tUpDated.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    existingDate = new DateTime(DateTimeZone.UTC);
                } else {
                    existingDate = DateHelper.formatServerDate(tUpDated);
                }

                DateTime serverDate = null;
                if (updatedOn.equalsIgnoreCase("0000-00-00 00:00:00")) {
                    serverDate = new DateTime(DateTimeZone.UTC);
                } else {
                    serverDate = DateHelper.formatServerDate(updatedOn);
                }
                if (existingDate.getMillis() < serverDate.getMillis()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites the server-fed trip columns and resets tripimagedownloaded to FALSE, so the trip
     * image counts as not fetched until updateTripImage sets it again. A null todate is stored as
     * "", the same as in addNewTrip.
     */
    public static void updateTrip(String tripId, String tripname,
                                  String tripimage, String fromdate, String todate, String description,
                                  String UpdatedOn, String s3Url, String s3ThumbUrl, String endFromdate, String isarchived, boolean isSynced) {

        try {
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid", tripId);

            Map<String, String> updateHashMap = new HashMap<String, String>();
            updateHashMap.put("tripname", tripname);
            updateHashMap.put("tripimage", tripimage);
            updateHashMap.put("departuredate",
                    fromdate);
            updateHashMap.put("arrivaldate", (todate == null ? "" : todate));
            updateHashMap.put("tripimagedownloaded", FALSE);
            updateHashMap.put("description", description);
            updateHashMap.put("updatedon", UpdatedOn);
            updateHashMap.put("s3url", s3Url);
            updateHashMap.put("s3thumburl", s3ThumbUrl);
            updateHashMap.put("tripenddate", endFromdate);
            if (isSynced) {
                updateHashMap.put("syncstatus", TRUE);
            } else {
                updateHashMap.put("syncstatus", FALSE);
            }
            updateHashMap.put("tripenddate", endFromdate);
            updateHashMap.put("isarchived", isarchived);
            updateTableData("trips_new", updateHashMap,
                    conditionHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Narrower update that touches only the S3 links, the sync flag and the archive flag, leaving
     * names, dates and image state as stored.
     */
    public static void updateS3paths(String tripId, String s3Url, String s3ThumbUrl, String isarchived, boolean isSynced) {

        try {
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid", tripId);

            Map<String, String> updateHashMap = new HashMap<String, String>();
            updateHashMap.put("s3url", s3Url);
            updateHashMap.put("syncstatus", isSynced ? TRUE : FALSE);
            updateHashMap.put("s3thumburl", s3ThumbUrl);
            updateHashMap.put("isarchived", isarchived);
            updateTableData("trips_new", updateHashMap,
                    conditionHashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean doesGuideExists(String guideId) {
        return checkWhetherRecordExists("guides", "guideid", guideId);

    }

    public static boolean doesDiaryExists(String diaryServerId) {
        return checkWhetherRecordExists("diary", "diaryserverid", diaryServerId);
    }

    /**
     * Non-archived trips that are already over. Every trip built here has isPast set, but only
     * those passing the isPastTrip test reach the result.
     */
    public static ArrayList<Trip> getPastTrips() {
        // The list is built in full before sorting, and the sort runs outside the try, so after a
        // failure the trips gathered so far are still returned in order.
        ArrayList<Trip> item = new ArrayList<Trip>();
        try {
            openDataBase();
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            // Archived trips are excluded here; getLastYearTrips reads those instead.
            conditionHashMap.put("isarchived", "0");
            Cursor cursor = fetchTableData("trips_new", null, conditionHashMap);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("tripid"));
                    // Latest voucher activity time of the trip, or null when it has no vouchers;
                    // when no arrival date is stored it replaces the departure date as the anchor
                    // for the two-day margin.
                    DateTime voucherDate = getLastVoucherDate(tripId);
                    String fromdate = cursor.getString(cursor
                            .getColumnIndex("departuredate"));
                    String todate = cursor.getString(cursor
                            .getColumnIndex("arrivaldate"));

                    DateTime tripdate = DateHelper.formatDate(fromdate);
                    DateTime currentTime = new DateTime(DateTimeZone.UTC);
                    boolean isPastTrip = true;

                    System.out.println("arrivalDate: " + todate + "\n departureDate: " + fromdate);

                    // With an arrival date, the trip is past once arrival is before now; without
                    // one, once the anchor plus two days is before now. Example: no arrival, no
                    // vouchers, departure three days ago, so departure plus two days was yesterday
                    // and the trip is past. The text "null" counts as missing, like null and "".
                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        isPastTrip = DateHelper.formatDate(todate).isBefore(currentTime);
                    } else {
                        if (voucherDate == null) {
                            isPastTrip = tripdate.plusDays(2).isBefore(currentTime);
                        } else {
                            isPastTrip = voucherDate.plusDays(2).isBefore(currentTime);
                        }
                    }

                    Trip trips = new Trip();
                    trips.setImagePath("");
                    trips.setIsPast(true);
                    if (voucherDate == null) {
                        trips.setVoucherAvailable(false);
                    } else {
                        trips.setVoucherAvailable(true);
                        trips.setLatestVoucherDate(voucherDate);
                    }
                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        trips.setArrivaldate(DateHelper.formatDate(todate));
                        trips.setDateTime(tripdate);
                    } else {
                        trips.setArrivaldate(null);
                        trips.setDateTime(tripdate);
                    }
                    trips.setTripId(tripId);
                    trips.setTripName(cursor.getString(cursor
                            .getColumnIndex("tripname")));
                    trips.setTripImage(cursor.getString(cursor
                            .getColumnIndex("tripimage")));
                    trips.setTripImageLocal(cursor.getString(cursor
                            .getColumnIndex("tripimagelocal")));
                    trips.setImageDownloaded(cursor.getString(cursor
                            .getColumnIndex("tripimagedownloaded")));
                    // isTripSynced reads all of the trip's documents and vouchers, so each trip
                    // built here costs extra queries.
                    trips.setSynced(isTripSynced(tripId));
                    trips.setS3ImageUrl(cursor.getString(cursor
                            .getColumnIndex("s3url")));
                    if (isPastTrip) {
                        item.add(trips);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Newest departure first: when trip1 departs earlier the comparator returns 1 and moves it
        // behind trip2.
        Collections.sort(item, (trip1, trip2) -> {
            DateTime dt1 = trip1.getDateTime();
            DateTime dt2 = trip2.getDateTime();
            if (dt1.equals(dt2)) return 0;
            return dt1.isBefore(dt2) ? 1 : -1;
        });
        return item;
    }

    /**
     * Archived trips, newest departure first, kept only when their archive age as
     * Trip.setArchiveDays works it out is large enough; each one is flagged past, like in
     * getPastTrips.
     */
    public static ArrayList<Trip> getLastYearTrips() {
        ArrayList<Trip> item = new ArrayList<Trip>();
        try {

            openDataBase();
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            // Only archived rows are read. The archive-age check below then keeps the ones archived long
            // enough.
            conditionHashMap.put("isarchived", "1");
            Cursor cursor = fetchTableData("trips_new", null, conditionHashMap);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("tripid"));
                    DateTime voucherDate = getLastVoucherDate(tripId);
                    String todate = cursor.getString(cursor
                            .getColumnIndex("arrivaldate"));
                    String fromdate = cursor.getString(cursor
                            .getColumnIndex("departuredate"));
                    DateTime tripdate = DateHelper.formatDate(fromdate);
                    DateTime currentTime = new DateTime(DateTimeZone.UTC);
                    boolean isPastTrip = true;

                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        isPastTrip = DateHelper.formatDate(todate).isBefore(currentTime);
                    } else {
                        if (voucherDate == null) {
                            isPastTrip = tripdate.plusDays(2).isBefore(currentTime);
                        } else {
                            isPastTrip = voucherDate.plusDays(2).isBefore(currentTime);
                        }
                    }

                    Trip trips = new Trip();
                    trips.setImagePath("");
                    trips.setIsPast(true);
                    if (voucherDate == null) {
                        trips.setVoucherAvailable(false);
                    } else {
                        trips.setVoucherAvailable(true);
                        trips.setLatestVoucherDate(voucherDate);
                    }
                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        DateTime arrivaldate = DateHelper.formatDate(todate);
                        trips.setDateTime(tripdate);
                        trips.setArrivaldate(arrivaldate);
                    } else {
                        trips.setDateTime(tripdate);
                        trips.setArrivaldate(null);
                    }

                    trips.setTripId(tripId);
                    trips.setTripName(cursor.getString(cursor
                            .getColumnIndex("tripname")));
                    trips.setTripImage(cursor.getString(cursor
                            .getColumnIndex("tripimage")));
                    trips.setTripImageLocal(cursor.getString(cursor
                            .getColumnIndex("tripimagelocal")));
                    trips.setImageDownloaded(cursor.getString(cursor
                            .getColumnIndex("tripimagedownloaded")));
                    trips.setSynced(isTripSynced(tripId));
                    trips.setS3ImageUrl(cursor.getString(cursor
                            .getColumnIndex("s3url")));
                    // The age is filled from the trip's own fields. An empty or null age drops the
                    // trip, and a non-numeric one throws NumberFormatException to the outer catch,
                    // which ends the scan with the trips gathered so far. Example: "365" is kept,
                    // "364" is not.
                    trips.setArchiveDays();
                    // only trips archived for more than 364 days
                    if (trips.getArchiveDays() != null && !trips.getArchiveDays().isEmpty() && Integer.parseInt(trips.getArchiveDays()) > 364) {
                        item.add(trips);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same newest-first order as getPastTrips.
        Collections.sort(item, new Comparator<Trip>() {
            @Override
            public int compare(Trip o1, Trip o2) {
                DateTime dt1 = o1.getDateTime();
                DateTime dt2 = o2.getDateTime();
                if (dt1.equals(dt2)) return 0;
                return dt1.isBefore(dt2) ? 1 : -1;
            }
        });
        return item;
    }

    /**
     * Builds the Trip for one id, or returns null when no row matches or the read fails; with
     * several matching rows the last one wins. Here the latest voucher date is set to the
     * departure date instead of a voucher time, the trip is flagged past, and description and
     * voucher availability are left unset.
     */
    public static Trip getTrip(String tripId) {
        Trip trips = null;
        try {
            openDataBase();
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid", tripId);
            Cursor cursor = fetchTableData("trips_new", null, conditionHashMap);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String fromdate = cursor.getString(cursor
                            .getColumnIndex("departuredate"));
                    DateTime tripdate = DateHelper.formatDate(fromdate);
                    String todate = cursor.getString(cursor
                            .getColumnIndex("arrivaldate"));
                    trips = new Trip();
                    trips.setImagePath("");
                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        DateTime arrivalDate = DateHelper.formatDate(todate);
                        trips.setLatestVoucherDate(tripdate);
                        trips.setDateTime(tripdate);
                        trips.setArrivaldate(arrivalDate);
                    } else {
                        trips.setLatestVoucherDate(tripdate);
                        trips.setDateTime(tripdate);
                        trips.setArrivaldate(null);
                    }
                    trips.setIsPast(true);
                    trips.setTripId(tripId);
                    trips.setTripImageLocal(cursor.getString(cursor
                            .getColumnIndex("tripimagelocal")));
                    trips.setImageDownloaded(cursor.getString(cursor
                            .getColumnIndex("tripimagedownloaded")));
                    trips.setTripName(cursor.getString(cursor
                            .getColumnIndex("tripname")));
                    trips.setTripImage(cursor.getString(cursor
                            .getColumnIndex("tripimage")));
                    trips.setSynced(isTripSynced(tripId));
                    trips.setS3ImageUrl(cursor.getString(cursor.getColumnIndex("s3url")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trips;
    }

    /**
     * Returns true when every document and voucher of the trip is downloaded
     */
    public static boolean isTripSynced(String tripId) {
        boolean isSynced = false;
        // The list comes from getDocumentList: the trip's documents and vouchers. The first one
        // not downloaded ends the loop with false. A trip with no documents or vouchers gives
        // false.
        ArrayList<Document> documentList = getDocumentList(new ArrayList<Document>(), tripId);
        for (Document item : documentList) {
            isSynced = item.isDownloaded();
            if (!isSynced) break;
        }
        return isSynced;
    }

    /**
     * Non-archived trips that fail getPastTrips' past test, since isComing is its negation with
     * the same anchors and two-day margin. Unlike the past list, each trip here also gets its
     * description.
     */
    public static ArrayList<Trip> getUpcomingTrips() {
        ArrayList<Trip> item = new ArrayList<Trip>();
        try {

            openDataBase();
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("isarchived", "0");

            Cursor cursor = fetchTableData("trips_new", null, conditionHashMap);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String tripId = cursor.getString(cursor.getColumnIndex("tripid"));
                    DateTime voucherDate = getLastVoucherDate(tripId);
                    String fromdate = cursor.getString(cursor
                            .getColumnIndex("departuredate"));
                    String todate = cursor.getString(cursor
                            .getColumnIndex("arrivaldate"));

                    DateTime tripdate = DateHelper.formatDate(fromdate);
                    DateTime currentTime = new DateTime(DateTimeZone.UTC);
                    boolean isComing = true;

                    System.out.println("arrivalDate: " + todate + "\n departureDate: " + fromdate);

                    // An arrival exactly equal to now is not before now, so such a trip still
                    // counts as upcoming.
                    if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                        isComing = !DateHelper.formatDate(todate).isBefore(currentTime);
                    } else {
                        if (voucherDate == null) {
                            isComing = !tripdate.plusDays(2).isBefore(currentTime);
                        } else {
                            isComing = !voucherDate.plusDays(2).isBefore(currentTime);
                        }
                    }

                    if (isComing) {
                        Trip trips = new Trip();
                        if (voucherDate == null) {
                            trips.setVoucherAvailable(false);
                        } else {
                            trips.setVoucherAvailable(true);
                            trips.setLatestVoucherDate(voucherDate);
                        }
                        trips.setImagePath("");
                        if (todate != null && !"".equals(todate) && !"null".equals(todate)) {
                            DateTime arrivaldate = DateHelper.formatDate(todate);
                            trips.setDateTime(tripdate);
                            trips.setArrivaldate(arrivaldate);
                        } else {
                            trips.setDateTime(tripdate);
                            trips.setArrivaldate(null);
                        }
                        trips.setIsPast(false);
                        trips.setTripId(tripId);
                        trips.setTripName(cursor.getString(cursor
                                .getColumnIndex("tripname")));
                        trips.setDescription(cursor.getString(cursor
                                .getColumnIndex("description")));
                        trips.setTripImage(cursor.getString(cursor
                                .getColumnIndex("tripimage")));
                        trips.setTripImageLocal(cursor.getString(cursor
                                .getColumnIndex("tripimagelocal")));
                        trips.setImageDownloaded(cursor.getString(cursor
                                .getColumnIndex("tripimagedownloaded")));
                        trips.setSynced(isTripSynced(tripId));
                        trips.setS3ImageUrl(cursor.getString(cursor
                                .getColumnIndex("s3url")));
                        item.add(trips);

                    }
                    cursor.moveToNext();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * ********************************************************************
		 * SORT TRIPS BASED ON TRIP DURATION
		 * ********************************************************************
		 */
        Collections.sort(item, new Comparator<Trip>() {
            // Shorter trips come first, by Trip.getDuration.
            @Override
            public int compare(Trip trip1, Trip trip2) {
                if (trip1.getDuration() > trip2.getDuration()) {
                    return 1;
                } else {
                    return -1;
                }

            }
        });
        return item;
    }

    /**
     * Scans every voucher of the trip and keeps the largest activity time, or returns null when
     * there are none. Example: activity times of 10:00, 14:00 and 12:00 give 14:00. getVoucherList
     * opens no database itself and lets its failures reach this caller's caller.
     */
    private static DateTime getLastVoucherDate(String tripId) throws Exception {
        DateTime latestDate = null;
        DateTime voucherDate = null;
        ArrayList<Document> vList = getVoucherList(tripId);
        for (Document document : vList) {
            voucherDate = document.getActivityDateTime();
            if (latestDate == null || voucherDate.getMillis() > latestDate.getMillis()) {
                latestDate = voucherDate;
            }
        }

        return latestDate;
    }

    /**
     * Same as the three-argument form with a new list and no download filter.
     */
    public static ArrayList<Document> getDocumentList(String tripId) {
        return getDocumentList(new ArrayList<Document>(), tripId, false);
    }

    public static ArrayList<Document> getDocumentList(ArrayList<Document> documentList, String tripId) {
        return getDocumentList(documentList, tripId, false);
    }

    /*
     * ********************************************************************
     * Used to get the documents and vouchers of a trip
     * ********************************************************************
     */
    public static ArrayList<Document> getDocumentList(ArrayList<Document> documentList, String tripId, boolean isDownload) {
        // Documents carry important "1" and vouchers "0". The loop after the reads uses that flag to split
        // them again after reading, so it must stay in step with setTableName.
        Cursor c_Doc, c_voucher, c_Trip;
        // Documents are read first and vouchers second into this one list, then split and sorted
        // below; the caller's list is only emptied and refilled at the end, so on a failed read it
        // receives whatever was gathered.
        ArrayList<Document> item = new ArrayList<Document>();
        try {
            openDataBase();
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid", tripId);
            // With isDownload true the downloaded = 1 condition joins the shared map, which then
            // filters the trip, document and voucher reads alike.
            if (isDownload)
                conditionHashMap.put("downloaded", "1");
            c_Trip = fetchTableData("trips_new", null, conditionHashMap);
            c_Doc = fetchTableData("documents", null, conditionHashMap);
            if (c_Doc != null && c_Doc.moveToFirst()) {
                while (!c_Doc.isAfterLast()) {
                    Document document = new Document();
                    // The trip cursor is rewound for each document, so every one gets the arrival
                    // date of the trip's first row.
                    if (c_Trip != null) {
                        c_Trip.moveToFirst();
                        document.setArrivalDateOfTrip(DateHelper.formatDate(c_Trip.getString(c_Trip.getColumnIndex("arrivaldate"))));
                    } else {
                        document.setArrivalDateOfTrip(null);
                    }
                    document.setDocumentId(c_Doc.getString(c_Doc
                            .getColumnIndex("documentid")));
                    document.setDocumentName(c_Doc.getString(c_Doc
                            .getColumnIndex("documentname")));
                    document.setDocumentPath(c_Doc.getString(c_Doc
                            .getColumnIndex("localpath")));
                    document.setDocumentServerPath(c_Doc.getString(c_Doc
                            .getColumnIndex("serverdocpath")));
                    document.setCategoryName(c_Doc.getString(c_Doc
                            .getColumnIndex("categoryname")));
                    document.setOrder(c_Doc.getString(c_Doc
                            .getColumnIndex("documentorder")));
                    document.setDateTime(c_Doc.getString(c_Doc
                            .getColumnIndex("updatedon")));
                    document.setDownloaded(c_Doc.getString(c_Doc
                            .getColumnIndex("downloaded")));
                    document.setFileName(c_Doc.getString(c_Doc
                            .getColumnIndex("filename")));
                    document.setTableName("documents");
                    document.setImportant("1");
                    document.setS3DocumentUrl(c_Doc.getString(c_Doc.getColumnIndex("s3url")));
                    item.add(document);
                    c_Doc.moveToNext();
                }
            }
            c_Doc.close();

            c_voucher = fetchTableData("vouchers", null, conditionHashMap);
            if (c_voucher != null && c_voucher.moveToFirst()) {
                while (!c_voucher.isAfterLast()) {
                    Document document = new Document();
                    if (c_Trip != null) {
                        c_Trip.moveToFirst();
                        document.setArrivalDateOfTrip(DateHelper.formatDate(c_Trip.getString(c_Trip.getColumnIndex("arrivaldate"))));
                    } else {
                        document.setArrivalDateOfTrip(null);
                    }
                    document.setDocumentId(c_voucher.getString(c_voucher
                            .getColumnIndex("voucherid")));

                    document.setDocumentName(c_voucher.getString(c_voucher
                            .getColumnIndex("documentname")));
                    document.setDocumentPath(c_voucher.getString(c_voucher
                            .getColumnIndex("localpath")));
                    document.setDocumentServerPath(c_voucher.getString(c_voucher
                            .getColumnIndex("serverdocpath")));
                    document.setCategoryName(c_voucher.getString(c_voucher
                            .getColumnIndex("categoryname")));
                    document.setFlightName(c_voucher.getString(c_voucher
                            .getColumnIndex("flightname")));
                    document.setPnr(c_voucher.getString(c_voucher
                            .getColumnIndex("PNR")));
                    document.setFlightUrl(c_voucher.getString(c_voucher
                            .getColumnIndex("flighturl")));
                    document.setDateOfEvent(c_voucher.getString(c_voucher
                            .getColumnIndex("dateofevent")));
                    document.setStartTime(c_voucher.getString(c_voucher
                            .getColumnIndex("starttime")));
                    document.setActivity(c_voucher.getString(c_voucher
                            .getColumnIndex("activity")));
                    document.setOrder(c_voucher.getString(c_voucher
                            .getColumnIndex("documentorder")));
                    document.setDateTime(c_voucher.getString(c_voucher
                            .getColumnIndex("updatedon")));
                    document.setDownloaded(c_voucher.getString(c_voucher
                            .getColumnIndex("downloaded")));
                    document.setFileName(c_voucher.getString(c_voucher
                            .getColumnIndex("filename")));
                    document.setTimeZone(c_voucher.getString(c_voucher
                            .getColumnIndex("timezone")));
                    document.setNotes(c_voucher.getString(c_voucher.getColumnIndex("notes")));

                    document.setTableName("vouchers");
                    document.setImportant("0");
                    document.setS3DocumentUrl(c_voucher.getString(c_voucher
                            .getColumnIndex("s3url")));
                    item.add(document);
                    c_voucher.moveToNext();
                }

            }
            c_Trip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<Document> importantList = new ArrayList<Document>();
        ArrayList<Document> vouchersList = new ArrayList<Document>();
        Iterator<Document> iter = item.iterator();
        while (iter.hasNext()) {
            Document document = iter.next();
            if (document.isImportant()) {
                // DOCUMENTS
                importantList.add(document);
            } else {
                // VOUCHERS
                vouchersList.add(document);
            }
        }


        /*
         * **************************************************************** SORT DOCUMENTS LIST BASED ON THEIR ORDER
		 * ****************************************************************
		 */
        if (!importantList.isEmpty()) {
            // Documents in ascending order value, compared as ints.
            Collections.sort(importantList, (s1, s2) -> {
                int order1 = s1.getOrder();
                int order2 = s2.getOrder();
                return Integer.compare(order1, order2);
            });
        }

        /*
         * **************************************************************** SORT VOUCHERS LIST BASED ON CHRONOLOGICAL ORDER
		 * ****************************************************************
		 */
        if (!vouchersList.isEmpty()) {
            // Vouchers with the oldest activity time first.
            Collections.sort(vouchersList, (s1, s2) -> {
                long dt1 = s1.getActivityDateTime().getMillis();
                long dt2 = s2.getActivityDateTime().getMillis();
                return Long.compare(dt1, dt2);
            });
            // Debug output of each voucher's start time and category to standard out.
            for (int i = 0; i < vouchersList.size(); i++) {
                System.out.println("DBWrapper.getDocumentList>>" + vouchersList.get(i).getStartTime() + " and " + vouchersList.get(i).getCategoryName());
            }
        }


        if (documentList.size() > 0) {
            documentList.clear();
        }
        // Documents always come before vouchers in the result.
        documentList.addAll(importantList);
        documentList.addAll(vouchersList);
        return documentList;
    }

    /**
     * Reads only the documents table for the trip, each row tagged as an important "documents"
     * item, unsorted. No database is opened here and failures reach the caller;
     * checkForDeletedDocuments relies on this list.
     */
    public static ArrayList<Document> getImportantDocuments(String tripId) throws Exception {
        ArrayList<Document> item = new ArrayList<Document>();
        Map<String, String> conditionHashMap = new HashMap<String, String>();
        conditionHashMap.put("tripid", tripId);
        Cursor c_Doc = fetchTableData("documents", null, conditionHashMap);
        Cursor c_Trip = fetchTableData("trips_new", null, conditionHashMap);
        if (c_Doc != null && c_Doc.moveToFirst()) {
            while (!c_Doc.isAfterLast()) {
                Document document = new Document();
                if (c_Trip != null) {
                    c_Trip.moveToFirst();
                    document.setArrivalDateOfTrip(DateHelper.formatDate(c_Trip.getString(c_Trip.getColumnIndex("arrivaldate"))));
                } else {
                    document.setArrivalDateOfTrip(null);
                }

                document.setDocumentId(c_Doc.getString(c_Doc
                        .getColumnIndex("documentid")));
                document.setDocumentName(c_Doc.getString(c_Doc
                        .getColumnIndex("documentname")));
                document.setDocumentPath(c_Doc.getString(c_Doc
                        .getColumnIndex("localpath")));
                document.setDocumentServerPath(c_Doc.getString(c_Doc
                        .getColumnIndex("serverdocpath")));
                document.setCategoryName(c_Doc.getString(c_Doc
                        .getColumnIndex("categoryname")));
                document.setOrder(c_Doc.getString(c_Doc
                        .getColumnIndex("documentorder")));
                document.setDateTime(c_Doc.getString(c_Doc
                        .getColumnIndex("updatedon")));
                document.setDownloaded(c_Doc.getString(c_Doc
                        .getColumnIndex("downloaded")));
                document.setFileName(c_Doc.getString(c_Doc
                        .getColumnIndex("filename")));
                document.setTableName("documents");
                document.setImportant("1");
                document.setS3DocumentUrl(c_Doc.getString(c_Doc.getColumnIndex("s3url")));
                item.add(document);
                c_Doc.moveToNext();
            }
        }
        c_Doc.close();
        c_Trip.close();
        return item;
    }

    /**
     * Same as getImportantDocuments for vouchers, adding flight, booking, event, timezone and
     * notes fields, unsorted. getLastVoucherDate and checkForDeletedVouchers both use it.
     */
    public static ArrayList<Document> getVoucherList(String tripId) throws Exception {

        ArrayList<Document> item = new ArrayList<Document>();
        Map<String, String> conditionHashMap = new HashMap<String, String>();
        conditionHashMap.put("tripid", tripId);
        Cursor c_voucher = fetchTableData("vouchers", null, conditionHashMap);
        Cursor c_Trip = fetchTableData("trips_new", null, conditionHashMap);
        if (c_voucher != null && c_voucher.moveToFirst()) {
            while (!c_voucher.isAfterLast()) {
                Document document = new Document();
                if (c_Trip != null) {
                    c_Trip.moveToFirst();
                    document.setArrivalDateOfTrip(DateHelper.formatDate(c_Trip.getString(c_Trip.getColumnIndex("arrivaldate"))));
                } else {
                    document.setArrivalDateOfTrip(null);
                }

                document.setDocumentId(c_voucher.getString(c_voucher
                        .getColumnIndex("voucherid")));

                document.setDocumentName(c_voucher.getString(c_voucher
                        .getColumnIndex("documentname")));
                document.setDocumentPath(c_voucher.getString(c_voucher
                        .getColumnIndex("localpath")));
                document.setDocumentServerPath(c_voucher.getString(c_voucher
                        .getColumnIndex("serverdocpath")));
                document.setCategoryName(c_voucher.getString(c_voucher
                        .getColumnIndex("categoryname")));
                document.setFlightName(c_voucher.getString(c_voucher
                        .getColumnIndex("flightname")));
                document.setPnr(c_voucher.getString(c_voucher
                        .getColumnIndex("PNR")));
                document.setFlightUrl(c_voucher.getString(c_voucher
                        .getColumnIndex("flighturl")));
                document.setDateOfEvent(c_voucher.getString(c_voucher
                        .getColumnIndex("dateofevent")));
                document.setStartTime(c_voucher.getString(c_voucher
                        .getColumnIndex("starttime")));
                document.setActivity(c_voucher.getString(c_voucher
                        .getColumnIndex("activity")));
                document.setOrder(c_voucher.getString(c_voucher
                        .getColumnIndex("documentorder")));
                document.setDateTime(c_voucher.getString(c_voucher
                        .getColumnIndex("updatedon")));
                document.setDownloaded(c_voucher.getString(c_voucher
                        .getColumnIndex("downloaded")));
                document.setFileName(c_voucher.getString(c_voucher
                        .getColumnIndex("filename")));
                document.setTimeZone(c_voucher.getString(c_voucher
                        .getColumnIndex("timezone")));
                document.setNotes(c_voucher.getString(c_voucher.getColumnIndex("notes")));

                document.setTableName("vouchers");
                document.setImportant("0");
                document.setS3DocumentUrl(c_voucher.getString(c_voucher.getColumnIndex("s3url")));
                item.add(document);
                c_voucher.moveToNext();
            }
        }
        c_Trip.close();
        return item;
    }



    /*
     * ********************************************************************
     * Returns an empty list
     * ********************************************************************
     */
    public static ArrayList<Document> getMyDocsList() {
        return new ArrayList<>();
    }

    /**
     * Reads into a new list, since a null list is replaced inside the three-argument form.
     */
    public static ArrayList<Guide> getGuideDocumentList(String tripId) {
        return getGuideDocumentList(null, tripId);
    }

    public static ArrayList<Guide> getGuideDocumentList(ArrayList<Guide> guideDocumentList, String tripId) {
        return getGuideDocumentList(guideDocumentList, tripId, false);
    }

    /**
     * A null list is replaced by a new one and a given list is cleared and refilled in place. With
     * isDownloaded true only rows with downloaded = 1 are read. The result is sorted by ascending
     * order value and is returned even when a read fails part way.
     */
    public static ArrayList<Guide> getGuideDocumentList(ArrayList<Guide> guideDocumentList, String tripId, boolean isDownloaded) {

        Cursor cursor_guide;
        try {
            openDataBase();
            if (guideDocumentList == null) {
                guideDocumentList = new ArrayList<Guide>();
            }
            if (guideDocumentList.size() > 0) {
                guideDocumentList.clear();
            }
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid", tripId);
            if (isDownloaded)
                conditionHashMap.put("downloaded", "1");
            cursor_guide = fetchTableData("guides", null,
                    conditionHashMap);
            if (cursor_guide != null && cursor_guide.moveToFirst()) {
                while (!cursor_guide.isAfterLast()) {
                    Guide guidesItem = new Guide();
                    guidesItem
                            .setGuideId(cursor_guide.getString(cursor_guide
                                    .getColumnIndex("guideid")));
                    guidesItem.setGuideName(cursor_guide
                            .getString(cursor_guide
                                    .getColumnIndex("guidename")));
                    guidesItem.setDocumentPath(cursor_guide
                            .getString(cursor_guide
                                    .getColumnIndex("localdocpath")));
                    guidesItem.setDocumentServerPath(cursor_guide
                            .getString(cursor_guide
                                    .getColumnIndex("serverdocpath")));
                    guidesItem.setCategoryName(cursor_guide
                            .getString(cursor_guide
                                    .getColumnIndex("categoryname")));
                    guidesItem.setOrder(cursor_guide.getString(cursor_guide
                            .getColumnIndex("documentorder")));
                    guidesItem.setDateTime(cursor_guide.getString(cursor_guide
                            .getColumnIndex("updatedon")));
                    guidesItem.setDownloaded(cursor_guide.getString(cursor_guide
                            .getColumnIndex("downloaded")));
                    guidesItem.setFileName(cursor_guide.getString(cursor_guide
                            .getColumnIndex("filename")));
                    guidesItem.setS3GuideUrl(cursor_guide.getString(cursor_guide
                            .getColumnIndex("s3url")));

                    guideDocumentList.add(guidesItem);
                    cursor_guide.moveToNext();
                }
            }

            Collections.sort(guideDocumentList, new Comparator<Guide>() {
                @Override
                public int compare(Guide guide1, Guide guide2) {
                    if (guide1.getOrder() > guide2.getOrder()) {
                        return 1;
                    } else {
                        return -1;
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return guideDocumentList;
    }

    /**
     * Fills a new list through the in-place form.
     */
    public static ArrayList<Diary> getDiaryList(String tripId) {
        ArrayList<Diary> item = new ArrayList<Diary>();

        DBWrapper.getDiaryList(item, tripId);
        return item;
    }

    /**
     * Refills the caller's list with the trip's diaries, newest diary date first. No database is
     * opened here, so the database must already be open.
     */
    public static void getDiaryList(ArrayList<Diary> item, String tripId) {
        try {
            if (item.size() > 0) {
                item.clear();
            }
            Map<String, String> conditionHashMap = new HashMap<String, String>();
            conditionHashMap.put("tripid",
                    tripId);
            Cursor cursor = fetchTableData("diary",
                    null, conditionHashMap);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Diary diary = new Diary();
                    diary.setDiaryId(cursor.getString(cursor
                            .getColumnIndex("diaryid")));
                    diary.setDiaryServerId(cursor.getString(cursor.getColumnIndex("diaryserverid")));
                    diary.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    diary.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    diary.setDiaryDateTime(cursor.getString(cursor.getColumnIndex("diarydatetime")));
                    diary.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                    diary.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updatedon")));
                    diary.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdon")));
                    // Soft-deleted diaries stay in the table until sync removes them with
                    // deleteDiary, but are hidden from this list.
                    if (!cursor.getString(cursor.getColumnIndex("ischanged")).equalsIgnoreCase(DELETE)) {
                        item.add(diary);
                    }
                    cursor.moveToNext();
                }
                // Later diary dates move ahead: when lhs is earlier than rhs the comparator
                // returns 1.
                Collections.sort(item, new Comparator<Diary>() {
                    @Override
                    public int compare(Diary lhs, Diary rhs) {
                        DateTime time1 = lhs.getDiaryDateTimeObject();
                        DateTime time2 = rhs.getDiaryDateTimeObject();
                        if (time1.getMillis() < time2.getMillis()) {
                            return 1;
                        }
                        return -1;
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a diary that came from the server: ischanged FALSE and syncstatus TRUE, so
     * getPendingDiaries does not return it.
     */
    public static String insertNewDiary(String tripId, String diaryServerId, String title, String desciption, String diaryDateTime, String createdOn, String updatedOn) {
        return insertNewDiary(tripId, diaryServerId, title, desciption, diaryDateTime, createdOn, updatedOn, FALSE, TRUE);
    }

    /**
     * Inserts with a fresh key from getNewPrimaryKey, values in DBFields.getDiaryFields order,
     * then tells the listener DIARY_SYNCED. Returns the new key, which stays "" when
     * getNewPrimaryKey throws.
     */
    public static String insertNewDiary(String tripId, String diaryServerId, String title, String desciption, String diaryDateTime, String createdOn, String updatedOn, String isChanged, String syncStatus) {
        String newDiaryId = "";
        try {
            newDiaryId = getNewPrimaryKey("diary");
            ArrayList<String> diaryFields = new ArrayList<>();
            diaryFields.add(newDiaryId);
            diaryFields.add(tripId);
            diaryFields.add(diaryServerId);
            diaryFields.add(title);
            diaryFields.add(desciption);
            diaryFields.add(diaryDateTime);
            diaryFields.add(createdOn);
            diaryFields.add(updatedOn);
            diaryFields.add(isChanged);
            diaryFields.add(syncStatus);
            insertTableData("diary", DBFields.getDiaryFields(), diaryFields);
            if (listener != null) {
                listener.onDBOperationCompletion(DBOperations.DBOperation.DIARY_SYNCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDiaryId;
    }

    /**
     * Returns the messages row that sorts last by messageid in SQLite's ordering of that column,
     * or a blank Message when the table is empty. Only id, trip, time, sender, content and
     * ischanged are filled.
     */
    public static Message getLastMessage() {
        Cursor c = rawQuery("SELECT * FROM messages ORDER BY messageid DESC LIMIT 1");
        Message message = new Message();
        if (!c.moveToFirst()) {
            c.close();
            return message;
        }
        message.setMessageId(c.getString(c.getColumnIndex("messageid")));
        message.setTripId(c.getString(c.getColumnIndex("tripid")));
        message.setMessageTime(c.getString(c.getColumnIndex("messagetime")));
        message.setMessageSender(c.getString(c.getColumnIndex("sender")));
        message.setMessageContent(c.getString(c.getColumnIndex("content")));
        message.setIsChanged(c.getString(c.getColumnIndex("ischanged")));
        c.close();

        return message;
    }

    /**
     * Saves a diary written on the device: empty server id, created and updated now, ischanged NEW
     * and syncstatus FALSE, so getPendingDiaries returns it until setDiarySynced runs.
     */
    public static String saveDiaryDocument(String tripId, String title, String description, String dateTime) {
        return insertNewDiary(tripId, "", title, description, dateTime, DateHelper.getCurrentTime(), DateHelper.getCurrentTime(), NEW, FALSE);
    }

    /**
     * Returns a Diary with only id, title, description and date filled; with no matching row the
     * Diary is blank, not null.
     */
    public static Diary getDiaryContent(String diaryId) {
        Diary diary = new Diary();
        try {
            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("diaryid", diaryId);
            Cursor cursor = fetchTableData("diary", null, conditionHashMap);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    diary.setDiaryId(cursor.getString(cursor
                            .getColumnIndex("diaryid")));
                    diary.setTitle(cursor.getString(cursor
                            .getColumnIndex("title")));
                    diary.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    diary.setDiaryDateTime(cursor.getString(cursor
                            .getColumnIndex("diarydatetime")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diary;
    }

    /**
     * Creates an own document on the device: empty server id, both timestamps now, NEW, unsynced,
     * and client flag "0", which keeps it eligible for getPendingDocuments.
     */
    public static String saveMyDocument(String title) {
        return saveMyDocument(title, "", DateHelper.getCurrentTime(), DateHelper.getCurrentTime(), NEW, FALSE, "0");
    }

    /**
     * Inserts a mydocuments row in DBFields.getMyDocumentsFields order and returns its new local
     * key, or "" when key creation throws. No listener is told.
     */
    public static String saveMyDocument(String title, String documentServerId, String createdOn, String updatedOn, String isChanged, String syncStatus, String clientDoc) {
        String newMyDocumentId = "";
        try {
            newMyDocumentId = getNewPrimaryKey("mydocuments");
            ArrayList<String> diaryFields = new ArrayList<>();
            diaryFields.add(newMyDocumentId);
            diaryFields.add(documentServerId);
            diaryFields.add(title);
            diaryFields.add(createdOn);
            diaryFields.add(updatedOn);
            diaryFields.add(clientDoc);
            diaryFields.add(isChanged);
            diaryFields.add(syncStatus);
            insertTableData("mydocuments", DBFields.getMyDocumentsFields(), diaryFields);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newMyDocumentId;
    }

    /**
     * Renames an own document and marks it EDIT and unsynced with a fresh updatedon, so
     * getPendingDocuments returns it.
     */
    public static void editMyDocument(String documentId, String title) {
        try {
            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("documentid", documentId);
            Map<String, String> values = new HashMap<>();
            values.put("documentname", title);
            values.put("ischanged", EDIT);
            values.put("syncstatus", FALSE);
            values.put("updatedon", DateHelper.getCurrentTime());
            updateTableData("mydocuments", values, conditionHashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a new list through the in-place form.
     */
    public static ArrayList<Diary> getMyDocumentList() {
        ArrayList<Diary> myDocumentList = new ArrayList<>();
        getMyDocumentList(myDocumentList);
        return myDocumentList;
    }

    /**
     * Reads every mydocuments row, own and client alike, hides DELETE rows and sorts by title with
     * String.compareTo, which is case-sensitive: "Zoo" comes before "apple" because capitals sort
     * first. Documents travel in Diary objects, with documentid as the diary id and
     * documentserverid as the server id.
     */
    public static void getMyDocumentList(ArrayList<Diary> myDocumentList) {
        try {
            if (myDocumentList.size() > 0) {
                myDocumentList.clear();
            }
            Cursor cursor = fetchTableData("mydocuments", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Diary diary = new Diary();
                    diary.setDiaryId(cursor.getString(cursor
                            .getColumnIndex("documentid")));
                    diary.setDiaryServerId(cursor.getString(cursor.getColumnIndex("documentserverid")));
                    diary.setTitle(cursor.getString(cursor.getColumnIndex("documentname")));
                    diary.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                    diary.setUpdatedOn(cursor.getString(cursor.getColumnIndex("updatedon")));
                    diary.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdon")));
                    diary.setClientDoc(cursor.getString(cursor.getColumnIndex("isclientdoc")));
                    if (!cursor.getString(cursor.getColumnIndex("ischanged")).equalsIgnoreCase(DELETE)) {
                        myDocumentList.add(diary);
                    }
                    cursor.moveToNext();
                }
                Collections.sort(myDocumentList, new Comparator<Diary>() {
                    @Override
                    public int compare(Diary lhs, Diary rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Inserts a diary file row in DBFields.getDiaryFilesFields order, then stamps the parent
     * diary's updatedon with the current time. Returns the new file key, or null when any step
     * throws.
     */
    public static String saveDiaryFile(String diaryId, String localFilePath, int width, int height, String fileServerId, String serverFilePath, String isChanged, String syncStatus, String fileName, String s3Url, String s3Thumburl) {
        try {
            String newFileId = getNewPrimaryKey("diaryfiles");
            // An empty fileName is taken from the path's last segment: "/files/pics/a.jpg" gives
            // "a.jpg". A path without "/" keeps the empty name.
            if (localFilePath.contains("/") && fileName.isEmpty()) {
                fileName = localFilePath.substring(localFilePath.lastIndexOf("/") + 1);
            }
            ArrayList<String> files = new ArrayList<>();
            files.add(newFileId);
            files.add(fileServerId);
            files.add(diaryId);
            files.add(fileName);
            files.add(localFilePath);
            files.add(Integer.toString(width));
            files.add(Integer.toString(height));
            files.add(serverFilePath);
            files.add(isChanged);
            files.add(syncStatus);
            files.add(s3Url);
            files.add(s3Thumburl);
            insertTableData("diaryfiles", DBFields.getDiaryFilesFields(), files);

            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("diaryid", diaryId);

            Map<String, String> values = new HashMap<>();
            values.put("updatedon", DateHelper.getCurrentTime());
            updateTableData("diary", values, conditionHashMap);
            return newFileId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the new file's local id, or null if it could not be stored.
     */
    public static String saveDiaryFile(String diaryId, String localFilePath, int width, int height) {
        // Local capture: no server id or path, NEW and unsynced, no S3 links, and an empty name so
        // the path's last segment becomes the file name.
        return saveDiaryFile(diaryId, localFilePath, width, height, "", "", NEW, FALSE, "", "", "");
    }

    public static boolean doesVoucherExists(String voucherId) {
        return checkWhetherRecordExists("vouchers", "voucherid", voucherId);
    }

    /**
     * Updates a voucher from server data. The local downloaded flag survives only when the
     * server's updatedOn is not after the stored one and the voucher was already downloaded;
     * otherwise it drops to FALSE so the file is listed for download again. The recommended-guides
     * category is forced to TRUE. The voucher must already be stored, as getVoucherById returns
     * null otherwise.
     */
    public static void updateVouchers(String voucherId, String documentName, String serverDocPath, String updatedOn, String categoryName, String pnr, String flightUrl, String dateOfEvent, String startTime, String activity, String flightName, String fileName, String voucherUrl, String timeZone, String notes)
            throws Exception {

        Map<String, String> updateVoucher = new HashMap<>();
        Map<String, String> conditionVoucher = new HashMap<>();
        String isDownloaded = FALSE;
        Document voucher = getVoucherById(voucherId);
        // Example: stored updatedon 10:00 and server 11:00 make the server copy newer, so
        // downloaded becomes "0" even though the old file was on disk.
        boolean isServerCopyNewer = DateHelper.formatServerDate(updatedOn).isAfter(voucher.getDateTime());
        if (!isServerCopyNewer && voucher.isDownloaded()) {
            isDownloaded = TRUE;
        }
        updateVoucher.put("documentname", documentName);
        updateVoucher.put("serverdocpath", serverDocPath);
        updateVoucher.put("updatedon", updatedOn);
        updateVoucher.put("categoryname", categoryName);
        updateVoucher.put("PNR", pnr);
        updateVoucher.put("flighturl", flightUrl);
        updateVoucher.put("dateofevent", dateOfEvent);
        updateVoucher.put("starttime", startTime);
        updateVoucher.put("activity", activity);
        updateVoucher.put("filename", fileName);
        updateVoucher.put("s3url", voucherUrl);
        updateVoucher.put("timezone", timeZone);
        updateVoucher.put("notes", notes);

        if (categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides")) {
            updateVoucher.put("downloaded", TRUE);
        } else {
            updateVoucher.put("downloaded", isDownloaded);
        }

        conditionVoucher.put("voucherid", voucherId);
        updateTableData("vouchers", updateVoucher, conditionVoucher);
    }

    public static void insertNewMyDoc(String... params) {
        try {
            ArrayList<String> values = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a finished download. The path goes to localfilepath for diary and own-document
     * files, to localdocpath for guides and to localpath for the rest. Only the non-file tables
     * also get downloaded set to TRUE, because getDiaryFiles and getMyDocumentFiles derive a
     * file's downloaded state from a non-empty path. The row is found through
     * DBFields.getPrimaryKeyName.
     */
    public static void updateDownloadStatus(String tableName, String downloadPath, String primaryKey) throws Exception {
        String primaryKeyName = DBFields.getPrimaryKeyName(tableName);
        Map<String, String> values = new HashMap<>();
        if (tableName.equalsIgnoreCase("diaryfiles") || tableName.equalsIgnoreCase("mydocumentfiles")) {
            values.put("localfilepath", downloadPath);
        } else if (tableName.equalsIgnoreCase("guides")) {
            values.put("localdocpath", downloadPath);
        } else {
            values.put("localpath", downloadPath);
        }
        if (!tableName.equalsIgnoreCase("diaryfiles") && !tableName.equalsIgnoreCase("mydocumentfiles")) {
            values.put("downloaded", TRUE);
        }
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put(primaryKeyName, primaryKey);
        updateTableData(tableName, values, conditionMap);
    }

    /**
     * True only when the trip's departure is strictly after the current UTC time. The trip row
     * must exist, since getString is called on the cursor without checking moveToFirst.
     */
    private static boolean tripUpcoming(String tripId) throws Exception {
        DateTime currentDate = new DateTime(DateTimeZone.UTC);
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("tripid", tripId);
        Cursor c = fetchTableData("trips_new", null, conditionMap);
        c.moveToFirst();
        String depatureDate = c.getString(c.getColumnIndex("departuredate"));
        if (DateHelper.formatDate(depatureDate).getMillis() > currentDate.getMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Appends one DownloadItem for each document or voucher of the trip that is not downloaded and
     * not in the recommended-guides category, pointing at the fixed server base plus the row's
     * server path and at its S3 link; documents and vouchers alike get the category "Documents".
     * The trip must exist, because its name is read from getTrip's result.
     */
    public static ArrayList<DownloadItem> getDocumentsDownloadList(String tripId, ArrayList<DownloadItem> items) {
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("downloaded", FALSE);

        ArrayList<Document> documentList = getDocumentList(new ArrayList<Document>(), tripId);
        Trip trip = getTrip(tripId);
        for (Document document : documentList) {
            if (!document.isDownloaded() && !document.getCategoryName().equalsIgnoreCase("SmartTrips Recommended City Guides")) {
                DownloadItem item = new DownloadItem();
                item.setPrimaryKey(document.getDocumentId());
                item.setFileName(document.getFileName());
                item.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + document.getDocumentServerPath());
                item.setS3Url(document.getS3DocumentUrl());
                item.setTableName(document.getTableName());
                item.setTripName(trip.getTripName());
                item.setDocumentCategory("Documents");

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same selection for the trip's guides, read into a new list; each item's table is "guides"
     * and its category "Guides".
     */
    public static ArrayList<DownloadItem> getGuidesDownloadList(String tripId, ArrayList<DownloadItem> items) {
        ArrayList<Guide> guides = new ArrayList<>();
        getGuideDocumentList(guides, tripId);
        Trip trip = getTrip(tripId);
        for (Guide guide : guides) {
            if (!guide.isDownloaded() && !guide.getCategoryName().equalsIgnoreCase("SmartTrips Recommended City Guides")) {
                DownloadItem item = new DownloadItem();
                item.setPrimaryKey(guide.getGuideId());
                item.setFileName(guide.getFileName());
                item.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + guide.getServerDocumentPath());
                item.setS3Url(guide.getS3GuideUrl());
                item.setTableName("guides");
                item.setTripName(trip.getTripName());
                item.setDocumentCategory("Guides");

                items.add(item);
            }
        }
        return items;
    }

    /**
     * Refills the caller's list with notifications not deleted locally, newest createdOn first.
     * The list is cleared only after the fetch returns, so a fetch that throws leaves the earlier
     * contents, which are then sorted.
     */
    public static ArrayList<Notification> getNotificationList(Context mContext, ArrayList<Notification> notificationList) {
        try {
            Map<String, String> conditionNotification = new HashMap<>();
            conditionNotification.put("localdeletestatus", "0");

            Cursor cursor = fetchTableData("notification", null, conditionNotification);
            if (!notificationList.isEmpty()) {
                notificationList.clear();
            }
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Notification notification = new Notification();
                    notification.setNotificationId(cursor.getString(cursor.getColumnIndex("notificationid")));
                    notification.setTripId(cursor.getString(cursor.getColumnIndex("tripid")));
                    notification.setDocumentId(cursor.getString(cursor.getColumnIndex("documentid")));
                    notification.setNotificationTitle(cursor.getString(cursor.getColumnIndex("title")));
                    notification.setNotificationContent(cursor.getString(cursor.getColumnIndex("content")));
                    notification.setType(cursor.getString(cursor.getColumnIndex("type")));
                    notification.setRead(cursor.getString(cursor.getColumnIndex("readstatus")));
                    notification.setReadLocal(cursor.getString(cursor.getColumnIndex("localreadstatus")));
                    notification.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdon")));
                    notificationList.add(notification);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(notificationList, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                // Passing o2 before o1 gives descending creation time.
                return Long.compare(o2.getCreatedOn().getMillis(), o1.getCreatedOn().getMillis());
            }
        });

        return notificationList;
    }

    /**
     * Notifications of one trip, matched ignoring case, in the same newest-first order.
     */
    public static ArrayList<Notification> getNotificationList(Context mContext, String tripId) {
        ArrayList<Notification> newNotificationList = new ArrayList<>();
        ArrayList<Notification> notificationList = new ArrayList<>();
        getNotificationList(mContext, notificationList);
        for (Notification notification : notificationList) {
            if (notification.getTripId().equalsIgnoreCase(tripId)) {
                newNotificationList.add(notification);
            }
        }
        return newNotificationList;
    }

    public static void setNotificationLocalListener(NotificationLocalListener mNotificationlistener) {
        notificationLocalListener = mNotificationlistener;
    }

    /**
     * Inserts in DBFields.getNotificationFields order. Server read status and local read status
     * both start from isRead, and local delete status starts at "0", so an unread notification
     * counts in getNotificationCount until it is read or deleted locally. The notification
     * listener is then told.
     */
    public static void insertNewNotification(String notificationId, String tripId,
                                             String documentId, String type, String notificationTitle,
                                             String notificationContent, boolean isRead, String createdOn) throws Exception {
        ArrayList<String> values = new ArrayList<>();
        values.add(notificationId);
        values.add(tripId);
        values.add(documentId);
        values.add(notificationTitle);
        values.add(notificationContent);
        values.add(type);
        values.add(isRead ? "1" : "0");
        values.add(isRead ? "1" : "0");
        values.add("0");
        values.add(createdOn);
        insertTableData("notification", DBFields.getNotificationFields(), values);
        if (notificationLocalListener != null) {
            notificationLocalListener.notificationChanged();
        }
    }

    public static boolean isNotificationExisting(String notificationId) {
        return checkWhetherRecordExists("notification", "notificationid", notificationId);
    }

    /**
     * Refills the list with the diary's file rows, hiding DELETE ones. A file counts as downloaded
     * when localfilepath is non-empty; fileName and localFilePath both get the full path, while
     * onlyFileName gets the filename column.
     */
    public static ArrayList<ImageListItem> getDiaryFiles(ArrayList<ImageListItem> filePathList, String diaryId) {
        try {
            if (filePathList == null) {
                filePathList = new ArrayList<>();
            }
            if (filePathList.size() > 0) {
                filePathList.clear();
            }
            Map<String, String> conditionNotification = new HashMap<>();
            conditionNotification.put("diaryid", diaryId);
            Cursor cursor = fetchTableData("diaryfiles", null, conditionNotification);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ImageListItem item = new ImageListItem();
                    String filePath = cursor.getString(cursor.getColumnIndex("localfilepath"));
                    item.setFileName(filePath);
                    item.setLocalFilePath(filePath);
                    item.setDownloaded(filePath.isEmpty() ? "0" : "1");
                    item.setImageWidth(cursor.getString(cursor.getColumnIndex("width")));
                    item.setImageHeight(cursor.getString(cursor.getColumnIndex("height")));
                    item.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                    item.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                    item.setFileServerPath(cursor.getString(cursor.getColumnIndex("serverfilepath")));
                    String isChanged = cursor.getString(cursor.getColumnIndex("ischanged"));
                    item.setOnlyFileName(cursor.getString(cursor.getColumnIndex("filename")));
                    item.setS3FileUrl(cursor.getString(cursor.getColumnIndex("s3url")));
                    item.setS3ThumbUrl(cursor.getString(cursor.getColumnIndex("s3thumburl")));

                    if (!isChanged.equalsIgnoreCase(DELETE)) {
                        filePathList.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePathList;
    }

    /**
     * Overwrites title, text and date and marks the diary EDIT and unsynced with updatedon now, so
     * getPendingDiaries returns it.
     */
    public static void editDiaryDocument(String diaryId, String title, String description, String dateTime) {
        try {
            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("diaryid", diaryId);
            Map<String, String> values = new HashMap<>();
            values.put("title", title);
            values.put("description", description);
            values.put("diarydatetime", dateTime);
            values.put("ischanged", EDIT);
            values.put("syncstatus", FALSE);
            values.put("updatedon", DateHelper.getCurrentTime());
            updateTableData("diary", values, conditionHashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one non-deleted file row exists, whatever its download state.
     */
    public static boolean doesDiaryContainImage(String diaryId) {
        ArrayList<ImageListItem> images = getDiaryFiles(new ArrayList<ImageListItem>(), diaryId);
        if (images.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * First non-deleted file in cursor order, or null.
     */
    public static ImageListItem getFirstDiaryImage(String diaryId) {
        ArrayList<ImageListItem> images = getDiaryFiles(new ArrayList<ImageListItem>(), diaryId);
        if (images.size() > 0) {
            return images.get(0);
        }
        return null;
    }

    /**
     * Every diary with syncstatus "0", whatever its ischanged value, so new, edited and
     * soft-deleted diaries all come back and callers tell them apart by ischanged. Failures reach
     * the caller.
     */
    public static ArrayList<ExtendedDiaryItem> getPendingDiaries() throws Exception {
        ArrayList<ExtendedDiaryItem> pendingDiaryList = new ArrayList<>();
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("syncstatus", FALSE);
        Cursor cursor = fetchTableData("diary", null, conditionHashMap);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ExtendedDiaryItem pendingDiary = new ExtendedDiaryItem();
                pendingDiary.setDiaryId(cursor.getString(cursor.getColumnIndex("diaryid")));
                pendingDiary.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                pendingDiary.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                pendingDiary.setDiaryDateTime(cursor.getString(cursor.getColumnIndex("diarydatetime")));
                pendingDiary.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                pendingDiary.setDiaryServerId(cursor.getString(cursor.getColumnIndex("diaryserverid")));
                pendingDiary.setTripId(cursor.getString(cursor.getColumnIndex("tripid")));
                pendingDiary.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                pendingDiaryList.add(pendingDiary);
                cursor.moveToNext();
            }
        }
        return pendingDiaryList;
    }

    /**
     * Marks the diary synced without changing its server id.
     */
    public static void setDiarySynced(String localDiaryId) throws Exception {
        setDiarySynced(localDiaryId, null);
    }

    /**
     * Stores the server id when one is given, sets syncstatus TRUE and updatedon now, then tells
     * the listener DIARY_SYNCED.
     */
    public static void setDiarySynced(String localDiaryId, String serverDiaryId) throws Exception {
        Map<String, String> updateDiary = new HashMap<>();
        if (serverDiaryId != null) {
            updateDiary.put("diaryserverid", serverDiaryId);
        }
        updateDiary.put("syncstatus", TRUE);
        updateDiary.put("updatedon", DateHelper.getCurrentTime());
        Map<String, String> conditionDiary = new HashMap<>();
        conditionDiary.put("diaryid", localDiaryId);
        updateTableData("diary", updateDiary, conditionDiary);
        if (listener != null) {
            listener.onDBOperationCompletion(DBOperations.DBOperation.DIARY_SYNCED);
        }
    }

    /**
     * Removes the diary row itself; its file rows are not touched here, which is why
     * deleteTripData deletes them separately.
     */
    public static void deleteDiary(String localDiaryId) throws Exception {
        deleteTableData("diary", "diaryid", localDiaryId);
        if (listener != null) {
            listener.onDBOperationCompletion(DBOperations.DBOperation.DIARY_SYNCED);
        }
    }

    /**
     * Soft delete: the row stays with ischanged DELETE and syncstatus FALSE, so getPendingDiaries
     * reports it while list readers hide it. No listener is told.
     */
    public static void markDiaryAsDeleted(String diaryId) throws Exception {
        Map<String, String> updateValues = new HashMap<>();
        updateValues.put("ischanged", DELETE);
        updateValues.put("syncstatus", FALSE);
        updateValues.put("updatedon", DateHelper.getCurrentTime());

        Map<String, String> conditionDiary = new HashMap<>();
        conditionDiary.put("diaryid", diaryId);

        updateTableData("diary", updateValues, conditionDiary);
    }

    /**
     * Unsynced own documents: rows with syncstatus "0" whose client flag is not set. The title
     * comes from documentname; no dates are filled.
     */
    public static ArrayList<ExtendedDiaryItem> getPendingDocuments() throws Exception {
        ArrayList<ExtendedDiaryItem> pendingDiaryList = new ArrayList<>();
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("syncstatus", FALSE);
        Cursor cursor = fetchTableData("mydocuments", null, conditionHashMap);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ExtendedDiaryItem pendingDiary = new ExtendedDiaryItem();
                pendingDiary.setDiaryId(cursor.getString(cursor.getColumnIndex("documentid")));
                pendingDiary.setTitle(cursor.getString(cursor.getColumnIndex("documentname")));

                pendingDiary.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                pendingDiary.setDiaryServerId(cursor.getString(cursor.getColumnIndex("documentserverid")));
                pendingDiary.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                pendingDiary.setClientDoc(cursor.getString(cursor.getColumnIndex("isclientdoc")));
                if (!pendingDiary.isClientDoc())
                    pendingDiaryList.add(pendingDiary);
                cursor.moveToNext();
            }
        }
        return pendingDiaryList;
    }

    /**
     * Soft delete of an own document; unlike markDiaryAsDeleted, updatedon is left as it was.
     */
    public static void markDocumentAsDeleted(String documentId) throws Exception {
        Map<String, String> updateValues = new HashMap<>();
        updateValues.put("ischanged", DELETE);
        updateValues.put("syncstatus", FALSE);

        Map<String, String> conditionDiary = new HashMap<>();
        conditionDiary.put("documentid", documentId);

        updateTableData("mydocuments", updateValues, conditionDiary);
    }

    public static void setDocumentSynced(String localDocumentId) throws Exception {
        setDocumentSynced(localDocumentId, null);
    }

    /**
     * Same as setDiarySynced for mydocuments, reporting MY_DOCUMENT_SYNCED; updatedon is left as
     * it was.
     */
    public static void setDocumentSynced(String localDocumentId, String serverDocumentId) throws Exception {
        Map<String, String> updateDiary = new HashMap<>();
        if (serverDocumentId != null) {
            updateDiary.put("documentserverid", serverDocumentId);
        }
        updateDiary.put("syncstatus", TRUE);
        Map<String, String> conditionDiary = new HashMap<>();
        conditionDiary.put("documentid", localDocumentId);
        updateTableData("mydocuments", updateDiary, conditionDiary);
        if (listener != null) {
            listener.onDBOperationCompletion(DBOperations.DBOperation.MY_DOCUMENT_SYNCED);
        }
    }

    /**
     * Hard delete of the document row; its file rows stay and no listener is told.
     */
    public static void deleteDocument(String documentId) throws Exception {
        deleteTableData("mydocuments", "documentid", documentId);
    }

    /**
     * Joins each unsynced diary file to its diary, so every pending file comes with the diary's
     * server id as well as its own ids and path. Soft-deleted files are included, and files whose
     * diary row is gone drop out of the join.
     */
    public static ArrayList<FileItem> getPendingDiaryFiles() {
        ArrayList<FileItem> pendingDiaryFiles = new ArrayList<>();
        String query = "SELECT "
                + "df.diaryid, "
                + "df.ischanged, "
                + "d.diaryserverid, "
                + "df.fileid, "
                + "df.fileserverid, "
                + "df.localfilepath "
                + "FROM "
                + "diaryfiles AS df, "
                + "diary AS d "
                + "WHERE d.diaryid = df.diaryid AND df.syncstatus = \"0\"";
        Cursor cursor = rawQuery(query);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FileItem file = new FileItem();
                file.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                file.setDocumentId(cursor.getString(cursor.getColumnIndex("diaryid")));
                file.setDocumentServerId(cursor.getString(cursor.getColumnIndex("diaryserverid")));
                file.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setFileServerId(cursor.getString(cursor.getColumnIndex("fileserverid")));
                file.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localfilepath")));
                pendingDiaryFiles.add(file);
                cursor.moveToNext();
            }
        }
        return pendingDiaryFiles;
    }

    public static ArrayList<FileItem> getPendingDocumentFiles() {
        ArrayList<FileItem> pendingDiaryFiles = new ArrayList<>();
        // The format builds SELECT df.documentid, df.ischanged, d.documentserverid, df.fileid,
        // df.fileserverid, df.localfilepath FROM mydocumentfiles AS df, mydocuments AS d WHERE
        // d.documentid = df.documentid AND df.syncstatus = "0" AND d.isclientdoc="0", so only
        // files of own documents are pending and client document files are not.
        String query = String.format("SELECT "
                        + "df.%s, "
                        + "df.%s, "
                        + "d.%s, "
                        + "df.%s, "
                        + "df.%s, "
                        + "df.%s "
                        + "FROM "
                        + "%s AS df, "
                        + "%s AS d "
                        + "WHERE d.%s = df.%s AND df.%s = \"%s\" AND d.%s=\"%s\"",
                "documentid",
                "ischanged",
                "documentserverid",
                "fileid",
                "fileserverid",
                "localfilepath",
                "mydocumentfiles", "mydocuments",
                "documentid",
                "documentid",
                "syncstatus", FALSE,
                "isclientdoc", "0");
        Cursor cursor = rawQuery(query);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FileItem file = new FileItem();
                file.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                file.setDocumentId(cursor.getString(cursor.getColumnIndex("documentid")));
                file.setDocumentServerId(cursor.getString(cursor.getColumnIndex("documentserverid")));
                file.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                file.setFileServerId(cursor.getString(cursor.getColumnIndex("fileserverid")));
                file.setLocalFilePath(cursor.getString(cursor.getColumnIndex("localfilepath")));
                pendingDiaryFiles.add(file);
                cursor.moveToNext();
            }
        }
        return pendingDiaryFiles;
    }

    /**
     * Hard delete of one diary file; the listener then gets DIARY_FILE_SYNCED with null ids.
     */
    public static void deleteDiaryFile(String localFileId) throws Exception {
        deleteTableData("diaryfiles", "fileid", localFileId);
        if (listener != null) {
            listener.onFileSyncOperation(DBOperations.DBOperation.DIARY_FILE_SYNCED, null, null);
        }
    }

    /**
     * Hard delete of one own-document file, with no listener call.
     */
    public static void deleteDocumentFile(String localFileId) throws Exception {
        deleteTableData("mydocumentfiles", "fileid", localFileId);
    }

    /**
     * Soft delete: the file is hidden from getDiaryFiles but returned by getPendingDiaryFiles
     * until deleteDiaryFile removes it.
     */
    public static void markDiaryFileAsDeleted(String localFileId) {
        try {
            Map<String, String> updateValues = new HashMap<>();
            updateValues.put("ischanged", DELETE);
            updateValues.put("syncstatus", FALSE);
            Map<String, String> conditionFile = new HashMap<>();
            conditionFile.put("fileid", localFileId);
            updateTableData("diaryfiles", updateValues, conditionFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the server id and path for an uploaded file and sets syncstatus TRUE, then reports
     * DIARY_FILE_SYNCED with the diary and file local ids.
     */
    public static void setDiaryFileSynced(String localFileId, String serverFileId, String serverFilePath, String localDiaryId) throws Exception {
        Map<String, String> conditionFile = new HashMap<>();
        conditionFile.put("fileid", localFileId);
        Map<String, String> updateFile = new HashMap<>();
        updateFile.put("serverfilepath", serverFilePath);
        updateFile.put("fileserverid", serverFileId);
        updateFile.put("syncstatus", TRUE);
        updateTableData("diaryfiles", updateFile, conditionFile);
        if (listener != null) {
            listener.onFileSyncOperation(DBOperations.DBOperation.DIARY_FILE_SYNCED, localDiaryId, localFileId);
        }
    }

    /**
     * First non-deleted file of an own or client document, or null.
     */
    public static ImageListItem getFirstDocumentImage(String documentId) {
        ArrayList<ImageListItem> images = getMyDocumentFiles(new ArrayList<ImageListItem>(), documentId);
        if (images.size() > 0) {
            return images.get(0);
        }
        return null;
    }

    /**
     * Reads into a new list, since a null list is replaced in the two-argument form.
     */
    public static ArrayList<ImageListItem> getMyDocumentFiles(String documentId) {
        return getMyDocumentFiles(null, documentId);
    }

    /**
     * Like getDiaryFiles for mydocumentfiles, also filling the server file id and the categorytype
     * column as category name; width and height are not read.
     */
    public static ArrayList<ImageListItem> getMyDocumentFiles(ArrayList<ImageListItem> filePathList, String documentId) {
        try {
            if (filePathList == null) {
                filePathList = new ArrayList<>();
            }
            if (filePathList.size() > 0) {
                filePathList.clear();
            }
            Map<String, String> conditionNotification = new HashMap<>();
            conditionNotification.put("documentid", documentId);
            Cursor cursor = fetchTableData("mydocumentfiles", null, conditionNotification);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ImageListItem item = new ImageListItem();
                    String filePath = cursor.getString(cursor.getColumnIndex("localfilepath"));
                    item.setFileName(filePath);
                    item.setLocalFilePath(filePath);
                    item.setDownloaded(filePath.isEmpty() ? "0" : "1");
                    item.setFileId(cursor.getString(cursor.getColumnIndex("fileid")));
                    item.setSynced(cursor.getString(cursor.getColumnIndex("syncstatus")));
                    item.setFileServerPath(cursor.getString(cursor.getColumnIndex("serverfilepath")));
                    item.setOnlyFileName(cursor.getString(cursor.getColumnIndex("filename")));
                    item.setFileServerId(cursor.getString(cursor.getColumnIndex("fileserverid")));
                    item.setCategoryName(cursor.getString(cursor.getColumnIndex("categorytype")));
                    String isChanged = cursor.getString(cursor.getColumnIndex("ischanged"));

                    item.setS3FileUrl(cursor.getString(cursor.getColumnIndex("s3url")));
                    item.setS3ThumbUrl(cursor.getString(cursor.getColumnIndex("s3thumburl")));
                    if (!isChanged.equalsIgnoreCase(DELETE)) {
                        filePathList.add(item);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePathList;
    }

    /**
     * Inserts in DBFields.getMyDocumentsFilesFileds order and stamps the parent document's
     * updatedon. Returns the new file key, or null when any step throws.
     */
    public static String saveDocumentFile(String documentServerId, String documentId, String fileName, String localFilePath, String fileServerPath, String isChanged, String syncStatus, String categoryType, String fileServerId, String s3Url, String s3Thumburl) {
        try {
            String newFileId = getNewPrimaryKey("mydocumentfiles");
            ArrayList<String> files = new ArrayList<>();
            files.add(newFileId);
            files.add(documentServerId);
            files.add(documentId);
            files.add(fileName);
            files.add(localFilePath);
            files.add(fileServerPath);
            files.add(categoryType);
            files.add(isChanged);
            files.add(syncStatus);
            files.add(fileServerId);
            files.add(s3Url);
            files.add(s3Thumburl);
            insertTableData("mydocumentfiles", DBFields.getMyDocumentsFilesFileds(), files);

            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("documentid", documentId);

            Map<String, String> values = new HashMap<>();
            values.put("updatedon", DateHelper.getCurrentTime());
            updateTableData("mydocuments", values, conditionHashMap);
            return newFileId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the new file's local id, or null if it could not be stored.
     */
    public static String saveDocumentFile(String documentId, String localFilePath) {
        // The file name is the last path segment, so "doc/scan.png" gives "scan.png"; with no "/",
        // lastIndexOf gives -1 and the whole path is used. The file is stored as NEW and unsynced
        // with category "0".
        String fileName = localFilePath.substring(localFilePath.lastIndexOf("/") + 1);
        return saveDocumentFile("", documentId, fileName, localFilePath, "", NEW, FALSE, "0", "", "", "");
    }

    /**
     * Soft delete: hidden from getMyDocumentFiles, still pending for getPendingDocumentFiles until
     * deleteDocumentFile.
     */
    public static void markDocumentFileAsDeleted(String localFileId) {
        try {
            Map<String, String> updateValues = new HashMap<>();
            updateValues.put("ischanged", DELETE);
            updateValues.put("syncstatus", FALSE);
            Map<String, String> conditionFile = new HashMap<>();
            conditionFile.put("fileid", localFileId);
            updateTableData("mydocumentfiles", updateValues, conditionFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only id and title; a missing row gives a blank Diary.
     */
    public static Diary getMyDocumentContent(String documentId) {
        Diary diary = new Diary();
        try {
            Map<String, String> conditionHashMap = new HashMap<>();
            conditionHashMap.put("documentid", documentId);
            Cursor cursor = fetchTableData("mydocuments", null, conditionHashMap);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    diary.setDiaryId(cursor.getString(cursor.getColumnIndex("documentid")));
                    diary.setTitle(cursor.getString(cursor.getColumnIndex("documentname")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diary;
    }

    /**
     * Same as setDiaryFileSynced for mydocumentfiles, reporting MY_DOCUMENT_FILE_SYNCED.
     */
    public static void setDocumentFileSynced(String localFileId, String serverFileId, String serverFilePath, String localDiaryId) throws Exception {
        Map<String, String> conditionFile = new HashMap<>();
        conditionFile.put("fileid", localFileId);
        Map<String, String> updateFile = new HashMap<>();
        updateFile.put("serverfilepath", serverFilePath);
        updateFile.put("fileserverid", serverFileId);
        updateFile.put("syncstatus", TRUE);
        updateTableData("mydocumentfiles", updateFile, conditionFile);
        if (listener != null) {
            listener.onFileSyncOperation(DBOperations.DBOperation.MY_DOCUMENT_FILE_SYNCED, localDiaryId, localFileId);
        }
    }

    /**
     * Marks one notification read on the device only; readstatus stays as it is until
     * updateNotificationReadStatus runs.
     */
    public static void setNotificationReadLocal(String notificationId) {
        try {
            Map<String, String> conditionNotification = new HashMap<>();
            conditionNotification.put("notificationid", notificationId);
            Map<String, String> updateValues = new HashMap<>();
            updateValues.put("localreadstatus", "1");
            updateTableData("notification", updateValues, conditionNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifications read locally but not yet reported: readstatus "0" and localreadstatus "1".
     * Passing an id to updateNotificationReadStatus takes it out of this list.
     */
    public static ArrayList<Notification> getUnreadNotifications() throws Exception {
        ArrayList<Notification> unreadNotifications = new ArrayList<>();
        Map<String, String> conditionNotification = new HashMap<>();
        conditionNotification.put("readstatus", "0");
        conditionNotification.put("localreadstatus", "1");
        Cursor cursor = fetchTableData("notification", null, conditionNotification);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Notification notification = new Notification();
                notification.setNotificationId(cursor.getString(cursor.getColumnIndex("notificationid")));
                notification.setTripId(cursor.getString(cursor.getColumnIndex("tripid")));
                notification.setDocumentId(cursor.getString(cursor.getColumnIndex("documentid")));
                notification.setNotificationTitle(cursor.getString(cursor.getColumnIndex("title")));
                notification.setNotificationContent(cursor.getString(cursor.getColumnIndex("content")));
                notification.setType(cursor.getString(cursor.getColumnIndex("type")));
                notification.setRead(cursor.getString(cursor.getColumnIndex("readstatus")));
                notification.setReadLocal(cursor.getString(cursor.getColumnIndex("localreadstatus")));
                notification.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdon")));
                unreadNotifications.add(notification);
                cursor.moveToNext();
            }
        }
        return unreadNotifications;
    }

    /**
     * Sets the server-side read flag, which removes the notification from getUnreadNotifications.
     */
    public static void updateNotificationReadStatus(String notificationId) throws Exception {
        Map<String, String> updateNotification = new HashMap<>();
        updateNotification.put("readstatus", TRUE);
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("notificationid", notificationId);
        updateTableData("notification", updateNotification, conditionMap);
    }

    /**
     * Finishes sending a chat message: the row found by local id takes the server id and time,
     * ischanged and deliverystatus become TRUE and isread FALSE, and the listener gets
     * MESSAGE_SENT with the local id. For messages ischanged "0" means not yet confirmed, as
     * getPendingMessages reads it.
     */
    public static void updateMessage(String localMessageId, String remoteMessageId, String serverTime) throws Exception {
        Map<String, String> conditionMessage = new HashMap<>();
        conditionMessage.put("messagelocalid", localMessageId);
        Map<String, String> updateMessage = new HashMap<>();
        updateMessage.put("messageid", remoteMessageId);
        updateMessage.put("messagetime", serverTime);
        updateMessage.put("ischanged", TRUE);
        updateMessage.put("deliverystatus", TRUE);
        updateMessage.put("isread", FALSE);
        updateTableData("messages", updateMessage, conditionMessage);
        if (listener != null) {
            listener.onFileSyncOperation(DBOperations.DBOperation.MESSAGE_SENT, localMessageId, "");
        }
    }

    /**
     * Puts ischanged back to FALSE so getPendingMessages returns the message again.
     */
    public static void markMessageAsPending(String localMessageId) throws Exception {
        Map<String, String> conditionMessage = new HashMap<>();
        conditionMessage.put("messagelocalid", localMessageId);
        Map<String, String> updateMessage = new HashMap<>();
        updateMessage.put("ischanged", FALSE);
        updateTableData("messages", updateMessage, conditionMessage);
    }

    /**
     * Inserts a message as given, with its own local id, no existence check and no generated key,
     * in the same column order as insertNewMessage. The local read status is written as FALSE.
     */
    public static void insertNewMessageTemporary(Message message) throws Exception {
        ArrayList<String> itemsList = new ArrayList<String>();
        itemsList.add(message.getMessageLocalId());
        itemsList.add(message.getMessageId());
        itemsList.add(message.getTripId());
        itemsList.add(message.getMessageContent());
        itemsList.add(message.getMessageFileName());
        itemsList.add(message.getMessageAdminName());
        itemsList.add(message.getCompleteMessageTime());
        itemsList.add(message.getMessageSender());
        itemsList.add(message.getMessageIsFile());
        itemsList.add(message.getMessageFileType());
        itemsList.add(message.getIsChanged());
        itemsList.add(message.getIsReadStatus());
        itemsList.add(message.getDeliveryStatus());
        itemsList.add(FALSE);
        itemsList.add(message.getS3Url());
        itemsList.add(message.getS3ThumbUrl());

        insertTableData("messages", DBFields.getMessageFields(), itemsList);
    }

    /**
     * Messages with ischanged "0", that is not yet confirmed by updateMessage. Only id, time,
     * sender, content, ischanged and local id are filled.
     */
    public static ArrayList<Message> getPendingMessages() throws Exception {
        ArrayList<Message> pendingMessages = new ArrayList<>();
        Map<String, String> conditionMessage = new HashMap<>();
        conditionMessage.put("ischanged", FALSE);
        Cursor cursor = fetchTableData("messages", null, conditionMessage);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Message message = new Message();
                message.setMessageId(cursor.getString(cursor.getColumnIndex("messageid")));
                message.setMessageTime(cursor.getString(cursor.getColumnIndex("messagetime")));
                message.setMessageSender(cursor.getString(cursor.getColumnIndex("sender")));
                message.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                message.setMessageLocalId(cursor.getString(cursor.getColumnIndex("messagelocalid")));
                pendingMessages.add(message);
                cursor.moveToNext();
            }
        }
        return pendingMessages;
    }

    /**
     * Full message for one local id; a missing row gives a blank Message, and with several rows
     * the last one read wins.
     */
    public static Message getMessageItem(String localMessageId) throws Exception {
        Message message = new Message();
        Map<String, String> conditionMessage = new HashMap<>();
        conditionMessage.put("messagelocalid", localMessageId);
        Cursor cursor = fetchTableData("messages", null, conditionMessage);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                message.setMessageLocalId(cursor.getString(cursor
                        .getColumnIndex("messagelocalid")));
                message.setMessageId(cursor.getString(cursor
                        .getColumnIndex("messageid")));
                message.setTripId(cursor.getString(cursor
                        .getColumnIndex("tripid")));
                message.setMessageContent(cursor.getString(cursor
                        .getColumnIndex("content")));
                message.setMessageFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                message.setMessageAdminName(cursor.getString(cursor
                        .getColumnIndex("adminname")));
                message.setMessageTime(cursor.getString(cursor
                        .getColumnIndex("messagetime")));
                message.setMessageSender(cursor.getString(cursor
                        .getColumnIndex("sender")));
                message.setMessageIsFile(cursor.getString(cursor
                        .getColumnIndex("isfile")));
                message.setMessageFileType(cursor.getString(cursor
                        .getColumnIndex("filetype")));
                message.setIsChanged(cursor.getString(cursor
                        .getColumnIndex("ischanged")));
                message.setIsReadStatus(cursor.getString(cursor
                        .getColumnIndex("isread")));
                message.setDeliveryStatus(cursor.getString(cursor
                        .getColumnIndex("deliverystatus")));
                message.setS3Url(cursor.getString(cursor
                        .getColumnIndex("s3url")));
                message.setS3ThumbUrl(cursor.getString(cursor
                        .getColumnIndex("s3thumburl")));

                cursor.moveToNext();
            }
        }
        cursor.close();
        return message;
    }

    /**
     * Local diary id for a server id, or null when none; with several matches the last one read
     * wins.
     */
    public static String findDiaryLocalId(String serverDiaryId) throws Exception {
        String localDiaryId = null;
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("diaryserverid", serverDiaryId);
        Cursor cursor = fetchTableData("diary", null, conditionHashMap);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                localDiaryId = cursor.getString(cursor
                        .getColumnIndex("diaryid"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return localDiaryId;
    }

    /**
     * Looks up diary files by their server file id.
     */
    public static boolean doesDiaryFileExists(String serverFileId) {
        return checkWhetherRecordExists("diaryfiles", "fileserverid", serverFileId);
    }

    /**
     * Sets localfilepath on the row whose fileid matches, so it suits tables with both columns,
     * such as diaryfiles and mydocumentfiles.
     */
    public static void updateLocalFilePath(String tableName, String localFileId, String localFilePath) throws Exception {
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("fileid", localFileId);
        Map<String, String> values = new HashMap<>();
        values.put("localfilepath", localFilePath);
        updateTableData(tableName, values, conditionHashMap);
    }

    /**
     * Matches on both server id and client flag, so an own document and a client document sharing
     * a server id are told apart.
     */
    public static boolean doesMyDocumentExists(String serverDocumentId, boolean isClientDoc) throws Exception {
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("documentserverid", serverDocumentId);
        conditionHashMap.put("isclientdoc", isClientDoc ? "1" : "0");
        Cursor cursor = fetchTableData("mydocuments", null, conditionHashMap);
        return cursor.getCount() > 0;
    }

    /**
     * Matches on server id only, whatever the client flag; the last match wins and null means
     * none.
     */
    public static String findMyDocumentLocalId(String serverDocumentId) throws Exception {
        String localDocId = null;
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("documentserverid", serverDocumentId);
        Cursor cursor = fetchTableData("mydocuments", null, conditionHashMap);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                localDocId = cursor.getString(cursor
                        .getColumnIndex("documentid"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return localDocId;
    }

    /**
     * Counts file rows with this server file id and the given client flag.
     */
    public static boolean doesDocumentFileExists(String serverFileId, boolean isClientDoc) throws Exception {
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("fileserverid", serverFileId);
        conditionHashMap.put("isclientdoc", isClientDoc ? "1" : "0");
        Cursor cursor = fetchTableData("mydocumentfiles", null, conditionHashMap);
        return cursor.getCount() > 0;
    }

    /**
     * Same download-flag rule as updateVouchers: kept TRUE only when the server copy is not newer
     * and the file was downloaded, and forced TRUE for the recommended-guides category. The
     * document must already be stored, as getDocumentById returns null otherwise.
     */
    public static void updateDocuments(String documentId, String documentName, String serverDocPath, String updatedOn, String categoryName, String documentOrder, String fileName, String docUrl)
            throws Exception {

        Map<String, String> updateDocument = new HashMap<>();
        Map<String, String> conditionDocument = new HashMap<>();
        Document document = getDocumentById(documentId);
        boolean isUnchanged = !DateHelper.formatServerDate(updatedOn).isAfter(document.getDateTime());

        String isDownloaded = FALSE;
        if (isUnchanged && document.isDownloaded()) {
            isDownloaded = TRUE;
        }
        updateDocument.put("serverdocpath", serverDocPath);
        updateDocument.put("updatedon", updatedOn);
        updateDocument.put("documentname", documentName);
        updateDocument.put("categoryname", categoryName);
        updateDocument.put("filename", fileName);
        updateDocument.put("documentorder", documentOrder);
        updateDocument.put("s3url", docUrl);
        if (categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides")) {
            updateDocument.put("downloaded", TRUE);
        } else {
            updateDocument.put("downloaded", isDownloaded);
        }

        conditionDocument.put("documentid", documentId);
        updateTableData("documents", updateDocument, conditionDocument);
    }

    /**
     * True when the web check-in table holds at least one row.
     */
    public static boolean webCheckinSynced() throws Exception {
        Cursor c = fetchTableData("webcheckin", null, null);
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        return false;
    }

    /**
     * Returns every web check-in entry, or only those whose name contains query, ignoring case:
     * "air" matches "Airline". A null or empty query returns everything.
     */
    public static ArrayList<WebCheckinItem> getWebCheckinItems(String query) throws Exception {
        ArrayList<WebCheckinItem> webCheckinItems = new ArrayList<>();
        Cursor c = fetchTableData("webcheckin", null, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                WebCheckinItem webCheckinItem = new WebCheckinItem();
                webCheckinItem.setImage(c.getString(c.getColumnIndex("image")));
                webCheckinItem.setName(c.getString(c.getColumnIndex("name")));
                webCheckinItem.setUrl(c.getString(c.getColumnIndex("url")));
                webCheckinItem.setS3Url(c.getString(c.getColumnIndex("s3url")));
                if (query != null && !query.isEmpty()) {
                    if (webCheckinItem.getName().toLowerCase().contains(query.toLowerCase())) {
                        webCheckinItems.add(webCheckinItem);
                    }
                } else {
                    webCheckinItems.add(webCheckinItem);
                }
                c.moveToNext();
            }
        }
        return webCheckinItems;
    }

    /**
     * Inserts image, name, url and S3 link in DBFields.getWebCheckinFields order without a
     * duplicate check; clearWebCheckin empties the table.
     */
    public static void addWebCheckin(String image, String name, String url, String s3Url) throws Exception {
        ArrayList<String> addCheckinItem = new ArrayList<>();
        addCheckinItem.add(image);
        addCheckinItem.add(name);
        addCheckinItem.add(url);
        addCheckinItem.add(s3Url);
        insertTableData("webcheckin", DBFields.getWebCheckinFields(), addCheckinItem);

    }

    /**
     * True when the useful links table holds at least one row.
     */
    public static boolean usefulLinkSynced() throws Exception {
        Cursor c = fetchTableData("usefullinks", null, null);
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        return false;
    }

    /**
     * Every useful link in cursor order, with no filter.
     */
    public static ArrayList<WebCheckinItem> getUsefulLinks() throws Exception {
        ArrayList<WebCheckinItem> webCheckinItems = new ArrayList<>();
        Cursor c = fetchTableData("usefullinks", null, null);
        if (c.moveToFirst()) {
            webCheckinItems.clear();
            while (!c.isAfterLast()) {
                WebCheckinItem webCheckinItem = new WebCheckinItem();
                webCheckinItem.setImage(c.getString(c.getColumnIndex("image")));
                webCheckinItem.setName(c.getString(c.getColumnIndex("name")));
                webCheckinItem.setUrl(c.getString(c.getColumnIndex("url")));
                webCheckinItem.setS3Url(c.getString(c.getColumnIndex("s3url")));
                webCheckinItems.add(webCheckinItem);
                c.moveToNext();
            }

        }
        return webCheckinItems;

    }

    /**
     * Inserts in DBFields.getUsefulLinksFields order without a duplicate check; clearUsefulLinks
     * empties the table.
     */
    public static void addUsefulLink(String image, String name, String url, String s3Url) throws Exception {
        ArrayList<String> usefulLinksItems = new ArrayList<>();
        usefulLinksItems.add(image);
        usefulLinksItems.add(name);
        usefulLinksItems.add(url);
        usefulLinksItems.add(s3Url);
        insertTableData("usefullinks", DBFields.getUsefulLinksFields(), usefulLinksItems);
    }

    /**
     * Reads the text stored under the matching preference key; an enum value outside the four
     * cases gives null, which isLocalDataExists reads as no data.
     */
    public static String getInformationText(InformationText.InfoText infoText) {
        String data = null;
        switch (infoText) {
            case ABOUT:
                data = LocalPreferenceManager.getPreferenceVal(ABOUT);
                break;
            case DISCLAIMER:
                data = LocalPreferenceManager.getPreferenceVal(DISCLAIMER);
                break;
            case PRIVACY_POLICY:
                data = LocalPreferenceManager.getPreferenceVal(PRIVACY_POLICY);
                break;
            case TERMS_OF_USAGE:
                data = LocalPreferenceManager.getPreferenceVal(TERMS_OF_USAGE);
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * Stores data under the matching preference key; an enum value outside the four cases stores
     * nothing.
     */
    public static void storeInformationText(Context context, InformationText.InfoText infoText,
                                            String data, String uri) {
        switch (infoText) {
            case ABOUT:
                LocalPreferenceManager.storeIntoSharedPreference(ABOUT, data);
                break;
            case DISCLAIMER:
                LocalPreferenceManager.storeIntoSharedPreference(DISCLAIMER, data);
                break;
            case PRIVACY_POLICY:
                LocalPreferenceManager.storeIntoSharedPreference(PRIVACY_POLICY, data);
                break;
            case TERMS_OF_USAGE:
                LocalPreferenceManager.storeIntoSharedPreference(TERMS_OF_USAGE, data);
                break;

            default:
                break;
        }
    }

    /**
     * Counts notifications with localreadstatus "0". markNotificationDeletedLocally also sets that
     * flag to "1", so locally deleted ones drop out of the count. Returns 0 on failure.
     */
    public static int getNotificationCount() {
        int values = 0;
        try {
            Map<String, String> conditionNotification = new HashMap<>();
            conditionNotification.put("localreadstatus", "0");
            Cursor cursor = fetchTableData("notification", null, conditionNotification);
            values = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Items of one trip sorted by numeric group id, with each group's first item flagged to show
     * its header. Example: group ids 3, 1, 3 sort to 1, 3, 3, giving shouldShow true, true, false;
     * the sort is stable, so items within a group keep cursor order. A non-numeric group id throws
     * NumberFormatException to the caller.
     */
    public static ArrayList<TripCheckListItem> getTripCheckListItems(String tripId) throws Exception {
        ArrayList<TripCheckListItem> items = new ArrayList<>();
        getTripCheckListItems(tripId, items);
        Collections.sort(items, new Comparator<TripCheckListItem>() {
            @Override
            public int compare(TripCheckListItem lhs, TripCheckListItem rhs) {
                if (Integer.parseInt(lhs.getGroupId()) == Integer.parseInt(rhs.getGroupId())) {
                    return 0;
                } else if (Integer.parseInt(lhs.getGroupId()) > Integer.parseInt(rhs.getGroupId())) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // only the first item of each group shows the group header
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && items.get(i).getGroupId().equalsIgnoreCase(items.get(i - 1).getGroupId())) {
                items.get(i).setShouldShow(false);
            } else {
                items.get(i).setShouldShow(true);
            }
        }

        return items;
    }

    /**
     * Clears and refills the list with the trip's rows, hiding DELETE ones; failures reach the
     * caller.
     */
    private static void getTripCheckListItems(String tripId, ArrayList<TripCheckListItem> checkListItems) throws Exception {
        Map<String, String> conditionTrip = new HashMap<>();
        conditionTrip.put("tripid", tripId);
        Cursor cursor = fetchTableData("tripchecklist", null, conditionTrip);
        if (checkListItems.size() > 0) {
            checkListItems.clear();
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                TripCheckListItem item = new TripCheckListItem();
                item.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
                item.setItemServerId(cursor.getString(cursor.getColumnIndex("itemserverid")));
                item.setTripId(cursor.getString(cursor.getColumnIndex("tripid")));
                item.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
                String isChanged = cursor.getString(cursor.getColumnIndex("ischanged"));
                item.setIsChanged(isChanged);
                item.setCheckStatus(cursor.getString(cursor.getColumnIndex("checkstatus")));
                item.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncstatus")));
                item.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                item.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
                if (!isChanged.equalsIgnoreCase(DELETE)) {
                    checkListItems.add(item);
                }
                cursor.moveToNext();
            }
        }
    }

    public static boolean doesCheckListItemExists(String serverId) {
        return checkWhetherRecordExists("tripchecklist", "itemserverid", serverId);
    }

    /**
     * Inserts values in DBFields.getTripCheckListFields order with the caller's item id; no key is
     * generated here.
     */
    public static void insertNewCheckListItem(String itemId, String serverId, String tripId, String itemName, String checkStatus, String updatedOn, String createdOn, String isChanged, String syncStatus, String groupId, String groupName)
            throws Exception {
        ArrayList<String> values = new ArrayList<>();
        values.add(itemId);
        values.add(serverId);
        values.add(tripId);
        values.add(itemName);
        values.add(checkStatus);
        values.add(updatedOn);
        values.add(createdOn);
        values.add(isChanged);
        values.add(syncStatus);
        values.add(groupId);
        values.add(groupName);
        insertTableData("tripchecklist", DBFields.getTripCheckListFields(), values);
    }

    /**
     * Local item id for a server id, or null when none.
     */
    public static String findItemId(String serverId) throws Exception {
        String itemId = null;
        Map<String, String> conditionTrip = new HashMap<>();
        conditionTrip.put("itemserverid", serverId);
        Cursor cursor = fetchTableData("tripchecklist", null, conditionTrip);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                itemId = cursor.getString(cursor.getColumnIndex("itemid"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return itemId;
    }

    /**
     * Overwrites name, check state, time and both sync columns with the given values.
     */
    public static void updateCheckListItem(String itemId, String itemName, String checkStatus, String updatedOn, String syncStatus, String isChanged)
            throws Exception {
        Map<String, String> updateCheckListItem = new HashMap<>();
        updateCheckListItem.put("itemname", itemName);
        updateCheckListItem.put("checkstatus", checkStatus);
        updateCheckListItem.put("updatedon", updatedOn);
        updateCheckListItem.put("syncstatus", syncStatus);
        updateCheckListItem.put("ischanged", isChanged);
        Map<String, String> conditionCheckListItem = new HashMap<>();
        conditionCheckListItem.put("itemid", itemId);
        updateTableData("tripchecklist", updateCheckListItem, conditionCheckListItem);
    }

    /**
     * Changes the check state on the device and marks the item EDIT and unsynced, so
     * getPendingChecklistItems returns it.
     */
    public static void checkCheckStatus(String itemId, boolean isChecked) {
        try {
            Map<String, String> conditionCheckStatus = new HashMap<>();
            conditionCheckStatus.put("itemid", itemId);
            Map<String, String> newCheckStatus = new HashMap<>();
            newCheckStatus.put("checkstatus", isChecked ? "1" : "0");
            newCheckStatus.put("updatedon", DateHelper.getCurrentTime());
            newCheckStatus.put("ischanged", EDIT);
            newCheckStatus.put("syncstatus", FALSE);
            updateTableData("tripchecklist", newCheckStatus, conditionCheckStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the trip's syncstatus to TRUE directly, whatever the state of its documents.
     */
    public static void tripStatusIsTrueBasedOnDocumentEmpty(String tripId) {
        try {
            Map<String, String> conditionCheckStatus = new HashMap<>();
            conditionCheckStatus.put("tripid", tripId);
            Map<String, String> newCheckStatus = new HashMap<>();
            newCheckStatus.put("syncstatus", TRUE);
            updateTableData("trips_new", newCheckStatus, conditionCheckStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft delete: hidden from getTripCheckListItems but returned by getPendingChecklistItems
     * until deleteTripCheckListItem.
     */
    public static void markCheckListItemAsDeleted(String itemId) throws Exception {
        Map<String, String> updateCheckListItem = new HashMap<>();
        updateCheckListItem.put("ischanged", DELETE);
        updateCheckListItem.put("updatedon", DateHelper.getCurrentTime());
        updateCheckListItem.put("syncstatus", FALSE);
        Map<String, String> conditionCheckListItem = new HashMap<>();
        conditionCheckListItem.put("itemid", itemId);
        updateTableData("tripchecklist", updateCheckListItem, conditionCheckListItem);

    }

    /**
     * Creates a device-made item with a fresh key, empty server id, unchecked, NEW and unsynced,
     * in group "10" named "Personal", and returns an object matching the stored row. Under the
     * numeric group sort it follows any group with a smaller id.
     */
    public static TripCheckListItem addNewCheckListItem(String tripId, String itemName) throws Exception {
        String newItemId = getNewPrimaryKey("tripchecklist");
        String createdOn = DateHelper.getCurrentTime();
        insertNewCheckListItem(newItemId, "", tripId, itemName, FALSE, createdOn, createdOn, NEW, FALSE, "10", "Personal");
        TripCheckListItem item = new TripCheckListItem();
        item.setItemId(newItemId);
        item.setCheckStatus(FALSE);
        item.setItemName(itemName);
        item.setIsChanged(NEW);
        item.setSyncStatus(FALSE);
        item.setTripId(tripId);
        item.setGroupId("10");
        item.setGroupName("Personal");
        return item;
    }

    /**
     * Local edit: timestamp now, EDIT and unsynced.
     */
    public static void updateCheckListItem(String itemId, String itemName, boolean isChecked) throws Exception {
        updateCheckListItem(itemId, itemName, isChecked ? "1" : "0", DateHelper.getCurrentTime(), FALSE, EDIT);
    }

    /**
     * Local message id for a server message id, or null when none.
     */
    public static String findMessageLocalId(String serverId) throws Exception {
        String messageId = null;
        Map<String, String> conditionTrip = new HashMap<>();
        conditionTrip.put("messageid", serverId);
        Cursor cursor = fetchTableData("messages", null, conditionTrip);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                messageId = cursor.getString(cursor.getColumnIndex("messagelocalid"));
                cursor.moveToNext();
            }
        }
        return messageId;
    }

    /**
     * Sets the read and delivery flags as given and reports MESSAGE_SENT with the local id;
     * serverTime is not written.
     */
    public static void updateMessageStatus(String localItemId, String isDelivered, String isSeen, String serverTime) throws Exception {
        Map<String, String> updateItem = new HashMap<>();
        updateItem.put("isread", isSeen);
        updateItem.put("deliverystatus", isDelivered);
        Map<String, String> conditionItem = new HashMap<>();
        conditionItem.put("messagelocalid", localItemId);
        updateTableData("messages", updateItem, conditionItem);
        if (listener != null) {
            listener.onFileSyncOperation(DBOperations.DBOperation.MESSAGE_SENT, localItemId, "");
        }
    }

    /**
     * Every checklist row with syncstatus "0" across all trips, soft-deleted ones included.
     */
    public static ArrayList<TripCheckListItem> getPendingChecklistItems() throws Exception {
        ArrayList<TripCheckListItem> checklistItems = new ArrayList<>();
        Map<String, String> conditionCheckListItem = new HashMap<>();
        conditionCheckListItem.put("syncstatus", FALSE);
        Cursor cursor = fetchTableData("tripchecklist", null, conditionCheckListItem);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                TripCheckListItem item = new TripCheckListItem();
                item.setItemId(cursor.getString(cursor.getColumnIndex("itemid")));
                item.setItemServerId(cursor.getString(cursor.getColumnIndex("itemserverid")));
                item.setTripId(cursor.getString(cursor.getColumnIndex("tripid")));
                item.setItemName(cursor.getString(cursor.getColumnIndex("itemname")));
                item.setCheckStatus(cursor.getString(cursor.getColumnIndex("checkstatus")));
                item.setIsChanged(cursor.getString(cursor.getColumnIndex("ischanged")));
                item.setSyncStatus(cursor.getString(cursor.getColumnIndex("syncstatus")));
                item.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                item.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
                cursor.moveToNext();
                checklistItems.add(item);
            }
        }
        return checklistItems;
    }

    /**
     * Acknowledges a synced item: stores its server id and server time and sets syncstatus TRUE.
     */
    public static void changeSyncStatusCheckList(String itemId, String itemServerId, String serverTime) throws Exception {
        Map<String, String> updateItem = new HashMap<>();
        updateItem.put("syncstatus", TRUE);
        updateItem.put("itemserverid", itemServerId);
        updateItem.put("updatedon", serverTime);
        Map<String, String> conditionItem = new HashMap<>();
        conditionItem.put("itemid", itemId);
        updateTableData("tripchecklist", updateItem, conditionItem);
    }

    public static void deleteTripCheckListItem(String itemId) throws Exception {
        deleteTableData("tripchecklist", "itemid", itemId);
    }

    public static void getMyDocsDownloadList(ArrayList<DownloadItem> items) {
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("downloaded", FALSE);

        ArrayList<Document> documentList = getMyDocsList();
        for (Document document : documentList) {
            if (!document.isDownloaded()) {
                DownloadItem item = new DownloadItem();
                item.setPrimaryKey(document.getDocumentId());
                item.setFileName(document.getFileName());
                item.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + document.getDocumentServerPath());
                item.setTableName(document.getTableName());

                items.add(item);
            }
        }
    }

    public static void clearUsefulLinks() throws Exception {
        deleteTableData("usefullinks");
    }

    /**
     * Inserts a voucher row in DBFields.getVouchersList order. The fourth value is always "" and
     * the last is localPath, or "" when it is null. The flag after documentOrder is TRUE only for
     * the recommended-guides category; flightCode fills the slot after flightName, and pnr follows
     * notes.
     */
    public static void insertNewVouchers(String documentId, String documentName, String serverDocPath, String updatedOn, String documentOrder, String categoryName, String flightUrl, String dateOfEvent, String startTime, String activity, String flightName, String flightCode, String voucherUrl, String timeZone, String notes, String pnr, String localPath) {
        String localVoucherPath = "";

        try {

            ArrayList<String> values = new ArrayList<>();
            values.add(documentId);
            values.add(documentName);
            values.add(serverDocPath);

            values.add(localVoucherPath);
            values.add(updatedOn);
            values.add(timeZone);
            values.add(categoryName);
            values.add(flightUrl);
            values.add(dateOfEvent);
            values.add(startTime);
            values.add(activity);
            values.add(flightName);
            values.add(flightCode);

            values.add(voucherUrl);
            values.add(documentOrder);
            values.add((categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides") ? TRUE : FALSE));
            values.add(notes);
            values.add(pnr);
            if (localPath != null)
                values.add(localPath);
            else
                values.add(localVoucherPath);
            insertTableData("vouchers", DBFields.getVouchersList(), values);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same download-flag rule as updateDocuments, for the guide found by guideid, which must
     * already be stored.
     */
    public static void updateGuides(String guideId, String guideName, String serverDocPath, String updatedOn, String categoryName, String documentOrder, String fileName, String s3Url)
            throws Exception {

        Map<String, String> updateGuide = new HashMap<>();
        Map<String, String> conditionGuide = new HashMap<>();
        Guide guide = getGuideById(guideId);
        boolean isUnchanged = !DateHelper.formatServerDate(updatedOn).isAfter(guide.getDateTime());

        String isDownloaded = FALSE;
        if (isUnchanged && guide.isDownloaded()) {
            isDownloaded = TRUE;
        }
        System.out.println("DBWrapper.updateGuides" + guide.getDocumentPath());
        updateGuide.put("serverdocpath", serverDocPath);
        updateGuide.put("updatedon", updatedOn);
        updateGuide.put("guidename", guideName);
        updateGuide.put("categoryname", categoryName);
        updateGuide.put("filename", fileName);
        updateGuide.put("s3url", s3Url);
        if (categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides")) {
            updateGuide.put("downloaded", TRUE);
        } else {
            updateGuide.put("downloaded", isDownloaded);
        }

        conditionGuide.put("guideid", guideId);
        updateTableData("guides", updateGuide, conditionGuide);
    }

    /**
     * Inserts in DBFields.getGuideFields order with an empty fourth value, and with the flag after
     * order set to "1" only for the recommended-guides category.
     */
    public static void insertNewGuide(String guideId, String guideName, String serverDocPath, String updatedOn, String documentOrder, String categoryName, String fileName, String s3Url, String createdOn) {
        try {
            ArrayList<String> values = new ArrayList<>();
            values.add(guideId);
            values.add(guideName);
            values.add(serverDocPath);
            values.add("");
            values.add(updatedOn);
            values.add(s3Url);
            values.add(categoryName);
            values.add(fileName);
            values.add(documentOrder);
            values.add(categoryName.equalsIgnoreCase("SmartTrips Recommended City Guides") ? "1" : "0");
            values.add(createdOn);

            insertTableData("guides", DBFields.getGuideFields(), values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when getInformationText finds a stored text for this key; an empty stored string still
     * counts.
     */
    public static boolean isLocalDataExists(InformationText.InfoText infoText) {
        return getInformationText(infoText) != null;
    }

    /**
     * Trip name, or "" when no row matches or the read fails.
     */
    public static String getTripName(String tripId) {
        String tripName = "";
        try {
            Map<String, String> conditionTrip = new HashMap<>();
            conditionTrip.put("tripid", tripId);
            Cursor cursor = fetchTableData("trips_new", null, conditionTrip);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    tripName = cursor.getString(cursor.getColumnIndex("tripname"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tripName;
    }

    /**
     * isImportant picks the table by name, ignoring case: "important" reads documents, "itinerary"
     * reads vouchers and "guides" reads guides. Any other value or a missing row gives false.
     */
    public static boolean isDocumentSynced(String id, String isImportant) throws Exception {
        if (isImportant.equalsIgnoreCase("important")) {
            Document document = getDocumentById(id);
            if (document != null)
                return document.isDownloaded();
        } else if (isImportant.equalsIgnoreCase("itinerary")) {
            Document document = getVoucherById(id);
            if (document != null)
                return document.isDownloaded();
        } else if (isImportant.equalsIgnoreCase("guides")) {
            Guide guide = getGuideById(id);
            if (guide != null)
                return guide.isDownloaded();
        }
        return false;
    }

    /**
     * Builds a Guide from the first matching row only, or returns null when none match.
     */
    public static Guide getGuideById(String id) throws Exception {
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("guideid", id);
        Guide guide = null;
        Cursor cursor = fetchTableData("guides", null, conditionHashMap);
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            guide = new Guide();
            guide.setGuideId(cursor.getString(cursor
                    .getColumnIndex("guideid")));
            guide.setGuideName(cursor.getString(cursor
                    .getColumnIndex("guidename")));
            guide.setDocumentPath(cursor.getString(cursor
                    .getColumnIndex("localdocpath")));
            guide.setDocumentServerPath(cursor.getString(cursor
                    .getColumnIndex("serverdocpath")));
            guide.setCategoryName(cursor.getString(cursor
                    .getColumnIndex("categoryname")));
            guide.setOrder(cursor.getString(cursor
                    .getColumnIndex("documentorder")));
            guide.setDateTime(cursor.getString(cursor
                    .getColumnIndex("updatedon")));
            guide.setDownloaded(cursor.getString(cursor
                    .getColumnIndex("downloaded")));
            guide.setFileName(cursor.getString(cursor
                    .getColumnIndex("filename")));
            guide.setS3GuideUrl(cursor
                    .getString(cursor
                            .getColumnIndex("s3url")));

            cursor.moveToNext();
        }
        return guide;
    }

    /**
     * Builds a voucher Document from the matching rows, the last one winning, or returns null when
     * none. Unlike getVoucherList, no trip arrival date is attached.
     */
    public static Document getVoucherById(String id) throws Exception {
        Document document = null;
        Map<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("voucherid", id);
        Cursor cursor = fetchTableData("vouchers", null, conditionHashMap);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                document = new Document();
                document.setDocumentId(cursor.getString(cursor
                        .getColumnIndex("voucherid")));

                document.setDocumentName(cursor.getString(cursor
                        .getColumnIndex("documentname")));
                document.setDocumentPath(cursor.getString(cursor
                        .getColumnIndex("localpath")));
                document.setDocumentServerPath(cursor.getString(cursor
                        .getColumnIndex("serverdocpath")));
                document.setCategoryName(cursor.getString(cursor
                        .getColumnIndex("categoryname")));
                document.setFlightName(cursor.getString(cursor
                        .getColumnIndex("flightname")));
                document.setPnr(cursor.getString(cursor
                        .getColumnIndex("PNR")));
                document.setFlightUrl(cursor.getString(cursor
                        .getColumnIndex("flighturl")));
                document.setDateOfEvent(cursor.getString(cursor
                        .getColumnIndex("dateofevent")));
                document.setStartTime(cursor.getString(cursor
                        .getColumnIndex("starttime")));
                document.setActivity(cursor.getString(cursor
                        .getColumnIndex("activity")));
                document.setOrder(cursor.getString(cursor
                        .getColumnIndex("documentorder")));
                document.setDateTime(cursor.getString(cursor
                        .getColumnIndex("updatedon")));
                document.setDownloaded(cursor.getString(cursor
                        .getColumnIndex("downloaded")));
                document.setFileName(cursor.getString(cursor
                        .getColumnIndex("filename")));
                document.setTableName("vouchers");
                document.setImportant("0");
                document.setS3DocumentUrl(cursor.getString(cursor
                        .getColumnIndex("s3url")));
                document.setTimeZone(cursor.getString(cursor
                        .getColumnIndex("timezone")));
                document.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                cursor.moveToNext();
            }
        }
        return document;
    }

    /**
     * Same for documents, also copying updatedon into updatedOn; returns null when none match.
     */
    public static Document getDocumentById(String id) throws Exception {
        Document item = null;
        Map<String, String> conditionHashMap = new HashMap<String, String>();
        conditionHashMap.put("documentid", id);
        Cursor c_Doc = fetchTableData("documents", null, conditionHashMap);

        if (c_Doc.moveToFirst()) {
            while (!c_Doc.isAfterLast()) {
                item = new Document();
                item.setDocumentId(c_Doc.getString(c_Doc
                        .getColumnIndex("documentid")));
                item.setDocumentName(c_Doc.getString(c_Doc
                        .getColumnIndex("documentname")));
                item.setDocumentPath(c_Doc.getString(c_Doc
                        .getColumnIndex("localpath")));
                item.setDocumentServerPath(c_Doc.getString(c_Doc
                        .getColumnIndex("serverdocpath")));
                item.setCategoryName(c_Doc.getString(c_Doc
                        .getColumnIndex("categoryname")));
                item.setOrder(c_Doc.getString(c_Doc
                        .getColumnIndex("documentorder")));
                item.setDateTime(c_Doc.getString(c_Doc
                        .getColumnIndex("updatedon")));
                item.setDownloaded(c_Doc.getString(c_Doc
                        .getColumnIndex("downloaded")));
                item.setFileName(c_Doc.getString(c_Doc
                        .getColumnIndex("filename")));
                item.setTableName("documents");
                item.setImportant("1");
                item.setS3DocumentUrl(c_Doc.getString(c_Doc
                        .getColumnIndex("s3url")));
                item.setUpdatedOn(c_Doc.getString(c_Doc
                        .getColumnIndex("updatedon")));
                c_Doc.moveToNext();
            }
        }
        return item;
    }

    /**
     * Deletes local documents of the trip whose ids, compared ignoring case, are missing from the
     * server list. It acts only when there are more local rows than server ids; equal sizes return
     * at once without comparing ids. Example: local A, B, C and server A, C delete B.
     */
    public static void checkForDeletedDocuments(ArrayList<String> onlineDocumentIdList, String tripId) throws Exception {
        ArrayList<Document> localDocumentList = getImportantDocuments(tripId);
        if (onlineDocumentIdList.size() == localDocumentList.size()) {
            return;
        } else if (localDocumentList.size() > onlineDocumentIdList.size()) {
            for (int i = 0; i < localDocumentList.size(); i++) {
                if (!isInList(onlineDocumentIdList, localDocumentList.get(i).getDocumentId())) {
                    deleteTableData("documents", "documentid", localDocumentList.get(i).getDocumentId());
                }
            }
        }

    }

    /**
     * Same rule for the trip's vouchers, deleting by voucherid.
     */
    public static void checkForDeletedVouchers(ArrayList<String> onlineDocumentIdList,
                                               String tripId) throws Exception {
        ArrayList<Document> localDocumentList = getVoucherList(tripId);
        if (onlineDocumentIdList.size() == localDocumentList.size()) {
            return;
        } else if (localDocumentList.size() > onlineDocumentIdList.size()) {
            for (int i = 0; i < localDocumentList.size(); i++) {
                if (!isInList(onlineDocumentIdList, localDocumentList.get(i).getDocumentId())) {
                    deleteTableData("vouchers", "voucherid", localDocumentList.get(i).getDocumentId());
                }
            }
        }

    }

    /**
     * Same rule for the trip's guides, deleting by guideid; the local list comes from
     * getGuideDocumentList, which prints its own failures.
     */
    public static void checkForDeletedGuides(ArrayList<String> onlineGuideIdList,
                                             String tripId) throws Exception {
        ArrayList<Guide> localGuideList = getGuideDocumentList(tripId);
        if (onlineGuideIdList.size() == localGuideList.size()) {
            return;
        } else if (localGuideList.size() > onlineGuideIdList.size()) {
            for (int i = 0; i < localGuideList.size(); i++) {
                if (!isInList(onlineGuideIdList, localGuideList.get(i).getGuideId())) {
                    deleteTableData("guides", "guideid", localGuideList.get(i).getGuideId());
                }
            }
        }
    }

    /**
     * Linear scan with ids compared ignoring case.
     */
    private static boolean isInList(ArrayList<String> onlineTripIdList, String tripId) {
        for (String id : onlineTripIdList) {
            if (id.equalsIgnoreCase(tripId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any trips_new row has this id; failures reach the caller.
     */
    public static boolean ifTripExists(String tripId) throws Exception {
        Map<String, String> conditionHashMap = new HashMap<String, String>();
        conditionHashMap.put("tripid", tripId);
        Cursor cursor = fetchTableData("trips_new", null, conditionHashMap);
        return cursor.getCount() > 0;
    }

    /**
     * Removes a trip and some of its local data in order: the trip row, then each listed diary
     * with its files, then the listed checklist items. Documents, vouchers, guides, messages and
     * notifications of the trip are not removed here. Each deleteDiary and deleteDiaryFile call
     * fires the listener.
     */
    public static void deleteTripData(String tripId) throws Exception {
        deleteTableData("trips_new", "tripid", tripId);

        ArrayList<Diary> diaryList = new ArrayList<>();
        getDiaryList(diaryList, tripId);
        if (!diaryList.isEmpty()) {
            for (Diary diary : diaryList) {
                deleteDiary(diary.getDiaryId());
                ArrayList<ImageListItem> fileList = new ArrayList<>();
                getDiaryFiles(fileList, diary.getDiaryId());
                for (ImageListItem imageListItem : fileList) {
                    deleteDiaryFile(imageListItem.getFileId());
                }
            }
        }

        ArrayList<TripCheckListItem> itemList = new ArrayList<>();
        getTripCheckListItems(tripId, itemList);
        for (TripCheckListItem tripCheckListItem : itemList) {
            deleteTripCheckListItem(tripCheckListItem.getItemId());
        }
    }

    public static void deleteLocalNotification(String notificationId) throws Exception {
        deleteTableData("notification", "notificationid", notificationId);
        if (notificationLocalListener != null) {
            notificationLocalListener.notificationChanged();
        }
    }

    /**
     * Client documents keep their own server file name and are not flagged as images. Own
     * documents, in getMyDocumentDownloadList, get a freshly generated file name and are flagged as images.
     */
    public static void getClientDocumentDownloadList(ArrayList<DownloadItem> downloadItems) {
        // Only files with an empty local path are listed; each gets the category "My documents"
        // and no trip name.
        ArrayList<Diary> myDocuments = new ArrayList<>();
        getMyDocumentList(myDocuments);
        for (Diary diary : myDocuments) {
            if (diary.isClientDoc()) {
                ArrayList<ImageListItem> items = new ArrayList<>();
                getMyDocumentFiles(items, diary.getDiaryId());
                for (ImageListItem item : items) {
                    if (!item.isDownloaded()) {
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.setFileName(item.getOnlyFileName());
                        downloadItem.setPrimaryKey(item.getFileId());
                        downloadItem.setTableName("mydocumentfiles");
                        downloadItem.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + item.getFileServerPath());
                        downloadItem.setS3Url(item.getS3FileUrl());
                        downloadItem.setImage(false);
                        downloadItem.setTripName(null);
                        downloadItem.setDocumentCategory("My documents");
                        downloadItems.add(downloadItem);
                    }
                }
            }
        }
    }

    /**
     * Lists the trip's diary files that have no local path yet. These items get no file name, are
     * flagged as images and carry the trip name, so the trip must exist.
     */
    public static void getDiaryDownloadList(Context mContetxt, String tripId, ArrayList<DownloadItem> downloadItems) {
        ArrayList<Diary> diaryList = new ArrayList<>();
        DBWrapper.getDiaryList(diaryList, tripId);
        Trip trip = getTrip(tripId);
        for (Diary diary : diaryList) {
            ArrayList<ImageListItem> items = new ArrayList<>();
            getDiaryFiles(items, diary.getDiaryId());
            for (ImageListItem item : items) {
                if (!item.isDownloaded()) {
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.setPrimaryKey(item.getFileId());
                    downloadItem.setTableName("diaryfiles");
                    downloadItem.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + item.getFileServerPath());
                    downloadItem.setS3Url(item.getS3FileUrl());
                    downloadItem.setImage(true);
                    downloadItem.setTripName(trip.getTripName());
                    downloadItem.setDocumentCategory("Diaries");
                    downloadItems.add(downloadItem);
                }
            }
        }
    }

    /**
     * Reads every document through getMyDocumentList, keeps those without the client flag, and
     * lists their files that have an empty local path; mContext is only used to generate each file
     * name.
     */
    public static void getMyDocumentDownloadList(ActivityBase mContext, ArrayList<DownloadItem> downloadItems) {
        ArrayList<Diary> myDocuments = new ArrayList<>();
        getMyDocumentList(myDocuments);
        for (Diary diary : myDocuments) {
            if (!diary.isClientDoc()) {
                ArrayList<ImageListItem> items = new ArrayList<>();
                getMyDocumentFiles(items, diary.getDiaryId());
                for (ImageListItem item : items) {
                    if (!item.isDownloaded()) {
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.setFileName(ImageUtils.getNewFileName(mContext));
                        downloadItem.setPrimaryKey(item.getFileId());
                        downloadItem.setTableName("mydocumentfiles");
                        downloadItem.setServerPath("https://travelapp.example/api/index.php/apiv2/users/" + item.getFileServerPath());
                        downloadItem.setS3Url(item.getS3FileUrl());
                        downloadItem.setImage(true);
                        downloadItem.setTripName(null);
                        downloadItem.setDocumentCategory("My documents");
                        downloadItems.add(downloadItem);
                    }

                }
            }
        }
    }

    /**
     * Category of the client document's first non-deleted file, or "" when it has none.
     */
    public static String getClientDocCategory(String clientDocId) {
        ArrayList<ImageListItem> items = getMyDocumentFiles(clientDocId);
        if (items.size() > 0) {
            return items.get(0).getCategoryName();
        }
        return "";
    }

    /**
     * Marks every listed notification as read locally. Failures are printed.
     */
    public static void markAllNotificationsRead() {
        // Works on the notifications not deleted locally, with one update call for each.
        try {
            ArrayList<Notification> unreadNotifications = getNotificationList(null, new ArrayList<Notification>());
            for (Notification notification : unreadNotifications) {
                setNotificationReadLocal(notification.getNotificationId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets or clears the local delete flag and also marks the notification read locally, so it
     * leaves getNotificationCount even when isDeleted is false.
     */
    public static void markNotificationDeletedLocally(String notificationId, boolean isDeleted) {
        try {
            Map<String, String> deleteLocalStatus = new HashMap<>();
            deleteLocalStatus.put("localdeletestatus", isDeleted ? "1" : "0");
            deleteLocalStatus.put("localreadstatus", "1");
            Map<String, String> conditionItem = new HashMap<>();
            conditionItem.put("notificationid", notificationId);
            updateTableData("notification", deleteLocalStatus, conditionItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unfiltered list, since an empty query matches everything.
     */
    public static ArrayList<CurrencyItem> getAllCurrencyItems() {
        return getAllCurrencyItems("");
    }

    /**
     * Every currency row, or those whose name or code contains query, ignoring case: "dol" matches
     * a name such as "US Dollar". A null or empty query returns all rows.
     */
    public static ArrayList<CurrencyItem> getAllCurrencyItems(String query) {
        ArrayList<CurrencyItem> currencyItems = new ArrayList<>();

        try {
            Cursor cursor = fetchTableData("currency_items", null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    CurrencyItem item = new CurrencyItem();
                    item.setCountryCurrencyCode(cursor.getString(cursor.getColumnIndex("currencycode")));
                    item.setCountryCurrencyName(cursor.getString(cursor.getColumnIndex("currencyname")));
                    item.setCountryCurrencySymbol(cursor.getString(cursor.getColumnIndex("currencysymbol")));
                    item.setCountryFlagUrl(cursor.getString(cursor.getColumnIndex("flagurl")));
                    item.setSelected(cursor.getString(cursor.getColumnIndex("selected")));
                    if (query != null && !query.isEmpty()) {
                        if (item.getCountryCurrencyName().toLowerCase().contains(query.toLowerCase()) || item.getCountryCurrencyCode().toLowerCase().contains(query.toLowerCase())) {
                            currencyItems.add(item);
                        }
                    } else {
                        currencyItems.add(item);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currencyItems;
    }

    /**
     * Rows with selected "1", in cursor order.
     */
    public static ArrayList<CurrencyItem> getSelectedCurrencyItems() {
        ArrayList<CurrencyItem> selectedCurrencyItems = new ArrayList<>();

        try {
            Map<String, String> conditionMap = new HashMap<>();
            conditionMap.put("selected", "1");
            Cursor cursor = fetchTableData("currency_items", null, conditionMap);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    CurrencyItem item = new CurrencyItem();
                    item.setCountryCurrencyCode(cursor.getString(cursor.getColumnIndex("currencycode")));
                    item.setCountryCurrencyName(cursor.getString(cursor.getColumnIndex("currencyname")));
                    item.setCountryCurrencySymbol(cursor.getString(cursor.getColumnIndex("currencysymbol")));
                    item.setCountryFlagUrl(cursor.getString(cursor.getColumnIndex("flagurl")));
                    item.setSelected(cursor.getString(cursor.getColumnIndex("selected")));
                    selectedCurrencyItems.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedCurrencyItems;
    }

    /**
     * Writes each item's selected state with one update per item; the first failure stops the rest
     * and reaches the caller.
     */
    public static void updateCurrencySelection(ArrayList<CurrencyItem> currencyItems) throws Exception {
        for (CurrencyItem item : currencyItems) {
            changeCurrencySelectionStatus(item.getCountryCurrencyCode(), item.getSelected());
        }
    }

    public static void changeCurrencySelectionStatus(String currencyCode, boolean isSelected) throws Exception {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("selected", isSelected ? "1" : "0");
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("currencycode", currencyCode);
        updateTableData("currency_items", dataMap, conditionMap);
    }

    /**
     * Currency row for a code, or null when none matches or the read fails; saveCurrencyItem and
     * isCountryDetailsMissing both test this null.
     */
    public static CurrencyItem getCurrencyItem(String code) {
        CurrencyItem item = null;

        try {
            Map<String, String> conditionMap = new HashMap<>();
            conditionMap.put("currencycode", code);
            Cursor cursor = fetchTableData("currency_items", null, conditionMap);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    item = new CurrencyItem();
                    item.setCountryCurrencyCode(cursor.getString(cursor.getColumnIndex("currencycode")));
                    item.setCountryCurrencyName(cursor.getString(cursor.getColumnIndex("currencyname")));
                    item.setCountryCurrencySymbol(cursor.getString(cursor.getColumnIndex("currencysymbol")));
                    item.setCountryFlagUrl(cursor.getString(cursor.getColumnIndex("flagurl")));
                    item.setSelected(cursor.getString(cursor.getColumnIndex("selected")));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Maps each stored code to its rate parsed as a float; an unparsable rate throws to the
     * caller.
     */
    public static Map<String, Float> getRateMap() throws Exception {
        Map<String, Float> rateMap = new HashMap<>();

        Cursor cursor = fetchTableData("currency_rates", null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                rateMap.put(cursor.getString(cursor.getColumnIndex("currencycode")), Float.parseFloat(cursor.getString(cursor.getColumnIndex("rate"))));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return rateMap;
    }

    /**
     * Updates name, flag and symbol of a known code while keeping its selected flag. A new code is
     * inserted with selected "1" only when it is AUD, ignoring case, and "0" otherwise.
     */
    public static void saveCurrencyItem(CurrencyItem currencyItem) throws Exception {
        if (getCurrencyItem(currencyItem.getCountryCurrencyCode()) != null) {
            Map<String, String> updateValues = new HashMap<>();
            updateValues.put("currencycode", currencyItem.getCountryCurrencyCode());
            updateValues.put("currencyname", currencyItem.getCountryCurrencyName());
            updateValues.put("flagurl", currencyItem.getCountryFlagUrl());
            updateValues.put("currencysymbol", currencyItem.getCountryCurrencySymbol());

            Map<String, String> conditionMap = new HashMap<>();
            conditionMap.put("currencycode", currencyItem.getCountryCurrencyCode());

            updateTableData("currency_items", updateValues, conditionMap);
        } else {
            ArrayList<String> values = new ArrayList<>();
            values.add(currencyItem.getCountryCurrencyCode());
            values.add(currencyItem.getCountryCurrencyName());
            values.add(currencyItem.getCountryFlagUrl());
            values.add(currencyItem.getCountryCurrencySymbol());
            values.add(currencyItem.getCountryCurrencyCode().equalsIgnoreCase("AUD") ? "1" : "0");
            insertTableData("currency_items", DBFields.getCurrencyItemFields(), values);
        }
    }

    /**
     * True at the first rate code in the JSON that has no currency_items row, printing that code;
     * false when every code is known.
     */
    public static boolean isCountryDetailsMissing(JSONObject jsonObject) throws Exception {
        Map<String, Float> rateMap = getRateMapFromJson(jsonObject);
        for (String code : rateMap.keySet()) {
            if (getCurrencyItem(code) == null) {
                System.out.println("MISSING CURRENCY: " + code);
                return true;
            }
        }

        return false;
    }

    /**
     * Upserts each rate from the JSON. getRate returns 0 when no row exists, so 0 selects an
     * insert and any other value an update.
     */
    public static void saveCurrencyRates(JSONObject jsonObject) throws Exception {
        Map<String, Float> rateMap = getRateMapFromJson(jsonObject);
        for (String code : rateMap.keySet()) {
            if (getRate(code) == 0) {
                ArrayList<String> values = new ArrayList<>();
                values.add(code);
                values.add(Float.toString(rateMap.get(code)));
                insertTableData("currency_rates", DBFields.getCurrencyRateFields(), values);
            } else {
                Map<String, String> updateValues = new HashMap<>();
                updateValues.put("rate", Float.toString(rateMap.get(code)));
                Map<String, String> conditionMap = new HashMap<>();
                conditionMap.put("currencycode", code);
                updateTableData("currency_rates", updateValues, conditionMap);
            }
        }
    }

    /**
     * Rate of the last matching row, or 0 when none.
     */
    private static float getRate(String code) throws Exception {
        float rate = 0.0f;
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("currencycode", code);
        Cursor cursor = fetchTableData("currency_rates", null, conditionMap);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                rate = Float.parseFloat(cursor.getString(cursor.getColumnIndex("rate")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return rate;
    }

    /**
     * Expects {"result":[{"currency_code":"EUR","rate":"0.61"}, ...]} and yields EUR mapped to
     * 0.61f. A missing key or a non-numeric rate throws; a repeated code keeps the later rate.
     */
    private static Map<String, Float> getRateMapFromJson(JSONObject jsonObject) throws JSONException {
        Map<String, Float> rateMap = new HashMap<>();

        JSONArray resultArray = jsonObject.getJSONArray("result");
        int totalItemCount = resultArray.length();
        for (int i = 0; i < totalItemCount; i++) {
            JSONObject object = resultArray.getJSONObject(i);
            rateMap.put(object.getString("currency_code"), Float.parseFloat(object.getString("rate")));
        }

        return rateMap;
    }

    /**
     * Codes that have a stored rate.
     */
    public static Set<String> getCurrencyCodes() throws Exception {
        return getRateMap().keySet();
    }

    /**
     * Ids of all trips, archived or not, in cursor order.
     */
    public static ArrayList<String> getTrips() throws Exception {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = fetchTableData("trips_new", null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                list.add(cursor.getString(cursor.getColumnIndex("tripid")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Upcoming trips first, then past ones; archived trips appear in neither list.
     */
    public static ArrayList<Trip> getAllTrips() {
        ArrayList<Trip> trips = new ArrayList<>();
        trips.addAll(getUpcomingTrips());
        trips.addAll(getPastTrips());

        return trips;
    }

    /**
     * Records the stored trip image name and marks the image downloaded, undoing the reset made by
     * updateTrip.
     */
    public static void updateTripImage(String tripId, String imageName) throws Exception {
        Map<String, String> updateValues = new HashMap<>();
        updateValues.put("tripimagelocal", imageName);
        updateValues.put("tripimagedownloaded", "1");
        Map<String, String> conditionMap = new HashMap<>();
        conditionMap.put("tripid", tripId);
        updateTableData("trips_new", updateValues, conditionMap);
    }

    public static void clearWebCheckin() throws Exception {
        deleteTableData("webcheckin");
    }

    /**
     * Like doesMessageExists, but it closes the cursor and lets failures reach the caller.
     */
    public static boolean isMessageExist(String messageId) throws Exception {
        Map<String, String> conditionMessage = new HashMap<>();
        conditionMessage.put("messageid", messageId);
        Cursor cursor = fetchTableData("messages", null, conditionMessage);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }


    /**
     * Stores one city's weather. The JSON text is Base64-encoded with NO_WRAP, giving a single
     * line, and written back into the model before the values are added in
     * DBFields.getWeatherJsonFields order, so the model's jsonObject field changes as a side
     * effect.
     */
    public static void insertWeatherJsonData(WeatherJsonModel weatherJsonModel) {
        try {
            ArrayList<String> mJsonFields = new ArrayList<>();
            mJsonFields.add(weatherJsonModel.getCityName());
            weatherJsonModel.setJsonObject(Base64.encodeToString(weatherJsonModel
                    .getWeatherJson().toString().getBytes(), Base64.NO_WRAP));
            mJsonFields.add(weatherJsonModel.getJsonObject());
            mJsonFields.add(weatherJsonModel.getCountryCode());
            mJsonFields.add(weatherJsonModel.getCitycountryFlag());
            mJsonFields.add(weatherJsonModel.getCityId());
            openDataBase();
            insertTableData("weather_jsondata_table",
                    DBFields.getWeatherJsonFields(), mJsonFields);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the row whose city_name equals the model's city name, with the same Base64 encoding
     * as insertWeatherJsonData; a city not yet stored is not inserted here.
     */
    public static void updateWeatherJsonData(WeatherJsonModel weatherJsonModel) {
        try {
            Map<String, String> updateConditionMap = new HashMap<>();
            updateConditionMap.put("city_name",
                    weatherJsonModel.getCityName());
            Map<String, String> updateValues = new HashMap<>();
            updateValues.put("city_name",
                    weatherJsonModel.getCityName());
            weatherJsonModel.setJsonObject(Base64.encodeToString(weatherJsonModel
                    .getWeatherJson().toString().getBytes(), Base64.NO_WRAP));
            updateValues.put("weather_json",
                    weatherJsonModel.getJsonObject().toString());
            updateValues.put("country_code",
                    weatherJsonModel.getCountryCode());
            updateValues.put("city_country_flag",
                    weatherJsonModel.getCitycountryFlag());
            updateValues.put("city_id", weatherJsonModel.getCityId());
            updateTableData("weather_jsondata_table", updateValues,
                    updateConditionMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This Method return Json data from Database
    public static ArrayList<WeatherJsonModel> getWeatherJsonData() {
        // Rows come back with weather_json still Base64-encoded; decoding is left to the caller.
        ArrayList<WeatherJsonModel> weatherJsonModelArrayList = new ArrayList<>();
        try {
            openDataBase();
            Cursor cursor = fetchTableData("weather_jsondata_table",
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    WeatherJsonModel weatherJsonModel = new WeatherJsonModel();
                    weatherJsonModel.setCityName(cursor.getString(cursor
                            .getColumnIndex("city_name")));
                    weatherJsonModel.setJsonObject(cursor.getString(cursor
                            .getColumnIndex("weather_json")));
                    weatherJsonModel.setCountryCode(cursor.getString(cursor
                            .getColumnIndex("country_code")));
                    weatherJsonModel.setCitycountryFlag(cursor.getString(cursor
                            .getColumnIndex("city_country_flag")));
                    weatherJsonModel.setCityId(cursor.getString(cursor
                            .getColumnIndex("city_id")));
                    weatherJsonModelArrayList.add(weatherJsonModel);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherJsonModelArrayList;
    }


    public static void editMyDoc(String documentId, String title, String serverDocId, String createdOn, String updatedOn, String isClientDoc) {
    }
}
