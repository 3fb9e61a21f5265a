/*
 * Renders one staff row of the daily sales-progress table, or its total row. The constructor sets
 * up the base row from the show-price flag. It then applies access control to the staff code and
 * name cells and styles them by level. bindItem or bindTotal fills the cells from one
 * ProgressDateItem. Clicks on the code or name cell go to the row listener together with the item
 * stored by bindItem.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProgressData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * view 1 dong cho bao cao tien do ban hang trong ngay
 */
public class ProgressDateReportRow extends TableRowView implements OnClickListener {
	//cell
	public TextView staffCodeView;
	public TextView staffNameView;

	public TextView amountPlanView;
	public TextView amountDoneView;
	public TextView amountApprovedView;
	public TextView amountRemainView;
	public TextView amountProgressView;

	public TextView quantityPlanView;
	public TextView quantityDoneView;
	public TextView quantityApprovedView;
	public TextView quantityRemainView;
	public TextView quantityProgressView;

	/**
	 * Stays -1 until the constructor sets it. Level 0 gets centred, coloured, clickable code and
	 * name cells and shows the staff code. Any other level left-aligns the code cell and shows the
	 * staff name in it.
	 */
	public int level = -1;

	/**
	 * Holds the item from the last bindItem call and is sent with click actions. bindTotal does
	 * not assign it, so it stays null unless bindItem has run.
	 */
	ProgressData.ProgressDateItem item;

	public ProgressDateReportRow(Context con,
								 ProgressDateReportFragment listener, int level) {
		// When prices are shown, the base row gets a weight of 1.5 and no id array. Otherwise it
		// gets a weight of 1 and the id of the amount block.
		super(con, R.layout.layout_progress_date_report_row, GlobalInfo.getInstance().isShowPrice() ? 1.5 : 1, GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.llAmount});
		this.level = level;
		setListener(listener);
		setOnClickListener(this);

		// cell 1
		staffCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvStaffCode, AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_MANVBH);
		// Both cells come from setupHiddenView, keyed by their own action code, and are cast to
		// TextView.
		staffNameView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvStaffName, AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_TENNVBH);


		// Only level 0 binds a click on the name cell, so at deeper levels only the code cell
		// forwards clicks.
		if (this.level == 0) {
			staffCodeView.setGravity(Gravity.CENTER);
			ViewAccessController.getInstance().bindClickListener(staffCodeView, this);
			ViewAccessController.getInstance().bindClickListener(staffNameView, this);
			staffCodeView.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
			staffNameView.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
		} else {
			staffCodeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		// Runs for every level, so the code cell is clickable even when it shows the staff name.
		ViewAccessController.getInstance().bindClickListener(staffCodeView, this);
		amountPlanView = (TextView) this.findViewById(R.id.tvAmountPlan);
		amountDoneView = (TextView) this.findViewById(R.id.tvAmountDone);
		amountApprovedView = (TextView) this.findViewById(R.id.tvAmountApproved);
		amountRemainView = (TextView) this.findViewById(R.id.tvAmountRemain);
		amountProgressView = (TextView) this.findViewById(R.id.tvAmountProgress);
		quantityPlanView = (TextView) this.findViewById(R.id.tvQuantityPlan);
		quantityDoneView = (TextView) this.findViewById(R.id.tvQuantityDone);
		quantityApprovedView = (TextView) this.findViewById(R.id.tvQuantityApproved);
		quantityRemainView = (TextView) this.findViewById(R.id.tvQuantityRemain);
		quantityProgressView = (TextView) this.findViewById(R.id.tvQuantityProgress);
	}

	public void bindItem(ProgressData.ProgressDateItem item) {
		this.item = item;
		// At levels other than 0, the staff name goes into both the code and the name cell.
		if (level == 0) {
			this.staffCodeView.setText(String.valueOf(item.staffCode));
		} else
			this.staffCodeView.setText(String.valueOf(item.staffName));

		this.staffNameView.setText(String.valueOf(item.staffName));
		this.setNumberText(amountPlanView, item.amountPlan);
		this.setNumberText(amountDoneView, item.amountDone);
		this.setNumberText(amountApprovedView, item.amountApproved);

		this.setNumberText(amountRemainView, item.amountRemain);
		this.setDecimalText(amountProgressView, item.amountProgress);
		// The pattern groups thousands and keeps at most two fractional digits, dropping trailing
		// zeros. For example, 1234.5 gets one fractional digit and 1200 gets none.
		this.setTextValue(quantityPlanView, StringUtils.formatNumber(item.quantityPlan, "#,###.##", '.', ','));
		this.setTextValue(quantityDoneView, StringUtils.formatNumber(item.quantityDone, "#,###.##", '.', ','));
		this.setTextValue(quantityApprovedView, StringUtils.formatNumber(item.quantityApproved, "#,###.##", '.', ','));
		this.setTextValue(quantityRemainView, StringUtils.formatNumber(item.quantityRemain, "#,###.##", '.', ','));
		this.setDecimalText(quantityProgressView, item.quantityProgress);
	}

	/**
	 * Thong tin tong cua sum row
	 */
	public void bindTotal(ProgressData.ProgressDateItem item) {
		// Clearing both listeners keeps the total row from firing row actions, because no item is
		// stored for it.
		staffCodeView.setOnClickListener(null);
		staffNameView.setOnClickListener(null);
		this.setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), this.staffCodeView, staffNameView);
		// Only the plan, done and remaining cells are bolded; both progress cells keep their
		// normal typeface.
		this.setTextAppearance(Typeface.BOLD, amountPlanView, amountDoneView, amountApprovedView, amountRemainView,
				quantityPlanView, quantityDoneView, quantityApprovedView, quantityRemainView);
		this.setNumberText(amountPlanView, item.amountPlan);
		this.setNumberText(amountDoneView, item.amountDone);
		this.setNumberText(amountApprovedView, item.amountApproved);
		this.setNumberText(amountRemainView, item.amountRemain);
		this.setDecimalText(amountProgressView, item.amountProgress);
		this.setTextValue(quantityPlanView, StringUtils.formatNumber(item.quantityPlan, "#,###.##", '.', ','));
		this.setTextValue(quantityDoneView, StringUtils.formatNumber(item.quantityDone, "#,###.##", '.', ','));
		this.setTextValue(quantityApprovedView, StringUtils.formatNumber(item.quantityApproved, "#,###.##", '.', ','));
		this.setTextValue(quantityRemainView, StringUtils.formatNumber(item.quantityRemain, "#,###.##", '.', ','));
		this.setDecimalText(quantityProgressView, item.quantityProgress);
	}

	@Override
	public void onClick(View v) {
		// Nothing is forwarded when no listener is set. The code and name cells each pass their
		// own action code, the clicked view and the stored item.
		if (listener != null) {
			if (v == staffCodeView) {
				listener.onRowAction(445, v, item);
			}
			if (v == staffNameView) {
				listener.onRowAction(446, v, item);
			}
		}
	}
}
