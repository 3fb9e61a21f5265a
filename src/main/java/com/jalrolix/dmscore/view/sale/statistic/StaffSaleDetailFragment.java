/*
 * Shows a per-customer sales detail table for the logged-in staff member. onCreateView sets up the
 * table and calls loadData, which sends request 314 with the session's staff and shop ids.
 * handleResponseData stores the returned list in reportData, and refreshTable redraws a header,
 * one row per item and a totals row from it. Item actions arriving through onItemAction send other
 * requests through SaleActionHandler, and broadcast 169 reloads the data while the fragment is
 * visible.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailItem;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailList;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class StaffSaleDetailFragment extends BaseFragment implements View.OnClickListener,
		ItemClickListener,
		RowListener {
	private static final int DETAIL_ACTION_ID = 4;

	/**
	 * Used as switch labels in onItemAction, so these must remain compile-time constants (final
	 * with a constant initializer).
	 */
	private final int viewButtonId = 2;
	private final int exportButtonId = 3;
	/**
	 * When false, onResume redraws from the cached reportData and then sets the flag back to true.
	 */
	private boolean needsReload = true;
	private DMSTableView tableView;
	/**
	 * Starts as an empty list so refreshTable can run before any response arrives;
	 * handleResponseData replaces it wholesale.
	 */
	private CustomerSaleDetailList reportData = new CustomerSaleDetailList();
	private boolean firstLoad;

	/**
	 * ve lai bang
	 */
	private void refreshTable() {
		// The table is cleared on every redraw, but the header row is created only once, when the
		// table has none yet.
		tableView.clearAll();

		if (!tableView.hasHeader()) {
			StaffSaleDetailRowView header = new StaffSaleDetailRowView(
					activity, this);
			tableView.setHeader(header);
		}

		// Data rows are numbered from 1 and tagged with that number, and each row's saleInfo is
		// merged into a fresh total item; three items give rows tagged 1, 2 and 3, followed by one
		// total row.
		CustomerSaleDetailItem total = new CustomerSaleDetailItem();
		int pos = 1;
		for (CustomerSaleDetailItem sale : reportData.items) {
			StaffSaleDetailRowView row = new StaffSaleDetailRowView(activity,
					this);
			row.setClickable(true);
			row.setOnClickListener(this);
			row.setTag(pos);
			row.bindRow(pos, sale);
			pos++;
			tableView.addRow(row);

			total.saleInfo.merge(sale.saleInfo);
		}
		// so hang > 0
		if (reportData.items.size() > 0) {
			// total row
			total.saleInfo.finish();

			// finish is called on the total once, after every merge, and the total row is added
			// only when there is at least one data row, so an empty report shows just the header.
			StaffSaleDetailRowView row = new StaffSaleDetailRowView(activity,
					this);
			row.bindTotalRow(total);
			row.setClickable(true);
			row.setOnClickListener(this);
			tableView.addRow(row);
		}
	}

	/**
	 * request bao cao
	 */
	private void requestReportDetail() {
		// The report detail request 269 carries an empty bundle and reports back to this fragment.
		ThreadState action = new ThreadState();
		action.requestCode = 269;
		action.data = new Bundle();
		action.listener = this;
		SaleActionHandler.getInstance().navigate(action);
	}

	/**
	 * Khoi tao fragment
	 */
	public static StaffSaleDetailFragment newInstance(Bundle bundle) {
		StaffSaleDetailFragment instance = new StaffSaleDetailFragment();

		instance.setArguments(bundle);

		return instance;
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		// Only request 314 is handled here. Its response redraws the table from whatever
		// reportData currently holds; every other code goes to the base class. Dialogs are
		// dismissed in both cases, which ends the progress shown by loadData.
		if (response.getRequest().requestCode != 314) {
			super.handleResponse(response);
		} else {
			refreshTable();
		}
		activity.dismissAllDialogs();
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		if (response.getRequest().requestCode != 314) {
			super.handleResponseData(response);
		} else {
			// The response data is cast to CustomerSaleDetailList and replaces the previous list
			// before the redraw.
			reportData = (CustomerSaleDetailList) response.getData();
			refreshTable();
		}
		activity.dismissAllDialogs();
	}

	@Override
	protected void onBroadcastReceived(int messageId, Bundle data) {
		// Message 169 triggers a reload only while the fragment is visible; other messages fall
		// through to BaseFragment.
		switch (messageId) {
			case 169:
				// Reload data
				if (isVisible()) loadData();
				break;

			default:
				super.onBroadcastReceived(messageId, data);
				break;
		}
	}

	@Override
	public void onItemAction(int itemId, View view, Object data) {
		ThreadState action = new ThreadState();
		// The labels resolve to 2, 3 and 4 (viewButtonId + 2), and any other id does nothing. Each
		// case builds its own request with an empty bundle and this fragment as listener.
		switch (itemId) {
			case viewButtonId:
				requestReportDetail();
				break;

			case exportButtonId:
				action.requestCode = 301;
				action.listener = this;
				action.data = new Bundle();
				SaleActionHandler.getInstance().navigate(action);
				break;

			case viewButtonId + 2:
				action.requestCode = 268;
				action.data = new Bundle();
				action.listener = this;
				SaleActionHandler.getInstance().navigate(action);
				break;
		}
	}

	@Override
	public void onRowAction(int actionId, View view, Object data) {
	}

	@Override
	public void onRowClick(View view, Object data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// firstLoad is set to true just before it is tested, so onCreateView calls loadData for
		// fresh data each time it runs.
		firstLoad = true;

		View baseView = inflater.inflate(R.layout.layout_report_staff_detail_view, null);
		View view = super.onCreateView(inflater, (ViewGroup) baseView, savedInstanceState);
		// Access configuration for this screen is loaded before the table and its listener are set
		// up.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THONGKECHUNG_CHITIETTIENDONGAY);
		hideHeader();

		activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_REPORT_STAFF_SALE_DETAIL));

		tableView = (DMSTableView) view.findViewById(R.id.tbReportList);
		tableView.setListener(this);

		if (firstLoad) {
			// Request Data
			loadData();
		} else {
			refreshTable();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!needsReload) {
			refreshTable();
			needsReload = true;
		}
	}

	/**
	 * Opens customer detail through request 38, with the customer id under the key cusID.
	 */
	public void openCustomerDetail(String cusID) {
		ThreadState action = new ThreadState();
		action.listener = this;

		Bundle params = new Bundle();
		params.putString("cusID", cusID);

		action.data = params;
		action.requestCode = 38;
		ActionNavigator.getInstance().navigate(action);
	}


	public void loadData() {
		activity.showProgress(StringUtils.getString(R.string.loading));

		Bundle data = new Bundle();
		// Staff and shop ids come from the current session and are sent as strings; the reply
		// comes back as request 314 in handleResponse and handleResponseData.
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getSession().getStaffInfo().getStaffId()));
		data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getSession().getStaffInfo().getShopId()));
		sendRequest(data, 314, ActionNavigator.getInstance());
	}

	@Override
	public void onClick(View v) {

	}
}
