/*
 * Shows a paged, sortable product table filtered by shop, category, sub-category and product code.
 * When the view is created it loads access settings for the staff role. If the filter lists are
 * already cached it refills the spinners and rows; otherwise it requests them with code 442.
 * Spinner changes, the search button, sorting and paging call requestProducts, which sends code 69
 * for ten rows per page; handleResponseData stores the returned ItemBundle and calls renderRows.
 * The fields savedPage, restoreScroll and reloadPending decide whether paging restarts at page 1
 * or keeps its place across reloads and across a visit to a product's detail screen.
 */
package com.jalrolix.dmscore.product.introduce;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ItemBundle;
import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.view.tbhv.ProductInfoRow;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ProductListFragment extends BaseFragment implements View.OnClickListener, RowListener, ItemClickListener,
		AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {

	/**
	 * These constants are menu action ids, used in onResume and onItemAction; TAB_PRODUCT has no
	 * case in onItemAction, so choosing it does nothing.
	 */
	public static final int TAB_PROMOTION = 0;
	public static final int TAB_CTTB = 1;
	public static final int TAB_PRODUCT = 2;
	public static final int TAB_SHOP = 3;

	/**
	 * Action id for the image-search menu item, matched in the default branch of onItemAction.
	 */
	private final int imageSearchMenuId = 18;

	private ItemBundle productPage;
	private DMSTableView productTable;
	private EditText productCodeInput;
	private Button searchButton;

	/**
	 * Caches the filter lists: totals holds the shops, rowItems the categories and columnItems the
	 * sub-categories. Because it is a field, it survives view recreation, which lets initViews
	 * skip the 442 request.
	 */
	private ReportHeaderData filterData = new ReportHeaderData();
	/**
	 * Spinner position where 0 is the "All" entry, so a real category is
	 * rowItems.get(categoryIndex - 1); -1 means no selection has been seen yet.
	 */
	private int categoryIndex;
	private Spinner categorySpinner;
	private int subCategoryIndex;
	private Spinner subCategorySpinner;
	/**
	 * Indexes straight into totals, because the shop spinner has no "All" entry.
	 */
	private int shopIndex;
	private Spinner shopSpinner;

	private String productCode = "";
	private String productName = "";

	/**
	 * Price setting at the time the columns were last built; renderRows compares it to the current
	 * setting to decide whether to rebuild the header.
	 */
	boolean useExtraColumns;

	/**
	 * Set when a filter change or broadcast starts a fresh query; the next product response then
	 * resets savedPage to -1, so paging restarts at page 1 with the new total.
	 */
	private boolean reloadPending = false;

	/**
	 * A value of 0 or less means paging starts at page 1; a positive value is the page to show
	 * again.
	 */
	private int savedPage = -1;
	/**
	 * Set before opening a product detail, so the next renderRows rebuilds paging at savedPage
	 * instead of only moving the current page.
	 */
	private boolean restoreScroll = false;
	private String productSubCategory = "";

	public ProductListFragment() {
		useExtraColumns = GlobalInfo.getInstance().isShowPrice();
	}

	public static ProductListFragment newInstance(Bundle args) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// subCategoryIndex is not reset here and starts at the field default of 0.
		shopIndex = categoryIndex = -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_product_list_view, container, false);

		// initViews and the return value both use the view built by the base class around
		// mainView, not mainView itself.
		View container_view = super.onCreateView(inflater, mainView, savedInstanceState);

		// Role type 2 selects the GSNPP screen settings and any other role the TBHV ones. They are
		// loaded before initViews, whose setupGoneView calls consult them.
		if (GlobalInfo.getInstance().getProfile().getStaffInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSSANPHAM);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DSSANPHAM);
		}

		hideHeader();
		initViews(container_view);

		activity.setTitle(StringUtils.getString(R.string.TEXT_GSNPP_PRODUCT_LIST));

		return container_view;
	}

	private void fillSpinners() {
		// Each shop entry reads "code - name"; the builder is emptied with setLength(0) after each
		// entry so it can be reused.
		if (filterData.totals != null && filterData.totals.size() > 0) {
			String[] shopNames = new String[filterData.totals.size()];
			StringBuilder nameBuilder = new StringBuilder();
			int i = 0;
			for (ShopTable shop : filterData.totals) {
				nameBuilder.append(shop.shopCode);
				nameBuilder.append(" - ");
				nameBuilder.append(shop.shopName);
				shopNames[i++] = nameBuilder.toString();
				nameBuilder.setLength(0);
			}

			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, shopNames);
			shopSpinner.setAdapter(dataAdapter);
			// With shopIndex still -1, position 0 differs from the stored index, so a selection
			// callback for it sets shopIndex to 0 and requests products.
			if (shopIndex >= 0) {
				shopSpinner.setSelection(shopIndex);
			} else {
				shopSpinner.setSelection(0);
			}
		}
		if (filterData.rowItems != null && filterData.rowItems.size() > 0) {
			// One extra slot so that "All" sits at position 0 and category i sits at position i +
			// 1.
			String[] productCats = new String[filterData.rowItems.size() + 1];
			productCats[0] = StringUtils.getString(R.string.TEXT_ALL);
			int i = 1;
			for (SpinnerItem item : filterData.rowItems) {
				productCats[i++] = item.name;
			}

			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, productCats);
			categorySpinner.setAdapter(dataAdapter);
			if (categoryIndex >= 0) {
				categorySpinner.setSelection(categoryIndex);
			} else {
				categorySpinner.setSelection(0);
			}
		}
	}

	private void fillSubCategorySpinner() {
		// Nothing is changed while columnItems is null. An empty list gives a single blank entry
		// and a disabled spinner.
		if (filterData.columnItems != null) {
			String[] productSubCategories = new String[filterData.columnItems.size() + 1];
			if (filterData.columnItems.size() > 0) {
				productSubCategories[0] = StringUtils.getString(R.string.TEXT_ALL);
				subCategorySpinner.setEnabled(true);
			} else {
				productSubCategories[0] = "";
				subCategorySpinner.setEnabled(false);
			}
			int i = 1;
			for (SpinnerItem item : filterData.columnItems) {
				productSubCategories[i++] = item.name;
			}

			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, productSubCategories);
			subCategorySpinner.setAdapter(dataAdapter);
			// A category change sets subCategoryIndex to -1, so the refilled spinner falls back to
			// "All".
			if (subCategoryIndex >= 0) {
				subCategorySpinner.setSelection(subCategoryIndex);
			} else {
				subCategorySpinner.setSelection(0);
			}
		}
	}

	public void initViews(View screenView) {
		productTable = (DMSTableView) screenView.findViewById(R.id.tbProductList);
		productTable.setListener(this);

		// hide code
		ViewAccessController.getInstance().setupGoneView(screenView, R.id.tvInputProductCode, AccessCodes.ActionCode.GSNPP_DANHSACHSP_MAHANG);

		// hide name
		ViewAccessController.getInstance().setupGoneView(screenView,
				R.id.tvInputProductName, AccessCodes.ActionCode.GSNPP_DANHSACHSP_MAHANG);

		// setupGoneView returns the view it looked up, so the same call both applies the access
		// rule and fetches the input.
		productCodeInput = (EditText) ViewAccessController.getInstance().setupGoneView(screenView, R.id.etInputProductCode, AccessCodes.ActionCode.GSNPP_DANHSACHSP_MAHANG);
		searchButton = (Button) screenView.findViewById(R.id.ibtSearch);
		searchButton.setOnClickListener(this);

		// category
		categorySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(
				screenView, R.id.spProductInfoCode, AccessCodes.ActionCode.NVBH_DSSP_DANH_SACH_NGANH_HANG);

		ViewAccessController.getInstance().bindSpinnerSelection(categorySpinner, this);

		// shop
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(screenView, R.id.spShop, AccessCodes.ActionCode.NVBH_DSSP_DANH_SACH_DON_VI);

		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);

		// search box
		ViewAccessController.getInstance().setupGoneView(screenView, R.id.llSearchProduct, AccessCodes.ActionCode.GSNPP_DANHSACHSP_TIMKIEM);

		subCategorySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(
				screenView, R.id.spSubProductInfoCode, AccessCodes.ActionCode.NVBH_DSSP_DANH_SACH_NGANH_HANG);
		ViewAccessController.getInstance().bindSpinnerSelection(subCategorySpinner, this);

		// Rows are rebuilt from the cache only when all three filter lists are present; otherwise
		// the filter lists are requested first.
		boolean hasData = true;
		if (filterData != null) {
			if (filterData.rowItems == null || filterData.totals == null || filterData.columnItems == null) {
				hasData = false;
			}
		} else {
			hasData = false;
		}

		if (hasData) {
			fillSpinners();
			fillSubCategorySpinner();
			renderRows();
		} else {
			requestInitialData();
		}
	}

	private void renderRows() {
		// The columns are rebuilt if the price setting changed since they were last built, or if
		// the table has no header yet.
		if (useExtraColumns != GlobalInfo.getInstance().isShowPrice()) {
			useExtraColumns = GlobalInfo.getInstance().isShowPrice();
			productTable.clearAll();
			setupTableColumns();
		} else if (!productTable.hasHeader()) {
			setupTableColumns();
		}
		// On a fresh query, paging is set to page 1 from productPage.count and that page is
		// recorded. After a return from a detail screen, paging is rebuilt at savedPage; otherwise
		// only the current page moves.
		if (savedPage <= 0) {

			productTable.updatePaging(productPage.count, 1);
			savedPage = productTable.getPagingControl().getCurrentPage();

		} else {
			if (restoreScroll) {
				restoreScroll = false;
				productTable.updatePaging(productPage.count, savedPage);
			} else {
				productTable.getPagingControl().setCurrentPage(savedPage);
			}
		}

		productTable.clearRows();

		// 10 rows per page
		int rowNumber = (productTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		// Row numbers continue across pages. For example, on page 3 the first row is (3 - 1) * 10
		// + 1 = 21, so the rows are numbered 21 to 30.
		if (productPage.items.size() > 0) {

			for (Product p : productPage.items) {
				ProductInfoRow adapter = new ProductInfoRow(activity, this);
				adapter.bindProduct(rowNumber, p);
				rowNumber += 1;
				productTable.addRow(adapter);
			}
		}
	}

	private void requestInitialData() {

		// Asks for the filter lists for the staff's own shop with an empty category; the 442 reply
		// fills all three lists.
		activity.showProgress();
		Bundle params = new Bundle();
		params.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());

		params.putString("product cat", "");

		sendRequest(params, 442, ScreenNavigator.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent result) {
		activity.hideProgress();
		// For code 69 this path leaves an empty item list, or creates an empty bundle, so the
		// table is redrawn with no rows. All other codes go to the base class.
		if (result.getRequest().requestCode != 69) {
			super.handleResponse(result);
		} else {
			if (productPage != null) {
				productPage.items.clear();
			} else {
				productPage = new ItemBundle();
			}

			if (reloadPending) {
				reloadPending = false;
				savedPage = -1;
			}

			renderRows();
		}
	}

	@Override
	public void handleResponseData(ResponseEvent result) {
		activity.hideProgress();
		switch (result.getRequest().requestCode) {
		case 69: {
			// An existing page object keeps its count and only takes the new items. The count is
			// replaced only during a reload, or when productPage was cleared by a search, in which
			// case the whole response is kept.
			ItemBundle temp = (ItemBundle) result.getData();

			if (productPage != null) {
				productPage.items = temp.items;
			} else {
				productPage = temp;
			}
			if (reloadPending) {
				reloadPending = false;
				savedPage = -1;
				productPage.count = temp.count;
			}
			renderRows();
		}
			break;

		// Replaces only the sub-category list and clears the chosen sub-category, so the next
		// product request covers all sub-categories.
		case 481: {

			ReportHeaderData data = (ReportHeaderData) result.getData();
			filterData.columnItems = data.columnItems;

			productSubCategory = "";
			fillSubCategorySpinner();
			break;
		}
		case 442: {

			ReportHeaderData data = (ReportHeaderData) result.getData();

			filterData.rowItems = data.rowItems;
			filterData.totals = data.totals;
			filterData.columnItems = data.columnItems;

			fillSpinners();

			// The sub-category spinner is filled here only when the list has entries; a null or
			// empty list leaves it as it was.
			if (filterData.columnItems != null && filterData.columnItems.size() > 0) {
				fillSubCategorySpinner();
			}

			break;
		}
		default:
			super.handleResponseData(result);
		}
	}

	private void setupTableColumns() {
		productTable.clearAll();

		productTable.resetSort();

		ColumnBuilder builder = new ColumnBuilder();
		// Six base columns, with the first two sortable; the price setting adds three more, for
		// nine in total, or one, for seven.
		builder.addSortableColumn(2, 1).addSortableColumn(3, 2).addColumn(4, 7)
				.addColumn(5, 39).addColumn(6, 8).addColumn(9, 22);

		if (GlobalInfo.getInstance().isShowPrice()) {
			builder.addColumn(10, 21).addColumn(11, 9).addColumn(12, 25);
		} else {
			builder.addColumn(10, 25);
		}

		SparseArray<TableColumn> cols = builder.build();

		bindTableWithSparse(productTable, new ProductInfoRow(activity, null), cols, this);
	}

	@Override
	protected void onBroadcastReceived(int request, Bundle b) {
		// Only code 169 is handled here, and only while the fragment is visible. It clears the
		// code and name filters, the input box and the sort, then reloads page 1 with its total.
		if (request != 169) {
			super.onBroadcastReceived(request, b);
		} else if (isVisible()) {
			reloadPending = true;
			productCode = "";
			productName = "";
			savedPage = -1;
			productCodeInput.setText("");
			productTable.resetSort();

			requestProducts(1, 1);
		}
	}

	@Override
	public void onItemAction(int action, View view, Object modelData) {
		switch (action) {
		case TAB_PROMOTION:
			switchFragment(null, 78, ScreenNavigator.getInstance());
			break;
		case TAB_CTTB:
			switchFragment(null, 39, ScreenNavigator.getInstance());
			break;
		case TAB_SHOP:
			switchFragment(null, 319, ScreenNavigator.getInstance());
			break;
		default:
			if (action == imageSearchMenuId) {
				switchFragment(null, 306, ScreenNavigator.getInstance());
			}
			break;
		}
	}

	@Override
	public void onRowAction(int action, View view, Object modelData) {
		switch (action) {

		// Remembers the current page and sets restoreScroll, so the list comes back on the same
		// page. The id, code and name are sent as strings, and the same action value picks the
		// target screen.
		case 108:
			savedPage = productTable.getPagingControl().getCurrentPage();
			restoreScroll = true;
			Product product = (Product) modelData;
			Bundle b = new Bundle();
			b.putString("productId", "" + product.productId);
			b.putString("productCode", "" + product.productCode);
			b.putString("productName", product.productName);

			switchFragment(b, action, ScreenNavigator.getInstance());
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Clears paging and the cached page, so the response becomes a new page together with its
		// count.
		if (v == searchButton) {
			savedPage = -1;
			productPage = null;

			productCode = productCodeInput.getText().toString().trim();

			DialogUtils.hideKeyboard(activity);

			requestProducts(1, 1);
		}
	}

	private void requestProducts(int page, int total) {
		activity.showProgress();
		Bundle b = new Bundle();

		// Builds a LIMIT clause of ten rows per page: page 1 gives " limit 0,10" and page 3 gives
		// " limit 20,10". A total of 1 asks for the page count; sorting and row clicks pass 0.
		b.putString("page", " limit " + ((page - 1) * 10) + ",10");
		b.putInt("getTotalPage", total);
		if (!StringUtils.isEmpty(productCode))
			b.putString("productCode", productCode);
		if (!StringUtils.isEmpty(productName))
			b.putString("productName", productName);
		// shopIndex points into totals once a shop is chosen. It starts at -1 in onCreate and is set
		// only by a shop spinner selection, so a request sent before that, or before the shop list
		// has arrived, uses the staff's own shop, as the initial request does.
		if (filterData.totals != null && shopIndex >= 0) {
			b.putString("shopId", String.valueOf(filterData.totals.get(shopIndex).shopId));
		} else {
			b.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		}

		// Position 0 ("All") sends an empty category. If a real category is chosen but rowItems is
		// null, no category is put in the bundle.
		if (categoryIndex > 0 && filterData.rowItems != null) {

			b.putString("product cat", filterData.rowItems.get(categoryIndex - 1).name);
		} else if (categoryIndex <= 0) {
			b.putString("product cat", "");
		}

		// Always sent; an empty string means no sub-category filter.
		b.putString("product sub cat", productSubCategory);
		b.putSerializable("sortData", productTable.getSortState());

		sendRequest(b, 69, ScreenNavigator.getInstance());
	}

	@Override
	public void onSort(DMSTableView tableView, SortState newState) {
		// Re-requests the remembered page with the new sort, without asking for a total.
		requestProducts(savedPage, 0);
	}

	@Override
	public void onRowClick(View view, Object item) {
		// Reads the page now shown by the paging control, stores it and fetches it without a
		// total.
		savedPage = productTable.getPagingControl().getCurrentPage();
		requestProducts(savedPage, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> spr, View view, int pos, long id) {
		if (spr == categorySpinner) {
			// Every branch ignores a reselection of the same position. A category change resets
			// the sub-category and fetches its list before any products are requested.
			if (categoryIndex != pos) {
				reloadPending = true;
				categoryIndex = pos;
				subCategoryIndex = -1;

				requestSubCategories();
			}
		} else if (spr == subCategorySpinner) {
			if (subCategoryIndex != pos) {
				subCategoryIndex = pos;

				reloadPending = true;

				// Position 0 is "All" and clears the sub-category; a higher position maps to
				// columnItems.get(pos - 1).
				if (pos == 0) {
					productSubCategory = "";
					requestProducts(1, 1);
				} else if (pos > 0) {
					productSubCategory = filterData.columnItems.get(pos - 1).name;
					requestProducts(1, 1);
				}

			}
		} else if (spr == shopSpinner) {
			// A new shop reloads from page 1 with a total. The index is later used by
			// requestProducts to choose the shopId.
			if (shopIndex != pos) {
				reloadPending = true;
				shopIndex = pos;

				requestProducts(1, 1);

			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void requestSubCategories() {

		Bundle params = new Bundle();
		// Uses the same position-to-category mapping as requestProducts, but is sent through
		// ActionNavigator.
		if (categoryIndex > 0) {
			params.putString("product cat", filterData.rowItems.get(categoryIndex - 1).name);
		} else {
			params.putString("product cat", "");
		}

		sendRequest(params, 481, ActionNavigator.getInstance());
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);

		// The screen code is used both for the menu set and for the product item, so that entry
		// points at this screen.
		AccessCodes.ScreenCode requestType = AccessCodes.ScreenCode.GSNPP_DSSANPHAM;

		onMenuItemsAdded(requestType,
				new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, imageSearchMenuId, AccessCodes.ScreenCode.GSNPP_TIMKIEMHINHANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, TAB_CTTB, AccessCodes.ScreenCode.GSNPP_CTTB),
				new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, TAB_PROMOTION, AccessCodes.ScreenCode.GSNPP_CTKM),
				new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, TAB_PRODUCT, requestType));
	}


}
