/*
 * Shows the daily progress report as a table of plan, done, approved and remaining figures for
 * quantity and, when prices are shown, sales amount, followed by a totals row. On first creation
 * it requests the shop list (request 442), and the reply fills the shop spinner. A new spinner
 * selection stores shopId and requests the report (request 122) with the table's current sort
 * state, and that reply rebuilds the table. shopData, progressData, selectedShopPos and firstLoad
 * outlive the view, so a recreated view refills the spinner and table from them instead of
 * requesting again. Menu items and row actions open related screens through ScreenNavigator.
 */
package com.jalrolix.dmscore.report.progress;

import com.jalrolix.dmscore.global.ScreenCode;

import com.jalrolix.dmscore.util.AccessCodes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ProgressData;
import com.jalrolix.dmscore.model.report.ProgramStaffData;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

import app.imageutil.Logger;

/**
 *  Bao cao tien do theo ngay
 *
 */
public class ProgressDateReportFragment extends BaseFragment implements  ItemClickListener,
		OnClickListener, RowListener, OnItemSelectedListener, ColumnSortController.SortListener {
	private DMSTableView tableView;
	private Spinner shopSpinner;

	private static final int MENU_REPORT_DATE = 1;
	private static final int MENU_REPORT_MONTH = 2;
	private static final int MENU_MHTT = 3;
	private static final int MENU_CTTB = 4;
	private static final int MENU_PSDS = 5;

	public static final int VIEW_MODE_SHOP = 6;
	public static final int VIEW_MODE_STAFF = 7;
	private static final int MENU_CAT_AMOUNT = 9;
	private static final int MENU_CAT_QUANTITY = 10;

	private ProgressData progressData;
	private ProgramStaffData shopData;

	/**
	 * Stays true until a shop request is sent or the user leaves through a menu item that clears
	 * it; onCreateView reads it to choose between loading the shop list and redrawing from
	 * retained data.
	 */
	private boolean firstLoad = true;
	/**
	 * -1 means no shop has been chosen yet, so fillShopSpinner selects position 0; onItemSelected
	 * treats any position that differs from this value as a new choice.
	 */
	private int selectedShopPos = -1;
	/**
	 * Sent with each report request and passed on to the screens opened from rows; it stays empty
	 * until a shop is selected.
	 */
	private String shopId = "";
	/**
	 * Fill du lieu cho pd chon don vi
	 */
	private void fillShopSpinner() {
		// Does nothing until the 442 reply has filled shopData. The labels line up index for index
		// with shopData.shops, so a spinner position can be used directly as a shops index in
		// onItemSelected.
		if (shopData != null && shopData.shops != null) {
			String[] shopNameList = new String[shopData.shops.size()];
			int i = 0;
			for (ShopTable shop : shopData.shops) {
				// The label is "code - name" when both are present, otherwise whichever one is
				// present, and otherwise empty text; for example, a shop with code "S01" and a
				// blank name shows "S01".
				if (!StringUtils.isEmpty(shop.shopCode)
						&& !StringUtils.isEmpty(shop.shopName)) {
					shopNameList[i] = shop.shopCode + " - " + shop.shopName;
				} else if (StringUtils.isEmpty(shop.shopCode)
						&& !StringUtils.isEmpty(shop.shopName)) {
					shopNameList[i] = shop.shopName;
				} else if (!StringUtils.isEmpty(shop.shopCode)
						&& StringUtils.isEmpty(shop.shopName)) {
					shopNameList[i] = shop.shopCode;
				} else {
					shopNameList[i] = "";
				}
				i++;
			}
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, shopNameList);
			shopSpinner.setAdapter(adapter);
			// If the spinner reports a restored position, onItemSelected finds it equal to
			// selectedShopPos and sends no request. With -1, position 0 is chosen, and because -1
			// differs from 0 a report request follows.
			if (selectedShopPos < 0) {
				shopSpinner.setSelection(0);
			} else {
				shopSpinner.setSelection(selectedShopPos);
			}
		}
	}

	/**
	 * Dung control DMSTableView dung header, va row, add tung row vao
	 * control
	 */
	private void buildTable() {
		// Old rows and headers are cleared first so that repeated calls after a sort or a shop
		// change don't stack tables.
		tableView.clearAll();
		buildHeaders();

		// ProgressDateItem is an inner class, so a throwaway ProgressData instance is needed just
		// to create the totals holder.
		ProgressData.ProgressDateItem total = new ProgressData().new ProgressDateItem();
		// A null report, such as after a shop change has cleared it, counts as zero rows; the
		// totals row is still added and keeps the holder's initial values.
		int count = progressData != null ? progressData.items.size() : 0;
		if (count > 0) {
			for (ProgressData.ProgressDateItem item : progressData.items) {
				ProgressDateReportRow row = new ProgressDateReportRow(activity,
						this, 0);

				row.bindItem(item);
				tableView.addRow(row);

				total.amountPlan += item.amountPlan;
				total.amountDone += item.amountDone;
				total.amountApproved += item.amountApproved;
				total.amountRemain += item.amountRemain;

				// Plan and remaining quantities are held as text. Each step parses the running
				// total and the item's value with StringUtils.parseNumber and stores the sum back
				// as a string, while done and approved quantities are added directly.
				total.quantityPlan = String.valueOf(StringUtils.parseNumber(total.quantityPlan)
						+ StringUtils.parseNumber(item.quantityPlan));
				total.quantityDone += item.quantityDone;
				total.quantityApproved += item.quantityApproved;
				total.quantityRemain = String.valueOf(StringUtils.parseNumber(total.quantityRemain)
						+ StringUtils.parseNumber(item.quantityRemain));

			}
			// The percentages come from the summed figures, not from adding up the rows'
			// percentages, and they are only set when there is at least one row.
			total.amountProgress = StringUtils.calcPercent(total.amountPlan, total.amountDone);
			total.quantityProgress = StringUtils.calcPercent(StringUtils.parseNumber(total.quantityPlan), total.quantityDone);

		}
		ProgressDateReportRow rowTotal = new ProgressDateReportRow(activity, this, 0);
		rowTotal.bindTotal(total);
		tableView.addRow(rowTotal);

		// Ends the loading indicator started by requestProgressReport; this line is also reached
		// when onCreateView redraws from retained data.
		activity.hideLoading();
	}

	/**
	 * Get danh sasch don vi
	 */
	private void requestShopReport() {
		activity.showLoading();
		// Cleared before the reply arrives, so a view recreated while waiting takes the redraw
		// path instead of sending another shop request.
		firstLoad = false;

		Bundle bundle = new Bundle();
		// The shop list is keyed by the logged-in staff member's own shop; handleResponseData
		// matches the reply by code 442.
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
		this.sendRequest(bundle, 442, ScreenNavigator.getInstance());
	}

	public static ProgressDateReportFragment newInstance(Bundle data) {
		ProgressDateReportFragment f = new ProgressDateReportFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Lay du lieu cho man hinh bao cao tien do trong ngay
	 */
	private void requestProgressReport() {
		activity.showLoading();

		// handleResponseData matches code 122, stores the reply in progressData and rebuilds the
		// table. staffTypePreSalesVanSales is always sent as "1".
		Bundle params = new Bundle();
		params.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaff().getStaffOwnerId()));
		params.putString("shopId", shopId);
		params.putString("staffTypePreSalesVanSales",
				String.valueOf(1));
		params.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
		// Sending the table's sort state lets the reply come back already ordered; onSort depends
		// on this, since it only re-requests.
		params.putSerializable("sortData", this.tableView.getSortState());
		sendRequest(params, 122,
				ScreenNavigator.getInstance());
	}

	/**
	 * Tao header cho table
	 */
	private void buildHeaders() {

		ArrayList<String> listHeader = new ArrayList<String>();
		// The first two columns identify the row by route, staff or NPP for sysSaleRoute 2, 1 or
		// 3; any other value adds no identity columns.
		int role = GlobalInfo.getInstance().getSysSaleRoute();
		if(role == 2){
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_CODE));
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_NAME));
		} else if(role == 1){
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_CODE));
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_NAME));
		} else if (role == 3){
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NPP_CODE));
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NPP));
		}
		listHeader.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		listHeader.add(StringUtils.getString(R.string.TEXT_KH));
		listHeader.add(StringUtils.getString(R.string.TEXT_ACTION));
		listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
		listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
		listHeader.add(StringUtils.getString(R.string.TEXT_PERCENT));
		// The six sales columns mirror the six quantity columns and appear only when prices are
		// shown, so with an identity pair the table has 8 or 14 headers.
		if(GlobalInfo.getInstance().isShowPrice()){
			listHeader.add(StringUtils.toUpperCase(StringUtils.getString(R.string.TEXT_SALES_)));
			listHeader.add(StringUtils.getString(R.string.TEXT_KH));
			listHeader.add(StringUtils.getString(R.string.TEXT_ACTION));
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
			listHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
			listHeader.add(StringUtils.getString(R.string.TEXT_PERCENT));
		}
		bindTableWithList(tableView, new ProgressDateReportRow(activity, this, 0), listHeader);
	}

	/**
	 * Tao menu item of OBJ
	 */
	private void setupMenuItems() {
		// Each item is registered under this screen's access code and carries its own access code;
		// the ids are the ones onItemAction switches on. onResume calls this, so the items are
		// added again on every resume.
		onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY, new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT,
						R.drawable.icon_categories, MENU_CAT_AMOUNT, AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_CAT_QUANTITY,
						R.drawable.icon_categories, MENU_CAT_QUANTITY, AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS,
						R.drawable.icon_order, MENU_PSDS,
						AccessCodes.ScreenCode.GSNPP_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
						R.drawable.icon_reminders, MENU_CTTB,
						AccessCodes.ScreenCode.GSNPP_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_MHTT,
						R.drawable.icon_list_star, MENU_MHTT,
						AccessCodes.ScreenCode.GSNPP_BAOCAOCTTT),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
						R.drawable.icon_accumulated, MENU_REPORT_MONTH,
						AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,
						R.drawable.icon_calendar, MENU_REPORT_DATE,
						AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY));
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		activity.hideLoading();
	}



	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState ts = event.getState();
		switch (ts.requestCode) {
			case 122:
				// The cast assumes that request 122 always replies with ProgressData.
				progressData = (ProgressData) event.getData();
				buildTable();

				logWaitTimeEvent(ScreenCode.GSNPP_BAOCAOTIENDONGAY, ts);
				break;
			case 442:
				ProgramStaffData report = (ProgramStaffData) event.getData();

				// A null shop reply keeps any previous shopData and spinner contents.
				if(report!=null) {
					shopData = report;
					fillShopSpinner();
				}
				break;
			default:
				super.handleResponseData(event);
				break;

		}
		// Hides the loading indicator for every request code, including 442, which never reaches
		// buildTable.
		activity.hideLoading();
	}

	// =========================================================================
	// EVENT
	// =========================================================================
	@Override
	protected void onBroadcastReceived(int broadcastId, Bundle bundle) {
		switch (broadcastId) {
			// Reloads only while the fragment is visible. Resetting selectedShopPos to -1 makes
			// the refilled spinner's first selection count as a change, which requests a fresh
			// report with the sort reset.
			case 169:
				if (isVisible()) {
					selectedShopPos = -1;
					shopData = null;
					tableView.resetSort();
					requestShopReport();
				}
				break;
			default:
				super.onBroadcastReceived(broadcastId, bundle);
				break;
		}
	}

	@Override
	public void onItemAction(int id, View data, Object item) {
		switch (id) {
			case MENU_REPORT_MONTH:
				// With firstLoad false, returning to this fragment redraws from retained data
				// instead of reloading the shop list.
				firstLoad = false;
				switchFragment(null, 111, ScreenNavigator.getInstance());
				break;
			case MENU_MHTT:
				firstLoad = false;
				switchFragment(null, 123, ScreenNavigator.getInstance());
				break;
			case MENU_CTTB:
				firstLoad = false;
				switchFragment(null, 119, ScreenNavigator.getInstance());
				break;
			case MENU_PSDS:
				firstLoad = false;
				switchFragment(null, 118, ScreenNavigator.getInstance());
				break;
			case MENU_CAT_QUANTITY:
				switchFragment(null, 458, ScreenNavigator.getInstance());
				break;
			case MENU_CAT_AMOUNT:
				firstLoad = false;
				switchFragment(null, 317, ScreenNavigator.getInstance());
				break;
			// MENU_REPORT_DATE, the entry for this screen itself, lands here and does nothing.
			default:
				break;
		}
	}

	@Override
	public void onRowClick(View control, Object data) {
	}

	@Override
	public void onRowAction(int learnId, View control, Object data) {
		switch (learnId) {
			case 446:
				// staffId is put as a long here, whereas action 445 puts it as a String. The
				// minimum score comes from the loaded progressData.
				ProgressData.ProgressDateItem item = (ProgressData.ProgressDateItem) data;
				Bundle extras = new Bundle();
				extras.putString("staffCode", item.staffCode);
				extras.putLong("staffId",item.staffId );
				extras.putString("staff_phone", item.staffPhone);
				extras.putString("staffName", item.staffName);
				extras.putString("shopId", shopId);
				extras.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
				extras.putDouble("minScoreNotification", progressData.minScore);
				extras.putString("FROM", ProgressDateReportFragment.class.getName());
				switchFragment(extras, 274, ScreenNavigator.getInstance());
				break;
			case 445:
				item = (ProgressData.ProgressDateItem) data;
				extras = new Bundle();
				extras.putString("staffCode", item.staffCode);
				extras.putString("staffId", String.valueOf(item.staffId));
				extras.putString("staff_phone", item.staffPhone);
				extras.putString("staffName", item.staffName);
				extras.putString("shopId", shopId);
				extras.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
				switchFragment(extras, 140, ScreenNavigator.getInstance());
				break;
			default:
				break;
		}
	}

	/**
	 * Sap xep Management
	 *
	 * @param view
	 */
	@Override
	public void onSort(DMSTableView view, SortState state) {
		// The state argument is not read; requestProgressReport takes the sort state from
		// tableView.
		requestProgressReport();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle data) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_report_progress_date, container,
				false);

		View vRoot = super.onCreateView(inflater, v, data);

		hideHeader();
		// The title is the report title, a space, and today's date in the display date format.
		String title = StringUtils.getString(R.string.TEXT_TITLE_REPORT_PROGRESS_DATE)
				+ " "
				+ DateUtils.getDisplayDateFormat().format(
				new Date());
		activity.setTitle(title);

		tableView = (DMSTableView) v.findViewById(R.id.tbCusList);
		tableView.setListener(this);

		// Staff type 2 loads the GSNPP access configuration and any other type loads TBHV; the
		// shop spinner and its label are then set up under the matching unit action code.
		if(GlobalInfo.getInstance().getProfile().getStaff().getStaffType() == 2){
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY);
			shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop, AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_DONVI);
			ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
			ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_DONVI);
		}else{
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY);
			shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop, AccessCodes.ActionCode.TBHV_BAOCAO_TIENDONGAY_DONVI);
			ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
			ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, AccessCodes.ActionCode.TBHV_BAOCAO_TIENDONGAY_DONVI);
		}

		if (firstLoad) {
			requestShopReport();
		} else {
			fillShopSpinner();
			buildTable();
		}

		return vRoot;
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int pos,
							   long id) {
		// Acts only on a real position change of the shop spinner, so restoring the saved position
		// during recreation sends no request.
		if (spinner == shopSpinner && selectedShopPos != shopSpinner.getSelectedItemPosition()) {
			selectedShopPos = shopSpinner.getSelectedItemPosition();
			// Clearing progressData first means that a redraw before the reply arrives shows only
			// an empty totals row.
			progressData = null;
			// If shopData is null or the position is outside shops, the exception is only logged
			// and no report request is sent, although selectedShopPos has already moved.
			try {
				shopId = String.valueOf(shopData.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
				requestProgressReport();
			} catch (Exception e) {
				Logger.logThrowable(e);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar and its items are set up again on every resume.
		setMenuBar(this);
		setupMenuItems();
	}
}
