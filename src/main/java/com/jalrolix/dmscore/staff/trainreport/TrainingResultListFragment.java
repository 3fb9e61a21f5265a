/*
 * Shows the cumulative training results table for the logged-in user's shop and opens per-staff
 * screens from it. On view creation it loads the screen's access config, sets a title ending with
 * today's date, and either requests the results with code 143 or redraws a summary already held.
 * The 143 response stores summary and fills one row per result plus a total row. Row actions open
 * the evaluation or chart screen with the staff's training fields in a bundle, the menu bar opens
 * the plan table, and broadcast 169 requests the data again.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.Date;

/**
 * Màn hình Báo cáo kết quả huấn luyện lũy kế
 */
public class TrainingResultListFragment extends BaseFragment implements ItemClickListener, RowListener {

    private DMSTableView resultTable;
    private GlobalBaseActivity activity;
    /**
     * Kept on the fragment so a view recreated while the fragment lives redraws from it without a
     * new request.
     */
    public TrainingResultData summary;

    public static TrainingResultListFragment newInstance(Bundle data) {
        TrainingResultListFragment f = new TrainingResultListFragment();
        f.setArguments(data);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_acc_train_result_report, container, false);
        View v = super.onCreateView(inflater, view, savedInstanceState);
        // Loaded before any row is built, since each row asks the access controller how to set up
        // its code cell.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_LUYKE);
        hideHeader();
        String title = StringUtils.getString(R.string.TITLE_VIEW_GSNPP_TRAINING_RESULT_ACC_REPORT);
        Date date = new Date();
        String strDate = " " + DateUtils.getDateFormat().format(date);
        title = title + strDate;
        activity.saveTitle(title);
        resultTable = (DMSTableView) view.findViewById(R.id.tbCusList);
        // A row instance is handed to bindTable with the table; result rows are added later by
        // fillTable.
        TrainingResultRow resultRow = new TrainingResultRow(activity);
        bindTable(resultTable, resultRow);
        resultTable.setListener(this);

        if (summary == null) {
            requestResults();
        } else {
            fillTable();
        }
        return v;
    }

    /**
     * request list result report
     */
    private void requestResults() {
        activity.showProgress(StringUtils.getString(R.string.loading));

        Bundle data = new Bundle();
        // The staff id sent here is the user's getId value, not getStaffId.
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getId());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopIdString());
        sendRequest(data, 143, ScreenNavigator.getInstance());
    }

    /**
     * Clears then rebuilds the table, so a repeated response does not add duplicate rows. Each
     * result row reports clicks to this fragment; the total row is added last and gets no
     * listener.
     */
    private void fillTable() {
        resultTable.clearRows();
        for (TrainingResultData.TrainingResultAccReport order : summary.results) {
            TrainingResultRow row = new TrainingResultRow(activity);
            row.bindResult(order);
            row.setListener(this);

            resultTable.addRow(row);
        }

        // Total row
        TrainingResultRow row = new TrainingResultRow(activity);
        row.bindSummary(summary);

        resultTable.addRow(row);
    }

    @Override
    public void handleResponse(ResponseEvent result) {
        super.handleResponse(result);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent paramResult) {
        switch (paramResult.getRequest().requestCode) {
            case 143: {
                // Stored so a later view recreation can reuse it without a request.
                summary = (TrainingResultData) paramResult.getData();
                fillTable();
                break;
            }
            default:
                super.handleResponseData(paramResult);
                break;
        }

        activity.dismissAllDialogs();
    }

    @Override
    public void onRowClick(View rowView, Object data) {

    }

    @Override
    public void onRowAction(int action, View rowView, Object data) {
        // Only rows of this table are handled; the bundle carries the staff training fields for
        // either target screen.
        if (rowView instanceof TrainingResultRow) {
            Bundle dataNext = new Bundle();
            TrainingResultData.TrainingResultAccReport staffTraining = (TrainingResultData.TrainingResultAccReport) data;
            dataNext.putLong("trainPlanId", staffTraining.trainPlanId);
            dataNext.putInt("staffTrainId", (int) staffTraining.staffTrainId);
            dataNext.putInt("staffId", staffTraining.staffId);
            dataNext.putInt("shopId", staffTraining.shopId);
            dataNext.putString("staffName", staffTraining.staffName);
            dataNext.putString("saleTypeCode", staffTraining.saleTypeCode);
            dataNext.putDouble("staffTrainScore", staffTraining.point);
            dataNext.putString("staffTrainDate", staffTraining.date);
            dataNext.putInt("shopId", staffTraining.shopId);
            switch (action) {
                case TrainingResultRow.ACTION_EVALUATE:
                    switchFragment(dataNext, 144, ScreenNavigator.getInstance());
                    break;
                // The chart action also puts the whole report item under trainingResultAccReport.
                case TrainingResultRow.ACTION_CHART:
                    dataNext.putSerializable("trainingResultAccReport", staffTraining);
                    switchFragment(dataNext, 644, ScreenNavigator.getInstance());
                    break;
            }
        }
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle data) {
        switch (code) {
            // Broadcast 169 refreshes the table with a new request.
            case 169:
                requestResults();
                break;
            default:
                super.onBroadcastReceived(code, data);
                break;
        }
    }

    private static final int MENU_REPORT_MONTH = 1;
    private static final int MENU_PLAN_TABLE = 2;
    private static final int MENU_CUSTOMER_LIST = 3;

    @Override
    public void onResume() {
        super.onResume();
        // The menu bar is registered on each resume; the plan-table entry carries its own screen
        // code.
        setMenuBar(this);
        AccessCodes.ScreenCode screen = AccessCodes.ScreenCode.GSNPP_HUANLUYEN_LUYKE;
        onMenuItemsAdded(screen,
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
                        R.drawable.icon_accumulated, MENU_REPORT_MONTH, screen),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN),
                        R.drawable.icon_calendar, MENU_PLAN_TABLE, AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH)
        );

    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        // Only menu-bar items are handled; the plan table opens through request code 146.
        if (view instanceof MenuBarItem) {
            switch (action) {
                case MENU_PLAN_TABLE:
                    ThreadState state = new ThreadState();
                    state.requestCode = 146;
                    state.listener = this;
                    ScreenNavigator.getInstance().navigate(state);
                    break;
                case MENU_CUSTOMER_LIST:
                    ThreadState customerListState = new ThreadState();
                    customerListState.listener = this;
                    customerListState.data = new Bundle();
                    customerListState.requestCode = 344;
                    ScreenNavigator.getInstance().navigate(customerListState);
            }
        }
    }
}
