/*
 * Shows one training cycle as a Monday-to-Sunday calendar of a staff member's training results,
 * and opens the result detail of a chosen day. When no data is held, onCreateView sends request
 * 146 with the staff and shop ids through ScreenNavigator. handleResponseData stores the
 * CustomerProperties reply in planData, and renderCalendar draws the week rows from its cycle
 * dates and its dayStatuses map. Each TrainingDayRowView reports taps to onRowAction, which opens
 * the detail screen directly for a single entry or shows a RateGroupPopup dialog for several; the
 * popup answers through onItemAction. Broadcast 169 repeats the request.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.CustomerProperties.DayStatus;
import com.jalrolix.dmscore.model.CycleInfo;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrainPlanResultFragment extends BaseFragment implements ItemClickListener, RowListener {
    /**
     * Action codes carried by menu items and popup controls back into onItemAction; CLOSE and
     * CONFIRM are public, unlike the rest.
     */
    private static final int ACTION_REPORT = 1;
    private static final int ACTION_SEND = 2;
    private static final int ACTION_SEARCH = 3;
    public static final int ACTION_CLOSE = 4;
    public static final int ACTION_CONFIRM = 5;

    private GlobalBaseActivity activity;
    private TextView tvMonth;
    private LinearLayout llCalendarRow;
    /**
     * Reply of request 146; it is null until the reply arrives, and renderCalendar draws no rows
     * while it or its cycleInfo is null.
     */
    public CustomerProperties planData;
    /**
     * Created together with detailDialogView on the first multi-entry tap and reused afterwards;
     * both are null before that.
     */
    AlertDialog detailDialog;
    RateGroupPopup detailDialogView;

    /**
     * Builds the dialog once, or again if either half is missing. On every call it refills the
     * popup's buttons with the new entries and shows the dialog only when it is not already on
     * screen, so a second call just updates the open dialog.
     */
    private void showDetailDialog(ArrayList<DayStatus> rates) {
        if (detailDialog == null || detailDialogView == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
            detailDialogView = new RateGroupPopup(activity, this);
            builder.setView(detailDialogView.popupView);
            detailDialog = builder.create();
            Window window = detailDialog.getWindow();
            // A fully transparent window background, so only the popup view's own drawing shows
            // around its content.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        detailDialogView.fillRateButtons(rates);
        if (!detailDialog.isShowing()) {
            detailDialog.show();
        }
    }

    private void requestTrainPlanReport() {
        // The progress dialog is closed by dismissAllDialogs in handleResponse or
        // handleResponseData when the reply comes back.
        activity.showProgress(StringUtils.getString(R.string.loading));
        ThreadState request = new ThreadState();
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        request.data = data;
        // 146 is the code handleResponseData matches to take the reply as plan data.
        request.requestCode = 146;
        request.listener = this;
        ScreenNavigator.getInstance().dispatch(request);
    }

    /**
     * Copies the chosen entry's ids, sale type, name, score and date into arguments and switches
     * to screen 144; used both for a single-entry day and for a confirm from the popup.
     */
    private void openTrainResultDetail(DayStatus sel) {
        Bundle data = new Bundle();
        data.putLong("trainPlanId", sel.trainPlanId);
        data.putInt("staffTrainId", sel.staffTrainId);
        data.putInt("staffId", sel.staffId);
        data.putString("saleTypeCode", sel.saleTypeCode);
        data.putInt("shopId", sel.shopId);

        data.putString("staffName", sel.staffName);
        data.putDouble("staffTrainScore", sel.staffTrainScore);
        data.putString("staffTrainDate", sel.staffTrainDate);
        switchFragment(data, 144, ScreenNavigator.getInstance());
    }
    /**
     * New Instance
     */
    public static TrainPlanResultFragment newInstance(Bundle args) {
        TrainPlanResultFragment f = new TrainPlanResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * paint calendar from month plan info
     */
    private void renderCalendar() {
        // Cleared first so a re-render, such as after a reload broadcast, does not stack new rows
        // on the old ones.
        llCalendarRow.removeAllViews();
        if (planData == null) {
            return;
        }
        CycleInfo cycle = planData.cycleInfo;
        if (cycle == null) {
            return;
        }
        // Replaces the placeholder header set in onCreateView with the cycle number.
        tvMonth.setText(StringUtils.getString(R.string.TEXT_MONTH) + " " + cycle.cycleNum + ", " + DateUtils.getDatePart(1));

        TrainingDayRowView row;
        // Today, the cycle end and the cycle begin are each turned into day numbers; the begin
        // date is parsed last so that cal stays on it for the week alignment below.
        Date curDate = DateUtils.getDateOnly(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        long curDayInY = dayNumber(cal);
        cal.setTime(DateUtils.parseDate(cycle.endDate, "yyyy-MM-dd HH:mm:ss"));
        long stopDayInYear = dayNumber(cal);
        cal.setTime(DateUtils.parseDate(cycle.beginDate, "yyyy-MM-dd HH:mm:ss"));
        long startDayInYear = dayNumber(cal);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7; Sunday is moved to 8 so it counts as the
        // last day of a Monday-based week.
        int startDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (startDayInWeek == 1) {
            startDayInWeek = 8;
        }
        // Steps back to the Sunday before the week that holds the begin date, because each column
        // adds a day before drawing. Example: a Wednesday begin (4) gives 2 - 4 - 1 = -3, a
        // Sunday, so the first column is the Monday; a Sunday begin (8) gives -7, so the first
        // Monday is six days earlier.
        cal.add(Calendar.DATE, Calendar.MONDAY - startDayInWeek - 1);
        // Set once the last needed row has been reached; the next pass draws one more row and then
        // breaks, so at least two rows are always drawn.
        boolean held = false;
        // Each pass draws one Monday-to-Sunday row. The loop ends one row after the row in which
        // the next Monday comes less than 7 days before the cycle end.
        do {
            row = new TrainingDayRowView(activity);
            row.setListener(this);
            for (int col = 0; col < 7; col++) {
                cal.add(Calendar.DATE, 1);
                String dateKey = DateUtils.getDateFormat().format(cal.getTime());
                long dayInYear = dayNumber(cal);
                // Days outside the cycle are still drawn to fill the week, but are marked as not
                // valid. Validity compares day numbers (dayNumber), so a cycle may span a year's end.
                boolean valid = startDayInYear <= dayInYear && dayInYear <= stopDayInYear;
                boolean today = curDayInY == dayInYear;
                int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);
                String dayInMonth = cal.get(Calendar.DAY_OF_MONTH) +
                        "/" + (cal.get(Calendar.MONTH) + 1);
                // dayStatuses is keyed by the same formatted date string; a day with no entry
                // passes null.
                ArrayList<DayStatus> dayInfo = planData.dayStatuses.get(dateKey);
                row.setDayContent(valid, today, dayInWeek, dayInMonth, dayInfo);
            }
            llCalendarRow.addView(row);
            // After the seventh column cal is on Sunday. It steps to the next Monday to test the
            // end condition and steps back afterwards, so the next row's first add lands on that
            // Monday. Example: a row starts Monday the 15th and the cycle ends Wednesday the 24th;
            // the next Monday is the 22nd, 24 < 22 + 7 sets held, and the row from the 22nd to the
            // 28th is drawn last.
            cal.add(Calendar.DATE, 1);
            if (held) {
                break;
            }
            if (stopDayInYear < dayNumber(cal) + 7) {
                held = true;
            }
            cal.add(Calendar.DATE, -1);
        } while (true);
    }


    /** The calendar's day counted from 1970-01-01 in its own time zone: days of two years compare in order. */
    private static long dayNumber(Calendar cal) {
        // Adding the zone offset turns local midnight into a whole multiple of 86400000, so
        // integer division gives one number per local date. Example: local midnight in UTC+7 is
        // 17:00 UTC the day before; adding 7 hours lands on midnight UTC of that date.
        return (cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / 86400000L;
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        super.handleResponse(response);
        // Both response paths close any open dialogs, including the progress dialog from
        // requestTrainPlanReport.
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        // Only request 146 is handled here; any other reply goes to the base class.
        if (e.getRequest().requestCode != 146){
            super.handleResponseData(e);
        }else{
            planData = (CustomerProperties) e.getData();
            renderCalendar();
        }
        activity.dismissAllDialogs();
    }

    @Override
    protected void onBroadcastReceived(int requestCode, Bundle bundle) {
        switch (requestCode) {
            // 169 reloads the plan data, and the calendar is redrawn when the reply arrives.
            case 169:
                requestTrainPlanReport();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
        // Handled by control type. For menu bar items, search and report navigate with request
        // codes 344 and 143. In both branches, confirm opens the detail of the DayStatus passed as
        // data and close dismisses the detail dialog.
        if (control instanceof MenuBarItem) {
            switch (action) {
                case ACTION_SEARCH: {
                    ThreadState request = new ThreadState();
                    request.listener = this;
                    request.data = new Bundle();
                    request.requestCode = 344;
                    ScreenNavigator.getInstance().navigate(request);
                    break;
                }
                case ACTION_REPORT: {
                    ThreadState request = new ThreadState();
                    request.requestCode = 143;
                    request.listener = this;
                    ScreenNavigator.getInstance().navigate(request);
                    break;
                }

                case ACTION_CONFIRM: {
                    // data must be a DayStatus here; any other type fails the cast.
                    DayStatus sel = (DayStatus) data;
                    openTrainResultDetail(sel);
                    detailDialog.dismiss();
                    break;
                }

                case ACTION_CLOSE: {
                    if (detailDialog != null && detailDialog.isShowing()) {
                        detailDialog.dismiss();
                    }
                    break;
                }

                default:
                    break;
            }
        }else if (control instanceof Button) {
            switch (action) {
                case ACTION_CONFIRM: {
                    DayStatus sel = (DayStatus) data;
                    openTrainResultDetail(sel);
                    if (detailDialog != null) {
                        detailDialog.dismiss();
                    }
                    break;
                }

                case ACTION_CLOSE: {
                    if (detailDialog != null) {
                        detailDialog.dismiss();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onRowAction(int action, View row, Object data) {
        Date curDate = DateUtils.getDateOnly(new Date());
        // data is the tapped day's list of entries; only the first entry's date is checked, so a
        // day is opened only when that date is not after today's date-only value.
        ArrayList<DayStatus> rates = (ArrayList<DayStatus>) data;
        if (rates.isEmpty()) {
            return;
        }
        DayStatus sel = rates.get(0);
        if (sel.date.compareTo(curDate) > 0) {
            //future date
            return;
        }
        if (rates.size() == 1) {
            //single entry, open its detail
            openTrainResultDetail(sel);
        } else {
            showDetailDialog(rates);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other method uses this cast host, so the hosting activity must be a
        // GlobalBaseActivity, and this must run before onCreateView.
        activity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.layout_plan_train_result_report, container, false);
        // The base class is given the inflated layout as its container, and the view it returns is
        // the one searched for the month label and the row container.
        View v = super.onCreateView(inflater, rootView, savedInstanceState);

        // Loads access settings for this screen's code; the same code is passed with the menu
        // items in onResume.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH);
        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_04_01_VIEW));

        tvMonth = (TextView) v.findViewById(R.id.tvMonth);
        tvMonth.setText(StringUtils.getString(R.string.TEXT_MONTH) + " " + DateUtils.getDatePart(2) + ", " + DateUtils.getDatePart(1));

        llCalendarRow = (LinearLayout) v.findViewById(R.id.llCalendarRow);

        // A fragment instance that already holds planData redraws from it without sending a new
        // request.
        if (planData == null) {
            requestTrainPlanReport();
        } else {
            renderCalendar();
        }
        activity.restartLocating();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // reset menubars
        setMenuBar(this);
        // The menu is rebuilt on every resume; each item pairs a label and icon with the action
        // sent back to onItemAction and a screen code.
        onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH,
                new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated, ACTION_REPORT,
                        AccessCodes.ScreenCode.GSNPP_HUANLUYEN_LUYKE),
                new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), R.drawable.icon_calendar, ACTION_SEND,
                        AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH));
    }

    @Override
    public void onRowClick(View row, Object data) {

    }
}
