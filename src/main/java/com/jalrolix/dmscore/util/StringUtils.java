/*
 * Static helpers used across the app, most of them thin aliases of a few core methods. getString
 * reads resources through GlobalInfo's application context, and decimalFormat builds every number
 * formatter with US symbols and half-up rounding. round and calculatePercent do their arithmetic
 * in BigDecimal. normalizeText and escapeWildcards prepare LIKE search terms, and digest backs the
 * MD5 and SHA-256 helpers. The only shared state is the SecureRandom; number and date formatters
 * are built new on each call rather than shared.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: the app's string resources, empty checks, number, money and percent formatting
 * (',' groups thousands and '.' marks decimals unless a caller passes its own separators),
 * search-text normalising, hashing and small SQL text pieces.
 */
public class StringUtils {

	/** Date format used when a caller passes an empty format. */
	public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
	/**
	 * Keeps up to two decimals, rounded half up, and drops zeros after the point, e.g. 2.50 as
	 * "2.5" and 3.0 as "3".
	 */
	private static final String NUMBER_PATTERN = "#,##0.##";
	private static final String LONG_PATTERN = "#,##0";
	/**
	 * One generator, shared by randomString.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	// ---------------------------------------------------------------- resources

	private static Context context() {
		// This is null before GlobalInfo has an application context. The resource helpers check
		// for that, and getSimSerial catches it.
		return GlobalInfo.getInstance().getAppContext();
	}

	/** The app's string resource in the current language; "" without an application. */
	public static String getString(int id) {
		Context c = context();
		// A missing id still throws from the context's resources; only a missing context is
		// handled here.
		return c == null ? "" : c.getString(id);
	}

	/** The string resource with its format arguments filled in. */
	public static String getString(int id, Object... args) {
		Context c = context();
		// args fill the resource's format placeholders through the context's formatter, in the
		// current locale.
		return c == null ? "" : c.getString(id, args);
	}

	public static String getStringRes(int id) {
		return getString(id);
	}

	public static String getStringResource(int id) {
		return getString(id);
	}

	public static String getResourceString(int id) {
		return getString(id);
	}

	public static String getStringById(int id) {
		return getString(id);
	}

	public static String getResString(int id) {
		return getString(id);
	}

	public static String getFormattedString(int id, Object... args) {
		return getString(id, args);
	}

	public static String formatString(int id, Object... args) {
		return getString(id, args);
	}

	public static String getStringWithArgs(int id, Object... args) {
		return getString(id, args);
	}

	public static String getStringWithArg(int id, Object... args) {
		return getString(id, args);
	}

	public static String getStringFormat(int id, Object... args) {
		return getString(id, args);
	}

	public static String getFormattedStringResource(int id, Object... args) {
		return getString(id, args);
	}

	// ---------------------------------------------------------------- empty checks

	public static boolean isNullOrEmpty(String s) {
		// Only null or length 0 counts as empty. White space counts as text here, unlike in
		// isBlank.
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	public static boolean isEmptyString(String s) {
		return isNullOrEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	/** Null, empty or only white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s) {
		return !isBlank(s);
	}

	public static boolean isEmptyText(Editable text) {
		// The Editable's current text is trimmed, as in isBlank.
		return text == null || text.toString().trim().length() == 0;
	}

	/**
	 * Primitives cannot be null, so this only tests for zero.
	 */
	public static boolean isNullOrZero(long value) {
		return value == 0;
	}

	/**
	 * -0.0 also equals 0 here.
	 */
	public static boolean isNullOrZero(double value) {
		return value == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String safeString(String s) {
		return nullToEmpty(s);
	}

	// ---------------------------------------------------------------- number formatting

	private static DecimalFormat decimalFormat(String pattern, char grouping, char decimal) {
		// US symbols fix the digits and signs whatever the device locale; only the two separators
		// are then swapped for the caller's.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(grouping);
		symbols.setDecimalSeparator(decimal);
		DecimalFormat df = new DecimalFormat(pattern, symbols);
		// DecimalFormat defaults to HALF_EVEN. With HALF_UP, 0.125 at two decimals shows "0.13"
		// instead of "0.12".
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	private static String format(double value, String pattern) {
		return decimalFormat(pattern, ',', '.').format(value);
	}

	/** Formats with the given pattern, grouping separator and decimal separator. */
	public static String formatNumber(double value, String pattern, char groupingSeparator, char decimalSeparator) {
		// A new formatter is built on each call, e.g. pattern "#,##0.00" with '.' and ',' turns
		// 1234.5 into "1.234,50".
		return decimalFormat(pattern, groupingSeparator, decimalSeparator).format(value);
	}

	/** A number given as text, formatted like formatNumber(double); other text is returned as it is. */
	public static String formatNumber(String value) {
		if (isBlank(value)) {
			return "";
		}
		try {
			// BigDecimal rejects grouped text such as "1,234", so that text comes back unchanged
			// rather than reformatted. "1234.567" gives "1,234.57".
			return formatNumber(new BigDecimal(value.trim()).doubleValue());
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public static String formatNumber(String value, String pattern, char groupingSeparator, char decimalSeparator) {
		try {
			// Null text throws inside the try and comes back as null. Text that does not parse
			// comes back unchanged.
			return formatNumber(Double.parseDouble(value.trim()), pattern, groupingSeparator, decimalSeparator);
		} catch (Exception e) {
			return value;
		}
	}

	/** Whole numbers grouped by thousands, e.g. 1234567 as "1,234,567". */
	public static String formatNumber(long value) {
		// A long passes through format(double), so values above 2^53 lose precision before they
		// are formatted.
		return format(value, LONG_PATTERN);
	}

	/** Up to two decimals, grouped by thousands, e.g. 1234.5 as "1,234.5". */
	public static String formatNumber(double value) {
		return format(value, NUMBER_PATTERN);
	}

	/** The value in the given pattern without grouping, as text a number parser reads back. */
	public static String formatNumber(String pattern, double value) {
		// Grouping and decimals follow pattern alone, with ',' and '.' as separators. Pattern
		// "0.00" with 1234.5 gives "1234.50".
		return decimalFormat(pattern, ',', '.').format(value);
	}

	/** Rounds to digits decimals (see round) and formats the result. */
	public static String formatNumber(double value, int digits, int mode) {
		// The value is rounded with mode first, then formatted to two decimals at most, so more
		// digits are cut again half up. 2.3456 with digits 3 becomes 2.346 and shows as "2.35".
		return formatNumber(round(value, digits, mode));
	}

	public static String format(String pattern, double value) {
		return formatNumber(pattern, value);
	}

	public static String formatPattern(double value, String pattern, char groupingSeparator, char decimalSeparator) {
		return formatNumber(value, pattern, groupingSeparator, decimalSeparator);
	}

	public static String formatDecimal(double value) {
		return formatNumber(value);
	}

	public static String formatDecimal(Double value) {
		// A null Double shows as empty text rather than 0.
		return value == null ? "" : formatNumber(value.doubleValue());
	}

	public static String formatDecimal(String pattern, double value) {
		return formatNumber(pattern, value);
	}

	public static String formatDecimal(Double value, String pattern, char groupingSeparator, char decimalSeparator) {
		return value == null ? "" : formatNumber(value.doubleValue(), pattern, groupingSeparator, decimalSeparator);
	}

	public static String formatDecimal(double value, String pattern, char groupingSeparator, char decimalSeparator) {
		return formatNumber(value, pattern, groupingSeparator, decimalSeparator);
	}

	public static String formatDouble(double value) {
		return formatNumber(value);
	}

	public static String formatLong(long value) {
		return formatNumber(value);
	}

	public static String formatLongNumber(long value) {
		return formatNumber(value);
	}

	public static String formatInt(int value) {
		return formatNumber((long) value);
	}

	public static String formatCount(long value) {
		return formatNumber(value);
	}

	public static String formatNumberText(String value) {
		return formatNumber(value);
	}

	public static String formatMoney(double value) {
		return formatNumber(value);
	}

	public static String formatMoney(String value) {
		return formatNumber(value);
	}

	public static String formatMoneyLong(long value) {
		return formatNumber(value);
	}

	public static String formatMoneyString(String value) {
		return formatNumber(value);
	}

	public static String formatAmount(double value) {
		return formatNumber(value);
	}

	public static String formatQuantity(long value) {
		return formatNumber(value);
	}

	/**
	 * A quantity in units as packages/units for a product of convfact units a package,
	 * e.g. 27 units with 12 a package as "2/3"; with convfact 1 or less, the units alone.
	 */
	public static String formatQuantity(long quantity, int convfact) {
		// With a package size of 1 or less there is nothing to split, and this also keeps division
		// by 0 out.
		if (convfact <= 1) {
			return String.valueOf(quantity);
		}
		// The sign is taken off first so that -27 with 12 a package reads "-2/3". Java's / and %
		// would give "-2/-3".
		String sign = quantity < 0 ? "-" : "";
		long q = Math.abs(quantity);
		return sign + (q / convfact) + "/" + (q % convfact);
	}

	/** "a/b", e.g. 7/12. */
	public static String formatRatio(long done, long total) {
		return done + "/" + total;
	}

	public static String formatKb(long kb) {
		return formatNumber(kb) + " KB";
	}

	public static String formatMb(int mb) {
		return formatNumber((long) mb) + " MB";
	}

	public static String formatSize(long kb) {
		return formatKb(kb);
	}

	public static String formatMaxSize(int mb) {
		return formatMb(mb);
	}

	// ---------------------------------------------------------------- number parsing

	/** Removes the grouping separators from a formatted number. */
	public static String removeNumberFormat(String text) {
		// Only ',' is removed, which undoes this class's default formatting, e.g. "1,234.5" as
		// "1234.5". Null gives "".
		return text == null ? "" : text.replace(",", "").trim();
	}

	public static String stripFormat(String text) {
		return removeNumberFormat(text);
	}

	public static String stripSeparators(String text) {
		return removeNumberFormat(text);
	}

	public static String clearNumberFormat(String text) {
		return removeNumberFormat(text);
	}

	public static String normalizeNumber(String text) {
		return removeNumberFormat(text);
	}

	/** The whole number in the text (grouping removed, decimals dropped); 0 when there is none. */
	public static long parseNumber(String text) {
		try {
			// longValue drops the fraction toward zero, e.g. "-1,234.9" as -1234. Null or blank
			// text becomes "" and throws into the catch, giving 0.
			return new BigDecimal(removeNumberFormat(text)).longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String text) {
		try {
			// Empty, null and unparsable text all give 0, the same result as "0".
			return Double.parseDouble(removeNumberFormat(text));
		} catch (Exception e) {
			return 0;
		}
	}

	public static double toDouble(String text) {
		return parseDouble(text);
	}

	public static int toInt(String text) {
		// The long is narrowed with a plain cast, so values beyond int range wrap: "3,000,000,000"
		// gives -1294967296.
		return (int) parseNumber(text);
	}

	/**
	 * Unlike the parsers, this does not strip ',', so "1,234" is not numeric. Exponent forms such
	 * as "1E3" are numeric.
	 */
	public static boolean isNumeric(String text) {
		if (isBlank(text)) {
			return false;
		}
		try {
			new BigDecimal(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumber(String text) {
		return isNumeric(text);
	}

	// ---------------------------------------------------------------- rounding and rates

	/**
	 * Rounds to digits decimals; mode is the system rounding setting: 1 rounds up, 2 rounds down,
	 * any other value rounds half up.
	 */
	public static double round(double value, int digits, int mode) {
		RoundingMode rm;
		if (mode == 1) {
			// CEILING and FLOOR go toward positive and negative infinity, so "up" for a negative
			// value means toward zero: -1.25 at one decimal with mode 1 gives -1.2.
			rm = RoundingMode.CEILING;
		} else if (mode == 2) {
			rm = RoundingMode.FLOOR;
		} else {
			rm = RoundingMode.HALF_UP;
		}
		// Double.toString gives the shortest decimal that reads back as the same double. So 1.005
		// rounds half up to 1.01, where its exact binary value would give 1.00.
		return new BigDecimal(Double.toString(value)).setScale(digits, rm).doubleValue();
	}

	/** Rounds to a whole number with the system rounding setting mode (see round(double, int, int)). */
	public static double round(double value, int mode) {
		// With digits 0, mode 1 turns 2.1 into 3.0 and mode 2 turns 2.9 into 2.0.
		return round(value, 0, mode);
	}

	public static double roundDouble(double value, int digits, int mode) {
		return round(value, digits, mode);
	}

	public static double roundNumber(double value, int digits, int mode) {
		return round(value, digits, mode);
	}

	/** done as a percent of plan, two decimals; 0 when there is no plan. */
	public static double calculatePercent(double plan, double done) {
		// A zero plan would divide by zero and a negative one would flip the sign, so both give 0.
		if (plan <= 0) {
			return 0;
		}
		// The division is done in double, then rounded to two decimals, e.g. done 1 of plan 3
		// gives 33.33.
		return new BigDecimal(done * 100 / plan).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static double calcPercent(double plan, double done) {
		return calculatePercent(plan, done);
	}

	public static double calPercent(double plan, double done) {
		return calculatePercent(plan, done);
	}

	public static double percentOf(double plan, double done) {
		return calculatePercent(plan, done);
	}

	public static double calculateProgress(double plan, double done) {
		return calculatePercent(plan, done);
	}

	public static double calculateAmountRate(double plan, double done) {
		return calculatePercent(plan, done);
	}

	public static double calculateQuantityRate(double plan, double done) {
		return calculatePercent(plan, done);
	}

	/** The percent as plain number text, e.g. "85.5". */
	public static String percentage(double plan, double done) {
		// stripTrailingZeros drops the zeros after the point and toPlainString avoids exponent
		// form. So 85.50 reads "85.5" and 100.00 reads "100" rather than "1E+2".
		return BigDecimal.valueOf(calculatePercent(plan, done)).stripTrailingZeros().toPlainString();
	}

	/** What is left of the plan after done; never below 0. */
	public static double calculateRemaining(double plan, double done) {
		// Overshooting the plan gives 0 rather than a negative remainder, e.g. plan 10 with done
		// 12.
		return Math.max(0, plan - done);
	}

	public static double calcRemaining(double plan, double done) {
		return calculateRemaining(plan, done);
	}

	public static double subtract(double plan, double done) {
		return calculateRemaining(plan, done);
	}

	/** The remaining amount as plain number text (formatted where it is shown). */
	public static String subtractAmount(double plan, double done) {
		// Plan 10.5 with done 3 gives "7.5", and plan 3 with done 3 gives "0".
		return BigDecimal.valueOf(calculateRemaining(plan, done)).stripTrailingZeros().toPlainString();
	}

	/** The remaining quantity as plain text, for formatNumber(String, String, char, char). */
	public static String subtractQuantity(double plan, double done) {
		return BigDecimal.valueOf(calculateRemaining(plan, done)).stripTrailingZeros().toPlainString();
	}

	// ---------------------------------------------------------------- text views

	// a table row hands these its cells, also those it excluded (null), as DialogUtils.setTextAppearance
	public static void setText(TextView view, CharSequence text) {
		if (view != null) {
			view.setText(text);
		}
	}

	public static void setText(TextView view, double value) {
		if (view != null) {
			view.setText(formatNumber(value));
		}
	}

	/**
	 * From here on, the setters do not check view for null, unlike setText and setNumberText.
	 */
	public static void setTextValue(TextView view, String text) {
		view.setText(text);
	}

	public static void displayText(TextView view, String text) {
		view.setText(nullToEmpty(text));
	}

	public static void setTextSafe(TextView view, Object value) {
		// Any object is shown through String.valueOf; null shows as empty text rather than "null".
		view.setText(value == null ? "" : String.valueOf(value));
	}

	public static void setSpannableText(TextView view, CharSequence text) {
		// SPANNABLE lets spans be added to the view's text after it is set.
		view.setText(text, TextView.BufferType.SPANNABLE);
	}

	public static void setNumberText(TextView view, double value) {
		if (view != null) {
			view.setText(formatNumber(value));
		}
	}

	public static void setIntText(TextView view, int value) {
		view.setText(formatNumber((long) value));
	}

	public static void setLongText(TextView view, long value) {
		view.setText(formatNumber(value));
	}

	public static void setDecimalText(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void setAmountText(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void setFormattedAmount(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void setFormattedText(TextView view, String format, Object[] args) {
		// String.format uses the device's default locale, so numbers in args follow the device's
		// separators, not this class's.
		view.setText(String.format(format, args));
	}

	public static void displayNumber(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void displayAmount(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void displayQuantity(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	public static void displayDecimal(TextView view, double value) {
		view.setText(formatNumber(value));
	}

	/** A percent value as text with two decimals at most, e.g. "85.5%". */
	public static void displayPercent(TextView view, double percent) {
		// Values of 1000 or more are grouped, e.g. 1234.5 as "1,234.5%".
		view.setText(formatNumber(percent) + "%");
	}

	public static void setPercentText(TextView view, double percent) {
		displayPercent(view, percent);
	}

	public static void setProgressText(TextView view, double percent) {
		displayPercent(view, percent);
	}

	public static void displayProgress(TextView view, double percent) {
		displayPercent(view, percent);
	}

	public static void setValueText(TextView view, double percent) {
		displayPercent(view, percent);
	}

	// ---------------------------------------------------------------- coloured and html text

	/** HTML for text in the given colour, to be read with fromHtml. */
	public static String getColorText(String text, int color) {
		// Only the low 24 bits are written, so the alpha of an ARGB colour is dropped, e.g.
		// 0xFFFF0000 as "#FF0000".
		return "<font color='#" + String.format("%06X", 0xFFFFFF & color) + "'>" + text + "</font>";
	}

	public static String coloredText(String text, int color) {
		return getColorText(text, color);
	}

	public static Spanned getColoredText(String text, int color) {
		return fromHtml(getColorText(text, color));
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		// Null html reads as empty text. The one-argument fromHtml is the platform's legacy
		// parsing mode.
		return Html.fromHtml(html == null ? "" : html);
	}

	public static Spanned formatDisplayText(String html) {
		return fromHtml(html);
	}

	public static Spanned toSpannable(String html) {
		return fromHtml(html);
	}

	// ---------------------------------------------------------------- headers and units

	/** The currency of amounts shown on screen. */
	public static String getCurrencyUnit() {
		return GlobalInfo.getInstance().getCurrency();
	}

	public static String getAmountUnit() {
		return getCurrencyUnit();
	}

	/** prefix followed by the currency in brackets. */
	public static String getCurrencyUnitText(String prefix) {
		return prefix + " (" + getCurrencyUnit() + ")";
	}

	/** An amount column's header: the label with the currency. */
	public static String formatAmountHeader(String label) {
		// label must not be null. It is trimmed before the currency is added, so " Amount " gives
		// "Amount (" + currency + ")".
		return getCurrencyUnitText(label.trim());
	}

	public static String toHeaderText(String label) {
		return formatAmountHeader(label);
	}

	public static String formatHeaderText(String label) {
		return formatAmountHeader(label);
	}

	public static String formatHeader(String label) {
		return formatAmountHeader(label);
	}

	public static String formatLabel(String label) {
		return formatAmountHeader(label);
	}

	public static String toUpperCase(String s) {
		return s == null ? "" : s.toUpperCase(Locale.getDefault());
	}

	public static String capitalize(String s) {
		if (isEmpty(s)) {
			return nullToEmpty(s);
		}
		// Only the first char is raised; the rest keeps its case.
		return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
	}

	// ---------------------------------------------------------------- text

	/** Replaces every occurrence of target; null text stays null. */
	public static String replace(String text, String target, String replacement) {
		// A null replacement deletes every target, and a null target throws from String.replace.
		return text == null ? null : text.replace(target, replacement == null ? "" : replacement);
	}

	/** The last path part of a url or path, without its query. */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		int q = s.indexOf('?');
		if (q >= 0) {
			// The query is cut off first so that a '/' inside it is not taken as the path's last
			// separator: "a/b.jpg?x=c/d" gives "b.jpg".
			s = s.substring(0, q);
		}
		// With no '/', lastIndexOf is -1 and the whole text is kept.
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/** A file name for a url's local copy (its md5, so two urls never share a file). */
	public static String toFileName(String url) {
		// A null url gives the same name as an empty one.
		return md5(nullToEmpty(url));
	}

	public static String getFileNameFromUrl(String url) {
		return toFileName(url);
	}

	/** Vietnamese letters without their marks (đ as d), e.g. "Nguyễn Đức" as "Nguyen Duc". */
	public static String getEngStringFromUnicodeString(String s) {
		if (s == null) {
			return "";
		}
		// NFD splits each accented letter into its base letter and combining marks, which \p{M}
		// then removes. đ has no decomposition, hence the explicit replace.
		String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return n.replace('đ', 'd').replace('Đ', 'D');
	}

	/** Search text: trimmed, spaces collapsed, marks removed, upper case. */
	public static String normalizeText(String s) {
		// Spaces are collapsed before the marks go, and Locale.US keeps upper-casing independent
		// of the device language.
		return getEngStringFromUnicodeString(collapseSpaces(s)).toUpperCase(Locale.US);
	}

	public static String normalizeSearchText(String s) {
		return normalizeText(s);
	}

	public static String normalize(String s) {
		return normalizeText(s);
	}

	public static String toSearchText(String s) {
		return normalizeText(s);
	}

	public static String toSearchKeyword(String s) {
		return normalizeText(s);
	}

	public static String formatSearchText(String s) {
		return normalizeText(s);
	}

	public static String escapeSearchText(String s) {
		// The term comes out upper-case, without marks and with its wildcards escaped, e.g. "50%
		// off" as "50^% OFF".
		return escapeWildcards(normalizeText(s));
	}

	/** Trimmed, with runs of white space as one space. */
	public static String collapseSpaces(String s) {
		// Null gives "", so the search helpers above never pass null on.
		return s == null ? "" : s.trim().replaceAll("\\s+", " ");
	}

	public static String normalizeInput(String s) {
		return collapseSpaces(s);
	}

	/** Escapes a LIKE pattern's wildcards with '^' (the SQL gives ESCAPE '^'). */
	public static String escapeWildcards(String s) {
		if (s == null) {
			return "";
		}
		// '^' must be doubled first. Done last, it would also double the escapes just added,
		// turning "a_b" into "a^^_b".
		return s.replace("^", "^^").replace("%", "^%").replace("_", "^_");
	}

	public static String escapeSqlLike(String s) {
		return escapeWildcards(s);
	}

	public static String escapeLike(String s) {
		return escapeWildcards(s);
	}

	public static String escapeLikePattern(String s) {
		return escapeWildcards(s);
	}

	/** A text value inside a SQL string literal: quotes doubled. */
	public static String escapeSql(String s) {
		// Only single quotes are doubled, e.g. it's as it''s. The caller adds the surrounding
		// quotes.
		return s == null ? "" : s.replace("'", "''");
	}

	public static String escapeQuery(String s) {
		return escapeSql(s);
	}

	// ---------------------------------------------------------------- validation

	/** A name: letters (with marks), digits, spaces and . , - ' / only, not blank. */
	public static boolean isValidName(String s) {
		// \p{L} and \p{M} accept marked letters whether composed or decomposed. The trimmed text
		// is checked, so outer spaces pass.
		return !isBlank(s) && s.trim().matches("[\\p{L}\\p{M}0-9 .,'/-]+");
	}

	public static boolean isValidHouseNumber(String s) {
		// The same characters as a name, without the apostrophe.
		return !isBlank(s) && s.trim().matches("[\\p{L}\\p{M}0-9 ./,-]+");
	}

	public static boolean isValidStreet(String s) {
		return isValidName(s);
	}

	public static boolean isValidEmail(String s) {
		// A shape check only: a local part, exactly one '@', then a domain with a dot and a final
		// label of two or more ASCII letters.
		return !isBlank(s) && s.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	}

	/** At least 8 characters with a letter and a digit. */
	public static boolean isValidPassword(String s) {
		// Length is counted in UTF-16 chars without trimming, so spaces count toward the 8. The
		// letter must be ASCII.
		return s != null && s.length() >= 8 && s.matches(".*[A-Za-z].*") && s.matches(".*[0-9].*");
	}

	// ---------------------------------------------------------------- hashing

	private static String digest(String algorithm, String text) {
		try {
			// Using UTF-8 bytes gives the same hash on every device, whatever its default charset.
			byte[] b = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Each byte becomes two hex digits with a leading zero, so MD5 gives 32 chars and
				// SHA-256 gives 64.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null text also ends here, wrapped in IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		return digest("MD5", text);
	}

	public static String md5Hash(String text) {
		return md5(text);
	}

	/**
	 * text and key are joined before hashing, and a null on either side is joined as the text
	 * "null". digest reports failures unchecked, whatever the throws clause lists.
	 */
	public static String md5WithKey(String text, String key) throws java.security.NoSuchAlgorithmException, java.io.UnsupportedEncodingException {
		return md5(text + key);
	}

	/** The stored form of a password: hex SHA-256 of password + hashStr (the server uses the same). */
	public static String hashPassword(String password, String hashStr) {
		// A null hashStr adds nothing, unlike md5WithKey, where null becomes "null".
		return digest("SHA-256", password + nullToEmpty(hashStr));
	}

	/** The day's offline login code for a user: hex MD5 of date + user. */
	public static String generateOfflineCode(String date, String user) {
		// The code depends on the exact date text, so the same day written in another format gives
		// a different code.
		return md5(date + user);
	}

	/** Random letters and digits. */
	public static String randomString(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is picked by nextInt(62). A length of 0 gives "", and a negative
			// length throws from the StringBuilder.
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- device

	/** The SIM's serial number when the app may read it, else "". */
	public static String getSimSerial() {
		try {
			Context c = context();
			// Without an application context, c is null and the call throws into the catch. A
			// SecurityException for a missing permission also ends as "".
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) c
					.getSystemService(Context.TELEPHONY_SERVICE);
			String s = tm == null ? null : tm.getSimSerialNumber();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getSerialNumber() {
		return getSimSerial();
	}

	// ---------------------------------------------------------------- dates

	private static String datePattern(String format) {
		// A null format also falls back, because isEmpty covers null.
		return isEmpty(format) ? DEFAULT_DATE_FORMAT : format;
	}

	/** Parses text in the given format (empty: dd/MM/yyyy); null when it does not parse. */
	public static Date parseDate(String text, String format) {
		if (isBlank(text)) {
			return null;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(datePattern(format), Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over. parse still ignores any text after the date.
			f.setLenient(false);
			return f.parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static Date convertDate(String text, String format) {
		return parseDate(text, format);
	}

	/** The date in the given format (empty: dd/MM/yyyy); "" for null. */
	public static String formatDate(Date date, String format) {
		// Locale.US keeps digits and month names the same on every device.
		return date == null ? "" : new SimpleDateFormat(datePattern(format), Locale.US).format(date);
	}

	public static String dateToString(Date date, String format) {
		return formatDate(date, format);
	}

	public static String getCurrentDateText() {
		// Uses the device clock and SimpleDateFormat's default time zone.
		return formatDate(new Date(), DEFAULT_DATE_FORMAT);
	}

	/** The month of a date given in format, as yyyyMM: the key of its sales cycle. */
	public static String getCycleId(String date, String format) {
		// Text that does not parse becomes null and so "". An empty format reads the text as
		// dd/MM/yyyy.
		return formatDate(parseDate(date, format), "yyyyMM");
	}

	// ---------------------------------------------------------------- sql pieces

	/** " ORDER BY column ASC|DESC", or "" without a column. */
	public static String buildOrderClause(String column, boolean ascending) {
		if (isBlank(column)) {
			return "";
		}
		// The leading space lets the clause be appended straight to a query.
		return " ORDER BY " + column + (ascending ? " ASC" : " DESC");
	}

	public static String buildOrderBy(String column, boolean ascending) {
		return buildOrderClause(column, ascending);
	}

	public static String getOrderByClause(String column, boolean ascending) {
		return buildOrderClause(column, ascending);
	}

	/** The row number before the first row of a 1-based page. */
	public static int getStartIndex(int page, int pageSize) {
		// Page 0 or below is treated as page 1. Page 3 with size 20 starts after row 40.
		return Math.max(0, page - 1) * pageSize;
	}

	/** " LIMIT size OFFSET ..." for a 1-based page. */
	public static String buildPageClause(int pageSize, int page) {
		// The arguments are size then page, the reverse of getStartIndex: buildPageClause(20, 3)
		// gives " LIMIT 20 OFFSET 40".
		return " LIMIT " + pageSize + " OFFSET " + getStartIndex(page, pageSize);
	}

	public static String buildPaging(int pageSize, int page) {
		return buildPageClause(pageSize, page);
	}

	/** A query counting the rows that the given query returns. */
	public static String buildCountQuery(String sql) {
		// The given query is wrapped as a subquery, and the count is read back from the column
		// TOTAL_ROW.
		return "SELECT COUNT(*) AS TOTAL_ROW FROM (" + sql + ")";
	}

	public static String toCountQuery(String sql) {
		return buildCountQuery(sql);
	}
}
