/*
 * Screen that shows key shops in a paged, sortable table, ten KeyShopRow entries per page, and
 * opens a detail dialog when a row's code is tapped. For role type 1 it loads pages directly for
 * the user's own shop. Other roles first request a unit list with code 442 and fill a spinner with
 * it; the spinner selection sets shopId and loads pages with code 491. Responses arrive in
 * handleResponseData, which stores the page and draws the rows. Fields such as unitList,
 * keyShopPage and dataLoaded outlive a re-created view, so the table and spinner can be redrawn
 * without a new request.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DataRecord;
import com.jalrolix.dmscore.model.ItemListRecord;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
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

public class KeyShopListFragment extends BaseFragment implements ItemClickListener, RowListener, AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {
    private DMSTableView keyShopTable;
    AlertDialog keyShopDialog;
    AlertDialog confirmDialog;
    KeyShopDetailView keyShopDetailView;

    private Spinner unitSpinner;
    private ReportHeaderData unitList;

    LinearLayout headerLayout;
    /**
     * Last page of key shops received; renderKeyShopRows reads it, and it is set to null when the
     * unit changes.
     */
    ItemListRecord keyShopPage;
    NamedGroup sortData = new NamedGroup();
    ArrayList<ShopInfo> sortItems = new ArrayList<>();
    /**
     * Shop whose key shops are requested; it starts as the user's own shop and is replaced by the
     * spinner choice.
     */
    String shopId = "";
    /**
     * Becomes true once the first request is issued, so a re-created view redraws cached data
     * instead of asking again; requestKeyShopList sets it back to false.
     */
    boolean dataLoaded = false;
    /**
     * Role type from the user profile; 1 hides the unit header, and any other value uses the
     * spinner.
     */
    int userType = 0;
    /**
     * Spinner position last acted on; -1 means none, so the first selection always differs from it
     * and triggers a load.
     */
    private int selectedUnitIndex = -1;

    int pendingRequest;
    boolean loading;
    DataRecord selectedKeyShop;

    public static KeyShopListFragment newInstance(Bundle extras) {
        KeyShopListFragment fragment = new KeyShopListFragment();
        fragment.setArguments(extras);
        return fragment;
    }


    /**
     * Asks for the unit list with code 442 for the user's own shop; the response fills the
     * spinner, not the table.
     */
    private void requestKeyShopList() {
        activity.showLoading();
        dataLoaded = false;
        Bundle b = new Bundle();
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(b, 442, ScreenNavigator.getInstance());
    }

    /**
     * Returns to no chosen unit and the user's own shop, so the next spinner fill selects position
     * 0 and loads again.
     */
    private void resetSelection() {
        this.selectedUnitIndex = -1;
        this.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        super.handleResponse(e);
        // The progress dialog is closed after the base handling, for every response.
        activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        int code = e.getRequest().requestCode;
        switch (code) {
            case 442: {
                ReportHeaderData res = (ReportHeaderData) e.getData();
                if (res != null) {
                    this.unitList = res;
                    populateUnitSpinner();
                }
                break;
            }
            case 491: {
                keyShopPage = (ItemListRecord) e.getData();
                // Tag 11 marks a request made with loadNext. Its answer sets totalPages to -1 and
                // the current page to 1, so renderKeyShopRows rebuilds the pager from the new
                // total.
                if (Integer.valueOf(11).equals(e.getRequest().tag)) {
                    keyShopTable.getPagingControl().totalPages = -1;
                    keyShopTable.getPagingControl().setCurrentPage(1);
                }
                renderKeyShopRows();
                break;
            }
            default: {
                super.handleResponseData(e);
                break;
            }
        }
        activity.closeProgressDialog();
    }


    private void showKeyShopDetail(DataRecord keyShop) {
        // The dialog and the detail view are built once and reused; each later call only rebinds
        // the record and shows the dialog again.
        if (keyShopDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
            keyShopDetailView = new KeyShopDetailView(activity, this);
            builder.setView(keyShopDetailView.view);
            keyShopDialog = builder.create();

            Window window = keyShopDialog.getWindow();
            // The window background has alpha 0, so only the detail layout's own drawing is
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        keyShopDetailView.bindKeyShop(keyShop);
        keyShopDialog.show();
    }


    private void requestKeyShopPage(boolean loadNext, boolean isEnd) {
        activity.showProgress(StringUtils.getString(R.string.loading));

        Bundle b = new Bundle();
        // loadNext asks for the first page; otherwise the paging control's current page is used.
        // Pages are 1-based but offsets are 0-based: on page 3, page is 2 and the clause becomes "
        // limit 20,10".
        int page = loadNext ? 0 : keyShopTable.getPagingControl().getCurrentPage() - 1;
        String pagingString = " limit " + (page * 10) + ",10";
        b.putString("page", pagingString);
        b.putBoolean("check_pggging", !loadNext);
        b.putString("shopId", shopId);
        b.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        // The tag comes back with the response, where 11 triggers the paging reset.
        int state = loadNext ? 11 : 0;

        // The table's current sort state is sent with every page request, so each page follows the
        // user's sort choice.
        b.putSerializable("sortData", keyShopTable.getSortState());
        sendRequestWithTag(b, 491, ScreenNavigator.getInstance(), state);
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle bundle) {
        if (action == 169) {
            // Reloads only while the fragment is visible. Role 1 reloads pages directly; other
            // roles reload the unit list, and the spinner selection that follows loads the pages.
            if (isVisible()) {
                resetSelection();
                keyShopTable.resetSort();
                if(userType == 1){
                    headerLayout.setVisibility(View.GONE);
                    requestKeyShopPage(true,true);
                }else{
                    headerLayout.setVisibility(View.VISIBLE);
                    requestKeyShopList();
                }
            }
        } else {
            super.onBroadcastReceived(action, bundle);
        }
    }

    private void populateUnitSpinner() {
        // With no totals the method returns early and the spinner keeps its previous adapter.
        if (unitList.totals == null) {
            return;
        }
        // Every unit gets one label, empty ones included, so spinner position i always matches
        // unitList.totals index i; onItemSelected relies on this to find shopId.
        String items[] = new String[unitList.totals.size()];
        int index = 0;
        for (ShopTable shopTable : unitList.totals) {
            // The label is "code - name" when both exist, whichever of the two exists otherwise,
            // and an empty string when neither does.
            if (!StringUtils.isNullOrEmpty(shopTable.shopCode) && !StringUtils.isNullOrEmpty(shopTable.shopName)) {
                items[index] = shopTable.shopCode + " - " + shopTable.shopName;
            } else if (StringUtils.isNullOrEmpty(shopTable.shopCode) && !StringUtils.isNullOrEmpty(shopTable.shopName)) {
                items[index] = shopTable.shopName;
            } else if (!StringUtils.isNullOrEmpty(shopTable.shopCode) && StringUtils.isNullOrEmpty(shopTable.shopName)) {
                items[index] = shopTable.shopCode;
            } else {
                items[index] = "";
            }
            index++;
        }

        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
        unitSpinner.setAdapter(spinnerAdapter);
        // After re-creation the previous selection is restored; with none, position 0 is picked.
        if (selectedUnitIndex < 0) {
            unitSpinner.setSelection(0);
        } else {
            unitSpinner.setSelection(selectedUnitIndex);
        }
    }

    private void renderKeyShopRows() {
        keyShopTable.clearRows();
        int count = keyShopPage.items.size();
        // Numbering continues across pages: on page 3 the first row is numbered 21.
        int n = (keyShopTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        for (int i = 0; i < count; i++) {
            KeyShopRow row = new KeyShopRow(activity, this);
            DataRecord keyShop = keyShopPage.items.get(i);
            row.bindKeyShop(keyShop, n);
            n++;
            row.setListener(this);
            keyShopTable.addRow(row);
        }
        // The pager is rebuilt from the response's total count, starting at page 1, only after a
        // paging reset has set totalPages to -1.
        if (keyShopTable.getPagingControl().totalPages < 0) {
            keyShopTable.updatePaging(keyShopPage.count, 1);
        }
    }

    @Override
    public void onRowClick(View view, Object data) {
        requestKeyShopPage(false, false);
    }

    @Override
    public void onSort(DMSTableView adapter, SortState state) {
        requestKeyShopPage(false, false);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the same position again does nothing, so refilling the spinner does not repeat
        // the request.
        if (parent == unitSpinner && selectedUnitIndex != unitSpinner.getSelectedItemPosition()) {
            selectedUnitIndex = unitSpinner.getSelectedItemPosition();

            keyShopPage = null; //reset data for current selection
            // The spinner position indexes unitList.totals directly to get the new shopId.
            shopId = String.valueOf(unitList.totals.get(unitSpinner.getSelectedItemPosition()).shopId);

            // The sort is reset and loadNext is used, so the new unit starts unsorted at page 1.
            keyShopTable.resetSort();
            requestKeyShopPage(true, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_keyshop_list_view, container, false);
        View view = super.onCreateView(inflater, root, savedInstanceState);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_SUPERVISOR_LIST_KEY_SHOP));

        // The role type decides which screen access configuration is loaded and whether the unit
        // header is shown.
        userType = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType();
        if (userType == 1) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DANHSACHCLB);
        } else if (userType == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DANHSACHCLB);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DANHSACHCLB);
        }

        keyShopTable = view.findViewById(R.id.tbKeyShop);
        keyShopTable.setListener(this);

        // sortable columns of the key shop table
        ColumnBuilder columnBuilder = new ColumnBuilder()
                .addSortableColumn(2, 1)
                .addSortableColumn(3, 2)
                .addSortableColumn(4, 34)
                .addSortableColumn(5, 35);
        SparseArray<TableColumn> orderColumns = columnBuilder.build();

        // A fresh KeyShopRow is passed as the table's header row.
        bindTableWithSparse(keyShopTable, new KeyShopRow(activity, this), orderColumns, this);

        headerLayout = view.findViewById(R.id.llHeader);
        // The unit spinner and its label go through access control and can be set to gone for
        // users without that action code.
        unitSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view,R.id.spUnit, AccessCodes.ActionCode.GIAOVANDE_DONVI);
        ViewAccessController.getInstance().setupGoneView(view,R.id.tvUnit, AccessCodes.ActionCode.GIAOVANDE_DONVI);

        if(userType == 1){
            headerLayout.setVisibility(View.GONE);
        }else{
            headerLayout.setVisibility(View.VISIBLE);
            ViewAccessController.getInstance().bindSpinnerSelection(unitSpinner,this);
        }

        // The first creation sends the initial request; later re-creations redraw from the cached
        // unitList and keyShopPage without new requests.
        if (!dataLoaded) {  //first time load data
            this.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
            if(userType == 1){
                requestKeyShopPage(true, true);
            }else {
                requestKeyShopList();
            }
            dataLoaded = true;
        } else {
            if(userType!=1)
                populateUnitSpinner();
            if (keyShopPage != null)
                renderKeyShopRows();
        }

        return view;
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        // Action 462 dismisses the confirm dialog if one exists. Action 492 comes from KeyShopRow
        // and opens the detail dialog for that row's record.
        switch (action) {
            case 462:
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                break;
            case 492: {
                selectedKeyShop = (DataRecord) data;
                showKeyShopDetail(selectedKeyShop);
                break;
            }
        }
    }

    @Override
    public void onItemAction(int position, View cell, Object item) {

    }

    @Override
    public void onClick(View v) {
        // The detail view forwards its close button here, and only that button dismisses the
        // dialog.
        if (keyShopDetailView != null && keyShopDetailView.closeButton == v) {
            if (keyShopDialog != null) {
                keyShopDialog.dismiss();
            }
        }
    }
}
