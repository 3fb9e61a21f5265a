/*
 * Shows a paged list of display programs for the staff's shop, filtered by a department spinner.
 * requestPromotions builds a bundle (limit clause, paging and spinner flags, department code, shop
 * id) and sends it as request 189; handleResponseData keeps the page, rebuilds the spinner when a
 * header comes back, and renderPromotions fills the table ten rows per page. reloadFlag separates
 * a fresh load, which resets paging to page 1, from a page request or a view rebuild, which keeps
 * the paging. When reloadFlag is false, onCreateView redraws from the cached fields (cachedResult,
 * currentResponse, savedPage, pageBeforeRefresh) without sending a request.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.DisplayProgramPage;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class TbhvDisplayProgramListFragment extends BaseFragment implements
        View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener, RowListener {

    /**
     * Action ids given to the menu items in onResume and matched in onItemAction; ACTION_CTTB has
     * no branch there, so picking it does nothing in this fragment.
     */
    public static final int ACTION_CTKM = 0;
    public static final int ACTION_CTTB = 1;
    public static final int ACTION_PRODUCT = 2;
    public static final int ACTION_ITEM_3 = 3;
    private DMSTableView promotionTable;
    /**
     * Holds the total row count taken from data.getTotal(), not a page number; onCreateView passes
     * it back to updatePaging when the view is rebuilt from cache.
     */
    private int savedPage;
    private Spinner salePathSpinner;
    // mang mat hang nganh hang
    private ReportHeaderData cachedResult;
    /**
     * Last page received, redrawn as is when the view is recreated with reloadFlag false.
     */
    private DisplayProgramPage currentResponse;
    private TextView salePathLabel;
    /**
     * Menu action id for the image search item, kept apart from the 0 to 3 constants.
     */
    private final int actionImageSearch = 4;
    /**
     * Null until the first header arrives; index 0 is the added "all" entry with an empty code,
     * followed by the header's rowItems, so spinner positions map straight to list indices.
     */
    private List<SpinnerItem> departList = null;// mang
    /**
     * True means the next response starts from page 1 and a failed request empties the table;
     * onRowClick clears it, and onCreateView sets it back after a rebuild from cache.
     */
    private boolean reloadFlag = true;
    private int selectedDepartPos = 0;
    /**
     * Page shown when the last page request was made, restored by onCreateView.
     */
    private int pageBeforeRefresh = 1;

    public static TbhvDisplayProgramListFragment newInstance(Bundle args) {
        TbhvDisplayProgramListFragment f = new TbhvDisplayProgramListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Does nothing when data or its row list is null, so the table keeps its old rows.
     */
    private void renderPromotions(DisplayProgramPage data) {
        int currentPage;
        if (data != null && data.getRows() != null) {
            promotionTable.clearRows();

            // Numbering carries on across pages: page 3 gives currentPage 2, so the first row is
            // numbered 2 * 10 + 1 = 21.
            currentPage = promotionTable.getPagingControl().getCurrentPage() - 1;
            int i = currentPage * 10 + 1;
            if (data.getRows().size() > 0) {
                for (DisplayProgram item : data.getRows()) {
                    DisplayPromotionRowView row = new DisplayPromotionRowView(activity, this);
                    row.setTag(i);
                    row.bindRow(i, item);
                    i++;
                    promotionTable.addRow(row);
                }
                promotionTable.setPageSize(10);
                // A negative totalPages marks paging as not set up (handleResponseData puts -1
                // there on a reload), so paging is built from the total only once per reload, at
                // page 1; later page responses keep the existing paging.
                if (promotionTable.getPagingControl().totalPages < 0) {
                    savedPage = data.getTotal();
                    promotionTable.updatePaging(data.getTotal(), 1);
                }
            } else {
                // An empty result shows the empty view but still sets up paging from the total,
                // e.g. total 0 after a failed reload.
                promotionTable.showEmptyView();
                promotionTable.setPageSize(10);
                if (promotionTable.getPagingControl().totalPages < 0) {
                    savedPage = data.getTotal();
                    promotionTable.updatePaging(data.getTotal(), 1);
                }
            }
        }
    }

    /**
     * byFilter asks for the first page at offset 0; otherwise the offset comes from the paging
     * control, so page 4 gives " limit 30,10". checkCombobox is passed on as a flag in the bundle.
     */
    private void requestPromotions(boolean byFilter, boolean checkCombobox) {
        activity.showLoading();
        Bundle bundle = new Bundle();
        int page = 0;
        if (!byFilter) {
            page = promotionTable.getPagingControl().getCurrentPage() - 1;
        }
        page = page * 10;
        bundle.putString("page", " limit " + page + ",10");
        bundle.putBoolean("check_pggging", !byFilter);
        bundle.putBoolean("check_request_combobox", checkCombobox);
        // Before the first header has built departList, no department code is sent; a spinner with
        // no selection (-1) falls back to the "all" entry at index 0.
        if (departList == null) {
            bundle.putString("departDisplay", "");
        } else {
            int position = salePathSpinner.getSelectedItemPosition();
            position = position >= 0 ? position : 0;
            bundle.putString("departDisplay", departList.get(position).code);
        }
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());

        // Request code 189 is the one handleResponse and handleResponseData switch on.
        sendRequest(bundle, 189, TbhvActionHandler.getInstance());

    }
    //mang mat hang trong Combobox Nganh Hang

    private void setupDepartSpinner(ReportHeaderData data) {
        String[] departDisplayArray;
        // departList is built only once, from the first header; later calls only rebuild the
        // adapter from it, until a 169 broadcast sets it back to null.
        if (departList == null) {
            departList = new ArrayList<SpinnerItem>();
            SpinnerItem displayDepart = new SpinnerItem();
            displayDepart.name = StringUtils.getString(R.string.TEXT_ALL);
            displayDepart.code = "";
            departList.add(displayDepart);
            if (data.rowItems != null) {
                int size = data.rowItems.size();
                for (int i = 0; i < size; i++) {
                    SpinnerItem item = data.rowItems.get(i);
                    departList.add(item);
                }
            }
        }
        int size = departList.size();
        departDisplayArray = new String[size];
        for (int i = 0; i < size; i++) {
            departDisplayArray[i] = departList.get(i).name;
        }
        StringSpinnerAdapter departAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, departDisplayArray);
        salePathSpinner.setAdapter(departAdapter);
        // Restores the saved position; because it equals selectedDepartPos, onItemSelected sees no
        // change and sends no new request.
        salePathSpinner.setSelection(selectedDepartPos);
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Closes the loading dialog before handling the failure.
        activity.dismissAllDialogs();
        ThreadState actionEvent = event.getState();
        switch (actionEvent.requestCode) {
            case 189: {
                // A failed reload (not a page change) clears the table through an empty result
                // with total 0, so the user sees the empty view.
                if (reloadFlag) {
                    DisplayProgramPage emptyData = new DisplayProgramPage();
                    emptyData.setRows(new ArrayList<DisplayProgram>());
                    emptyData.setTotal(0);
                    renderPromotions(emptyData);
                }
                break;
            }
            default:
                super.handleResponse(event);
                break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        ThreadState actionEvent = event.getState();
        switch (actionEvent.requestCode) {
            case 189: {
                if (reloadFlag) {
                    // Marks paging as not set up so renderPromotions rebuilds it from the new
                    // total, and returns to page 1 for a fresh filter.
                    promotionTable.getPagingControl().totalPages = -1;
                    promotionTable.getPagingControl().setCurrentPage(1);
                }
                currentResponse = (DisplayProgramPage) event.getData();
                ReportHeaderData headerData = currentResponse.getHeader();
                if (headerData != null) {
                    // Kept so onCreateView can rebuild the spinner when the view is recreated
                    // without a new request.
                    cachedResult = headerData;
                    setupDepartSpinner(headerData);
                }
                // render list program by depart
                renderPromotions(currentResponse);
                break;
            }

            default:
                break;
        }

        activity.dismissAllDialogs();
        super.handleResponseData(event);
    }

    @Override
    protected void onBroadcastReceived(int messageId, Bundle bundle) {
        switch (messageId) {
            case 169: {
                // Only the visible fragment reloads; it goes back to the first department and
                // drops departList so the next header rebuilds the list.
                if (isVisible()) {
                    selectedDepartPos = 0;
                    salePathSpinner.setSelection(0);
                    departList = null;
                    reloadFlag = true;
                    requestPromotions(true, true);
                }
                break;
            }
            default:
                super.onBroadcastReceived(messageId, bundle);
        }
    }

    @Override
    public void onRowAction(int actionId, View view, Object data) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        // Each menu action opens another screen through switchFragment; leaving for ACTION_CTKM
        // also resets selectedDepartPos to the first department.
        if (action == ACTION_CTKM) {
            selectedDepartPos = 0;
            switchFragment(null, 191, TbhvActionHandler.getInstance());
        } else if (action == ACTION_PRODUCT) {
            switchFragment(null, 198, TbhvActionHandler.getInstance());
        } else if (action == ACTION_ITEM_3) {
            switchFragment(null, 319, TbhvActionHandler.getInstance());
        } else if (action == actionImageSearch) {
            switchFragment(null, 306, TbhvActionHandler.getInstance());
        }
    }

    @Override
    public void onRowClick(View rootView, Object data) {
        // Requests the paging control's current page with reloadFlag false, so the response keeps
        // the paging and a failure leaves the table as it is; the page is saved so a later rebuild
        // can return to it.
        reloadFlag = false;
        pageBeforeRefresh = promotionTable.getPagingControl().getCurrentPage();
        requestPromotions(false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fresh load starts from the first department; a rebuild from cache keeps the last
        // selection.
        if (reloadFlag) {
            selectedDepartPos = 0;
        }
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_tbhv_display_promotion_list, container, false);
        View mainView = super.onCreateView(inflater, v, savedInstanceState);
        // The access configuration for this screen has to be loaded before the setupGoneView calls
        // below, which show or hide the spinner and its label by action code.
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_DANHMUC_CTTB);
        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_TBHV_LIST_DISPLAY_PROGRAME));

        promotionTable = (DMSTableView) mainView.findViewById(R.id.tbPromotionList);
        promotionTable.setListener(this);

        salePathSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(mainView, R.id.spinnerSalePath, ActionCode.TBHV_CTTBMENUDANHMUC_NGANHHANG);
        salePathLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvSalePath, ActionCode.TBHV_CTTBMENUDANHMUC_NGANHHANG);
        ViewAccessController.getInstance().bindSpinnerSelection(salePathSpinner, this);
        // The table gets a template row built with this fragment as its RowListener, which is how
        // row clicks reach onRowClick.
        bindTable(promotionTable, new DisplayPromotionRowView(activity, this));
        // With reloadFlag false, paging is restored with savedPage as the total and
        // pageBeforeRefresh as the current page, then the spinner and rows come from cache;
        // reloadFlag is set back to true so the next view creation reloads.
        if (reloadFlag) {
            requestPromotions(true, true);
        }else{
            promotionTable.updatePaging(savedPage, pageBeforeRefresh);
            setupDepartSpinner(cachedResult);
            renderPromotions(currentResponse);
            reloadFlag = true;
        }
        return mainView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        // Reacts only when the position really changes, so the setSelection calls made while
        // building the spinner do not send a request.
        if (parent == salePathSpinner && selectedDepartPos != salePathSpinner.getSelectedItemPosition()) {
            selectedDepartPos = salePathSpinner.getSelectedItemPosition();
            reloadFlag = true;
            requestPromotions(true, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        // The menu is rebuilt on each resume; its action ids are the ones onItemAction matches.
        setMenuBar(this);
        onMenuItemsAdded(ScreenCode.TBHV_BAOCAOCTTB,
                new MenuItem(R.string.TEXT_SEARCH_IMAGE , R.drawable.icon_image_search, actionImageSearch, ScreenCode.TBHV_HINHANH_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, ACTION_CTTB, ScreenCode.TBHV_BAOCAOCTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, ACTION_CTKM, ScreenCode.TBHV_DANHMUC_CTKM),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, ACTION_PRODUCT, ScreenCode.TBHV_DANHMUC_DSSANPHAM));
        super.onResume();
    }
}
