/*
 * A table row view that shows one customer record: name, street, plan, time and revenue, with
 * revenue shown in thousands.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.WrongCustomerResponse;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class WrongCustomerRow extends TableRowView implements View.OnClickListener {

	public TextView nameText;
	public TextView streetText;
	public TextView planText;
	public TextView timeText;
	public TextView revenueText;
	
	/**
	 * Inflates the row layout and looks up its five text views once, so bind only has to set text.
	 */
	public WrongCustomerRow(Context context) {
		super(context, R.layout.layout_wrong_cus_row);
		setOnClickListener(this);
		
		this.nameText = (TextView) findViewById(R.id.tvCusName);
		this.streetText = (TextView) findViewById(R.id.tvCusStreet);
		this.planText = (TextView) findViewById(R.id.tvPlan);
		this.timeText = (TextView) findViewById(R.id.tvTime);
		this.revenueText = (TextView) findViewById(R.id.tvRevenue);
	}
	
	/**
	 * Revenue is divided by 1000 and rounded before formatting, e.g. 1,234,567 becomes
	 * Math.round(1234.567) = 1235.
	 */
	public void bind(WrongCustomerResponse.CustomerItem item) {
		nameText.setText(item.name);
		streetText.setText(item.customer.getStreet());
		planText.setText(item.plan);
		timeText.setText(item.time);
		revenueText.setText(StringUtils.formatNumber("" + Math.round(item.revenue / 1000.0)));
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
