/*
 * Shows a paged, sortable table of display-program progress, with a header made of a title and
 * today's date. Each request goes out as code 301 and carries a page number, a flag asking for the
 * total count, the table's sort state and a staff scope. Replies replace pageData.displayPrograms,
 * and refreshTable rebuilds the rows, numbering them 10 per page. Paging clicks, sort changes and
 * broadcast 169 all go through requestPage, while row action 5 and the item actions switch to
 * other screens. selectedPage holds the page to show, and selectedRow holds an optional chosen
 * staff entry.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.DisplayAccumulator;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.report.progress.ProgressDetailRowView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressDetailDayFragment extends BaseFragment implements
        ItemClickListener, RowListener, View.OnClickListener, ColumnSortController.SortListener {
    /**
     * These constants and the two row-action fields below serve as case labels in onItemAction and
     * onRowAction.
     */
    private static final int CONST_THREE = 3;
    private static final int CONST_TWO = 2;
    private static final int CONST_ONE = 1;
    private final int rowActionFour = 4;
    private final int rowActionFive = 5;
    /**
     * Keeps the total count and the current page's programs across replies. The count is
     * overwritten only by replies whose request asked for the total.
     */
    DisplayAccumulator pageData = new DisplayAccumulator();
    private DMSTableView table;
    /**
     * A value of -1 means no staff entry is chosen, so requestPage sends the list scope with the
     * logged-in staff id.
     */
    private int selectedRow = -1;
    /**
     * A value of -1 means the next refreshTable takes the page from the paging control.
     */
    private int selectedPage = -1;
    private boolean initialized = false;

    /**
     * Id of the logged-in staff member, read in onCreateView before the first requestPage, which
     * uses it for the list scope.
     */
    private int staffId;

    private void resetSelection() {
        selectedRow = -1;
        selectedPage = -1;
    }

    private void requestPage(int page, boolean needTotal) {
        activity.showProgressDialog();
        Bundle b = new Bundle();
        // The bounds check keeps -1 and out-of-range indexes on the list-scope branch. For
        // example, selectedRow 2 with five products sends products.get(2).staffId with lstStaffId
        // false.
        if (selectedRow < pageData.products.size() && selectedRow >= 0) {
            b.putString("staffId", String.valueOf(pageData.products.get(selectedRow).staffId));
            b.putBoolean("lstStaffId", false);
        } else {
            b.putBoolean("lstStaffId", true);
            b.putString("staffId", String.valueOf(staffId));
        }
        b.putInt("page", page);
        // The request bundle comes back as the state data, so handleResponseData reads this flag
        // to decide whether to replace pageData.count.
        b.putBoolean("getTotalPage", needTotal);
        // The current sort state is sent with every page request, so the server returns each page
        // in the order the user chose.
        b.putSerializable("sortData", table.getSortState());
        b.putSerializable("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(b, 301,
                ActionNavigator.getInstance());
    }

    private void requestStaffList() {
        Bundle data = new Bundle();
        // Switches to screen 158 with an empty bundle; this is screen navigation, not a data
        // request.
        switchFragment(data, 158, ActionNavigator.getInstance());
    }

    public static ProgressDetailDayFragment newInstance(Bundle args) {
        ProgressDetailDayFragment f = new ProgressDetailDayFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_report_display_progress_detail_day_view, container, false);
        View ret = super.onCreateView(inflater, v, savedInstanceState);

        hideHeader();

        ViewAccessController.getInstance()
                .loadConfigFor(AccessCodes.ScreenCode.NVBH_BAOCAOCTTB);

        SpannableTextBuilder builder = new SpannableTextBuilder();
        String title = StringUtils.getString(R.string.TEXT_REPORT_PROGRESS_CTTB_DATE_NV);
        builder.addText(title, ColorUtils.getColor(R.color.WHITE),
                0);

        // The pattern starts with a space so the date reads apart from the title once the two
        // spans are joined. It formats the current device time.
        SimpleDateFormat dt = new SimpleDateFormat(" dd/MM/yyyy");
        String todayText = dt.format(new Date());
        builder.addText(todayText, ColorUtils.getColor(R.color.WHITE), 1);

        activity.setHeaderText(builder);

        table = (DMSTableView) ret.findViewById(R.id.tbList);
        table.setListener(this);
        staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        // Only the first view creation for this instance requests page 1 with the total. Later
        // recreations are redrawn from pageData by onResume.
        if (!initialized) {
            initialized = true;
            requestPage(1, true);
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the cached pageData without a network call. This also runs right after the
        // first creation, before the reply arrives.
        if (initialized) {
            refreshTable();
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        super.handleResponse(event);
        activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getState().requestCode) {
            case 301:
                DisplayAccumulator temp = (DisplayAccumulator) event.getModelData();
                // For example, a sort request asks for the total, so the count is refreshed, while
                // a paging click does not ask, so the old count is kept.
                Bundle b = (Bundle) event.getState().data;
                if (b.getBoolean("getTotalPage")) {
                    pageData.count = temp.count;
                }
                // The list is replaced in place, so pageData keeps the same list object across
                // replies.
                pageData.displayPrograms.clear();
                pageData.displayPrograms.addAll(temp.displayPrograms);
                refreshTable();
                break;
            default:
                super.handleResponseData(event);
                break;
        }
        // The dialog is closed for every request code that reaches this method, whether or not it
        // was handled here.
        activity.closeProgressDialog();
    }

    private void refreshTable() {
        table.clearRows();

        // A specific page set by a broadcast, a sort or a paging click wins over the paging
        // control's own value.
        if (selectedPage == -1) {
            selectedPage = table.getPagingControl().getCurrentPage();
        }
        table.updatePaging(pageData.count, selectedPage);

        // The sortable header is built only once; later refreshes keep the existing header and its
        // sort state.
        if (!table.hasHeader()) {
            SparseArray<TableColumn> columns = new ColumnBuilder()
                    .addSortableColumn(2, 1)
                    .addSortableColumn(3, 2)
                    .addSortableColumn(4, 28)
                    .addSortableColumn(5, 29)
                    .addSortableColumn(6, 26)
                    .addSortableColumn(7, 27)
                    .addSortableColumn(8, 10)
                    .addSortableColumn(9, 6)
                    .addSortableColumn(8, 14)
                    .addSortableColumn(9, 15)
                    .build();
            bindTableWithSparse(table, new ProgressDetailRowView(activity, false), columns, this);
        }

        // 10 dong moi trang
        int startIndex = this.table.getPagingControl().getCurrentPage();
        // Row numbers continue across pages of 10. Page 3 gives (3 - 1) * 10 + 1 = 21, so its rows
        // are numbered 21, 22 and onward.
        int index = (startIndex - 1) * 10 + 1;
        int numOfPrograms = pageData.displayPrograms.size();
        for (int i = 0; i < numOfPrograms; i++) {
            ProgressDetailRowView row = new ProgressDetailRowView(activity, false);
            row.bindDetail(index++, pageData.displayPrograms.get(i));
            // With this fragment as listener, each row's actions reach onRowAction, where action 5
            // opens the detail screen.
            row.setListener(this);
            row.setDetailPosition(5);
            table.addRow(row);
        }
    }


    @Override
    protected void onBroadcastReceived(int actionId, Bundle extras) {
        switch (actionId) {
            case 169:
                if (isVisible()) {
                    // Clears the staff choice and forces page 1 with a new total. selectedPage is
                    // set after the reset so refreshTable shows page 1 instead of reading the
                    // paging control.
                    resetSelection();
                    selectedPage = 1;
                    requestPage(1, true);
                }
                break;
            default:
                super.onBroadcastReceived(actionId, extras);
        }
    }

    @Override
    public void onItemAction(int id, View view, Object data) {
        // Each handled id switches screens with an empty bundle, and id 147 opens the staff list.
        // Unknown ids are ignored.
        switch (id) {
            case CONST_TWO:
                switchFragment(new Bundle(), 268, ActionNavigator.getInstance());
                break;
            case CONST_THREE:
                switchFragment(new Bundle(), 269, ActionNavigator.getInstance());
                break;
            case rowActionFour:
                switchFragment(new Bundle(), 301, ActionNavigator.getInstance());
                break;
            case 147:
                requestStaffList();
                break;
            case CONST_ONE:
                switchFragment(new Bundle(), 34, ActionNavigator.getInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int actionId, View sender, Object data) {
        switch (actionId) {
            case rowActionFive:
                // The row must pass a DisplayProgramItem as its data, or this cast throws. The
                // item is then handed to screen 302 under the key "customerDTO".
                DisplayProgramItem dto = (DisplayProgramItem) data;
                Bundle b = new Bundle();
                b.putSerializable("customerDTO", dto);
                switchFragment(b, 302, ActionNavigator.getInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSort(DMSTableView view, SortState state) {
        // Asks for the total again along with the page, because the sort state is sent with the
        // request.
        requestPage(selectedPage, true);
    }

    @Override
    public void onRowClick(View v, Object data) {
        // Only events whose sender is the table itself, such as paging changes, are handled here.
        // The new page is requested without a total because the count does not change when paging.
        if (v == table) {
            selectedPage = table.getPagingControl().getCurrentPage();
            requestPage(selectedPage, false);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
