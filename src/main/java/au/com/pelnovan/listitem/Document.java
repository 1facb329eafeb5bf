/*
 * Holds one travel document or itinerary activity as a mutable bean. Its setters parse server
 * strings through DateHelper into Joda DateTime values. The activity methods take the calendar
 * date from dateOfEvent and the clock time from startTime, then label the result with timeZone, or
 * with UTC when timeZone is empty. Some of these methods fall back to dateTime when the event
 * fields are missing. checkIsToday and isBeforeCurrentDateTime build on getActivityDateTime1, so
 * the fields it reads must be set before either is called.
 */
package au.com.pelnovan.listitem;

import au.com.pelnovan.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Document {
	private String documentId;
	private String documentName;
	/**
	 * Parsed by setDateTime from a server string. It is the fallback date and time for the
	 * activity and sort methods when dateOfEvent or startTime is null.
	 */
	private DateTime dateTime;
	private String documentLocalPath;
	private String documentServerPath;
	/**
	 * Becomes true only when the flag string passed to setDownloaded equals "1", ignoring case.
	 */
	private boolean isDownloaded;
	private boolean isSelected = false;
	private String categoryName;
	private String fileName;
	private String flightName;
	private String pnr;
	private String tableName;
	private String flightUrl;
	//activity name
	private String activity;
	//Date of the activity
	private DateTime dateOfEvent;
	//startTime of the activity
	private DateTime startTime;
	//updatedOn
	private DateTime updatedOn;
	//timezone
	private String timeZone;
	//order
	private int order;
	private boolean isImportant;
	private DateTime arrivalDateOfTrip;
	/**
	 * Starts as an empty string rather than null, so getNotes returns "" until setNotes is called.
	 */
	private String notes="";

	private int headerId;



	public int getHeaderId() {
		return headerId;
	}

	public DateTime getArrivalDateOfTrip() {
		return arrivalDateOfTrip;
	}
	public void setArrivalDateOfTrip(DateTime arrivalDateOfTrip) {
		this.arrivalDateOfTrip = arrivalDateOfTrip;
	}
	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	/**
	 * Starts empty rather than null until setS3DocumentUrl replaces it.
	 */
	private String s3DocumentUrl="";

	

	public Document(){
		
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	/**
	 * Formats dateTime with DateHelper; dateTime is null until setDateTime has run.
	 */
	public String getDocumentDateTime() {
	    return DateHelper.getFormattedTime(dateTime);
	}

	/**
	 * The path accessors read and write documentLocalPath, not documentServerPath.
	 */
	public String getDocumentPath() {
	    return documentLocalPath;
	}
	
	public void setDocumentPath(String documentPath) {
	    this.documentLocalPath = documentPath;
	}

	public void setDateTime(String documentTime) {
		this.dateTime = DateHelper.formatServerDate(documentTime);
	}
	
	public DateTime getDateTime() {
		return dateTime;
	}

	
	
	/**
	 * Always returns an empty string; no field backs it.
	 */
	public String getDocumentPlace() {
	    return "";
    }

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(String isDownloaded) {
		// Any value other than "1" in any case gives false, and a null argument throws
		// NullPointerException.
		this.isDownloaded =  (isDownloaded.equalsIgnoreCase("1"));
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getFlightName() {
		return flightName;
	}

	public void setFlightName(String flightName) {
		this.flightName = flightName;
	}

	public String getPnr() {
		return pnr;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

	public String getDocumentServerPath() {
		return documentServerPath;
	}

	public void setDocumentServerPath(String documentServerPath) {
		this.documentServerPath = documentServerPath;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFlightUrl() {
		return flightUrl;
	}

	public void setFlightUrl(String flightUrl) {
		this.flightUrl = flightUrl;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public DateTime getDateOfEvent() {
		return dateOfEvent;
	}

	public void setDateOfEvent(String dateOfEvent) {
		// The activity methods use only the year, month and day of this value.
		this.dateOfEvent = DateHelper.formatDate(dateOfEvent);
	}

	public DateTime getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		// The activity methods use only the hour, minute and second of this value.
		this.startTime = DateHelper.formatTime(startTime);
	}

	/**
	 * The fields are relabelled, not converted: a 10:30 start stays 10:30 in whichever zone is
	 * chosen. timeZone, dateOfEvent and startTime must all be non-null before this is called.
	 */
	public DateTime getActivityDateTime() {
		System.out.println("Document.getActivityDateTime" + categoryName);
		if(!timeZone.isEmpty()) {
			return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute(),
					DateTimeZone.forID(timeZone));
		}
		else {
			return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute(),
					DateTimeZone.UTC);
		}
	}

	/**
	 * Tolerates nulls. A null or empty timeZone means UTC. When dateOfEvent or startTime is null,
	 * the date and time come from dateTime instead. For example, with zone "Australia/Sydney" and
	 * no event fields, a dateTime reading 08:00 gives 08:00 in Sydney, whatever zone dateTime
	 * itself carried.
	 */
	public DateTime getActivityDateTime1() {
		if(this.timeZone!=null && !"".equals(this.timeZone)) {

			if(this.dateOfEvent!=null && this.startTime!=null){
				return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute(),
					DateTimeZone.forID(this.timeZone));
			}else{
				return new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
						dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute(),
						DateTimeZone.forID(this.timeZone));

			}
		}
		else {
			if(dateOfEvent!=null && startTime!=null){
				return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute(),
					DateTimeZone.UTC);
			}else{
				return new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
						dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), dateTime.getSecondOfMinute(),
						DateTimeZone.UTC);
			}
			
		}
	}

	/**
	 * When a zone is set, this builds the same combined value as getActivityDateTime. Without a
	 * zone, it keeps only the date and uses midnight in the JVM default zone, because that
	 * DateTime constructor takes no zone.
	 */
	public DateTime getActivityDate1() {
		if(this.timeZone!=null && !"".equals(this.timeZone)) {
			return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					startTime.getHourOfDay(), startTime.getMinuteOfHour(), startTime.getSecondOfMinute(),
					DateTimeZone.forID(this.timeZone));
		}
		else {


				return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
						0, 0, 0);

		}

	}

	/**
	 * Returns midnight, in the JVM default zone, on the calendar day of dateOfEvent. When
	 * dateOfEvent is null, it uses the day of dateTime, which must then be set.
	 */
	public DateTime getActivityDate() {
		if(dateOfEvent!=null && !"".equals(dateOfEvent)) {
			return new DateTime(dateOfEvent.getYear(), dateOfEvent.getMonthOfYear(), dateOfEvent.getDayOfMonth(),
					0, 0, 0);

		}
		else {
			return new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(),
					0, 0, 0);


		}
	}

	public DateTime getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(String updatedOn) {
		// Uses the same server-date parser as setDateTime.
		this.updatedOn = DateHelper.formatServerDate(updatedOn);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(String order) {
		// Integer.parseInt throws NumberFormatException on a null or non-numeric string.
		this.order = Integer.parseInt(order);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isImportant() {
		return isImportant;
	}

	public void setImportant(boolean isImportant) {
		this.isImportant = isImportant;
	}

	public void setImportant(String isImportant) {
		// Follows the same case-insensitive "1" rule as setDownloaded.
		this.isImportant = (isImportant.equalsIgnoreCase("1"));
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFormattedStartTime() {
		return DateHelper.getFormattedTime(startTime);
	}
	public String getFormattedStartTimeFor24hrs() {
		return DateHelper.get24HourFormattedTime(startTime);
	}

	/**
	 * Returns the start time formatted in the given time zone.
	 * @param timeZone time zone id
	 * @return formatted start time
	 */
	public String getFormattedStartTimeForFlight(String timeZone) {
		// toDateTime keeps the instant and shifts the clock reading, so a 00:30 UTC start shows as
		// 11:30 in a zone at UTC+11.
		return DateHelper.getFormattedTime(startTime.toDateTime(DateTimeZone.forID(timeZone)));
	}
	public String getDateTimeForSort(String timeZone) {
		// Joins the date of dateTime and the 24-hour time of startTime, both converted into the
		// given zone, with a space between them. Both fields must be non-null.
		return DateHelper.getDate(dateTime.toDateTime(DateTimeZone.forID(timeZone)))+" "+DateHelper.get24HourFormattedTime(startTime.toDateTime(DateTimeZone.forID(timeZone)));
	}
	/**
	 * Builds a "dd-MMM-yyyy HH:mm:ss" string from DateHelper output and parses it back. The
	 * helpers' output must match that pattern. A failed parse is only logged, and parsedDate
	 * keeps the current time, so the item then sorts as "now".
	 */
	public DateTime getDateTimeToCollectionSort(String timeZone) {
		Date parsedDate = new Date();
		if(dateOfEvent!=null && startTime!=null) {
			// A null or empty zone keeps the stored fields as they are; any other value converts
			// them into that zone. Testing "".equals first is null-safe.
			DateTime eventDate = ("".equals(timeZone) || timeZone==null) ? dateOfEvent : dateOfEvent.toDateTime(DateTimeZone.forID(timeZone));

			DateTime eventTime = ("".equals(timeZone) || timeZone==null) ? startTime : startTime.toDateTime(DateTimeZone.forID(timeZone));

			String dateText = DateHelper.getDate(eventDate) + " " + DateHelper.get24HourFormattedTime(eventTime);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

			//parse the input string to Java Date
			try {
				parsedDate = dateFormat.parse(dateText);
				System.out.println("Parsed date: " + parsedDate);
			} catch (ParseException e) {
				System.err.println("Error parsing date: " + e.getMessage());
			}

			// SimpleDateFormat reads the text as an instant in the JVM default zone. Reading that
			// instant back in timeZone shifts the wall-clock fields by the difference between the
			// two zones. For example, 10:00 parsed with a UTC default becomes 21:00 in a zone at
			// UTC+11.
			LocalDateTime localDateTime = ("".equals(timeZone) || timeZone==null) ? parsedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime() : parsedDate.toInstant()
					.atZone(ZoneId.of(timeZone))
					.toLocalDateTime();
			// LocalDateTime.toString gives ISO text with no offset, so DateTime.parse returns that
			// wall-clock time in the JVM default zone.
			return DateTime.parse(localDateTime.toString());

		}else {
			// With no event fields, dateTime supplies both the date and the time, and it must be
			// non-null. The rest follows the same steps as the branch above.
			DateTime documentDateTime = ("".equals(timeZone) || timeZone==null) ? dateTime : dateTime.toDateTime(DateTimeZone.forID(timeZone));

			String dateText = DateHelper.getDate(documentDateTime) + " " + DateHelper.get24HourFormattedTime(documentDateTime);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

			//parse the input string to Java Date
			try {
				parsedDate = dateFormat.parse(dateText);
				System.out.println("Parsed date: " + parsedDate);
			} catch (ParseException e) {
				System.err.println("Error parsing date: " + e.getMessage());
			}

			LocalDateTime localDateTime = ("".equals(timeZone) || timeZone==null) ? parsedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime() : parsedDate.toInstant()
					.atZone(ZoneId.of(timeZone))
					.toLocalDateTime();

			return DateTime.parse(localDateTime.toString());

		}
	}

	/**
	 * Uses the calendar day in the activity's own zone: an activity at 23:30 on the 5th in Sydney
	 * counts as today only while Sydney's current date is the 5th.
	 */
	public boolean checkIsToday() {
		DateTime currentDateTime = getActivityDateTime1();
		  if(currentDateTime != null) {
			  // Today is the current date in the activity's own zone.
			  DateTime tempDateTime = new DateTime(currentDateTime.getZone());

			  if (currentDateTime.toLocalDate().equals(tempDateTime.toLocalDate())) {
				  return true;
			  }
		  }
		return false;
	}
	/**
	 * Compares instants, so zone labels do not affect the result; returns true when the activity
	 * moment is earlier than the current moment.
	 */
	public boolean isBeforeCurrentDateTime() {
		DateTime currentDateTime = getActivityDateTime1();
		  if(currentDateTime != null) {
			  return currentDateTime.compareTo(new DateTime()) < 0;
		  }
		  return false;
	}

	public String getS3DocumentUrl() {
		return s3DocumentUrl;
	}

	public void setS3DocumentUrl(String s3DocumentUrl) {
		this.s3DocumentUrl = s3DocumentUrl;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
