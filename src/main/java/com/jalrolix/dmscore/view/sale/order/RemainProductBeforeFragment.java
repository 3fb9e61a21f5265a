/*
 * Shows a paged table of one customer's remaining products. onCreate copies the fragment arguments
 * into fields. onCreateView binds the back button and a table with a sortable header, then sends
 * request 681. handleResponseData replaces productPage with the returned items, numbering them
 * from the table's current page, and populateTable draws at most ten rows for that page. A click
 * reported by the table itself redraws the current page, while onSort and onRowAction do nothing.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ProductPage;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class RemainProductBeforeFragment extends BaseFragment implements
		View.OnClickListener, ItemClickListener, RowListener, ColumnSortController.SortListener {
	DMSTableView orderTable;
	private int lastOrdinalRemain;
	Button backButton;
	int customerType;
	String shopId;
	String cusId;
	String staffId;
	ArrayList<String> inventoryIds = new ArrayList<String>();
	String page;
	ProductPage productPage = new ProductPage();
	ArrayList<String> sortedIds = new ArrayList<String>();

	public static RemainProductBeforeFragment newInstance(Bundle bundle) {
		RemainProductBeforeFragment f = new RemainProductBeforeFragment();
		f.setArguments(bundle);
		return f;
	}

	ArrayList<RemainProduct> productItems = new ArrayList<RemainProduct>();

	/** View nay load sps */
	private void requestRemainProducts() {
		if (!activity.isProgressShowing()) {
			activity.showLoading();
		}
		Bundle bundle = new Bundle();
		bundle.putString("cusID", cusId);
		bundle.putString("shopId", GlobalInfo
				.getInstance().getProfile().getUserInfo().getShopId());
		bundle.putString("staffId", Integer
				.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getId()));
		bundle.putInt("cusTypeID",
				this.customerType);
		bundle.putString("page", "");
		// The table's current sort state travels with the request, so orderTable must be bound
		// before this runs.
		bundle.putSerializable("sortData", orderTable
				.getSortState());
		bundle.putStringArrayList("listInventoryId",
				inventoryIds);
		sendRequest(bundle, 681, ActionNavigator.getInstance());
	}

	private void bindViews(ViewGroup v) {
		backButton = (Button) v.findViewById(R.id.btBack);
		backButton.setOnClickListener(this);
		orderTable = (DMSTableView) v.findViewById(R.id.tbOrderBefor);
		orderTable.setListener(this);
		SparseArray<TableColumn> sparse = new ColumnBuilder()
				.addSortableColumn(2, 1)
				.addSortableColumn(3, 2)
				.build();

		RemainProductBeforeRow headerR = new RemainProductBeforeRow(activity,
				null);
		// The fragment is passed as the sort listener, which it implements through onSort.
		bindTableWithSparse(orderTable, headerR, sparse, this);
	}

	private void populateTable() {
		// Rows for the current page are read from productPage.items. For example, on page 3,
		// fromIdx is 20, toIdx is 30 and the ordinals run 21 to 30. The loop also stops at
		// items.size(), so a list of 24 items shows only 21 to 24 on that page.
		orderTable.clearRows();
		// 10 rows per page
		int fromIdx = (orderTable.getPagingControl().getCurrentPage() - 1)
				* 10;
		int toIdx = fromIdx + 10;
		int ordinal = (orderTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		for (int idx = fromIdx; idx < toIdx && idx < productPage.items.size(); idx++) {
			RemainProduct product = productPage.items.get(idx);
			RemainProductBeforeRow row = new RemainProductBeforeRow(activity,
					this);
			product.ordinal = ordinal;
			row.setClickable(true);
			row.setTag(ordinal);
			row.bindProduct(ordinal, product);
			ordinal++;
			orderTable.addRow(row);
		}
		// Paging is set from totalItems only while totalPages is negative, so later redraws leave
		// the page count unchanged.
		if (orderTable.getPagingControl().totalPages < 0) {
			orderTable.updatePaging(productPage.totalItems,
					1);
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {

			case 681:
				activity.dismissAllDialogs();
				// Both holders are replaced on each response, so items from an earlier response
				// are not kept. Ordinals start at (currentPage - 1) * 10 + 1; on page 2 the first
				// item is 11.
				productPage = new ProductPage();
				productItems = new ArrayList<RemainProduct>();
				ProductPage product = (ProductPage) event
						.getModelData();
				int tmpOrd = (orderTable.getPagingControl().getCurrentPage() - 1)
						* 10 + 1;
				for (int i = 0; i < product.items
						.size(); i++) {
					product.items.get(i).ordinal =
							tmpOrd;
					tmpOrd++;
					productPage.items
							.add(product.items.get(i));
				}
				productPage.totalItems = product.totalItems;
				// An empty result skips the redraw, so rows already in the table stay visible.
				if (productPage.items.size() > 0) {
					populateTable();
					activity.dismissAllDialogs();
				}
				break;
			default:
				super.handleResponseData(event);
				break;
		}
	}

	/**
	 * Row List DMSTableView
	 */
	@Override
	public void onRowClick(View row, Object data) {
		// Only a click whose source view is the table itself triggers a redraw. Clicks on rows are
		// ignored here.
		if (row == orderTable) {
			populateTable();
		}
	}

	@Override
	public void onRowAction(int action, View row, Object data) {

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, and the keyboard is then hidden only for the
		// back button.
		super.onClick(v);
		if (v == backButton) {
			DialogUtils.hideKeyboard(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, every field keeps its default and inventoryIds stays an empty list.
		// If the listInventoryId key is missing, getStringArrayList returns null and replaces that
		// list.
		if (args != null) {
			cusId = args.getString("cusID");
			shopId = args.getString("shopId");
			staffId = args.getString("staffId");
			page = args.getString("page");
			inventoryIds = args
					.getStringArrayList("listInventoryId");
			customerType = args.getInt("cusTypeID");
			lastOrdinalRemain = args
					.getInt("lastOrdinalRemain");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_remain_product_befor, null);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TITLE_REMAIN_BEFOR));
		// The views are bound before the request, because requestRemainProducts reads the table's
		// sort state.
		bindViews(v);
		requestRemainProducts();
		return view;
	}

	@Override
	public void onSort(DMSTableView tableView, SortState sortState) {

	}

}
