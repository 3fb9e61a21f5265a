/*
 * Shows one order in the warning table: sequence number, order number, customer code and name,
 * rounded total, and a description text chosen from the order's approval and status values. When
 * prices are turned off, the constructor passes the total column's id to the base row and makes
 * the customer name column 160 dp wider. bindOrder fills every field from a ProductCountItem and
 * must get an item whose order and customer are non-null.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProductCountList;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class NoSuccessOrderRow extends TableRowView implements View.OnClickListener {
	private TextView sttView;
	private TextView orderNumView;
	private	TextView cusCodeView;
	private TextView cusNameView;
	private TextView totalView;
	private TextView descriptionView;
	public NoSuccessOrderRow(Context context, boolean isShowPrice) {
		// The id array is passed only when isShowPrice is false; with prices on, the base row gets
		// null.
		super(context, R.layout.layout_no_success_order_list_row, isShowPrice == true ? null : new int[]{R.id.tvTotal});
		sttView = (TextView) this.findViewById(R.id.tvSTT);
		orderNumView = (TextView) this.findViewById(R.id.tvOrderNum);
		cusCodeView = (TextView) this.findViewById(R.id.tvCusCode);
		cusNameView = (TextView) this.findViewById(R.id.tvTenKH);
		totalView = (TextView) this.findViewById(R.id.tvTotal);
		descriptionView = (TextView) this.findViewById(R.id.tvDescription);
		if(!isShowPrice){
			int width = DialogUtils.dpToPx(160);
			cusNameView.getLayoutParams().width += width;
		}
	}

	public void bindOrder(int pos, ProductCountList.ProductCountItem order) {
		// The numeric status is turned into a string, so the branches below compare it with "0"
		// through "4".
		String status = String.valueOf(order.order.status);
		this.setIntText(sttView, pos);
		this.setTextValue(orderNumView, order.order.orderNumber);
		this.setTextValue(cusCodeView, order.customer.code);
		this.setTextValue(cusNameView, order.customer.name);
		this.setNumberText(totalView, order.order.getRoundedTotal());
		// Takes the approval branch when approved is non-zero, except approved 1 with a status
		// other than "2". For example, approved 1 with status "2" shows the success text, while
		// approved 1 with status "0" falls through to the status branch and shows the not-sent
		// text.
		if (order.order.approved != 0 && !(order.order.approved == 1 && !status.equals("2"))) {
			if (order.order.approved == 1) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_SUCCESS));
			} else if (order.order.approved == 2) {
				this.setTextValue(descriptionView, order.order.reason);
			} else if (order.order.approved == 3) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_BUTTON_CANCEL));
			} else if (order.order.approved == 4) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_CANCEL_AFTER_LOCK));
			} else if (order.order.approved == -1){
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_UNFINISH));
			} else{
				this.setTextValue(descriptionView, order.order.reason);
			}
		} else {
			// Statuses 0 and 1 share one text, and so do 3 and 4; any other status leaves the
			// description unchanged.
			if (status.equals("0")) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_ORDER_NOT_SEND));//chưa gửi
			} else if (status.equals("1")) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_ORDER_NOT_SEND));//chưa gửi
			} else if (status.equals("2")) {
				//don gui roi -> check xem don do qua ngay hay chua
				int check = DateUtils.compareDate(order.order.orderDate, "dd/MM/yyyy");
				if(check == -1){// -1: qua ngay
					this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_OVERDATE_NOT_APROVE));//don chua xu ly
				}else{
					this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_WAITING_PROCESS));//dang xu ly
				}
			} else if (status.equals("3")) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_ORDER_WRONG));//sai
			} else if (status.equals("4")) {
				this.setTextValue(descriptionView, StringUtils.getString(R.string.TEXT_ORDER_WRONG));//sai
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
