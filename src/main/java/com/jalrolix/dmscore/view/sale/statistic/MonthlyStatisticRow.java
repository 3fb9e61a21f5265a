/*
 * Fills one row of a monthly statistics table. For rowType 0 it shows plan, done, approved,
 * remaining and progress figures: as amounts when typeCode is "DS" and as quantities otherwise.
 * Progress is colored red when it falls below the minProgress threshold passed to bind. Any other
 * rowType becomes a customer summary row whose progress cell is clickable. onClick reports that
 * tap to the RowListener and hands other taps to TableRowView.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.StatisticRowData;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row thong ke theo thang
 *
 */
public class MonthlyStatisticRow extends TableRowView {
	TextView tvContent;
	TextView tvQuota;
	TextView tvAttain;
	TextView tvDuyet;
	TextView tvProgress;
	TextView tvRemain;

	/**
	 * get view
	 * @param context
	 * @param listener
	 */
	public MonthlyStatisticRow(Context context, RowListener listener) {
		super(context, R.layout.layout_general_statistics_row_month);
		this.listener = listener;
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvQuota = (TextView) findViewById(R.id.tvQuota);
		tvAttain = (TextView) findViewById(R.id.tvAttain);
		tvDuyet = (TextView) findViewById(R.id.tvDuyet);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
	}

	/**
	 * fill data
	 */
	public void bind(int pos, StatisticRowData item, double minProgress) {
		tvContent.setText(item.title);
		if (item.rowType == 0) {
			if ("DS".equals(item.typeCode)) {
				setNumberText(tvQuota, item.amountPlan);
				setNumberText(tvAttain, item.amountDone);
				setNumberText(tvDuyet, item.amountApproved);
				setNumberText(tvRemain, item.amountRemain);
				setDecimalText(tvProgress, item.amountProgress);

				// Only the below-threshold case sets a color; for example, amountProgress 45 with
				// minProgress 50 turns red, while 50 or more leaves the current color as it is.
				if (item.amountProgress < minProgress) {
					setTextColorValue(ColorUtils.getColor(R.color.RED), tvProgress);
				}
			} else {
				setNumberText(tvQuota, item.quantityPlan);
				setNumberText(tvAttain, item.quantityDone);
				setNumberText(tvDuyet, item.quantityApproved);
				setNumberText(tvRemain, item.quantityRemain);
				setDecimalText(tvProgress, item.quantityProgress);
				if (item.quantityProgress < minProgress) {
					setTextColorValue(ColorUtils.getColor(R.color.RED), tvProgress);
				}
			}
		} else {
			// customer summary row: label plus a clickable count ratio
			String strCusDoNotPayment = context.getString(R.string.TEXT_TITLE_CUSOTMER_DO_NOT_AMOUNT) + " ";
			// Ratio of customers without an amount to all customers; for example, 3 of 20 gives
			// "3/20".
			String strDoNotPayment = String.valueOf(item.customerNoAmountCount) + "/" + String.valueOf(item.customerCount);
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.appendText(strCusDoNotPayment, ColorUtils.getColor(R.color.BLACK), 1);
			// The ratio is appended after the black label as link-colored text carrying the item.
			builder.appendLinkText(strDoNotPayment, ColorUtils.getColor(R.color.COLOR_LINK), 1, item);
			SpannableString spannContent = builder.build();
			setCellTextsSimple(spannContent, tvContent, tvQuota, tvAttain, tvDuyet, tvRemain, tvProgress);
			// The progress cell's click listener is attached here, in the summary branch only.
			ViewAccessController.getInstance().bindClickListener(tvProgress, this);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tvProgress) {
			// Reports the fixed value 147 as the position argument, not a row index.
			listener.onRowAction(147, v, null);
		} else {
			super.onClick(v);
		}
	}
}
