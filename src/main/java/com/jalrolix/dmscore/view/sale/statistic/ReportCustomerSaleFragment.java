/*
 * Shows a paged, sortable table of sales per customer for one staff member and shop, with a
 * customer search box. Every query goes through requestData, which sends request code 591.
 * handleResponseData merges the reply into data and redraws through refreshTable, which builds the
 * columns the first time. dataReady, page, search and the table's sort state are shared by these
 * methods: a new search or a 169 broadcast resets them and asks for the total count, while a sort
 * or page change refetches only one page. Tapping a customer code opens that customer's detail
 * screen through code 38.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerMonthItem;
import com.jalrolix.dmscore.model.report.CustomerMonthReport;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ReportCustomerSaleFragment extends BaseFragment
		implements SortListener, RowListener {

	/**
	 * Set once a 591 reply has been drawn; onCreateView and onResume read it to choose between
	 * sending a fresh request and redrawing the cached data.
	 */
	public boolean dataReady = false;
	/**
	 * Holds the current page of customers plus the total count used for paging; replies overwrite
	 * its fields in place rather than replacing the object.
	 */
	public CustomerMonthReport data = new CustomerMonthReport();
	String staffId = "";
	String shopId = "";
	private VNMEditTextClearable searchEdit;
	private Button searchButton;
	private DMSTableView productTable;
	private int page = 1;
	/**
	 * The search text last submitted, not the live contents of the edit box; it changes only on a
	 * search click or a 169 broadcast.
	 */
	private String search = "";

	private void bindViews(View root) {
		this.searchEdit = root.findViewById(R.id.edCustomer);
		this.searchButton = root.findViewById(R.id.btSearch);
		this.productTable = root.findViewById(R.id.tbProductList);
		productTable.setListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Marks the data stale, returns to page one and clears the column sort before a new query;
	 * callers set the search text first.
	 */
	private void resetState() {
		this.dataReady = false;
		this.page = 1;
		this.productTable.resetSort();
	}

	public static ReportCustomerSaleFragment newInstance(Bundle bundle) {
		ReportCustomerSaleFragment frag = new ReportCustomerSaleFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		// Arguments take priority; without a staffId or shopId, the logged-in user's profile ids
		// are used, converted to strings.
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
	}

	private void setupTable() {
		ColumnBuilder builder = new ColumnBuilder()
				.addSortableColumn(2, 1)
				.addSortableColumn(3, 2)
				.addColumn(4, 43)
				.addColumn(5, 16)
				.addColumn(6, 5);

		// have permission display sale
		if (GlobalInfo.getInstance().isShowPrice()) {
			// These three columns are added only when prices may be shown, matching the row
			// layout, which drops its amount block in the other case.
			builder = builder.addColumn(7, 42)
					.addColumn(8, 12)
					.addColumn(9, 6);
		}
		SparseArray<TableColumn> columns = builder.build();
		bindTableWithSparse(productTable, new ReportCustomerSaleRow(activity, this), columns, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater
				.inflate(R.layout.layout_report_customer_sale, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		bindViews(view);
		activity.setHeaderTitle(StringUtils.getString(R.string.TITLE_VIEW_REPORT_CUSTOMER_SALE));
		// Only a view created before any data has arrived fetches; a recreated view gets the
		// cached report redrawn by onResume instead.
		if (!this.dataReady) {
			requestData(true);
		}
		return view;
	}

	public void refreshTable() {
		// When isSettingsChanged reports a change, clearAll is used instead of clearRows; if the
		// header is then missing, setupTable rebuilds the columns using the current show-price
		// setting.
		if (isSettingsChanged()) {
			productTable.clearAll();
		} else {
			productTable.clearRows();
		}
		if (!productTable.hasHeader()) {
			setupTable();
		}
		productTable.updatePaging(data.totalSize, page);
		productTable.getPagingControl().setCurrentPage(page);
		if (data.items != null && !data.items.isEmpty()) {
			// 10 rows per page
			int index =
					(page - 1) * 10 + 1;
			// Row numbers continue across pages: on page 3 the first row is numbered (3 - 1) * 10
			// + 1 = 21.
			for (int i = 0, s = data.items.size(); i < s; i++) {
				CustomerMonthItem customer = data.items.get(i);
				ReportCustomerSaleRow row = new ReportCustomerSaleRow(activity, this);
				row.setClickable(true);
				row.bind(customer, index++);
				productTable.addRow(row);
			}
		} else {
			// A null or empty item list shows the table's empty view instead of rows.
			productTable.showEmptyView();
		}
	}

	@Override
	public void onResume() {
		// Redraws cached data when the user returns to the fragment, without sending a new
		// request.
		if (dataReady) {
			refreshTable();
		}
		super.onResume();
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		int action = event.getActionEvent().requestCode;
		super.handleResponse(event);
		// Closes the loading dialog opened by requestData for every response, after the base class
		// has handled it.
		activity.closeLoadingDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		int action = event.getActionEvent().requestCode;
		switch (action) {
			default:
				super.handleResponseData(event);
				break;
			case 591:
				CustomerMonthReport sales = (CustomerMonthReport) event.getModelData();
				if (this.data == null) {
					this.data = sales;
				} else {
					this.data.items = sales.items;
					// A negative total in the reply keeps the previous total, so the paging
					// control stays as it was while the items change.
					if (sales.totalSize >= 0) {
						this.data.totalSize = sales.totalSize;
					}
				}
				refreshTable();
				// dataReady is set only after drawing, so onResume redraws data that has already
				// been rendered once.
				this.dataReady = true;
				activity.closeLoadingDialog();
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int event, Bundle data) {
		switch (event) {
			case 169: {
				// Handled only while the fragment is visible: the search text and box are cleared,
				// and the report reloads from page one with its total.
				if (isVisible()) {
					search = "";
					searchEdit.setText("");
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
				// Rows send 38 when their customer code is tapped, with the bound
				// CustomerMonthItem as data.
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
		// A new sort keeps the current page and does not ask for the total count again.
		requestData(false);
	}

	@Override
	public void onRowClick(View row, Object item) {
		// The table reports page changes here with itself as the row; the page chosen in the
		// paging control becomes the request page.
		if (row == productTable) {
			this.page = productTable.getPagingControl().getCurrentPage();
			requestData(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.searchButton) {
			// The entered text is captured before resetState, so the new query starts at page one
			// with this search and asks for the total.
			search = searchEdit.getText().toString();
			resetState();
			requestData(true);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * getTotalPage is true for fresh queries and false for sort and page changes; the reply comes
	 * back to handleResponseData under code 591.
	 */
	public void requestData(boolean getTotalPage) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle b = new Bundle();
		b.putString("staffId", staffId);
		b.putString("shopId", shopId);
		b.putInt("page", page);
		b.putBoolean("getTotalPage", getTotalPage);
		b.putString("search", this.search);
		b.putSerializable("sortData", productTable.getSortState());
		handleViewEvent(b, 591,
				ActionNavigator.getInstance());
	}

	/**
	 * Opens the customer detail screen through navigation code 38, passing the id under cusID.
	 */
	public void openCustomerDetail(String customerID) {
		Bundle b = new Bundle();
		b.putString("cusID", customerID);
		switchFragment(b, 38,
				ActionNavigator.getInstance());
	}
}
