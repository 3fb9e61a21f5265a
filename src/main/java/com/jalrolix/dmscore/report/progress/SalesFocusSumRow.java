/*
 * Builds one row of the focus-item sales report. A staff code and name sit on the left, and a
 * horizontal layout holds one inflated sub-row per focus item with amount and quantity plan, done
 * and progress. bindItem fills a staff row from a header item, and bindTotal fills the total row
 * from the report's totalList. Both append sub-rows through addFocusRows, which computes progress
 * from plan and done and colours it against a threshold. Clicks on the code cell or on the row
 * itself go to the row listener.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.SalesFocusReport;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SalesFocusSumRow extends TableRowView implements OnClickListener {
	public static final int VIEW_TYPE_HEADER = 0;

	TextView staffCodeView;
	TextView staffNameView;
	private LinearLayout focusLayout;

	/**
	 * Set only by bindItem, so on the total row it stays null when passed with clicks.
	 */
	private SalesFocusReport.SalesFocusHeaderItem item;

	/**
	 * isBold affects only the name cell's typeface.
	 */
	public SalesFocusSumRow(Context context, boolean isBold) {
		super(context, R.layout.layout_progress_report_sales_focus_sum_row);
		setOnClickListener(this);
		staffCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaNVBH, AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_CHITIETNVBH);
		ViewAccessController.getInstance().bindClickListener(staffCodeView, this);
		staffNameView = (TextView) findViewById(R.id.tvNVBH);
		if (isBold) {
			staffNameView.setTypeface(null, Typeface.BOLD);
		}
		focusLayout = (LinearLayout) findViewById(R.id.layMHTT);
	}

	/**
	 * Appends one sub-row per list entry and never clears focusLayout, so each row should be bound
	 * once. An empty list adds nothing.
	 */
	private void addFocusRows(ArrayList<SalesFocusReport.SalesFocusDetailItem> list, double threshold, boolean isTotal) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < list.size(); i++) {
			SalesFocusReport.SalesFocusDetailItem focusItem = list.get(i);

			// Inflated with no parent, so its size comes from the LayoutParams given to addView
			// below.
			View row = inflater.inflate(R.layout.layout_progress_report_sales_focus_row_item, null);
			TextView amountPlanView = (TextView) row.findViewById(R.id.tvAmountPlan);
			TextView amountDoneView = (TextView) row.findViewById(R.id.tvAmountDone);
			TextView amountProgressView = (TextView) row.findViewById(R.id.tvAmountProgress);
			TextView quantityPlanView = (TextView) row.findViewById(R.id.tvQuantityPlan);
			TextView quantityDoneView = (TextView) row.findViewById(R.id.tvQuantityDone);
			TextView quantityProgressView = (TextView) row.findViewById(R.id.tvQuantityProgress);

			// Without price display, the three amount cells of this sub-row are removed from
			// layout.
			if (!GlobalInfo.getInstance().isShowPrice()) {
				amountPlanView.setVisibility(View.GONE);
				amountDoneView.setVisibility(View.GONE);
				amountProgressView.setVisibility(View.GONE);
			}

			// On the total row, every pass relabels the code and name cells with the total text
			// and bolds this sub-row's six cells.
			if (isTotal) {
				this.setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), staffCodeView, staffNameView);
				this.setTextAppearance(Typeface.BOLD, amountPlanView, amountDoneView, amountProgressView,
						quantityPlanView, quantityDoneView, quantityProgressView);
			}

			double amountDone = focusItem.amountDone;
			double quantityDone = focusItem.quantityDone;
			// The displayed progress comes from plan and done here, but the red threshold tests
			// below read the item's stored amountProgress and quantityProgress.
			double amountProgress = StringUtils.calculateProgress(focusItem.amountPlan, amountDone);
			double quantityProgress = StringUtils.calculateProgress(focusItem.quantityPlan, quantityDone);

			this.setNumberText(amountPlanView, focusItem.amountPlan);
			this.setNumberText(amountDoneView, amountDone);
			this.setDecimalText(amountProgressView, amountProgress);
			this.setTextValue(quantityPlanView, StringUtils.formatNumber(focusItem.quantityPlan, "#,###.##", '.', ','));
			this.setTextValue(quantityDoneView, StringUtils.formatNumber(quantityDone, "#,###.##", '.', ','));
			this.setDecimalText(quantityProgressView, quantityProgress);
			// With a positive plan, amount progress turns red if amountValue is positive and
			// stored progress is below the threshold, or if nothing is done. For example, plan 100
			// and done 0 gives red.
			if (focusItem.amountPlan > 0) {
				if (focusItem.amountValue > 0 && focusItem.amountProgress < threshold) {
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressView);
				}
				// BigDecimal comparison treats 0.0 and -0.0 both as zero.
				if (BigDecimal.valueOf(amountDone).compareTo(BigDecimal.ZERO) == 0) {
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressView);
				}
			}

			// With no positive plan, a positive done turns progress black. A zero done overwrites
			// the text with 0 in red. A negative done keeps the computed text and its default
			// colour.
			if (focusItem.amountPlan <= 0) {
				if (amountDone > 0) {
					this.setTextColorValue(ColorUtils.getColor(R.color.BLACK), amountProgressView);
				}
				if (BigDecimal.valueOf(amountDone).compareTo(BigDecimal.ZERO) == 0) {
					this.setDecimalText(amountProgressView, 0);
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressView);
				}
			}

			if (focusItem.quantityPlan > 0) {
				if (quantityDone > 0 && focusItem.quantityProgress < threshold) {
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressView);
				}
				// Quantity counts as zero within a tolerance of 0.00001 rather than by exact
				// equality.
				if (Math.abs(quantityDone - 0) < 0.00001f) {
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressView);
				}
			}

			// There is no black branch for quantity, so a non-positive plan with a non-zero done
			// keeps the computed text and its default colour.
			if (focusItem.quantityPlan <= 0) {
				if (Math.abs(quantityDone - 0) < 0.00001f) {
					this.setDecimalText(quantityProgressView, 0);
					this.setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressView);
				}
			}
			focusLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Hien thi khi ko co du lieu
	 */
	public void showNoData() {
		// The no-data message is written in white across the code and name cells, and the code
		// cell's typeface is reset to normal.
		setTitleCell(StringUtils.getString(R.string.TEXT_NOTIFY_NO_HAVE_DATA), ColorUtils.getColor(R.color.WHITE), staffCodeView, staffNameView);
		staffCodeView.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Uses the report's totalList and leaves item unset.
	 */
	public void bindTotal(SalesFocusReport screenData, double threshold) {
		addFocusRows(screenData.totalList, threshold, true);
	}

	public void bindItem(SalesFocusReport screenData, SalesFocusReport.SalesFocusHeaderItem item, double threshold) {
		this.item = item;
		staffCodeView.setText(item.staffCode);
		staffNameView.setText(item.staffName);
		addFocusRows(item.focusItems, threshold, false);
	}

	@Override
	public void onClick(View v) {
		// A code-cell click sends action 0 and returns, so the row-click branch does not run too.
		// With no listener, execution falls through, but v is not the row, so nothing happens.
		if (v == staffCodeView) {
			if (listener != null) {
				listener.onRowAction(0, this, item);
				return;
			}
		}
		// A row click notifies the listener if one is set, then always hides the keyboard. The
		// context must be a GlobalBaseActivity for the cast to work.
		if (v == this && context != null) {
			if (listener != null) {
				listener.onRowAction(268, this, item);
			}
			DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}
}
