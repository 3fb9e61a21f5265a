/*
 * Renders one row of a lost-customer table: a sequence number, customer code, name, address and
 * last-order value. The caller supplies the number, so StaffInfoFragment can continue the count
 * across pages.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.LostCustomer;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class LostCustomerRow extends TableRowView {
	public TextView sttView;
	public TextView cusCodeView;
	public TextView cusNameView;
	public TextView cusAddView;
	public TextView lastOrderView;

	public LostCustomerRow(Context aContext) {
		super(aContext, R.layout.layout_can_lose_cus);
		sttView = (TextView) findViewById(R.id.tvSTT);
		cusCodeView = (TextView) findViewById(R.id.tvCusCode);
		cusNameView = (TextView) findViewById(R.id.tvCusName);
		cusAddView = (TextView) findViewById(R.id.tvCusAdd);
		lastOrderView = (TextView) findViewById(R.id.tvLastOrder);
	}

	public void bindData(int pos, LostCustomer data) {
		sttView.setText(String.valueOf(pos));
		cusCodeView.setText(data.cusCode);
		cusNameView.setText(data.cusName);
		cusAddView.setText(data.cusAddress);
		lastOrderView.setText(data.lastOrderDate);
		// The date is written first and then overwritten, so when this system setting is 1 the
		// cell shows the last order code instead; any other value keeps the date.
		if(GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
			lastOrderView.setText(data.lastOrderCode);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
