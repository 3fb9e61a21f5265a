/*
 * Shows a paged report of customers, filtered by shop, sales staff and week day, along with the
 * visits to a customer picked from it. onCreateView loads the access config, binds the views and
 * sends request 444 for shops and staff. That answer fills the spinners, and their selection
 * events in onItemSelected send request 117 for a page of customers; tapping a customer row sends
 * request 126 for that customer's visits. All three answers come back through handleResponseData,
 * which fills the matching spinner or table. The fields routePosition, staffPosition,
 * shopPosition, currentPage, isFirstRequest and resetVisitOnLoad carry filter and paging state
 * between these calls, and broadcast 169 resets them and starts over; getDayWeight is a static
 * helper summing cached per-day weights read from the database.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.CustomerList;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListResponse;
import com.jalrolix.dmscore.db.dao.DayWeightParser;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for its three spinners, its table rows and paging, and the menu bar, so every
 * user action enters through one of the interface methods below.
 */
public class CustomerNotPsdsFragment extends BaseFragment
        implements AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener, RowListener {

    /**
     * Menu action codes handled in onItemAction. Codes 5 and 14 are not handled there.
     */
    private static final int ACTION_CODE_1 = 1;
    private static final int ACTION_CODE_2 = 2;
    private static final int ACTION_CODE_3 = 3;
    private static final int ACTION_CODE_4 = 4;
    /**
     * ACTION_CODE_6 is handled by onRowAction as the tap on a customer row, not by the menu switch
     * in onItemAction.
     */
    private static final int ACTION_CODE_6 = 6;
    private static final int ACTION_CODE_7 = 7;
    private static final int ACTION_CODE_8 = 8;
    private static final int ACTION_CODE_9 = 9;
    private static final int ACTION_CODE_10 = 10;
    private static final int ACTION_CODE_11 = 11;
    private static final int ACTION_CODE_12 = 12;
    private static final int ACTION_CODE_13 = 13;

    private static final int ACTION_CODE_15 = 15;
    private static final int ACTION_CODE_16 = 16;
    private static final int ACTION_CODE_17 = 17;

    private DMSTableView customerTable;
    private DMSTableView visitTable;
    private TextView visitCountLabel;
    private TextView emptyMessageView;
    private Spinner routeSpinner;
    private Spinner staffSpinner;
    private Spinner shopSpinner;
    /**
     * Last answer to request 126; it stays null until a customer with visits is picked, and
     * fillVisitTable checks for that.
     */
    private CustomerListResponse visitData;
    /**
     * The current customer page: totalCount drives the paging and visits holds the rows shown;
     * handleResponseData replaces it whole or swaps only its rows.
     */
    private CustomerList customerList = new CustomerList();
    /**
     * Shops and staff from the last 444 answer; the same object is also sent back with that
     * request under the key data.
     */
    ReportFilterLists shopStaffData = new ReportFilterLists();
    /**
     * Spinner labels, one per staffList entry, in the same order once fillStaffSpinner has
     * inserted the all entry.
     */
    private String[] staffNames;
    /**
     * Staff filter for request 117; null means all staff.
     */
    private String staffId;
    /**
     * Route spinner labels: index 0 is the all entry, which toDayCode maps to an empty code, and
     * indexes 1 to 7 run Monday to Sunday, unlike dayWeights where index 0 is Sunday.
     */
    private String[] dayNames = new String[]{
            StringUtils.getString(R.string.TEXT_ALL),
            StringUtils.getString(R.string.TEXT_MONDAY),
            StringUtils.getString(R.string.TEXT_TUESDAY),
            StringUtils.getString(R.string.TEXT_WEDNESDAY),
            StringUtils.getString(R.string.TEXT_THURSDAY),
            StringUtils.getString(R.string.TEXT_FRIDAY),
            StringUtils.getString(R.string.TEXT_SATURDAY),
            StringUtils.getString(R.string.TEXT_SUNDAY)
    };
    /**
     * Spinner positions last acted upon; -1 means nothing is chosen yet, so the next real position
     * counts as a change in onItemSelected.
     */
    private int routePosition = 0;
    private int staffPosition = -1;
    private int shopPosition = -1;
    /**
     * While true, the 444 answer rebuilds the shop spinner as well as the staff spinner; once a
     * shop is chosen by the user, only the staff spinner is rebuilt.
     */
    private boolean isFirstRequest = true;
    /**
     * Index of the highlighted customer row on the current page, or -1 for none.
     */
    private int selectedCustomerIndex = -1;
    /**
     * When true, the next 117 answer replaces customerList whole and rebuilds the paging; when
     * false, only the rows of the page are swapped.
     */
    private boolean resetVisitOnLoad = true;
    /**
     * Page shown in the customer table, or -1, which makes refreshCustomerTable rebuild the table
     * header and its paging.
     */
    private int currentPage = -1;
    private String shopId = "";
    StringSpinnerAdapter shopAdapter;
    StringSpinnerAdapter staffAdapter;
    /**
     * Staff of type 1044 from the last 444 answer, plus the all entry at index 0 once
     * fillStaffSpinner runs; its ids also fill lstStaffId.
     */
    ArrayList<ReportFilterLists.DashboardItem> staffList = new ArrayList<ReportFilterLists.DashboardItem>();
    /**
     * Per-weekday weights with index 0 as Sunday, read from the database on the first getDayWeight
     * call and kept in this static field afterwards.
     */
    private static volatile int[] dayWeights;

    /**
     * Attaches the given bundle as the fragment arguments.
     */
    public static CustomerNotPsdsFragment newInstance(Bundle bundle) {
        CustomerNotPsdsFragment fragment = new CustomerNotPsdsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks for shops and staff under request code 444, which handleResponseData answers; the
     * progress indicator is shown only if it is not already up.
     */
    private void requestShopData() {
        if (!activity.isProgressShowing()) {
            activity.showProgress();
        }
        Bundle b = new Bundle();
        // The previous filter data and isFirstRequest are sent along with the current shopId and
        // the user's own staff id.
        b.putSerializable("data", shopStaffData);
        b.putString("shopId", shopId);
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        b.putBoolean("order", true);
        b.putBoolean("isAll", true);
        b.putBoolean("isRequestFirst", isFirstRequest);
        b.putBoolean("isStaffOwnerId", false);
        sendRequest(b, 444, ScreenNavigator.getInstance());
    }

    /**
     * Asks for one page of customers under request code 117, using the current shop, weekday and
     * staff filters.
     */
    private void requestCustomers(int pageIndex) {
        if (!activity.isProgressShowing()) {
            activity.showProgress();
        }
        Bundle b = new Bundle();
        b.putString("shopId", shopId);
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        // routePosition can be -1 after a reset, and it must be within the array bounds before it
        // is used as an index.
        if (dayNames != null && routePosition >= 0 && routePosition < dayNames.length) {
            // For routePosition 1 the label is TEXT_MONDAY, which toDayCode turns into the
            // TEXT_MONDAY_ string; position 0 gives an empty code.
            b.putString("line", toDayCode(dayNames[routePosition]));
        } else {
            b.putString("line", "");

        }
        // staffId is null when all staff is chosen; lstStaffId still lists every staff id in
        // staffList either way.
        b.putString("staffId", staffId);
        b.putInt("page", pageIndex);
        b.putString("lstStaffId", "" + joinStaffIds(staffList));
        sendRequest(b, 117, ScreenNavigator.getInstance());
    }

    private String toDayCode(String dayName) {
        // chuyen day tu locale sang code
        String dayCode = "";
        // Compares against the same localized strings that fill dayNames, so each spinner label
        // maps to its code resource; a label matching none yields an empty code, as TEXT_ALL does.
        if (dayName.equals(StringUtils.getString(R.string.TEXT_MONDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_MONDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_TUESDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_TUESDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_WEDNESDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_THURSDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_THUSDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_FRIDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_FRIDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_SATURDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_SATURDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_SUNDAY)))
            dayCode = StringUtils.getString(R.string.TEXT_SUNDAY_);
        else if (dayName.equals(StringUtils.getString(R.string.TEXT_ALL)))
            dayCode = "";
        return dayCode;
    }

    /**
     * Builds one label per shop in the order of shopStaffData.shops, so a spinner position maps
     * straight back to its shop entry.
     */
    private void fillShopSpinner() {
        if (shopStaffData.shops != null && shopStaffData.shops.size() > 0) {
            String[] shops = new String[shopStaffData.shops.size()];
            int i = 0;
            for (ShopTable shop : shopStaffData.shops) {
                if (!StringUtils.isEmpty(shop.shopCode) && !StringUtils.isEmpty(shop.shopName)) {
                    // A code and a name give code - name; a missing part is left out together with
                    // its separator, and with both missing the label is empty.
                    shops[i++] = shop.shopCode + " - " + shop.shopName;
                } else if (StringUtils.isEmpty(shop.shopCode) && !StringUtils.isEmpty(shop.shopName)) {
                    shops[i++] = shop.shopName;
                } else if (!StringUtils.isEmpty(shop.shopCode) && StringUtils.isEmpty(shop.shopName)) {
                    shops[i++] = shop.shopCode;
                } else {
                    shops[i++] = "";
                }
            }
            shopAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, shops);
            shopSpinner.setAdapter(shopAdapter);
            // shopPosition is -1 after a reset, and shopId is taken from the list only when the
            // spinner ends up with a real selection; otherwise the shopId already set is kept.
            shopSpinner.setSelection(shopPosition);
            if (shopSpinner.getSelectedItemPosition() != -1) {
                shopId = String.valueOf(shopStaffData.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
            }
        } else {
            // With no shops, the spinner is emptied and the customer table is cleared down to its
            // empty text.
            shopAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, new String[0]);
            shopSpinner.setAdapter(shopAdapter);
            customerList.totalCount = 0;
            customerList.visits.clear();
            refreshCustomerTable();
        }
    }

    /**
     * Rebuilds the staff spinner from the type 1044 entries of the last answer, with an all entry
     * placed in front.
     */
    private void fillStaffSpinner() {
        if (shopStaffData.staffs != null && shopStaffData.staffs.size() > 0) {
            /*
             * Xử lý Spinner NVBH
             */
            staffList.clear();
            staffList = filterStaffEntries(shopStaffData.staffs);
            // The array is sized before the all entry is inserted: for 3 filtered staff it holds 4
            // labels, which matches staffList after the insert, and since every entry is type
            // 1044, each slot is filled.
            staffNames = new String[staffList.size() + 1];
            int i = 0;
            // The all entry carries id -1 and the TEXT_ALL name; joinStaffIds uses that name to
            // leave it out of lstStaffId.
            ReportFilterLists.DashboardItem item = new ReportFilterLists().newItem();
            item.setData(-1L, StringUtils.getString(R.string.TEXT_ALL), "");
            item.type = 1044;
            staffList.add(0, item);

            for (ReportFilterLists.DashboardItem staff : staffList) {
                if (staff.type == 1044) {
                    if (!StringUtils.isEmpty(staff.code) && !StringUtils.isEmpty(staff.name)) {
                        staffNames[i++] = staff.code + " - " + staff.name;
                    } else if (StringUtils.isEmpty(staff.code) && !StringUtils.isEmpty(staff.name)) {
                        staffNames[i++] = staff.name;
                    } else if (!StringUtils.isEmpty(staff.code) && StringUtils.isEmpty(staff.name)) {
                        staffNames[i++] = staff.code;
                    } else {
                        staffNames[i++] = "";
                    }
                }
            }
            staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, staffNames);
            staffSpinner.setAdapter(staffAdapter);
            staffSpinner.setSelection(staffPosition);
            // Reading the position back keeps staffPosition equal to what the spinner shows, so
            // onItemSelected reacts only to a later change.
            staffPosition = staffSpinner.getSelectedItemPosition();
            staffId = null;
            if (staffSpinner.getSelectedItemPosition() > 0) {
                // Position 0 is "all", which leaves staffId null; other positions match staffList.
                staffId = String.valueOf(staffList.get(staffSpinner.getSelectedItemPosition()).id);
            }
        } else {
            staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, new String[0]);
            staffSpinner.setAdapter(staffAdapter);
            customerList.totalCount = 0;
            customerList.visits.clear();
            refreshCustomerTable();
        }

    }

    /**
     * Must run after loadConfigFor in onCreateView, because setupGoneView looks each view up under
     * an action code of the loaded config.
     */
    private void bindViews(View view) {
        ViewAccessController access = ViewAccessController.getInstance();
        staffSpinner = (Spinner) access
                .setupGoneView(view, R.id.spNVBH,
                        AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHNV);
        // bindSpinnerSelection links each spinner to this fragment, whose onItemSelected handles
        // all three.
        access.bindSpinnerSelection(staffSpinner, this);

        routeSpinner = (Spinner) access
                .setupGoneView(view, R.id.spTuyen,
                        AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHTUYEN);
        access.bindSpinnerSelection(routeSpinner, this);

        access.setupGoneView(view, R.id.tvNVBH, AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHNV);


        access.setupGoneView(view, R.id.tvTuyen, AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHTUYEN);

        shopSpinner = (Spinner) access
                .setupGoneView(view, R.id.spShop, AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHSHOP);
        access.bindSpinnerSelection(shopSpinner, this);

        access.setupGoneView(view, R.id.tvShop, AccessCodes.ActionCode.GSNPP_CHUAPSDS_DANHSACHSHOP);
        // The route spinner gets its fixed day list here but is then hidden together with its
        // label, so its selection changes only from code.
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, dayNames);
        // bind route spinner
        routeSpinner.setAdapter(adapter);
        routeSpinner.setSelection(routePosition);

        routeSpinner.setVisibility(View.GONE);
        view.findViewById(R.id.tvTuyen).setVisibility(View.GONE);

        // number of visit
        visitCountLabel = (TextView) view.findViewById(R.id.tvCacLanGheTham);
        // message
        emptyMessageView = (TextView) view.findViewById(R.id.tvMessageCacLanGheTham);
        emptyMessageView.setVisibility(View.GONE);
        // customer list table
        customerTable = (DMSTableView) view.findViewById(R.id.tbCustomer);
        customerTable.setListener(this);
        // visit list table
        visitTable = (DMSTableView) view.findViewById(R.id.tbCacLanGheTham);
        // The visit table is bound to a VisitRowView header and stays hidden until a customer row
        // is picked.
        bindTable(visitTable, new VisitRowView(activity));
        visitTable.setListener(this);
        visitTable.setVisibility(View.GONE);
    }

    /**
     * Redraws the customer table from customerList and hides the visit section, since an earlier
     * pick no longer matches the rows shown.
     */
    private void refreshCustomerTable() {
        activity.hideProgress();
        // With a known page, only the rows change, the selection is cleared and the paging is
        // kept; currentPage -1 rebuilds the header and the paging from totalCount, starting on
        // page 1.
        if (currentPage != -1) {
            customerTable.clearRows();
            selectedCustomerIndex = -1;
            currentPage = customerTable.getPagingControl().getCurrentPage();
        } else {
            customerTable.clearAll();
            // bind new CustomerNotPsdsRow
            bindTable(customerTable, new CustomerNotPsdsRow(activity, 0, 2));

            customerTable.updatePaging(customerList.totalCount, 1);
            currentPage = customerTable.getPagingControl().getCurrentPage();
        }

        emptyMessageView.setVisibility(View.GONE);
        visitTable.setVisibility(View.GONE);
        visitCountLabel.setVisibility(View.GONE);

        // Row numbers continue across pages at 10 rows per page: page 3 starts at (3 - 1) * 10 + 1
        // = 21.
        int index = (customerTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (customerList.visits.size() > 0) {

            int sz = customerList.visits.size();
            CustomerNotPsdsRow row;
            for (int i = 0; i < sz; i++) {
                row = new CustomerNotPsdsRow(activity, 6, 2);
                row.setClickable(true);

                // The tag is the row's index on this page; onRowAction reads it back as
                // selectedCustomerIndex.
                row.setTag(i);
                if (selectedCustomerIndex == i) {
                    row.bindCustomer(index, customerList.visits.get(i), true);
                } else {
                    row.bindCustomer(index, customerList.visits.get(i), false);
                }

                row.setListener(this);
                ++index;
                customerTable.addRow(row);
            }
        } else {
            customerTable.showEmptyText(StringUtils
                    .getString(R.string.TEXT_LABLE_TBHV_CAN_NOT_FIND_CUSTOMER));
        }
        // A negative totalPages means the paging control was never set up, so it is set up here
        // from the current total.
        if (customerTable.getPagingControl().totalPages < 0) {
            customerTable.updatePaging(customerList.totalCount, 1);
        }
    }

    /**
     * Shows the visits from the last 126 answer, numbering them 1, 2, 3 through their index field;
     * when visitData is null, the table is shown empty.
     */
    private void fillVisitTable() {
        visitCountLabel.setVisibility(View.VISIBLE);
        emptyMessageView.setVisibility(View.GONE);
        visitTable.setVisibility(View.VISIBLE);
        visitTable.clearRows();
        if (visitData != null) {
            int size = visitData.customers.size();
            for (int i = 0; i < size; i++) {
                CustomerListResponse.CustomerItem visit = visitData.customers
                        .get(i);
                visit.index = "" + (i + 1);
                VisitRowView row = new VisitRowView(activity);
                row.bindVisit(visit);
                visitTable.addRow(row);
            }
        }
    }

    /**
     * Hides the progress indicator after the base class has handled any response.
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        super.handleResponse(event);
        activity.hideProgress();
    }

    /**
     * Rebuilds the shop spinner only while isFirstRequest holds, so a shop the user chose keeps
     * its list; the staff spinner is rebuilt for every answer.
     */
    private void onShopStaffLoaded() {

        if (isFirstRequest) {
            fillShopSpinner();

        }
        fillStaffSpinner();
        // After a reset routePosition is -1, so when this selection of 0 reaches onItemSelected,
        // the route branch sees a change and requests page 1.
        routeSpinner.setSelection(0);
    }


    @Override
    public void handleResponseData(ResponseEvent event) {
        // Dispatches on the request code the answer was sent with: 117 for customers, 126 for
        // visits, 444 for shops and staff; other codes go to the base class.
        ThreadState threadState = event.getState();
        int action = threadState.requestCode;
        switch (action) {
            case 117:
                activity.hideProgress();
                CustomerList data = (CustomerList) event.getData();
                if (resetVisitOnLoad) {
                    // A fresh load takes the whole list, including totalCount, and currentPage -1
                    // makes refreshCustomerTable rebuild the paging.
                    customerList = data;
                    resetVisitOnLoad = false;
                    currentPage = -1;
                } else {
                    // keep the paging info, replace the rows of the current page
                    customerList.visits = data.visits;
                }
                refreshCustomerTable();
                // Logs the wait time of the customer request under this report's screen code.
                logWaitTimeEvent(ScreenCode.GSNPP_BAOCAOKHCHUAPSDS, threadState);
                break;

            case 126:
                activity.hideProgress();
                visitData = (CustomerListResponse) event.getData();
                fillVisitTable();
                break;
            case 444:
                // The answer replaces shopStaffData, which later shop spinner selections index
                // into.
                shopStaffData = (ReportFilterLists) event.getData();
                onShopStaffLoaded();
                break;
            default:
                activity.hideProgress();
                super.handleResponseData(event);
                break;
        }
    }

    /**
     * Broadcast 169 resets every filter, page and selection to its starting value and reloads from
     * the user's own shop, but only while the fragment is visible; other actions go to the base
     * class.
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle info) {
        switch (action) {
            case 169: {
                if (this.isVisible()) {
                    activity.showProgress();
                    resetVisitOnLoad = true;
                    currentPage = -1;
                    // Setting isFirstRequest to true makes the coming 444 answer rebuild the shop
                    // spinner as well.
                    isFirstRequest = true;
                    shopPosition = -1;
                    routePosition = -1;
                    staffPosition = -1;
                    shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
                    selectedCustomerIndex = -1;
                    requestShopData();
                }
                break;
            }
            default:
                super.onBroadcastReceived(action, info);
                break;
        }
    }

    /**
     * Only clicks from menu bar items switch screens; each handled code opens a screen code
     * through ScreenNavigator or TbhvActionHandler, and any other code does nothing.
     */
    @Override
    public void onItemAction(int action, View view, Object modelData) {
        if (view instanceof MenuBarItem) {
            switch (action) {
                case ACTION_CODE_1:
                    switchFragment(null,
                            120,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_CODE_2:
                    switchFragment(null,
                            111,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_CODE_3:
                    switchFragment(null,
                            123,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_CODE_4:
                    switchFragment(null,
                            119,
                            ScreenNavigator.getInstance());
                    break;

                // Codes 7 and 11 open the same screen, as do 8 and 12, although 8 passes an empty
                // bundle where 12 passes null.
                case ACTION_CODE_7:
                    switchFragment(null,
                            194,
                            TbhvActionHandler.getInstance());
                    break;

                case ACTION_CODE_8:
                    switchFragment(new Bundle(),
                            210,
                            TbhvActionHandler.getInstance());
                    break;

                case ACTION_CODE_9:
                    switchFragment(null, 317,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_CODE_10:
                    switchFragment(null, 458,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_CODE_11:
                    switchFragment(null,
                            194,
                            TbhvActionHandler.getInstance());
                    break;

                case ACTION_CODE_12:
                    switchFragment(null,
                            210,
                            TbhvActionHandler.getInstance());
                    break;
                case ACTION_CODE_13:
                    switchFragment(null,
                            193,
                            TbhvActionHandler.getInstance());
                    break;
                case ACTION_CODE_15:
                    switchFragment(null,
                            223,
                            TbhvActionHandler.getInstance());
                    break;
                case ACTION_CODE_16:
                    switchFragment(null,
                            323,
                            TbhvActionHandler.getInstance());
                    break;
                case ACTION_CODE_17:
                    switchFragment(null,
                            459,
                            TbhvActionHandler.getInstance());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles a tap on a customer row: it titles the visit section with the customer's code and
     * name, highlights the row, and then either asks for the visits or shows the empty message.
     */
    @Override
    public void onRowAction(int actionTag, View view, Object modelData) {
        switch (actionTag) {
            case ACTION_CODE_6:
                visitCountLabel.setVisibility(View.VISIBLE);
                visitCountLabel.setText(StringUtils
                        .getString(R.string.TEXT_OF_VISITS)
                        + ((CustomerList.VisitItem) modelData).customerCode
                        + " - "
                        + ((CustomerList.VisitItem) modelData).customerName
                        + ")");
                /* remember the index of the selected row */
                selectedCustomerIndex = (Integer) view.getTag();
                // Recolors the rows already in the table from the new index instead of redrawing
                // the table.
                updateRowColors();

                final CustomerList.VisitItem item = (CustomerList.VisitItem) modelData;
                // Request 126 is sent only for customers with at least one visit; with none, the
                // visit table stays hidden and the empty message is shown.
                if (item.visitCount > 0) {
                    requestVisitDetail((CustomerList.VisitItem) modelData);
                } else {
                    visitCountLabel.setVisibility(View.VISIBLE);
                    visitTable.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Only events whose view is the customer table itself are handled: the page its paging control
     * now shows is fetched with the same filters, and the row pick is cleared.
     */
    @Override
    public void onRowClick(View view, Object data) {
        if (view == customerTable) {
            // Setting isFirstRequest to false keeps a later 444 answer from rebuilding the shop
            // spinner.
            isFirstRequest = false;
            selectedCustomerIndex = -1;
            currentPage = customerTable.getPagingControl().getCurrentPage();
            requestCustomers(currentPage);
        }
    }

    /**
     * The row at selectedCustomerIndex gets the selected look; rows with customerStatus 2 use the
     * red pair of colors instead of the focus background and white.
     */
    private void updateRowColors() {

        List rows = customerTable.getRows();
        CustomerNotPsdsRow row;
        for (int i = 0, n = rows.size(); i < n; i++) {
            row = (CustomerNotPsdsRow) rows.get(i);
            if (selectedCustomerIndex == i) {
                if (row.customerStatus == 2) {
                    row.setRowBackground(R.color.DARK_RED);
                } else {
                    row.setRowBackground(R.drawable.bg_item_focus);
                }
            } else {
                if (row.customerStatus == 2) {
                    row.setRowBackground(R.color.RED);
                } else {
                    row.setRowBackground(R.color.WHITE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Staff type 2 loads the GSNPP access config and any other type loads the TBHV one; the config
     * has to be loaded before bindViews reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_customer_not_psds_in_month, container, false);
        // The base class receives the inflated layout as its container and returns the view that
        // is bound below.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        if (GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getStaffType() == 2) {
            ViewAccessController.getInstance()
                    .loadConfigFor(
                            AccessCodes.ScreenCode.GSNPP_BAOCAOCHUAPSDS);
        } else {
            ViewAccessController.getInstance()
                    .loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS);

        }
        hideHeader();
        activity.setTitle(StringUtils
                .getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH));
        bindViews(view);
        // The first load uses the user's own shop; once the shop spinner is filled, it may replace
        // shopId.
        shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        requestShopData();

        return view;
    }

    /**
     * Every selection event sets resetVisitOnLoad, so the next customer answer starts the paging
     * afresh; each branch acts only when the position differs from the one stored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

            resetVisitOnLoad = true;
            if (parent == shopSpinner) {
                if (shopPosition != shopSpinner.getSelectedItemPosition()) {
                    routePosition = -1;
                    currentPage = -1;
                    staffPosition = -1;

                    // A new shop clears the staff and route choices and reloads shops and staff
                    // for it; with isFirstRequest false, the answer rebuilds only the staff
                    // spinner and keeps the chosen shop.
                    staffSpinner.setSelection(-1);
                    routeSpinner.setSelection(-1);
                    shopId = String.valueOf(shopStaffData.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
                    isFirstRequest = false;
                    requestShopData();
                }
            } else if (parent == staffSpinner) {
                if (staffPosition != staffSpinner.getSelectedItemPosition()) {
                    // A staff change keeps the current route, stores the new position and restarts
                    // at page 1.
                    staffId = null;
                    routePosition = routeSpinner.getSelectedItemPosition();
                    routeSpinner.setSelection(routePosition);
                    staffPosition = staffSpinner.getSelectedItemPosition();
                    currentPage = -1;
                    if (staffSpinner.getSelectedItemPosition() > 0) {
                        staffId = String.valueOf(staffList.get(staffSpinner.getSelectedItemPosition()).id);
                    }
                    requestCustomers(1);
                }
            } else if (parent == routeSpinner) {
                // A route change keeps the current staff filter and restarts at page 1.
                if (routeSpinner.getSelectedItemPosition() != routePosition) {
                    routePosition = routeSpinner.getSelectedItemPosition();
                    currentPage = -1;
                    if (staffSpinner.getSelectedItemPosition() > 0) {
                        // This index uses staffList, like the staff branch above.
                        staffId = String.valueOf(staffList.get(staffSpinner.getSelectedItemPosition()).id);
                    }
                    requestCustomers(1);
                }
            }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Asks for one customer's visits under request code 126, using the staff id and customer id of
     * the picked row.
     */
    private void requestVisitDetail(CustomerList.VisitItem item) {
        activity.showProgress();
        Bundle b = new Bundle();
        b.putString("staffId", item.staffId);
        b.putString("cusID", item.customerId);
        sendRequest(b, 126,
                ScreenNavigator.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the menu bar listener, so menu clicks reach onItemAction.
        setMenuBar(this);
    }

    // Sums the weights of the week days named in the given text (index 0 is Sunday).
    public static int getDayWeight(String calDay) {

        // The weights are read on the first call and reused from the static field afterwards.
        if (dayWeights == null) {
            loadDayWeights();
        }

        // Each day name found in calDay adds its weight once: text naming Monday and Friday sums
        // dayWeights[1] and dayWeights[5].
        int weight = 0;
        if (calDay.contains(StringUtils.getString(R.string.TEXT_SUNDAY))) {
            weight += dayWeights[0];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_MONDAY))) {
            weight += dayWeights[1];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_TUESDAY))) {
            weight += dayWeights[2];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {
            weight += dayWeights[3];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_THURSDAY))) {
            weight += dayWeights[4];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_FRIDAY))) {
            weight += dayWeights[5];
        }
        if (calDay.contains(StringUtils.getString(R.string.TEXT_SATURDAY))) {
            weight += dayWeights[6];
        }
        return weight;
    }

    /**
     * Reads the weight array through DayWeightParser from the database that SqlUtils holds.
     */
    private static void loadDayWeights() {
        DayWeightParser parser = new DayWeightParser(SqlUtils.getInstance().getDatabase());
        dayWeights = parser.readDayWeights();
    }

    /**
     * Copies the type 1044 entries, in source order, into a new list and leaves the source list as
     * it is.
     */
    public ArrayList<ReportFilterLists.DashboardItem> filterStaffEntries(ArrayList<ReportFilterLists.DashboardItem> staffsSource) {
        ArrayList<ReportFilterLists.DashboardItem> staffList = new ArrayList<ReportFilterLists.DashboardItem>();

        for (ReportFilterLists.DashboardItem item : staffsSource) {
            if (item.type == 1044) {
                staffList.add(item);
            }
        }
        return staffList;
    }

    /**
     * Joins with commas the ids of the type 1044 entries other than the all entry: ids 5 and 7
     * give 5,7, and with no such entry the result is empty.
     */
    public String joinStaffIds(ArrayList<ReportFilterLists.DashboardItem> staffList) {
        String resultString = "";
        for (ReportFilterLists.DashboardItem item : staffList)
            if (item.type == 1044 && !item.name.equals(StringUtils.getString(R.string.TEXT_ALL)))
                resultString += item.id + ",";
        if (resultString.length() > 0) {
            // Drops the trailing comma that the loop leaves after the last id.
            String subString = resultString.substring(0, resultString.length() - 1);
            return subString;
        }
        return resultString;
    }
}
