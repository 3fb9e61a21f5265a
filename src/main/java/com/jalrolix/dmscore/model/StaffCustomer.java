/*
 * Models a staff-to-customer assignment row and builds SqlRequest maps that set its exception
 * order date or its last order on the STAFF_CUSTOMER table. Two builders upsert the key row (id,
 * customer, staff and shop plus the date column) and match it on the customer, staff and shop
 * triple. The other two send an UPDATE of just the date column. Each builder sends a null or empty
 * date as an empty value tagged with the NULL SqlFunction marker instead of a date string. No
 * builder here writes the code and name fields.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class StaffCustomer extends BaseEntity {
    private static final long serialVersionUID = 5370676127065750218L;
    public long staffCustomerId;
    public long customerId;
    public String lastOrder;
    public String exceptionOrderDate;
    public int staffId;
    /**
     * shopId is a String while staffId is an int; each goes into the column and where lists in its
     * own type.
     */
    public String shopId;
    public int status;
    public String customerCode;
    public String customerName;
    public String staffCode;
    public String staffName;
    public String shopCode;

    public StaffCustomer() {
        super(TableName.STAFF_CUSTOMER_TABLE);
    }

    /**
     * Request update exceptionOrderDate
     */
    public SqlRequest toExceptionOrderUpsertRequest() {
        // Upserts the exception order date together with the row's id, customer, staff and shop
        // columns.
        SqlRequest mRequest = new SqlRequest();
        try {
            mRequest.put("type",
                    BaseEntity.ActionType.INSERTORUPDATE);

            // set tableName
            mRequest.put("tableName", "STAFF_CUSTOMER");

            // add param
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("STAFF_CUSTOMER_ID", staffCustomerId, null));

            // A null or empty date is sent as an empty string with the NULL SqlFunction marker,
            // not as a date value.
            if (StringUtils.isNullOrEmpty(exceptionOrderDate)) {
                listParam.add(DialogUtils.createParam(
                        "EXCEPTION_ORDER_DATE", "", BaseEntity.SqlFunction.NULL.toString()));
            } else {
                listParam.add(DialogUtils.createParam("EXCEPTION_ORDER_DATE", exceptionOrderDate, null));
            }
            listParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));

            mRequest.put("listParam", listParam);

            // The where list holds the customer, staff and shop triple; STAFF_CUSTOMER_ID appears
            // only as a column value.
            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            listWhereParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listWhereParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));

            mRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            // On SqlException the error is only logged and the partly built request is returned.
            DebugLog.errorStackTrace("", e);
        }
        return mRequest;
    }

    /**
     * Request update lastOrder
     */
    public SqlRequest toLastOrderUpsertRequest() {
        // Same shape as toExceptionOrderUpsertRequest, but it writes LAST_ORDER in place of
        // EXCEPTION_ORDER_DATE.
        SqlRequest mRequest = new SqlRequest();
        try {
            mRequest.put("type",
                    BaseEntity.ActionType.INSERTORUPDATE);

            // set tableName
            mRequest.put("tableName", "STAFF_CUSTOMER");

            // add param
            ParamList listParam = new ParamList();
            listParam.add(DialogUtils.createParam("STAFF_CUSTOMER_ID", staffCustomerId, null));

            if (StringUtils.isNullOrEmpty(lastOrder)) {
                listParam.add(DialogUtils.createParam(
                        "LAST_ORDER", "", BaseEntity.SqlFunction.NULL.toString()));
            } else {
                listParam.add(DialogUtils.createParam("LAST_ORDER", lastOrder, null));
            }
            listParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            listParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));

            mRequest.put("listParam", listParam);

            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            listWhereParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listWhereParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));

            mRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }

        return mRequest;
    }

    /**
     * Request updating exceptionOrderDate
     */
    public SqlRequest toExceptionOrderUpdateRequest() {
        // Sends an UPDATE that touches only EXCEPTION_ORDER_DATE and matches the row by
        // STAFF_CUSTOMER_ID alone.
        SqlRequest mRequest = new SqlRequest();
        try {
            mRequest.put("type", BaseEntity.ActionType.UPDATE);

            mRequest.put("tableName", "STAFF_CUSTOMER");

            ParamList listParam = new ParamList();
            if (StringUtils.isNullOrEmpty(exceptionOrderDate)) {
                listParam.add(DialogUtils.createParam(
                        "EXCEPTION_ORDER_DATE", "", BaseEntity.SqlFunction.NULL.toString()));
            } else {
                // A non-empty exceptionOrderDate only selects this branch: the value sent is the
                // current device time tagged with the SYSDATE marker, and the field's own text is
                // not sent.
                listParam.add(DialogUtils.createParam("EXCEPTION_ORDER_DATE",
                        DateUtils.getCurrentDateTime(),
                        BaseEntity.SqlFunction.SYSDATE.toString()));
            }

            ParamList listWhereParam = new ParamList();
            listWhereParam.add(DialogUtils.createParam("STAFF_CUSTOMER_ID", staffCustomerId, null));

            // Both lists are put only after both are built, so a failure while building leaves
            // neither key in the request.
            mRequest.put("listParam", listParam);
            mRequest.put("listWhereParam", listWhereParam);
        } catch (Exception e) {
            // Catches any Exception, while the other three builders here catch only SqlException.
            DebugLog.errorStackTrace("", e);
        }
        return mRequest;
    }

    /**
     * Request updating lastOrder
     */
    public SqlRequest toLastOrderUpdateRequest() {
        SqlRequest mRequest = new SqlRequest();
        try {
            mRequest.put("type", BaseEntity.ActionType.UPDATE);

            mRequest.put("tableName", "STAFF_CUSTOMER");

            ParamList listParam = new ParamList();
            if (StringUtils.isNullOrEmpty(lastOrder)) {
                listParam.add(DialogUtils.createParam(
                        "LAST_ORDER", "", BaseEntity.SqlFunction.NULL.toString()));
            } else {
                // Unlike the exception-date update, the stored lastOrder text is sent as given.
                listParam.add(DialogUtils.createParam("LAST_ORDER", lastOrder, null));
            }

            mRequest.put("listParam", listParam);

            ParamList listWhereParam = new ParamList();
            // This update matches on the customer, staff and shop triple, not on STAFF_CUSTOMER_ID
            // as toExceptionOrderUpdateRequest does.
            listWhereParam.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
            listWhereParam.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listWhereParam.add(DialogUtils.createParam("SHOP_ID", shopId, null));

            mRequest.put("listWhereParam", listWhereParam);
        } catch (SqlException e) {
            DebugLog.errorStackTrace("", e);
        }
        return mRequest;
    }

}
