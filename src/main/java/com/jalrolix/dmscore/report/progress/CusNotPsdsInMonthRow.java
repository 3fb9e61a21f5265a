/*
 * A table row showing one customer: running number, customer code, name and address, filled by
 * bindRow from a CustomerListItem.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.kirin.R;

public class CusNotPsdsInMonthRow extends TableRow implements View.OnClickListener {
	private View rowLayout;

	private TextView tvSTT;

	private TextView tvCusCode;

	private TextView tvCusName;

	private TextView tvCusStreet;

	/**
	 * constructor
	 */
	public CusNotPsdsInMonthRow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this row as its parent, so its cells become children of this
		// TableRow.
		rowLayout = inflater.inflate(
				R.layout.layout_staff_info_cus_no_psds_in_month_row, this);

		TableRow row = (TableRow) rowLayout.findViewById(R.id.row);
		// The inner row's click handler is this class, and onClick does nothing.
		row.setOnClickListener(this);

		tvSTT = (TextView) rowLayout.findViewById(R.id.tvSTT);
		tvCusCode = (TextView) rowLayout.findViewById(R.id.tvCusCode);
		tvCusName = (TextView) rowLayout.findViewById(R.id.tvCusName);
		tvCusStreet = (TextView) rowLayout.findViewById(R.id.tvCusStreet);
	}

	public void bindRow(CustomerListItem item, int stt) {

		// The number comes from the caller, which computes it from the current page, and is
		// converted to text here.
		tvSTT.setText("" + stt);
		// The item's customer must be non-null, since code, name and address are all read from it.
		tvCusCode.setText(item.customer.customerCode);
		tvCusName.setText(item.customer.customerName);
		tvCusStreet.setText(item.customer.address);
	}

	@Override
	public void onClick(View v) {
	}

}
