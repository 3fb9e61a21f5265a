/*
 * Shows a month calendar of training days for a staff member picked from a spinner, and opens plan
 * items or the monthly report from it. Loading starts in onCreateView with request 208, whose
 * reply fills the spinner and trainingPlanData. Choosing a staff member sends request 251, whose
 * reply adds per-day statuses. Each reply redraws the calendar through renderCalendar.
 * trainingPlanData and spinnerAdapter are fields of the fragment rather than of its view, so a
 * rebuilt view reuses them instead of reloading. Clicks from calendar rows and the menu bar arrive
 * in onItemAction, which either reloads a plan or navigates with code 209 or 218.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.GsnppPlanListResponse;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TbhvTrainingPlanFragment extends BaseFragment implements RowListener, ItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Used by both the menu bar's report item and calendar rows; onItemAction tells them apart by
     * whether the control is a MenuBarItem.
     */
    private static final int ACTION_OPEN_ITEM = 1;
    private static final int ACTION_SELECT_STAFF = 2;

    private GlobalBaseActivity parentActivity;
    private TextView monthText;
    private TextView spinnerTitle;
    private Spinner staffSpinner;
    private LinearLayout calendarRow;
    /**
     * Holds the staff list, the selected index, dayInfos looked up by SQL-formatted dates and,
     * after reply 251, customerProperties.
     */
    public GsnppPlanListResponse trainingPlanData;
    StringSpinnerAdapter spinnerAdapter;
    String[] spinnerItems;

    /**
     * Draws whole Monday-to-Sunday weeks covering the current month, one row per week, flagging
     * days outside the month and today. It reads trainingPlanData, so it is only called once that
     * is set.
     */
    private void renderCalendar() {
        calendarRow.removeAllViews();
        Date currentDate = DateUtils.truncateTime(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.getFirstDayOfMonth(currentDate));

        int month = calendar.get(Calendar.MONTH);

        // start from the Sunday before the Monday of the first week
        {
            // Sunday is counted as 8 so that it ends a week instead of starting one. Example: a
            // month starting on Wednesday (4) moves 2-4-1 = -3 days to the previous Sunday, and
            // the loop's first add lands on Monday the 30th or 31st. A month starting on Sunday
            // moves -7, so its first row begins six days before the 1st.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeek = 8;
            }
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.MONDAY - dayOfWeek - 1);
        }

        // Each pass fills seven cells and adds a day before each one, so the calendar ends on the
        // row's Sunday.
        do {
            TrainingResultRow row = new TrainingResultRow(parentActivity);
            row.setListener(this);
            for (int i = 0; i < 7; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                // the day's plan of the head (208) and the selected supervisor's training day (251)
                ArrayList<CustomerProperties.DayStatus> days = trainingPlanData.customerProperties == null ? null
                        : trainingPlanData.customerProperties.dayStatuses.get(DateUtils.getDateKeyFormat().format(calendar.getTime()));
                // Only the first DayStatus of a day is passed. The two maps are looked up with
                // keys from different formatters, getDateKeyFormat for dayStatuses and
                // getSqlDateFormat for dayInfos.
                row.setDayData(month == calendar.get(Calendar.MONTH), currentDate.equals(DateUtils.truncateTime(calendar.getTime())),
                        calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.DAY_OF_MONTH),
                        trainingPlanData.dayInfos.get(DateUtils.getSqlDateFormat().format(calendar.getTime())),
                        days == null ? null : days.get(0));
            }
            calendarRow.addView(row);
            // Peeks at the next Monday: if it is in another month, the last row is complete.
            // Otherwise the calendar steps back to Sunday, so the next row's first add lands on
            // that Monday.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            if (month != calendar.get(Calendar.MONTH)) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } while (true);
    }

    /**
     * Asks for the staff list of the logged-in user (code 208) using the profile's staff id and
     * shop id, parsing the shop id to int; the reply lands in handleResponseData.
     */
    private void requestStaffList() {
        parentActivity.showLoadingDialog(StringUtils.getString(R.string.loading));
        ThreadState request = new ThreadState();
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        data.putInt("shopId", Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));
        request.data = data;
        request.requestCode = 208;
        request.listener = this;
        TbhvActionHandler.getInstance().dispatch(request);
    }

    /**
     * Requests the day statuses (code 251) of the staff member at the given gsnppList index
     * through ScreenNavigator. staffId is parsed from its string form, while shopId is sent as a
     * string.
     */
    private void requestPlanOfStaff(int selectedIndex) {
        parentActivity.showLoadingDialog(StringUtils.getString(R.string.loading));
        ThreadState request = new ThreadState();
        Bundle data = new Bundle();
        data.putInt("staffId", Integer.valueOf(trainingPlanData.container.gsnppList.get(selectedIndex).staffId));
        data.putString("shopId", trainingPlanData.container.gsnppList.get(selectedIndex).shopId);
        request.data = data;
        request.requestCode = 251;
        request.listener = this;
        ScreenNavigator.getInstance().dispatch(request);
    }

    public static TbhvTrainingPlanFragment newInstance(Bundle data) {
        TbhvTrainingPlanFragment f = new TbhvTrainingPlanFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // The loading dialog is closed for every reply, failures included, before the base class
        // handles it.
        parentActivity.closeProgressDialog();
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getActionEvent().requestCode) {
            case 208: {
                trainingPlanData = (GsnppPlanListResponse) response.getModelData();
                // Labels follow gsnppList order, so a spinner position equals a list index; each
                // entry reads name - code.
                spinnerItems = new String[trainingPlanData.container.gsnppList.size()];
                for (int i = 0; i < trainingPlanData.container.gsnppList.size(); i++) {
                    spinnerItems[i] = trainingPlanData.container.gsnppList.get(i).name + " - " + trainingPlanData.container.gsnppList.get(i).code;
                }
                spinnerAdapter = new StringSpinnerAdapter(parentActivity, R.layout.simple_spinner_item, spinnerItems);
                staffSpinner.setAdapter(spinnerAdapter);

                // Picks the first staff member that has a plan date.
                for (int i = 0; i < trainingPlanData.container.gsnppList.size(); i++) {
                    if (trainingPlanData.container.gsnppList.get(i).planDate != null) {
                        trainingPlanData.selectedIndex = i;
                        break;
                    }
                }

                // If an index is set, the spinner moves there and selectedIndex becomes -1, so
                // onItemSelected sees a different position and sends request 251. Otherwise
                // selectedIndex takes the spinner's current position, which makes that callback do
                // nothing.
                if (trainingPlanData.selectedIndex != -1) {
                    staffSpinner.setSelection(trainingPlanData.selectedIndex);
                    trainingPlanData.selectedIndex = -1;
                } else {
                    trainingPlanData.selectedIndex = staffSpinner.getSelectedItemPosition();
                }

                // customerProperties is filled later by reply 251, which draws the calendar again.
                renderCalendar();
                parentActivity.closeProgressDialog();
                break;
            }
            case 251: {
                // Kept on trainingPlanData so that this and later redraws, including after the
                // view is rebuilt, show this staff member's day statuses.
                trainingPlanData.customerProperties = (CustomerProperties) response.getModelData();

                renderCalendar();
                parentActivity.closeProgressDialog();
                break;
            }
            default:
                super.handleResponseData(response);
                break;
        }

    }

    @Override
    protected void onBroadcastReceived(int action, Bundle data) {
        switch (action) {
            // Reloads the staff list only while the fragment is visible.
            case 169: {
                if (isVisible()) {
                    staffSpinner.setVisibility(View.VISIBLE);
                    requestStaffList();
                }
                break;
            }
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View control, Object data) {
        // Menu bar clicks and calendar row actions share action numbers, so the type of control
        // decides the meaning.
        if (control instanceof MenuBarItem) {
            switch (action) {
                case ACTION_OPEN_ITEM: {
                    // Today's DayInfo, possibly null, is sent to screen 218 together with the
                    // whole staff container.
                    GsnppPlanListResponse.DayInfo r = trainingPlanData.dayInfos.get(DateUtils.getTodayString());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tbhv gsnpp trainig plan item", r);
                    bundle.putSerializable("gsnpp training plan spinner", trainingPlanData.container);
                    ThreadState request = new ThreadState();
                    request.requestCode = 218;
                    request.listener = this;
                    request.data = bundle;
                    TbhvActionHandler.getInstance().navigate(request);
                    break;
                }
            }
        } else {
            switch (action) {
                case ACTION_OPEN_ITEM: {
                    // A row sends a Vector whose first element is the day's status, possibly null.
                    // An optional second element holds that day's DayInfo.
                    Vector<Object> dayData = (Vector<Object>) data;
                    CustomerProperties.DayStatus dayStatus = (CustomerProperties.DayStatus) dayData.get(0);

                    // trained today only when today's entry belongs to the selected staff
                    boolean trained = true;
                    // Example: a DayInfo dated today for staff 15 counts as trained only when the
                    // selected list entry's staffId string is "15". No DayInfo, another date or
                    // another staff member gives false.
                    if (dayData.size() > 1) {
                        GsnppPlanListResponse.DayInfo todayInfo = (GsnppPlanListResponse.DayInfo) dayData.get(1);
                        if (todayInfo.date.equals(DateUtils.getTodayString())) {
                            if (!String.valueOf(todayInfo.staffId).equals(trainingPlanData.container.gsnppList.get(trainingPlanData.selectedIndex).staffId)) {
                                trained = false;
                            }
                        } else
                            trained = false;
                    } else
                        trained = false;

                    // Days without a status, and days after today, open nothing.
                    if (dayStatus == null) {
                        return;
                    }

                    Date currentDate = DateUtils.truncateTime(new Date());
                    if (dayStatus.date.compareTo(currentDate) > 0) {
                        return;
                    }

                    openTrainingPlanItem(trainingPlanData.container.gsnppList.get(trainingPlanData.selectedIndex), dayStatus, trained);
                    break;
                }
                // Moves the spinner to the staff member named in the DayInfo and requests that
                // plan directly. selectedIndex is updated first, so onItemSelected sees no change
                // and sends no second request. With no matching staff member, the previous index
                // stays.
                case ACTION_SELECT_STAFF: {
                    GsnppPlanListResponse.DayInfo r = (GsnppPlanListResponse.DayInfo) data;

                    staffSpinner.setVisibility(View.VISIBLE);
                    spinnerTitle.setVisibility(View.VISIBLE);

                    for (int i = 0; i < trainingPlanData.container.gsnppList.size(); i++) {
                        if (r.staffId == Integer.valueOf(trainingPlanData.container.gsnppList.get(i).staffId)) {
                            trainingPlanData.selectedIndex = i;
                            break;
                        }
                    }

                    staffSpinner.setSelection(trainingPlanData.selectedIndex);
                    requestPlanOfStaff(trainingPlanData.selectedIndex);
                    break;
                }
                // Action 3 hides the staff picker and its title.
                case 3:
                    staffSpinner.setVisibility(View.GONE);
                    spinnerTitle.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView and every request use this activity for dialogs, titles, the adapter and
        // calendar rows, so it must be set here first.
        parentActivity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_gsnpp_tranining_plan_view, container, false);
        View pv = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        parentActivity.setTitleName(StringUtils
                .getString(R.string.TITLE_TBHV_GSNPP_TRAINING_PLAN_VIEW));
        // Access rules for this screen are loaded before the access-controlled views below are set
        // up.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH);

        monthText = (TextView) pv.findViewById(R.id.tvMonth);
        monthText.setText(StringUtils.getString(R.string.TEXT_MONTH) + " " + DateUtils.getCurrentField(Calendar.MONTH) + ", " + DateUtils.getCurrentField(Calendar.YEAR));
        calendarRow = (LinearLayout) pv.findViewById(R.id.llCalendarRow);

        spinnerTitle = (TextView) ViewAccessController.getInstance().setupView(pv, R.id.tvSpinnerTitle, AccessCodes.ActionCode.TBHV_HUANLUYEN_KEHOACH_GSNPP);
        staffSpinner = (Spinner) ViewAccessController.getInstance().setupView(pv, R.id.spinnerPath, AccessCodes.ActionCode.TBHV_HUANLUYEN_KEHOACH_GSNPP);
        ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);

        // On first creation nothing is cached, so the staff list is requested. When the view is
        // rebuilt with data kept in the fields, the adapter, the selection and the calendar are
        // restored without a request. Setting the stored index does not trigger a reload in
        // onItemSelected.
        if (spinnerAdapter == null || trainingPlanData == null) {
            requestStaffList();
        } else {
            staffSpinner.setAdapter(spinnerAdapter);
            staffSpinner.setSelection(trainingPlanData.selectedIndex);
            renderCalendar();
        }

        return pv;
    }

    @Override
    public void onRowAction(int action, View control, Object data) {
    }

    @Override
    public void onRowClick(View control, Object data) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Refetches only on a real change. Storing the position first makes repeated callbacks for
        // the same position do nothing.
        if (position != trainingPlanData.selectedIndex) {
            trainingPlanData.selectedIndex = position;
            requestPlanOfStaff(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);

        // Sums what addMenuItem returns. The selection is 2 minus that total, so two items select
        // 0 and one item selects 1.
        int NUM_MENU_ITEM = 0;
        NUM_MENU_ITEM += addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_customer_list, ACTION_OPEN_ITEM, AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE);
        NUM_MENU_ITEM += addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), R.drawable.icon_calendar, ACTION_SELECT_STAFF, AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH);

        setMenuSelection(2 - NUM_MENU_ITEM);
    }

    /**
     * Opens the plan item screen (code 209) for a staff entry and day, passing whether that staff
     * member was trained today.
     */
    public void openTrainingPlanItem(GsnppContainer.Gsnpp gsnpp, CustomerProperties.DayStatus dayStatus, boolean trained) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tbhv gsnpp trainig plan item", gsnpp);
        bundle.putSerializable("gsnpp training plan", dayStatus);
        bundle.putBoolean("trainedtoday", trained);
        ThreadState request = new ThreadState();
        request.data = bundle;
        request.requestCode = 209;
        request.listener = this;
        TbhvActionHandler.getInstance().navigate(request);
    }
}
