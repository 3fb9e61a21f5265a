/*
 * Shows a supervisor the attendance of staff in a chosen shop as a table. On first creation it
 * requests the shop list (request 442) and fills the shop spinner from it. Each change of spinner
 * position requests one page of attendance records (request 468) for that shop, using the table's
 * sort state. The 468 reply is checked, its parameters become column headers, and its records are
 * merged so each staff member gets one row with an in-window check and an after-window check. The
 * shop list, attendance data, headers and selection are kept in fields, so a recreated view can
 * rebind without reloading.
 */
package com.jalrolix.dmscore.monitor;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ProgramStaffData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Man hinh diem danh NVBH
 *
 */
@SuppressLint("SimpleDateFormat")
public class SupervisorAttendanceFragment extends BaseFragment implements
		View.OnClickListener, ItemClickListener, RowListener, AdapterView.OnItemSelectedListener,
		ColumnSortController.SortListener {
	/**
	 * Menu action ids passed to onItemAction; they must match the ids given to the MenuItems
	 * built in onResume.
	 */
	private static final int MENU_MONITORING = 0;
	private static final int MENU_VIEW_POSITION = 1;
	private static final int MENU_TIMEKEEPING = 2;
	private static final int MENU_ON_ROUTE = 3;
	// table view layout
	private DMSTableView tableView;

	private Spinner shopSpinner;

	/**
	 * Last shop list reply. Its totals order matches the spinner positions, and onItemSelected
	 * uses that to look up the shop id.
	 */
	private ProgramStaffData shopListResult;
	
	/**
	 * True until requestShopList first runs. onCreateView reloads from the server only while it is
	 * true; otherwise it rebinds the cached fields.
	 */
	private boolean firstLoad = true;
	/**
	 * Merged rows of the last attendance reply. It is set to null when a new shop is picked and
	 * refilled on the next reply.
	 */
	AttendanceResponse attendanceData = new AttendanceResponse();
	/**
	 * Column titles rebuilt by each attendance reply and given to the header in bindTable. A full
	 * build gives six entries; the list stays empty when the reply is rejected.
	 */
	ArrayList<String> tableHeaders = new ArrayList<>();
	/**
	 * -1 means no shop has been picked yet, so the first real spinner selection counts as a
	 * change.
	 */
	private int selectedShopIndex = -1;
	/**
	 * Sent as the shopId argument of request 468; empty until a shop is chosen.
	 */
	private String selectedShopId = "";

	/**
	 * Builds one label per shop, using "code - name", whichever of the two is non-empty, or ""
	 * when both are empty. Does nothing while there is no shop list or totals is null.
	 */
	private void bindShopSpinner() {
		if (shopListResult != null && shopListResult.totals != null) {
			String array[] = new String[shopListResult.totals.size()];
			int i = 0;
			for (ShopTable shop : shopListResult.totals) {
				String result;
				if (!StringUtils.isEmpty(shop.shopCode) && !StringUtils.isEmpty(shop.shopName))
					result = shop.shopCode + " - " + shop.shopName;
				else if (StringUtils.isEmpty(shop.shopCode) && !StringUtils.isEmpty(shop.shopName))
					result = shop.shopName;
				else if (!StringUtils.isEmpty(shop.shopCode) && StringUtils.isEmpty(shop.shopName))
					result = shop.shopCode;
				else
					result = "";
				array[i] = result;
				i++;
			}
			final StringSpinnerAdapter adapterRpt = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, array);
			shopSpinner.setAdapter(adapterRpt);
			// Restores the remembered position when the view is rebuilt; before any choice this is
			// -1.
			shopSpinner.setSelection(selectedShopIndex);
		}
	}

	/**
	 * Replaces the table contents with the header row from tableHeaders, then one row per item, or
	 * the empty view when there are none. Each row gets this fragment as listener, so its actions
	 * reach onRowAction.
	 */
	private void bindTable(AttendanceResponse data) {
		SupervisorAttendanceRow headerRow = new SupervisorAttendanceRow(activity);
		tableView.resetWithHeader(headerRow, tableHeaders);

		// Row numbers continue across pages of 10: on page 3, startOrder is (3 - 1) * 10 = 20, so
		// the first row is numbered 21.
		int startOrder = (tableView.getPagingControl().getCurrentPage() - 1) * 10;
		int num = 1 + startOrder;
		if (data.items.size() > 0) {
			for (int i = 0, s = data.items.size(); i < s; i++) {
				SupervisorAttendanceRow row = new SupervisorAttendanceRow(activity);
				row.setListener(this);
				AttendanceItem staff = data.items.get(i);

				// The row number is also stored as the view tag.
				row.setTag(num);
				row.bind(num, staff);
				tableView.addRow(row);
				num++;
			}
		} else {
			tableView.showEmptyView();
		}
	}
	
	/**
	 * Shows the loading indicator and asks for the shop list of the logged-in user's shop under
	 * request 442; the reply arrives in handleResponseData. Clearing firstLoad here means later
	 * view creations rebind instead of reloading.
	 */
	private void requestShopList() {
		activity.showLoading();
		firstLoad = false;
		Bundle args = new Bundle();
		args.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		sendRequest(args, 442, ScreenNavigator.getInstance());
	}

	/**
	 * Mo man hinh
	 */
	public static SupervisorAttendanceFragment newInstance(Bundle argument) {
		SupervisorAttendanceFragment f = new SupervisorAttendanceFragment();
		f.setArguments(argument);
		return f;
	}

	/**
	 * Asks for the first 10 records (" limit 0,10") of the selected shop, with the logged-in staff
	 * id and the table's current sort state, under request 468.
	 */
	private void requestAttendance() {
		int from = 0;
		int to = 10;
		String limitClause = " limit " + from + "," + to;
		Bundle args = new Bundle();
		args.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
		args.putString("page", limitClause);
		args.putString("shopId",selectedShopId);
		args.putSerializable("sortData", tableView.getSortState());
		activity.showProgress(StringUtils.getString(R.string.loading));
		sendRequest(args, 468, ScreenNavigator.getInstance());
	}

	/**
	 * Handles replies without data. For request 468 with mode 11, the data is reset and a table
	 * with only the header and the empty view is shown. Other codes go to the base class.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		activity.hideLoading();
		ThreadState modelEvent = event.getThreadState();
		switch (modelEvent.requestCode) {
		case 468:
			if (modelEvent.mode == 11) {
				attendanceData = new AttendanceResponse();
				bindTable(attendanceData);
			}
			break;

		default:
			super.handleResponse(event);
			break;
		}
	}

	/**
	 * Routes data replies: 442 fills the shop spinner, 468 is checked and merged into
	 * attendanceData, and other codes go to the base class. The loading indicator is hidden after
	 * each of them.
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getThreadState().requestCode) {
		case 442: {
			ProgramStaffData data = (ProgramStaffData) event.getData();
			if (data != null) {
				shopListResult = data;
				bindShopSpinner();
			}
			break;
		}
		case 468: {
			// One page of at most 10 rows is asked for: the pager shows page 1 of the rows' pages.
			tableView.updatePaging(((AttendanceResponse) event.getData()).items.size(), 1);
			// Picking a new shop sets attendanceData to null, so it is recreated here before
			// reuse.
			if (attendanceData == null) {
				attendanceData = new AttendanceResponse();
			}
			// The same object is refilled, so old params, rows and headers are cleared first.
			attendanceData.params.clear();
			attendanceData.items.clear();
			tableHeaders.clear();
			AttendanceResponse data = (AttendanceResponse) event.getData();
			attendanceData.params.addAll(data.params);
			attendanceData.location = data.location;
			// A shop position with a non-positive latitude or longitude only raises a warning;
			// processing continues.
			if (attendanceData.location.latitude <= 0 || attendanceData.location.longitude <= 0)
				activity.showWarning(StringUtils.getString(R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_POSITION));

			// check that every attendance parameter is usable
			boolean occur = false;
			for (ShopParam item : attendanceData.params) {
				// Because && binds tighter than ||, a param is bad when its code is empty, or when
				// its name is empty and its code lacks CC_DISTANCE. A CC_DISTANCE param instead
				// needs a numeric, non-negative value. A negative value marks the error but the
				// loop goes on; an unparsable one marks it and stops the loop.
				if (StringUtils.isEmpty(item.code) || StringUtils.isEmpty(item.name)
						&& !item.code.contains("CC_DISTANCE")) {
					occur = true;
					break;
				} else if (item.code.contains("CC_DISTANCE")) {
					try {
						double d = Double.parseDouble(item.value);
						if (d < 0) {
							occur = true;
						}
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
						occur = true;
						break;
					}
				}
			}
			// With a bad param, the table is bound with empty headers and no rows, and an error
			// dialog is shown.
			if (occur) {
				bindTable(attendanceData);
				DialogUtils.showAlertDialog(this, activity,
						StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_ATTENDANCE),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), -1, null, false);
			} else {
				// Header building below reads params 0 and 1 and the merge reads param 2, so a
				// list with fewer than three entries must stop here.
				if (attendanceData.params.size() < 3) {
					bindTable(attendanceData);
					DialogUtils.showAlertDialog(this, activity,
							StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_ATTENDANCE),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), -1, null, false);
				} else {
					// Headers are row number, staff code, staff name, the check window, the
					// after-window column and a blank last column. In Vietnamese the window
					// columns show the values of params 0 and 1 directly, e.g. "08:00 - 08:30";
					// other languages use fixed resource texts.
					tableHeaders.add(StringUtils.getString(R.string.TEXT_STT));
					tableHeaders.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_CODE));
					tableHeaders.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_NAME));
					if ("vi".equalsIgnoreCase(GlobalInfo.getInstance().getCurrentLanguage().getCode())) {
						tableHeaders.add(
								attendanceData.params.get(0).value + " - " + attendanceData.params.get(1).value);
						tableHeaders
								.add(StringUtils.getString(R.string.TEXT_ATTENDANCE_AFTER)
										+ " " + attendanceData.params.get(1).value);
					} else {
						tableHeaders.add(StringUtils.getString(R.string.THOIGIAN_CHAMCONG_TU) + " - "
								+ StringUtils.getString(R.string.THOIGIAN_CHAMCONG_DEN));
						tableHeaders
								.add(StringUtils.getString(R.string.TEXT_ATTENDANCE_AFTER)
										+ " " + StringUtils.getString(R.string.THOIGIAN_CHAMCONG_DEN));
					}
					tableHeaders.add("");
					// merge records of the same staff into one row
					for (AttendanceItem item : data.items) {
						// flag stays true only when no earlier row in attendanceData has this
						// staffId. Rows are added only then, so each staffId appears at most once
						// there.
						boolean flag = true;
						for (AttendanceItem item_tmp : attendanceData.items) {

							if (item.staffId == item_tmp.staffId) {
								flag = false;

								// A later record with a time updates the existing row; a record
								// without a time leaves it unchanged.
								if (!StringUtils.isEmpty(item.time)) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
									Date timeItem = new Date();
									Date timeFrom = new Date();
									Date timeTo = new Date();
									// The window is built on the record's own day: the date part
									// of item.time is joined with the param 0 and param 1 times.
									// E.g. a record at 08:15 with params 08:00 and 08:30 gets
									// bounds of 08:00 and 08:30 that day, and 08:15 falls inside.
									String fromDate = item.time.split(" ")[0] + " "
											+ attendanceData.params.get(0).value;
									String toDate = item.time.split(" ")[0] + " " + attendanceData.params.get(1).value;
									// A failed parse is only logged; the Date objects then keep
									// the time they were created with.
									try {
										timeItem = sdf.parse(item.time);
										timeFrom = sdf.parse(fromDate);
										timeTo = sdf.parse(toDate);
									} catch (ParseException e) {
										DebugLog.warn("", CrashHandler.getStackTraceText(e));
									}

									if (timeItem.compareTo(timeFrom) >= 0 && timeItem.compareTo(timeTo) <= 0) {

										// Inside the window, the record replaces the stored check
										// when none is stored yet, or when the stored one has
										// outOfRange false and the new distance is smaller (&&
										// binds before ||). outOfRange is then recomputed from
										// param 2: true when param 2 is empty or the distance is
										// at most its value, false when the distance exceeds it.
										if (StringUtils.isEmpty(item_tmp.time)
												|| !item_tmp.outOfRange && item.distance < item_tmp.distance) {
											item_tmp.distance = item.distance;
											item_tmp.time = item.time;
											item_tmp.position.latitude = item.position.latitude;
											item_tmp.position.longitude = item.position.longitude;
											if (StringUtils.isEmpty(attendanceData.params.get(2).value)) {
												item_tmp.outOfRange = true;
											} else if (item_tmp.distance > Double
													.parseDouble(attendanceData.params.get(2).value)) {
												item_tmp.outOfRange = false;
											} else {
												item_tmp.outOfRange = true;
											}
										}
									} else if (timeItem.compareTo(timeTo) > 0) {
										// After the window, the after-check is filled once, by the
										// first qualifying record. The stored row must have
										// outOfRange false, param 2 must be set, and this record's
										// distance must be at most its value.
										if (!item_tmp.outOfRange && !StringUtils.isEmpty(attendanceData.params.get(2).value)
												&& item.distance <= Double.parseDouble(attendanceData.params.get(2).value)
												&& StringUtils.isEmpty(item_tmp.afterTime)) {
											item_tmp.afterTime = item.time;
											item_tmp.afterPosition.latitude = item.position.latitude;
											item_tmp.afterPosition.longitude = item.position.longitude;
											item_tmp.afterDistance = item.distance;
										}
									}
								}
							}
						}
						// First record for a staff member: its fields are normalized in place, and
						// the object itself becomes the row.
						if (flag) {
							// A missing time or a non-positive coordinate blanks the check, using
							// "" and -1 as empty markers. openTimekeeping treats an empty time as
							// no check.
							if (StringUtils.isEmpty(item.time) || item.position.latitude <= 0
									|| item.position.longitude <= 0) {
								item.time = "";
								item.position.latitude = -1.0;
								item.position.longitude = -1.0;
								item.distance = -1;
							} else {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Date timeItem = new Date();
								Date timeFrom = new Date();
								Date timeTo = new Date();
								String fromDate = item.time.split(" ")[0] + " " + attendanceData.params.get(0).value;
								String toDate = item.time.split(" ")[0] + " " + attendanceData.params.get(1).value;
								try {
									timeItem = sdf.parse(item.time);
									timeFrom = sdf.parse(fromDate);
									timeTo = sdf.parse(toDate);
								} catch (ParseException e) {
									DebugLog.warn("", CrashHandler.getStackTraceText(e));
								}
								// Same rule as for merged records: inside the window, outOfRange
								// is true when param 2 is empty or the distance is at most its
								// value, and false otherwise.
								if (timeItem.compareTo(timeFrom) >= 0 && timeItem.compareTo(timeTo) <= 0) {
									if (StringUtils.isEmpty(attendanceData.params.get(2).value)) {
										item.outOfRange = true;
									} else if (item.distance > Double.parseDouble(attendanceData.params.get(2).value)) {
										item.outOfRange = false;
									} else {
										item.outOfRange = true;
									}
								} else if (timeItem.compareTo(timeTo) > 0) {
									// A record after the window moves to the after-check fields
									// only when param 2 is set and the distance is at most its
									// value. Either way the main check is blanked afterwards.
									if (StringUtils.isEmpty(attendanceData.params.get(2).value)) {
										item.afterTime = "";
										item.afterPosition.latitude = -1.0;
										item.afterPosition.longitude = -1.0;
										item.afterDistance = -1;
									} else if (item.distance > Double.parseDouble(attendanceData.params.get(2).value)) {
										item.afterTime = "";
										item.afterPosition.latitude = -1.0;
										item.afterPosition.longitude = -1.0;
										item.afterDistance = -1;
									} else {
										item.afterTime = item.time;
										item.afterPosition.latitude = item.position.latitude;
										item.afterPosition.longitude = item.position.longitude;
										item.afterDistance = item.distance;
									}
									item.time = "";
									item.position.latitude = -1.0;
									item.position.longitude = -1.0;
									item.distance = -1;
								} else {
									// A record before the window start is cleared from the check,
									// but the staff row is still added.
									item.time = "";
									item.position.latitude = -1.0;
									item.position.longitude = -1.0;
									item.distance = -1;
								}

							}
							attendanceData.items.add(item);
						}
					}
					// Binding the merged table and logging the wait time happen only on this path.
					bindTable(attendanceData);
					logWaitTimeEvent(ScreenCode.GSNPP_CHAMCONGNHANVIEN, event.getThreadState());
				}
			}
			break;
		}
		default: {
			super.handleResponseData(event);
			break;
		}
		}
		activity.hideLoading();
	}
	
	/**
	 * Action 169 reloads everything while the screen is visible. Clearing the shop list and index
	 * makes the next selection of the reloaded spinner count as a change, which requests
	 * attendance again.
	 */
	@Override
	protected void onBroadcastReceived(int action, Bundle bundle) {
		switch (action) {
		case 169: {
			if (isVisible()) {
				selectedShopIndex = -1;
				shopListResult = null;
				requestShopList();
			}
			break;
		}
		default:
			super.onBroadcastReceived(action, bundle);
			break;
		}
	}

	/**
	 * Menu actions open other screens through ScreenNavigator with request codes 103, 181 and 465
	 * (the last through openMapScreen). MENU_TIMEKEEPING opens nothing here. Each action is then
	 * also passed to the base class.
	 */
	@Override
	public void onItemAction(int action, View parent, Object item) {
		ThreadState data = new ThreadState();
		switch (action) {
		case MENU_MONITORING: {
			data.requestCode = 103;
			data.listener = this;
			ScreenNavigator.getInstance().navigate(data);
			break;
		}
		case MENU_TIMEKEEPING: {
			break;
		}
		case MENU_VIEW_POSITION: {
			Bundle b = new Bundle();
			data = new ThreadState();
			data.requestCode = 181;
			data.listener = this;
			data.data = b;
			ScreenNavigator.getInstance().navigate(data);
			break;
		}
		case MENU_ON_ROUTE: {
			openMapScreen();
			break;
		}
		}
		super.onItemAction(action, parent, item);
	}

	/**
	 * Row action 469 opens the timekeeping screen for that row's record. firstLoad is kept false,
	 * so the view rebuilt on return reuses the cached shop list and table.
	 */
	@Override
	public void onRowAction(int action, View target, Object item) {
		if (action == 469) {
			firstLoad = false;
			openTimekeeping((AttendanceItem) item);
		}
	}

	@Override
	public void onRowClick(View v, Object item) {

	}

	/**
	 * Loads the access config by staff type (type 2 gets GSNPP_CHAMCONG, others TBHV_CHAMCONG).
	 * This happens before the shop spinner and its label are set up against the
	 * GSNPP_CHAMCONG_DONVI action code.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_supervisor_attendance_list, container, false),
				savedInstanceState);

		if (GlobalInfo.getInstance().getProfile().getUserInfo().getStaffType() == 2)
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_CHAMCONG);
		else
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_CHAMCONG);
		SpannableTextBuilder builder = new SpannableTextBuilder();
		String strTitle = StringUtils.getString(R.string.TITLE_HEADER_TITLE_TAKE_ATTENDANCE) + " ";
		builder.appendText(strTitle);
		builder.applySpan(DateUtils.getDefaultTypeface(), ColorUtils.getColor(R.color.WHITE), Typeface.BOLD);
		this.hideHeader();
		activity.setHeaderTitle(builder);

		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop,
				AccessCodes.ActionCode.GSNPP_CHAMCONG_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, AccessCodes.ActionCode.GSNPP_CHAMCONG_DONVI);

		// table view
		tableView = (DMSTableView) v.findViewById(R.id.tbPromotionList);
		tableView.setListener(this);

		// First creation loads the shop list; a rebuilt view rebinds the spinner and, if present,
		// the cached table.
		if (firstLoad) {
			requestShopList();
		} else {
			bindShopSpinner();
			if (attendanceData != null) {
				bindTable(attendanceData);
			}
		}
		return v;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	/**
	 * A sort change requests the first page again; requestAttendance reads the new sort state from
	 * the table.
	 */
	@Override
	public void onSort(DMSTableView tableView, SortState state) {
		requestAttendance();
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View v, int pos, long id) {
		// Selecting the same position again does nothing. A new position drops the old data, looks
		// up the shop id at that position in the shop list, and requests its attendance.
		if (spinner == shopSpinner) {
			if (selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
				selectedShopIndex = shopSpinner.getSelectedItemPosition();
				attendanceData = null;
				selectedShopId = String.valueOf(shopListResult.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
				requestAttendance();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {

	}

	/**
	 * The menu is rebuilt on each resume. Each item carries its own access code and one of the
	 * MENU_ ids that onItemAction switches on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_CHAMCONG,
				new MenuItem(StringUtils.getString(R.string.TEXT_MENU_ON_ROUTE),
						R.drawable.icon_task, MENU_ON_ROUTE, AccessCodes.ScreenCode.GSNPP_DITUYEN),
				new MenuItem(StringUtils.getString(R.string.TEXT_MENU_TIMEKEEPING), R.drawable.icon_clock,
						MENU_TIMEKEEPING, AccessCodes.ScreenCode.GSNPP_CHAMCONG),
				new MenuItem(StringUtils.getString(R.string.TEXT_MENU_VIEW_POSITION), R.drawable.icon_map,
						MENU_VIEW_POSITION, AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN), new MenuItem(
								StringUtils.getString(R.string.TEXT_MENU_MONITORING),
								R.drawable.menu_customer_icon, MENU_MONITORING, AccessCodes.ScreenCode.GSNPP_GSLOTRINH));
	}

	/**
	 * Opens the timekeeping screen (478) for one row, passing the staff's ids and name and the
	 * logged-in user's shop id. The coordinates come from the in-window check when its time is
	 * set, otherwise from the after-window check; when neither is set, nothing opens.
	 */
	public void openTimekeeping(AttendanceItem item) {
		ShopItem shopItem = new ShopItem();
		boolean isOkSave = true;
		shopItem.staff = new StaffDTO();
		shopItem.staff.staffId = item.staffId;
		shopItem.staff.staffCode = item.staffCode;
		shopItem.staff.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

		shopItem.staff.staffName = item.staffName;
		if (item.time != null && !"".equals(item.time)) {
			shopItem.latitude = item.position.latitude;
			shopItem.longitude = item.position.longitude;
		}
		else if (item.afterTime != null && !"".equals(item.afterTime)) {
			shopItem.latitude = item.afterPosition.latitude;
			shopItem.longitude = item.afterPosition.longitude;
		} else {
			isOkSave = false;
		}
		if (isOkSave) {
			String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
			Bundle b = new Bundle();
			b.putSerializable("staffDTO", shopItem);
			b.putString("staffId", staffId);
			switchFragment(b, 478, ScreenNavigator.getInstance());
		}
	}

	/**
	 * Navigates to request 465 with an empty bundle and this fragment as listener.
	 */
	public void openMapScreen() {
		Bundle b = new Bundle();
		ThreadState data = new ThreadState();
		data.requestCode = 465;
		data.listener = this;
		data.data = b;
		ScreenNavigator.getInstance().navigate(data);
	}
}
