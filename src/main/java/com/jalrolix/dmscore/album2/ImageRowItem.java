/*
 * Builds one table row for an ImageItem and turns taps on two of its cells into row actions.
 * render stores the item that onClick later passes on, so a tap before the first render passes
 * null. The listener inherited from TableRowView receives the action code together with the tapped
 * view and that item.
 */
package com.jalrolix.dmscore.album2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ImageItem;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * A customer row of the supervisor's image list: the customer and how many images it has. The
 * customer code opens the customer (action 456), the image count opens its album (action 457).
 */
public class ImageRowItem extends TableRowView {
	public static final int ACTION_CUSTOMER = 456;
	public static final int ACTION_ALBUM = 457;

	TextView indexText;
	TextView customerCodeText;
	TextView customerNameText;
	TextView addressText;
	TextView imageCountText;
	TextView visitPlanText;
	ImageItem item;

	public ImageRowItem(Context context) {
		super(context, R.layout.layout_image_list_row);
		indexText = (TextView) findViewById(R.id.tvSTT);
		customerCodeText = (TextView) findViewById(R.id.tvCustomerCode);
		customerNameText = (TextView) findViewById(R.id.tvCustomerName);
		addressText = (TextView) findViewById(R.id.tvAddress);
		imageCountText = (TextView) findViewById(R.id.tvImageNumber);
		visitPlanText = (TextView) findViewById(R.id.tvVisitPlan);
		customerCodeText.setOnClickListener(this);
		imageCountText.setOnClickListener(this);
	}

	public void render(int pos, ImageItem row) {
		this.item = row;
		// The number is concatenated into a String so setText treats it as text and not as a
		// resource id; the image count below is handled the same way.
		indexText.setText("" + pos);
		customerCodeText.setText(row.customerCode);
		customerNameText.setText(row.customerName);
		addressText.setText(row.address);
		imageCountText.setText("" + row.imageCount);
		visitPlanText.setText(row.visitPlan);
	}

	@Override
	public void onClick(View v) {
		// Without a listener taps are dropped, and taps on any other view fall through both
		// branches.
		if (listener == null) {
			return;
		}
		if (v == customerCodeText) {
			listener.onRowAction(ACTION_CUSTOMER, v, item);
		} else if (v == imageCountText) {
			listener.onRowAction(ACTION_ALBUM, v, item);
		}
	}
}
