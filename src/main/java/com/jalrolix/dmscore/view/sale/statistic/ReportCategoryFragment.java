/*
 * Shows a per-category sales report with planned days, sold days and progress, above a table of
 * item rows and a final total row. The header holds two customer columns plus four columns for
 * each catalog category. onCreateView takes the staff and shop ids from the arguments, falling
 * back to the logged-in profile, and reads sysSaleRoute. It then either sends request 452 or
 * rebinds the kept ReportData. handleResponseData stores a non-null reply and calls
 * bindReportData, while broadcast 169 drops the data and fetches again if the fragment is visible.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.db.dao.CatalogData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class ReportCategoryFragment extends BaseFragment implements RowListener {
    private final static int CONST_ONE = 1;
    private final static int CONST_TWO = 2;
    private final static int CONST_THREE = 3;

    /**
     * These fields serve as case labels in onItemAction.
     */
    private final int rowActionFour = 4;
    private final int rowActionFive = 5;
    private final int rowActionSix = 6;

    TextView planDateText;
    TextView soldDateText;

    TextView progressText;

    /**
     * Stays true until the first successful bind. onCreateView uses it to choose between sending a
     * request and rebinding, and broadcast 169 sets it back to true.
     */
    public boolean firstLoad = true;
    /**
     * Starts as an empty ReportData and is replaced by each non-null reply to request 452.
     */
    private ReportData reportData = new ReportData();
    private DMSTableView reportTable;

    String shopId = "";
    String staffId = "";
    String staffName = "";
    /**
     * currentScope becomes scopeAll when no objectId argument is given, in which case the own
     * staff id is used, and scopeSelf when one is given.
     */
    int scopeAll = 0;
    int scopeSelf = 1;
    int sysSaleRoute;
    int currentScope = 0;

    public static ReportCategoryFragment newInstance(Bundle args) {
        ReportCategoryFragment f = new ReportCategoryFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_report_category_view, container, false);
        View ret = super.onCreateView(inflater, v, savedInstanceState);

        // Loaded before the setupView calls below, which pass this screen's action codes.
        ViewAccessController.getInstance()
                .loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH);

        // Each value TextView and its title are set up with the same action code, so both follow
        // the same access rule.
        View view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvPlanDate,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGKEHOACH);
        planDateText = (TextView) view;
        ViewAccessController.getInstance().setupView(ret, R.id.tvPlanDateTitle,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGKEHOACH);

        view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvSoldDate,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGDAQUA);
        soldDateText = (TextView) view;
        ViewAccessController.getInstance().setupView(ret, R.id.tvSoldDateTitle,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGDAQUA);

        view = ViewAccessController.getInstance().setupView(
                ret, R.id.tvProgress,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_TIENDO);
        progressText = (TextView) view;
        ViewAccessController.getInstance().setupView(ret, R.id.tvProgressTitle,
                AccessCodes.ActionCode.GSNPP_DOANHSONGANH_TIENDO);

        reportTable = (DMSTableView) ret.findViewById(R.id.tbReportCategory);
        reportTable.setListener(this);

        // getArguments must be non-null here; newInstance sets the arguments. For example, an
        // empty objectId means the profile's staff id is used with scopeAll.
        Bundle args = getArguments();
        staffId = args.getString("objectId");
        if (StringUtils.isNullOrEmpty(staffId)) {
            currentScope = scopeAll;
            staffId = String.valueOf(GlobalInfo.getInstance().getProfile()
                    .getUserInfo().getStaffId());
        } else {
            currentScope = scopeSelf;
        }
        shopId = args.getString("shopId");
        if (StringUtils.isNullOrEmpty(shopId)) {
            shopId = String.valueOf(GlobalInfo.getInstance().getProfile()
                    .getUserInfo().getShopId());
        }
        sysSaleRoute = GlobalInfo.getInstance().getSysSaleRoute();

        showSummaryHeader();

        // When firstLoad is false, an earlier reply has been bound and reportData holds it, so a
        // view recreation rebinds without a network call.
        if (firstLoad) {
            requestReport();
        } else {
            bindReportData();
        }

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * request bao cao doanh so nganh
     */
    public void requestReport() {
        activity.showProgressDialog();

        // The request carries the resolved shop id, staff id and sysSaleRoute, and the reply
        // arrives in handleResponseData under code 452.
        Bundle args = new Bundle();
        args.putString(
                "shopId", shopId);
        args.putString("staffId", staffId);
        args.putInt("sysSaleRoute", sysSaleRoute);
        sendRequest(args, 452,
                ActionNavigator.getInstance());
    }

    /**
     * Bind thong tin bao cao doanh so nganh
     *
     */
    private void bindReportData() {
        planDateText.setText(String.valueOf(reportData.planDate));
        soldDateText.setText(String.valueOf(reportData.soldDate));
        StringUtils.displayPercent(progressText, reportData.progress);
        // clearAll is used instead of clearing rows only, because the header is rebuilt on every
        // bind from the current category list.
        reportTable.clearAll();
        if (firstLoad) {
            firstLoad = false;
        }
        // The title list has two customer columns plus four per category. For example, three
        // categories give 2 + 3 * 4 = 14 titles, and addHeader receives false, true, false.
        ArrayList<String> lstTitleSize = new ArrayList<>();
        lstTitleSize.add(StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE));
        lstTitleSize.add(StringUtils.getString(R.string.TEXT_CUSTOMER_NAME_SHORT));
        ReportCategoryRow header = new ReportCategoryRow(activity, this, 0);
        // The category code and name arrays are read in parallel by index, so the names array must
        // be at least as long as the codes array.
        int catNum = CatalogData.getInstance().getCategoryCodes().length;
        for (int i = 0; i < catNum; i++) {
            lstTitleSize.add(CatalogData.getInstance().getCategoryCodes()[i] + " - " + CatalogData.getInstance().getCategoryNames()[i]);
            lstTitleSize.add(StringUtils.getString(R.string.TEXT_KH));
            lstTitleSize.add(StringUtils.getString(R.string.TEXT_DONE_SHORT));
            lstTitleSize.add(StringUtils.getString(R.string.TEXT_PERCENT));
            if (i % 2 == 1) {
                header.addHeader(true);
            } else {
                header.addHeader(false);
            }
        }
        bindTableWithList(reportTable, header, lstTitleSize);
        int s = reportData.reportItems.size();

        for (int i = 0; i < s; i++) {
            ReportCategoryRow row = new ReportCategoryRow(activity, this, 0);
            // Every item row receives the report-level progress, and its last argument is false;
            // only the total row below passes true.
            row.bindReport(reportData.reportItems.get(i), reportData.progress, false);
            row.setListener(this);
            reportTable.addRow(row);
        }

        ReportCategoryRow row = new ReportCategoryRow(activity, this, 0);
        row.bindReport(reportData.totalItem, reportData.progress, true);
        reportTable.addRow(row);
    }

    @Override
    public void onRowClick(View v, Object data) {
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Codes 317 and 442 only close the dialog and skip the base handling; every other code
        // goes to the base class.
        switch (event.getState().requestCode) {
            case 317:
                activity.closeProgressDialog();
                break;
            case 442:
                activity.closeProgressDialog();
                break;
            default:
                super.handleResponse(event);
        }
    }

    @Override
    public void onRowAction(int actionId, View sender, Object data) {
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getState().requestCode) {
            case 452:
                // A null model leaves the previous reportData and table untouched, and the dialog
                // is still closed below.
                if (event.getModelData() != null) {
                    reportData = (ReportData) event.getModelData();
                    bindReportData();
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
        activity.closeProgressDialog();
    }

    @Override
    protected void onBroadcastReceived(int actionId, Bundle extras) {
        switch (actionId) {
            case 169:
                if (isVisible()) {
                    // With the data cleared and firstLoad set back to true, a view recreated
                    // before the reply arrives sends a new request instead of binding.
                    reportData = null;
                    firstLoad = true;
                    requestReport();
                }
                break;
            default:
                super.onBroadcastReceived(actionId, extras);
        }
    }

    /**
     * Hien thi tieu de bao cao
     *
     */
    public void showSummaryHeader() {
        SpannableTextBuilder text = new SpannableTextBuilder();
        String report = StringUtils
                .getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT);
        text.addText(report, ColorUtils.getColor(R.color.BLACK), 0);
        // The current date, in the shared DateUtils format, is added as the header's second span.
        String date = DateUtils.getDateFormat().format(new Date());
        text.addText(date, ColorUtils.getColor(R.color.BLACK), 1);
        hideHeader();
        activity.setHeaderText(text);
    }

    @Override
    public void onItemAction(int id, View view, Object data) {
        // Every handled id switches through SaleActionHandler with a null bundle. Ids 1 and 2 both
        // go to 268, and unknown ids are ignored.
        switch (id) {
            case 1:
                switchFragment(null, 268, SaleActionHandler.getInstance());
                break;

            case 2:
                switchFragment(null, 268, SaleActionHandler.getInstance());
                break;

            case 3:
                switchFragment(null, 269, SaleActionHandler.getInstance());
                break;

            case rowActionFour:
                switchFragment(null, 301, SaleActionHandler.getInstance());
                break;

            case rowActionFive:
                switchFragment(null, 450, SaleActionHandler.getInstance());
                break;

            case rowActionSix:
                switchFragment(null, 451, SaleActionHandler.getInstance());
                break;

            default:
                break;
        }
    }
}
