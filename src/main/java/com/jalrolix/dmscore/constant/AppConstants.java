/*
 * Holds app-wide constants: log and action keys, text separators, plain numeric values, database
 * and directory names, a default coordinate pair, value-type tags, zone codes and weekday label
 * arrays. Most are compile-time literals, but the weekday arrays and the two error texts are
 * filled by StringUtils.getString while the class initializes, so the first use of the class runs
 * those resource lookups. The weekday arrays are private and handed out by getters that return the
 * same array instance each time, so a caller that writes into one changes it for every other
 * reader.
 */
package com.jalrolix.dmscore.constant;

import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AppConstants {

    public static final String LOG_LBS_TAG = "LOG_LBS";
    public static final String VINAMILK_ACTION = "vinamilk.action";
    public static final String VINAMILK_HASH_CODE_KEY = "vinamilk.hashCode";
    public static final String PLACEHOLDER_XXX = "xxx";
    public static final int THOUSAND_VALUE = 1000;
    public static final int FIFTY_VALUE_G = 50;
    public static final int FIFTY_VALUE_H = 50;
    public static final int CODE_1043 = 1043;
    public static final int CODE_1044 = 1044;
    public static final String UNDERSCORE_SEPARATOR = "___";
    public static final int CODE_1045 = 1045;
    public static final String OPEN_PAREN_SEPARATOR = " (";
    public static final int CODE_1046 = 1046;
    public static final String CLOSE_PAREN_SEPARATOR = ") ";
    public static final int CODE_1047 = 1047;
    public static final String COMMA_SEPARATOR = ", ";
    public static final int TEN_VALUE_O = 10;

    // maps
    public static final String SEARCH_API_URL = "https://api.viettelmaps.vn/gateway/searching/v1/";
    public static final String API_KEY_P0 = "YOUR_API_KEY";

    public static final String DATABASE_NAME = "DMSCoreDatabase";
    public static final int SIXTY_VALUE_T = 60;
    public static final String TEMP_IMAGE_DIR = "temp_image";
    public static final String ATTACH_IMAGE_DIR = "attach_image";
    public static final String TEMP_SYNC_DATA_DIR = "temp_syndata";
    /**
     * Read as one latitude/longitude pair in decimal degrees.
     */
    public static final double LATITUDE_DEFAULT = 10.729793;
    public static final double LONGITUDE_DEFAULT = 106.724388;
    public static final double THREE_HUNDRED_VALUE = 300;
    public static final String SALT_VALUE = "YOUR_SALT";

    /**
     * String tags for number, percent and money values. PERCENT_SYMBOL is a plain literal,
     * separate from the TEXT_SYMBOL_PERCENT string resource that the adapters append.
     */
    public static final String VALUE_TYPE_NUMBER = "NUMBER";
    public static final String VALUE_TYPE_PERCENT = "PERCENT";
    public static final String VALUE_TYPE_MONEY = "MONEY";
    public static final String PERCENT_SYMBOL = "%";

    public static final boolean FLAG_ENABLED = true;
    public static final int MINUS_ONE_INT_VALUE = -1;
    public static final String EXPIRED_TIMESTAMP_MESSAGE = "Expired timestamp";
    public static final String COMMON_ERROR_MESSAGE = "Apache Tomcat";

    public static final String SERVER_NAME = "PlaintDMSCoreDatabase";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final long TWO_LONG_VALUE = 2L;
    public static final String TEST_KEY_NAME = "TTUDCNTT_KEY_TEST";

    /**
     * A double -1, kept apart from the int -1 constants MINUS_ONE_INT_VALUE and MINUS_ONE_INT.
     */
    public static final double MINUS_ONE_DOUBLE = -1;
    public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
    public static final int SIX_HUNDRED_K = 600;
    public static final int SIX_HUNDRED_L = 600;
    public static final int TWO_FIFTY_VALUE = 250;
    public static final int TWO_HUNDRED_VALUE = 200;
    public static final int SEVEN_FORTY_O = 740;
    public static final int SEVEN_FORTY_P = 740;
    public static final int SEVEN_VALUE = 7;
    public static final int TWENTY_VALUE_R = 20;
    public static final int TWENTY_EIGHT_VALUE = 28;
    public static final int FOURTEEN_VALUE = 14;
    public static final int MINUS_ONE_INT = -1;
    public static final int EIGHTEEN_VALUE = 18;
    public static final int TEN_VALUE_U = 10;

    public static final int TEN_VALUE_V = 10;

    public static final int FIVE_VALUE_W = 5;

    public static final String HTTP_POST_METHOD = "POST";
    public static final String EMPTY_STRING = "";
    public static final String SPACE_SEPARATOR = " ";
    public static final String SEPARATOR_DASH = " - ";
    public static final int ZERO_VALUE_A = 0;

    public static final String SEPARATOR_SLASH = " / ";
    public static final int ONE_VALUE_B = 1;

    public static final int TWO_VALUE_C = 2;

    public static final int ONE_VALUE_D = 1;
    public static final int ZERO_VALUE_E = 0;


    public static final int TWO_VALUE_G = 2;

    public static final int ONE_VALUE_H = 1;


    public static final int ONE_VALUE_I = 1;
    public static final int ZERO_VALUE_J = 0;

    public static final int ONE_VALUE_J0 = 1;
    public static final int TWO_VALUE_K0 = 2;
    public static final int THREE_VALUE_L0 = 3;
    public static final int TEN_VALUE_M0 = 10;
    public static final int THREE_VALUE_N0 = 3;
    public static final int TWENTY_VALUE_O0 = 20;
    public static final int ONE_VALUE_P0 = 1;
    public static final int ONE_VALUE_Q0 = 1;
    public static final int ZERO_VALUE_T0 = 0;
    public static final int ONE_VALUE_U0 = 1;
    public static final int TWO_VALUE_V0 = 2;
    public static final int THREE_VALUE_W0 = 3;
    public static final int FOUR_VALUE_X0 = 4;
    public static final int FIVE_VALUE_Y0 = 5;
    public static final int SIX_VALUE_Z0 = 6;
    public static final int ONE_VALUE_D0 = 1;
    /**
     * Eighteen codes, ZV07 through ZV24 in order. The final modifier only fixes the reference; the
     * ArrayList itself stays mutable, so an add or remove anywhere changes it for all readers.
     */
    public static final ArrayList<String> ZONE_CODES = new ArrayList<>(
            Arrays.asList(
                "ZV07", "ZV08", "ZV09", "ZV10", "ZV11", "ZV12",
                "ZV13", "ZV14", "ZV15", "ZV16", "ZV17", "ZV18",
                "ZV19", "ZV20", "ZV21", "ZV22", "ZV23", "ZV24"
            )
    );
    /**
     * Mảng chứa tên các thứ có suffix
     */
    private static final String[] WEEKDAY_NAMES_WITH_SUFFIX = {
            StringUtils.getString(R.string.TEXT_MONDAY_),
            StringUtils.getString(R.string.TEXT_TUESDAY_),
            StringUtils.getString(R.string.TEXT_WEDNESDAY_),
            StringUtils.getString(R.string.TEXT_THUSDAY_),
            StringUtils.getString(R.string.TEXT_FRIDAY_),
            StringUtils.getString(R.string.TEXT_SATURDAY_),
            StringUtils.getString(R.string.TEXT_SUNDAY_)
    };

    /**
     * Mảng chứa tên viết tắt của các thứ
     */
    private static final String[] SHORT_WEEKDAY_LABELS = {
            "T2", "T3", "T4", "T5", "T6", "T7", "CN"
    };

    /**
     * Mảng chứa tên các thứ
     */
    private static final String[] LOWER_WEEKDAY_NAMES = {
            StringUtils.getString(R.string.monday),
            StringUtils.getString(R.string.tuesday),
            StringUtils.getString(R.string.wedday),
            StringUtils.getString(R.string.thurday),
            StringUtils.getString(R.string.friday),
            StringUtils.getString(R.string.saturday),
            StringUtils.getString(R.string.sunday)
    };

    /**
     * Mảng chứa tên các thứ có thêm tùy chọn "Tất cả"
     */
    private static final String[] WEEKDAY_NAMES_WITH_ALL = {
            StringUtils.getString(R.string.TEXT_MONDAY),
            StringUtils.getString(R.string.TEXT_TUESDAY),
            StringUtils.getString(R.string.TEXT_WEDNESDAY),
            StringUtils.getString(R.string.TEXT_THURSDAY),
            StringUtils.getString(R.string.TEXT_FRIDAY),
            StringUtils.getString(R.string.TEXT_SATURDAY),
            StringUtils.getString(R.string.TEXT_SUNDAY),
            StringUtils.getString(R.string.TEXT_ALL)
    };
    /**
     * Like the weekday arrays, these are looked up once when the class initializes, so they keep
     * the text from that moment and a later locale change does not update them.
     */
    public static final String ERROR_MESSAGE_TEXT = StringUtils.getString(R.string.TEXT_HAS_ERROR_HAPPEN);
    public static final String COMMON_ERROR_MESSAGE_TEXT = StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON);

    /**
     * Returns the internal array itself, not a copy: eight entries, the seven days from Monday to
     * Sunday at indexes 0 to 6 and the all option at index 7.
     */
    public static String[] getWeekdayNamesWithAll() {
        return WEEKDAY_NAMES_WITH_ALL;
    }

    /**
     * Seven entries in the same Monday-first order, so an index means the same day here as in the
     * other weekday arrays.
     */
    public static String[] getWeekdayNamesWithSuffix() {
        return WEEKDAY_NAMES_WITH_SUFFIX;
    }

    /**
     * These labels are string literals, not resources, so they do not follow the app's language;
     * they keep the same Monday-first order as the other arrays.
     */
    public static String[] getShortWeekdayLabels() {
        return SHORT_WEEKDAY_LABELS;
    }

    /**
     * Built from a different set of string resources than getWeekdayNamesWithAll, but with the
     * same seven-day order and no all option.
     */
    public static String[] getLowerWeekdayNames() {
        return LOWER_WEEKDAY_NAMES;
    }

}
