/*
 * One row of the attendance table, with an index cell, a distributor cell and a supervisor cell;
 * it also serves as the header row. The distributor and supervisor cells are obtained through
 * ViewAccessController under attendance action codes. A click on the distributor cell reports
 * action 477 with the bound item to the owning fragment.
 */
package com.jalrolix.dmscore.view.tbhv.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.TakeAttendReport;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

@SuppressLint("ViewConstructor")
public class TakeAttendRow extends TableRowView implements View.OnClickListener {
	TextView indexText;
	TextView distributorText;
	TextView supervisorText;
	TakeAttendFragment listener;

	private TakeAttendReport.Item item;

	public TakeAttendRow(Context context, TakeAttendFragment listener){
		super(context, R.layout.layout_tbhv_report_take_attend_od_day_row);
		this.listener = listener;
		// The row registers itself for clicks, but onClick reacts only when the clicked view is
		// the distributor cell.
		this.setOnClickListener(this);
		indexText = (TextView) this.findViewById(R.id.tvSTT);
		distributorText = (TextView)ViewAccessController.getInstance().setupHiddenView(this, R.id.tvNPP, AccessCodes.ActionCode.TBHV_CHAMCONG_NPP);
		supervisorText = (TextView)ViewAccessController.getInstance().setupHiddenView(this, R.id.tvGSNPP, AccessCodes.ActionCode.TBHV_CHAMCONG_GSNPP);
		ViewAccessController.getInstance().bindClickListener(distributorText, this);
	}

	/**
	 * The entry is kept so that a later distributor click can hand it back to the fragment.
	 */
	public void bind(int index, TakeAttendReport.Item entry) {
		this.item = entry;
		indexText.setText(String.valueOf(index));
		distributorText.setText(entry.distributorName);
		supervisorText.setText(entry.supervisorName);
	}

	public void hideContent() {
		indexText.setVisibility(GONE);
		distributorText.setVisibility(GONE);
		supervisorText.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if(v ==  distributorText){
			listener.onRowAction(477, this, item);
		}
	}
}
