/*
 * Lists the products of the user's shop in a paged table, ten rows per page, with optional product
 * code and name filters. Each load sends request 197 through TbhvActionHandler with a limit clause
 * and a flag asking for the total count; the response handlers store the page in productList and
 * renderProductRows redraws the rows and paging. currentPage, restorePending and resetPending tell
 * renderProductRows whether a result is a new query, a page change, or a return from the product
 * detail screen opened by tapping a product code. The side menu switches to the document, report
 * and promotion screens.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.ItemBundle;
import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class TbhvProductListFragment extends BaseFragment implements View.OnClickListener, RowListener, ItemClickListener {
	public static final int MENU_PROMOTION = 0;
	public static final int MENU_REPORT = 1;
	public static final int MENU_PRODUCT = 2;
	public static final int MENU_DOCUMENT = 3;

	EditText etProductCode;
	EditText etProductName;
	Button searchButton;
	TextView numberProductText;
	DMSTableView productTable;
	Button extraButton;
	TextView headerTitleText;
	TextView headerSubtitleText;
	TextView summaryText;
	TextView footerText;
	TextView statusText;
	TextView infoText;
	TextView emptyText;
	ItemBundle productList;

	/**
	 * Filters are copied from the edit texts only when a search is run, so later page loads keep
	 * using the searched values even if the inputs are edited.
	 */
	private String productCodeFilter = "";
	private String productNameFilter = "";
	private boolean resetPending = false;
	/**
	 * -1 marks the next response as a new query: paging is rebuilt from the returned count and
	 * page 1 is shown.
	 */
	private int currentPage = -1;
	/**
	 * Set before opening product detail so the next render rebuilds paging at the saved page
	 * rather than page 1.
	 */
	private boolean restorePending = false;

	public static TbhvProductListFragment newInstance(Bundle arg) {
		TbhvProductListFragment f = new TbhvProductListFragment();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_list_product_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		final ViewAccessController accessController = ViewAccessController.getInstance();
		accessController.loadConfigFor(ScreenCode.TBHV_DANHMUC_DSSANPHAM);
		bindViews(view);
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_TBHV_PRODUCT_LIST));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		int other = 0;
		int pos = 0;
		other += addMenuItem(StringUtils.getString(R.string.TEXT_OFFICE_DOCUMENT), R.drawable.icon_document, MENU_DOCUMENT, ScreenCode.TBHV_DANHMUC_CONGVAN);
		pos += other;
		other = addMenuItem(StringUtils.getString(R.string.TEXT_PRODUCT), R.drawable.icon_product_list, MENU_PRODUCT, ScreenCode.TBHV_DANHMUC_DSSANPHAM);
		pos += other;
		other = addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.menu_manage_icon, MENU_REPORT, ScreenCode.TBHV_BAOCAOCTTB);
		pos += other;
		other = addMenuItem(StringUtils.getString(R.string.TEXT_CTKM), R.drawable.menu_promotion_icon, MENU_PROMOTION, ScreenCode.TBHV_BAOCAOCTTB);
		pos += other;
		// The selected index is MENU_PRODUCT minus the sum of the four addMenuItem return values;
		// if all four return 0, item 2 is selected.
		setMenuSelection(MENU_PRODUCT - pos);
	}

	public void bindViews(View view) {
		productTable = (DMSTableView) view.findViewById(R.id.tbProductList);
		productTable.setListener(this);
		bindTable(productTable, new ProductInfoRow(activity, null));
		ViewAccessController accessController = ViewAccessController.getInstance();
		accessController.setupGoneView(view, R.id.lnSearchProduct, ActionCode.TBHV_DANHSACHSP_TIMKIEM);
		accessController = ViewAccessController.getInstance();
		etProductCode = (EditText) accessController.setupGoneView(view, R.id.etInputProductCode, ActionCode.TBHV_DANHSACHSP_MAHANG);
		accessController.setupGoneView(view, R.id.tvInputProductCode, ActionCode.TBHV_DANHSACHSP_MAHANG);
		etProductName = (EditText) accessController.setupGoneView(view, R.id.etInputProductName, ActionCode.TBHV_DANHSACHSP_MAHANG);
		accessController.setupGoneView(view, R.id.tvInputProductName, ActionCode.TBHV_DANHSACHSP_MAHANG);
		numberProductText = (TextView) view.findViewById(R.id.tvNumberProduct);
		searchButton = (Button) view.findViewById(R.id.ibtSearch);
		searchButton.setOnClickListener(this);
		// When the fragment keeps its list and a positive page, as after coming back from product
		// detail, the rows are redrawn from memory without a new request.
		if (productList != null && currentPage > 0) {
			renderProductRows();
		} else {
			loadProductPage(1, 1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			// A search starts a new query: the page is reset to -1, the old list is dropped, and
			// page 1 is requested with the total count.
			currentPage = -1;
			productList = null;
			productCodeFilter = etProductCode.getText().toString().trim();
			productNameFilter = etProductName.getText().toString().trim();
			DialogUtils.hideKeyboard(activity);
			loadProductPage(1, 1);
		} else if (v.getTag() instanceof Product) {
			// Product code cells carry their Product as the tag, so tapping one goes through the
			// same path as a row action 108.
			onRowAction(108, v, v.getTag());
		}
	}

	@Override
	public void onRowClick(View row, Object data) {
		// The table reports paging through this callback; the page already chosen on its paging
		// control is loaded with 0, so no total count is requested.
		currentPage = productTable.getPagingControl().getCurrentPage();
		loadProductPage(currentPage, 0);
	}

	private void renderProductRows() {
		// New query: paging is rebuilt from productList.count starting at page 1, and that page is
		// recorded in currentPage.
		if (currentPage <= 0) {
			productTable.updatePaging(productList.count, 1);
			currentPage = productTable.getPagingControl().getCurrentPage();
		} else if (restorePending) {
			restorePending = false;
			productTable.updatePaging(productList.count, currentPage);
		} else {
			// Plain page change: the total is unchanged, so only the current page is moved.
			productTable.getPagingControl().setCurrentPage(currentPage);
		}

		productTable.clearRows();
		// Row numbers run on across pages, for example page 3 gives 1 + 2 * 10 = 21, so rows 21 to
		// 30.
		int no = 1 + (productTable.getPagingControl().getCurrentPage() - 1) * 10;
		if (productList.items.size() > 0) {
			int size = productList.items.size();
			for (int i = 0; i < size; i++) {
				ProductInfoRow row = new ProductInfoRow(activity, this);
				row.bindProduct(no, productList.items.get(i));
				// The tag set next is what onClick uses to recognise a product code tap.
				ViewAccessController.getInstance().bindClickListener(row.codeText, this);
				row.codeText.setTag(productList.items.get(i));
				no++;
				productTable.addRow(row);
			}
		} else {
			productTable.showEmptyView();
		}
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		activity.dismissAllDialogs();
		if (event.getRequest().requestCode != 197) {
			super.handleResponse(event);
		} else {
			// On a failed load of request 197 the items are emptied but an existing count is kept,
			// and the table shows its empty view.
			if (productList != null) {
				productList.items.clear();
			} else {
				productList = new ItemBundle();
			}
			// resetPending forces the result to be treated as a new query even if a page change
			// ran after the reset broadcast.
			if (resetPending) {
				resetPending = false;
				currentPage = -1;
			}
			renderProductRows();
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		activity.dismissAllDialogs();
		if (event.getRequest().requestCode != 197) {
			super.handleResponseData(event);
		} else {
			final ItemBundle data = (ItemBundle) event.getData();
			if (productList != null) {
				// Only the items are replaced, so the stored count survives page changes whose
				// requests did not ask for a total.
				productList.items = data.items;
			} else {
				productList = data;
			}
			if (resetPending) {
				resetPending = false;
				currentPage = -1;
			}
			// The count is taken from the response only for a new query, the only case whose
			// request passed getTotalPage 1.
			if (currentPage == -1) {
				productList.count = data.count;
			}
			renderProductRows();
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		if (code != 169) {
			super.onBroadcastReceived(code, data);
		} else if (isVisible()) {
			// Broadcast 169 clears both filters and reloads page 1 as a new query, but only while
			// the fragment is visible.
			resetPending = true;
			productCodeFilter = "";
			productNameFilter = "";
			currentPage = -1;
			etProductCode.setText("");
			etProductName.setText(productNameFilter);
			loadProductPage(1, 1);
		}
	}

	private void loadProductPage(int page, int totalPage) {
		activity.showLoading();
		Bundle b = new Bundle();
		// Page 3 gives " limit 20,10": ten rows starting at offset (page - 1) * 10.
		b.putString("page", " limit " + ((page - 1) * 10) + ",10");
		b.putInt("getTotalPage", totalPage);
		// Empty filters are left out of the bundle rather than sent as blank values.
		if (!StringUtils.isEmpty(productCodeFilter)) {
			b.putString("productCode", productCodeFilter);
		}
		if (!StringUtils.isEmpty(productNameFilter)) {
			b.putString("productName", productNameFilter);
		}
		b.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getShop().getId()));
		sendRequest(b, 197, TbhvActionHandler.getInstance());
	}

	@Override
	public void onRowAction(int code, View v, Object data) {
		if (code != 108) {
			return;
		}
		// The current page and restorePending are saved before leaving so that bindViews and
		// renderProductRows can return to that page.
		currentPage = productTable.getPagingControl().getCurrentPage();
		restorePending = true;
		Product product = (Product) data;
		Bundle bundle = new Bundle();
		bundle.putString("productId", "" + product.productId);
		bundle.putString("productCode", "" + product.productCode);
		bundle.putString("productName", product.productName);
		switchFragment(bundle, 108, TbhvActionHandler.getInstance());
	}

	@Override
	public void onItemAction(int position, View v, Object data) {
		// MENU_PRODUCT is this screen, so selecting it does nothing here.
		if (position == MENU_PROMOTION) {
			switchFragment(null, 191, TbhvActionHandler.getInstance());
		} else if (position == MENU_REPORT) {
			switchFragment(null, 190, TbhvActionHandler.getInstance());
		} else if (position == MENU_DOCUMENT) {
			requestDocumentList();
		}
	}

	private void requestDocumentList() {
		switchFragment(null, 319, TbhvActionHandler.getInstance());
	}
}
