/*
 * Shows one customer in a table row: index, name with code, address, and shop code with name. The
 * row is sized to the screen width less 50dp. The constructor makes the row its own click
 * listener, so a tap hands the bound SelectableItem to the inherited row listener with row type 0.
 * bindCustomer must run before a tap so that item is set.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * dong hien thi thong tin kh cho tbhv
 */
public class TbhvCustomerRow extends TableRowView implements View.OnClickListener {
	public static final int CUSTOMER_ROW_TYPE = 0;
	TextView sttText;
	TextView customerNameText;
	TextView addressText;
	TextView shopText;
	SelectableItem customer;

	public TbhvCustomerRow(Context context) {
		super(context, R.layout.layout_tbhv_customer_list_row, DialogUtils
				.getInstance().getScreenWidth()
				- DialogUtils.dpToPixels(50));
		setOnClickListener(this);
		sttText = (TextView) findViewById(R.id.tvSTT);
		customerNameText = (TextView) findViewById(R.id.tvCustomerName);
		addressText = (TextView) findViewById(R.id.tvAddress);
		shopText = (TextView) findViewById(R.id.tvShop);
	}

	/**
	 * no is the display index shown in the first column; customer.item and its shop must be
	 * non-null, since each is dereferenced here.
	 */
	public void bindCustomer(int no, SelectableItem customer) {
		this.customer = customer;
		sttText.setText("" + no);
		customerNameText.setText(customer.item.customerName + " - " + customer.item.customerCode);
		addressText.setText(customer.item.address);
		shopText.setText(customer.item.shop.shopCode + " - " + customer.item.shop.shopName); 
	}

	public void setRowBackgroundColor(int color) {
		sttText.setBackgroundColor(color);
		customerNameText.setBackgroundColor(color);
		addressText.setBackgroundColor(color);
		shopText.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
		// A tap on the row itself sends the bound customer out with CUSTOMER_ROW_TYPE; with no
		// listener set the tap does nothing.
		if (v == this && this.listener != null) {
			this.listener.onRowAction(CUSTOMER_ROW_TYPE, v, customer);
			return;
		}
		// Any other view routed here only closes the soft keyboard, which needs the context to be
		// a GlobalBaseActivity.
		if (v != this && context != null) {
			DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}
}
