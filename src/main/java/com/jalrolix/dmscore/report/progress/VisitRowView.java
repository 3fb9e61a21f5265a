/*
 * A table row showing one visit's sequence number, time and status from a CustomerItem; clicks on
 * the row are received but do nothing.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListResponse.CustomerItem;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class VisitRowView extends TableRowView implements OnClickListener {

	public TextView sttView;
	public TextView visitTimeView;
	public TextView visitStatusView;
	
	public VisitRowView(Context context) {
		super(context, R.layout.layout_visit_row);
		setOnClickListener(this);
		
		sttView = (TextView) findViewById(R.id.tvStt);
		visitTimeView = (TextView) findViewById(R.id.tvThoiGian);
		visitStatusView = (TextView) findViewById(R.id.tvTrangThai);
	}
	
	/**
	 * Concatenating stt with an empty string makes it text whatever its type, before setText is
	 * called.
	 */
	public void bindVisit(CustomerItem item){
		sttView.setText(""+item.stt);
		visitTimeView.setText(item.visitTime);
		visitStatusView.setText(item.visitStatus);
	}

	@Override
	public void onClick(View v) {
		
	}

}
