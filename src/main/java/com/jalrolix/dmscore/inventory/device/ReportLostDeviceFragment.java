/*
 * Lists a customer's equipment in a paged table and lets the user report an item through a row
 * action. onCreate reads the customer from the arguments. onCreateView sets the title, loads
 * access config and binds a header row, then either redraws a kept result or requests page 1.
 * requestDevices dispatches request 391 with staff, shop, customer and page; handleResponseData
 * stores the returned list and calls renderDevices, which syncs the pager and rebuilds one
 * ReportLostRow per record. Pager clicks come through onRowClick, broadcast 169 reloads page 1,
 * and row action 392 opens a dialog or sends a record, depending on the staff role type.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class ReportLostDeviceFragment extends BaseFragment implements
		ItemClickListener, RowListener {
	/**
	 * Set from the arguments in onCreate. onCreateView, requestDevices and onRowAction dereference
	 * its customer, so the fragment needs a CustomerListItem argument.
	 */
	CustomerListItem customerItem;
	private DMSTableView tableView;
	/**
	 * The last list returned for request 391. Because it stays on the instance, a recreated view
	 * with currentPage above 0 can redraw without a new request.
	 */
	public InventoryDeviceList reportResult;
	private double latitude;
	private double longitude;

	private GlobalBaseActivity parentActivity;
	public static final int ACTION_OPEN_DETAIL = 6;
	/**
	 * The page last shown. It is 0 before the first render and -1 after the reload broadcast, and
	 * both values make renderDevices reset the pager to page 1.
	 */
	private int currentPage;
	boolean pendingLoad = false;
	/**
	 * Set by the report row action so that the next renderDevices recounts total pages while
	 * keeping the current page.
	 */
	boolean reloadRequested = false;

	private void renderDevices() {
		// With no page yet (0 or -1), the pager is reset to page 1 of the total and currentPage is
		// read back from it. Otherwise the saved page is restored, after a total-page refresh if a
		// report asked for one.
		if (currentPage <= 0) {
			tableView.updatePaging(reportResult.getTotalPage(), 1);
			currentPage = tableView.getPagingControl().getCurrentPage();
		} else {
			if (reloadRequested) {
				reloadRequested = false;
				tableView.updatePaging(reportResult.getTotalPage(), 1);
			}
			tableView.getPagingControl().setCurrentPage(currentPage);
		}

		// 10 rows per page
		int order = (tableView.getPagingControl().getCurrentPage() - 1)
				* 10 + 1;

		// Numbering continues across pages. On page 3, order starts at (3 - 1) * 10 + 1 = 21 and
		// rises by one per row. An empty list clears the table and shows its empty view.
		if (reportResult.items.size() > 0) {
			tableView.clearRows();
			for (EquipStatisticRecordDetail equip : reportResult.items) {
				ReportLostRow row = new ReportLostRow(parentActivity, this);
				row.bind(order, equip);
				row.setListener(this);

				order++;

				tableView.addRow(row);
			}
		} else {
			tableView.clearRows();
			tableView.showEmptyView();
		}
		if (pendingLoad) {
			pendingLoad = false;
		}
	}

	/**
	 * Writes isReload into the caller's bundle before attaching it, so the bundle must be non-null
	 * and is changed in place.
	 */
	public static ReportLostDeviceFragment newInstance(Bundle b) {
		ReportLostDeviceFragment instance = new ReportLostDeviceFragment();
		b.putBoolean("isReload", true);
		instance.setArguments(b);
		return instance;
	}

	/**
	 * Shows a progress dialog that handleResponseData dismisses. getTotalPage is true for the
	 * first load and for reloads; pager clicks pass false. The response returns to this fragment
	 * under request code 391.
	 */
	private void requestDevices(int page, boolean getTotalPage) {
		parentActivity.showProgress(StringUtils.getString(R.string.loading));

		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);

		bundle.putBoolean("getTotalPage", getTotalPage);
		bundle.putInt(
				"staffId",
				GlobalInfo.getInstance().getSession().getStaff()
						.getStaffId());
		bundle.putString(
				"shopId",
				GlobalInfo.getInstance().getSession().getStaff()
						.getShopId());
		bundle.putLong("cusID", customerItem.customer.customerId);

		state.data = bundle;
		state.requestCode = 391;

		state.listener = this;
		ScreenNavigator.getInstance().dispatch(state);
	}

	/**
	 * Passes the record and the customer as serializable extras with fromView 2, and navigates
	 * with request code 393 and this fragment as listener.
	 */
	private void openReportLostDialog(EquipStatisticRecordDetail equip) {
		Bundle b = new Bundle();
		ThreadState event = new ThreadState();

		b.putSerializable("reportLostDevice", equip);
		b.putSerializable("CustomerListItem", customerItem);
		b.putInt("fromView", 2);

		event.data = b;
		event.requestCode = 393;
		event.listener = this;
		ScreenNavigator.getInstance()
				.navigate(event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			customerItem = (CustomerListItem) b.getSerializable("CustomerListItem");
		}
	}

	public void checkLocation() {
		latitude = GlobalInfo.getInstance().getSession().getLocation().getLatitude();
		longitude = GlobalInfo.getInstance().getSession().getLocation().getLongitude();
		// By operator precedence, the timer starts when latitude is not positive, or when
		// longitude is not positive while a load is pending.
		if (latitude <= 0 || (longitude <= 0 && pendingLoad))
			parentActivity.startLocatingTimer();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.layout_report_lost_view, container, false);

		// The inflated layout is passed to super.onCreateView as the container, and the table is
		// looked up in the view that call returns.
		View v = super.onCreateView(inflater, root, savedInstanceState);

		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(StringUtils.getString(R.string.TITLE_VIEW_REPORT_LOST));
		builder.appendColored(" " + customerItem.customer.customerCode + " - " + customerItem.customer.customerName,
				ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		hideHeader();
		parentActivity.showTitleText(builder);

		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_LIST_DEVICE_REPORT_LOST);

		tableView = (DMSTableView) v.findViewById(R.id.tbDeviceList);
		tableView.setListener(this);

		ReportLostRow headerRow = new ReportLostRow(
				parentActivity, this);
		bindTable(tableView, headerRow);

		// Redraws from the kept result when the view is recreated after a page was shown.
		// Otherwise it requests page 1 together with the total page count.
		pendingLoad = true;
		if (reportResult != null && currentPage > 0) {
			renderDevices();
		} else {
			requestDevices(1, true);
		}
		return v;
	}

	@Override
	public void onRowClick(View v, Object data) {
		// The table reports a pager change with itself as the view. The new page is saved and
		// requested without recounting total pages.
		if (v == tableView) {
			currentPage = tableView.getPagingControl().getCurrentPage();
			requestDevices(tableView.getPagingControl().getCurrentPage(), false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (GlobalBaseActivity) activity;
	}

	@Override
	protected void onBroadcastReceived(int extra, Bundle data) {
		super.onBroadcastReceived(extra, data);
		// On broadcast 169, a visible fragment sets currentPage to -1 so that the coming response
		// resets the pager, then reloads page 1.
		if (extra == 169) {
			if (isVisible()) {
				currentPage = -1;
				requestDevices(1, true);
			}
		} else {
			super.onBroadcastReceived(extra, data);
		}
	}

	@Override
	public void onItemAction(int action, View view, Object item) {
		// Navigates through SaleActionHandler with request code 34, then broadcasts 177 with INDEX
		// 0.
		if (action == ACTION_OPEN_DETAIL) {
			ThreadState event = new ThreadState();
			event.listener = this;
			event.data = new Bundle();
			event.requestCode = 34;
			SaleActionHandler.getInstance().navigate(
					event);

			Bundle bundle = new Bundle();
			bundle.putInt("INDEX", 0);
			sendBroadcastAction(
					177,
					bundle);
		}
	}

	@Override
	public void handleResponseData(ResponseEvent e) {
		// The progress dialog from requestDevices is dismissed for every response, including codes
		// handed to the superclass.
		parentActivity.dismissAllDialogs();

		// code reference for action catched...
		int code = e.getRequest().requestCode;
		// check code and cast data;
		switch (code) {
		case 391:
			reportResult = (InventoryDeviceList) e.getData();
			renderDevices();
			break;
		default:
			super.handleResponseData(e);
			break;
		}
	}

	@Override
	public void handleResponse(ResponseEvent e) {
		super.handleResponse(e);
	}

	@Override
	public void onRowAction(int action, View v, Object data) {
		// reloadRequested is set before either branch, so the next render refreshes the total page
		// count. Role type 1 opens the report dialog. Role type 2 builds an EquipLostDto from the
		// customer, its shop, the session staff and the record, and sends it directly. Other role
		// types only set the flag.
		if (action == 392) {
			reloadRequested = true;
			EquipStatisticRecordDetail equip = (EquipStatisticRecordDetail) data;
			if (GlobalInfo.getInstance().getSession().getStaff().getRoleType() == 1) {
				openReportLostDialog(equip);
			} else if (GlobalInfo.getInstance().getSession().getStaff().getRoleType() == 2) {
				EquipLostDto dto = new EquipLostDto();

				Customer customer = customerItem.customer;
				ShopTable shopTable = customer.shop;
				dto.shopId = shopTable.shopId;
				dto.shopCode = shopTable.shopCode;
				dto.shopName = shopTable.shopName;
				dto.customerId = customer.customerId;
				dto.shortCode = customer.customerCode;
				dto.customerName = customer.customerName;
				dto.customerAddress = customer.address;
				dto.customerPhone = customer.phone;
				dto.staffCode = GlobalInfo.getInstance().getSession().getStaff()
						.getStaffCode();
				dto.staffPhone = GlobalInfo.getInstance().getSession().getStaff()
						.getStaffPhone();
				dto.staffName = GlobalInfo.getInstance().getSession().getStaff()
						.getStaffName();
				dto.equip.equipId = equip.equipId;
				dto.equip.equipCode = equip.code;
				sendEquipLostDto(dto);
			}
		}
	}

	/**
	 * Sends the built record with fromView 2 through navigate with code 623, using the
	 * ScreenNavigator instance.
	 */
	public void sendEquipLostDto(EquipLostDto dto) {
		Bundle b = new Bundle();
		b.putSerializable("equipLostMobileDto", dto);
		b.putInt("fromView", 2);
		navigate(b, 623,
				ScreenNavigator.getInstance());
	}

}
