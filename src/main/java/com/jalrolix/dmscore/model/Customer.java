/*
 * Represents one customer record for the CUSTOMER table and turns it into SqlRequest maps for
 * database writes. Three cursor readers (full, basic and short) fill different subsets of the
 * fields. Builders for insert, full update, status, audit, last-order and location updates each
 * write their own set of columns; all but insert match the row by CUSTOMER_ID. The birthday is
 * held as dd/MM/yyyy in memory and as yyyy-MM-dd in the database, with readFromCursor and the
 * insert and update builders converting between the two. Where a value is missing, a builder
 * passes SqlFunction.NULL's text as createParam's third argument so the column is written as NULL.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Overrides BaseEntity's insert, update and delete builders. Because it is Serializable, writing
 * an instance with ObjectOutputStream also needs shop and every entry in items to be serializable.
 */
public class Customer extends BaseEntity implements Serializable {

    /**
     * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8997929507990163917L;
    public static final int STATE_FAILED = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_SYNCED = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_CODE_21 = 21;
    public static final int STATE_CODE_22 = 22;
    public static final int STATE_CODE_4 = 4;
    public static final int STATE_CODE_5 = 5;
    public static final int SYNC_STATUS_NONE = 0;
    public static final int SYNC_STATUS_PENDING = 1;
    public static final int SYNC_STATUS_SENT = 2;
    public static final int SYNC_STATUS_FAILED = 3;
    public static final int SYNC_ERROR = -2;
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_CODE_111 = 111;

    public long customerId;
    public String customerCode; //CUSTOMER_CODE
    /**
     * Only readBasicFromCursor sets this, and it uses the same CUSTOMER_CODE column as
     * customerCode, so after that read both fields hold the same text.
     */
    private String customerCodeAlias; //CUSTOMER_CODE
    public String customerName; // CUSTOMER_NAME
    public String shortCode; // SHORT_CODE
    public String address;
    public int channelTypeId; //CHANNEL_TYPE_ID
    private String province;
    public String houseNumber;
    public String street;
    private String description;
    private String staffCode;
    private String contactName;
    private String contactInfo;
    public String phone;
    public String mobiphone;
    /**
     * Starts as a new ShopTable, so it is never null on a fresh instance.
     */
    public ShopTable shop = new ShopTable();
    private String createDate;
    private String createUser;
    private String updateDate;
    private String updateUser;
    private int status;
    private String lastOrder; //LAST_ORDER
    /**
     * Defaults to true, so a customer counts as visitable until something clears it;
     * isVisitAllowed returns this value.
     */
    public boolean enabled = true;
    /**
     * Stays 0 until it is set or read from a cursor. A value of 0 makes hasValidLocation false.
     */
    public double lat; //LAT
    public double lng; //LNG
    public long areaId; //AREA_ID
    public String nameText; //NAME_TEXT
    public long createUserId; //CREATE_USER_ID
    public String customerType;
    public long parentCustomerId;
    private int channelLevel;
    private int areaLevel;
    /**
     * Starts empty rather than null. None of the request builders write it.
     */
    public ArrayList<CustomerExtra> items = new ArrayList<>();
    public boolean active;
    public int priority;
    private String shopId;
    public int sequence;
    public String orderSource; //ORDER_SOURCE
    public String email; //EMAIL
    public String fax; //FAX
    /**
     * Held as dd/MM/yyyy. The insert and update builders convert it to yyyy-MM-dd, and
     * readFromCursor converts it back.
     */
    public String birthday; //BIRTHDAY
    public long salePositionId; //SALE_POSITION_ID
    public String token;
    public String deviceId;
    /**
     * Must use the same text format as DateUtils.getDateFormat(), because isVisitedToday compares
     * strings exactly.
     */
    public String lastVisitDate;
    private long syncVersion;
    private String remark;
    public long actionUserId; //ACTION_USER_ID
    public int actionStep; // ACTION_STEP
    private long createdTime;
    private long updatedTime;
    private long deletedTime;

    /**
     * Passes the table identifier to BaseEntity. The request builders below still name the table
     * with their own string literals.
     */
    public Customer() {
        super(TableName.CUSTOMER);
    }

    public String getContactName() {
        return contactName;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    /**
     * Uses decimal text with no padding, so the default id 0 gives "0".
     */
    public String getCustomerIdAsString() {
        return Long.toString(customerId);
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setChannelTypeId(int channelTypeId) {
        this.channelTypeId = channelTypeId;
    }

    public int getChannelTypeId() {
        return channelTypeId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(String lastOrder) {
        this.lastOrder = lastOrder;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getChannelLevel() {
        return channelLevel;
    }

    public int getAreaLevel() {
        return areaLevel;
    }

    public void setChannelLevel(int channelLevel) {
        this.channelLevel = channelLevel;
    }

    public long getParentCustomerId() {
        return parentCustomerId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setAreaLevel(int areaLevel) {
        this.areaLevel = areaLevel;
    }

    public String getMobiphone() {
        return mobiphone;
    }

    public String getPhone() {
        return phone;
    }

    public void setParentCustomerId(long parentCustomerId) {
        this.parentCustomerId = parentCustomerId;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setMobiphone(String mobiphone) {
        this.mobiphone = mobiphone;
    }

    public String getProvince() {
        return province;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShopId() {
        return shopId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCustomerCodeAlias() {
        return customerCodeAlias;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setCustomerCodeAlias(String customerCodeAlias) {
        this.customerCodeAlias = customerCodeAlias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Formats the current device date with the shared date format and compares it to lastVisitDate
     * as text. A null or empty lastVisitDate returns false, and any difference in format, such as
     * an added time part, also gives false.
     */
    public boolean isVisitedToday() {
        Calendar cal = Calendar.getInstance();
        String today = DateUtils.getDateFormat().format(cal.getTime());
        return !StringUtils.isNullOrEmpty(lastVisitDate) && today.equals(lastVisitDate);
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * Builds an INSERT for every column the customer owns at creation, including the CREATE_*
     * audit columns. CUSTOMER_ID comes from the field, so customerId must be set first; otherwise
     * the default 0 is inserted.
     */
    @Override
    public SqlRequest toInsertRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.INSERT);
        temp.put("tableName", "CUSTOMER");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        param.add(DialogUtils.createParam("CUSTOMER_CODE", customerCode, null));
        param.add(DialogUtils.createParam("CUSTOMER_NAME", customerName, null));
        // A sale position of 0 or less is written as NULL rather than as the number. For example,
        // 0 gives NULL and 7 gives 7.
        param.add(DialogUtils.createParam("SALE_POSITION_ID", salePositionId, salePositionId > 0 ? null : SqlFunction.NULL.toString()));
        // Converts the birthday, for example "25/12/1990" to "1990-12-25". When the conversion
        // result is null or empty, the next line writes the column as NULL.
        String birthdayString = DateUtils.convertDateFormat(birthday, "dd/MM/yyyy", "yyyy-MM-dd");
        param.add(DialogUtils.createParam("BIRTHDAY", birthdayString, !StringUtils.isNullOrEmpty(birthdayString) ? null : SqlFunction.NULL.toString()));
        param.add(DialogUtils.createParam("SHOP_ID", shopId, null));
        param.add(DialogUtils.createParam("AREA_ID", areaId, null));
        param.add(DialogUtils.createParam("HOUSENUMBER", houseNumber, null));
        param.add(DialogUtils.createParam("STREET", street, null));
        param.add(DialogUtils.createParam("PHONE", phone, null));
        param.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
        param.add(DialogUtils.createParam("CONTACT_NAME", contactName, null));
        param.add(DialogUtils.createParam("MOBIPHONE", mobiphone, null));
        param.add(DialogUtils.createParam("CHANNEL_TYPE_ID", channelTypeId, null));
        param.add(DialogUtils.createParam("CREATE_USER", createUser, null));
        param.add(DialogUtils.createParam("STATUS", status, null));
        param.add(DialogUtils.createParam("CREATE_USER_ID", createUserId, null));
        param.add(DialogUtils.createParam("EMAIL", email, null));
        param.add(DialogUtils.createParam("FAX", fax, null));
        param.add(DialogUtils.createParam("ADDRESS", address, null));
        param.add(DialogUtils.createParam("NAME_TEXT", nameText, null));
        param.add(DialogUtils.createParam("LAT", lat, null));
        param.add(DialogUtils.createParam("LNG", lng, null));

        param.add(DialogUtils.createParam("ACTION_USER_ID", actionUserId, null));
        param.add(DialogUtils.createParam("ACTION_STEP", actionStep, null));
        temp.put("listParam", param);
        return temp;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Writes only STATUS for the matching CUSTOMER_ID, so the other columns keep their stored
     * values.
     */
    public SqlRequest toUpdateStatusRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.UPDATE);
        temp.put("tableName", "CUSTOMER");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("STATUS", status, null));
        temp.put("listParam", param);

        ParamList paramWhere = new ParamList();
        paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        temp.put("listWhereParam", paramWhere);
        return temp;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Deletes rows of CUSTOMER_ATTRIBUTE_DETAIL for this CUSTOMER_ID. The CUSTOMER row itself is
     * not in this request.
     */
    @Override
    public SqlRequest toDeleteRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.DELETE);
        temp.put("tableName", "CUSTOMER_ATTRIBUTE_DETAIL");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        temp.put("listWhereParam", param);
        return temp;
    }

    public long getDeletedTime() {
        return deletedTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Rewrites the editable columns and the UPDATE_* audit pair. CUSTOMER_CODE, SHOP_ID,
     * ACTION_USER_ID and the CREATE_* columns are left out, so they keep their stored values. Each
     * included field is written as it stands, so any null field overwrites the column.
     */
    @Override
    public SqlRequest toUpdateRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.UPDATE);
        temp.put("tableName", "CUSTOMER");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("CUSTOMER_NAME", customerName, null));
        param.add(DialogUtils.createParam("AREA_ID", areaId, null));
        param.add(DialogUtils.createParam("SALE_POSITION_ID", salePositionId, salePositionId > 0 ? null : SqlFunction.NULL.toString()));
        String birthdayString = DateUtils.convertDateFormat(birthday, "dd/MM/yyyy", "yyyy-MM-dd");
        param.add(DialogUtils.createParam("BIRTHDAY", birthdayString, !StringUtils.isNullOrEmpty(birthdayString) ? null : SqlFunction.NULL.toString()));
        param.add(DialogUtils.createParam("HOUSENUMBER", houseNumber, null));
        param.add(DialogUtils.createParam("STREET", street, null));
        param.add(DialogUtils.createParam("PHONE", phone, null));
        param.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
        param.add(DialogUtils.createParam("CONTACT_NAME", contactName, null));
        param.add(DialogUtils.createParam("MOBIPHONE", mobiphone, null));
        param.add(DialogUtils.createParam("CHANNEL_TYPE_ID", channelTypeId, null));
        param.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
        param.add(DialogUtils.createParam("ADDRESS", address, null));
        param.add(DialogUtils.createParam("EMAIL", email, null));
        param.add(DialogUtils.createParam("FAX", fax, null));
        param.add(DialogUtils.createParam("NAME_TEXT", nameText, null));
        param.add(DialogUtils.createParam("STATUS", status, null));
        param.add(DialogUtils.createParam("LAT", lat, null));
        param.add(DialogUtils.createParam("LNG", lng, null));
        param.add(DialogUtils.createParam("ACTION_STEP", actionStep, null));
        temp.put("listParam", param);

        // CUSTOMER_ID is only the match condition here and is never in the set list, so this
        // request cannot change the key.
        ParamList paramWhere = new ParamList();
        paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        temp.put("listWhereParam", paramWhere);
        return temp;
    }

    /**
     * Fills the fields that a later toUpdateRequest writes, except ADDRESS, NAME_TEXT, UPDATE_DATE
     * and UPDATE_USER. Those four keep whatever this object already holds, so set them before
     * building an update from a freshly read instance.
     */
    public void readFromCursor(Cursor c) {
        customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        customerName = CursorUtils.getString(c, "CUSTOMER_NAME");
        areaId = (int) CursorUtils.getLong(c, "AREA_ID");
        salePositionId = CursorUtils.getLong(c, "SALE_POSITION_ID");
        // Converts the stored form back to the in-memory one, for example "1990-12-25" to
        // "25/12/1990", matching what toInsertRequest and toUpdateRequest expect.
        String birthdayString = DateUtils.convertDateFormat(CursorUtils.getString(c, "BIRTHDAY"), "yyyy-MM-dd", "dd/MM/yyyy");
        birthday = birthdayString;
        channelTypeId = (int) CursorUtils.getLong(c, "CHANNEL_TYPE_ID");
        orderSource = CursorUtils.getString(c, "ORDER_SOURCE");
        houseNumber = CursorUtils.getString(c, "HOUSENUMBER");
        street = CursorUtils.getString(c, "STREET");
        phone = CursorUtils.getString(c, "PHONE");
        email = CursorUtils.getString(c, "EMAIL");
        fax = CursorUtils.getString(c, "FAX");
        contactName = CursorUtils.getString(c, "CONTACT_NAME");
        mobiphone = CursorUtils.getString(c, "MOBIPHONE");
        lat = CursorUtils.getDouble(c, "LAT");
        lng = CursorUtils.getDouble(c, "LNG");
        status = CursorUtils.getInt(c, "STATUS");
        actionUserId = CursorUtils.getLong(c, "ACTION_USER_ID");
        actionStep = CursorUtils.getInt(c, "ACTION_STEP");
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Audit update that also writes STATUS. toAuditUpdateRequest is the same request without
     * STATUS.
     */
    public SqlRequest toUpdateAuditRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.UPDATE);
        temp.put("tableName", "CUSTOMER");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
        param.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
        param.add(DialogUtils.createParam("STATUS", status, null));
        param.add(DialogUtils.createParam("ACTION_USER_ID", actionUserId, null));
        param.add(DialogUtils.createParam("ACTION_STEP", actionStep, null));
        temp.put("listParam", param);

        ParamList paramWhere = new ParamList();
        paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        temp.put("listWhereParam", paramWhere);
        return temp;
    }

    /**
     * Uses the lastOrder field. toLastOrderRequest takes the value as an argument instead and
     * leaves the field unused.
     */
    public SqlRequest toLastOrderRequestFromField() {
        SqlRequest temp = new SqlRequest();
        try {
            temp.put("type", ActionType.UPDATE);
            temp.put("tableName", "CUSTOMER");
            ParamList param = new ParamList();
            // A null or empty lastOrder clears the column to NULL; the "" value is only a
            // placeholder for that substitution.
            if (StringUtils.isNullOrEmpty(lastOrder)) {
                param.add(DialogUtils.createParam("LAST_ORDER", "", SqlFunction.NULL.toString()));
            } else {
                param.add(DialogUtils.createParam("LAST_ORDER", lastOrder, null));
            }
            temp.put("listParam", param);

            ParamList paramWhere = new ParamList();
            paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            temp.put("listWhereParam", paramWhere);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return temp;
    }

    /**
     * Reads the identity, address, phone and location columns plus the action fields through the
     * setters. Birthday, status, area and sale position are not read and keep their current
     * values.
     */
    public void readBasicFromCursor(Cursor c) {
        setCustomerId(CursorUtils.getLong(c, "CUSTOMER_ID"));
        setCustomerCode(CursorUtils.getString(c, "CUSTOMER_CODE"));
        // Same column as the line above, so the alias always equals the code after this read.
        setCustomerCodeAlias(CursorUtils.getString(c, "CUSTOMER_CODE"));
        setCustomerName(CursorUtils.getString(c, "CUSTOMER_NAME"));
        setShopId(CursorUtils.getString(c, "SHOP_ID"));
        address = CursorUtils.getString(c, "ADDRESS");
        setStreet(CursorUtils.getString(c, "STREET"));
        setHouseNumber(CursorUtils.getString(c, "HOUSENUMBER"));
        setPhone(CursorUtils.getString(c, "PHONE"));
        setContactName(CursorUtils.getString(c, "CONTACT_NAME"));
        setMobiphone(CursorUtils.getString(c, "MOBIPHONE"));
        setLat(CursorUtils.getDouble(c, "LAT"));
        setLng(CursorUtils.getDouble(c, "LNG"));

        setActionUserId(CursorUtils.getLong(c, "ACTION_USER_ID"));
        setActionStep(CursorUtils.getInt(c, "ACTION_STEP"));
    }

    public void setDeletedTime(long deletedTime) {
        this.deletedTime = deletedTime;
    }

    /**
     * The parameter shadows the lastOrder field and is the only value used; the field is neither
     * read nor updated. Null or empty writes NULL, as in toLastOrderRequestFromField.
     */
    public SqlRequest toLastOrderRequest(String lastOrder) {
        SqlRequest temp = new SqlRequest();
        try {
            temp.put("type", ActionType.UPDATE);
            temp.put("tableName", "CUSTOMER");
            ParamList param = new ParamList();
            if (StringUtils.isNullOrEmpty(lastOrder)) {
                param.add(DialogUtils.createParam("LAST_ORDER", "", SqlFunction.NULL.toString()));
            } else {
                param.add(DialogUtils.createParam("LAST_ORDER", lastOrder, null));
            }
            temp.put("listParam", param);

            ParamList paramWhere = new ParamList();
            paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            temp.put("listWhereParam", paramWhere);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return temp;
    }

    /**
     * Both coordinates must be strictly positive. For example, (10.8, 106.6) gives true, while the
     * default (0, 0) or the -1 marker used by toLocationRequest gives false.
     */
    public boolean hasValidLocation() {
        return lat > 0 && lng > 0;
    }

    /**
     * Reads the SHORT_CODE column into customerCode, so getCustomerLabel then shows the short code
     * in front of the name.
     */
    public void readShortFromCursor(Cursor c) {
        setCustomerId(CursorUtils.getLong(c, "CUSTOMER_ID"));
        setCustomerCode(CursorUtils.getString(c, "SHORT_CODE"));
        setCustomerName(CursorUtils.getString(c, "CUSTOMER_NAME"));
        setAddress(CursorUtils.getString(c, "ADDRESS"));
        setStreet(CursorUtils.getString(c, "STREET"));
        setHouseNumber(CursorUtils.getString(c, "HOUSENUMBER"));
        setShopId(CursorUtils.getString(c, "SHOP_ID"));

        // The STAFF_ID column goes into createUserId; staffId is left unchanged.
        createUserId = CursorUtils.getLong(c, "STAFF_ID");
        setActionStep(CursorUtils.getInt(c, "ACTION_STEP"));
        setActionUserId(CursorUtils.getLong(c, "ACTION_USER_ID"));
    }

    /**
     * Writes only the coordinates, plus the area when it is known, for the matching CUSTOMER_ID.
     * Errors are logged and the possibly incomplete request is still returned.
     */
    public SqlRequest toLocationRequest() {
        SqlRequest temp = new SqlRequest();
        try{
            temp.put("type", ActionType.UPDATE);
            temp.put("tableName", "CUSTOMER");
            ParamList param = new ParamList();
            // a coordinate of -1 is written as NULL
            param.add(DialogUtils.createParam("LAT",lat, BigDecimal.valueOf(lat).compareTo(BigDecimal.valueOf(-1.0))==0 ? SqlFunction.NULL.toString() : null));
            // compareTo checks the numeric value and ignores scale. An exact -1.0 becomes NULL,
            // while a value such as -1.000001 is written as given.
            param.add(DialogUtils.createParam("LNG",lng, BigDecimal.valueOf(lng).compareTo(BigDecimal.valueOf(-1.0))==0 ? SqlFunction.NULL.toString() : null));
            // An areaId of 0 or less is left out of the set list entirely, so the stored AREA_ID
            // is kept rather than cleared.
            if(areaId > 0)
                param.add(DialogUtils.createParam("AREA_ID",areaId, null));
            temp.put("listParam", param);

            ParamList paramWhere = new ParamList();
            paramWhere.add(DialogUtils.createParam("CUSTOMER_ID",customerId, null));
            temp.put("listWhereParam", paramWhere);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return temp;
    }

    public void setActionStep(int actionStep) {
        this.actionStep = actionStep;
    }

    public void setActionUserId(long actionUserId) {
        this.actionUserId = actionUserId;
    }

    /**
     * Writes only the UPDATE_* audit pair and the action fields, leaving STATUS untouched, unlike
     * toUpdateAuditRequest.
     */
    public SqlRequest toAuditUpdateRequest() throws SqlException {
        SqlRequest temp = new SqlRequest();
        temp.put("type", ActionType.UPDATE);
        temp.put("tableName", "CUSTOMER");
        ParamList param = new ParamList();
        param.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
        param.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
        param.add(DialogUtils.createParam("ACTION_USER_ID", actionUserId, null));
        param.add(DialogUtils.createParam("ACTION_STEP", actionStep, null));
        temp.put("listParam", param);

        ParamList paramWhere = new ParamList();
        paramWhere.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        temp.put("listWhereParam", paramWhere);
        return temp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getActionStep() {
        return actionStep;
    }

    public void setSyncVersion(long syncVersion) {
        this.syncVersion = syncVersion;
    }

    public long getActionUserId() {
        return actionUserId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getSyncVersion() {
        return syncVersion;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getRemark() {
        return remark;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /** Approval state of a customer created on the device (1 and 2 wait for approval). */
    public int approvalStatus;
    /** Owner of the customer's debit; recorded as creator of its payments. */
    public String ownerId;
    /** Staff the customer is created for. */
    public long staffId;
    public String cashierStaffId;
    public String deliveryId;
    /** Sales staff of the customer, shown in the lists. */
    public String staffName;

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public String getStaffName() {
        return staffName;
    }

    /** Code and name, as the lists show a customer. */
    public String getCustomerLabel() {
        // Joins the fields with " - ", for example "C001 - Main Store". Java string concatenation
        // turns a null part into the text "null".
        return customerCode + " - " + customerName;
    }

    /** The customer has been trained on the staff's training day. */
    public boolean isTrained;

    /** A disabled customer can't be visited. */
    public boolean isVisitAllowed() {
        // Returns the enabled flag, which is true for a new instance.
        return enabled;
    }
}
