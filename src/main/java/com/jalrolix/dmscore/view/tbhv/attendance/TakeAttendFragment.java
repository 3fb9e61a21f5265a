/*
 * Shows one day's attendance table for a shop and staff pair. onCreate takes shopId, staffId and
 * staffType from the arguments, falling back to the login's staff info for empty or zero values.
 * The first onCreateView sends request 438 and sets dataLoaded; later view creations redraw the
 * stored report through populateTable instead. handleResponseData stores the reply and rebuilds
 * the table. A click on a row's distributor cell arrives as row action 477 and opens screen 476 or
 * 439, depending on a remote value keyed by the row's shop id.
 */
package com.jalrolix.dmscore.view.tbhv.attendance;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ShopStaffList;
import com.jalrolix.dmscore.model.report.TakeAttendReport;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class TakeAttendFragment extends BaseFragment implements RowListener,
		ItemClickListener {
	/**
	 * Menu ids used both in setupMenu and in the onItemAction switch.
	 */
	private static final int MENU_MONITORING = 0;
	private static final int MENU_VIEW_POSITION = 1;
	private static final int MENU_TIMEKEEPING = 2;
	private static final int MENU_ON_ROUTE = 3;
	private DMSTableView tableView;
	TakeAttendReport report;
	/**
	 * These defaults stay in place only when the fragment has no arguments; otherwise onCreate
	 * replaces empty values with the login's values.
	 */
	String shopId = "";
	String staffId = "";
	int staffType = 0;
	/**
	 * Set once the first request is sent, so later view creations skip the request. onCreateView
	 * runs before onResume, so from the first view creation on, each resume builds the menu.
	 */
	boolean dataLoaded = false;

	ArrayList<String> headers = new ArrayList<String>();

	public static TakeAttendFragment newInstance(Bundle data) {
		TakeAttendFragment f = new TakeAttendFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * The loading dialog opened here is closed in handleResponse or handleResponseData. The reply
	 * is recognised there by request code 438.
	 */
	private void loadAttendance(String staffId, String shopId, int staffType) {
		Bundle data = new Bundle();
		activity.showLoading();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		data.putInt("staffTypePreSalesVanSales", staffType);
		sendRequest(data, 438, TbhvActionHandler.getInstance());
	}

	private void setupMenu() {
		setMenuBar(this);

		// The first argument is this screen's own access code, TBHV_CHAMCONG, followed by the four
		// menu entries.
		onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_CHAMCONG,
				new MenuItem(R.string.TEXT_MENU_ON_ROUTE,
						R.drawable.icon_task, MENU_ON_ROUTE,
						AccessCodes.ScreenCode.TBHV_DITUYEN),
				new MenuItem(R.string.TEXT_MENU_TIMEKEEPING,
						R.drawable.icon_clock, MENU_TIMEKEEPING,
						AccessCodes.ScreenCode.TBHV_CHAMCONG),
				new MenuItem(R.string.TEXT_MENU_VIEW_POSITION,
						R.drawable.icon_map, MENU_VIEW_POSITION,
						AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP),
				new MenuItem(R.string.TEXT_MENU_MONITORING,
						R.drawable.menu_customer_icon, MENU_MONITORING,
						AccessCodes.ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN));


	}

	private void populateTable() {
		// The header list is cleared first so every call starts with the same three titles.
		headers.clear();
		headers.add(StringUtils.getString(R.string.TEXT_STT));
		headers.add(StringUtils.getString(R.string.TEXT_UNIT));
		headers.add(StringUtils.getString(R.string.TEXT_STAFF));
		// The header uses a TakeAttendRow that is never bound, so it carries only the titles given
		// to resetWithHeader.
		TakeAttendRow headerRow = new TakeAttendRow(activity, this);
		tableView.resetWithHeader(headerRow, headers);
		tableView.clearRows();
		// A null report, null items or an empty list all end in the empty view. Otherwise rows are
		// numbered from 1 in report order.
		if (report != null && report.items != null && report.items.size() > 0) {
			int index = 1;
			for (TakeAttendReport.Item item : report.items) {
				TakeAttendRow row = new TakeAttendRow(activity, this);
				row.bind(index, item);
				tableView.addRow(row);
				index++;
			}
		} else {
			tableView.showEmptyView();
		}

	}

	public void updateTitle() {
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(StringUtils.getString(R.string.TITLE_VIEW_TBHV_TAKE_ATTEND_OF_DAY_VIEW) + " ",ColorUtils.getColor(R.color.WHITE), Typeface.NORMAL);
		// The title ends with the device's current date in bold, taken at the moment this runs.
		builder.append(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.WHITE),Typeface.BOLD);
		hideHeader();
		activity.showTitle(builder);
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		activity.dismissAllDialogs();
		super.handleResponse(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			shopId = data.getString("shopId");
			if (StringUtils.isEmpty(shopId)) {
				shopId = GlobalInfo.getInstance().getLoginInfo().getStaffInfo()
						.getShopId();
			}

			staffId = data.getString("staffId");
			if (StringUtils.isEmpty(staffId)) {
				staffId = String.valueOf(GlobalInfo.getInstance()
						.getLoginInfo().getStaffInfo().getStaffId());
			}

			// The default of 0 means a missing key and an explicit 0 both fall back to the login's
			// staff type.
			staffType = data.getInt("staffTypePreSalesVanSales", 0);
			if (staffType == 0) {
				staffType = GlobalInfo.getInstance().getLoginInfo().getStaffInfo().getStaffType();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_report_take_attend_of_day_view, container,
				false);
		// The table is looked up in the inflated layout before the base class wraps it.
		tableView = (DMSTableView) v.findViewById(R.id.tbList);
		View mainView = super.onCreateView(inflater, v, savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_CHAMCONG);
		updateTitle();
		if (!dataLoaded) {
			loadAttendance(staffId, shopId, staffType);
			dataLoaded = true;
		} else {
			populateTable();
		}
		return mainView;
	}

	@Override
	public void onItemAction(int id, View item, Object userData) {
		switch (id) {
		case MENU_VIEW_POSITION:
			switchFragment(null, 262, TbhvActionHandler.getInstance());
			break;
		case MENU_ON_ROUTE:
			switchFragment(null, 473, TbhvActionHandler.getInstance());
			break;
		case MENU_MONITORING:
			switchFragment(null, 185,
					TbhvActionHandler.getInstance());
			break;
		// This entry points at the current screen, so selecting it does nothing.
		case MENU_TIMEKEEPING:
			break;
		default:
			super.onItemAction(id, item, userData);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int broadcastCode, Bundle b) {
		if (broadcastCode == 169) {
			if (isVisible()) {
				// The report is cleared before reloading, so a reply that arrives with no data
				// leaves the table on the empty view.
				report = null;
				loadAttendance(staffId, shopId, staffType);
			}
		} else {
			super.onBroadcastReceived(broadcastCode, b);
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getState();
		int code = state.requestCode;
		// Dialogs are closed for every request code, before the code is checked.
		activity.dismissAllDialogs();
		if (code == 438) {
			report = (TakeAttendReport) event.getData();
			populateTable();
		} else {
			super.handleResponseData(event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dataLoaded) {
			setupMenu();
		}
	}

	@Override
	public void onRowClick(View item, Object userData) {

	}

	@Override
	public void onRowAction(int event, View item, Object userData) {
		// Action 477 comes from a TakeAttendRow distributor-cell click, with that row's bound item
		// as userData.
		if (event == 477) {
			TakeAttendReport.Item selectedItem = (TakeAttendReport.Item) userData;
			Bundle data = new Bundle();
			try {
				// The remote value is looked up by the selected shop id as a string. An empty
				// value opens the single-staff screen 476; any other value opens screen 439 with
				// the whole staff list.
				String typeStaff = ViewAccessController.getInstance().getRemoteValue(String.valueOf(selectedItem.shopId));
				if (StringUtils.isEmpty(typeStaff)) {
					data.putString("shopId", String.valueOf(selectedItem.shopId));
					data.putString("staffId", String.valueOf(selectedItem.staffId));
					// The staff type is put here as a String, while onCreate reads this key with
					// getInt.
					data.putString("staffTypePreSalesVanSales", String.valueOf(selectedItem.staffType));
					switchFragment(data, 476, TbhvActionHandler.getInstance());
				} else {
					// build the staff list of the report without duplicate staff/shop pairs
					ShopStaffList staffList = new ShopStaffList();
					ShopStaffList.StaffShopItem staff;
					for (TakeAttendReport.Item object : report.items) {
						staff = new ShopStaffList().newItem();
						staff.staffId = object.staffId;
						staff.staffName = object.staffName;
						staff.supervisorName = object.supervisorName;
						staff.shopId = object.shopId;
						staff.distributorName = object.distributorName;
						staff.distributorCode = object.distributorCode;
						staff.supervisorCode = object.supervisorCode;
						staff.supervisorId = object.supervisorId;
						staff.staffType = object.staffType;
						boolean isExists = false;
						// If staffList.items is null, no staff is collected and an empty list is sent.
						if (staffList.items != null) {
							if (staffList.items.isEmpty()) {
								staffList.items.add(staff);
								continue;
							}
							// A pair counts as a duplicate when both staffId and shopId match by
							// ==. For example, two report items with staffId 5 and shopId 7 yield
							// one entry.
							for (int i = 0, size = staffList.items.size(); i < size; i++) {
								if (staffList.items.get(i).staffId == staff.staffId
										&& staffList.items.get(i).shopId == staff.shopId) {
									isExists = true;
									break;
								}
							}
							if (!isExists) {
								staffList.items.add(staff);
							}
						}
					}
					// The selected ids go out as ints here, unlike the String values used for
					// screen 476.
					data.putSerializable("listShopAndStaff", staffList);
					data.putInt("staffId", selectedItem.staffId);
					data.putInt("shopId", selectedItem.shopId);
					switchFragment(data, 439, TbhvActionHandler.getInstance());
				}
			} catch (Exception e) {
				DebugLog.errorWithThrowable("handleVinamilkTableRowEvent","fail", e);
			}
		}
	}

}
