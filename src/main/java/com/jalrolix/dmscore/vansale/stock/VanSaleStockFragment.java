/*
 * Screen that shows van-sale stock in a paged table. onCreateView loads the access config, then
 * initViews wires up the table, shows the last lock date and, behind a progress dialog, requests
 * page 1 with its total. Every request goes through requestStockPage as request 674.
 * handleResponseData closes the dialog and rebuilds the rows from the returned PagedResult.
 * Broadcast 169, sort changes and paging taps each request a page again, and only the broadcast
 * asks for the total.
 */
package com.jalrolix.dmscore.vansale.stock;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.PagedResult;
import com.jalrolix.dmscore.model.report.SaleProductRow;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class VanSaleStockFragment extends BaseFragment implements RowListener, ColumnSortController.SortListener {
    private TextView dateText;
    private DMSTableView table;
    private PagedResult stockList;

    public static VanSaleStockFragment newInstance(Bundle bundle) {

        VanSaleStockFragment frag = new VanSaleStockFragment();
        frag.setArguments(bundle);
        return frag;
    }

    private void requestStockPage(int pageIndex, int getTotal) {
        int pageSize = 10;
        Bundle data = new Bundle();
        // The page index is 1-based: page 1 gives " limit 0,10" and page 3 gives " limit 20,10".
        data.putString("page", " limit " + (pageIndex - 1) * pageSize + "," + pageSize);
        // 1 asks for the total count along with the page; sort and paging requests pass 0.
        data.putInt("getTotalPage", getTotal);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        // The staff member's max lock date is sent with every page; it is the same value that
        // initViews shows.
        data.putString("data", SqlUtils.getInstance().getMaxLockDate(GlobalInfo.getInstance().getProfile().getUserData().getStaffId() + ""));
        sendRequest(data, 674, ActionNavigator.getInstance());
    }
    private void initViews(View view) {
        table = view.findViewById(R.id.tbVanSaleList);
        table.setListener(this);
        dateText = view.findViewById(R.id.txtNgaychot);
        // The lock date is read as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy after the label
        // text.
        dateText.setText(StringUtils.getString(R.string.TEXT_NGAY_CHOTCUOI) + " "
                + DateUtils.convertDateFormat(SqlUtils.getInstance().getMaxLockDate(GlobalInfo.getInstance().getProfile().getUserData().getStaffId() + ""),
                "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));

        bindTableWithSparse(table, new VanSaleStockRow(activity), null,
                this);
        activity.showProgressDialog();
        Handler handler = new Handler();
        // The Handler is created on the UI thread during onCreateView, so the first request runs
        // there 500 ms after the progress dialog appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestStockPage(1, 1);
            }
        }, 500);
    }


    @Override
    public void handleResponseData(ResponseEvent data) {
        // The dialog is closed for any response, before the request code is checked. An empty or
        // null result leaves the table as it was.
        activity.closeProgressDialog();
        if (674 == data.getRequest().requestCode) {
            stockList = (PagedResult) data.getData();
                if (stockList != null && stockList.items != null && stockList.items.size() > 0) {
                    for(int i = 0; i < stockList.items.size(); i++){
                        fillTable();
                    }
                }
        }
    }


    @Override
    public void onBroadcastReceived(int type, Bundle data) {
        switch (type) {
            case 169:
                if (isVisible()) {
                    if (stockList != null) {
                        // Clearing the items and setting the page to -1 makes fillTable, after the
                        // reload, reset paging from totalRow to page 1.
                        stockList.items = new ArrayList<>();
                    }
                    table.getPagingControl().setCurrentPage(-1);
                    requestStockPage(1, 1);
                }
                break;
            default:
                super.onBroadcastReceived(type, data);
        }
    }

    private void fillTable() {
        table.clearRows();
         int pageLeng = 10;
        // Row numbers continue across pages: on page 2 the first row is numbered 11.
        int startNumber = (table.getPagingControl().getCurrentPage() - 1) * pageLeng + 1;
        for (int i = 0, size = stockList.items.size(); i < size; i++) {

            final SaleProductRow item =  stockList.items.get(i);

            VanSaleStockRow row = new VanSaleStockRow(activity);
            row.setClickable(true);
            // Each row's tag holds its display number.
            row.setTag(startNumber);
            if(stockList.items.contains(item) ) {
                row.bind(startNumber, stockList.items.get(stockList.items.indexOf(item)));
            }else {
                row.bind(startNumber, item);
            }
            startNumber++;
            table.addRow(row);
        }
        // Paging is rebuilt only when the current page is negative, as it is after the reset in
        // onBroadcastReceived.
        if (table.getPagingControl().getCurrentPage() < 0) {
            table.updatePaging(stockList.totalRow, 1);
        }
    }

    @Override
    public void onSort(DMSTableView table, SortState state) {
        requestStockPage(this.table.getPagingControl().getCurrentPage(), 0);

    }

    @Override
    public void onRowAction(int actionCode, final View view, Object data) {

    }

    @Override
    public void onRowClick(View view, Object data) {
        // Only a click reported for the table itself refetches the current page; clicks on rows
        // are ignored.
        if (view == table) {
            requestStockPage(table.getPagingControl().getCurrentPage(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_tonkho_vansale_fragment, container, false);
        // The inflated layout is passed as the container for BaseFragment's view, and the returned
        // view is the one that initViews searches.
        View view = super.onCreateView(inflater, root, savedInstanceState);

        hideHeader();
        // The access config for this screen is loaded before initViews builds the table.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_TONKHO_VANSALE);
        initViews(view);
        activity.setScreenTitle(StringUtils.getString(R.string.TEXT_TONKHO_VANSALE));
        return view;
    }
}
