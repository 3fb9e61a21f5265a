/*
 * Shows a supervisor's paged report of staff routes for a chosen shop and cycle, with an optional
 * per-product breakdown. Loading runs as a chain of requests: code 660 returns the cycles, and the
 * first cycle then triggers code 597 for the report page and shop list. A shop change sends code
 * 661 and then reloads the report. The "view total" toggle sends code 662 for the product list and
 * redraws the rows with product cells. Every request reads the shared filter state (shopId,
 * selectedCycle, reportType, page and the table's sort state), and every response writes into
 * reportData, which onResume redraws without sending a new request.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.model.report.AsoReport;
import com.jalrolix.dmscore.model.report.AsoReportItem;
import com.jalrolix.dmscore.model.report.PhotoItem;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bao cao ASO cua giam sat
 */
public class AsoReportFragment extends BaseFragment implements ColumnSortController.SortListener,
        RowListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Row mode passed to AsoReportRow. FLAG_SET equals 1, the value AsoReportRow checks before it
     * builds the extra product cells.
     */
    private static final int FLAG_CLEAR = 0;
    private static final int FLAG_SET = 1;

    /**
     * Set to true only after the first report response (code 597). While it is false, onCreateView
     * starts the load chain and onResume skips redrawing.
     */
    public boolean dataLoaded = false;
    /**
     * Created up front so the response handlers can merge fields into it instead of replacing it.
     */
    public AsoReport reportData = new AsoReport();
    String staffId = "";
    String shopId = "";
    /**
     * Shop id as resolved in onCreate. resetFilters goes back to it.
     */
    String defaultShopId = "";

    int reportType;
    /**
     * Page number starting at 1. It is sent with each report request and sets the row numbering in
     * showTable.
     */
    private int page = 1;
    /**
     * Spinner positions last acted on, where -1 means none. onItemSelected ignores a callback
     * whose position equals the stored index, so a spinner firing again on its current position
     * sends no duplicate request.
     */
    private int shopIndex = -1;
    private int cycleIndex = -1;

    private Button detailButton;
    /**
     * True while the product-total view is shown. It decides which row mode onResume redraws with.
     */
    private Boolean showTotal;
    private Spinner shopSpinner;
    private Spinner cycleSpinner;

    private DMSTableView productTable;

    private ArrayList<PhotoItem> cycles;
    /**
     * Null until fillCycleSpinner finds at least one cycle. While it is null, requestReport and
     * requestTotal send nothing.
     */
    private PhotoItem selectedCycle;

    private RadioButton productRadio;
    private RadioButton subCategoryRadio;
    private RadioButton categoryRadio;
    private RadioButton brandRadio;

    /**
     * request tong hop theo loai bao cao dang chon
     **/
    private void requestTotal() {
        // With no cycle there is nothing to total; the dialog shown by the caller is closed.
        if (selectedCycle == null) {
            // The caller opened the loading dialog, so it must be closed here or it would stay on
            // screen.
            activity.closeLoadingDialog();
            return;
        }
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        // Route ids come from the last report response, so totals cover the routes on screen.
        data.putStringArrayList("arrayRouteId", reportData.routeIds);
        data.putString("cycleId", selectedCycle.id);
        data.putString("shopId", shopId);

        // These defaults apply only to 657, which keeps object type 2 and sets its own aso type.
        // Worked mapping: 656 gives (1, 0), 657 gives (2, 2), 658 gives (4, 1), 659 gives (5, 3),
        // and any other value gives (0, 0).
        int object_type = 2;
        int getReportAsoType = 0;

        // 656: san pham, 657: nganh hang con, 658: nganh hang, 659: nhan hang
        switch (reportType) {
            case 656:
                object_type = 1;
                break;
            case 657:
                getReportAsoType = 2;
                break;
            case 658:
                object_type = 4;
                getReportAsoType = 1;
                break;
            case 659:
                object_type = 5;
                getReportAsoType = 3;
                break;
            default:
                object_type = 0;
                break;
        }

        data.putInt("object_type", object_type);
        data.putInt("getReportAsoProductType", getReportAsoType);
        // The response to code 662 fills reportData.products and redraws the table in FLAG_SET
        // mode.
        sendRequest(data, 662, ScreenNavigator.getInstance());
    }

    /**
     * openStaffDetail de lay bao cao chi tiet tung vi tri
     *
     * @param staffId
     * @param shopId
     * @param routingId
     **/
    private void openStaffDetail(String staffId, String shopId, String routingId, String staffCode, String routing) {
        Bundle data = new Bundle();
        data.putString("staffId", staffId); // id cua staff
        data.putString("shopId", shopId);// id cua shop
        data.putString("routingId", routingId);// id tuyen
        data.putString("staffCode", staffCode);// staffcode
        data.putString("routingCode", routing);// routingCode

        String menuTitle = StringUtils.getString(R.string.TEXT_REPORT_NVBH_DETAIL_ASO);
        data.putString("title", menuTitle);
        // Opens a new screen under code 596 with the staff, shop and route ids and the combined
        // code and name labels.
        switchFragment(data, 596, ScreenNavigator.getInstance());
    }

    /**
     * set up table
     **/
    private void setupTable(int type) {
        // Two sortable columns. ColumnSortController reports a sort on them through onSort.
        SparseArray<TableColumn> columns = new ColumnBuilder()
                .addSortableColumn(2, 46)
                .addSortableColumn(3, 44)
                .build();

        // The header row is an AsoReportRow built with the same mode and product list as the data
        // rows. In FLAG_SET mode its product cells then line up with each row's per-product cells.
        bindTableWithSparse(productTable, new AsoReportRow(activity, this, type, reportType, reportData.products), columns, this);

    }

    private void bindViews(View v) {
        productTable = (DMSTableView) v.findViewById(R.id.tbProductList);
        productTable.setListener(this);
        shopSpinner = (Spinner) v.findViewById(R.id.spShop);
        shopSpinner.setOnItemSelectedListener(this);
        cycleSpinner = (Spinner) v.findViewById(R.id.spCycle);
        cycleSpinner.setOnItemSelectedListener(this);
        detailButton = (Button) v.findViewById(R.id.btnViewDetail);
        detailButton.setOnClickListener(this);

        // radio
        productRadio = (RadioButton) v.findViewById(R.id.rdSanPham);
        productRadio.setOnClickListener(this);
        subCategoryRadio = (RadioButton) v.findViewById(R.id.rdNganhHangCon);
        subCategoryRadio.setOnClickListener(this);
        categoryRadio = (RadioButton) v.findViewById(R.id.rdNganhHang);
        categoryRadio.setOnClickListener(this);
        brandRadio = (RadioButton) v.findViewById(R.id.rdNhanHang);
        brandRadio.setOnClickListener(this);
        // Starts in the detail view. A Boolean left unset here would throw on unboxing in onClick
        // or onResume.
        showTotal = false;
    }

    private void showTable(int type) {
        // The table is rebuilt from scratch on each call, so the header matches the requested
        // mode.
        productTable.clearAll();
        setupTable(type);
        productTable.updatePaging(reportData.total, page);
        productTable.getPagingControl().setCurrentPage(page);

        if (reportData.items != null && !reportData.items.isEmpty()) {
            // Row numbers continue across pages of 10. For example, page 3 starts at (3 - 1) * 10
            // + 1 = 21.
            int descriptionSTT = ((page - 1) * 10) + 1;
            ArrayList<String> arrIdStaff = new ArrayList<String>();
            AsoReportRow reportRow;
            int numRow = reportData.items.size();
            for (int i = 0; i < numRow; i++) {
                AsoReportItem item = reportData.items.get(i);
                arrIdStaff.add(Long.toString(item.routingId));
                // Each data row is built in the plain layout with no product list. bindData then
                // adds the product cells when type is FLAG_SET.
                reportRow = new AsoReportRow(activity, this, FLAG_CLEAR, reportType, null);
                reportRow.setClickable(true);
                reportRow.bindData(item, descriptionSTT, type, reportData.products);
                productTable.addRow(reportRow);

                // tang so thu tu
                descriptionSTT++;
            }
        } else {
            productTable.showEmptyView();
        }
        // Closes the dialog opened by whichever request led to this redraw.
        this.activity.closeLoadingDialog();
    }

    /**
     * fill cycle spinner
     */
    private void fillCycleSpinner(boolean moveToFirst) {
        // Selects the first cycle on a fresh load. With an empty list, cycleIndex becomes 0 but
        // selectedCycle keeps its earlier value.
        if (moveToFirst) {
            cycleIndex = 0;
            if (!cycles.isEmpty()) {
                // luu lai
                selectedCycle = cycles.get(0);
            }
        }
        String[] cycleContainers = new String[cycles.size()];
        int index = 0;
        for (PhotoItem cycle : cycles) {
            cycleContainers[index] = cycle.name;
            index++;
        }
        // cap nhat lai
        StringSpinnerAdapter cycleAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                cycleContainers);
        cycleSpinner.setAdapter(cycleAdapter);
        // kiem tra chi so truoc khi chon
        if (cycles.size() > cycleIndex) {
            cycleSpinner.setSelection(cycleIndex);
        }
    }

    /**
     * fill shop spinner
     */
    private void fillShopSpinner(boolean moveToFirst) {
        // Moves to the first shop and makes it the shop for later requests. shopIndex is set
        // first, so the spinner's own callback for position 0 is ignored.
        if (moveToFirst) {
            shopIndex = 0;
            if (!reportData.shops.isEmpty()) {
                shopId = String.valueOf(reportData.shops.get(0).shopId);
            }
        }

        String[] shopValues = new String[reportData.shops.size()];

        int index = 0;
        for (ShopTable shop : reportData.shops) {
            // Each entry is shown as "code - name".
            shopValues[index] = shop.shopCode
                    + " - " + shop.shopName;
            index++;
        }

        // cap nhat lai
        StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item,
                shopValues);
        shopSpinner.setAdapter(shopAdapter);
        // kiem tra chi so truoc khi chon
        if (reportData.shops.size() > shopIndex) {
            shopSpinner.setSelection(shopIndex);
        }
    }

    /**
     * reset lai thong tin khi chuyen tab
     */
    private void resetFilters() {
        // cycleIndex and reportType are kept, so the report reloads for the same cycle and
        // grouping.
        shopIndex = -1; // Khong chon shop nao het
        dataLoaded = false; // Load lai data
        page = 1; // reset ve page dau tien
        shopId = defaultShopId; // lay id shop mac dinh
        // reset lai sort
        productTable.resetSort();
    }

    /**
     * input params to create fragment
     *
     * @param b
     * @return
     */
    public static AsoReportFragment newInstance(Bundle b) {
        AsoReportFragment f = new AsoReportFragment();
        // onCreate reads the optional "staffId" and "shopId" keys from these arguments.
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // A missing key falls back to the logged-in user's own staff id, and the same holds for
        // the shop id below.
        if (bundle != null && bundle.containsKey("staffId")) {
            staffId = bundle.getString("staffId");
        } else {
            staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        }
        if (bundle != null && bundle.containsKey("shopId")) {
            shopId = bundle.getString("shopId");
        } else {
            shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        }
        // Kept as its own string so later changes to shopId leave this default unchanged.
        defaultShopId = String.valueOf(shopId);

        // The report starts grouped by product, the same value the product radio sets.
        reportType = 656;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater
                .inflate(R.layout.layout_report_sup_aso, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        bindViews(view);
        activity.setTitleName(StringUtils.getString(R.string.TEXT_REPORT_SUP_ASO));
        // A view recreated after data has loaded skips the reload, and onResume redraws from
        // reportData instead.
        if (!dataLoaded) {
            // request danh sach
            requestShops();
        }
        return view;
    }

    /**
     * request shops
     */
    private void requestShops() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        // Sent with no parameters. The response, handled as code 660, carries the cycle list.
        sendRequest(null, 660, ScreenNavigator.getInstance());
    }

    /**
     * request bao cao theo shop va theo dot
     */
    private void requestReport(boolean getTotalPage, boolean intentGetShopData) {
        // With no cycle there is nothing to report on.
        if (selectedCycle == null) {
            return;
        }
        // show progress bar

        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("staffId", staffId);
        data.putString("shopId", shopId);
        data.putInt("page", page);
        // The two flags go to the server as they are. The first load and the reload after a
        // broadcast pass true for both, and sort and paging pass false for both.
        data.putBoolean("getTotalPage", getTotalPage);
        data.putBoolean("intentGetShopData", intentGetShopData);
        data.putString("cycleId", selectedCycle.id);
        data.putInt("getReportAsoType", reportType);
        // The table's current sort state is sent so the server returns this page already sorted.
        data.putSerializable("sortData", productTable.getSortState());
        sendRequest(data, 597, ScreenNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            default:
                super.handleResponse(event);
                break;
        }
        // The dialog is closed for every request code after the base class has handled the event.
        this.activity.closeLoadingDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            case 660:
                this.cycles = (ArrayList<PhotoItem>) event.getModelData();
                // The first cycle is selected, and only if one exists does the report request
                // follow. Otherwise the dialog is closed here.
                this.fillCycleSpinner(true);
                // request lay report
                if (selectedCycle != null) {
                    requestReport(true, true);
                } else {
                    this.activity.closeLoadingDialog();
                }
                break;
            case 661: {
                List shopList = (List) event.getModelData();
                // The activity gets the shop details first, then the report reloads for the newly
                // selected shop.
                activity.updateShopList(shopList);
                this.requestReport(true, false);
                break;
            }
            case 662: {
                ArrayList<AsoProduct> listProduct = (ArrayList<AsoProduct>) event.getModelData();
                // Products are replaced in place, because setupTable and showTable read this same
                // list.
                if (reportData.products.size() > 0) {
                    reportData.products.clear();
                }
                reportData.products.addAll(listProduct);
                showTable(FLAG_SET);
                break;
            }
            case 597: {
                boolean changeData = false;
                AsoReport report = (AsoReport) event.getModelData();
                if (reportData == null) {
                    changeData = true;
                    this.reportData = report;
                } else {
                    this.reportData.items = report.items;// danh sach nhan vien
                    // A negative total leaves the earlier page count in place.
                    if (report.total >= 0) {
                        this.reportData.total = report.total;// thong tin phan trang
                    }
                    // The shop list is replaced only when the response carries one. The spinner is
                    // then refilled and jumps to the first shop.
                    if (report.shops != null) {
                        changeData = true;
                        this.reportData.shops = report.shops;// danh sach shop
                    }
                    this.reportData.routeIds = report.routeIds;// danh sach tuyen
                }
                // change shop
                if (changeData) {
                    this.fillShopSpinner(true);
                }

                // Any new report page returns the screen to the detail view, with the button
                // labelled to match.
                showTotal = false;
                detailButton.setText(StringUtils.getString(R.string.view_detail));
                showTable(FLAG_CLEAR);

                this.dataLoaded = true;

                this.activity.closeLoadingDialog();
            }
            break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    /**
     * khi chuyen tab thi reset lai thong tin neu update
     *
     * @param action
     * @param b
     * @see com.jalrolix.dmscore.view.main.BaseFragment#onBroadcastReceived(int, android.os.Bundle)
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle b) {
        switch (action) {
            case 169: {
                // Only a visible fragment reloads, from page 1 with the default shop and no sort.
                if (isVisible()) {
                    // reset lai table
                    resetFilters();
                    // tai lai bao cao
                    requestReport(true, true);
                }
                break;
            }
            default:
                super.onBroadcastReceived(action, b);
                break;
        }
    }

    @Override
    public void onItemAction(int position, View v, Object data) {
        super.onItemAction(position, v, data);
    }

    @Override
    public void onRowAction(int action, View view, Object userData) {
        // Action 1 is what AsoReportRow sends when its route code cell is tapped.
        if (action == 1 && userData != null
                && userData instanceof AsoReportItem) {
            AsoReportItem item = (AsoReportItem) userData;
            // Labels are passed as "code - name" pairs for display on the detail screen.
            String staffCode = item.staffCode + " - " + item.staffName;
            String routing = item.routingCode + " - " + item.routingName;
            // chuyen den man hinh bao cao theo Staff
            openStaffDetail(String.valueOf(item.staffId), String.valueOf(item.shopId), String.valueOf(item.routingId), staffCode, routing);
        }
    }

    @Override
    public void onSort(DMSTableView tb, SortState sortState) {
        requestReport(false, false);
    }

    @Override
    public void onRowClick(View view, Object userData) {
        // A callback whose view is the table itself comes from paging. The page the control now
        // shows is read back and that page is requested.
        if (view == productTable) {
            page = productTable.getPagingControl().getCurrentPage();
            requestReport(false, false);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == detailButton) {
            // Going back to detail redraws the cached rows without a request. Going to total
            // fetches the product list first.
            if (showTotal) {
                showTotal = false;
                detailButton.setText(StringUtils.getString(R.string.view_detail));
                showTable(FLAG_CLEAR);
            } else {
                showTotal = true;
                detailButton.setText(StringUtils.getString(R.string.view_total));
                // The dialog is opened here as well as inside requestTotal. The early return in
                // requestTotal closes it when no cycle is selected.
                activity.showProgress(StringUtils.getString(R.string.loading));
                requestTotal();
            }
        } else if (v == productRadio) {
            // Each radio sets its grouping code and reloads the report with a fresh total. The
            // same codes drive requestTotal and the row title.
            reportType = 656;
            requestReport(true, false);
        } else if (v == subCategoryRadio) {
            reportType = 657;
            requestReport(true, false);
        } else if (v == categoryRadio) {
            reportType = 658;
            requestReport(true, false);
        } else if (v == brandRadio) {
            reportType = 659;
            requestReport(true, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == shopSpinner && shopIndex != position) {
            // khong cho khong cho spinner nay call lan
            if (position >= 0 && position < reportData.shops.size()) {
                shopIndex = position;
                shopId = String.valueOf(reportData.shops.get(position).shopId);
                // The report reload follows in the handler for the code 661 response.
                requestShopInfo(shopId);
            }
        } else if (parent == cycleSpinner && cycleIndex != position) {
            cycleIndex = position;
            selectedCycle = cycles.get(position);
            requestReport(true, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * resume
     *
     * @see com.jalrolix.dmscore.view.main.BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        // Rebuilds the spinners and the table from cached data, keeping the stored indices, so
        // returning to the screen sends no request.
        if (dataLoaded) {
            this.fillCycleSpinner(false);
            this.fillShopSpinner(false);
            if (showTotal) {
                showTable(FLAG_SET);
            } else {
                showTable(FLAG_CLEAR);
            }
        }
        super.onResume();
    }

    /**
     * request lay thong tin chi tiet shop
     *
     * @param shopId
     */
    public void requestShopInfo(String shopId) {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        // The handler for the code 661 response passes the shop list to the activity and then
        // reloads the report.
        sendRequestNoPaging(bundle, 661, ScreenNavigator.getInstance());
    }

}
