/*
 * Shows an order header with an order number, a customer name and an address, inflated from one
 * layout. Both constructors inflate the layout into this view and find the three text views. bind
 * then fills them from a SalesOrder, whose orderInfo and headerTotals must be non-null.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class HeaderOrderInfo extends LinearLayout  {
	// MBH
	TextView codeView;
	// Ten KH
	TextView nameView;
	TextView addressView;

	public HeaderOrderInfo(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_header_order_view, this);
		initViews(v);
	}

	/**
	 * This constructor allows the view to be declared in an XML layout; it inflates the same
	 * children as the one above.
	 */
	public HeaderOrderInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.layout_header_order_view, this);
		initViews(v);
	}

	private void initViews(View v) {

		codeView = (TextView) v.findViewById(R.id.tvMKH);
		nameView = (TextView) v.findViewById(R.id.tvTKH);
		addressView = (TextView) v.findViewById(R.id.tvAddress);
	}

	public void bind(SalesOrder order) {
		// An order without a number shows the draft label in the code field.
		if (!StringUtils.isEmpty(order.orderInfo.orderNumber)) {
			codeView.setText(order.orderInfo.orderNumber);
		} else {
			codeView.setText(StringUtils.getString(R.string.TEXT_DRAFT));
		}

		nameView.setText(order.headerTotals.getCustomerName());
		addressView.setText(order.headerTotals.address);
		
	}
}
