/*
 * Converts between Date values and the text forms the app stores and shows, and computes period
 * bounds, week days and route line codes. It also judges how long the visit in progress has
 * lasted. Every "now" (today, offsets, month lists, visit checks) comes from nowDate, which adds
 * the server offset, so setServerDate shifts all of them together. Each call builds its own
 * non-lenient SimpleDateFormat, so no formatter is shared between threads. Text of unknown shape
 * is read with parseAny, and text that does not read turns into null, "", -1 or the epoch rather
 * than an exception.
 */
package com.jalrolix.dmscore.util;

import android.graphics.Typeface;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app keeps them: "yyyy-MM-dd HH:mm:ss" in the database and requests, "dd/MM/yyyy"
 * on screen. Comparisons answer -1, 0 or 1; week days are indexed Monday = 0 .. Sunday = 6, like
 * the weekday arrays of AppConstants. "Now" follows the server's clock once setServerDate has run.
 */
public class DateUtils {

	public static final String DATE_TIME_FORMAT_SQL = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_SQL = "yyyy-MM-dd";
	public static final String DATE_FORMAT_DISPLAY = "dd/MM/yyyy";
	/** Time stamps of photos and records. */
	public static final String DEFAULT_DATE_TIME_FORMAT = DATE_TIME_FORMAT_SQL;
	public static final String DATE_FORMAT_DEFAULT = DATE_TIME_FORMAT_SQL;
	/** Date and time as shown on screen. */
	public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
	/** The display date pattern. */
	public static final String dateFormat = DATE_FORMAT_DISPLAY;

	/**
	 * Key under which saveLoginTime stores the last login text.
	 */
	private static final String PREF_LOGIN_TIME = GlobalInfo.PREFS_NAME + ".lastLoginTime";
	/** Formats tried, in order, when a caller names none. */
	private static final String[] KNOWN_FORMATS = { DATE_TIME_FORMAT_SQL, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
			DATE_FORMAT_SQL, "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", DATE_FORMAT_DISPLAY, "HH:mm:ss", "HH:mm" };

	/** Server time minus device time, in milliseconds. */
	private static volatile long serverOffset;

	// ---------------------------------------------------------------- basics

	private static SimpleDateFormat sdf(String pattern) {
		// A new formatter for each call, because SimpleDateFormat keeps parse state and is not
		// thread-safe; Locale.US keeps digits the same whatever the device language.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		// Non-lenient parsing rejects impossible dates such as "31/02/2024" instead of rolling
		// them into March.
		f.setLenient(false);
		return f;
	}

	/** The current time, on the server's clock when it is known. */
	public static Date nowDate() {
		// serverOffset is 0 until setServerDate runs, so until then this is the device clock.
		return new Date(System.currentTimeMillis() + serverOffset);
	}

	private static Calendar calendar(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/** Keeps the server's clock: the given "yyyy-MM-dd HH:mm:ss" time is now. */
	public static void setServerDate(String serverDate) {
		Date d = parseAny(serverDate);
		if (d != null) {
			// A server time 90 seconds ahead of the device makes the offset 90000, and nowDate
			// then answers device time plus 90 s; unreadable text leaves the previous offset
			// unchanged.
			serverOffset = d.getTime() - System.currentTimeMillis();
		}
	}

	/** Remembers when the user last logged in (offline logins check it). */
	public static void saveLoginTime(String dateTime) {
		// The value is stored as given, without parsing.
		GlobalInfo.getInstance().getAppPreferences().edit().putString(PREF_LOGIN_TIME, dateTime).apply();
	}

	// ---------------------------------------------------------------- formats

	public static SimpleDateFormat getDateFormat() {
		// A fresh formatter each time, so a caller may change it (its time zone, say) without
		// affecting other calls.
		return sdf(DATE_FORMAT_DISPLAY);
	}

	public static SimpleDateFormat getDisplayDateFormat() {
		// The display-format getters below all give this same "dd/MM/yyyy" formatter.
		return getDateFormat();
	}

	public static SimpleDateFormat getDefaultDateFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getSecondaryDateFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getInputDateFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getShortDateFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getDisplayFormat() {
		return getDateFormat();
	}

	public static SimpleDateFormat getFormat() {
		return getDateFormat();
	}

	/** Time of day, "HH:mm". */
	public static SimpleDateFormat getTimeFormat() {
		return sdf("HH:mm");
	}

	public static SimpleDateFormat getSqlDateFormat() {
		return sdf(DATE_FORMAT_SQL);
	}

	/** Key format of plans stored by day: the display form that TrainingPlan.getDate gives. */
	public static SimpleDateFormat getDateKeyFormat() {
		return getDisplayDateFormat();
	}

	public static Typeface getDefaultTypeface() {
		return Typeface.DEFAULT;
	}

	// ---------------------------------------------------------------- now as text

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDateTime() {
		return format(nowDate(), DATE_TIME_FORMAT_SQL);
	}

	public static String now() {
		return getCurrentDateTime();
	}

	public static String getNowString() {
		return getCurrentDateTime();
	}

	public static String nowString() {
		return getCurrentDateTime();
	}

	public static String getNowDateTime() {
		return getCurrentDateTime();
	}

	public static String getCurrentDateTimeString() {
		return getCurrentDateTime();
	}

	public static String getCurrentTime() {
		return getCurrentDateTime();
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDateTimeSql() {
		return format(nowDate(), DATE_FORMAT_SQL);
	}

	public static String getTodayString() {
		return getCurrentDateTimeSql();
	}

	public static String getTodayKey() {
		// The same text as getCurrentDate, since the key format is the display format.
		return format(nowDate(), getDateKeyFormat().toPattern());
	}

	/** Today as shown on screen, "dd/MM/yyyy". */
	public static String getCurrentDate() {
		return format(nowDate(), DATE_FORMAT_DISPLAY);
	}

	public static String getToday() {
		return getCurrentDate();
	}

	public static String getCurrentDateString() {
		return getCurrentDate();
	}

	/** Now in the given pattern. */
	public static String getCurrentDate(String pattern) {
		return format(nowDate(), pattern);
	}

	public static String getCurrentDateTime(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String formatNow(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String formatCurrentDate(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String getCurrentDateString(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String getNow(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String formatToday(String pattern) {
		return getCurrentDate(pattern);
	}

	public static String getToday(String pattern) {
		return getCurrentDate(pattern);
	}

	/** Now cut to the precision of the pattern, e.g. "yyyy-MM-dd" gives today at midnight. */
	public static Date getNowDate(String pattern) {
		// Formatting and then parsing cuts away what the pattern lacks; for example, "yyyy-MM"
		// gives the first of this month at midnight.
		return parseDate(getCurrentDate(pattern), pattern);
	}

	// ---------------------------------------------------------------- formatting and parsing

	/** The date in the pattern; "" for null. */
	public static String format(Date date, String pattern) {
		// Null gives "" rather than throwing; an invalid pattern still throws from the formatter.
		return date == null ? "" : sdf(pattern).format(date);
	}

	/** Now as "yyyyMMddHHmmss" (a date given is used instead): a file-name stamp. */
	public static String format(Date date) {
		// For example, 5 March 2024 at 14:30:00 gives "20240305143000".
		return format(date == null ? nowDate() : date, "yyyyMMddHHmmss");
	}

	public static String formatDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String formatDateWithPattern(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String convertDateToString(Date date, String pattern) {
		return format(date, pattern);
	}

	/** The date as shown on screen. */
	public static String formatDate(Date date) {
		return format(date, DATE_FORMAT_DISPLAY);
	}

	/** Parses the whole text in the pattern; null when it does not parse. */
	public static Date parseDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed; only a ParseException turns into null, so an invalid
			// pattern throws IllegalArgumentException instead.
			return sdf(pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date parse(String text, String pattern) {
		return parseDate(text, pattern);
	}

	public static Date parseDateTime(String text, String pattern) {
		return parseDate(text, pattern);
	}

	/** Parses text in the first of the app's formats that reads all of it (longest first). */
	public static Date parseAny(String text) {
		// Blank text answers null without trying any format.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		for (String f : KNOWN_FORMATS) {
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			String t = text.trim();
			// The ParsePosition form returns null instead of throwing, and the index check rejects
			// a partial read. "2024-03-05 14:30:15" fails "yyyy-MM-dd HH:mm" because that read
			// stops at 16 of 19 characters, while the first format reads all of it.
			Date d = sdf(f).parse(t, pos);
			if (d != null && pos.getIndex() == t.length()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Rewrites a date from one pattern to another; "" for empty text, the text itself when it
	 * does not read in the from pattern.
	 */
	public static String convertDateFormat(String text, String fromPattern, String toPattern) {
		if (text == null || text.trim().length() == 0) {
			// Blank text gives "" rather than the blanks.
			return "";
		}
		Date d = parseDate(text, fromPattern);
		if (d == null) {
			// a database value may carry more than the pattern (a time after the date)
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			d = sdf(fromPattern).parse(text.trim(), pos);
		}
		// Text that reads in neither way comes back unchanged; for example, "abc" gives "abc".
		return d == null ? text : format(d, toPattern);
	}

	public static String convertFormat(String text, String fromPattern, String toPattern) {
		return convertDateFormat(text, fromPattern, toPattern);
	}

	public static String convert(String text, String fromPattern, String toPattern) {
		return convertDateFormat(text, fromPattern, toPattern);
	}

	public static String convertDate(String text, String fromPattern, String toPattern) {
		return convertDateFormat(text, fromPattern, toPattern);
	}

	public static String formatDate(String text, String fromPattern, String toPattern) {
		return convertDateFormat(text, fromPattern, toPattern);
	}

	/** A database date (any of the app's formats) as shown on screen, "dd/MM/yyyy". */
	public static String convertDateFormat(String text) {
		Date d = parseAny(text);
		// "2024-03-05 14:30:00" gives "05/03/2024"; null gives "", and unreadable text is returned
		// as it is.
		return d == null ? (text == null ? "" : text) : format(d, DATE_FORMAT_DISPLAY);
	}

	public static String convertDate(String text) {
		return convertDateFormat(text);
	}

	public static String toDisplayDate(String text) {
		return convertDateFormat(text);
	}

	public static String formatDate(String text) {
		return convertDateFormat(text);
	}

	/** A database date and time as shown on screen, "dd/MM/yyyy HH:mm". */
	public static String convertDateTime(String text) {
		Date d = parseAny(text);
		// "2024-03-05 14:30:00" gives "05/03/2024 14:30".
		return d == null ? (text == null ? "" : text) : format(d, DATE_TIME_FORMAT);
	}

	/** A "dd/MM/yyyy" date in milliseconds; -1 when it does not read. */
	public static long toMillis(String displayDate) {
		Date d = parseDate(displayDate, DATE_FORMAT_DISPLAY);
		// "05/03/2024" gives midnight of that day in the device's time zone.
		return d == null ? -1 : d.getTime();
	}

	/** A screen date ("dd/MM/yyyy") and time ("HH:mm") as "yyyy-MM-dd HH:mm:ss"; "" when the date is missing. */
	public static String combineDateTime(String dateText, String timeText) {
		Date d = parseDate(dateText, DATE_FORMAT_DISPLAY);
		if (d == null) {
			return "";
		}
		// A blank time means midnight.
		String time = timeText == null || timeText.trim().length() == 0 ? "00:00" : timeText.trim();
		// The date is rewritten in SQL form so that date and time read as one text; "05/03/2024"
		// and "14:30" give "2024-03-05 14:30:00".
		Date dt = parseDate(format(d, DATE_FORMAT_SQL) + " " + time, "yyyy-MM-dd HH:mm");
		// A time that does not read is dropped and the date is kept at midnight; "25:99" gives
		// "2024-03-05 00:00:00".
		return dt == null ? format(d, DATE_TIME_FORMAT_SQL) : format(dt, DATE_TIME_FORMAT_SQL);
	}

	public static String toDateTimeString(String dateText, String timeText) {
		return combineDateTime(dateText, timeText);
	}

	public static String buildDateTime(String dateText, String timeText) {
		return combineDateTime(dateText, timeText);
	}

	public static String addDuration(String dateText, String timeText) {
		return combineDateTime(dateText, timeText);
	}

	// ---------------------------------------------------------------- day arithmetic

	/** The date at midnight. */
	public static Date truncateTime(Date date) {
		// Uses the device's default time zone, as every Calendar in this class does.
		Calendar c = calendar(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date normalizeDate(Date date) {
		return truncateTime(date);
	}

	public static Date startOfDay(Date date) {
		return truncateTime(date);
	}

	public static Date removeTime(Date date) {
		return truncateTime(date);
	}

	public static Date getStartOfDay(Date date) {
		return truncateTime(date);
	}

	public static Date normalize(Date date) {
		return truncateTime(date);
	}

	public static Date getDateOnly(Date date) {
		return truncateTime(date);
	}

	public static Date truncateToDay(Date date) {
		return truncateTime(date);
	}

	public static Date trimTime(Date date) {
		return truncateTime(date);
	}

	public static Date toSystemDate(Date date) {
		return truncateTime(date);
	}

	/** Today plus days, at midnight. */
	public static Date getOffsetDate(int days) {
		// Midnight is taken first, so the result is always a day boundary; negative days go back,
		// so -1 is yesterday at midnight.
		Calendar c = calendar(truncateTime(nowDate()));
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	public static Date getDateByOffset(int days) {
		return getOffsetDate(days);
	}

	public static Date addDays(int days) {
		return getOffsetDate(days);
	}

	public static Date getDateOffset(int days) {
		return getOffsetDate(days);
	}

	/** Today plus days, in the pattern. */
	public static String getDateOffset(String pattern, int days) {
		return format(getOffsetDate(days), pattern);
	}

	public static String getDateWithDayOffset(String pattern, int days) {
		return getDateOffset(pattern, days);
	}

	public static String formatDaysFromToday(String pattern, int days) {
		return getDateOffset(pattern, days);
	}

	/** The date plus days, in the pattern. */
	public static String getDateOffset(String pattern, Date date, int days) {
		// Unlike the overload above, this keeps the time of the given date.
		Calendar c = calendar(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(c.getTime(), pattern);
	}

	public static String addDays(String pattern, Date date, int days) {
		return getDateOffset(pattern, date, days);
	}

	/** Whole days from one date to another, by calendar day. */
	public static int daysBetween(Date from, Date to) {
		// Both ends are cut to midnight and the difference is rounded, not truncated, so a day
		// shortened or lengthened by a daylight-saving change still counts as one: 23 hours is
		// 0.96, rounded to 1. The result is negative when to comes before from.
		long ms = truncateTime(to).getTime() - truncateTime(from).getTime();
		return (int) Math.round(ms / 86400000.0);
	}

	private static long secondsBetween(String start, String end) {
		Date s = parseAny(start);
		Date e = parseAny(end);
		// An unreadable start or end gives 0 rather than an error.
		if (s == null || e == null) {
			return 0;
		}
		// Integer division cuts toward zero, for negative spans as well.
		return (e.getTime() - s.getTime()) / 1000;
	}

	/** Whole minutes from start to end (database date times, or times of day "HH:mm"). */
	public static long getTimeDiff(String start, String end) {
		// "08:00" to "09:15" reads both as times on 1 January 1970, which gives 4500 s and so 75
		// minutes.
		return secondsBetween(start, end) / 60;
	}

	public static long getDaysBetween(String start, String end) {
		return getTimeDiff(start, end);
	}

	/** The seconds left over after getTimeDiff's whole minutes. */
	public static long getTimeDiffRemainder(String start, String end) {
		// 150 s gives 30 here and 2 from getTimeDiff; both carry the sign of the span.
		return secondsBetween(start, end) % 60;
	}

	public static long getMinutesBetween(String start, String end) {
		return getTimeDiffRemainder(start, end);
	}

	// ---------------------------------------------------------------- comparing

	private static int sign(long v) {
		return v < 0 ? -1 : (v > 0 ? 1 : 0);
	}

	/** -1, 0 or 1; a missing date (text that did not read) comes before any date. */
	public static int compareDate(Date a, Date b) {
		if (a == null || b == null) {
			// Two nulls are equal, and a single null is the smaller.
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		// Only the sign of the difference is kept, so callers compare the result with 0.
		return sign(a.getTime() - b.getTime());
	}

	public static int compareDates(Date a, Date b) {
		return compareDate(a, b);
	}

	/** Compares two dates written in the pattern: -1, 0 or 1; text that does not read counts as 0 (1970). */
	public static int compareDate(String a, String b, String pattern) {
		Date da = parseDate(a, pattern);
		Date db = parseDate(b, pattern);
		// Unlike compareDate(Date, Date), where a null is smaller than every date, unreadable text
		// here becomes the epoch, so it sorts after any date before 1970.
		if (da == null) {
			da = new Date(0);
		}
		if (db == null) {
			db = new Date(0);
		}
		return compareDate(da, db);
	}

	public static int compareDates(String a, String b, String pattern) {
		return compareDate(a, b, pattern);
	}

	public static int compareDatesWithFormat(String a, String b, String pattern) {
		return compareDate(a, b, pattern);
	}

	public static int compareDatesByFormat(String a, String b, String pattern) {
		return compareDate(a, b, pattern);
	}

	public static int compare(String a, String b, String pattern) {
		return compareDate(a, b, pattern);
	}

	public static int compareWithDate(String a, String b, String pattern) {
		return compareDate(a, b, pattern);
	}

	/** Compares two dates written in any of the app's formats. */
	public static int compareDate(String a, String b) {
		Date da = parseAny(a);
		Date db = parseAny(b);
		// The same epoch rule for unreadable text as in the overload with a pattern.
		return compareDate(da == null ? new Date(0) : da, db == null ? new Date(0) : db);
	}

	public static int compareDates(String a, String b) {
		return compareDate(a, b);
	}

	public static int compareSqlDate(String a, String b) {
		return compareDate(a, b);
	}

	public static int compareDateTime(String a, String b) {
		return compareDate(a, b);
	}

	/** Compares the days of two dates written in any of the app's formats (times are ignored). */
	public static int compareDateStrings(String a, String b) {
		Date da = parseAny(a);
		Date db = parseAny(b);
		// "2024-03-05 23:59:00" and "05/03/2024" compare as 0.
		return compareDate(truncateTime(da == null ? new Date(0) : da), truncateTime(db == null ? new Date(0) : db));
	}

	/** Compares a date written in the pattern with now cut to the same pattern. */
	public static int compareWithToday(String date, String pattern) {
		// a date written in another of the app's formats (a remind date "dd/MM/yyyy HH:mm:ss") is cut to the pattern
		Date other = parseDate(date, pattern) == null ? parseAny(date) : null;
		// With pattern "dd/MM/yyyy", "2024-03-05 09:00:00" does not read in the pattern; parseAny
		// reads it, and it is compared as "05/03/2024" with today's text in the same pattern.
		return compareDate(other == null ? date : formatDate(other, pattern), getCurrentDate(pattern), pattern);
	}

	public static int compareToToday(String date, String pattern) {
		return compareWithToday(date, pattern);
	}

	public static int compareDateWithPattern(String date, String pattern) {
		return compareWithToday(date, pattern);
	}

	/** Compares the day of a date in any of the app's formats with today. */
	public static int compareWithToday(String date) {
		// Today comes from getCurrentDateTime, so it follows the server clock like every other
		// "now".
		return compareDateStrings(date, getCurrentDateTime());
	}

	/**
	 * A date picked as day and month text and a year is accepted when it lies from today plus
	 * offset days up to today, e.g. offset -2 allows the last three days.
	 */
	public static boolean isValidDate(String day, String month, int year, int offset) {
		// Day and month are joined as text, so "5" and "3" read as well as "05" and "03"; an
		// impossible date such as 31/02 fails the non-lenient parse and answers false.
		Date d = parseDate(day + "/" + month + "/" + year, DATE_FORMAT_DISPLAY);
		if (d == null) {
			return false;
		}
		// Both bounds are inclusive and at midnight, as is the picked date, so offset 0 allows
		// only today and any positive offset allows no day.
		return compareDate(d, getOffsetDate(offset)) >= 0 && compareDate(d, truncateTime(nowDate())) <= 0;
	}

	public static boolean isDateInRange(String day, String month, int year, int offset) {
		return isValidDate(day, month, year, offset);
	}

	/** A due date picked as day and month text and a year: on or after today plus offset days. */
	public static boolean checkDateRange(String day, String month, int year, int offset) {
		Date d = parseDate(day + "/" + month + "/" + year, DATE_FORMAT_DISPLAY);
		// There is no upper bound: offset 1 rejects today and accepts tomorrow onwards.
		return d != null && compareDate(d, getOffsetDate(offset)) >= 0;
	}

	// ---------------------------------------------------------------- calendar fields

	/** The month, 0 (January) to 11. */
	public static int getMonth(Date date) {
		return calendar(date).get(Calendar.MONTH);
	}

	public static int monthIndex(Date date) {
		return getMonth(date);
	}

	public static int getYear(Date date) {
		return calendar(date).get(Calendar.YEAR);
	}

	public static int year(Date date) {
		return getYear(date);
	}

	public static int getDayOfMonth(Date date) {
		return calendar(date).get(Calendar.DAY_OF_MONTH);
	}

	public static int getDay(Date date) {
		return getDayOfMonth(date);
	}

	public static int dayOfMonth(Date date) {
		return getDayOfMonth(date);
	}

	/** The quarter, 1 to 4. */
	public static int getQuarter(Date date) {
		// August (7) gives 7 / 3 + 1 = 3.
		return getMonth(date) / 3 + 1;
	}

	public static int quarter(Date date) {
		return getQuarter(date);
	}

	/** The week of the year, weeks starting on Monday. */
	public static int getWeekOfYear(Date date) {
		Calendar c = calendar(date);
		// Only the first weekday is set; how many days the first week needs still comes from the
		// device locale.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	public static int weekOfYear(Date date) {
		return getWeekOfYear(date);
	}

	public static int getWeek(Date date) {
		return getWeekOfYear(date);
	}

	public static int getWeekOfMonth(Date date) {
		Calendar c = calendar(date);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c.get(Calendar.WEEK_OF_MONTH);
	}

	/** A field of now; the month counts from 1. */
	public static int getCurrentField(int field) {
		int v = calendar(nowDate()).get(field);
		// Calendar.MONTH counts from 0, so March gives 3 here but 2 from getCalendarField.
		return field == Calendar.MONTH ? v + 1 : v;
	}

	public static int getDatePart(int field) {
		return getCurrentField(field);
	}

	public static int getCalendarField(int field) {
		return calendar(nowDate()).get(field);
	}

	/** The day's place in its sales cycle (the month), counted from 0. */
	public static int getDayOfCycle() {
		// The 5th gives 4.
		return getDayOfMonth(nowDate()) - 1;
	}

	/** The first and last day ("yyyy-MM-dd") of the cycle "yyyyMM". */
	public static String[] getCycleDateRange(String cycleId) {
		// A cycle that does not read falls back to the current month; "202402" gives "2024-02-01"
		// and "2024-02-29".
		Date d = parseDate(cycleId, "yyyyMM");
		if (d == null) {
			d = nowDate();
		}
		return new String[] { getFirstDayOfMonth(DATE_FORMAT_SQL, d, 0), getLastDayOfMonth(DATE_FORMAT_SQL, d, 0) };
	}

	/** The current month and the two before it, oldest first, each as { month (1-12), year }. */
	public static ArrayList<String[]> getMonthList() {
		ArrayList<String[]> list = new ArrayList<>();
		Calendar c = calendar(nowDate());
		// Each step lands on the first of a month and years roll over; in January 2024 the list is
		// 11/2023, 12/2023, 1/2024.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -2);
		for (int i = 0; i < 3; i++) {
			list.add(new String[] { String.valueOf(c.get(Calendar.MONTH) + 1), String.valueOf(c.get(Calendar.YEAR)) });
			c.add(Calendar.MONTH, 1);
		}
		return list;
	}

	public static ArrayList<String[]> getListMonth() {
		return getMonthList();
	}

	// ---------------------------------------------------------------- period bounds

	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = calendar(truncateTime(date));
		// The date is cut to midnight first, so the result is the 1st at 00:00.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** The first day of a month (0 = January) of a year. */
	public static Date getFirstDayOfMonth(int month, int year) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time; because Calendar is lenient by default, a month outside 0..11
		// rolls into another year, so 12 gives January of year + 1.
		c.clear();
		c.set(year, month, 1);
		return c.getTime();
	}

	/** The first day of the date's month moved by offset months, in the pattern. */
	public static String getFirstDayOfMonth(String pattern, Date date, int offset) {
		// Starting from the 1st keeps the day at 1 whatever the offset.
		Calendar c = calendar(getFirstDayOfMonth(date));
		c.add(Calendar.MONTH, offset);
		return format(c.getTime(), pattern);
	}

	/** The last day of the date's month moved by offset months, in the pattern. */
	public static String getLastDayOfMonth(String pattern, Date date, int offset) {
		Calendar c = calendar(getFirstDayOfMonth(date));
		c.add(Calendar.MONTH, offset);
		// The day is set after the month move, so the real length of the target month is used: 31
		// January with offset 1 goes to 1 February, then to 29 February in 2024.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c.getTime(), pattern);
	}

	private static Calendar mondayOf(Date date) {
		Calendar c = calendar(truncateTime(date));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 modulo 7 maps Monday to 0
		// and Sunday to 6, so a Sunday steps 6 days back to its Monday.
		int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -dow);
		return c;
	}

	/** The Monday of the date's week moved by offset weeks, in the pattern. */
	public static String getFirstDayOfWeek(String pattern, Date date, int offset) {
		Calendar c = mondayOf(date);
		// The Monday is found first and then whole weeks are added; -1 gives the previous week's
		// Monday.
		c.add(Calendar.DAY_OF_MONTH, 7 * offset);
		return format(c.getTime(), pattern);
	}

	/** The Sunday of the date's week, in the pattern. */
	public static String getLastDayOfWeek(String pattern, Date date) {
		Calendar c = mondayOf(date);
		// Six days after the Monday.
		c.add(Calendar.DAY_OF_MONTH, 6);
		return format(c.getTime(), pattern);
	}

	private static Calendar quarterStart(Date date) {
		Calendar c = calendar(getFirstDayOfMonth(date));
		// Month / 3 * 3 is the quarter's first month: May (4) gives 3, April. The day is already
		// the 1st, so the month change cannot clamp.
		c.set(Calendar.MONTH, getMonth(date) / 3 * 3);
		return c;
	}

	/** The first day of the date's quarter moved by offset quarters, in the pattern. */
	public static String getFirstDayOfQuarter(String pattern, Date date, int offset) {
		Calendar c = quarterStart(date);
		c.add(Calendar.MONTH, 3 * offset);
		return format(c.getTime(), pattern);
	}

	public static String getLastDayOfQuarter(String pattern, Date date) {
		Calendar c = quarterStart(date);
		c.add(Calendar.MONTH, 2);
		// Two months on from the quarter's first month, then that month's last day; the second
		// quarter ends on 30 June.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c.getTime(), pattern);
	}

	/** January 1st of the date's year moved by offset years, in the pattern. */
	public static String getFirstDayOfYear(String pattern, Date date, int offset) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() leaves the time at midnight.
		c.set(getYear(date) + offset, Calendar.JANUARY, 1);
		return format(c.getTime(), pattern);
	}

	public static String getLastDayOfYear(String pattern, Date date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(getYear(date), Calendar.DECEMBER, 31);
		return format(c.getTime(), pattern);
	}

	// ---------------------------------------------------------------- week days and route lines

	/** Today's index, Monday = 0 .. Sunday = 6. */
	public static int getTodayIndex() {
		return weekdayIndex(nowDate());
	}

	public static int getCurrentDayIndex() {
		return getTodayIndex();
	}

	public static int getWeekdayIndex() {
		return getTodayIndex();
	}

	public static int getCurrentDayOfWeek() {
		return getTodayIndex();
	}

	private static int weekdayIndex(Date date) {
		// The same mapping as mondayOf: Monday 0 through Sunday 6.
		return (calendar(date).get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/** The route line code of a day ("T2" .. "T7", "CN"). */
	private static String lineCode(Date date) {
		return AppConstants.getShortWeekdayLabels()[weekdayIndex(date)];
	}

	/** The line code of a date written in the pattern, e.g. a Monday as "T2"; "" when it does not read. */
	public static String getWeekdayName(String date, String pattern) {
		Date d = parseDate(date, pattern);
		// "05/03/2024" with "dd/MM/yyyy" is a Tuesday, index 1, so it gives "T3".
		return d == null ? "" : lineCode(d);
	}

	/** The line code of the date's week day. */
	public static String getDayOfCycle(Date date) {
		return date == null ? "" : lineCode(date);
	}

	/** The date's week day as shown on screen (AppConstants' names). */
	public static String getDayName(Date date) {
		return AppConstants.getWeekdayNamesWithAll()[weekdayIndex(date)];
	}

	public static String getDayOfWeek(Date date) {
		return getDayName(date);
	}

	/**
	 * The route line code of a week day name of AppConstants.getWeekdayNamesWithAll(), e.g.
	 * Monday as "T2"; the "all" entry and unknown names give "".
	 */
	public static String getLineLabel(String weekdayName) {
		String[] names = AppConstants.getWeekdayNamesWithAll();
		String[] codes = AppConstants.getShortWeekdayLabels();
		// Walks names and codes in step and stops at the shorter array, so a name matches the code
		// at the same index.
		for (int i = 0; i < names.length && i < codes.length; i++) {
			if (names[i] != null && names[i].equals(weekdayName)) {
				return codes[i];
			}
		}
		// Text that already is a code is returned as it is; "CN" gives "CN".
		for (String code : codes) {
			if (code.equals(weekdayName)) {
				return code;
			}
		}
		return "";
	}

	public static String getRouteLine(String weekdayName) {
		return getLineLabel(weekdayName);
	}

	public static String formatLineCode(String weekdayName) {
		return getLineLabel(weekdayName);
	}

	public static String getLineParam(String weekdayName) {
		return getLineLabel(weekdayName);
	}

	public static String toLineParam(String weekdayName) {
		return getLineLabel(weekdayName);
	}

	public static String toWeekdayCode(String weekdayName) {
		return getLineLabel(weekdayName);
	}

	public static String getLineName(String day) {
		return getLineLabel(day);
	}

	// ---------------------------------------------------------------- visits

	/**
	 * Text of a visit's length from its start to end (database date times), "m:ss", e.g. 15
	 * minutes 30 seconds as "15:30".
	 */
	public static String formatVisitDuration(String startTime, String endTime) {
		// Negative spans and unreadable times give "0:00", and minutes are not capped at 59, so
		// 3725 s gives "62:05".
		long s = Math.max(0, secondsBetween(startTime, endTime));
		return (s / 60) + ":" + String.format(Locale.US, "%02d", s % 60);
	}

	public static String formatVisitTime(String startTime, String endTime) {
		return formatVisitDuration(startTime, endTime);
	}

	public static String formatTimeRange(String startTime, String endTime) {
		return formatVisitDuration(startTime, endTime);
	}

	public static String formatElapsed(String startTime, String endTime) {
		return formatVisitDuration(startTime, endTime);
	}

	// ---------------------------------------------------------------- the visit in progress

	/** Start time of the visit in progress when it is the visit of customer, else null. */
	private static String visitStartTime(Customer customer) {
		ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
		// The current action comes from GlobalInfo's profile, and customers are matched by
		// customerId only.
		if (action == null || customer == null || action.customer == null
				|| action.customer.customerId != customer.customerId) {
			return null;
		}
		return action.startTime;
	}

	/**
	 * Whether the visit of customer may end now: 0 yes, 1 shorter than the shortest visit
	 * (GlobalInfo.getMinVisitTime, seconds), 2 longer than the longest (getMaxVisitTime, minutes).
	 */
	public static int checkVisitTimeAllowed(Customer customer) {
		String start = visitStartTime(customer);
		// With no visit in progress for this customer, nothing limits ending it.
		if (start == null) {
			return 0;
		}
		// Measured on the server-adjusted clock; an unreadable start reads as 0 seconds, so any
		// positive minimum answers 1.
		long seconds = secondsBetween(start, now());
		long min = GlobalInfo.getInstance().getMinVisitTime();
		long max = GlobalInfo.getInstance().getMaxVisitTime();
		// A limit of 0 or less is off; with a minimum of 120 and 90 s gone, the answer is 1.
		if (min > 0 && seconds < min) {
			return 1;
		}
		// The maximum is in minutes, so with 60, anything over 3600 s answers 2.
		if (max > 0 && seconds > max * 60) {
			return 2;
		}
		return 0;
	}

	public static int checkVisitState(Customer customer) {
		return checkVisitTimeAllowed(customer);
	}

	public static int getVisitTimeStatus(Customer customer) {
		return checkVisitTimeAllowed(customer);
	}

	public static int checkEndVisitTime(Customer customer) {
		return checkVisitTimeAllowed(customer);
	}

	/** The time the visit of customer ends if it is ended now. */
	public static String getVisitEndTime(Customer customer) {
		// The current server-adjusted time in SQL form, whichever customer is passed.
		return now();
	}

	public static String getVisitTime(Customer customer) {
		return getVisitEndTime(customer);
	}

	public static String getEndVisitTime(Customer customer) {
		return getVisitEndTime(customer);
	}

	public static String getVisitTimeText(Customer customer) {
		return getVisitEndTime(customer);
	}

	public static String getCustomerVisitTime(Customer customer) {
		return getVisitEndTime(customer);
	}

	public static String getVisitDate(Customer customer) {
		return getVisitEndTime(customer);
	}

	/** How long the visit of customer has lasted (m:ss). */
	public static String getVisitDurationText(Customer customer) {
		String start = visitStartTime(customer);
		// "" when no visit of this customer is in progress.
		return start == null ? "" : formatVisitDuration(start, now());
	}
}
