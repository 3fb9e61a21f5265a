/*
 * Draws one customer row of the sales report: sequence number, code, name, three amount cells and
 * three quantity cells. bind fills the cells from a CustomerMonthItem. A tap on the customer code
 * sends row action 38, with that item, to the listener given at construction.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.CustomerMonthItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ReportCustomerSaleRow extends TableRowView implements View.OnClickListener {

	public TextView amountText;
	public TextView amountApprovedPreText;
	public TextView amountApprovedText;
	public TextView quantityApprovedPreText;

	public TextView quantityApprovedText;
	public TextView quantityText;
	private TextView amountInfoText;
	private RowListener listener;
	private TextView sttText;
	private TextView customerCodeText;
	private TextView customerNameText;

	private CustomerMonthItem item;

	public ReportCustomerSaleRow(Context context, RowListener listener) {
		// The llAmount id is passed to TableRowView only when prices may not be shown, matching
		// the price columns the fragment leaves out; otherwise null is passed.
		super(context, R.layout.layout_nvbh_report_customer_sale_row, 1.0,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.llAmount});
		this.listener = listener;
		// The whole row listens for its own clicks, but onClick reacts only to the customer code
		// cell, so taps elsewhere on the row do nothing here.
		setOnClickListener(this);
		bindViews();
	}

	public void bindViews() {
		sttText = findViewById(R.id.tvSTT);
		customerCodeText = findViewById(R.id.tvCustomerCode);
		customerNameText = findViewById(R.id.tvCustomerName);
		amountApprovedPreText = findViewById(R.id.tvAmountApprovedPre);
		amountApprovedText = findViewById(R.id.tvAmountApproved);
		amountText = findViewById(R.id.tvAmount);
		quantityApprovedPreText = findViewById(R.id.tvQuantityApprovedPre);
		quantityApprovedText = findViewById(R.id.tvQuantityApproved);
		quantityText = findViewById(R.id.tvQuantity);
		amountInfoText = findViewById(R.id.tvAmountInfo);

		// The sales header cell shows the sales label followed by the currency unit, set once when
		// the row is built.
		String currency = StringUtils.getCurrencyUnit();
		String totalAmount = StringUtils.getString(R.string.TEXT_SALES_) + " - " + currency;
		setTextValue(amountInfoText, totalAmount);
	}

	public void bind(CustomerMonthItem data, int index) {
		item = data;
		// The code cell gets its click listener on each bind, and item is kept so onClick can hand
		// it back to the listener.
		customerCodeText.setOnClickListener(this);
		sttText.setText(String.valueOf(index));
		customerCodeText.setText(data.customerCode);
		customerNameText.setText(data.customerName);
		setNumberText(amountApprovedPreText, data.amountApprovedPre);
		setNumberText(amountApprovedText, data.amountApproved);
		setNumberText(amountText, data.amount);
		// Quantities use the pattern #,###.## with '.' and ',' passed as separator characters, so
		// at most two decimal places appear.
		setTextValue(quantityApprovedPreText, StringUtils.formatNumber(data.quantityApprovedPre, "#,###.##", '.', ','));
		setTextValue(quantityApprovedText, StringUtils.formatNumber(data.quantityApproved, "#,###.##", '.', ','));
		setTextValue(quantityText, StringUtils.formatNumber(data.quantity, "#,###.##", '.', ','));

	}

	@Override
	public void onClick(View v) {
		if (customerCodeText == v) {
			listener.onRowAction(38, this, item);
		}
	}
}
