/*
 * Android fragment where a supervisor lists new and reopened customers, filters them by shop,
 * route, state, type and name, and approves, cancels or rejects the checked ones. onCreateView
 * binds the views, then either sends filter request 444 or rebuilds everything from the cached
 * filter lists and customer page. handleResponseData fills the spinners from 444 and the table
 * from list request 610, and confirms update request 611. Spinner selections, search and paging
 * all send 610 using the index fields mapped through the value arrays. The action buttons collect
 * checked pending rows and show a confirm dialog; confirming comes back through onItemAction,
 * which sends 611.
 */
package com.jalrolix.dmscore.customersale;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;

public class SupervisorNewCustomerFragment extends BaseFragment implements
	AdapterView.OnItemSelectedListener, RowListener, View.OnClickListener,
	ColumnSortController.SortListener {
    /**
     * spSalesStaff is filled from response.routes and its position selects staffId; spStatus shows
     * stateNames.
     */
    Spinner spSalesStaff, spCustomerType, spStatus;
    VNMEditTextClearable edCustomerName;
    Button resetButton, searchButton;
    private DMSTableView customerTable;
    private Spinner shopSpinner;
    /**
     * Filter lists from request 444; null until the first response arrives, which is why most
     * handlers test it before use.
     */
    ReportFilterLists response;
    private Button cancelButton;
    private Button rejectButton;
    private Button approveButton;
    // Duplicate Customer information dialog.
    private DuplicateCustomerView duplicateDialog;
    /**
     * Current page of customers plus the level handed to the paging control; the level is only
     * replaced on a 610 response while requestFirst is true.
     */
    public ReportSelection customerList = new ReportSelection();
    /**
     * Positions line up with stateValues: the spinner position stored in stateIndex picks the
     * value sent as "state".
     */
    private String[] stateNames = new String[] {
	    StringUtils.getString(R.string.TEXT_ALL),
	    StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE),
	    StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_REFUSE) };
    private String[] routeNames;
    /**
     * Parallel to stateNames, so position 0 ("all") sends -2; stateIndex must stay in 0..2 or
     * requestCustomerList indexes past the array.
     */
    private int[] stateValues = new int[] { -2, 111, // Chờ duyệt
	    3 }; // Từ chối
    private String[] typeNames = new String[] {
	    StringUtils.getString(R.string.TEXT_ALL),
	    StringUtils.getString(R.string.TEXT_TYPE_CREATE), // Thêm mới
	    StringUtils.getString(R.string.TEXT_REOPEN_CUSTOMER) }; // Mở lại
    /**
     * Parallel to typeNames, read through typeIndex in requestCustomerList; position 0 sends -2.
     */
    private int[] typeValues = new int[] { -2, 1, 0 };
    /**
     * While true, the next 610 response takes its level from the result and resets paging to page
     * 1; refreshSpinners also rebuilds the shop spinner only while it is true.
     */
    private boolean requestFirst = true;
    /**
     * Set before leaving for a detail screen so onCreateView rebuilds from cached data instead of
     * re-requesting, and refreshCustomerList re-applies the saved pageIndex once.
     */
    private boolean restoreOnReturn = false;
    /**
     * -1 means no selection has been recorded yet; bindViews turns the type and state indexes into
     * 0 on first creation.
     */
    int typeIndex = -1;
    int stateIndex = -1;
    int routeIndex = -1;

    // Paging
    private int pageIndex = -1;
    private String searchName = "";
    private String shopId = "";// Don vi dang chon (me hoac con)
    Calendar calendar = Calendar.getInstance();
    private int shopIndex = -1;
    public static final int STATE_APPROVED = 2;
    private final static int reloadPending = 1;
    private final static int STATE_REJECTED = 2;
    private final static int STATE_CANCELLED = 3;
    private static final int MENU_CUSTOMER = 15;
    private static final int MENU_PICTURE = 17;
    private long staffId;
    
    /**
     * Open Customer Detail screen.
     * 
     * @param model
     *            CustomerListItem
     */
    private void openCustomerDetail(CustomerListItem model) {

	String customerId = String.valueOf(model.customer.customerId);

	Bundle data = new Bundle();
	data.putString("cusID", customerId);
	data.putBoolean("supervisor", true);
	switchFragment(data, 38,
		ActionNavigator.getInstance());
    }

    private void setupMenuItems() {
	AccessCodes.ScreenCode screen = AccessCodes.ScreenCode.GSNPP_DSKHACHHANG;

	onMenuItemsAdded(
		screen,
		new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon, MENU_PICTURE,
			AccessCodes.ScreenCode.GSNPP_DSHINHANH),
		new MenuItem(R.string.TEXT_CUSTOMER, R.drawable.menu_customer_icon,
			MENU_CUSTOMER, screen, 4));
    }

    /**
     * Fills shopSpinner from response.shops, labelling each shop "code - name", or whichever of
     * the two is non-empty, else an empty label; code "A1" with an empty name shows "A1". It
     * restores shopIndex or defaults to 0 and copies that shop's id into shopId. With no shops it
     * shows an empty spinner and an empty table with level 0.
     */
    private void setupStaffSpinner() {

	if (response.shops != null && response.shops.size() > 0) {
	    String[] staffNames = new String[response.shops.size()];
	    int i = 0;
	    for (ShopTable shop : response.shops) {
		if (!StringUtils.isEmpty(shop.shopCode)
			&& !StringUtils.isEmpty(shop.shopName)) {
		    staffNames[i] = shop.shopCode + " - " + shop.shopName;
		} else if (StringUtils.isEmpty(shop.shopCode)
			&& !StringUtils.isEmpty(shop.shopName)) {
		    staffNames[i] = shop.shopName;
		} else if (!StringUtils.isEmpty(shop.shopCode)
			&& StringUtils.isEmpty(shop.shopName)) {
		    staffNames[i] = shop.shopCode;
		} else {
		    staffNames[i] = "";
		}
		i++;
	    }
	    StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
		    activity, R.layout.simple_spinner_item, staffNames);
	    shopSpinner.setAdapter(staffAdapter);
	    if (shopIndex < 0) {
		shopSpinner.setSelection(0);
		shopIndex = 0;
	    } else {
		shopSpinner.setSelection(shopIndex);
	    }

	    // shopId is kept as a string because both requests put it into the bundle with putString.
	    shopId = response.shops.get(shopIndex).shopId + "";
	} else {
	    StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
		    activity, R.layout.simple_spinner_item, new String[] {});
	    shopSpinner.setAdapter(staffAdapter);
	    customerList.setLevel(0);
	    customerList.getItems().clear();
	    refreshCustomerList();
	}
    }

    /**
     * Fills the route spinner from response.routes, prepending an "all" entry with id 0 when the
     * first route is not already that entry. Inserting it into response.routes itself keeps
     * spinner positions and list indexes aligned for the staffId lookups, and the name check stops
     * a second insert when this runs again on the same cached response. Routes [R1, R2] become
     * [all, R1, R2] with size 3.
     */
    private void setupRouteSpinner() {

	if (response.routes != null && response.routes.size() > 0) {

	    int size = response.routes.size();
	    ReportFilterLists cldTemp = new ReportFilterLists();
	    ReportFilterLists.DashboardItem dashboardItemTemp = cldTemp
		    .newItem();
	    if (!response.routes.get(0).name
		    .equalsIgnoreCase(StringUtils.getString(R.string.TEXT_ALL))) {
		size++;
		dashboardItemTemp.setData(0L, StringUtils.getString(R.string.TEXT_ALL), "");
		response.routes.add(0, dashboardItemTemp);
	    }
	    
	    routeNames = new String[size];
	    int i = 0;
	    for (ReportFilterLists.DashboardItem route : response.routes) {
		if (!StringUtils.isEmpty(route.code)
			&& !StringUtils.isEmpty(route.name)) {
		    routeNames[i] = route.code + " - " + route.name;
		} else if (StringUtils.isEmpty(route.code)
			&& !StringUtils.isEmpty(route.name)) {
		    routeNames[i] = route.name;
		} else if (!StringUtils.isEmpty(route.code)
			&& StringUtils.isEmpty(route.name)) {
		    routeNames[i] = route.code;
		} else {
		    routeNames[i] = "";
		}
		i++;
	    }
	    StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
		    activity, R.layout.simple_spinner_item, routeNames);
	    spSalesStaff.setAdapter(staffAdapter);
	    // routeIndex stays -1 here, so when the spinner reports position 0, onItemSelected sees a
	    // change and requests page 1 of the customer list.
	    if (routeIndex < 0) {
		spSalesStaff.setSelection(0);
	    } else {
		spSalesStaff.setSelection(routeIndex);
	    }
	} else {
	    StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(
		    activity, R.layout.simple_spinner_item, new String[] {});
	    spSalesStaff.setAdapter(staffAdapter);
	    customerList.setLevel(0);
	    customerList.getItems().clear();
	    refreshCustomerList();
	}
    }

    /**
     * Looks up every view through ViewAccessController, which may hide views per action code, and
     * registers this fragment as the listener for the spinners, search button, table and action
     * buttons.
     */
    private void bindViews(View rootView) {
	// Buoc bat accesskey moi cho phep hien thi layout
	ViewAccessController
		.getInstance()
		.loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSKHACHHANG);

	spSalesStaff = (Spinner) ViewAccessController
		.getInstance()
		.setupGoneView(rootView, R.id.spNVBH,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
	ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvNVBHTitle,
		AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);

	ViewAccessController.getInstance().bindSpinnerSelection(spSalesStaff,
		SupervisorNewCustomerFragment.this);

	spCustomerType = (Spinner) ViewAccessController
		.getInstance()
		.setupView(rootView, R.id.spType,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_LOAI);

	ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvType,
		AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_LOAI);

	ViewAccessController.getInstance().bindSpinnerSelection(spCustomerType,
		SupervisorNewCustomerFragment.this);

	spStatus = (Spinner) ViewAccessController
		.getInstance()
		.setupGoneView(rootView, R.id.spTuyen,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TUYEN);

	ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvTuyen,
		AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TUYEN);

	ViewAccessController.getInstance().bindSpinnerSelection(spStatus,
		SupervisorNewCustomerFragment.this);

	ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvMaKH,
		AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_MAKH);

	ViewAccessController.getInstance().setupGoneView(rootView,
		R.id.tvCusNameAddress,
		AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TENKH);

	edCustomerName = (VNMEditTextClearable) ViewAccessController
		.getInstance()
		.setupGoneView(rootView, R.id.edCustomer,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TENKH);

	resetButton = (Button) rootView.findViewById(R.id.btReText);

	resetButton.setOnClickListener(this);
	searchButton = (Button) ViewAccessController
		.getInstance()
		.setupGoneView(rootView, R.id.btSearch,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM);
	ViewAccessController.getInstance().bindClickListener(searchButton, this);

	customerTable = (DMSTableView) rootView.findViewById(R.id.tbCusList);
	customerTable.setListener(this);

	StringSpinnerAdapter typeAdapter = new StringSpinnerAdapter(
		this.activity, R.layout.simple_spinner_item, stateNames);
	spStatus.setAdapter(typeAdapter);

	// On first creation, before any filter lists exist, states and types default to "all";
	// otherwise the stored indexes restore the previous selections after returning.
	if (requestFirst && response == null) {
	    stateIndex = 0;
	}
	spStatus.setSelection(stateIndex);

	StringSpinnerAdapter stateAdapter = new StringSpinnerAdapter(
		this.activity, R.layout.simple_spinner_item, typeNames);
	spCustomerType.setAdapter(stateAdapter);

	if (requestFirst && response == null) {
	    typeIndex = 0;
	}
	spCustomerType.setSelection(typeIndex);

	ViewAccessController.getInstance().setupGoneView(rootView,
		R.id.lnSearch, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM);

	shopSpinner = (Spinner) ViewAccessController
		.getInstance()
		.setupGoneView(rootView, R.id.spShop,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
	ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner,
		SupervisorNewCustomerFragment.this);

	ViewAccessController
		.getInstance()
		.setupGoneView(
			rootView,
			R.id.tvShop,
			AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);

	// Action
	this.cancelButton = (Button) rootView.findViewById(R.id.btCancel);
	this.rejectButton = (Button) rootView.findViewById(R.id.btReject);
	this.approveButton = (Button) rootView.findViewById(R.id.btApprove);

	cancelButton.setOnClickListener(this);
	rejectButton.setOnClickListener(this);
	approveButton.setOnClickListener(this);
    }

    /**
     * Refresh customer table.
     * 
     */
    private void refreshCustomerList() {

	if (pageIndex != -1) {
	    if (restoreOnReturn) {
		restoreOnReturn = false;
		customerTable.updatePaging(customerList.getLevel(), pageIndex);
	    }
	} else {
	    customerTable.updatePaging(customerList.getLevel(), 1);
	    pageIndex = customerTable.getPagingControl().getCurrentPage();
	}

	customerTable.clearRows();

	CustomerCreateRow headerRow = new CustomerCreateRow(activity, this,
		true);

	customerTable.addRow(headerRow);

	// Row number of the first item on the current page (10 items per page)
	int no = (customerTable.getPagingControl().getCurrentPage() - 1)
		* 10 + 1;
	if (customerList.getItems() != null && customerList.getItems().size() > 0) {
	    int count = customerList.getItems().size();
	    for (int i = 0; i < count; i++) {
		CustomerCreateRow row = new CustomerCreateRow(activity, this);
		ViewAccessController.getInstance().bindClickListener(
			row.mapIcon, this);
		ViewAccessController.getInstance().bindClickListener(
			row.customerText, this);
		ViewAccessController.getInstance().bindClickListener(
			row.salesmanText, this);
		// The tag is the item's index in customerList, read back in onClick to find the clicked
		// customer or salesman.
		row.mapIcon.setTag(i);
		row.customerText.setTag(i);
		row.salesmanText.setTag(i);
		row.bindCustomer(no, customerList.getItems().get(i));
		no++;
		customerTable.addRow(row);
	    }
	} else {
	    customerTable.showEmptyView();
	}
    }

    /**
     * The route spinner is always rebuilt, so its "all" entry and selection callback run after
     * each 444 response.
     */
    private void refreshSpinners() {

	// Chi cho request khoi tao neu la truong hop dau tien
	if (requestFirst) {
	    setupStaffSpinner();
	}

	setupRouteSpinner();
    }

    /**
     * Confirm update customers.
     * 
     * @param customerList
     *            CustomerListItem
     * @param state
     * @param action
     */
    private void confirmUpdateCustomers(
	    final ArrayList<CustomerListItem> customerList, final int state,
	    final int action) {

	// Keys here are what update request 611 reads; state and action come from the button pressed:
	// approve 1 and 1, cancel -1 and 0, reject 3 and 3.
	Bundle extras = new Bundle();
	extras.putSerializable("CustomerListItem",
		customerList);
	extras.putInt("state", state);
	extras.putInt("action", action);

	String title;
	title = StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_UPDATE_CUSTOMER);

	// The extras travel with the dialog. Confirming (action 1) comes back through onItemAction,
	// which sends this same bundle as update request 611.
	DialogUtils.showConfirmDialog(this, activity, title,
		StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1,
		StringUtils.getString(R.string.TEXT_BUTTON_DENY), 2, extras);
    }

    /**
     * Builds list request 610 from the current filter fields and the table's sort state; it needs
     * response to be non-null for staffIds and valid stateIndex and typeIndex values.
     */
    private void requestCustomerList(final int page) {

	activity.showProgressDialog();

	Bundle bundle = new Bundle();
	bundle.putInt("page", page);
	bundle.putString("shopId", shopId);// handled by
					   // shop spinner
	bundle.putInt("state", stateValues[stateIndex]);// handled
							// by
							// spinner
							// state.
	bundle.putString("cusCode", ""); // ma KH
	bundle.putString("cusName",
		StringUtils.formatSearchText(searchName)); // ten KH
	bundle.putLong("staffId", staffId);
	bundle.putString("userId", ""
		+ GlobalInfo.getInstance().getProfile().getUserData().getInheritUserId());
	bundle.putString("lstStaffId", ""
		+ response.staffIds);

	bundle.putSerializable("sortData", customerTable.getSortState());
	bundle.putInt("type", typeValues[typeIndex]);

	handleSendRequest(bundle,
		610,
		ScreenNavigator.getInstance());
    }

    /**
     * SupervisorNewCustomerFragment's new instance
     * 
     * @return fragment object
     */
    public static SupervisorNewCustomerFragment newInstance(Bundle data) {
	SupervisorNewCustomerFragment f = new SupervisorNewCustomerFragment();
	f.setArguments(data);
	return f;
    }

    /**
     * Sends the cached filter lists (null the first time) back with the chosen shop and the
     * requestFirst flag; the reply arrives in handleResponseData as 444.
     */
    private void requestInitData() {
	activity.showProgressDialog();
	Bundle bundle = new Bundle();
	bundle.putSerializable("data", response);
	bundle.putString("shopId", shopId);
	bundle.putString("staffOwnerId", ""
		+ GlobalInfo.getInstance().getProfile().getUserData().getInheritUserId());
	bundle.putBoolean("order", true);
	bundle.putBoolean("isAll", true);
	bundle.putBoolean("isRequestFirst", requestFirst);
	bundle.putBoolean("isStaffOwnerId", false);
	handleSendRequest(bundle, 444,
		ScreenNavigator.getInstance());
    }

    /**
     * Get all selected customers.
     * 
     * @return ArrayList<CustomerListItem>
     */
    public ArrayList<CustomerListItem> getSelectedCustomers() {

	// Only items with status 2 or 0 count, the same rule used by cases 337 and 635 of onRowAction,
	// so checked items in other states are never sent for update.
	ArrayList<CustomerListItem> selectedCustomers = new ArrayList<CustomerListItem>();
	for (CustomerListItem item : customerList.getItems()) {
	    // Select customer in pending list (waiting to approve) only
	    if ((2 == item.customer.getStatus() || item.customer
		    .getStatus() == 0)
		    && item.isChecked()) {
		selectedCustomers.add(item);
	    }
	}

	return selectedCustomers;
    }

    /**
     * Open customer detail
     * 
     * @param customerId
     *            String
     */
    public void openCustomerDetailById(String customerId) {

	ThreadState threadState = new ThreadState();
	threadState.listener = this;
	Bundle extras = new Bundle();
	// Unlike openCustomerDetail, this bundle carries no "supervisor" flag.
	extras.putString("cusID", customerId);
	switchFragment(extras, 38,
		ActionNavigator.getInstance());
    }

    /**
     * Open Staff Detail screen.
     * 
     * @param model
     *            StaffDTO
     */
    public void openStaffDetail(StaffDTO model) {
	Bundle extras = new Bundle();
	extras.putString("staffId", String.valueOf(model.staffId));
	extras.putString("staffCode", model.staffCode);
	String phone = model.staffPhone;
	// The phone key is only added when a phone exists, so the next screen sees no key at all
	// rather than "null".
	if (phone != null) {
	    extras.putString("staff_phone", String.valueOf(phone));
	}
	extras.putString("staffName", String.valueOf(model.staffName));
	extras.putString("shopId",
		String.valueOf(model.shopId));
	switchFragment(extras, 140,
		ScreenNavigator.getInstance());
    }

    /**
     * Open detail information of duplicated customer.
     * 
     * @param list
     *            ArrayList<CustomerListItem> duplicated customers.
     */
    public void showDuplicateInfo(ArrayList<CustomerListItem> list) {
	// The dialog is built once and reused; each call swaps in the new duplicate list and shows it
	// only if it is not already visible.
	if (duplicateDialog == null) {
	    duplicateDialog = new DuplicateCustomerView(this.activity, this,
		    StringUtils
			    .getString(R.string.TEXT_TITLE_DUPLICATE_CUSTOMER_INFO));
	}
	duplicateDialog.setCustomerList(list);
	if (!duplicateDialog.isShowing()) {
	    duplicateDialog.show();
	}
    }

    @Override
    public void handleResponse(ResponseEvent event) {

	activity.closeProgressDialog();
	// For 611 this path shows the update-failure toast; every other request code is passed to the
	// base class's handleResponseData.
	switch (event.getThreadState().requestCode) {
	case 611:
	    activity.showToastMessage(StringUtils.getString(R.string.TEXT_UPDATE_CUSTOMER_STATUS_FAIL));
	    break;
	default:
	    super.handleResponseData(event);
	    break;
	}
    }

    public void requestUpdateCustomer(Bundle data) {
	handleSendRequest(data,
		611,
		ScreenNavigator.getInstance());
    }

    /**
     * 444 stores the filter lists and rebuilds the spinners, or empties the table when none came
     * back. 610 replaces the items; only while requestFirst is true does it take the result's
     * level and reset pageIndex so paging restarts at page 1. Page changes clear requestFirst
     * first, keeping the level and page. 611 shows the success dialog.
     */
    @Override
    public void handleResponseData(ResponseEvent event) {

	this.activity.closeProgressDialog();
	switch (event.getThreadState().requestCode) {
	case 444:
	    response = (ReportFilterLists) event.getData();
	    if (response != null) {
		refreshSpinners();
	    } else {
		customerList.setLevel(0);
		customerList.getItems().clear();
		refreshCustomerList();
	    }
	    break;
	case 610:

	    ReportSelection result = (ReportSelection) event.getData();
	    customerList.setItems(result.getItems());
	    if (requestFirst) {
		requestFirst = false;
		pageIndex = -1;
		customerList.setLevel(result.getLevel());

	    }
	    refreshCustomerList();
	    break;
	case 611:
	    // Action 3 of this dialog returns to onItemAction, which tells the activity the update
	    // finished.
	    DialogUtils.showMessageDialog(this, this.activity,
		    StringUtils.getString(R.string.TEXT_UPDATE_CUSTOMER_STATUS_SUCCESS),
		    StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
		    3, null, false);
	    break;
	default:
	    super.handleResponseData(event);
	    break;
	}
    }

    @Override
    protected void onBroadcastReceived(int actionId, Bundle data) {
	// Broadcast 169 is ignored unless this fragment is visible; it resets every filter to its
	// default, returns to the user's own shop, clears sorting and requests fresh filter lists.
	switch (actionId) {
	case 169:
	    if (this.isVisible()) {
		this.activity.showProgressDialog();
		pageIndex = -1;
		requestFirst = true;
		shopIndex = -1;
		stateIndex = 0;
		routeIndex = -1;
		shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId() + "";
		customerTable.resetSort();
		requestInitData();
	    }
	    break;

	default:
	    super.onBroadcastReceived(actionId, data);
	    break;
	}
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
	// Action 1 arrives from the confirm dialog with the extras bundle built in
	// confirmUpdateCustomers; action 3 from the success dialog.
	switch (action) {
	case 1:
	    requestUpdateCustomer((Bundle) data);
	    break;
	case 3:
	    this.activity.onUpdateCompleted();
	    break;
	default:
	    super.onItemAction(action, control, data);
	    break;
	}
    }

    @Override
    public void onRowAction(int actionID, View control, Object data) {

	// 38 opens customer detail, 632 the photo album, 337 follows a row checkbox change and 635 a
	// header checkbox change; 38 and 632 set restoreOnReturn so the page is restored on return.
	switch (actionID) {
	case 38:
	    restoreOnReturn = true;
	    openCustomerDetail((CustomerListItem) data);
	    break;
	case 632: {
	    restoreOnReturn = true;
	    ArrayList<AlbumImage> albumImages = ((CustomerListItem) data).albumImages;
	    // The album screen opens only when the customer has images, starting at the first image.
	    if (albumImages.size() > 0) {
		PhotoAlbum album = new PhotoAlbum();
		album.setAlbumImages(albumImages);

		Bundle bundle = new Bundle();
		bundle.putSerializable("album_info", album);
		bundle.putInt("album_index_image", 0);

		ThreadState ts = new ThreadState();
		ts.listener = this;
		ts.data = bundle;
		ts.requestCode = 151;
		ScreenNavigator.getInstance().navigate(ts);
	    }
	}
	    break;
	case 337: {
	    // The header box ends up checked only when every pending item is checked; non-pending
	    // items are ignored, and an empty list leaves it checked.
	    boolean check = true;
	    for (CustomerListItem item : customerList.getItems()) {
		// Select customer in pending list (waiting to approve) only
		if ((2 == item.customer
			.getStatus() || item.customer.getStatus() == 0)
			&& !item.isChecked()) {
		    check = false;
		}
	    }
	    CustomerCreateRow headerRow = (CustomerCreateRow) customerTable
		    .getRow(0);
	    headerRow.selectCheckBox.setChecked(check);
	}
	    break;
	case 635: {
	    CustomerCreateRow headerRow = (CustomerCreateRow) customerTable
		    .getRow(0);

	    // Copies the header box state to every pending item and to its row at i + 1, matching the
	    // header-first layout built in refreshCustomerList.
	    ArrayList<CustomerListItem> customers = customerList.getItems();
	    int size = customers == null ? 0 : customers.size();
	    if (customers == null) {
		break;
	    }

	    for (int i = 0; i < size; i++) {
		CustomerListItem item = customers.get(i);
		if (2 == item.customer.getStatus()
			|| item.customer.getStatus() == 0) {

		    item.setChecked(headerRow.selectCheckBox.isChecked());

		    CustomerCreateRow row = (CustomerCreateRow) customerTable
			    .getRow(i + 1);
		    row.selectCheckBox.setChecked(headerRow.selectCheckBox
			    .isChecked());
		}
	    }
	}
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onSort(DMSTableView tb, SortState state) {
	// Re-sorting asks for the page currently held in pageIndex with the table's new sort state.
	requestCustomerList(pageIndex);
    }

    @Override
    public void onRowClick(View row, Object item) {
	// Only events from the table itself, i.e. paging, reload data; requestFirst is cleared so the
	// response keeps the current level and page.
	if (row == customerTable) {
	    requestFirst = false;
	    pageIndex = customerTable.getPagingControl().getCurrentPage();
	    requestCustomerList(pageIndex);
	}
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
	// Approve, cancel and reject each need at least one checked pending customer, else a toast
	// asks for a selection.
	switch (v.getId()) {
	case R.id.btApprove:
	    ArrayList<CustomerListItem> approvedCustomers = getSelectedCustomers();
	    if (approvedCustomers.isEmpty()) {
		activity.showToastMessage(StringUtils
			.getString(R.string.TEXT_SELECT_CUSTOMER_TO_PROCESS));
	    } else {
		// '1' : customers of supervisor's approved
		confirmUpdateCustomers(approvedCustomers,
			1, 1);
	    }
	    break;
	case R.id.btCancel:
	    ArrayList<CustomerListItem> cancelledCustomers = getSelectedCustomers();
	    if (cancelledCustomers.isEmpty()) {
		activity.showToastMessage(StringUtils
			.getString(R.string.TEXT_SELECT_CUSTOMER_TO_PROCESS));
	    } else {
		confirmUpdateCustomers(cancelledCustomers, -1, 0);
	    }
	    break;
	case R.id.btReject:
	    ArrayList<CustomerListItem> rejectedCustomers = getSelectedCustomers();
	    if (rejectedCustomers.isEmpty()) {
		activity.showToastMessage(StringUtils
			.getString(R.string.TEXT_SELECT_CUSTOMER_TO_PROCESS));
	    } else {
		confirmUpdateCustomers(rejectedCustomers,
			3, 3);
	    }
	    break;
	case R.id.btSearch:

	    // Search runs only when both shops and routes are non-empty, because it looks up staffId
	    // and shopId by spinner position; the type keeps whatever typeIndex the type spinner last
	    // set.
	    if (response != null) {
		if(response.shops != null && response.routes != null){
		    if(response.shops.size() > 0 && response.routes.size() > 0){
			requestFirst = true;
			pageIndex = -1;
			searchName = edCustomerName.getText().toString().trim();
			stateIndex = spStatus.getSelectedItemPosition();
			staffId = response.routes.get(spSalesStaff.getSelectedItemPosition()).id;
			shopId = response.shops
				.get(shopSpinner.getSelectedItemPosition()).shopId
				+ "";
			DialogUtils.showProgress(this.activity);
			requestCustomerList(1);
		    }
		}
	    }
	    break;
	case R.id.tvCustomer:
	    // The tag set in refreshCustomerList gives the item index; the current page is saved so
	    // the table returns to it.
	    int position = (Integer) v.getTag();
	    if (customerList != null
		    && customerList.getItems().get(position).customer != null) {
		restoreOnReturn = true;
		pageIndex = customerTable.getPagingControl().getCurrentPage();
		openCustomerDetailById(customerList
			.getItems().get(position).customer.getCustomerIdAsString());
	    }

	    break;
	case R.id.tvNVBH:
	    int pos = (Integer) v.getTag();
	    if (customerList != null
		    && customerList.getItems().get(pos).staff != null) {
		restoreOnReturn = true;
		pageIndex = customerTable.getPagingControl().getCurrentPage();
		openStaffDetail(customerList.getItems().get(pos).staff);
	    }

	    break;
	case R.id.ivDuplicate:
	    int index = (Integer) v.getTag();
	    if (customerList != null
		    && customerList.getItems().get(index).customer != null) {
		showDuplicateInfo(customerList.getItems().get(index)
			.getDuplicates());
	    }
	    break;
	// stateIndex is zeroed before the status spinner is reset so the status branch of
	// onItemSelected sees no change and sends no request; only the route reset can trigger one.
	case R.id.btReText:
	    edCustomerName.setText("");
	    spSalesStaff.setSelection(0);
	    stateIndex = 0;
	    spStatus.setSelection(0);
	
	    break;
	default:
	    super.onClick(v);
	    break;
	}
    }

    /**
     * First creation, with no cached filter lists and no pending return, starts from the user's
     * own shop and requests filter lists; any other case rebuilds the spinners and table from
     * cached data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	ViewGroup view = (ViewGroup) inflater.inflate(
		R.layout.layout_supervisor_new_customer_create_fragment,
		container, false);
	View v = super.onCreateView(inflater, view, savedInstanceState);
	hideHeader();
	activity.setTitleName(StringUtils.getString(R.string.TITLE_GSNPP_NEW_CUSTOMER_CREATE));
	ViewAccessController.getInstance().loadConfigFor(
		AccessCodes.ScreenCode.GSNPP_NEW_CUSTOMER_LIST);
	bindViews(v);

	if (requestFirst && response == null && !restoreOnReturn) {
	    shopId = GlobalInfo.getInstance().getProfile().getUserData()
		    .getShopId()
		    + "";
	    requestInitData();
	} else {
	    setupStaffSpinner();
	    setupRouteSpinner();
	    refreshCustomerList();
	}

	return v;
    }

    /**
     * Each branch acts only when the position differs from the stored index, so repeated callbacks
     * for the same selection send nothing. A shop change clears route and page state and
     * re-requests filter lists; route, status and type changes request page 1 of the list with
     * requestFirst set.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int pos,
	    long id) {
	if (spinner == shopSpinner) // Don vi thay doi
	{
	    if (response != null
		    && shopIndex != shopSpinner.getSelectedItemPosition()) {
		shopIndex = shopSpinner.getSelectedItemPosition();
		searchName = "";
		// response is non-null inside this branch, so the status resets to "all" only when
		// requestFirst is false.
		if (!requestFirst || response == null) {
		    stateIndex = 0;
		}
		pageIndex = -1;
		routeIndex = -1;
		shopId = response.shops.get(shopSpinner.getSelectedItemPosition()).shopId
			+ "";
		requestInitData();
	    }
	} else if (spinner == spSalesStaff)
	{
	    if (response != null
		    && routeIndex != spSalesStaff.getSelectedItemPosition()
		    && response.routes.size() >= 1) {
		// A route change clears the name filter, so the search sent below uses an empty name.
		edCustomerName.setText("");
		searchName = edCustomerName.getText().toString().trim();
		// Re-applies the stored status so the status branch sees no change and does not send a
		// second request.
		spStatus.setSelection(stateIndex);
		routeIndex = spSalesStaff.getSelectedItemPosition();
		pageIndex = -1;
		staffId = response.routes.get(spSalesStaff.getSelectedItemPosition()).id;
		requestFirst = true;
		requestCustomerList(1);

	    }
	} else if (spinner == spStatus) // Tuyen thay doi
	{
	    if (response != null
		    && stateIndex != spStatus.getSelectedItemPosition()) {
	   
		    searchName = edCustomerName.getText().toString().trim();		     		 
		    typeIndex = spCustomerType.getSelectedItemPosition();
		    stateIndex = spStatus.getSelectedItemPosition();
		    pageIndex = -1;
		    staffId = response.routes.get(spSalesStaff.getSelectedItemPosition()).id;
		    requestFirst = true;
		    requestCustomerList(1);
	    }
	} else if (spinner == spCustomerType) // Tinh trang thay doi
	{
	    if (response != null
		    && typeIndex != spCustomerType.getSelectedItemPosition()) {
		searchName = edCustomerName.getText().toString().trim();
		typeIndex = spCustomerType.getSelectedItemPosition();
		stateIndex = spStatus.getSelectedItemPosition();
		pageIndex = -1;
		staffId = response.routes.get(spSalesStaff.getSelectedItemPosition()).id;
		requestFirst = true;
		requestCustomerList(1);
	    }
	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The menu bar and items are set up again on every resume.
     */
    @Override
    public void onResume() {
	super.onResume();
	setMenuBar(this);
	setupMenuItems();
    }

    public void refreshUI() {

    }
}
