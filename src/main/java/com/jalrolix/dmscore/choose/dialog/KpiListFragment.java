/*
 * Shows a paged, sortable table of KPI items that is loaded from the server with request code 419
 * and rendered ten rows per page. requestData sends the page, search text, sort state, staff and
 * shop ids, and a flag saying whether the total page count is wanted; handleResponseData then
 * either swaps in a new response or refills the existing item list before calling renderList.
 * Searching, sorting and broadcast 169 reload with the total page count, while a page change
 * requests only the items. Tapping a row's action opens screen 420 with that KpiItem.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.KpiItem;
import com.jalrolix.dmscore.model.report.KpiListResponse;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class KpiListFragment extends BaseFragment implements RowListener,
        TextView.OnEditorActionListener, ColumnSortController.SortListener {
    private final int initialPage = 1;
    private VNMEditTextClearable etSearch; // ô tìm kiếm
    private Button btnSearch;
    private DMSTableView tableView;
    private KpiListResponse kpiResponse;
    /**
     * True only until the first onCreateView, which then requests data; later view creations
     * render the response already held.
     */
    private boolean firstLoad;
    private int currentPage;
    /**
     * Set by requestData; tells handleResponseData and renderList whether the pending response
     * carries a new total page count.
     */
    private boolean loadingTotalPage;
    /**
     * Set by onSearch so the next 419 response replaces kpiResponse instead of refilling it.
     */
    boolean reloadRequested = false;

    public static KpiListFragment newInstance(Bundle data) {
        KpiListFragment f = new KpiListFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Row numbers continue across pages: page 2 starts at (2 - 1) * 10 + 1 = 11. The local
     * currentPage is read back from the paging control after any paging update.
     */
    private void renderList() {
        tableView.clearRows();
        // Paging is updated when the last request asked for the total page count or when this is
        // not the first load.
        if (loadingTotalPage || !firstLoad) {
            tableView.updatePaging(kpiResponse.getTotalPage(), currentPage);
        }

        int currentPage = tableView.getPagingControl().getCurrentPage();
        int pageLimit = 10;

        int i = (currentPage - 1) * pageLimit + 1;

        if (kpiResponse.getItems().size() > 0) {
            for (KpiItem kpiItem : kpiResponse.getItems()) {
                KpiRowView row = new KpiRowView(activity, this, 1);
                row.bind(i, kpiItem);
                tableView.addRow(row);
                i++;
            }
        } else {
            tableView.showEmptyView();
        }
    }

    /**
     * Every request carries the current search text and the table's sort state, so paging keeps
     * the active filter and sort order.
     */
    private void requestData(boolean requestTotalPage) {
        loadingTotalPage = requestTotalPage;

        Bundle bundle = new Bundle();
        bundle.putInt("page", currentPage);
        bundle.putBoolean("getTotalPage", requestTotalPage);
        bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId());
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        bundle.putString("search", etSearch.getText().toString());
        bundle.putSerializable("sortData", tableView.getSortState());

        activity.showProgress();
        sendRequest(bundle, 419, ActionNavigator.getInstance());
    }

    private void bindViews(View view) {
        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(this);
        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        tableView = view.findViewById(R.id.tbListKPI);
        tableView.setListener(this);
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        super.handleResponse(event);
        switch (event.getRequest().requestCode) {
        }
        activity.hideProgress();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        super.handleResponseData(event);
        int code = event.getRequest().requestCode;
        switch (code) {
            case 419:
                KpiListResponse data = (KpiListResponse) event.getData();

                // A plain page change keeps the held response, and with it the earlier total page
                // count, and only replaces its items; a first load, search or total-page request
                // replaces the response and clears reloadRequested.
                if (kpiResponse != null && !reloadRequested && !loadingTotalPage) {
                    kpiResponse.getItems().clear();
                    kpiResponse.getItems().addAll(data.getItems());
                } else {
                    reloadRequested = false;
                    kpiResponse = data;
                }

                renderList();
                break;
        }
        activity.hideProgress();
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle data) {
        switch (action) {
            case 169:
                // Broadcast 169 restarts from page 1 with default sorting and requests the total
                // page count again.
                loadingTotalPage = true;
                currentPage = 1;
                tableView.resetSort();
                requestData(true);
                break;
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        super.onItemAction(action, view, data);
    }

    @Override
    public void onRowAction(int action, View actionViewId, Object data) {
        switch (action) {
            case 1:
                KpiItem it = (KpiItem) data;
                Bundle b = new Bundle();
                b.putSerializable("data", it);
                // The chosen KpiItem is passed serialized under the key "data" to screen 420.
                switchFragment(b, 420, ActionNavigator.getInstance());
                break;
        }
    }


    @Override
    public void onSort(DMSTableView view, SortState state) {
        // A new sort order may reorder every page, so the request also asks for the total page
        // count.
        requestData(true);
    }


    @Override
    public void onRowClick(View view, final Object rowData) {
        currentPage = tableView.getCurrentPage();
        requestData(false);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSearch) {
            onSearch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        firstLoad = true;
        currentPage = initialPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,
                (ViewGroup) inflater.inflate(R.layout.layout_list_dynamic_kpi_view, container, false),
                savedInstanceState);

        hideHeader();
        int staffType = GlobalInfo.getInstance().getProfile().getStaff().getStaffType();
        // Staff type 1 and 2 have their own access configurations, and any other type uses the
        // third one; this must run before bindViews and the table setup.
        if (staffType == 1) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DANHSACHKPI);
        } else if (staffType == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DANHSACHKPI);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DANHSACHKPI);
        }
        activity.setTitle(StringUtils.getString(R.string.TITLE_LIST_DYNAMIC_KPI));
        bindViews(v);

        // Three sortable columns are registered, each by a column index and a sort key, and the
        // table reports clicks on them to onSort.
        SparseArray<TableColumn> keys = new ColumnBuilder()
                .addSortableColumn(2, 2)
                .addSortableColumn(3, 31)
                .addSortableColumn(4, 32)
                .build();

        // A row built with mode 0 is passed to the table setup alongside the column keys, while
        // data rows in renderList use mode 1.
        KpiRowView rowView = new KpiRowView(activity, this, 0);
        bindTableWithSparse(tableView, rowView, keys, this);

        if (firstLoad) {
            requestData(true);
            firstLoad = false;
        } else {
            renderList();
        }

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onSearch();
        return true;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Searching returns to the first page and reloads with the total page count.
     */
    public void onSearch() {
        currentPage = initialPage;
        requestData(true);
        DialogUtils.hideKeyboard(activity);
        reloadRequested = true;
    }

}
