/*
 * Holds one equipment statistic detail row. fillFromCursor loads equipment, group, category, stock
 * and trade fields from a joined query, and fillEquipFromCursor loads only the id, code and
 * serial. These fields, together with the private record id, object type, shop and staff values
 * reached through accessors, are then turned into SqlRequest maps for the EQUIP_STATISTIC_REC_DTL
 * table. toInsertRequest writes this instance's fields, while toUpdateRequest writes the fields of
 * the detail it is given. Attached AlbumImage items are kept in a separate list.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;
import android.database.SQLException;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EquipStatisticRecordDetail extends BaseEntity implements Serializable {
    public static final int TRADE_0 = 0;
    public static final int TRADE_1 = 1;
    public static final int TRADE_3 = 3;
    public static final int TRADE_4 = 4;

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    private static final long serialVersionUID = 1L;
    public long detailId;
    public long equipId;
    public String code;
    public String serial;
    public long equipGroupId;
    public String equipGroupCode;
    public String equipGroupName;
    public String equipCategoryCode;
    public String equipCategoryName;
    public String healthStatus;
    public long stockId;
    public String stockCode;
    public long ukeId;
    public String ukeCode;
    public String ukeName;
    public int usageStatus;
    /**
     * -1 until fillFromCursor reads TRADE_STATUS and TRADE_TYPE.
     */
    public int tradeStatus = -1;
    public int tradeType = -1;
    /**
     * Written to the QUANTITY column on insert, while quantityActually goes to QUANTITY_ACTUALLY.
     */
    public int quantityRecord;// So luong ton ghi nhan
    public int quantityActually;// So luong ton thuc te
    public String dateInWeek;// Ngay trong tuan
    public int objectStockType;// Loai doi tuong kho
    public int preTimes;
    public long objectStockId;// ID doi tuong kho
    public int status;
    public String extra;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
    public String statisticDate;
    public int statisticTime;
    public long quantity;
    public boolean dirty = false;
    /**
     * This field is public, yet toInsertRequest reads it through getRecordId. fillFromCursor sets
     * it from ID_RECORD_INVEN.
     */
    public long recordId;
    private int objectType;
    /**
     * A null or empty shopId or staffId leaves the SHOP_ID or STAFF_ID column out of the insert.
     */
    private String shopId;
    private String staffId;

    public List<AlbumImage> getItems() {
        return childItems;
    }

    public void setItems(List<AlbumImage> items) {
        this.childItems = items;
    }

    /**
     * getItems returns this list itself, so changes made through it show up here; setItems
     * replaces the list.
     */
    private List<AlbumImage> childItems = new ArrayList<>();

    /**
     * Builds a request holding type INSERT, the table name and listParam. The ids, status, object
     * type, both quantities and the stock type are always included. Shop, staff, create date and
     * user, statistic date and day-in-week are added only when non-empty, and STATISTIC_TIME only
     * when it is above 0, so a statisticTime of 0 omits that column.
     */
    public SqlRequest toInsertRequest() {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.INSERT);
            sqlRequest.put("tableName", "EQUIP_STATISTIC_REC_DTL");
            ParamList paramList = new ParamList();
            paramList.add(DialogUtils.createParam("EQUIP_STATISTIC_REC_DTL_ID", detailId, null));
            paramList.add(DialogUtils.createParam("EQUIP_STATISTIC_RECORD_ID", getRecordId(), null));
            if (!StringUtils.isNullOrEmpty(getShopId())) {
                paramList.add(DialogUtils.createParam("SHOP_ID", getShopId(), null));
            }
            paramList.add(DialogUtils.createParam("OBJECT_STOCK_ID", objectStockId, null));
            paramList.add(DialogUtils.createParam("OBJECT_ID", equipId, null));
            paramList.add(DialogUtils.createParam("STATUS", status, null));
            if (!StringUtils.isNullOrEmpty(createDate)) {
                paramList.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
            }
            if (!StringUtils.isNullOrEmpty(createUser)) {
                paramList.add(DialogUtils.createParam("CREATE_USER", createUser, null));
            }
            paramList.add(DialogUtils.createParam("OBJECT_TYPE", getObjectType(), null));
            if (!StringUtils.isNullOrEmpty(statisticDate)) {
                paramList.add(DialogUtils.createParam("STATISTIC_DATE", statisticDate, null));
            }
            if (statisticTime > 0) {
                paramList.add(DialogUtils.createParam("STATISTIC_TIME", statisticTime, null));
            }
            paramList.add(DialogUtils.createParam("QUANTITY", quantityRecord, null));
            paramList.add(DialogUtils.createParam("QUANTITY_ACTUALLY", quantityActually, null));
            paramList.add(DialogUtils.createParam("OBJECT_STOCK_TYPE", objectStockType, null));
            if (!StringUtils.isNullOrEmpty(getStaffId())) {
                paramList.add(DialogUtils.createParam("STAFF_ID", getStaffId(), null));
            }
            if (!StringUtils.isNullOrEmpty(dateInWeek)) {
                paramList.add(DialogUtils.createParam("DATE_IN_WEEK", dateInWeek, null));
            }
            sqlRequest.put("listParam", paramList);

        } catch (SqlException e) {
            DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
        }
        return sqlRequest;
    }

    /**
     * Status, update date, update user and detail id are read from the argument, not from this
     * instance; this object's own fields play no part.
     */
    public SqlRequest toUpdateRequest(EquipStatisticRecordDetail detail) {
        SqlRequest sqlRequest = new SqlRequest();
        try {
            sqlRequest.put("type", ActionType.UPDATE);
            sqlRequest.put("tableName", "EQUIP_STATISTIC_REC_DTL");
            ParamList paramList = new ParamList();
            paramList.add(DialogUtils.createParam("STATUS", detail.status, null));
            // Update date and user are added without an emptiness check, unlike the optional
            // columns on insert.
            paramList.add(DialogUtils.createParam("UPDATE_DATE", detail.updateDate, null));
            paramList.add(DialogUtils.createParam("UPDATE_USER", detail.updateUser, null));
            sqlRequest.put("listParam", paramList);

            // The row to update is matched only by EQUIP_STATISTIC_REC_DTL_ID, which is passed as
            // listWhereParam.
            ParamList whereParams = new ParamList();
            whereParams.add(DialogUtils.createParam("EQUIP_STATISTIC_REC_DTL_ID", detail.detailId, null));
            sqlRequest.put("listWhereParam", whereParams);

        } catch (SqlException e) {
            DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(e));
        }
        return sqlRequest;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    /**
     * The column names here differ from the insert columns: for example, ID_INVENTORY_DETAIL fills
     * detailId and ID_EQUIP fills equipId. Status, quantities, dates, shop and staff are not read
     * and keep their current values.
     */
    public void fillFromCursor(Cursor c) throws SQLException {
        try {
            setRecordId(CursorUtils.getLong(c, "ID_RECORD_INVEN"));
            detailId = CursorUtils.getLong(c, "ID_INVENTORY_DETAIL");
            equipId = CursorUtils.getLong(c, "ID_EQUIP");
            code = CursorUtils.getString(c, "CODE_EQUIP");
            serial = CursorUtils.getString(c, "SERIAL_EQUIP");
            equipGroupId = CursorUtils.getLong(c, "ID_EQUIP_GROUP");
            equipGroupName = CursorUtils.getString(c, "NAME_EQUIP_GROUP");
            equipGroupCode = CursorUtils.getString(c, "CODE_EQUIP_GROUP");
            equipCategoryName = CursorUtils.getString(c, "NAME_EQUIP_CATEGORY");
            equipCategoryCode = CursorUtils.getString(c, "CODE_EQUIP_CATEGORY");
            healthStatus = CursorUtils.getString(c, "HEALTH_STATUS");
            stockId = CursorUtils.getLong(c, "STOCK_ID");
            stockCode = CursorUtils.getString(c, "STOCK_CODE");
            setObjectType(CursorUtils.getInt(c, "OBJECT_TYPE"));
            ukeId = CursorUtils.getLong(c, "ID_UKE");
            ukeCode = CursorUtils.getString(c, "CODE_UKE");
            ukeName = CursorUtils.getString(c, "NAME_UKE");
            usageStatus = CursorUtils.getInt(c, "USAGE_STATUS");
            tradeStatus = CursorUtils.getInt(c, "TRADE_STATUS");
            tradeType = CursorUtils.getInt(c, "TRADE_TYPE");
            preTimes = CursorUtils.getInt(c, "PRETIMES");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fills only equipId, code and serial, from the EQUIP_ID, CODE and SERIAL columns; every other
     * field is left as it was.
     */
    public void fillEquipFromCursor(Cursor c) throws SQLException {
        try {
            equipId = CursorUtils.getLong(c, "EQUIP_ID");
            code = CursorUtils.getString(c, "CODE");
            serial = CursorUtils.getString(c, "SERIAL");
        } catch (Exception e) {
            throw e;
        }
    }
}
