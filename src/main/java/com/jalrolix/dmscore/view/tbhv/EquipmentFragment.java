/*
 * Shows the signed-in user's distributors in a table, each with its customer and failed counts,
 * and lets the user open one distributor's detail screen. onCreateView builds the table and, on
 * the first creation, dispatches request 228 for the user's shop through TbhvActionHandler.
 * handleResponseData keeps the returned EquipmentList and builds one clickable row per item,
 * followed by a summary row with the totals. Tapping a row's code cell calls onItemAction, which
 * clears needsInitialLoad and navigates to the shop detail screen. On a later resume the rows are
 * rebuilt from the kept list instead of being fetched again.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TableRow;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.EquipmentList;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.supervisor.equipment.EquipmentSummaryRow;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class EquipmentFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener, RowListener {
	/**
	 * Each EquipmentRow is given this action code and sends it back when its code cell is tapped;
	 * onItemAction matches it.
	 */
	private static final int ACTION_SHOP_DETAIL = 1;

	private TBHVActivity tbhvActivity;
	private VinamilkTableView tableView;
	private EquipmentList equipmentList;

	/**
	 * Starts true, so the first onCreateView fetches the list. onItemAction sets it false before
	 * leaving for shop detail; after that, onCreateView skips the fetch and onResume redraws from
	 * the stored equipmentList.
	 */
	private boolean needsInitialLoad = true;

	/**
	 * The widths line up by index with columnTitles: code, name, customer count and failed count,
	 * the same order in which EquipmentRow fills its cells. The titles are looked up once, when
	 * the class is initialized.
	 */
	protected static final int[] columnWidths = { 150, 495, 150, 150};
	protected static final String[] columnTitles = {
			StringUtils.getString(R.string.TEXT_LABLE_NPP_CODE),
			StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NPP),
			StringUtils.getString(R.string.TEXT_NUM_CUSTOMER),
			StringUtils.getString(R.string.TEXT_NO_OK) };

	private void showEquipmentRows() {
		List<TableRow> rows = new ArrayList<>();

		// Totals for the summary row. For two items with customerCount 5 and 7 and failedCount 1
		// and 2, the summary shows 12 and 3.
		int approvedCount = 0, unmetCount = 0;
		for (int i=0, numApproved=equipmentList.items.size() ;i<numApproved;i++) {
			EquipmentList.EquipmentItem item = equipmentList.items.get(i);
			// Every row gets ACTION_SHOP_DETAIL as its position, which is what onItemAction
			// switches on.
			EquipmentRow row = new EquipmentRow(tbhvActivity, ACTION_SHOP_DETAIL);
			row.setClickable(true);
			// The tag is the item's index in equipmentList.items.
			row.setTag(i);
			row.bindItem(item);
			row.setRowListener(this);

			approvedCount += item.customerCount;
			unmetCount += item.failedCount;
			rows.add(row);
		}
		// The summary row is always appended after the item rows. With an empty list the table
		// still gets this one row, with both totals at 0.
		EquipmentSummaryRow sumRow = new EquipmentSummaryRow(tbhvActivity);
		(sumRow).setCounts(approvedCount, unmetCount);
		rows.add(sumRow);

		tableView.setRows(rows);
		// Closes the dialog opened by loadEquipmentList. This runs both after a 228 response and
		// on the onResume redraw.
		tbhvActivity.closeProgressDialog();
	}

	private void loadEquipmentList() {
		tbhvActivity.showProgressDialog(StringUtils.getString(R.string.loading));
		// request thông tin
		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		// The shop id is sent as a string under parentShopId. The reply comes back through
		// handleResponseData with request code 228.
		bundle.putString("parentShopId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId()));
		state.data = bundle;
		state.requestCode = 228;
		state.listener = this;

		TbhvActionHandler.getInstance().dispatch(state);
	}

	public static EquipmentFragment newInstance(Bundle data) {
		EquipmentFragment f = new EquipmentFragment();
		f.setArguments(data);
		return f;
	}

	private void openShopDetail(EquipmentList.EquipmentItem item) {
		ThreadState state = new ThreadState();
		state.listener = this;
		Bundle b = new Bundle();
		b.putString("shopId", item.shopId);
		b.putString("shop_code", item.shopCode);
		b.putString("shop_name", item.shopName);
		// Example: customerCount 12 with failedCount 12 sends isViewAll false, while 12 with 3
		// sends true.
		b.putBoolean("isViewAll", item.customerCount != item.failedCount);
		state.data = b;
		state.requestCode = 231;
		// Uses navigate rather than dispatch, with request code 231, to move to the detail screen.
		TbhvActionHandler.getInstance().navigate(state);
	}

	private void setupTable(View v) {
		tableView = (VinamilkTableView) v.findViewById(R.id.tbEquipment);

		tableView.getHeader().addStyledTextColumns(
				columnWidths,
				columnTitles,
				ColorUtils.getColor(R.color.BLACK),
				ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		tableView.setEventListener(this);
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		super.handleResponse(response);
		// Closes the progress dialog for every response that reaches this handler, after the base
		// class has handled it.
		tbhvActivity.closeProgressDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState state = response.getState();
		// Only request 228 is handled here; any other request code is passed to the base class.
		if (state.requestCode == 228) {
			equipmentList = (EquipmentList) response.getData();

			showEquipmentRows();
		} else {
			super.handleResponseData(response);
		}

	}

	@Override
	protected void onBroadcastReceived(int event, Bundle data) {
		switch (event) {
			// The list is reloaded on this broadcast only while the fragment is visible.
			case 169: {
				if (isVisible())
					loadEquipmentList();
				break;
			}
			default: {
				super.onBroadcastReceived(event, data);
				break;
			}
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
			case ACTION_SHOP_DETAIL: {
				needsInitialLoad = false;
				openShopDetail((EquipmentList.EquipmentItem)data);
				break;
			}
		}
	}

	@Override
	public void onRowClick(View view, Object data) {

	}

	@Override
	public void onRowAction(int action, View view, Object data) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a TBHVActivity, the cast error is only logged and tbhvActivity is
			// not set.
			tbhvActivity = (TBHVActivity) activity;
		} catch (Exception e) {
			DebugLog.error("", CrashHandler.getStackTraceText(e));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The regional head's equipment layout: its tbEquipment is the VinamilkTableView setupTable
		// casts (the supervisor's layout_manager_equipment holds a DMSTableView).
		View view = super.onCreateView(
				inflater,
				(ViewGroup) inflater.inflate(
						R.layout.layout_tbhv_manager_equipment_detail, container, false),
				savedInstanceState);
		hideHeader();
		tbhvActivity.setTitleName(StringUtils.getString(R.string.TITLE_TBHV_MANAGER_EQUIPMENT));
		setupTable(view);

		// Skipped when the view is recreated after a visit to shop detail, so the earlier data is
		// kept.
		if (needsInitialLoad) {
			loadEquipmentList();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Runs before super.onResume and uses the equipmentList filled by an earlier 228 response.
		if (!needsInitialLoad) {
			showEquipmentRows();
		}
		super.onResume();
	}
}
