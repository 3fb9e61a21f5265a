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
    private List<AlbumImage> images = new ArrayList<>();

    /** Reads a row of EquipmentDao's delivery record detail query. */
    public void fillFromCursor(Cursor c) {
        equipId = CursorUtils.getLong(c, "EQUIP_ID");
        equipmentId = String.valueOf(equipId);
        deviceCode = CursorUtils.getString(c, "EQUIPMENT_CODE");
        serial = CursorUtils.getString(c, "SERIAL");
        deviceGroup = CursorUtils.getString(c, "EQUIP_GROUP_CODE");
        deviceType = CursorUtils.getString(c, "CATEGORY_CODE");
        distributor = CursorUtils.getString(c, "PROVIDER_NAME");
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
}
