/*
 * Runs the accumulated daily sales summary screen: a product table with industry, code and name
 * filters, paging and sorting. Loading goes in two steps. requestAccumulateData sends request 246,
 * whose answer fills the industry spinner and triggers requestFilteredData. That sends request 248
 * with the current filters, page and sort, and its answer is merged into statisticData before
 * refreshTable rebuilds the rows and a total line. The search button, spinner changes, sorting,
 * table events and broadcast 169 all re-enter this cycle, and menu items switch to other
 * statistics screens in onItemAction.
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
import com.jalrolix.dmscore.model.report.AddressRecord;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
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

/**
 * Man hinh tong ket doanh so luy ke ngay
 *
 */
public class SaleStatisticsAccumulateDayFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RowListener,
        ColumnSortController.SortListener {
    /**
     * Menu ids passed to MenuItem and matched in onItemAction; the values must stay distinct.
     */
    private static final int ROW_PRE_SALES = 2;
    private static final int ROW_DAY = 3;
    private static final int ROW_MONTH = 1;

    Spinner industrySpinner;
    VNMEditTextClearable productCodeInput;
    VNMEditTextClearable productNameInput;
    Button searchButton;
    DMSTableView productTable;
    /**
     * Position in statisticData.industryList, which starts with the TEXT_ALL entry when there is
     * more than one industry; onItemSelected compares against it to skip repeat selections.
     */
    private int selectedIndustryIndex;
    /**
     * Value of isShowPrice() the current table was built with; refreshTable compares it with the
     * live setting to decide how much of the table to clear.
     */
    private boolean showSalesAmount;

    /**
     * Shared by both responses: 246 supplies industryList, 248 supplies the products, period and
     * dates, and pagingTotal marks whether the item count was taken yet.
     */
    AddressRecord statisticData = new AddressRecord();
    private boolean needsRefresh = false;
    private boolean isPreSalesMode = false;

    /**
     * Called from onResume, so the menu is registered again each time the screen comes back.
     */
    private void registerMenuItems() {
        setMenuBar(this);
        MenuItem menuItem = new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
                R.drawable.icon_accumulated, ROW_MONTH, AccessCodes.ScreenCode.NVBH_DONTONGLUYKE);
        MenuItem day = new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_VAL),
                R.drawable.icon_calendar, ROW_DAY, AccessCodes.ScreenCode.NVBH_DONTONGNGAYVAN);
        MenuItem pre = new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_SALE_STATISTICS_IN_DAY_PRE),
                R.drawable.icon_calendar, ROW_PRE_SALES, AccessCodes.ScreenCode.NVBH_DONTONGNGAYPRE);
        // ROW_MONTH has no case in onItemAction and falls through to the base handler; the other
        // two ids switch screens there.
        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_DONTONGLUYKE, menuItem, day, pre);
    }

    public static SaleStatisticsAccumulateDayFragment newInstance(Bundle b) {
        SaleStatisticsAccumulateDayFragment f = new SaleStatisticsAccumulateDayFragment();
        f.setArguments(b);
        return f;
    }

    private void showPreSalesStatistics() {
        // Switches with code 240 through ActionNavigator, passing an empty bundle.
        switchFragment(new Bundle(), 240, ActionNavigator.getInstance());
    }

    private void showValSalesStatistics() {
        switchFragment(new Bundle(), 356, SaleActionHandler.getInstance());
    }

    public void initViews(View view) {
        // bat su kien cho spinner nganh hang
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvIndustryProduct, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_SPNGANH);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvInputProductCode, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_ETMAHANG);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvInputProductName, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_ETTENHANG);
        // setupGoneView returns the view it looked up, which is why its result is cast and kept
        // for the spinner, inputs and button.
        industrySpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spIndustryProduct, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_SPNGANH);
        ViewAccessController.getInstance().bindSpinnerSelection(industrySpinner, this);
        productCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.etInputProductCode, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_ETMAHANG);
        productNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.etInputProductName, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_ETTENHANG);
        searchButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.ibtSearch, AccessCodes.ActionCode.NVBH_DONTONG_DONTONG_LUYKE_BTTIMKIEM);
        // The search button gets this fragment as click listener both directly and through
        // ViewAccessController.
        searchButton.setOnClickListener(this);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);

        productTable = (DMSTableView) view.findViewById(R.id.tbProductList);
        productTable.setListener(this);
    }

    public void refreshTable(boolean pre) {

        // Despite its name this holds isShowPrice(), the same value showSalesAmount stores.
        boolean ignoreAmount = GlobalInfo.getInstance().isShowPrice();

        // If the price setting differs from the one the table was built with, the sort is reset,
        // clearAll is used and showSalesAmount is updated. Otherwise the title is refreshed with
        // the period name and with dates converted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy, and
        // only the rows are cleared.
        if (ignoreAmount != showSalesAmount) {
            productTable.resetSort();
            productTable.clearAll();
            showSalesAmount = ignoreAmount;
        } else {
            String title = StringUtils.getString(R.string.TITLE_SALE_STATISTICS_ACCUMULATE_DAY_VIEW) + " "
                    + statisticData.periodName + " (" + DateUtils.convertDateFormat(statisticData.fromDate, "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy")
                    + " - " + DateUtils.convertDateFormat(statisticData.toDate, "yyyy-MM-dd HH:mm:ss",
                    "dd/MM/yyyy")
                    + ") ";

            activity.setTitleName(title);
            productTable.clearRows();
        }

        // header
        if (!productTable.hasHeader()) {
            SparseArray<TableColumn> columns = new ColumnBuilder()
                    .addSortableColumn(2, 1)
                    .addSortableColumn(3, 2)
                    .addColumn(4, 7)
                    .addColumn(5, 14)
                    .addColumn(6, 15)
                    .addColumn(7, 16)
                    .addColumn(8, 17)
                    .addColumn(10, 10)
                    .addColumn(11, 11)
                    .addColumn(12, 12)
                    .addColumn(13, 13)
                    .build();
            // The header row uses the same row class and showSalesAmount flag as the data rows and
            // the total.
            AccumulateDayRowView header = new AccumulateDayRowView(activity, showSalesAmount);
            bindTableWithSparse(productTable,
                    header,
                    columns,
                    this);
        }

        if (needsRefresh) {
            needsRefresh = false;
        }

        // Ten rows per page: page 2 numbers its rows from 11.
        int rowNumber = (productTable.getPagingControl().getCurrentPage() - 1) * 10
                + 1;

        // Each product is added into this summary as its row is shown, so the total covers only
        // the products of the current response.
        AddressRecord.Summary total = new AddressRecord.Summary();
        for (int i = 0, s = statisticData.productList.size(); i < s; i++) {
            AddressRecord.Summary currentRow = statisticData.productList.get(i);
            AccumulateDayRowView firstRow = new AccumulateDayRowView(activity, showSalesAmount);
            // add row
            firstRow.bindRow(rowNumber, currentRow, false);
            productTable.addRow(firstRow);
            rowNumber++;
            total.add(currentRow);
        }
        AccumulateDayRowView totalView = new AccumulateDayRowView(activity, showSalesAmount);
        totalView.bindTotal(total);
        productTable.appendRow(totalView);

        // Closes the progress dialog opened by requestAccumulateData or requestFilteredData.
        activity.closeProgressDialog();
    }

    public void fillIndustrySpinner() {
        if (statisticData != null && statisticData.productList != null) {
            // The TEXT_ALL entry is prepended only when more than one industry exists: [A, B]
            // becomes [TEXT_ALL, A, B], while [A] stays a single choice. The list is changed in
            // place, so the indices used in requestFilteredData include that entry.
            if (statisticData.industryList.size() > 1) {
                statisticData.industryList.add(0, StringUtils.getString(R.string.TEXT_ALL));
            }
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, statisticData.industryList.toArray(new String[statisticData.industryList.size()]));
            industrySpinner.setAdapter(staffAdapter);
        }
    }

    /** call request page default */
    public void requestAccumulateData() {
        // A progress dialog is opened only if none is showing, so the chained requests share one.
        if (!activity.isShowProgressDialog()) {
            activity.showProgress(StringUtils.getString(R.string.loading));
        }
        needsRefresh = false;
        Bundle b = new Bundle();
        b.putString("shopId",
                GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        b.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        // The first load asks for the first ten items.
        b.putString("page", " limit 0,10");
        sendRequest(b, 246, ActionNavigator.getInstance());
    }

    /** request thong ke theo bo loc hien tai */
    public void requestFilteredData() {
        if (!activity.isShowProgressDialog()) {
            activity.showProgress(StringUtils.getString(R.string.loading));
        }

        Bundle b = new Bundle();
        String productCode = StringUtils.normalizeInput(productCodeInput.getText().toString());
        String productName = StringUtils.normalizeInput(productNameInput.getText().toString());
        String industry = "";
        b.putString("shopId",
                GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

        // The selected industry is read only when the index lies inside the list; otherwise
        // industry stays empty and no industry key is added.
        if (statisticData != null && statisticData.industryList != null && statisticData.industryList.size() > selectedIndustryIndex)
            industry = statisticData.industryList.get(selectedIndustryIndex);

        b.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        // An empty product code or name puts no key in the bundle.
        if (!StringUtils.isNullOrEmpty(productCode)) {
            b.putString("productCode", productCode.trim());
        }
        if (!StringUtils.isNullOrEmpty(productName)) {
            b.putString("productName", productName.trim());
        }

        // Choosing the TEXT_ALL entry is treated like no industry, so the key is left out.
        if (!StringUtils.isNullOrEmpty(industry) && !StringUtils.getString(R.string.TEXT_ALL).equals(industry)) {
            b.putString("industry", industry.trim());
        }

        b.putInt("page", productTable.getPagingControl().getCurrentPage());
        b.putSerializable("sortData", productTable.getSortState());
        // Roles 1 and 10 send request 248 through ActionNavigator and role 2 sends it through
        // ScreenNavigator; both answers arrive in case 248. Any other role sends nothing.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 1
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 10) {
            isPreSalesMode = false;
            sendRequest(b, 248, ActionNavigator.getInstance());
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            isPreSalesMode = true;
            sendRequest(b, 248,
                    ScreenNavigator.getInstance());
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        switch (e.getActionEvent().requestCode) {
            case 246:
                statisticData.industryList = (ArrayList<String>) e.getModelData();
                // Resetting pagingTotal to -1 makes the next 248 response record its total item
                // count.
                statisticData.pagingTotal = -1;
                fillIndustrySpinner();
                // Industries are loaded before products, so the first product request can already
                // read the spinner's list.
                requestFilteredData();
                break;
            case 248:
                AddressRecord record = (AddressRecord) e.getModelData();
                // Only these fields are copied; industryList from the earlier 246 answer is kept.
                statisticData.productList = record.productList;
                statisticData.periodName = record.periodName;
                statisticData.fromDate = record.fromDate;
                statisticData.toDate = record.toDate;
                // The count is taken once per full reload: after the first 248 answer pagingTotal
                // is no longer negative until case 246 resets it.
                if (statisticData.pagingTotal < 0) {
                    statisticData.pagingTotal = record.totalItem;
                    needsRefresh = true;
                }
                refreshTable(isPreSalesMode);
                break;
            default:
                super.handleResponseData(e);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int pid, Bundle b) {
        switch (pid) {
            case 169:
                // Only a visible screen reacts. It clears code and name, resets the spinner index
                // and sort, and reloads from request 246.
                if (isVisible()) {
                    productCodeInput.setText("");
                    productNameInput.setText("");
                    // The index is zeroed before setSelection(0), so onItemSelected sees no change
                    // and sends no extra request.
                    selectedIndustryIndex = 0;
                    industrySpinner.setSelection(0);
                    productTable.resetSort();
                    requestAccumulateData();
                }
                break;
            default:
                super.onBroadcastReceived(pid, b);
                break;
        }
    }

    @Override
    public void onItemAction(int id, View v, Object data) {
        switch (id) {
            case ROW_PRE_SALES:
                showPreSalesStatistics();
                break;
            case ROW_DAY:
                showValSalesStatistics();
                break;
            default:
                super.onItemAction(id, v, data);
                break;
        }
    }

    @Override
    public void onSort(DMSTableView table, SortState newState) {
        // Only sort changes on productTable trigger a new filtered request, which reads the new
        // sort state from the table.
        if (table == productTable) {
            requestFilteredData();
        }
    }

    @Override
    public void onRowClick(View row, Object data) {
        // Sends a request only when the view passed is the product table itself, not one of its
        // rows.
        if (row == productTable) {
            requestFilteredData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            // Search sends the request first, then hides the keyboard; the base onClick still runs
            // for every view.
            requestFilteredData();
            DialogUtils.hideKeyboard(activity);
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_sale_statistics_accumulate_day_view, container,
                false);
        // The inflated layout is handed to the base onCreateView, and the view it returns is the
        // one this method sets up and returns.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();

        showSalesAmount = GlobalInfo.getInstance().isShowPrice();
        // Access configuration for this screen code is loaded before initViews runs its
        // setupGoneView calls.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DONTONGLUYKE);

        initViews(view);

        activity.setTitleName(StringUtils.getString(R.string.TITLE_SALE_STATISTICS_ACCUMULATE_DAY_VIEW));
        // Starts the two-step load; refreshTable may replace the title set just above once product
        // data arrives with the period and dates.
        requestAccumulateData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the current position again does nothing; a new position is stored and the
        // table is requested again with that industry.
        if (selectedIndustryIndex != position) {
            selectedIndustryIndex = position;
            requestFilteredData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMenuItems();
    }

    @Override
    public void onRowAction(int code, View row, Object data) {
    }

    public void clearFilters() {
        // Clears only the two text inputs; the spinner, sort and table are left as they are, and
        // no request is sent.
        productCodeInput.setText("");
        productNameInput.setText("");
    }
}
