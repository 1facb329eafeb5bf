/*
 * Formats Joda DateTime values into display strings (day and month names, numeric dates, 12- and
 * 24-hour clocks) and parses server, diary and time-only strings in fixed patterns. It also builds
 * relative labels such as "Active 3 H ago", "5 minutes ago", "Today", "Yesterday", "On Going" and
 * day counts for trips, vouchers and notifications. All methods are static and share two lookup
 * tables, weekDay and monthList, which are built lazily. getDayName fills both tables on first
 * use, but getMonthName reads monthList directly, so a method that asks for a month name before
 * any day name needs initMonthList or initDateHelper to have run already. The trip methods share
 * one approach: they cut both instants down to midnight in the device's default zone, test for the
 * same day, and otherwise print the whole-day gap.
 */
package au.com.pelnovan.utils;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Date Helper to manipulate all types of date and time related operations
 */
public class DateHelper {

    /**
     * Keyed 1 to 7 with Monday as 1, matching Joda's ISO getDayOfWeek. It stays null until
     * initDateHelper runs, and a non-null value means monthList has been filled too.
     */
    private static Map<Integer, String> weekDay = null;
    /**
     * Index 0 holds January, so month number m is read from index m - 1.
     */
    private static ArrayList<String> monthList = null;

    /**
     * Always replaces weekDay with a fresh map, while monthList is built only if it is still null.
     * getDayName calls this whenever weekDay is null.
     */
    public static void initDateHelper() {

        weekDay = new HashMap();
        weekDay.put(1, "Monday");
        weekDay.put(2, "Tuesday");
        weekDay.put(3, "Wednesday");
        weekDay.put(4, "Thursday");
        weekDay.put(5, "Friday");
        weekDay.put(6, "Saturday");
        weekDay.put(7, "Sunday");

        initMonthList();
    }

    /**
     * Safe to call repeatedly: the list is built once and later calls leave it as it is.
     */
    public static void initMonthList() {
        if (monthList == null) {
            monthList = new ArrayList<String>();
            monthList.add("January");
            monthList.add("February");
            monthList.add("March");
            monthList.add("April");
            monthList.add("May");
            monthList.add("June");
            monthList.add("July");
            monthList.add("August");
            monthList.add("September");
            monthList.add("October");
            monthList.add("November");
            monthList.add("December");
        }
    }

    /**
     * Defaults to the full name, so 3 gives "March".
     */
    public static String getMonthName(int monthNumber) {
        return getMonthName(monthNumber, true);
    }

    /**
     * Requires monthList to be filled already, because this method does not fill it. Any value of
     * 1 or more reads index monthNumber - 1, so 13 or above throws from the list. Zero or a
     * negative value returns "m". The short form is the first three letters, so 9 gives "Sep".
     */
    public static String getMonthName(int monthNumber, boolean fullName) {
        if (monthNumber > 0) {
            if (fullName) {
                return monthList.get(monthNumber - 1);
            } else return monthList.get(monthNumber - 1).substring(0, 3);
        } else {
            return "m";
        }
    }

    /**
     * Fills the tables on first use. A value outside 1 to 7 finds no entry: the full form returns
     * null and the short form throws on substring.
     */
    public static String getDayName(int dayOfWeek, boolean fullName) {
        if (weekDay == null)
            initDateHelper();

        if (fullName) {
            return weekDay.get(dayOfWeek);
        } else return weekDay.get(dayOfWeek).substring(0, 3);
    }

    /**
     * Defaults to the three-letter form, so 3 gives "Wed".
     */
    public static String getDayName(int dayOfWeek) {

        return getDayName(dayOfWeek, false);
    }

    /**
     * Builds "<full day>, dd <Mon> yyyy", so day 5 of month 3 reads "05 Mar". All fields are read
     * in the DateTime's own zone.
     */
    public static String getFormattedDateWithDayTrip(DateTime dateTime) {
        // Looking up the day name first also fills monthList before getMonthName reads it.
        String day = getDayName(dateTime.getDayOfWeek(), true);
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String month = format.format(dateTime.getMonthOfYear());
        String year = Integer.toString(dateTime.getYear());

        return (day + ", " + date + " " + getMonthName(dateTime.getMonthOfYear(), false) + " " + year);
    }


    /**
     * Builds "<Mon-Sun abbreviation> dd/MM/yyyy" with a zero-padded day and month, for example
     * "Wed 05/03/" followed by the year.
     */
    public static String getFormattedDateWithDay(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek());
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String month = format.format(dateTime.getMonthOfYear());
        String year = Integer.toString(dateTime.getYear());

        return (day + " " + date + "/" + month + "/" + year);
    }

    /**
     * Builds "<full day>, dd <Mon> yyyy" from the DateTime's own zone fields, with the day padded
     * to two digits.
     */
    public static String getFormattedDateWithDayForTripScreen(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek(), true);
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        return (day + ", " + date + " " + getMonthName(dateTime.getMonthOfYear(), false) + " " + year);
    }

    /** DATE GET START */
    public static String getDate(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek(), true);
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        // Output is "dd-Mon-yyyy", so day 7 of month 11 gives "07-Nov-" followed by the year.
        return (date + "-" + getMonthName(dateTime.getMonthOfYear(), false) + "-" + year);
    }
    /** DATE GET END */

    /** FULL DATE GET START */
    public static String getFullDate(DateTime dateTime) {
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        // Gives "<Mon> dd, yyyy at HH:mm" on a 24-hour clock. No day-name lookup runs here, so
        // monthList must already be filled.
        String getDate = getMonthName(dateTime.getMonthOfYear(), false) + " " + date + ", " + year + " at " + get24HourFormattedTime(dateTime);
        return getDate;
    }
    /** FULL DATE GET END */

    public static String getFormattedTime(DateTime dateTime) {
        DecimalFormat format = new DecimalFormat("00");
        // Converts the hour to the 12-hour clock through getProperHour and getAmPm. Hour 0 prints
        // "12:mm AM" and hour 13 prints "01:mm PM".
        String hour = format.format(getProperHour(dateTime.hourOfDay().get()));
        String minute = format.format(dateTime.getMinuteOfHour());
        String amPm = getAmPm(dateTime.hourOfDay().get()).toUpperCase();

        return (hour + ":" + minute + " " + amPm);
    }

    /**
     * Prints a zero-padded 24-hour "HH:mm" from the DateTime's own zone, so 9:05 gives "09:05".
     */
    public static String get24HourFormattedTime(DateTime dateTime) {
        DecimalFormat format = new DecimalFormat("00");
        String hour = format.format(dateTime.hourOfDay().get());
        String minute = format.format(dateTime.getMinuteOfHour());
        String amPm = getAmPm(dateTime.hourOfDay().get()).toUpperCase();

        return (hour + ":" + minute);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC. The literal text "null", in any case, yields the current
     * instant in UTC instead. A null reference throws on equalsIgnoreCase, and text in another
     * shape makes Joda's parser throw IllegalArgumentException.
     */
    public static DateTime formatServerDate(String serverDateTime) {
        if (serverDateTime.equalsIgnoreCase("null")) {
            return new DateTime(DateTimeZone.UTC);
        }
        DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                .withZoneUTC()
                .parseDateTime(serverDateTime);
        return dateTime;
    }

    /**
     * Builds an "Active ..." label from the time elapsed since dateTime. It works in coarse steps:
     * minutes, then hours, then days, weeks, months and years. It returns at the first unit whose
     * range fits, and each count is whole units truncated by Joda.
     */
    public static String getDuration(DateTime dateTime) {

        DateTime currentDate = new DateTime(DateTimeZone.UTC);
        Period period = new Period(dateTime, currentDate, PeriodType.minutes());

        // The minute count is taken as absolute, so a time less than a minute away on either side
        // gives "Active Now".
        int minutes = Math.abs(period.getMinutes());

        if (minutes >= 1) {
            period = new Period(dateTime, currentDate, PeriodType.hours());
            int hours = period.getHours();
            // The hour count is not made absolute, so any future time beyond a minute falls here
            // and is reported in minutes. For example, 45 minutes ago gives "Active 45 minute
            // ago".
            if (hours < 1) {
                return getProperDurationMessage("minute", minutes);
            } else if (hours > 24) {
                period = new Period(dateTime, currentDate, PeriodType.days());
                int days = period.getDays();
                if (days < 7) {
                    return getProperDurationMessage("D", days);
                } else if (days >= 7) {
                    period = new Period(dateTime, currentDate, PeriodType.weeks());
                    int weeks = period.getWeeks();
                    // Weeks 1 to 4 cover roughly 7 to 34 days and print "W". Beyond that, months
                    // are used: 40 days gives weeks 5, then months 1, so "Active 1 M ago". Twelve
                    // months or more switch to years.
                    if (weeks > 4) {
                        period = new Period(dateTime, currentDate, PeriodType.months());
                        int months = period.getMonths();
                        if (months >= 12) {
                            period = new Period(dateTime, currentDate, PeriodType.years());
                            int years = period.getYears();

                            return getProperDurationMessage("Y", years);
                        } else {
                            return getProperDurationMessage("M", months);
                        }

                    } else {
                        return getProperDurationMessage("W", weeks);
                    }


                } else return "";
            } else {
                return getProperDurationMessage("H", hours);
            }
        } else return "Active Now";
    }

    /**
     * Builds a feed-style age label for dateTime against the current UTC instant. The minute count
     * keeps its sign, so any future time gives "Just Now".
     */
    public static String getDurationMessage(DateTime dateTime) {
        DateTime currentDate = new DateTime(DateTimeZone.UTC);

        Period period = new Period(dateTime, currentDate, PeriodType.minutes());

        int minutes = period.getMinutes();
        String message;

        if (minutes >= 1) {
            period = new Period(dateTime, currentDate, PeriodType.hours());
            int hours = period.getHours();
            // Under one hour the label is "<n> minutes ago". Beyond that, whole days decide: 5
            // hours gives "5 hours ago", 30 hours gives "Yesterday", and 50 hours gives dateTime's
            // 12-hour clock time, such as "03:15 PM".
            if (hours < 1) {
                message = minutes + " minutes ago";
            } else {

                period = new Period(dateTime, currentDate, PeriodType.days());
                int days = period.getDays();

                if (days >= 2)
                     message = getFormattedTime(dateTime);
                else if (days == 1)
                    message = "Yesterday";

                else
                    message = hours + " hours ago";
            }
        } else
            message = "Just Now";
        return message;
    }

    /**
     * Joins the parts as "Active <count> <unit> ago", so ("H", 3) gives "Active 3 H ago".
     */
    private static String getProperDurationMessage(String string, int countNumber) {
        return ("Active " + countNumber + " " + string + " ago");
    }
    /** DATEONLY GET START */
    public static String getFormattedDateOnly(DateTime dateTime1) {

        // Re-expressing the instant in the device's default zone makes the printed date the local
        // calendar date rather than the date in the value's own zone.
        DateTime dateTime = new DateTime(dateTime1, DateTimeZone.getDefault());

        DecimalFormat format = new DecimalFormat("00");
        String date = format.format(dateTime.getDayOfMonth());
        String month = format.format(dateTime.getMonthOfYear());
        String year = Integer.toString(dateTime.getYear());
        // Prints "dd/MM/yyyy" with a zero-padded day and month.
        return (date + "/" + month + "/" + year);
    }
    /** DATEONLY GET END */

    public static String getFormattedDateOnlyCountDown(DateTime dateTime1) {

        // Uses the same local-zone conversion as getFormattedDateOnly but separates the fields
        // with dots, giving "dd.MM.yyyy".
        DateTime dateTime = new DateTime(dateTime1, DateTimeZone.getDefault());

        DecimalFormat format = new DecimalFormat("00");
        String date = format.format(dateTime.getDayOfMonth());
        String month = format.format(dateTime.getMonthOfYear());
        String year = Integer.toString(dateTime.getYear());
        return (date + "." + month + "." + year);
    }

    public static String getCurrentTime() {
        DateTime currentDate = new DateTime(DateTimeZone.UTC);
        // Produces the current UTC time in the same "yyyy-MM-dd HH:mm:ss" shape that
        // formatServerDate parses.
        return getCompleteDateTimeString(currentDate);
    }

    /**
     * Reads every field in the given DateTime's own zone without converting it, and pads each one
     * except the year to two digits.
     */
    public static String getCompleteDateTimeString(DateTime currentDate) {
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(currentDate.getDayOfMonth());
        String month = format.format(currentDate.getMonthOfYear());
        String year = Integer.toString(currentDate.getYear());
        String hours = format.format(currentDate.getHourOfDay());
        String minutes = format.format(currentDate.getMinuteOfHour());
        String seconds = format.format(currentDate.getSecondOfMinute());

        String result = (year + "-" + month + "-" + date + " " + hours + ":" + minutes + ":" + seconds);
        return result;
    }

    public static DateTime formatDate(String date) {
        // Null, "null" in any case, and the empty string all return null, so callers must handle a
        // null result. Any other text is parsed as "yyyy-MM-dd" at midnight UTC and throws if it
        // does not match.
        if (date != null && !date.equalsIgnoreCase("null") && !"".equals(date)) {

            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd")
                    .withZoneUTC()
                    .parseDateTime(date);
            return dateTime;
        } else
            return null;
    }

    public static DateTime formatDate1(String date) {

        // Parses the same pattern as formatDate, but as midnight in the Europe/London zone and
        // with no null or "null" guard.
        DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd")
                .withZone(DateTimeZone.forID("Europe/London"))
                .parseDateTime(date);
        return dateTime;
    }

    public static DateTime formatTime(String time) {
        // Only a time of day is given, so Joda fills the date from the epoch date; the value is
        // meant for its hour, minute and second fields only.
        DateTime dateTime = DateTimeFormat.forPattern("HH:mm:ss")
                .withZoneUTC()
                .parseDateTime(time);
        return dateTime;
    }

    public static DateTime formatTime1(String time) {
        // Parses the same time pattern as formatTime, but its fields are taken as Europe/London
        // local time.
        DateTime dateTime = DateTimeFormat.forPattern("HH:mm:ss")
                .withZone(DateTimeZone.forID("Europe/London"))
                .parseDateTime(time);
        return dateTime;
    }

    /** UPCOMING DAY CONDITION START */
    public static String getUpcomingTripDayCount(DateTime dateTime, DateTime end, boolean isVoucherDate, DateTime voucherExpiryDate) {
        // Returns "Today" and "On Going" unchanged. Otherwise it appends "to go" straight after
        // the formatter output, which already ends in a space, so "3 days " becomes "3 days to
        // go".
        String tripDay = getDurationMessageForTrip(dateTime, end, true, isVoucherDate, voucherExpiryDate);
        if (tripDay.equalsIgnoreCase("Today"))
            return tripDay;
        if (tripDay.equalsIgnoreCase("On Going"))
            return tripDay;
        else
            return getDurationMessageForTrip(dateTime, end, true, isVoucherDate, voucherExpiryDate) + "to go";
    }
    public static String getUpcomingTripDayCountAsPerVoucherDate(DateTime dateTime, DateTime end, String voucherDate) {
        // Matches "OnGoing" without a space because that is the spelling
        // getDurationMessageForTripAsPerVoucher returns. Other results get "to go" appended in the
        // same way.
        String tripDay = getDurationMessageForTripAsPerVoucher(dateTime, end, true, voucherDate);
        if (tripDay.equalsIgnoreCase("Today"))
            return tripDay;
        if (tripDay.equalsIgnoreCase("OnGoing"))
            return tripDay;
        else
            return getDurationMessageForTripAsPerVoucher(dateTime, end, true, voucherDate) + "to go";
    }
    /** UPCOMING DAY CONDITION END */

    /** UPCOMING PAST TRIP DATE GET */
    public static String getHeaderTimeMessage(DateTime time1) {

        // Converts to the device's zone first, so Today and Yesterday follow local calendar dates
        // and any future time counts as Today. Older dates print as "<unpadded day> <MON> yyyy",
        // for example "7 NOV" followed by the year. monthList must already be filled, since no day
        // lookup runs first.
        DateTime time = new DateTime(time1, DateTimeZone.getDefault());
        String getDate = "";
        if (isToday(time)) {
            getDate = "Today";
        } else if (isYesterday(time)) {
            getDate = "Yesterday";
        } else {
            getDate = time.getDayOfMonth() + " " + getMonthName(time.getMonthOfYear(), false).toUpperCase() + " " + time.getYear();
        }
        return getDate;
    }

    private static boolean isToday(DateTime other) {
        DateTime currTime = new DateTime(DateTimeZone.getDefault());
        // The day count is calendar dates in the device's zone from other to now. Any future time
        // gives a negative count, so it counts as today.
        Period period = new Period(deviceDate(other), deviceDate(currTime), PeriodType.days());
        int days = period.getDays();
        if (days < 1) {
            return true;
        } else
            return false;
    }

    private static boolean isYesterday(DateTime other) {
        DateTime currTime = new DateTime(DateTimeZone.getDefault());
        // True only when other falls on the previous calendar date in the device's zone.
        Period period = new Period(deviceDate(other), deviceDate(currTime), PeriodType.days());
        int days = period.getDays();
        if (days == 1) {
            return true;
        } else
            return false;
    }

    public static boolean isOfSameDate(DateTime start, DateTime end) {
        // True when end falls on start's calendar date in the device's zone, or before it.
        Period period = new Period(deviceDate(start), deviceDate(end), PeriodType.days());
        int days = period.getDays();
        if (days < 1) {
            return true;
        } else
            return false;
    }

    /**
     * Shifts the instant into the device's default zone and then drops the time, so two instants
     * are compared by local calendar date whatever zones they carry.
     */
    private static LocalDate deviceDate(DateTime time) {
        return time.withZone(DateTimeZone.getDefault()).toLocalDate();
    }

    /** DURATION GET START */
    public static int getDurationDays(DateTime other) {
        DateTime currTime = new DateTime(DateTimeZone.UTC);
        // The count is positive when other lies ahead and negative when it is past. It counts
        // whole days in UTC truncated toward zero, so 47 hours ahead gives 1.
        Period period = new Period(currTime, other, PeriodType.days());
        return period.getDays();
    }

    public static int getDurationMonths(DateTime other) {
        DateTime currTime = new DateTime(DateTimeZone.UTC);
        // Whole calendar months from now to other, signed in the same way as getDurationDays.
        Period period = new Period(currTime, other, PeriodType.months());
        return period.getMonths();
    }

    public static int getDurationYears(DateTime other) {
        DateTime currTime = new DateTime(DateTimeZone.UTC);
        // Whole years from now to other, signed in the same way, so 23 months ahead gives 1.
        Period period = new Period(currTime, other, PeriodType.years());
        return period.getYears();
    }
    /** DURATION GET END */

    /** PAST DAY CONDITION START */
    public static String getPastTripDayCount(DateTime start, DateTime end, boolean isVoucherDate, DateTime voucherExpiryDate) {
        // The past-trip counterpart of getUpcomingTripDayCount: "Today" and "On Going" pass
        // through unchanged, and other counts get "ago" appended, so "3 days " becomes "3 days
        // ago".
        String tripDay = getDurationMessageForTrip(start, end, false, isVoucherDate, voucherExpiryDate);
        if (tripDay.equalsIgnoreCase("Today"))
            return tripDay;
        if (tripDay.equalsIgnoreCase("On Going"))
            return tripDay;
        else
            return tripDay + "ago";
    }

    public static String getDUrationTripDayCount(DateTime time, boolean isVoucherDate, DateTime voucherExpiryDate) {

        // Keeps only the number from the day-count text. "Today" and "On Going" give an empty
        // string, "5 days " matches " days " and becomes "5", and "1 day " matches " day " and
        // becomes "1".
        String tripDay = getDurationForTrip(time, false, isVoucherDate, voucherExpiryDate);
        if (tripDay.equalsIgnoreCase("Today")) {
            return "";
        }
        if (tripDay.equalsIgnoreCase("On Going"))
            return "";
        else if (tripDay.contains(" Year ")) {
            tripDay = tripDay.replace(" Year ", "");
        } else if (tripDay.contains(" Years ")) {
            tripDay = tripDay.replace(" Years ", "");
        } else if (tripDay.contains(" day ")) {
            tripDay = tripDay.replace(" day ", "");
        } else if (tripDay.contains(" days ")) {
            tripDay = tripDay.replace(" days ", "");
        } else if (tripDay.contains(" Month ")) {
            tripDay = tripDay.replace(" Month ", "");
        } else if (tripDay.contains(" Months ")) {
            tripDay = tripDay.replace(" Months ", "");
        }
        return tripDay;
    }
    /** PAST DAY CONDITION END */

    /** UPCOMING AND PAST DAY CONDITION START */
    private static String getDurationMessageForTrip(DateTime dateTime, DateTime end, boolean isUpcoming, boolean isVoucherDate, DateTime voucherExpiryDate) {

        // Cuts both sides to midnight in the device's zone before comparing. For a trip that has
        // not started, start is today and tripDate is the trip's day, and end's day, if given,
        // goes into voucherDate. Once the trip start has passed, start is the trip's day and
        // tripDate is today, and voucherDate stays null.
        DateTime currentDate = new DateTime(DateTimeZone.getDefault());
        DateTime start = null, voucherDate = null;
        DateTime tripDate = null;
        boolean isCurrentDateBeforeTripStartDate = false;

        isCurrentDateBeforeTripStartDate = dateTime.isAfter(currentDate);

        if (isCurrentDateBeforeTripStartDate) {
            // current date is before start date of trip;
            start = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);

            DateTime localTripDate = new DateTime(dateTime, DateTimeZone.getDefault());
            tripDate = new DateTime(localTripDate.getYear(), localTripDate.getMonthOfYear(), localTripDate.getDayOfMonth(), 0, 0, 0);

            if (end != null) {
                DateTime endDate = new DateTime(end, DateTimeZone.getDefault());
                voucherDate = new DateTime(endDate.getYear(), endDate.getMonthOfYear(), endDate.getDayOfMonth(), 0, 0, 0);
            }
        } else {

            DateTime startDate = new DateTime(dateTime, DateTimeZone.getDefault());
            start = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), 0, 0, 0);

            tripDate = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
        }

        //start and end now available. Decide whether today,yesterday,days
        if (voucherDate != null) {
            // voucherDate is set only for a trip still ahead. If the trip begins later today and
            // end falls on that same day, the result is "On Going". If it begins later today but
            // ends on another day, the result is "Today".
            if (voucherDate.equals(tripDate) && start.equals(tripDate)) {
                return "On Going";
            }
            if (start.equals(tripDate)) {
                return "Today";
            }

        } else if (start.equals(tripDate)) {
            return "Today";
        }
        /** START DATE  */
        if (!isCurrentDateBeforeTripStartDate) {
            // The trip started on an earlier local day. With isVoucherDate set, the label comes
            // from the voucher expiry instead. A gap of one or two days reads "On Going", and
            // three or more prints the count, so ten local days gives "10 days ".
            Period period = new Period(start, tripDate, PeriodType.days());
            int days = Math.abs(period.getDays());
            if (isVoucherDate) {
                // voucherExpiryDate must be non-null here, because the called method calls isAfter
                // on it straight away.
                return getDurationMessageForTripWitVoucherDate(voucherExpiryDate);
            }
            if (days == 1)
                return "On Going";
            if (days == 2)
                return "On Going";
            else {
                // The period type holds only days, so the formatter prints just the day field.
                // printZeroNever would print nothing for zero, but the same-day case has already
                // returned.
                return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(start, tripDate).toPeriodFrom(null, PeriodType.days()));
            }
        } else {
            DateTime todayStart = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
            DateTime endStart = new DateTime(dateTime, DateTimeZone.getDefault());

            DateTime endDate = new DateTime(endStart.getYear(), endStart.getMonthOfYear(), endStart.getDayOfMonth(), 0, 0, 0);

            // For a trip starting on a later local day, this prints the gap from today's midnight
            // to the trip's midnight, so a trip three local days ahead gives "3 days ".
            return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(todayStart, endDate).toPeriodFrom(null, PeriodType.days()));
        }

    }

    /** DURATION DAY GET START */
    private static String getDurationForTrip(DateTime dateTime, boolean isUpcoming, boolean isVoucherDate, DateTime voucherExpiryDate) {

        // Uses the same midnight-truncation scheme as getDurationMessageForTrip, but without an
        // end date, so a same-day trip always gives "Today" and never "On Going".
        DateTime currentDate = new DateTime(DateTimeZone.getDefault());
        DateTime start = null, tripDate = null;
        boolean isCurrentDateBeforeTripStartDate = false;

        isCurrentDateBeforeTripStartDate = dateTime.isAfter(currentDate);

        if (isCurrentDateBeforeTripStartDate) {
            // current date is before start date of trip;
            start = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);

            DateTime localTripDate = new DateTime(dateTime, DateTimeZone.getDefault());
            tripDate = new DateTime(localTripDate.getYear(), localTripDate.getMonthOfYear(), localTripDate.getDayOfMonth(), 0, 0, 0);
        } else {

            DateTime startDate = new DateTime(dateTime, DateTimeZone.getDefault());
            start = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), 0, 0, 0);

            tripDate = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
        }
        if (start.equals(tripDate)) {
            return "Today";
        }
        if (!isCurrentDateBeforeTripStartDate) {
            Period period = new Period(start, tripDate, PeriodType.days());
            int days = Math.abs(period.getDays());
            if (isVoucherDate) {
                return getDurationMessageForTripWitVoucherDate(voucherExpiryDate);
            }
            // Matches getDurationMessageForTrip: one or two days since the start read "On Going",
            // and larger gaps print as "<n> days ".
            if (days == 1)
                return "On Going";
            if (days == 2)
                return "On Going";
            else {
                return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(start, tripDate).toPeriodFrom(null, PeriodType.days()));
            }

        } else {
            DateTime todayStart = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
            DateTime endStart = new DateTime(dateTime, DateTimeZone.getDefault());

            DateTime endDate = new DateTime(endStart.getYear(), endStart.getMonthOfYear(), endStart.getDayOfMonth(), 0, 0, 0);

            return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(todayStart, endDate).toPeriodFrom(null, PeriodType.days()));
        }

    }

    private static String getDurationMessageForTripWitVoucherDate(DateTime voucherExpiryDate) {
        // Labels a voucher by how its expiry day relates to today in the device's zone. An expiry
        // on today's date gives "Today", and a later one falls through to "On Going".
        DateTime currentDate = new DateTime(DateTimeZone.getDefault());
        DateTime start = null, tripDate = null;
        boolean isCurrentDateBeforeTripStartDate = false;

        // voucherExpiryDate must be non-null, since isAfter is called on it directly.
        isCurrentDateBeforeTripStartDate = voucherExpiryDate.isAfter(currentDate);

        if (isCurrentDateBeforeTripStartDate) {
            // current date is before the voucher date;
            start = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);

            DateTime voucherDate = new DateTime(voucherExpiryDate, DateTimeZone.getDefault());
            tripDate = new DateTime(voucherDate.getYear(), voucherDate.getMonthOfYear(), voucherDate.getDayOfMonth(), 0, 0, 0);
        } else {
            DateTime voucherDate = new DateTime(voucherExpiryDate, DateTimeZone.getDefault());
            start = new DateTime(voucherDate.getYear(), voucherDate.getMonthOfYear(), voucherDate.getDayOfMonth(), 0, 0, 0);

            tripDate = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
        }
        if (start.equals(tripDate)) {
            return "Today";
        }
        if (!isCurrentDateBeforeTripStartDate) {
            // The expiry is on an earlier local day. One or two days past still read "On Going",
            // while larger gaps print the count, so an expiry five days back gives "5 days ".
            Period period = new Period(start, tripDate, PeriodType.days());
            int days = Math.abs(period.getDays());
            if (days == 1)
                return "On Going";
            if (days == 2)
                return "On Going";
            else {
                return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(start, tripDate).toPeriodFrom(null, PeriodType.days()));
            }
        }
        // a voucher date still ahead counts as on going
        return "On Going";
    }


    private static String getDurationMessageForTripAsPerVoucher(DateTime dateTime, DateTime end, boolean isUpcoming, String voucherDate) {

        // When voucherDate is exactly "yes" (case-sensitive), the label follows the trip's start
        // and end together. Any other value gives the plain day count, where one day past reads
        // "Yesterday". A null voucherDate throws on equals.
        DateTime currentDate = new DateTime(DateTimeZone.getDefault());
        DateTime tripDate = null;
        boolean isCurrentDateBeforeTripStartDate = false;

        isCurrentDateBeforeTripStartDate = dateTime.isAfter(currentDate);

        if(voucherDate.equals("yes")){

            DateTime todayStart = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0,0);
            DateTime startDate = new DateTime(dateTime, DateTimeZone.getDefault());
            DateTime start = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), 0, 0,0);
            Period period = new Period(todayStart, start, PeriodType.days());


            // days is the absolute local-calendar gap between today and the trip's start day.
            int days = Math.abs(period.getDays());
            Log.e("GetNumberOfDays", ""+days);
            // Reached when the start falls on today or now lies strictly between dateTime and end.
            // "OnGoing" is returned if end comes after dateTime. Otherwise todayStart and start
            // are both rebuilt from end's date and the period shrinks to zero length.
            if(days == 0 || ((currentDate.isAfter(dateTime) && currentDate.isBefore(end)))) {

                if (end.isAfter(dateTime))
                    return "OnGoing";


                todayStart = new DateTime(end.getYear(), end.getMonthOfYear(), end.getDayOfMonth(), 0, 0, 0);
                DateTime endDate = new DateTime(end, DateTimeZone.getDefault());

                start = new DateTime(endDate.getYear(), endDate.getMonthOfYear(), endDate.getDayOfMonth(), 0, 0, 0);
                period = new Period(todayStart, start, PeriodType.days());
            }
            if (todayStart.equals(start)) {
                return "Today";
            }


            // Prints the signed period from today to the start day, so a start four days ahead
            // gives "4 days " and one four days back gives "-4 days ".
            return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(period);
        }else {
            DateTime start = null;
            if (isCurrentDateBeforeTripStartDate) {
                // current date is before start date of trip;
                start = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);

                DateTime localTripDate = new DateTime(dateTime, DateTimeZone.getDefault());
                tripDate = new DateTime(localTripDate.getYear(), localTripDate.getMonthOfYear(), localTripDate.getDayOfMonth(), 0, 0, 0);


            } else {

                DateTime startDate = new DateTime(dateTime, DateTimeZone.getDefault());
                start = new DateTime(startDate.getYear(), startDate.getMonthOfYear(), startDate.getDayOfMonth(), 0, 0, 0);

                tripDate = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
            }

            if (start.equals(tripDate)) {
                return "Today";
            }

            // Past starts within the non-"yes" path: one local day back reads "Yesterday", and
            // otherwise the whole-day gap prints, such as "6 days ".
            if (!isCurrentDateBeforeTripStartDate) {
                Period period = new Period(start, tripDate, PeriodType.days());
                int days = Math.abs(period.getDays());
                if (days == 1)
                    return "Yesterday";
                else
                    return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(start, tripDate).toPeriodFrom(null, PeriodType.days()));

            } else {
                DateTime todayStart = new DateTime(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth(), 0, 0, 0);
                DateTime endDate = new DateTime(dateTime, DateTimeZone.getDefault());

                DateTime startDate = new DateTime(endDate.getYear(), endDate.getMonthOfYear(), endDate.getDayOfMonth(), 0, 0, 0);

                // A future start prints the gap from today's midnight to the start's midnight, for
                // example "2 days ".
                return new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Year ", " Years ").appendMonths().appendSuffix(" Month ", " Months ").appendDays().appendSuffix(" day ", " days ").toFormatter().print(new Duration(todayStart, startDate).toPeriodFrom(null, PeriodType.days()));


            }
        }
    }
    /** UPCOMING AND PAST DAY CONDITION END */

    public static DateTime formatNotificationServerDate(String serverDateTime) {
        // Parses the UTC server pattern and then re-expresses the instant in the device's zone, so
        // the fields read back are local time. The "null" text returns the current UTC time
        // without that conversion.
        if (serverDateTime.equalsIgnoreCase("null")) {
            return new DateTime(DateTimeZone.UTC);
        }
        DateTimeZone dtz = DateTimeZone.UTC;
        DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(dtz)
                .parseDateTime(serverDateTime);
        DateTime dt2 = dateTime.toDateTime(DateTimeZone.getDefault());
        return dt2;
    }


    public static String getNotificationDateStripMessage(DateTime dateTime) {

        String getDate = "";
        DateTime currentTime = new DateTime();
        // Compares calendar dates with deviceDate, while the fallback text below reads fields in
        // dateTime's own zone.
        Period period = new Period(deviceDate(dateTime), deviceDate(currentTime), PeriodType.days());
        // Days are calendar dates in the device's zone, taken as absolute, so the same holds for
        // future times.
        int days = Math.abs(period.getDays());
        if (days == 0) {
            getDate = "Today";
            return getDate;
        }
        if (days == 1) {
            getDate = "Yesterday";
            return getDate;
        }

        // Runs the day lookup before getMonthName, so monthList is filled by then. The result
        // looks like "Wed 05, Mar" followed by the year.
        String day = getDayName(dateTime.getDayOfWeek());
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        getDate = (day + " " + date + ", " + getMonthName(dateTime.getMonthOfYear()).substring(0, 3) + " " + year);
        return getDate;

    }
    //Diary
    public static DateTime formatDiaryDatePattern(String diaryDate) {

        // Expects text such as "07 Nov, yyyy 03:15 PM": hh is a 12-hour hour and aa is the AM/PM
        // marker. The English locale lets month abbreviations and markers parse whatever the
        // device locale is, and with no zone set the result is in the default zone.
        DateTime dateTime= DateTimeFormat.forPattern("dd MMM, yyyy hh:mm aa").withLocale(Locale.ENGLISH)
                .parseDateTime(diaryDate);
        return dateTime;
    }

    public static DateTime getFormattedTime(String time) {
        // Parses identically to formatTime: "HH:mm:ss" on the epoch date in UTC.
        DateTime dateTime = DateTimeFormat.forPattern("HH:mm:ss")
                .withZoneUTC()
                .parseDateTime(time);
        return dateTime;
    }

    /** CONVERT FORMATE TIME START */
    public static String converDateFormate(String inputPattern, String outputPattern, String inputDate) {
        Date date = null;
        String str = null;
        // Both formats use the device's default locale, so month or day names in either pattern
        // follow that locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

        try {
            // On a parse failure the stack trace is printed and date stays null, so the later
            // format call fails on the null date.
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        str = outputFormat.format(date);
        return str;
    }
    /** CONVERT FORMATE TIME END */

    public static boolean isInBetweenTime(DateTime outboundDepartureAirportTimeToday, DateTime inboundArrivalAirportTimeToday) {

        // Only the time-of-day fields of the two arguments, read in their own zones, are used.
        // They are placed on today's UTC date, so the check ignores which day those values were
        // on.
        DateTime currentDateTime = new DateTime(DateTimeZone.UTC);
        // Rebuilding now from its fields drops the milliseconds, which puts now at the same second
        // precision as start and end.
        DateTime currentTime = new DateTime(currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth()
                , currentDateTime.getHourOfDay(), currentDateTime.getMinuteOfHour(), currentDateTime.getSecondOfMinute(), DateTimeZone.UTC);

        //For Upcoming
        DateTime start = new DateTime(currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth()
                , outboundDepartureAirportTimeToday.getHourOfDay(), outboundDepartureAirportTimeToday.getMinuteOfHour(), outboundDepartureAirportTimeToday.getSecondOfMinute(), DateTimeZone.UTC);
        DateTime end = new DateTime(currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth()
                ,inboundArrivalAirportTimeToday.getHourOfDay(), inboundArrivalAirportTimeToday.getMinuteOfHour(), inboundArrivalAirportTimeToday.getSecondOfMinute(), DateTimeZone.UTC);

        // the range crosses midnight: before its end it started on the previous day, after
        // that it ends on the next day
        if(end.isBefore(start)){
            if (currentTime.isBefore(end)) {
                start = start.minusDays(1);
            } else {
                end = end.plusDays(1);
            }
        }
        // A Joda interval includes its start and excludes its end. With start 22:00 and end 06:00,
        // a current time of 03:00 moves start back a day and is inside, and so is 23:00 once end
        // moves forward a day. Equal start and end give an empty range and false.
        Interval range = new Interval(start,end);

        if(range.contains(currentTime) ) {
            return true;
        }

        return false;
    }

    public static String getFormattedTimeOnly(DateTime dateTime) {
        // Prints a zero-padded 24-hour "HH:mm" from the value's own zone.
        DecimalFormat format = new DecimalFormat("00");
        String hour = format.format(dateTime.getHourOfDay());
        String minute = format.format(dateTime.getMinuteOfHour());
        return (hour + ":" + minute);
    }

    public static String getFormattedTime(long milliS) {
        // Builds the format "%02d", so each part is padded to at least two digits.
        String format = String.format("%%0%dd", 2);
        long elapsedTime = milliS / 1000;
        String seconds = String.format(format, elapsedTime % 60);
        String minutes = String.format(format, (elapsedTime % 3600) / 60);
        // Hours do not wrap at 24. For example, 3,723,000 ms is 3723 s, which gives "01:02:03",
        // and 100 hours gives "100:00:00".
        String hours = String.format(format, elapsedTime / 3600);
        String time =  hours + ":" + minutes + ":" + seconds;
        return time;
    }

    /**
     * Method to convert a 24-hour value to the 12-hour clock
     */
    public static int getProperHour(int hours) {
        // Hour 0 becomes 12 (12 am), and 13–23 become 1–11. Values outside 0–23 pass through
        // unchanged.
        if (hours == 12 || hours == 0)
            return 12;
        else if (hours > 12 && hours <= 23)
            return hours - 12;
        else
            return hours;
    }

    /**
     * Method to get AM PM in String from Hours
     */
    public static String getAmPm(int hours) {
        // Hours 12 to 23 are "pm" and every other value, including 0 and numbers outside 0 to 23,
        // is "am". Together with getProperHour, 0 reads "12 am" and 12 reads "12 pm".
        if (hours == 12)
            return "pm";
        else if (hours > 12 && hours <= 23)
            return "pm";
        else
            return "am";

    }
    /** DATE FOR DOCUMENT STRIP START */
    public static String getDateForDocumentStrip(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek());
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        // Orders the parts as "<day abbreviation>, <Mon> dd yyyy", so the output looks like "Wed,
        // Mar 05" followed by the year. The day lookup runs first, so the month table is filled.
        return (day + ", " + getMonthName(dateTime.getMonthOfYear()).substring(0, 3) + " " + date + " " + year);
    }
    /** DATE FOR DOCUMENT STRIP END */

    public static String getTimeZoneFormat(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek());
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String year = Integer.toString(dateTime.getYear());

        // Prints "<day abbreviation>, dd <Mon> yyyy", for example "Wed, 05 Mar" followed by the
        // year.
        return (day + ", " + date + " " + getMonthName(dateTime.getMonthOfYear()).substring(0, 3) + " " + year );
    }

    /**  DATE FOR DAY GET START*/
    public static String getDayFromTime(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek());
        // Returns the upper-cased three-letter day, so Wednesday gives "WED".
        return day.toUpperCase();
    }
    /**  DATE FOR DAY GET END*/

    /**  DATE FOR NOTIFICATION START */
    public static String getNotificationMessage(DateTime dateTime1) {

        // Moves the time into the device's zone so the clock fields printed below are local. Every
        // gap is taken as absolute, so future times are labelled in the same way as past ones.
        DateTime dateTime = new DateTime(dateTime1, DateTimeZone.getDefault());

        String getDate = "";

        DateTime currentTime = new DateTime(DateTimeZone.getDefault());

        Period period = new Period(currentTime, dateTime, PeriodType.hours());
        int hours = Math.abs(period.getHours());

        Period period2 = new Period(currentTime, dateTime, PeriodType.days());
        int days = Math.abs(period2.getDays());

        Period minute = new Period(currentTime, dateTime, PeriodType.minutes());
        // Minutes, hours and days are all absolute.
        int minutes = Math.abs(minute.getMinutes());

        // Under five minutes within the same hour gives "Just now", and up to 59 minutes gives
        // "<n> minutes ago". From one to 23 whole hours it gives "<n> hours ago".
        if (hours == 0 && minutes < 5){
            getDate = "Just now";
            return getDate;
        }

        if (hours == 0) {
            getDate = minutes+" minutes ago";
            return getDate;
        }

        if (hours < 24) {
            getDate = hours + " hours ago";
            return getDate;
        }

        // Under seven whole days shows the weekday and 24-hour clock, such as "Wednesday at
        // 14:05". Older times show the full month name, such as "November 07 at 14:05".
        if (days < 7) {
            return getFormattedDateWithFullDay(dateTime);

        } else {
            return getFormattedDateWithFullDate(dateTime);
        }

    }

    private static String getFormattedDateWithFullDate(DateTime dateTime) {
        // Reads monthList with no day lookup first, so the table must already be filled.
        String month = getMonthName(dateTime.getMonthOfYear());
        DecimalFormat format = new DecimalFormat("00");

        String date = format.format(dateTime.getDayOfMonth());
        String hour = format.format(dateTime.getHourOfDay());
        String minute = format.format(dateTime.getMinuteOfHour());

        return (month+ " "+ date + " at "+hour+":"+ minute);
    }

    private static String getFormattedDateWithFullDay(DateTime dateTime) {
        String day = getDayName(dateTime.getDayOfWeek(), true);
        DecimalFormat format = new DecimalFormat("00");

        String hour = format.format(dateTime.getHourOfDay());
        String minute = format.format(dateTime.getMinuteOfHour());
        // The output uses the full weekday name and a zero-padded 24-hour time.
        return (day + " at "+hour+":"+ minute);
    }
    /** YEAR GET START*/
    public static String getYearLast(DateTime dateTimes) {
        String year=Integer.toString(dateTimes.getYear());
        // Keeps the third and fourth characters of the year, so a four-digit year gives its last
        // two digits. A year with fewer than four digits makes substring throw.
        String yearLast= year.substring(2,4);
        return yearLast;
    }
    /** YEAR GET END*/

}
