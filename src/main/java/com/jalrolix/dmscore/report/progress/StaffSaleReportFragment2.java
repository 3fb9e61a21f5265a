/*
 * Shows a sales-by-category report for one staff member within a chosen shop. onCreateView reads
 * staffId and shopId from the arguments, fills any missing one from the logged-in profile, and
 * starts by requesting the shop list (request 442). The 442 response fills the shop spinner, and a
 * spinner selection that differs from selectedShopPosition stores the new shopId and requests the
 * report (request 317). The ReportData from that response drives renderReport, which builds the
 * title, the day and progress fields and the table. shopList, summary and selectedShopPosition
 * outlive view recreation so the screen can be redrawn without refetching, and broadcast 169
 * clears them and starts over from the shop list.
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
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.db.dao.CatalogData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class StaffSaleReportFragment2 extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener {
    /**
     * Action tags compared against actionTag in onItemAction, where each one is mapped to a screen
     * code and a navigation handler.
     */
    private static final int MENU_ITEM_1 = 1;
    private static final int MENU_ITEM_2 = 2;
    private static final int MENU_ITEM_3 = 3;
    private static final int MENU_ITEM_4 = 4;
    private static final int MENU_ITEM_5 = 5;
    private static final int MENU_ITEM_6 = 6;
    private static final int MENU_ITEM_7 = 7;
    private static final int MENU_ITEM_8 = 8;
    private static final int MENU_ITEM_9 = 9;
    private static final int MENU_ITEM_10 = 10;
    private static final int MENU_ITEM_11 = 11;
    private static final int MENU_ITEM_12 = 12;
    private static final int MENU_ITEM_13 = 13;
    private static final int MENU_ITEM_14 = 14;
    TextView tvPlanDate;
    TextView tvSoldDate;
    TextView tvProgress;
    private DMSTableView tbReportCatAmount;
    private Spinner spShop;
    private ReportHeaderData shopList;
    /**
     * Read from GlobalInfo in onCreateView; sent as sysSaleRoute with the report request and used
     * by renderReport to choose the two leading header columns for values 1, 2 and 3.
     */
    int saleRoute;
    /**
     * Stays true until the first onCreateView has issued the shop request; later view recreations
     * use cached data instead.
     */
    public boolean firstLoad = true;
    /**
     * Last report received; null means the report must be requested again, which is why shop
     * changes and broadcast 169 set it to null.
     */
    private ReportData summary = new ReportData();
    String shopId = "";
    String staffId = "";
    String staffName = "";
    /**
     * -1 means no shop has been chosen yet; onItemSelected compares against it so that a selection
     * of the stored position does not trigger another request.
     */
    private int selectedShopPosition = -1;
    /**
     * mode is set in onCreateView to modeSelf when no staffId argument is given, otherwise to
     * modeStaff.
     */
    int modeSelf = 0;
    int modeStaff = 1;
    int mode = 0;


    private void requestShops() {
        // The loading indicator is closed by handleResponse or handleResponseData when request 442
        // completes.
        activity.showLoading();
        Bundle data = new Bundle();
        data.putString("shopId", this.shopId);
        sendRequest(data, 442, ScreenNavigator.getInstance());
    }

    public static StaffSaleReportFragment2 newInstance(Bundle b) {
        StaffSaleReportFragment2 f = new StaffSaleReportFragment2();
        f.setArguments(b);
        return f;
    }

    /**
     * Called from onRowAction; opens screen 450 for the clicked object, passing the current shopId
     * along.
     */
    private void requestObjectDetail(long customerId) {
        Bundle b = new Bundle();
        b.putString("objectId", String.valueOf(customerId));
        b.putString("shopId", shopId);
        switchFragment(b, 450, ScreenNavigator.getInstance());
    }

    private void populateShopSpinner() {
        ArrayList<ShopTable> list = shopList.totals;
        if (list != null) {
            int i = 0;
            // The label array has the same size as the list and i advances for every shop, so
            // spinner position n always matches shopList.totals index n; onItemSelected relies on
            // this to map a position back to a shopId.
            final String[] listShop = new String[list.size()];
            for (ShopTable shop : shopList.totals) {
                // Label rule: "code - name" when both are present, else whichever one is present,
                // else an empty string. For example, code "S01" and name "Central" give "S01 -
                // Central".
                if (!StringUtils.isNullOrEmpty(shop.shopCode)
                        && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    listShop[i] = shop.shopCode + " - " + shop.shopName;
                } else if (StringUtils.isNullOrEmpty(shop.shopCode)
                        && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    listShop[i] = shop.shopName;
                } else if (!StringUtils.isNullOrEmpty(shop.shopCode)
                        && StringUtils.isNullOrEmpty(shop.shopName)) {
                    listShop[i] = shop.shopCode;
                } else {
                    listShop[i] = "";
                }
                i++;
            }
            StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(
                    activity, R.layout.simple_spinner_item, listShop);
            spShop.setAdapter(dataAdapter);
            // Restores the earlier choice after view recreation; because the position equals the
            // stored one, onItemSelected does not request the report again.
            spShop.setSelection(this.selectedShopPosition);
        }
    }

    private void renderReport() {
        // The title joins the localized report name, the period name and the from/to dates
        // converted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy".
        String formatString = StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT) + " " + summary.periodName
                + " (" + DateUtils.convertDateFormat(summary.fromDate,
                "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy")
                + " - "
                + DateUtils.convertDateFormat(summary.toDate,
                "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy") + ") ";
        this.activity.setTitleName(formatString);

        tvPlanDate.setText(String.valueOf(summary.planDays));
        tvSoldDate.setText(String.valueOf(summary.soldDays));
        StringUtils.displayProgress(tvProgress, summary.progress);

        // Old rows are removed first so that a repeated render replaces the table instead of
        // appending to it.
        tbReportCatAmount.clearAll();

        ArrayList<String> headerList = new ArrayList<>();
        // Leading columns depend on saleRoute; any value other than 1, 2 or 3 adds no leading
        // columns.
        if (saleRoute == 2) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_NAME));
        } else if (saleRoute == 1) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NVBH_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NVBH));
        } else if (saleRoute == 3) {
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NPP_CODE));
            headerList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NPP));
        }

        String strUnit = StringUtils.getAmountUnit();
        SupervisorStaffReportRow header = new SupervisorStaffReportRow(
                this.activity, this, 2, false);
        // one column group (plan, done, percent) per category
        int categoryCount = CatalogData.getInstance().getCategoryCodes().length;
        // Each category adds four header strings (label with unit, plan, done, percent) and one
        // header row, with the flag alternating by index. For example, 3 categories with saleRoute
        // 1 give 2 + 12 = 14 header strings and addHeaderRow calls with false, true, false.
        for (int i = 0; i < categoryCount; i++) {
            // Codes and names are indexed in parallel, so the names array must be at least as long
            // as the codes array.
            headerList.add(CatalogData.getInstance().getCategoryCodes()[i] + " - "
                    + CatalogData.getInstance().getCategoryNames()[i] + " (" + strUnit
                    + ") ");
            headerList.add(StringUtils.getString(R.string.TEXT_KH));
            headerList.add(StringUtils.getString(R.string.TEXT_DONE));
            headerList.add(StringUtils.getString(R.string.TEXT_PERCENT));
            if (i % 2 == 1) {
                header.addHeaderRow(true);
            } else {
                header.addHeaderRow(false);
            }
        }

        bindTableWithList(tbReportCatAmount, header, headerList);

        // One row per report item is added, each with this fragment as its listener, followed by a
        // final total row.
        int total = summary.reportItems.size();
        for (int i = 0; i < total; i++) {
            SupervisorStaffReportRow row = new SupervisorStaffReportRow(
                    this.activity, this, 2, false);
            row.bindReport(summary.reportItems.get(i), summary.progress, false);
            row.setListener(this);
            tbReportCatAmount.addRow(row);
        }
        // The total row is bound with the last flag set to true and, unlike the item rows, gets no
        // row listener.
        SupervisorStaffReportRow row = new SupervisorStaffReportRow(
                this.activity, this, 2, false);
        row.bindReport(summary.totalItem, summary.progress, true);
        tbReportCatAmount.addRow(row);
    }

    /**
     * Sends the current shopId and staffId, the logged-in user's id as owner, a fixed "1" staff
     * type and saleRoute; the response is handled under code 317.
     */
    public void requestReport() {
        activity.showLoading();
        Bundle data = new Bundle();
        data.putString("shopId", this.shopId);
        data.putString("staffId", this.staffId);
        data.putString(
                "staffOwnerId",
                String.valueOf(GlobalInfo.getInstance().getProfile()
                        .getUserInfo().getId()));
        data.putString("staffTypePreSalesVanSales", String.valueOf(1));
        data.putInt("sysSaleRoute", saleRoute);
        sendRequest(data, 317,
                ScreenNavigator.getInstance());
    }

    public void showHeaderTitle() {
        SpannableTextBuilder ssb = new SpannableTextBuilder();
        ssb.append(
                StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT),
                ColorUtils.getColor(R.color.WHITE), 0);
        this.activity.setHeaderText(ssb);
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        // Both of this screen's request codes only close the loading indicator here; all other
        // codes go to the base class.
        switch (e.getActionEvent().requestCode) {
            case 317: {
                this.activity.closeLoading();
            }
            break;
            case 442:
                this.activity.closeLoading();
                break;
            default:
                super.handleResponse(e);
                break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        switch (e.getActionEvent().requestCode) {
            case 317: {
                // With no model data, summary is left as it was and the table keeps whatever it
                // last showed.
                if (e.getModelData() != null) {
                    summary = (ReportData) e
                            .getModelData();
                    renderReport();
                }
            }
            break;
            case 442:
                // For the shop list, a null model leaves shopList and the spinner unchanged.
                ReportHeaderData listData = (ReportHeaderData) e.getModelData();
                if (listData != null) {
                    shopList = listData;
                    populateShopSpinner();
                }
                break;
            default:
                super.handleResponseData(e);
                break;
        }
        // Runs after every branch, including codes handled by the base class.
        this.activity.closeLoading();
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle value) {
        switch (code) {
            case 169: {
                // Only acts while visible. It drops the cached shops, report and selection, resets
                // shopId to the profile's shop and restarts the load from the shop list; staffId
                // is kept.
                if (this.isVisible()) {
                    this.selectedShopPosition = -1;
                    this.shopList = null;
                    this.summary = null;
                    this.shopId = String.valueOf(
                            GlobalInfo.getInstance().getProfile().getUserInfo()
                                    .getShopId());
                    requestShops();
                }
            }
            break;
            default:
                super.onBroadcastReceived(code, value);
                break;
        }
    }

    @Override
    public void onItemAction(int actionTag, View view, Object object) {
        // Tags without a case, including unknown ones, fall to default and do nothing.
        switch (actionTag) {
            case MENU_ITEM_1:
                this.switchFragment(null, 120,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ITEM_2:
                this.switchFragment(null, 111,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ITEM_3:
                this.switchFragment(null, 123,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ITEM_4:
                this.switchFragment(null, 119,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ITEM_5:
                this.switchFragment(null, 118,
                        ScreenNavigator.getInstance());
                break;

            case MENU_ITEM_7:
                this.switchFragment(null,
                        194,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_8:
                this.switchFragment(null,
                        210,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_9:
                this.switchFragment(null,
                        193,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_10:
                this.switchFragment(null,
                        221,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_11:
                this.switchFragment(null, 223,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_12:
                this.switchFragment(null, 458,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ITEM_13:
                this.switchFragment(null, 323,
                        TbhvActionHandler.getInstance());
                break;
            case MENU_ITEM_14:
                this.switchFragment(null, 459,
                        TbhvActionHandler.getInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int actionTag, View view, Object object) {
        switch (actionTag) {
            case 453:
                // Tag 453 expects the row object to be an ObjectInfo; its objectId is opened
                // through requestObjectDetail.
                ObjectInfo obj = (ObjectInfo) object;
                requestObjectDetail(obj.objectId);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is passed to the base onCreateView. Most lookups use the returned
        // viewRoot, while the shop spinner and its label are looked up in v.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_gsnpp_report_staff_sale_view, container, false);
        View viewRoot = super.onCreateView(inflater, v, savedInstanceState);

        // The access configuration has to be loaded before the setupGoneView calls below, since
        // those calls refer to its action codes; role type 2 loads the GSNPP screen config and any
        // other role loads the TBHV one.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAODOANHSONGANH);
        }

        // Each value view and its title share one action code so that they are shown or hidden
        // together.
        tvPlanDate = (TextView) ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvPlanDate, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGKEHOACH);
        ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvPlanDateTitle, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGKEHOACH);

        tvSoldDate = (TextView) ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvSoldDate, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGDAQUA);
        ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvSoldDateTitle, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_NGAYBANHANGDAQUA);

        tvProgress = (TextView) ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvProgress, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_TIENDO);
        ViewAccessController.getInstance().setupGoneView(viewRoot, R.id.tvProgressTitle, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_TIENDO);

        tbReportCatAmount = (DMSTableView) viewRoot.findViewById(R.id.tbReportCatAmount);
        tbReportCatAmount.setListener(this);

        // The shop spinner's selections are routed to onItemSelected through bindSpinnerSelection.
        spShop = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_DONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(spShop, this);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, AccessCodes.ActionCode.GSNPP_DOANHSONGANH_DONVI);

        // Arguments must be present, as set by newInstance; the bundle is read without a null
        // check.
        Bundle bundle = this.getArguments();
        this.staffId = bundle.getString("staffId");
        // With no staffId argument the report is for the logged-in user, whose id is used as
        // staffId.
        if (StringUtils.isNullOrEmpty(this.staffId)) {
            mode = modeSelf;
            this.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId());
        } else {
            mode = modeStaff;
        }
        this.shopId = bundle.getString("shopId");
        if (StringUtils.isNullOrEmpty(this.shopId)) {
            this.shopId = String.valueOf(
                    GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        }
        this.staffName = bundle.getString("staffName");
        this.saleRoute = GlobalInfo.getInstance().getSysSaleRoute();
        hideHeader();
        // On the first creation the data is fetched from the server. When the view is recreated
        // (for example on returning from the back stack) the fragment instance keeps shopList and
        // summary, so they are redrawn without a new request when they are still set.
        if (firstLoad) {
            requestShops();
            firstLoad = false;
        } else {
            // Data missing from an earlier load (failed or still pending) is requested again.
            if (shopList == null) {
                requestShops();
            } else {
                populateShopSpinner();
                // Shops are cached but the report is not, for example after a shop change whose
                // response never arrived, so only the report is requested.
                if (summary != null) {
                    renderReport();
                } else {
                    requestReport();
                }
            }
        }
        return viewRoot;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == spShop) {
            // Equal positions are skipped, so restoring the selection in populateShopSpinner or
            // selecting the same shop again does not refetch.
            if (this.selectedShopPosition != spShop.getSelectedItemPosition()) {
                this.selectedShopPosition = spShop.getSelectedItemPosition();
                this.summary = null;
                // The spinner position indexes shopList.totals directly, which relies on the
                // one-label-per-shop order built in populateShopSpinner.
                shopId = String.valueOf(shopList.totals.get(spShop.getSelectedItemPosition()).shopId);
                requestReport();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onRowClick(View view, Object item) {

    }
}
