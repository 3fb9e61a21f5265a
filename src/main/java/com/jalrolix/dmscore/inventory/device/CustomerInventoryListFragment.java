/*
 * Shows the customers to be checked for device inventory, building the list through a chain of
 * requests where each response starts the next step. On creation, request 444 asks for the shop
 * data, and its response fills the shop spinner. Choosing a shop sends 605 for the inventory
 * periods, and choosing a period sends 606 for a page of customers, which updateRpCustomerList
 * draws as CustomerInventoryRow rows. The fields model, customerListData,
 * selectedPosStatisticRecord and currentPage carry state between these steps, and
 * requestCustomerData sends nothing until a period has been chosen. Row actions 395 and 38 open
 * other screens and set needReload, so the next view built on this instance is redrawn from the
 * data already held.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Hien thi DSKH thuc hien KIEM KE THIET BI
 */
public class CustomerInventoryListFragment extends BaseFragment implements
		ItemClickListener, View.OnClickListener, RowListener,
		AdapterView.OnItemSelectedListener {
	// danh sach cac nut control tren man hinh
	private DMSTableView tbCustomerList;
	private VNMEditTextClearable edCustomerCode;
	private Spinner spCodePeriod;
	private Spinner spShop;

	private Button btSearch;

	public static final int TYPE_NORMAL = 1;

	private static final int TYPE_LIST = 2;

	private String[] lstStrCodePeriod;
	private boolean isLoadCodePeriod;
	/**
	 * -1 until a shop has been chosen. onItemSelected compares the spinner against it to ignore
	 * reselecting the same shop, and spinnerShopPopulate restores it.
	 */
	private int currentSelectedShopPosition = -1;
	/**
	 * -1 means the next draw starts paging at page 1; any other value is the page to restore or
	 * request.
	 */
	private int currentPage = -1;
	private String cusName = "";
	/**
	 * Holds the periods (filters) from 605 and the customer items, value and level from 606; the
	 * level is what updateRpCustomerList passes to updatePaging.
	 */
	public ReportSelection model;
	/**
	 * -1 until a location is known; both coordinates positive counts as located, which skips the
	 * locating timer and makes broadcast 5 return early.
	 */
	private double lat = -1;
	private double lng = -1;
	private GlobalBaseActivity parent;
	/**
	 * Set by onPause and before opening customer info, so the next draw rebuilds paging with
	 * updatePaging instead of only moving to currentPage.
	 */
	private boolean pagingChanged = false;
	/**
	 * Set before leaving for another screen; onCreateView then redraws from the held data instead
	 * of sending 444 again, and clears the flag.
	 */
	public boolean needReload = false;
	/**
	 * Marks that the next 606 response starts a new list, which then replaces the level and resets
	 * currentPage; it also makes spinner selections rerun their requests when the position did not
	 * change.
	 */
	boolean resetData = false;
	/**
	 * Never reassigned in this class, so loadShopAndCycle fills the shops on every 444 response;
	 * it is also sent as isRequestFirst.
	 */
	private boolean requestFirstPage = true;

	private String staffId = "";
	private String shopId = "";

	/**
	 * Index into model.getFilters() of the chosen period, -1 until one is selected;
	 * gotoInventoryCustomer and requestCustomerData read it and need a selection first.
	 */
	private int selectedPosStatisticRecord = -1;

	/**
	 * Mo man hinh kiem ke kh
	 */
	private void gotoInventoryCustomer(CustomerListItem obj) {
		// Set so that coming back redraws the held list rather than requesting it again.
		needReload = true;
		Bundle bundle = new Bundle();
		bundle.putSerializable("CustomerListItem", obj);
		// The currently selected period travels with the customer, so the inventory screen works
		// on the same period.
		bundle.putSerializable(
				"equipStatisticRecord",
				(InventoryDeviceList) model.getFilters().get(
						selectedPosStatisticRecord));
		ThreadState action = new ThreadState();
		action.listener = this;
		action.data = bundle;
		action.requestCode = 395;
		ScreenNavigator.getInstance().navigate(action);
	}

	/**
	 * Fill data cho spinner chu ky
	 */
	private void spinnerCyclePopulate() {
		// Lets onItemSelected react to period selections only once this spinner holds data.
		isLoadCodePeriod = true;
		lstStrCodePeriod = new String[model.getFilters().size()];
		for (int i = 0, size = model.getFilters().size(); i < size; i++) {
			// Labels follow the order of the filters, so a spinner position indexes
			// model.getFilters() directly; code P1 and name Q2 give "P1 - Q2".
			lstStrCodePeriod[i] = ((InventoryDeviceList) model.getFilters()
					.get(i)).getCode()
					+ " - "
					+ ((InventoryDeviceList) model.getFilters().get(i))
							.getName();
		}

		StringSpinnerAdapter cycleAdapter = new StringSpinnerAdapter(
				parent, R.layout.simple_spinner_item, lstStrCodePeriod);
		spCodePeriod.setAdapter(cycleAdapter);
	}

	/**
	 * Dien du lieu cho spiner Shop
	 */
	private void spinnerShopPopulate() {
		if (customerListData.listShop != null
				&& customerListData.listShop.size() > 0) {
			// Labels keep the order of listShop, so a spinner position indexes listShop directly:
			// code S1 with name A gives "S1 - A", only one of the two gives that one alone, and
			// neither gives an empty label.
			String[] lstStrShop = new String[customerListData.listShop.size()];
			int i = 0;
			for (ShopTable item : customerListData.listShop) {
				// if them truong hop ten shop null
				if (!StringUtils.isNullOrEmpty(item.shopCode)
						&& !StringUtils.isNullOrEmpty(item.shopName)) {
					lstStrShop[i] = item.shopCode + " - " + item.shopName;
				} else if (StringUtils.isNullOrEmpty(item.shopCode)
						&& !StringUtils.isNullOrEmpty(item.shopName)) {
					lstStrShop[i] = item.shopName;
				} else if (!StringUtils.isNullOrEmpty(item.shopCode)
						&& StringUtils.isNullOrEmpty(item.shopName)) {
					lstStrShop[i] = item.shopCode;
				} else {
					lstStrShop[i] = "";
				}
				i++;
			}

			StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(
					parent, R.layout.simple_spinner_item, lstStrShop);
			spShop.setAdapter(shopAdapter);
			// A negative stored position means first load, so the first shop is taken; otherwise
			// the earlier choice is restored after a reload.
			if (currentSelectedShopPosition < 0) {
				spShop.setSelection(0);
			} else {
				spShop.setSelection(currentSelectedShopPosition);
			}
			// shopId is taken from the shop selected just above, a restored position included.
			shopId = "" + customerListData.listShop.get(spShop.getSelectedItemPosition()).shopId;
		} else {
			// neu ko co shop la || ko quyen
			StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(
					parent, R.layout.simple_spinner_item, new String[] {});
			spShop.setAdapter(shopAdapter);
			// With no shop, a model already received is reset to an empty list.
			if (model != null) {
				model.setLevel(0);
				model.getItems().clear();
			}
			updateRpCustomerList();
		}
	}

	/**
	 * Decides whether inventory may open for a customer; with no model the answer is false. Only
	 * items with check type 0, not skipped and not completed are checked: calculateDistanceState
	 * uses the model's value from 606 and sets isTooFar, which the row also reads for its icon
	 * state. All other items pass.
	 */
	private boolean isAllowAdd(CustomerListItem cust) {
		if (model != null) {
			if ((cust.distanceCheckType == 0)
					&& !cust.isSkipDistanceCheck()
					&& !cust.isCompleted()) {
				cust.calculateDistanceState(model.getValue());
				return !cust.isTooFar;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 *
	 * cap nhat lai rp customer list khi select spinner
	 */
	private void updateRpCustomerList() {
		// Paging comes first. A known currentPage is either rebuilt with updatePaging (after
		// pagingChanged) or just selected; a fresh list (-1) starts at page 1 and records that
		// page; with no model and no page, paging is left as it is.
		int pos = 1;
		if (currentPage != -1) {
			if (pagingChanged) {
				pagingChanged = false;
				tbCustomerList.updatePaging(model.getLevel(), currentPage);
			} else {
				tbCustomerList.getPagingControl().setCurrentPage(currentPage);
			}
		} else if (model != null) {
			tbCustomerList.updatePaging(model.getLevel(), 1);
			currentPage = tbCustomerList.getPagingControl().getCurrentPage();
		}
		// Row numbers assume 10 items a page, so page 3 numbers its rows from 21.
		pos = 1 + 10 * (tbCustomerList.getPagingControl()
				.getCurrentPage() - 1);

		tbCustomerList.clearRows();
		// With no model or no items, the table shows its empty view instead of rows.
		if (model != null && model.getItems().size() > 0) {

			for (int i = 0, size = model.getItems().size(); i < size; i++) {
				CustomerInventoryRow row = new CustomerInventoryRow(parent, this);
				row.bind(pos, (CustomerListItem) model.getItems().get(i), 1);
				pos++;
				tbCustomerList.addRow(row);
			}
		} else {
			// show ko co KH nao
			tbCustomerList.showEmptyView();
		}
	}

	/**
	 * Reset giá trị tìm kiếm
	 */
	private void reset() {
		// Drops the name filter and page, so the next list starts at page 1 for all names.
		cusName = "";
		edCustomerCode.setText("");
		currentPage = -1;
	}

	/**
	 * Load mot so thong tin
	 */
	private void loadShopAndCycle() {
		if (requestFirstPage) {
			spinnerShopPopulate();
		}
	}

	public static CustomerInventoryListFragment newInstance(Bundle data){
		CustomerInventoryListFragment customerMapViewDialog = new CustomerInventoryListFragment();
		customerMapViewDialog.setArguments(data);
		return customerMapViewDialog;
	}

	public CustomerInventoryListFragment() {
		super();
	}

	ReportFilterLists customerListData;

	/**
	 * Yeu cau goi danh sach cua hang
	 */
	private void requestCustomerListData() {
		// Sends 444 with the current customerListData, the shopId field and the user's id as staff
		// owner; the response arrives in handleResponseData and starts the shop spinner.
		parent.showLoading();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", customerListData);

		bundle.putString("shopId", shopId);
		bundle.putString(
				"staffOwnerId",
				String.valueOf(GlobalInfo.getInstance().getProfile()
						.getUserData().getId()));
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
		bundle.putBoolean("isRequestFirst",
				requestFirstPage);
		bundle.putBoolean("isStaffOwnerId", false);
		handleViewEvent(bundle,
				444,
				ScreenNavigator.getInstance());
	}

	/**
	 * Requests one page of customers (606) for the chosen shop, period and name. It needs model,
	 * customerListData and a chosen period; getTotalPage is 1 for a new search and 0 when only
	 * moving to another page.
	 */
	private void requestCustomerData(int page, int getTotalPage) {
		//chi request cuc data khi pageRequested duoc cap nhat khi chon dot kiem ke
		if(pageRequested) {
			parent.showLoading();
			ThreadState action = new ThreadState();
			Bundle data = new Bundle();
			data.putInt("page", page);
			data.putString("shopId", shopId);
			data.putString("staffId", staffId);
			data.putString("userId", ""
					+ GlobalInfo.getInstance().getProfile().getUserData()
					.getId());
			data.putString("lstStaffId",
					"" + customerListData.staffIds);
			InventoryDeviceList idItem = (InventoryDeviceList) model
					.getFilters().get(selectedPosStatisticRecord);
			data.putString("equipStatisticRecordId",
					String.valueOf(idItem.getId()));
			data.putInt("statisticObjectType",
					idItem.getObjectType());
			data.putInt("getTotalPage", getTotalPage);
			data.putString("cusCode", "");
			data.putString("cusName", cusName);
			action.data = data;
			action.requestCode = 606;
			action.listener = this;
			ScreenNavigator.getInstance().dispatch(action);
		}
	}

	// day code kiem ke
	private void handleCodePeriod() {
		// Requests the periods (605) with the profile's user and shop, not the shopId field;
		// progress is shown only if none is showing, and handleResponseData dismisses all dialogs.
		if (!parent.isProgressShowing()) {
			parent.showProgress(StringUtils
					.getString(R.string.loading));
		}
		ThreadState data = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putString("staffId", String.valueOf(
				GlobalInfo.getInstance().getProfile().getUserData().getId()));
		bundle.putString("shopId",
				GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		data.data = bundle;
		data.listener = this;
		data.requestCode = 605;
		data.showLoading = false;
		ScreenNavigator.getInstance().dispatch(data);
	}

	/**
	 *
	 * request thong tin khach hang kiem ke
	 *
	 * @param id
	 */

	public void requestInforCusOfEquipmentById(String id) {
		// Opens customer information (38) and marks the list to be redrawn from held data on
		// return.
		needReload = true;
		ThreadState data = new ThreadState();
		data.listener = this;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", id);
		data.data = bundle;
		data.requestCode = 38;
		ActionNavigator.getInstance().navigate(data);
	}

	/**
	 * bat su kien khi selected item trong Spinner
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {
		// A shop selection is handled only after 444 has arrived and when the position changed,
		// unless resetData forces it. Each one clears the name and page, updates shopId and asks
		// for periods.
		if (spinner == spShop) {
			if ((customerListData != null && currentSelectedShopPosition != spShop
						.getSelectedItemPosition()) || resetData) {
				resetData = true;
				currentSelectedShopPosition = spShop.getSelectedItemPosition();
				// The text is cleared first, so cusName becomes empty.
				edCustomerCode.setText("");
				cusName = edCustomerCode.getText().toString().trim();
				currentPage = -1;
				if (customerListData != null) {
					shopId = ""
							+ customerListData.listShop
									.get(spShop.getSelectedItemPosition()).shopId;
				}
				handleCodePeriod();
			}
		} else if ((spinner == spCodePeriod
				&& selectedPosStatisticRecord != position && isLoadCodePeriod == true) || resetData) {
			selectedPosStatisticRecord = position;
			pageRequested = true;
			resetData = true;
			requestCustomerData(1, 1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// parent is used throughout for loading, dialogs, titles and adapters, so the activity
		// must be a GlobalBaseActivity.
		parent = (GlobalBaseActivity) activity;
	}

	@Override
	public void onPause() {
		// Makes the next updateRpCustomerList call updatePaging rather than only setting the page.
		pagingChanged = true;
		super.onPause();
	}

	/**
	 * Khi khong co gi duoc chon trong Spinner
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btSearch) {
			resetData = true;
			// Search fetches page 1 for the typed name and the shop selected now; resetData makes
			// the response replace the level and reset paging.
			cusName = edCustomerCode.getText().toString().trim();
			// Relies on customerListData; with no shops none is selected and shopId is kept.
			if (spShop.getSelectedItemPosition() >= 0) {
				shopId = ""
						+ customerListData.listShop
								.get(spShop.getSelectedItemPosition()).shopId;
			}
			DialogUtils.hideKeyboard(parent);
			requestCustomerData(1, 1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
	}

	@Override
	public void onItemAction(int action, View view, Object control) {
		switch (action) {
		case 1:
			ThreadState data = new ThreadState();
			data.listener = this;
			data.data = new Bundle();
			data.requestCode = 34;
			SaleActionHandler.getInstance().navigate(data);
			Bundle bundle = new Bundle();
			bundle.putInt("INDEX", 0);
			sendBroadcastAction(177,
					bundle);
			break;
		case 2:
			// The next 606 response brings the whole list again (items, value and level); the model
			// and its periods are kept, as requestCustomerData reads model.getFilters().
			resetData = true;
			currentPage = -1;
			requestCustomerData(1, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * False until a period is selected in onItemSelected; requestCustomerData does nothing while
	 * it is false, including when broadcast 5 calls it.
	 */
	boolean pageRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_customer_list_inventory_equipment_view,
				container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();

		ViewAccessController.getInstance().loadConfigFor(
				ScreenCode.NVBH_CUSTOMER_LIST_DEVICE_REPORT_LOST);

		lat = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		lng = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();

		ViewAccessController.getInstance().setupGoneView(view, R.id.llSearch,
				ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH);

		ViewAccessController.getInstance().loadConfigFor(
				ScreenCode.GSNPP_DSKHACHHANG);

		spCodePeriod = (Spinner) ViewAccessController.getInstance()
				.setupGoneView(view, R.id.spCodeInventory,
						ActionCode.NVBH_INVENTORY_DEVICE_INFOR_LIST_CODE_PERIOD);
		ViewAccessController.getInstance()
				.bindSpinnerSelection(spCodePeriod, this);

		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvCodeInvenTitle,
				ActionCode.NVBH_INVENTORY_DEVICE_INFOR_LIST_CODE_PERIOD);

		spShop = (Spinner) ViewAccessController
				.getInstance()
				.setupGoneView(view, R.id.spShop,
						ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(spShop,
				this);

		ViewAccessController.getInstance().setupGoneView(view, R.id.tvShop,
				ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);

		ViewAccessController.getInstance().setupGoneView(view, R.id.tvTuyen,
				ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_LINE);

		ViewAccessController.getInstance().setupView(view, R.id.tvMKH,
				ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);
		edCustomerCode = (VNMEditTextClearable) ViewAccessController
				.getInstance().setupView(view, R.id.edCustomer,
						ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);

		btSearch = (Button) ViewAccessController.getInstance().setupView(view,
				R.id.btSearch,
				ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);
		ViewAccessController.getInstance().bindClickListener(btSearch, this);

		tbCustomerList = (DMSTableView) v.findViewById(R.id.tbCusList);
		tbCustomerList.setListener(this);
		bindTable(tbCustomerList, new CustomerInventoryRow(parent, this));

		parent.saveTitle(StringUtils
				.getString(R.string.TITLE_VIEW_INVENTORY_DEVICE));
		// request danh sach
		if (!needReload) {
			parent.saveTitle(StringUtils
					.getString(R.string.TITLE_VIEW_INVENTORY_DEVICE));
			// The locating timer starts only when no positive coordinates are held; broadcast 5
			// later stores them.
			if (!(lat > 0 && lng > 0)) {
				parent.startLocatingTimer();
			}
			shopId = String.valueOf(GlobalInfo.getInstance()
					.getProfile().getUserData().getShopId());
			requestCustomerListData();
		} else {
			// Coming back from another screen, data from earlier responses is reused, so no
			// request is sent.
			needReload = false;
			spinnerShopPopulate();
			spinnerCyclePopulate();
			updateRpCustomerList();
		}
		return view;
	}

	@Override
	public void onRowClick(View v, Object data) {
		if (v == tbCustomerList) {
			// A click on the table itself fetches the page now shown with getTotalPage 0.
			// resetData is not set here, so the 606 response keeps the existing level and page.
			currentPage = tbCustomerList
					.getPagingControl().getCurrentPage();
			requestCustomerData(currentPage, 0);
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle data) {
		switch (action) {
		case 169:
			// 169 reloads from the shop data onward, only while the fragment is visible, after
			// dropping the name and page.
			if (isVisible()) {
				resetData = true;
				reset();
				requestCustomerListData();
			}
			break;
		case 5:
			// 5 is acted on only until a first position is held. Both coordinates negative shows
			// an error; otherwise they are stored and page 1 is requested, which needs a chosen
			// period.
			if (lat > 0 && lng > 0) {
				return;
			}
			parent.dismissAllDialogs();
			double currentLat = GlobalInfo.getInstance().getProfile()
					.getLocation().getLatitude();
			double currentLng = GlobalInfo.getInstance().getProfile()
					.getLocation().getLongitude();
			if (currentLat < 0 && currentLng < 0) {
				parent.showMessageDialog(StringUtils
						.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
				return;
			}
			lat = currentLat;
			lng = currentLng;
			// lay du lieu DSKH thuc hien kiem ke
			requestCustomerData(1, 1);
			break;
		default:
			super.onBroadcastReceived(action, data);
			break;
		}
	}

	@Override
	public void onRowAction(int action, View v, Object data) {
		switch (action) {
		// Kiem ke thiet bi
		case 395: {
			CustomerListItem obj = (CustomerListItem) data;
			// Opening is refused only when the distance check fails and the item has no reason.
			// The dialog gets this fragment, action 2 and the item; 2 is the code onItemAction
			// handles by reloading page 1.
			if (!isAllowAdd(obj) && StringUtils.isNullOrEmpty(obj.reason)) {
				String msg = StringUtils
						.getString(R.string.ERROR_DISTANCE_INVENTORY_EQUIPMENT_1)
						+ " "
						+ obj.customer.customerCode
						+ " - "
						+ obj.customer.customerName
						+ StringUtils
								.getString(R.string.ERROR_DISTANCE_INVENTORY_EQUIPMENT_2);
				DialogUtils.showNotifyDialog(this,
						parent, msg, StringUtils
								.getString(R.string.TEXT_BUTTON_CLOSE),
						2, obj, false);
			} else {
				gotoInventoryCustomer(obj);
			}
			break;
		}
		case 38:
			CustomerListItem obj = (CustomerListItem) data;
			// Keeps the current page and forces a paging rebuild, so after customer info the list
			// returns to the same page.
			currentPage = tbCustomerList
					.getPagingControl().getCurrentPage();
			pagingChanged = true;
			requestInforCusOfEquipmentById(obj.customer.getCustomerIdAsString());
			break;
		default:
			break;
		}
	}

	/**
	 *
	 * Nhan response du lieu
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		// Loading dialogs are closed before the base class handles the event.
		parent.dismissAllDialogs();
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent modelEvent) {
		parent.dismissAllDialogs();
		switch (modelEvent.getActionEvent().requestCode) {
		case 444: {
			customerListData = (ReportFilterLists) modelEvent
					.getModelData();
			// A null shop list clears any model and redraws the empty table instead of filling the
			// spinners.
			if (customerListData != null) {
				// danh sach shop
				loadShopAndCycle();
			} else {
				if (model != null) {
					model.setLevel(0);
					model.getItems().clear();
				}
				updateRpCustomerList();
			}
			break;
		}
		case 606: {
			ReportSelection temp = (ReportSelection) modelEvent
					.getModelData();
			// The first 606 response becomes the model; later ones replace only the items and
			// value, keeping the periods, and replace the level only when resetData is set.
			if (model == null) {
				// cap nhat model
				model = temp;
			} else {
				model.setItems(temp.getItems());
				model.setValue(temp.getValue());
			}

			if (resetData == true) {
				resetData = false;
				currentPage = -1;
				model.setLevel(temp.getLevel());
			}

			if (model != null) {
				updateRpCustomerList();
			}
			break;
		}
		case 605: {
			ReportSelection data = (ReportSelection) modelEvent
					.getModelData();
			// The first 605 response can become the model; otherwise only its periods are taken.
			if (model == null) {
				model = data;
			} else {
				model.setFilters(data.getFilters());
			}
			// An empty period list leaves the period spinner as it was, so no customers are
			// requested.
			if (!model.getFilters().isEmpty()) {
				spinnerCyclePopulate();
				// Selecting a position reaches onItemSelected, which requests the customers for
				// that period; a stored position is restored after a reload.
				if (selectedPosStatisticRecord < 0) {
					spCodePeriod.setSelection(0);
				} else {
					spCodePeriod.setSelection(selectedPosStatisticRecord);
				}
			}
			break;
		}
		default:
			super.handleResponseData(modelEvent);
			break;
		}
	}

}
