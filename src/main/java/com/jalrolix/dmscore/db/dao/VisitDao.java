/*
 * Reads from the SQLCipher database what a customer visit shows: the products to count and the
 * earlier counts, the display programmes running today with their products and photos, the
 * key-shop programmes with their levels, registrations and photos, and the customer's attributes.
 * Every method builds SQL with ? placeholders and runs it through the inherited rawQuery. Each one
 * copies the cursor rows into model objects and closes the cursor in a finally block. Several
 * loaders fetch a list of programmes and then call a second method for the first programme only;
 * that second method is also the way to load any other programme. No method writes, and the only
 * state shared between calls is the database handle set in the constructor.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.CustomerEntry;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.model.report.ActivityRecord;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.report.DisplayProduct;
import com.jalrolix.dmscore.model.report.CustomerSummaryDTO;
import com.jalrolix.dmscore.model.report.DisplayProgram;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.model.report.FridgeItem;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.model.report.ProductPage;
import com.jalrolix.dmscore.model.report.ProductStock;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.model.report.StockCart;
import com.jalrolix.dmscore.model.report.SyncBundle;
import com.jalrolix.dmscore.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the sales person's visit steps load: the stock check (REMAIN_PRODUCT over the products of
 * the customer's inventory programmes) and the display vote (the customer's display programmes,
 * their products and photos) and the key-shop registration (KS, KS_LEVEL, KS_CUSTOMER and
 * KS_CUSTOMER_LEVEL) and its photos (MEDIA_ITEM of the customer, object type 4, with the key shop
 * as its programme).
 */
public class VisitDao extends BaseDao {

    /**
     * Fills the inherited table name and database handle, and every query below goes through that
     * handle.
     */
    public VisitDao(SQLiteDatabase database) {
        this.tableName = "REMAIN_PRODUCT";
        this.database = database;
    }

    /**
     * Code 36: the active products of the inventory programmes inventoryIds, once each, in the
     * catalogue's order, to be counted at the customer; remainCount carries the product's
     * conversion factor (the unit the screen reads a "packages/units" count with).
     */
    public ProductPage getRemainProducts(ArrayList<String> inventoryIds) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder in = new StringBuilder();
        // A null list is treated as empty. Each id adds one placeholder and one argument in the
        // same order, so ids [7, 9] give "?, ?". With no ids the SQL ends in IN (), which SQLite
        // accepts as an empty set, so the page comes back empty.
        for (String id : inventoryIds == null ? new ArrayList<String>() : inventoryIds) {
            in.append(in.length() == 0 ? "?" : ", ?");
            params.add(id);
        }
        ProductPage page = new ProductPage();
        // Filtering with IN over a subquery, rather than joining the map, keeps each product once
        // even when it belongs to several of the programmes.
        Cursor c = rawQuery("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, P.CONVFACT FROM PRODUCT P "
                + "WHERE P.STATUS = 1 AND P.PRODUCT_ID IN (SELECT M.PRODUCT_ID FROM INVENTORY_PROGRAM_PRODUCT_MAP M "
                + "WHERE M.STATUS = 1 AND M.INVENTORY_PROGRAM_ID IN (" + in + ")) "
                + "ORDER BY P.ORDER_INDEX, P.PRODUCT_CODE", params);
        try {
            while (c.moveToNext()) {
                RemainProduct product = new RemainProduct();
                product.productId = c.getLong(0);
                product.productCode = c.getString(1);
                product.productName = c.getString(2);
                product.remainCount = c.getInt(3);
                page.products.add(product);
            }
        } finally {
            c.close();
        }
        // totalCount is just the number of rows loaded, because this query does no paging.
        page.totalCount = page.products.size();
        return page;
    }

    /** Code 599: the highest ordinal of the customer's stock counts at the shop, 0 before any. */
    public Bundle getLastRemainOrdinal(String customerId, String shopId) {
        Bundle b = new Bundle();
        // An aggregate always yields one row, and IFNULL turns the NULL MAX of a customer with no
        // counts into 0.
        Cursor c = rawQuery("SELECT IFNULL(MAX(ORDINAL), 0) FROM REMAIN_PRODUCT WHERE CUSTOMER_ID = ? AND SHOP_ID = ?",
                new String[] { customerId, shopId });
        try {
            b.putInt("lastOrdinalRemain", c.moveToFirst() ? c.getInt(0) : 0);
        } finally {
            c.close();
        }
        return b;
    }

    /** Code 681: the customer's earlier stock counts at the shop, the latest count first. */
    public ProductPage getEarlierRemainProducts(String customerId, String shopId) {
        ProductPage page = new ProductPage();
        // The inner join drops count rows whose product is no longer in PRODUCT. Sorting by
        // ORDINAL DESC keeps each earlier count's rows together, newest count first, and catalogue
        // order within it.
        Cursor c = rawQuery("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, R.QUANTITY, R.CREATE_DATE, R.ORDINAL "
                + "FROM REMAIN_PRODUCT R JOIN PRODUCT P ON P.PRODUCT_ID = R.PRODUCT_ID "
                + "WHERE R.CUSTOMER_ID = ? AND R.SHOP_ID = ? ORDER BY R.ORDINAL DESC, P.ORDER_INDEX",
                new String[] { customerId, shopId });
        try {
            while (c.moveToNext()) {
                RemainProduct product = new RemainProduct();
                product.productId = c.getLong(0);
                product.productCode = c.getString(1);
                product.productName = c.getString(2);
                product.quantity = c.getString(3);
                product.createDate = c.getString(4);
                // Keeps both the stored date and the form DateUtils.convertDateFormat makes of it.
                product.createDateText = DateUtils.convertDateFormat(product.createDate);
                product.ordinal = c.getInt(5);
                page.items.add(product);
            }
        } finally {
            c.close();
        }
        // These results go to items and totalItems, not to the products and totalCount that
        // getRemainProducts fills.
        page.totalItems = page.items.size();
        return page;
    }

    /**
     * Code 172: the display programmes the customer takes part in (RPT_DISPLAY_PROGRAM, with its
     * level) that run today, and the first programme's products and photos.
     */
    public ActivityRecord getDisplayVoteData(String customerId, String page, int objectType) {
        ActivityRecord record = new ActivityRecord();
        // Takes the first ten characters of DateUtils.now() as today. The SQL compares that text
        // with the first ten characters of FROM_DATE and TO_DATE, so all three must share a layout
        // whose text order is date order.
        String today = DateUtils.now().substring(0, 10);
        // A NULL TO_DATE makes the >= comparison NULL, and IFNULL turns that into 1, so programmes
        // with no end date stay in. The inner join to RPT_DISPLAY_PROGRAM keeps only programmes
        // that have a row for this customer.
        Cursor c = rawQuery("SELECT DP.DISPLAY_PROGRAM_ID, DP.DISPLAY_PROGRAM_CODE, DP.DISPLAY_PROGRAM_NAME, "
                + "R.DISPLAY_PROGRAME_LEVEL_CODE FROM DISPLAY_PROGRAM DP JOIN RPT_DISPLAY_PROGRAM R "
                + "ON R.DISPLAY_PROGRAM_ID = DP.DISPLAY_PROGRAM_ID AND R.CUSTOMER_ID = ? WHERE DP.STATUS = 1 "
                + "AND substr(DP.FROM_DATE, 1, 10) <= ? AND IFNULL(substr(DP.TO_DATE, 1, 10) >= ?, 1) "
                + "ORDER BY DP.DISPLAY_PROGRAM_CODE", new String[] { customerId, today, today });
        try {
            while (c.moveToNext()) {
                DisplayProgram program = new DisplayProgram();
                program.displayProgramId = c.getString(0);
                program.programCode = c.getString(1);
                program.programName = c.getString(2);
                // promoName gets the same name as programName.
                program.promoName = program.programName;
                program.levelCode = c.getString(3);
                record.programs.add(program);
            }
        } finally {
            c.close();
        }
        // Only the first programme by code gets its products, count and photos here. With no
        // programmes those fields keep their defaults.
        if (record.programs.size() > 0) {
            ActivityRecord first = getDisplayProducts(record.programs.get(0).displayProgramId, customerId, page, objectType);
            record.products = first.products;
            record.totalCount = first.totalCount;
            record.photos = first.photos;
        }
        return record;
    }

    /**
     * Code 67: a page (" limit offset,count") of the programme's products (its product groups), with
     * their count and the customer's photos of the programme.
     */
    public ActivityRecord getDisplayProducts(String displayProgramId, String customerId, String page, int objectType) {
        ActivityRecord record = new ActivityRecord();
        // The count and the page query share this FROM clause and its single placeholder, so the
        // total and the listed products use one filter.
        String from = "FROM PRODUCT P WHERE P.PRODUCT_ID IN (SELECT D.PRODUCT_ID FROM DISPLAY_PRODUCT_GROUP G "
                + "JOIN DISPLAY_PRODUCT_GROUP_DTL D ON D.DISPLAY_PRODUCT_GROUP_ID = G.DISPLAY_PRODUCT_GROUP_ID "
                + "WHERE G.DISPLAY_PROGRAM_ID = ? AND G.STATUS = 1 AND D.STATUS = 1) ";
        ArrayList<String> params = new ArrayList<>();
        params.add(displayProgramId);
        // The count runs before the paging arguments are appended, so params then holds only the
        // programme id for the single placeholder. It counts every matching product, not just one
        // page.
        Cursor t = rawQuery("SELECT COUNT(*) " + from, params);
        try {
            record.totalCount = t.moveToFirst() ? t.getInt(0) : 0;
        } finally {
            t.close();
        }
        String limit = "";
        // The first "digits , digits" in page is read as offset, then count. They are bound as
        // LIMIT count OFFSET offset, so " limit 20,10" gives LIMIT 10 OFFSET 20. A null page, or
        // one without such a pair, adds no LIMIT and every product is returned.
        Matcher m = Pattern.compile("(\\d+)\\s*,\\s*(\\d+)").matcher(page == null ? "" : page);
        if (m.find()) {
            limit = "LIMIT ? OFFSET ?";
            params.add(m.group(2));
            params.add(m.group(1));
        }
        Cursor c = rawQuery("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME " + from
                + "ORDER BY P.ORDER_INDEX, P.PRODUCT_CODE " + limit, params);
        try {
            while (c.moveToNext()) {
                DisplayProduct product = new DisplayProduct();
                product.productId = c.getInt(0);
                product.productCode = c.getString(1);
                product.productName = c.getString(2);
                record.products.add(product);
            }
        } finally {
            c.close();
        }
        // Photos are not paged: every matching photo comes back with each page of products.
        record.photos = getDisplayPhotos(displayProgramId, customerId, objectType);
        return record;
    }

    /** Code 303: the customer's active photos (album objectType) of the display programme, newest first. */
    public ArrayList<PhotoUploadRequest> getDisplayPhotos(String displayProgramId, String customerId, int objectType) {
        ArrayList<PhotoUploadRequest> photos = new ArrayList<>();
        // Ties each photo to the customer as OBJECT_ID, to the album type passed in and to the
        // programme. objectType is bound as text.
        Cursor c = rawQuery("SELECT url, CREATE_DATE, STAFF_ID, SHOP_ID FROM MEDIA_ITEM WHERE OBJECT_ID = ? "
                + "AND OBJECT_TYPE = ? AND DISPLAY_PROGRAM_ID = ? AND MEDIA_TYPE = 0 AND STATUS = 1 "
                + "ORDER BY CREATE_DATE DESC", new String[] { customerId, String.valueOf(objectType), displayProgramId });
        try {
            while (c.moveToNext()) {
                PhotoUploadRequest photo = new PhotoUploadRequest();
                photo.url = c.getString(0);
                photo.createDate = c.getString(1);
                photo.staffId = c.getInt(2);
                photo.shopId = c.getInt(3);
                // Object and programme ids come from the arguments, not the row. Once any row
                // comes back, customerId and displayProgramId must parse as long, or
                // Long.parseLong throws NumberFormatException.
                photo.objectId = Long.parseLong(customerId);
                photo.objectType = objectType;
                photo.displayProgramId = Long.parseLong(displayProgramId);
                photos.add(photo);
            }
        } finally {
            c.close();
        }
        return photos;
    }

    /**
     * Code 487: the active key-shop programmes given to the shop or to the staff that run today, by
     * code, and the customer's levels of the first one.
     */
    public SyncBundle getKeyShopRegisterData(String customerId, String shopId, String staffId) {
        SyncBundle data = new SyncBundle();
        String today = DateUtils.now().substring(0, 10);
        // A programme qualifies when the shop or the staff member has an active mapping to it and
        // today falls within its dates, with a NULL TO_DATE meaning no end. The IN tests keep each
        // programme once even when it is mapped both ways.
        Cursor c = rawQuery("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.FROM_DATE, KS.TO_DATE FROM KS WHERE KS.STATUS = 1 "
                + "AND (KS.KS_ID IN (SELECT KS_ID FROM KS_SHOP_MAP WHERE SHOP_ID = ? AND STATUS = 1) "
                + "OR KS.KS_ID IN (SELECT KS_ID FROM KS_STAFF_MAP WHERE STAFF_ID = ? AND STATUS = 1)) "
                + "AND substr(KS.FROM_DATE, 1, 10) <= ? AND IFNULL(substr(KS.TO_DATE, 1, 10) >= ?, 1) ORDER BY KS.KS_CODE",
                new String[] { shopId, staffId, today, today });
        try {
            while (c.moveToNext()) {
                CustomerEntry keyShop = new CustomerEntry();
                keyShop.fillFromCursor(c);
                data.items.add(keyShop);
            }
        } finally {
            c.close();
        }
        // Levels are loaded only for the first programme by code. With no programmes, signatures
        // keeps its default.
        if (data.items.size() > 0) {
            data.signatures = getKeyShopLevels(customerId, data.items.get(0).ksId).signatures;
        }
        return data;
    }

    /**
     * Code 488: the active levels of the key-shop programme ksId, by amount, each with the
     * customer's registration (KS_CUSTOMER) and its registered level (KS_CUSTOMER_LEVEL) if any.
     */
    public SyncBundle getKeyShopLevels(String customerId, long ksId) {
        SyncBundle data = new SyncBundle();
        // Starting from KS_LEVEL and left-joining the registration keeps every active level, even
        // when the customer has no KS_CUSTOMER row or no chosen level; those columns then come
        // back NULL. The customer filter sits in the ON clause, so it drops no levels. IS_EDIT is
        // the constant 1 on every row.
        Cursor c = rawQuery("SELECT KS.NAME KS_NAME, L.KS_ID, L.KS_LEVEL_CODE, L.NAME, L.AMOUNT, L.QUANTITY, L.KS_LEVEL_ID, "
                + "KC.KS_CUSTOMER_ID, KC.CYCLE_ID, KC.CUSTOMER_ID, KC.STATUS, KCL.MULTIPLIER, KCL.KS_CUSTOMER_LEVEL_ID, "
                + "KCL.AMOUNT_LEVEL, 1 IS_EDIT FROM KS_LEVEL L JOIN KS ON KS.KS_ID = L.KS_ID "
                + "LEFT JOIN KS_CUSTOMER KC ON KC.KS_ID = L.KS_ID AND KC.CUSTOMER_ID = ? "
                + "LEFT JOIN KS_CUSTOMER_LEVEL KCL ON KCL.KS_CUSTOMER_ID = KC.KS_CUSTOMER_ID AND KCL.KS_LEVEL_ID = L.KS_LEVEL_ID "
                + "WHERE L.KS_ID = ? AND L.STATUS = 1 ORDER BY L.AMOUNT", new String[] { customerId, String.valueOf(ksId) });
        try {
            while (c.moveToNext()) {
                KsRecord level = new KsRecord();
                level.loadLevel(c);
                data.signatures.add(level);
            }
        } finally {
            c.close();
        }
        return data;
    }

    /**
     * Code 433: the customer's attributes, one group a customer attribute (its type as the group
     * type) holding the customer's values of it.
     */
    public CustomerSummaryDTO getCustomerAttributes(String customerId) {
        CustomerSummaryDTO summary = new CustomerSummaryDTO();
        // The customer and status filters sit in the ON clause, so every active attribute stays in
        // the result, with NULL detail columns when the customer has no value for it.
        Cursor c = rawQuery("SELECT A.CUSTOMER_ATTRIBUTE_ID, A.TYPE, D.CUSTOMER_ATTRIBUTE_ENUM_ID, D.\"VALUE\" "
                + "FROM CUSTOMER_ATTRIBUTE A LEFT JOIN CUSTOMER_ATTRIBUTE_DETAIL D ON D.CUSTOMER_ATTRIBUTE_ID = "
                + "A.CUSTOMER_ATTRIBUTE_ID AND D.CUSTOMER_ID = ? AND D.STATUS = 1 WHERE A.STATUS = 1 "
                + "ORDER BY A.CUSTOMER_ATTRIBUTE_ID", new String[] { customerId });
        try {
            // Rows arrive sorted by attribute id, so a new group starts only when the id changes.
            // For example, rows with ids 3, 3, 5 give two groups, the first holding two values.
            // Without that ORDER BY, one attribute could be split across several groups.
            FridgeGroup group = null;
            while (c.moveToNext()) {
                if (group == null || group.id != c.getInt(0)) {
                    group = new FridgeGroup();
                    group.id = c.getInt(0);
                    group.groupId = group.id;
                    group.groupType = c.getInt(1);
                    summary.groups.add(group);
                }
                // A row whose two detail columns are both NULL is the left join's empty match. Its
                // group is kept but gets no item.
                if (!c.isNull(2) || !c.isNull(3)) {
                    FridgeItem item = new FridgeItem();
                    item.id = c.getInt(2);
                    item.value = c.getString(3);
                    group.items.add(item);
                    // The same item object goes into both of the group's lists.
                    group.fridgeItems.add(item);
                }
            }
        } finally {
            c.close();
        }
        // fridgeGroups refers to the same list object as groups.
        summary.fridgeGroups = summary.groups;
        return summary;
    }

    /** The key shops (ksIds when given) whose approved registration the customer holds, by code. */
    private ArrayList<CustomerEntry> getRegisteredKeyShops(String customerId, ArrayList<String> ksIds) {
        ArrayList<String> params = new ArrayList<>();
        // Arguments follow the placeholders' text order: first the date used in the TAKEN
        // subquery, then the customer in the join, then the ids.
        params.add(DateUtils.now().substring(0, 10));
        params.add(customerId);
        // TAKEN counts the customer's active photos with object type 4 for this programme whose
        // CREATE_DATE starts with today's ten-character date. Only KS_CUSTOMER rows with STATUS =
        // 1 join.
        StringBuilder sql = new StringBuilder("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.MIN_PHOTO_NUM, KS.FROM_DATE, "
                + "KS.TO_DATE, (SELECT COUNT(*) FROM MEDIA_ITEM M WHERE M.OBJECT_ID = KC.CUSTOMER_ID AND M.OBJECT_TYPE = 4 "
                + "AND M.DISPLAY_PROGRAM_ID = KS.KS_ID AND M.STATUS = 1 AND substr(M.CREATE_DATE, 1, 10) = ?) TAKEN "
                + "FROM KS JOIN KS_CUSTOMER KC ON KC.KS_ID = KS.KS_ID AND KC.CUSTOMER_ID = ? AND KC.STATUS = 1 "
                + "WHERE KS.STATUS = 1");
        // A null ksIds adds no id filter and returns every registered key shop. An empty list that
        // is not null yields IN (), which matches nothing.
        if (ksIds != null) {
            sql.append(" AND KS.KS_ID IN (");
            for (int i = 0; i < ksIds.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                params.add(ksIds.get(i));
            }
            sql.append(")");
        }
        ArrayList<CustomerEntry> keyShops = new ArrayList<>();
        // GROUP BY KS.KS_ID leaves one row per programme even if the customer holds several active
        // KS_CUSTOMER rows for it.
        Cursor c = rawQuery(sql + " GROUP BY KS.KS_ID ORDER BY KS.KS_CODE", params);
        try {
            while (c.moveToNext()) {
                CustomerEntry keyShop = new CustomerEntry();
                keyShop.fillFromCursor(c);
                // Stores TAKEN, column 6, in photoCountReserve after fillFromCursor has handled
                // the row.
                keyShop.photoCountReserve = c.getLong(6);
                keyShops.add(keyShop);
            }
        } finally {
            c.close();
        }
        return keyShops;
    }

    /**
     * Code 483: the key shops the customer is registered in, the distance (m) within which photos
     * are taken (allowedDistance) and a page of the first one's photos.
     */
    public StockCart getKeyShopPhotoData(String customerId, int page, boolean withCount, double allowedDistance) {
        StockCart cart = new StockCart();
        // Passing null leaves out the id filter, so every registered key shop is listed.
        cart.items = getRegisteredKeyShops(customerId, null);
        // total carries the allowed distance passed in, not a count.
        cart.total = allowedDistance;
        if (cart.items.size() > 0) {
            // Only the first key shop's photos are loaded; another shop's come from calling
            // getKeyShopPhotos with its ksId.
            cart.stock = getKeyShopPhotos(customerId, cart.items.get(0).ksId, page, withCount);
        }
        return cart;
    }

    /** Code 484: a page (10 from page * 10) of the customer's photos of the key shop, newest first. */
    public ProductStock getKeyShopPhotos(String customerId, long ksId, int page, boolean withCount) {
        ProductStock stock = new ProductStock();
        String from = "FROM MEDIA_ITEM WHERE OBJECT_ID = ? AND OBJECT_TYPE = 4 AND DISPLAY_PROGRAM_ID = ? AND MEDIA_TYPE = 0 "
                + "AND STATUS = 1 ";
        String[] args = new String[] { customerId, String.valueOf(ksId) };
        // Without withCount no COUNT query runs, and itemCount keeps its default.
        if (withCount) {
            Cursor t = rawQuery("SELECT COUNT(*) " + from, args);
            try {
                stock.itemCount = t.moveToFirst() ? t.getInt(0) : 0;
            } finally {
                t.close();
            }
        }
        // Pages are fixed at ten rows and a negative page counts as 0, so page 2 starts at offset
        // 20. The arguments repeat the two from the FROM clause and then add the offset.
        Cursor c = rawQuery("SELECT url, CREATE_DATE " + from + "ORDER BY CREATE_DATE DESC LIMIT 10 OFFSET ?",
                new String[] { customerId, String.valueOf(ksId), String.valueOf(Math.max(page, 0) * 10) });
        try {
            while (c.moveToNext()) {
                AlbumImage image = new AlbumImage();
                image.url = c.getString(0);
                // imageUrl is set to the same url.
                image.imageUrl = image.url;
                image.createDate = c.getString(1);
                stock.items.add(image);
            }
        } finally {
            c.close();
        }
        return stock;
    }

    /** Code 486: the customer's key shops of ksIds with fewer photos today than their minimum. */
    public ArrayList<CustomerEntry> getKeyShopsMissingPhotos(String customerId, ArrayList<String> ksIds) {
        ArrayList<CustomerEntry> missing = new ArrayList<>();
        // A null ksIds is replaced by an empty list. getRegisteredKeyShops then filters on IN ()
        // and returns nothing, unlike a null passed to it directly.
        for (CustomerEntry keyShop : getRegisteredKeyShops(customerId, ksIds == null ? new ArrayList<String>() : ksIds)) {
            // A shop is listed when today's TAKEN count is below its minPhotoNum. For example, 1
            // photo against a minimum of 3 is listed, and 3 against 3 is not.
            if (keyShop.photoCountReserve < keyShop.minPhotoNum) {
                missing.add(keyShop);
            }
        }
        return missing;
    }

    /**
     * Code 593: the customer's approved key-shop registrations with their registered level and
     * money and the reward money done.
     */
    public AttendanceRecord getCustomerKeyShopReport(String customerId) {
        AttendanceRecord report = new AttendanceRecord();
        // The level joins are LEFT, so a registration with no KS_CUSTOMER_LEVEL row still appears,
        // with a NULL level name. A registration with several level rows appears once per row.
        // IFNULL turns a missing reward total into 0.
        Cursor c = rawQuery("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, L.NAME, KCL.AMOUNT_LEVEL, "
                + "IFNULL(KC.TOTAL_REWARD_MONEY_DONE, 0) FROM KS_CUSTOMER KC JOIN KS ON KS.KS_ID = KC.KS_ID AND KS.STATUS = 1 "
                + "LEFT JOIN KS_CUSTOMER_LEVEL KCL ON KCL.KS_CUSTOMER_ID = KC.KS_CUSTOMER_ID "
                + "LEFT JOIN KS_LEVEL L ON L.KS_LEVEL_ID = KCL.KS_LEVEL_ID "
                + "WHERE KC.CUSTOMER_ID = ? AND KC.STATUS = 1 ORDER BY KS.KS_CODE", new String[] { customerId });
        try {
            while (c.moveToNext()) {
                AccumulationItem item = new AccumulationItem();
                // keyShop is a new DataRecord that gets only the id, code and name.
                item.keyShop = new com.jalrolix.dmscore.model.DataRecord();
                item.keyShop.ksId = c.getLong(0);
                item.keyShop.ksCode = c.getString(1);
                item.keyShop.name = c.getString(2);
                item.levelName = c.getString(3);
                item.amountRegister = c.getDouble(4);
                item.amountDone = c.getDouble(5);
                report.items.add(item);
            }
        } finally {
            c.close();
        }
        // customers refers to the same list as items, and total is that list's size.
        report.customers = report.items;
        report.total = report.items.size();
        return report;
    }
}
