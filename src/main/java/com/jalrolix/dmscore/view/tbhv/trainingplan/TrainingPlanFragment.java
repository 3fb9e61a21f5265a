/*
 * Shows the logged-in staff member's training plans as a month calendar, one row per
 * Monday-to-Sunday week, and opens related screens from it. onCreate builds the month labels and
 * picks the current month, and onCreateView wires the spinner and sends request 385.
 * handleResponseData stores the returned TrainingHistoryData in planResponse and rebuilds the
 * rows. selectedMonth, selectedYear and monthKey must stay in step, because monthKey is what the
 * request sends and the other two drive the grid. buildCalendar needs calendarContainer and
 * planResponse set first.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrainingPlanFragment extends BaseFragment implements RowListener, ItemClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Action codes given to the two header menu items and matched again in onItemAction.
     */
    private final int MODE_MONTH = 1;
    private final int MODE_TABLE = 2;
    private LinearLayout calendarContainer;
    /**
     * Null until the first 385 response arrives; buildCalendar and the month menu action both read
     * its planByDate map.
     */
    public TrainingHistoryData planResponse;
    private Spinner monthSpinner;
    StringSpinnerAdapter monthAdapter;
    String[] monthLabels;
    /**
     * Position in DateUtils.getMonthList(), which is the same list the spinner labels were built
     * from.
     */
    private int selectedMonthIndex;
    /**
     * Sent as the "month" request value: year, a dash, then the month padded to two digits, so
     * month 3 becomes "<year>-03".
     */
    String monthKey;
    /**
     * One-based month as parsed from the month list, unlike Calendar.MONTH.
     */
    int selectedMonth;
    int selectedYear;

    public static TrainingPlanFragment newInstance(Bundle args) {
        TrainingPlanFragment fragment = new TrainingPlanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: if the 1st is a Wednesday (DAY_OF_WEEK 4), the calendar moves back 4-2+1 = 3 days
     * to the Sunday before. Each row's first increment then lands on Monday. A Sunday 1st is
     * treated as 8, so it steps back 7 days and the first row starts six days before the 1st.
     */
    private void buildCalendar() {
        calendarContainer.removeAllViews();

        final Date todayDate = DateUtils.getStartOfDay(new Date());

        // The stored month is one-based, so one is subtracted before asking for the first day.
        final Date firstDayDate = DateUtils.getFirstDayOfMonth(selectedMonth - 1, selectedYear);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.normalizeDate(firstDayDate));

        // Zero-based month of the 1st. It flags days that spill in from neighbouring months and
        // ends the loop.
        final int currentMonth = calendar.get(Calendar.MONTH);

        // Step back to the day before the Monday of the first week (Sunday counts as the last day)
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            dayOfWeek = 8;
        }
        calendar.add(Calendar.DAY_OF_MONTH, -dayOfWeek + 2 - 1);

        // Add week rows until the next week starts in another month
        do {
            final TrainingPlanWeekRow calendarRow = new TrainingPlanWeekRow(activity);
            calendarRow.setActionListener(this);
            for (int i = 0; i < 7; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                final String key = DateUtils.getDateKeyFormat().format(calendar.getTime());
                // Arguments are: in this month, is today, is past, weekday, day number, and that
                // day's plan. The plan lookup is null when planByDate has no entry for the key.
                // Today and past are exact millisecond comparisons, so they rely on both dates
                // sitting at the start of the day.
                calendarRow.setDayItem(currentMonth == calendar.get(Calendar.MONTH),
                        todayDate.getTime() == calendar.getTime()
                                .getTime(),
                        todayDate.getTime() > calendar.getTime()
                                .getTime(),
                        calendar.get(Calendar.DAY_OF_WEEK),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        planResponse.planByDate.get(key));
            }
            calendarContainer.addView(calendarRow);
            // After seven days the calendar is on Sunday; this peeks at the following Monday. If
            // that Monday is in another month, for example a month ending on Sunday the 30th, the
            // grid is complete and the method returns.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            if (currentMonth != calendar.get(Calendar.MONTH)) {
                return;
            }

            // Steps back to Sunday so the next row's first increment lands on that Monday again.
            calendar.add(Calendar.DAY_OF_MONTH, -1);

        }
        while (true);
    }

    /**
     * Opens a progress dialog that the response handlers close. Integer.valueOf throws
     * NumberFormatException if the profile's shop id is not numeric.
     */
    private void requestMonthPlan() {
        activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        data.putString("month", monthKey);
        data.putInt("shopId", Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));
        sendRequest(data, 385, TbhvActionHandler.getInstance());
    }

    private void openPlanItem(TrainingPlan plan) {
        Bundle bundle = new Bundle();
        // Key under which the plan is handed to screen 375.
        bundle.putSerializable("tbhv gsnpp trainig plan item", plan);
        switchFragment(bundle, 375, TbhvActionHandler.getInstance());
    }

    private void setupHeaderMenu() {
        setMenuBar(this);
        // onItemAction reacts only to MODE_MONTH, so tapping the MODE_TABLE item does nothing.
        onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH, new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
                                R.drawable.icon_customer_list, MODE_MONTH, AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE),
                        new MenuItem(R.string.TEXT_HEADER_TABLE_PLAN, R.drawable.icon_calendar, MODE_TABLE, AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH));
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Closed here for every response, including ones the base class treats as errors, so a
        // failed request does not leave the dialog open.
        activity.closeProgressDialog();
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        // Only the month plan request is handled here; every other request code goes to the base
        // class.
        if (response.getActionEvent().requestCode != 385) {
            super.handleResponseData(response);
            return;
        }
        // The rows are rebuilt from scratch, because buildCalendar clears calendarContainer first.
        planResponse = (TrainingHistoryData) response.getModelData();
        buildCalendar();
        activity.closeProgressDialog();
    }

    @Override
    protected void onBroadcastReceived(int actionCode, Bundle args) {
        // Broadcast 169 reloads the current month, but only while this fragment is visible.
        if (actionCode != 169) {
            super.onBroadcastReceived(actionCode, args);
            return;
        }
        if (isVisible()) {
            requestMonthPlan();
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        if (view instanceof MenuBarItem) {
            if (action == MODE_MONTH && planResponse != null) {
                // Before planResponse has been loaded the tap opens nothing; the plan for today may
                // be absent from the map and is passed on as is.
                TrainingPlan todayPlan = planResponse.planByDate.get(DateUtils.getTodayKey());
                Bundle bundle = new Bundle();
                bundle.putSerializable("tbhv gsnpp trainig plan item", todayPlan);
                switchFragment(bundle, 387, TbhvActionHandler.getInstance());
            }
        } else {
            // Action 369 comes from a day item and carries that day's TrainingPlan as data.
            if (action == 369) {
                openPlanItem((TrainingPlan) data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String[]> mList = DateUtils.getMonthList();
        monthLabels = new String[mList.size()];
        int i = 0;
        // Each label reads "<TEXT_MONTH> month/year". Only the month is compared with today's, so
        // if the list held the same month twice, the last match would win. With no match, the
        // index stays 0 and monthKey stays null.
        for (int size = mList.size(); i < size; i++) {
            monthLabels[i] = StringUtils.getString(R.string.TEXT_MONTH) + " " + mList.get(i)[0] + "/" + mList.get(i)[1];
            if (Integer.parseInt(mList.get(i)[0]) == (DateUtils.getMonth(new Date()) + 1)) {
                selectedMonthIndex = i;
                selectedMonth = Integer.parseInt(mList.get(i)[0]);
                selectedYear = Integer.parseInt(mList.get(i)[1]);
                if (selectedMonth < 10) {
                    monthKey = Integer.toString(selectedYear) + "-" + "0" + Integer.toString(selectedMonth);
                } else {
                    monthKey = Integer.toString(selectedYear) + "-" + Integer.toString(selectedMonth);
                }
            }
        }
        // Built here so that onCreateView can attach it to the spinner.
        this.monthAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item, monthLabels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_tranining_plan_view, container, false);
        View rootView = super.onCreateView(inflater, layout, savedInstanceState);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TEXT_TBHV_TRAINING_PLAN));
        setupHeaderMenu();
        calendarContainer = ((LinearLayout) rootView.findViewById(R.id.llCalendarRow));
        monthSpinner = (Spinner) rootView.findViewById(R.id.spinnerPath);
        monthSpinner.setAdapter(monthAdapter);
        // The selection is set before the listener is attached. onItemSelected also ignores the
        // already-selected position, so this does not send a second request alongside the one
        // below.
        monthSpinner.setSelection(selectedMonthIndex);
        monthSpinner.setOnItemSelectedListener(this);
        requestMonthPlan();

        return rootView;
    }

    @Override
    public void onRowAction(int action, View view, Object data) {

    }

    @Override
    public void onRowClick(View view, Object data) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Re-selecting the current month sends nothing. Otherwise the three month fields are
        // recomputed together from the list, as in onCreate, and the plan is requested.
        if (position != selectedMonthIndex) {
            selectedMonthIndex = position;
            ArrayList<String[]> mList = DateUtils.getMonthList();

            this.selectedMonth = Integer.parseInt(mList.get(this.selectedMonthIndex)[0]);
            this.selectedYear = Integer.parseInt(mList.get(this.selectedMonthIndex)[1]);

            if (selectedMonth < 10) {
                monthKey = Integer.toString(selectedYear) + "-" + "0" + Integer.toString(selectedMonth);
            } else {
                monthKey = Integer.toString(selectedYear) + "-" + Integer.toString(selectedMonth);
            }

            requestMonthPlan();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Packs the item, its day status and the extra flag, stored under "trainedtoday", and switches
     * to screen 386.
     */
    public void openTrainingRecord(GsnppContainer.Gsnpp item, CustomerProperties.DayStatus status, boolean isExtra) {
        Bundle data = new Bundle();
        data.putSerializable("tbhv gsnpp trainig plan item", item);
        data.putSerializable("gsnpp training plan", status);
        data.putBoolean("trainedtoday", isExtra);
        switchFragment(data, 386, TbhvActionHandler.getInstance());
    }
}
