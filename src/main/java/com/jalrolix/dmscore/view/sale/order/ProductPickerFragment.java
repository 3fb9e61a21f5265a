/*
 * Shows a paged, filterable list of products for a customer and collects the quantities entered on
 * each row into an order that is handed back to the sale order screen. A first request (code 245)
 * returns filter data such as product codes, names, categories and sub-categories, which fills the
 * autocomplete inputs and spinners and then triggers the first product page request (code 16).
 * selectedOrderLines lives across pages: before any reload, validateAndCollect copies the
 * quantities typed on visible rows into it, and renderProductRows swaps selected instances back
 * into each new page so entries survive paging. Programme choice for a row goes through a
 * programme request (code 96) and a reusable dialog whose choice is written back onto the matching
 * available line. The two flags isInitialLoad and isSearching are set before a request and cleared
 * only after its response has been rendered, because rendering reads them.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.ProductDetailHolder;
import com.jalrolix.dmscore.model.report.Programme;
import com.jalrolix.dmscore.model.report.PromotionItem;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as row, touch, sort and spinner listener for its own views, so the callbacks below dispatch
 * on the source view or on an action code.
 */
public class ProductPickerFragment extends BaseFragment
 implements RowListener, View.OnTouchListener, ColumnSortController.SortListener, AdapterView.OnItemSelectedListener {
	public static final int MODE_PLAIN = 0;
	public static final int MODE_ADVANCED = 1;
	DMSTableView productTable;                    
	VNMEditTextClearable orderCodeInput;          
	VNMEditTextClearable orderNameInput;        
	TextView productCountText;                   
	Button searchButton;                   
	Button chooseButton;                    
	Button closeButton;                    
	Button clearAllButton;   
	/**
	 * Set before a new search request; tells the response handler to reset paging to page 1 and
	 * tells renderProductRows to refresh the total count text.
	 */
	boolean isSearching = false;                        
	/**
	 * Set before the first load or a full reset; makes renderProductRows rebuild the table columns
	 * and the count text, and is cleared once the product response has been rendered.
	 */
	boolean isInitialLoad = false;                      
	ProductNameAdapter nameAdapter;    
	public static final String PREF_ITEM_PER_PAGE = "com.jalrolix.vinamilk.itemPerPage";
	public static final int ITEMS_PER_PAGE_10 = 10;
	public static final int ITEMS_PER_PAGE_20 = 20;
	public static final int ITEMS_PER_PAGE_30 = 30;
	/**
	 * Current page of products returned by the last product response; its item order matches the
	 * table rows, which validateAndCollect relies on when it pairs row j with item j.
	 */
	AdjustmentRecord availableOrderLines = new AdjustmentRecord();   
	/**
	 * Lines the user has given a quantity to, kept across pages, searches and sorts, and sent to
	 * the sale order screen on submit.
	 */
	AdjustmentRecord selectedOrderLines = new AdjustmentRecord();  
	/**
	 * Filled from the fragment arguments when present.
	 */
	ArrayList<OrderLine> notInProducts = new ArrayList<>();      
	/**
	 * Becomes true after the first non-null product response; onCreateView then rebuilds the
	 * screen from memory instead of requesting again.
	 */
	boolean hasLoaded = false;                    

	DMSTableView programmeTable;
	AlertDialog programmeDialog;
	Button closePopupButton;
	Button resetChooseButton;
	/**
	 * True between a programme request and its response, so showProgrammeDialog rebuilds the rows
	 * only for fresh data.
	 */
	boolean isProgrammeLoading = false;
	List<Programme> programmeList = new ArrayList<>();
	AlertDialog promotionDialog;
	/**
	 * Product whose row last asked for programmes; resetProduct and applyProgramme find the
	 * matching available line and row by its productId.
	 */
	OrderData selectedProduct = new OrderData();
	
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private Spinner pageSizeSpinner;
	private String productCodeFilter = "";         
	private String productNameFilter = "";        
	private boolean isProgrammeRequested = false;   
	public int customerTypeId;
	public String customerId;
	private int staffType = 1;
	private String orderType = "IN";
	/**
	 * Read once at construction and read again in renderProductRows each time the columns are
	 * rebuilt.
	 */
	boolean isPreSalesMode  = GlobalInfo.getInstance().isShowPrice();
	ProductStockTotalLotDetailView promotionDialogView;
	
	/**
	 * Start at -1 and are set to the bound position when each spinner is filled, so the selection
	 * callback only reacts to a position change made by the user.
	 */
	private int categoryIndex = -1;
	private int subCategoryIndex = -1;
	private int pageSizeIndex = -1;
	/**
	 * Filter data from the 245 response; the spinners map positions back to codes through its
	 * categories and subCategories lists.
	 */
	ProductDetailHolder productFilterData = new ProductDetailHolder();
	/**
	 * Positions here match the page size spinner positions; onItemSelected parses the chosen entry
	 * into pageSize.
	 */
	String[] pageSizeOptions = {"10", "20", "30"};

    /**
     * An empty code means no category or sub-category restriction, and it is sent as is.
     */
    private String categoryCode = "";
    private String subCategoryCode = "";
    /**
     * Stays 10 until a saved preference or the page size spinner changes it.
     */
    private int pageSize = 10;

    
	/**
	 * Sends the filter data request (code 245) with an empty page and the lines already chosen,
	 * and its response starts the first product page request.
	 */
	private void requestInitialProducts() {
		this.activity.showProgressDialog(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		productCodeFilter = "";
		productNameFilter = "";
		data.putString("page","");
		data.putString("cusID", customerId);
		if (!StringUtils.isEmpty(productCodeFilter)) {
			data.putString("productCode", productCodeFilter);
		}
		if (!StringUtils.isEmpty(productNameFilter)) {
			data.putString("productName", productNameFilter);
		}
		data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getLoginInfo().getShopId()));
		// Builds a quoted, comma separated list of the chosen product codes flagged 1, for example
		// codes A and B become 'A','B' once the trailing comma is trimmed; with nothing flagged
		// the empty string is sent.
		if(selectedOrderLines !=null && selectedOrderLines.items != null && selectedOrderLines.items.size() > 0){
			int size = selectedOrderLines.items.size();
			String listProd = "";
			for (int i = 0; i < size; i++) {				
						if(selectedOrderLines.items.get(i).selectedFlag == 1){
							listProd += "'" + selectedOrderLines.items.get(i).productCode
									+ "'";
							listProd += ",";
						}
			}
			if (listProd.length() > 1)
				listProd = listProd.substring(0, listProd.length() - 1);
			data.putString("listProductNotIn",
					listProd);
		}
		data.putString("cusID", customerId);
		data.putInt("cusTypeID", customerTypeId);
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getLoginInfo().getShopId());
		data.putString("ORDER_TYPE", orderType);
		data.putBoolean("isGetCount", false);
		// The response for 245 arrives in handleResponseData, which binds the filter data and
		// requests page 0.
		sendRequest(data, 245, ActionNavigator.getInstance());
	}
	
	public static ProductPickerFragment newInstance(Bundle args) {
		ProductPickerFragment fragment = new ProductPickerFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Requests one page of products (code 16) using the current filters, category codes, sort
	 * state and the exclusion list; page is zero-based.
	 */
	private void requestProducts(int page, String prodCode, String prodName, boolean getCount) {
		if (!activity.isProgressShowing()) {
			this.activity.showProgressDialog(StringUtils.getString(R.string.loading));
		}
		Bundle data = new Bundle();
		// Offset is page times pageSize, so page 2 with a page size of 20 gives " limit 40,20".
		String pageString = " limit " + page * pageSize + ","+ pageSize;
		productCodeFilter = prodCode.trim();
		productNameFilter = prodName.trim();
		// Only the name filter is escaped; the code filter is sent trimmed only.
		productNameFilter = StringUtils.escapeQuery(productNameFilter);
		
		data.putString("page",pageString);
		data.putString("cusID", customerId);
		if (!StringUtils.isEmpty(productCodeFilter)) {
			data.putString("productCode", productCodeFilter);
		}
		if (!StringUtils.isEmpty(productNameFilter)) {
			data.putString("productName", productNameFilter);
		}
		
		data.putString("saleTypeCode", GlobalInfo.getInstance().getProfile().getLoginInfo().getSaleTypeCode());
		data.putString("cusTypeID", String.valueOf(customerTypeId));
		data.putInt("staffTypePreSalesVanSales", staffType );
		data.putString("ORDER_TYPE", orderType);
		data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getLoginInfo().getShopId()));
		data.putString("product cat", categoryCode);
		data.putString("product sub cat", subCategoryCode);
		
		// Lines collected with flag 1 are left out of the results, while lines collected with flag
		// 2 during paging or sorting still show on their pages.
		if(selectedOrderLines !=null && selectedOrderLines.items != null && selectedOrderLines.items.size() > 0){
			int size = selectedOrderLines.items.size();
			String listProd = "";
			for (int i = 0; i < size; i++) {				
						if(selectedOrderLines.items.get(i).selectedFlag == 1){
							listProd += "'" + selectedOrderLines.items.get(i).productCode
									+ "'";
							listProd += ",";
						}
			}
			if (listProd.length() > 1)
				listProd = listProd.substring(0, listProd.length() - 1);
			data.putString("listProductNotIn",
					listProd);
		}
		data.putBoolean("isGetCount", getCount);
		// The table's current sort state travels with the request, so sorting is applied on the
		// data side and the paged results come back already ordered.
		data.putSerializable("sortData", productTable.getSortState());
		sendRequest(data, 16, ActionNavigator.getInstance());
	}
	
	/**
	 * Requests the programmes available for one product (code 96); the flag set here makes the
	 * response rebuild the programme rows.
	 */
	private void requestProgrammes(OrderData product) {
		this.activity.showProgressDialog(StringUtils.getString(R.string.loading));
		isProgrammeLoading = true;
		Bundle data = new Bundle();
		data.putString("cusID", customerId);
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getLoginInfo().getShopId());
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getLoginInfo()
				.getStaffId()));
		data.putString("cusTypeID", String.valueOf(customerTypeId));
		data.putString("ORDER_TYPE", orderType);
		data.putString("productId", String.valueOf(product.detail.productId));
		// Asks for Z type programmes only when the product's zTypeId is 0.
		data.putBoolean("isOnlyZT", product.zTypeId == 0);
		sendRequest(data, 96, ActionNavigator.getInstance());
	}
	
	/**
	 * Sends a product detail request (code 669) for one product id, showing the progress dialog
	 * unless one is already up.
	 */
	private void requestProductDetail(long productId) {
		if (!activity.isProgressShowing()) {
			activity.showProgressDialog(StringUtils.getString(R.string.loading));
		}
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getLoginInfo().getShopId());
		data.putString("staffId", GlobalInfo.getInstance().getProfile().getLoginInfo().getStaffId() + "");
		data.putString("productId", productId + "");
		sendRequest(data, 669, ActionNavigator.getInstance());
	}
	
	
	/**
	 * Requests the sub-categories of the chosen category (code 481); the response rebinds the
	 * sub-category spinner and then runs a search.
	 */
	private void requestSubCategories() {
		if (!activity.isProgressShowing()) {
			this.activity.showProgressDialog(StringUtils.getString(R.string.loading));
		}
		Bundle data = new Bundle();
		data.putString("product cat", categoryCode);
		sendRequest(data, 481, ActionNavigator.getInstance());		
	}
	
	/**
	 * Looks up the widgets and registers this fragment as their listener, letting
	 * ViewAccessController set up each view against its action code.
	 */
	public void initViews(View v) {
		productTable = (DMSTableView) v.findViewById(R.id.tbProductOrderList);
		productTable.setListener(this);
		productCountText = (TextView) v.findViewById(R.id.tvNumberProduct);
		// Views set up through setupGoneView may be hidden depending on the loaded access
		// configuration, while the close and search buttons use setupView.
		closeButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btClose, ActionCode.NVBH_BANHANG_DONHANG_CHONMATHANG_HUY);
		ViewAccessController.getInstance().bindClickListener(closeButton, this);
		searchButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSearch,ActionCode.NVBH_BANHANG_DONHANG_CHONMATHANG_TIM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		clearAllButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btClearAllInput,ActionCode.NVBH_BANHANG_DONHANG_CHONMATHANG_NHAPLAI);
		ViewAccessController.getInstance().bindClickListener(clearAllButton, this);
		chooseButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btChoose,ActionCode.NVBH_BANHANG_DONHANG_CHONMATHANG_CHAPNHAN);
		ViewAccessController.getInstance().bindClickListener(chooseButton, this);
		// Picking an autocomplete suggestion in either input starts a search at once.
		orderCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v, R.id.etInputOrderCode,ActionCode.NVBH_BANHANG_THEMHANG_MAHANG);
		ViewAccessController.getInstance().bindClearableItemClick(orderCodeInput,new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				searchProducts();
			}
		});
		
		orderNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v, R.id.etInputOrderName,ActionCode.NVBH_BANHANG_THEMHANG_TENHANGHANG);
		ViewAccessController.getInstance().bindClearableItemClick(orderNameInput,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						searchProducts();
						orderNameInput.clearFocus();
					}
				});
		
		// At admin level the system keyboard is hidden whenever an input gains focus.
		if (GlobalInfo.getInstance().isAdminLevel()) {
			View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						activity.hideKeyboard();
					}
				}
			};
			orderCodeInput.setOnFocusChangeListener(listener);
			orderNameInput.setOnFocusChangeListener(listener);
		}
		
		categorySpinner  = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spCat, ActionCode.NVBH_BANHANG_THEMHANG_NGANHHANG);
		ViewAccessController.getInstance().bindSpinnerSelection(categorySpinner, this);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvCat, ActionCode.NVBH_BANHANG_THEMHANG_NGANHHANG);
		subCategorySpinner  = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spSubCat, ActionCode.NVBH_BANHANG_THEMHANG_NGANHHANGCON);
		ViewAccessController.getInstance().bindSpinnerSelection(subCategorySpinner, this);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvSubCat, ActionCode.NVBH_BANHANG_THEMHANG_NGANHHANGCON);
		pageSizeSpinner  = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spPageItem, ActionCode.NVBH_BANHANG_THEMHANG_SOLUONGITEM);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvPageItem, ActionCode.NVBH_BANHANG_THEMHANG_SOLUONGITEM);
		ViewAccessController.getInstance().bindSpinnerSelection(pageSizeSpinner, this);
	}
	
	/**
	 * Stores the filter data, attaches autocomplete adapters to both inputs and fills the three
	 * spinners; it resets spinner positions, so callers that must keep a selection restore it
	 * afterwards.
	 */
	private void bindProductFilterData(ProductDetailHolder productFilterData) {
		this.productFilterData = productFilterData;
		ProductNameAdapter codeAdapter = new ProductNameAdapter(activity, R.layout.custom_dropdown_item_1line, new ArrayList<String>(productFilterData.productCodes), null, ProductNameAdapter.MODE_NAME);
		orderCodeInput.setAdapter(codeAdapter);
		// A threshold of 1 shows suggestions after the first character typed.
		orderCodeInput.setThreshold(1);
		nameAdapter = new ProductNameAdapter(activity, R.layout.custom_dropdown_item_1line, new ArrayList<String>(productFilterData.productNames), productFilterData.productCodeKeys, ProductNameAdapter.MODE_NAME_OR_CODE);
		orderNameInput.setAdapter(nameAdapter);
		orderNameInput.setThreshold(1);
		ViewAccessController.getInstance().bindTouchListener(orderNameInput, this);	
		bindCategorySpinner();
		// Called between the two category bindings so pageSize is known before any search the
		// spinners may start.
		loadPageSizePreference();
		bindSubCategorySpinner();
	}
	
	/**
	 * With more than one category an All entry is put first, so 3 categories give 4 options and
	 * position 2 maps to category 1; a single category gives one option and no All entry.
	 */
	private void bindCategorySpinner() {
		int categoryCount = productFilterData.categories.size() > 1 ? productFilterData.categories.size() + 1 : productFilterData.categories.size();
		int i = 0;
		String[] categoryOptions = new String[categoryCount];
		if (productFilterData.categories.size() > 1) {
			categoryOptions[i] = StringUtils.getString(R.string.TEXT_ALL);
			++i;
		}
		for (SpinnerItem category: productFilterData.categories) {
			categoryOptions[i] = category.code;
			++i;
		}
		StringSpinnerAdapter catAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, categoryOptions);
		categorySpinner.setAdapter(catAdapter);
		// initial selection
		categorySpinner.setSelection(0);
		// Matching the index to the programmatic selection keeps onItemSelected from treating it
		// as a user change.
		categoryIndex = 0;
	}
	
	private void loadPageSizePreference() {
		// The page size is stored per staff under the staff code joined with PREF_ITEM_PER_PAGE.
		String pageSizeSaved = GlobalInfo.getInstance().getPreferences().getString(GlobalInfo.getInstance().getProfile().getLoginInfo().getStaffCode() + PREF_ITEM_PER_PAGE, "");
		int i = 0;
		int len =  pageSizeOptions.length;
		int selectedOptionIndex = 0;
		while (i < len) {
			String pageSizeOption = pageSizeOptions[i];
			// A saved "20" matches position 1 and sets pageSize to 20; a missing or unknown value
			// matches nothing, so position 0 is shown and pageSize keeps its current value.
			if (pageSizeOption.equals(pageSizeSaved)) {
				try {
					pageSize = Integer.valueOf(pageSizeOption);
				} catch (Exception ex){
					CrashHandler.getStackTraceText(ex);
				}
				selectedOptionIndex = i;
				break;
			}
			++i;
		}
		StringSpinnerAdapter itemPerPageAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, pageSizeOptions);
		pageSizeSpinner.setAdapter(itemPerPageAdapter);
		// Recording the index keeps the following selection callback from starting a search.
		pageSizeSpinner.setSelection(selectedOptionIndex);
		pageSizeIndex = selectedOptionIndex;
	}
	
	/**
	 * Fills the sub-category spinner the same way as the category spinner, with an All entry only
	 * when there are two or more sub-categories.
	 */
	private void bindSubCategorySpinner() {
		int subCategoryCount = productFilterData.subCategories.size() > 1 ? productFilterData.subCategories.size() + 1 : productFilterData.subCategories.size();
		int i = 0;
		String[] subCategoryOptions = new String[subCategoryCount];
		if (productFilterData.subCategories.size() > 1) {
			subCategoryOptions[i] = StringUtils.getString(R.string.TEXT_ALL);
			++i;
		}
		for (SpinnerItem subCategory: productFilterData.subCategories) {
			subCategoryOptions[i] = subCategory.code;
			++i;
		}
		StringSpinnerAdapter subCatAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, subCategoryOptions);
		subCategorySpinner.setAdapter(subCatAdapter);
		// initial display
		subCategorySpinner.setSelection(0);
		// Resetting to position 0 follows every rebind, including the one after a category change.
		subCategoryIndex = 0;
		
		// set default code
		if (productFilterData.subCategories.size() == 1) {
			// A single sub-category has no All entry, so its code becomes the active filter
			// straight away; otherwise the filter starts empty, meaning all.
			subCategoryCode = productFilterData.subCategories.get(0).code;
		} else {
			subCategoryCode = "";
		}
	}
	
	/**
	 * Redraws the product rows from availableOrderLines; on the first load it also rebuilds the
	 * columns and, on first load or search, the total count text.
	 */
	private void renderProductRows() {
		// Column widths for quantity and price depend on the price display setting, read fresh
		// here, so each rebuild follows the current setting.
		if (isInitialLoad) {
			productTable.clearAll();
			isPreSalesMode = GlobalInfo.getInstance().isShowPrice();
			int widthPriceTopay = isPreSalesMode ? 10 : 8;
			int widtQuantity = isPreSalesMode ? 6 : 4;
			SparseArray<TableColumn> columns = new ColumnBuilder()
			.addColumn(2, 18)
			.addColumn(3, 19)
			.addColumn(widtQuantity, 24)
			.addColumn(widthPriceTopay, 20)
			.build();
			bindTableWithSparse(productTable, new ProductRowView(activity, orderType, isPreSalesMode), columns, this);
		}
		// Rows are cleared on every render, while columns are rebuilt only on the first load.
		productTable.clearRows();
		int numProduct = 0;
		if (availableOrderLines.items.size() > 0) {
			// The count shown is the total from the response, not the size of this page; with no
			// items it stays 0.
			numProduct = availableOrderLines.totalCount;
			int count = 1;
			int size = availableOrderLines.items.size();
			for (int i = 0; i < size; i++) {
				OrderData item = availableOrderLines.items.get(i);
				ProductRowView row = new ProductRowView(activity, orderType, isPreSalesMode);
				row.setClickable(true);
				row.setTag(count);
				// A selected instance replaces the fresh item, so quantities and programmes
				// entered earlier reappear and further edits go to the same object held in
				// selectedOrderLines.
				OrderData selectedItem = findSelectedLine(item);
				if (selectedItem != null) {
					availableOrderLines.items.set(i, selectedItem);
					item = selectedItem;
				}
				// The row number is the page offset plus the position, so the 4th row on page 3
				// with 10 per page shows 24; a lone result also gets the single-row flag and opens
				// the keyboard.
				if (size == 1) {
					row.bindProduct((productTable.getPagingControl().getCurrentPage() - 1) * pageSize + count, item, true,
							(orderType.equals("SO") && !productFilterData.productCodes.contains(item.productCode)));
					if (GlobalInfo.getInstance().isAdminLevel()) {
						activity.showKeyboardCustom(null);
					} else {
						DialogUtils.getInstance().showKeyboard(activity);
					}
				} else {
					row.bindProduct((productTable.getPagingControl().getCurrentPage() - 1) * pageSize + count, item, false, 
							(orderType.equals("SO") && !productFilterData.productCodes.contains(item.productCode)));
				}
				row.setListener(this);
				productTable.addRow(row);
				count++;
			}
		} else {
			productTable.showEmptyText(StringUtils.getString(R.string.TEXT_NOTIFY_PRODUCT_NULL));
		}
		// On plain page or sort changes both flags are false, so the count text keeps its previous
		// value.
		if (isInitialLoad) {
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append(StringUtils.getString(R.string.TEXT_NOTIFY_TOTAL) + " ", ColorUtils.getColor(R.color.BLACK),  0);
			builder.append(String.valueOf(numProduct), ColorUtils.getColor(R.color.RED),  1);
			builder.append(" " + StringUtils.getString(R.string.TEXT_NOTIFY_PRODUCT),  ColorUtils.getColor(R.color.BLACK), 0);
			productCountText.setText(builder.build());
		} else if (isSearching) {
			    SpannableTextBuilder builder = new SpannableTextBuilder();
				builder.append(StringUtils.getString(R.string.TEXT_NOTIFY_TOTAL) + " ", ColorUtils.getColor(R.color.BLACK),  0);
				builder.append(String.valueOf(numProduct), ColorUtils.getColor(R.color.RED),  1);
				builder.append(" " + StringUtils.getString(R.string.TEXT_NOTIFY_PRODUCT),  ColorUtils.getColor(R.color.BLACK), 0);
				productCountText.setText(builder.build());

		}
		productCountText.setVisibility(View.VISIBLE);
	}

	/**
	 * Returning false leaves the touch event to the view's normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Runs a fresh search: every chosen line is flagged 1 so the next request excludes it,
	 * quantities on screen are collected, and page 0 is requested with a count only if collection
	 * passed.
	 */
	private void searchProducts() {
		DialogUtils.getInstance().hideKeyboard(activity);
		// Lines chosen during paging carry flag 2; this loop moves them to flag 1 before the
		// request builds its exclusion list.
		int size = selectedOrderLines.items.size();
		for (int i = 0; i < size; i++) {
			selectedOrderLines.items.get(i).selectedFlag = 1;
		}	
		// collect entered quantities before searching again
		if (validateAndCollect(1)) {
			// The old page is dropped only after validation, so a failed check leaves the table
			// and its entries as they were.
			availableOrderLines.items.clear();
			isSearching = true;
			requestProducts(0, orderCodeInput.getText().toString().trim(), orderNameInput.getText().toString().trim(), true);
		}
	}
	
	private void showPromotionDialog(List<PromotionItem> items) {
		// The dialog and its view are built once and reused. Action 1 in onItemAction nulls the
		// dialog so it is rebuilt next time with new items.
		if (promotionDialog == null) {
			AlertDialog.Builder promotionDialogBuilder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
			promotionDialogView = new ProductStockTotalLotDetailView(activity, this, items, selectedProduct.lotList);
			promotionDialogBuilder.setView(promotionDialogView.detailView);
			promotionDialog = promotionDialogBuilder.create();
			Window dialogWindow = promotionDialog.getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.CENTER);
		}
		// Lots are reloaded each time the dialog is shown, including when a built dialog is
		// reused.
		promotionDialogView.loadLots();
		activity.hideProgressDialog();
		promotionDialog.show();
	}
	
	/**
	 * Builds the programme dialog once and reuses it; fresh data rebuilds its rows, otherwise the
	 * existing rows are only highlighted against the selected product.
	 */
	private void showProgrammeDialog() {
		if (programmeDialog == null) {
			AlertDialog.Builder programmeDialogBuilder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
			LayoutInflater inflater = activity.getLayoutInflater();
			View programmeView = inflater.inflate(R.layout.layout_select_programe_for_product, null);
			programmeTable = (DMSTableView) programmeView.findViewById(R.id.tbProgrameListView);
			closePopupButton = (Button) programmeView.findViewById(R.id.btClosePopupPrograme);
			closePopupButton.setOnClickListener(this);
			resetChooseButton = (Button) programmeView.findViewById(R.id.btResetChoosePrograme);
			resetChooseButton.setOnClickListener(this);
			programmeTable.setHeader(new ProgrammeRowView(activity, null));
			// The page size is set from the list size at first build only, one larger than the
			// programme count.
			programmeTable.setPageSize(programmeList.size() + 1);
			programmeDialogBuilder.setView(programmeView);
			programmeDialog = programmeDialogBuilder.create();
			Window dialogWindow = programmeDialog.getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dialogWindow.setGravity(Gravity.CENTER);
		}
		// A fresh response gives one clickable row per programme, numbered from 1 and tagged with
		// its Programme.
		if (isProgrammeLoading) {
			programmeTable.clearRows();
			int n = programmeList.size();
			
			   int count = 1;
			   for (int i = 0; i < n; i++) {
				   Programme programme = programmeList.get(i);
				   ProgrammeRowView row = new ProgrammeRowView(activity, programmeTable);
				row.setClickable(true);
				row.setTag(programme);
				row.bind(count, programme);
				row.setListener(this);					    				    
				count++;
				programmeTable.addRow(row);
			}
		} else {
			// Rows are matched to programmeList by index; a row is highlighted when the programme
			// code plus its promotion suffix equals the selected product's programCode.
			if (programmeList != null) {
				for (int i = 0, n = programmeList.size(); i < n; ++i) {
					String promotionCodeReq = programmeList.get(i).programmeCode + programmeList.get(i).promotionSuffix;
					if (promotionCodeReq.equals(selectedProduct.detail.programCode)) {
						((ProgrammeRowView) programmeTable.getRows().get(i)).highlight();
					} else {
						((ProgrammeRowView) programmeTable.getRows().get(i)).unhighlight();
					}
				}
			}
		}	
		programmeDialog.show();
	}
	
	/**
	 * Returns the position of the selected line with the same productId as item, or -1 when the
	 * product is not selected.
	 */
	public int indexOfSelected(OrderData item) {
		int res = -1;
		if (isSelected(item)) {
			int size = selectedOrderLines.items.size();
			for (int i = 0; i < size; i++) {
				OrderData selectedItem = selectedOrderLines.items.get(i);
				if (item.detail.productId == selectedItem.detail.productId) {
					res = i;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns the selected line with the same productId as item, or null, so callers can swap the
	 * stored instance in.
	 */
	public OrderData findSelectedLine(OrderData item) {
		int size = selectedOrderLines.items.size();
		for (int i = 0; i < size; i++) {
			OrderData selectedLine = selectedOrderLines.items.get(i);
			if (item.detail.productId == selectedLine.detail.productId) {
				return selectedLine;
			}
		}
		return null;
	}
	
	/**
	 * Autocomplete adapter that keeps a full copy of its strings and refills the list it displays
	 * with the filter result.
	 */
	public class ProductNameAdapter extends ArrayAdapter<String> {
		public static final int MODE_NAME = 0;
		public static final int MODE_NAME_OR_CODE = 1;
		
		public ArrayList<String> allItems, codes;
		public ArrayList<String> displayItems;	
		public ArrayList<String> filteredItems;
		public ArrayList<Integer> filteredIndexes;
		public int filterMode = -1;
		
		/**
		 * In MODE_NAME_OR_CODE the codes list is used alongside the names and must line up with
		 * them by index; in other modes codes stays an empty list.
		 */
		public ProductNameAdapter(Context context, int textViewResourceId, ArrayList<String> objects, ArrayList<String> codes, int filterMode) {
			super(context, textViewResourceId, objects);
			this.codes = new ArrayList<String>();
			filteredItems = new ArrayList<String>();
			filteredIndexes = new ArrayList<Integer>();
		    this.displayItems = objects;
			// allItems keeps every entry while displayItems, the list handed to the base
			// ArrayAdapter, is emptied and refilled by each filter pass.
			this.allItems = (ArrayList<String>) objects.clone();
			this.filterMode = filterMode;
			if (filterMode == MODE_NAME_OR_CODE) {
				this.codes = codes;
			}
		}
		
		
		/**
		 * The filter result reuses the adapter's filteredItems list rather than a new one per
		 * pass.
		 */
		Filter nameFilter = new Filter() {
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return super.convertResultToString(resultValue);
			}
			
			// With matches, the displayed list is replaced by the results and listeners are told
			// the data changed; with none or a null constraint, the data is marked invalid and the
			// list is left as it was.
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			    if (results != null && results.count > 0) {
			    	// displayItems is the list given to the base ArrayAdapter, so filling it here
			    	// changes what the dropdown shows.
			    	displayItems.clear();
			    	int size = ((ArrayList<String>)results.values).size();
			    	for(int i = 0;i<size;i++){
			    		displayItems.add(((ArrayList<String>)results.values).get(i));
			    	}	
			      notifyDataSetChanged();
			    } else {
			      notifyDataSetInvalidated();
			    }
			}
			
			// Matching ignores case; a null constraint returns results with count 0.
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				if (constraint != null) {
					// reset results
					filteredItems.clear();
					filteredIndexes.clear();
					int i, n;
					// based on filter mode
					if (filterMode == MODE_NAME) {
						// find contains in names
						for (i = 0, n = allItems.size(); i < n; ++i) {
							// MODE_NAME keeps any entry containing the typed text, so typing "ab"
							// keeps "Cabbage".
							if (allItems.get(i).toUpperCase().indexOf(String.valueOf(constraint).toUpperCase()) != -1) {
								filteredItems.add(allItems.get(i));
							}
						}
					} else if (filterMode == MODE_NAME_OR_CODE) {
						// find contains in codes or names
						for (i = 0, n = codes.size(); i < n; ++i) {
							// Entries with an empty code are skipped even when their name would
							// match.
							if (StringUtils.isEmpty(codes.get(i))) {
								continue;
							}
							if ((codes.get(i).toUpperCase().indexOf(String.valueOf(constraint).toUpperCase()) != -1 ||
									 allItems.get(i).toUpperCase().indexOf(String.valueOf(constraint).toUpperCase()) != -1)) {
								filteredItems.add(allItems.get(i));
								// save the index (the array adapter displays 
								// filtered items, we need indexes of original arrays
								// for viewing values, comparing them)
								filteredIndexes.add(i);
							}
						}
					}
					// filteredIndexes is filled in MODE_NAME_OR_CODE alongside filteredItems, so
					// position k in the results corresponds to index filteredIndexes[k] in the
					// original lists.
					results.values = filteredItems;
				    results.count = filteredItems.size();
				}
				return results;
			}
		};
		
		@Override
		public Filter getFilter() {
			return nameFilter;
		}
		
		/**
		 * In MODE_NAME the first case-insensitive match of the code input text inside the row text
		 * is styled apart from the rest; other modes use the base view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			String itemText,searchText = null;
			// Highlighting reads the code input, so only the adapter attached to that input shows
			// it.
			if (filterMode == MODE_NAME) {
				v = (TextView) super.getView(position, convertView, parent);
				itemText = v.getText().toString().trim();
				searchText = "";
				if (!StringUtils.isEmpty(orderCodeInput.getText().toString()))
				searchText = orderCodeInput.getText().toString().trim().toUpperCase();
			} else {
				return super.getView(position, convertView, parent);
			}
			// Without search text, row text or a match, the row falls back to the base view.
			if (!StringUtils.isEmpty(searchText) && !StringUtils.isEmpty(itemText)) {
				if (itemText.toUpperCase().indexOf(searchText) >= 0) {
					SpannableTextBuilder builder = new SpannableTextBuilder();
					int start = itemText.toUpperCase().indexOf(searchText);
					int end = start + searchText.length();
					// For "ABC123" and search "C12", start is 2 and end is 5, giving "AB", then
					// the styled "C12", then "3"; a match at start 0 skips the leading part.
					if (start == 0) {
						builder.append(itemText.substring(start, end),
								ColorUtils.getColor(R.color.BLACK), 1);
						if (end < itemText.length()) {
							builder.append(itemText.substring(end),
									ColorUtils.getColor(R.color.BLACK), 0);
						}
					} else {
						builder.append(itemText.substring(0, start),
								ColorUtils.getColor(R.color.BLACK), 0);
						if (start < itemText.length()) {
							builder.append(itemText.substring(start, end),
									ColorUtils.getColor(R.color.BLACK), 1);
							if (end < itemText.length()) {
								builder.append(itemText.substring(end),
										ColorUtils.getColor(R.color.BLACK), 0);
							}
						}
					}
					v.setText(builder.build());
					return v;
				}
				return super.getView(position, convertView, parent);
			}
			return super.getView(position, convertView, parent);
		}
	}
	
	/**
	 * True when a selected line has the same productId as item.
	 */
	public boolean isSelected(OrderData item) {
		if (selectedOrderLines != null) {
			int size = selectedOrderLines.items.size();
			for (int i = 0; i < size; i++) {
				OrderData selectedItem = selectedOrderLines.items.get(i);
				if (item.detail.productId == selectedItem.detail.productId) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Handles request codes 16, 96 and 245 here and passes other codes to the base handler.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		switch (event.getThreadState().requestCode) {
		case 16:
			// The available list is replaced with an empty record on this path; collected
			// selections are kept before re-rendering.
			availableOrderLines = new AdjustmentRecord();
			renderProductRows();
			this.activity.hideProgressDialog();
			break;
		case 96: {
			this.activity.hideProgressDialog();
		} break;
		case 245: {
			this.activity.hideProgressDialog();
		} break;
		default:
			super.handleResponse(event);
			break;
		}
	}

	/**
	 * Receives response data by request code and drives the next step of the load, search or
	 * programme flow.
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState data = event.getThreadState();
		switch (data.requestCode) {
		case 96: {
			// A null list leaves the previous programme list and shows no dialog, but the progress
			// dialog is still hidden.
			List<Programme> programmeList = (List<Programme>) event.getData();
			if (programmeList != null) {
				this.programmeList = programmeList;
				showProgrammeDialog();
				// reset flag
				if (isProgrammeLoading) {
					isProgrammeLoading = false;
				}
			}
			this.activity.hideProgressDialog();
		} break;
		case 16:
			// A null result keeps the previous page and leaves hasLoaded unchanged.
			AdjustmentRecord temp = (AdjustmentRecord) event.getData();
			if (temp != null) {
				availableOrderLines = temp;
				hasLoaded = true;
			}
			// Paging is reset to page 1 with the new total only before any paging exists or after
			// a new search, so paging and sorting keep the current page.
			if (availableOrderLines.items.size() > 0) {
				if (productTable.getPagingControl().currentPage < 0 || isSearching) {
					productTable.getPagingControl().setVisibility(View.VISIBLE);
					productTable.setPageSize(pageSize);
					productTable.updatePaging(availableOrderLines.totalCount, 1);
				}
			} else {
				productTable.getPagingControl().setVisibility(View.GONE);
			}
			renderProductRows();
			// The flags are cleared after renderProductRows because it reads them to decide on
			// columns and count text.
			if (isSearching) {
				isSearching = false;
			}	
			if (isInitialLoad) {
				isInitialLoad = false;
			}
			this.activity.hideProgressDialog();
			logWaitTimeEvent(ScreenCode.NVBH_THEMSANPHAM, data);
			break;
		case 669:
			break;
		case 481:{
			// The new sub-categories replace the old ones, the spinner returns to All or the
			// single entry, and a search runs with the new category code.
			ReportHeaderData productRes = (ReportHeaderData) event.getData();
			productFilterData.subCategories = productRes.columnItems;
			bindSubCategorySpinner();
			searchProducts();
			this.activity.hideProgressDialog();
		} break;
		case 245:
		{
			// Binding the filter data sets the spinners and page size before page 0 of the
			// products is requested with a count.
			ProductDetailHolder productDetailRes = (ProductDetailHolder) event.getData();
			if (productDetailRes!=null) {
				bindProductFilterData(productDetailRes);	
				// load product
				requestProducts(0, productCodeFilter, productNameFilter, true);
			}
			
		} break;
		default:
			super.handleResponseData(event);
			break;
		}
	}
	
	/**
	 * Clears the programme from the available line of the selected product and refreshes its row;
	 * the quantity is set to "0" for Z lines and for non-Z lines with a price of 0.
	 */
	public void resetProduct() {
		OrderData product = new OrderData();
	    int size = availableOrderLines.items.size();
		for (int j = 0; j < size; j++) {
			product = availableOrderLines.items.get(j);
			if (product.detail.productId == selectedProduct.detail.productId) {
				product.detail.programType = 0;
				product.detail.programCode = "";
				product.detail.promoName = "";
				product.detail.programId = 0;
				product.isPriced = false;
				// Lines that are neither Z type nor price 0 keep the quantity already entered.
				if("Z".equals(product.lineType)
						|| (!"Z".equals(product.lineType)
								&& product.detail.price == 0))
					product.quantity = "0";
				break;
			}
		}
		// The row is found by productId rather than index, and only its detail view is refreshed.
		int j = 0;
		int csize = productTable.getRows().size();
		ProductRowView currentRow = null;
		for (; j < csize; ++j) {
			currentRow = (ProductRowView) productTable.getRows().get(j);
			if (currentRow.product.detail.productId == selectedProduct.detail.productId) {
				currentRow.updateCTDetailView(product);
				break;
			}
		}
	}
	
	/**
	 * Checks every row's quantity and copies valid entries into selectedOrderLines, tagging new or
	 * updated lines with flag; returns false after showing a message on the first bad row, and in
	 * that case nothing is collected.
	 */
	public boolean validateAndCollect(int flag) {
		boolean validationPassed = true;
		// A focused quantity field is normalized first so its text is final before the checks
		// below read it.
		if (availableOrderLines != null && availableOrderLines.items != null && availableOrderLines.items.size() > 0) {
			int j = 0;
			int csize = productTable.getRows().size();
			ProductRowView currentRow;
			for (; j < csize; j++) {
				currentRow = (ProductRowView) productTable.getRows().get(j);
				if (currentRow.quantityEdit.isFocused()) {
					// normalize current row quantity
					currentRow.normalizeQuantity();
				}
			}
		}
		// validate available orders
		if (availableOrderLines != null && availableOrderLines.items != null && availableOrderLines.items.size() > 0) {
			// validate input nums
			int csize = productTable.getRows().size();
			ProductRowView currentRow;
			// Row j is checked against item j, which holds because renderProductRows adds one row
			// per item in order.
			for (int j = 0; j < csize; ++j) {
				currentRow = (ProductRowView) productTable.getRows().get(j);
				String value = currentRow.quantityEdit.getText().toString();
				// An unpriced line accepts empty or numeric text; a priced line needs numeric text
				// other than empty or "0".
				if (!isValidQuantity(availableOrderLines.items.get(j), value)) {
					DialogUtils.showMessageDialog(activity, StringUtils.getString(R.string.TEXT_NOTIFY_INPUT_NUM_PRODUCT_INCORRECT), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, "", 0, null);
					validationPassed = false;
					break;
				}
				// if a quantity is entered then product should be priced		
				else if (!StringUtils.isEmpty(value) && !isPriced(availableOrderLines.items.get(j)) ){
					DialogUtils.showMessageDialog(activity, StringUtils.getString(R.string.TEXT_NOTIFY_CHOOSE_PRODUCT_HAS_PRICE), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, "", 0, null);
					currentRow.quantityEdit.requestFocus();
										validationPassed = false;
					break;
				}
			}
			// Collection runs only when every row passed, so a failure leaves selectedOrderLines
			// untouched.
			if (validationPassed) {
				csize = productTable.getRows().size();
				for (int p = 0; p < csize; ++p) {
					currentRow = (ProductRowView) productTable.getRows().get(p);
					String value = currentRow.quantityEdit.getText().toString();					
					if (isValidQuantity(availableOrderLines.items.get(p), value)) {
						// An unpriced line with empty or "0" quantity is dropped from the
						// selection if it was there and is not collected.
						if (StringUtils.isEmpty(value) || "0".equals(value)) {
							if (!availableOrderLines.items.get(p).isPriced) {
								if (isSelected(availableOrderLines.items.get(p))) {
									int orderIndex = indexOfSelected(availableOrderLines.items.get(p));
									if (orderIndex >= 0) {
										selectedOrderLines.items.remove(orderIndex);
									}
								}
								continue;
							}
						}
						// A new line gets the entered quantity, with empty stored as "0", and goes
						// to the front of the selection.
						if (!isSelected(availableOrderLines.items.get(p))) {
							if (StringUtils.isEmpty(value)) {
								availableOrderLines.items.get(p).quantity = "0";
							} else {
								availableOrderLines.items.get(p).quantity = value;
							}
							availableOrderLines.items.get(p).selectedFlag = flag;
							// The stored object is the same instance as the page item, so later
							// edits on this page reach the selection too.
							selectedOrderLines.items.add(0, availableOrderLines.items.get(p));
						} else {
							// An already selected line is replaced in place by the page item,
							// keeping its position in the selection.
							int orderIndex = indexOfSelected(availableOrderLines.items.get(p));
							if (orderIndex >= 0) {
								if (StringUtils.isEmpty(value)) {
									availableOrderLines.items.get(p).quantity = "0";
								} else {
									availableOrderLines.items.get(p).quantity = value;
								}
								availableOrderLines.items.get(p).selectedFlag = flag;
								selectedOrderLines.items.set(orderIndex, availableOrderLines.items.get(p));
							}
						}
					}
				}
			}
		}
		return validationPassed;
	}
	
	/**
	 * Collects the screen, works out each selected line's amount, hands the selection to the sale
	 * order screen with action 84 and closes this screen.
	 */
	public void submitSelection() {
		if (!validateAndCollect(1)) {
			return;
		}
		int size = selectedOrderLines.items.size();
		for (int i = 0; i < size; i++) {
			// Example: a weight of 0.333 times a calcAmount result of 1.5 is 0.4995, which HALF_UP
			// at 3 places stores as 0.500.
			BigDecimal weight = new BigDecimal(StringUtils.formatNumber("#.###", Double.valueOf(selectedOrderLines.items.get(i).weight)));
			BigDecimal quantity = new BigDecimal(DialogUtils.calcAmount(selectedOrderLines.items.get(i).quantity, selectedOrderLines.items.get(i).price));
			// The result is stored into detail.amount as a double, so the BigDecimal
			// precision only governs the rounding step, not the stored value.
			BigDecimal productAmount = weight.multiply(quantity).setScale(3, RoundingMode.HALF_UP);
			selectedOrderLines.items.get(i).detail.amount = productAmount.doubleValue();
		}
		Bundle data = new Bundle();
		data.putSerializable("productAddOrderList", selectedOrderLines);
		// When no sale order fragment is found under its tag, nothing is delivered but the screen
		// still closes.
		SaleOrderFragment saleOrderFragment = (SaleOrderFragment) this.activity.getFragmentManager().findFragmentByTag(SaleOrderFragment.TAG);
		if (saleOrderFragment != null) {
			saleOrderFragment.onBroadcastReceived(84, data);
		}
		DialogUtils.closeScreen(activity);
	}
	
	/**
	 * Writes the chosen programme onto the available line of the selected product, marks it priced
	 * and refreshes that product's row.
	 */
	public void applyProgramme(Programme programme) {
		OrderData product = new OrderData();
	    int size = availableOrderLines.items.size();
		for (int j = 0; j < size; j++) {
			product = availableOrderLines.items.get(j);
			if (product.detail.productId == selectedProduct.detail.productId) {
				product.detail.programType = programme.promotionType;
				product.detail.programCode = programme.programmeCode;
				product.detail.promoName = programme.programmeName;
				product.detail.programId = programme.programmeId;
				// A priced line then needs a non-zero numeric quantity to pass validateAndCollect.
				product.isPriced = true;
				break;
			}
		}
		int j = 0;
		int csize = productTable.getRows().size();
		ProductRowView currentRow;
		for (; j < csize; ++j) {
			currentRow = (ProductRowView) productTable.getRows().get(j);
			if (currentRow.product.detail.productId == selectedProduct.detail.productId) {
				currentRow.updateCTDetailView(product);
				break;
			}
		}
	}
	
	/**
	 * For a priced product, "" and "0" fail and other values pass only if numeric; for an unpriced
	 * one, empty passes and other values must be numeric.
	 */
	public boolean isValidQuantity(OrderData product, String value) {
		if (product.isPriced) {
			if (StringUtils.isEmpty(value) || "0".equals(value)) {
				return false;
			} else {
				return StringUtils.isNumeric(value);
			}
		} else {
			return StringUtils.isEmpty(value) || StringUtils.isNumeric(value); 
		}
	}

	/**
	 * The back key on this view is consumed and only hides the keyboard, so it does not leave the
	 * screen.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    View view = getView();
	    view.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if(keyCode == KeyEvent.KEYCODE_BACK) {
	            	activity.hideKeyboard();
	                return true;
	            } else {
	                return false;
	            }
	        }
	    });
	}

	/**
	 * Action 169 resets the whole screen, including chosen lines, and reloads from the filter data
	 * request, but only while the fragment is visible.
	 */
	@Override
	protected void onBroadcastReceived(int action, Bundle bundle) {
		switch (action) {
		// All three flags are set first so the next responses rebuild the columns, reset paging
		// and refresh the count.
		case 169:
			if (isVisible()) {
				isSearching = true;
				isInitialLoad = true;
				isProgrammeRequested = true;
				resetSearch();
				requestInitialProducts();
			}
			break;
		default:
			super.onBroadcastReceived(action, bundle);
			break;
		}
	}

	/**
	 * Clears the inputs, filters, category codes, page data, chosen lines and programmes, closes a
	 * showing programme dialog and resets the table sort.
	 */
	public void resetSearch() {
		orderCodeInput.setText("");
		orderNameInput.setText("");
		productCodeFilter = "";
		productNameFilter = "";
		availableOrderLines = new AdjustmentRecord();
		selectedOrderLines = new AdjustmentRecord();
		programmeList.clear();
		if (programmeDialog != null && programmeDialog.isShowing()) {
			programmeDialog.dismiss();
		}
		categoryCode = "";
		subCategoryCode = "";
		productTable.resetSort();
	}
	
	private boolean isPriced(OrderData product) {
		return true;
	}

	/**
	 * Dispatches clicks on the screen buttons and the programme dialog buttons, passing any other
	 * view to the base handler after hiding the keyboard.
	 */
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			DialogUtils.getInstance().hideKeyboard(activity);
			this.activity.onBackPressed();
			DebugLog.verbose("close view", "message close view");
		} else if (v == searchButton) {
			this.searchProducts();
		} else if (v == chooseButton) {
			DialogUtils.getInstance().hideKeyboard(activity);
			this.submitSelection();
		} else if (v == closePopupButton) {
			if (programmeDialog.isShowing()) {
				programmeDialog.dismiss();
			}
		}  else if (v == resetChooseButton) {
			resetProduct();
			if (programmeDialog.isShowing()) {
				programmeDialog.dismiss();
			}
		} else if (v == clearAllButton) {
			// Only the text inputs are cleared; category, page size and the chosen lines stay as
			// they are.
			orderCodeInput.setText("");
			orderNameInput.setText("");
			orderNameInput.clearFocus();
			orderCodeInput.requestFocus();
			DialogUtils.getInstance().showKeyboard(activity);


		} else {
			DialogUtils.getInstance().hideKeyboard(activity);
			super.onClick(v);
			}
	}

	/**
	 * Action 0 is ignored, action 1 closes the promotion dialog, and other actions go to the base
	 * handler.
	 */
	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
		case 0:
			break;
		case 1: {
			if (promotionDialog != null && promotionDialog.isShowing()) {
				promotionDialog.dismiss();
				promotionDialog = null;
			}
		} break;
		default:
			super.onItemAction(action, view, data);
			break;
		}
	}

	/**
	 * Reads the customer, order type, staff type and exclusion list from the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.getSerializable("listProductNotIn") != null) {
				notInProducts = (ArrayList<OrderLine>) bundle
						.getSerializable("listProductNotIn");
			}
			if (bundle.getString("cusID") != null) {
				this.customerId = bundle.getString("cusID");
			}
			// Bundle.getInt returns 0 for a missing key, so both numeric values are replaced by 0
			// when absent and only a negative value keeps the field's previous value.
			if (bundle.getInt("staffTypePreSalesVanSales") >= 0) {
				this.staffType = bundle.getInt("staffTypePreSalesVanSales");
			}
			if (bundle.getString("ORDER_TYPE") != null) {
				this.orderType = bundle.getString("ORDER_TYPE");
			}
			if (bundle.getInt("cusTypeID") >= 0) {
				this.customerTypeId = bundle.getInt("cusTypeID");
			}
		}
	}

	/**
	 * Loads the access configuration before initViews, since view setup depends on it, then either
	 * starts the first load or redraws from data already held.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_find_product_add_orderslist_view, container, false),
				savedInstanceState);
		hideHeader();
		
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_THEMHANG);
		initViews(v);
		activity.setActionBarTitle(StringUtils
				.getString(R.string.TEXT_HEADER_TITLE_FIND_PRODUCT_ADD_ORDERLIST));
		// A new fragment starts with the filter data request; a recreated view reuses
		// productFilterData and the current page.
		if (!hasLoaded) {
			isInitialLoad = true;
			requestInitialProducts();
		} else {
			// bindProductFilterData resets spinner positions and the sub-category code, so they
			// are saved here and put back after binding.
			int savedCategoryIndex = categoryIndex;
			int savedSubCategoryIndex = subCategoryIndex;
			String savedSubCategoryCode = subCategoryCode;
			isInitialLoad = true;
			bindProductFilterData(productFilterData);
			categoryIndex = savedCategoryIndex;
			categorySpinner.setSelection(savedCategoryIndex);
			subCategoryIndex = savedSubCategoryIndex;
			subCategorySpinner.setSelection(savedSubCategoryIndex);
			subCategoryCode = savedSubCategoryCode;
			renderProductRows();
			isInitialLoad = false;
		}

		return v;
	}

	/**
	 * Handles row actions: 408 shows the custom keyboard for the view, 40 requests the product's
	 * promotion, 94 requests programmes for the product, and 97 applies or clears a programme.
	 */
	@Override
	public void onRowAction(int action, View view, Object data) {
		switch (action) {
		case 408: {
			activity.showKeyboardCustom(view);
		} break;
		case 40: {
			OrderData product = (OrderData) data;
			requestPromotion(product.promotionStaffId, product.promotionShopId, product.promotionDate, product.productCode);
		} break;
		case 94: {
			if(isProgrammeRequested){
				isProgrammeRequested = false;
			}
			selectedProduct = (OrderData) data;														
			requestProgrammes(selectedProduct);	
		} break;
		// A null Programme means the user chose none, so the product's programme is cleared
		// instead.
		case 97: {
			programmeDialog.dismiss();
			if (data != null) {
				Programme programme = (Programme) data;
				applyProgramme(programme);
			} else {
				resetProduct();
			}
		}  break;
		}
	}

	/**
	 * Collects entries with flag 2 and reloads the current page in the new order, converting the
	 * one-based page to the zero-based request page.
	 */
	@Override
	public void onSort(DMSTableView v, SortState state) {
		if(validateAndCollect(2)){
			requestProducts(productTable.getPagingControl().getCurrentPage() - 1, productCodeFilter, productNameFilter, false);
		} else {
			// When collection fails no request is sent and the paging control is set to its
			// current page again.
			productTable.getPagingControl().setCurrentPage(productTable.getPagingControl().getCurrentPage());
		}
	}

	/**
	 * Clicks reported with the product table as the view come from paging and reload the current
	 * page after collecting with flag 2.
	 */
	@Override
	public void onRowClick(View v, Object data) {
		if (v == productTable) {
			if(validateAndCollect(2)){
				requestProducts(productTable.getPagingControl().getCurrentPage() - 1, productCodeFilter, productNameFilter, false);
			} else {
				productTable.getPagingControl().setCurrentPage(productTable.getPagingControl().getCurrentPage());
			}
		}
	}

	/**
	 * Maps spinner positions back to codes and reloads; equal positions are ignored so
	 * programmatic selections made while binding do not send requests.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == categorySpinner) {
			if (categoryIndex != position) {
				categoryIndex = position;
				// With an All entry first, position 0 means no restriction and position n maps to
				// entry n-1; without it, positions map directly.
				if (productFilterData.categories.size() > 1) {
					if(categoryIndex == 0){ 
						categoryCode = "";
					} else {
						categoryCode = productFilterData.categories.get(categoryIndex - 1).code;
					}
				} else {
					categoryCode = productFilterData.categories.get(categoryIndex).code;

				}
				requestSubCategories();
			}
		} else if (parent == subCategorySpinner) {
			if (subCategoryIndex != position) {
				subCategoryIndex = position;
				if (productFilterData.subCategories.size() > 1) {
					if(subCategoryIndex == 0){
						subCategoryCode = "";
					} else {
						subCategoryCode = productFilterData.subCategories.get(subCategoryIndex - 1).code;
					}
				} else {
					subCategoryCode = productFilterData.subCategories.get(subCategoryIndex).code;

				}
				searchProducts();
			}
		} else if (parent == pageSizeSpinner) {
			// The chosen size is saved per staff code before searching, so the next screen opening
			// starts with it.
			if (pageSizeIndex != position) {
				try {
					pageSizeIndex = position;
					// save to preferences
					pageSize = Integer.valueOf(pageSizeOptions[position]);
					SharedPreferences.Editor edit = GlobalInfo.getInstance().getPreferences().edit();
					edit.putString(GlobalInfo.getInstance().getProfile().getLoginInfo().getStaffCode() + PREF_ITEM_PER_PAGE,  "" + pageSize);
					// commit writes the preference synchronously before the search request is
					// sent.
					edit.commit();
				} catch (Exception ex){
					CrashHandler.getStackTraceText(ex);
				}
				searchProducts();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

    @Override
    protected void setTitleText(String textId) {
        super.setTitleText(textId);
    }
}
