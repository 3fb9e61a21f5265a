/*
 * Lists promotion programs in a sortable, paged table and leads from rows and menu items to other
 * screens. loadPromotions sends request 61 with the shop, staff, page clause and sort state.
 * handleResponseData resets paging on a fresh load and passes the result to showPromotions, which
 * builds the columns once and then refills the rows. Sort and row-click callbacks reload through
 * the same path, and isPaging decides whether the page comes from the paging control or restarts
 * at zero. Clicks on a row's code or name arrive in onRowAction and either open the detail dialog
 * or switch to the customer list screen.
 */
package com.jalrolix.dmscore.document.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.report.PromotionListData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class PromotionListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, RowListener, ColumnSortController.SortListener {
    public static final int MENU_CTKM = 0;
    public static final int MENU_CTTB = 1;
    public static final int MENU_OFFICE_DOCUMENT = 2;
    public static final int MENU_SEARCH_IMAGE = 3;
    public static final int MENU_PRODUCT = 4;
    private DMSTableView promotionTable;
    TextView tvCode, tvName, tvFromDate, tvToDate, tvDescription;
    PromotionListData promotionList;
    /**
     * True when the request is for the page currently chosen in the paging control; false for a
     * fresh load, which returns to page 1 and recomputes the page count.
     */
    private boolean isPaging;
    /**
     * Stays true until the table columns have been built; onCreateView also uses it to choose
     * between fetching and re-showing the cached promotionList.
     */
    private boolean isFirstLoad = true;

    public static PromotionListFragment newInstance(Bundle data) {
        PromotionListFragment f = new PromotionListFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * Needs promotionTable, which is only set in onCreateView.
     */
    private void loadPromotions() {
        activity.showLoading();
        int parentStaffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        // The paging control counts pages from 1 and the request counts from 0, so page 3 in the
        // control becomes 2 here.
        int page = isPaging ? promotionTable.getPagingControl().getCurrentPage() - 1 : 0;
        // A ten-row limit clause: page 2 gives " limit 20,10", an offset of 20 and a count of 10.
        String pageText = " limit " + 10 * page + ",10";
        Bundle dataLoadStaffProgressSales = new Bundle();
        dataLoadStaffProgressSales.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        dataLoadStaffProgressSales.putString("page", pageText);
        dataLoadStaffProgressSales.putBoolean("check_pggging", isPaging);
        dataLoadStaffProgressSales.putInt("parentStaffID", parentStaffId);
        // The table's current sort state travels with the request.
        dataLoadStaffProgressSales.putSerializable("sortData", promotionTable.getSortState());

        // 61: load the promotion program list
        requestData(dataLoadStaffProgressSales, 61, ActionNavigator.getInstance());
    }

    private void showPromotions(PromotionListData data) {
        // The first row number on the current page: page 3 starts at (3 - 1) * 10 + 1 = 21, so
        // numbering carries on across pages.
        int count = (promotionTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (isFirstLoad) {
            // The sortable columns are built and bound only on the first result; later results
            // reuse the binding.
            SparseArray<TableColumn> tableColumnSparseArray = new ColumnBuilder()
                    .addSortableColumn(2, 1)
                    .addSortableColumn(3, 2)
                    .build();
            bindTableWithSparse(promotionTable, new PromotionRowView(activity, null), tableColumnSparseArray, this);
            isFirstLoad = false;
        }

        promotionTable.clearRows();
        if (data.getPromotions().size() > 0) {
            for (int i = 0, s = data.getPromotions().size(); i < s; i++) {
                PromotionRowView v = new PromotionRowView(activity, null);
                v.setClickable(true);
                // A plain click goes to this fragment's onClick, while code and name clicks go
                // through setListener to onRowAction.
                v.setOnClickListener(this);
                v.setTag(count);
                v.bindData(count, data.getPromotions().get(i));
                v.setListener(this);
                promotionTable.addRow(v);
                count++;
            }
        } else {
            promotionTable.showEmptyView();
        }
        // A negative totalPages marks a fresh load (handleResponseData sets -1), so only then is
        // the paging control rebuilt from the response total at page 1; moving between pages keeps
        // the existing count.
        if (promotionTable.getPagingControl().totalPages < 0) {
            promotionTable.updatePaging(data.getTotal(), 1);
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // For request 61 while paging, this path swaps in an empty list with a total of 0, so the
        // table shows its empty view rather than the previous rows; outside paging, the table is
        // left as it was.
        activity.hideLoading();
        if (event.getActionEvent().requestCode == 61) {
            if (isPaging) {
                promotionList = new PromotionListData();
                ArrayList<PromotionProgram> aL = new ArrayList<>();
                promotionList.setPromotions(aL);
                promotionList.setTotal(0);

                showPromotions(promotionList);
            }
        } else
            super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        if (event.getActionEvent().requestCode == 61) {
            if (!isPaging) {
                // -1 tells showPromotions to recompute paging from this response, and page 1 makes
                // the row numbers start at 1 again.
                promotionTable.getPagingControl().totalPages = -1;
                promotionTable.getPagingControl().setCurrentPage(1);
            }
            promotionList = (PromotionListData) event.getModelData();
            showPromotions(promotionList);
        } else
            super.handleResponseData(event);
        // Runs for every request code, including those passed to super.
        activity.hideLoading();
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle args) {
        // 169: reload the list after an order was saved
        if (action == 169) {
            // Only a visible list reloads; a hidden instance keeps its current rows.
            if (isVisible()) {
                // Treated as a fresh load so that the reload starts at page 1 and recounts the
                // pages.
                isPaging = false;
                promotionTable.clearRows();
                loadPromotions();
            }
        } else
            super.onBroadcastReceived(action, args);
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        // Each menu value opens a different screen through switchFragment; the checks are
        // separate, but the values differ, so at most one branch runs.
        if (action == MENU_CTTB) {
            switchFragment(null, 39, SaleActionHandler.getInstance());
        }
        if (action == MENU_OFFICE_DOCUMENT) {
            switchFragment(null, 319, SaleActionHandler.getInstance());
        }
        if (action == MENU_SEARCH_IMAGE) {
            switchFragment(new Bundle(), 304, ActionNavigator.getInstance());
        }
        if (action == MENU_PRODUCT) {
            switchFragment(null, 41, ActionNavigator.getInstance());
        }
    }

    @Override
    public void onRowAction(int action, View view, Object object) {
        // 88 opens the detail dialog in place; 675 passes the program under the key "data" to the
        // next screen.
        if (action == 88) {
            showDetailDialog((PromotionProgram) object);
        }
        if (action == 675) {
            Bundle dataLoadPromotionCustomerList = new Bundle();
            dataLoadPromotionCustomerList.putSerializable("data", (PromotionProgram) object);
            switchFragment(dataLoadPromotionCustomerList, 675, ActionNavigator.getInstance());
        }
    }

    /**
     * Leaves isPaging as it is: after paging, the current page reloads with the new order;
     * otherwise the list returns to page 1.
     */
    @Override
    public void onSort(DMSTableView tableView, SortState state) {
        loadPromotions();
    }

    /**
     * Marks the request as paging, so the reload uses the page the paging control shows and keeps
     * its page count.
     */
    @Override
    public void onRowClick(View v, Object obj) {
        isPaging = true;
        loadPromotions();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each new view starts in the fresh-load state.
        isPaging = false;
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.layout_promotion_list, container, false);
        // The base fragment wraps the inflated layout, and the table is looked up in the view it
        // returns.
        View v = super.onCreateView(inflater, root, savedInstanceState);
        hideHeader();

        // Access rules for this screen are loaded before any rows exist, since PromotionRowView
        // sets up its code cell through ViewAccessController.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CTKM);
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_LIST_PROMOTION));
        promotionTable = (DMSTableView) v.findViewById(R.id.tbPromotionList);
        promotionTable.setListener(this);

        // The first creation fetches from the source; a later view creation redraws the last
        // received list without a new request.
        if (isFirstLoad)
            loadPromotions();
        else {
            showPromotions(promotionList);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setMenuBar(this);
        ScreenCode screenCode = ScreenCode.NVBH_CTKM;
        // The menu item for this screen uses MENU_CTKM, which onItemAction ignores, so
        // choosing it does nothing.
        this.onMenuItemsAdded(screenCode,
                new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, MENU_SEARCH_IMAGE, ScreenCode.NVBH_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, MENU_CTTB, ScreenCode.NVBH_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, MENU_CTKM, screenCode),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, MENU_PRODUCT, ScreenCode.NVBH_DSSANPHAM));
    }
}
