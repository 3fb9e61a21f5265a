/*
 * Totals row for the NotPsdsReport table. The constructor inflates its layout into itself and
 * finds four text views; bindSummary writes a fixed total label and three values.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.NotPsdsReport;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * Hang tong ( layout_tbhv_custommer_not_psds_report_all_row.xml )
 * 
 */
public class NotPsdsReportTotalRow extends TableRow {

	NotPsdsReport.NotPsdsReportItem item;
	private View rootView;

	public TextView totalView;
	public TextView customerCountView;
	public TextView psdsCountView;
	public TextView nonPsdsCountView;

	public NotPsdsReportTotalRow(Context context) {
		super(context);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				R.layout.layout_tbhv_custommer_not_psds_report_all_row, this);

		totalView = (TextView) rootView.findViewById(R.id.tvTong);
		customerCountView = (TextView) rootView.findViewById(R.id.tvTongSoKH);
		psdsCountView = (TextView) rootView.findViewById(R.id.tvPSDSLuyKe);
		nonPsdsCountView = (TextView) rootView.findViewById(R.id.tvKhongPSDS);
	}

	public void bindSummary(String sumTotal, String sumCustomerCount,
			String sumPsdsCount) {

		// The first column always shows the localized total label, whatever the arguments are.
		totalView.setText(StringUtils
				.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL));
		// The three arguments fill the three count columns in the order they are given.
		customerCountView.setText(sumTotal);
		psdsCountView.setText(sumCustomerCount);
		nonPsdsCountView.setText(sumPsdsCount);

	}
}
