/*
 * A table row in the album list that shows one ImageItem's index, customer code, name, address,
 * image count and visit plan, and reports taps to the row listener. A tap on the customer code
 * sends ACTION_CUSTOMER and a tap on the count sends ACTION_IMAGE_COUNT, each with the bound item;
 * a tap on the row itself dismisses open popups.
 */
package com.jalrolix.dmscore.album;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ImageItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 *  Row cua man hinh danh sach album ( hinh anh)
 *
 */
public class ImageListRow extends TableRowView implements android.view.View.OnClickListener {
	public static final int ACTION_CUSTOMER = 1;
	public static final int ACTION_IMAGE_COUNT = 2;
	
	TextView indexText;
	TextView customerCodeText;
	TextView customerNameText;
	TextView addressText;
	TextView imageCountText;
	ImageItem item;	
	private TextView visitPlanText;
	public ImageListRow(Context context, View aRow) {
		super(context, R.layout.layout_image_list_row);
		setOnClickListener(this);
		indexText = (TextView) findViewById(R.id.tvSTT);
		// The code and count views are set up and given click listeners through
		// ViewAccessController, tied to their action codes, rather than directly.
		customerCodeText = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvCustomerCode, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_CHITIETKH);
		ViewAccessController.getInstance().bindClickListener(customerCodeText, this);
		
		customerNameText = (TextView) findViewById(R.id.tvCustomerName);
		addressText = (TextView) findViewById(R.id.tvAddress);
		
		imageCountText = (TextView)  ViewAccessController.getInstance().setupView(this, R.id.tvImageNumber, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TIMKIEMKH);
		ViewAccessController.getInstance().bindClickListener(imageCountText, this);
		
		visitPlanText =  (TextView) findViewById(R.id.tvVisitPlan);
	}

	public void bind(int pos, ImageItem row) {
		// The item is kept so that later clicks report the same row data; pos is shown exactly as
		// it is passed in.
		this.item = row;
		indexText.setText("" + pos);
		customerCodeText.setText(row.customerCode);
		customerNameText.setText(row.customerName);
		addressText.setText(row.address);
		imageCountText.setText("" + row.imageCount);
		visitPlanText.setText(row.visitPlan);
	}

	@Override
	public void onClick(View v) {
		if (v == customerCodeText) {
			if (listener != null)
				listener.onRowAction(ACTION_CUSTOMER, v, item);
		}
		
		// The row's own click casts the context to GlobalBaseActivity, so the row must be built
		// with such an activity.
		if (v == this) {
			if (this.context != null)
				DialogUtils.dismissPopups((GlobalBaseActivity) this.context);
		}

		if (v == imageCountText && listener != null)
			listener.onRowAction(ACTION_IMAGE_COUNT, v, item);
		
	}
}
