/*
 * Shows a sales dashboard for either a month or a single day, with shop and staff filters feeding
 * each report request. initViews sets the current period, wires the type, shop and staff spinners
 * and the date field, and asks for the filter lists (request 444). handleResponseData rebuilds the
 * shop and staff spinners from that answer, and any spinner selection in onItemSelected sends a
 * monthly (703) or daily (702) report request. The report answer is stored in the shared summary
 * field and bound to the month or day container, where the progress cards compare achievement with
 * summary's target percent, or with 100 for a past month. The period comes from a month-year
 * dialog or from the activity's date picker, and broadcast 169 reloads both the report and the
 * filter lists.
 */
package com.jalrolix.dmscore.gsbh.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import c.c.a.a.d.j_2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.dashboard.DashboardProgramItem;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.dashboard.DashboardSummaryRow;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ChartAxisRenderer;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Fragment Dashboard gsbh (Man hinh doanh so)
 **/
public class DashboardFragment extends BaseFragment
    implements View.OnTouchListener, DatePickerDialog.OnDateSetListener,
    AdapterView.OnItemSelectedListener, RowListener {
    /**
     * Root view returned by onCreateView. setupShopSpinners reads the totals text views and the
     * program spinners from this view, not from the container passed to it.
     */
    View rootView;
    // them bo loc kieu hien ra
    Spinner filterSpinner;
    /**
     * Container shown in month mode (filterType 0). bindMonthSummary looks up its cards inside it,
     * and onItemSelected swaps its visibility with llDayView.
     */
    private LinearLayout llMonthView;

    /**
     * Holds the selected period as text: "M/yyyy" in month mode and a padded "dd/MM/yyyy" date in
     * day mode. requestDailyReport parses this text directly, so its format has to match the
     * current mode.
     */
    VNMEditTextClearable dateEdit;
    /**
     * Index into filterLabels. 0 selects the monthly report and month view, and any other value
     * selects the daily report and day view. onTouch and onBroadcastReceived branch on it as well.
     */
    int filterType = 0;
    /**
     * Items of the type filter spinner. Their order fixes the meaning of filterType: month at
     * position 0, day at position 1.
     */
    String[] filterLabels = new String[] {
        StringUtils.getString(R.string.month),
        StringUtils.getString(R.string.day)
    };

    //day view
    private LinearLayout llDayView;
    /**
     * Created through ViewAccessController and hidden right after in initViews, yet it still gets
     * an adapter and reports selections. Its positions index dashboardData.shops directly.
     */
    private Spinner shopSpinner;
    StringSpinnerAdapter shopAdapter;
    private Spinner staffSpinner;
    StringSpinnerAdapter staffAdapter;
    private TextView tvPlanDate;
    private TextView tvSoldDate;
    private TextView tvProgress;

    /**
     * Last handled staff position, -1 when none. onItemSelected compares against it, so a repeated
     * callback for the same row leaves staffId alone. Shop changes and the reload broadcast reset
     * it to -1.
     */
    private int lastStaffPos = -1;
    /**
     * Shop position restored by bindShopSpinner after a rebuild and compared in onItemSelected. It
     * starts at -1, and onBroadcastReceived sets it back to -1.
     */
    private int lastShopPos = -1;
    /**
     * When true, the next selection resets the period to today or the current month, and
     * refreshData rebuilds the shop list. It is sent as isRequestFirst with the filter request.
     * Report responses clear it.
     */
    private boolean needsReload = true;

    /**
     * One-based month captured once in initViews. The ASO and progress cards use it to decide
     * whether the selected month already lies in the past.
     */
    private int currentMonth;
    /**
     * One-based selected month. It is set from Calendar in initViews and on a month-mode reload,
     * from the month-year dialog, and from setPickedDate.
     */
    private int selectedMonth;
    private int selectedYear;
    /**
     * Day from the last date picker result. It is used only to zero-pad the day text in
     * setPickedDate.
     */
    private int pickedDay;
    /**
     * Latest report answer, shared by every bind method and by the program and industry spinner
     * callbacks. It stays null until a 702 or 703 response carries data, and a response without
     * data keeps the previous one.
     */
    private DashboardSummary summary;

    private LinearLayout llSalesOut;
    private LinearLayout llVisitRate;
    private LinearLayout llExtra;
    private LinearLayout llAsoMcp;
    private LinearLayout llGtbq;
    private LinearLayout llSkuOrder;
    private LinearLayout llOrderVisit;
    BarChart totalChart;
    BarChart keyChart;
    TextView tvVipshopTotal;
    TextView tvKeyshopTotal;
    /**
     * Shop sent with the filter request. It is set from the user profile in initViews, from the
     * chosen shop row on selection or rebind, and again from the profile on the reload broadcast.
     */
    private String shopId = "";
    /**
     * Staff id sent with both report requests. Null stands for the "all" row at staff position 0,
     * and also for no staff selection yet.
     */
    private String staffId;
    /**
     * Labels shown by the staff spinner. Each label shares its index with the matching entry in
     * staffItems.
     */
    private String[] staffLabels;
    /**
     * Filter lists. They are sent with request 444 and replaced by its answer, then read by
     * bindShopSpinner, bindStaffSpinner and the shop branch of onItemSelected.
     */
    ReportFilterLists dashboardData = new ReportFilterLists();
    /**
     * Staff rows in spinner order, with the synthetic "all" row at index 0. This lets a spinner
     * position read the matching id without an offset.
     */
    ArrayList<ReportFilterLists.DashboardItem> staffItems = new ArrayList<>();
    /**
     * Cycle key of the last monthly request: the year followed by the two-digit month twice, e.g.
     * "20240303" for March 2024.
     */
    String cycleId;

    /**
     * Creates the fragment with the given arguments attached through setArguments. All view setup
     * waits for onCreateView.
     */
    public static DashboardFragment newInstance(Bundle args) {
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is handed to the base class as the container, and the view the base
        // class returns becomes rootView for the rest of the screen.
        rootView = inflater.inflate(R.layout.layout_dashboard_gsbh_view, container, false);
        rootView = super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);

        hideHeader();
        // The access configuration for this screen code is loaded before initViews, so it is in
        // place when the setupView and bind calls there run.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSBH_DASHBOARD);

        initViews(rootView);
        activity.setToolbarTitle(StringUtils.getString(R.string.dashboard));

        return rootView;
    }

    private void initViews(View rootView) {

        // Calendar.MONTH is zero-based, so one is added to get the month shown to the user, e.g.
        // July gives 6 + 1 = 7. currentMonth and selectedMonth start out equal.
        Calendar cal = Calendar.getInstance();
        this.currentMonth = (cal.get(Calendar.MONTH) + 1);
        this.selectedMonth = (cal.get(Calendar.MONTH) + 1);
        this.selectedYear = cal.get(Calendar.YEAR);

        // The staff label and both spinners are created through ViewAccessController with their
        // action codes. Each spinner gets this fragment as its selection listener, so every change
        // ends in onItemSelected.
        ViewAccessController.getInstance().setupView(rootView, R.id.tvNVBH, AccessCodes.ActionCode.GSNPP_DASHBOARD_DANHSACHNV);
        this.shopSpinner = (Spinner) ViewAccessController.getInstance().setupView(rootView, R.id.spShop, AccessCodes.ActionCode.GSNPP_DASHBOARD_DANHSACHSHOP);
        ViewAccessController.getInstance().bindSpinnerSelection(this.shopSpinner, this);
        shopSpinner.setVisibility(View.GONE);
        this.staffSpinner = (Spinner) ViewAccessController.getInstance().setupView(rootView, R.id.spNVBH, AccessCodes.ActionCode.GSNPP_DASHBOARD_DANHSACHNV);
        ViewAccessController.getInstance().bindSpinnerSelection(this.staffSpinner, this);

        // them bo loc kieu hien ra
        filterSpinner = (Spinner) rootView.findViewById(R.id.sp_type_filter);
        // The type filter also reports to onItemSelected, which stores the position as filterType
        // and flags a reset of the period.
        filterSpinner.setOnItemSelectedListener(this);
        // Adapter that highlights the drop-down row matching the current selection and keeps all
        // text black. The program and industry spinners repeat the same pattern.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, filterLabels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // Set highlight color for the selected item
                if (position == filterSpinner.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT)); // Change this color to your desired highlight color
                    tv.setTextColor(Color.BLACK); // Change this color to your desired text color for the selected item
                } else {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        filterSpinner.setAdapter(adapter);

        // The date field is created through ViewAccessController, made non-clearable and given no
        // focus listener. Touches go to onTouch, which opens the picker that suits filterType.
        this.dateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(rootView, R.id.edTN, AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
        dateEdit.setTouchEnabled(false);
        // Starts in month format "M/yyyy", e.g. "7/2024", because the type filter starts on the
        // month entry.
        this.dateEdit.setText(selectedMonth + StringUtils.getString(R.string.slash_character) + selectedYear);
        this.dateEdit.setClearEnabled(false);
        this.dateEdit.setOnFocusChangeListener(null);
        ViewAccessController.getInstance().bindTouchListener(this.dateEdit, this);
        // In read-only mode the input type is cleared so the field takes no typed input, and
        // clicks on it are also sent to this fragment.
        if (GlobalInfo.getInstance().isReadOnly()) {
            this.dateEdit.setInputType(InputType.TYPE_NULL);
            this.dateEdit.setOnClickListener(this);
        }
        // Plan days, sold days and progress for the period. setSummaryCards fills them after each
        // report response.
        tvPlanDate = rootView.findViewById(R.id.tvPlanDate);
        tvSoldDate = rootView.findViewById(R.id.tvSoldDate);
        tvProgress = rootView.findViewById(R.id.tvProgress);

        // The month and day containers use the same child ids, so each card is looked up inside
        // whichever container matches the report.
        this.llMonthView = (LinearLayout) rootView.findViewById(R.id.ll_dashboard_month);
        this.llDayView = (LinearLayout) rootView.findViewById(R.id.ll_dashboard_day);

        //init keys
        shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

        // The first request loads the shop and staff lists. needsReload is still true here, so the
        // answer rebuilds both spinners.
        requestDashboardData();
    }

    /**
     * Builds the VIP shop and key shop program spinners and charts from summary, for month mode
     * only. The charts are found in the passed container, while the totals and spinners come from
     * the fragment's root view. Each chart is first drawn with an empty item, then the first
     * program, if any, is preselected.
     */
    private void setupShopSpinners(View rootView) {
        totalChart = rootView.findViewById(R.id.barChart);
        keyChart = rootView.findViewById(R.id.barChartKey);
        tvVipshopTotal = this.rootView.findViewById(R.id.tv_vipshop_total_customer);
        tvKeyshopTotal = this.rootView.findViewById(R.id.tv_keyshop_total_customer);
        this.drawVipShopChart(new DashboardProgramItem());

        // vipshop
        Spinner vipshopSpinner = this.rootView.findViewById(R.id.sp_vipshop);
        // Position 0 holds a placeholder, so program i sits at spinner position i + 1 and the
        // callbacks subtract one, e.g. position 2 reads program index 1.
        List<String> listString = new ArrayList<>();
        listString.add(StringUtils.getString(R.string.Select_program));

        for (int i = 0; i < summary.getVipShopPrograms().size(); i++) {
            listString.add(summary.getVipShopPrograms().get(i).getProgramName());
        }

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, listString) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // Set highlight color for the selected item
                if (position == vipshopSpinner.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT)); // Change this color to your desired highlight color
                    tv.setTextColor(Color.BLACK); // Change this color to your desired text color for the selected item
                } else {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);

        //bind data to spinner
        vipshopSpinner.setAdapter(spinnerAdapter);

        // Preselects the first real program when at least one exists. With no programs the
        // placeholder stays selected and the chart keeps showing the empty item.
        if (listString.size() > 1) {
            vipshopSpinner.setSelection(1);
        }

        vipshopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder shows zero customers and an empty chart. Any other position
                // shows that program's total customers and its three counts.
                if (position == 0) {
                    tvVipshopTotal.setText(StringUtils.getString(R.string.zero));
                    drawVipShopChart(new DashboardProgramItem());
                } else {
                    tvVipshopTotal.setText(summary.getVipShopPrograms().get(position - 1).getTotalCustomer() + "");
                    drawVipShopChart(summary.getVipShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //  keyshop
        drawKeyShopChart(new DashboardProgramItem());
        // The key shop spinner follows the same layout as the VIP one: placeholder at 0, programs
        // from position 1, first program preselected when present.
        Spinner keyshopSpinner = this.rootView.findViewById(R.id.sp_keyshop);
        List<String> keyShopNames = new ArrayList<>();
        keyShopNames.add(StringUtils.getString(R.string.Select_program));

        for (int i = 0; i < summary.getKeyShopPrograms().size(); i++) {
            keyShopNames.add(summary.getKeyShopPrograms().get(i).getProgramName());
        }

        ArrayAdapter<String> keyShopAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, keyShopNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                // Set highlight color for the selected item
                if (position == keyshopSpinner.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT)); // Change this color to your desired highlight color
                    tv.setTextColor(Color.BLACK); // Change this color to your desired text color for the selected item
                } else {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);

                return view;
            }
        };
        keyShopAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);

        keyshopSpinner.setAdapter(keyShopAdapter);

        if (keyShopNames.size() > 1) {
            keyshopSpinner.setSelection(1);
        }

        keyshopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tvKeyshopTotal.setText(StringUtils.getString(R.string.zero));
                    drawKeyShopChart(new DashboardProgramItem());
                } else {
                    tvKeyshopTotal.setText(summary.getKeyShopPrograms().get(position - 1).getTotalCustomer() + "");
                    drawKeyShopChart(summary.getKeyShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Converts the date text from dd/MM/yyyy to yyyy-MM-dd, e.g. 05/03/2024 becomes 2024-03-05,
     * and sends it with staffId as request 702. handleResponseData binds the answer into the day
     * view. The field has to hold day-format text when this runs.
     */
    private void requestDailyReport() {
        activity.showProgress();
        Bundle data = new Bundle();
        data.putString("INTENT_DATE", DateUtils.convertFormat(this.dateEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
        data.putString("nvbh_staff_id", staffId);
        this.sendRequest(data, 702, ScreenNavigator.getInstance());
    }

    /**
     * Sends request 703 for the selected month with the current staffId. The answer is bound into
     * the month view.
     */
    private void requestMonthlyReport() {
        activity.showProgress();
        Bundle data = new Bundle();

        String c = "";
        // Below 10 the month is padded with the zero string and repeated, following the same shape
        // the month-year dialog builds with "0". November 2024 gives "20241111".
        if (selectedMonth < 10) {
            c = selectedYear + StringUtils.getString(R.string.zero) + selectedMonth
                + StringUtils.getString(R.string.zero) + selectedMonth;
        } else {
            c = "" + selectedYear + selectedMonth + selectedMonth;
        }
        // Kept in the field so cycleId matches the value that was last sent.
        cycleId = c;
        data.putString("cycleId", c);
        data.putString("nvbh_staff_id", staffId);
        this.sendRequest(data, 703, ScreenNavigator.getInstance());
    }

    // request shop and staff lists for the filters
    private void requestDashboardData() {
        // Progress is shown only when it is not already visible, since a report request may have
        // shown it first.
        if (!activity.isProgressShowing()) {
            activity.showProgress();
        }
        Bundle data = new Bundle();
        // The current filter lists are sent along with the shop and the staff owner.
        // isRequestFirst mirrors needsReload: true on the first load and after the reload
        // broadcast, false after a shop change.
        data.putSerializable("data", dashboardData);
        data.putString("shopId", shopId);
        data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        data.putBoolean("order", true);
        data.putBoolean("isAll", true);
        data.putBoolean("isRequestFirst", needsReload);
        data.putBoolean("isStaffOwnerId", false);
        sendRequest(data, 444,
            ScreenNavigator.getInstance());
    }

    /**
     * Shared handler for the shop, staff and type spinners. It first updates the shop, staff or
     * type state, then requests the report for the current filterType. Any selection, including a
     * staff change, sends a new report request for the current mode.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == shopSpinner) {
            // A shop change clears the staff selection, reads the new shopId from the row at that
            // position, and asks for fresh filter lists without rebuilding the shop spinner.
            if (lastShopPos != shopSpinner.getSelectedItemPosition()) {
                lastStaffPos = -1;
                staffSpinner.setSelection(-1);
                shopId = String.valueOf(dashboardData.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
                // False here keeps refreshData from rebuilding the shop list, so only the staff
                // list is replaced for the new shop.
                needsReload = false;
                requestDashboardData();
            }

        } else if (parent == staffSpinner) {
            // A new staff row resets staffId to null for the "all" row at position 0, or else to
            // the id of the staffItems entry at the same index.
            if (lastStaffPos != staffSpinner.getSelectedItemPosition()) {
                staffId = null;
                lastStaffPos = staffSpinner.getSelectedItemPosition();
                if (staffSpinner.getSelectedItemPosition() > 0) {
                    staffId = String.valueOf(staffItems.get(staffSpinner.getSelectedItemPosition()).id);
                }
            }
        }
        //bo loc 2 doanh so thang - ngay
        if (parent == filterSpinner) {
            // A type change flags a reset, so the date field below is set to the current month or
            // today before the report is requested.
            filterType = position;
            needsReload = true;
        }
        if (filterType == 0) {
            // The period is reset to the current month only when a reset is flagged. Otherwise the
            // month kept from the dialog or the date picker stays in use.
            if (needsReload) {
                Calendar cal = Calendar.getInstance();
                this.selectedMonth = (cal.get(Calendar.MONTH) + 1);
                this.selectedYear = cal.get(Calendar.YEAR);
                this.dateEdit.setText(selectedMonth + StringUtils.getString(R.string.slash_character) + selectedYear);
            }
            // Month mode: the month container is shown, the day container hidden, then request 703
            // goes out.
            llMonthView.setVisibility(View.VISIBLE);
            llDayView.setVisibility(View.GONE);
            requestMonthlyReport();
        } else {
            // Day mode: on reset the field takes DateUtils.getCurrentDate(), which
            // requestDailyReport then parses as dd/MM/yyyy.
            if (needsReload) {
                dateEdit.setText(DateUtils.getCurrentDate());
            }
            llMonthView.setVisibility(View.GONE);
            llDayView.setVisibility(View.VISIBLE);
            requestDailyReport();
        }
    }

    /**
     * Builds the shop labels from dashboardData.shops in list order, so spinner positions match
     * list indexes. A null or empty list gives an empty adapter.
     */
    private void bindShopSpinner() {
        if (dashboardData.shops != null && dashboardData.shops.size() > 0) {
            String[] shops = new String[dashboardData.shops.size()];
            int i = 0;
            for (ShopTable shop : dashboardData.shops) {
                // The label is "code - name" when both exist, else whichever one exists, else an
                // empty string. Every shop therefore keeps its own position.
                if (!StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    shops[i++] = shop.shopCode + " - " + shop.shopName;
                } else if (StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    shops[i++] = shop.shopName;
                } else if (!StringUtils.isNullOrEmpty(shop.shopCode) && StringUtils.isNullOrEmpty(shop.shopName)) {
                    shops[i++] = shop.shopCode;
                } else {
                    shops[i++] = "";
                }
            }
            this.shopAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, shops);
            this.shopSpinner.setAdapter(shopAdapter);
            // Restores lastShopPos. When a row ends up selected, shopId is taken from that row.
            this.shopSpinner.setSelection(lastShopPos);

            //luu shop selected
            if (shopSpinner.getSelectedItemPosition() != -1) {
                shopId = String.valueOf(dashboardData.shops.get(shopSpinner.getSelectedItemPosition()).shopId);
            }
        } else {
            this.shopAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[] {});
            this.shopSpinner.setAdapter(shopAdapter);
        }
    }

    /**
     * Rebuilds the staff spinner from the type-1044 rows of dashboardData.items, with an "all" row
     * first. A null or empty list gives an empty adapter and leaves staffItems as it was.
     */
    private void bindStaffSpinner() {
        if (dashboardData.items != null && dashboardData.items.size() > 0) {
            staffItems.clear();
            staffItems = filterDetailItems(dashboardData.items);
            // Sized one larger than the filtered list because the "all" row is inserted next, e.g.
            // 4 staff rows give 5 labels, matching staffItems after the insert.
            staffLabels = new String[staffItems.size() + 1];
            // Synthetic "all" row with id -1 and type 1044, so it passes the type check below and
            // takes label index 0.
            ReportFilterLists.DashboardItem allStaffItem = new ReportFilterLists().newItem();
            allStaffItem.setData(-1, StringUtils.getString(R.string.TEXT_ALL), "");
            allStaffItem.type = 1044;
            staffItems.add(0, allStaffItem);

            int i = 0;
            for (ReportFilterLists.DashboardItem staffItem : staffItems) {
                // Every row here has type 1044, either from filterDetailItems or as the synthetic
                // row, so every label slot gets filled. The label is "name - code" when both
                // exist, else whichever exists, else an empty string.
                if (staffItem.type == 1044) {
                    if (!StringUtils.isNullOrEmpty(staffItem.name) && (!StringUtils.isNullOrEmpty(staffItem.code))) {
                        staffLabels[i++] = staffItem.name + " - " + staffItem.code;
                    } else if (StringUtils.isNullOrEmpty(staffItem.name) && (!StringUtils.isNullOrEmpty(staffItem.code))) {
                        staffLabels[i++] = staffItem.code;
                    } else if ((!StringUtils.isNullOrEmpty(staffItem.name))
                        && StringUtils.isNullOrEmpty(staffItem.code)) {
                        staffLabels[i++] = staffItem.name;
                    } else {
                        staffLabels[i++] = "";
                    }
                }
            }
            this.staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, staffLabels);

            this.staffSpinner.setAdapter(staffAdapter);
            // Restores the last staff position, then records the position the spinner actually
            // holds.
            this.staffSpinner.setSelection(lastStaffPos);
            lastStaffPos = staffSpinner.getSelectedItemPosition();

            //luu staff id selected
            if (staffSpinner.getSelectedItemPosition() != -1) {
                // The saved id is read from staffItems, whose indices match the spinner. Position 0
                // is the "all" entry, which leaves staffId null so the report covers all staff.
                staffId = null;
                if (staffSpinner.getSelectedItemPosition() > 0) {
                    staffId = String.valueOf(staffItems.get(staffSpinner.getSelectedItemPosition()).id);
                }
            }
        } else {
            this.staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[] {});
            this.staffSpinner.setAdapter(staffAdapter);
        }
    }

    /**
     * Fills the ASO/MCP card with visited over planned counts. It shows one of four circle bars,
     * picked by comparing the rounded percentage with the plan percent.
     */
    private void bindAsoMcpCard(LinearLayout card) {
        TextView tvTitle = card.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.getString(R.string.ASO_MCP));

        TextView tvPercent = card.findViewById(R.id.tv_percent);
        // The text is visited over target, e.g. 45 visited of 60 planned shows "45/60".
        int target = summary.getPlannedVisitCount();
        int visited = summary.getAsoMcpCount();
        tvPercent.setText(visited + StringUtils.getString(R.string.slash_character) + target);

        double percentAso = StringUtils.calcPercent(target, visited);
        double planPercentAso = summary.getTargetPercent();
        // The percentage is rounded to two decimals with HALF_UP before the comparison. The
        // BigDecimal is built from the double's exact binary value.
        double newPercent = Double.parseDouble(String.valueOf(new BigDecimal(percentAso).setScale(2, RoundingMode.HALF_UP)));

        //compare with percent plan
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // For a month that has already passed, judged by year or by currentMonth, the plan becomes
        // 100. For example, May 2024 viewed in July 2024 needs 100 percent to show green.
        if (currentYear > this.selectedYear || (currentYear == this.selectedYear && this.currentMonth > this.selectedMonth)) {
            planPercentAso = 100.0;
        }

        // Bar choice, e.g. with plan 50: 50 or more is green, exactly 40 is yellow, below 40 is
        // red, and anything strictly between 40 and 50 is orange. The other three bars are hidden.
        ProgressBar pb = null;
        if (newPercent >= planPercentAso) {
            //draw green progressbar
            card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

            pb = card.findViewById(R.id.pb_slider_circle_green);
        } else if (newPercent == planPercentAso * 0.8) {
            //draw yellow progressbar
            card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

            pb = card.findViewById(R.id.pb_slider_circle_yellow);
        } else if(newPercent < planPercentAso * 0.8) {
            //draw red progressbar
            card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

            pb = card.findViewById(R.id.pb_slider_circle_red);
        } else {
            //draw orange progressbar
            card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);

            pb = card.findViewById(R.id.pb_slider_circle_orange);
        }
        pb.setVisibility(View.VISIBLE);
        // Progress is the unrounded percent truncated to an int, e.g. 74.9 gives 74.
        pb.setProgress((int) percentAso);
    }

    /**
     * bind data voi progress card
     *
     * @param card     layout
     * @param showPlan hien thi ke hoach va vong tien do
     */
    private void bindProgressCard(LinearLayout card, double value, double target, boolean showPlan) {
        // Fills a value/target card with money text and a percentage, and makes the circle bar
        // container square. When showPlan is true it shows the plan row and a colored bar;
        // otherwise it hides both. bindIndustryCard is the only caller, for both the overall value
        // and the per-industry values.
        TextView tvValue = card.findViewById(R.id.tv_value);
        tvValue.setText(StringUtils.formatMoney(value));
        TextView tvTarget = card.findViewById(R.id.tv_target);
        tvTarget.setText(StringUtils.formatMoney(target));

        // The percentage comes from StringUtils.calcPercent with the target first and the value
        // second, the same argument order the other cards use.
        double percent = StringUtils.calcPercent(target, value);
        TextView tvPercent = card.findViewById(R.id.tv_percent);
        tvPercent.setText(StringUtils.formatNumber(percent) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));

        //compare with percent plan
        double planPercent = summary.getTargetPercent();
        double newPercent = Double.parseDouble(String.valueOf(new BigDecimal(percent).setScale(2, RoundingMode.HALF_UP)));
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // A past month uses a plan of 100, as in bindAsoMcpCard.
        if (currentYear > this.selectedYear || (currentYear == this.selectedYear && this.currentMonth > this.selectedMonth)) {
            planPercent = 100.0;
        }

        // keep the circle progress square
        View clProgressBar = card.findViewById(R.id.cl_progress_bar);
        // The larger side is set to the smaller one, e.g. 300 by 200 becomes 200 by 200. The sizes
        // are read at bind time, and the cast requires LinearLayout params.
        int width = clProgressBar.getWidth();
        int height = clProgressBar.getHeight();
        if (width > height) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clProgressBar.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                params.width = height;
            }
            clProgressBar.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) clProgressBar.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                params.height = width;
            }
            clProgressBar.setLayoutParams(params);
        }

        if (!showPlan) {
            card.findViewById(R.id.ll_plan).setVisibility(View.GONE);
            clProgressBar.setVisibility(View.GONE);
        } else {
            card.findViewById(R.id.ll_plan).setVisibility(View.VISIBLE);
            clProgressBar.setVisibility(View.VISIBLE);

            ProgressBar pb;
            // Uses the same thresholds as bindAsoMcpCard, and here also colors the percentage text
            // to match the chosen bar.
            if (newPercent >= planPercent) {
                //draw green progressbar
                card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

                pb = card.findViewById(R.id.pb_slider_circle_green);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.GREEN_DASHBOARD));
            } else if (newPercent == planPercent * 0.8) {
                //draw yellow progressbar
                card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

                pb = card.findViewById(R.id.pb_slider_circle_yellow);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.COLOR_CHART_YELLOW));
            } else if (newPercent < planPercent * 0.8) {
                //draw red progressbar
                card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);

                pb = card.findViewById(R.id.pb_slider_circle_red);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.RED_DASHBOARD));
            } else {
                //draw orange progressbar
                card.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                card.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);

                pb = card.findViewById(R.id.pb_slider_circle_orange);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.ORANGE_DASHBOARD));
            }
            pb.setVisibility(View.VISIBLE);
            // Unlike the ASO card, this bar uses the percent rounded to the nearest int, e.g. 74.5
            // gives 75.
            pb.setProgress((int) Math.round(percent));
        }
    }

    /**
     * Shows in-route orders over visits, out-of-route orders over out-of-route visits, and the web
     * order count, all taken from summary.
     */
    private void bindVisitStats(LinearLayout card) {
        TextView tvTitle = card.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.getString(R.string.Number_of_orders_visits));

        TextView tvInRoute = card.findViewById(R.id.tv_in_route);
        String inRouteText = String.valueOf(summary.getInRouteOrderCount());
        String visitedText = String.valueOf(summary.getVisitedCount());
        String outRouteText = String.valueOf(summary.getOutRouteOrderCount());
        String outRouteTotalText = String.valueOf(summary.getOutRouteVisitCount());

        // When either number has five or more digits, a line break follows the slash. For example,
        // 12345 orders over 20000 visits shows "12345/" with "20000" on the next line.
        if (inRouteText.length() < 5 && visitedText.length() < 5) {
            String outExcep = inRouteText + StringUtils.getString(R.string.slash_character) + summary.getVisitedCount();
            tvInRoute.setText(outExcep);
        } else {
            String outExcep = inRouteText + StringUtils.getString(R.string.slash_character) + "\n" + summary.getVisitedCount();
            tvInRoute.setText(outExcep);
        }

        TextView tvOutRoute = card.findViewById(R.id.tv_out_route);
        if(outRouteText.length() < 5 && outRouteTotalText.length() < 5) {
            String outExcep = outRouteText + StringUtils.getString(R.string.slash_character) + summary.getOutRouteVisitCount();
            tvOutRoute.setText(outExcep);
        } else {
            String outExcep = outRouteText + StringUtils.getString(R.string.slash_character) + "\n" + summary.getOutRouteVisitCount();
            tvOutRoute.setText(outExcep);
        }
        TextView tvWeb = card.findViewById(R.id.tv_web);
        // Web orders appear as a single count with no ratio.
        tvWeb.setText(String.valueOf(summary.getWebOrderCount()));
    }

    /**
     * Sets only the title and the number from the row. The other fields of the reused row are
     * ignored.
     */
    private void bindSkuCard(LinearLayout card, DashboardSummaryRow item) {
        TextView tvTitle = card.findViewById(R.id.tv_title);
        tvTitle.setText(item.getTitle());

        TextView tvValue = card.findViewById(R.id.tv_value);
        tvValue.setText(StringUtils.formatNumber(item.getValue()));
    }

    /**
     * Fills the average order value card. Spinner position 0 shows the overall average against its
     * target, with plan. Each industry position shows that industry's approved amount per order,
     * with no target or plan. The card is bound once with the overall values at the end.
     */
    private void bindIndustryCard(LinearLayout card) {
        TextView tvTitle = card.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.getString(R.string.GTBQ_Order));

        Spinner spIndustry = card.findViewById(R.id.sp_nganh_hang);

        //bind data
        List<String> listString = new ArrayList<>();
        listString.add(StringUtils.getString(R.string.TEXT_CHOOSE_PRODUCT_INDUSTRY));

        // Industry i sits at spinner position i + 1 behind the placeholder, so the callback reads
        // index position - 1.
        for (int i = 0; i < summary.getIndustryItems().size(); i++) {
            listString.add(summary.getIndustryItems().get(i).getIndustryName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, listString) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);

                // Set highlight color for the selected item
                if (position == spIndustry.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT)); // Change this color to your desired highlight color
                    tv.setTextColor(Color.BLACK); // Change this color to your desired text color for the selected item
                } else {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                }

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);

        //bind data to spinner
        spIndustry.setAdapter(spinnerAdapter);

        spIndustry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    bindProgressCard(card, summary.getAvgOrderValue(), summary.getAvgOrderTarget(), true);
                } else {
                    //neu khong co data
                    if (summary.getIndustryItems().get(position - 1).getOrderCount() == 0) {
                        // An industry with no orders shows zero without plan, so the division
                        // below only runs with a nonzero order count.
                        bindProgressCard(card, 0, 0, false);
                    } else {
                        // Average is approved amount divided by order count, e.g. 9,000,000 over
                        // 30 orders gives 300,000, shown with target 0.
                        bindProgressCard(card, summary.getIndustryItems().get(position - 1).getAmountApproved()
                            / summary.getIndustryItems().get(position - 1).getOrderCount(), 0, false);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial binding with the overall values, done regardless of any spinner callback.
        bindProgressCard(card, summary.getAvgOrderValue(), summary.getAvgOrderTarget(), true);
    }

    /**
     * bind data voi summary card
     *
     * @param card  layout
     * @param type1 kieu gia tri box 1: PERCENT hoac MONEY
     * @param type2 kieu gia tri box 2: PERCENT hoac NUMBER
     */
    private void bindMetricCard(LinearLayout card, DashboardSummaryRow item, String type1, String type2) {
        //tieu de box
        TextView tvTitle = card.findViewById(R.id.tv_title);
        // Fills a summary card with: title; value and target in the format named by type1; a
        // remaining amount colored red or green; a second figure named by type2; a slider colored
        // against the plan percent; and a unit. A type1 other than PERCENT, MONEY or NUMBER leaves
        // value and target as they were and the remaining text empty.
        tvTitle.setText(item.getTitle());
        TextView tvValue = card.findViewById(R.id.tv_value);

        //type dashbroad
        TextView tvTarget = card.findViewById(R.id.tv_target);
        TextView tvRemaining = card.findViewById(R.id.tv_remaining);
        String remainingText = "";
        if (Objects.equals(type1, "PERCENT")) {
            tvValue.setText(StringUtils.formatNumber(item.getPercent()) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
            tvTarget.setText(StringUtils.formatNumber(item.getTarget()));
            remainingText = StringUtils.formatNumber(item.getRemaining());
        } else if (Objects.equals(type1, "MONEY")) {
            tvValue.setText(StringUtils.formatMoney(item.getValue()));
            tvTarget.setText(StringUtils.formatMoney(item.getTarget()));
            remainingText = StringUtils.formatMoney(item.getRemaining());
        } else if (Objects.equals(type1, "NUMBER")) {
            tvValue.setText(StringUtils.formatNumber(item.getValue()));
            tvTarget.setText(StringUtils.formatNumber(item.getTarget()));
            remainingText = StringUtils.formatNumber(item.getRemaining());
        }

        // Remaining is green only when it is exactly zero and red otherwise. The span covers the
        // whole text.
        SpannableString ss = new SpannableString(remainingText);
        int textColor = ColorUtils.getColor(R.color.RED_DASHBOARD);
        if (item.getRemaining() == 0) {
            textColor = ColorUtils.getColor(R.color.GREEN_DASHBOARD);
        }
        ss.setSpan(new ForegroundColorSpan(textColor), 0, remainingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemaining.setText(ss);

        // percent
        TextView tvPercent = card.findViewById(R.id.tv_percent);
        // PERCENT shows the percentage and NUMBER shows value over target, e.g. 45/60. Any other
        // type2 leaves the text as it was.
        if (Objects.equals(type2, "PERCENT")) {
            tvPercent.setText(
                StringUtils.formatNumber(item.getPercent()) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT)
            );
        } else if (Objects.equals(type2, "NUMBER")) {
            tvPercent.setText(
                StringUtils.formatNumber(item.getValue()) + StringUtils.getString(R.string.slash_character) + StringUtils.formatNumber(item.getTarget())
            );
        }

        // draw progress bar
        ProgressBar slider = (ProgressBar) card.findViewById(R.id.pb_slider);
        // Slider progress is the row's percentage rounded to the nearest int.
        slider.setProgress((int) Math.round(item.getPercent()));

        //compare with percent plan
        Calendar now = Calendar.getInstance();
        // The current month and year are read fresh here, unlike the currentMonth field the other
        // cards use. A past month sets the plan to 100.
        int currentMonth = now.get(Calendar.MONTH) + 1;
        double planPercent = summary.getTargetPercent();
        // valueOf starts from the double's shortest decimal text, while the other cards build the
        // BigDecimal from the exact binary value, so values near a rounding boundary may round
        // differently.
        double newPercent = Double.parseDouble(String.valueOf(BigDecimal.valueOf(item.getPercent()).setScale(2, RoundingMode.HALF_UP)));
        // The drawable is picked with the same thresholds as the circle cards: at or above plan
        // green, exactly 80 percent of plan yellow, below that red, in between orange.
        if (now.get(Calendar.YEAR) > this.selectedYear
            || (now.get(Calendar.YEAR) == this.selectedYear && currentMonth > this.selectedMonth)) {
            planPercent = 100.0;
        }


        //set progress
        if (newPercent >= planPercent) {
            //draw green progressbar
            slider.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_green));
        } else if (newPercent == planPercent * 0.8) {
            //draw yellow progressbar
            slider.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_yellow));
        } else if(newPercent < planPercent * 0.8) {
            //draw red progressbar
            slider.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_red));
        } else {
            //draw orange progressbar
            slider.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_orange));
        }
        //bind unit
        TextView tvUnit = card.findViewById(R.id.tv_unit);
        // The unit is followed by a space.
        tvUnit.setText(item.getUnit() + " ");
    }

    // End - draw summary card ////////////////////////////////////////////////////////////

    private void bindDaySummary(LinearLayout llDayView) {

        // setup summary cards (Tien do trong ngay)
        setSummaryCards();

        //Sale out
        DashboardSummaryRow dayItem = new DashboardSummaryRow();

        // Day view: the summary header comes first, then sales out, visit rate, visit stats, SKU
        // per order and the industry card, all read from summary. The single row object is
        // overwritten for each card only after the previous bind has read it.
        llSalesOut = llDayView.findViewById(R.id.ll_doanh_so_sale_out);
        dayItem.setTitle(StringUtils.getString(R.string.SALES_OUT));
        dayItem.setValue(summary.getSaleOutValue());
        dayItem.setTarget(summary.getSaleOutTarget());
        // Remaining and percentage come from StringUtils with the target first, e.g. sales of 8
        // against a target of 10 go through calcRemaining(10, 8) and calcPercent(10, 8).
        dayItem.setRemaining(
            StringUtils.calcRemaining(dayItem.getTarget(), dayItem.getValue())
        );
        dayItem.setPercent(
            StringUtils.calcPercent(dayItem.getTarget(), dayItem.getValue())
        );
        dayItem.setUnit(StringUtils.getString(R.string.VND));
        // The sales card shows money with a percentage. The visit card below shows a percentage
        // with visited/planned counts.
        this.bindMetricCard(llSalesOut, dayItem, "MONEY", "PERCENT");

        //Ty le ghe tham
        llVisitRate = llDayView.findViewById(R.id.ll_ty_le_ghe_tham);
        dayItem.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        dayItem.setValue(summary.getVisitedCount());
        dayItem.setTarget(summary.getPlannedVisitCount());
        dayItem.setRemaining(
            StringUtils.calcRemaining(dayItem.getTarget(), dayItem.getValue())
        );
        dayItem.setPercent(
            StringUtils.calcPercent(dayItem.getTarget(), dayItem.getValue())
        );
        dayItem.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        this.bindMetricCard(llVisitRate, dayItem, "PERCENT", "NUMBER");

        //So don/ghe tham
        llOrderVisit = llDayView.findViewById(R.id.ll_so_don_hang_ghe_tham);
        // The visit stats card reads summary directly, not the shared row.
        this.bindVisitStats(llOrderVisit);

        //SKU/ORDER
        llSkuOrder = llDayView.findViewById(R.id.ll_sku_order);
        dayItem.setTitle(StringUtils.getString(R.string.SKU_Order));
        // SKU per order in day mode divides by the day's order count, guarded against zero. Month mode
        // divides by the ASO customer count instead.
        if (summary.getTotalOrderAll() == 0) {
            dayItem.setValue(0);
        } else {
            // For example, 90 SKUs over 30 orders gives 3.0. The casts keep the fractional part.
            dayItem.setValue((double) summary.getTotalSku() / (double) summary.getTotalOrderAll());
        }
        this.bindSkuCard(llSkuOrder, dayItem);

        //GTBQ don hang
        llGtbq = llDayView.findViewById(R.id.ll_gtbq_don_hang);
        // The industry card is bound last and replaces its own spinner adapter on every response.
        this.bindIndustryCard(llGtbq);
    }

    /**
     * Month view: the same cards as the day view, plus the ASO/MCP card and, at the end, the
     * program spinners and charts. SKU per order here divides by the ASO count.
     */
    private void bindMonthSummary(LinearLayout llMonthView) {
        // setup summary cards
        setSummaryCards();

        //Sale out
        DashboardSummaryRow monthItem = new DashboardSummaryRow();

        llSalesOut = llMonthView.findViewById(R.id.ll_doanh_so_sale_out);
        monthItem.setTitle(StringUtils.getString(R.string.SALES_OUT));
        monthItem.setValue(summary.getSaleOutValue());
        monthItem.setTarget(summary.getSaleOutTarget());
        monthItem.setRemaining(
            StringUtils.calcRemaining(monthItem.getTarget(), monthItem.getValue())
        );
        monthItem.setPercent(
            StringUtils.calcPercent(monthItem.getTarget(), monthItem.getValue())
        );
        monthItem.setUnit(StringUtils.getString(R.string.VND));
        this.bindMetricCard(llSalesOut, monthItem, "MONEY", "PERCENT");

        //Ty le ghe tham
        llVisitRate = llMonthView.findViewById(R.id.ll_ty_le_ghe_tham);
        monthItem.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        monthItem.setValue(summary.getVisitedCount());
        monthItem.setTarget(summary.getPlannedVisitCount());
        monthItem.setRemaining(
            StringUtils.calcRemaining(monthItem.getTarget(), monthItem.getValue())
        );
        monthItem.setPercent(
            StringUtils.calcPercent(monthItem.getTarget(), monthItem.getValue())
        );
        monthItem.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        this.bindMetricCard(llVisitRate, monthItem, "PERCENT", "NUMBER");

        //ASO/MCP
        llAsoMcp = llMonthView.findViewById(R.id.ll_aso_mcp);
        // The ASO/MCP card exists only in month mode.
        this.bindAsoMcpCard(llAsoMcp);

        //SKU/ORDER
        llSkuOrder = llMonthView.findViewById(R.id.ll_sku_order);
        monthItem.setTitle(StringUtils.getString(R.string.SKU_Order));
        // A zero ASO count shows 0 instead of dividing. Otherwise, e.g. 120 SKUs over 40 ASO gives
        // 3.0.
        if (summary.getAsoMcpCount() == 0) {
            monthItem.setValue(0);
        } else {
            monthItem.setValue((double) summary.getTotalSku() / (double) summary.getAsoMcpCount());
        }
        this.bindSkuCard(llSkuOrder, monthItem);

        //So don/ghe tham
        llOrderVisit = llMonthView.findViewById(R.id.ll_so_don_hang_ghe_tham);
        this.bindVisitStats(llOrderVisit);

        //GTBQ_Order
        llGtbq = llMonthView.findViewById(R.id.ll_gtbq_don_hang);
        // setupShopSpinners runs after this, once every other month card is bound.
        this.bindIndustryCard(llGtbq);

        //setup vipshop,keyshop
        setupShopSpinners(llMonthView);
    }

    /**
     * Routes responses by request code. 444 replaces the filter lists and rebuilds the spinners;
     * 703 and 702 store the summary and bind the month or day view. Other codes go to the base
     * class, and progress is hidden after every code.
     */
    @Override
    public void handleResponseData(ResponseEvent e) {
        int code = e.getRequest().requestCode;
        switch (code) {
            case 444:
                dashboardData = (ReportFilterLists) e.getData();
                // refreshData rebuilds the shops only if needsReload is still set, then the staff
                // list.
                this.refreshData();
                break;
            case 703:
                // A response without data keeps the previous summary and view.
                if (e.getData() != null) {
                    summary = (DashboardSummary) e.getData();
                    bindMonthSummary(llMonthView);
                }
                // The reset flag is cleared even without data, so later selections keep the chosen
                // period.
                needsReload = false;
                break;
            case 702:
                if (e.getData() != null) {
                    summary = (DashboardSummary) e.getData();
                    bindDaySummary(llDayView);
                }
                needsReload = false;
                break;
            default:
                super.handleResponseData(e);
                break;
        }
        activity.hideProgress();
    }

    /**
     * Draws three bars on totalChart for the attained, not-attained and not-received counts, with
     * labels that depend on screen width. An empty DashboardProgramItem draws the chart before a
     * program is chosen.
     */
    private void drawVipShopChart(DashboardProgramItem item) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        // The bars sit at x 0, 1 and 2, which the label callback below turns into label indexes.
        entries.add(new BarEntry(0, item.getAttain()));
        entries.add(new BarEntry(1, item.getNotAttain()));
        entries.add(new BarEntry(2, item.getNotReceived()));

        // change the range Y
        int range = 10;
        // Largest of 10 and the three counts, e.g. 4, 15 and 7 give 15, and all zeros give 10. The
        // value is passed to b0 on the z1 axis below.
        if (item.getAttain() > range) range = item.getAttain();
        if (item.getNotAttain() > range) range = item.getNotAttain();
        if (item.getNotReceived() > range) range = item.getNotReceived();

        BarDataSet dataSet = new BarDataSet(entries, "");

        // set color chart
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        // Three copies of BLUE_BAR, one per bar, are passed to q1.
        dataSet.q1(colorList);
        dataSet.V0(false);

        // set value
        BarData createData = new BarData(dataSet);
        // New data replaces whatever the chart held, so a program change redraws from scratch.
        totalChart.setData(createData);

        // set convert labels
        String[] labels = new String[3];
        labels[0] = StringUtils.getString(R.string.ATTAIN);
        labels[1] = StringUtils.getString(R.string.TEXT_NOT_ATTAIN);
        labels[2] = StringUtils.getString(R.string.Not_received_yet);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Displays under 2400 pixels wide use the down_line label strings and call U0 with 25f.
        // Wider displays keep the plain labels.
        if (metrics.widthPixels < 2400) {
            totalChart.U0(0f, 0f, 0f, 25f);
            // set convert labels
            labels = new String[3];
            labels[0] = StringUtils.getString(R.string.achieved_down_line);
            labels[1] = StringUtils.getString(R.string.not_achieved_down_line);
            labels[2] = StringUtils.getString(R.string.not_received_yet_down_line);
        }

        // set x axis
        j_2 legend = totalChart.q0();
        legend.y0(j_2.a_2.BOTTOM);
        legend.j0(1f);
        legend.o0(labels.length);
        legend.g0(false);


        // set display
        totalChart.g0().g(false);
        c.c.a.a.d.a_2 x = totalChart.z1();
        x.g0(false);
        x.d0(0f);
        x.b0(range);
        x.p0(6, true);
        c.c.a.a.d.k_2 yAxisLeft = totalChart.B1();
        yAxisLeft.g0(false);
        yAxisLeft.g(false);

        // Copied into an effectively final variable so the anonymous class can capture it.
        String[] finalLabels = labels;
        legend.s0(new c.c.a.a.f.e_2() {
            @Override
            public int b() {
                return 0;
            }

            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                // The value is truncated to an index, e.g. 1.0 gives labels[1]. Any index outside
                // 0 to 2 gives an empty string.
                int index = (int) value;
                if (index >= 0 && index < finalLabels.length) {
                    return finalLabels[index];
                }
                return "";
            }
        });
        // Redraw is requested once data, labels and axes are set. The renderer and flag calls
        // below come after it.
        totalChart.invalidate();

        totalChart.W().g(false);
        // A new ChartAxisRenderer is built from p0, q0 and the LEFT result of e, and passed to J2.
        totalChart.J2(new ChartAxisRenderer(totalChart.p0(), totalChart.q0(), totalChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        totalChart.y2(false);
        totalChart.v2(false);
        totalChart.j2(false);
        totalChart.n1(false);
    }

    /**
     * Same steps as drawVipShopChart, applied to keyChart for the selected key shop program.
     */
    private void drawKeyShopChart(DashboardProgramItem item) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        entries.add(new BarEntry(0, item.getAttain()));
        entries.add(new BarEntry(1, item.getNotAttain()));
        entries.add(new BarEntry(2, item.getNotReceived()));

        // change the range Y
        int range = 10;
        // Same scale rule as the VIP chart: at least 10, otherwise the largest count.
        if (item.getAttain() > range) range = item.getAttain();
        if (item.getNotAttain() > range) range = item.getNotAttain();
        if (item.getNotReceived() > range) range = item.getNotReceived();

        BarDataSet dataSet = new BarDataSet(entries, "");

        // set color chart
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colorList.add(ColorUtils.getColor(R.color.BLUE_BAR));
        dataSet.q1(colorList);
        dataSet.V0(false);

        // set value
        BarData createData = new BarData(dataSet);
        keyChart.setData(createData);

        // set convert labels
        String[] labels = new String[3];
        labels[0] = StringUtils.getString(R.string.ATTAIN);
        labels[1] = StringUtils.getString(R.string.TEXT_NOT_ATTAIN);
        labels[2] = StringUtils.getString(R.string.Not_received_yet);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same width rule as the VIP chart: under 2400 pixels the down_line labels are used.
        if (metrics.widthPixels < 2400) {
            keyChart.U0(0f, 0f, 0f, 25f);
            // set convert labels
            labels = new String[3];
            labels[0] = StringUtils.getString(R.string.achieved_down_line);
            labels[1] = StringUtils.getString(R.string.not_achieved_down_line);
            labels[2] = StringUtils.getString(R.string.not_received_yet_down_line);
        }

        // set x axis
        j_2 legend = keyChart.q0();
        legend.y0(j_2.a_2.BOTTOM);
        legend.j0(1f);
        legend.o0(labels.length);
        legend.g0(false);


        // set display
        keyChart.g0().g(false);
        c.c.a.a.d.a_2 x = keyChart.z1();
        x.g0(false);
        x.d0(0f);
        x.b0(range);
        x.p0(6, true);
        c.c.a.a.d.k_2 yAxisLeft = keyChart.B1();
        yAxisLeft.g0(false);
        yAxisLeft.g(false);

        // dung anynomyfunc
        String[] finalLabels = labels;
        // Same index-to-label mapping as the VIP chart.
        legend.s0(new c.c.a.a.f.e_2() {
            @Override
            public int b() {
                return 0;
            }

            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                int index = (int) value;
                if (index >= 0 && index < finalLabels.length) {
                    return finalLabels[index];
                }
                return "";
            }
        });
        keyChart.invalidate();

        keyChart.W().g(false);
        keyChart.J2(new ChartAxisRenderer(keyChart.p0(), keyChart.q0(), keyChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        keyChart.y2(false);
        keyChart.v2(false);
        keyChart.j2(false);
        keyChart.n1(false);
    }

    /**
     * Opens a dialog with month 1-12 and year 1900-2100 pickers preset to the selected period. OK
     * stores the choice, writes "M/yyyy" to the date field and requests the monthly report. Cancel
     * only closes the dialog.
     */
    private void showMonthYearPicker() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_month_year_picker);
        dialog.setTitle(StringUtils.getString(R.string.Select_month_and_year));

        NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.pickerMonth);
        // Month picker is one-based, matching selectedMonth in both month and day mode.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(selectedMonth);

        NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.pickerYear);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(selectedYear);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and year are stored before requestMonthlyReport, which reads them to build
                // its cycle id.
                selectedMonth = monthPicker.getValue();
                selectedYear = yearPicker.getValue();
                String selectedMonthYear = monthPicker.getValue() + StringUtils.getString(R.string.slash_character) + yearPicker.getValue();

                // The month is zero-padded and repeated, e.g. 3 with 2024 gives "20240303".
                // requestMonthlyReport builds the same shape again.
                String monthCheck = monthPicker.getValue() + "";
                if (monthPicker.getValue() < 10) {
                    monthCheck = "0" + monthCheck;
                }
                cycleId = yearPicker.getValue() + monthCheck + monthCheck;
                // The display text is not padded, e.g. "3/2024".
                dateEdit.setText(selectedMonthYear);
                dialog.dismiss();
                requestMonthlyReport();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        // Cancel leaves the period, the field and the report unchanged.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * For a touch on the date field that the field's own onTouchEvent does not consume, opens the
     * period picker: the month-year dialog in month mode, or the activity's date picker with the
     * current text in day mode. It returns true for every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == dateEdit && !dateEdit.onTouchEvent(event)) {
            if (filterType == 0) {
                showMonthYearPicker();
            } else {
                // This fragment is passed as the listener, so onDateSet receives the picked date.
                activity.showDatePicker(dateEdit.getText().toString(), true, this);
            }
        }
        return true;
    }

    /**
     * Date picker callback: writes the picked date into the field, then requests the daily report,
     * which parses that text.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.setPickedDate(dayOfMonth, monthOfYear, year);
        this.requestDailyReport();
    }


    /**
     * Fills the header with plan days, sold days and the target percent from summary. Both bind
     * methods call it first, so summary must already be set.
     */
    void setSummaryCards() {
        this.tvPlanDate.setText(String.valueOf(summary.getPlanDays()));
        this.tvSoldDate.setText(String.valueOf(summary.getSoldDays()));
        StringUtils.setPercentText(this.tvProgress, summary.getTargetPercent());
    }


    /**
     * Stores the day, the one-based month and the year, then writes the padded day text that
     * requestDailyReport parses.
     */
    public void setPickedDate(int dayOfMonth, int monthOfYear, int year) {
        this.pickedDay = dayOfMonth;
        // monthOfYear arrives zero-based from the date picker (January is 0), so it is shifted to
        // one-based before being stored, matching selectedMonth in month mode.
        this.selectedMonth = monthOfYear + 1;
        this.selectedYear = year;
        String day = String.valueOf(dayOfMonth);
        // The displayed month is one-based and zero-padded, e.g. day 5,
        // monthOfYear 2, year 2024 gives "05/03/2024 " with a trailing space. requestDailyReport
        // parses this text with the "dd/MM/yyyy" pattern.
        String month = String.valueOf(selectedMonth);

        if (pickedDay < 10) {
            day = StringUtils.getString(R.string.zero) + day;
        }
        if (selectedMonth < 10) {
            month = StringUtils.getString(R.string.zero) + month;
        }
        this.dateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
        dateEdit.setText(new StringBuilder().append(day).append(StringUtils.getString(R.string.slash_character)).append(month)
            .append(StringUtils.getString(R.string.slash_character)).append(selectedYear).append(" "));
    }

    /**
     * Called when the filter lists arrive. The shop spinner is rebuilt only when needsReload is
     * true; the staff spinner is rebuilt on every response.
     */
    private void refreshData() {
        if (needsReload) {
            bindShopSpinner();
        }
        bindStaffSpinner();
    }

    /**
     * No action when a spinner loses its selection.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The row callbacks required by RowListener do nothing on this screen.
     */
    @Override
    public void onRowAction(int actionTag, View actionView, Object object) {

    }

    @Override
    public void onRowClick(View view, Object item) {

    }

    /**
     * On broadcast 169 while the fragment is visible, requests the report again for the current
     * mode, then resets the filters to the user's shop and reloads the lists. Other codes go to
     * the base class.
     */
    @Override
    protected void onBroadcastReceived(int visitCustomerSuccess, Bundle bundle) {
        if (visitCustomerSuccess == 169) {
            if (isVisible()) {
                // The report goes out with the current staffId and period, before the positions
                // are reset.
                if (filterType == 0) {
                    requestMonthlyReport();
                } else {
                    requestDailyReport();
                }
                // Raised so the filter request below carries isRequestFirst as true and
                // refreshData may rebuild the shop spinner. Report responses clear it again.
                needsReload = true;
                lastShopPos = -1;
                lastStaffPos = -1;
                // shopId returns to the profile's shop, matching the start state set in initViews.
                shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
                requestDashboardData();
            }
        } else {
            super.onBroadcastReceived(visitCustomerSuccess, bundle);
        }
    }

    /**
     * Returns a new list holding only the type-1044 rows, in their original order. An empty input
     * gives an empty list, and the input list is left unchanged.
     */
    public ArrayList<ReportFilterLists.DashboardItem> filterDetailItems(ArrayList<ReportFilterLists.DashboardItem> items) {
        ArrayList<ReportFilterLists.DashboardItem> roles = new ArrayList<>();
        for (ReportFilterLists.DashboardItem item : items) {
            if (item.type == 1044) {
                roles.add(item);
            }
        }
        return roles;
    }
}
