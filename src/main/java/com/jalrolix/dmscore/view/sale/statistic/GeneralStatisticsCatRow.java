/*
 * Statistics table row with amount and quantity cells for actual value, plan and progress
 * percentage. bind chooses a detail row or a summary row by rowType; bindTotal reuses the detail
 * path and then restyles it as the total line. Which actual figures are shown depends on the
 * global sysCalUnapproved setting, and progress below the given threshold is painted red. A
 * summary row makes its quantity progress cell clickable, and clicks there reach the listener as
 * row action 147.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.StatisticRowData;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Hang thong ke chung
 */
public class GeneralStatisticsCatRow extends TableRowView {
	TextView titleView;
	TextView amountView;
	TextView amountPlanView;
	TextView amountProgressView;
	TextView quantityView;
	TextView quantityPlanView;
	TextView quantityProgressView;

	public GeneralStatisticsCatRow(Context context, RowListener listener) {
		// When prices are hidden, the base receives the ids of the three amount cells; when prices
		// are shown, it receives null.
		super(context, R.layout.layout_general_statistics_cat_row, GlobalInfo.getInstance().isShowPrice() ? null
				: new int[]{R.id.tvAmount, R.id.tvAmountProgress, R.id.tvAmountPlan});

		titleView = (TextView) findViewById(R.id.tvContent);
		amountView = (TextView) findViewById(R.id.tvAmount);
		amountPlanView = (TextView) findViewById(R.id.tvAmountPlan);
		amountProgressView = (TextView) findViewById(R.id.tvAmountProgress);
		quantityView = (TextView) findViewById(R.id.tvQuantity);
		quantityPlanView = (TextView) findViewById(R.id.tvQuantityPlan);
		quantityProgressView = (TextView) findViewById(R.id.tvQuantityProgress);
		setListener(listener);
	}

	private void bindDetail(final StatisticRowData statData, final double progressPercent) {
		Double salesAmount;
		double salesQuantity;
		final int sysCalUnapproved = GlobalInfo.getInstance().getSysCalUnapproved();
		// Chooses the source figures: 1 uses the approved figures, 3 uses the all figures, and any
		// other value uses the plain amount and quantity.
		if (sysCalUnapproved == 1) {
			salesAmount = statData.amountApproved;
			salesQuantity = statData.quantityApproved;
		} else if (sysCalUnapproved == 3) {
			salesAmount = statData.amountAll;
			salesQuantity = statData.quantityAll;
		} else {
			salesAmount = statData.amount;
			salesQuantity = statData.quantity;
		}
		double amountProgress = StringUtils.calPercent(statData.amountPlan, salesAmount);
		double quantityProgress = StringUtils.calPercent(statData.quantityPlan, salesQuantity);
		titleView.setText(statData.content);
		setNumberText(amountView, salesAmount);
		setNumberText(amountPlanView, statData.amountPlan);
		setDecimalText(amountProgressView, amountProgress);
		// With a threshold of 50, an amount progress of 42.5 turns red, while 50 or more leaves
		// the cell's colour unchanged.
		if (amountProgress < progressPercent)
			setTextColorValue(ColorUtils.getColor(R.color.RED), amountProgressView);
		setTextValue(quantityView, StringUtils.formatNumber(salesQuantity, "#,###.##", '.', ','));
		setTextValue(quantityPlanView, StringUtils.formatNumber(statData.quantityPlan, "#,###.##", '.', ','));
		setDecimalText(quantityProgressView, quantityProgress);
		if (quantityProgress < progressPercent)
			setTextColorValue(ColorUtils.getColor(R.color.RED), quantityProgressView);
	}

	public void bind(final StatisticRowData statData, final double progressPercent) {
		// rowType 0 is a normal detail line; any other value builds the summary of customers
		// without orders.
		if (statData.rowType == 0) {
			bindDetail(statData, progressPercent);
		} else {
			String title = context.getString(R.string.TEXT_TITLE_CUSOTMER_DO_NOT_AMOUNT) + " ";
			// Shown as "notOrder/total", so 3 of 20 customers gives "3/20". It is appended as
			// clickable link-coloured text that carries statData.
			final String value = String.valueOf(statData.notOrderCustomers) + "/" + String.valueOf(statData.totalCustomers);

			final SpannableTextBuilder stringBuilder = new SpannableTextBuilder();
			stringBuilder.appendText(title, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
			stringBuilder.appendClickableText(value,
					ColorUtils.getColor(R.color.COLOR_LINK), Typeface.BOLD, statData);

			// The same built text is passed to every cell of the row.
			setCellTexts(stringBuilder.build(), true, titleView, amountView, amountPlanView, amountProgressView,
					quantityView, quantityPlanView, quantityProgressView);
			// Clicks on this cell reach onClick below and become row action 147.
			ViewAccessController.getInstance().bindClickListener(quantityProgressView, this);
		}
	}

    /**
     * Bind du lieu cho hang tong cong
     *
     * @param statData
     * @param progressPercent
     */
    public void bindTotal(final StatisticRowData statData, final double progressPercent) {
        // bindDetail fills the values and red marks first. The black colour set below then
        // overrides any red, so the total row shows no below-threshold highlighting.
        bindDetail(statData, progressPercent);

        titleView.setText(StringUtils.getString(R.string.TEXT_TOTAL));

        final int roleColor = ColorUtils.getColor(R.color.BLACK);

        setTextColorValue(roleColor, titleView, amountView, amountPlanView, amountProgressView, quantityView,
                quantityPlanView, quantityProgressView);
        setTextAppearance(Typeface.BOLD, titleView, amountView, amountPlanView, amountProgressView, quantityView,
                quantityPlanView, quantityProgressView);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvQuantityProgress:
			// The item is null, so the listener learns only the action and the clicked view.
			listener.onRowAction(147, v, null);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}
