/*
 * Checks DateUtils' conversions between the database formats and the dd/MM/yyyy screen format. It
 * also covers its date comparisons, the period bounds used by reports, visit durations, and the
 * delivery date built from screen fields. Each test feeds in fixed strings and checks the traced
 * result.
 */
package com.jalrolix.dmscore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/** Dates between the database format and the screen format, in the patterns the code passes. */
public class DateUtilsTest {

    @Test
    public void screenDateRoundTripsThroughTheDatabaseFormat() {
        // Customer: convertDateFormat(birthday, "dd/MM/yyyy", "yyyy-MM-dd") and back
        String db = DateUtils.convertDateFormat("05/03/2026", "dd/MM/yyyy", "yyyy-MM-dd");
        assertEquals("2026-03-05", db);
        assertEquals("05/03/2026", DateUtils.convertDateFormat(db, "yyyy-MM-dd", "dd/MM/yyyy"));
        // a database value with its time still converts to the day (FollowProblemRowView)
        assertEquals("05/03/2026", DateUtils.convertDate("2026-03-05 14:20:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        assertEquals("", DateUtils.convertDateFormat("", "dd/MM/yyyy", "yyyy-MM-dd"));
        // An impossible day comes back unchanged instead of rolling into March, so parsing is
        // strict and a failed parse returns the input as it was.
        assertEquals("31/02/2026", DateUtils.convertDateFormat("31/02/2026", "dd/MM/yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void formatAndParseAreInverse() {
        Date d = DateUtils.parseDate("2026-12-13 08:05:09", DateUtils.DATE_TIME_FORMAT_SQL);
        assertEquals("2026-12-13 08:05:09", DateUtils.formatDate(d, DateUtils.DATE_TIME_FORMAT_SQL));
        assertEquals("13/12/2026", DateUtils.formatDate(d));
        // A string in the wrong pattern parses to null.
        assertNull(DateUtils.parseDate("13/12/2026", "yyyy-MM-dd"));
        assertEquals("13/12/2026", DateUtils.convertDateFormat("2026-12-13 08:05:09"));
    }

    @Test
    public void comparisonsAnswerMinusOneZeroOrOne() {
        assertEquals(1, DateUtils.compareDates("2026-02-01", "2026-01-31"));
        assertEquals(0, DateUtils.compareDate("2026-01", "2026-01", "yyyy-MM"));
        assertEquals(-1, DateUtils.compareDate("01/01/2026", "02/01/2026", "dd/MM/yyyy"));
        // compareDateStrings looks only at the day, so two times on the same day compare equal.
        assertEquals(0, DateUtils.compareDateStrings("2026-01-31 23:59:00", "2026-01-31 00:00:01"));
    }

    @Test
    public void periodBoundsOfKpiReports() {
        Date d = DateUtils.parseDate("2026-02-18", "yyyy-MM-dd");
        assertEquals("2026-02-01", DateUtils.getFirstDayOfMonth("yyyy-MM-dd", d, 0));
        assertEquals("2026-03-01", DateUtils.getFirstDayOfMonth("yyyy-MM-dd", d, 1));
        assertEquals("2026-02-28", DateUtils.getLastDayOfMonth("yyyy-MM-dd", d, 0));
        // The 18th is a Wednesday, so its week runs from Monday the 16th to Sunday the 22nd.
        assertEquals("2026-02-16", DateUtils.getFirstDayOfWeek("yyyy-MM-dd", d, 0));
        assertEquals("2026-02-22", DateUtils.getLastDayOfWeek("yyyy-MM-dd", d));
        assertEquals("2026-01-01", DateUtils.getFirstDayOfQuarter("yyyy-MM-dd", d, 0));
        assertEquals("2026-03-31", DateUtils.getLastDayOfQuarter("yyyy-MM-dd", d));
        // getMonth counts from zero, so February is 1, while getQuarter counts from one, so
        // February is in quarter 1.
        assertEquals(1, DateUtils.getMonth(d));
        assertEquals(1, DateUtils.getQuarter(d));
        // A yyyyMM cycle code covers its month from the first to the last day.
        assertArrayEquals(new String[] { "2026-02-01", "2026-02-28" }, DateUtils.getCycleDateRange("202602"));
    }

    @Test
    public void visitLengthInMinutesAndSeconds() {
        // 08:00:00 to 08:15:30 is 15 whole minutes with 30 seconds left over, shown as 15:30.
        assertEquals(15, DateUtils.getTimeDiff("2026-01-01 08:00:00", "2026-01-01 08:15:30"));
        assertEquals(30, DateUtils.getTimeDiffRemainder("2026-01-01 08:00:00", "2026-01-01 08:15:30"));
        assertEquals("15:30", DateUtils.formatVisitDuration("2026-01-01 08:00:00", "2026-01-01 08:15:30"));
    }

    @Test
    public void screenDateAndTimeMakeTheDeliveryDate() {
        // The screen date and an HH:mm time become the SQL form with zero seconds; an empty date
        // gives an empty result.
        assertEquals("2026-12-14 09:30:00", DateUtils.combineDateTime("14/12/2026", "09:30"));
        assertEquals("", DateUtils.combineDateTime("", "09:30"));
    }
}
