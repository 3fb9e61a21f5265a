/*
 * Shows how each staff member of a chosen shop is keeping up with the planned customer visits for
 * today. Loading is a chain of asynchronous requests. The shop list fills the spinner, and the
 * spinner selection requests the shop's start, middle and end time thresholds. Those thresholds
 * are then sent with the sort state to fetch the visit rows. When the rows arrive,
 * computeTimeStatus sets late flags from the thresholds and the current time, and fillTable
 * rebuilds the table; dataLoaded records that the whole chain has finished.
 */
package com.jalrolix.dmscore.report.progress;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.CustomerVisit;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VisitCustomerOnPlanFragment extends BaseFragment implements RowListener,
        AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {
    private static final int STATUS_NONE = 0;
    private static final int STATUS_FIRST = 1;
    private static final int STATUS_SECOND = 2;
    private static final int STATUS_THIRD = 3;
    /**
     * These substrings are matched against ShopParam.type to tell the three threshold records
     * apart.
     */
    private final String timeStartKey = "DT_START";
    private final String timeMiddleKey = "DT_MIDDLE";
    private final String timeEndKey = "DT_END";
    private ArrayList<ShopTable> shops;
    public boolean dataLoaded = false;
    /**
     * -1 means no shop has been chosen yet. It differs from every spinner position, so the first
     * selection always starts a staff request.
     */
    private int selectedShopIndex;
    private String shopId;
    private ArrayList<ShopParam> timeRecords = new ArrayList<>();
    private ArrayList<CustomerVisit> customerVisits = new ArrayList<>();
    /**
     * These threshold values are copied from the 466 response and sent with every report request.
     */
    private String startTimeCompare = "";
    private String middleTimeCompare = "";
    private String endTimeCompare = "";
    /**
     * The share of the day that has passed, capped at 100, shown in the current-time header.
     */
    private int timePercent = 0;
    DMSTableView reportTable;
    private Spinner unitSpinner;

    public static VisitCustomerOnPlanFragment newInstance(Bundle args) {
        VisitCustomerOnPlanFragment fragment = new VisitCustomerOnPlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View v) {
        reportTable = v.findViewById(R.id.tbReportVisitCustomer);
        reportTable.setOnClickListener(this);

        unitSpinner = v.findViewById(R.id.spUnit);
        unitSpinner.setOnItemSelectedListener(this);
    }

    private void setupMenu() {
        setMenuBar(this);
        AccessCodes.ScreenCode onRoute = AccessCodes.ScreenCode.GSNPP_DITUYEN;
        onMenuItemsAdded(onRoute,
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_ON_ROUTE), R.drawable.icon_task, 3, onRoute),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_TIMEKEEPING), R.drawable.icon_clock, 2, AccessCodes.ScreenCode.GSNPP_CHAMCONG),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_VIEW_POSITION),
                        R.drawable.icon_map, 1,
                        AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_MONITORING), R.drawable.menu_customer_icon, 0, AccessCodes.ScreenCode.GSNPP_GSLOTRINH)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance. If only the view is recreated, the shop list
        // and dataLoaded survive, so onCreateView can refill the spinner without a new request.
        shops = new ArrayList<>();
        selectedShopIndex = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,
                (ViewGroup) inflater.inflate(R.layout.layout_gsnpp_report_visit_customer_on_plan_of_day_view, container,
                        false), savedInstanceState);

        // role type 2 uses the GSNPP route access code, every other role the TBHV one
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DITUYEN);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DITUYEN);
        }

        bindViews(view);
        showHeader();

        // On first display the shop list is fetched. Once a full load has finished, the cached
        // shops refill the spinner and the saved selection is restored instead.
        if (!dataLoaded) {
            requestShops();
        } else {
            fillShopSpinner();
        }

        return view;
    }

    @Override
    public void onResume() {
        // The menu is rebuilt on every resume, before the base class resumes.
        setupMenu();

        // The table is rebuilt from the cached rows without a new request; dataLoaded is false
        // only while fillTable runs.
        if (dataLoaded) {
            dataLoaded = false;
            fillTable();
            dataLoaded = true;
        }

        super.onResume();
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            // The reload runs only while the fragment is visible. Resetting selectedShopIndex to
            // -1 makes the restored spinner selection count as a change, so the staff and report
            // requests run again.
            case 169:
                if (this.isVisible()) {
                    dataLoaded = false;
                    selectedShopIndex = -1;
                    requestShops();
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    private void fillTable() {
        // Both branches produce eight header titles, so the column count is the same with or
        // without thresholds: number, code, name, three threshold columns, current time with
        // timePercent, and one blank column.
        ArrayList<String> titleRow = new ArrayList<>();
        titleRow.add(StringUtils.getString(R.string.TEXT_STT));
        titleRow.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_CODE));
        titleRow.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_NAME));

        if (timeRecords.size() > 0) {
            // For Vietnamese, the threshold values themselves become the headings; other languages
            // use fixed string resources.
            if ("vi".equalsIgnoreCase(GlobalInfo.getInstance().getLanguage())) {
                titleRow.add(getTimeValue(timeStartKey).trim());
                titleRow.add(getTimeValue(timeMiddleKey).trim() + "(50%)");
                titleRow.add(getTimeValue(timeEndKey).trim() + "(100%)");
            } else {
                titleRow.add(StringUtils.getString(R.string.THOIGIAN_TUYEN_DAUNGAY));
                titleRow.add(StringUtils.getString(R.string.THOIGIAN_TUYEN_GIUANGAY) + "(50%)");
                titleRow.add(StringUtils.getString(R.string.THOIGIAN_TUYEN_CUOINGAY) + "(100%)");
            }

            titleRow.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_CURRENT_TIME) + "(" + timePercent + "%)");
            titleRow.add("");
        } else if (timeRecords.size() <= 0) {
            titleRow.add("");
            titleRow.add("");
            titleRow.add("");
            titleRow.add("");
            titleRow.add("");
        }

        VisitPlanRowView headerRow = new VisitPlanRowView(activity, this);
        reportTable.resetWithHeader(headerRow, titleRow);

        // A null list shows the empty view, while an empty list leaves only the header. Rows are
        // numbered from 1.
        if (customerVisits != null) {
            int pos = 0;
            for (int i = 0, size = customerVisits.size(); i < size; ++i) {
                CustomerVisit item = customerVisits.get(i);
                VisitPlanRowView row = new VisitPlanRowView(activity, this);
                row.bind(item, ++pos);
                reportTable.addRow(row);
            }
        } else {
            reportTable.showEmptyView();
        }
    }

    private void fillShopSpinner() {
        // Labels read "code - name" and follow the order of shops, so a spinner position indexes
        // directly into shops.
        String[] items = new String[shops.size()];
        int i = 0;

        for (ShopTable m : shops) {
            items[i++] = m.shopCode + " - " + m.shopName;
        }

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
        unitSpinner.setAdapter(adapter);

        // With no earlier choice the first shop is selected; otherwise the saved index is
        // restored. The spinner's selection callback then reaches onItemSelected, which starts the
        // staff request only when the position differs from selectedShopIndex.
        if (selectedShopIndex == -1) {
            unitSpinner.setSelection(0);
        } else if (selectedShopIndex > -1) {
            unitSpinner.setSelection(selectedShopIndex);
        }
    }

    /**
     * Requests the shops under the logged-in user's own shop. The loading indicator stays up until
     * the 443 response is handled.
     */
    private void requestShops() {
        Bundle data = new Bundle();
        activity.showLoading();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(data, 443, TbhvActionHandler.getInstance());
    }

    private void requestStaffs() {
        activity.showLoading();
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        sendRequest(data, 466, ScreenNavigator.getInstance());
    }

    /**
     * This method does not show the loading indicator itself. On the normal path requestStaffs has
     * already shown it, and a sort request reuses the shop and thresholds from the last load.
     */
    private void requestReport() {
        Bundle data = new Bundle();
        data.putString("shopId", shopId);
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        data.putString("startTimeCompare", startTimeCompare);
        data.putString("middleTimeCompare", middleTimeCompare);
        data.putString("endTimeCompare", endTimeCompare);
        data.putSerializable("sortData", reportTable.getSortState());
        sendRequest(data, 467, ScreenNavigator.getInstance());
    }

    /**
     * Returns the value of the first record whose type contains the key, or an empty string when
     * nothing matches or the list is empty. getTimeValue below does the same lookup.
     */
    public String getTimeTagValue(String type) {
        for (int i = 0, size = timeRecords.size(); i < size; ++i) {
            if (timeRecords.get(i).type.contains(type)) {
                return timeRecords.get(i).value;
            }
        }
        return "";
    }

    public String getTimeValue(String type) {
        for (int i = 0, size = timeRecords.size(); i < size; ++i) {
            if (timeRecords.get(i).type.contains(type)) {
                return timeRecords.get(i).value;
            }
        }
        return "";
    }

    /**
     * Builds the staff and visit window passed to the next screen. shopId must hold a numeric
     * string, because Integer.valueOf throws NumberFormatException otherwise.
     */
    public void openStaffVisit(CustomerVisit customer) {
        ShopItem object = new ShopItem();
        object.staff = new StaffDTO();
        object.staff.staffId = Integer.valueOf(customer.staffId);
        object.staff.staffCode = customer.staffCode;
        object.staff.shopId = Integer.valueOf(shopId);
        object.staff.staffName = customer.staffName;
        object.startTime = customer.startTime;
        object.endTime = customer.endTime;

        Bundle data = new Bundle();
        data.putSerializable("staffDTO", object);
        switchFragment(data, 127, ScreenNavigator.getInstance());
    }

    @Override
    public void onItemAction(int type, View view, Object data) {
        // Types 0 to 2 switch to other screens with no arguments. Type 3 does nothing and so never
        // reaches the base class. Any other type is passed to the base class.
        switch (type) {
            case 0:
                switchFragment(null, 103, ScreenNavigator.getInstance());
                break;
            case 1:
                switchFragment(null, 181, ScreenNavigator.getInstance());
                break;
            case 2:
                switchFragment(null, 468, ScreenNavigator.getInstance());
                break;
            case 3:
                break;
            default:
                super.onItemAction(type, view, data);
                break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        ThreadState task = event.getThreadState();
        switch (task.requestCode) {
            case 443: {
                // shop list
                ArrayList<ShopTable> items = (ArrayList<ShopTable>) event.getData();
                shops = items;
                // A null or empty shop list ends the chain here and leaves the spinner unfilled.
                if (shops != null && shops.size() > 0) {
                    fillShopSpinner();
                } else {
                    activity.hideLoading();
                }
                break;
            }

            case 466: {
                // start, middle and end time thresholds
                timeRecords = (ArrayList<ShopParam>) event.getData();
                // With fewer than three records, no report is requested and an error dialog is
                // shown instead. With three or more, each record sets the threshold whose key its
                // type contains, and the start key is checked first.
                if (timeRecords.size() >= 3) {
                    for (ShopParam time : timeRecords) {
                        if (time.type.contains(timeStartKey)) {
                            startTimeCompare = time.value;
                        } else if (time.type.contains(timeMiddleKey)) {
                            middleTimeCompare = time.value;
                        } else if (time.type.contains(timeEndKey)) {
                            endTimeCompare = time.value;
                        }
                    }

                    requestReport();
                } else {
                    activity.hideLoading();
                    DialogUtils.showMessageDialog(this, activity, StringUtils.getString(R.string.TEXT_ERROR_VISIT_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), -1, null, false);
                }
                break;
            }
            case 467: {
                // visit report rows
                customerVisits = (ArrayList<CustomerVisit>) event.getData();
                // The late flags depend on the rows, so computeTimeStatus must run before
                // fillTable draws them. dataLoaded is set only after both have run.
                computeTimeStatus();
                fillTable();

                dataLoaded = true;
                activity.hideLoading();
                logWaitTimeEvent(ScreenCode.GSNPP_THEODOIKETQUADITUYENNHANVIEN, task);
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
    }

    public void showHeader() {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_VISIT_CUSTOMER_ON_PLAN) + " ", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
        builder.append(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);

        hideHeader();
        activity.setHeaderText(builder);
    }

    /**
     * Derives timePercent from the current time, then sets per-row targets and late flags. The day
     * start is fixed at 08:00, while the middle and end thresholds come from timeRecords.
     */
    public void computeTimeStatus() {
        Calendar c = Calendar.getInstance();
        String currentTime = DateUtils.getTimeFormat().format(c.getTime());

        long startDiff = DateUtils.getTimeDiff("08:00", currentTime);
        long middleDiff = DateUtils.getTimeDiff(getTimeTagValue(timeMiddleKey), currentTime);
        long endDiff = DateUtils.getTimeDiff(getTimeTagValue(timeEndKey), currentTime);
        // share of the span from 08:00 to the end threshold that has already passed
        long totalTime = DateUtils.getTimeDiff("08:00", getTimeTagValue(timeEndKey));
        // For example, a startDiff of 270 over a span of 540 gives 50. Results over 100 are capped
        // below, while a negative result before 08:00 is kept.
        int percent = (int) ((double) startDiff / totalTime * 100);

        timePercent = percent > 100 ? 100 : percent;

        if (customerVisits == null) {
            return;
        }

        for (int i = 0, size = customerVisits.size(); i < size; ++i) {
            CustomerVisit item = customerVisits.get(i);
            // The middle target is half the planned visits, rounded up; for example, 7 planned
            // visits gives 4.
            item.middleTarget = (int) Math.ceil(item.totalCount / 2.0);

            // A row is late for the middle checkpoint only when middleDiff is positive and fewer
            // visits than the target are done. This method sets the flags but never clears them.
            if (middleDiff > 0 && item.middleDone < item.middleTarget) {
                item.middleLate = true;
            }

            item.endTarget = item.totalCount;

            if (endDiff > 0 && item.endDone < item.endTarget) {
                item.endLate = true;
            }

            // Compares the share of visits done with timePercent: 3 of 8 done gives 37, which
            // counts as late when timePercent is 50.
            if (((int) ((double) item.doneCount / item.totalCount * 100)) < timePercent) {
                item.percentLate = true;
            }

            // Highlighting follows only the middle and end flags, not percentLate.
            if (item.middleLate || item.endLate) {
                item.highlighted = true;
            }
        }
    }

    @Override
    public void onSort(DMSTableView tableView, SortState state) {
        // Any column sort requests the report again, which sends the table's current sort state.
        requestReport();
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position,
                               long id) {
        // Selecting the same position again is ignored, so restoring the saved index does not
        // trigger a reload.
        if (spinner == unitSpinner && selectedShopIndex != position) {
            selectedShopIndex = position;
            shopId = String.valueOf(shops.get(position).shopId);
            requestStaffs();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // For the staff and report codes, this only hides the loading indicator instead of passing
        // the event to the base class.
        switch (event.getThreadState().requestCode) {
            case 466:
            case 467:
                activity.hideLoading();
                break;
            default:
                super.handleResponse(event);
                break;
        }
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        switch (action) {
            // Action 469 carries a CustomerVisit and opens that staff member's visit screen.
            case 469:
                openStaffVisit((CustomerVisit) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowClick(View view, Object data) {
    }
}
