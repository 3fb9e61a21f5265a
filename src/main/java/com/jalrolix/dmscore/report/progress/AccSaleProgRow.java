/*
 * Renders one row of the accumulated sales-progress table, for either one sales rep or the grand
 * total. The constructor inflates the row layout and finds every cell. bind fills a row from an
 * AccSaleProgItem and remembers that item, and bindTotal fills the totals row from raw numbers and
 * makes the figures bold. Clicks on the rep code or rep name cells go to onClick, which passes the
 * remembered item to the RowListener with a code telling which cell was tapped.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.progress.AccSaleProgItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * @description: Dong bang bao cao luy ke
 */
public class AccSaleProgRow extends TableRowView implements View.OnClickListener {
	public TextView repCodeView;
	public TextView repNameView;
	public TextView moneyPlanView;
	public TextView moneySoldView;
	public TextView approvalView;
	public TextView moneyRemainView;
	public TextView percentView;
	public TextView quantityPlanView;
	public TextView quantitySoldView;
	public TextView quantityApprovalView;
	public TextView quantityRemainView;
	public TextView quantityPercentView;
	public TextView skuCustomerView;
	public TextView skuTargetView;
	public TextView scoreView;	
	/**
	 * Item from the last bind call, handed to the listener on a click; bindTotal does not change
	 * it, so on a totals row a click sends whatever an earlier bind left, or null if bind never
	 * ran.
	 */
	private AccSaleProgItem selectedData;

	/**
	 * Khoi tao dong
	 */
	public AccSaleProgRow(Context context, RowListener listener){
		// Both extra super arguments depend on the show-price setting: with prices shown it passes
		// 1.5 and no id array, otherwise 1.0 and an array holding the amount block id.
		super(context, R.layout.layout_acc_sale_prog_report_row, GlobalInfo.getInstance().isShowPrice() ? 1.5:1.0, GlobalInfo.getInstance().isShowPrice() ? null : new int[] { R.id.llAmount });
		this.listener = listener;
		setOnClickListener(this);
		// view
		repNameView = (TextView)findViewById(R.id.tvNVBH);
		// The rep code cell is obtained through the access controller with the rep-detail action
		// code, not through a plain findViewById.
		repCodeView = (TextView)ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMaNVBH, AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_CHITIETNVBH);
		moneyPlanView = (TextView)findViewById(R.id.tvMoneyPlan);
		moneySoldView = (TextView)findViewById(R.id.tvDMoneySold);
		approvalView = (TextView)findViewById(R.id.tvDuyet);
		moneyRemainView = (TextView)findViewById(R.id.tvMoneyRemain);
		percentView = (TextView)findViewById(R.id.tvPercent);
		quantityPlanView = (TextView)findViewById(R.id.tvQuantityPlan);
		quantitySoldView = (TextView)findViewById(R.id.tvQuantitySold);
		quantityApprovalView = (TextView)findViewById(R.id.tvQuantityDuyet);
		quantityRemainView = (TextView)findViewById(R.id.tvQuantityRemain);
		quantityPercentView = (TextView)findViewById(R.id.tvQuantityPercent);
		skuCustomerView = (TextView)findViewById(R.id.tvSKU_KH);
		skuTargetView = (TextView)findViewById(R.id.tvSKU_target);
		scoreView = (TextView)findViewById(R.id.tvScore);
		// Both rep cells route their clicks back to this row's onClick, where the view identity
		// picks the action code.
		ViewAccessController.getInstance().bindClickListener(repCodeView, this);
		ViewAccessController.getInstance().bindClickListener(repNameView, this);
	}

	/**
	 * Gan du lieu vao view
	 *
	 * @param data
	 * @param showRedTitle
	 */
	public void bind(AccSaleProgItem data, boolean showRedTitle) {
		// Stored first so a later click on the code or name cell reports this item.
		selectedData = data;
		repCodeView.setText(data.repCode);
		repNameView.setText(data.repName);
		// Code and name always use the link color because they are the clickable cells.
		repCodeView.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
		repNameView.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
		setNumberText(moneyPlanView, data.moneyPlan);
		setNumberText(moneySoldView, data.moneySold);
		setNumberText(approvalView, data.approval);
		setNumberText(moneyRemainView, data.moneyRemain);
		// Percent cells go through setDecimalText, while the plan, sold, approval and remain money
		// cells use setNumberText.
		setDecimalText(percentView, data.percent);
		// The red color is only applied when the flag is true; this method never sets the percent
		// color for the false case.
		if (showRedTitle) {
			setTextColorValue(ColorUtils.getColor(R.color.RED), percentView);
		}
		// Quantities are formatted with the "#,###.##" pattern and the two separator characters
		// given, so fractional quantities keep up to two decimals.
		setTextValue(quantityPlanView, StringUtils.formatNumber(data.quantityPlan, "#,###.##", '.', ','));
		setTextValue(quantitySoldView, StringUtils.formatNumber(data.quantitySold, "#,###.##", '.', ','));
		setTextValue(quantityApprovalView, StringUtils.formatNumber(data.quantityApproval, "#,###.##", '.', ','));
		setTextValue(quantityRemainView, StringUtils.formatNumber(data.quantityRemain, "#,###.##", '.', ','));
		setDecimalText(quantityPercentView, data.quantityPercent);
		if (showRedTitle) {
			setTextColorValue(ColorUtils.getColor(R.color.RED), quantityPercentView);
		}
	}

	/**
	 * Gan cac gia tri view tong dong
	 * 
	 * @param moneyPlan
	 * @param moneySold
	 * @param approval
	 * @param moneyRemain
	 * @param percent
	 * @param quantityPlan
	 * @param quantitySold
	 * @param quantityApproval
	 * @param quantityRemain
	 * @param quantityPercent
	 * @param showRedTitle
	 *            : true: to mau do cot phan tram
	 */
	public void bindTotal(double moneyPlan, double moneySold, double approval, double moneyRemain, double percent,
			double quantityPlan, double quantitySold, double quantityApproval, double quantityRemain, double quantityPercent, boolean showRedTitle) {
		// The text is the localized total label, written into both the code cell and the name
		// cell.
		setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), repCodeView, repNameView);
		setNumberText(moneyPlanView, moneyPlan);
		setNumberText(moneySoldView, moneySold);
		setNumberText(approvalView, approval);
		setNumberText(moneyRemainView, moneyRemain);
		setDecimalText(percentView, percent);
		if (showRedTitle) {
			setTextColorValue(ColorUtils.getColor(R.color.RED), percentView);
		}
		setTextValue(quantityPlanView, StringUtils.formatNumber(quantityPlan, "#,###.##", '.', ','));
		setTextValue(quantitySoldView, StringUtils.formatNumber(quantitySold, "#,###.##", '.', ','));
		setTextValue(quantityApprovalView, StringUtils.formatNumber(quantityApproval, "#,###.##", '.', ','));
		setTextValue(quantityRemainView, StringUtils.formatNumber(quantityRemain, "#,###.##", '.', ','));
		setDecimalText(quantityPercentView, quantityPercent);
		if (showRedTitle) {
			// Same red marking as for the money percent, set straight on the view rather than
			// through setTextColorValue.
			quantityPercentView.setTextColor(ColorUtils.getColor(R.color.RED));
		}
		// Only the numeric columns are made bold; the label cells are left as they are.
		setTextAppearance(Typeface.BOLD, moneyPlanView, moneySoldView, approvalView, moneyRemainView, percentView, quantityPlanView, quantitySoldView,
				quantityApprovalView, quantityRemainView, quantityPercentView);
	}

	/**
	 * Xu ly su kien click
	 * @param v 
	*/
	@Override
	public void onClick(View v) {
		// 445: code cell clicked, 446: name cell clicked
		if(v == repCodeView){
			// A missing listener turns the click into a no-op instead of a failure.
			if(listener != null) {
				listener.onRowAction(445, repCodeView, selectedData);
			}
		}else if(v == repNameView){
			// Name cell sends action 446 with the same stored item.
			if(listener != null) {
				listener.onRowAction(446, repNameView, selectedData);
			}
		}
	}
}
