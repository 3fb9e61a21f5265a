/*
 * Holds album images and stock records. Each list has its own count field, which adding to the
 * list does not change.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;

import com.jalrolix.dmscore.model.StockRecord;
import com.jalrolix.dmscore.model.media.album.AlbumImage;

public class ProductStock {
    public ArrayList<AlbumImage> items = new ArrayList<>();
    public int itemCount = 0;
    public ArrayList<StockRecord> records = new ArrayList<>();
    public int recordCount = 0;
}
