/*
 * Shows step 2 of a sale, the purchase history of one customer. onCreate reads the customer's
 * details from the arguments. onCreateView binds two tables and, unless
 * isInitialPendingRequestSkipped is true, sends request 593 for customer info and 630 for the
 * order list. handleResponseData appends response 593 to the accumulation table and response 630
 * to the top-3 SKU table. The next button opens screen 44, as a new order (state 0) when
 * activity.currentOrderId is empty, or else as that existing order (state 3).
 */
package com.jalrolix.dmscore.view.sale.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.InventoryItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class SalePurchaseHistoryFragment extends BaseFragment {
	DMSTableView thirdTable, top3SkuTable, accumulationTable;
	String customerId;
	String customerCode;
	String customerName;
	String customerAddress;
	String cashierStaffId;
	String deliveryId;
	int customerType;
	String isOrder;
	public CustomerListItem customerListItem;
	Button nextButton;
    TextView tvThingToDo1, tvThingToDo2,tvSummary1, tvSummary2, tvSummary3;
	/**
	 * When this is true, onCreateView sends neither initial request.
	 */
	boolean isInitialPendingRequestSkipped = false;
	
	public static SalePurchaseHistoryFragment newInstance(Bundle bundle)
	{
		SalePurchaseHistoryFragment fragment =  new SalePurchaseHistoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null)
		{
			this.customerId =  b.getString("cusID");
			this.customerCode =  b.getString("cusCode");
			this.customerName =  b.getString("cusName");
			this.customerAddress = b.getString("customer add");
			this.customerType = b.getInt("cusTypeID");
			// The isOr argument must be present, because calling toString() on a missing value
			// throws a NullPointerException.
			this.isOrder = b.getString("isOr").toString();
			this.cashierStaffId = b.getString("cashierStaffId");
			this.deliveryId = b.getString("deliveryId");
			// Both requests and openCustomerOrder read this object's customer and routingId, so
			// they fail if it is absent from the arguments.
			customerListItem = (CustomerListItem) b
					.getSerializable("CustomerListItem");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_history_sale_product_view, null);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TITLE_HISTORY_SALE_PRODUCT));
		bindViews(v);
		// The tables are set up before any request is sent, so response rows are added to tables
		// that already have their header rows.
		setupTables();
		if (!isInitialPendingRequestSkipped) {
			requestCustomerInfo();
			requestOrderList();
		}
		// Step "2" here matches the step logged in onClick when the user moves on.
		activity.highlightStep("2");
		activity.updateMenuVisibility();
		return view;
	}

	private void bindViews(View v) {
		top3SkuTable = (DMSTableView) v.findViewById(R.id.tbTop3SKU);
		accumulationTable = (DMSTableView) v.findViewById(R.id.tbAccumulationAndDisplay);
		// The next button is obtained through ViewAccessController using an action code, and its
		// clicks are routed to this fragment's onClick.
		nextButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btnNext,
			AccessCodes.ActionCode.NVBH_BANHANG_LICHSUBANHANG_TIEPTUC);
		ViewAccessController.getInstance().bindClickListener(nextButton, this);
		tvThingToDo1 = (TextView) v.findViewById(R.id.tvThingToDo1);
		tvThingToDo2 = (TextView) v.findViewById(R.id.tvThingToDo2);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNext:
			activity.hideCloseButton();
			activity.appendStepLog("2", "Lich su ban hang", false);
			// The disable-edits flag is set on SaleOrderFragment before the switch, so it is
			// already in place when screen 44 opens.
			SaleOrderFragment.setDisableEdits(true);
			// A null or empty current order id starts a new order. Any other value reopens that
			// order.
			if (StringUtils.isNullOrEmpty(activity.currentOrderId)) {
				openCustomerOrder();
			} else {
				openExistingOrder(activity.currentOrderId);
			}
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	/** Load lich su ban hang */
	private void requestOrderList() {
		if (!activity.isProgressShowing()) {
			activity.showLoading();
		}
		Bundle data = new Bundle();
		data.putString("cusID", customerListItem.customer.getCustomerIdAsString());
		sendRequest(data, 630, ActionNavigator.getInstance());
	}

	

	@Override
	public void handleResponse(ResponseEvent e) {

		// For codes 630 and 593, this only dismisses dialogs, after checking that activity is not
		// null. All other codes go to the base class.
		switch (e.getActionEvent().requestCode) {

			case 630:
				if (activity != null)
					activity.dismissAllDialogs();
				break;
			case 593:
				if (activity != null)
					activity.dismissAllDialogs();
				break;
			default:
				super.handleResponse(e);
				break;
		}

	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		// Rows are appended without clearing, so a repeated response adds duplicate rows. Codes
		// other than 630 and 593 are ignored here and are not passed to the base class.
		switch (event.getActionEvent().requestCode) {

			case 630: {
				ArrayList<InventoryItem> arrInventory = (ArrayList<InventoryItem>) event.getModelData();
				if (arrInventory.size() > 0) {
					int stt = 0;
					int size = arrInventory.size();
					for (int i = 0; i < size; i++) {
						// The displayed number counts from 1, so the first item is bound with 1.
						stt++;
						InventoryItem inG = arrInventory.get(i);
						Top3SkuRow row = new Top3SkuRow(activity);
						row.bind(inG, stt);
						top3SkuTable.addRow(row);
					}
				}
				activity.dismissAllDialogs();
				break;
			}

			case 593: {
				AttendanceRecord whereIAm = (AttendanceRecord) event.getModelData();
				// An empty items list adds no rows, but the loader is still dismissed below.
				if (whereIAm.items.size() > 0) {
					int size = whereIAm.items.size();
					for (int i = 0; i < size; i++) {
						AccumulationItem item = whereIAm.items.get(i);
						AccumulationReportRow row = new AccumulationReportRow(activity);
						row.bind(item);
						accumulationTable.addRow(row);
					}
				}
				activity.dismissAllDialogs();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * nghiep vu bang hang cho noi dung don hang
	 * */
	private void openCustomerOrder() {
		// If a CustomerListFragment is found, it is told to skip its next selection before the
		// order screen opens.
		CustomerListFragment cf = (CustomerListFragment) findFragment(DialogUtils
				.getFragmentTag(CustomerListFragment.class));
		if (cf != null) {
			cf.skipNextSelection = true;
		}
		DialogUtils.hideKeyboard(activity);
		Bundle bundle = new Bundle();

		// These keys match the ones read in onCreate, so the order screen receives the same
		// customer details. The orderId "0" goes with state 0.
		bundle.putString("cusID", customerId);
		bundle.putString("cusName", customerName);
		bundle.putString("customer add", customerAddress);
		bundle.putString("cusCode", customerCode);
		bundle.putString("deliveryId", deliveryId);
		bundle.putString("cashierStaffId", cashierStaffId);
		bundle.putString("orderId", "0");
		bundle.putString("isOr", isOrder);

		bundle.putInt("cusTypeID", customerType);
		bundle.putSerializable("CustomerListItem", customerListItem);
		// state 0: a new order
		bundle.putInt("state", 0);
		// The routingId is passed only for a new order. openExistingOrder does not send it.
		bundle.putLong("routingId", customerListItem.routingId);
		switchFragment(bundle, 44,
				ActionNavigator.getInstance());
	}

	private void openExistingOrder(String orderId) {
		CustomerListFragment cf = (CustomerListFragment) findFragment(DialogUtils
				.getFragmentTag(CustomerListFragment.class));
		if (cf != null) {
			cf.skipNextSelection = true;
		}
		DialogUtils.hideKeyboard(activity);
		Bundle bundle = new Bundle();
		// The existing order is passed under the same orderId key that a new order fills with "0",
		// together with state 3.
		bundle.putString("orderId", orderId);
		bundle.putString("cusID", customerId);
		bundle.putString("cusCode", customerCode);
		bundle.putString("customer add", customerAddress);
		bundle.putString("cusName", customerName);
		bundle.putInt("cusTypeID", customerType);
		bundle.putString("isOr", isOrder);
		bundle.putString("deliveryId", deliveryId);
		bundle.putString("cashierStaffId", cashierStaffId);
		bundle.putSerializable("CustomerListItem", customerListItem);
		// state 3: an already existing order
		bundle.putInt("state", 3);
		switchFragment(bundle, 44,
				ActionNavigator.getInstance());
	}

	/** Yeu cau tim thong tin cua khach hang */
	private void requestCustomerInfo() {
		if (!activity.isProgressShowing()) {
			activity.showLoading();
		}
		Bundle data = new Bundle();
		data.putString("cusID", customerListItem.customer.getCustomerIdAsString());
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().getShopId());
		// The numeric staff id becomes a string through concatenation, while the shop id comes
		// from the same global profile.
		data.putString("staffId", ""
				+ GlobalInfo.getInstance().getProfile().getUserInfo().getId());
		// request
		sendRequest(data, 593, ActionNavigator.getInstance());
	}

	private void setupTables() {
		// Each table is cleared before being bound with a template row, so a re-created view does
		// not keep old rows.
		accumulationTable.clearRows();
		AccumulationReportRow row = new AccumulationReportRow(activity);
		bindTable(accumulationTable, row);
		top3SkuTable.clearRows();
		Top3SkuRow rowTop3 = new Top3SkuRow(activity);
		bindTable(top3SkuTable,rowTop3);
	}

}
