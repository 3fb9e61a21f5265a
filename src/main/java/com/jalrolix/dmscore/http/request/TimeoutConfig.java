/*
 * Holds fixed timeout, retry and polling constants and a matching set of static current values
 * that start at those figures and can be changed at run time. The values are static, so every
 * caller in the process reads whatever the last setter call stored. MIN_TIMEOUT, MIN_RETRY_DELAY
 * and POLL_TIMEOUT have no current-value counterpart and are only constants.
 */
package com.jalrolix.dmscore.http.request;

/**
 * Timeout values in milliseconds.
 */
public class TimeoutConfig {
    
    // Default timeout values (milliseconds)
    public static final int MIN_TIMEOUT = 10000;    // 10 seconds
    /**
     * These constants are never updated; after a setter runs they can differ from what the getters
     * return.
     */
    public static final int SHORT_TIMEOUT = 30000;  // 30 seconds
    public static final int MEDIUM_TIMEOUT = 120000; // 2 minutes
    public static final int LONG_TIMEOUT = 240000;  // 4 minutes
    public static final int MAX_TIMEOUT = 1800000;  // 30 minutes
    
    // Retry settings
    public static final int MIN_RETRY_DELAY = 10000;  // 10 seconds
    public static final int MAX_RETRY_DELAY = 480000; // 8 minutes
    
    // Polling settings
    public static final int POLL_INTERVAL = 30000;    // 30 seconds
    public static final int POLL_TIMEOUT = 30000;     // 30 seconds
    
    // Current values, changed through the setters
    private static int defaultTimeout = 30000;
    private static int shortTimeout = 30000;
    private static int mediumTimeout = 120000;
    private static int longTimeout = 240000;
    private static int maxTimeout = 1800000;
    private static int pollInterval = 30000;
    private static int maxRetryDelay = 480000;
    
    // Getters
    public static int getDefaultTimeout() { return defaultTimeout; }
    public static int getShortTimeout() { return shortTimeout; }
    public static int getMediumTimeout() { return mediumTimeout; }
    public static int getLongTimeout() { return longTimeout; }
    public static int getMaxTimeout() { return maxTimeout; }
    public static int getPollInterval() { return pollInterval; }
    public static int getMaxRetryDelay() { return maxRetryDelay; }
    
    // Setters
    public static void setDefaultTimeout(int timeout) { defaultTimeout = timeout; }
    public static void setShortTimeout(int timeout) { shortTimeout = timeout; }
    public static void setMediumTimeout(int timeout) { mediumTimeout = timeout; }
    public static void setLongTimeout(int timeout) { longTimeout = timeout; }
    public static void setMaxTimeout(int timeout) { maxTimeout = timeout; }
    public static void setPollInterval(int interval) { pollInterval = interval; }
    public static void setMaxRetryDelay(int delay) { maxRetryDelay = delay; }
}
