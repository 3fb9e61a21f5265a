/*
 * Table row for one debit line in a payment list. bind stores the item, shows its order code,
 * dates and sign-flipped amounts, and decides whether the row can be selected. Toggling the
 * visible checkbox writes the choice into the item's selected flag and reports it to the listener
 * as row action 285 (checked) or 286 (unchecked).
 */
package com.jalrolix.dmscore.customerdebit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerDebtPaymentRowView extends TableRowView implements CompoundButton.OnCheckedChangeListener {
    private TextView sttView, orderCodeView;
    private TextView orderDateView, paymentDateView;
    private TextView totalView, paidView;
    private ViewGroup noteLayout;
    /**
     * Package-visible so code in the same package can read or set its state.
     */
    CheckBox noteCheckBox;

    private DebitDetailItem debitItem;

    /**
     * Registers the given listener and caches the row's views; the checkbox listener relies on
     * bind having set debitItem.
     */
    public CustomerDebtPaymentRowView(Context con, DebitPaymentFragment listener) {
        super(con, R.layout.layout_customer_debit_payment_row);
        this.setListener(listener);
        sttView = (TextView) findViewById(R.id.tvSTT);
        orderCodeView = (TextView) findViewById(R.id.tvMaDH);
        orderDateView = (TextView) findViewById(R.id.tvNgayDH);
        paymentDateView = (TextView) findViewById(R.id.tvNgayTH);
        totalView = (TextView) findViewById(R.id.tvTongTien);
        paidView = (TextView) findViewById(R.id.tvDaChi);
        noteLayout = (ViewGroup) findViewById(R.id.llNote);
        noteCheckBox = (CheckBox) findViewById(R.id.cbNote);
        noteCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // Events from a hidden checkbox are ignored, so only rows that bind made selectable update
        // the item or notify the listener.
        if (checkbox == noteCheckBox && noteCheckBox.getVisibility() ==  View.VISIBLE)
            if (listener != null) {
                if (isChecked) {
                    debitItem.selected = true;
                    listener.onRowAction(285, noteCheckBox, debitItem);
                }
                else {
                    debitItem.selected = false;
                    listener.onRowAction(286, noteCheckBox, debitItem);
                }
            }
    }

    public void bind(int pos, DebitDetailItem object) {
        debitItem = object;
        setTextValue(sttView, pos + "");
        setTextValue(orderCodeView, object.detail.fromObjectNumber);
        setTextValue(orderDateView, object.detail.createDate + "");
        setTextValue(paymentDateView, object.detail.returnDate + "");
        // Totals are negative in the data and shown flipped. For example, -1500 is displayed as
        // the formatted text of 1500.
        long total = ((long)object.detail.total) * (-1);
        setTextValue(totalView, StringUtils.formatNumberText( total + ""));
        long paid = object.paidAmount * (-1);
        setTextValue(paidView, StringUtils.formatNumberText(paid + "")) ;

        // the checkbox is only offered for unpaid rows with a negative remainder
        if (object.detail.remain < 0 && object.paidAmount == 0) {
            noteCheckBox.setVisibility(View.VISIBLE);
        }else {
            applySuccessBackground();
            noteCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Paints every cell, including the note area, in the success color.
     */
    private void applySuccessBackground() {
        sttView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        orderCodeView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        orderDateView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        paymentDateView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        totalView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        paidView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
        noteLayout.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
    }
}
