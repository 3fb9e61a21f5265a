/*
 * Shows a KPI report for a chosen shop as a table with one header row of criteria and one row per
 * staff member, switching between day and accumulated figures. onCreateView binds the views and,
 * if no report is held yet, requests the shop list (code 443). That response fills the spinner,
 * whose selection callback stores the shop id and requests the report (code 502). The 502 response
 * replaces report and redraws the table through fillReport. The day and accumulate buttons change
 * dayMode and request again, while broadcast 169 resets to day mode and the first shop before
 * reloading shops.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.KpiReport;
import com.jalrolix.dmscore.model.report.KpiStaffReport;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class KpiSupervisorReportFragment extends BaseFragment implements
        ItemClickListener, RowListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private DMSTableView reportTable;

    public TextView tvPlanDate;

    public TextView tvSoldDate;

    public TextView tvProgress;

    /**
     * Holds the last report received for code 502; fillReport draws from it again when the view is
     * recreated with dataLoaded true.
     */
    public KpiReport report;

    private Spinner shopSpinner;

    RadioButton dayButton;

    RadioButton accumulateButton;

    TextView tvShop;

    /**
     * Becomes true only after a 502 response has been drawn. It is cleared when the shop or mode
     * changes, so the next fillReport rebuilds the header.
     */
    public boolean dataLoaded = false;

    private ArrayList<ShopTable> shops = new ArrayList<>();

    /**
     * A value of -1 means no shop has been chosen yet. fillShopSpinner then selects the first
     * entry, and onItemSelected sees that as a change.
     */
    private int selectedShopIndex = -1;

    private String selectedShopId = "";

    boolean dayMode = true;

    /**
     * The header depends on isShowPrice, because KpiSupervisorRow skips valueType 2 criteria while
     * prices are hidden. The header is kept, and only the rows are cleared, when data is loaded
     * and the flag still equals lastAccumulateFlag. Otherwise the whole table is cleared and a new
     * header is built. Example: the header was built with prices shown and prices are now hidden,
     * so keepRows is false and the header is rebuilt without the valueType 2 columns.
     */
    private void fillReport() {
        boolean keepRows = true;
        if(lastAccumulateFlag!=GlobalInfo.getInstance().isShowPrice()){
            keepRows = false;
        }
        if(keepRows && dataLoaded){
            reportTable.clearRows();
        } else {
            lastAccumulateFlag = GlobalInfo.getInstance().isShowPrice();
            reportTable.clearAll();
            KpiSupervisorRow header = new KpiSupervisorRow(activity);
            header.addRows(report.criteria);
            reportTable.setHeader(header);
        }
        tvPlanDate.setText("" +report.planDate);
        tvSoldDate.setText("" + report.soldDate);
        StringUtils.setText(tvProgress, report.progress);
        // Each staff row is built against the same report.criteria as the header, so its cells
        // line up with the header's columns.
        for (int i = 0, size = report.staffReports.size(); i < size; i++) {
            KpiStaffReport reportItem = report.staffReports.get(i);
            KpiSupervisorRow row = new KpiSupervisorRow(activity);
            row.bindStaff(reportItem, dayMode, report.criteria);
            reportTable.addRow(row);
        }
    }
    /**
     * Holds the isShowPrice value the current header was built with. It is set in onCreateView and
     * whenever fillReport rebuilds the header.
     */
    private boolean lastAccumulateFlag = true;

    private void fillShopSpinner() {
        String[] shArray = new String[shops.size()];
        int i = 0;
        for (ShopTable sh : shops) {
            // Labels are the code, then the name; for example, shopCode S01 and shopName Central
            // give "S01 - Central". The array index matches the index in shops, which
            // onItemSelected relies on.
            shArray[i] = sh.shopCode + " - " + sh.shopName;
            i++;
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, shArray);
        shopSpinner.setAdapter(adapter);
        // Restoring a known index means onItemSelected sees no change, so no extra report request
        // is sent for the same shop.
        if (selectedShopIndex == -1) {
            // default choose first item
            shopSpinner.setSelection(0);
        } else {
            // reselect
            shopSpinner.setSelection(selectedShopIndex);
        }
    }

    public static KpiSupervisorReportFragment newInstance(Bundle bundle){
        KpiSupervisorReportFragment f = new KpiSupervisorReportFragment();
        f.setArguments(bundle);
        return f;
    }

    private void requestShops(){
        Bundle bundle = new Bundle();
        activity.showLoading();
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        // Shops are requested under the profile staff's shop id, through TbhvActionHandler with
        // code 443.
        sendRequest(bundle, 443, TbhvActionHandler.getInstance());
    }

    private void requestReport() {
        if(!activity.isLoading()){
            activity.showLoading();
        }
        Bundle bundle = new Bundle();
        bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaff().getStaffId()));
        bundle.putString("shopId", selectedShopId);
        // dayMode travels inside the request, so the same code 502 serves both day and accumulated
        // reports.
        bundle.putBoolean("day", dayMode);
        sendRequest(bundle, 502, ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        // Loading is hidden for every response before the base class handles it.
        activity.hideLoading();
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        ThreadState state = e.getState();
        switch (state.requestCode) {
            case 502: {
                report = (KpiReport) e.getData();
                fillReport();
                // This is set after fillReport, so that call still sees the previous value and
                // rebuilds the header on a fresh load.
                dataLoaded = true;
                activity.hideLoading();
                logWaitTimeEvent(ScreenCode.GSNPP_REPORT_KPI_SALE, state);
                break;
            }
            case 443: {
                shops = (ArrayList<ShopTable>) e.getData();
                fillShopSpinner();
                break;
            }
            default:
                super.handleResponseData(e);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int actionCode, Bundle bundle) {
        switch (actionCode){
            case 169:{
                // Only a visible fragment reacts. It forgets the chosen shop and returns to day
                // mode, so the reloaded spinner selects index 0 and that selection triggers a new
                // report.
                if(isVisible()){
                selectedShopIndex = -1;

                dayButton.setChecked(true);
                dayMode = true;

                requestShops();
            }
            break;
            }
            default:
                super.onBroadcastReceived(actionCode, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        // Cleared first so that the response rebuilds the header. A click on any other view keeps
        // dayMode but still requests the report.
        dataLoaded = false;
        if(view==dayButton){
            dayMode = true;
        } else if(view==accumulateButton){
            dayMode = false;
        }
        requestReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Captures the price flag before any report is drawn, so fillReport can detect a later
        // change.
        lastAccumulateFlag = GlobalInfo.getInstance().isShowPrice();
        View v = inflater.inflate(R.layout.layout_report_kpi_supervisor_view, container, false);

        // The inflated layout is handed to the base class as the container, and the view it
        // returns is what gets bound and returned.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

        // Staff type 2 loads the GSNPP access configuration; every other staff type loads the TBHV
        // one.
        if (GlobalInfo.getInstance().getProfile().getStaff().getStaffType() == 2)
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOKPI);
        else
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOKPI);

        hideHeader();

        activity.setTitle(StringUtils.getString(R.string.TEXT_REPORT_KPI_SALE_VIEW));


        bindViews(v);
        // When a report is already held, the table is refilled from it without a request.
        // Otherwise loading starts from the shop list.
        if (!dataLoaded) {
            requestShops();
        } else {
            fillReport();
        }
        return v;
    }

    @Override
    public void onRowClick(View row, Object item) {

    }

    @Override
    public void onRowAction(int action, View row, Object item) {

    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View itemView, int itemPosition, long itemId) {
        // Reselecting the current index is ignored, so restoring the same selection sends no
        // request.
        if (spinner == shopSpinner && selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
            selectedShopIndex = shopSpinner.getSelectedItemPosition();
            selectedShopId = String.valueOf(shops.get(selectedShopIndex).shopId);
            requestReport();
            dataLoaded = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner) {

    }


    public void bindViews(View parent) {
        tvPlanDate = parent.findViewById(R.id.tvPlanDate);
        tvProgress = parent.findViewById(R.id.tvProgress);
        tvSoldDate = parent.findViewById(R.id.tvSoldDate);
        reportTable = parent.findViewById(R.id.tbReportKPI);
        reportTable.setListener(this);
        // Both branches wire the same spinner, shop label and two radio buttons. They differ only
        // in the access codes: GSNPP for staff type 2, TBHV otherwise.
        if (GlobalInfo.getInstance().getProfile().getStaff().getStaffType() == 2) {
            shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(parent, R.id.spShop,
                    AccessCodes.ActionCode.GSNPP_BAOCAOKPI_DONVI);
            ViewAccessController.getInstance().setupGoneView(parent, R.id.tvShop,
                    AccessCodes.ActionCode.GSNPP_BAOCAOKPI_DONVI);
            ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner,
                    this);

            dayButton = (RadioButton) ViewAccessController.getInstance().setupGoneView(parent, R.id.rdDay,
                    AccessCodes.ActionCode.GSNPP_BAOCAOKPI_ACCUMULATE);
            ViewAccessController.getInstance().bindClickListener(dayButton,
                    this);

            accumulateButton = (RadioButton) ViewAccessController.getInstance().setupGoneView(parent, R.id.rdAccumulate,
                    AccessCodes.ActionCode.GSNPP_BAOCAOKPI_ACCUMULATE);
            ViewAccessController.getInstance().bindClickListener(accumulateButton,
                    this);

        } else {
            shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(parent, R.id.spShop,
                    AccessCodes.ActionCode.TBHV_BAOCAOKPI_DONVI);
            ViewAccessController.getInstance().setupGoneView(parent, R.id.tvShop,
                    AccessCodes.ActionCode.TBHV_BAOCAOKPI_DONVI);
            ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner,
                    this);

            dayButton = (RadioButton) ViewAccessController.getInstance().setupGoneView(parent, R.id.rdDay,
                    AccessCodes.ActionCode.TBHV_BAOCAOKPI_ACCUMULATE);
            ViewAccessController.getInstance().bindClickListener(dayButton,
                    this);

            accumulateButton = (RadioButton) ViewAccessController.getInstance().setupGoneView(parent, R.id.rdAccumulate,
                    AccessCodes.ActionCode.TBHV_BAOCAOKPI_ACCUMULATE);
            ViewAccessController.getInstance().bindClickListener(accumulateButton,
                    this);

        }

    }
}
