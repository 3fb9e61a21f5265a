/*
 * Shows per-product sales statistics for the van-sales staff type, with product code, name and
 * industry filters over a sortable table. onCreateView binds the table header and sends request
 * 241 with staff type 2. Its response replaces productData, puts an "all" entry first in the
 * industries, fills the spinner, renders the items and sets loaded. Search, sort and a changed
 * spinner position send request 281 with the filters and sort state, and its response replaces
 * productData.items and redraws the rows. A broadcast with action 169 clears the filters and
 * repeats request 241.
 */
package com.jalrolix.dmscore.sale.statistic.view;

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
import com.jalrolix.dmscore.util.DialogUtils;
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

public class SalesStatisticsVanFragment extends BaseFragment
	implements RowListener , AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {
	// menu
    private final static int MENU_REPORT_MONTH = 1;
	/**
	 * These ids are swapped relative to the pre-sales screen; onItemAction here handles
	 * MENU_REPORT_MONTH and MENU_SALE_STATISTICS_PRE, and MENU_SALE_STATISTICS_VAL falls through
	 * to the base class.
	 */
	private static final int MENU_SALE_STATISTICS_PRE = 2;
	private static final int MENU_SALE_STATISTICS_VAL = 3;

	// views
	Button searchButton;
	VNMEditTextClearable productNameInput, productCodeInput;
	Spinner industrySpinner;
	DMSTableView productTable;

	// data
    boolean loaded = false;
    // product statistics data
    EnrollmentRecord productData = new EnrollmentRecord();

    /**
     * -1 until the first industry response, which sets it to 0, matching the "all" entry at
     * position 0.
     */
    private int selectedIndustryIndex = -1;

    public static SalesStatisticsVanFragment newInstance(Bundle data) {
		SalesStatisticsVanFragment instance = new SalesStatisticsVanFragment();
        instance.setArguments(data);
		return instance;
	}

	private void setupMenu() {
        setMenuBar(this);
        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN,
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
                        R.drawable.icon_accumulated, MENU_REPORT_MONTH, AccessCodes.ScreenCode.NVBH_DONTONGLUYKE),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_VAL),
                        R.drawable.icon_calendar, MENU_SALE_STATISTICS_VAL, AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_PRE),
                        R.drawable.icon_calendar, MENU_SALE_STATISTICS_PRE, AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE));
	}

	/**
	 * Clears only the rows; the header and columns bound in onCreateView stay. Items are numbered
	 * from 1, and four totals are summed while rows are added. For example, items with totalAmount
	 * 120 and 80 give a total row showing 200. The total row is added only when there are items;
	 * otherwise the empty view is shown.
	 */
	public void refreshTable() {
		productTable.clearRows();
		if (productData.items.size() > 0) {
			int j = 1;
			int size = productData.items.size();
			CustomerProductItem total = new CustomerProductItem();
			for (int i = 0; i < size; i++) {
				CustomerProductItem it = productData.items.get(i);
				SalesStatisticsRowView row = new SalesStatisticsRowView(activity, this);
				row.setClickable(true);
				row.bindRow(j, it, false);
				productTable.addRow(row);
				j++;
				total.grandTotalStart += it.numberStart;
				total.grandTotalNumber += it.number;
				total.grandTotalRemain += it.numberRemainOld;
				total.grandTotalAmount += it.totalAmount;
			}

			SalesStatisticsRowView row = new SalesStatisticsRowView(activity, this);
			row.bindRow(j, total, true);
			productTable.addRow(row);
		} else {
			productTable.showEmptyView();
		}
	}

	/**
	 * Replaces the spinner adapter with the current industry names; unlike the pre-sales screen,
	 * no stored selection is reapplied here.
	 */
	public void populateIndustrySpinner() {
		if (productData != null && productData.industries != null) {
			String[] industryNames = new String[productData.industries.size()];
			for (int i = 0, size = productData.industries.size(); i < size; i++) {
				industryNames[i] = productData.industries.get(i);
			}

			StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, industryNames);
			// Apply the adapter to the spinner
			industrySpinner.setAdapter(dataAdapter);
		}
	}

    public void clearSearchInputs(){
        productCodeInput.setText("");
        productNameInput.setText("");
    }

    /**
     * Sends staff type 2 and no sort state; loaded is set only when the response is handled.
     */
    public void requestIndustryList(){
        activity.showProgressDialog();
        Bundle data = new Bundle();

        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getStaffId()));
        data.putString("shopId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getShopId()));
        data.putInt("staffTypePreSalesVanSales", 2);
        sendRequest(data, 241,
                ActionNavigator.getInstance());
    }

	/**
	 * Hides the soft keyboard before showing the progress dialog, then sends request 281. The
	 * filter rules match the pre-sales screen: empty values are omitted, position 0 ("all") or -1
	 * adds no industry, and the name is trimmed and normalized.
	 */
	public void requestProductStatistics() {
		DialogUtils.hideKeyboard(activity);
		activity.showProgressDialog();
		Bundle data = new Bundle();

		String productCode = productCodeInput.getText().toString();
		String productName = productNameInput.getText().toString();
		String industry = "";
		if (productData != null && productData.industries != null
				&& productData.industries.size() >= selectedIndustryIndex
                && selectedIndustryIndex > 0) {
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

		data.putSerializable("sortData", productTable.getSortState());

		sendRequest(data, 281,
				ActionNavigator.getInstance());
	}
	
	/**
	 * Same binding order as the pre-sales screen, using this screen's code and the _VAL action
	 * codes.
	 */
	public void bindViews(View v) {
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvIndustryProduct,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_SPNGANH_VAL);
        industrySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spIndustryProduct,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_SPNGANH_VAL);
        ViewAccessController.getInstance().bindSpinnerSelection(industrySpinner, this);
        productCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v,
                R.id.etInputProductCode, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETMAHANG_VAL);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvInputProductCode,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETMAHANG_VAL);
        productNameInput =(VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v,
                R.id.etInputProductName, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETTENHANG_VAL);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvInputProductName,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_ETTENHANG_VAL);
        searchButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btSearch,
                AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_BTTIMKIEM_VAL);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);
        productTable = (DMSTableView) v.findViewById(R.id.tbProductList);
    }
	
	/**
	 * After the switch the dialog is closed again, so it is closed for every request code,
	 * including those passed to the base class.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
            case 241:
			case 281:
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponse(event);
				break;
		}
        activity.closeProgressDialog();

	}
	
	/**
	 * For request 241 the payload replaces productData even when null. Only a record with an
	 * industry list gets the "all" entry, spinner, rendered items, index reset to 0 and loaded
	 * set. The dialog is closed in every case.
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
            case 241: {
                productData = (EnrollmentRecord) event.getData();
                if (productData != null && productData.industries != null) {
                    if (productData.industries.size() > 0) {
                        productData.industries.add(0, StringUtils.getString(R.string.TEXT_ALL));
                    } else {
                        productData.industries.add(StringUtils.getString(R.string.TEXT_ALL));
                    }
                    populateIndustrySpinner();
                    refreshTable();
                    selectedIndustryIndex = 0;
                    loaded = true;
                }
                activity.closeProgressDialog();
                break;
            }
			// A null productData left by a 241 response is replaced with an empty record, so the
			// 281 items can be assigned to it.
			case 281:
				if (productData == null) {
					productData = new EnrollmentRecord();
				}
				productData.items = (ArrayList<CustomerProductItem>) event
						.getData();
				if (productData.items != null) {
					refreshTable();
				}
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponseData(event);
				break;
		}

	}

    /**
     * Unlike the pre-sales screen, the index is reset to 0 rather than -1, so selecting position 0
     * afterwards does not trigger another query.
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
                    selectedIndustryIndex = 0;
                    requestIndustryList();
                }
                break;
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }

    /**
     * The month report opens action 247 and the pre-sales item opens action 240, both through
     * SaleActionHandler.
     */
    @Override
	public void onItemAction(int action, View view, Object target) {
		switch (action) {
		case MENU_REPORT_MONTH:
			switchFragment(null, 247,
					SaleActionHandler.getInstance());
			break;
		case MENU_SALE_STATISTICS_PRE:
			// mo man hinh View cua no
			switchFragment(null, 240,
                    SaleActionHandler.getInstance());
			break;

		default:
			super.onItemAction(action, view, target);
			break;
		}
	}
	
	@Override
	public void onRowClick(View row, Object rowData) {

	}

	@Override
	public void onRowAction(int actionId, View row, Object rowData) {

	}

	/**
	 * The state argument is unused; the sort state is read back from the table when the request is
	 * built.
	 */
	@Override
	public void onSort(DMSTableView table, SortState state) {
		requestProductStatistics();
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			requestProductStatistics();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Columns and the header are bound on every view creation, which lets refreshTable clear only
	 * rows. The industry list is requested every time, with no check of loaded.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_sale_statistics_in_day_van_sales_view, container,
				false);
		View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

		hideHeader();
		bindViews(view);
		ColumnBuilder builder = new ColumnBuilder();
		builder = builder.addSortableColumn(2, 1);
		builder = builder.addSortableColumn(3, 2);
		builder = builder.addColumn(4, 7);
		builder = builder.addColumn(5, 8);
		SparseArray<TableColumn> columnConfigs = builder.build();
		SalesStatisticsRowView headerRow = new SalesStatisticsRowView(activity, this);
		bindTableWithSparse(productTable, headerRow, columnConfigs, this);
		activity.setTitleName(StringUtils.getString(R.string.TITLE_SALE_STATISTICS_IN_DAY_VIEW_VAL));
		requestIndustryList();
		return view;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Same gate as the pre-sales screen: a query runs only once loaded is set and the position
	 * differs from the stored index, and the text inputs are cleared first.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (this.selectedIndustryIndex != position && loaded) {
			selectedIndustryIndex = position;
			productCodeInput.setText("");
			productNameInput.setText("");
			requestProductStatistics();
		}
	}

	/**
	 * Rebuilds the menu bar each time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setupMenu();
	}
}
