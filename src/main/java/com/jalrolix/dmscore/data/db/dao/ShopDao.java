/*
 * Stores, loads and deletes SHOP rows through the query, rawQuery, insert, update and delete
 * helpers inherited from BaseDao, and walks the shop hierarchy with recursive lookups on SHOP_ID
 * and PARENT_SHOP_ID. readShop and toContentValues map the same twenty ShopTable fields in both
 * directions, while readShopBasic and readNppStaff map the narrower result sets of particular raw
 * queries. Each tree walk queries one node's rows, recurses on the ids it finds and concatenates
 * the lists its recursive calls return. collectChildShopIds also supplies the bound IN lists of
 * getNppStaffReport and getSpecificTypeShops through placeholders. collectDescendantShopIds,
 * collectChildShopIds, their callers and getNppStaffReport read the current user from the
 * GlobalInfo profile, so they need a loaded profile.
 */
package com.jalrolix.dmscore.data.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.db.dao.BaseDao;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.NppStaffInfo;
import com.jalrolix.dmscore.model.report.NppStaffList;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.db.dao.StaffDao;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance works on the database handle given to its constructor; cursors are opened and
 * closed inside each method and are not handed to callers.
 */
public class ShopDao extends BaseDao {

    public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
    public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";

    public static final String COLUMN_CHANNEL_TYPE_ID = "CHANNEL_TYPE_ID";
    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_SHOP_PATH = "SHOP_PATH";
    /**
     * LAT and LNG are read by readShopBasic and getShopLatLng, but they are absent from the
     * columns array and from toContentValues, so addShop, insertShop and updateShop do not write
     * coordinates.
     */
    public static final String COLUMN_LAT = "LAT";
    public static final String COLUMN_LNG = "LNG";

    /**
     * Private and used only as the keyColumn set in the constructor, where it is also appended to
     * the inherited select and group prefixes.
     */
    private static final String COLUMN_ROLE = "ROLE";
    public static final String COLUMN_SHOP_ID = "SHOP_ID";
    public static final String COLUMN_SHOP_CODE = "SHOP_CODE";
    public static final String COLUMN_SHOP_NAME = "SHOP_NAME";
    public static final String COLUMN_PARENT_SHOP_ID = "PARENT_SHOP_ID";
    public static final String COLUMN_STREET = "STREET";
    public static final String COLUMN_WARD = "WARD";
    public static final String COLUMN_DISTRICT = "DISTRICT";
    public static final String COLUMN_PROVINCE = "PROVINCE";
    public static final String COLUMN_AREA_CODE = "AREA_CODE";
    public static final String COLUMN_COUNTRY = "COUNTRY";
    public static final String COLUMN_PHONE = "PHONE";
    public static final String COLUMN_TELEPHONE = "TELEPHONE";
    public static final String COLUMN_SHOP_TYPE = "SHOP_TYPE";
    public static final String COLUMN_CREATE_USER = "CREATE_USER";
    public static final String COLUMN_UPDATE_USER = "UPDATE_USER";

    /**
     * Holds the list returned by the latest collectDescendantShopIds call on this ShopDao. Each
     * call builds its own list, so earlier calls do not leak into later results.
     */
    ArrayList<String> collectedShopIds = new ArrayList<String>();

    /**
     * The constructor sets the key column, the column list and the prefixes before storing the
     * handle, and nothing else in this class replaces that handle afterwards.
     */
    public ShopDao(SQLiteDatabase mDB) {
        keyColumn = COLUMN_ROLE;
        // SYN_STATE is listed along with the twenty mapped columns, yet readShop ignores it and
        // toContentValues never puts it, so an insert through this class leaves it to the column
        // default and an update leaves it unchanged.
        this.columns = new String[]{COLUMN_SHOP_ID, COLUMN_SHOP_CODE, COLUMN_SHOP_NAME,
                COLUMN_PARENT_SHOP_ID, COLUMN_STREET, COLUMN_WARD, COLUMN_DISTRICT, COLUMN_PROVINCE,
                COLUMN_AREA_CODE, COLUMN_COUNTRY, COLUMN_PHONE, COLUMN_TELEPHONE, COLUMN_SHOP_TYPE,
                COLUMN_CREATE_USER, COLUMN_UPDATE_USER, COLUMN_CREATE_DATE,
                COLUMN_UPDATE_DATE, COLUMN_CHANNEL_TYPE_ID, COLUMN_EMAIL, COLUMN_SHOP_PATH, "SYN_STATE"};
        // The inherited prefix strings are extended rather than replaced, with the key column and
        // a trailing semicolon, so their final text depends on what BaseDao starts them with.
        selectPrefix = selectPrefix + keyColumn + ";";
        groupPrefix = groupPrefix + keyColumn + ";";
        // getNppStaffReport later passes this same handle to a new StaffDao, so both DAOs read
        // through one connection.
        this.database = mDB;
    }

    /**
     * Reads the row the cursor is positioned on, so callers must move it first, as findShop and
     * getAllShops do with moveToFirst and moveToNext. It mirrors toContentValues field for field;
     * a new column has to be added here, in toContentValues and in the columns array together.
     */
    private ShopTable readShop(Cursor c) {
        ShopTable shop = new ShopTable();
        shop.shopId = CursorUtils.getInt(c, COLUMN_SHOP_ID);
        shop.shopCode = CursorUtils.getString(c, COLUMN_SHOP_CODE);
        shop.shopName = CursorUtils.getString(c, COLUMN_SHOP_NAME);
        shop.parentShopId = CursorUtils.getInt(c, COLUMN_PARENT_SHOP_ID);
        shop.street = CursorUtils.getString(c, COLUMN_STREET);
        shop.ward = CursorUtils.getString(c, COLUMN_WARD);
        shop.district = CursorUtils.getString(c, COLUMN_DISTRICT);
        shop.shopProvince = CursorUtils.getString(c, COLUMN_PROVINCE);
        shop.areaCode = CursorUtils.getString(c, COLUMN_AREA_CODE);
        shop.country = CursorUtils.getString(c, COLUMN_COUNTRY);
        shop.shopPhone = CursorUtils.getString(c, COLUMN_PHONE);
        shop.telephone = CursorUtils.getString(c, COLUMN_TELEPHONE);
        shop.shopType = CursorUtils.getInt(c, COLUMN_SHOP_TYPE);
        shop.shopCreateUser = CursorUtils.getString(c, COLUMN_CREATE_USER);
        shop.shopUpdateUser = CursorUtils.getString(c, COLUMN_UPDATE_USER);
        shop.shopCreateDate = CursorUtils.getString(c, COLUMN_CREATE_DATE);
        shop.shopUpdateDate = CursorUtils.getString(c, COLUMN_UPDATE_DATE);
        shop.channelTypeId = CursorUtils.getInt(c, COLUMN_CHANNEL_TYPE_ID);
        shop.shopEmail = CursorUtils.getString(c, COLUMN_EMAIL);
        shop.shopPath = CursorUtils.getString(c, COLUMN_SHOP_PATH);

        return shop;
    }

    /**
     * Builds values for all twenty mapped columns, SHOP_ID included, so inserts store the id
     * carried by the model, and updateShop writes back the same id its WHERE clause matches on.
     * String fields that are null in the model are put as null and become SQL NULL.
     */
    private ContentValues toContentValues(ShopTable shop) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SHOP_ID, shop.shopId);
        values.put(COLUMN_SHOP_CODE, shop.shopCode);
        values.put(COLUMN_SHOP_NAME, shop.shopName);
        values.put(COLUMN_PARENT_SHOP_ID, shop.parentShopId);
        values.put(COLUMN_STREET, shop.street);
        values.put(COLUMN_WARD, shop.ward);
        values.put(COLUMN_DISTRICT, shop.district);
        values.put(COLUMN_PROVINCE, shop.shopProvince);
        values.put(COLUMN_AREA_CODE, shop.areaCode);
        values.put(COLUMN_COUNTRY, shop.country);
        values.put(COLUMN_PHONE, shop.shopPhone);
        values.put(COLUMN_TELEPHONE, shop.telephone);
        values.put(COLUMN_SHOP_TYPE, shop.shopType);
        values.put(COLUMN_CREATE_USER, shop.shopCreateUser);
        values.put(COLUMN_UPDATE_USER, shop.shopUpdateUser);
        values.put(COLUMN_CREATE_DATE, shop.shopCreateDate);
        values.put(COLUMN_UPDATE_DATE, shop.shopUpdateDate);
        values.put(COLUMN_CHANNEL_TYPE_ID, shop.channelTypeId);
        values.put(COLUMN_EMAIL, shop.shopEmail);
        values.put(COLUMN_SHOP_PATH, shop.shopPath);

        return values;
    }

    /**
     * The column names are the lowercase aliases produced by the outer SELECT of
     * getNppStaffReport; staff_code is selected there but not kept here, the ids are read as
     * strings, and numImage is the alias of the summed image count.
     */
    private com.jalrolix.dmscore.model.report.NppStaffInfo readNppStaff(Cursor c) {
        com.jalrolix.dmscore.model.report.NppStaffInfo npp = new com.jalrolix.dmscore.model.report.NppStaffInfo();
        npp.nppShopId = CursorUtils.getString(c, "npp_shop_id");
        npp.nppShopName = CursorUtils.getString(c, "npp_shop_name");
        npp.nppShopCode = CursorUtils.getString(c, "npp_shop_code");
        npp.staffId = CursorUtils.getString(c, "staff_id");
        npp.staffName = CursorUtils.getString(c, "staff_name");
        npp.numImage = CursorUtils.getInt(c, "numImage");
        return npp;
    }

    /**
     * Fills only id, code, name, street and coordinates. The queries in findShopBasic and
     * findShopsByIds alias ADDRESS as STREET and wrap code, name and address in ifnull, so those
     * three arrive as empty strings rather than NULL, while the other ShopTable fields keep their
     * defaults.
     */
    private ShopTable readShopBasic(Cursor c){
        ShopTable shopTable = new ShopTable();
        shopTable.shopId = CursorUtils.getInt(c, COLUMN_SHOP_ID);
        shopTable.shopCode = CursorUtils.getString(c, COLUMN_SHOP_CODE);
        shopTable.shopName = CursorUtils.getString(c, COLUMN_SHOP_NAME);
        shopTable.street = CursorUtils.getString(c, COLUMN_STREET);
        shopTable.latitude = CursorUtils.getDouble(c, COLUMN_LAT);
        shopTable.longitude = CursorUtils.getDouble(c, COLUMN_LNG);
        return shopTable;
    }

    /**
     * Query errors are logged and swallowed, which leaves the cursor null, so null is returned
     * both for a failed query and for an id with no row. Only the first matching row is read, and
     * shop status is not checked.
     */
    public ShopTable findShop(String id) {
        Cursor c = null;
        ShopTable shop = null;
        try {
            String[] params = {id};
            c = query(COLUMN_SHOP_ID + " = ?", params, null,
                    null, null);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        if (c != null) {
            if (c.moveToFirst()) {
                shop = readShop(c);
            }
        }
        if (c != null) {
            c.close();
        }
        return shop;
    }

    /**
     * Returns 0 when the shop has no row; unlike findShop, a query failure is logged and then
     * rethrown to the caller. The single selected column is read by index 0.
     */
    public double getDistanceOrder(String shopId) throws Exception {
        Cursor c = null;
        double distance = 0;

        StringBuffer sql = new StringBuffer();
        sql.append(" select DISTANCE_ORDER from shop");
        sql.append(" where shop_id = ? ");

        try {
            String[] param = new String[]{shopId};
            c = rawQuery(sql.toString(), param);
            if (c != null && c.moveToFirst()) {
                distance = c.getDouble(0);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return distance;
    }

    /**
     * Looks up one shop whatever its status and returns null when no row matches; a failure is
     * logged at verbose level with only its message and then rethrown.
     */
    public ShopTable findShopBasic(String shopId) throws SQLException {
        Cursor c = null;
        ShopTable shop = null;

        try {
            String sql = "SELECT SHOP_ID, ifnull(SHOP_CODE, '') as SHOP_CODE, ifnull(SHOP_NAME, '') as SHOP_NAME, ifnull(ADDRESS, '') as STREET, lat, lng FROM SHOP WHERE SHOP_ID = ? ";

            String[] params = { shopId };

            c = rawQuery(sql, params);
            if (c != null && c.moveToFirst()) {
                shop = readShopBasic(c);
            }
        } catch (Exception e) {
            DebugLog.verbose("Get Shop Info", e.getMessage());
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return shop;
    }

    /**
     * Lists the shop and its accessible parent shops, walking upwards.
     */
    public ArrayList<String> collectDescendantShopIds(String parentShopId) throws SQLException {
        // The role id is looked up again on every recursion level, and the chained getters need a
        // profile with user info loaded before any query can run.
        String roleId = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId();
        Cursor c = null;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT s.PARENT_SHOP_ID ");
        sql.append("FROM   shop s ");
        sql.append("WHERE  1 = 1 ");
        sql.append("       AND s.status = 1 ");
        sql.append("       AND s.shop_id = ? ");
        // The NOT EXISTS drops the row when an active org_access_except entry for this shop names
        // a permission that an active role_permission_map row grants to the current role; with no
        // row returned, the walk stops at that shop.
        sql.append("       AND NOT EXISTS (SELECT 1 ");
        sql.append("                       FROM   org_access_except oae, ");
        sql.append("                              role_permission_map rpm ");
        sql.append("                       WHERE  1 = 1 ");
        sql.append("                              AND oae.status = 1 ");
        sql.append("                              AND rpm.status = 1 ");
        sql.append("                              AND rpm.role_id = ? ");
        sql.append("                              AND oae.shop_id = s.shop_id ");
        sql.append("                              AND rpm.permission_id = oae.permission_id)");

        String[] paramsArray = new String[]{parentShopId, roleId};

        ArrayList<String> shopIds = new ArrayList<String>();
        // An empty id or the literal text "null" is not added, but the query still runs with that
        // value bound as the shop id.
        if (!StringUtils.isEmpty(parentShopId) && !"null".equals(parentShopId))
            shopIds.add(parentShopId);
        try {
            c = rawQuery(sql.toString(), paramsArray);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each recursive call returns its own list, which is appended here.
                        String shopId = CursorUtils.getString(c, "PARENT_SHOP_ID");
                        // An empty PARENT_SHOP_ID ends the walk at this level. The recursion ends
                        // only when the chain reaches such a row, a missing or inactive shop, or
                        // an excluded one.
                        if (!StringUtils.isEmpty(shopId)) {
                            shopIds.addAll(collectDescendantShopIds(shopId));
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        // Inner recursive calls assign this field first and the outermost call assigns it last, so
        // after a top-level call it refers to the same list instance that call returned.
        collectedShopIds = shopIds;
        return shopIds;
    }

    /** @description: lay ra danh sach cac shop cha/thuoc to quan ly cua 1 shop con.*/
    public ArrayList<String> collectAncestorShopIds(String shopId) throws Exception {
        Cursor c = null;
        ArrayList<String> shopIds = new ArrayList<String>();
        // An empty or "null" id skips the query and returns an empty list, which is how the
        // recursion ends once a parent id is empty.
        if (!com.jalrolix.dmscore.util.StringUtils.isEmpty(shopId) && !"null".equals(shopId)) {
            shopIds.add(shopId);

            String sql = "SELECT SHOP_ID, PARENT_SHOP_ID FROM SHOP WHERE STATUS = 1 AND SHOP_ID = ?";
            String[] paramsArray = new String[]{shopId};

            try {
                c = rawQuery(sql, paramsArray);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String parentShopId = CursorUtils.getString(c, "PARENT_SHOP_ID");
                            // The parent id is passed on without an emptiness check; the guard at
                            // the start of the next call handles empty values.
                            shopIds.addAll(collectAncestorShopIds(parentShopId));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                throw e;
            } finally {
                try {
                    if (c != null)
                        c.close();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }

        return shopIds;
    }

    /**
     * @description: lay ra danh sach cac shop to quan ly cua 1 shop
     */
    public ArrayList<String> collectChildShopIds(String parentShopId) throws SQLException {
        String roleId = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId();
        Cursor c = null;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT s.shop_id ");
        sql.append("FROM   shop s ");
        sql.append("WHERE  1 = 1 ");
        sql.append("       AND s.status = 1 ");
        sql.append("       AND s.parent_shop_id = ? ");
        // The same access exclusion as in collectDescendantShopIds, applied here to each child row
        // instead of the starting shop.
        sql.append("       AND NOT EXISTS (SELECT 1 ");
        sql.append("                       FROM   org_access_except oae, ");
        sql.append("                              role_permission_map rpm ");
        sql.append("                       WHERE  1 = 1 ");
        sql.append("                              AND oae.status = 1 ");
        sql.append("                              AND rpm.status = 1 ");
        sql.append("                              AND rpm.role_id = ? ");
        sql.append("                              AND oae.shop_id = s.shop_id ");
        sql.append("                              AND rpm.permission_id = oae.permission_id)");

        String[] paramsArray = new String[]{parentShopId, roleId};
        ArrayList<String> shopIds = new ArrayList<>();
        if (!StringUtils.isEmpty(parentShopId) && !"null".equals(parentShopId))
            shopIds.add(parentShopId);
        try {
            c = rawQuery(sql.toString(), paramsArray);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String shopId = CursorUtils.getString(c, "SHOP_ID");
                        shopIds.addAll(collectChildShopIds(shopId));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return shopIds;
    }

    /**
     * Returns the shop_type_id of the given shop when both the shop and its type are active and
     * the type's specific_type equals the first bound value; otherwise it returns an empty string.
     * If several rows come back, the last one read wins, and errors are rethrown without logging.
     */
    public String getShopTypeId(String parentShopId) throws SQLException {
        Cursor c = null;
        ArrayList<String> params = new ArrayList<String>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT s.[shop_type_id] as SHOP_TYPE_ID ");
        sql.append("FROM   shop s, ");
        sql.append("       shop_type st ");
        sql.append("WHERE  st.status = 1 ");
        sql.append("       AND s.status = 1 ");
        sql.append("       AND st.specific_type = ? ");
        // Values go into params in the order their ? markers appear in the text, the specific type
        // first and the shop id second; reordering the appends would bind each value to the wrong
        // condition.
        params.add(String.valueOf(1));
        sql.append("       AND s.shop_id = ? ");
        sql.append("       AND st.[shop_type_id] = s.[shop_type_id];");
        params.add(parentShopId);
        String shopTypeId = "";
        try {
            c = rawQuery(sql.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        shopTypeId = CursorUtils.getString(c, "SHOP_TYPE_ID");
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return shopTypeId;
    }

    /**
     * Inserts the full mapped row; insertShop writes the same values after casting a BaseEntity.
     */
    public long addShop(ShopTable shopTable) {
        ContentValues editedValues = toContentValues(shopTable);
        return insert(null, editedValues);
    }

    /**
     * The cast needs a ShopTable, otherwise a ClassCastException is thrown before anything is
     * deleted; the int id is turned into text for the bound filter.
     */
    public long deleteShop(BaseEntity successModel) {
        long result;
        String filter = COLUMN_SHOP_ID + " = ?";
        String[] filterArgs = {"" + ((ShopTable) successModel).shopId};
        result = delete(filter, filterArgs);
        return result;
    }

    public long insertShop(BaseEntity successModel) {
        long result;
        ContentValues editedValues = toContentValues(
                (ShopTable) successModel);
        result = insert(null, editedValues);
        return result;
    }

    /**
     * Overwrites every mapped column of the row whose SHOP_ID matches the model, so fields left
     * null in the model clear the stored values instead of keeping them. The count comes from the
     * inherited update helper.
     */
    public long updateShop(BaseEntity successModel) {
        long result;
        ShopTable shop = (ShopTable) successModel;
        ContentValues editedValues = toContentValues(shop);
        String filter = COLUMN_SHOP_ID + " = ?";
        String[] filterArgs = {"" + shop.shopId};
        result = update(editedValues, filter, filterArgs);
        return result;
    }

    /**
     * Uses the same filter as deleteShop but takes the id as text and returns the inherited delete
     * result as an int.
     */
    public int deleteShopById(String id) {
        String filter = COLUMN_SHOP_ID + " = ?";
        String[] filterArgs = {id};
        return delete(filter, filterArgs);
    }

    /**
     * Returns every row, active or not, in no defined order. A failure is logged and the rows
     * already read are returned, so an empty Vector can mean either an empty table or a failed
     * query.
     */
    public Vector<ShopTable> getAllShops() {
        Vector<ShopTable> v = new Vector<ShopTable>();
        Cursor c = null;
        String orderBy = null;
        try {
            c = query(null, null, null, null, orderBy);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ShopTable shop = readShop(c);
                        v.addElement(shop);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("getAllRow", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return v;
    }

    /**
     * Applies the upward walk of collectAncestorShopIds to CHANNEL_TYPE rows with STATUS = 1 and
     * TYPE = 3: the given channel type id first, then its PARENT_CHANNEL_TYPE_ID chain. The
     * returned ids are channel type ids, not shop ids.
     */
    public ArrayList<String> collectChannelAncestorIds(String channelTypeId) throws SQLException {
        Cursor c = null;
        ArrayList<String> shopIds = new ArrayList<String>();
        if (!StringUtils.isEmpty(channelTypeId) && !"null".equals(channelTypeId)) {
            shopIds.add(channelTypeId);

            String sql = "SELECT CHANNEL_TYPE_ID, PARENT_CHANNEL_TYPE_ID FROM CHANNEL_TYPE WHERE STATUS = 1 AND CHANNEL_TYPE_ID = ? AND TYPE = 3 ";

            String[] paramsArray = new String[]{channelTypeId};
            try {
                c = rawQuery(sql, paramsArray);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String parentChannelTypeId = CursorUtils.getString(c, "PARENT_CHANNEL_TYPE_ID");
                            shopIds.addAll(collectChannelAncestorIds(parentChannelTypeId));
                        } while (c.moveToNext());
                    }
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                throw e;
            } finally {
                try {
                    if (c != null)
                        c.close();
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }
        }

        return shopIds;
    }

    /**
     * Returns only the direct children, with no status filter, no access check and no recursion;
     * an id with no children gives an empty list.
     */
    public ArrayList<String> findChildShopIds(String shopId) {
        StringBuffer sql = new StringBuffer();
        sql.append("\tselect shop_id from shop   ");
        sql.append("  where parent_shop_id = ?");
        Cursor c = null;

        ArrayList<String> listParams = new ArrayList<String>();
        listParams.add(shopId);

        ArrayList<String> result = new ArrayList<String>();
        try {
            c = rawQuery(sql.toString(), listParams);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String childShopId = CursorUtils.getString(c, "SHOP_ID");
                        result.add(childShopId);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * lay ra danh sach nvbh + npp
     */
    public NppStaffList getNppStaffReport(String shopId, int start, int offset) throws SQLException {
        // The subtree holds shopId itself and its active descendants that are not excluded for the
        // role; these ids become the bound IN list further down.
        ArrayList<String> childShopIds = collectChildShopIds(shopId);
        // CalDate is today in yyyy-MM-dd form and bounds the visit plan and routing customer
        // periods; CalDate2, from DateUtils with an offset of -2, is the lower bound on media item
        // creation dates.
        String CalDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        String CalDate2 = DateUtils.getDateOffset("yyyy-MM-dd", -2);

        String staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId() + "";
        // The returned text is appended verbatim inside the IN ( ... ) of the gs.staff_id
        // condition instead of being bound as a parameter, so it must be a valid SQL list fragment
        // on its own.
        String nameOrEmpty = new StaffDao(database).getStaffIdList(staffId, "");

        Cursor c = null;
        StringBuffer sqlRaw = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sqlRaw.append("\tSELECT\t");
        sqlRaw.append("\t    staff_id  ,\t");
        sqlRaw.append("\t    staff_code  ,\t");
        sqlRaw.append("\t    staff_name  ,\t");
        sqlRaw.append("\t    npp_shop_id  ,\t");
        sqlRaw.append("\t    npp_shop_code  ,\t");
        sqlRaw.append("\t    npp_shop_name  ,\t");
        sqlRaw.append("\t    Sum(num_image) AS numImage\t");
        sqlRaw.append("\tFROM\t");
        sqlRaw.append("\t    (  SELECT\t");
        sqlRaw.append("\t        NPP.*   ,\t");
        sqlRaw.append("\t        (   SELECT\t");
        sqlRaw.append("\t            SUM(NUM_ITEM)\t");
        sqlRaw.append("\t        FROM\t");
        sqlRaw.append("\t            (          SELECT\t");
        sqlRaw.append("\t                CTT.CUSTOMER_ID as CUSTOMER_ID,\t");
        sqlRaw.append("\t                CTT.STAFF_ID as STAFF_ID,\t");
        sqlRaw.append("\t                CTT.STAFF_NAME as NVBH_STAFF_NAME,\t");
        sqlRaw.append("\t                COUNT(MI.OBJECT_ID) NUM_ITEM\t");
        sqlRaw.append("\t            FROM\t");
        sqlRaw.append("\t                (SELECT\t");
        sqlRaw.append("\t                    CT.CUSTOMER_ID as CUSTOMER_ID,\t");
        sqlRaw.append("\t                    vp.STAFF_ID,\t");
        sqlRaw.append("\t                    staff.staff_name\t");
        sqlRaw.append("\t                FROM\t");
        sqlRaw.append("\t                    visit_plan vp,\t");
        sqlRaw.append("\t                    routing rt,\t");
        sqlRaw.append("\t                    routing_customer rtc,\t");
        sqlRaw.append("\t                    CUSTOMER CT,\t");
        sqlRaw.append("\t                    staff\t");
        sqlRaw.append("\t                WHERE\t");
        sqlRaw.append("\t                    VP.ROUTING_ID = RT.ROUTING_ID\t");
        sqlRaw.append("\t                    AND rt.routing_Id = rtc.routing_id\t");
        sqlRaw.append("\t                    AND rtc.customer_id = ct.customer_id\t");
        sqlRaw.append("\t                    AND rt.status = 1\t");
        sqlRaw.append("\t                    AND ct.status = 1\t");
        // The four CalDate values and then CalDate2 are appended in the order their ? markers
        // occur in the correlated subquery, which comes before the shop-id IN list in the text;
        // params must keep that order.
        sqlRaw.append("\t                    AND substr(VP.FROM_DATE, 1, 10) <= substr(?, 1, 10)\t");
        params.add(CalDate);
        sqlRaw.append("\t                    AND (\t");
        // FROM_DATE and START_DATE are compared by their first ten characters as text, while
        // TO_DATE and END_DATE go through DATE(), and a NULL end date counts as open-ended.
        sqlRaw.append("\t                        DATE(VP.TO_DATE) >= DATE(?)\t");
        params.add(CalDate);
        sqlRaw.append("\t                        OR DATE(VP.TO_DATE) IS NULL\t");
        sqlRaw.append("\t                    )\t");
        sqlRaw.append("\t                    AND substr(RTC.START_DATE, 1, 10) <= substr(?, 1, 10)\t");
        params.add(CalDate);
        sqlRaw.append("\t                    AND (\t");
        sqlRaw.append("\t                        DATE(RTC.END_DATE) >= DATE(?)\t");
        params.add(CalDate);
        sqlRaw.append("\t                        OR DATE(RTC.END_DATE) IS NULL\t");
        sqlRaw.append("\t                    )\t");
        sqlRaw.append("\t                    AND VP.STAFF_ID = STAFF.STAFF_ID\t");
        sqlRaw.append("\t                    AND STAFF.STATUS = 1\t");
        sqlRaw.append("\t                    AND ct.shop_id = NPP.npp_shop_id\t");
        sqlRaw.append("\t                    AND staff.shop_id = NPP.npp_shop_id\t");
        // Routed staff must be children of the report row's staff in an active PARENT_STAFF_MAP
        // entry with no matching active EXCEPTION_USER_ACCESS row, the same rule the inner staff
        // set uses.
        sqlRaw.append("\t                    AND staff.staff_id IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
        sqlRaw.append("\t                    \tAND PS.PARENT_STAFF_ID = NPP.staff_id AND PS.STATUS = 1 ");
        sqlRaw.append("\t                    \tAND not exists (select * from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        sqlRaw.append("\t                    ) CTT\t");
        // The LEFT JOIN keeps routed customers that have no matching media, so they add a COUNT of
        // 0 instead of dropping out.
        sqlRaw.append("\t            LEFT JOIN\t");
        sqlRaw.append("\t                (\t");
        sqlRaw.append("\t                    SELECT\t");
        sqlRaw.append("\t                        *\t");
        sqlRaw.append("\t                    FROM\t");
        sqlRaw.append("\t                        media_item\t");
        sqlRaw.append("\t                    WHERE\t");
        sqlRaw.append("\t                        object_type in (\t");
        sqlRaw.append("\t                            0,1,2, 4\t");
        sqlRaw.append("\t                        )\t");
        sqlRaw.append("\t                        AND STATUS = 1\t");
        sqlRaw.append("\t                        AND TYPE = 1\t");
        // In SQLite, substr(x, 0, 11) returns the first ten characters, the same as substr(x, 1,
        // 10), so only the yyyy-MM-dd part of create_date is compared as text with CalDate2.
        sqlRaw.append("\t\t\t\t\t   AND substr(create_date, 0, 11) >= ?");
                params.add(CalDate2);
        sqlRaw.append("\t                        AND media_type = 0\t");
        sqlRaw.append("\t                ) MI\t");
        // A media item counts when it belongs to the customer and to the report row's shop and was
        // taken either by the routed staff or by the report row's own staff.
        sqlRaw.append("\t                    ON (CTT.CUSTOMER_ID = MI.object_id AND (CTT.STAFF_ID = MI.STAFF_ID OR MI.STAFF_ID = NPP.STAFF_ID) AND MI.shop_id = NPP.npp_shop_id) ");
        sqlRaw.append("\t            WHERE\t");
        sqlRaw.append("\t                1 = 1\t");
        sqlRaw.append("\t            GROUP BY\t");
        sqlRaw.append("\t                CTT.CUSTOMER_ID,\t");
        // Grouping by customer and staff gives one NUM_ITEM per routed customer and staff pair,
        // and SUM adds these into the row's NUM_IMAGE; with no routed customer, SUM over no rows
        // yields NULL.
        sqlRaw.append("\t                CTT.STAFF_ID               )          ) NUM_IMAGE\t");
        sqlRaw.append("\t            FROM\t");
        sqlRaw.append("\t                (   SELECT\t");
        sqlRaw.append("\t                    DISTINCT st.staff_id AS staff_id    ,\t");
        sqlRaw.append("\t                    st.staff_name AS staff_name    ,\t");
        sqlRaw.append("\t                    st.staff_code staff_code    ,\t");
        sqlRaw.append("\t                    sh.shop_id npp_shop_id    ,\t");
        sqlRaw.append("\t                    sh.shop_code npp_shop_code    ,\t");
        sqlRaw.append("\t                    sh.shop_name npp_shop_name\t");
        sqlRaw.append("\t                FROM\t");
        sqlRaw.append("\t                    (    SELECT\t");
        sqlRaw.append("\t                        LIST_NVBH.nvbh_shop_id SHOP_ID_GS     ,\t");
        sqlRaw.append("\t                        st.*\t");
        sqlRaw.append("\t                    FROM\t");
        sqlRaw.append("\t                        staff st\t");
        sqlRaw.append("\t                    INNER JOIN\t");
        sqlRaw.append("\t                        (\t");
        sqlRaw.append("\t                            SELECT\t");
        sqlRaw.append("\t                                DISTINCT gs.staff_id staff_owner_id     ,\t");
        sqlRaw.append("\t                                s.shop_id AS nvbh_shop_id\t");
        sqlRaw.append("\t                            FROM\t");
        sqlRaw.append("\t                                staff gs      ,\t");
        sqlRaw.append("\t                                staff s      ,\t");
        sqlRaw.append("\t                                channel_type c\t");
        sqlRaw.append("\t                            WHERE\t1=1 ");
        sqlRaw.append("\t                                AND gs.staff_id IN (\t").append(nameOrEmpty);
        sqlRaw.append("\t                                )\t");
        sqlRaw.append("\t                                AND s.staff_id IN \t");
        sqlRaw.append("\t\t\t\t\t\t\t\t\t\t(SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
        sqlRaw.append("\t\t\t\t\t\t\t\t\t\t\tAND PS.PARENT_STAFF_ID = gs.staff_id AND PS.STATUS = 1 ");
        sqlRaw.append("\t\t\t\t\t\t\t\t\t\t\tAND not exists (select * from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        sqlRaw.append("\t                                AND s.staff_type_id = c.channel_type_id\t");
        // placeholders emits one ? per collected shop id, and the ids are appended to params right
        // after all the date values.
        sqlRaw.append("\t                                AND s.shop_id IN (").append(placeholders(childShopIds.size())).append(")\t");
        params.addAll(childShopIds);
        sqlRaw.append("\t                                AND c.object_type IN (\t");
        sqlRaw.append("\t                                    1,2\t");
        sqlRaw.append("\t                                )\t");
        sqlRaw.append("\t                                AND s.STATUS = 1\t");
        sqlRaw.append("\t                                AND c.type = 2\t");
        sqlRaw.append("\t                                AND c.STATUS = 1\t");
        // Grouping by gs.staff_id and s.shop_id yields one LIST_NVBH row per owner staff and shop,
        // which the join below turns into one st row per such shop, carried as SHOP_ID_GS.
        sqlRaw.append("\t                            GROUP BY gs.staff_id, s.shop_id\t");
        sqlRaw.append("\t                        ) LIST_NVBH\t");
        sqlRaw.append("\t                            ON LIST_NVBH.staff_owner_id = st.staff_id\t");
        sqlRaw.append("\t                            AND st.STATUS = 1\t");
        sqlRaw.append("\t                        ) st    ,\t");
        sqlRaw.append("\t                    shop sh\t");
        sqlRaw.append("\t                WHERE\t");
        // Only st rows whose staff type maps to an active channel_type with object_type 5 and type
        // 2 are kept, and each is paired with the active shop named by SHOP_ID_GS.
        sqlRaw.append("\t                    st.staff_id IN (\t");
        sqlRaw.append("\t                        SELECT\t");
        sqlRaw.append("\t                            s.staff_id\t");
        sqlRaw.append("\t                        FROM\t");
        sqlRaw.append("\t                            staff s      ,\t");
        sqlRaw.append("\t                            channel_type c\t");
        sqlRaw.append("\t                        WHERE\t");
        sqlRaw.append("\t                            s.staff_type_id = c.channel_type_id\t");
        sqlRaw.append("\t                            AND c.object_type = 5\t");
        sqlRaw.append("\t                            AND s.STATUS = 1\t");
        sqlRaw.append("\t                            AND c.type = 2\t");
        sqlRaw.append("\t                            AND c.STATUS = 1\t");
        sqlRaw.append("\t                    )\t");
        sqlRaw.append("\t                    AND st.STATUS = 1\t");
        sqlRaw.append("\t                    AND sh.STATUS = 1\t");
        sqlRaw.append("\t                    AND st.SHOP_ID_GS = sh.shop_id\t");
        sqlRaw.append("\t                ORDER BY\t");
        sqlRaw.append("\t                    st.staff_code   ) NPP  )\t");
        // Sum adds the NUM_IMAGE values of NPP rows that share a staff_id and npp_shop_id into one
        // numImage per group.
        sqlRaw.append("\t            GROUP BY\t");
        sqlRaw.append("\t                staff_id ,\t");
        sqlRaw.append("\t                npp_shop_id\t");
        sqlRaw.append("\t            ORDER BY\t");
        sqlRaw.append("\t                npp_shop_code  ,\t");
        sqlRaw.append("\t                staff_name\t");
        /* end raw query */

        NppStaffList finalResult = new NppStaffList();
        ArrayList<NppStaffInfo> result = new ArrayList<NppStaffInfo>();
        try {
            // params holds the dates followed by the shop ids; the StaffDao list is already part
            // of the SQL text and is not bound.
            c = rawQuery(sqlRaw.toString(), params);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        result.add(readNppStaff(c));
                    } while (c.moveToNext());
                }
                // items is set only when a cursor came back, even if it is empty. If
                // rawQueryList returns null, the report keeps its default (empty) list.
                finalResult.items = result;
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return finalResult;
    }

    /**
     * Takes the ids as one comma-separated string, trimming each and dropping blanks, so " 4, ,7"
     * becomes the bound values 4 and 7 under IN (?,?). No status filter is applied, and null is
     * returned instead of an empty list when no row comes back.
     */
    public ArrayList<ShopTable> findShopsByIds(String shopIds) throws SQLException {

        Cursor c = null;
        ArrayList<ShopTable> shops = null;

        try {
            ArrayList<String> params = new ArrayList<String>();
            if (shopIds != null) {
                for (String id : shopIds.split(",")) {
                    String trimmed = id.trim();
                    if (!trimmed.isEmpty()) {
                        params.add(trimmed);
                    }
                }
            }
            // placeholders keeps the marker count equal to params.size(), so each id is bound
            // rather than written into the SQL text.
            String sql = "SELECT SHOP_ID, ifnull(SHOP_CODE, '') as SHOP_CODE, ifnull(SHOP_NAME, '') as SHOP_NAME, ifnull(ADDRESS, '') as STREET, lat, lng FROM SHOP WHERE SHOP_ID in (" + placeholders(params.size()) + ") ";
            c = rawQuery(sql, params);
            if (c != null && c.moveToFirst()) {
                shops = new ArrayList<>();
                do {
                    shops.add(readShopBasic(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.verbose("Get Shop Info", e.getMessage());
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return shops;
    }

    /**
     * lấy danh sách shop theo loại chuyên biệt
     */
    public ArrayList<ShopTable> getSpecificTypeShops(String parentShopId) throws SQLException {
        Cursor c = null;
        ArrayList<ShopTable> list = new ArrayList<>();
        ArrayList<String> childShopIds = collectChildShopIds(parentShopId);

        ArrayList<String> params = new ArrayList<String>();
        StringBuffer sqlRaw = new StringBuffer();
        sqlRaw.append("SELECT s.shop_id as SHOP_ID, ");
        sqlRaw.append("\t\ts.shop_code as SHOP_CODE, ");
        sqlRaw.append("\t\ts.shop_name as SHOP_NAME ");
        sqlRaw.append("FROM   shop s, ");
        sqlRaw.append("\t\tshop_type sht ");
        sqlRaw.append("WHERE  1 = 1 ");
        sqlRaw.append("       AND    s.status = 1 ");
        sqlRaw.append("       AND    sht.status = 1 ");
        sqlRaw.append("       AND    sht.specific_type = ? ");
        // As in getShopTypeId, the specific type value is bound first and the subtree ids after
        // it, matching the order of the ? markers.
        params.add(String.valueOf(1));
        sqlRaw.append("       AND    sht.shop_type_id = s.shop_type_id ");
        sqlRaw.append("       AND    s.shop_id IN ( ").append(placeholders(childShopIds.size())).append(" ) ");
        params.addAll(childShopIds);
        sqlRaw.append(" ORDER BY SHOP_CODE, ");
        sqlRaw.append("          SHOP_NAME  ");

        try {
            c = rawQuery(sqlRaw.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ShopTable model = new ShopTable();
                        model.fillFromCursor(c);
                        list.add(model);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return list;
    }

    /**
     * Lists the shop and its active descendants, each with its depth in the tree.
     */
    public ArrayList<ShopInfo> collectShopTree(String shopId, String shopCode, String shopName, String shopTypeId, int depth) {
        Cursor c = null;

        String[] paramsArray = new String[]{shopId};
        ArrayList<ShopInfo> shopIds = new ArrayList<ShopInfo>();
        if (!com.jalrolix.dmscore.util.StringUtils.isEmpty(shopId) && !"null".equals(shopId)) {
            ShopInfo info = new ShopInfo();
            // The fields are set in order, so a non-numeric shopId leaves the entry with none of
            // them set, and a non-numeric shopTypeId leaves typeId and depth at their defaults;
            // the error is logged and the entry is still added.
            try {
                info.shop.shopId = Integer.parseInt(shopId);
                info.shop.shopCode = shopCode;
                info.shop.shopName = shopName;
                info.typeId = Integer.parseInt(shopTypeId);
                info.depth = depth;
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
            shopIds.add(info);
        }
        // The child query runs even when shopId is empty or "null", binding that text as the
        // parent id.
        try {
            c = rawQuery("SELECT SHOP_ID,SHOP_NAME,SHOP_CODE, PARENT_SHOP_ID FROM SHOP WHERE STATUS = 1 AND PARENT_SHOP_ID = ? ORDER BY SHOP_CODE, SHOP_NAME", paramsArray);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Each child gets the root's shopTypeId unchanged and depth + 1; the walk
                        // ends at shops that have no active children.
                        shopIds.addAll(collectShopTree(CursorUtils.getString(c, "SHOP_ID"), CursorUtils.getString(c, "SHOP_CODE"),
                                CursorUtils.getString(c, "SHOP_NAME"), shopTypeId, (depth + 1)));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return shopIds;
    }

    /**
     * Returns the PARENT_SHOP_ID of an active shop, or an empty string when the shop is missing or
     * inactive; the finally block still closes the cursor after the return value has been read.
     */
    public String getParentShopId(String shopId) throws SQLException {
        Cursor c = null;
        String sql = "SELECT SHOP_ID, PARENT_SHOP_ID FROM SHOP WHERE STATUS = 1 AND SHOP_ID = ?";

        String[] paramsArray = new String[]{shopId};
        try {
            c = rawQuery(sql, paramsArray);
            if (c != null && c.moveToFirst()) {
                return CursorUtils.getString(c, "PARENT_SHOP_ID");
            } else return "";
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
    }

    /**
     * Builds a comma-separated run of ? markers, so 3 gives "?,?,?" and 0 gives an empty string.
     * Callers pair it with a params list of the same size, so every id is bound.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Lat and lng keep GeoPoint's defaults when the shop is missing or inactive. Errors are logged
     * and not rethrown.
     */
    public GeoPoint getShopLatLng(String shopId) {
        // Only the first matching row is read, and shopId is bound through a one-element list.
        Cursor c = null;
        ArrayList<String> paramsArray = new ArrayList<String>();
        paramsArray.add(shopId);
        GeoPoint latLng = new GeoPoint();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT LAT, LNG FROM SHOP WHERE SHOP_ID = ? AND STATUS = 1");
        try {
            c = rawQuery(sql.toString(), paramsArray);
            if (c != null) {
                if (c.moveToFirst()) {
                    latLng.latitude = CursorUtils.getDouble(c, "LAT");
                    latLng.longitude = CursorUtils.getDouble(c, "LNG");
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return latLng;
    }

}
