/*
 * Holds one stock lot's quantities and builds the request that writes them to STOCK_TOTAL_LOT.
 * toInsertRequest either inserts a new lot row or updates the quantities of an existing one,
 * chosen by its flag.
 */
package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

/**
 * A lot of a product in stock (STOCK_TOTAL_LOT).
 */
public class ExtraDetail extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public long stockTotalLotId;
    public String lot;
    public String expiryDate;
    public double quantity;
    public double availableQuantity;
    public String updateDate;
    public String updateUser;

    /**
     * The STOCK_TOTAL_LOT row of the lot with its quantities (the columns of
     * StockTotalLotTable.toUpdateValues): an insert when insert is true, else an update of the row
     * with this STOCK_TOTAL_LOT_ID.
     */
    public SqlRequest toInsertRequest(boolean insert) {
        // Example with insert false: the request is an UPDATE setting QUANTITY,
        // AVAILABLE_QUANTITY, UPDATE_USER and UPDATE_DATE where STOCK_TOTAL_LOT_ID equals
        // stockTotalLotId. With insert true, the id, LOT and EXPIRY_DATE come first and no where
        // list is added.
        SqlRequest request = new SqlRequest();
        try {
            request.put("type", insert ? ActionType.INSERT : ActionType.UPDATE);
            request.put("tableName", "STOCK_TOTAL_LOT");
            ParamList listParam = new ParamList();
            // The lot's identity columns are sent only on insert, so an update never changes the
            // id, lot or expiry date.
            if (insert) {
                listParam.add(DialogUtils.createParam("STOCK_TOTAL_LOT_ID", stockTotalLotId, null));
                listParam.add(DialogUtils.createParam("LOT", lot, null));
                listParam.add(DialogUtils.createParam("EXPIRY_DATE", expiryDate, null));
            }
            listParam.add(DialogUtils.createParam("QUANTITY", quantity, null));
            listParam.add(DialogUtils.createParam("AVAILABLE_QUANTITY", availableQuantity, null));
            listParam.add(DialogUtils.createParam("UPDATE_USER", updateUser, null));
            // UPDATE_USER and UPDATE_DATE come from the fields, so the caller sets them before
            // building.
            listParam.add(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
            request.put("listParam", listParam);
            if (!insert) {
                ParamList listWhereParam = new ParamList();
                listWhereParam.add(DialogUtils.createParam("STOCK_TOTAL_LOT_ID", stockTotalLotId, null));
                request.put("listWhereParam", listWhereParam);
            }
        } catch (SqlException e) {
            // On SqlException the request is returned as far as it was built; the warning carries
            // an empty tag.
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        return request;
    }
}
