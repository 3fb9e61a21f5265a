/*
 * Collects customer entries, photo attachments, KsRecord signatures and promotion attribute
 * results for one sync, along with a last-update time and a synced flag that starts false.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;

import com.jalrolix.dmscore.model.CustomerEntry;
import com.jalrolix.dmscore.training.entity.PromotionCustAttr;

public class SyncBundle {
    public ArrayList<CustomerEntry> items = new ArrayList<>();
    public long lastUpdate;
    public ArrayList<PhotoItem> attachments = new ArrayList<>();
    public ArrayList<KsRecord> signatures = new ArrayList<>();
    public boolean synced = false;
    public ArrayList<PromotionCustAttr> results = new ArrayList<>();
}
