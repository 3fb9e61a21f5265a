/*
 * Shows a per-product sales statistics table for the pre-sales staff type, filtered by product
 * code, product name and an industry spinner. The first view creation sends request 241 with staff
 * type 1. Its response fills productData, gets an "all" entry put at the front of its industries,
 * and populates the spinner. Searching, sorting or picking a different industry sends request 242,
 * whose response replaces productData.items and rebuilds the table with a summed total row. The
 * loaded flag and selectedIndustryIndex gate the spinner callback, and a broadcast with action 169
 * resets the filters and starts again from request 241.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerProductItem;
import com.jalrolix.dmscore.model.report.EnrollmentRecord;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Acts as its own spinner listener, row listener and sort listener, so search, sort and industry
 * changes all end in requestProductStatistics; the row callbacks do nothing.
 */
public class SalesStatisticsPreFragment extends BaseFragment
	implements AdapterView.OnItemSelectedListener, RowListener, ColumnSortController.SortListener {
	/**
	 * Menu ids differ from the van screen's, where PRE is 2 and VAL is 3; onItemAction here only
	 * handles MENU_REPORT_MONTH and MENU_SALE_STATISTICS_VAL.
	 */
	private static final int MENU_SALE_STATISTICS_VAL = 2;
	private static final int MENU_SALE_STATISTICS_PRE = 3;
	private final static int MENU_REPORT_MONTH = 1;
	// view
	Button searchButton;
	VNMEditTextClearable productNameInput, productCodeInput;
	Spinner industrySpinner;
	DMSTableView productTable;
	/**
	 * Built once in onCreate and reused each time buildTable rebinds the table after clearing it.
	 */
	private SparseArray<TableColumn> columnConfigs;

    // data
    boolean loaded = false;
    /**
     * Starts as an empty record rather than null; the 241 response replaces it only when that
     * response carries data, and the 242 response overwrites just its items list.
     */
    EnrollmentRecord productData = new EnrollmentRecord();
    // index spinner last time
    private int selectedIndustryIndex = -1;


    /**
     * Rebuilds the whole table: it binds the columns, adds one row per item numbered from 1, and
     * sums six quantity and amount fields into totalItem. For example, two items with totalAmount
     * 100 and 250 give a total row showing 350.
     */
    private void buildTable(){
		// clearAll is used here, so the columns and header must be bound again by the next line
		// before any row is added.
		productTable.clearAll();
		Context context = this.activity;
		PreSalesRowView headerRow = new PreSalesRowView(context, null);
		bindTableWithSparse(productTable, headerRow, columnConfigs, this);

        CustomerProductItem totalItem = new CustomerProductItem();
		if (productData.items.size() > 0) {
			int j = 1;
			for (CustomerProductItem it : productData.items) {
				PreSalesRowView row = new PreSalesRowView(context, this);
				row.bindRow(j, it);
                totalItem.totalAmount += it.totalAmount;
                totalItem.numberApproved += it.numberApproved;
                totalItem.number += it.number;
                totalItem.approvedTotalAmount += it.approvedTotalAmount;
                totalItem.soldNumber += it.soldNumber;
                totalItem.soldApproved += it.soldApproved;

                productTable.addRow(row);
				j++;
			}
		} else {
			productTable.showEmptyText(StringUtils.getString(R.string.TEXT_NOTIFY_PRODUCT_NULL));
		}
		if (!loaded) {
			PreSalesRowView rowHeader = new PreSalesRowView(activity, null);
			productTable.setHeader(rowHeader);
		}

        // The total row is appended in both branches, so an empty result shows the empty text
        // followed by a total row of zeros.
        PreSalesRowView totalRow = new PreSalesRowView(activity, null);
        totalRow.bindTotal(totalItem);
        productTable.addRow(totalRow);
	}

	/**
	 * Copies the industry list into an array for StringSpinnerAdapter and reapplies the stored
	 * selection, with the first entry used when no index is stored.
	 */
	private void populateIndustrySpinner() {
		if (productData != null && productData.industries != null) {
			String[] industryNames = new String[productData.industries.size()];
			for (int i = 0, size = productData.industries.size(); i < size; i++) {
				industryNames[i] = productData.industries.get(i);
			}

			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this.activity,
					R.layout.simple_spinner_item, industryNames);
			// -1 means nothing was chosen since the last reset, so position 0, the prepended "all"
			// entry, is chosen instead.
			if (selectedIndustryIndex > -1){
			    industrySpinner.setSelection(selectedIndustryIndex);
            } else if (selectedIndustryIndex < 0){
                industrySpinner.setSelection(0);
            }
			// Apply the adapter to the spinner
			industrySpinner.setAdapter(dataAdapter);
		}
	}

    /**
     * The progress dialog shown here is closed by handleResponse or handleResponseData for code
     * 241. Staff and shop ids are sent as strings, with staff type 1 and the table's current sort
     * state.
     */
    private void requestIndustryList(){
        activity.showProgressDialog();
        Bundle data = new Bundle();

        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getStaffId()));
        data.putString("shopId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getShopId()));
        data.putInt("staffTypePreSalesVanSales", 1);
        data.putSerializable("sortData", productTable.getSortState());
        sendRequest(data, 241,
                ActionNavigator.getInstance());
        // loaded becomes true as soon as the request is sent, before its response arrives.
        loaded = true;
    }

	/**
	 * Collects the current filters and sends request 242. Empty code, name or industry values are
	 * left out of the bundle entirely. The code is only trimmed, while the name is trimmed and
	 * then passed through StringUtils.normalizeSearchText.
	 */
	private void requestProductStatistics() {
		activity.showProgressDialog();
		Bundle data = new Bundle();

		String productCode = productCodeInput.getText().toString();
		String productName = productNameInput.getText().toString();
		String industry = "";
		// Position 0 is the "all" entry, so only positive indexes add an industry filter; with
		// industries [All, A, B] and index 2 the request carries "B", and index 0 or -1 sends no
		// industry key.
		if (productData != null && productData.industries != null
				&& productData.industries.size() >= selectedIndustryIndex
                && selectedIndustryIndex > 0) { // index > 0: khong chon Tat ca
			industry = productData.industries.get(selectedIndustryIndex);
		}

		data.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getStaffId()));
		data.putString("shopId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getShopId()));

		if (!StringUtils.isNullOrEmpty(productCode)) {
			data.putString("productCode", productCode.trim());
		}
		if (!StringUtils.isNullOrEmpty(productName)) {
			data.putString("productName", StringUtils.normalizeSearchText(productName.trim()));
		}
		if (!StringUtils.isNullOrEmpty(industry)) {
			data.putString("industry", industry.trim());
		}
		// The sort state is read from the table itself, so a sort change is picked up without
		// being passed in.
		data.putSerializable("sortData", productTable.getSortState());

		sendRequest(data, 242,
				ActionNavigator.getInstance());
	}


	public static SalesStatisticsPreFragment newInstance(Bundle data) {
		SalesStatisticsPreFragment instance = new SalesStatisticsPreFragment();
		instance.setArguments(data);
		return instance;
	}

	private void openMonthReport(){
		switchFragment(null, 247, SaleActionHandler.getInstance());
	}

	private void openDayReport(){
		switchFragment(null, 356, ActionNavigator.getInstance());
	}
	
	/**
	 * Registers three menu items under this screen's code, each carrying its own screen code;
	 * onResume calls it, so the menu bar is rebuilt on every resume.
	 */
	private void setupMenu() {
		setMenuBar(this);
		onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE,
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
						R.drawable.icon_accumulated, MENU_REPORT_MONTH, AccessCodes.ScreenCode.NVBH_DONTONGLUYKE),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_VAL),
                        R.drawable.icon_calendar, MENU_SALE_STATISTICS_VAL, AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_PRE),
                        R.drawable.icon_calendar, MENU_SALE_STATISTICS_PRE, AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE));
	}

    /**
     * Loads this screen's access configuration before the setupGoneView calls. Each call pairs a
     * view id with an action code and returns the view, which is cast here to its widget type. The
     * label and its input share one action code.
     */
    public void bindViews(View v) {
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvIndustryProduct,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_SPNGANH_PRE);
        industrySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spIndustryProduct,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_SPNGANH_PRE);
        ViewAccessController.getInstance().bindSpinnerSelection(industrySpinner, this);
        productCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v,
                R.id.etInputProductCode, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETMAHANG_PRE);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvInputProductCode,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETMAHANG_PRE);
        productNameInput =(VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v,
                R.id.etInputProductName, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETTENHANG_PRE);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvInputProductName,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETTENHANG_PRE);
        searchButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btSearch,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_BTTIMKIEM_PRE);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);
        // The table is looked up directly instead of through ViewAccessController.
        productTable = (DMSTableView) v.findViewById(R.id.tbProductList);
    }
	
	/**
	 * Requests 241 and 242 only close the progress dialog here; any other code goes to the base
	 * class.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
            case 241:
			case 242:
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponse(event);
				break;
		}	
	}
	
	/**
	 * Handles request 241. A null payload keeps the previous productData. Otherwise the localized
	 * "all" label is put first, so spinner positions shift by one against the server's list: [A,
	 * B] becomes [All, A, B].
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
            case 241: {
                if (event.getData() != null) {
                    productData = (EnrollmentRecord) event.getData();
                }
                if (event.getData() != null && productData.industries != null) {
                    // Both branches leave the "all" label at index 0; the split only separates the
                    // empty-list case.
                    if (productData.industries.size() > 0) {
                        productData.industries.add(0, StringUtils.getString(R.string.TEXT_ALL));
                    } else {
                        productData.industries.add(StringUtils.getString(R.string.TEXT_ALL));
                    }
                    populateIndustrySpinner();
                    loaded = true;
                }
                activity.closeProgressDialog();
                break;
            }
			// The 242 payload is cast to a list and replaces the items wholesale; a null payload
			// skips rebuilding the table.
			case 242:
				productData.items = (ArrayList<CustomerProductItem>) event.getData();
				if (productData.items != null) {
                    buildTable();
				}
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponseData(event);
				break;
		}	
	}

    /**
     * Action 169 acts only while the fragment is visible. It clears both inputs, moves the spinner
     * back to its first entry when industries are known, and asks for the industry list again.
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle data) {
        switch (action) {
            case 169:
                if (isVisible()) {
                    if (productCodeInput != null) {
                        productCodeInput.setText("");
                    }
                    if (productNameInput != null) {
                        productNameInput.setText("");
                    }
                    if (productData != null && productData.industries != null && productData.industries.size() > 0) {
                        industrySpinner.setSelection(0);
                    }
                    // -1 makes any later selection, even position 0, differ from the stored index
                    // in onItemSelected.
                    selectedIndustryIndex = -1;
                    requestIndustryList();
                }
                break;
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }


    @Override
	public void onItemAction(int action, View view, Object target) {
		switch (action) {
		case MENU_REPORT_MONTH:
			this.openMonthReport();
			break;

		case MENU_SALE_STATISTICS_VAL:
			this.openDayReport();
			break;

		default:
			super.onItemAction(action, view, target);
			break;
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onRowClick(View row, Object rowData) {
	}

	@Override
	public void onRowAction(int actionId, View row, Object target) {
	}

	/**
	 * The state argument is not read; requestProductStatistics takes the sort state from the
	 * table.
	 */
	@Override
	public void onSort(DMSTableView table, SortState state) {
		requestProductStatistics();
	}

	/**
	 * Only the search button triggers a query here; every other view is passed to the base class.
	 */
	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			requestProductStatistics();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Column configuration is built before the view exists, so buildTable can rely on
	 * columnConfigs being set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ColumnBuilder builder = new ColumnBuilder();
		builder = builder.addSortableColumn(2, 1);
		builder = builder.addSortableColumn(3, 2);
		builder = builder.addColumn(4, 7);
		builder = builder.addColumn(5, 8);
		columnConfigs = builder.build();
	}
	
	/**
	 * The inflated layout is passed as the container to the base onCreateView, and the view it
	 * returns is the one bound and returned. On a later view creation with loaded already true,
	 * the spinner is refilled from the held data instead of sending a new request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_sale_statistics_in_day_pre_sales_view, container, false);
		View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

		hideHeader();
		bindViews(view);

        activity.setTitleName(StringUtils.getString(R.string.TITLE_SALE_STATISTICS_IN_DAY_VIEW_PRE));
        if (!loaded){
            requestIndustryList();
        } else {
            populateIndustrySpinner();
        }

		return view;
	}
	

	/**
	 * Runs a query only once loaded is set and only when the position changed. It clears the code
	 * and name inputs, so the new query filters by industry alone.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (this.selectedIndustryIndex != position && loaded) { // chi load table khi chon khac gia tri cu
            this.selectedIndustryIndex = position;
			productCodeInput.setText("");
			productNameInput.setText("");
            requestProductStatistics();
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		setupMenu();
	}
}
