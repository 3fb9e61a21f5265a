/*
 * Table row for a category report: it shows a customer's code and name, or a total label for a
 * subtotal row. For each report item it appends a block with plan, done and progress cells. Clicks
 * on the row or the name view are forwarded to the listener together with the bound report.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.model.report.StaffSaleItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class ReportCategoryRow extends TableRowView implements View.OnClickListener {
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_BOLD = 1;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_RIGHT = 1;

	public TextView customerCodeView, customerNameView;
	private TableRow headerRow;
	ObjectInfo report;
	public LinearLayout catListLayout;
	/**
	 * Row index given by the creator; -1 until set.
	 */
	public int position = -1;

	private View headerView;
	private TextView titleView, planView, doneView, progressView;
	private int rowAction;

	public ReportCategoryRow(Context context, ReportCategoryFragment listener, int position) {
		super(context, R.layout.layout_report_category_row);
		this.position = position;
		setListener(listener);
		setOnClickListener(this);
 
		customerCodeView = (TextView) this.findViewById(R.id.tvCustomerCode);
		customerNameView = (TextView) this.findViewById(R.id.tvCustomerName);
		catListLayout = (LinearLayout) this.findViewById(R.id.llCatList);
	}

	/**
	 * Inflates a new block on each call and points the title, plan, done and progress fields at
	 * it, so the caller must fill them before the next call. isRemain tints the three value cells.
	 */
	public void addHeader(boolean isRemain) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.layout_gsnpp_report_staff_sale_header_item, null);
		titleView = (TextView) headerView.findViewById(R.id.tvTitle);
		planView = (TextView) headerView.findViewById(R.id.tvPlan);
		doneView = (TextView) headerView.findViewById(R.id.tvDone);
		progressView = (TextView) headerView.findViewById(R.id.tvProgress);

		if (isRemain) {
			planView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			doneView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			progressView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
		}

		catListLayout.addView(headerView);

	}

	// for report
	public void bindReport(ObjectInfo model, double minimumProgress, boolean isSubTotal) {
		// Appends one block per item without clearing catListLayout, so binding twice adds more
		// blocks. Odd-indexed items get the tinted block; for example, with four items, indices 1
		// and 3 are tinted. The progress cell is handed to colorByThreshold with minimumProgress
		// and red.
		report = model;

		if (isSubTotal) {
			setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL),customerCodeView, customerNameView);

		} else {
			customerCodeView.setText(model.customerCode);
			customerNameView.setText(model.customerName);
		}

		for (int i = 0, size = model.items.size(); i < size; i++) {

			if (i % 2 == 1) {
				addHeader(true);
			} else {
				addHeader(false);
			}
			titleView.setVisibility(View.GONE);
			StaffSaleItem item = model.items.get(i);
			setNumberText(planView, item.planValue);
			setNumberText(doneView, item.doneValue);
			setDecimalText(progressView, item.progressValue);
			planView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			doneView.setTextColor(ColorUtils.getColor(R.color.BLACK));

			colorByThreshold(progressView, item.progressValue, minimumProgress, ColorUtils.getColor(R.color.RED));

			planView.setTypeface(null, ReportCategoryRow.STYLE_NORMAL);
			doneView.setTypeface(null, ReportCategoryRow.STYLE_NORMAL);
			progressView.setTypeface(null, ReportCategoryRow.STYLE_NORMAL);
		}
	}

	@Override
	public void onClick(View v) {

		// The header-row branch only hides the keyboard. A click on the name view or the row
		// itself sends rowAction and the report to onRowAction when a listener is set.
		if (v == headerRow && context != null) {
			DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		} else if (v == customerNameView || v == this) {
			if (listener != null) {
				listener.onRowAction(rowAction, v, report);
			}
		}
	}
}
