/*
 * Table row for one item of the NotPsdsReport. The constructor inflates the row layout into itself
 * and gets the supervisor name view through ViewAccessController. bind fills six text columns from
 * an item and keeps that item. Only a click on the supervisor name view is forwarded, as
 * onItemAction with the stored position and item, and only when a listener was given.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.NotPsdsReport;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

/**
 * Hang gsnpp ( layout_tbhv_custommer_not_psds_report_row.xml )
 * 
 */
public class NotPsdsReportRow extends TableRow implements View.OnClickListener {

	/**
	 * Last bound item, which is handed to the listener on click; it is null until bind is called.
	 */
	NotPsdsReport.NotPsdsReportItem item;
	private View rootView;

	public int position = 0;
	public ItemClickListener listener;

	public TextView nppNameView;
	public TextView supervisorNameView;
	public TextView sttView;
	public TextView customerCountView;
	public TextView psdsCountView;
	public TextView nonPsdsCountView;

	/**
	 * pos is the row index that comes back through onItemAction. A null listener turns clicks off.
	 */
	public NotPsdsReportRow(Context context, int pos, ItemClickListener l) {
		super(context);
		position = pos;
		listener = l;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				R.layout.layout_tbhv_custommer_not_psds_report_row, this);
		TableRow row = (TableRow) rootView.findViewById(R.id.row);
		// The row itself also gets this listener, but onClick ignores every view except the
		// supervisor name.
		row.setOnClickListener(this);
		nppNameView = (TextView) rootView.findViewById(R.id.tvTenNPP);
		supervisorNameView = (TextView) ViewAccessController
				.getInstance()
				.setupHiddenView(rootView, R.id.tvTenGSNPP,
						ActionCode.TBHV_CHUAPSDS_TENNPP);
		ViewAccessController.getInstance().bindClickListener(
				supervisorNameView, this);

		sttView = (TextView) rootView.findViewById(R.id.tvSTT);
		customerCountView = (TextView) rootView.findViewById(R.id.tvTongSoKH);
		psdsCountView = (TextView) rootView.findViewById(R.id.tvPSDSLuyKe);
		nonPsdsCountView = (TextView) rootView.findViewById(R.id.tvKhongPSDS);
	}

	/**
	 * Hien thi thong tin dong
	 * 
	 * @param item
	 * @return: void
	 */
	public void bind(NotPsdsReport.NotPsdsReportItem item) {
		this.item = item;
		nppNameView.setText(item.nppName);
		supervisorNameView.setText(item.supervisorName);
		sttView.setText(item.stt);
		customerCountView.setText(item.customerCount);
		psdsCountView.setText(item.psdsCount);
		nonPsdsCountView.setText(item.nonPsdsCount);
	}

	@Override
	public void onClick(View v) {
		// Both checks are needed: the listener may be null, and clicks on the row itself also
		// arrive here.
		if (listener != null && supervisorNameView == v) {
			listener.onItemAction(position, v, item);
		}
	}

}
