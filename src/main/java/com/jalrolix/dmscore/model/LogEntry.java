/*
 * Holds one log record: key and value, user, description, status, address, content, level,
 * category and detail. Only the full constructor tags the record with the LOG table.
 */
package com.jalrolix.dmscore.model;

public class LogEntry extends BaseEntity {

    /**
     * Status and code values are strings, unlike the int level constants below; STATUS_NONE is the
     * default status.
     */
    public static final String STATUS_NONE = "-1";
    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    public static final String CODE_TWO = "2";
    public static final String CODE_THREE = "3";
    public static final String CODE_FOUR = "4";
    public static final String CODE_FIVE = "5";
    public static final String CODE_SIX = "6";
    public static final String CODE_SEVEN = "7";
    public static final String CODE_EIGHT = "8";
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_ZERO_ALT = 0;
    public static final int LEVEL_ONE_ALT = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
    public static final int LEVEL_SEVEN = 7;

    public String logKey;
    public String logValue;
    public String user;
    public String description;
    public String status = STATUS_NONE;
    public String ipAddress;
    public String createDate;
    public String content;
    public int level = LEVEL_ZERO;
    public String extra;
    public int category = 0;
    public String detail;
    /**
     * Leaves the table name unset and keeps the field defaults: status STATUS_NONE, level
     * LEVEL_ZERO, category 0.
     */
    public LogEntry(){}
    /**
     * Copies each argument into its field; logKey and logValue are not set here and stay null.
     */
    public LogEntry(String user, String description, String status,
                    String ipAddress, String createDate, String content,
                    int level, String extra, int category, String detail) {
        setTableName(TableName.LOG);
        this.user = user;
        this.description = description;
        this.status = status;
        this.ipAddress = ipAddress;
        this.createDate = createDate;
        this.content = content;
        this.level = level;
        this.extra = extra;
        this.category = category;
        this.detail = detail;
    }

}
