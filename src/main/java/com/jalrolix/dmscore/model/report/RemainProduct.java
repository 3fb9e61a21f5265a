/*
 * Holds one counted product of a customer's remaining stock, for display through the text fields
 * and for saving. toInsertRequest turns the stored ids, quantity, ordinal, note and creation date
 * into an INSERT SqlRequest on REMAIN_PRODUCT. The copy constructor clones an existing row's
 * fields, so a further row for the same product can be edited without touching the original.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.BaseEntity.ActionType;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;

/** A product of a customer's remaining stock count: what was counted and by whom. */
public class RemainProduct implements Serializable {
    public int stt;
    public int ordinal;
    public String productCode;
    public String productName;
    public String quantity;
    public String quantityText;
    public int remainCount;
    public String detail;
    public String createDate;
    public String createDateText;
    public long customerId;
    public int staffId;
    public String note;
    public long remainProductId;
    public long productId;
    public long shopId;

    public RemainProduct() {
    }

    /** A copy of the product a row holds, for one more row of the same product. */
    public RemainProduct(Object data) {
        // Throws ClassCastException when data is not a RemainProduct. remainProductId is not
        // copied, so the new row keeps 0 until a caller assigns its own id.
        RemainProduct p = (RemainProduct) data;
        stt = p.stt;
        ordinal = p.ordinal;
        productCode = p.productCode;
        productName = p.productName;
        quantity = p.quantity;
        quantityText = p.quantityText;
        remainCount = p.remainCount;
        detail = p.detail;
        createDate = p.createDate;
        createDateText = p.createDateText;
        customerId = p.customerId;
        staffId = p.staffId;
        note = p.note;
        productId = p.productId;
        shopId = p.shopId;
    }

    /** The counted quantity as an insert of its REMAIN_PRODUCT row, the same row here and on the server. */
    public SqlRequest toInsertRequest() throws SqlException {
        // A new request is built on each call and the field values are read at call time, so set
        // the ids and quantity before calling.
        SqlRequest sql = new SqlRequest();
        sql.put("type", ActionType.INSERT);
        sql.put("tableName", "REMAIN_PRODUCT");
        ParamList params = new ParamList();
        params.add(DialogUtils.createParam("REMAIN_PRODUCT_ID", remainProductId, null));
        params.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        params.add(DialogUtils.createParam("STAFF_ID", staffId, null));
        params.add(DialogUtils.createParam("SHOP_ID", shopId, null));
        params.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
        // quantity is sent as its stored text, as set by setQuantity; for example, setQuantity(12)
        // sends "12".
        params.add(DialogUtils.createParam("QUANTITY", quantity, null));
        params.add(DialogUtils.createParam("ORDINAL", ordinal, null));
        params.add(DialogUtils.createParam("NOTE", note, null));
        // The raw createDate is stored, never createDateText, which only the getter serves for
        // display.
        params.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
        sql.put("listParam", params);
        return sql;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    /**
     * Takes an int but stores its decimal text, so 5 becomes "5" and getQuantity returns a String.
     */
    public void setQuantity(int quantity) {
        this.quantity = String.valueOf(quantity);
    }

    public String getCreateDateText() {
        return createDateText;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
