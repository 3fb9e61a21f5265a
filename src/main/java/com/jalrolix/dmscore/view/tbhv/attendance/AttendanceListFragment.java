/*
 * Android fragment that shows a supervisor's attendance table for the staff behind a chosen shop
 * entry. onCreate reads the shop-and-staff list and the ids from the arguments, onCreateView
 * builds the views and fills the spinner, and a spinner selection sends request 474 for the
 * attendance detail. When the 474 data arrives, handleResponseData clears the shared
 * attendanceData in place, copies in the new params, validates them, rebuilds the headers, merges
 * the records and renders one page of rows. Broadcast 169 reloads the shop-and-staff list through
 * request 440, and row action 469 opens screen 262 with the clicked staff member's position.
 */
package com.jalrolix.dmscore.view.tbhv.attendance;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.model.report.StaffShopInfo;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopStaffList;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.monitor.SupervisorAttendanceRow;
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
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AttendanceListFragment extends BaseFragment implements View.OnClickListener,
		ItemClickListener, RowListener, AdapterView.OnItemSelectedListener {
	private DMSTableView tableView;
	private Spinner shopSpinner;
	/**
	 * When true, the 474 response also replaces staffList and refills the spinner from it. In the
	 * shown code onItemSelected is the only caller of requestAttendanceDetail, and it passes
	 * false.
	 */
	boolean isReloading;
	/**
	 * onResume renders the current table only while this is false, then sets it. Row action 469
	 * clears it so the table is drawn again on return.
	 */
	private boolean isDataLoaded = false;
	/**
	 * Shared state reused across responses: its params, items and staffList lists are cleared and
	 * refilled in place rather than replaced.
	 */
	AttendanceResponse attendanceData = new AttendanceResponse();
	private ShopStaffList shopStaffList = new ShopStaffList();
	ArrayList<String> tableHeaders = new ArrayList<String>();
	/**
	 * Position in shopStaffList.items whose shopId and staffId both match the arguments; stays -1
	 * when no entry matches.
	 */
	private int selectedShopIndex = -1;
	/**
	 * Last spinner position whose detail was requested. onItemSelected compares against it to skip
	 * repeat requests, and requestAttendanceDetail uses it as an index into shopStaffList.items.
	 */
	int selectedStaffIndex = -1;
	/**
	 * Bundle.getInt gives 0 when the key is absent, so 0 means no staff was passed in.
	 */
	private int staffId = 0;
	private int shopId = 0;
	/**
	 * String forms of the ids, sent with request 440. onCreate falls back to the profile's ids
	 * when the arguments lack them.
	 */
	private String staffIdArg = "";
	private String shopIdArg = "";
	private TBHVActivity tbhvActivity;

	/**
	 * Action ids carried by the menu items built in setupMenu and dispatched in onItemAction.
	 */
	private final static int ACTION_MENU_ROUTE = 0;
	private final static int ACTION_MENU_MAP = 1;
	private final static int ACTION_MENU_TIMEKEEPING = 2;
	private final static int ACTION_MENU_MONITORING = 3;
	/**
	 * Folds the rows in newRecords into attendanceData.items, keyed by staffId. An existing
	 * staff row takes a check-in inside the start–end window only when it has no time yet, or when
	 * it is marked invalid and the new distance is shorter. A check-in after the end time becomes
	 * the late record instead.
	 */
	private void mergeAttendanceRecords(AttendanceResponse newRecords) {
		// Times are compared to the minute. The day part of attendanceTime (text before the first
		// space) is joined with each window time. With params "07:30" and "08:00", a check-in
		// "<day> 07:45" falls inside the window.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Declared outside the loop, so if a parse fails these keep the values of the previous
		// record (or now, for the first record).
		Date checkInDate = new Date();
		Date startDate = new Date();
		Date endDate = new Date();
		// params: 0 = start time, 1 = end time, 2 = limit for the item distance
		if (attendanceData.params == null
				|| attendanceData.params.size() < 3) {
			return;
		}
		for (AttendanceItem item : newRecords.items) {
			boolean isNew = true;
			if (!StringUtils.isNullOrEmpty(item.attendanceTime)) {
				String startString = item.attendanceTime.split(" ")[0] + " "
						+ attendanceData.params.get(0).value;
				String endString = item.attendanceTime.split(" ")[0] + " "
						+ attendanceData.params.get(1).value;
				try {
					checkInDate = sdf.parse(item.attendanceTime);
					startDate = sdf.parse(startString);
					endDate = sdf.parse(endString);
				} catch (ParseException e) {

					DebugLog
							.warn("", CrashHandler.getStackTraceText(e));
				}
			}
			// The whole list is scanned and every row with this staffId is updated. Because items
			// is cleared before each merge, duplicates only arise from records of the same staff
			// member within one response.
			for (AttendanceItem t : attendanceData.items) {
				if (item.staffId == t.staffId) {
					isNew = false;
					if (!StringUtils.isNullOrEmpty(item.attendanceTime)) {
						if (checkInDate.compareTo(startDate) >= 0
								&& checkInDate.compareTo(endDate) <= 0) {
							// Example with limit 200: an existing invalid row at distance 350
							// meets a new check-in at 120. The row takes the new time, position
							// and distance, then turns valid because 120 <= 200.
							if (StringUtils.isNullOrEmpty(t.attendanceTime) || (!t.isValid && item.distance < t.distance)) {
								t.distance = item.distance;
								t.attendanceTime = item.attendanceTime;
								t.attendancePosition.lat = item.attendancePosition.lat;
								t.attendancePosition.lng = item.attendancePosition.lng;
								// An empty limit makes every in-window check-in valid. A
								// non-numeric limit makes parseDouble throw NumberFormatException.
								if (!StringUtils
										.isNullOrEmpty(attendanceData.params.get(2).value)
										&& t.distance > Double.parseDouble(attendanceData.params
												.get(2).value)) {
									t.isValid = false;
								} else {
									t.isValid = true;
								}
							}
						} else if (checkInDate.compareTo(endDate) > 0) {
							if (!t.isValid
									&& !StringUtils
											.isNullOrEmpty(attendanceData.params
													.get(2).value)
									&& item.distance <= Double
											.parseDouble(attendanceData.params
													.get(2).value)
									&& StringUtils.isNullOrEmpty(t.lateAttendanceTime)) {
								t.lateAttendanceTime = item.attendanceTime;
								t.latePosition.lat = item.attendancePosition.lat;
								t.latePosition.lng = item.attendancePosition.lng;
								t.lateDistance = item.distance;
							}
						}
					}
				}
			}
			// A staff member seen for the first time is normalised before being added. Time "" and
			// -1 coordinates and distance mark "no check-in".
			if (isNew) {
				// A missing time or a non-positive latitude or longitude counts as no check-in.
				if (StringUtils.isNullOrEmpty(item.attendanceTime)
						|| item.attendancePosition.lat <= 0 || item.attendancePosition.lng <= 0) {
					item.attendanceTime = "";
					item.attendancePosition.lat = -1;
					item.attendancePosition.lng = -1;
					item.distance = -1;
				} else {
					if (checkInDate.compareTo(startDate) >= 0
							&& checkInDate.compareTo(endDate) <= 0) {
						if (!StringUtils
								.isNullOrEmpty(attendanceData.params.get(2).value)
								&& item.distance > Double.parseDouble(attendanceData.params
										.get(2).value)) {
							item.isValid = false;
						} else {
							item.isValid = true;
						}
					} else if (checkInDate.compareTo(endDate) > 0) {
						if (StringUtils
								.isNullOrEmpty(attendanceData.params.get(2).value)
								|| item.distance > Double.parseDouble(attendanceData.params
										.get(2).value)) {
							item.lateAttendanceTime = "";
							item.latePosition.lat = -1;
							item.latePosition.lng = -1;
							item.lateDistance = -1;
						} else {
							item.lateAttendanceTime = item.attendanceTime;
							item.latePosition.lat = item.attendancePosition.lat;
							item.latePosition.lng = item.attendancePosition.lng;
							item.lateDistance = item.distance;
						}
						item.attendanceTime = "";
						item.attendancePosition.lat = -1;
						item.attendancePosition.lng = -1;
						item.distance = -1;
					} else {
						item.attendanceTime = "";
						item.attendancePosition.lat = -1;
						item.attendancePosition.lng = -1;
						item.distance = -1;
					}

				}
				// The incoming item object itself is stored, so the changes above also change the
				// response's item.
				attendanceData.items.add(item);
			}
		}
	}

	/**
	 * Labels are "distributorCode - distributorName". The spinner is preselected on the entry
	 * matching the argument ids, or on position 0 otherwise. The detail request follows once
	 * onItemSelected reports a position different from selectedStaffIndex.
	 */
	private void populateShopSpinner() {
		if (this.shopStaffList == null || this.shopStaffList.items == null
				|| this.shopStaffList.items.size() <= 0) {
			return;
		}
		int count = this.shopStaffList.items.size();
		String[] shopNames = new String[count];

		// If several entries match, the last one wins.
		for (int i = 0; i < count; i++) {
			shopNames[i] = shopStaffList.items.get(i).distributorCode + " - "
					+ shopStaffList.items.get(i).distributorName;
			if (shopStaffList.items.get(i).shopId == shopId
					&& shopStaffList.items.get(i).staffId == staffId) {
				selectedShopIndex = i;
			}
		}

		StringSpinnerAdapter adapter = new StringSpinnerAdapter(tbhvActivity,
				R.layout.simple_spinner_item, shopNames);
		this.shopSpinner.setAdapter(adapter);
		if (selectedShopIndex >= 0) {
			this.shopSpinner.setSelection(selectedShopIndex);
		} else {
			this.shopSpinner.setSelection(0);
		}
	}

	private void setupMenu() {
		setMenuBar(this);
		// Each label's action goes to onItemAction. The on-route item sends 473, timekeeping sends
		// 476, view-position sends 262 and monitoring sends 185.
		onMenuItemsAdded(
				AccessCodes.ScreenCode.TBHV_CHAMCONG,
				new MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task, ACTION_MENU_MONITORING, AccessCodes.ScreenCode.TBHV_DITUYEN),
				new MenuItem(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock, ACTION_MENU_TIMEKEEPING, AccessCodes.ScreenCode.TBHV_CHAMCONG),
				new MenuItem(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map, ACTION_MENU_MAP, AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP),
				new MenuItem(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon, ACTION_MENU_ROUTE, AccessCodes.ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN)
		);
	}
	
	/**
	 * Appends six columns: index, staff code, staff name, "start - end" window, "after end" and a
	 * blank last column. Because it appends, the caller must clear tableHeaders first, as
	 * handleResponseData does.
	 */
	private void buildTableHeaders() {
		this.tableHeaders.add(StringUtils.getString(R.string.TEXT_STT));
		this.tableHeaders.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_CODE));
		this.tableHeaders.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_NAME));
		// Both the first and second params must be present before their names are read.
		if (attendanceData.params != null
				&& attendanceData.params.size() > 1
				&& attendanceData.params.get(0).name != null
				&& attendanceData.params.get(1).name != null) {
			String headerTable = attendanceData.params
					.get(0).name
					+ " - "
					+ attendanceData.params.get(1).name;
			String headerAttendance = StringUtils.getString(R.string.TEXT_ATTENDANCE_AFTER)
					+ " " + attendanceData.params.get(1).name;
			this.tableHeaders.add(headerTable);
			this.tableHeaders.add(headerAttendance);
		} else {
			this.tableHeaders.add("");
			this.tableHeaders.add("");
		}
		this.tableHeaders.add("");
	}

	/**
	 * The spinner and its label go through setupGoneView under the same action code, so access
	 * config governs both together.
	 */
	private void initViews(ViewGroup root) {
		tableView = (DMSTableView) root.findViewById(R.id.tbPromotionList);
		tableView.setListener(this);
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(root, R.id.spinnerSalePath, AccessCodes.ActionCode.TBHV_CHAM_CONG_CT_SPINNER_GS);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner,
				this);
		ViewAccessController.getInstance().setupGoneView(root, R.id.tvSalePath, AccessCodes.ActionCode.TBHV_CHAM_CONG_CT_SPINNER_GS);
	}

	/**
	 * Numbering continues across pages of 10. On page 3, stt starts at (3 - 1) * 10 + 1 = 21.
	 */
	private void renderTable(AttendanceResponse data) {
		SupervisorAttendanceRow headerRow = new SupervisorAttendanceRow(
				tbhvActivity);
		tableView.resetWithHeader(headerRow, this.tableHeaders);
		int stt = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		// With fewer than three params the empty view is shown even when items exist, matching the
		// early return in mergeAttendanceRecords.
		if (data.items.size() > 0
				&& attendanceData.params.size() >= 3) {
			int size = data.items.size();
			for (int i = 0; i < size; i++) {
				SupervisorAttendanceRow row = new SupervisorAttendanceRow(
						tbhvActivity);
				row.setListener(this);
				row.setTag(stt);
				row.bind(stt, data.items.get(i));
				stt++;
				tableView.addRow(row);
			}
		} else {
			tableView.showEmptyView();

		}
		tableView.setPageSize(10);
	}

	/**
	 * The title text is followed by the current date in bold white, shown in the activity header
	 * instead of the fragment header.
	 */
	private void setupToolbar() {
		SpannableTextBuilder spanBuilder = new SpannableTextBuilder();
		spanBuilder.addText(StringUtils.getString(R.string.TITLE_TBHV_HEADER_TITLE_TAKE_ATTENDANCE) + " ");
		spanBuilder.addStyledText(DateUtils.getCurrentDateString(),
				ColorUtils.getColor(R.color.WHITE),
							   Typeface.BOLD);
		hideHeader();
		tbhvActivity.setHeaderTitle(spanBuilder);
	}

	/**
	 * Replaces the adapter on the same spinner with "staffCode - staffName" labels. The staffList
	 * staffId is compared as a String with the int argument. When nothing matches,
	 * selectedStaffIndex keeps its earlier value and is used for setSelection.
	 */
	private void populateStaffSpinner() {
		String[] nameStaffs = new String[attendanceData.staffList.size()];
		StaffShopInfo ss;
		for (int i = 0; i < nameStaffs.length; i++) {
			ss = attendanceData.staffList.get(i);
			nameStaffs[i] = ss.staffCode + " - " + ss.staffName;
			if (staffId > 0 && shopId > 0
					&& String.valueOf(staffId).equals(attendanceData.staffList.get(i).staffId)
					&& attendanceData.staffList.get(i).shopId == shopId) {
				selectedStaffIndex = i;
			}
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(tbhvActivity,R.layout.simple_spinner_item, nameStaffs);
		this.shopSpinner.setAdapter(adapter);
		this.shopSpinner.setSelection(selectedStaffIndex);
	}

	/**
	 * Checks the attendance settings and the shop position.
	 */
	private void validateAttendance() {
		// Any param with an empty value, or fewer than three params, renders the current table and
		// shows the error dialog. The shop-position check runs independently and can add a toast
		// as well.
		boolean isError = false;
		for (ShopParam sp : attendanceData.params) {
			if (StringUtils.isNullOrEmpty(sp.value)) {
				isError = true;
				break;
			}
		}
		if (isError || attendanceData.params.size() < 3) {
			renderTable(attendanceData);
			DialogUtils
					.showMessageDialog(this, tbhvActivity,
									   StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_ATTENDANCE),
									   StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), -1,
									   null, false);
		}
		// A non-positive latitude or longitude means the shop has no position.
		if (attendanceData.shopPosition.lat <= 0 || attendanceData.shopPosition.lng <= 0) {
			tbhvActivity.showToastMessage(StringUtils.getString(R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_POSITION));
		}
	}

	public static AttendanceListFragment newInstance(Bundle args) {
		AttendanceListFragment frag = new AttendanceListFragment();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The ids come from shopStaffList.items at selectedStaffIndex, so the spinner positions must
	 * line up with that list.
	 */
	private void requestAttendanceDetail(boolean isReloading) {
		tbhvActivity.showLoadingDialog();
		this.isReloading = isReloading;
		Bundle data = new Bundle();
		String shopId = String.valueOf(this.shopStaffList.items.get(selectedStaffIndex).shopId);
		String staffId = String.valueOf(this.shopStaffList.items.get(selectedStaffIndex).staffId);
		data.putString("shopId", shopId);
		data.putString("staffId", staffId);
		handleViewEvent(data, 474, TbhvActionHandler.getInstance());
	}

	/**
	 * Request 440; its data is handled in handleResponseData, which refills the spinner.
	 */
	private void requestShopStaffList(String staffId, String shopId) {
		Bundle data = new Bundle();
		tbhvActivity.showLoadingDialog();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		handleViewEvent(data, 440, TbhvActionHandler.getInstance());
	}

	/**
	 * The on-time position is used first, then the late one. With neither, nothing happens.
	 */
	public void openStaffAttendance(AttendanceItem item) {
		ShopItem dto = new ShopItem();
		dto.staff = new StaffDTO();
		dto.staff.staffId = item.staffId;
		dto.staff.staffCode = item.staffCode;
		dto.staff.shopId = item.shopId;
		dto.staff.staffName = item.staffName;
		boolean isValidLocation = true;
		if (item.attendanceTime != null && !"".equals(item.attendanceTime)) {
			dto.lat = item.attendancePosition.lat;
			dto.lng = item.attendancePosition.lng;
		} else if (item.lateAttendanceTime != null && !"".equals(item.lateAttendanceTime)) {
			dto.lat = item.latePosition.lat;
			dto.lng = item.latePosition.lng;
		} else {
			isValidLocation = false;
		}
		if (isValidLocation) {
			Bundle data = new Bundle();
			data.putSerializable("staffDTO", dto);
			int spinnerIndex = 0;
			// When a staff list is loaded, the spinner's current position (clamped to 0) picks the
			// staffId passed along.
			if (attendanceData.staffList != null && attendanceData.staffList.size() > 0) {
				spinnerIndex = shopSpinner.getSelectedItemPosition();
				if (spinnerIndex < 0) {
					spinnerIndex = 0;
				}
				data.putString("staffId",
						String.valueOf(attendanceData.staffList.get(spinnerIndex).staffId));
			}
			switchFragment(data, 262,
					TbhvActionHandler.getInstance());
		}
	}

	/**
	 * For 474 on this path, an empty AttendanceResponse is rendered so the table shows the empty
	 * view. Other codes go to the base class.
	 */
	@Override
	public void handleResponse(ResponseEvent response) {
		tbhvActivity.closeLoadingDialog();
		int code = response.getActionEvent().requestCode;
		if (code != 474) {
			super.handleResponse(response);
		} else {
			attendanceData = new AttendanceResponse();
			renderTable(attendanceData);
		}
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		tbhvActivity.closeLoadingDialog();
		int code = response.getActionEvent().requestCode;
		if (code == 440) {
			this.shopStaffList = (ShopStaffList) response.getModelData();
			this.populateShopSpinner();
		} else if (code == 474) {
			// render table
			tableView.getPagingControl().totalPages = -1;
			tableView.getPagingControl().setCurrentPage(1);
			AttendanceResponse data = (AttendanceResponse) response.getModelData();
			// Cleared in place before refilling, because buildTableHeaders appends and the merge
			// compares against the existing items.
			attendanceData.params.clear();
			attendanceData.items.clear();
			this.tableHeaders.clear();
			if (isReloading) {
				attendanceData.staffList.clear();
				attendanceData.staffList.addAll(data.staffList);
				populateStaffSpinner();
			}
			// Params must be copied before validation, headers and merge, since all three read
			// them.
			attendanceData.params.addAll(data.params);
			attendanceData.shopPosition = data.shopPosition;
			validateAttendance();
			buildTableHeaders();
			mergeAttendanceRecords(data);

			renderTable(attendanceData);
		}
		super.handleResponseData(response);
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
		// Reloads only while the fragment is visible, using the String ids resolved in onCreate.
		case 169:
			if (this.isVisible()) {
				requestShopStaffList(staffIdArg, shopIdArg);
			}
			break;
		default:
			super.onBroadcastReceived(action, extras);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object modelData) {
		switch (action) {
			case ACTION_MENU_MONITORING:
				switchFragment(null, 473, TbhvActionHandler.getInstance());

				break;
			case ACTION_MENU_TIMEKEEPING:
				switchFragment(null, 476, TbhvActionHandler.getInstance());
				break;
			case ACTION_MENU_MAP:
				switchFragment(null, 262, TbhvActionHandler.getInstance());
				break;
			case ACTION_MENU_ROUTE:
				switchFragment(null, 185, TbhvActionHandler.getInstance());
				break;
		}
	}

	@Override
	public void onRowClick(View row, Object item) {
	}

	@Override
	public void onRowAction(int action, View row, Object item) {
		switch (action) {
		// Clearing isDataLoaded makes onResume redraw the table on return from the opened screen.
		case 469:
			isDataLoaded = false;
			AttendanceItem dto = (AttendanceItem) item;
			openStaffAttendance(dto);
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tbhvActivity = (TBHVActivity)getActivity();
		// Get data from arguments
		Bundle args = getArguments();
		if (args != null) {
			if (args.getSerializable("listShopAndStaff") != null) {
				shopStaffList = (ShopStaffList) args
						.getSerializable("listShopAndStaff");
			}
			// The same keys are read as int and as String. A Bundle keeps one type per key, so one
			// of each pair gets its default (0 or null), and the String form then falls back to
			// the profile ids.
			staffId = args.getInt("staffId");
			shopId = args.getInt("shopId");
			shopIdArg = args.getString("shopId");
			if (StringUtils.isNullOrEmpty(shopIdArg)) {
				shopIdArg = GlobalInfo.getInstance().getProfile().getUserData()
						.getShopId();
			}
			staffIdArg = args.getString("staffId");
			if (StringUtils.isNullOrEmpty(staffIdArg)) {
				staffIdArg = String
						.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
			}
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_attendance_list,
				null);
		// The access config must load before initViews, whose setupGoneView calls read it.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_CHAMCONG_CHITIETCHAMCONG);
		// The layout is inflated without a parent and handed to the base class as the container.
		// The view the base returns is what this method returns.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		setupToolbar();
		initViews(v);
		// The spinner is filled only when the arguments supplied a shop-and-staff list. Otherwise
		// it waits for request 440.
		if (shopStaffList != null && shopStaffList.items != null
				&& shopStaffList.items.size() > 0) {
			populateShopSpinner();
		}
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == this.shopSpinner) {
			// Re-selecting the position already requested sends nothing.
			if (parent.getSelectedItemPosition() != selectedStaffIndex) {
				selectedStaffIndex = this.shopSpinner.getSelectedItemPosition();
				requestAttendanceDetail(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is rebuilt on every resume, but the table is redrawn only while isDataLoaded is
		// false.
		setupMenu();
		if (!isDataLoaded) {
			renderTable(attendanceData);
			isDataLoaded = true;
		}
	}

}
