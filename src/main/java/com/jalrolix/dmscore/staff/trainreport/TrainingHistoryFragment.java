/*
 * Shows a paged table of training plans for one month chosen in a spinner, and lets the user open
 * a plan's detail or switch to the plan table. onCreateView either builds the month spinner and
 * requests page 1, or, when historyData survives from an earlier view, reattaches the kept adapter
 * and redraws from memory. loadHistory records the requested page and total-page flag and sends
 * request 388; handleResponseData merges the reply into historyData and calls renderHistory, which
 * syncs the paging control and refills the rows. Month changes, paging clicks and broadcast 169
 * all lead back to loadHistory, and row action 371 opens a plan's detail screen.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingHistoryRow;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class TrainingHistoryFragment extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener {
    /**
     * Negative ids for the header menu items, compared with the action passed to onItemAction.
     */
    private static final int MENU_REPORT_MONTH = -2;
    private static final int MENU_PLAN_TABLE = -3;
    private Spinner monthSpinner;
    /**
     * Kept across view recreation; onCreateView treats non-null as already loaded and skips the
     * request.
     */
    TrainingHistoryData historyData;
    private VinamilkTableView historyTable;
    /**
     * currentPage and totalPage are set by loadHistory and read when the reply arrives; totalPage
     * > 0 tells handleResponseData to take the row count from the reply.
     */
    private int currentPage;
    private int totalPage;
    StringSpinnerAdapter monthAdapter;
    ArrayList<String[]> monthList;
    /**
     * Index into monthList of the month now shown; onItemSelected compares against it to ignore
     * re-selection of the same month.
     */
    private int selectedMonthIndex;
    int selectedMonth;
    int selectedYear;
    String monthParam;
    TextView cusCodeView;
    TextView cusNameView;
    boolean isLoaded = false;

    public static TrainingHistoryFragment newInstance(Bundle b) {
        TrainingHistoryFragment result = new TrainingHistoryFragment();
        result.setArguments(b);
        return result;
    }

    /**
     * Both fields are set before sending so the reply is handled for the page that was asked for;
     * pass totalPage 1 to refresh the row count (first page, new month, broadcast) and 0 when only
     * paging.
     */
    private void loadHistory(int pageNumber, int totalPage) {
        activity.showProgress(StringUtils.getString(R.string.loading));
        final Bundle b = new Bundle();
        this.totalPage = totalPage;
        currentPage = pageNumber;
        b.putInt("page", pageNumber);
        b.putInt("getTotalPage", totalPage);
        b.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        b.putInt("shopId", Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));
        b.putString("month", monthParam);
        b.putInt("data", monthSpinner.getSelectedItemPosition());

        // 388: training history request
        sendRequest(b, 388, TbhvActionHandler.getInstance());
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle extra) {
        super.onBroadcastReceived(code, extra);
        switch (code) {
            // Reloads from page 1 only while the fragment is on screen.
            case 169:
                if (isVisible()) {
                    loadHistory(1, 1);
                }
                break;
            default:
                super.onBroadcastReceived(code, extra);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Re-reporting the month already selected, as the spinner does for its initial selection,
        // sends no request.
        if (position != selectedMonthIndex) {
            selectedMonthIndex = position;
            selectedMonth = Integer.parseInt(monthList.get(position)[0]);
            selectedYear = Integer.parseInt(monthList.get(selectedMonthIndex)[1]);
            // Months below 10 get a leading zero, so month 3 becomes the year followed by "-03"
            // and month 11 the year followed by "-11".
            if (selectedMonth < 10) {
                monthParam = Integer.toString(selectedYear) + "-0"
                        + Integer.toString(selectedMonth);
            } else {
                monthParam = Integer.toString(selectedYear) + "-"
                        + Integer.toString(selectedMonth);
            }
            loadHistory(1, 1);
        }
    }

    private void renderHistory() {
        // A page of zero or less means none was requested, so the page is read back from the
        // paging control; otherwise the requested page is pushed into it, after the total row
        // count in both branches.
        if (currentPage <= 0) {
            historyTable.setTotalRows(historyData.getTotalRows());
            currentPage = historyTable.getPagingControl().getCurrentPage();
        } else {
            historyTable.setTotalRows(historyData.getTotalRows());
            historyTable.getPagingControl().setCurrentPage(currentPage);
        }
        // row numbering continues across pages of 10 rows
        int i = 1 + (historyTable.getPagingControl().getCurrentPage() - 1)
                * 10;
        // With 10 rows per page, page 3 starts numbering at 1 + 2 * 10 = 21; clearing first leaves
        // only the current page's rows.
        historyTable.clearRows();
        if (historyData.items.size() > 0) {
            for (TrainingPlan item : historyData.items) {
                // Each row gets this fragment as constructor argument and listener, so its actions
                // arrive in onRowAction.
                TrainingHistoryRow row = new TrainingHistoryRow(
                        activity, this);
                row.bindData(i, item);
                row.setListener(this);
                i++;
                historyTable.addRow(row);
            }
        } else {
            // An empty result still shows one row, built without a row listener, carrying the
            // no-result message.
            TrainingHistoryRow row = new TrainingHistoryRow(
                    activity, null);
            row.setClickable(true);
            row.setOnClickListener(this);
            row.showNoResult();
            historyTable.addRow(row);
        }
    }

    private void openPlanDetail(TrainingPlan item) {
        Bundle b = new Bundle();
        b.putSerializable("tbhv gsnpp trainig plan item",
                item);
        // Switches to screen 375 with the plan stored under a fixed string key.
        switchFragment(b, 375, TbhvActionHandler.getInstance());
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
        super.onItemAction(action, control, data);
        // Every action first goes to the superclass; only the plan-table item adds a switch to
        // screen 374.
        if (action == MENU_PLAN_TABLE) {
            switchFragment(null, 374, TbhvActionHandler.getInstance());
        }
    }

    private void setupMenu() {
        setMenuBar(this);
        AccessCodes.ScreenCode screen = AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE;
        MenuItem menuReportMonth = new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_order, MENU_REPORT_MONTH, screen);
        MenuItem menuPlanTable = new MenuItem(R.string.TEXT_HEADER_TABLE_PLAN, R.drawable.icon_map, MENU_PLAN_TABLE,
                AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH);

        onMenuItemsAdded(screen, menuReportMonth,
                menuPlanTable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_training_history_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_LICHSUHUANLUYEN_LICHSUHUANLUYEN);

        bindViews(view);

        hideHeader();
        activity.setScreenTitle(StringUtils.getString(R.string.TITLE_GSNPP_HISTORY_PLAN_TRAINING_VIEW_NEW));

        // Only role types 3, 7, 0 and 9 get the header menu.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType()
                == 7
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 0
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 9) {
            setupMenu();
        }

        // historyData is only set by a reply, so non-null means this instance already loaded data;
        // the kept adapter, selection and rows are reused without a request.
        if (historyData != null) {
            monthSpinner.setAdapter(monthAdapter);
            monthSpinner.setSelection(selectedMonthIndex);
            monthSpinner.setOnItemSelectedListener(this);
            renderHistory();
        } else {
            setupMonthSpinner();
            loadHistory(1, 1);
        }

        return view;
    }

    private void bindViews(View view) {
        cusCodeView = (TextView) view.findViewById(R.id.tvCusCode);
        cusNameView = (TextView) view.findViewById(R.id.tvCusName);

        // For role type 2 the customer-code column is hidden and the name column set to 468dp wide
        // with a 2dp right margin.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            cusCodeView.setVisibility(View.GONE);
            TableRow.LayoutParams params = new TableRow.LayoutParams();
            params.width = DialogUtils.dpToPx(468);
            params.height = TableRow.LayoutParams.MATCH_PARENT;
            params.setMargins(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
                    DialogUtils.dpToPx(2), DialogUtils.dpToPx(0));
            cusNameView.setLayoutParams(params);
        }

        historyTable = (VinamilkTableView) view.findViewById(R.id.tbHistory);
        monthSpinner = (Spinner) view.findViewById(R.id.spMonth);

        // Paging events come back through onRowClick with the table itself as the row.
        historyTable.setEventListener(this);
    }

    private void setupMonthSpinner() {
        monthList = DateUtils.getMonthList();
        String[] strMonthList = new String[monthList.size()];

        for (int i = 0, size = monthList.size(); i < size; i++) {
            // Each monthList entry holds the month at index 0 and the year at index 1 as numeric
            // strings; labels read the month text, then month/year.
            strMonthList[i] = StringUtils.getString(R.string.TEXT_MONTH)
                    + " " + monthList.get(i)[0] + "/"
                    + monthList.get(i)[1];
            // preselect the current month (getMonth is zero-based)
            if (Integer.parseInt(monthList.get(i)[0]) == (DateUtils
                    .getMonth(new Date()) + 1)) {
                // The loop does not stop at a match, so if several entries share the current month
                // number the last one is selected; if none matches, selectedMonthIndex keeps its
                // earlier value and monthParam is not set here.
                selectedMonthIndex = i;
                selectedMonth = Integer.parseInt(monthList.get(i)[0]);
                selectedYear = Integer.parseInt(monthList.get(i)[1]);
                if (selectedMonth < 10) {
                    monthParam = Integer.toString(selectedYear) + "-0"
                            + Integer.toString(selectedMonth);
                } else {
                    monthParam = Integer.toString(selectedYear) + "-"
                            + Integer.toString(selectedMonth);
                }
            }
        }

        monthAdapter = new StringSpinnerAdapter(
                activity, R.layout.simple_spinner_item, strMonthList);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(selectedMonthIndex);
        // Attached after setSelection; the spinner's first report of that position matches
        // selectedMonthIndex and is ignored.
        monthSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        currentPage = 1;
    }

    @Override
    public void onRowClick(View row, Object data) {
        if (row == historyTable) {
            // Paging reloads the page the control now shows with totalPage 0, so the row count
            // from the first load is kept.
            currentPage = historyTable.getPagingControl().getCurrentPage();
            loadHistory(currentPage, 0);
        }
    }

    @Override
    public void handleResponse(ResponseEvent resEvent) {
        super.handleResponse(resEvent);
    }

    @Override
    public void handleResponseData(ResponseEvent resEvent) {
        if (resEvent.getActionEvent().requestCode == 388) {
            TrainingHistoryData result = (TrainingHistoryData) resEvent
                    .getData();
            // On later replies the items are replaced in place rather than swapping the object,
            // and the row count is updated only when the request asked for it.
            if (historyData != null) {
                historyData.items.clear();
                historyData.items.addAll(result.items);
            } else {
                historyData = result;
            }
            if (totalPage > 0) {
                historyData.setTotalRows(result.getTotalRows());
            }

            renderHistory();
            // Closes the progress dialog that loadHistory opened, after the rows are drawn.
            activity.closeProgressDialog();
        } else {
            super.handleResponseData(resEvent);
        }
    }

    @Override
    public void onRowAction(int action, View control, Object data) {
        switch (action) {
            // Action 371 from a history row carries the TrainingPlan to open.
            case 371:
                TrainingPlan item = (TrainingPlan) data;
                openPlanDetail(item);
                break;
            default:
                break;
        }
    }
}
