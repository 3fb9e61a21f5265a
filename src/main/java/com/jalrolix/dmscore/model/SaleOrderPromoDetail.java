/*
 * Represents a promotion or discount line attached to an order detail, usable for either the sale
 * order or the customer PO side. Loaders fill the fields from a Cursor row, from a
 * PromotionProgram or from an OrderLine, and the request builders turn those fields into
 * SqlRequest objects for SALE_ORDER_PROMO_DETAIL or PO_CUSTOMER_PROMO_DETAIL. Each request is a
 * map of type, table name and a ParamList of column parameters; the builders only build it and
 * leave running it to the caller. The sale order methods read the sale order ids, the PO methods
 * read the PO ids, and the other fields are shared by both.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.math.BigDecimal;

public class SaleOrderPromoDetail extends BaseEntity {
    private static final long serialVersionUID = 1329010725605050699L;

    public double discountPercent;
    public long saleOrderDetailId;
    public long poCustomerDetailId;
    public long saleOrderPromoDetailId;
    public long poCustomerPromoDetailId;
    public String programCode;
    public String programCodeAlt;
    public double discountAmount;
    public double maxAmountFree;
    public int isOwner;
    public long saleOrderId;
    public long poCustomerId;
    public long staffId;
    public int programType;
    public String programeTypeCode;
    public String shopId;

    public String orderDate;
    public long groupLevelId;
    public long productGroupId;
    public long programId;

    public SaleOrderPromoDetail() {
        super(TableName.SALE_ORDER_PROMO_DETAIL_TABLE);
    }

    /**
     * Builds a delete of the promo rows selected by sale order id and order date; it uses the
     * arguments, not this object's fields.
     */
    public SqlRequest deleteSaleOrderRequest(long saleOrderId, String orderDate) {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.DELETE);
            request.put("tableName", "SALE_ORDER_PROMO_DETAIL");
            ParamList listWhereParams = new ParamList();
            listWhereParams.add(DialogUtils.createParam("SALE_ORDER_ID", String.valueOf(saleOrderId), null));
            listWhereParams.add(DialogUtils.createParam("ORDER_DATE", orderDate,
                SqlFunction.TRUNC.toString()));
            request.put("listWhereParam", listWhereParams);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Same shape as deleteSaleOrderRequest, but it targets the PO table and matches on the PO
     * customer id.
     */
    public SqlRequest deletePoCustomerRequest(long poCustomerId, String orderDate) {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.DELETE);
            request.put("tableName", "PO_CUSTOMER_PROMO_DETAIL");
            ParamList listWhereParams = new ParamList();
            listWhereParams.add(DialogUtils.createParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null));
            listWhereParams.add(DialogUtils.createParam("ORDER_DATE", orderDate,
                SqlFunction.TRUNC.toString()));
            request.put("listWhereParam", listWhereParams);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Builds the insert for the PO table from this object's current fields; some columns are added
     * only when their value passes a check, so the set of columns can vary from row to row.
     */
    public SqlRequest insertPoCustomerRequest() {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.INSERT);
            request.put("tableName", "PO_CUSTOMER_PROMO_DETAIL");
            ParamList listParams = new ParamList();
            listParams.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null));
            listParams.add(DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null));
            // A negative isOwner leaves IS_OWNER out of the insert.
            if (isOwner >= 0) {
                listParams.add(DialogUtils.createParam("IS_OWNER", isOwner, null));
            }
            listParams.add(DialogUtils.createParam("MAX_AMOUNT_FREE", maxAmountFree, null));
            listParams.add(DialogUtils.createParam("PROGRAM_CODE", programCode, null));

            listParams.add(DialogUtils.createParam("PROGRAM_TYPE", programType, null));
            if (!StringUtils.isNullOrEmpty(programeTypeCode)) {
                listParams.add(DialogUtils.createParam("PROGRAME_TYPE_CODE", programeTypeCode, null));
            }
            // A zero or negative detail id leaves PO_CUSTOMER_DETAIL_ID out, while the promo
            // detail id below is always sent, even when it is zero.
            if (poCustomerDetailId > 0) {
                listParams.add(DialogUtils.createParam("PO_CUSTOMER_DETAIL_ID", poCustomerDetailId, null));
            }
            listParams.add(DialogUtils.createParam("PO_CUSTOMER_PROMO_DETAIL_ID", poCustomerPromoDetailId,
                null));
            listParams.add(DialogUtils.createParam("PO_CUSTOMER_ID", poCustomerId, null));
            listParams.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listParams.add(DialogUtils.createParam("SHOP_ID", shopId, null));
            // ORDER_DATE is bound here without TRUNC, unlike the delete condition.
            listParams.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
            listParams.add(DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null));
            listParams.add(DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null));
            request.put("listParam", listParams);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Sale order counterpart of insertPoCustomerRequest with the same rules for optional columns,
     * reading saleOrderDetailId, saleOrderPromoDetailId and saleOrderId instead of the PO ids.
     */
    public SqlRequest insertSaleOrderRequest() {
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", ActionType.INSERT);
            request.put("tableName", "SALE_ORDER_PROMO_DETAIL");
            ParamList listParams = new ParamList();
            listParams.add(DialogUtils.createParam("DISCOUNT_AMOUNT", discountAmount, null));
            listParams.add(DialogUtils.createParam("DISCOUNT_PERCENT", discountPercent, null));
            if (isOwner >= 0) {
                listParams.add(DialogUtils.createParam("IS_OWNER", isOwner, null));
            }
            listParams.add(DialogUtils.createParam("MAX_AMOUNT_FREE", maxAmountFree, null));
            listParams.add(DialogUtils.createParam("PROGRAM_CODE", programCode, null));

            listParams.add(DialogUtils.createParam("PROGRAM_TYPE", programType, null));
            if (!StringUtils.isNullOrEmpty(programeTypeCode)) {
                listParams.add(DialogUtils.createParam("PROGRAME_TYPE_CODE", programeTypeCode, null));
            }
            // A saleOrderDetailId left at zero, or loaded with its -1 default, fails this check,
            // so SALE_ORDER_DETAIL_ID is left out.
            if (saleOrderDetailId > 0) {
                listParams.add(DialogUtils.createParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
            }
            listParams.add(DialogUtils.createParam("SALE_ORDER_PROMO_DETAIL_ID", saleOrderPromoDetailId,
                null));
            listParams.add(DialogUtils.createParam("SALE_ORDER_ID", saleOrderId, null));
            listParams.add(DialogUtils.createParam("STAFF_ID", staffId, null));
            listParams.add(DialogUtils.createParam("SHOP_ID", shopId, null));
            listParams.add(DialogUtils.createParam("ORDER_DATE", orderDate, null));
            listParams.add(DialogUtils.createParam("PRODUCT_GROUP_ID", productGroupId, null));
            listParams.add(DialogUtils.createParam("GROUP_LEVEL_ID", groupLevelId, null));
            request.put("listParam", listParams);
        } catch (SqlException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }

    /**
     * Reads a stored sale order promo row; the PO ids, programId and programCodeAlt are not set
     * here, so insertPoCustomerRequest on such an object would send whatever PO ids it already
     * held.
     */
    public void loadDetail(Cursor cursor) {
        saleOrderPromoDetailId = CursorUtils.getLong(cursor, "SALE_ORDER_PROMO_DETAIL_ID", -1L);
        saleOrderDetailId = CursorUtils.getLong(cursor, "SALE_ORDER_DETAIL_ID", -1L);
        programType = CursorUtils.getInt(cursor, "PROGRAM_TYPE", -1);
        programCode = CursorUtils.getString(cursor, "PROGRAM_CODE");
        discountPercent = CursorUtils.getDouble(cursor, "DISCOUNT_PERCENT");
        discountAmount = CursorUtils.getDouble(cursor, "DISCOUNT_AMOUNT");
        maxAmountFree = CursorUtils.getDouble(cursor, "MAX_AMOUNT_FREE");
        isOwner = CursorUtils.getInt(cursor, "IS_OWNER");
        // STAFF_ID and SALE_ORDER_ID are read as int with a -1 default and widened into the long
        // fields.
        staffId = CursorUtils.getInt(cursor, "STAFF_ID", -1);
        saleOrderId = CursorUtils.getInt(cursor, "SALE_ORDER_ID", -1);
        programeTypeCode = CursorUtils.getString(cursor, "PROGRAME_TYPE_CODE");
        shopId = CursorUtils.getString(cursor, "SHOP_ID");
        orderDate = CursorUtils.getString(cursor, "ORDER_DATE");
        productGroupId = CursorUtils.getLong(cursor, "PRODUCT_GROUP_ID", -1);
        groupLevelId = CursorUtils.getLong(cursor, "GROUP_LEVEL_ID");
        // These later reads, without a default argument, are the values productGroupId and
        // groupLevelId end up with.
        productGroupId = CursorUtils.getLong(cursor, "PRODUCT_GROUP_ID");
        groupLevelId = CursorUtils.getLong(cursor, "GROUP_LEVEL_ID");
    }

    /**
     * Loads only the program and discount columns and copies programCode into programCodeAlt;
     * unlike loadDetail it also reads PROGRAM_ID, and the order, staff and detail ids stay
     * untouched.
     */
    public void loadPromoFields(Cursor cursor) {
        discountPercent = CursorUtils.getDouble(cursor, "DISCOUNT_PERCENT");
        discountAmount = CursorUtils.getDouble(cursor, "DISCOUNT_AMOUNT");
        isOwner = CursorUtils.getInt(cursor, "IS_OWNER");
        maxAmountFree = CursorUtils.getDouble(cursor, "MAX_AMOUNT_FREE");
        programCode = CursorUtils.getString(cursor, "PROGRAM_CODE");
        programCodeAlt = programCode;
        programType = CursorUtils.getInt(cursor, "PROGRAM_TYPE");
        programeTypeCode = CursorUtils.getString(cursor, "PROGRAME_TYPE_CODE");
        productGroupId = CursorUtils.getLong(cursor, "PRODUCT_GROUP_ID");
        groupLevelId = CursorUtils.getLong(cursor, "GROUP_LEVEL_ID");
        programId = CursorUtils.getLong(cursor, "PROGRAM_ID");
    }

    /**
     * Set promotion
     */
    public void setFromProduct(PromotionProgram program) {
        // The amounts and group ids reset to zero and programType to 0, and programCodeAlt takes
        // the program name rather than a code.
        discountAmount = 0;
        discountPercent = 0;
        maxAmountFree = 0;
        programCode = program.getProgramCode();
        programCodeAlt = program.getProgramName();
        productGroupId = 0;
        groupLevelId = 0;
        programType = 0;
        programeTypeCode = program.getPromoType();
    }

    /**
     * Set promotion for each orderDetail
     */
    public void setFromOrderItem(OrderLine orderItem, double discountAmount) {
        // The discount amount comes from the argument, not from the order line, while the other
        // promo fields are copied from orderItem.detail.
        this.discountAmount = discountAmount;
        this.discountPercent = orderItem.detail.discountPercent;
        // BigDecimal compareTo ignores scale, so 0.0 counts as zero: an amount of 0.0 with a line
        // percent of 5 stores percent 0, while an amount of 12000 keeps 5.
        if (BigDecimal.valueOf(discountAmount).compareTo(BigDecimal.ZERO) == 0) {
            discountPercent = 0;
        }
        maxAmountFree = orderItem.detail.maxAmountFree;
        programCode = orderItem.detail.programCode;
        programCodeAlt = orderItem.detail.programCodeAlt;
        productGroupId = orderItem.detail.productGroupId;
        groupLevelId = orderItem.detail.groupLevelId;
        programType = orderItem.detail.programType;
        programeTypeCode = orderItem.detail.programeTypeCode;
    }
}
