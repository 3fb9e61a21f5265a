/*
 * Shows a paged, sortable table of customers filtered by route day, and, when a row is tapped, a
 * second table of that customer's visits. loadCustomers sends request 117 with shop, day code,
 * staff owner, page and sort state; handleResponseData stores the CustomerList in statData and
 * renderCustomers rebuilds the rows. Tapping a row focuses it and either sends request 126 through
 * requestVisits or shows the empty message; the 126 reply fills visitData for renderVisits.
 * currentPage = -1 marks a fresh query, so paging restarts at page 1 after a day change, broadcast
 * 169, or first creation. The static calculateDayWeight sums database-loaded weights for the day
 * codes found in a string.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.DayWeightParser;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerList;
import com.jalrolix.dmscore.model.report.CustomerListResponse;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.report.progress.CustomerNotPsdsRow;
import com.jalrolix.dmscore.report.progress.VisitRowView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CustomerNotPsdsInMonthFragment extends BaseFragment implements OnItemSelectedListener, ItemClickListener, OnClickListener,
        RowListener, SortListener {

    /**
     * Mode handed to CustomerNotPsdsRow; this screen builds its header and body rows with
     * MODE_CUSTOMERS.
     */
    private static final int MODE_CUSTOMERS = 1;
    private static final int MODE_VISITS = 2;
    private static final int MODE_ORDERS = 3;
    private static final int MODE_SALES = 4;

    /**
     * Spinner labels. Position 0 means all days and positions 1 to 7 run Monday to Sunday, so
     * selectedDay is both the spinner position and the index into this array.
     */
    private String[] dayNames = new String[]{
            StringUtils.getString(R.string.TEXT_ALL),
            StringUtils.getString(R.string.TEXT_MONDAY),
            StringUtils.getString(R.string.TEXT_TUESDAY),
            StringUtils.getString(R.string.TEXT_WEDNESDAY),
            StringUtils.getString(R.string.TEXT_THURSDAY),
            StringUtils.getString(R.string.TEXT_FRIDAY),
            StringUtils.getString(R.string.TEXT_SATURDAY),
            StringUtils.getString(R.string.TEXT_SUNDAY)};

    /**
     * Starts at 0, the "all" entry, matching the spinner's initial position.
     */
    private int selectedDay = 0;
    private boolean firstLoad = true;
    /**
     * focusedIndex is the tapped row's position within the current page, or -1 for none.
     */
    private int focusedIndex = -1;
    /**
     * -1 means paging has not been set for the current query yet; otherwise it holds the page last
     * shown.
     */
    private int currentPage = -1;

    /**
     * Latest reply to request 117; renderCustomers reads it and needs it non-null.
     */
    private CustomerList statData;
    /**
     * Latest reply to request 126; null until a customer with visits has been tapped.
     */
    private CustomerListResponse visitData;
    private DMSTableView customerTable;
    private DMSTableView visitTable;
    /**
     * Price display setting when the table was last built; if it differs, renderCustomers drops
     * both sort and header.
     */
    private boolean isAmountMode;

    private Spinner daySpinner;
    private TextView visitsTitleView;
    private TextView messageView;

    private final int pageSize = 5;

    public static CustomerNotPsdsInMonthFragment newInstance(Bundle args) {
        CustomerNotPsdsInMonthFragment f = new CustomerNotPsdsInMonthFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the request for one page of customers and sends it as event 117; the reply arrives in
     * handleResponseData.
     */
    private void loadCustomers(int page) {
        // Avoids stacking a second loading indicator when one is already showing, for example when
        // a sort follows a page change.
        if (!activity.isProgressShowing()) {
            activity.showLoading();
        }
        // The "line" filter is the day code of the selected spinner entry, or "" when the index is
        // out of range. Entry 0 ("all") also yields "".
        Bundle data = new Bundle();
        data.putString("shopId", String.valueOf(GlobalInfo
                .getInstance().getProfile().getUserInfo().getShopId()));
        //Lay ma them vao
        if (dayNames != null && selectedDay < dayNames.length)
            data.putString("line", toDayCode(dayNames[selectedDay]));
        else
            data.putString("line", "");

        data.putString("staffOwnerId", ""
                + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffOwnerId());
        data.putInt("page", page);
        // The sort state is read from the table on every request, so onSort only has to
        // re-request.
        data.putSerializable("sortData", customerTable.getSortState());
        handleViewEvent(data, 117, ScreenNavigator.getInstance());
    }

    /**
     * Maps a display name back to its day code by comparing it with each localized name. The "all"
     * entry and any unmatched name both return "".
     */
    private String toDayCode(String dayName) {
        String dayCode = "";
        if (dayName.equals(StringUtils.getString(R.string.TEXT_MONDAY))) {//thu2

            dayCode = StringUtils.getString(R.string.TEXT_MONDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_TUESDAY))) {//thu3

            dayCode = StringUtils.getString(R.string.TEXT_TUESDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {//thu4

            dayCode = StringUtils.getString(R.string.TEXT_WEDNESDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_THURSDAY))) { //thu5
            dayCode = StringUtils.getString(R.string.TEXT_THUSDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_FRIDAY))) { //thu6
            dayCode = StringUtils.getString(R.string.TEXT_FRIDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_SATURDAY))) { //thu7
            dayCode = StringUtils.getString(R.string.TEXT_SATURDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_SUNDAY))) {    //chu nhat
            dayCode = StringUtils.getString(R.string.TEXT_SUNDAY_);

        } else if (dayName.equals(StringUtils.getString(R.string.TEXT_ALL))) {        //All
            dayCode = "";
        }
        return dayCode;
    }

    private void openStatisticDialog() {
        // Opens the screen for navigation code 158 with no arguments.
        switchFragment(null, 158, ActionNavigator.getInstance());
    }

    private void initViews(View v) {
        // The spinner is obtained through the access controller with this screen's route action
        // code, and its selection events are bound to this fragment.
        daySpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spTuyen, AccessCodes.ActionCode.NVBH_CHUAPSDS_TUYEN);
        ViewAccessController.getInstance().bindSpinnerSelection(daySpinner, this);

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, dayNames);
        daySpinner.setAdapter(adapter);

        visitsTitleView = (TextView) v.findViewById(R.id.tvCacLanGheTham);
        messageView = (TextView) v.findViewById(R.id.tvMessageCacLanGheTham);
        messageView.setVisibility(View.GONE);

        customerTable = (DMSTableView) v.findViewById(R.id.tbCustomer);
        customerTable.setListener(this);

        visitTable = (DMSTableView) v.findViewById(R.id.tbCacLanGheTham);
        visitTable.setListener(this);
        // The visit table and its empty message stay hidden until a customer row is tapped.
        visitTable.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the customer table from statData, so statData must be set before this runs.
     */
    private void renderCustomers() {

        // A known page keeps the pager where the user left it. -1 means a new query, so paging is
        // reset from totalItem with page 1 selected.
        if (currentPage != -1) {
            focusedIndex = -1;
            currentPage = customerTable.getPagingControl().getCurrentPage();
        } else {
            customerTable.updatePaging(statData.totalItem, 1);
            currentPage = customerTable.getPagingControl().getCurrentPage();
        }

        final boolean isShowPrice = GlobalInfo.getInstance().isShowPrice();
        // If price display changed since the last build, the sort is reset and the table fully
        // cleared, so a header is built again below. Otherwise only the body rows are removed.
        if (isShowPrice != isAmountMode) {
            customerTable.resetSort();
            customerTable.clearAll();
            isAmountMode = isShowPrice;
        } else {
            customerTable.clearRows();
        }
        // The header and its two sortable columns are built only when the table has none.
        if (!customerTable.hasHeader()) {
            SparseArray<TableColumn> columns = new ColumnBuilder()
                    .addSortableColumn(2, 1)
                    .addSortableColumn(3, 2)
                    .build();

            CustomerNotPsdsRow headerRow = new CustomerNotPsdsRow(activity, 0, MODE_CUSTOMERS);
            bindTableWithSparse(customerTable, headerRow, columns, this);
            headerRow.reset();
        }
        // The visit table header is rebound on every render.
        bindTable(visitTable, new VisitRowView(activity));
        // reset cac bien toan cuc
        focusedIndex = -1;
        messageView.setVisibility(View.GONE);
        visitTable.setVisibility(View.GONE);
        visitsTitleView.setVisibility(View.GONE);

        // Sequence numbers continue across pages at 10 per page, so page 3 starts at 21.
        int startCount = (customerTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        customerTable.clearRows();
        final int size = statData.customers.size();
        for (int i = 0; i < size; i++) {
            CustomerNotPsdsRow row = new CustomerNotPsdsRow(activity, 1, MODE_CUSTOMERS);
            row.setClickable(true);
            // The tag holds the row's index on this page; onRowAction reads it back into
            // focusedIndex.
            row.setTag(Integer.valueOf(i));
            // focusedIndex was just reset to -1, so every row is bound unfocused here.
            if (focusedIndex == i) {
                row.bindCustomer(startCount, statData.customers.get(i), true);
            } else {
                row.bindCustomer(startCount, statData.customers.get(i), false);
            }
            row.setListener(this);
            startCount++;
            customerTable.addRow(row);
        }

        // A negative total page count means paging was never set, so it is initialised from
        // totalItem.
        if (customerTable.getPagingControl().totalPages < 0) {
            customerTable.updatePaging(statData.totalItem, 1);
        }
        activity.dismissAllDialogs();
    }

    /**
     * Shows the visit panel and numbers visits from 1 in reply order. With no reply yet, the panel
     * shows an empty table.
     */
    private void renderVisits() {
        visitsTitleView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        visitTable.setVisibility(View.VISIBLE);
        visitTable.clearRows();
        if (visitData != null) {
            int i = 1;
            for (CustomerListResponse.CustomerItem visit : visitData.visits) {
                visit.rowNumber = i + "";// So thu tu dong
                VisitRowView row = new VisitRowView(activity);
                row.bindVisit(visit);
                visitTable.addRow(row);
                i++;
            }
        }
    }

    /**
     * Repaints every row so that only the focused one is highlighted. Status 2 uses red shades and
     * other customers use white or the focus drawable; a focused status-2 row gets DARK_RED.
     */
    private void refreshRowColors() {
        final List<?> rows = customerTable.getRows();
        final int size = rows.size();
        for (int i = 0; i < size; i++) {
            CustomerNotPsdsRow row = (CustomerNotPsdsRow) rows.get(i);
            if (focusedIndex == i) {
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

    /**
     * Loaded from the database on first use and kept for the process. Indexes 0 to 6 pair with the
     * Sunday to Saturday codes.
     */
    private static volatile int[] dayWeights;

    /**
     * Adds the weight of every day code that str contains. A string with the Monday and Wednesday
     * codes returns dayWeights[1] + dayWeights[3]; one with no code returns 0.
     */
    public static int calculateDayWeight(String str) {
        if (dayWeights == null) {
            loadDayWeights();
        }
        int weight = 0;
        // Chu nhat
        if (str.contains(StringUtils.getString(R.string.TEXT_SUNDAY_))) {
            weight += dayWeights[0];
        }
        // Thu 2
        if (str.contains(StringUtils.getString(R.string.TEXT_MONDAY_))) {
            weight += dayWeights[1];
        }
        // Thu 3
        if (str.contains(StringUtils.getString(R.string.TEXT_TUESDAY_))) {
            weight += dayWeights[2];
        }
        // Thu 4
        if (str.contains(StringUtils.getString(R.string.TEXT_WEDNESDAY_))) {
            weight += dayWeights[3];
        }
        // Thu 5
        if (str.contains(StringUtils.getString(R.string.TEXT_THUSDAY_))) {
            weight += dayWeights[4];
        }
        // Thu 6
        if (str.contains(StringUtils.getString(R.string.TEXT_FRIDAY_))) {
            weight += dayWeights[5];
        }
        // Thu 7
        if (str.contains(StringUtils.getString(R.string.TEXT_SATURDAY_))) {
            weight += dayWeights[6];
        }
        return weight;
    }

    /**
     * Nap cac trong luong ngay tu co so du lieu
     */
    private static void loadDayWeights() {
        // Reads the weights through DayWeightParser from the app database. calculateDayWeight
        // indexes up to 6, so the array needs at least 7 entries.
        DayWeightParser parser = new DayWeightParser(SqlUtils
                .getInstance().getDatabase());
        dayWeights = parser.readDayWeights();
    }

    /**
     * Lay danh sach cac lan ghe tham cua khach hang
     *
     * @param item
     */
    private void requestVisits(CustomerList.VisitItem item) {
        // Sends event 126 with the tapped customer's staff and customer ids; renderVisits shows
        // the reply.
        Bundle data = new Bundle();
        data.putString("staffId", item.staffId);
        data.putString("cusID", item.customerId);
        handleViewEvent(data, 126,
                ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Dialogs are dismissed after every response, so the indicator opened by loadCustomers
        // does not stay up.
        super.handleResponse(response);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        // Dispatches on the original request code: 117 comes from loadCustomers and 126 from
        // requestVisits; other codes go to the base.
        switch (response.getActionEvent().requestCode) {
            case 117: {
                statData = (CustomerList) response.getModelData();
                renderCustomers();
                break;
            }
            case 126: {
                visitData = (CustomerListResponse) response.getModelData();
                renderVisits();
                break;
            }
            default:
                super.handleResponseData(response);
                break;
        }
    }


    @Override
    protected void onBroadcastReceived(int type, Bundle b) {
        switch (type) {
            // When visible, resets the day filter, paging and sort, then reloads page 1. While
            // hidden, the broadcast is ignored.
            case 169:
                if (isVisible()) {
                    selectedDay = 0;
                    // selectedDay is already 0, so this selection does not trigger a second load
                    // in onItemSelected.
                    daySpinner.setSelection(0);
                    currentPage = -1;
                    customerTable.resetSort();
                    loadCustomers(1);
                }
                break;
            default:
                super.onBroadcastReceived(type, b);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object item) {
        // Each navigation action opens another screen by code with no arguments; unknown actions
        // are ignored.
        switch (action) {
            case 2:
                switchFragment(null, 269, SaleActionHandler.getInstance());
                break;
            case 3:
                switchFragment(null, 268, SaleActionHandler.getInstance());
                break;
            case 4:
                switchFragment(null, 34, SaleActionHandler.getInstance());
                break;
            case 5:
                switchFragment(null, 301, SaleActionHandler.getInstance());
                break;
            case 147:
                openStatisticDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRowAction(int action, View view, Object item) {
        switch (action) {
            // Row action 1 is a tap on a customer row. The title is set to the customer's code and
            // name, the row becomes focused, and visits are requested only when the customer has
            // at least one.
            case 1:
                visitsTitleView.setVisibility(View.VISIBLE);
                visitsTitleView.setText(StringUtils.getString(R.string.TEXT_OF_VISITS)
                        + ((CustomerList.VisitItem) item).customerCode + " - "
                        + ((CustomerList.VisitItem) item).customerName + ")");

                // The tag set in renderCustomers gives the row's index within the page.
                focusedIndex = (Integer) view.getTag();
                refreshRowColors();
                if (((CustomerList.VisitItem) item).visitCount > 0) {
                    requestVisits((CustomerList.VisitItem) item);
                } else {
                    // With zero visits, the message is shown instead of the table and no request
                    // is sent.
                    visitsTitleView.setVisibility(View.VISIBLE);
                    visitTable.setVisibility(View.GONE);
                    messageView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onSort(DMSTableView view,
                       SortState state) {
        // Re-requests the current page; loadCustomers takes the new sort state from the table.
        loadCustomers(currentPage);
    }

    @Override
    public void onRowClick(View row, Object data) {
        // Reacts only when the source is the customer table itself: it drops focus and reloads the
        // page the pager now shows.
        if (row == customerTable) {
            focusedIndex = -1;
            currentPage = customerTable.getPagingControl().getCurrentPage();
            loadCustomers(currentPage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_customer_not_psds_in_month, container, false);
        // The base wraps the inflated layout, and views are looked up in the returned view.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        this.hideHeader();

        // Recording the current price setting first keeps the first render from treating it as a
        // change.
        isAmountMode = GlobalInfo.getInstance().isShowPrice();
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THONGKECHUNG_CHUAPSDS);
        activity.saveTitle(StringUtils.getString(R.string.TEXT_CUSOTMER_DO_NOT_AMOUNT_HEADER));
        initViews(view);
        if (firstLoad) {
            loadCustomers(1);
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Comparing with selectedDay filters out callbacks that do not change the day, such as the
        // spinner's initial selection of position 0. A new day clears data and paging and loads
        // page 1.
        if (parent == daySpinner
                && parent.getSelectedItemPosition() != selectedDay) {
            selectedDay = parent.getSelectedItemPosition();
            currentPage = -1;
            statData = null;
            loadCustomers(1);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        // When returning, redraws from the stored replies without sending a new request.
        if (!firstLoad) {
            renderCustomers();
            renderVisits();
        }
        super.onResume();
    }

}
