/*
 * Fills one table row of the day's sales-progress report, either with one customer's detail or
 * with the totals line. The constructor inflates the row layout through TableRowView and caches
 * the ten cells. bindItem or bindTotal then writes into those cells, so one of them must run after
 * construction before the row shows data. Amounts go through the base class's setNumberText, while
 * quantities are formatted here with the "#,###.##" pattern. Whether prices show is read from
 * GlobalInfo once, when the row is built.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProgressReport;
import com.jalrolix.dmscore.model.report.ProgressData;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * view 1 dong cho bao cao tien do ban hang trong ngay cho GSNPP ASO
 */
public class ProgressDateCustomerRow extends TableRowView {
	//cell
	public TextView sttView;
	public TextView codeView;
	public TextView nameView;
	public TextView addressView;

	/**
	 * Plan, done and approved amounts, written by both bind methods whatever the price setting.
	 */
	public TextView amountPlanView;
	public TextView amountDoneView;
	public TextView amountApprovedView;
	/**
	 * Plan, done and approved quantities, written with at most two decimals.
	 */
	public TextView quantityPlanView;
	public TextView quantityDoneView;
	public TextView quantityApprovedView;

	/**
	 * Last bound detail item; bindTotal does not set it.
	 */
	ProgressReport.ProgressDetailItem item;

	public ProgressDateCustomerRow(Context con,
								  ProgressDetailFragment listener, int level) {
		// The weight is 1.5 when prices show and 1 otherwise; without prices the amount block is
		// passed along with the plan cells, so the base class treats a different set of ids.
		super(con, R.layout.layout_progress_date_detail_report_row, GlobalInfo.getInstance().isShowPrice() ? 1.5 : 1, GlobalInfo.getInstance().isShowPrice() ? new int[]{R.id.tvAmountPlan, R.id.tvQuantityPlan} : new int[]{R.id.llAmount, R.id.tvAmountPlan, R.id.tvQuantityPlan});
		// The fragment is handed to the base class as listener; the row keeps no field of its own
		// for it.
		setListener(listener);
		// cell 1
		sttView = (TextView) this.findViewById(R.id.tvSTT);
		codeView = (TextView)this.findViewById(R.id.tvCustomerCode);
		nameView = (TextView) this.findViewById(R.id.tvCustomerName);
		addressView = (TextView) this.findViewById(R.id.tvAddress);
		// The amount cells are looked up in both price modes, so the bind methods write to them
		// the same way in either.
		amountPlanView = (TextView) this.findViewById(R.id.tvAmountPlan);
		amountDoneView = (TextView) this.findViewById(R.id.tvAmountDone);
		amountApprovedView = (TextView) this.findViewById(R.id.tvAmountApproved);
		quantityPlanView = (TextView) this.findViewById(R.id.tvQuantityPlan);
		quantityDoneView = (TextView) this.findViewById(R.id.tvQuantityDone);
		quantityApprovedView = (TextView) this.findViewById(R.id.tvQuantityApproved);

	}

	/**
	 * Bind item bao cao tien do ban hang trong ngay
	 */
	public void bindItem(ProgressReport.ProgressDetailItem item, double threshold) {
		// The row remembers the detail item it shows; stt, code, name and address are written as
		// given.
		this.item = item;
		this.setTextValue(this.sttView, item.stt);
		this.setTextValue(addressView, item.address);


		this.setTextValue(codeView, item.customerCode);
		this.setTextValue(nameView, item.customerName);

		// Amounts use the base class's number formatting rather than the explicit pattern used for
		// quantities below.
		this.setNumberText(amountPlanView, item.amountPlan);
		this.setNumberText(amountDoneView, item.amountDone);
		this.setNumberText(amountApprovedView, item.amountApproved);
		// Quantities are grouped and keep at most two decimals, with the separator characters
		// passed to StringUtils.formatNumber.
		this.setTextValue(quantityPlanView, StringUtils.formatNumber(item.quantityPlan, "#,###.##", '.', ','));
		this.setTextValue(quantityDoneView, StringUtils.formatNumber(item.quantityDone, "#,###.##", '.', ','));
		this.setTextValue(quantityApprovedView, StringUtils.formatNumber(item.quantityApproved, "#,###.##", '.', ','));
	}

	/**
	 * Thong tin tong cua sum row
	 */
	public void bindTotal(ProgressData.ProgressDateItem item) {
		// The four identity cells all show the total label.
		this.setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL),sttView, codeView, nameView, addressView);
		// A total line uses the same cells and formatting as a detail line, so its columns line up
		// with the customer rows above it.
		this.setNumberText(amountPlanView, item.amountPlan);
		this.setNumberText(amountDoneView, item.amountDone);
		this.setNumberText(amountApprovedView, item.amountApproved);
		this.setTextValue(quantityPlanView, StringUtils.formatNumber(item.quantityPlan, "#,###.##", '.', ','));
		this.setTextValue(quantityDoneView, StringUtils.formatNumber(item.quantityDone, "#,###.##", '.', ','));
		this.setTextValue(quantityApprovedView, StringUtils.formatNumber(item.quantityApproved, "#,###.##", '.', ','));
		// Only totals are bold; a row first bound with bindItem keeps its normal weight.
		this.setTextAppearance(Typeface.BOLD, amountPlanView, amountDoneView, amountApprovedView,
				quantityPlanView, quantityDoneView, quantityApprovedView);
	}

}
