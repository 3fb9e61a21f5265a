/*
 * Sum row of the month progress table: it inflates its own layout, fills an NppMonthSummary's
 * amount and quantity totals, and turns a progress cell red when it falls below the given percent.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Dong  cuoi
 */
public class ProgressMonthSumRowView extends TableRowView {

	/**
	 * When prices are hidden, the ids of the date cell and all amount cells are passed to
	 * TableRowView; with prices shown, null is passed.
	 */
	public ProgressMonthSumRowView(Context context) {
		super(context, R.layout.layout_tbhv_report_progress_month_row_sum, GlobalInfo.getInstance().isShowPrice() ? null :
				new int[] { R.id.tvDoanhSo,
				R.id.tvAmountPLAN, R.id.tvAmountDONE, R.id.tvDuyet,
				R.id.tvAmountProgress, R.id.tvAmountRemain });
	}


	/**
	 * Field initialisers run after super(...) returns, so these lookups search the row the
	 * superclass has built; a cell not in the layout stays null.
	 */
	private TextView amountPlanView = (TextView) findViewById(R.id.tvAmountPLAN);
	private TextView amountDoneView = (TextView) findViewById(R.id.tvAmountDONE);
	private TextView amountApprovedView = (TextView) findViewById(R.id.tvDuyet);
	private TextView amountProgressView = (TextView) findViewById(R.id.tvAmountProgress);
	private TextView amountRemainView = (TextView) findViewById(R.id.tvAmountRemain);
	private TextView quantityPlanView = (TextView) findViewById(R.id.tvQuantityPLAN);
	private TextView quantityDoneView = (TextView) findViewById(R.id.tvQuantityDONE);
	private TextView quantityApprovedView = (TextView) findViewById(R.id.tvQuantityDuyet);
	private TextView quantityProgressView = (TextView) findViewById(R.id.tvQuantityProgress);
	private TextView quantityRemainView = (TextView) findViewById(R.id.tvQuantityRemain);

	/**
	 * The percent is an int, so a progress of 89.5 against 90 is red. The red is never reset, and
	 * only the two progress cells are null-checked before colouring.
	 */
	public void bindSumRow(NppMonthSummary sum, int percent) {
		setNumberText(amountPlanView, sum.planAmount);
		setNumberText(amountDoneView, sum.doneAmount);
		setNumberText(amountApprovedView, sum.approvedAmount);
		setDecimalText(amountProgressView, sum.progressAmount);
		if (sum.progressAmount < percent) {
			if (amountProgressView != null) amountProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
		}
		setNumberText(amountRemainView, sum.remainAmount);
		setLongText(quantityPlanView, sum.planQuantity);
		setLongText(quantityDoneView, sum.doneQuantity);
		setLongText(quantityApprovedView, sum.approvedQuantity);
		setDecimalText(quantityProgressView, sum.progressQuantity);
		if (sum.progressQuantity < percent) {
			if (quantityProgressView != null)
				quantityProgressView.setTextColor(ColorUtils.getColor(R.color.RED));
		}
		setLongText(quantityRemainView, sum.remainQuantity);
	}
}
