/*
 * Shows a KPI sales summary for the logged-in staff member: planned days, sold days, a progress
 * percentage and a table with one row per KPI item. onCreateView binds access-controlled views
 * and, on the first creation only, sends request code 500 with the staff and shop ids.
 * handleResponseData keeps the returned KpiSaleSummary and fills the table. Later view recreations
 * rebind the kept summary instead of sending a new request. A broadcast with action 169 fetches
 * again while the fragment is visible, and the progress dialog shown before each request is closed
 * once a response arrives.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.KpiReportItem;
import com.jalrolix.dmscore.model.report.KpiSaleSummary;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class KpiSaleReportFragment extends BaseFragment
        implements ItemClickListener, RowListener {
    public TextView planDateText;
    public TextView soldDateText;
    public TextView progressText;
    /**
     * Last summary received for request 500. It is null until the first reply and survives view
     * recreation, so onCreateView can rebind it without a new request.
     */
    public KpiSaleSummary kpiSummary;
    private DMSTableView reportTable;
    /**
     * Never reset in this class, so only the first onCreateView of a fragment instance sends a
     * request.
     */
    public boolean initialized = false;

    /**
     * Arguments are stored with setArguments, but nothing in this class reads them.
     */
    public static KpiSaleReportFragment newInstance(Bundle args) {
        KpiSaleReportFragment f = new KpiSaleReportFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Request thong tin bao cao kpi
     */
    private void requestKpiData() {
        // The dialog opened here is closed in handleResponse and again after binding in
        // handleResponseData.
        activity.showProgressDialog();
        Bundle args = new Bundle();
        // Staff and shop ids come from the global profile at send time. The reply comes back
        // through handleResponseData under code 500.
        args.putString("staffId", String.valueOf(GlobalInfo
                .getInstance().getProfile().getUserInfo().getStaffId()));
        args.putString("shopId", GlobalInfo
                .getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(args, 500, ActionNavigator.getInstance());
    }

    /**
     * Needs kpiSummary to be non-null and bindViews to have run. Rows are cleared first, so a
     * refresh or a rebind after recreation does not stack duplicate rows.
     */
    private void bindKpiData() {
        reportTable.clearRows();

        planDateText.setText(String.valueOf(kpiSummary.planDate));
        soldDateText.setText(String.valueOf(kpiSummary.soldDate));
        StringUtils.displayPercent(progressText, kpiSummary.progress);

        // Read once per bind and passed to every row, which uses it to decide whether criterion
        // names are swapped for string resources.
        boolean enUS= GlobalInfo.getInstance().isNotVietnamese();
        for (KpiReportItem item : kpiSummary.items) {
            //neu hien tai la ko co quyen hien thi gia
            if (item.valueType == 2 && !GlobalInfo.getInstance().isShowPrice()) {
                // Skipped items add no row. For example, three items where one has valueType 2
                // give two rows while price display is off.
                continue;
            }
            KpiSaleRowView row = new KpiSaleRowView(activity);
            row.bindItem(item, enUS);
            reportTable.addRow(row);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_report_kpi_sale_view, container, false);
        // The inflated layout is passed to the base class as the container, and the view it
        // returns is the root for every lookup in bindViews.
        View ret = super.onCreateView(inflater, v, savedInstanceState);

        // Loaded before bindViews, whose setupView calls pass this screen's action codes.
        ViewAccessController.getInstance()
                .loadConfigFor(AccessCodes.ScreenCode.NVBH_BAOCAOKPI);

        hideHeader();

        String title = StringUtils
                .getString(R.string.TEXT_REPORT_KPI_SALE_VIEW);
        activity.setHeaderTitle(title);

        bindViews(ret);

        // initialized is set when the request is sent, not when the reply arrives. A view
        // recreated before the reply is bound when the reply arrives.
        if (!initialized) {
            requestKpiData();
            initialized = true;
        } else if (kpiSummary != null) {
            bindKpiData();
        }

        return ret;
    }

    @Override
    protected void onBroadcastReceived(int actionId, Bundle extras) {
        switch (actionId) {
            case 169:
                // Only a visible fragment refetches; a hidden one keeps showing its old summary
                // until it is recreated.
                if (isVisible()) {
                    requestKpiData();
                }
                break;
            default:
                super.onBroadcastReceived(actionId, extras);
        }
    }

    /**
     * Each value TextView and its title are set up with the same action code, so both follow the
     * same access rule. Only the views returned for the value fields are kept.
     */
    public void bindViews(View ret) {
        View view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvPlanDate,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_NGAYBANHANGKEHOACH);
        planDateText = (TextView) view;
        view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvProgress,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_TIENDO);
        progressText = (TextView) view;
        view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvSoldDate,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_NGAYBANHANGDAQUA);
        soldDateText = (TextView) view;
        ViewAccessController.getInstance().setupView(ret, R.id.tvPlanDateTitle,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_NGAYBANHANGKEHOACH);
        ViewAccessController.getInstance().setupView(ret, R.id.tvProgressTitle,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_TIENDO);
        ViewAccessController.getInstance().setupView(ret, R.id.tvSoldDateTitle,
                AccessCodes.ActionCode.NVBH_BAOCAOKPI_NGAYBANHANGDAQUA);
        reportTable = (DMSTableView) ret.findViewById(R.id.tbReportKPI);
        reportTable.setListener(this);
        // A separate KpiSaleRowView instance is passed to bindTable; it is not one of the data
        // rows that bindKpiData adds.
        bindTable(reportTable, new KpiSaleRowView(activity));
    }

    @Override
    public void onRowAction(int actionId, View sender, Object data) {
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        ThreadState state = event.getState();
        switch (state.requestCode) {
            case 500:
                // The reply model is cast without a null check; bindKpiData then reads its fields
                // directly.
                kpiSummary = (KpiSaleSummary) event.getModelData();
                bindKpiData();
                activity.closeProgressDialog();
                // Logs the wait time for this screen code using the request's thread state.
                logWaitTimeEvent(ScreenCode.NVBH_REPORT_KPI_SALE, state);
                break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Closes the dialog for every response routed here, before the base class handles it.
        activity.closeProgressDialog();
        super.handleResponse(event);
    }

    @Override
    public void onRowClick(View v, Object data) {
    }
}
