/*
 * A table row that shows one line of a date progress report. The constructor looks up each cell
 * from the layout that the base class inflates. bindValues then writes the target, done, approved,
 * point and three count values into those cells and makes every cell bold.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProgressReport;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProgressDateDetailRow extends TableRowView {
	
	/**
	 * These are public so callers can reach the cells directly. totalView is looked up and made
	 * bold, but bindValues never writes text into it.
	 */
	public TextView totalView
			, targetView
			, doneView
			, approvedView
			, pointView
			, newView, onView, ntView;
	private View rowView;
	ProgressReport.ProgressDetailItem statusType;
	TextView noResultView;
	
	public ProgressDateDetailRow(Context context) {
		super(context, R.layout.layout_progress_date_detail_all_report_row);

		// parent view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The base constructor already inflates the layout into this row, and the views are
		// looked up from it.
		this.rowView = this;
		
		// Each lookup expects the id to exist in the layout passed to the base constructor; if an
		// id is missing, the field stays null.
		this.totalView = (TextView) rowView.findViewById(R.id.tvTong);
		this.targetView = (TextView) rowView.findViewById(R.id.tvMucTieu);
		this.doneView = (TextView) rowView.findViewById(R.id.tvThucHien);
		this.approvedView = (TextView) rowView.findViewById(R.id.tvDuyet);
		this.pointView = (TextView) rowView.findViewById(R.id.tvDiem);
		this.newView = (TextView) rowView.findViewById(R.id.tvMoi);
		this.onView = (TextView) rowView.findViewById(R.id.tvOn);
		this.ntView = (TextView) rowView.findViewById(R.id.tvNT);
		this.noResultView = (TextView) rowView.findViewById(R.id.tvNoResultInfo);
	}
	
	public void bindValues(Double mucTieu, Double thucHien, Double duyet, Double diem, int moi, int on, int nt) {
		// The three amounts are cut to whole numbers by longValue before formatting, so 12.9 shows
		// as 12. None of mucTieu, thucHien or duyet may be null.
		this.targetView.setText(StringUtils.formatNumber(mucTieu.longValue()));
		this.doneView.setText(StringUtils.formatNumber(thucHien.longValue()));
		this.approvedView.setText(StringUtils.formatNumber(duyet.longValue()));
		// The point is shown with up to two decimals through the "#,###.##" pattern. It is
		// prefixed with the TEXT_TB label and a colon.
		this.pointView.setText(StringUtils.getString(R.string.TEXT_TB) + ": " + StringUtils.formatDecimal(diem, "#,###.##", '.', ','));
		this.newView.setText("" + moi);
		this.onView.setText("" + on);
		this.ntView.setText("" + nt);
		
		// Bold is applied on every bind, totalView included, so a bound row always renders in
		// bold.
		this.totalView.setTypeface(null, Typeface.BOLD);
		this.targetView.setTypeface(null, Typeface.BOLD);
		this.doneView.setTypeface(null, Typeface.BOLD);
		this.approvedView.setTypeface(null, Typeface.BOLD);
		this.pointView.setTypeface(null, Typeface.BOLD);
		this.newView.setTypeface(null, Typeface.BOLD);
		this.onView.setTypeface(null, Typeface.BOLD);
		this.ntView.setTypeface(null, Typeface.BOLD);
	}
}
