/*
 * Builds one table row of per-staff or total plan progress. The constructor inflates the row
 * layout and uses isTotal and showNameAsTitle to choose which identity cells show and whether they
 * respond to clicks. bindRow then inflates one item view per PlanProgress into a horizontal
 * layout, filling in plan, sold, left and percent, and colors the percent against a target. Clicks
 * on the code or name cell are forwarded to the RowListener given to setListener.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.PlanProgress;
import com.jalrolix.dmscore.model.report.StaffPlanProgress;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;

/**
 * row table trong figure y ke hoach
 */
public class ProgressSalesFocusRow extends TableRow implements View.OnClickListener {

	View rowView;
	TableRow rowLayout;
	TextView staffNameView;
	TextView staffCodeView;
	private LinearLayout itemsLayout;
	TextView totalView;
	Context rowContext;

	/**
	 * Action codes that onClick passes to onRowAction for the code and name cells.
	 */
	public static final int ACTION_STAFF_CODE = 0;
	public static final int ACTION_STAFF_NAME = 1;

	protected RowListener rowListener;
	StaffPlanProgress rowData;
	/**
	 * Holds the constructor's isTotal flag: when true, the name and code cells are hidden and the
	 * item values are bold.
	 */
	boolean isSalesFocus = false;
	/**
	 * When true, the code cell shows titleName, left-aligned in black, and neither identity cell
	 * is clickable.
	 */
	boolean showNameAsTitle = false;
	/**
	 * Passed as the view argument to onRowAction instead of this row.
	 */
	private View rowParentView;


	public ProgressSalesFocusRow(Context context, View tableRowView, boolean isTotal,
			boolean showNameAsTitle) {
		super(context);
		
		rowParentView = tableRowView;
		this.isSalesFocus = isTotal;
		this.showNameAsTitle = showNameAsTitle;
		rowView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_tbhv_progress_report_sales_focus_detail_row, this);
		rowLayout = (TableRow) rowView.findViewById(R.id.row);
		staffNameView = (TextView) rowView.findViewById(R.id.tvNVBH);
		staffCodeView = (TextView) rowView.findViewById(R.id.tvMaNVBH);
		if (showNameAsTitle) {
			staffNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			staffCodeView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			staffCodeView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		} else {
			staffCodeView.setGravity(Gravity.CENTER);
			staffNameView.setOnClickListener(this);
			staffCodeView.setOnClickListener(this);
		}
		itemsLayout = (LinearLayout) rowView.findViewById(R.id.layMHTT);
		totalView = (TextView) rowView.findViewById(R.id.tvTotal);
		// onClick forwards only code and name clicks, so a click on the row layout itself reaches
		// no listener.
		if (!isTotal) {
			rowLayout.setOnClickListener(this);
			totalView.setVisibility(View.GONE);
			staffNameView.setVisibility(View.VISIBLE);
			staffCodeView.setVisibility(View.VISIBLE);
		} else {
			totalView.setVisibility(View.VISIBLE);
			staffNameView.setVisibility(View.GONE);
			staffCodeView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Cap nhat du lieu cho row
	 */
	public void bindRow(double targetPercent, StaffPlanProgress rowData) {
		// Item views are appended to itemsLayout without clearing it first, so each row expects
		// one call.
		this.rowData = rowData;
		if (!isSalesFocus) {
			staffNameView.setText(rowData.name);
			if (showNameAsTitle) {
				staffCodeView.setText(rowData.titleName);
			} else {
				staffCodeView.setText(rowData.staffCode);
			}
		}
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each item is as wide as its content and fills the row height.
		LayoutParams params = new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int size = rowData.progressList.size();
		for (int i = 0; i < size; i++) {
			PlanProgress module = rowData.progressList.get(i);
			View view = layoutInflater.inflate(R.layout.layout_tbhv_progress_report_sales_focus_row_item, null);
			TextView tvPlanMoney = (TextView) view.findViewById(R.id.tvPlanMoney);
			TextView tvSoldMoney = (TextView) view.findViewById(R.id.tvSoldMoney);
			TextView tvLeftMoney = (TextView) view.findViewById(R.id.tvLeftMoney);
			TextView tvSoldPercent = (TextView) view.findViewById(R.id.tvSoldPercent);
			
			if (isSalesFocus) {
				tvPlanMoney.setTypeface(null, Typeface.BOLD);
				tvSoldMoney.setTypeface(null, Typeface.BOLD);
				tvLeftMoney.setTypeface(null, Typeface.BOLD);
				tvSoldPercent.setTypeface(null, Typeface.BOLD);
			}
			
			tvPlanMoney.setText(StringUtils.formatNumber(module.planAmount));
			tvSoldMoney.setText(StringUtils.formatNumber(module.soldAmount));
			tvLeftMoney.setText(StringUtils.formatNumber(module.leftAmount));
			tvSoldPercent.setText(module.percent
					+ StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
			
			if (isSalesFocus) {
				tvPlanMoney.setTypeface(null, Typeface.BOLD);
				tvSoldMoney.setTypeface(null, Typeface.BOLD);
				tvLeftMoney.setTypeface(null, Typeface.BOLD);
				tvSoldPercent.setTypeface(null, Typeface.BOLD);
			}
			// With a positive plan, the percent is red when nothing is sold or when it is below
			// target, and black when it meets the target. For example, target 60 and percent 45
			// give red.
			if (module.planAmount > 0) {
				if (module.soldAmount > 0 && module.percent < targetPercent) {
					tvSoldPercent.setTextColor(getContext().getResources().getColor(R.color.RED));
				}
				if (module.soldAmount > 0 && module.percent >= targetPercent) {
					tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
				}
				if (module.soldAmount == 0) {
					tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.RED));
				}
			}
			
			// With no plan, positive sales show "100%" in black with left 0. Zero sales end as
			// "0%" in red with left 0, because the last check runs after the target-zero check.
			if (module.planAmount <= 0) {
				if (module.soldAmount > 0) {
					tvSoldPercent.setText("100%");
					tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
					tvLeftMoney.setText(StringUtils.formatLongNumber(0L));
				}
				if (module.soldAmount == 0 && BigDecimal.valueOf(targetPercent)
						.compareTo(BigDecimal.ZERO) == 0) {
					tvSoldPercent.setText("0%");
					tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
					tvLeftMoney.setText(StringUtils.formatLongNumber(0L));
				}
				if (module.soldAmount == 0) {
					tvSoldPercent.setText("0%");
					tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.RED));
					tvLeftMoney.setText(StringUtils.formatLongNumber(0L));
				}
			}
			
			
			itemsLayout.addView(view, params);
		}
		
	}

	/**
	 * Gan listener xu ly click tren row
	 * 
	 * @param listener
	*/
	public void setListener(RowListener listener) {
		// Until a listener is set, clicks on the code and name cells do nothing.
		this.rowListener = listener;
	}

	@Override
	public void onClick(View view) {
		// rowData is null if the cell is clicked before bindRow has run.
		if (view == staffCodeView) {
			if (rowListener != null)
				rowListener.onRowAction(ACTION_STAFF_CODE, rowParentView, rowData);
		} else if (view == staffNameView) {
			if (rowListener != null)
				rowListener.onRowAction(ACTION_STAFF_NAME, rowParentView, rowData);
			}
	}
}
