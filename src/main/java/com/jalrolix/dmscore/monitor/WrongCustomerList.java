/*
 * Shows customer records from a WrongCustomerResponse in a table inflated from its own layout,
 * with one WrongCustomerRow per item. Clicks on the close button are passed to the
 * SaleRoadmapMonitorFragment found in the host SupervisorActivity by its fragment key.
 */
package com.jalrolix.dmscore.monitor;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.jalrolix.dmscore.model.report.WrongCustomerResponse;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class WrongCustomerList extends ScrollView implements View.OnClickListener {
	private SupervisorActivity activity;
	public View view;
	private DMSTableView wrongTable;
	private Button closeButton;
	List<TableRow> rows = new ArrayList<TableRow>();
	private SaleRoadmapMonitorFragment listener;


	/**
	 * The context is cast to SupervisorActivity, so it must be one; the rows are filled inside the
	 * constructor.
	 */
	public WrongCustomerList(Context context, WrongCustomerResponse data) {
		super(context);
		this.activity = (SupervisorActivity) context;
		this.listener = (SaleRoadmapMonitorFragment) activity.getFragmentByTag(DialogUtils.getFragmentKey(SaleRoadmapMonitorFragment.class));
		this.view = activity.getLayoutInflater().inflate(R.layout.layout_wrong_cus_list_view, null);
		this.wrongTable = (DMSTableView) view.findViewById(R.id.tbWrongList);
		this.closeButton = (Button) view.findViewById(R.id.btClose);
		this.closeButton.setOnClickListener(this);
		populateRows(data);
	}
	
	/**
	 * An empty item list shows the table's empty view instead of rows.
	 */
	private void populateRows(WrongCustomerResponse data) {
		if (data.items.size() > 0) {
			for (int i = 0, len = data.items.size(); i < len; i++) {
				WrongCustomerRow row = new WrongCustomerRow(activity);
				row.bind(data.items.get(i));
				wrongTable.addRow(row);
			}
		} else {
			wrongTable.showEmptyView();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close button is forwarded, passing the button view itself to the fragment's
		// onClick.
		if (v == closeButton) {
			listener.onClick(v);
		}
	}

}
