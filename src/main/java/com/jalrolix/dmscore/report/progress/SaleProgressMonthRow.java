/*
 * Renders one month row of the sales progress table: month label, total customers, customers
 * counted in customerNotPsds, amount and quantity. The sysCalUnapproved setting picks which amount
 * and quantity pair is shown. The amount view id is passed to the base class only when prices are
 * not shown.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.MonthProgressItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class SaleProgressMonthRow extends TableRowView {

    TextView monthText;
    TextView totalCusText;
    TextView noPsdsText;
    TextView amountText;
    TextView quantityText;

    public SaleProgressMonthRow(Context context) {
        super(context, R.layout.layout_sale_progress_row, GlobalInfo.getInstance().isShowPrice() ? null :
                new int[]{
                        R.id.tvAmount
                });

        monthText = (TextView) findViewById(R.id.tvMonth);
        totalCusText = (TextView) findViewById(R.id.tvTotalCus);
        noPsdsText = (TextView) findViewById(R.id.tvNoPSDS);
        amountText = (TextView) findViewById(R.id.tvAmount);
        quantityText = (TextView) findViewById(R.id.tvQuantity);
    }

    public void bindMonthData(MonthProgressItem monthItem) {
        monthText.setText(StringUtils.getString(R.string.TEXT_MONTH) + " " + monthItem.month);
        totalCusText.setText("" + monthItem.totalCustomer);
        noPsdsText.setText("" + monthItem.customerNotPsds);

        // the unapproved-order setting decides which amount and quantity are shown
        int sysCal = GlobalInfo.getInstance().getSysCalUnapproved();
        double amount = monthItem.amount;
        double quantity = monthItem.quantity;
        // Setting 1 shows the approved figures and setting 3 the unapproved ones; any other value,
        // for example 2, keeps the plain amount and quantity fields.
        if (sysCal == 1) {
            amount = monthItem.approvedAmount;
            quantity = monthItem.approvedQuantity;
        } else if (sysCal == 3) {
            amount = monthItem.unapprovedAmount;
            quantity = monthItem.unapprovedQuantity;
        }

        setNumberText(amountText, amount);
        setTextValue(quantityText, StringUtils.formatNumber(quantity,
                "#,###.##", '.', ','));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
