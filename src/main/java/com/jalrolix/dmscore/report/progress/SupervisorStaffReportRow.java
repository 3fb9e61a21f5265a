/*
 * Renders one row of the supervisor's staff report on a TableRowView. Code and name cells are
 * followed by one inflated header item per category, each showing plan, done and progress.
 * viewType decides whether these figures are amounts (MODE_DETAIL_ALT) or quantities (any other
 * value), and the progress cell turns red below a target. Clicks on the code cell go to the
 * listener with the last bound report.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffSaleItem;
import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class SupervisorStaffReportRow extends TableRowView implements OnClickListener {
	// row cha
	private TableRow rowView;
	public TextView nameView;
	public TextView codeView;
	public LinearLayout catListLayout;

	/**
	 * Stays -1 unless the constructor sets it. In this class it is compared only against
	 * MODE_DETAIL_ALT.
	 */
	public int viewType = -1;
	public static final int MODE_PLAIN = 0; // row 1
	public static final int MODE_PLAIN_ALT = 0; // row 1
	public static final int MODE_SUMMARY = 1; // row 2
	public static final int MODE_SUMMARY_ALT = 1; // row 2

	public static final int MODE_DETAIL = 1;
	public static final int MODE_DETAIL_ALT = 2;

	/**
	 * These five fields always point at the most recently added header item. Each addHeaderRow
	 * call repoints them, so bindReport must fill them right after adding.
	 */
	private View headerView;
	private TextView titleView;
	private TextView planView;
	private TextView doneView;
	private TextView progressView;

	/**
	 * The report from the last bindReport call, passed along on code-cell clicks.
	 */
	ObjectInfo lastReport;

	public SupervisorStaffReportRow(Context con, RowListener listener, int viewType, boolean isShowPrice) {
		super(con, R.layout.layout_supervisor_report_staff_row);
		this.viewType = viewType;
		setListener(listener);

		codeView = (TextView) this.findViewById(R.id.tvNPPCode);
		nameView = (TextView) this.findViewById(R.id.tvTenGSNPP);
		catListLayout = (LinearLayout) findViewById(R.id.llCatList);
		// Without price display, the code cell text is set to black.
		if (!isShowPrice) {
			codeView.setTextColor(ColorUtils.getColor(R.color.BLACK));
		}

	}

	/**
	 * Inflates a header item with no parent and appends it to catListLayout with wrap-content
	 * width and full height. The light flag shades its plan, done and progress cells.
	 */
	public void addHeaderRow(boolean isLightBackground) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.layout_gsnpp_report_staff_sale_header_item, null);
		this.titleView = (TextView) headerView.findViewById(R.id.tvTitle);
		this.planView = (TextView) headerView.findViewById(R.id.tvPlan);
		this.doneView = (TextView) headerView.findViewById(R.id.tvDone);
		this.progressView = (TextView) headerView.findViewById(R.id.tvProgress);
		if (isLightBackground) {
			planView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			doneView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
			progressView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_COLUM_REPORT_REMAIN));
		}
		catListLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * neu MODE_DETAIL_ALT thi bao cao quet vach theo gio
	 */
	public void bindReport(ObjectInfo report, double sotargetProgress, boolean isBold) {
		// With isBold, both cells show the total label instead of the object's code and name. The
		// category cells are still set to normal typeface below.
		this.lastReport = report;
		if (isBold) {
			this.setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), codeView, nameView);
		} else {
			codeView.setText(report.objectCode);
			nameView.setText(report.objectName);
		}

		// One header item is added per category and never cleared, and odd indexes get the shaded
		// background. An empty catList adds no cells.
		int size = report.catList.size();
		for (int i = 0; i < size; i++) {
			if (i % 2 == 1) {
				this.addHeaderRow(true);
			} else {
				this.addHeaderRow(false);
			}
			// The title cell is hidden for every category, leaving plan, done and progress.
			titleView.setVisibility(View.GONE);
			StaffSaleItem cat = report.catList.get(i);
			// plan
			if (viewType == MODE_DETAIL_ALT) { // tinh nap quet vach
				// Only MODE_DETAIL_ALT shows the amount fields.
				this.setNumberText(planView, cat.amountPlan);
				this.setNumberText(doneView, cat.amountDone);
				this.setDecimalText(progressView, cat.amountProgress);

			} else {
				// Every other viewType shows the quantity fields, grouped by thousands with at
				// most two fractional digits.
				this.setTextValue(planView, StringUtils.formatNumber(cat.quantityPlan, "#,###.##", '.', ','));
				this.setTextValue(doneView, StringUtils.formatNumber(cat.quantityDone, "#,###.##", '.', ','));
				this.setDecimalText(progressView, cat.quantityProgress);
			}

			// mac dinh mau den
			planView.setTextColor(ColorUtils.getColor(R.color.BLACK));
			doneView.setTextColor(ColorUtils.getColor(R.color.BLACK));

			// In MODE_DETAIL_ALT only amountProgress decides the colour; other modes use
			// quantityProgress.
			if (viewType == MODE_DETAIL_ALT && cat.amountProgress < sotargetProgress) {
				this.setTextColorValue(ColorUtils.getColor(R.color.RED), progressView);
			} else if (viewType != MODE_DETAIL_ALT && cat.quantityProgress < sotargetProgress) {
				this.setTextColorValue(ColorUtils.getColor(R.color.RED), progressView);
			}
			// All three cells are reset to normal typeface, whatever isBold was.
			planView.setTypeface(null, Typeface.NORMAL);
			doneView.setTypeface(null, Typeface.NORMAL);
			progressView.setTypeface(null, Typeface.NORMAL);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == rowView) {
			if (context != null) {
				DialogUtils.hideKeyboard((GlobalBaseActivity) context);
				return;
			}
		}
		// Code-cell clicks send a fixed action code with a null view and the last bound report,
		// but only when a listener is set.
		if (v == codeView) { // bao cao GSNPP
			if (listener != null) {
				listener.onRowAction(453, null, lastReport);
			}
		}
	}
}
