/*
 * Binds one DebitDetailItem into a payment table row and reports a tap on the whole row to the
 * owning DebitRefuseFragment. bind stores the item that onClick later sends, so a tap before bind
 * sends nothing.
 */
package com.jalrolix.dmscore.customerdebit;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row of the refused payments table: order, its dates, the order total and the refused amount.
 * A tap on the row asks the screen to delete the refused payment (action 360).
 */
public class DebitRefuseRow extends TableRowView {
    private TextView sttView, orderCodeView, orderDateView, payDateView, totalView, amountView;
    private DebitDetailItem item;

    public DebitRefuseRow(Context con, DebitRefuseFragment listener) {
        super(con, R.layout.layout_customer_debit_payment_row);
        this.setListener(listener);
        sttView = (TextView) findViewById(R.id.tvSTT);
        orderCodeView = (TextView) findViewById(R.id.tvMaDH);
        orderDateView = (TextView) findViewById(R.id.tvNgayDH);
        payDateView = (TextView) findViewById(R.id.tvNgayTH);
        totalView = (TextView) findViewById(R.id.tvTongTien);
        amountView = (TextView) findViewById(R.id.tvDaChi);
        ((CheckBox) findViewById(R.id.cbNote)).setVisibility(View.GONE);
        // The row itself is the click target; onClick checks v == this, so clicks on other views
        // routed here are ignored.
        setOnClickListener(this);
    }

    public void bind(int pos, DebitDetailItem object) {
        item = object;
        setIntText(sttView, pos);
        setTextValue(orderCodeView, object.orderCode);
        setTextValue(orderDateView, object.detail.orderDate);
        setTextValue(payDateView, object.payDate);
        setNumberText(totalView, object.detail.total);
        setNumberText(amountView, object.detail.amount);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the action is sent only when a listener exists
        // and an item has been bound.
        super.onClick(v);
        if (v == this && listener != null && item != null) {
            listener.onRowAction(360, this, item);
        }
    }
}
