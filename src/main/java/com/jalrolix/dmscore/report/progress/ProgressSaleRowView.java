/*
 * A table row showing one customer's sale progress. The constructor looks up six text cells in the
 * sale-row layout. bindData fills them from a ProgressSaleRowDto and shows money amounts in
 * thousands. bindTotal turns the same row into a totals row.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProgressSaleRowDto;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProgressSaleRowView extends TableRowView implements View.OnClickListener{

	public TextView tvCustomerCode, tvCustomerName, tvCustomerAddress, tvRemainSale, tvCustomerLevel,
			tvCustomerAmountPlan;
	public LinearLayout row;
	public ProgressSaleRowView(Context context, boolean isHeader) {
		super(context, R.layout.layout_prog_report_pro_disp_detail_sale_row);
		setOnClickListener(this);
		tvCustomerCode = (TextView) findViewById(R.id.tvCustomerCode);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvCustomerAddress = (TextView) findViewById(R.id.tvCustomerAddress);
		tvRemainSale = (TextView) findViewById(R.id.tvRemainSale);
		tvCustomerLevel = (TextView) findViewById(R.id.tvCustomerLevel);
		tvCustomerAmountPlan = (TextView) findViewById(R.id.tvCustomerAmountPlan);
	}

	public void bindData(ProgressSaleRowDto item) {

		tvCustomerCode.setText(item.customerCode);
		tvCustomerName.setText(item.customerName);
		tvCustomerAddress.setText(item.customerAddress);
		// amounts are shown in thousands
		tvRemainSale.setText(StringUtils.formatNumber("" + Math.round(item.remainSale/1000.0)));
		tvCustomerLevel.setText(item.customerLevel);
		// Uses the same scaling: an amountPlan of 1,234,567 becomes 1234.567, which Math.round
		// turns into 1235 before formatting.
		tvCustomerAmountPlan.setText(StringUtils.formatNumber("" + Math.round(item.amountPlan/1000.0)));
		// A status of 0 gives all six cells the closed-store color.
		if (item.status == 0) {
			setRowBackground(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		}
	}

	/**
	 * The TEXT_TOTAL label goes to setCellTextsSimple with the five text cells. sumTotal is
	 * formatted exactly as passed, without the division by 1000 that bindData applies.
	 */
	public void bindTotal(long sumTotal) {
		setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL),tvCustomerCode,tvCustomerName,tvCustomerAddress,tvCustomerAmountPlan,tvCustomerLevel);
		tvRemainSale.setText(StringUtils.formatNumber("" + sumTotal));
	}

	/**
	 * The background is set on each cell one by one, so all six cells share the color.
	 */
	public void setRowBackground(int color) {
		tvCustomerCode.setBackgroundColor(color);
		tvCustomerName.setBackgroundColor(color);
		tvCustomerAddress.setBackgroundColor(color);
		tvCustomerLevel.setBackgroundColor(color);
		tvCustomerAmountPlan.setBackgroundColor(color);
		tvRemainSale.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
	}
}
