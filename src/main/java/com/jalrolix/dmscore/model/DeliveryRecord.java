/*
 * Holds one device of a delivery record, its photos, and the data needed to change its trade
 * status. fillFromCursor reads a detail row into the device fields. It also derives equipmentId,
 * the text key that DeliveryRecordGroup uses for photos. toTradeStatusUpdateRequest turns
 * tradeStatus, updateDate and updateUser into an UPDATE of EQUIPMENT for that equipId, so the
 * caller sets those three fields before calling it.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A device of an equipment delivery record, with the photos taken of it. */
public class DeliveryRecord implements Serializable {
    public long equipId;
    public String equipmentId;
    public String equipCode;
    public String equipCategoryCode;
    public String equipGroupCode;
    public String equipSerial;
    public int manufacturingYear;
    public int status;
    public int usageStatus;
    public String healthStatus;
    public int tradeStatus;
    public int tradeType;
    public long deliveryId;
    public String deviceType;
    public String deviceGroup;
    public String distributor;
    public String deviceCode;
    public String serial;
    public String returnValue;
    public String updateUser;
    public String updateDate;
    /**
     * Starts as an empty list; setImages replaces the reference, including with null.
     */
    private List<AlbumImage> images = new ArrayList<>();

    /** Reads a row of EquipmentDao's delivery record detail query. */
    public void fillFromCursor(Cursor c) {
        // Only the columns read here are filled; status, usage, trade and audit fields keep their
        // defaults until set directly.
        equipId = CursorUtils.getLong(c, "EQUIP_ID");
        // equipmentId is always the decimal text of equipId, for example 57 becomes "57".
        equipmentId = String.valueOf(equipId);
        deviceCode = CursorUtils.getString(c, "EQUIPMENT_CODE");
        serial = CursorUtils.getString(c, "SERIAL");
        deviceGroup = CursorUtils.getString(c, "EQUIP_GROUP_CODE");
        deviceType = CursorUtils.getString(c, "CATEGORY_CODE");
        distributor = CursorUtils.getString(c, "PROVIDER_NAME");
        // deliveryId holds the detail row's id, not the id of the delivery record itself.
        deliveryId = CursorUtils.getLong(c, "EQUIP_DELIVERY_REC_DTL_ID");
    }

    public List<AlbumImage> getImages() {
        return images;
    }

    public void setImages(List<AlbumImage> images) {
        this.images = images;
    }

    /** Remaining value of the equipment, entered when it is reported lost. */
    public float weight;

    /** The UPDATE of the device's EQUIPMENT row with its trade status and who changed it when. */
    public com.jalrolix.dmscore.db.sql.request.SqlRequest toTradeStatusUpdateRequest() {
        com.jalrolix.dmscore.db.sql.request.SqlRequest request = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
        // If put or add throws SqlException, the error is logged and the request is returned with
        // whatever was put before the throw.
        try {
            request.put("type", com.jalrolix.dmscore.model.BaseEntity.ActionType.UPDATE);
            request.put("tableName", "EQUIPMENT");
            com.jalrolix.dmscore.db.sql.request.ParamList listParam = new com.jalrolix.dmscore.db.sql.request.ParamList();
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("TRADE_STATUS", tradeStatus, null));
            // Both audit values are taken from the fields as they stand, so a null updateDate or
            // updateUser is sent as given.
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            listParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_USER", updateUser, null));
            request.put("listParam", listParam);
            com.jalrolix.dmscore.db.sql.request.ParamList listWhereParam = new com.jalrolix.dmscore.db.sql.request.ParamList();
            // Only the row with this equipId is targeted.
            listWhereParam.add(com.jalrolix.dmscore.util.DialogUtils.createParam("EQUIP_ID", equipId, null));
            request.put("listWhereParam", listWhereParam);
        } catch (com.jalrolix.dmscore.db.sql.request.SqlException e) {
            com.jalrolix.dmscore.util.DebugLog.error("UnexceptionLog", com.jalrolix.dmscore.util.CrashHandler.getStackTraceText(e));
        }
        return request;
    }
}
