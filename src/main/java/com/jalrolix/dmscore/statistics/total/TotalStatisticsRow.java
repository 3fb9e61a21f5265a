/*
 * One statistics table row. bindRow fills a numbered product line and works out the sold count.
 * bindTotal turns the row into the summary line, using the totals held in TotalStatisticsData.
 */
package com.jalrolix.dmscore.statistics.total;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StatisticsRow;
import com.jalrolix.dmscore.model.report.TotalStatisticsData;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class TotalStatisticsRow extends TableRowView {
	TextView sttText;
	TextView productCodeText;
	TextView productNameText;
	TextView promotionText;
	TextView quantityText;
	TextView remainText;
	TextView soldOutText;
	public TotalStatisticsRow(Context context) {
		super(context, R.layout.layout_total_statistics_row);
		sttText = (TextView) findViewById(R.id.tvSTT);
		productCodeText = (TextView) findViewById(R.id.tvProductCode);
		productNameText = (TextView) findViewById(R.id.tvProductName);
		promotionText = (TextView) findViewById(R.id.tvPromotion);
		quantityText = (TextView) findViewById(R.id.tvQuantity);
		remainText = (TextView) findViewById(R.id.tvRemain);
		soldOutText = (TextView) findViewById(R.id.tvSoldOut);
	}

	public void bindRow(int stt, StatisticsRow row){
		sttText.setText("" + stt);
		productCodeText.setText(row.productCode);
		productNameText.setText(row.productName);
		promotionText.setText(row.promotion);
		quantityText.setText(row.quantity);
		remainText.setText(row.remain);
		// If either count is empty, the sold cell shows 0 and nothing is parsed.
		if(StringUtils.isEmpty(row.remain) || StringUtils.isEmpty(row.quantity))
		{
			soldOutText.setText("0");
		}
		else
		{
			// sold out = quantity - remain
			int remain = Integer.parseInt(row.quantity) - Integer.parseInt(row.remain);
			soldOutText.setText("" + remain);
		}		
	}

	public void bindTotal(TotalStatisticsData statistics){
		// The total label goes to the number, code and name cells; the promotion cell keeps
		// whatever text it already had.
		setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL),
				sttText,
				productCodeText,
				productNameText);
		quantityText.setText("" + statistics.total);
		// Worked out the same way as in bindRow; for example, total 40 and remain 15 give 25.
		int valueInt = statistics.total - statistics.remain;
		soldOutText.setText("" + valueInt);
		remainText.setText("" + statistics.remain);
	}
}
