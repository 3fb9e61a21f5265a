/*
 * Table row for one past order, showing its sequence number, order code, order date, SKU count and
 * total. When GlobalInfo reports that prices are hidden, the constructor passes the money cell's
 * id to TableRowView. bind fills each cell from a LastOrderInfo, and the total goes through
 * setNumberText.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.LastOrderInfo;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CustomerLastOrderRow extends TableRowView implements View.OnClickListener {
	TextView numView;
	TextView orderCodeView;
	TextView dateView;
	TextView skuView;
	TextView moneyView;
	
	public CustomerLastOrderRow(Context context) {
		super(context, R.layout.layout_customer_last_order_row, (GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.tvMoney}));
		setOnClickListener(this);
		numView = (TextView) findViewById(R.id.tvNum);
		orderCodeView = (TextView) findViewById(R.id.tvOrderCode);
		dateView = (TextView) findViewById(R.id.tvDate);
		skuView = (TextView) findViewById(R.id.tvSKU);
		moneyView = (TextView) findViewById(R.id.tvMoney);

	}
	
	/**
	 * Registered as the row's click listener in the constructor, but it ignores every click.
	 */
	@Override
	public void onClick(View v){
	}
	
	public void bind(LastOrderInfo info, int pos) {
		numView.setText(""+pos);
		orderCodeView.setText(info.getOrder().orderCode);
		dateView.setText(info.getOrder().orderDate);
		setNumberText(moneyView, info.getOrder().getTotal());
		skuView.setText(""+info.getSkuCount());
	}
}
