/*
 * Shows a paged, sortable table of display programmes, filtered by shop, programme type and sale
 * path. On first creation it asks for filter data with request 442. That response fills the three
 * spinners, and the first shop selection then asks for the list with request 62, whose response
 * builds the rows. Spinner changes, paging and sorting each send a new 62 request built from the
 * selected filters, the stored shopId and the table's sort state. The spinner indexes, data,
 * promotionList and pageIndex outlive the view, so coming back from a programme's detail rebinds
 * them without a request, while broadcast 169 clears them and starts over.
 */
package com.jalrolix.dmscore.product.introduce;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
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
import com.jalrolix.dmscore.view.main.BaseFragment.MenuItem;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class DisplayPromotionListFragment extends  BaseFragment implements
        View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener, RowListener,
        ColumnSortController.SortListener {
    /**
     * Action id of the image-search menu item; onItemAction tells it apart from the MENU_
     * constants by value, so it must differ from all of them.
     */
    private final int searchImageAction = 18;
    public static final int MENU_CTKM = 0;
    public static final int MENU_CTTB = 1;
    public static final int MENU_PRODUCT = 2;
    public static final int MENU_OFFICE_DOCUMENT = 3;
    private DMSTableView promotionTable;
    private ReportHeaderData data;
    /**
     * Filter entries always start with an "All" item whose value is empty; the other entries
     * follow at the same positions as in the spinners.
     */
    private List<SpinnerItem> departmentList = null;
    private List<SpinnerItem> typeList = null;
    private List<SpinnerItem> statusList = null;
    private Spinner shopSpinner, typeSpinner, salePathSpinner;
    /**
     * Last positions taken from the spinners; onItemSelected compares against them so that only a
     * real change sends a request.
     */
    private int salePathIndex = 0;
    private int typeIndex = 0;
    /**
     * Starts at -1 so the shop spinner's first selection always counts as a change.
     */
    private int shopIndex = -1;
    /**
     * True until init data has been asked for; onCreateView uses it to choose between a fresh
     * request and rebinding cached data.
     */
    private boolean firstLoad = true;
    /**
     * Shop id sent with each list request; it stays empty until a spinner change copies it from
     * data.totals.
     */
    private String shopId = "";
    private ComboboxData promotionList;
    /**
     * Page to restore when a list is shown; -1 means the next shown list rebuilds paging from its
     * total and starts at page 1.
     */
    private int pageIndex = -1;

    public static DisplayPromotionListFragment newInstance(Bundle args) {
        DisplayPromotionListFragment f = new DisplayPromotionListFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * The row has no listener and no bound programme, so clicks on its code report nothing.
     */
    public void addEmptyRow() {
        DisplayPromotionRowView row = new DisplayPromotionRowView(activity, null);
        promotionTable.setHeader(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only a first load starts on the first sale path entry; a rebuilt view keeps
        // salePathIndex, typeIndex and shopIndex.
        if (firstLoad == true) {
            salePathIndex = 0;
        }
        View view = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
                R.layout.layout_supervisor_display_promotion_list, container,
                false), savedInstanceState);

        // chia quyen code man hinh
        if (GlobalInfo.getInstance().getProfile().getUserData()
                .getRoleType() == 2) {
            // Role type 2 loads the GSNPP access rules; every other role gets the TBHV rules
            // below.
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.GSNPP_CTTB);
        }
        //TBHV
        else  {
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.TBHV_CTTB);
        }

        hideHeader();
        activity.setScreenTitle(StringUtils
                .getString(R.string.TITLE_VIEW_SUPERVISOR_LIST_DISPLAY_PROGRAME));
        promotionTable = (DMSTableView) view.findViewById(R.id.tbPromotionList);
        promotionTable.setListener(this);

        // Columns 2 to 6 become sortable; the resulting sort state travels in every list request
        // as sortData.
        SparseArray<TableColumn> sortInfo = new ColumnBuilder()
                .addSortableColumn(2, 1)
                .addSortableColumn(3, 2)
                .addSortableColumn(4, 34)
                .addSortableColumn(5, 35)
                .addSortableColumn(6, 27)
                .build();
        bindTableWithSparse(promotionTable, new DisplayPromotionRowView(activity, this), sortInfo,this);
        // Each spinner and its label are set up through the access controller under one action
        // code, and the spinner reports selections to onItemSelected.
        typeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spinnerProgrameType,
                AccessCodes.ActionCode.GSNPP_CTTB_LOAICTTB);
        ViewAccessController.getInstance().bindSpinnerSelection(typeSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvProgrameType,
                AccessCodes.ActionCode.GSNPP_CTTB_LOAICTTB);

        salePathSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spinnerSalePath,
                AccessCodes.ActionCode.GSNPP_CTTB_NGANHHANG);
        ViewAccessController.getInstance().bindSpinnerSelection(salePathSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvSalePath,
                AccessCodes.ActionCode.GSNPP_CTTB_NGANHHANG);

        shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spShop,
                AccessCodes.ActionCode.GSNPP_CTTB_DANHSACH_DONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvShop,
                AccessCodes.ActionCode.GSNPP_CTTB_DANHSACH_DONVI);


        // Only the first creation asks for init data; after a detail screen the cached data and
        // promotionList are rebound instead. The rebind reads data, so init data is asked for
        // again when the 442 response had not arrived before leaving the screen.
        if (firstLoad == true || data == null) {
            requestInitData();
            firstLoad = false;
        } else {
            refreshSpinners();
            showPromotionRows(promotionList);
        }
        return view;
    }

    private void bindTypeSpinner() {
        if (data.rowItems != null) {
            // typeList is reused but cleared and refilled on each bind, so a new 442 response
            // replaces the types; position 0 is "All" with the same empty value sent when the
            // lists are not built yet.
            if (typeList == null) {
                typeList = new ArrayList<SpinnerItem>();
            }
            typeList.clear();
            SpinnerItem item = new SpinnerItem();
            item.name = StringUtils.getString(R.string.TEXT_ALL);
            item.value = "";
            typeList.add(item);

            if (data.headerItems != null) {
                for (int i = 0, sz = data.headerItems.size(); i < sz; i++) {
                    SpinnerItem row = data.headerItems.get(i);
                    typeList.add(row);
                }
            }
            // The spinner shows only names; their positions match typeList, so
            // requestPromotionList reads the value by the selected position.
            String[] arrStr = new String[typeList.size()];
            for (int i = 0, s = typeList.size(); i < s; i++) {
                arrStr[i] = typeList.get(i).name;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                    arrStr);
            typeSpinner.setAdapter(adapter);
            // Since this equals the stored typeIndex, the selection event it causes sends no
            // request.
            typeSpinner.setSelection(typeIndex);
        }
    }

    private void bindDepartmentSpinner() {
        if (data.rowItems != null) {
            // Built only while still null, so later binds reuse the first sale path list even when
            // new 442 data arrives.
            if (departmentList == null) {
                departmentList = new ArrayList<>();
                SpinnerItem item = new SpinnerItem();
                item.name = StringUtils.getString(R.string.TEXT_ALL);
                item.value = "";
                departmentList.add(item);

                if (data.rowItems != null) {
                    for (int i = 0, sz = data.rowItems.size(); i < sz; i++) {
                        SpinnerItem row = data.rowItems.get(i);
                        departmentList.add(row);
                    }
                }
            }
            String[] arrStr = new String[departmentList.size()];
            for (int i = 0, s = departmentList.size(); i < s; i++) {
                arrStr[i] = departmentList.get(i).name;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                    arrStr);
            salePathSpinner.setAdapter(adapter);
            // Restores the saved sale path, which a first load resets to 0.
            salePathSpinner.setSelection(salePathIndex);
        }
    }

    private void refreshSpinners() {
        bindShopSpinner();
        bindTypeSpinner();
        bindDepartmentSpinner();
    }

    private void bindShopSpinner() {
        if (data.totals != null) {
            String[] arrStr = new String[data.totals.size()];
            int k = 0;
            // Labels keep the order of data.totals so a position maps back to a shopId: code "S1"
            // with name "North" gives "S1 - North"; if only one is filled, that one is shown
            // alone; if both are empty, the entry stays null.
            for (ShopTable sh : data.totals) {
                if (StringUtils.isNullOrEmpty(sh.shopCode)
                        && !StringUtils.isNullOrEmpty(sh.shopName)) {
                    arrStr[k] = sh.shopName;
                } else if (!StringUtils.isNullOrEmpty(sh.shopCode)
                        && StringUtils.isNullOrEmpty(sh.shopName)) {
                    arrStr[k] = sh.shopCode;
                } else if (!StringUtils.isNullOrEmpty(sh.shopCode)
                        && !StringUtils.isNullOrEmpty(sh.shopName)) {
                    arrStr[k] = sh.shopCode + " - " + sh.shopName;
                }
                k++;
            }
            StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, arrStr);
            shopSpinner.setAdapter(adapter);
            // With shopIndex at -1 (first load or after broadcast 169) the first shop is chosen;
            // because 0 differs from -1, onItemSelected takes it as a change and asks for page
            // one.
            if (shopIndex < 0) {
                shopSpinner.setSelection(0);
            } else {
                shopSpinner.setSelection(shopIndex);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt on each resume; each item's action id comes back through
        // onItemAction.
        setMenuBar(this);
        onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_CTTB,
                new MenuItem(
                        R.string.TEXT_SEARCH_IMAGE,
                        R.drawable.icon_image_search, searchImageAction,
                        AccessCodes.ScreenCode.GSNPP_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon,
                        MENU_CTTB, AccessCodes.ScreenCode.GSNPP_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon,
                        MENU_CTKM, AccessCodes.ScreenCode.GSNPP_CTKM),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list,
                        MENU_PRODUCT, AccessCodes.ScreenCode.GSNPP_DSSANPHAM));
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // 442 carries the filter data, 62 a page of programmes; any other code goes to the base
        // class.
        int actionId = event.getState().requestCode;
        switch (actionId) {
            case 442:
                ReportHeaderData response = (ReportHeaderData) event.getData();
                // A null 442 response keeps the earlier data and spinners.
                if (null != response) {
                    data = response;
                    refreshSpinners();
                }
                break;
            case 62:
                promotionList = (ComboboxData) event.getData();
                showPromotionRows(promotionList);
                break;
            default:
                super.handleResponseData(event);
                break;
        }
        // The dialog is closed after every response, including those passed to the base class.
        activity.closeProgressDialog();
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        activity.closeProgressDialog();
        // Mode 11 on a list request is shown as an empty table with total 0, which also clears
        // rows left from an earlier filter.
        if (event.getState().requestCode == 62
                && event.getState().mode == 11) {
            //Khong co danh sach cttb
            ComboboxData cmdData = new ComboboxData();
            cmdData.setItems(new ArrayList<>());
            cmdData.setTotal(0);
            showPromotionRows(cmdData);
        }
        super.handleResponse(event);
    }


    private void showPromotionRows(ComboboxData cmd) {
        // A null list or null items leave the table unchanged.
        if (cmd == null || cmd.getItems() == null) {
            return;
        } else {
            // A pageIndex of -1 means a fresh filter, so paging is rebuilt from the total at page
            // 1; otherwise the saved page is put back before the rows are drawn.
            if (pageIndex == -1) {
                promotionTable.updatePaging(cmd.getTotal(), 1);
                pageIndex = 1;
            } else {      //khong phai lan load dau tien
                promotionTable.getPagingControl().setCurrentPage(pageIndex);
            }

            promotionTable.clearRows();
            // Row numbers continue across pages of 10: page 3 starts at (3 - 1) * 10 + 1 = 21.
            int count = (promotionTable.getPagingControl().getCurrentPage() - 1)
                    * 10 + 1;
            if (cmd.getItems().size() > 0) {
                for (int i = 0, sz = cmd.getItems().size(); i < sz; i++) {
                    DisplayPromotionRowView row = new DisplayPromotionRowView(
                            activity, this);
                    row.setClickable(true);
                    // The row tag and the shown number are the same running number.
                    row.setTag(count);
                    row.bindData(count, cmd.getItems().get(i));
                    count++;
                    promotionTable.addRow(row);
                }
            } else {
                promotionTable.showEmptyView();
            }
            // This size of 10 must match the limit in requestPromotionList and the numbering step
            // above.
            promotionTable.setPageSize(10);
            // A negative page count means paging was never set up, so it is set from the total at
            // page 1.
            if (promotionTable.getPagingControl().totalPages < 0) {
                promotionTable.updatePaging(cmd.getTotal(), 1);
            }
        }
    }


    @Override
    public void onClick(View view) {
    }


    @Override
    public void onItemAction(int action, View view, Object obj) {
        // MENU_CTTB has no branch, so choosing it does nothing here; choosing promotions also
        // resets salePathIndex.
        if (action == MENU_CTKM) {
            salePathIndex = 0;
            switchFragment(null, 78, ScreenNavigator.getInstance());
        } else if (action == MENU_PRODUCT) {
            switchFragment(null, 41, ScreenNavigator.getInstance());
        } else if (action == MENU_OFFICE_DOCUMENT) {
            switchFragment(null, 319, ScreenNavigator.getInstance());
        } else if (action == searchImageAction) {
            switchFragment(null, 306, ScreenNavigator.getInstance());
        }
    }


    @Override
    public void onRowAction(int action, View v, Object obj) {
        // Action 89 comes from a click on a row's code; firstLoad stays false so that coming back
        // rebinds cached data instead of asking again.
        if (action == 89) {
            firstLoad = false;
            DisplayProgram promotion = (DisplayProgram) obj;
            openPromotionDetail(promotion);
        }
    }

    private void openPromotionDetail(DisplayProgram promotion) {
        Bundle bundle = new Bundle();
        // The chosen programme is passed to the detail screen under the key "data".
        bundle.putSerializable("data", promotion);
        switchFragment(bundle, 89, ScreenNavigator.getInstance());
    }

    private void requestPromotionList(boolean isFirstPage, boolean isCommonCombo) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        StringBuilder page = new StringBuilder();
        // The offset is 0 for a first page, else (current page - 1) * 10: on page 3 the string is
        // " limit 20,10".
        page.append(" limit ").append((isFirstPage ? 0 : (promotionTable.getPagingControl().getCurrentPage() - 1)) * 10).append(",10");
        bundle.putString("page", page.toString());
        // check_pggging is true for paging and sort requests; check_request_combobox is true only
        // when the shop changed.
        bundle.putBoolean("check_pggging",!isFirstPage);
        bundle.putBoolean("check_request_combobox",isCommonCombo);

        // Filter values are read by spinner position, with -1 (no selection) clamped to 0, the
        // "All" entry; before both lists exist, both filters are sent empty.
        if (departmentList != null && typeList != null) {
            int typeItemPos = typeSpinner.getSelectedItemPosition();
            if (typeItemPos < 0) {
                typeItemPos = 0;
            }
            bundle.putString("typeDisplay",
                    typeList.get(typeItemPos).value);
            int salePathItemPos = salePathSpinner.getSelectedItemPosition();
            if (salePathItemPos < 0) {
                salePathItemPos = 0;
            }
            bundle.putString("departDisplay", departmentList.get(salePathItemPos).value);
        } else {
            bundle.putString("typeDisplay", "");
            bundle.putString("departDisplay", "");
        }
        shopSpinner.getSelectedItemPosition();
        // shopId is the value stored by the last spinner change in onItemSelected.
        bundle.putString("shopId", shopId);
        bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
        SortState state = promotionTable.getSortState();
        bundle.putSerializable("sortData", state);
        sendRequest(bundle, 62, ScreenNavigator.getInstance());
    }

    /**
     * Init data is asked for the user's own shop; the answer arrives as request 442 in
     * handleResponseData.
     */
    private void requestInitData() {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData()
                .getShopId());
        sendRequest(bundle, 442, ScreenNavigator.getInstance());
    }

    @Override
    public void onRowClick(View v, Object obj) {
        // Saves the current page so showPromotionRows keeps it instead of going back to page 1,
        // then asks for that page with the current filters.
        pageIndex = promotionTable.getPagingControl().getCurrentPage();
        requestPromotionList(false, false);
    }


    @Override
    protected void onBroadcastReceived(int receivedEvent, Bundle data) {
        switch (receivedEvent) {
            case 169:
                // Only while visible: every selection and cache returns to first-load state and
                // filter data is reloaded; the shop index of -1 then brings about a new first list
                // request.
                if (isVisible()) {
                    salePathIndex = 0;
                    typeIndex = 0;
                    shopIndex = -1;
                    this.data = null;
                    firstLoad = true;
                    pageIndex = -1;
                    requestInitData();
                }
                break;
            default:
                super.onBroadcastReceived(receivedEvent, data);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Each branch acts only when the position differs from its stored index, which ignores
        // events from binding spinners to saved positions. Each copies all positions and the
        // selected shop's id, clears promotionList, sets pageIndex to -1 and asks for page one.
        if (adapterView == typeSpinner &&
                typeSpinner.getSelectedItemPosition() != typeIndex) {
            shopId = String.valueOf(data.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
            salePathIndex = salePathSpinner.getSelectedItemPosition();
            typeIndex = typeSpinner.getSelectedItemPosition();
            promotionList = null;
            pageIndex = -1;
            requestPromotionList(true, false);
        } else if (adapterView == salePathSpinner &&
                salePathIndex != salePathSpinner.getSelectedItemPosition()) {
            shopId = String.valueOf(data.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
            typeIndex = typeSpinner.getSelectedItemPosition();
            salePathIndex = salePathSpinner.getSelectedItemPosition();
            promotionList = null;
            pageIndex = -1;
            requestPromotionList(true, false);
        } else if (adapterView == shopSpinner && shopIndex != shopSpinner.getSelectedItemPosition()) {
            shopIndex = shopSpinner.getSelectedItemPosition();
            typeIndex = typeSpinner.getSelectedItemPosition();
            salePathIndex = salePathSpinner.getSelectedItemPosition();
            promotionList = null;
            pageIndex = -1;
            shopId = String.valueOf(data.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
            // Only a shop change sends check_request_combobox as true.
            requestPromotionList(true, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSort(DMSTableView tb, SortState state) {
        // Sorting asks again for the current page, not page one, and sends the table's new sort
        // state.
        requestPromotionList(false, false);
    }

}
