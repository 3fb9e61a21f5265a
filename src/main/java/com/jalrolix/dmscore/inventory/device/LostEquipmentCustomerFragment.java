/*
 * Shows a paged table of customers for a lost-equipment report, filtered by shop, staff, weekday
 * line and a customer-name search. onCreateView builds the controls under access rules and then,
 * on first entry, sends request 444 for the shop and staff filter lists. handleResponseData binds
 * the spinners from that reply. Spinner changes, the search button, paging and broadcasts then
 * call loadCustomerPage, whose request 405 fills listData, and refreshTable rebuilds the rows from
 * it. The flags pageIndex, keepPage, filterChanged, resetRequested and returning carry state
 * between these calls, deciding whether the next reply or view rebuild keeps or discards cached
 * data and the current page. Row clicks come back through onRowAction to open the visit screen or,
 * after a visit check, the customer detail screen.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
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
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class LostEquipmentCustomerFragment extends BaseFragment implements ItemClickListener, View.OnClickListener, RowListener,
    AdapterView.OnItemSelectedListener {
    public final static int FIRST_PAGE = 1;
    private final static int SECOND_PAGE = 2;
    private GlobalBaseActivity activity;
    private DMSTableView table;
    private VNMEditTextClearable searchEdit;
    private Spinner shopSpinner;
    /**
     * Eight labels, Monday to Sunday followed by the "All" label; the index chosen in lineSpinner
     * is kept in linePosition.
     */
    private String[] dayNames;
    /**
     * -1 means no shop has been chosen yet; onItemSelected compares against it so that only a real
     * change of shop triggers a new request.
     */
    private int shopPosition = -1;
    Spinner staffSpinner;
    /**
     * -1 means no staff entry has been recorded, so the spinner's next selection report counts as
     * a change; onItemSelected resets it to -1 whenever the shop changes.
     */
    int staffPosition = -1;
    private Spinner lineSpinner;
    private Button searchButton;
    /**
     * 1-based page last shown, or -1 for none; with -1, refreshTable resets paging to the first
     * page and records the page the table reports.
     */
    private int pageIndex = -1;
    private String searchText = "";
    private int linePosition = -1;
    /**
     * Set by broadcast 169 so that the next 405 reply also resets the page and takes its level
     * from the new data.
     */
    private boolean resetRequested = false;
    /**
     * latitude and longitude are -1 until known; the code treats the position as known only when
     * both are greater than 0.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * One-shot flag consumed by refreshTable: when a page is saved, it makes the table rebuild its
     * paging with updatePaging instead of only moving to that page.
     */
    private boolean keepPage = false;
    /**
     * True while a detail or visit screen is opened from here; onCreateView then rebinds from the
     * cached response instead of requesting the filters again.
     */
    public boolean returning = false;
    /**
     * Makes the next 405 reply throw away listData and pageIndex rather than merge into them.
     */
    boolean filterChanged = false;
    /**
     * Reply of request 444; spinner index i of the shop and staff spinners maps to shops.get(i)
     * and staffs.get(i) of this object.
     */
    ReportFilterLists response;
    public ReportSelection listData;
    private String[] staffNames;
    /**
     * Starts true; bindSpinners rebinds the shop spinner only while it is true, and it is also
     * sent with request 444.
     */
    private boolean isRequestFirst = true;
    private String staffId = "";
    private String shopId = "";

    private void openCustomerDetail(CustomerListItem item) {
        // Setting returning first makes onCreateView rebind the cached lists when this screen is
        // shown again, rather than fetching them anew.
        returning = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem", item);
        ThreadState state = new ThreadState();
        state.listener = this;
        state.data = bundle;
        state.requestCode = 390;
        ScreenNavigator.getInstance().navigate(state);
    }


    /**
     * Labels are built as "code - name", name alone, code alone or "" so label j always matches
     * response.shops index j, which onItemSelected and onClick rely on; for example, code "S01"
     * with an empty name gives "S01". An empty or null list clears the spinner and the data and
     * draws the empty table.
     */
    private void bindShopSpinner() {
        if (response.shops != null && response.shops.size() > 0) {
            String[] shopNames = new String[response.shops.size()];
            int j = 0;
            for (ShopTable i : response.shops) {
                if (!StringUtils.isEmpty(i.shopCode) && !StringUtils.isEmpty(i.shopName)) {
                    shopNames[j] = i.shopCode + " - " + i.shopName;
                } else if (StringUtils.isEmpty(i.shopCode) && !StringUtils.isEmpty(i.shopName)) {
                    shopNames[j] = i.shopName;
                } else if (!StringUtils.isEmpty(i.shopCode) && StringUtils.isEmpty(i.shopName)) {
                    shopNames[j] = i.shopCode;
                } else {
                    shopNames[j] = "";
                }
                j++;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, shopNames);
            shopSpinner.setAdapter(adapter);
            // On first bind, index 0 is both selected and recorded, so the spinner's own selection
            // report for index 0 matches shopPosition and does not send another request 444.
            if (shopPosition < 0) {
                shopSpinner.setSelection(0);
                shopPosition = 0;
            } else {
                shopSpinner.setSelection(shopPosition);
            }
            // shopId is taken from the shop selected just above, a saved shopPosition included.
            shopId = response.shops.get(shopSpinner.getSelectedItemPosition()).shopId + "";
        } else {
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[]{});
            shopSpinner.setAdapter(adapter);
            if (listData != null) {
                listData.setLevel(0);
                listData.getItems().clear();
            }
            refreshTable();
        }
    }

    /**
     * Labels staff entries the same way as the shop spinner. An empty or null staff list clears
     * the spinner and the data and redraws the table.
     */
    private void bindStaffSpinner() {
        if (response.staffs != null && response.staffs.size() > 0) {
            int length = response.staffs.size();
            ReportFilterLists.DashboardItem dis = new ReportFilterLists().newItem();
            // An "All" entry is put first when the list does not start with one
            if (!response.staffs.get(0).name.equalsIgnoreCase(StringUtils.getString(R.string.TEXT_ALL))) {
                staffNames = new String[length + 1];
                dis.setData((long) 0, StringUtils.getString(R.string.TEXT_ALL), "");
                // The "All" entry has id 0 and is inserted into response.staffs itself, so the
                // list grows by one and a later call sees "All" first and skips the insert. For
                // example, three staff give four labels, with index 0 sending staffId "0".
                response.staffs.add(0, dis);
            } else {
                staffNames = new String[length];
            }
            int j = 0;
            for (ReportFilterLists.DashboardItem i : response.staffs) {
                if (!StringUtils.isEmpty(i.code) && !StringUtils.isEmpty(i.name)) {
                    staffNames[j] = i.code + " - " + i.name;
                } else if (StringUtils.isEmpty(i.code) && !StringUtils.isEmpty(i.name)) {
                    staffNames[j] = i.name;
                } else if (!StringUtils.isEmpty(i.code) && StringUtils.isEmpty(i.name)) {
                    staffNames[j] = i.code;
                } else {
                    staffNames[j] = "";
                }
                j++;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, staffNames);
            staffSpinner.setAdapter(adapter);
            // Unlike the shop spinner, staffPosition stays -1 here, so the spinner's selection
            // report is seen as a change and onItemSelected loads page 1 for the selected entry.
            if (staffPosition < 0) {
                staffSpinner.setSelection(0);
            } else {
                staffSpinner.setSelection(staffPosition);
            }

        } else {
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[]{});
            staffSpinner.setAdapter(adapter);
            if (listData != null) {
                listData.setLevel(0);
                listData.getItems().clear();
            }
            refreshTable();
        }
    }

    /**
     * Returns true when there is no visit restriction to check, or when the item's canVisit stays
     * true after setVisitValue (the customer is within the distance).
     */
    private boolean canVisit(CustomerListItem item) {
        // Without loaded data the answer is false; otherwise items that are already visited,
        // pending or done pass without a check.
        boolean result = false;

        if (listData != null) {
            result = true;
            if (item.visitStatus == CustomerListItem.VisitStatus.NONE_VISIT && !item.isPendingVisit() && !item.isDone()) {
                // listData's value is handed to the item, and the answer is then read back from
                // item.canVisit, the same flag LostEquipmentCustomerRow uses to enable the visit
                // control.
                item.setVisitValue(listData.getValue());
                result = item.canVisit;
            }
        }
        return result;
    }


    private void refreshTable() {
        // Number shown on the first row of the current page; for example, page 3 gives (3 - 1) *
        // 10 + 1 = 21, so its rows are numbered 21 to 30.
        int orderNumber;

        if (pageIndex != -1) {
            // keepPage is cleared as soon as it is used, so only the first redraw after onPause or
            // a visit rebuilds the paging with the saved page.
            if (keepPage) {
                keepPage = false;
                table.updatePaging(listData.getLevel(), pageIndex);
            } else {
                table.getPagingControl().setCurrentPage(pageIndex);
            }
        } else if (listData != null) {
            table.updatePaging(listData.getLevel(), FIRST_PAGE);
            pageIndex = table.getPagingControl().getCurrentPage();
        }

        // 10 rows per page
        orderNumber = (table.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        table.clearRows();
        // A null or empty list shows the table's empty view instead of rows.
        if (listData != null && listData.getItems().size() > 0) {
            for (int i = 0, size = listData.getItems().size(); i < size; i++) {
                LostEquipmentCustomerRow row = new LostEquipmentCustomerRow(activity, this);
                row.bindItem(orderNumber, (CustomerListItem) listData.getItems().get(i), linePosition);
                orderNumber++;
                table.addRow(row);
            }

        } else {
            table.showEmptyView();
        }
    }



    /**
     * Puts the line filter back on the current day index and clears the search and cached data, so
     * the next 405 reply replaces listData whole; the shop and staff choices are kept.
     */
    private void resetFilters() {
        lineSpinner.setSelection(DateUtils.getCurrentDayIndex());
        linePosition = lineSpinner.getSelectedItemPosition();
        searchText = "";
        searchEdit.setText("");
        pageIndex = -1;
        listData = null;
    }


    private void bindSpinners() {
        // The shop spinner is rebuilt only while isRequestFirst is set; the staff spinner is
        // rebuilt on every filter reply.
        if(isRequestFirst) {
            bindShopSpinner();
        }
        bindStaffSpinner();
    }



    /**
     * Creates the fragment with the given arguments attached.
     */
    public static LostEquipmentCustomerFragment newInstance(Bundle args) {
        LostEquipmentCustomerFragment f = new LostEquipmentCustomerFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Sends request 444 with the current filter object, shopId and the logged-in user's id; the
     * reply reaches handleResponseData, and handleResponse closes the loading indicator.
     */
    private void requestCustomerList() {
        activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", response);
        bundle.putString("shopId", shopId);
        bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getUserId()));
        bundle.putBoolean("order", true);
        bundle.putBoolean("isAll", true);
        bundle.putBoolean("isRequestFirst", isRequestFirst);
        bundle.putBoolean("isStaffOwnerId", false);
        sendRequest(bundle, 444, ScreenNavigator.getInstance());
    }

    /**
     * Sends request 405 for the 1-based page whichPage; isBack travels as "getTotalPage" (1 from
     * filter changes, 0 from paging). response must already be loaded, because its staffIds are
     * read.
     */
    private void loadCustomerPage(int whichPage, int isBack) {
        activity.showLoading();
        ThreadState state = new ThreadState();
        Bundle bundle = new Bundle();
        bundle.putInt("page", whichPage);
        bundle.putString("shopId", shopId);
        bundle.putString("staffId", staffId);
        bundle.putString("userId", GlobalInfo.getInstance().getProfile().getUserInfo().getUserId()+"");
        bundle.putString("lstStaffId", response.staffIds+"");

        // An out-of-range linePosition falls back first to the line spinner's selection and then
        // to 0, so the array read below stays within bounds.
        if (linePosition < 0 || linePosition >= AppConstants.getWeekdayNamesWithAll().length) {
            linePosition = lineSpinner.getSelectedItemPosition();
        }

        if (linePosition < 0 || linePosition >= AppConstants.getWeekdayNamesWithAll().length) {
            linePosition = 0;
        }

        // The weekday label at linePosition is turned into the request's line value by
        // DateUtils.getLineParam; the name search goes in "cusName" while "cusCode" stays empty.
        bundle.putString("line", DateUtils.getLineParam(AppConstants.getWeekdayNamesWithAll()[linePosition]));
        bundle.putString("getWrongPlan", 0+"");
        bundle.putInt("getTotalPage", isBack);
        bundle.putString("cusCode", "");
        bundle.putString("cusName", searchText);

        state.data = bundle;
        state.requestCode = 405;
        state.listener = this;
        ScreenNavigator.getInstance().dispatch(state);
    }


    @Override
    public void handleResponse(ResponseEvent response) {
        // dismiss progress dialog
        activity.dismissAllDialogs();
        // Dialogs are closed before the base handling, so the loading indicator goes away
        // whichever request the reply answers.
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getState().requestCode) {
            case 444:
                // The reply replaces the previous filter lists, and with them the mapping from
                // spinner index to shop and staff.
                this.response = (ReportFilterLists) response.getData();
                if (this.response != null) {
                    bindSpinners();
                } else {

                    // A null response clears listData when it exists.
                    if (listData != null) {
                        listData.setLevel(0);
                        listData.getItems().clear();
                    }
                    refreshTable();
                }
                break;
            case 405:

                // After any filter change, cached rows and page are discarded so the reply below
                // is taken whole, level included.
                if (filterChanged) {
                    filterChanged = false;
                    listData = null;
                    pageIndex = -1;
                }

                ReportSelection temptData = (ReportSelection) response.getData();

                // When data is already cached, only the items and value are replaced, so the level
                // and the page the user is on survive paging requests.
                if (listData == null) {
                    listData = temptData;
                } else {
                    listData.setItems(temptData.getItems());
                    listData.setValue(temptData.getValue());
                }

                // After a reset broadcast, the page is dropped and the level comes from the new
                // data, so refreshTable restarts the paging at page 1.
                if (resetRequested) {
                    resetRequested = false;
                    pageIndex = -1;
                    listData.setLevel(temptData.getLevel());
                }
                // If the reply held no data and nothing was cached, listData is still null and the
                // table is left as it was.
                if (listData != null) {
                    refreshTable();
                }
                activity.dismissAllDialogs();
                break;

            default:
                super.handleResponseData(response);
                break;
        }
    }

    /**
     * Handles broadcast actions received by the screen
     */
    @Override
    protected void onBroadcastReceived(int actionCode, Bundle bun) {
        switch (actionCode) {
            case 5:
                // Acts only while the position is still unknown; once both coordinates are
                // positive, later broadcasts of this action are ignored.
                if (latitude > 0 && longitude > 0) {
                    // position already known
                } else {
                    activity.dismissAllDialogs();
                    double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                    double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                    // The alert and early return happen only when both coordinates are negative.
                    if (lat < 0 && lng < 0) {
                        activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                        return;
                    }
                    latitude = lat;
                    longitude = lng;

                    // The list is loaded only once the filter lists exist, since loadCustomerPage
                    // reads response.
                    if (response != null) {
                        loadCustomerPage(FIRST_PAGE, 1);
                    }
                }
                break;
            case 169:
                // Only a visible screen resets. resetRequested is set before the reload so that
                // handling its reply also resets the level and page.
                if (isVisible()) {
                    activity.showLoading();
                    resetRequested = true;
                    resetFilters();
                    loadCustomerPage(FIRST_PAGE, 1);
                }
                break;
            default:
                super.onBroadcastReceived(actionCode, bun);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // search
        if (viewId == R.id.btSearch) {
            // filterChanged makes the reply replace the cached list. The ids are read from
            // response at the spinners' current indexes, so the filter lists must already be
            // loaded.
            filterChanged = true;
            searchText = searchEdit.getText().toString().trim();
            linePosition = lineSpinner.getSelectedItemPosition();
            staffId = String.valueOf(response.staffs.get(staffSpinner.getSelectedItemPosition()).id);
            shopId = String.valueOf(response.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
            DialogUtils.hideKeyboard(activity);
            loadCustomerPage(FIRST_PAGE, 1);
        }

    }

    @Override
    public void onItemAction(int code, View view, Object data) {
        switch (code) {
            case 1:
                // Navigates with request code 34 through SaleActionHandler, then broadcasts action
                // 177 with INDEX 0.
                ThreadState state = new ThreadState();
                state.listener = this;
                state.data = new Bundle();
                state.requestCode = 34;
                SaleActionHandler.getInstance().navigate(state);
                Bundle bun = new Bundle();
                int indexVisitTab = 0;
                bun.putInt("INDEX", indexVisitTab);
                sendBroadcastAction(177, bun);
                break;

            // filter
            case 2:
                // Clearing the data and page makes the reply to this reload rebuild the table from
                // page 1.
                listData = null;
                pageIndex = -1;
                loadCustomerPage(FIRST_PAGE, 1);
                break;
            default:
                break;
        }
    }


    @Override
    public void onRowAction(int rowActionCode, View row, Object data) {
        switch (rowActionCode) {
            case 406: {
                // check distance
                CustomerListItem item = (CustomerListItem) data;
                // The dialog appears only when the visit check fails and the item has no reason;
                // in every other case the detail screen opens.
                if (!canVisit(item) && StringUtils.isEmpty(item.reason)) {
                    String msg = StringUtils.getString(R.string.ERROR_DISTANCE_REPORT_LOST_EQUIPMENT_1) + " " + item.customer.customerCode + " - "
                        + item.customer.customerName + StringUtils.getString(R.string.ERROR_DISTANCE_REPORT_LOST_EQUIPMENT_2);
                    DialogUtils.showConfirmDialog(this, activity, msg, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                        2, item, false);
                } else {
                    openCustomerDetail(item);
                }
            }
            break;

            case 38: {
                CustomerListItem item = (CustomerListItem) data;
                // The current page is saved and keepPage set, so that refreshTable restores this
                // page when the list is next drawn.
                pageIndex = table.getPagingControl().getCurrentPage();
                keepPage = true;
                openVisitDialog(item.customer.getCustomerIdAsString());
                break;
            }


            default:
                break;
        }
    }

    @Override
    public void onRowClick(View view, Object data) {
        // Only clicks reported by the table itself are treated as paging; the page its paging
        // control now shows is loaded with getTotalPage 0.
        if (view == table) {
            pageIndex = table.getPagingControl().getCurrentPage();
            loadCustomerPage(pageIndex, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a GlobalBaseActivity, since this cast would fail otherwise.
        this.activity = (GlobalBaseActivity) activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_customer_list_report_lost_equipment_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        dayNames = new String[]{StringUtils.getString(R.string.TEXT_MONDAY), StringUtils.getString(R.string.TEXT_TUESDAY),
            StringUtils.getString(R.string.TEXT_WEDNESDAY),
            StringUtils.getString(R.string.TEXT_THURSDAY), StringUtils.getString(R.string.TEXT_FRIDAY), StringUtils.getString(R.string.TEXT_SATURDAY),
            StringUtils.getString(R.string.TEXT_SUNDAY), StringUtils.getString(R.string.TEXT_ALL)};

        hideHeader();
        // Load config
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CUSTOMER_LIST_DEVICE_REPORT_LOST);

        // The position is copied from the profile once here; the locating timer below is started
        // only if either value is not positive.
        latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();


        // Display "Tìm kiếm"
        ViewAccessController.getInstance().setupGoneView(view, R.id.llSearch, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH);
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSKHACHHANG);
        shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spShop, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvShop, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
        staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spNVBH, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvNVBH, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
        ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvTuyen, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_LINE);
        ViewAccessController.getInstance().setupView(view, R.id.tvMKH, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);
        searchEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(view, R.id.edCustomer,
                AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);
        searchButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btSearch, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_NAME);
        ViewAccessController.getInstance().bindClickListener(searchButton, this);
        lineSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spTuyen,
                AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER_LIST_SEARCH_LINE);
        ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);

        // The table is looked up in the inflated layout; bindTable receives a template row of the
        // same kind that refreshTable adds.
        table = (DMSTableView) v.findViewById(R.id.tbCusList);
        table.setListener(this);
        bindTable(table, new LostEquipmentCustomerRow(activity, this));
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, dayNames);
        lineSpinner.setAdapter(adapter);
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_LIST_REPORT_LOST));

        // On first entry, the line spinner starts at today's index unless a cached page exists,
        // and shopId comes from the user's profile before request 444 is sent.
        if (!returning) {
            lineSpinner.setAdapter(adapter);
            if (listData == null || pageIndex == -1) {
                lineSpinner.setSelection(DateUtils.getCurrentDayIndex());
                linePosition = lineSpinner.getSelectedItemPosition();
            } else {
                lineSpinner.setSelection(linePosition);
                refreshTable();
            }
            activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_LIST_REPORT_LOST));
            if (!(latitude > 0) || !(longitude > 0)) {
                activity.startLocatingTimer();
            }
            shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()+"";
            requestCustomerList();
        } else {
            // On return from a detail or visit screen, the flag is cleared and the spinners and
            // table are rebuilt from cached response and listData without any request; response
            // must therefore be set.
            returning = false;
            //bind Shop Spinner;
            bindShopSpinner();
            //bind Personal Spinner;
            bindStaffSpinner();
            refreshTable();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        if (spinner == shopSpinner) {
            // Acts only after the filter lists are loaded and only on a new index. A new shop
            // clears the search, page and staff choice and fetches the filter lists for that shop.
            if (response != null && shopPosition != shopSpinner.getSelectedItemPosition()) {
                filterChanged = true;
                shopPosition = shopSpinner.getSelectedItemPosition();

                searchEdit.setText("");
                searchText = searchEdit.getText().toString().trim();

                if (!isRequestFirst || response == null) {
                    // Once isRequestFirst is false, the line moves one past the current day index;
                    // for example, a day index of 2 gives linePosition 3.
                    linePosition = DateUtils.getCurrentDayIndex() + 1;
                }
                pageIndex = -1;
                staffPosition = -1;
                shopId = response.shops.get(shopSpinner.getSelectedItemPosition()).shopId + "";
                requestCustomerList();
            }
        } else if (spinner == staffSpinner) {
            // A new staff entry reloads page 1. Setting isRequestFirst makes the next filter reply
            // rebuild the shop spinner too.
            if (response != null && staffPosition != staffSpinner.getSelectedItemPosition() && !response.staffs.isEmpty()) {
                filterChanged = true;
                searchEdit.setText("");
                searchText = searchEdit.getText().toString().trim();
                lineSpinner.setSelection(linePosition);
                staffPosition = staffSpinner.getSelectedItemPosition();
                pageIndex = -1;
                staffId = response.staffs.get(staffSpinner.getSelectedItemPosition()).id + "";
                isRequestFirst = true;
                loadCustomerPage(FIRST_PAGE, 1);
            }
        } else if (spinner == lineSpinner && linePosition != lineSpinner.getSelectedItemPosition()){
            linePosition = lineSpinner.getSelectedItemPosition();

            searchEdit.setText("");
            searchText = searchEdit.getText().toString().trim();
            filterChanged = true;

            loadCustomerPage(FIRST_PAGE, 1);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
    }

    @Override
    public void onPause() {
        // Makes the next refreshTable restore the saved page through updatePaging.
        keepPage = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
    }

    /**
     * Opens the visit screen of the given customer
     */
    public void openVisitDialog(String customerId) {
        // Sets returning so onCreateView rebinds cached data on return, then navigates with
        // request code 38 and the customer id under "cusID".
        returning = true;
        ThreadState state = new ThreadState();
        state.listener = this;
        Bundle dat = new Bundle();
        dat.putString("cusID", customerId);
        state.data = dat;
        state.requestCode = 38;
        ActionNavigator.getInstance().navigate(state);

    }

}
