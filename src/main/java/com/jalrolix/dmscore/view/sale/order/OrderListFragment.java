/*
 * Shows a paged, filterable table of sales orders and lets the user open, delete or return an
 * order from its row. Filter widgets are read into fields, and loadOrders packs those fields, the
 * current page and the table's sort state into request 22. handleResponseData then copies the
 * returned rows into orderListData, and refreshOrderTable redraws the table from it. Role type 2
 * users first fetch shop and staff lists with request 444, which fill orderFilterData and the two
 * spinners; a selection in the staff spinner then runs the order search. selectedRow and
 * refreshRequested carry the page to restore across reloads, and broadcasts 169, 114 and 176
 * reset, patch or reload the list.
 */
package com.jalrolix.dmscore.view.sale.order;

import com.jalrolix.dmscore.global.ScreenCode;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderItem;
import com.jalrolix.dmscore.model.report.OrderListData;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.MenuItemView;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Hien thi danh sach don hang
 *
 */
public class OrderListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		ItemClickListener, RowListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener,
		ColumnSortController.SortListener {
	/**
	 * Row action codes handled in onRowAction: 0 opens the order, 1 opens the customer's order
	 * list, 2 asks to confirm a delete and 4 opens the order with state 2, while a literal 5 asks
	 * to confirm a return.
	 */
	public static final int ROW_ACTION_0 = 0;
	public static final int ROW_ACTION_1 = 1;
	public static final int ROW_ACTION_2 = 2;
	public static final int ROW_ACTION_3 = 3;
	public static final int ROW_ACTION_4 = 4;
	// menu
	private static final int MENU_ADD_CUSTOMER = 100;
	/**
	 * Menu action codes registered in onResume and matched in onItemAction; MENU_LIST_ORDER has no
	 * branch there, so choosing it from this screen does nothing.
	 */
	private static final int MENU_LIST_ORDER = 101;
	private static final int MENU_ROUTE = 102;
	private static final int MENU_CUSTOMER_LIST = 103;
	public static final int MENU_PHOTO = 104;
	private static final int MENU_LOCK_DATE = 105;
	/**
	 * Values sent as the STATUS parameter; onItemSelected maps state spinner positions onto them,
	 * and FILTER_STATE_NONE (-1) means no state filter.
	 */
	public static final int FILTER_STATE_NONE = -1;
	public static final int FILTER_STATE_0 = 0;
	public static final int FILTER_STATE_1 = 1;
	public static final int FILTER_STATE_2 = 2;
	public static final int FILTER_STATE_3 = 3;
	public static final int FILTER_STATE_4 = 4;
	public static final int FILTER_STATE_5 = 5;
	public static final int FILTER_STATE_6 = 6;
	/**
	 * Values sent as TYPEROUTE; lineSpinner positions map onto them, with -1 meaning no filter.
	 */
	public static final int FILTER_TYPE_NONE = -1;
	public static final int FILTER_TYPE_0 = 0;
	public static final int FILTER_TYPE_1 = 1;
	public static final int FILTER_TYPE_2 = 2;
	/**
	 * Id of the row chosen in the staff spinner, read from orderFilterData.staffList at the same
	 * position; sent as STAFFID for role type 2 only, and it is 0 when the inserted "All" row is
	 * chosen.
	 */
	private long selectedStaffId;
	DMSTableView orderTable;
	OrderListData orderListData = new OrderListData();
	/**
	 * Orders held here are bound in place of the freshly loaded row that equals them when the
	 * table is redrawn.
	 */
	ArrayList<OrderItem> selectedOrders = new ArrayList<>();
	Button searchButton;
	Button resetButton;
	TextView notCheckedText;
	LinearLayout shopStaffLayout;
	private Spinner shopSpinner;
	Spinner staffSpinner;
	/**
	 * Display labels kept parallel to orderFilterData.staffList, so one spinner position indexes
	 * both.
	 */
	private String[] staffNames;
	/**
	 * Shop and staff lists returned by request 444; the bind methods read it, onItemSelected
	 * indexes it by spinner position, and resetFilters replaces it with an empty instance.
	 */
	ReportFilterLists orderFilterData;
	com.jalrolix.dmscore.view.control.StringSpinnerAdapter filterAdapter;
	VNMEditTextClearable customerNameEdit;
	VNMEditTextClearable fromDateEdit;
	VNMEditTextClearable toDateEdit;
	Spinner lineSpinner;
	Spinner stateSpinner;
	Spinner billCategorySpinner;
	String customerCode;
	String customerName;
	/**
	 * Trimmed text of the date fields as typed; loadOrders validates them and converts them to
	 * yyyy-MM-dd only when it builds the request.
	 */
	String fromDate;
	String toDate;
	/**
	 * Column set built in onCreate and handed to bindTableWithSparse each time the table header is
	 * rebuilt.
	 */
	private SparseArray<TableColumn> pageSizeMap;
	/**
	 * Three entries; this array backs lineSpinner, whose three positions onItemSelected maps to
	 * lineFilter.
	 */
	private String[] billCategoryNames = { StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.TEXT_IN_ROUTE_CAP), StringUtils.getString(R.string.TEXT_OUT_ROUTE_CAP)
	};
	/**
	 * Eight state labels used by roles other than 2; stateNamesShop is the same list without the
	 * entry at index 2, which is why the two position mappings in onItemSelected differ.
	 */
	private String[] stateNames = { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_WAITING_PROCESS),
			StringUtils.getString(R.string.TEXT_ORDER_NOT_SEND), StringUtils.getString(R.string.TEXT_SUCCESS), StringUtils.getString(R.string.TEXT_BUTTON_DENY),
			StringUtils.getString(R.string.TEXT_OVERDATE), StringUtils.getString(R.string.TEXT_ORDER_CANCEL),
			StringUtils.getString(R.string.TEXT_ORDER_RETURN),
	};
	private String[] stateNamesShop = { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_WAITING_PROCESS),
			StringUtils.getString(R.string.TEXT_SUCCESS), StringUtils.getString(R.string.TEXT_BUTTON_DENY),
			StringUtils.getString(R.string.TEXT_OVERDATE), StringUtils.getString(R.string.TEXT_ORDER_CANCEL),
			StringUtils.getString(R.string.TEXT_ORDER_RETURN),
	};
	/**
	 * Four entries; this array backs billCategorySpinner, whose positions 0 to 3 map to
	 * billCategoryFilter.
	 */
	private String[] lineNames = { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_VANSALE), StringUtils.getString(R.string.TEXT_PRESALE),
			StringUtils.getString(R.string.TEXT_RETURN_BILL) };
	/**
	 * Current filters sent with every order request; each spinner only re-runs the search when its
	 * mapped value actually changes.
	 */
	private int stateFilter = FILTER_STATE_NONE;
	private int lineFilter = FILTER_TYPE_NONE;
	private int billCategoryFilter = -1;
	private int pickedYear;
	private int pickedDay;
	private int pickedMonth;
	/**
	 * True until the first order response or an explicit navigation; onCreateView,
	 * populateSpinners and the shop spinner handler use it to tell an initial load from a later
	 * one, and resetFilters sets it back to true.
	 */
	private boolean firstLoad = true;
	/**
	 * Sent as "get list log" on the next order request and cleared once response 22 arrives, so
	 * only the reload after a reset, first load or sync broadcast asks for it.
	 */
	private boolean includeLog = false;
	/**
	 * Passed to every OrderItemRow; true for roles other than 2, which also see the not-sent
	 * count.
	 */
	private boolean isStaffMode = false;
	private String shopId = "";
	/**
	 * Last selected spinner positions; comparing against them lets onItemSelected ignore callbacks
	 * that do not change the selection, and the bind methods restore the spinners from them.
	 */
	private int shopPosition = 0;
	int staffPosition = -1;
	/**
	 * Set by broadcast 169; once true, the shop spinner handler treats any later shop change as a
	 * non-first load and refetches staff.
	 */
	private boolean restoredFromState = false;
	/**
	 * Which date field opened the picker: 1 for from-date, 2 for to-date, as set in onTouch and
	 * read in setPickedDate.
	 */
	private int dateTarget;
	private static final int LINE_OPTION_1 = 1;
	private static final int LINE_OPTION_2 = 2;
	/**
	 * PAGE_OPTION_1 is the page readSearchInputs returns to before each new search.
	 */
	private static final int PAGE_OPTION_1 = 1;
	private static final int PAGE_OPTION_2 = 2;
	private static final int PAGE_OPTION_3 = 3;
	private static final int PAGE_OPTION_4 = 4;

	/**
	 * mo ds KH
	 */
	private void openCustomerList() {
		// Switches to action screen 11 without arguments.
		switchFragment(null, 11,
				ActionNavigator.getInstance());
	}

	/**
	 * mo lo trinh
	 */
	private void openMapPosition() {
		// The map screen receives a show flag and a title taken from the position string.
		Bundle bundle = new Bundle();
		bundle.putString("isShow", "true");
		bundle.putString("INTENT_MAP_TITLE", StringUtils.getString(R.string.TEXT_POSITION));
		switchFragment(bundle, 92,
				ActionNavigator.getInstance());
	}

	/**
	 * Them moi khach hang
	 *
	 */
	private void openAddNewCustomer() {
		switchFragment(null, 425,
				ActionNavigator.getInstance());
	}

	/**
	 * Mo man hinh them don hang
	 *
	 * @param orderId
	 * @param customer
	 * @param state
	 * @param staffId
	 */
	private void openOrderDetail(final String orderId, final Customer customer,
								 int state, int staffId) {
		// Clearing firstLoad makes onCreateView take the non-first branch when this view is
		// recreated on return: role type 2 rebinds the spinners from retained data instead of
		// refetching, and other roles reload with the retained dates and no log request.
		firstLoad = false;
		// The order table is disabled before navigating, presumably to block repeated taps while
		// the next screen opens.
		orderTable.setEnabled(false);
		// The customer's fields go out under the keys the next screen reads; deviceId is sent as
		// cashierStaffId and token as deliveryId exactly as written.
		Bundle bundle = new Bundle();
		bundle.putString("orderId", orderId);
		bundle.putString("cusID",
				String.valueOf(customer.customerId));
		bundle.putString("cusCode",
				customer.customerCode);
		bundle.putString("customer add", customer.address);
		bundle.putString("cusName",
				customer.getCustomerName());
		bundle.putInt("cusTypeID", customer.getChannelTypeId());
		bundle.putString("cashierStaffId", customer.deviceId);
		bundle.putString("deliveryId", customer.token);
		bundle.putInt("staffId", staffId);

		// The whole customer is also wrapped in a CustomerListItem and sent serialized, besides
		// the individual fields.
		CustomerListItem item = new CustomerListItem();
		item.customer = customer;
		bundle.putSerializable("CustomerListItem", item);

		// kiem tra roletype de dieu huong (GS vao MH tra hang, con nvbh vao
		// MH them don hang)
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			// Role type 2 always opens screen 463 with state 1 and the current shopId, whatever
			// state was passed in; other roles open screen 44 with the given state.
			bundle.putInt("state", 1);
			bundle.putString("shopId", shopId);
			switchFragment(bundle,
					463, ScreenNavigator.getInstance());
		} else {
			bundle.putInt("state", state);
			switchFragment(bundle, 44, ActionNavigator.getInstance());
		}

	}

	/**
	 * Builds one label per shop, restores the previous selection from shopPosition and reads
	 * shopId from the shop at the selected position; an empty or null list gives an empty spinner
	 * and an emptied table.
	 */
	private void bindShopSpinner() {
		if (this.orderFilterData.shopList != null
				&& this.orderFilterData.shopList.size() > 0) {
			// The label array has the same length and order as shopList, so a spinner position
			// indexes straight into the list.
			String[] names = new String[this.orderFilterData.shopList.size()];
			int i = 0;
			for (ShopTable shopDTO : this.orderFilterData.shopList) {
				// Labels join code and name with " - " when both are present, for example code
				// "S1" and name "North" give "S1 - North"; one present gives that one alone,
				// neither gives an empty label.
				if (!StringUtils.isEmpty(shopDTO.shopCode)
						&& !StringUtils.isEmpty(shopDTO.shopName)) {// truong
																	// hop
																	// shopcode
																	// vao
																	// shopname
																	// co du lieu
					names[i] = shopDTO.shopCode + " - " + shopDTO.shopName;

				} else if (StringUtils.isEmpty(shopDTO.shopCode)
						&& !StringUtils.isEmpty(shopDTO.shopName)) {// truong
																	// hop
																	// shopcode
																	// khong co
																	// du liu
																	// shopname
																	// co
					names[i] = shopDTO.shopName;
				} else if (!StringUtils.isEmpty(shopDTO.shopCode)
						&& StringUtils.isEmpty(shopDTO.shopName)) {// truong
																	// hop
																	// shopcode
																	// co du lieu
																	// shopname
																	// khong
																	// co du lieu
					names[i] = shopDTO.shopCode;
				} else {
					names[i] = "";
				}
				i = i + 1;
			}
			// add name of spinner
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(
					this.activity, R.layout.simple_spinner_item, names);
			shopSpinner.setAdapter(adapter);
			shopSpinner.setSelection(shopPosition);
			// A position of -1 means nothing is selected, so shopId keeps its previous value.
			if (shopSpinner.getSelectedItemPosition() != -1) {
				this.shopId = String
						.valueOf(this.orderFilterData.shopList.get(
								shopSpinner.getSelectedItemPosition()).shopId);
			}

		} else {
			// data NULL
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(
					this.activity, R.layout.simple_spinner_item,
					new String[] {});
			shopSpinner.setAdapter(adapter);
			// With no shops there is nothing to search, so old orders are dropped and the table is
			// redrawn empty.
			orderListData = new OrderListData();
			refreshOrderTable();
		}
	}

	/**
	 * Same labelling as the shop spinner, but the staff list first gets an "All" row with id 0 at
	 * index 0, unless its first name already equals the "All" text, which stops a second insertion
	 * when the same list is bound again. With three staff the spinner then shows four entries, and
	 * picking position 0 sets selectedStaffId to 0.
	 */
	private void bindStaffSpinner() {
		if (this.orderFilterData.staffList != null
				&& this.orderFilterData.staffList.size() > 0) {
			int length = this.orderFilterData.staffList.size();
			ReportFilterLists.DashboardItem row = new ReportFilterLists()
					.newItem();
			if (!this.orderFilterData.staffList.get(0).staffName
					.equalsIgnoreCase(StringUtils.getString(R.string.TEXT_ALL))) {
				length += 1;
				this.staffNames = new String[length];
				row.setData(0L, StringUtils.getString(R.string.TEXT_ALL), "");
				this.orderFilterData.staffList.add(0, row);
			}
			int i = 0;
			for (ReportFilterLists.DashboardItem staffDTO : this.orderFilterData.staffList) {
				if (!StringUtils.isEmpty(staffDTO.staffCode)
						&& !StringUtils.isEmpty(staffDTO.staffName)) {// truong hop
																// staffcode vao
																// staffname co
																// du lieu
					this.staffNames[i] = staffDTO.staffCode + " - "
							+ staffDTO.staffName;

				} else if (StringUtils.isEmpty(staffDTO.staffCode)
						&& !StringUtils.isEmpty(staffDTO.staffName)) {// truong hop
																// staffcod khong
																// co du lieu -
																// staffname co
					this.staffNames[i] = staffDTO.staffName;
				} else if (!StringUtils.isEmpty(staffDTO.staffCode)
						&& StringUtils.isEmpty(staffDTO.staffName)) {// truong hop
																// staffCode co
																// du lieu va
																// staffname
																// khong co
					this.staffNames[i] = staffDTO.staffCode;
				} else {
					this.staffNames[i] = "";
				}
				i = i + 1;
			}
			// add name of spinner
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(
					activity, R.layout.simple_spinner_item,
					this.staffNames);
			staffSpinner.setAdapter(adapter);
			// staffPosition is synced to what the spinner really selected, so onItemSelected does
			// not mistake this restore for a user change.
			staffSpinner.setSelection(staffPosition);
			staffPosition = staffSpinner.getSelectedItemPosition();
			if (staffSpinner.getSelectedItemPosition() != -1) {
				this.selectedStaffId = this.orderFilterData.staffList
						.get(staffSpinner.getSelectedItemPosition()).id;
			}

		} else {
			// data NULL
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(
					activity, R.layout.simple_spinner_item,
					new String[] {});
			// An empty staff list also clears the order table.
			staffSpinner.setAdapter(adapter);
			orderListData = new OrderListData();
			refreshOrderTable();
		}
	}

	/**
	 * Each filter widget and button is obtained through ViewAccessController together with its
	 * action code, then wired to this fragment as its listener.
	 */
	private void initViews(View v) {
		customerNameEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v, R.id.edTKH,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TENMA);
		DialogUtils.setMaxLength(customerNameEdit,60);

		fromDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(v, R.id.edTN,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
		toDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(v, R.id.edDN,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_DENNGAY, 0);
		// Both date fields send touches here and have their own touch handling turned off; onTouch
		// opens the date picker when the field's onTouchEvent returns false.
		ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
		fromDateEdit.setTouchEnabled(false);
		// Both date fields start at today, so the first search covers only today unless the user
		// changes them.
		fromDateEdit.setText(DateUtils.getToday()); // set ngay hien tai
		ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
		toDateEdit.setTouchEnabled(false);
		toDateEdit.setText(DateUtils.getToday()); // set ngay hien tai

		lineSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spinnerLine,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TUYEN);
		ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);

		stateSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spinnerState,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TRANGTHAI);
		ViewAccessController.getInstance().bindSpinnerSelection(stateSpinner, this);

		billCategorySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spinnerBillCategory,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_LOAIDON);
		ViewAccessController.getInstance().bindSpinnerSelection(billCategorySpinner, this);

		StringSpinnerAdapter adapterBillCategory = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, billCategoryNames);

		// lineSpinner is given the three-entry billCategoryNames list, matching the three
		// positions its handler maps.
		lineSpinner.setAdapter(adapterBillCategory);

		// Role type 2 gets the seven-entry state list, and the state mapping in onItemSelected is
		// chosen by the same role test.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {// GS khong xem
																// duoc cac don
																// cho gui
			filterAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, stateNamesShop);
			stateSpinner.setAdapter(filterAdapter);
		} else {
			filterAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, stateNames);
			stateSpinner.setAdapter(filterAdapter);
		}

		StringSpinnerAdapter adapterLine = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, lineNames);
		// billCategorySpinner is given the four-entry lineNames list; its fourth position falls to
		// the default branch of its mapping.
		billCategorySpinner.setAdapter(adapterLine);

		notCheckedText = (TextView) v.findViewById(R.id.tvNotChecked);

		// initialize orderTable
		orderTable = (DMSTableView) v.findViewById(R.id.tbOrder);
		orderTable.setListener(this);

		searchButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btSearch,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TIM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);

		resetButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btReset,
				AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_NHAPLAI);
		ViewAccessController.getInstance().bindClickListener(resetButton, this);

		// shopSpinner , staffSpinner
		shopStaffLayout = (LinearLayout) v.findViewById(R.id.llShopStaff);
		staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spNVBH,
				AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNVBH,
				AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop,
				AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop,
				AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);

		// Role type 2 gets listeners on the shop and staff spinners and sees their row but not the
		// not-sent count; other roles see the reverse and never receive shop or staff selection
		// events.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
			ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
			shopStaffLayout.setVisibility(View.VISIBLE);
			isStaffMode = false;
			notCheckedText.setVisibility(View.GONE);
		} else {
			shopStaffLayout.setVisibility(View.GONE);
			isStaffMode = true;
			notCheckedText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Standard fragment factory: arguments are set before the framework attaches the fragment.
	 */
	public static OrderListFragment newInstance(Bundle args) {
		OrderListFragment f = new OrderListFragment();
		f.setArguments(args);
		return f;
	}

	private int selectedRow = -1;// bien dung de luu trang khi select 1 KH o
									// trang danh sach

	/**
	 * Ve lai danh sach don hang
	 *
	 */
	private void refreshOrderTable() {
		// Rebuilds the header from pageSizeMap, restores or initialises paging, then adds one row
		// per loaded order with a running row number.
		orderTable.clearAll();

		bindTableWithSparse(orderTable, new OrderItemRow(activity, null, isStaffMode), pageSizeMap, this);

		// selectedRow holds a page number here: when set, that page is restored, and
		// refreshRequested additionally recomputes paging for it once; when -1, paging starts at
		// page 1 and the resulting page is recorded.
		if (selectedRow != -1) {
			if (refreshRequested) {
				orderTable.updatePaging(orderListData.totalRows, selectedRow);
				refreshRequested = false;
			}
			orderTable.getPagingControl().setCurrentPage(selectedRow);
		} else {
			orderTable.updatePaging(orderListData.totalRows, 1);
			selectedRow = orderTable.getPagingControl().getCurrentPage();
		}

		if (orderListData != null) {
			// so thu tu dong dau tien cua trang hien tai (10 dong moi trang)
			int first = (orderTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
			int i = 0;// index of row
			for (OrderItem row : orderListData.getItems()) {
				OrderItemRow orderRow = new OrderItemRow(activity, this,
						isStaffMode);
				orderRow.setClickable(true);
				// contains and indexOf rely on OrderItem equality, so the stored object replaces
				// the loaded one only when they compare equal.
				if (this.selectedOrders.contains(row)) {
					orderRow.bind((first + i), this.selectedOrders
							.get(this.selectedOrders.indexOf(row)));
				} else {
					orderRow.bind((first + i), row);
				}
				i++;
				orderTable.addRow(orderRow);
			}
		}
	}

	/**
	 * Reset lai cac bo loc
	 *
	 */
	private void resetFilters() {
		// Returns every filter to its default and reads the inputs back into the fields, but sends
		// no request; both callers follow it with loadShopOrders or loadOrders.
		customerNameEdit.getText().clear();
		fromDateEdit.getText().clear();
		fromDateEdit.setText(DateUtils.getToday()); // set ngay hien tai
		toDateEdit.getText().clear();
		toDateEdit.setText(DateUtils.getToday()); // set ngay hien tai

		lineSpinner.setSelection(0);
		stateSpinner.setSelection(0);
		billCategorySpinner.setSelection(0);

		lineFilter = FILTER_TYPE_NONE;
		stateFilter = FILTER_STATE_NONE;
		billCategoryFilter = -1;

		shopSpinner.setSelection(0);
		staffSpinner.setSelection(0);
		staffPosition = 0;
		shopPosition = 0;
		firstLoad = true;
		// shopId returns to the user's own shop, and the empty filter lists mean the next 444
		// response rebuilds both spinners from scratch.
		shopId = String.valueOf(GlobalInfo.getInstance().getProfile()
				.getUserInfo().getShopId());
		orderFilterData = new ReportFilterLists();
		readSearchInputs();
	}

	/**
	 * The shop spinner is rebuilt only on a first load; after a shop change only the staff list is
	 * refreshed, so the chosen shop keeps its position.
	 */
	private void populateSpinners() {
		if (firstLoad) {
			bindShopSpinner();
		}
		bindStaffSpinner();
	}

	/**
	 * Besides copying the inputs, this moves the table back to page 1, so every new search starts
	 * from the first page.
	 */
	private void readSearchInputs() {
		customerName = customerNameEdit.getText().toString().trim();
		orderTable.getPagingControl().setCurrentPage(PAGE_OPTION_1);
		fromDate = fromDateEdit.getText().toString().trim();
		toDate = toDateEdit.getText().toString().trim();
	}

	/**
	 * Xoa don hang
	 *
	 * @param order
	 */
	private void deleteOrder(OrderItem order) {
		// A null order is ignored; otherwise request 83 carries the order as state data, and
		// handleResponseData reads it back to remove the row.
		if (order != null) {
			activity.showLoadingDialog(StringUtils.getString(R.string.loading), false);
			ThreadState state = new ThreadState();
			state.data = order;
			state.listener = this;
			state.requestCode = 83;
			ActionNavigator.getInstance().dispatch(state);
		}
	}

	/**
	 * Request 444 asks for shop and staff lists for role type 2; its response fills
	 * orderFilterData and the spinners rather than the table.
	 */
	private void loadShopOrders() {
		activity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", this.orderFilterData);
		bundle.putString("shopId", shopId);
		bundle.putString("staffOwnerId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserInfo().getStaffId()));
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
		// isRequestFirst tells the request whether this is the initial load, mirroring firstLoad
		// at the time of the call.
		bundle.putBoolean("isRequestFirst", firstLoad);
		bundle.putBoolean("isStaffOwnerId", false);

		sendRequest(bundle, 444,
				ScreenNavigator.getInstance());
	}

	/**
	 * Tai du lieu don hang
	 *
	 * @param getTotalPage
	 */
	private void loadOrders(boolean getTotalPage) {

		// Dates must match the pattern held in the string resource before they are parsed.
		Pattern regex = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));

		Bundle bundle = new Bundle();
		// Role type 2 searches for the selected staff member in the selected shop, with the list
		// of staff ids when one is known; other roles always search their own staff id and the
		// profile's shop.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			bundle.putString("STAFFID",
					this.selectedStaffId + "");
			if (this.orderFilterData != null
					&& !StringUtils.isEmpty(this.orderFilterData.staffIds)) {
				bundle.putString("lstStaffId",
						this.orderFilterData.staffIds + "");
			} else {
				bundle.putString("lstStaffId", "");
			}

			bundle.putString("SHOP_ID", shopId);
		} else {// role type !=2 : nvbh
			bundle.putString(
					"STAFFID",
					Integer.toString(GlobalInfo.getInstance().getProfile()
							.getUserInfo().getStaffId()));
			if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile()
					.getUserInfo().getShopId())) {
				bundle.putString("SHOP_ID", GlobalInfo
						.getInstance().getProfile().getUserInfo().getShopId());
			} else {
				// When the profile has no shop id, "1" is sent instead.
				bundle.putString("SHOP_ID", "1");// gan
													// gia
													// tri
													// default
			}
		}

		// validate
		if (!StringUtils.isEmpty(fromDate)) {
			// A date that fails the pattern or cannot be parsed shows a message and returns before
			// showLoading, so no request is sent; a valid date is sent as yyyy-MM-dd.
			if (!regex.matcher(fromDate).matches()) {
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
				return;
			} else {
				try {
					bundle.putString("FROM_DATE",
							StringUtils.formatDate(StringUtils.parseDate(fromDate, ""), "yyyy-MM-dd"));
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		}
		if (!StringUtils.isEmpty(toDate)) {
			if (!regex.matcher(toDate).matches()) {
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					bundle.putString("TO_DATE",
							StringUtils.formatDate(StringUtils.parseDate(toDate, ""), "yyyy-MM-dd"));
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		}

		if (!StringUtils.isEmpty(this.customerCode)) {
			bundle.putString("CUSTOMER_CODE",
					customerCode);
		}

		if (!StringUtils.isEmpty(customerName)) {
			bundle.putString("CUSTOMER_NAME",
					customerName);
		}

		// Filters are always sent, and -1 is passed through as the text "-1".
		bundle.putString("STATUS", Integer.toString(stateFilter));
		bundle.putString("TYPEROUTE", Integer.toString(lineFilter));
		bundle.putString("ORDERBILLCATEGORY", Integer.toString(this.billCategoryFilter));
		// The page becomes an offset clause of 10 rows, for example page 3 gives " limit 20,10".
		bundle.putString("page", " limit "
				+ ((orderTable.getPagingControl().getCurrentPage() - 1) * 10)
				+ ",10");

		bundle.putBoolean("get list log", includeLog);

		// getTotalPage asks the request to also count rows; sorting reloads without it, new
		// searches and deletes reload with it.
		bundle.putBoolean("getTotalPage", getTotalPage);
		bundle.putSerializable("sortData",
				orderTable.getSortState());

		ActionLog log = GlobalInfo.getInstance().getProfile().getActionLog();
		// While a visit log of object type "0" or "5" has no end time, that visit's customer id is
		// added to the request.
		if (log != null
				&& ("0".equals(log.objectType) || "5"
						.equals(log.objectType))
				&& StringUtils.isEmpty(log.endTime)) {
			bundle.putString("cusID",
					String.valueOf(log.customer.customerId));
		}
		activity.showLoading();
		sendRequest(bundle, 22,
				ActionNavigator.getInstance());

	}

	/**
	 * Mo danh sach don hang cua khach hang
	 *
	 * @param cusID
	 */
	public void openCustomerOrders(long cusID) {
		// Clearing firstLoad keeps the list from repeating its first-load setup when the user
		// comes back from the customer's orders.
		firstLoad = false;
		Bundle bundle = new Bundle();
		bundle.putString("cusID",
				String.valueOf(cusID)); // cus id
		switchFragment(bundle, 38,
				ActionNavigator.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		// Every response first dismisses dialogs; requests 22 and 83 then only show a message and
		// skip the base class handling.
		ThreadState state = event.getState();
		activity.dismissAllDialogs();

		switch (state.requestCode) {
		case 22:
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			break;
		case 83:
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DELETE_ORDER_FAIL));
			break;
		// After base handling of request 346, broadcast 169 is sent to this fragment so the list
		// resets and reloads.
		case 346:
			if (activity != null) {
				activity.dismissAllDialogs();
				super.handleResponse(event);
				this.onBroadcastReceived(
						169, null);
			}
			break;
		// Request 129 dismisses dialogs again only while an activity is attached, then falls back
		// to base handling.
		case 129:
			if (activity != null) {
				activity.dismissAllDialogs();
			}
			super.handleResponse(event);
			break;
		default:
			super.handleResponse(event);
			break;
		}
	}

	/**
	 * Successful responses arrive here by request code: 444 fills the filter lists, 22 fills the
	 * table, 83 removes a deleted order and 346 records a return.
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getState();
		OrderListData data;

		switch (state.requestCode) {
		case 444:
			// A null result leaves the spinners untouched and clears the table instead.
			this.orderFilterData = (ReportFilterLists) event
					.getData();
			if (this.orderFilterData != null) {
				populateSpinners();
			} else {
				orderListData = new OrderListData();
				refreshOrderTable();
			}
			this.activity.dismissAllDialogs();
			break;
		case 22:
			// Response 22 ends the first load and any pending log request, then replaces the table
			// rows in place, keeping the same OrderListData object.
			includeLog = false;
			firstLoad = false;
			data = (OrderListData) event.getData();
			if (data != null) {
				if (orderListData == null) {
					orderListData = new OrderListData();
				} else {
					orderListData.getItems().clear();
				}
				for (OrderItem row : data.getItems()) {
					orderListData.getItems().add(row);
				}

				// The total row count is only taken from a new search; while paging through a
				// result (selectedRow set) the earlier total is kept.
				if (selectedRow == -1) {
					orderListData.totalRows = data.totalRows;
				}
				orderListData.notSentCount = data.notSentCount;
				refreshOrderTable();
				if (activity != null) {
					activity.updateSyncFlag(data.syncInfo);
					activity.dismissAllDialogs();
				}
				// Role type 2 hides the not-sent count; other roles see it filled from
				// notSentCount.
				if (GlobalInfo.getInstance().getProfile().getUserInfo()
						.getRoleType() == 2) {
					notCheckedText.setVisibility(View.GONE);
				} else {
					notCheckedText
							.setText(StringUtils
									.getFormattedString(R.string.TEXT_X_ORDER_NOT_SEND,
											"" + orderListData.notSentCount));
				}
				logWaitTimeEvent(ScreenCode.NVBH_DANHSACHDONHANG, state);
			}
			break;
		case 83:
			// The deleted order is found by saleOrderId and removed from the current page, and the
			// removal is broadcast as 179 with that id.
			OrderItem order = (OrderItem) state.data;
			for (int i = 0, size = orderListData.getItems().size(); i < size; i++) {
				if (order.saleOrder.saleOrderId == ((OrderItem) orderListData
						.getItems().get(i)).saleOrder.saleOrderId) {
					orderListData.getItems().remove(i);
					break;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putLong("saleOrderId",
					order.saleOrder.saleOrderId);
			GlobalBaseActivity parent = (GlobalBaseActivity) GlobalInfo
					.getInstance().getAppContext();
			parent.sendBroadcastAction(
					179, bundle);
			// Deleting from the last page, when it is not page 1 and nothing is pending, steps
			// back one page and sets totalPages to -1; otherwise paging is recomputed for one row
			// fewer and the current page is clamped to the new page count. loadOrders(true) then
			// fetches the page again.
			if (orderTable.getPagingControl().getCurrentPage() > 1
					&& orderTable.getPagingControl().getCurrentPage() == orderTable
							.getPagingControl().totalPages
					&& orderListData.pendingItems.size() == 0) {
				orderTable.getPagingControl().setCurrentPage(
						orderTable.getPagingControl().getCurrentPage() - 1);
				orderTable.getPagingControl().totalPages = -1;
			} else {
				int currentPage = orderTable.getPagingControl().getCurrentPage();
				orderTable.updatePaging(orderListData.totalRows - 1, 1);
				if (currentPage <= orderTable.getPagingControl().totalPages) {
					orderTable.getPagingControl().setCurrentPage(currentPage);
				} else {
					orderTable.getPagingControl().setCurrentPage(
							orderTable.getPagingControl().totalPages);
				}
			}
			loadOrders(true);
			// Deleting an order whose approved value is -1 clears the current order id and resets
			// the status line to the visiting text with the customer's codes.
			if (activity != null
					&& order.saleOrder.approved == -1) {
				activity.currentOrderId = "";
				activity.setStatus(
						StringUtils.getString(R.string.TEXT_VISITING) + " : " + order.customer.shortCode
								+ " - " + order.customer.customerCode + " ",
						0);
			}
			activity.dismissAllDialogs();
			// The not-sent count shown is one below the last loaded value, since the deleted order
			// is not yet reflected in notSentCount.
			notCheckedText.setText(StringUtils.getFormattedString(
					R.string.TEXT_X_ORDER_NOT_SEND,
					orderListData.notSentCount - 1 + ""));
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DELETE_ORDER_SUCCESS));

			break;
		case 346:
			// Request 346 carries its original bundle as state data, so the returned order is read
			// back from it to write action log type "7" with its ids, visit plan flag, location
			// and routing id.
			Bundle orderBundle = (Bundle) state.data;
			OrderItem orderItem = (OrderItem) orderBundle
					.getSerializable("order");
			if (activity != null) {
				activity.dismissAllDialogs();
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_RETURN_ORDER_SUCCESS));
				activity.saveActionLog(DateUtils.getTodayString(), "7",
						String.valueOf(orderItem.saleOrder.saleOrderId),
						orderItem.customer.customerId,
						String.valueOf(orderItem.saleOrder.isVisitPlan),
						orderItem.customer.lat,
						orderItem.customer.lng,
						orderItem.saleOrder.routingId);
			}
			this.onBroadcastReceived(169,
					null);
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	@Override
	public void onBroadcastReceived(int broadCastId, Bundle data) {
		// Broadcasts 169 and 176 reload only while this fragment is visible; 114 patches rows in
		// memory.
		switch (broadCastId) {
		case 169:
			// Broadcast 169 drops the saved page and sort, resets every filter and reloads through
			// the request path that matches the user's role.
			if (isVisible()) {
				selectedRow = -1;
				refreshRequested = false;
				shopId = String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserInfo().getShopId());
				restoredFromState = true;
				orderTable.resetSort();
				resetFilters();
				includeLog = true;
				if (GlobalInfo.getInstance().getProfile().getUserInfo()
						.getRoleType() == 2) {
					loadShopOrders();
				} else {
					loadOrders(true);
				}
			}
			break;
		// Broadcast 114 copies the rounded total of an edited order onto the matching row by
		// saleOrderId and clears its message, then redraws without a new request.
		case 114:
			SalesOrder order = (SalesOrder) data
					.getSerializable("editOrder");
			if (order != null) {
				for (int i = 0; i < orderListData.getItems().size(); i++) {
					OrderItem tempOrderItem = (OrderItem) orderListData
							.getItems().get(i);
					if (order.orderInfo.saleOrderId == tempOrderItem.saleOrder.saleOrderId) {
						tempOrderItem.saleOrder.setTotal(order.orderInfo.getRoundedTotal());
						tempOrderItem.setMessage("");
						break;
					}
				}
				refreshOrderTable();
			}
			break;
		// For role types other than 1, sync results update row states in memory: each log entry's
		// extra is parsed as a sale order id and its status as the new sync state, so a
		// non-numeric value would throw NumberFormatException. Role type 1 instead reloads the
		// current page with logs, without a row count.
		case 176:
			if (GlobalInfo.getInstance().getProfile().getUserInfo()
					.getRoleType() != 1) {
				ArrayList<LogEntry> logs = (ArrayList<LogEntry>) data
						.getSerializable("data");
				if (logs != null && orderListData != null) {
					for (OrderItem item : orderListData.getItems()) {
						for (LogEntry log : logs) {
							if (item.saleOrder.saleOrderId == (Long
									.valueOf(log.extra))) {
								item.saleOrder.synState = Integer
										.parseInt(log.status);
							}
						}
					}
				}
				refreshOrderTable();
			} else if (isVisible()) {
				includeLog = true;
				loadOrders(false);
			}
			break;
		default:
			super.onBroadcastReceived(broadCastId, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object modelData) {
		// Menu items open their screens and are not passed to the base class; any other view is
		// treated as a confirm dialog result.
		if (view instanceof MenuItemView) {
			if (action == MENU_ROUTE) {
				openMapPosition();
			}
			if (action == MENU_CUSTOMER_LIST) {
				openCustomerList();
			}
			if (action == MENU_ADD_CUSTOMER) {
				openAddNewCustomer();
			}
			if (action == MENU_LOCK_DATE) {
				switchFragment(null, 351,
						ActionNavigator.getInstance());
			}
			if (action == MENU_PHOTO) {
				switchFragment(null, 145,
						ActionNavigator.getInstance());
			}

		}else{
			// Action 1 is the delete confirm and 3 the return confirm sent by onRowAction's
			// dialogs; 2 and 4 only reach the base class.
			if (action == 1) {// delete
				OrderItem order = (OrderItem) modelData;
				deleteOrder(order);
			} else if (action == 3) {// return order
				OrderItem order = (OrderItem) modelData;
				// Before returning, the account date follows the system setting: 1 uses now, 2 the
				// order date and 3 the creation date, each cut to yyyy-MM-dd; any other setting
				// leaves it unchanged.
				if (GlobalInfo.getInstance().getSysReturnDate() == 1)
					order.saleOrder.accountDate = DateUtils.getNow("yyyy-MM-dd");
				else if (GlobalInfo.getInstance().getSysReturnDate() == 2)
					order.saleOrder.accountDate = DateUtils.convertDate(
							order.saleOrder.orderDate, "yyyy-MM-dd HH:mm:ss",
							"yyyy-MM-dd");
				else if (GlobalInfo.getInstance().getSysReturnDate() == 3)
					order.saleOrder.accountDate = DateUtils.convertDate(
							order.saleOrder.createDate, "yyyy-MM-dd HH:mm:ss",
							"yyyy-MM-dd");
				returnOrder(order);
			}
			super.onItemAction(action, view, modelData);
		}
	}

	int pageStateFilter = 0;

	/**
	 * Set before leaving to another screen so the next table redraw recomputes paging for the
	 * restored page once.
	 */
	boolean refreshRequested = false;

	@Override
	public void onRowAction(int action, View control, Object data) {
		switch (action) {

		// Every navigation from a row clears the saved page and marks a refresh, so returning
		// starts again from the first-page logic.
		case ROW_ACTION_1:
			this.refreshRequested = true;
			selectedRow = -1;
			this.openCustomerOrders(((OrderItem) data).getCustomerId());
			break;
		case ROW_ACTION_0:
			this.refreshRequested = true;
			selectedRow = -1;
			OrderItem row = (OrderItem) data;
			if (row != null && row.saleOrder != null) {
				// SO and CO orders with approved value 2 open by their staff order id with state
				// 2.
				if((row.saleOrder.orderType.equals("SO")||row.saleOrder.orderType.equals("CO")) && ( row.saleOrder.approved == 2)){
					this.openOrderDetail(String.valueOf(row.getStaffOrderId()), row.customer,
							2, row.saleOrder.staffId);
				}else{
					// Other orders open by order id with type 1, or type 3 when approved is -1 and
					// the order date compares equal to today, or approved is 2 and the expiry date
					// compares at or after today.
					int type = 1;
					if (row.saleOrder.approved == -1 && (DateUtils.compareDatesWithFormat(row.saleOrder.orderDate, DateUtils.getTodayString(),"yyyy-MM-dd")== 0)) {
						type = 3;
					}
					if (row.saleOrder.approved == 2 && (DateUtils.compareDatesWithFormat(row.saleOrder.expireDate, DateUtils.getTodayString(),"yyyy-MM-dd") >= 0)) {
						type = 3;
					}
					this.openOrderDetail(String.valueOf(row.getOrderId()), row.customer,
							type, row.saleOrder.staffId);
				}
			}
			break;
		// Role type 2 opens by order id and other roles by staff order id, both with state 2.
		case ROW_ACTION_4:
			this.refreshRequested = true;
			selectedRow = -1;
			OrderItem orderItem = (OrderItem) data;
			if (GlobalInfo.getInstance().getProfile().getUserInfo()
					.getRoleType() == 2) {
				this.openOrderDetail(String.valueOf(orderItem.getOrderId()),
						orderItem.customer, 2, orderItem.saleOrder.staffId);
			} else {
				this.openOrderDetail(String.valueOf(orderItem.getStaffOrderId()),
						orderItem.customer, 2, orderItem.saleOrder.staffId);
			}
			break;
		// The yes and no buttons carry action codes 1 and 2 and the row's data, which come back
		// through onItemAction.
		case ROW_ACTION_2:// show confirm xoa don
			DialogUtils.showConfirmDialog(this, activity,
					StringUtils.getString(R.string.TEXT_CONFIRM_DELETE_ORDER), StringUtils.getString(R.string.TEXT_HAVE),
					1,
					StringUtils.getString(R.string.TEXT_NO),
					2, data);
			break;
		// Return confirm uses action codes 3 and 4.
		case 5:// show confirm tra hang
			DialogUtils.showConfirmDialog(this, activity,
					StringUtils.getString(R.string.TEXT_CONFIRM_RETURN_ORDER), StringUtils.getString(R.string.TEXT_HAVE),
					3,
					StringUtils.getString(R.string.TEXT_NO),
					4, data);
			break;
		default:
			break;
		}
	}

	/**
	 * A sort change reloads the current page with the table's new sort state and without
	 * recounting rows.
	 */
	@Override
	public void onSort(DMSTableView control, SortState state) {
		loadOrders(false);
	}

	@Override
	public void onRowClick(View v, Object data) {
		if (v == orderTable) {
			// A paging event from the table stores the new page in selectedRow so the response
			// keeps the existing total and refreshOrderTable stays on this page.
			selectedRow = orderTable.getPagingControl().getCurrentPage();// lay ve so
																	// trang
																	// hien co
																	// (co the la
																	// oldpage
																	// hoac
																	// newpage)
			loadOrders(true);
		}
	}

	/**
	 * xu ly su kien click vao 1 button
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The search resets paging to page 1, then checks both dates again before loading.
		if (v == searchButton) {
			selectedRow = -1;
			DialogUtils.hideKeyboard(activity);
			readSearchInputs();


			Pattern regex = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));

			// These locals shadow the fields and exist only for the range check; loadOrders
			// formats the fields itself.
			String toDate = "";
			if (!StringUtils.isEmpty(toDateEdit.getText().toString().trim())) {
				if (!regex.matcher(
						toDateEdit.getText().toString().trim()).matches()) {
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				} else {
					try {
						toDate = StringUtils.formatDate(
								StringUtils.parseDate(toDateEdit.getText().toString().trim(), ""), "yyyy-MM-dd");
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
				}
			}
			String fromDate = "";

			if (!StringUtils.isEmpty(fromDateEdit.getText().toString().trim())) {
				if (!regex.matcher(
						fromDateEdit.getText().toString().trim()).matches()) {
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				} else {
					try {
						fromDate = StringUtils.formatDate(
								StringUtils.parseDate(fromDateEdit.getText().toString().trim(), ""), "yyyy-MM-dd");
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
				}
			}

			// When compareDates returns 1 for from and to, an alert is shown and no request is
			// sent.
			if (!StringUtils.isEmpty(toDate) && !StringUtils.isEmpty(fromDate)
					&& DateUtils.compareDates(fromDate, toDate) == 1) {
				DialogUtils.showAlertDialog(this, activity,
						StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						0, null, false);
			} else {
				loadOrders(true);
			}
		}
		// Reset clears filters and reloads through the request path that matches the user's role.
		if (v == resetButton) {
			resetFilters();
			// Reset reloads through the request path that matches the user's role.
			if (GlobalInfo.getInstance().getProfile().getUserInfo()
					.getRoleType() == 2) {
				loadShopOrders();
			} else {
				loadOrders(true);
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == stateSpinner) {
			// Each spinner runs a new search only when its mapped filter value changes, so
			// reselecting the same entry sends nothing.
			int oldFilter = stateFilter;

			// The role type 2 list lacks index 2 of the full list, so its positions from 2 on map
			// one step earlier: position 2 gives FILTER_STATE_0 here but FILTER_STATE_4 for other
			// roles.
			if (GlobalInfo.getInstance().getProfile().getUserInfo()
					.getRoleType() == 2) {
				switch (position) {

				case 0:
					stateFilter = FILTER_STATE_NONE;
					break;
				case 1:
					stateFilter = FILTER_STATE_1;
					break;
				case 2:
					stateFilter = FILTER_STATE_0;
					break;
				case 3:
					stateFilter = FILTER_STATE_3;
					break;
				case 4:
					stateFilter = FILTER_STATE_2;
					break;
				case 5:
					stateFilter = FILTER_STATE_5;
					break;
				case 6:
					stateFilter = FILTER_STATE_6;
					break;
				default:
					stateFilter = FILTER_STATE_NONE;
					break;
				}
			} else {
				switch (position) {

				case 0:
					stateFilter = FILTER_STATE_NONE;
					break;
				case 1:
					stateFilter = FILTER_STATE_1;
					break;
				case 2:
					stateFilter = FILTER_STATE_4;
					break;
				case 3:
					stateFilter = FILTER_STATE_0;
					break;
				case 4:
					stateFilter = FILTER_STATE_3;
					break;
				case 5:
					stateFilter = FILTER_STATE_2;
					break;
				case 6:
					stateFilter = FILTER_STATE_5;
					break;
				case 7:
					stateFilter = FILTER_STATE_6;
					break;
				default:
					stateFilter = FILTER_STATE_NONE;
					break;
				}
			}

			if (oldFilter != stateFilter) {
				onClick(searchButton);
			}
		} else if (parent == lineSpinner) {
			int oldFilter = lineFilter;
			switch (position) {
			case 0:
				lineFilter = FILTER_TYPE_NONE;
				break;
			case 1:
				lineFilter = FILTER_TYPE_1;
				break;
			case 2:
				lineFilter = FILTER_TYPE_0;
				break;
			default:
				lineFilter = FILTER_TYPE_NONE;
				break;
			}

			if (oldFilter != lineFilter) {

				onClick(searchButton);

			}
		} else if (parent == billCategorySpinner) {
			int oldFilter = this.billCategoryFilter;
			// Position 3, the fourth entry, falls to the default and gives 2.
			switch (position) {
			case 0:
				this.billCategoryFilter = (-1);
				break;
			case 1:
				this.billCategoryFilter = 1;
				break;
			case 2:
				this.billCategoryFilter = 0;
				break;
			default:
				this.billCategoryFilter = 2;
				break;
			}
			if (oldFilter != this.billCategoryFilter) {
				onClick(searchButton);

			}
		}

		else if (parent == shopSpinner) {

			// A new shop resets the staff choice to the first row; unless this is the first load,
			// the staff list is dropped and request 444 fetches the new shop's staff.
			if (shopPosition != this.shopSpinner.getSelectedItemPosition()) {
				this.shopPosition = this.shopSpinner.getSelectedItemPosition();
				this.staffPosition = 0;// Lay default dong dau
				this.shopId = String
						.valueOf(this.orderFilterData.shopList.get(
								shopSpinner.getSelectedItemPosition()).shopId);
				// neu data restore tu luu tru ,khong can load khi load lan dau
				if (restoredFromState) {
					// After a broadcast reset the first-load guard no longer applies, so even the
					// first shop change refetches.
					firstLoad = false;
				}
				if (!firstLoad) {
					this.orderFilterData.staffList = null;
					loadShopOrders();

				}
				firstLoad = false;
			}

		} else if (parent == staffSpinner) {
			// Unlike the other spinners, a staff selection always triggers a search, including the
			// selection made when the spinner is bound.
			if (staffPosition != this.staffSpinner.getSelectedItemPosition()) {
				this.staffPosition = this.staffSpinner.getSelectedItemPosition();
				this.selectedStaffId = this.orderFilterData.staffList
						.get(staffSpinner.getSelectedItemPosition()).id;
			}
			onClick(searchButton);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Menu entries are registered each time the screen resumes, each with the screen code it
		// opens.
		setMenuBar(this);
		onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG,

				new MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon,
						MENU_PHOTO, AccessCodes.ScreenCode.NVBH_DSHINHANH),
				new MenuItem(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock,
						MENU_LOCK_DATE, AccessCodes.ScreenCode.NVBH_CHOTKHO),
				new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW,
						R.drawable.icon_add_new, MENU_ADD_CUSTOMER,
						AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH),
				new MenuItem(R.string.TEXT_MENU_LIST_ORDER,
						R.drawable.icon_order, MENU_LIST_ORDER,
						AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
				new MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map,
						MENU_ROUTE, AccessCodes.ScreenCode.NVBH_LOTRINH),
				new MenuItem(R.string.TEXT_MENU_CUS_LIST,
						R.drawable.menu_customer_icon, MENU_CUSTOMER_LIST,
						AccessCodes.ScreenCode.NVBH_BANHANG_DSKH));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance, before any view exists, and reused for every header
		// rebuild; columns 2 and 3 are sortable.
		pageSizeMap = new ColumnBuilder()
				.addSortableColumn(2, 1)
				.addSortableColumn(3, 2)
				.addColumn(4, 23)
				.addColumn(5, 6)
				.addColumn(6, 5)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class wraps the inflated layout, but widgets are looked up in the inflated
		// layout itself.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_oder, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		initViews(v);
		activity.setTitleName(StringUtils.getString(R.string.TITLE_MODULE_LIST_ORDER));

		// Role type 2 fetches the shop lists only on a true first visit with no retained data;
		// otherwise the spinners are rebuilt from what the fragment kept.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSDONHANG);
			if (this.firstLoad && this.orderFilterData == null
					&& this.selectedRow < 0) {
				shopId = String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserInfo().getShopId());
				loadShopOrders();

			} else {
				bindShopSpinner();
				bindStaffSpinner();
			}
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG);
			// On a first visit of other roles the default dates are copied into the fields and
			// logs are requested, then orders load either way.
			if ((this.firstLoad && this.selectedRow < 0)) {
				includeLog = true;
				this.fromDate = this.fromDateEdit.getText().toString().trim();
				this.toDate = this.toDateEdit.getText().toString().trim();

			}
			loadOrders(true);
		}

		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// The picked date goes to whichever field dateTarget names.
		this.setPickedDate(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void setPickedDate(int day, int month, int year) {
		this.pickedYear = year;
		this.pickedMonth = month;
		this.pickedDay = day;
		// DatePicker months are zero-based, so the month is shifted by one and both parts are
		// zero-padded; day 5 with month index 2 gives "05/03/" followed by the year and a trailing
		// space, which the later trim removes.
		String dayString = String.valueOf(day);
		String monthString = String.valueOf(pickedMonth + 1);
		if (pickedDay < 10) {
			dayString = "0" + dayString;
		}
		if (pickedMonth + 1 < 10) {
			monthString = "0" + monthString;
		}

		if (dateTarget == 1) {
			fromDateEdit
					.setTextColor(ColorUtils.getColor(R.color.BLACK));
			fromDateEdit.setText(new StringBuilder().append(dayString)
					.append("/").append(monthString).append("/")
					.append(pickedYear).append(" "));
		}
		if (dateTarget == 2) {
			toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			toDateEdit.setText(new StringBuilder().append(dayString)
					.append("/").append(monthString).append("/")
					.append(pickedYear).append(" "));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker opens only when the field's own touch handling does not take the event, and
		// it starts from the field's current text.
		if (v == fromDateEdit
				&& !fromDateEdit.onTouchEvent(event)) {
			dateTarget = 1;
			activity.showDatePicker(this.fromDateEdit.getText().toString(), true, this);
		}
		if (v == toDateEdit
				&& !toDateEdit.onTouchEvent(event)) {
			dateTarget = 2;
			activity.showDatePicker(this.toDateEdit.getText().toString(), true, this);
		}
		// Returning true consumes every touch on both date fields, so they are never edited by
		// typing.
		return true;
	}


	/**
	 * Tra hang
	 *
	 * @param order
	 */
	void returnOrder(OrderItem order) {
		// Request 346 carries the order; the success and failure paths both end in broadcast 169,
		// which reloads the list.
		activity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		sendRequestWithFlag(bundle, 346,
				ActionNavigator.getInstance(), true);
	}
}
