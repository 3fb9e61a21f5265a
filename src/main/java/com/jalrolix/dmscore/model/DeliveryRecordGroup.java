/*
 * Keeps the delivery record devices for a paged screen. records is the page being shown and is
 * swapped by setRecords, while allRecords only grows through addAllRecords. Photos live in a map
 * keyed by equipmentId, so they stay attached to a device across pages. total holds the row count
 * reported for the whole list.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.model.media.album.AlbumImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of the devices of a delivery record, every device loaded so far, and the photos taken
 * per device (by equipmentId) so they survive paging.
 */
public class DeliveryRecordGroup implements Serializable {
    /**
     * The current page; the reference is replaced, not merged, by setRecords.
     */
    private List<DeliveryRecord> records = new ArrayList<>();
    /**
     * Never cleared in this class, so it keeps every page appended so far.
     */
    private final List<DeliveryRecord> allRecords = new ArrayList<>();
    private final HashMap<String, List<AlbumImage>> images = new HashMap<>();
    private int total;

    public List<DeliveryRecord> getRecords() {
        return records;
    }

    /**
     * Returns the same list as getRecords.
     */
    public List<DeliveryRecord> getDeliveryRecords() {
        return records;
    }

    public void setRecords(List<DeliveryRecord> records) {
        this.records = records;
    }

    public List<DeliveryRecord> getAllRecords() {
        return allRecords;
    }

    /**
     * Appends without checking for duplicates, so adding the same page twice lists its devices
     * twice.
     */
    public void addAllRecords(List<DeliveryRecord> records) {
        allRecords.addAll(records);
    }

    public List<AlbumImage> getImages(String equipmentId) {
        // Returns null for an equipmentId that has no photos stored yet.
        return images.get(equipmentId);
    }

    public void setImages(String equipmentId, List<AlbumImage> list) {
        images.put(equipmentId, list);
    }

    public int getTotal() {
        return total;
    }

    public void setTotalRow(int totalRow) {
        this.total = totalRow;
    }
}
