package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The photos taken on the device and synced (MEDIA_ITEM): object_id is the customer (or other
 * object) a photo is of, object_type its album, media_type 0 an image.
 */
public class MediaItemDao extends BaseDao {

    public MediaItemDao(SQLiteDatabase database) {
        this.tableName = "MEDIA_ITEM";
        this.columns = new String[] { "OBJECT_ID", "OBJECT_TYPE", "MEDIA_TYPE", "url", "SHOP_ID", "STAFF_ID",
                "CREATE_DATE", "STATUS" };
        this.database = database;
    }

    /**
     * A page of the active images of the customer's album of type albumType, newest first, with
     * who took them: of the shop and the yyyy-MM-dd date range when given. page counts from 1; a
     * pageSize of 0 or less gives every image.
     */
    public ArrayList<AlbumImage> getCustomerImages(String customerId, String albumType, int pageSize, int page,
            String fromDate, String toDate, String shopId) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT MI.url, MI.CREATE_DATE, ST.STAFF_CODE, ST.STAFF_NAME FROM MEDIA_ITEM MI ");
        sql.append("LEFT JOIN STAFF ST ON ST.STAFF_ID = MI.STAFF_ID ");
        sql.append("WHERE MI.OBJECT_ID = ? AND MI.OBJECT_TYPE = ? AND MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 ");
        params.add(customerId);
        params.add(albumType);
        if (!StringUtils.isNullOrEmpty(shopId)) {
            sql.append("AND MI.SHOP_ID = ? ");
            params.add(shopId);
        }
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) >= ? ");
            params.add(fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) <= ? ");
            params.add(toDate);
        }
        sql.append("ORDER BY MI.CREATE_DATE DESC ");
        if (pageSize > 0) {
            sql.append("LIMIT ? OFFSET ? ");
            params.add(String.valueOf(pageSize));
            params.add(String.valueOf(Math.max(page - 1, 0) * pageSize));
        }
        ArrayList<AlbumImage> images = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                AlbumImage image = new AlbumImage();
                image.url = c.getString(0);
                image.imageUrl = image.url;
                image.createDate = c.getString(1);
                image.staffCode = c.getString(2);
                image.staffName = c.getString(3);
                images.add(image);
            }
        } finally {
            c.close();
        }
        return images;
    }

    /** The active media row of the office document (object_type 6), null when it has none. */
    public PhotoUploadRequest findOfficeDocumentMedia(long officeDocumentId) {
        Cursor c = rawQuery("SELECT OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, url, SHOP_ID, STAFF_ID, CREATE_DATE, STATUS "
                + "FROM MEDIA_ITEM WHERE OBJECT_TYPE = 6 AND OBJECT_ID = ? AND STATUS = 1 "
                + "ORDER BY CREATE_DATE DESC LIMIT 1", new String[] { String.valueOf(officeDocumentId) });
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            PhotoUploadRequest media = new PhotoUploadRequest();
            media.objectId = c.getLong(0);
            media.objectType = c.getInt(1);
            media.mediaType = c.getInt(2);
            media.url = c.getString(3);
            media.shopId = c.getInt(4);
            media.staffId = c.getInt(5);
            media.createDate = c.getString(6);
            media.status = c.getInt(7);
            return media;
        } finally {
            c.close();
        }
    }
}
