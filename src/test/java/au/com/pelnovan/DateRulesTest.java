/*
 * Pins down the date helpers and the date rules of the list items: server timestamps parse in UTC,
 * trips split into past and upcoming by their start, date strips and headers follow calendar days,
 * and diary times survive a display round trip. Tests that depend on the current moment fix Joda's
 * clock with setCurrentMillisFixed. They restore the system clock in a finally block, so a failing
 * assertion cannot leave later tests on a frozen clock.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;

/** The date rules the trip list and the diary rest on. */
public class DateRulesTest {

    @Test
    public void serverDatesParseAsUtc() {
        // The string carries no zone, and the assertions show it is read as a UTC wall time, so
        // the hour stays 5 instead of moving by the machine's offset.
        DateTime d = DateHelper.formatServerDate("2026-03-04 05:06:07");
        assertEquals(DateTimeZone.UTC, d.getZone());
        assertEquals(2026, d.getYear());
        assertEquals(5, d.getHourOfDay());
    }

    @Test
    public void aTripIsPastOrUpcomingByItsStartDate() {
        Trip upcoming = new Trip();
        upcoming.setDateTime(new DateTime(DateTimeZone.UTC).plusDays(10));
        Trip past = new Trip();
        past.setDateTime(new DateTime(DateTimeZone.UTC).minusDays(10));
        // setArchiveDays reads the start date set above, so it must come after setDateTime; an
        // upcoming trip leaves the archive text empty while a past one fills it.
        upcoming.setArchiveDays();
        past.setArchiveDays();
        assertEquals("", upcoming.getArchiveDays());
        assertFalse(past.getArchiveDays().isEmpty());
        assertTrue(upcoming.getDuration() != past.getDuration());
    }

    @Test
    public void dateStripsFollowCalendarDates() {
        // Both times are in the default zone: 08:00 minus nine hours is 23:00 of the day before,
        // while minus seven hours is 01:00 of the same day, so the two cases straddle midnight.
        DateTime thisMorning = new DateTime(2026, 3, 4, 8, 0), lastEvening = thisMorning.minusHours(9);
        assertFalse(DateHelper.isOfSameDate(lastEvening, thisMorning));
        assertTrue(DateHelper.isOfSameDate(thisMorning.minusHours(7), thisMorning));
        // With the clock frozen at 08:00, Yesterday and Today depend only on the calendar date,
        // not on when the suite runs.
        DateTimeUtils.setCurrentMillisFixed(thisMorning.getMillis());
        try {
            assertEquals("Yesterday", DateHelper.getNotificationDateStripMessage(lastEvening));
            assertEquals("Yesterday", DateHelper.getHeaderTimeMessage(lastEvening));
            assertEquals("Today", DateHelper.getHeaderTimeMessage(thisMorning.minusHours(7)));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void nowAgainstTodaysTimesAndRanges() {
        // At 23:00 UTC a 09:00 activity of the same date is already past yet must still count as
        // today, and a range that wraps midnight can be checked.
        DateTime evening = new DateTime(2026, 3, 4, 23, 0, DateTimeZone.UTC);
        DateTimeUtils.setCurrentMillisFixed(evening.getMillis());
        try {
            Document voucher = new Document();
            voucher.setDateOfEvent("2026-03-04");
            voucher.setStartTime("09:00:00");
            assertTrue("an activity this morning is today", voucher.checkIsToday());
            voucher.setDateOfEvent("2026-03-03");
            assertFalse(voucher.checkIsToday());
            assertEquals("30 minutes ago", DateHelper.getNotificationMessage(evening.minusMinutes(30)));
            // 22:00 to 02:00 wraps past midnight, so 23:00 is inside it; 08:00 to 18:00 does not
            // hold 23:00.
            assertTrue("22:00 to 02:00 holds 23:00", DateHelper.isInBetweenTime(DateHelper.formatTime("22:00:00"), DateHelper.formatTime("02:00:00")));
            assertFalse(DateHelper.isInBetweenTime(DateHelper.formatTime("08:00:00"), DateHelper.formatTime("18:00:00")));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void aDiaryEntryMadeAfterMidnightKeepsItsTime() {
        DateHelper.initDateHelper(); // as the splash screen does
        Diary diary = new Diary();
        // 00:15 is the hour where a 12-hour clock shows 12 instead of 0, which the expected text
        // checks.
        diary.setDiaryDateTime("2026-03-04 00:15:00");
        assertEquals("12:15 AM", diary.getDiaryTime());
        // the shown date and time parse back to the same moment
        Diary again = new Diary();
        // The shown date and time are joined with a bar and fed back in; hour 0 and minute 15
        // coming out prove 12 AM maps back to midnight, not noon.
        again.setDiaryDateTime(diary.getDiaryDate() + "|" + diary.getDiaryTime());
        assertEquals(0, again.getDiaryDateTimeObject().getHourOfDay());
        assertEquals(15, again.getDiaryDateTimeObject().getMinuteOfHour());
    }
}
