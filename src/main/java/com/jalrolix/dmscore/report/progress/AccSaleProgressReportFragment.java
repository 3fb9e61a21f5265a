/*
 * Shows a cumulative sales progress report for one shop unit chosen from a spinner, with one table
 * row per route, staff or distributor entry plus a total row. On first view creation it sends
 * request 443 with the user's shop id; the shop list that comes back fills the spinner, and
 * selecting a position sends request 111 for that shop's report. The 111 response derives remain
 * and progress totals, then bindReportData rebuilds the title, summary texts and table. The
 * report, the chosen position and the shop list live in fields, so onResume can redraw them
 * without a new request. Menu and row actions switch to other screens through ScreenNavigator.
 */
package com.jalrolix.dmscore.report.progress;

import com.jalrolix.dmscore.global.ScreenCode;

import com.jalrolix.dmscore.util.AccessCodes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.AccSaleProgReport;
import com.jalrolix.dmscore.model.report.progress.AccSaleProgItem;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Bao cao sales>> Bao cao luy ke.
 */
public class AccSaleProgressReportFragment extends BaseFragment implements ItemClickListener, RowListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Menu action codes passed to onMenuItemsAdded and matched in onItemAction; each must stay
     * distinct within this screen.
     */
    private static final int ACTION_REPORT_MONTH = 2;
    private static final int ACTION_REPORT_DATE = 1;
    private static final int ACTION_CTTB = 4;
    private static final int ACTION_MHTT = 3;
    private static final int ACTION_QUANTITY = 6;
    private static final int ACTION_PSDS = 5;
    private static final int ACTION_AMOUNT = 9;
    private Spinner unitSpinner;
    private ArrayList<ShopTable> shopList;
    /**
     * Spinner position of the chosen unit; -1 means nothing chosen yet. It is set to -1 in
     * onCreate and on broadcast 169, so the next spinner selection always differs from it and
     * starts a report request.
     */
    private int selectedUnitPosition;
    /**
     * Id of the chosen shop as a string, empty until a unit is selected; it is sent with the
     * report request and forwarded in both row-action bundles.
     */
    private String selectedShopId;
    public TextView planDateText;
    public TextView progressText;
    public TextView soldDateText;
    private DMSTableView customerTable;
    /**
     * Last model from request 111, kept on the instance so onResume can rebind it after the view
     * is recreated.
     */
    public AccSaleProgReport reportData;
    /**
     * True only once a non-null report has arrived; when true, onCreateView skips the shop request
     * and onResume rebinds the cached data instead.
     */
    public boolean dataLoaded = false;

    /**
     * The first column pair depends on sysSaleRoute: 2 gives route code and name, 1 gives staff
     * code and name, 3 gives the code and name pair under the NPP headers, and any other value
     * adds no pair. A six-column quantity group always follows, and a matching amount group is
     * added only when prices are shown.
     */
    private void buildTableHeaders() {
        ArrayList<String> headerList = new ArrayList<>();
        int tbhvMode = GlobalInfo.getInstance().getSysSaleRoute();
        if (tbhvMode == 2) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_NAME));
        } else if (tbhvMode == 1) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_STAFF_NAME));
        } else if (tbhvMode == 3) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NPP_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NPP));
        }

        headerList.add(StringUtils.getString(R.string.TEXT_QUANTITYS));

        headerList.add(StringUtils.getString(R.string.TEXT_KH));
        headerList.add(StringUtils.getString(R.string.TEXT_ACTION));
        headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
        headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
        headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));

        if (GlobalInfo.getInstance().isShowPrice()) {
            headerList.add(StringUtils.formatAmountHeader(StringUtils.getString(R.string.TEXT_SALES_)));
            headerList.add(StringUtils.getString(R.string.TEXT_KH));
            headerList.add(StringUtils.getString(R.string.TEXT_ACTION));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
        }

        bindTableWithList(customerTable, new AccSaleProgRow(activity, null), headerList);
    }

    /**
     * Builds the title from the period name and the from and to dates, each converted from
     * "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy", then refills the summary texts and the whole table
     * from reportData.
     */
    private void bindReportData() {
        String title = StringUtils.getString(R.string.TEXT_REPORT_PROGRESS_TO_DATE) + " " + reportData.periodName
                + " (" + DateUtils.convertDateFormat(
                reportData.fromDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + " - "
                + DateUtils.convertDateFormat(reportData.toDate, "yyyy-MM-dd HH:mm:ss",
                "dd/MM/yyyy") + ") ";
        activity.setTitleName(title);

        // The table is cleared first because this runs after each report response and again on
        // every resume; without it, rows would be appended twice.
        customerTable.clearAll();
        buildTableHeaders();
        planDateText.setText(String.valueOf(reportData.planSaleDays));
        soldDateText.setText(String.valueOf(reportData.soldDays));
        StringUtils.displayPercent(progressText, reportData.progress);

        for (AccSaleProgItem item : reportData.items) {
            AccSaleProgRow row = new AccSaleProgRow(activity, this);
            // The flag compares truncated values: a report progress of 45.8 and an item progress
            // of 45.2 both truncate to 45, so the flag is false; 46.1 against 45.2 gives true.
            row.bind(item, (long) reportData.progress > (long) item.quantityProgress);
            customerTable.addRow(row);
        }

        // The total row gets no listener, unlike the item rows, which get this fragment. It is
        // passed the quantity and amount totals and the same truncated progress comparison, here
        // made against the report-level quantityProgress.
        AccSaleProgRow totalRow = new AccSaleProgRow(activity,
                null);
        totalRow.bindTotal(reportData.quantityPlan,
                reportData.quantityDone,
                reportData.quantityApproved,
                reportData.quantityRemain,
                reportData.quantityProgress,
                reportData.amountPlan,
                reportData.amountDone,
                reportData.amountApproved,
                reportData.amountRemain,
                reportData.amountProgress,
                (long) reportData.progress > (long) reportData.quantityProgress);
        customerTable.addRow(totalRow);
    }

    /**
     * Labels are built in shopList order as "code - name", so a spinner position indexes shopList
     * directly in onItemSelected.
     */
    private void fillUnitSpinner() {
        String data[] = new String[shopList.size()];
        int index = 0;
        for (ShopTable shop : shopList) {
            data[index] = shop.shopCode + " - " + shop.shopName;
            index++;
        }

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, data);
        unitSpinner.setAdapter(adapter);
        // A fresh choice (-1) selects index 0. The resulting selection callback differs from -1,
        // so it triggers the first report request. A saved position is restored as it was, and
        // values below -1 leave the spinner's default.
        if (selectedUnitPosition == -1) {
            unitSpinner.setSelection(0);
        } else if (selectedUnitPosition > -1) {
            unitSpinner.setSelection(selectedUnitPosition);
        }
    }

    /**
     * The progress dialog opened here is closed by case 111 in either handleResponse or
     * handleResponseData. staffId is always the logged-in user's id, not a row's staff.
     */
    private void requestShopReport() {
        activity.showProgressDialog();
        Bundle params = new Bundle();
        params.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
        params.putString("shopId", selectedShopId);
        params.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
        handleViewEvent(params, 111, ScreenNavigator.getInstance());
    }

    public static AccSaleProgressReportFragment newInstance(Bundle data) {
        AccSaleProgressReportFragment f = new AccSaleProgressReportFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * The dialog opened here is closed directly only when the shop list comes back empty or null.
     * Otherwise it stays up until the spinner selection leads to requestShopReport, whose 111
     * response closes it.
     */
    private void requestStaffList() {
        Bundle params = new Bundle();
        activity.showProgressDialog();
        params.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        handleViewEvent(params, 443, TbhvActionHandler.getInstance());
    }

    /**
     * Navigates to screen 118 without a bundle; unlike the other two request methods, no request
     * or dialog is involved.
     */
    private void requestPendingList() {
        switchFragment(null, 118, ScreenNavigator.getInstance());
    }

    /**
     * Registers this fragment as the menu bar listener. Each item pairs a label, icon, action code
     * and the access screen code that governs it. The month-report item carries this screen's own
     * code and has no case in onItemAction.
     */
    public void setupMenuItems() {
        this.setMenuBar(this);
        this.onMenuItemsAdded(
                AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE,

                new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT, R.drawable.icon_categories,
                        ACTION_AMOUNT, AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH),

                new MenuItem(R.string.TEXT_HEADER_MENU_CAT_QUANTITY, R.drawable.icon_categories,
                        ACTION_QUANTITY, AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH),

                new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order,
                        ACTION_PSDS, AccessCodes.ScreenCode.GSNPP_BAOCAOCHUAPSDS),

                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders,
                        ACTION_CTTB, AccessCodes.ScreenCode.GSNPP_BAOCAOCTTB),

                new MenuItem(R.string.TEXT_HEADER_MENU_MHTT, R.drawable.icon_list_star,
                        ACTION_MHTT, AccessCodes.ScreenCode.GSNPP_BAOCAOCTTT),

                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_accumulated,
                        ACTION_REPORT_MONTH, AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),

                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar,
                        ACTION_REPORT_DATE, AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY));
    }

    /**
     * Each value text and its title are set up under the same action code, so the access config
     * loaded in onCreateView treats both alike. The table and spinner are looked up directly and
     * both report back to this fragment.
     */
    public void bindViews(View rootView) {
        planDateText = (TextView) ViewAccessController.getInstance().setupView(rootView, R.id.tvPlanDate,
                AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_NGAYBANHANGKEHOACH);

        progressText = (TextView) ViewAccessController.getInstance().setupView(rootView, R.id.tvProgress,
                AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_TIENDO);

        soldDateText = (TextView) ViewAccessController.getInstance().setupView(rootView, R.id.tvSoldDate,
                AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_NGAYBANHANGDAQUA);

        ViewAccessController
                .getInstance().setupView(rootView, R.id.tvPlanDateTitle,
                        AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_NGAYBANHANGKEHOACH);

        // ti le hoan thanh
        ViewAccessController.getInstance().setupView(rootView, R.id.tvProgressTitle,
                AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_TIENDO);
        ViewAccessController
                .getInstance().setupView(rootView, R.id.tvSoldDateTitle,
                        AccessCodes.ActionCode.GSNPP_BAOCAOLUYKE_NGAYBANHANGDAQUA);

        customerTable = (DMSTableView) rootView.findViewById(R.id.tbCusList);
        customerTable.setListener(this);

        unitSpinner = (Spinner) rootView.findViewById(R.id.spUnit);
        unitSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // For request 111, only the progress dialog is closed here; the report itself is handled
        // in handleResponseData. Other codes go to the base class.
        switch (event.getActionEvent().requestCode) {
            case 111:
                activity.closeProgressDialog();
                break;
            default:
                super.handleResponse(event);
                break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            case 111:
                reportData = (AccSaleProgReport) event.getModelData();
                if (reportData != null) {
                    // Remain is plan minus approved, floored at zero: plan 120 with approved 90
                    // gives 30, while plan 120 with approved 150 gives 0.
                    reportData.quantityRemain = reportData.quantityPlan > reportData.quantityApproved
                            ? reportData.quantityPlan - reportData.quantityApproved : 0;
                    // Progress is approved times 100 over plan, for example 50 of 200 gives 25.
                    // The plan > 0 test avoids dividing by zero: with no plan the value is 100,
                    // unless nothing was approved either, in which case the next step resets it to
                    // 0.
                    reportData.quantityProgress = reportData.quantityPlan > 0
                            ? reportData.quantityApproved * 100 / reportData.quantityPlan : 100;
                    if (reportData.quantityPlan <= 0 && reportData.quantityApproved == 0) {
                        reportData.quantityProgress = 0;
                    }
                }

                // bindReportData runs only when a model arrived; a null model leaves the table as it
                // was.
                if (reportData != null) {
                    bindReportData();
                }
                activity.closeProgressDialog();
                // A null model leaves dataLoaded false, so the next view creation asks for the
                // shop list again.
                dataLoaded = reportData != null;
                this.logWaitTimeEvent(ScreenCode.GSNPP_BAOCAOTIENDOLUYKE, event.getActionEvent());
                break;
            case 443:
                // A null or empty list closes the dialog here, because no spinner selection, and
                // so no report request, will follow to close it.
                shopList = (ArrayList<ShopTable>) event.getModelData();
                if (shopList != null && shopList.size() > 0) {
                    fillUnitSpinner();
                } else {
                    activity.closeProgressDialog();
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int type, Bundle data) {
        // Broadcast 169 is acted on only while the fragment is visible. Resetting the position to
        // -1 makes the refilled spinner select index 0 and request the report again, even if index
        // 0 was already chosen.
        switch (type) {
            case 169:
                if (isVisible()) {
                    selectedUnitPosition = -1;
                    requestStaffList();
                }
                break;
            default:
                super.onBroadcastReceived(type, data);
                break;
        }
    }

    @Override
    public void onItemAction(int eventType, View view, Object data) {
        // Only taps from menu bar items are handled; each action code opens a fixed screen code
        // with no bundle.
        if (view instanceof MenuBarItem) {
            switch (eventType) {
                case ACTION_AMOUNT:
                    switchFragment(null,
                            317,
                            ScreenNavigator.getInstance());
                    break;

                case ACTION_QUANTITY:
                    switchFragment(null,
                            458,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_PSDS:
                    requestPendingList();
                    break;
                case ACTION_CTTB:
                    switchFragment(null,
                            119,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_MHTT:
                    switchFragment(null,
                            123,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_REPORT_DATE:
                    switchFragment(null,
                            120,
                            ScreenNavigator.getInstance());
                    break;
                // ACTION_REPORT_MONTH lands here, so choosing it while on this screen does
                // nothing.
                default:

                    break;
            }
        }
    }

    @Override
    public void onRowAction(int type, View sender, Object data) {
        Bundle bundle;
        switch (type) {
            case 446: {
                AccSaleProgItem item = (AccSaleProgItem) data;

                bundle = new Bundle();
                bundle.putString("staffCode", item.staffCode);
                bundle.putLong("staffId", item.staffId);
                bundle.putString("staff_phone", item.staffPhone);
                bundle.putString("staffName", item.staffName);
                bundle.putString("shopId", selectedShopId);
                bundle.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());
                bundle.putDouble("minScoreNotification", 0);
                bundle.putString("FROM", AccSaleProgressReportFragment.class.getName());
                switchFragment(bundle, 274,
                        ScreenNavigator.getInstance());
                break;
            }
            case 445: {
                AccSaleProgItem item = (AccSaleProgItem) data;
                bundle = new Bundle();
                bundle.putString("staffCode", item.staffCode);
                bundle.putString("staffId", String.valueOf(item.staffId));
                bundle.putString("staff_phone", item.staffPhone);
                bundle.putString("staffName", String.valueOf(item.staffName));

                bundle.putString("shopId", selectedShopId);
                bundle.putInt("sysSaleRoute", GlobalInfo.getInstance().getSysSaleRoute());

                switchFragment(bundle, 140,
                        ScreenNavigator.getInstance());
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedUnitPosition = -1;
        shopList = new ArrayList<>();
        selectedShopId = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_acc_sale_prog_report, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        // Role 2 loads the GSNPP access config and every other role loads the TBHV one. This
        // happens before bindViews registers the views against it.
        if (GlobalInfo.getInstance().getProfile().getUserData().getRole() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE);
        }

        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TEXT_REPORT_PROGRESS_TO_DATE));

        bindViews(view);
        if (!dataLoaded) {
            requestStaffList();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // Re-selecting the position already stored is ignored, so restoring the spinner in
        // onResume does not fetch the report again.
        if (spinner == unitSpinner) {
            // unit
            if (selectedUnitPosition != position) {
                selectedUnitPosition = position;
                ShopTable shop = shopList.get(position);
                selectedShopId = String.valueOf(shop.shopId);
                requestShopReport();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        // The menu is rebuilt on every resume. When a report is cached, the table and the spinner
        // are redrawn from fields; the restored selection matches selectedUnitPosition, so no
        // request is sent.
        setupMenuItems();
        if (dataLoaded) {
            bindReportData();
            fillUnitSpinner();
        }

        super.onResume();
    }

    @Override
    public void onRowClick(View sender, Object data) {
    }
}
