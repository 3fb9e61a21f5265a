/*
 * Models one feedback item and its per-staff record. It reads them from database cursor rows and
 * turns them into SqlRequest objects for the FEEDBACK and FEEDBACK_STAFF tables. fillFromCursor
 * reads a row carrying both feedback and feedback-staff columns into this object and its embedded
 * FeedbackStaff. fillFromSyncCursor reads a plain FEEDBACK row and reformats its dates through
 * DateUtils. Each request builder puts "type", "tableName", "listParam" and, for updates and
 * deletes, "listWhereParam" keyed on FEEDBACK_ID or FEEDBACK_STAFF_ID, so the matching id must be
 * set before calling it. Optional columns are sent only when present, so an update leaves them as
 * stored.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.report.ProblemAttachment;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class Feedback extends BaseEntity {
    private static final long serialVersionUID = 4857905436420700937L;
    public static final String FEEDBACK_TYPE_NVBH = "FEEDBACK_TYPE_NVBH";
    public static final String FEEDBACK_TYPE_GSNPP = "FEEDBACK_TYPE_GSNPP";
    public static final int NOT_DELETED = 0;
    /**
     * Values for the status field, which fillFromCursor reads from RESULT and fillFromSyncCursor
     * reads from STATUS.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ALL = 0;
    /**
     * Codes for the kind of feedback; setType(int) stores them as their decimal string in the
     * String type field.
     */
    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_PRICE = 4;
    public static final int TYPE_PROMOTION = 5;
    public static final int TYPE_DISPLAY = 6;
    public static final int TYPE_DELIVERY = 7;
    public static final int TYPE_PAYMENT = 8;
    public static final int TYPE_DEBT = 9;
    public static final int TYPE_COMPETITOR = 10;
    public static final int TYPE_TRAINING = 11;
    public static final int TYPE_EQUIPMENT = 12;
    public static final int TYPE_ORDER = 13;
    public static final int TYPE_STAFF = 14;
    public static final int TYPE_ROUTE = 15;
    public static final int TYPE_OTHER = 16;
    private String address;
    /**
     * Filled from the AP_PARAM_NAME column by fillFromCursor; fillFromSyncCursor does not set it.
     */
    private String apParamName; // cHỉ có ý nghĩa khi query
    private int staffId;
    private String content; // nội dung.
    private int isDeleted;
    private int status;
    private String type;
    private String houseNumber;
    private String houseStreet;
    private String street;
    /**
     * Starts as an empty list, so getStaffIds returns null only after setStaffIds(null).
     */
    private ArrayList<Integer> staffIds = new ArrayList<Integer>();
    private String paramValue;
    private String remindDate;
    /**
     * Kept as text, so it is read with getString and not as a number.
     */
    private String customerId;
    private String doneDateText;
    private String createDateText;
    private String doneDateValue;
    /**
     * Carries the REMIND_DATE column: both cursor readers fill it, and toInsertRequest and
     * toUpdateContentRequest write it back when it is non-empty.
     */
    private String remindDateValue;
    private long createUserId; // user tao
    /**
     * Key used in every FEEDBACK where-clause built here and tested by getRemoteId.
     */
    private long feedbackId;
    /**
     * updateDate and updateUser are sent as UPDATE_DATE and UPDATE_USER only when set.
     * toUpdateRequest checks for null, while toUpdateContentRequest also skips empty strings.
     */
    private String updateDate;
    private String updateUser;
    private String viewStatus;
    private String staffUpdateUser;
    private String staffUpdateDate;
    /**
     * resultList and doneDates start empty for the same reason as staffIds.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private ArrayList<String> doneDates = new ArrayList<String>();
    // feedback staff ket qua cua riêng NVBH
    private FeedbackStaff feedbackStaff = new FeedbackStaff();
    /**
     * Filled from CREATE_DATE by fillFromCursor as read, but by fillFromSyncCursor after
     * DateUtils.convertDateFormat.
     */
    private String createDate;

    /**
     * Stays null until setFeedbackItems is called, so callers of getFeedbackItems must handle
     * null.
     */
    private List<ProblemAttachment> feedbackItems = null;

    /**
     * @return the staffUpdateDate
     */
    public String getStaffUpdateDate() {
        return staffUpdateDate;
    }

    /**
     * @param staffUpdateDate
     *            the staffUpdateDate to set
     */
    public void setStaffUpdateDate(String staffUpdateDate) {
        this.staffUpdateDate = staffUpdateDate;
    }

    /**
     * @return the staffUpdateUser
     */
    public String getStaffUpdateUser() {
        return staffUpdateUser;
    }

    /**
     * @param staffUpdateUser
     *            the staffUpdateUser to set
     */
    public void setStaffUpdateUser(String staffUpdateUser) {
        this.staffUpdateUser = staffUpdateUser;
    }

    /**
     * @return the resultList
     */
    public ArrayList<String> getResultList() {
        // Returns the list itself, so changes made by the caller are seen by this object.
        return resultList;
    }

    /**
     * @param resultList
     *            the resultList to set
     */
    public void setResultList(ArrayList<String> resultList) {
        // Stores the caller's list by reference, not a copy.
        this.resultList = resultList;
    }

    /**
     * @return the feedbackStaff
     */
    public FeedbackStaff getFeedbackStaff() {
        // Created with the object, so fillFromCursor and the FEEDBACK_STAFF builders can use its
        // fields without a null check unless setFeedbackStaff(null) was called.
        return feedbackStaff;
    }

    /**
     * @param feedbackStaff
     *            the feedbackStaff to set
     */
    public void setFeedbackStaff(FeedbackStaff feedbackStaff) {
        this.feedbackStaff = feedbackStaff;
    }

    /**
     * @return the feedbackItems
     */
    public List<ProblemAttachment> getFeedbackItems() {
        return feedbackItems;
    }

    /**
     * @param feedbackItems
     *            the feedbackItems to set
     */
    public void setFeedbackItems(List<ProblemAttachment> feedbackItems) {
        this.feedbackItems = feedbackItems;
    }

    /**
     * @return the staffIds
     */
    public ArrayList<Integer> getStaffIds() {
        // Returns the live list, as getResultList does.
        return staffIds;
    }

    /**
     * @param staffIds
     *            the staffIds to set
     */
    public void setStaffIds(ArrayList<Integer> staffIds) {
        this.staffIds = staffIds;
    }

    /**
     * @return the doneDates
     */
    public ArrayList<String> getDoneDates() {
        return doneDates;
    }

    /**
     * @param doneDates
     *            the doneDates to set
     */
    public void setDoneDates(ArrayList<String> doneDates) {
        this.doneDates = doneDates;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    /**
     * @return the createDateText
     */
    public String getCreateDateText() {
        return createDateText;
    }

    /**
     * @param createDateText
     *            the createDateText to set
     */
    public void setCreateDateText(String createDateText) {
        this.createDateText = createDateText;
    }

    /**
     * @return the doneDateText
     */
    public String getDoneDateText() {
        return doneDateText;
    }

    /**
     * @param doneDateText
     *            the doneDateText to set
     */
    public void setDoneDateText(String doneDateText) {
        this.doneDateText = doneDateText;
    }

    /**
     * @return the doneDateValue
     */
    public String getDoneDateValue() {
        return doneDateValue;
    }

    /**
     * @param doneDateValue
     *            the doneDateValue to set
     */
    public void setDoneDateValue(String doneDateValue) {
        this.doneDateValue = doneDateValue;
    }

    /**
     * @return the remindDateValue
     */
    public String getRemindDateValue() {
        return remindDateValue;
    }

    /**
     * @param remindDateValue
     *            the remindDateValue to set
     */
    public void setRemindDateValue(String remindDateValue) {
        this.remindDateValue = remindDateValue;
    }

    /**
     * @return the remindDate
     */
    public String getRemindDate() {
        return remindDate;
    }

    public String getShopCode(String saleStaffId) {
        // Uses the given staff id, not any field of this object, and looks the code up through the
        // SqlUtils singleton.
        return SqlUtils.getInstance().getShopCode(saleStaffId);
    }

    public String getUpdateStaffId() {
        return apParamName;
    }

    /**
     * @param remindDate
     *            the remindDate to set
     */
    public void setRemindDate(String remindDate) {
        // remindDate is separate from remindDateValue: it is set only here and by fillAll, and
        // none of the request builders shown reads it.
        this.remindDate = remindDate;
    }

    /**
     * @return the paramValue
     */
    public String getParamValue() {
        return paramValue;
    }

    /**
     * @param paramValue
     *            the paramValue to set
     */
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setApParamName(String paramName) {
        this.apParamName = paramName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public int getStaffId() {
        return staffId;
    }

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }

    public long getFeedbackId() {
        return feedbackId;
    }

    public void setViewStatus(String viewStatus) {
        this.viewStatus = viewStatus;
    }

    public String getViewStatus() {
        return viewStatus;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setHouseStreet(String houseStreet) {
        this.houseStreet = houseStreet;
    }

    public String getHouseStreet() {
        return houseStreet;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public Feedback() {
        super(TableName.FEEDBACK_TABLE);
    }

    /**
     * Reads a row that joins FEEDBACK and FEEDBACK_STAFF columns, filling this object and its
     * FeedbackStaff from the same cursor position. The cursor must already be moved to the wanted
     * row.
     */
    public void fillFromCursor(Cursor c) {
        this.setFeedbackId(CursorUtils.getLong(c, "FEEDBACK_ID"));
        // STAFF_ID goes both to this int field and, below, to feedbackStaff.staffId as a long.
        this.setStaffId(CursorUtils.getInt(c, "STAFF_ID"));
        this.setType(CursorUtils.getString(c, "TYPE"));
        this.setCreateUserId(CursorUtils.getLong(c, "CREATE_USER_ID"));
        // The feedback status comes from the staff RESULT column, read with the fallback arguments
        // 1 and 1. feedbackStaff.result reads the same column with plain getInt.
        this.setStatus(CursorUtils.getIntWithDefault(c, "RESULT", 1, 1));
        this.setContent(CursorUtils.getString(c, "CONTENT"));
        this.setApParamName(CursorUtils.getString(c, "AP_PARAM_NAME"));
        this.setRemindDateValue(CursorUtils.getString(c, "REMIND_DATE"));
        // DONE_DATE fills doneDateText here and feedbackStaff.comment below.
        this.setDoneDateText(CursorUtils.getString(c, "DONE_DATE"));
        this.setCreateDate(CursorUtils.getString(c,"CREATE_DATE"));
        this.setCustomerId(CursorUtils.getString(c, "CUSTOMER_ID"));
        this.setHouseNumber(CursorUtils.getString(c, "HOUSE_NUMBER"));
        // The STREET column goes into houseStreet; the separate street field is set only by
        // setStreet and fillAll.
        this.setHouseStreet(CursorUtils.getString(c, "STREET"));
        this.setAddress(CursorUtils.getString(c, "ADDRESS"));

        // These staff fields line up with toUpdateStaffRequest: extra is written back as
        // UPDATE_DATE and comment as DONE_DATE, both against FEEDBACK_STAFF_ID.
        this.getFeedbackStaff().feedbackStaffId = CursorUtils.getLong(c,
            "FEEDBACK_STAFF_ID");
        this.getFeedbackStaff().staffId = CursorUtils.getLong(c, "STAFF_ID");
        this.getFeedbackStaff().comment = CursorUtils.getString(c, "DONE_DATE");
        this.getFeedbackStaff().extra = CursorUtils.getString(c, "UPDATE_DATE");
        this.getFeedbackStaff().note = CursorUtils.getString(c, "USER_UPDATE");
        this.getFeedbackStaff().result = CursorUtils.getInt(c, "RESULT");
        this.getFeedbackStaff().viewStatus = CursorUtils.getInt(c, "VIEW_STATUS");
        this.getFeedbackStaff().createDate = CursorUtils.getString(c, "CREATE_DATE");
    }
    /**
     * Reads a plain FEEDBACK row. It leaves staffId, customerId, the address fields and
     * feedbackStaff untouched, so an object filled earlier keeps those values.
     */
    public void fillFromSyncCursor(Cursor c) {
        // Id, status and creator id are read with the fallback arguments -1 and 0.
        this.setFeedbackId(CursorUtils.getLongWithDefault(c,
            "FEEDBACK_ID", -1, 0));
        this.setStatus(CursorUtils.getIntWithDefault(c, "STATUS",
            -1, 0));
        this.setContent(CursorUtils.getString(c, "CONTENT"));
        this.setUpdateUser(CursorUtils.getString(c, "UPDATE_USER"));
        // Each date column passes through DateUtils.convertDateFormat before it is stored.
        this.setCreateDate(DateUtils.convertDateFormat(CursorUtils.getString(c,
            "CREATE_DATE")));
        this.setUpdateDate(DateUtils.convertDateFormat(CursorUtils.getString(c,
            "UPDATE_DATE")));
        this.setDoneDateText(DateUtils.convertDateFormat(CursorUtils.getString(c,
            "DONE_DATE")));
        // The reformatted REMIND_DATE goes to remindDateValue, the value toInsertRequest and
        // toUpdateContentRequest write back.
        this.setRemindDateValue(DateUtils.convertDateFormat(CursorUtils.getString(c, "REMIND_DATE")));
        this.setType(CursorUtils.getString(c, "TYPE"));
        this.setCreateUserId(CursorUtils.getLongWithDefault(c,
            "CREATE_USER_ID", -1, 0));
    }


    /**
     * Deletes the FEEDBACK row whose FEEDBACK_ID equals this object's id. The where-clause holds
     * only that key and no other condition.
     */
    public SqlRequest toDeleteRequest() {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.DELETE);
            r.put("tableName", "FEEDBACK");
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("FEEDBACK_ID",
                    this.getFeedbackId() + "", null));
            r.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * Updates the status of this feedback and, when they are set, its update date and user,
     * matching the row by FEEDBACK_ID.
     */
    public SqlRequest toUpdateRequest(Feedback fbRemind) {
        SqlRequest r = new SqlRequest();
        try {

            r.put("type", ActionType.UPDATE);
            r.put("tableName", "FEEDBACK");
            ParamList listParam = new ParamList();
            // STATUS is added every time, so a status left at 0 is written as 0.
            listParam.add(DialogUtils.createParam("STATUS",
                    this.getStatus(), null));
            // Only null is skipped here, so an empty update date or user is still sent.
            if (this.getUpdateDate() != null) {
              listParam.add(DialogUtils.createParam("UPDATE_DATE",
                      this.getUpdateDate(), null));
            }
            if (this.getUpdateUser() != null) {
            listParam.add(DialogUtils.createParam("UPDATE_USER",
                    this.getUpdateUser(), null));
            }
            r.put("listParam", listParam);

            ParamList listWhereParam = new ParamList();
            // The id is passed as a long here, unlike the string form used in toDeleteRequest.
            listWhereParam.add(DialogUtils.createParam("FEEDBACK_ID",
                    this.getFeedbackId(), null));
            r.put("listWhereParam", listWhereParam);

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * Sets the fields from the arguments: remindParamValue goes to remindDateValue, which inserts
     * write as REMIND_DATE, and remindDate goes to remindDate.
     */
    public void fillAll(long feedbackId, int staffId, String customerId,
            int status, String content, String updateDate, String createDate,
            String doneDate, String type,
            long createUserId, String remindParamValue, String remindDate,
            String street) {
        this.setFeedbackId(feedbackId);
        this.setStaffId(staffId);
        this.setCustomerId(customerId);
        this.setStatus(status);
        this.setContent(content);
        this.setCreateDate(createDate);
        this.setType(type);
        this.setStreet(street);
        this.setCreateUserId(createUserId);
        this.setRemindDateValue(remindParamValue);
        this.setRemindDate(remindDate);
    }

    /**
     * Builds a FEEDBACK insert from this object's fields. FEEDBACK_ID, STATUS, TYPE and
     * CREATE_USER_ID are added every time; CONTENT, CREATE_DATE and REMIND_DATE only when
     * non-empty.
     */
    public SqlRequest toInsertRequest() {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.INSERT);
            r.put("tableName", "FEEDBACK");
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("FEEDBACK_ID", this.getFeedbackId(),
                    null));
            listParam.add(DialogUtils.createParam("STATUS", this.getStatus(), null));
            if (!StringUtils.isNullOrEmpty(this.getContent())) {
                listParam.add(DialogUtils.createParam("CONTENT", this.getContent(), null));
            }
            if (!StringUtils.isNullOrEmpty(this.getCreateDate())) {
                listParam.add(DialogUtils.createParam("CREATE_DATE",
                        this.getCreateDate(), null));
            }
            // TYPE is added even when it is null.
            listParam.add(DialogUtils.createParam("TYPE", this.getType(), null));
            if (!StringUtils.isNullOrEmpty(this.getRemindDateValue())) {
                listParam.add(DialogUtils.createParam("REMIND_DATE",
                        this.getRemindDateValue(), null));
            }
            // The creator id goes in as text; for example, 12 becomes "12".
            listParam.add(DialogUtils.createParam("CREATE_USER_ID", this.getCreateUserId()
                    + "", null));
            r.put("listParam", listParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * insert feedback with the given remind date
     * */
    public SqlRequest toInsertRequestWithRemind(String remindDate) {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.INSERT);
            r.put("tableName", "FEEDBACK");
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("FEEDBACK_ID", this.getFeedbackId(),
                    null));
            listParam.add(DialogUtils.createParam("CONTENT", this.getContent(), null));

            listParam.add(DialogUtils.createParam("STATUS", this.getStatus(), null));
            listParam.add(DialogUtils.createParam("TYPE", this.getType(), null));
            listParam.add(DialogUtils.createParam("CREATE_DATE",
                    this.getCreateDate(), null));
            listParam.add(DialogUtils.createParam("IS_DELETED", this.getIsDeleted(), null));
            // A null or empty remindDate leaves REMIND_DATE out of the insert.
            if (!StringUtils.isNullOrEmpty(remindDate)) {
                listParam.add(DialogUtils.createParam("REMIND_DATE", remindDate, null));
            }
            listParam.add(DialogUtils.createParam("CREATE_USER_ID",
                    this.getCreateUserId() + "", null));
            r.put("listParam", listParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * update request
     */
    public SqlRequest toUpdateContentRequest() {
        SqlRequest r = new SqlRequest();
        try {

            r.put("type", ActionType.UPDATE);
            r.put("tableName", "FEEDBACK");
            ParamList listParam = new ParamList();
            if (!StringUtils.isNullOrEmpty(this.getUpdateDate())) {
                listParam.add(DialogUtils.createParam("UPDATE_DATE",
                        this.getUpdateDate(), null));
            }

             if (!StringUtils.isNullOrEmpty(this.getUpdateUser())) {
                 listParam.add(DialogUtils.createParam("UPDATE_USER",
                         this.getUpdateUser(), null));
             }

             if (!StringUtils.isNullOrEmpty(this.getRemindDateValue())) {
                 listParam.add(DialogUtils.createParam("REMIND_DATE",
                         this.getRemindDateValue(), null));
             }

             // CONTENT is sent whether or not it is empty, so null or "" overwrites the stored
             // text.
             listParam.add(DialogUtils.createParam("CONTENT", this.getContent(), null));
            r.put("listParam", listParam);
             ParamList listWhereParam = new ParamList();
             listWhereParam
             .add(DialogUtils.createParam("FEEDBACK_ID",
             this.getFeedbackId(), null));
             r.put("listWhereParam", listWhereParam);

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * Builds the update entirely from the arguments, not from this object's fields, setting STATUS
     * for the given FEEDBACK_ID. Both values are passed as strings.
     */
    public SqlRequest toUpdateStatusRequest(String fbId, String status,
            String feedbackStaffId) {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.UPDATE);
            r.put("tableName", "FEEDBACK");
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("STATUS", status, null));
            r.put("listParam", listParam);

            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("FEEDBACK_ID", fbId, null));
            r.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * update viewstatus of staff
     * */
    public SqlRequest toUpdateStaffRequest() {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.UPDATE);
            r.put("tableName", "FEEDBACK_STAFF");
            ParamList listParam = new ParamList();
            // update field
            if (this.getFeedbackStaff().note != null) {
                listParam.add(DialogUtils.createParam("UPDATE_USER",
                        this.getFeedbackStaff().note, null));
            }
            if (this.getFeedbackStaff().extra != null) {
                listParam.add(DialogUtils.createParam("UPDATE_DATE",
                        this.getFeedbackStaff().extra, null));
            }
            // A result of 0 is treated as unset and not written, so this method cannot reset
            // RESULT to 0.
            if (this.getFeedbackStaff().result != 0) {
                listParam.add(DialogUtils.createParam("RESULT",
                        this.getFeedbackStaff().result, null));
            }
            // VIEW_STATUS is written on every call, including when it is 0.
            listParam.add(DialogUtils.createParam("VIEW_STATUS",
                    this.getFeedbackStaff().viewStatus, null));
            if ((this.getFeedbackStaff().note) != null) {
                listParam.add(DialogUtils.createParam("DONE_DATE",
                        this.getFeedbackStaff().comment, null));
            }
            r.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("FEEDBACK_STAFF_ID",
                    this.getFeedbackStaff().feedbackStaffId, null));
            r.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /**
     * Changes only VIEW_STATUS of the FEEDBACK_STAFF row matched by feedbackStaff.feedbackStaffId,
     * leaving result and dates alone.
     */
    public SqlRequest toUpdateViewStatusRequest() {
        SqlRequest r = new SqlRequest();
        try {
            r.put("type", ActionType.UPDATE);
            r.put("tableName", "FEEDBACK_STAFF");
            ParamList listParam = new ParamList();
            // update field

            listParam.add(DialogUtils.createParam("VIEW_STATUS",
                    this.getFeedbackStaff().viewStatus, null));

            r.put("listParam", listParam);
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("FEEDBACK_STAFF_ID",
                    this.getFeedbackStaff().feedbackStaffId, null));
            r.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return r;
    }

    /** Codes of the staff the requirement is for (TBHV add requirement), beside getStaffIds. */
    private ArrayList<String> staffCodes = new ArrayList<String>();
    /**
     * shopId is kept as text; the long overload of setShopId converts it first.
     */
    private String shopId;
    private String customerShopId;

    public ArrayList<String> getStaffCodes() {
        // Returns the live list, so callers add codes to it directly.
        return staffCodes;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setCustomerShopId(String customerShopId) {
        this.customerShopId = customerShopId;
    }

    /** The type's display name (AP_PARAM_NAME of the feedback's TYPE, read with it). */
    public String getParamValue(String type) {
        return apParamName;
    }

    /** The feedback's customer, for the note and problem screens. */
    public String customerCode;
    /**
     * customerCode and customerName are public and filled by callers; no cursor reader here sets
     * them.
     */
    public String customerName;

    public String getCustomerCodeName() {
        // Joins code and name with " - ". For example, "KH01" and "Store A" give "KH01 - Store A",
        // and a null name gives "KH01 - null".
        return customerCode + " - " + customerName;
    }

    public String getCustomerInfo() {
        // Returns null when there is no customer code, so callers can tell a feedback with no
        // customer from one with a customer.
        return customerCode == null ? null : getCustomerCodeName();
    }

    /** Done state of the feedback for its staff (0 not done yet), set when it is created. */
    private int doneStatus;

    /**
     * No getter or request builder here reads doneStatus.
     */
    public void setDoneStatus(int doneStatus) {
        this.doneStatus = doneStatus;
    }

    // ---- a staff's review record (ReportFilter): the feedback row with its program and products

    private String productIds;
    /**
     * The report fields below are set-only; apart from productIds, no method here reads them back.
     */
    private String shopCode;
    private String date;
    private String toDate;
    private String programType;
    private String programCode;
    private String programName;

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public void setShopIdText(String shopId) {
        // Text form of setShopId, so callers holding a string and callers holding a long can both
        // use the shared setter.
        setShopId(shopId);
    }

    public void setShopId(long shopId) {
        // For example, 42 becomes "42".
        setShopId(String.valueOf(shopId));
    }

    public void setType(int type) {
        // For example, TYPE_PRICE (4) becomes "4", the form the TYPE column receives from the
        // insert builders.
        setType(String.valueOf(type));
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /** The id the server gave the record; empty while it is only on the device. */
    public String getRemoteId() {
        // Any id of 0 or less gives "". For example, 0 or -1 gives "" and 57 gives "57".
        return feedbackId > 0 ? String.valueOf(feedbackId) : "";
    }

    public SqlRequest toInsertParams() {
        // Maps to the plain insert, not toInsertRequestWithRemind.
        return toInsertRequest();
    }

    public SqlRequest toUpdateParams() {
        // Maps to the content update, so STATUS is not part of this request.
        return toUpdateContentRequest();
    }

    public SqlRequest toDeleteParams() {
        // Same request as toDeleteRequest, removing the row by FEEDBACK_ID.
        return toDeleteRequest();
    }
}
