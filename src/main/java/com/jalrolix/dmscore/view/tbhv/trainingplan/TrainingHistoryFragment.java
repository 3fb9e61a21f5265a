/*
 * Shows one month of training plans as a paged table, ten rows per page, with a month spinner and
 * menu items that switch to other screens. The spinner sets monthidx and loadHistory sends request
 * 373 with that month, the page and the user's staff and shop ids. handleResponseData stores the
 * reply in historyData and fillData rebuilds the rows. Paging events come back through onRowClick
 * and row action 371 opens the chosen plan. currentDate holds the current page number and is
 * shared by fillData, the paging handler and the reload paths.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * view lich su ke hoach dao tao cua gsnpp
 */
public class TrainingHistoryFragment extends BaseFragment
        implements RowListener, AdapterView.OnItemSelectedListener {

    /**
     * Last data received; once it is non-null, onCreateView refills the table from it instead of
     * sending a new request.
     */
    TrainingHistoryData historyData;

    private Spinner spMonth;
    private VinamilkTableView tbHistory;

    // chuc nang reload form hay khong
    boolean isReload = false;
    StringSpinnerAdapter adapter;
    /**
     * Index of the selected spinner entry; onItemSelected compares against it so that selecting
     * the same entry again does not reload.
     */
    private int currentStatusPos;

    ArrayList<String[]> listMonth;
    /**
     * Holds the table's current page number, not a date; it is set to 1 in onCreate and reset to 1
     * whenever the month changes or a reload broadcast arrives.
     */
    private int currentDate;
    /**
     * Month key sent with each request, the year, a hyphen and a two-digit month: month 3 becomes
     * "03" and month 11 stays "11".
     */
    String monthidx;
    int currentMonth;
    int currentYear;

    private static final int MENU_ID_REPORT_MONTH = -2;
    private static final int MENU_ID_TABLE_PLAN = -3;
    /**
     * Value last passed to loadHistory; handleResponseData copies the reply's total size only when
     * this is above zero.
     */
    private int totalPage;

    private void bindViews(View v) {
        tbHistory = (VinamilkTableView) v.findViewById(R.id.tbHistory);
        // Registering this fragment lets paging events from the table reach onRowClick with the
        // table itself as the view.
        tbHistory.setEventListener(this);
        spMonth = (Spinner) v.findViewById(R.id.spMonth);
    }

    private void fillData() {

        // Phan trang
        if (currentDate <= 0) {
            // A page number of zero or less is taken from the paging control; otherwise the stored
            // page is pushed into the control after the row total is set.
            tbHistory.setTotalRows(historyData.getTotalSize());

            currentDate = tbHistory.getPagingControl().getCurrentPage();
        } else {

            tbHistory.setTotalRows(historyData.getTotalSize());
            tbHistory.getPagingControl().setCurrentPage(currentDate);
        }

        // 10 rows per page
        int count = (tbHistory.getPagingControl().getCurrentPage() - 1)
                * 10 + 1;

        // Row numbers continue across pages: page 3 gives (3 - 1) * 10 + 1 = 21, so its first row
        // shows 21.
        tbHistory.clearRows();
        if (historyData.trainingPlans.size() > 0) {
            for (TrainingPlan plan : historyData.trainingPlans) {
                // add table row
                TrainingHistoryRow row = new TrainingHistoryRow(activity, this);
                row.bindData(count++, plan);
                row.setListener(this);
                tbHistory.addRow(row);
            }
        } else {
            // row no data
            TrainingHistoryRow row_nodata = new TrainingHistoryRow(activity,
                    null);
            row_nodata.setClickable(true);
            row_nodata.setOnClickListener(this);
            row_nodata.showNoResult();
            tbHistory.addRow(row_nodata);
        }

    }

    private void setupMonthSpinner() {

        // Each label is the month text followed by month/year from the list entry, and the entry
        // matching the current month becomes the selection.
        listMonth = DateUtils.getListMonth();
        // init data month spinner
        String[] months = new String[listMonth.size()];
        int size = listMonth.size();
        for (int i = 0; i < size; i++) {
            String[] o = listMonth.get(i);
            months[i] = StringUtils.getString(R.string.TEXT_MONTH) + " "
                    + o[0] + "/" + o[1];
            // Only the month number is compared, so when several entries share it the last one is
            // kept; if none match, currentStatusPos and monthidx keep their previous values.
            if (Integer.parseInt(o[0]) == DateUtils
                    .getMonth(new Date()) + 1) {
                currentStatusPos = i;
                currentMonth = Integer.parseInt(listMonth.get(i)[0]);
                currentYear = Integer.parseInt(listMonth.get(i)[1]);

                if (currentMonth < 10) {
                    monthidx = Integer.toString(currentYear) + "-"
                            + "0" + Integer.toString(currentMonth);
                } else {
                    monthidx = Integer.toString(currentYear) + "-"
                            + Integer.toString(currentMonth);
                }

            }

        }
        adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, months);
        spMonth.setAdapter(adapter);
        // The selection is set before the listener is attached; a later first callback at this
        // same position is ignored by onItemSelected.
        spMonth.setSelection(currentStatusPos);
        spMonth.setOnItemSelectedListener(this);
    }

    /**
     * chuyen den man hinh ke hoach dao tao chi tiet
     *
     * @param item
     */
    private void openPlanItem(TrainingPlan item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tbhv gsnpp trainig plan item", item);
        switchFragment(bundle, 375,
                TbhvActionHandler.getInstance());
    }

    public static TrainingHistoryFragment newInstance(Bundle b) {
        TrainingHistoryFragment f = new TrainingHistoryFragment();
        // Writes the flag into the caller's bundle, so b must not be null.
        b.putBoolean("isReload", true);
        f.setArguments(b);
        return f;
    }

    /**
     * Shows the loading dialog, which handleResponseData closes when the 373 reply arrives. The
     * second argument is sent as the total-page flag and is also stored in totalPage. A flag of 1
     * refreshes the row total and 0 keeps it.
     */
    private void loadHistory(int numpage, int totalPage_) {

        activity.showLoadingDialog();
        Bundle b = new Bundle();
        totalPage = totalPage_;
        b.putInt("page", numpage);
        b.putInt("getTotalPage", totalPage_);
        b.putInt("staffId", GlobalInfo.getInstance().getProfile()
                .getUserData().getId());
        b.putInt("shopId", Integer.valueOf(GlobalInfo.getInstance().getProfile()
                .getUserData().getShopId()));
        b.putString("month", monthidx);
        // The spinner position is sent along with the month key.
        b.putInt("data",spMonth.getSelectedItemPosition());
        sendRequest(b, 373,
                TbhvActionHandler.getInstance());
    }

    private void setupMenu() {
        // Adds two items; only MENU_ID_TABLE_PLAN is acted on here, in onItemAction.
        setMenuBar(this);
        onMenuItemsAdded(
                AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE,
                new BaseFragment.MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
                        R.drawable.icon_customer_list, MENU_ID_REPORT_MONTH,
                        AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE),new BaseFragment.MenuItem(
                        R.string.TEXT_HEADER_TABLE_PLAN,
                        R.drawable.icon_calendar, MENU_ID_TABLE_PLAN,
                        AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH));
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        // Only replies to request 373 are handled here; every other reply goes to the base class.
        if (e.getActionEvent().requestCode == 373) {
            TrainingHistoryData received = (TrainingHistoryData) e.getModelData();
            // Later responses replace the plan list in place and keep the same historyData object. The
            // first response is taken as is.
            if (historyData != null) {
                historyData.trainingPlans.clear();
                historyData.trainingPlans.addAll(received.trainingPlans);
            } else {
                // Lan dau load
                historyData = received;
            }
            // Paging requests pass 0, so the total row count from the first load or month change
            // stays in place while only the rows change.
            if(totalPage>0)
            historyData.setTotalSize(received.getTotalSize());
            fillData();
            activity.closeProgressDialog();
        } else
            super.handleResponseData(e);
    }

    @Override
    protected void onBroadcastReceived(int recetype, Bundle b) {
        // The base handler runs before the switch and again in the default branch, so other
        // broadcast types reach it twice.
        super.onBroadcastReceived(recetype, b);
        switch (recetype) {
            case 169:
                // Broadcast 169 reloads page 1 with a fresh row total, but only while the fragment
                // is visible.
                if (isVisible()) {
                    currentDate = 1;
                    int currentPage = 1;
                    int getTotalPage = 1;
                    loadHistory(currentPage, getTotalPage);
                }

                break;
            default:
                super.onBroadcastReceived(recetype, b);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        super.onItemAction(action, view, data);
        // Other menu actions are left to the base class call above.
        if (action == MENU_ID_TABLE_PLAN) {
            switchFragment(null, 374,
                    TbhvActionHandler.getInstance());
        }

    }

    @Override
    public void onRowAction(int action, View row, Object data) {
        if (action == 371) {
            openPlanItem((TrainingPlan) data);
        }
    }

    @Override
    public void onRowClick(View view, Object data) {
        // su kien phan trang
        if (view == tbHistory) {
            // The assignment stores the control's new page in currentDate, then requests that page
            // with flag 0 so the row total is kept.
            loadHistory(
                    currentDate = tbHistory.getPagingControl()
                            .getCurrentPage(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Starting at page 1 makes the first fillData push page 1 into the paging control.
        currentDate = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.layout_training_history_view, container, false);
        // The inflated layout is passed as the container; the view returned by the base class is
        // the one bound and returned.
        View v = super.onCreateView(inflater, root, savedInstanceState);
        bindViews(v);
        hideHeader();

        activity.setTitleName(StringUtils.getString(R.string.TITLE_TBHV_HISTORY_PLAN_TRAINING_VIEW_NEW));
        // The menu is added only for role types 3, 7, 0 and 9.
        if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 7
                || GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 0
                || GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 9)
            setupMenu();

        // When historyData is already set, the data survived view recreation. The spinner gets its old
        // adapter back and the table is refilled, with no request.
        if (historyData != null) {
            spMonth.setAdapter(adapter);
            spMonth.setSelection(currentStatusPos);
            spMonth.setOnItemSelectedListener(this);
            fillData();
        } else {
            // The spinner is built first because loadHistory reads monthidx and the spinner's
            // selected position.
            setupMonthSpinner();
            loadHistory(1, 1);
        }

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
                               long id) {
        // Recomputes the month key from the new entry, then reloads from page 1 with a fresh row
        // total.
        if (position != currentStatusPos) {
            currentStatusPos = position;
            currentMonth = Integer.parseInt(listMonth.get(position)[0]);
            currentYear = Integer.parseInt(listMonth.get(currentStatusPos)[1]);

            if (currentMonth < 10) {
                monthidx = Integer.toString(currentYear) + "-" + "0"
                        + Integer.toString(currentMonth);
            } else {
                monthidx = Integer.toString(currentYear) + "-"
                        + Integer.toString(currentMonth);
            }

            currentDate = 1;
            int currentPage = 1;
            int getTotalPage = 1;
            loadHistory(currentPage, getTotalPage);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
