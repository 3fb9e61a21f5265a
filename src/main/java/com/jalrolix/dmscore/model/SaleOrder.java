/*
 * Holds one sales order as mostly public fields, with amount, discount and total kept private
 * behind setters, add and subtract accumulators and rounded getters. Four builders turn the
 * current field values into SqlRequest insert or update messages for the SALE_ORDER and
 * PO_CUSTOMER tables, each filled with type, tableName and listParam, and for updates a
 * listWhereParam keyed by the row id. Both inserts reset a negative discount to 0 on the object
 * itself, so calling one before an update changes what the update sends. The rounded getters read
 * the rounding setting from GlobalInfo at each call.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

public class SaleOrder extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = -7138079946665484597L;

    /**
     * Key of the SALE_ORDER row: sent as SALE_ORDER_ID on insert, used as the WHERE value of
     * toSaleOrderUpdate and toTypeUpdate, and also written as FROM_SALE_ORDER_ID by the
     * PO_CUSTOMER insert; left at 0, both updates match the id "0".
     */
    public long saleOrderId = 0;

    /**
     * Sent as FROM_PO_CUSTOMER_ID by the sale-order insert and update, and by neither PO_CUSTOMER
     * builder.
     */
    public long fromPoCustomerId;

    /**
     * Sent, as FROM_SALE_ORDER_ID of the sale-order insert, only when greater than 0; 0 or a
     * negative value leaves the column out.
     */
    public long fromSaleOrderId;

    /**
     * Key of the PO_CUSTOMER row: sent as PO_CUSTOMER_ID on insert and used as the WHERE value of
     * toPoCustomerUpdate.
     */
    public long poCustomerId = 0;

    public int sequence;

    public String customerName = "";

    public int shopId = 0;

    public String orderType = "";

    public String orderNumber = "";

    public String refOrderNumber = "";

    public String orderCode = "";

    /**
     * Defaults to empty, which the inserts treat as absent: the PO insert needs both this and
     * deliveryId non-empty to send either, while the sale-order insert checks each on its own.
     */
    public String cashierId = "";

    public long customerId = 0;

    public int staffId = 0;

    public String deliveryId = "";

    /**
     * Changed only through setAmount, addAmount and subtractAmount and readable only rounded, via
     * getRoundedAmount. Example: from 0, addAmount(120) then subtractAmount(20) leaves 100.
     */
    private double amount = 0;

    /**
     * Accumulated like amount; either insert builder resets a negative value to 0 on this object
     * before sending it, while the update builders send it as it stands.
     */
    private double discount = 0;

    /**
     * Set only through setTotal and never recomputed from amount and discount, so a caller
     * changing either must set it again.
     */
    private double total = 0;

    public String createUser = "";

    public String updateUser = "";

    /**
     * createDate and createUser are sent by both inserts even when still empty, and by neither
     * update.
     */
    public String createDate = "";

    public String updateDate = "";

    /**
     * Sent as IS_VISIT_PLAN by both inserts and both updates, but not by toTypeUpdate.
     */
    public int isVisitPlan = 0;

    /**
     * Sent only by the two inserts; the updates leave ORDER_DATE unchanged.
     */
    public String orderDate = "";

    /**
     * Null or empty makes every insert and update send DELIVERY_DATE as an empty value paired with
     * the SqlFunction.NULL text instead of a date.
     */
    public String deliveryDate;

    /**
     * Not read by any builder: both updates always send DESCRIPTION with the SqlFunction.NULL text
     * whatever this holds, and the inserts omit the column.
     */
    public String description;

    /**
     * Sent only when above 0; 0 or a negative value goes out as 0 paired with the SqlFunction.NULL
     * text.
     */
    public long priority;

    /**
     * Feeds only getRoundedWeight; every request sends totalWeight instead.
     */
    public double weight;

    public int type;

    public String note;

    public double totalWeight;

    public int approved;

    /** Refusal reason, as the undelivered-orders popup shows it. */
    public String reason;

    public int totalDetail;

    /**
     * Sent by the sale-order insert and update only, never by the PO_CUSTOMER builders.
     */
    public int approvedStep = 0;

	public double discountRate;

    /**
     * Sent only by the sale-order insert.
     */
    public int approvedVan;

    /**
     * Sent as ACCOUNT_DATE by the two inserts only when non-empty; the updates never send it.
     */
    public String accountDate;

    /**
     * Sent by both inserts but by neither update, so changing it after insert has no effect
     * through these builders.
     */
    public long cycleId;

    public long quantity;

    public double rate;

    public String shopCode;

    public String remark;

    public String reference;

    /**
     * Sent as IS_REWARD_KS by each builder except toTypeUpdate, converted to 1 for true and 0 for
     * false.
     */
    public boolean isRewardKs;

    public long refId;

    public String comment;

    public int status;

    public long routingId;

    /**
     * Sent as ORDER_SOURCE by both inserts and both updates.
     */
    public int orderSource;

    public int synState;

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Kept protected; copy() is the public way in and casts the result to SaleOrder.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Contructor cua class
     *
     */
    public SaleOrder() {
        super(TableName.SALE_ORDER);
    }

    /**
     * Doi tuong tong tien cong don
     */
    public double getTotal() {
        // Returns the stored total as it is, whereas getRoundedTotal applies the rounding setting.
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * No bounds check: a negative value lowers amount, and subtractAmount can take it below 0.
     */
    public void addAmount(double value) {
        amount += value;
    }

    /**
     * subtractDiscount can drive discount negative; only the insert builders clamp it back to 0.
     */
    public void addDiscount(double value) {
        discount += value;
    }

    public void subtractAmount(double value) {
        amount -= value;
    }

    public void subtractDiscount(double value) {
        discount -= value;
    }

    /**
     * Any CloneNotSupportedException from clone reaches the caller unchanged.
     */
    public SaleOrder copy() throws CloneNotSupportedException {
        return (SaleOrder) clone();
    }

    /**
     * Thuc hien tao request them moi po customer
     */
    public SqlRequest toPoCustomerInsert() {
        // A SqlException anywhere in the try is logged and this request is still returned, holding
        // only the keys put before the failure; listParam is put last, so it may be missing.
        SqlRequest request = new SqlRequest();
        try {
            // tao ban tin chung
            request.put("type", ActionType.INSERT);
            request.put("tableName", "PO_CUSTOMER");

            // Columns guarded by an emptiness check are left out entirely when empty, while
            // DELIVERY_DATE and PRIORITY are always sent, falling back to the SqlFunction.NULL
            // form.
            ParamList listParam = new ParamList();

            Object oPoCustomerId = this.poCustomerId;
            Object oShopId = this.shopId;
            Object oOrderType = this.orderType;
            Object oOrderNumber = this.orderNumber;
            Object oOrderDate = this.orderDate;
            Object oCustomerId = this.customerId;
            Object oStaffId = this.staffId;
            Object oDeliveryId = this.deliveryId;
            Object oCashierId = this.cashierId;
            Object oAmount = this.amount;
            // The clamp runs before oDiscount is boxed, so the sent DISCOUNT is never negative; it
            // also writes 0 back to the field, so later updates, getRoundedDiscount and a second
            // insert see 0. Example: a discount of -5 is sent as 0 and kept as 0.
            if (this.discount < 0) {
                this.discount = 0;
            }
            Object oDiscount = this.discount;
            Object oTotal = this.total;
            Object oSourceId = this.orderSource;
            Object oCreateDate = this.createDate;
            Object oCreateUser = this.createUser;
            listParam.put(DialogUtils.createParam("PO_CUSTOMER_ID", oPoCustomerId, null));
            listParam.put(DialogUtils.createParam("SHOP_ID", oShopId, null));
            listParam.put(DialogUtils.createParam("ORDER_TYPE", oOrderType, null));
            listParam.put(DialogUtils.createParam("ORDER_NUMBER", oOrderNumber, null));
            // Carries this object's own saleOrderId, not the fromSaleOrderId field.
            listParam.put(DialogUtils.createParam("FROM_SALE_ORDER_ID", saleOrderId, null));
            listParam.put(DialogUtils.createParam("ORDER_DATE", oOrderDate, null));
            listParam.put(DialogUtils.createParam("CUSTOMER_ID", oCustomerId, null));
            listParam.put(DialogUtils.createParam("STAFF_ID", oStaffId, null));
            // DELIVERY_ID and CASHIER_ID are sent together or not at all: if either is null or
            // empty, both are left out.
            if (!StringUtils.isNullOrEmpty(cashierId) && !StringUtils.isNullOrEmpty(deliveryId)) {
                listParam.put(DialogUtils.createParam("DELIVERY_ID", oDeliveryId, null));
                listParam.put(DialogUtils.createParam("CASHIER_ID", oCashierId, null));
            }
            listParam.put(DialogUtils.createParam("AMOUNT", oAmount, null));
            listParam.put(DialogUtils.createParam("DISCOUNT", oDiscount, null));
            listParam.put(DialogUtils.createParam("TOTAL", oTotal, null));
            listParam.put(DialogUtils.createParam("ORDER_SOURCE", oSourceId, null));
            listParam.put(DialogUtils.createParam("CREATE_USER", oCreateUser, null));
            listParam.put(DialogUtils.createParam("CREATE_DATE", oCreateDate, null));
            // A null or empty delivery date takes the else branch, which passes the
            // SqlFunction.NULL text as the third argument, where every other param passes null.
            if (!StringUtils.isNullOrEmpty(deliveryDate)) {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", deliveryDate, null));
            } else {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", "", SqlFunction.NULL.toString()));
            }
            // Example: a priority of 3 sends 3; 0 or -1 sends 0 with the SqlFunction.NULL text.
            if (priority > 0) {
                listParam.put(DialogUtils.createParam("PRIORITY", priority, null));
            } else {
                listParam.put(DialogUtils.createParam("PRIORITY", 0, SqlFunction.NULL.toString()));
            }

            // Update date and user are sent only when set, so a fresh order with the default empty
            // strings omits both columns.
            if (!StringUtils.isNullOrEmpty(updateDate)) {
                listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            }

            if (!StringUtils.isNullOrEmpty(updateUser)) {
                listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
            }

            listParam.put(DialogUtils.createParam("IS_VISIT_PLAN", isVisitPlan, null));

            listParam.put(DialogUtils.createParam("TYPE", type, null));

            listParam.put(DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null));

            listParam.put(DialogUtils.createParam("APPROVED", approved, null));
            listParam.put(DialogUtils.createParam("TOTAL_DETAIL", totalDetail, null));
            listParam.put(DialogUtils.createParam("SHOP_CODE", shopCode, null));
            listParam.put(DialogUtils.createParam("ROUTING_ID", routingId, null));
            if (!StringUtils.isNullOrEmpty(accountDate)) {
                listParam.put(DialogUtils.createParam("ACCOUNT_DATE", accountDate, null));
            }
            listParam.put(DialogUtils.createParam("QUANTITY", quantity, null));
            listParam.put(DialogUtils.createParam("CYCLE_ID", cycleId, null));
            listParam.put(DialogUtils.createParam("IS_REWARD_KS", isRewardKs ? 1 : 0, null));
            request.put("listParam", listParam);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Thuc hien tao request them moi sale order
     */
    public SqlRequest toSaleOrderInsert() {
        // Failure handling matches toPoCustomerInsert: a SqlException is logged and the partly
        // built request is still returned.
        SqlRequest request = new SqlRequest();
        try {
            // tao ban tin chung
            request.put("type", ActionType.INSERT);
            request.put("tableName", "SALE_ORDER");

            ParamList listParam = new ParamList();

            Object oSaleOrderId = saleOrderId;
            Object oFromPoCustomerId = this.fromPoCustomerId;
            Object oShopId = this.shopId;
            Object oOrderType = this.orderType;
            Object oOrderNumber = this.orderNumber;
            Object oRefOrderNumber = this.refOrderNumber;
            Object oOrderDate = this.orderDate;
            Object oCustomerId = this.customerId;
            Object oStaffId = this.staffId;
            Object oDeliveryId = this.deliveryId;
            Object oCashierId = this.cashierId;
            Object oAmount = this.amount;
            // Same clamp as the PO insert, done before oDiscount is boxed and written back to the
            // field.
            if (this.discount < 0) {
                this.discount = 0;
            }
            Object oDiscount = this.discount;
            Object oTotal = this.total;
            Object oSourceId = this.orderSource;
            Object oCreateDate = this.createDate;
            Object oCreateUser = this.createUser;
            listParam.put(DialogUtils.createParam("SALE_ORDER_ID", oSaleOrderId, null));
            listParam.put(DialogUtils.createParam("FROM_PO_CUSTOMER_ID", oFromPoCustomerId, null));
            // With the default 0 the column is left out.
            if (this.fromSaleOrderId > 0) {
                listParam.put(DialogUtils.createParam("FROM_SALE_ORDER_ID", fromSaleOrderId, null));
            }
            listParam.put(DialogUtils.createParam("SHOP_ID", oShopId, null));
            listParam.put(DialogUtils.createParam("ORDER_TYPE", oOrderType, null));
            listParam.put(DialogUtils.createParam("ORDER_NUMBER", oOrderNumber, null));
            listParam.put(DialogUtils.createParam("REF_ORDER_NUMBER", oRefOrderNumber, null));
            listParam.put(DialogUtils.createParam("ORDER_DATE", oOrderDate, null));
            listParam.put(DialogUtils.createParam("CUSTOMER_ID", oCustomerId, null));
            listParam.put(DialogUtils.createParam("STAFF_ID", oStaffId, null));
            // Unlike the PO insert, DELIVERY_ID and CASHIER_ID are checked one by one, so either
            // can be sent without the other.
            if (!StringUtils.isNullOrEmpty(deliveryId)) {
                listParam.put(DialogUtils.createParam("DELIVERY_ID", oDeliveryId, null));
            }
            if (!StringUtils.isNullOrEmpty(cashierId)) {
                listParam.put(DialogUtils.createParam("CASHIER_ID", oCashierId, null));
            }

            listParam.put(DialogUtils.createParam("AMOUNT", oAmount, null));
            listParam.put(DialogUtils.createParam("DISCOUNT", oDiscount, null));
            listParam.put(DialogUtils.createParam("TOTAL", oTotal, null));
            listParam.put(DialogUtils.createParam("ORDER_SOURCE", oSourceId, null));
            listParam.put(DialogUtils.createParam("CREATE_USER", oCreateUser, null));
            listParam.put(DialogUtils.createParam("CREATE_DATE", oCreateDate, null));
            if (!StringUtils.isNullOrEmpty(deliveryDate)) {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", deliveryDate, null));
            } else {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", "", SqlFunction.NULL.toString()));
            }
            if (priority > 0) {
                listParam.put(DialogUtils.createParam("PRIORITY", priority, null));
            } else {
                listParam.put(DialogUtils.createParam("PRIORITY", 0, SqlFunction.NULL.toString()));
            }

            if (!StringUtils.isNullOrEmpty(updateDate)) {
                listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            }

            if (!StringUtils.isNullOrEmpty(updateUser)) {
                listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
            }

            listParam.put(DialogUtils.createParam("IS_VISIT_PLAN", isVisitPlan, null));

            listParam.put(DialogUtils.createParam("TYPE", type, null));

            listParam.put(DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null));

            listParam.put(DialogUtils.createParam("APPROVED", approved, null));
            listParam.put(DialogUtils.createParam("CYCLE_ID", cycleId, null));
            listParam.put(DialogUtils.createParam("IS_REWARD_KS", isRewardKs ? 1 : 0, null));
            listParam.put(DialogUtils.createParam("TOTAL_DETAIL", totalDetail, null));
            listParam.put(DialogUtils.createParam("SHOP_CODE", shopCode, null));
			listParam.put(DialogUtils.createParam("APPROVED_STEP", approvedStep, null));
            listParam.put(DialogUtils.createParam("APPROVED_VAN", approvedVan, null));
            listParam.put(DialogUtils.createParam("ROUTING_ID", routingId, null));

            if (!StringUtils.isNullOrEmpty(accountDate)) {
                listParam.put(DialogUtils.createParam("ACCOUNT_DATE", accountDate, null));
            }
            listParam.put(DialogUtils.createParam("QUANTITY", quantity, null));
            request.put("listParam", listParam);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Thuc hien tao request update sale order
     */
    public SqlRequest toSaleOrderUpdate() {
        // Builds an UPDATE with listParam for the changed columns and listWhereParam holding
        // SALE_ORDER_ID; discount is not clamped here, so a negative value goes out unless an
        // insert builder ran first.
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.UPDATE);
            request.put("tableName", "SALE_ORDER");

            ParamList listParam = new ParamList();
            Object oAmount = amount;
            Object oFromPoCustomerId = fromPoCustomerId;
            Object oCustomerId = customerId;
            Object oDiscount = discount;
            Object oIsVisitPlan = isVisitPlan;
            Object oTotal = total;
            Object oUpdateDate = updateDate;
            Object oUpdateUser = updateUser;
            // AMOUNT, CUSTOMER_ID, DISCOUNT, IS_VISIT_PLAN and TOTAL are passed as strings from
            // String.valueOf, while the other columns pass boxed numbers; for example an amount of
            // 1500 goes out as "1500.0".
            listParam.put(DialogUtils.createParam("AMOUNT", String.valueOf(oAmount), null));
            listParam.put(DialogUtils.createParam("FROM_PO_CUSTOMER_ID", oFromPoCustomerId, null));
            listParam.put(DialogUtils.createParam("CUSTOMER_ID", String.valueOf(oCustomerId), null));
            listParam.put(DialogUtils.createParam("DISCOUNT", String.valueOf(oDiscount), null));
            listParam.put(DialogUtils.createParam("IS_VISIT_PLAN", String.valueOf(oIsVisitPlan), null));
            listParam.put(DialogUtils.createParam("TOTAL", String.valueOf(oTotal), null));
            // UPDATE_DATE and UPDATE_USER are sent even when empty, unlike in the inserts, which
            // skip them.
            listParam.put(DialogUtils.createParam("UPDATE_DATE", oUpdateDate, null));
            listParam.put(DialogUtils.createParam("UPDATE_USER", oUpdateUser, null));
            if (!StringUtils.isNullOrEmpty(deliveryDate)) {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", deliveryDate, null));
            } else {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", "", SqlFunction.NULL.toString()));
            }
            if (priority > 0) {
                listParam.put(DialogUtils.createParam("PRIORITY", priority, null));
            } else {
                listParam.put(DialogUtils.createParam("PRIORITY", 0, SqlFunction.NULL.toString()));
            }
            // DESCRIPTION is always sent as an empty value with the SqlFunction.NULL text; the
            // description field is not read.
            listParam.put(DialogUtils.createParam("DESCRIPTION", "", SqlFunction.NULL.toString()));
            listParam.put(DialogUtils.createParam("TYPE", type, null));
            listParam.put(DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null));
            listParam.put(DialogUtils.createParam("ORDER_SOURCE", orderSource, null));
            listParam.put(DialogUtils.createParam("APPROVED", approved, null));
            listParam.put(DialogUtils.createParam("TOTAL_DETAIL", totalDetail, null));
            listParam.put(DialogUtils.createParam("APPROVED_STEP", approvedStep, null));
            listParam.put(DialogUtils.createParam("QUANTITY", quantity, null));
            listParam.put(DialogUtils.createParam("ROUTING_ID", routingId, null));
            listParam.put(DialogUtils.createParam("IS_REWARD_KS", isRewardKs ? 1 : 0, null));
            request.put("listParam", listParam);

            ParamList wheres = new ParamList();
            // The key is sent as a string; with saleOrderId still 0 the condition value is "0".
            wheres.put(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId), null));
            request.put("listWhereParam", wheres);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Thuc hien tao request update po customer
     */
    public SqlRequest toPoCustomerUpdate() {
        // Builds the same kind of request as toSaleOrderUpdate for PO_CUSTOMER, without
        // FROM_PO_CUSTOMER_ID and APPROVED_STEP, and keyed on poCustomerId.
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.UPDATE);
            request.put("tableName", "PO_CUSTOMER");

            ParamList listParam = new ParamList();
            Object oAmount = amount;
            Object oCustomerId = customerId;
            Object oDiscount = discount;
            Object oIsVisitPlan = isVisitPlan;
            Object oTotal = total;
            Object oUpdateDate = updateDate;
            Object oUpdateUser = updateUser;
            listParam.put(DialogUtils.createParam("AMOUNT", String.valueOf(oAmount), null));
            listParam.put(DialogUtils.createParam("CUSTOMER_ID", String.valueOf(oCustomerId), null));
            listParam.put(DialogUtils.createParam("DISCOUNT", String.valueOf(oDiscount), null));
            listParam.put(DialogUtils.createParam("IS_VISIT_PLAN", String.valueOf(oIsVisitPlan), null));
            listParam.put(DialogUtils.createParam("TOTAL", String.valueOf(oTotal), null));
            listParam.put(DialogUtils.createParam("UPDATE_DATE", oUpdateDate, null));
            listParam.put(DialogUtils.createParam("UPDATE_USER", oUpdateUser, null));
            if (!StringUtils.isNullOrEmpty(deliveryDate)) {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", deliveryDate, null));
            } else {
                listParam.put(DialogUtils.createParam("DELIVERY_DATE", "", SqlFunction.NULL.toString()));
            }
            if (priority > 0) {
                listParam.put(DialogUtils.createParam("PRIORITY", priority, null));
            } else {
                listParam.put(DialogUtils.createParam("PRIORITY", 0, SqlFunction.NULL.toString()));
            }
            listParam.put(DialogUtils.createParam("DESCRIPTION", "", SqlFunction.NULL.toString()));
            listParam.put(DialogUtils.createParam("TYPE", type, null));
            listParam.put(DialogUtils.createParam("TOTAL_WEIGHT", totalWeight, null));
            listParam.put(DialogUtils.createParam("ORDER_SOURCE", orderSource, null));
            listParam.put(DialogUtils.createParam("APPROVED", approved, null));
            listParam.put(DialogUtils.createParam("TOTAL_DETAIL", totalDetail, null));
            listParam.put(DialogUtils.createParam("QUANTITY", quantity, null));
            listParam.put(DialogUtils.createParam("ROUTING_ID", routingId, null));
            listParam.put(DialogUtils.createParam("IS_REWARD_KS", isRewardKs ? 1 : 0, null));
            request.put("listParam", listParam);

            ParamList wheres = new ParamList();
            // With poCustomerId left at its default 0, the WHERE value is "0".
            wheres.put(DialogUtils.createParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null));
            request.put("listWhereParam", wheres);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Thuc hien tao request update sale order
     */
    public SqlRequest toTypeUpdate() {
        // Changes only the TYPE column of the SALE_ORDER row matched by saleOrderId; no other
        // field is read.
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.UPDATE);
            request.put("tableName", "SALE_ORDER");

            ParamList listParam = new ParamList();
            listParam.put(DialogUtils.createParam("TYPE", type, null));
            request.put("listParam", listParam);

            ParamList wheres = new ParamList();
            wheres.put(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId), null));
            request.put("listWhereParam", wheres);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Rounds with the promotion rounding setting read from GlobalInfo on every call, so a changed
     * setting applies to the next read; the stored amount itself stays unrounded.
     */
    public double getRoundedAmount() {
        return StringUtils.round(amount, GlobalInfo.getInstance().getSysNumRoundingPromotion());
    }

    public double getRoundedDiscount() {
        return StringUtils.round(discount, GlobalInfo.getInstance().getSysNumRoundingPromotion());
    }

    /**
     * Same rounding as getRoundedAmount, applied to total.
     */
    public double getRoundedTotal() {
        return StringUtils.round(total, GlobalInfo.getInstance().getSysNumRoundingPromotion());
    }

    /**
     * Rounds weight, not totalWeight, with the same setting.
     */
    public double getRoundedWeight() {
        return StringUtils.round(weight, GlobalInfo.getInstance().getSysNumRoundingPromotion());
    }

    /** Last day the order can still be edited or returned (yyyy-MM-dd). */
    public String expireDate;

    // set and read by the order promotion screen and the order list rows
    public String orderTypeCode;
    // set when the order is imported with import promotions
    public String importCode;
    /**
     * saveState, orderStatus, cancelFlag and planDate are not read or written by any method in
     * this class.
     */
    public int saveState;
    public int orderStatus;
    public int cancelFlag;
    public String planDate;
}
