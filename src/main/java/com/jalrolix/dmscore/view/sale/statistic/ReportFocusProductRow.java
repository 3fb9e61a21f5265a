/*
 * Draws one row of a focus product report: product identity, then amount plan, actual, remaining
 * and progress, and the same four figures for quantity. bind fills a product row with its sequence
 * number. bindSummary fills a total row with blank identity cells and bold figures. Both work out
 * remaining and progress from the plan and actual values through StringUtils, and turn a progress
 * cell red when it falls below the minProgress passed in. When prices may not be shown, the row is
 * built with a weight of 1.0 instead of 1.5 and with the llAmount id passed to the base class.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ProductSales;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ReportFocusProductRow extends TableRowView implements View.OnClickListener {
	private TextView sttText;
	private TextView productCodeText;
	private TextView productNameText;
	private TextView industryText;
	private TextView typeText;
	private TextView planAmountText;
	private TextView amountText;
	private TextView amountRemainText;
	private TextView amountProgressText;
	private TextView quantityPlanText;
	private TextView quantityText;
	private TextView quantityRemainText;
	private TextView quantityProgressText;

	public ReportFocusProductRow(Context context, View listener, boolean noMargin) {
		super(context, R.layout.layout_nvbh_report_forcus_product_row, GlobalInfo.getInstance().isShowPrice() ? 1.5 : 1.0,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.llAmount});

		setOnClickListener(this);
		bindViews();
	}

	public void bindViews() {
		sttText = findViewById(R.id.tvSTT);
		productCodeText = findViewById(R.id.tvProductCode);
		productNameText = findViewById(R.id.tvProductName);
		industryText = findViewById(R.id.tvProductIndustry);
		typeText = findViewById(R.id.tvTypeForcusProduct);
		planAmountText = findViewById(R.id.tvAmountPlan);
		amountText = findViewById(R.id.tvAmount);
		amountRemainText = findViewById(R.id.tvAmountRemain);
		amountProgressText = findViewById(R.id.tvAmountProgress);
		quantityPlanText = findViewById(R.id.tvQuantityPlan);
		quantityText = findViewById(R.id.tvQuantity);
		quantityRemainText = findViewById(R.id.tvQuantityRemain);
		quantityProgressText = findViewById(R.id.tvQuantityProgress);
	}

	/**
	 * Points the type and amount cell fields at views inside root, so later bind or bindSummary
	 * calls write those figures into that view.
	 */
	public void rebindViews(View root) {
		typeText = root.findViewById(R.id.tvTypeForcusProduct);
		planAmountText = root.findViewById(R.id.tvPlanAmount);
		amountText = root.findViewById(R.id.tvAmount);
		amountRemainText = root.findViewById(R.id.tvAmountRemain);
		amountProgressText = root.findViewById(R.id.tvAmountProgress);
		quantityPlanText = findViewById(R.id.tvQuantityPlan);
		quantityText = findViewById(R.id.tvQuantity);
		quantityRemainText = findViewById(R.id.tvQuantityRemain);
		quantityProgressText = findViewById(R.id.tvQuantityProgress);
	}

	/**
	 * index becomes the sequence number text, and minProgress is the threshold for the red
	 * progress colour.
	 */
	public void bind(ProductSales data, int index, double minProgress) {
		sttText.setText(String.valueOf(index));
		productCodeText.setText(data.productCode);
		productNameText.setText(data.productName);
		industryText.setText(data.productInfoName);
		typeText.setText(data.focusType);

		//Get unapproved
		Double amountApproved;
		double quantityApproved;
		// The system setting chooses which actual figures apply: 1 takes amount and quantity, 3
		// takes the pending figures, and any other value takes the approved ones.
		if (GlobalInfo.getInstance().getSysCalUnapproved() == 1) {
			amountApproved = data.amount;
			quantityApproved = data.quantity;
		} else if (GlobalInfo.getInstance().getSysCalUnapproved() == 3) {
			amountApproved = data.amountPending;
			quantityApproved = data.quantityPending;
		} else {
			amountApproved = data.amountApproved;
			quantityApproved = data.quantityApproved;
		}

		// The values shown are always the unapproved ones, whatever the setting above
		amountApproved = data.amount;
		quantityApproved = data.quantity;

		// Remaining and progress are both derived from the plan and the actual value chosen above,
		// so changing which actual is used changes all four derived cells.
		Double amountRemaining = StringUtils.subtract(data.amountPlan, amountApproved);
		double quantityRemaining = StringUtils.subtract(data.quantityPlan, quantityApproved);
		double amountProgress = StringUtils.percentOf(data.amountPlan, amountApproved);
		double quantityProgress = StringUtils.percentOf(data.quantityPlan, quantityApproved);

		setNumberText(planAmountText, data.amountPlan);
		setNumberText(amountText, amountApproved);
		setNumberText(amountRemainText, amountRemaining);
		setDecimalText(amountProgressText, amountProgress);
		// Quantities are formatted with the pattern #,###.## and explicit separator characters,
		// while amounts go through setNumberText.
		setTextValue(quantityPlanText, StringUtils.formatNumber(data.quantityPlan, "#,###.##", '.', ','));
		setTextValue(quantityText, StringUtils.formatNumber(quantityApproved, "#,###.##", '.', ','));
		setTextValue(quantityRemainText, StringUtils.formatNumber(quantityRemaining, "#,###.##", '.', ','));
		setDecimalText(quantityProgressText, quantityProgress);

		// Red is only ever applied here, never reset, so a value at or above minProgress keeps
		// whatever colour the cell already had.
		if (amountProgress < minProgress) setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressText);
		if (quantityProgress < minProgress) setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressText);
	}

	public void bindSummary(ProductSales data, double minProgress) {
		// The identity cells are blanked first and then the type cell gets the focus type back, so
		// a summary row still names its group.
		setCellTextsSimple("", sttText, productCodeText, productNameText, industryText, typeText);
		typeText.setText(data.focusType);

		// A summary row always uses the plain amount and quantity, without checking the unapproved
		// setting.
		Double amountApproved = data.amount;
		double quantityApproved = data.quantity;
		Double amountRemaining = StringUtils.subtract(data.amountPlan, amountApproved);
		double quantityRemaining = StringUtils.subtract(data.quantityPlan, quantityApproved);
		double amountProgress = StringUtils.percentOf(data.amountPlan, amountApproved);
		double quantityProgress = StringUtils.percentOf(data.quantityPlan, quantityApproved);
		setNumberText(planAmountText, data.amountPlan);
		setNumberText(amountText, amountApproved);
		setNumberText(amountRemainText, amountRemaining);
		setDecimalText(amountProgressText, amountProgress);
		setTextValue(quantityPlanText, StringUtils.formatNumber(data.quantityPlan, "#,###.##", '.', ','));
		setTextValue(quantityText, StringUtils.formatNumber(quantityApproved, "#,###.##", '.', ','));
		setTextValue(quantityRemainText, StringUtils.formatNumber(quantityRemaining, "#,###.##", '.', ','));
		setDecimalText(quantityProgressText, quantityProgress);
		if (amountProgress < minProgress) setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressText);
		if (quantityProgress < minProgress) setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressText);

		// The type cell and every figure cell are made bold, so the summary row stands out from
		// product rows.
		setTextAppearance(Typeface.BOLD, planAmountText, typeText, amountText,
				amountRemainText, amountProgressText, quantityPlanText, quantityText, quantityRemainText,
				quantityProgressText);
	}

	@Override
	public void onClick(View v) {

	}
}
