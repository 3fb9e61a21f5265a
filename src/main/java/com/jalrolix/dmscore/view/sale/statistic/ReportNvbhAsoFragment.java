/*
 * Shows a paged report of plan against done for a staff member, shop and optional route. Plan,
 * done and percent totals sit above the table, with a checkbox to include unplanned entries.
 * requestData sends request code 595 with the page, sort state and checkbox flag.
 * handleResponseData merges the reply into data, and refreshTable draws the totals and one row per
 * PlanItem, building the columns the first time. page, getUnplan, dataReady and the table's sort
 * state are shared: toggling the checkbox or a 169 broadcast restarts at page one and asks for the
 * total count, while a sort or page change refetches only the current page.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.PlanItem;
import com.jalrolix.dmscore.model.report.PlanSummary;
import com.jalrolix.dmscore.model.report.CustomerMonthItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ReportNvbhAsoFragment extends BaseFragment
		implements SortListener, RowListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * True once a 595 reply has been drawn; when it is set, onCreateView skips its request and
	 * onResume redraws the cached data.
	 */
	public boolean dataReady = false;
	/**
	 * Holds the current page of plan items, totalSize, and the plan, done and percent totals shown
	 * above the table.
	 */
	public PlanSummary data = new PlanSummary();
	private TextView staffTitleText;
	private TextView staffInfoText;
	private TextView routeTitleText;
	private TextView routeInfoText;
	String staffId = "";
	String shopId = "";
	/**
	 * Stays null when no routingId argument was given, and is sent that way with every request.
	 */
	private String routingId;
	private String staffCode;
	private String routingCode;
	private String title;
	private DMSTableView productTable;
	private CheckBox unplanCheckBox;
	private TextView planText;
	private TextView doneText;
	private TextView percentText;
	private int page = 1;
	/**
	 * The checkbox state as last requested; onCheckedChanged compares against it so that a check
	 * which changes nothing is ignored.
	 */
	boolean getUnplan;

	private void bindViews(View root) {
		this.productTable = root.findViewById(R.id.tbProductList);
		this.unplanCheckBox = root.findViewById(R.id.cbGetUnplan);
		this.planText = root.findViewById(R.id.tvPlan);
		this.doneText = root.findViewById(R.id.tvDone);
		this.percentText = root.findViewById(R.id.tvPercent);
		productTable.setListener(this);
		unplanCheckBox.setOnCheckedChangeListener(this);
		this.staffTitleText = root.findViewById(R.id.tvStaffTitle);
		this.staffInfoText = root.findViewById(R.id.tvStaffInfo);
		this.routeTitleText = root.findViewById(R.id.tvRouteTitle);
		this.routeInfoText = root.findViewById(R.id.tvRouteInfo);
		// onCreate defaults staffCode and routingCode to empty, so the staff and route labels stay
		// hidden unless at least one code was passed; this relies on onCreate having run first.
		if (StringUtils.isNullOrEmpty(staffCode) && StringUtils.isNullOrEmpty(routingCode)) {
			this.staffTitleText.setVisibility(View.GONE);
			this.staffInfoText.setVisibility(View.GONE);
			this.routeTitleText.setVisibility(View.GONE);
			this.routeInfoText.setVisibility(View.GONE);
		} else {
			this.staffTitleText.setVisibility(View.VISIBLE);
			this.staffInfoText.setVisibility(View.VISIBLE);
			this.routeTitleText.setVisibility(View.VISIBLE);
			this.routeInfoText.setVisibility(View.VISIBLE);
			StringUtils.displayText(staffInfoText, staffCode);
			StringUtils.displayText(routeInfoText, routingCode);
		}
	}

	/**
	 * Fills the totals line from data; refreshTable calls it first on every redraw, including when
	 * there are no items.
	 */
	private void bindSummaryValues() {
		StringUtils.displayNumber(this.planText, data.planValue);
		StringUtils.displayNumber(this.doneText, data.doneValue);
		StringUtils.displayPercent(this.percentText, data.percentValue);
	}

	private void resetState() {
		// getUnplan is cleared before the box is unchecked, so the listener fired by setChecked
		// finds no change and sends no second request.
		this.getUnplan = false;
		this.unplanCheckBox.setChecked(false);
		this.dataReady = false;
		this.page = 1;
		this.productTable.resetSort();
	}

	public static ReportNvbhAsoFragment newInstance(Bundle bundle) {
		ReportNvbhAsoFragment frag = new ReportNvbhAsoFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null && bd.containsKey("staffId")) {
			this.staffId = bd.getString("staffId");
		} else {
			this.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
		}
		if (bd != null && bd.containsKey("shopId")) {
			this.shopId = bd.getString("shopId");
		} else {
			this.shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		}

		if (bd != null && bd.containsKey("routingId")) {
			this.routingId = bd.getString("routingId");
		} else {
			// Without these arguments, routingId is null, staffCode and routingCode are empty, and
			// the title falls back to the default report title.
			this.routingId = null;
		}
		if (bd != null && bd.containsKey("staffCode")) {
			this.staffCode = bd.getString("staffCode");
		} else {
			this.staffCode = "";
		}
		if (bd != null && bd.containsKey("routingCode")) {
			this.routingCode = bd.getString("routingCode");
		} else {
			this.routingCode = "";
		}
		if (bd != null && bd.containsKey("title")) {
			this.title = bd.getString("title");
		} else {
			this.title = StringUtils.getString(R.string.TEXT_REPORT_NVBH_ASO);
		}
	}

	private void setupTable() {
		// Five columns, the first two sortable, and none that depend on the show-price setting.
		SparseArray<TableColumn> columns = new ColumnBuilder()
				.addSortableColumn(2, 1)
				.addSortableColumn(3, 2)
				.addColumn(4, 27)
				.addColumn(5, 10)
				.addColumn(6, 11)
				.build();
		bindTableWithSparse(productTable, new ReportAsoRowView(activity, this), columns, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_nvbh_aso, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		bindViews(view);
		activity.setHeaderTitle(this.title);
		if (!this.dataReady) {
			requestData(true);
		}
		return view;
	}

	public void refreshTable() {
		bindSummaryValues();
		// Only the rows are cleared here, so once the header is built it is kept for later
		// redraws.
		productTable.clearRows();
		if (!productTable.hasHeader()) {
			setupTable();
		}
		productTable.updatePaging(data.totalSize, page);
		productTable.getPagingControl().setCurrentPage(page);
		if (data.items != null && !data.items.isEmpty()) {
			// 10 rows per page
			int index = (page - 1) * 10 + 1;
			// Numbering continues across pages: page 2 starts at (2 - 1) * 10 + 1 = 11.
			for (int i = 0, s = data.items.size(); i < s; i++) {
				PlanItem customer = data.items.get(i);
				ReportAsoRowView row = new ReportAsoRowView(activity, this);
				row.setClickable(true);
				row.bindRow(customer, index++);
				productTable.addRow(row);
			}
		} else {
			productTable.showEmptyView();
		}
	}

	@Override
	public void onResume() {
		if (dataReady) {
			refreshTable();
		}
		super.onResume();
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		int action = event.getActionEvent().requestCode;
		super.handleResponse(event);
		// Closes the loading dialog for every response, after the base class has handled it.
		activity.closeLoadingDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		int action = event.getActionEvent().requestCode;
		switch (action) {
			default:
				super.handleResponseData(event);
				break;
			case 595:
				PlanSummary aso = (PlanSummary) event.getModelData();
				if (this.data == null) {
					this.data = aso;
				} else {
					this.data.items = aso.items;
					// A negative totalSize keeps the previous total and all three summary figures,
					// while the items are always replaced.
					if (aso.totalSize >= 0) {
						this.data.totalSize = aso.totalSize;
						this.data.doneValue = aso.doneValue;
						this.data.planValue = aso.planValue;
						this.data.percentValue = aso.percentValue;
					}
				}
				refreshTable();
				this.dataReady = true;
				activity.closeLoadingDialog();
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int event, Bundle data) {
		switch (event) {
			case 169: {
				// Handled only while visible: the checkbox, page and sort are reset, and the
				// report reloads with its total.
				if (isVisible()) {
					resetState();
					requestData(true);
				}
				break;
			}
			default:
				super.onBroadcastReceived(event, data);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View v, Object data) {
		super.onItemAction(action, v, data);
	}

	@Override
	public void onRowAction(int action, View row, Object data) {
		switch (action) {
			case 38: {
				// Customer detail opens only when the row sends a CustomerMonthItem; data of any
				// other type is ignored.
				if (data != null && data instanceof CustomerMonthItem) {
					CustomerMonthItem item = (CustomerMonthItem) data;
					openCustomerDetail(String.valueOf(item.customerId));
				}
				break;
			}
		}
	}

	@Override
	public void onSort(DMSTableView view, SortState sortState) {
		// A sort change keeps the current page and does not ask for the total count again.
		requestData(false);
	}

	@Override
	public void onRowClick(View row, Object item) {
		// Page changes arrive with the table itself as the row; the newly chosen page is fetched
		// without a new total.
		if (row == productTable) {
			page = productTable.getPagingControl().getCurrentPage();
			requestData(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignores callbacks where the box already matches getUnplan; a real change restarts at
		// page one with a fresh sort and a new total count.
		if (unplanCheckBox == buttonView && this.getUnplan != isChecked) {
			this.getUnplan = isChecked;
			this.dataReady = false;
			this.page = 1;
			productTable.resetSort();
			requestData(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	public void requestData(boolean getTotalPage) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle b = new Bundle();
		b.putString("staffId", staffId);
		b.putString("shopId", shopId);
		b.putString("routingId", routingId);
		b.putInt("page", page);
		b.putBoolean("getTotalPage", getTotalPage);
		// The checkbox state travels under the key intentGetUnplan.
		b.putBoolean("intentGetUnplan", this.getUnplan);
		b.putSerializable("sortData", productTable.getSortState());
		handleViewEvent(b, 595, ActionNavigator.getInstance());
	}

	/**
	 * Opens the customer detail screen through navigation code 38, passing the id under cusID.
	 */
	public void openCustomerDetail(String customerID) {
		Bundle b = new Bundle();
		b.putString("cusID", customerID);
		switchFragment(b, 38, ActionNavigator.getInstance());
	}
}
