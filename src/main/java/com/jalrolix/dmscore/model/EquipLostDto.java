/*
 * Carries one equipment-loss report, with its shop, customer, staff and the lost equipment's
 * delivery details, between database cursors, the screens and an update request. readFromCursor
 * fills the report and the equipment id and code. readEquipFromCursor fills the contract, the
 * equipment attributes and the liquidation label, and can be fed from a separate query because the
 * two readers set disjoint fields. buildUpdateRequest writes the record status and lost-record id
 * back to EQUIP_LOST_MOBILE_REC, stamped with the current date and user.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

@SuppressWarnings("serial")
public class EquipLostDto extends BaseEntity {

    /**
     * Status labels at positions 0 to 2, resolved once at class load. They are exposed through
     * getStatusNames.
     */
    protected static final String[] NOT_YET_CANCELLED_STATUS_NAMES = new String[] {
            StringUtils.getString(R.string.NOT_YET),
            StringUtils.getString(R.string.COMPLETED),
            StringUtils.getString(R.string.CANCELLED)
    };

    /**
     * Labels indexed by the LIQUIDATION_STATUS column value, 0 to 3. readEquipFromCursor uses them
     * to build liquidationStatusText.
     */
    protected static final String[] LIQUIDATION_STATUS_NAMES = new String[] {
            StringUtils.getString(R.string.NOT_liquidation),
            StringUtils.getString(R.string.Awaiting_liquidation),
            StringUtils.getString(R.string.Liquidationing),
            StringUtils.getString(R.string.Liquidationed)
    };

    //EQUIP_LOST_MOBILE_REC
    public long equipLostMobileRecId;
    public String lostDate;
    public long equipLostRecId;
    public int recordStatus; // status
    public long shopId;
    public String shopCode;
    public String shopName;
    public long customerId;
    // shortCode
    public String shortCode;
    public String customerName;
    public String customerAddress;
    public String customerPhone;
    public long staffId;
    public String staffCode;
    public String staffName;
    /**
     * Created with the object, so both read methods can assign into it without a null check.
     */
    public DeliveryRecord equip = new DeliveryRecord();

    //EQUIP_DELIVERY_RECORD
    public String contractNumber;
    public String originalPrice;
    public float depreciation;
    public long equipDeliveryRecordId;
    public String liquidationStatusText;

    public EquipLostDto() {

    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes the labels
     * for every caller.
     */
    public static String[] getStatusNames() {
        return NOT_YET_CANCELLED_STATUS_NAMES;
    }

    /**
     * UPDATE_DATE and UPDATE_USER are taken at the moment this is called. They come from DateUtils
     * and from the global profile's user info, which must be non-null by then or the call chain
     * throws. The row is selected by equipLostMobileRecId, which is not itself in the SET list.
     */
    public SqlRequest buildUpdateRequest() {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.UPDATE);
            request.put("tableName", "EQUIP_LOST_MOBILE_REC");
            ParamList listParams = new ParamList();
            listParams.add(DialogUtils.createParam("RECORD_STATUS", recordStatus, null));
            listParams.add(DialogUtils.createParam("EQUIP_LOST_REC_ID", equipLostRecId, null));;
            listParams.add(DialogUtils.createParam("UPDATE_DATE", DateUtils.getCurrentDate(), null));
            listParams.add(DialogUtils.createParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().getUserName(), null));
            request.put("listParam", listParams);
            ParamList listWhereParams = new ParamList();
            listWhereParams.add(DialogUtils.createParam("EQUIP_LOST_MOBILE_REC_ID", equipLostMobileRecId, null));
            request.put("listWhereParam", listWhereParams);

        } catch (SqlException ex) {
            // Logs the stack trace and falls through, so the caller may get a request missing the
            // keys that were not put before the failure.
            DebugLog.error("UnexceptionLog", CrashHandler.getStackTraceText(ex));
        }
        return request;
    }

    public void readFromCursor(Cursor c) {
        equipLostMobileRecId = CursorUtils.getLong(c, "EQUIP_LOST_MOBILE_REC_ID");
        // The stored date is converted to display format here. lostDate therefore holds display
        // text, not the raw column value.
        lostDate = DateUtils.toDisplayDate(CursorUtils.getString(c, "LOST_DATE"));
        equipLostRecId = CursorUtils.getLong(c, "EQUIP_LOST_REC_ID");
        recordStatus = CursorUtils.getInt(c, "RECORD_STATUS");
        equip.equipId = CursorUtils.getLong(c, "EQUIP_ID");
        equip.equipCode = CursorUtils.getString(c, "EQUIP_CODE");

        shopId = CursorUtils.getLong(c, "SHOP_ID");
        shopCode = CursorUtils.getString(c, "SHOP_CODE");
        shopName = CursorUtils.getString(c, "SHOP_NAME");
        customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        shortCode = CursorUtils.getString(c, "SHORT_CODE");
        customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
        customerAddress = CursorUtils.getString(c, "CUSTOMER_ADDRESS");
        customerPhone = CursorUtils.getString(c, "CUSTOMER_PHONE");
        staffId = CursorUtils.getLong(c, "STAFF_ID");
        staffCode = CursorUtils.getString(c, "STAFF_CODE");
        staffName = CursorUtils.getString(c, "STAFF_NAME");
    }

    /**
     * Fills only the fields that readFromCursor leaves untouched, so calling the two in either
     * order does not overwrite the other's data.
     */
    public void readEquipFromCursor(final Cursor c){
        contractNumber = CursorUtils.getString(c, "CONTRACT_NUMBER");
        equip.equipCategoryCode = CursorUtils.getString(c, "EQUIP_CATEGORY_CODE");
        equip.equipGroupCode = CursorUtils.getString(c, "EQUIP_GROUP_CODE");
        equip.equipSerial = CursorUtils.getString(c, "EQUIP_SERIAL");
        equip.manufacturingYear = CursorUtils.getInt(c, "MANUFACTURING_YEAR");
        equip.status = CursorUtils.getInt(c, "STATUS");
        equip.usageStatus = CursorUtils.getInt(c, "USAGE_STATUS");
        equip.healthStatus = CursorUtils.getString(c, "HEALTH_STATUS");
        equip.tradeStatus = CursorUtils.getInt(c, "TRADE_STATUS");
        equip.tradeType = CursorUtils.getInt(c, "TRADE_TYPE");
        originalPrice = CursorUtils.getString(c, "ORGINAL_PRICE");
        int liquidationStatus = CursorUtils.getInt(c, "LIQUIDATION_STATUS");
        // Maps the status to its label only when it is a valid index into the array. For example,
        // 2 gives the third label, while -1 or 7 gives an empty string instead of an index
        // exception.
        if (liquidationStatus >=0 && liquidationStatus < LIQUIDATION_STATUS_NAMES.length) {
            liquidationStatusText = LIQUIDATION_STATUS_NAMES[liquidationStatus];
        } else {
            liquidationStatusText = "";
        }
        equipDeliveryRecordId = CursorUtils.getLong(c, "EQUIP_DELIVERY_RECORD_ID");

    }

    public String staffPhone;
}
