/*
 * Shows a supervisor's list of promotion programs for a chosen shop, ten rows per page, loading
 * the shop list first and then pages of promotions. Shops arrive through request 442 and fill the
 * spinner. Choosing a shop, sorting or paging sends request 61, and its reply is drawn by
 * showPromotionList. The fields shopLoadPending, pagingRequested, selectedShopIndex and shopId are
 * shared by these steps: pagingRequested decides whether a reply resets the pager, and
 * selectedShopIndex keeps the spinner from reloading the shop already shown. Clicks on a row's
 * name or code come back through onRowAction to open a detail dialog or another screen.
 */
package com.jalrolix.dmscore.product.introduce;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.PromotionListData;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class PromotionListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, RowListener,
        AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {
    public static final int STATUS_NONE = 0, STATUS_FIRST = 1, STATUS_SECOND = 2, STATUS_THIRD = 3;

    private DMSTableView table;
    private Spinner shopSpinner;

    /**
     * Last shop list from request 442. Its totals are in spinner order, so onItemSelected looks up
     * a shop by spinner position. Broadcast 169 sets it to null before shops are fetched again.
     */
    private ReportHeaderData shopList;

    TextView headerTitleView, headerSttView, headerCodeView, headerNameView, headerDateView;
    /**
     * Last promotion page received, kept so onCreateView can redraw it when the view is rebuilt;
     * set to null when another shop is picked.
     */
    PromotionListData promotionList;
    /**
     * Used as the menu code of the image-search item in onResume and as the action type that
     * onItemAction maps to screen 306.
     */
    private final int defaultRequestCode = 18;

    /**
     * True until the first shop list arrives; while set, onCreateView asks for shops instead
     * of rebuilding from cached state.
     */
    private boolean shopLoadPending = true;

    /**
     * True when the next request 61 asks for another page of the same query. False means a new
     * query, whose reply resets the pager to page 1 and recomputes the page count.
     */
    private boolean pagingRequested = false;
    /**
     * Spinner position of the shop now loaded. It starts at -1 and is reset to -1 by broadcast
     * 169, so the first real selection always counts as a change and triggers a load.
     */
    private int selectedShopIndex = -1;
    /**
     * Shop id sent with request 61; empty until a shop is picked.
     */
    private String shopId = "";

    /** Init view */
    // ======================================================//
    public static PromotionListFragment newInstance(Bundle args) {
        PromotionListFragment f = new PromotionListFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_promotion_list, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        // Role type 2 loads the access configuration for one screen code and any other role loads
        // another. The setupGoneView calls below decide visibility from whichever was loaded.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2)
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.GSNPP_CTKM);
        else {
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.TBHV_CTKM);
        }

        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_SUPERVISOR_LIST_PROMOTION));

        table = view.findViewById(R.id.tbPromotionList);
        table.setListener(this);
        // Three sortable columns are declared. The table's sort state is sent with every promotion
        // request.
        SparseArray<TableColumn> lstColumns = new ColumnBuilder()
                .addSortableColumn(2, 1)
                .addSortableColumn(3, 2)
                .addSortableColumn(4, 23)
                .build();

        bindTableWithSparse(table, new PromotionRowView(activity, this), lstColumns, this);

        // chon don vi
        shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spShop,
                AccessCodes.ActionCode.GSNPP_CTTB_DANHSACH_DONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvShop,
                AccessCodes.ActionCode.GSNPP_CTTB_DANHSACH_DONVI);

        // On first creation shops are requested. When the view is rebuilt after shops have
        // arrived, the spinner and the last list are restored from fields without a new request.
        if (shopLoadPending)
            requestShops();
        else {
            populateShopSpinner();
            if (promotionList != null)
                showPromotionList(promotionList);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        // =====================================//
        // hien thi menu

        AccessCodes.ScreenCode gsnppCtkmTable = AccessCodes.ScreenCode.GSNPP_CTKM;

        // The codes 18, 1 and 2 given here are the same values onItemAction branches on; 18 is
        // defaultRequestCode.
        onMenuItemsAdded(gsnppCtkmTable,
                new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, defaultRequestCode,
                        AccessCodes.ScreenCode.GSNPP_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, 1,
                        AccessCodes.ScreenCode.GSNPP_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, 0, gsnppCtkmTable),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, 2,
                        AccessCodes.ScreenCode.GSNPP_DSSANPHAM));

        // =====================================//
    }


    /**
     * Each open method builds a ThreadState with this fragment as listener and an empty bundle,
     * then navigates by request code: 39 here, 41 for products, 319 for office documents.
     */
    private void openDisplayProgramList() {
        ThreadState ts = new ThreadState();
        ts.listener = this;
        ts.data = new Bundle();
        ts.requestCode = 39;
        ScreenNavigator.getInstance().navigate(ts);
    }

    private void openProductList() {
        ThreadState ts = new ThreadState();
        ts.listener = this;
        ts.data = new Bundle();
        ts.requestCode = 41;
        ScreenNavigator.getInstance().navigate(ts);
    }

    private void openOfficeDocuments() {
        ThreadState ts = new ThreadState();
        ts.listener = this;
        ts.data = new Bundle();
        ts.requestCode = 319;
        ScreenNavigator.getInstance().navigate(ts);
    }

    // khoi tao don vi spinner

    private void populateShopSpinner() {
        // Builds one label per shop in totals order: "code - name" when both exist, otherwise
        // whichever exists, otherwise an empty string. For example, code A1 with name X gives "A1
        // - X", and no code with name X gives "X".
        if (shopList.totals != null) {
            String[] res = new String[shopList.totals.size()];
            int p = 0;
            for (ShopTable s : shopList.totals) {
                if (!StringUtils.isNullOrEmpty(s.shopCode) && !StringUtils.isNullOrEmpty(s.shopName))
                    res[p] = s.shopCode + " - " + s.shopName;
                else if (StringUtils.isNullOrEmpty(s.shopCode) && !StringUtils.isNullOrEmpty(s.shopName))
                    res[p] = s.shopName;
                else if (!StringUtils.isNullOrEmpty(s.shopCode) && StringUtils.isNullOrEmpty(s.shopName))
                    res[p] = s.shopCode;
                else
                    res[p] = "";
                p++;
            }
            StringSpinnerAdapter stAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, res);
            shopSpinner.setAdapter(stAdapter);

            // Restores the saved position, which is -1 when none. Any resulting onItemSelected
            // call loads promotions only if the position differs from the saved one.
            shopSpinner.setSelection(selectedShopIndex);
        }
    }

    private void showPromotionList(PromotionListData promotionList) {
        // If a list arrives while shops are still pending, the table is bound once with a plain
        // row template and the flag is cleared, so a later view rebuild skips the shop request.
        if (shopLoadPending) {
            bindTable(table, new PromotionRowView(activity, null));
            shopLoadPending = false;
        }

        table.clearRows();

        // cap nhat STT
        int pageIndex = (table.getPagingControl().getCurrentPage() - 1) * 10 + 1;

        if (promotionList.getItems().size() > 0) {
            for (int i = 0, n = promotionList.getItems().size(); i < n; i++) {
                // Rows are created without a listener and given this fragment afterward, so name
                // and code clicks reach onRowAction.
                PromotionRowView row = new PromotionRowView(activity, null);
                row.setClickable(true);
                row.setOnClickListener(this);
                row.setTag(Integer.valueOf(pageIndex));
                row.bind(pageIndex, promotionList.getItems().get(i));
                row.setListener(this);
                pageIndex++;
                table.addRow(row);
            }

        } else {
            table.showEmptyView();
        }

        // handleResponseData sets totalPages to -1 only for a new query, so paging is rebuilt from
        // the total count then and left alone on page changes.
        if (table.getPagingControl().totalPages < 0)
            table.updatePaging(promotionList.getTotalCount(), 1);
    }

    private void requestShops() {
        activity.showLoading();
        Bundle b = new Bundle();
        // Shops are requested for the logged-in user's own shop id; the reply comes back to
        // handleResponseData as request 442.
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(b, 442, ScreenNavigator.getInstance());
    }

    private void requestPromotionPage() {
        activity.showLoading();

        int parentStaffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        // The offset is zero for a new query and otherwise comes from the pager's current page:
        // page 3 gives " limit 20,10".
        int page = pagingRequested ? table.getPagingControl().getCurrentPage() - 1 : 0;
        String pageClause = " limit " + page * 10 + ",10";

        Bundle b = new Bundle();

        b.putString("shopId", shopId);
        b.putString("page", pageClause);
        b.putBoolean("check_pggging", pagingRequested);
        b.putInt("parentStaffID", parentStaffId);
        b.putSerializable("sortData", table.getSortState());
        sendRequest(b, 61, ScreenNavigator.getInstance());
    }

    /*
     * @see
     * com.jalrolix.dmscore.view.main.BaseFragment#handleResponse(com.jalrolix
     * .dmscore.global.ResponseEvent)
     */
    @Override
    public void handleResponse(ResponseEvent e) {
        activity.dismissAllDialogs();

        switch (e.getRequest().requestCode) {
            case 61: {
                // On this path a new query shows an empty list with total 0, which puts the table
                // into its empty view. A paging request keeps the rows already shown.
                if (!pagingRequested) {
                    promotionList = new PromotionListData();
                    ArrayList<PromotionProgram> items = new ArrayList<PromotionProgram>();
                    promotionList.setItems(items);
                    promotionList.setTotalCount(0);
                    showPromotionList(promotionList);
                }
                break;
            }
            default:
                super.handleResponse(e);
                break;
        }
    }

    /*
     * @see
     * com.jalrolix.dmscore.view.main.BaseFragment#handleResponseData(com.jalrolix
     * .dmscore.global.ResponseEvent)
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getRequest().requestCode) {
            case 442: {
                // A null payload leaves the old shop list and the pending flag as they were.
                ReportHeaderData totalList = (ReportHeaderData) event.getData();

                if (totalList != null) {
                    shopList = totalList;
                    shopLoadPending = false;
                    populateShopSpinner();
                }
                break;
            }
            case 61: {
                // A new query resets the pager to page 1 with totalPages -1, so numbering restarts
                // at 1 and paging is rebuilt from the new total.
                if (!pagingRequested) {
                    table.getPagingControl().totalPages = -1;
                    table.getPagingControl().setCurrentPage(1);
                }
                promotionList = (PromotionListData) event.getData();
                showPromotionList(promotionList);
                break;

            }
        }

        this.activity.dismissAllDialogs();
        super.handleResponseData(event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onRowClick(View textView, Object item) {
        // Table callback: requests the page the pager now shows for the same shop and sort,
        // without resetting paging.
        pagingRequested = true;
        requestPromotionPage();
    }

    @Override
    public void onSort(DMSTableView tb, SortState sortInfo) {
        // A new sort restarts from the first page and rebuilds paging.
        pagingRequested = false;
        requestPromotionPage();
    }

    @Override
    protected void onBroadcastReceived(int requestCode, Bundle bundle) {
        switch (requestCode) {
            case 169: {
                // Clearing the selection and the shop list makes the reloaded spinner's selection
                // count as a change, so promotions are reloaded as well.
                if (isVisible()) // neu dang o fragment nay thi moi cho click
                {
                    selectedShopIndex = -1;
                    pagingRequested = false;

                    shopList = null;
                    requestShops();
                }
                break;
            }
            default:
                super.onBroadcastReceived(requestCode, bundle);
                break;
        }
    }

    @Override
    public void onItemAction(int type, View view, Object item) {
        // Types 1, 2 and 3 open the display-program list, the product list and office documents.
        // defaultRequestCode switches to screen 306. Any other type does nothing.
        if (type == 1) {
            this.openDisplayProgramList();

        } else if (type == 2) {
            this.openProductList();

        } else if (type == 3) {
            this.openOfficeDocuments();

        } else if (type == defaultRequestCode) {
            switchFragment(null, 306, ScreenNavigator.getInstance());

        }

    }

    @Override
    public void onRowAction(int id, View v, Object item) {
        // Id 88 comes from a name click and 675 from a code click in PromotionRowView. 88 also
        // clears shopLoadPending, so a rebuilt view reuses the stored shop list instead of
        // requesting shops.
        if (id == 88) {
            shopLoadPending = false;

            PromotionProgram programData = (PromotionProgram) item;
            showDetailDialog(programData);
        }

        if (id == 675) {
            Bundle b = new Bundle();
            b.putSerializable("data", (PromotionProgram) item);

            switchFragment(b, 675, ScreenNavigator.getInstance());
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position check skips a selection of the shop already loaded, so restoring the same
        // index in populateShopSpinner sends no request.
        if (adapterView == shopSpinner && selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
            selectedShopIndex = shopSpinner.getSelectedItemPosition();

            promotionList = null;

            shopId = String.valueOf(shopList.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
            pagingRequested = false;
            requestPromotionPage();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
