/*
 * Lists display programmes in a paged, sortable table filtered by two spinners, one for programme
 * type and one for department. requestList sends request 62 with a page clause, the selected
 * codes, staff and shop ids and the sort state. handleResponseData fills the spinners from any
 * returned header data and renders the rows; on the other reply path, handleResponse draws an
 * empty table only on first load. firstLoad, pageNumber, totalPages, lastData and lastResponse
 * outlive the view, so onCreateView can redraw the last result without a new request.
 */
package com.jalrolix.dmscore.document.ui;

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
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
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
import java.util.List;

public class DisplayPromotionListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener,
        AdapterView.OnItemSelectedListener, RowListener, ColumnSortController.SortListener {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;

    private DMSTableView tableView;
    private Spinner departmentSpinner;
    private Spinner typeSpinner;
    /**
     * These keep the last header data and the last response, so a rebuilt view can redraw its
     * spinners and rows.
     */
    private ReportHeaderData lastData;
    private ComboboxData lastResponse;
    /**
     * Total pages from the response that last reset paging; reused when the view is rebuilt.
     */
    private int totalPages;
    /**
     * Each list starts with an "all" entry whose code is empty. Null means not built yet, and a
     * null in either one makes populateSpinners rebuild both.
     */
    private List<SpinnerItem> departmentList = null;
    private List<SpinnerItem> typeList = null;
    /**
     * Cleared once onCreateView sends its first request and again when a detail is opened. While
     * it is true, responses reset the paging control.
     */
    private boolean firstLoad = true;
    /**
     * These are the spinner positions last acted on; onItemSelected compares against them so an
     * unchanged selection does not reload.
     */
    private int departmentSelection = 0;
    private int typeSelection = 0;
    /**
     * The current 1-based page, or -1 to make the next render take the total page count from the
     * response and start at page 1.
     */
    private int pageNumber = -1;

    // Builds the filter lists once (with an "all" entry first) and fills both spinners
    private void populateSpinners(ReportHeaderData data) {
        // The lists are built only once, and later calls just rebuild the adapters from them. The
        // same "all" item object sits at index 0 of both lists.
        if (departmentList == null || typeList == null) {
            typeList = new ArrayList<>();
            departmentList = new ArrayList<>();
            SpinnerItem item = new SpinnerItem();
            item.name = StringUtils.getString(R.string.TEXT_ALL);
            // An empty code is what requestList sends for "all", which is also what it sends
            // before the lists exist.
            item.code = "";
            departmentList.add(item);
            typeList.add(item);

            // Header items become programme types and row items become departments.
            if (data.headerItems != null) {
                int headerSize = data.headerItems.size();
                for (int i = 0; i < headerSize; i++) {
                    item = data.headerItems.get(i);
                    typeList.add(item);
                }
            }
            if (data.rowItems != null) {
                int headerSize = data.rowItems.size();
                for (int i = 0; i < headerSize; i++) {
                    item = data.rowItems.get(i);
                    departmentList.add(item);
                }
            }
        }

        // The adapters are rebuilt on every call, which also covers spinners recreated by
        // onCreateView; the saved selections are then restored.
        int size = typeList.size();
        int rowsize = departmentList.size();
        String list[] = new String[size];
        String rowlist[] = new String[rowsize];
        for (int i = 0; i < size; i++) {
            list[i] = typeList.get(i).name;
        }
        for (int i = 0; i < rowsize; i++) {
            rowlist[i] = departmentList.get(i).name;
        }

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, list);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(typeSelection);
        StringSpinnerAdapter departmentAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, rowlist);
        departmentSpinner.setAdapter(departmentAdapter);
        departmentSpinner.setSelection(departmentSelection);
    }

    public static DisplayPromotionListFragment newInstance(Bundle data) {
        DisplayPromotionListFragment fragment = new DisplayPromotionListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private void openDetail(DisplayProgram item) {
        Bundle b = new Bundle();
        // The programme travels as a Serializable under "data". The row view uses the same code 89
        // when its code is tapped.
        b.putSerializable("data", item);
        switchFragment(b, 89, SaleActionHandler.getInstance());
    }

    private void renderPromotions(ComboboxData dpList) {
        if (dpList == null || dpList.getItems() == null) {
            return;
        }
        // On -1, paging restarts from the response, so a total of 5 gives page 1 of 5. Otherwise
        // the saved page is reapplied.
        if (pageNumber == -1) {
            totalPages = dpList.getTotalPage();
            tableView.updatePaging(dpList.getTotalPage(), 1);
            pageNumber = 1;
        } else {
            tableView.getPagingControl().setCurrentPage(pageNumber);
        }
        tableView.clearRows();
        // Row numbers continue across pages at 10 per page, so page 3 starts at (3-1)*10+1 = 21.
        int startIndex = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        int index = startIndex;
        if (dpList.getItems().size() > 0) {
            for (DisplayProgram item : dpList.getItems()) {
                DisplayPromotionRowView row = new DisplayPromotionRowView(activity, this);
                // The tag holds the same running number that the row displays.
                row.setTag(Integer.valueOf(index));
                row.bind(index, item);
                index += 1;
                tableView.addRow(row);
            }
        } else {
            // An empty item list shows the table's empty view. A null response or null items
            // returns early above and leaves the old rows in place.
            tableView.showEmptyView();
        }
    }

    private void requestList(boolean renew, boolean needReloadComboBox) {
        activity.showLoading();
        Bundle data = new Bundle();
        // 10 rows per page
        int currentPage = renew ? 0 : (tableView.getPagingControl().getCurrentPage() - 1);
        // renew always starts from offset 0; otherwise the zero-based page comes from the paging
        // control, so page 3 gives " limit 20,10".
        String pageComposite = " limit " + currentPage * 10 + ",10";
        data.putString("page", pageComposite);
        // The paging flag is the inverse of renew, and needReloadComboBox asks for the filter data
        // again.
        data.putBoolean("check_pggging", !renew);
        data.putBoolean("check_request_combobox", needReloadComboBox);

        // Until the lists exist, both filters are sent as empty codes, the same as "all".
        if (departmentList != null && typeList != null) {
            int position = typeSpinner.getSelectedItemPosition();
            // A spinner with no selection reports -1, which is treated as the "all" entry at 0.
            if (position < 0) {
                position = 0;
            }
            data.putString("typeDisplay", typeList.get(position).code);

            position = departmentSpinner.getSelectedItemPosition();
            if (position < 0) {
                position = 0;
            }
            data.putString("departDisplay", departmentList.get(position).code);
        } else {
            data.putString("typeDisplay", "");
            data.putString("departDisplay", "");
        }
        // Staff and shop come from the global profile, which must already be loaded.
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        data.putSerializable("sortData", this.tableView.getSortState());
        sendRequest(data, 62, ActionNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        switch (response.getActionEvent().requestCode) {

            case 62:
                if (firstLoad) {
                    ComboboxData model = new ComboboxData();
                    model.setItems(new ArrayList<DisplayProgram>());
                    model.setTotalPage(0);
                    renderPromotions(model);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
        // Runs for every request code and closes the loading shown by requestList.
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getActionEvent().requestCode) {
            case 62: {
                if (firstLoad) {
                    // On first load, the paging control is set to an unknown total and page 1
                    // before rendering.
                    tableView.getPagingControl().totalPages = -1;
                    tableView.getPagingControl().setCurrentPage(1);
                }
                // The response is kept even without header data, so a rebuilt view can redraw
                // these rows.
                this.lastResponse = ((ComboboxData) response.getModelData());
                ReportHeaderData data = lastResponse.getReportData();
                // The spinners are refreshed only when header data comes back.
                if (data != null) {
                    this.lastData = data;
                    populateSpinners(data);
                }
                renderPromotions(lastResponse);
                break;
            }
            default:
                super.handleResponseData(response);
                break;
        }
        activity.dismissAllDialogs();
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle data) {
        switch (action) {
            case 169: {
                // Action 169 resets both filters to "all" and reloads from page 1 with filter
                // data, but only while the fragment is visible.
                if (isVisible()) {
                    // Only typeList is cleared, but populateSpinners checks both lists for null,
                    // so both are rebuilt from the next header data.
                    typeList = null;
                    typeSelection = 0;
                    departmentSelection = 0;
                    // The selections are set before the request, so requestList reads position 0
                    // from both spinners.
                    departmentSpinner.setSelection(0);
                    typeSpinner.setSelection(typeSelection);
                    pageNumber = -1;
                    requestList(true, true);
                }
                break;
            }
            default:
                super.onBroadcastReceived(action, data);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemAction(int menuType, View viewClick, Object itemClick) {
        // Types 3, 0 and 4 match menu items added in onResume, and type 2 is handled too. Type 1,
        // whose screen code is this screen's own, does nothing.
        if (menuType == 0) {
            // Only the saved department position is reset before leaving; the type position is
            // kept.
            departmentSelection = 0;
            switchFragment(null, 78, SaleActionHandler.getInstance());
        }
        if (menuType == 2) {
            switchFragment(null, 319, SaleActionHandler.getInstance());
        }
        if (menuType == 3) {
            switchFragment(new Bundle(), 304, ActionNavigator.getInstance());
        }
        if (menuType == 4) {
            switchFragment(null, 41, ActionNavigator.getInstance());
        }
    }

    @Override
    public void onRowAction(int action, View control, Object data) {
        switch (action) {
            case 89: {
                // Clearing firstLoad makes a later onCreateView redraw the saved response instead
                // of requesting again.
                firstLoad = false;
                openDetail((DisplayProgram) data);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onSort(DMSTableView control, SortState state) {
        // A new sort starts again from page 1 and also reloads the filter data.
        pageNumber = -1;
        requestList(true, true);
    }

    @Override
    public void onRowClick(View control, Object data) {
        // The current page is saved first, so renderPromotions reapplies it instead of resetting
        // paging.
        this.pageNumber = tableView.getPagingControl().getCurrentPage();
        requestList(false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_display_promotion_list, container, false);
        // The base class wraps the inflated layout, and all views are looked up in its result.
        View viewBase = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();

        // This screen's access config is loaded before the setupGoneView calls below, which use
        // its action codes.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CTTB);
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_LIST_DISPLAY_PROGRAME));
        tableView = (DMSTableView) viewBase.findViewById(R.id.tbPromotionList);
        tableView.setListener(this);
        // Columns 2, 3 and 6 are sortable; the second number of each pair is passed to the builder
        // as is.
        SparseArray<TableColumn> sparseArray = new ColumnBuilder()
                .addSortableColumn(2, 1)
                .addSortableColumn(3, 2)
                .addSortableColumn(6, 27).build();
        bindTableWithSparse(tableView, new DisplayPromotionRowView(this.activity, this), sparseArray, this);

        // Each spinner and its label are set up with the same action code, so they are handled
        // together.
        typeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(viewBase,
                R.id.spinnerProgrameType, AccessCodes.ActionCode.NVBH_CTTB_DANHSACHLOAICHUONGTRINH);
        ViewAccessController.getInstance().bindSpinnerSelection(typeSpinner, this);
        departmentSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(
                viewBase, R.id.spinnerSalePath, AccessCodes.ActionCode.NVBH_CTTB_DANHSACHNGANHHANG);
        ViewAccessController.getInstance().bindSpinnerSelection(departmentSpinner, this);

        ViewAccessController.getInstance().setupGoneView(
                viewBase, R.id.tvProgrameType, AccessCodes.ActionCode.NVBH_CTTB_DANHSACHLOAICHUONGTRINH);
        ViewAccessController.getInstance().setupGoneView(
                viewBase, R.id.tvSalePath, AccessCodes.ActionCode.NVBH_CTTB_DANHSACHNGANHHANG);
        // On first creation the list is requested. When the view is recreated, the saved paging,
        // spinners and rows are redrawn without a request.
        if (firstLoad) {
            requestList(true, true);
            this.firstLoad = false;
        } else {
            tableView.updatePaging(totalPages, pageNumber);
            populateSpinners(lastData);
            renderPromotions(lastResponse);
        }
        return viewBase;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == departmentSpinner || parent == typeSpinner) {
            // This acts only when a position differs from the saved one, so restoring the same
            // selection does not reload. A change reloads from page 1 without fetching filter
            // data.
            if (typeSpinner.getSelectedItemPosition() != typeSelection
                    || departmentSelection != departmentSpinner.getSelectedItemPosition()) {
                typeSelection = typeSpinner.getSelectedItemPosition();
                departmentSelection = departmentSpinner.getSelectedItemPosition();
                pageNumber = -1;
                requestList(true, false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt on every resume; the numbers 3, 1, 0 and 4 line up with the menuType
        // values that onItemAction checks.
        setMenuBar(this);

        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_CTTB
                , new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, 3, AccessCodes.ScreenCode.NVBH_TIMKIEMHINHANH)
                , new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, 1, AccessCodes.ScreenCode.NVBH_CTTB)
                , new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, 0, AccessCodes.ScreenCode.NVBH_CTKM)
                , new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, 4, AccessCodes.ScreenCode.NVBH_DSSANPHAM));
    }

}
