/*
 * Holds a trip and derives display values from its start dateTime: a formatted date, a past flag
 * and a duration message, all recomputed by setDateTime. The voucher fields decide whether "past"
 * is judged by dateTime or by latestVoucherDate. Those fields, and departuredate, are read only
 * while setDateTime runs, so they must be set first. Setting tripImageLocal also builds a file URI
 * for it.
 */
package au.com.pelnovan.listitem;

import android.net.Uri;

import au.com.pelnovan.utils.DateHelper;

import java.io.File;
import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Trip {

	private String tripId;
	private String tripName;
	private DateTime dateTime;
	private DateTime departuredate;
	private DateTime arrivaldate;
	/**
	 * Filled by setFormatterDate and null until setDateTime runs.
	 */
	private String formatterDate;
	/**
	 * Changed only through setIsPast and independent of the date-based flags.
	 */
	private boolean isPast;
	/**
	 * Starts empty, so getTripImage returns only the base location until a name is set.
	 */
	private String tripImage ="";
	private boolean isSynced;
	private String description;
	private String s3ImageUrl ="";
	private String tripImageLocal;
	private boolean isImageDownloaded;
	private String imageUri;
	private String imagePath;
	

	private String duration;

	private boolean isVoucherAvailable= false;
	private DateTime latestVoucherDate = null;


	/**
	 * Judged from dateTime alone against the current instant.
	 */
	private boolean isPastByDepartureDate;
	/**
	 * Set by setPastByDepartureDate1; setDurationMessage and setArchiveDays read it.
	 */
	private boolean isPastByDepartureDate1;
	private String durationMessage;

	
	private void setFormatterDate() {
		formatterDate = DateHelper.getFormattedDateWithDayTrip(dateTime);
	}

	public DateTime getDeparturedate() {
		return departuredate;
	}

	public void setDeparturedate(DateTime departuredate) {
		this.departuredate = departuredate;
	}

	public String getFormattedDateTime() {
		return formatterDate;
	}

	public String getDateForTripScreen(){
		return DateHelper.getFormattedDateWithDayForTripScreen(dateTime);
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public DateTime getArrivaldate() {
		return arrivaldate;
	}

	public void setArrivaldate(DateTime arrivaldate) {
		this.arrivaldate = arrivaldate;
	}

	/**
	 * The past flag is computed first because setDurationMessage reads it, and the formatted date
	 * comes last. With no voucher, a null dateTime makes the past check throw
	 * NullPointerException.
	 */
	public void setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
		setPastByDepartureDate1();
		// Set/Calculate Message when Date is changed
		setDurationMessage();
		setFormatterDate();
	}



	public String getTripId() {
		return tripId;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Chooses past or upcoming wording from DateHelper. Since only setDateTime calls this,
	 * changing the voucher fields afterwards does not update the message.
	 */
	private void setDurationMessage() {
		System.out.println("Trip.setDurationMessage datatime " +dateTime);
		System.out.println("Trip.setDurationMessage datatime===== " +latestVoucherDate);
		if (isPastByDepartureDate1()) {
			System.out.println("Trip.setDurationMessage pastdepart yes");
			durationMessage = DateHelper.getPastTripDayCount(dateTime,departuredate,isVoucherAvailable,latestVoucherDate);
		} else {
			System.out.println("Trip.setDurationMessage pastdepart no");
			durationMessage = DateHelper.getUpcomingTripDayCount(dateTime,departuredate,isVoucherAvailable,latestVoucherDate);

		}
	}



	/**
	 * Must be called explicitly: duration stays null until then. It is empty for a trip that is
	 * not yet past, and uses the flag from the latest setDateTime call.
	 */
	public void setArchiveDays(){

		if (isPastByDepartureDate1()) {
			duration = DateHelper.getDUrationTripDayCount(dateTime,isVoucherAvailable,latestVoucherDate);
		} else {
			duration = "";
		}
	}
	public String getArchiveDays(){
		return duration;
	}



	public void setPastByDepartureDate(){
		DateTime tempDateTime = new DateTime(DateTimeZone.UTC);
		// isBefore compares instants, so the zone of dateTime does not change the result.
		isPastByDepartureDate = dateTime.isBefore(tempDateTime);
	}

	/**
	 * Marks the trip as past by its start date, or by the latest voucher date when a voucher is available.
	 */
	public void setPastByDepartureDate1(){

		if(!isVoucherAvailable){
			DateTime tempDateTime = new DateTime(DateTimeZone.UTC);
			isPastByDepartureDate1 = dateTime.isBefore(tempDateTime);
		} else{
			DateTime tempDateTime = new DateTime(DateTimeZone.UTC);
			isPastByDepartureDate1 = latestVoucherDate.isBefore(tempDateTime);
		}
	}

	private boolean isPastByDepartureDate(){
		return isPastByDepartureDate;
	}

	private boolean isPastByDepartureDate1(){
		return isPastByDepartureDate1;
	}
	public String getDurationMessage() {
		return durationMessage;
	}
	public int getDuration() {
		// Recomputed by DateHelper on each call, not cached.
		return DateHelper.getDurationDays(dateTime);
	}
	public boolean isPast() {
		return isPast;
	}
	public boolean isUpcoming() {
		return !isPast;
	}
	public void setIsPast(boolean isPast) {
		this.isPast = isPast;
	}

	public String getTripDay() {
		return DateHelper.getDayName(dateTime.getDayOfWeek()).toUpperCase();
	}

	public String getTripDate() {
		// Zero-pads the day of the month, so 7 becomes "07".
		return new DecimalFormat("00").format(dateTime.getDayOfMonth());
	}

	public String getTripMonth() {
		// Keeps the first three letters of the month name in upper case, so "September" becomes
		// "SEP". The name must have at least three characters.
		return DateHelper.getMonthName(dateTime.getMonthOfYear()).substring(0, 3).toUpperCase();
	}

	public String getTripYear() {
		return DateHelper.getYearLast(dateTime);
	}

	public String getFormattedTripDate() {
	    return DateHelper.getFormattedDateOnly(dateTime);
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}

	public String getTripImage() {
		// Prepends a fixed base location to the stored image name.
		return "https://travel-app.example/api/uploads/tripsimage/"+tripImage;
	}
	
	public void setTripImage(String tripImage) {
		this.tripImage = tripImage;
	}
	//setImageUri
	private void setImageUri() {
		// new File throws NullPointerException on a null path, so setTripImageLocal(null) fails.
		this.imageUri = Uri.fromFile(new File(tripImageLocal)).toString();
		
	}
	public String getTripImageUri(){
		return this.imageUri;
	}
	public String getTripImageName(){return tripImage;}


	public String getTripImageLocal() {
		return tripImageLocal;
	}
	public void setTripImageLocal(String tripImageLocal) {
		this.tripImageLocal = tripImageLocal;
		//set imageUri
		setImageUri();
	}
	public boolean isImageDownloaded() {
		return isImageDownloaded;
	}

	public void setImageDownloaded(String imageDownloaded) {
		// Case-sensitive, unlike the flag setters in Document, and a null argument throws
		// NullPointerException.
		this.isImageDownloaded = (imageDownloaded.equals("1"));
	}
	public String getS3ImageUrl() {
		return s3ImageUrl;
	}

	public void setS3ImageUrl(String s3ImageUrl) {
		this.s3ImageUrl = s3ImageUrl;
	}

	public boolean isVoucherAvailable() {
		return isVoucherAvailable;
	}

	public void setVoucherAvailable(boolean voucherAvailable) {
		isVoucherAvailable = voucherAvailable;
	}

	public DateTime getLatestVoucherDate() {
		return latestVoucherDate;
	}

	public void setLatestVoucherDate(DateTime latestVoucherDate) {
		this.latestVoucherDate = latestVoucherDate;
	}
}
