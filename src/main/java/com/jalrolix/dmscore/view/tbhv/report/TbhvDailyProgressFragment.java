/*
 * Shows today's progress report as a table: it requests the report under request code 195 with
 * shopId and staffId, draws one row per report row plus a total row, and navigates elsewhere on
 * menu actions or row taps. onCreate reads the ids from the arguments, falling back to the
 * logged-in user's shop and staff when a value is missing or empty. onCreateView builds the
 * headers, then either requests data or redraws from the report already held. handleResponseData
 * stores the report and calls refreshTable, which closes the progress dialog that requestData
 * opened. Broadcast 169 reloads the report only while the fragment is visible.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ShopDayReport;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TbhvDailyProgressFragment extends BaseFragment implements ItemClickListener, View.OnClickListener,
        RowListener {
    private static final int ACTION_CODE_4 = 4;
    private static final int ACTION_CODE_3 = 3;
    private static final int ACTION_CODE_2 = 2;
    private static final int ACTION_CODE_1 = 1;
    /**
     * Row type given to each detail row, and the only code onRowAction acts on; the other
     * constants are menu codes for onItemAction.
     */
    private static final int ROW_TYPE_ITEM = 6;
    private static final int ACTION_CODE_7 = 7;
    private static final int ACTION_CODE_8 = 8;
    private DMSTableView tableView;
    /**
     * Only the first onCreateView call, or a later one with no report loaded yet, sends a request.
     * Other later calls, such as a return from the back stack, redraw from the report already loaded.
     */
    private boolean firstLoad = true;
    /**
     * Stays empty when the fragment has no arguments, because onCreate applies the user fallbacks
     * only inside its null check.
     */
    String shopId = "";
    String staffId = "";

    private ShopDayReport report;

    /**
     * Clears the table, redraws the headers, then adds one row per report row and a total row. The
     * report must already be set, since report.rows is read directly; both callers ensure that.
     */
    private void refreshTable() {
        tableView.clearAll();
        fillHeaders();
        // ShopDayRow is an inner class, so a fresh ShopDayReport is created only to own the
        // accumulator.
        ShopDayReport.ShopDayRow sum = new ShopDayReport().new ShopDayRow();
        if (report.rows.size() > 0) {
            for (ShopDayReport.ShopDayRow staff : report.rows) {
                // Passing this fragment as listener routes taps on detail rows to onRowAction.
                ProgressDateRow row = new ProgressDateRow(this.activity, ROW_TYPE_ITEM, this, 0);
                row.bindDetail(staff);
                tableView.addRow(row);

                // accumulate every row into the total row
                sum.dayAmountPlan += staff.dayAmountPlan;
                sum.dayAmount += staff.dayAmount;
                sum.dayAmountApproved += staff.dayAmountApproved;

                sum.dayQuantityPlan += staff.dayQuantityPlan;
                sum.dayQuantity += staff.dayQuantity;
                sum.dayQuantityApproved += staff.dayQuantityApproved;
            }

            // Remaining values come from the summed totals, not from summing each row's remaining,
            // so one unit's overshoot hides another's shortfall. For example, plans of 100 and 100
            // with 150 and 50 done give a total remaining of 0, not 50. A negative result is
            // clamped to zero.
            sum.dayQuantityRemaining = sum.dayQuantityPlan - sum.dayQuantity;
            if (sum.dayQuantityRemaining < 0) {
                sum.dayQuantityRemaining = 0;
            }
            sum.dayAmountRemaining = sum.dayAmountPlan - sum.dayAmount;
            if (sum.dayAmountRemaining < 0) {
                sum.dayAmountRemaining = 0.0;
            }
        }
        // Built with type 0 instead of ROW_TYPE_ITEM, so onRowAction ignores events from the total
        // row.
        ProgressDateRow rowTotal = new ProgressDateRow(this.activity, 0, this, 0);
        rowTotal.bindTotal(sum);
        tableView.addRow(rowTotal);
        // Runs on every redraw, including redraws from the held report, when no dialog was opened.
        this.activity.closeProgressDialog();
    }

    public static TbhvDailyProgressFragment newInstance(Bundle argument) {
        TbhvDailyProgressFragment instance = new TbhvDailyProgressFragment();
        instance.setArguments(argument);
        return instance;
    }

    private void requestData() {
        this.activity.showProgressDialog(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putString("staffId", staffId);
        // Request code 195 is the one handleResponseData matches to store the report.
        this.sendRequest(bundle, 195,
                TbhvActionHandler.getInstance());
    }

    /**
     * Produces 12 headers when prices are shown (unit, staff, five amount columns, five quantity
     * columns) and 7 when they are not. This matches the row, which gets the llDoanhSo id only
     * when prices are hidden.
     */
    private void fillHeaders() {
        ArrayList<String> columns = new ArrayList<String>();
        columns.add(StringUtils
                .getString(R.string.TEXT_UNIT));
        columns.add(StringUtils
                .getString(R.string.TEXT_STAFF));

        if (GlobalInfo.getInstance().isShowPrice()) {
            String sale = StringUtils
                    .getString(R.string.TEXT_SALES_);
            columns.add(StringUtils.formatHeader(sale));
            sale = StringUtils
                    .getString(R.string.TEXT_KH);
            columns.add(sale);
            sale = StringUtils.getString(R.string.TEXT_ACTION);
            columns.add(sale);
            sale = StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED);
            columns.add(sale);
            sale = StringUtils
                    .getString(R.string.TEXT_HEADER_TABLE_REMAIN);
            columns.add(sale);
        }
        String quantity = StringUtils
                .getString(R.string.TEXT_QUANTITYS);
        columns.add(quantity);

        String tmp = StringUtils
                .getString(R.string.TEXT_KH);
        columns.add(tmp);
        tmp = StringUtils.getString(R.string.TEXT_ACTION);
        columns.add(tmp);
        tmp = StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED);
        columns.add(tmp);
        tmp = StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN);
        columns.add(tmp);

        ProgressDateRow dumy = new ProgressDateRow(this.activity, 0, this, 0);
        bindTableWithList(tableView, dumy, columns);
    }

    private SpannableTextBuilder buildTitle() {
        SimpleDateFormat sdf = DateUtils.getDisplayDateFormat();
        // The device's current date when the view is built, not a date taken from the report.
        String date = sdf.format(new Date());

        SpannableTextBuilder groupTitle = new SpannableTextBuilder();
        groupTitle.append(StringUtils
                .getString(R.string.TITLE_TBHV_REPORT_PROGRESS_DAY), ColorUtils.getColor(R.color.WHITE), 0);
        groupTitle.append(" " + date, ColorUtils.getColor(R.color.WHITE), 1);

        return groupTitle;
    }

    @Override
    public void handleResponse(ResponseEvent firmData) {
        super.handleResponse(firmData);
        // Runs for every response, including ones the base class handles, so the dialog closes on
        // failure too.
        this.activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        ThreadState state = event.getState();
        int action = state.requestCode;

        // Only the report request is handled here; every other request code goes to the base
        // class.
        if (action == 195) {
            report = (ShopDayReport) event.getModelData();
            refreshTable();
            logWaitTimeEvent(ScreenCode.TBHV_BAOCAOTONGHOPTIENDONGAY, state);
        } else {
            super.handleResponseData(event);
        }
    }

    @Override
    protected void onBroadcastReceived(int eventCode, Bundle extra) {
        switch (eventCode) {
            case 169:
                // Without this check, a hidden fragment would open a loading dialog and refetch on
                // every broadcast.
                if (isVisible()) {
                    requestData();
                }
                break;
            default:
                super.onBroadcastReceived(eventCode, extra);
                break;
        }
    }

    @Override
    public void onRowClick(View row, Object data) {

    }

    @Override
    public void onItemAction(int code, View view, Object modelData) {
        switch (code) {
            case ACTION_CODE_1:
                // Each menu code opens a fixed screen code through TbhvActionHandler; code 8 uses
                // ScreenNavigator with a null bundle, and unknown codes are ignored.
                switchFragment(new Bundle(), 223,
                        TbhvActionHandler.getInstance());
                break;
            case ACTION_CODE_2:
                switchFragment(new Bundle(), 221,
                        TbhvActionHandler.getInstance());
                break;
            case ACTION_CODE_3:
                switchFragment(new Bundle(), 193, TbhvActionHandler.getInstance());
                break;
            case ACTION_CODE_4:
                switchFragment(new Bundle(), 210, TbhvActionHandler.getInstance());
                break;
            case ACTION_CODE_7:
                Bundle bundle = new Bundle();
                switchFragment(bundle, 323, TbhvActionHandler.getInstance());
                break;
            case ACTION_CODE_8:
                switchFragment(null, 458, ScreenNavigator.getInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int rowEvent, View row, Object data) {
        switch (rowEvent) {
            case ROW_TYPE_ITEM:
                try {
                    ShopDayReport.ShopDayRow obj = (ShopDayReport.ShopDayRow) data;
                    // When the access controller has no remote value for the row's shop, this
                    // drills down to screen 194 with the shop and supervisor ids. Otherwise it
                    // opens screen 207 with the supervisor name, this fragment's staffId, the
                    // supervisor code as staffName and the whole row list. A failed cast or any
                    // other exception is logged and swallowed, and no navigation happens.
                    if (StringUtils.isNullOrEmpty(ViewAccessController.getInstance().getRemoteValue(obj.shopId))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("shopId", String.valueOf(obj.shopId));
                        bundle.putString("staffId", String.valueOf(obj.supervisorId));
                        switchFragment(bundle, 194, TbhvActionHandler.getInstance());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("shop_name", obj.supervisorName);
                        bundle.putString("staffId", staffId);
                        bundle.putString("staffName", obj.supervisorCode);
                        bundle.putSerializable("lstShopInfo", report.rows);
                        switchFragment(bundle, 207, TbhvActionHandler.getInstance());
                    }
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            shopId = b.getString("shopId");
            // Falls back to the logged-in user's shop and staff, so the report defaults to the
            // current user.
            if (StringUtils.isNullOrEmpty(shopId)) {
                shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
            }
            staffId = b.getString("staffId");
            if (StringUtils.isNullOrEmpty(staffId)) {
                staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup tbhvView = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_report_progress_date, container, false);
        // The inflated layout is passed as the container for the base view, while the table is
        // looked up inside that layout.
        View v = super.onCreateView(inflater, tbhvView, savedInstanceState);
        hideHeader();
        activity.setHeaderTitle(buildTitle());
        // The access configuration for this screen is loaded before any row can be tapped, ahead
        // of the getRemoteValue check in onRowAction.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY);
        tableView = (DMSTableView) tbhvView
                .findViewById(R.id.tbCusList);
        // Headers are drawn at once so the empty table shows its columns while the request is
        // pending.
        fillHeaders();
        tableView.setListener(this);
        // After the first load, the table is redrawn from the cached report, if one has arrived,
        // instead of being fetched again.
        if (firstLoad || report == null) {
            requestData();
            firstLoad = false;
        } else {
            refreshTable();
        }
        return v;
    }
}
