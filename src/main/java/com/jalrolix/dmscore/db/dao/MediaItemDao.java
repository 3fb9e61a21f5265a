/*
 * Reads the MEDIA_ITEM table for the album and media screens and never writes it. Each query keeps
 * rows with STATUS 1 and fixes the object type, media type or object id. The search methods then
 * append a condition together with its bound value only for each non-empty filter, which keeps the
 * params list in step with the ? placeholders. Results are built by reading columns by position
 * into AlbumImage, PhotoUploadRequest, PhotoAlbum or DisplayProgram objects. Paged methods bind
 * LIMIT and OFFSET as parameters. getProgramAlbums groups photos by display programme, and
 * addProgramAlbums pairs it with the programmes the customer runs today.
 */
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

    /**
     * The lower-case "url" matches the spelling the queries below use.
     */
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
        // Values are added in the same order as their ? placeholders are appended to sql, so every
        // new filter must add both together.
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT MI.url, MI.CREATE_DATE, ST.STAFF_CODE, ST.STAFF_NAME FROM MEDIA_ITEM MI ");
        sql.append("LEFT JOIN STAFF ST ON ST.STAFF_ID = MI.STAFF_ID ");
        // customerId is always the first bound value; the optional filters follow it.
        sql.append("WHERE MI.OBJECT_ID = ? AND MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 ");
        params.add(customerId);
        // album type 0 is the album of all the customer's photos, as the image list counts them
        if (!"0".equals(albumType)) {
            sql.append("AND MI.OBJECT_TYPE = ? ");
            params.add(albumType);
        }
        if (!StringUtils.isNullOrEmpty(shopId)) {
            sql.append("AND MI.SHOP_ID = ? ");
            params.add(shopId);
        }
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            // Only the first ten characters of CREATE_DATE are compared, as text, so both bounds
            // are inclusive: a photo taken late on toDate still matches.
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) >= ? ");
            params.add(fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) <= ? ");
            params.add(toDate);
        }
        sql.append("ORDER BY MI.CREATE_DATE DESC ");
        // page is counted from 1 here: pageSize 20 and page 3 bind OFFSET 40, and a page of 0 or
        // less is treated as 1 by Math.max.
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
                // Both url fields get the same stored value.
                image.url = c.getString(0);
                image.imageUrl = image.url;
                image.createDate = c.getString(1);
                // The LEFT JOIN keeps an image whose STAFF_ID has no STAFF row; its staff code and
                // name are then read from null columns.
                image.staffCode = c.getString(2);
                image.staffName = c.getString(3);
                images.add(image);
            }
        } finally {
            c.close();
        }
        return images;
    }

    /** The active images and videos (media_type 1) of the product (object_type 3), oldest first. */
    public ArrayList<PhotoUploadRequest> getProductMedia(String productId) {
        ArrayList<PhotoUploadRequest> list = new ArrayList<>();
        Cursor c = rawQuery("SELECT MEDIA_TYPE, url FROM MEDIA_ITEM WHERE OBJECT_TYPE = 3 AND OBJECT_ID = ? AND STATUS = 1 "
                + "ORDER BY CREATE_DATE", new String[] { productId });
        try {
            while (c.moveToNext()) {
                PhotoUploadRequest media = new PhotoUploadRequest();
                // Set as a constant because the query only returns object type 3.
                media.objectType = 3;
                media.mediaType = c.getInt(0);
                media.url = c.getString(1);
                // The stored url also serves as the server path.
                media.serverPath = media.url;
                list.add(media);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The active media row of the office document (object_type 6), null when it has none. */
    public PhotoUploadRequest findOfficeDocumentMedia(long officeDocumentId) {
        // If several active rows exist for the document, DESC with LIMIT 1 returns only the
        // newest.
        Cursor c = rawQuery("SELECT OBJECT_ID, OBJECT_TYPE, MEDIA_TYPE, url, SHOP_ID, STAFF_ID, CREATE_DATE, STATUS "
                + "FROM MEDIA_ITEM WHERE OBJECT_TYPE = 6 AND OBJECT_ID = ? AND STATUS = 1 "
                + "ORDER BY CREATE_DATE DESC LIMIT 1", new String[] { String.valueOf(officeDocumentId) });
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            PhotoUploadRequest media = new PhotoUploadRequest();
            // Indexes follow the order of the SELECT list, not the columns array.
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

    /**
     * A page (page counts from 0) of the active photos of the equipment equipId (kept in
     * DISPLAY_PROGRAM_ID) taken at the customer (album type 11), newest first; with getTotal,
     * totalImage is the number of all of them.
     */
    public com.jalrolix.dmscore.model.report.AlbumInfo getEquipmentImages(String customerId, long equipId,
            int pageSize, int page, boolean getTotal) {
        // Shared by the count and the page query, so totalImage and the page always apply the same
        // filters.
        String from = "FROM MEDIA_ITEM MI LEFT JOIN STAFF ST ON ST.STAFF_ID = MI.STAFF_ID "
                + "WHERE MI.OBJECT_ID = ? AND MI.OBJECT_TYPE = 11 AND MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 "
                + "AND MI.DISPLAY_PROGRAM_ID = ? ";
        // The order here matches the two placeholders in from; the paging values are appended
        // after them.
        String[] args = new String[] { customerId, String.valueOf(equipId) };
        com.jalrolix.dmscore.model.report.AlbumInfo album = new com.jalrolix.dmscore.model.report.AlbumInfo();
        if (getTotal) {
            Cursor t = rawQuery("SELECT COUNT(*) " + from, args);
            try {
                // When getTotal is false, totalImage is never set here and keeps whatever
                // AlbumInfo starts with.
                album.totalImage = t.moveToFirst() ? t.getInt(0) : 0;
            } finally {
                t.close();
            }
        }
        ArrayList<String> params = new ArrayList<>(java.util.Arrays.asList(args));
        params.add(String.valueOf(pageSize));
        // page is counted from 0 here: pageSize 10 and page 2 bind OFFSET 20. Unlike
        // getCustomerImages, there is no branch for a pageSize of 0 or less, so the value is
        // always bound into LIMIT.
        params.add(String.valueOf(Math.max(page, 0) * pageSize));
        Cursor c = rawQuery("SELECT MI.url, MI.CREATE_DATE, ST.STAFF_CODE, ST.STAFF_NAME " + from
                + "ORDER BY MI.CREATE_DATE DESC LIMIT ? OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                AlbumImage image = new AlbumImage();
                image.url = c.getString(0);
                image.imageUrl = image.url;
                image.createDate = c.getString(1);
                image.staffCode = c.getString(2);
                image.staffName = c.getString(3);
                album.imageList.add(image);
            }
        } finally {
            c.close();
        }
        return album;
    }

    /**
     * The customer's display programme albums: its active programme photos (album type 4) taken
     * in the shop, one album per programme with the number of photos and the newest one, of the
     * programme programCode and between the yyyy-MM-dd dates when given.
     */
    public ArrayList<com.jalrolix.dmscore.model.report.PhotoAlbum> getProgramAlbums(String customerId, String shopId,
            String programCode, String fromDate, String toDate) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // COUNT(*) counts a programme's matching photos. The subquery picks the newest active
        // type-4 photo of the customer for that programme as cover, without the MEDIA_TYPE, shop,
        // code or date filters.
        sql.append("SELECT DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME, COUNT(*), ");
        sql.append("       (SELECT M.url FROM MEDIA_ITEM M WHERE M.OBJECT_ID = MI.OBJECT_ID AND M.OBJECT_TYPE = 4 ");
        sql.append("        AND M.STATUS = 1 AND M.DISPLAY_PROGRAM_ID = DP.DISPLAY_PROGRAM_ID ORDER BY M.CREATE_DATE DESC LIMIT 1) ");
        // The inner join leaves out photos whose DISPLAY_PROGRAM_ID has no DISPLAY_PROGRAM row.
        sql.append("FROM MEDIA_ITEM MI JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = MI.DISPLAY_PROGRAM_ID ");
        sql.append("WHERE MI.OBJECT_ID = ? AND MI.OBJECT_TYPE = 4 AND MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 ");
        params.add(customerId);
        if (!StringUtils.isNullOrEmpty(shopId)) {
            sql.append("AND MI.SHOP_ID = ? ");
            params.add(shopId);
        }
        if (!StringUtils.isNullOrEmpty(programCode)) {
            sql.append("AND DP.DISPLAY_PROGRAM_CODE = ? ");
            params.add(programCode);
        }
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) >= ? ");
            params.add(fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) <= ? ");
            params.add(toDate);
        }
        // One row per programme, so COUNT(*) and the cover subquery are computed per programme.
        sql.append("GROUP BY DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME ");
        sql.append("ORDER BY DP.DISPLAY_PROGRAM_CODE");
        ArrayList<com.jalrolix.dmscore.model.report.PhotoAlbum> albums = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.PhotoAlbum album = new com.jalrolix.dmscore.model.report.PhotoAlbum();
                // The code fills both the title and programCode, and the name fills both name
                // fields, because each value is read twice from the same column.
                album.setAlbumType(4);
                album.setDisplayProgramId(c.getLong(0));
                album.programCode = c.getString(1);
                album.setAlbumTitle(c.getString(1));
                album.setAlbumName(c.getString(2));
                album.name = c.getString(2);
                album.setImageCount(c.getInt(3));
                album.setImagePath(c.getString(4));
                album.setImageUrl(c.getString(4));
                albums.add(album);
            }
        } finally {
            c.close();
        }
        return albums;
    }

    /**
     * Adds to the customer's albums its display programme albums in the shop and the display
     * programmes it takes part in that run today (to choose from and to take a programme's photo for).
     */
    public void addProgramAlbums(com.jalrolix.dmscore.model.report.AlbumData data, String customerId, String shopId) {
        // The albums are taken without a programme code or date range, so all of the customer's
        // programme photos in the shop are counted.
        data.getProgramAlbums().addAll(getProgramAlbums(customerId, shopId, null, null, null));
        // The first ten characters of now are compared with the first ten of FROM_DATE and
        // TO_DATE.
        String today = com.jalrolix.dmscore.util.DateUtils.now().substring(0, 10);
        // The join keeps only programmes with an RPT_DISPLAY_PROGRAM row for this customer. A null
        // TO_DATE makes the comparison null, and IFNULL turns that into 1, so a programme with no
        // end date still runs today.
        Cursor c = rawQuery("SELECT DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME FROM DISPLAY_PROGRAM DP "
                + "JOIN RPT_DISPLAY_PROGRAM R ON R.DISPLAY_PROGRAM_ID = DP.DISPLAY_PROGRAM_ID AND R.CUSTOMER_ID = ? "
                + "WHERE DP.STATUS = 1 AND substr(DP.FROM_DATE, 1, 10) <= ? AND IFNULL(substr(DP.TO_DATE, 1, 10) >= ?, 1) "
                + "ORDER BY DP.DISPLAY_PROGRAM_CODE", new String[] { customerId, today, today });
        try {
            while (c.moveToNext()) {
                // Each programme is added twice: as a DisplayProgram and as a SpinnerItem whose
                // value is the programme id as text.
                com.jalrolix.dmscore.model.DisplayProgram program = new com.jalrolix.dmscore.model.DisplayProgram();
                program.id = c.getLong(0);
                program.displayProgramId = program.id;
                program.code = c.getString(1);
                program.name = c.getString(2);
                data.getDisplayPrograms().add(program);
                com.jalrolix.dmscore.model.report.SpinnerItem item = new com.jalrolix.dmscore.model.report.SpinnerItem();
                item.value = c.getString(0);
                item.code = program.code;
                item.name = program.name;
                item.label = program.name;
                data.getPrograms().add(item);
            }
        } finally {
            c.close();
        }
    }

    /** Route days as the search sends them (T2 ... CN) and their ROUTING_CUSTOMER columns. */
    private static final String[][] ROUTE_DAYS = { { "T2", "MONDAY" }, { "T3", "TUESDAY" },
            { "T4", "WEDNESDAY" }, { "T5", "THURSDAY" }, { "T6", "FRIDAY" }, { "T7", "SATURDAY" },
            { "CN", "SUNDAY" } };

    /**
     * A page ("page", "max_image_per_page") of the active customer images of the shop ("shopId"),
     * newest first, taken by "staffId" (or one of "lstStaffId" when it is empty), of the customer
     * code "cusCode" (in part), album type "objectType", programme "displayProgramId", route day
     * "line" (T2 ... CN) and between the yyyy-MM-dd dates "FROM_DATE" and "TO_DATE" when given, with
     * the display programmes of the shop's photos.
     */
    public com.jalrolix.dmscore.model.report.AlbumSearchRequest searchImages(android.os.Bundle bundle) {
        // As in getCustomerImages, each optional condition and its value are appended together so
        // the placeholders stay aligned.
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT MI.url, MI.CREATE_DATE, ST.STAFF_CODE, ST.STAFF_NAME, C.SHORT_CODE, C.CUSTOMER_NAME ");
        // The inner join on CUSTOMER keeps only media whose OBJECT_ID is a customer id.
        sql.append("FROM MEDIA_ITEM MI JOIN CUSTOMER C ON C.CUSTOMER_ID = MI.OBJECT_ID ");
        sql.append("LEFT JOIN STAFF ST ON ST.STAFF_ID = MI.STAFF_ID ");
        sql.append("WHERE MI.MEDIA_TYPE = 0 AND MI.STATUS = 1 ");
        String shopId = bundle.getString("shopId");
        if (!StringUtils.isNullOrEmpty(shopId)) {
            sql.append("AND MI.SHOP_ID = ? ");
            params.add(shopId);
        }
        String staffId = bundle.getString("staffId");
        if (!StringUtils.isNullOrEmpty(staffId)) {
            sql.append("AND MI.STAFF_ID = ? ");
            params.add(staffId);
        } else if (!StringUtils.isNullOrEmpty(bundle.getString("lstStaffId"))) {
            // Both sides are wrapped in commas, so only whole ids match: "3, 12" becomes "3,12",
            // then ",3,12,", which contains ",12," for STAFF_ID 12 but not ",1," for STAFF_ID 1.
            sql.append("AND instr(',' || ? || ',', ',' || MI.STAFF_ID || ',') > 0 ");
            params.add(bundle.getString("lstStaffId").replace(" ", ""));
        }
        String cusCode = bundle.getString("cusCode");
        if (!StringUtils.isNullOrEmpty(cusCode)) {
            // A case-insensitive match on any part of the trimmed code, since % is added on both
            // sides.
            sql.append("AND upper(C.SHORT_CODE) LIKE upper(?) ");
            params.add("%" + cusCode.trim() + "%");
        }
        String objectType = bundle.getString("objectType");
        if (!StringUtils.isNullOrEmpty(objectType)) {
            sql.append("AND MI.OBJECT_TYPE = ? ");
            params.add(objectType);
        }
        String programId = bundle.getString("displayProgramId");
        if (!StringUtils.isNullOrEmpty(programId)) {
            sql.append("AND MI.DISPLAY_PROGRAM_ID = ? ");
            params.add(programId);
        }
        String line = bundle.getString("line");
        if (!StringUtils.isNullOrEmpty(line)) {
            // Only a weekday column name from ROUTE_DAYS is appended, never the text of line. A
            // line that matches no entry adds no condition, and no value is bound for this filter.
            for (String[] day : ROUTE_DAYS) {
                if (day[0].equalsIgnoreCase(line.trim())) {
                    sql.append("AND EXISTS (SELECT 1 FROM ROUTING_CUSTOMER RTC WHERE RTC.CUSTOMER_ID = C.CUSTOMER_ID ");
                    sql.append("    AND RTC.STATUS = 1 AND RTC.").append(day[1]).append(" = 1) ");
                }
            }
        }
        String fromDate = bundle.getString("FROM_DATE");
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) >= ? ");
            params.add(fromDate);
        }
        String toDate = bundle.getString("TO_DATE");
        if (!StringUtils.isNullOrEmpty(toDate)) {
            sql.append("AND substr(MI.CREATE_DATE, 1, 10) <= ? ");
            params.add(toDate);
        }
        // Bundle.getInt gives 0 for a missing key, so without "max_image_per_page" the query binds
        // LIMIT 0, and a missing "page" means page 0.
        int pageSize = bundle.getInt("max_image_per_page");
        sql.append("ORDER BY MI.CREATE_DATE DESC LIMIT ? OFFSET ? ");
        params.add(String.valueOf(pageSize));
        // page counts from 0: page 1 with 30 per page binds OFFSET 30.
        params.add(String.valueOf(Math.max(bundle.getInt("page"), 0) * pageSize));
        com.jalrolix.dmscore.model.report.AlbumSearchRequest result = new com.jalrolix.dmscore.model.report.AlbumSearchRequest();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                AlbumImage image = new AlbumImage();
                image.url = c.getString(0);
                image.imageUrl = image.url;
                image.createDate = c.getString(1);
                image.staffCode = c.getString(2);
                image.staffName = c.getString(3);
                image.customerCode = c.getString(4);
                image.customerName = c.getString(5);
                result.albumInfo.getImages().add(image);
            }
        } finally {
            c.close();
        }
        // the programmes of the shop's photos, which the programme filter offers
        if (StringUtils.isNullOrEmpty(shopId)) {
            // Without a shop the programme list is left empty.
            return result;
        }
        // DISTINCT over all active media of the shop, ignoring the staff, customer, type, day and
        // date filters used for the images.
        c = rawQuery("SELECT DISTINCT DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME FROM MEDIA_ITEM MI"
                + " JOIN DISPLAY_PROGRAM DP ON DP.DISPLAY_PROGRAM_ID = MI.DISPLAY_PROGRAM_ID WHERE MI.STATUS = 1 AND MI.SHOP_ID = ?"
                + " ORDER BY DP.DISPLAY_PROGRAM_CODE", new String[] { shopId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.DisplayProgram program = new com.jalrolix.dmscore.model.DisplayProgram();
                // These are the programId, programCode and programName fields, not the id, code
                // and name fields that addProgramAlbums fills.
                program.programId = c.getLong(0);
                program.programCode = c.getString(1);
                program.programName = c.getString(2);
                result.displayPrograms.add(program);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
