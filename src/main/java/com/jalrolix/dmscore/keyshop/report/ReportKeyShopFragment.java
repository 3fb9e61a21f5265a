/*
 * Shows a key shop report as a sortable table, filtered by shop, staff and display program. On
 * first view it sends request 594 with the current filter lists. That response fills the three
 * spinners, and applyFilter then sends request 498, whose KeyShopData refreshTable draws with a
 * summed total row. Changing the shop spinner asks for the filter lists again for that shop, while
 * staff or program changes go straight to applyFilter through onClick. The stored spinner
 * positions are shared state: onItemSelected acts only when a selection differs from them, and
 * applyFilter refreshes them before each fetch.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.app.Activity;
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
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.KeyShopData;
import com.jalrolix.dmscore.model.report.KeyShopProgramData;
import com.jalrolix.dmscore.model.report.PhotoItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Listens for its own rows, the search button, all three spinners and column sorting, so every
 * user action on this screen lands in one of the handler methods below.
 */
public class ReportKeyShopFragment extends BaseFragment implements
        ItemClickListener, RowListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
        ColumnSortController.SortListener {
    private Spinner staffSpinner;
    private Button searchButton;
    private DMSTableView reportTable;
    /**
     * Starts as an empty KeyShopData so the clear-and-redraw calls in the empty-list branches work
     * before any report has arrived; each request 498 response replaces it whole.
     */
    public KeyShopData keyShopData = new KeyShopData();

    private String selectedProgramId;
    private String selectedStaffId;
    /**
     * Sent as shopId in both requests; starts empty and is set from initialShopId in onCreateView
     * before the first filter request.
     */
    private String selectedShopId = "";
    private String[] programNames;
    private String[] staffNames;

    private Spinner programSpinner;
    private Spinner shopSpinner;
    StringSpinnerAdapter programAdapter;
    StringSpinnerAdapter staffAdapter;
    StringSpinnerAdapter shopAdapter;

    private int programPosition;
    /**
     * Last applied selections; shop and staff start at -1, which differs from every position of a
     * spinner that holds entries, so their first selection event counts as a change.
     */
    private int shopPosition = -1;
    private int staffPosition = -1;

    /**
     * True until the first filter response has bound the shop spinner; it decides whether
     * reloadSpinners rebinds shops, whether a shop selection sends a new filter request, and
     * whether onCreateView requests data or restores the cached adapters.
     */
    private boolean requestFirst = true;
    /**
     * Holds the shop, staff and program lists; it is sent with request 594 and replaced by that
     * request's response.
     */
    ReportFilterLists filterData = new ReportFilterLists();
    /**
     * Item action codes handled in onItemAction.
     */
    private static final int ACTION_SEARCH = 15;
    private static final int ACTION_DETAIL = 18;
    private String initialStaffId;
    private String initialShopId;

    /**
     * When photoList has entries, selectedShopId is re-read from shopList at the shop spinner's
     * current position; otherwise the table is redrawn from keyShopData as it stands.
     */
    private void updateSelectedShop() {
        if (filterData.photoList != null && filterData.photoList.size() > 0) {
            String[] shopNames = new String[filterData.photoList.size()];
            int count = 0;
            for (PhotoItem shopItem : filterData.photoList) {
                if (!StringUtils.isNullOrEmpty(shopItem.name)) {
                    shopNames[count] = shopItem.name;
                } else {
                    shopNames[count] = "";
                }
                count++;
            }
            selectedShopId = String.valueOf(filterData.shopList.get(shopSpinner
                    .getSelectedItemPosition()).shopId);
        } else {
            refreshTable();
        }
    }

    /**
     * Builds the column set from the builder's pairs and hands it, with a KeyShopProgramRowView
     * template and this fragment as listener, to bindTableWithSparse.
     */
    private void initTable(View view) {
        ColumnBuilder builder = new ColumnBuilder();
        builder.addColumn(1,36);
        builder.addColumn(2,2);
        builder.addColumn(6,14);
        builder.addColumn(7,15);
        builder.addColumn(8,10);

        builder.addColumn(9,11);
        SparseArray<TableColumn> columns = builder.build();
        bindTableWithSparse(reportTable, new KeyShopProgramRowView(activity),
                columns, this);

    }

    private void bindProgramSpinner() {
        // An All entry with id -1 is inserted at index 0 of programList itself, so spinner
        // positions match list indexes: with three programs, names has four slots and position 2
        // maps to programList.get(2), the second real program.
        if (filterData.programList != null && filterData.programList.size() > 0) {
            programNames = new String[filterData.programList.size() + 1];
            DisplayProgram itemT = new DisplayProgram();
            itemT.setData(-1L, StringUtils.getString(
                    R.string.TEXT_ALL), "");
            filterData.programList.add(0, itemT);
            int count = 0;
            for (DisplayProgram item : filterData.programList) {
                if (!StringUtils.isNullOrEmpty(item.programCode) && !StringUtils.isNullOrEmpty(item.programName)) {
                    // The label is code and name joined by " - ", else whichever one is present,
                    // else empty; code P01 with name Spring gives "P01 - Spring".
                    programNames[count] = item.programCode + " - " + item.programName;
                } else if (StringUtils.isNullOrEmpty(item.programCode)
                        && !StringUtils.isNullOrEmpty(item.programName)) {
                    programNames[count] = item.programName;
                } else if (!StringUtils.isNullOrEmpty(item.programCode) && StringUtils.isNullOrEmpty(item.programName)) {
                    programNames[count] = item.programCode;

                } else
                    programNames[count] = "";
                count++;
            }
            programAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, programNames);
            programSpinner.setAdapter(programAdapter);
            programSpinner.setSelection(programPosition);
            // Reads the position back after setSelection so programPosition holds what the spinner
            // actually shows, which onItemSelected compares against.
            programPosition = programSpinner.getSelectedItemPosition();
            // Position 0 is the All entry, so selectedProgramId is set only for a real program.
            if (programSpinner.getSelectedItemPosition() > 0) {
                selectedProgramId = String.valueOf(filterData.programList.get(
                        programSpinner.getSelectedItemPosition()).programId);
            }
        } else {
            // With no programs the spinner is emptied and the table is redrawn from the cleared
            // item list, which shows the empty view.
            programAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, new String[0]);
            programSpinner.setAdapter(programAdapter);
            keyShopData.items.clear();
            refreshTable();
        }
    }

    private void bindShopSpinner() {
        if (filterData.shopList != null && filterData.shopList.size() > 0) {
            // Shops get no All entry, so each spinner position maps directly to a shopList index.
            String[] listName = new String[filterData.shopList.size()];

            int countName = 0;
            for (ShopTable item : filterData.shopList) {
                if (!StringUtils.isNullOrEmpty(item.shopCode)
                        && !StringUtils.isNullOrEmpty(item.shopName)) {
                    listName[countName] = item.shopCode + " - "
                            + item.shopName;

                } else if (StringUtils.isNullOrEmpty(item.shopCode)
                        && !StringUtils.isNullOrEmpty(item.shopName)) {
                    listName[countName] = item.shopName;

                } else if (!StringUtils.isNullOrEmpty(item.shopCode)
                        && StringUtils.isNullOrEmpty(item.shopName)) {
                    listName[countName] = item.shopCode;
                } else {
                    listName[countName] = "";
                }
                countName++;
            }

            shopAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, listName);
            shopSpinner.setAdapter(shopAdapter);
            // A negative shopPosition falls back to the first shop.
            if (shopPosition < 0)
                shopSpinner.setSelection(0);
            else {
                shopSpinner.setSelection(shopPosition);
            }
            // Skips the id while the spinner reports no selection (-1).
            if (shopSpinner.getSelectedItemPosition() != -1)
                selectedShopId = String.valueOf(filterData.shopList.get(shopSpinner
                        .getSelectedItemPosition()).shopId);

        } else {
            shopAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, new String[0]);
            shopSpinner.setAdapter(shopAdapter);
            keyShopData.items.clear();
            refreshTable();
        }
    }

    private void bindStaffSpinner() {
        if (filterData.staffList != null && filterData.staffList.size() > 0) {
            // Same All-entry scheme as programs: selecting index 0 leaves selectedStaffId unset,
            // so fetchReport falls back to filterData.staffIds.
            staffNames = new String[filterData.staffList.size() + 1];
            ReportFilterLists.DashboardItem itemT = new ReportFilterLists().newItem();
            itemT.setData(-1L, StringUtils.getString(R.string.TEXT_ALL),
                    "");
            filterData.staffList.add(0, itemT);
            int count = 0;
            for (ReportFilterLists.DashboardItem item : filterData.staffList) {
                if (!StringUtils.isNullOrEmpty(item.staffCode) && !StringUtils.isNullOrEmpty(item.staffName)) {
                    staffNames[count] = item.staffCode + " - " + item.staffName;
                } else if (StringUtils.isNullOrEmpty(item.staffCode)
                        && !StringUtils.isNullOrEmpty(item.staffName)) {
                    staffNames[count] = item.staffName;
                } else if (!StringUtils.isNullOrEmpty(item.staffCode) && StringUtils.isNullOrEmpty(item.staffName)) {
                    staffNames[count] = item.staffCode;

                } else
                    staffNames[count] = "";
                count++;
            }
            staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, staffNames);
            staffSpinner.setAdapter(staffAdapter);
            staffSpinner.setSelection(staffPosition);
            staffPosition = staffSpinner.getSelectedItemPosition();
            if (staffSpinner.getSelectedItemPosition() > 0) {
                selectedStaffId = String.valueOf(filterData.staffList.get(
                        staffSpinner.getSelectedItemPosition()).id);
            }
        } else {
            staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, new String[0]);
            staffSpinner.setAdapter(staffAdapter);
            keyShopData.items.clear();
            refreshTable();
        }
    }

    /**
     * Reset data spinner
     */
    private void reloadSpinners() {
        // Positions are zeroed so each rebound spinner starts on its first entry, which is All for
        // staff and program.
        staffPosition = 0;
        programPosition = 0;
        shopPosition = 0;
        // The shop spinner is rebound only on the first filter response, because rebinding with
        // shopPosition 0 would move the chosen shop back to the first one.
        if (requestFirst) {
            bindShopSpinner();
            requestFirst = false;
        }
        bindStaffSpinner();
        bindProgramSpinner();
        // Binding has to come before applyFilter, which reads the spinners' selected positions and
        // the lists they index.
        updateSelectedShop();
        applyFilter();
    }

    /**
     * Stores the current spinner positions first, so the selection events that follow do not start
     * another search, then turns the positions into ids and fetches page 1.
     */
    private void applyFilter() {
        reportTable.getPagingControl().totalPages = -1;
        programPosition = programSpinner.getSelectedItemPosition();
        staffPosition = staffSpinner.getSelectedItemPosition();
        shopPosition = shopSpinner.getSelectedItemPosition();
        if (filterData.shopList != null && filterData.shopList.size() > 0)
            selectedShopId = String.valueOf(filterData.shopList.get(
                    shopSpinner.getSelectedItemPosition()).shopId);

        // The ids are cleared first so that position 0, the All entry, sends an empty id.
        selectedProgramId = "";
        selectedStaffId = "";

        if (programSpinner.getSelectedItemPosition() > 0)
            selectedProgramId = String.valueOf(filterData.programList.get(
                    programPosition).programId);
        if (staffSpinner.getSelectedItemPosition() > 0)
            selectedStaffId = String.valueOf(filterData.staffList.get(
                    staffSpinner.getSelectedItemPosition()).id);

        fetchReport(1);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position,
                               long id) {
        // Each branch acts only when the spinner's position differs from the stored one, which
        // ignores events whose selection matches the value already applied.
        if (adapter == shopSpinner) {
            if (shopPosition != shopSpinner.getSelectedItemPosition()) {
                // A new shop drops the staff choice; staffPosition -1 makes the next staff event
                // count as a change.
                staffPosition = -1;
                if (filterData.shopList.size() > shopSpinner
                        .getSelectedItemPosition())
                    selectedShopId = String.valueOf(filterData.shopList.get(
                            shopSpinner.getSelectedItemPosition()).shopId);
                // While requestFirst is true the change only records the shop; after that,
                // staffList is cleared and request 594 is sent with the new selectedShopId, and
                // its response rebinds staff and program.
                if (!requestFirst) {
                    filterData.staffList = null;
                    openShopPicker();
                }
                requestFirst = false;
            }
        } else if (adapter == staffSpinner) {
            // Staff and program changes run the search through onClick, the same path as the
            // hidden search button.
            if (staffPosition != staffSpinner.getSelectedItemPosition())
                onClick(searchButton);
        } else if (adapter == programSpinner) {
            if (programPosition != programSpinner.getSelectedItemPosition())
                onClick(searchButton);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onBroadcastReceived(int actionCode, Bundle extras) {
        // For action 169, and only while the fragment is visible, open dialogs are dismissed, sort
        // and filters are reset and the filter lists are requested again; other codes go to the
        // base class.
        switch (actionCode) {
            case 169: {
                if (isVisible()) {
                    DialogUtils.dismissDialogs(activity);
                    reportTable.resetSort();
                    resetFilters();
                    openShopPicker();
                }
            }
            break;
            default:
                super.onBroadcastReceived(actionCode, extras);
        }
    }

    /**
     * Each control comes from ViewAccessController.setupView with an access code from the screen
     * config loaded at the top of this method; the returned views are cast to their widget types.
     */
    private void bindViews(View view) {
        // hide/show by code
        ViewAccessController.getInstance().
                loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSHINHANH);


        ViewAccessController.getInstance().
                setupView(view, R.id.lnSearch, AccessCodes.ActionCode.GSNPP_DSHINHANH_TIMKIEM);
        staffSpinner = (Spinner) ViewAccessController.getInstance().
                setupView(view, R.id.spNVBH, AccessCodes.ActionCode.GSNPP_DSHINHANH_NHANVIEN);
        ViewAccessController.getInstance().setupView(view, R.id.tvStaff, AccessCodes.ActionCode.GSNPP_DSHINHANH_NHANVIEN);
        programSpinner = (Spinner) ViewAccessController.getInstance().setupView(view, R.id.spPrograme,
                AccessCodes.ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
        ViewAccessController.getInstance().setupView(view, R.id.tvPrograme, AccessCodes.ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
        ViewAccessController.getInstance().setupView(view, R.id.tvLine, AccessCodes.ActionCode.GSNPP_DSHINHANH_TUYEN);
        searchButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btSearch,
                AccessCodes.ActionCode.GSNPP_DSHINHANH_TIMKIEM);
        // The search button is hidden; searches run from spinner selections, which call onClick
        // with this button.
        searchButton.setVisibility(View.GONE);
        ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
        ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);

        reportTable = (DMSTableView) view.findViewById(R.id.tbReportKeyshop);
        // Sorting a column calls onSort, which fetches the report again.
        reportTable.setSortListener(this);

        ViewAccessController.getInstance().setupView(view, R.id.lnSearch, AccessCodes.ActionCode.GSNPP_DSHINHANH_DSDONVI);
        shopSpinner = (Spinner) ViewAccessController.getInstance().setupView(view, R.id.spShop,
                AccessCodes.ActionCode.GSNPP_DSHINHANH_DSDONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
        ViewAccessController.getInstance().setupView(view, R.id.tvShop, AccessCodes.ActionCode.GSNPP_DSHINHANH_DSDONVI);
    }

    /**
     * Refresh table khi du lieu thay doi
     */
    private void refreshTable() {
        // row number of the first item on the current page (10 rows per page)
        int pos = 1 + reportTable.getPagingControl().getCurrentPage()
                * 10
                - 10;
        // Rows are rebuilt from scratch on every call; on page 3 the formula above gives pos = 1 +
        // 30 - 10 = 21, so that page's rows are numbered from 21.
        reportTable.clearRows();
        if (keyShopData.items.size() > 0) {
            for (int i = 0, s = keyShopData.items.size(); i < s; i++) {
                KeyShopProgramData data = keyShopData.items.get(i);
                KeyShopProgramRowView row = new KeyShopProgramRowView(activity);
                row.bindProgramRow(pos, keyShopData.items.get(i));
                pos++;
                row.setListener(this);
                reportTable.addRow(row);

                // sums
                keyShopData.total.shopCount += data.shopCount;
                // The sums are added onto keyShopData.total as it already stands.
                keyShopData.total.registeredCount += data.registeredCount;
                keyShopData.total.passedCount += data.passedCount;
                keyShopData.total.failedCount += data.failedCount;
                keyShopData.total.achievedAmount += data.achievedAmount;
                keyShopData.total.targetAmount += data.targetAmount;

            }
            // The percent comes from the summed target and achieved amounts, not from the row
            // percentages, and the total row is added after all data rows.
            keyShopData.total.achievedPercent = StringUtils.calculatePercent(keyShopData.total.targetAmount, keyShopData.total.achievedAmount);
            KeyShopProgramRowView rowTotal = new KeyShopProgramRowView(activity);
            rowTotal.bindTotalRow(keyShopData.total);
            reportTable.addRow(rowTotal);
        } else {
            // With no items the table shows its empty view and no total row.
            reportTable.showEmptyView();
        }
    }

    /**
     * Puts the filters back to their starting state: All for staff and program, the initial shop,
     * and requestFirst true so the next filter response rebinds the shop spinner.
     */
    private void resetFilters() {
        selectedStaffId = "";
        staffPosition = -1;
        programPosition = 0;
        selectedProgramId = "";
        requestFirst = true;
        selectedShopId = initialShopId;
        resetSpinnerSelections();
        shopPosition = -1;
    }

    private void resetSpinnerSelections() {
        programSpinner.setSelection(0);
        staffSpinner.setSelection(0);
        shopSpinner.setSelection(0);
    }

    /**
     * onAttach reads the arguments set here; the staffId and shopId keys choose the initial shop.
     */
    public static ReportKeyShopFragment newInstance(Bundle args) {
        ReportKeyShopFragment fragment = new ReportKeyShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests the shop, staff and program lists used by the filters
     */
    private void openShopPicker() {
        // Loading is closed in handleResponse; the current filterData is sent with the selected
        // shop and the logged-in user's staff id as staffOwnerId, and the reply arrives as request
        // 594 in handleResponseData.
        activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data",
                filterData);
        bundle.putString("shopId", selectedShopId);
        bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        bundle.putBoolean("order", true);
        bundle.putBoolean("isAll", true);
        bundle.putBoolean("isRequestFirst", requestFirst);
        bundle.putBoolean("isStaffOwnerId", false);
        sendRequest(bundle, 594, ScreenNavigator.getInstance());
    }

    /**
     * Sends request 498 with the selected program, shop and staff and the table's sort state; the
     * response replaces keyShopData.
     */
    private void fetchReport(int pageNo) {
        if (!activity.isShowingLoading())
            activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("displayProgramId",
                selectedProgramId);
        bundle.putString("shopId", selectedShopId);

        // With no single staff chosen (All), the ids in filterData.staffIds are sent instead.
        if (!StringUtils.isNullOrEmpty(selectedStaffId))
            bundle.putString("staffId", selectedStaffId);
        else
            bundle.putString("staffId",
                    filterData.staffIds);
        bundle.putSerializable("sortData",
                reportTable.getSortState());
        sendRequest(bundle, 498,
                ScreenNavigator.getInstance());
    }

    /**
     * Opens screen 495 for the row's staff, passing the shop and staff ids as strings and the key
     * shop id as a long.
     */
    private void openStaffDetail(KeyShopProgramData data) {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", "" + data.staff.shopId);
        bundle.putString("staffId", "" + data.staff.staffId);
        bundle.putString("staffName", data.staff.staffName);
        bundle.putLong("ksId", data.keyShop.ksId);
        switchFragment(bundle, 495,
                ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent modelEvent) {
        // Loading is closed for every response before the base class processes it.
        activity.closeLoading();
        super.handleResponse(modelEvent);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // The closeLoading at the end runs for every request code, including the ones passed to
        // the base class.
        switch (event.getActionEvent().requestCode) {
            case 498:
                keyShopData = ((KeyShopData) event.getData());
                refreshTable();
                this.activity.closeLoading();
                break;
            case 594:
                filterData = (ReportFilterLists) event.getData();
                // A null filter response clears the current items and shows the empty table
                // instead of rebinding the spinners.
                if (filterData != null) {
                    reloadSpinners();
                } else {
                    keyShopData.items.clear();
                    refreshTable();
                }
                break;
            default:
                super.handleResponseData(event);
        }
        this.activity.closeLoading();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects arguments to be set, as newInstance does; with no staffId argument both initial
        // ids come from the logged-in profile, otherwise the shop id also comes from the
        // arguments.
        initialStaffId = getArguments().getString(
                "staffId");
        if (StringUtils.isNullOrEmpty(initialStaffId)) {
            initialStaffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
            initialShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        } else
            initialShopId = getArguments().getString(
                    "shopId");
    }

    @Override
    public void onClick(View view) {
        // Runs applyFilter only when keyShopData exists; the selection handlers reach this through
        // the hidden search button.
        if (view == searchButton) {
            if (keyShopData != null) {
                applyFilter();
            }
        }
    }

    @Override
    public void onItemAction(int action, View view, Object item) {
        // ACTION_SEARCH and ACTION_DETAIL switch to screens 196 and 306 with no arguments; other
        // actions go to the base class.
        switch (action) {
            case ACTION_SEARCH: {
                switchFragment(null,
                        196,
                        ScreenNavigator.getInstance());
                break;
            }
            case ACTION_DETAIL: {
                switchFragment(null,
                        306,
                        ScreenNavigator.getInstance());
                break;
            }
            default:
                super.onItemAction(action, view, item);
        }

    }

    @Override
    public void onRowAction(int action, View view, Object item) {
        // Row action 494 carries the row's KeyShopProgramData and opens its staff detail; other
        // row actions are ignored.
        if (action == 494) {
            openStaffDetail((KeyShopProgramData) item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated into a container that is passed to the base class's onCreateView,
        // and the access config is chosen by whether the role type is 2.
        ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.layout_report_key_shop_view, container, false);
        View v = super.onCreateView(inflater, mContainer, savedInstanceState);
        if ( GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().
                    loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOKEYSHOP);
        } else {
            ViewAccessController.getInstance().
                    loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOKEYSHOP);
        }
        hideHeader();
        activity.setScreenTitle(StringUtils.getString(R.string.TITLE_VIEW_REPORT_KEYSHOP));
        bindViews(v);
        initTable(v);

        // On first creation the initial shop is selected and the filter lists are requested;
        // otherwise the stored adapters and positions are put back and the table is redrawn from
        // the cached report, with no request.
        if (requestFirst) {
            selectedShopId = initialShopId;
            openShopPicker();
        } else {
            shopSpinner.setAdapter(shopAdapter);
            shopSpinner.setSelection(shopPosition);
            programSpinner.setAdapter(programAdapter);
            programSpinner.setSelection(programPosition);
            staffSpinner.setAdapter(staffAdapter);
            staffSpinner.setSelection(staffPosition);
            // A fresh total is needed because refreshTable adds each row's values onto it.
            keyShopData.total = null;
            keyShopData.total = new KeyShopProgramData();
            refreshTable();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSort(DMSTableView tb, SortState state) {
        // Fetches the report again; fetchReport reads the new sort state from the table.
        fetchReport(reportTable.getPagingControl().getCurrentPage());
    }

    /**
     * Row clicks do nothing; staff detail opens through onRowAction instead.
     */
    @Override
    public void onRowClick(View v, Object data) {

    }

}
