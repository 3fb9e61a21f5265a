/*
 * A table row for one display-program entry, built from one of two layouts depending on the
 * supervisor flag. The constructor looks up the column views and gets the customer-code view
 * through ViewAccessController, using an access code chosen by role type. bindDetail and
 * bindDetailWithAddress fill the columns from a DisplayProgramItem, format plan and achieved
 * values by program type and price visibility, and shade rows whose result is below 1. A click on
 * the customer code goes to the row listener with the position from setDetailPosition and the last
 * bound item.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProgressDetailRowView extends TableRowView implements
		OnClickListener {

	public LinearLayout rowLayout;
	public TextView customerCodeView;
	public TextView customerAddressView;
	public TextView customerNameView;
	public TextView displayCodeView;
	public TextView displayNameView;
	public TextView amountPlanView;
	public TextView amountView;
	public TextView numView;
	public TextView displayTypeView;
	public TextView displayLevelView;
	private DisplayProgramItem detailData;
	private int detailPosition;

	/**
	 * In the supervisor layout, role type 2 uses one access code and role types 3, 7, 0 and 9 use
	 * another. For any other role, customerCodeView is not assigned and stays null.
	 */
	public ProgressDetailRowView(Context context, boolean isSupervisorProgress) {
		super(context,
				isSupervisorProgress ? R.layout.layout_supervisor_report_display_progress_detail_day_row
						: R.layout.layout_report_display_progress_detail_day_row);

		if (isSupervisorProgress) {
			if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
				customerCodeView = (TextView) ViewAccessController.getInstance()
						.setupHiddenView(this, R.id.tvCustomerCode, AccessCodes.ActionCode.GSNPP_CTTB_CHITIETCTTBTHEONV_CHITIETCTTBTHEOKH_CHITIETCTTB);
			}
			else if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 3
					|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 7
					|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 0
					|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 9) {
				customerCodeView = (TextView) ViewAccessController.getInstance()
						.setupHiddenView(this, R.id.tvCustomerCode, AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_CTTBTHEONVBH_CTTBTHEOKH_MAKH);
			}

		}
		else {
			customerCodeView = (TextView) ViewAccessController.getInstance()
					.setupHiddenView(this, R.id.tvCustomerCode, AccessCodes.ActionCode.NVBH_CTTB_CHITIETTHEOKH);
		}
		// Clicks on the customer code reach onClick through the access controller's binding.
		ViewAccessController.getInstance().bindClickListener(customerCodeView, this);
		ViewAccessController.getInstance().bindClickListener(customerCodeView, this);
		customerNameView = (TextView) findViewById(R.id.tvCustomerName);
		customerAddressView = (TextView) findViewById(R.id.tvCustomerAddress);
		displayLevelView = (TextView) findViewById(R.id.tvDisplayLevel);
		displayTypeView = (TextView) findViewById(R.id.tvDisplayType);
		displayCodeView = (TextView) findViewById(R.id.tvDisplayCode);
		displayNameView = (TextView) findViewById(R.id.tvDisplayName);
		amountPlanView = (TextView) findViewById(R.id.tvAmountPlan);
		amountView = (TextView) findViewById(R.id.tvAmount);
		numView = (TextView) findViewById(R.id.tvNum);
	}

	/**
	 * pos is shown as the row number and is separate from the position stored by
	 * setDetailPosition. programLevelCode fills the display-code column and levelCode fills the
	 * display-name column.
	 */
	public void bindDetail(int pos, DisplayProgramItem item) {
		detailData = item;
		setIntText(numView, pos);
		setTextValue(customerCodeView, item.customerCode);
		setTextValue(customerNameView, item.customerName);
		setTextValue(displayCodeView, item.programLevelCode);
		setTextValue(displayNameView, item.levelCode);
		setTextValue(displayLevelView, item.levelName);
		setTextValue(displayTypeView, item.typeText);
		String amount, amountPlan;
		// Type 1 with prices shown gives number-formatted amounts. Type 2 gives long-formatted
		// quantities whatever the price setting. Every other case, including type 1 with prices
		// hidden, falls to the combined branch.
		if (item.programType == 1 && GlobalInfo.getInstance().isShowPrice()) {
			setNumberText(amountPlanView, item.amountPlan);
			setNumberText(amountView, item.amount);
		} else if (item.programType == 2) {
			setLongText(amountPlanView, item.quantityPlan);
			setLongText(amountView, item.quantity);
		}
		// amount/quantity pair, or quantity only when prices are hidden
		else {
			amount = StringUtils.formatAmount(item.amount) + "/"
					+ StringUtils.formatQuantity(item.quantity);
			amountPlan = StringUtils.formatAmount(item.amountPlan)
					+ "/" + StringUtils.formatQuantity(item.quantityPlan);
			// With prices hidden, the amount/quantity strings built above are discarded. The
			// TEXT_SL label overwrites the typeText set earlier, so the type column matches the
			// quantity-only values.
			if (!GlobalInfo.getInstance().isShowPrice()) {
				amount = StringUtils.formatQuantity(item.quantity);
				amountPlan = StringUtils.formatQuantity(item.quantityPlan);
				setTextValue(displayTypeView, StringUtils.getString(R.string.TEXT_SL));
			}
			setTextValue(amountPlanView, amountPlan);
			setTextValue(amountView, amount);
		}

		// Any result below 1, such as 0 or a negative value, paints every listed column with the
		// closed-store colour. A result of 1 or more leaves the background as it was.
		if (item.result < 1) {
			setViewsBackgroundRes(R.color.COLOR_VISIT_STORE_CLOSED, customerCodeView,
					customerNameView, displayCodeView, displayNameView,
					displayLevelView, displayTypeView, amountPlanView,
					amountView, numView);
		}
	}

	/**
	 * Follows the same flow as bindDetail but shows the customer address and does not touch the
	 * display code and name columns. The shaded set uses the address column in place of those two.
	 */
	public void bindDetailWithAddress(int pos, DisplayProgramItem item) {
		detailData = item;
		setIntText(numView, pos);
		setTextValue(customerCodeView, item.customerCode);
		setTextValue(customerNameView, item.customerName);
		setTextValue(customerAddressView, item.customerAddress);
		setTextValue(displayLevelView, item.levelName);
		setTextValue(displayTypeView, item.typeText);
		String amount, amountPlan;
		if (item.programType == 1 && GlobalInfo.getInstance().isShowPrice()) {
			setNumberText(amountPlanView, item.amountPlan);
			setNumberText(amountView, item.amount);
		} else if (item.programType == 2) {
			setLongText(amountPlanView, item.quantityPlan);
			setLongText(amountView, item.quantity);
		}
		// amount/quantity pair, or quantity only when prices are hidden
		else {
			amount = StringUtils.formatAmount(item.amount) + "/"
					+ StringUtils.formatQuantity(item.quantity);
			amountPlan = StringUtils.formatAmount(item.amountPlan)
					+ "/" + StringUtils.formatQuantity(item.quantityPlan);
			if (!GlobalInfo.getInstance().isShowPrice()) {
				amount = StringUtils.formatQuantity(item.quantity);
				amountPlan = StringUtils.formatQuantity(item.quantityPlan);
				setTextValue(displayTypeView, StringUtils.getString(R.string.TEXT_SL));
			}
			setTextValue(amountPlanView, amountPlan);
			setTextValue(amountView, amount);
		}

		if (item.result < 1) {
			setViewsBackgroundRes(R.color.COLOR_VISIT_STORE_CLOSED, customerCodeView,
					customerNameView, customerAddressView,
					displayLevelView, displayTypeView, amountPlanView,
					amountView, numView);
		}
	}

	/**
	 * Read only by onClick; it must be set before a click can report the right position.
	 */
	public void setDetailPosition(int position) {
		detailPosition = position;
	}

	@Override
	public void onClick(View v) {
		if (v == customerCodeView) {
			if (listener != null) {
				listener.onRowAction(detailPosition, customerCodeView, detailData);
			}
		}
	}

}
