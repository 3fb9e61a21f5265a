/*
 * Pairs a version number with a long timestamp; both are private, have no accessors and default to
 * 0.
 */
package com.jalrolix.dmscore.model.report;

public class VersionedStamp {
    private int version;
    private long timestamp;
}
