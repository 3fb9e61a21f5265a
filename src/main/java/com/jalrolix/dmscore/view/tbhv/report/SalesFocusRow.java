/*
 * Draws one table row of staff sales progress, with one cell of plan, sold, remaining and percent
 * figures per plan of a StaffPlanProgress. The constructor fixes the row's mode from two flags.
 * bindRow fills the row and colours each percent against a total progress figure. onClick passes
 * clicks on the staff code or name cells to the RowListener given through setListener.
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
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;

public class SalesFocusRow extends TableRow implements View.OnClickListener {

	/**
	 * Action ids passed to RowListener.onRowAction for clicks on the code and name cells.
	 */
	public static final int ACTION_STAFF_CODE = 0;
	public static final int ACTION_STAFF_NAME = 1;

	Context rowContext;
	TableRow rowLayout;
	View rowView;
	/**
	 * Passed to the listener in place of the clicked view.
	 */
	private View rowParentView;
	private LinearLayout itemsLayout;
	TextView totalView;
	TextView staffNameView;
	TextView staffCodeView;

	protected RowListener rowListener;
	StaffPlanProgress rowData;
	/**
	 * True for a totals row: the staff cells are hidden, the total cell is shown and the plan
	 * figures are bold. False for a staff row, which also listens for clicks on itself.
	 */
	boolean isSalesFocus = false;
	/**
	 * When true, the name and code cells use black text, the code cell is left-aligned and neither
	 * cell takes clicks. Otherwise the code cell is centred and both cells are clickable.
	 */
	boolean showNameAsTitle = false;
	public SalesFocusRow(Context context, View parent, boolean isSalesFocus, boolean showNameAsTitle) {
		super(context);
		this.rowParentView = parent;
		this.isSalesFocus = isSalesFocus;
		this.showNameAsTitle = showNameAsTitle;

		LayoutInflater vi = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.layout_tbhv_progress_report_sales_focus_row, this);
		rowLayout = (TableRow) rowView.findViewById(R.id.row);
		
		staffNameView = (TextView) ViewAccessController.getInstance().setupHiddenView(rowView,
				R.id.tvNVBH, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_TVMANV);
		staffCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(rowView, 
				R.id.tvMaNVBH, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_MAGSNPP);
		if(showNameAsTitle) {
			staffNameView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			staffCodeView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			staffCodeView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
		} else {
			staffCodeView.setGravity(Gravity.CENTER);
			
			ViewAccessController.getInstance().bindClickListener(staffNameView, this);
			ViewAccessController.getInstance().bindClickListener(staffCodeView, this);
		}
		
		itemsLayout = (LinearLayout) rowView.findViewById(R.id.layMHTT);
		totalView = (TextView) rowView.findViewById(R.id.tvTotal);
		if(!isSalesFocus) {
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
	 * Appends one cell per plan to itemsLayout, or a single zero-filled cell when there are no
	 * plans so the row still has a column. totalProgress is the threshold for the percent colours.
	 */
	public void bindRow(double totalProgress, StaffPlanProgress item) {
		rowData = item;
		// Only staff rows have name and code cells to fill; with showNameAsTitle the code cell
		// holds the shop name instead of the shop code.
		if(!isSalesFocus) {
			staffNameView.setText(item.staffName);
			if(showNameAsTitle) {
				staffCodeView.setText(item.shopName);
			} else {
				staffCodeView.setText(item.shopCode);
			}
		}

		LayoutInflater vi = 
			(LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		if (item.plans.size() > 0) {
			PlanProgress itemProgress;
			int size = item.plans.size();
			for (int i = 0; i < size; i++) {
				itemProgress = item.plans.get(i);
				View view;
				view = vi.inflate(R.layout.layout_tbhv_progress_report_sales_focus_row_item, null);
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
				
				tvPlanMoney.setText(StringUtils.formatMoney(itemProgress.planAmount));
				tvSoldMoney.setText(StringUtils.formatMoney(itemProgress.soldAmount));

				tvLeftMoney.setText(StringUtils.formatMoney(itemProgress.leftAmount));
				tvSoldPercent.setText(itemProgress.percent
						+ StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
				
				if (isSalesFocus) {
					tvPlanMoney.setTypeface(null, Typeface.BOLD);
					tvSoldMoney.setTypeface(null, Typeface.BOLD);
					tvLeftMoney.setTypeface(null, Typeface.BOLD);
					tvSoldPercent.setTypeface(null, Typeface.BOLD);
				}
				
				// With a plan, a sale below the threshold or no sale shows red, and a sale at or
				// above it shows black: with a threshold of 60, 45 is red and 75 is black.
				if(itemProgress.planAmount > 0) {
					if(itemProgress.soldAmount > 0 && itemProgress.percent < totalProgress) {
						tvSoldPercent.setTextColor(getContext().getResources().getColor(R.color.RED));
					}

					if(itemProgress.soldAmount > 0 && itemProgress.percent >= totalProgress) {
						tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
					}
					
					if(itemProgress.soldAmount == 0) {
						tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.RED));
					}
				}
				
				// Without a plan, the remaining amount is shown as 0, and any sale counts as 100%
				// in black.
				if(itemProgress.planAmount <= 0) {
					if(itemProgress.soldAmount > 0) {
						tvSoldPercent.setText("100%");
						tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
						tvLeftMoney.setText(StringUtils.formatMoneyLong(0L));
					}
					
					if(itemProgress.soldAmount == 0
							&& BigDecimal.valueOf(totalProgress).compareTo(BigDecimal.ZERO) == 0) {
						tvSoldPercent.setText("0%");
						tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.BLACK));
						tvLeftMoney.setText(StringUtils.formatMoneyLong(0L));
					}
					
					// Runs after the zero-threshold check and sets the same text, so a zero sale
					// without a plan ends red whatever the threshold. A negative sale matches none
					// of these checks and keeps the figures set above.
					if(itemProgress.soldAmount == 0) {
						tvSoldPercent.setText("0%");
						tvSoldPercent.setTextColor(ColorUtils.getColor(R.color.RED));
						tvLeftMoney.setText(StringUtils.formatMoneyLong(0L));
					}
				}
				itemsLayout.addView(view, params);
			}
		} else {
			View view;
			view = vi.inflate(R.layout.layout_tbhv_progress_report_sales_focus_row_item, null);
			TextView tvPlanMoney = (TextView) view.findViewById(R.id.tvPlanMoney);
			TextView tvSoldMoney = (TextView) view.findViewById(R.id.tvSoldMoney);
			TextView tvLeftMoney = (TextView) view.findViewById(R.id.tvLeftMoney);
			TextView tvSoldPercent = (TextView) view.findViewById(R.id.tvSoldPercent);
			tvPlanMoney.setText(StringUtils.formatMoneyString("0"));
			tvSoldMoney.setText(StringUtils.formatMoneyString("0"));
			tvLeftMoney.setText(StringUtils.formatMoneyString("0"));
			tvSoldPercent.setText("0"
					+ StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));

			itemsLayout.addView(view, params);
		}
	}

	/**
	 * Until this is called, clicks reach no listener.
	 */
	public void setListener(RowListener listener) {
		this.rowListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the code and name cells report; a click on rowLayout also arrives here but matches
		// neither branch.
		if (v == staffCodeView && rowListener != null) {
			rowListener.onRowAction(ACTION_STAFF_CODE, rowParentView, rowData);
		} else if (v == staffNameView && rowListener != null) {
			rowListener.onRowAction(ACTION_STAFF_NAME, rowParentView, rowData);
		}
	}

}
