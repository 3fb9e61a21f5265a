/*
 * Loads one debit detail row from a cursor: the detail itself, the order and past payment columns,
 * and the parts of the joined payment record kept in original. paymentLine, selected, applied and
 * index are not read from the cursor.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.DebitDetailTemp;
import com.jalrolix.dmscore.model.DebitPaymentLine;
import com.jalrolix.dmscore.util.AliasMap;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * One row of a customer's debit screens: the DEBIT_DETAIL_TEMP row, the payment already made on
 * it (receipt number, pay date, amount) and the payment being entered on the screen.
 */
public class DebitDetailItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public DebitDetailTemp detail = new DebitDetailTemp();
    // the payment record joined to the row (its discount, creator and temp id)
    public DebitDetailTemp original = new DebitDetailTemp();
    // the payment being entered for this row
    public DebitPaymentLine paymentLine = new DebitPaymentLine();
    public String orderCode;
    public String payDate;
    public String receipt;
    public long paidAmount;
    public boolean selected;
    public boolean applied;
    public int index;

    public void loadFromCursor(Cursor c) {
        // Must run first, because the temp id copied into original further down is taken from
        // detail.
        detail.loadFromCursor(c, new AliasMap());
        detail.orderDate = CursorUtils.getString(c, "ORDER_DATE");
        orderCode = CursorUtils.getString(c, "ORDER_NUMBER");
        payDate = CursorUtils.getString(c, "PAY_DATE");
        receipt = CursorUtils.getString(c, "PAY_RECEIVED_NUMBER");
        paidAmount = CursorUtils.getLong(c, "PAY_AMOUNT");
        // Gives original the same id as detail so the payment record stays matched to its row. Its
        // discount and creator come from the payment columns of the same cursor row.
        original.debitDetailTempId = detail.debitDetailTempId;
        original.discount = CursorUtils.getDouble(c, "PAYMENT_DISCOUNT");
        original.createUser = CursorUtils.getString(c, "CREATE_USER");
    }
}
