/*
 * Shows one staff member's details, a month-by-month sales table and a paged table of lost
 * customers; the sys sale route setting switches the code and name titles to route or unit
 * wording. The identity values come from the fragment arguments; onCreateView displays them and
 * requests the full sales data, and fillTables fills both tables from the response. Moving to
 * another lost-customer page fetches only that page and merges it into the stored saleInfo,
 * keeping the month data. Tapping a month with customers loads its customer list into a dialog
 * that later page responses update in place, and a shop-change broadcast clears the data and
 * reloads from page 1.
 */
package com.jalrolix.dmscore.monitor;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.MonthlySale;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.report.SaleInfo;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.report.progress.CusNotPsdsIn3MonthsView;
import com.jalrolix.dmscore.report.progress.SaleProgressMonthRow;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class StaffInfoFragment extends BaseFragment implements ItemClickListener, View.OnClickListener, RowListener {
	TextView staffCodeView, staffNameView, phoneView;
	TextView staffCodeTitleView, staffNameTitleView, phoneTitleView;
	/**
	 * Filled from the arguments in onCreate; staffId and shopId go out as Strings with every sales
	 * request.
	 */
	String staffCode, staffName, staffPhone, staffId,shopId;
	DMSTableView threeMonthTable, lostCusTable;
	/**
	 * Lost-customer page to keep when the tables are refilled; -1 or 0 makes paging restart at
	 * page 1.
	 */
	public int lostCusPageIndex = -1;
	/**
	 * Kept across page requests: monthlySales and totalPages come from the first full load, and
	 * later page loads replace only lostCustomers.
	 */
	SaleInfo saleInfo;
	private AlertDialog dialog;
	/**
	 * Month whose customers are shown; its label becomes the dialog title.
	 */
	private MonthlySale selectedItem;
	private CusNotPsdsIn3MonthsView detailDialogContent;
	/**
	 * Set by a shop-change broadcast so that the next sales response also resets the lost-customer
	 * page.
	 */
	private boolean reloadPending = false;

	/**
	 * Rebuilds the month table, headers included, as a single page, then refills the lost-customer
	 * rows under the paging rule below.
	 */
	private void fillTables() {
		threeMonthTable.clearAll();
		fillColumnHeaders();
		threeMonthTable.updatePaging(saleInfo.monthlySales.size(), 1);
		for (int i = 0, s = saleInfo.monthlySales.size(); i < s; i++) {
			TableRowView row = new SaleProgressMonthRow(activity);
			((SaleProgressMonthRow) row).bindMonthData(saleInfo.monthlySales.get(i));
			threeMonthTable.addRow(row);
		}
		lostCusTable.clearRows();
		// A positive stored page is kept and only the current page moves; otherwise paging
		// restarts at page 1 with the server's totalPages.
		if (lostCusPageIndex > 0) {
			lostCusTable.getPagingControl().setCurrentPage(lostCusPageIndex);
		} else {
			lostCusTable.updatePaging(saleInfo.totalPages, 1);
		}
		// Row numbers continue across pages of 10: on page 3 the first row is (3 - 1) * 10 + 1 =
		// 21, then 22, 23 and so on.
		int index = (lostCusTable.getPagingControl().getCurrentPage() - 1) * 10 +  1;
		for (int i = 0, s = saleInfo.lostCustomers.size(); i < s; i++) {
			TableRowView row = new LostCustomerRow(activity);
			((LostCustomerRow) row).bindData(index++, saleInfo.lostCustomers.get(i));
			lostCusTable.addRow(row);
		}
	}

	/**
	 * Creates a new dialog around a new content view and keeps that view, so later page responses
	 * can update it without reopening the dialog.
	 */
	private void showDetailDialog(ReportSelection data, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
		detailDialogContent = new CusNotPsdsIn3MonthsView(activity, data, title);
		builder.setView(detailDialogContent.mLayoutView);

		dialog = builder.create();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * The only caller passes page 1 with pagination true, so the page total comes back with the
	 * first page; the response arrives as request 291.
	 */
	private void requestCustomerPage(MonthlySale item, int page, boolean pagination) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", item.monthId);
		bundle.putBoolean("getTotalPage", pagination);
		bundle.putInt("page", page);

		sendRequest(bundle, 291, ActionNavigator.getInstance());
	}

	/**
	 * get instance.
	 *
	 * @param data the data
	 * @return the instance
	 */
	public static StaffInfoFragment newInstance(Bundle data) {
		StaffInfoFragment f = new StaffInfoFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Arguments are loadSale, pagination, page in that order: (1, 1, 1) loads the month sales, the
	 * page total and the first page, while (0, 0, n) loads only page n of lost customers.
	 */
	private void requestStaffSale(int loadSale, int pagination, int page) {
		activity.showLoading();
		Bundle bundle = new Bundle();
		bundle.putString("staffId", staffId);
		bundle.putInt("page", page);
		bundle.putInt("getTotalPage", pagination);
		bundle.putInt("loadSaleInMonth", loadSale);
		bundle.putString("shopId", shopId);
		bundle.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
		sendRequest(bundle, 140, ScreenNavigator.getInstance());
	}

	/**
	 * The sales column is added only when prices are shown, so the month table has either 4 or 5
	 * headers.
	 */
	private void fillColumnHeaders() {
		ArrayList<String> headers = new ArrayList<String>();
		headers.add(StringUtils.getString(R.string.TEXT_MONTH));
		headers.add(StringUtils.getString(R.string.TEXT_TOTAL_KH));
		headers.add(StringUtils.getString(R.string.TEXT_NOT_PSDS));
		headers.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		if (GlobalInfo.getInstance().isShowPrice()) {
			headers.add(StringUtils.formatLabel(StringUtils.getString(R.string.TEXT_SALES_)));
		}
		bindTableWithList(threeMonthTable, new SaleProgressMonthRow(activity), headers);
	}

	@Override
	public void onLoadComplete() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		activity.hideLoading();
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getThreadState();
		switch (state.requestCode) {
			// staff sales and lost customers
			case 140:
				SaleInfo saleInfo = (SaleInfo) event.getPayload();
				// A page reload keeps monthlySales and totalPages from the stored saleInfo and
				// swaps in only the new lost customers; after a shop change saleInfo is null, so
				// the whole response is taken.
				if (this.saleInfo != null) {
					this.saleInfo.lostCustomers = saleInfo.lostCustomers;
				} else {
					this.saleInfo = saleInfo;
				}
				// After a shop change the stored page is dropped, so fillTables restarts paging
				// with the new total.
				if (reloadPending) {
					reloadPending = false;
					lostCusPageIndex = -1;
				}
				fillTables();
				activity.hideLoading();
				break;
			// customers of the selected month
			case 291:
				ReportSelection selectedMonthDetail = (ReportSelection) event.getPayload();
				// With the dialog open, the response is a page change inside it: the page number
				// is read back from the request bundle and the content view is updated; otherwise
				// a new dialog opens, titled with the selected month.
				if (dialog != null && dialog.isShowing()) {
					selectedMonthDetail.setSelectedIndex(((Bundle) event.getThreadState().data).getInt("page"));
					detailDialogContent.showData(selectedMonthDetail);
				} else {
					showDetailDialog(selectedMonthDetail, selectedItem.monthLabel);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int actionId, Bundle bundle) {
		switch (actionId) {
			// shop changed
			case 169:
				// Only a visible fragment reloads; clearing saleInfo makes the next response
				// replace all the data, not just the lost customers.
				if (isVisible()) {
					saleInfo = null;
					reloadPending = true;
					requestStaffSale(1, 1, 1);
				}
				break;
			default:
				super.onBroadcastReceived(actionId, bundle);
		}
	}

	@Override
	public void onRowAction(int actionId, View v, Object data) {
		switch (actionId) {
			case 291:
				MonthlySale item = (MonthlySale) data;
				// Months with no customers open nothing; for the others the first page is
				// requested along with the page total.
				if (item.customerCount > 0) {
					selectedItem = item;
					requestCustomerPage(selectedItem, 1, true);
				}
				break;
		}
	}

	@Override
	public void onRowClick(View v, Object data) {
		// An event from the lost-customer table itself is taken as a page change: the page is
		// stored so fillTables keeps it, and only that page is fetched.
		if (v == lostCusTable) {
			lostCusPageIndex = lostCusTable.getPagingControl().getCurrentPage();
			requestStaffSale(0, 0, lostCusTable.getPagingControl().getCurrentPage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			staffCode = bundle.getString("staffCode");
			staffName = bundle.getString("staffName");
			staffPhone = bundle.getString("staff_phone");
			// A missing or empty phone becomes an empty string; the other values stay null when
			// absent.
			if (StringUtils.isNullOrEmpty(staffPhone)) {
				staffPhone = "";
			}
			staffId = bundle.getString("staffId");
			shopId = bundle.getString("shopId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_staff_info_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);

		// Role type 2 loads one access configuration and every other role loads the other.
		if (GlobalInfo.getInstance().getUserSession().getStaffInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_THONGTINNV);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_THONGTINNV);
		}

		staffCodeView = (TextView) view.findViewById(R.id.tvStaffCode);
		staffNameView = (TextView) view.findViewById(R.id.tvStaffName);
		phoneView = (TextView) view.findViewById(R.id.tvPhone);

		staffCodeTitleView = (TextView) view.findViewById(R.id.tvStaffCodeTitle);
		staffNameTitleView = (TextView) view.findViewById(R.id.tvStaffNameTitle);
		phoneTitleView = (TextView) view.findViewById(R.id.tvPhoneTitle);
		threeMonthTable = (DMSTableView) view.findViewById(R.id.tbThreeMonth);
		threeMonthTable.setListener(this);
		lostCusTable = (DMSTableView) view.findViewById(R.id.tbLostCus);
		lostCusTable.setListener(this);
		staffCodeView.setText(staffCode);
		staffNameView.setText(staffName);
		phoneView.setText(staffPhone);
		// Values other than 1, 2 and 3 leave the titles as the layout defines them and keep the
		// phone visible.
		int sysCalRoute = GlobalInfo.getInstance().getSysSaleRoute();
		// 2: route, 1: staff, 3: unit
		if (sysCalRoute == 2) {
			staffCodeTitleView.setText(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_CODE));
			staffNameTitleView.setText(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_NAME));
			// INVISIBLE rather than GONE keeps the phone row's space in the layout.
			phoneTitleView.setVisibility(View.INVISIBLE);
			phoneView.setVisibility(View.INVISIBLE);
		} else if (sysCalRoute == 1) {
			staffCodeTitleView.setText(StringUtils.getString(R.string.TEXT_STAFF_CODE));
			staffNameTitleView.setText(StringUtils.getString(R.string.TEXT_STAFF_NAME));
		}else if (sysCalRoute == 3){
			staffCodeTitleView.setText(StringUtils.getString(R.string.TEXT_UNIT_CODE));
			staffNameTitleView.setText(StringUtils.getString(R.string.TEXT_UNIT_NAME));
			phoneTitleView.setVisibility(View.INVISIBLE);
			phoneView.setVisibility(View.INVISIBLE);
		}

		// The lost-customer table is bound before the first sales request, so the response has a
		// bound table to fill.
		bindTable(lostCusTable, new LostCustomerRow(activity));
		requestStaffSale(1, 1, 1);
		hideHeader();
		activity.setTitle(StringUtils.getString(R.string.TITLE_HEADER_STAFF_INFO_VIEW));
		return view;
	}
}
