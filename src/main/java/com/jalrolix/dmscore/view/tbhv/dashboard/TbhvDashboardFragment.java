/*
 * Shows a sales dashboard for one shop, either for a month or for a single day. onCreateView
 * requests the shop list (code 442). Its response fills the shop spinner and sets up the filter
 * controls. The first shop selection clears firstLoad and calls refreshData, which sends a month
 * (705) or day (704) summary request. Each summary response replaces dashboardData and binds the
 * cards and charts of the matching layout. The fields month, year, filterType, shopId and
 * dashboardData are shared by all the binders, and broadcast 169 resets the shop state so the
 * whole chain runs again.
 */
package com.jalrolix.dmscore.view.tbhv.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.dashboard.DashboardCard;
import com.jalrolix.dmscore.model.dashboard.DashboardProgramItem;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.report.ShopListData;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ChartAxisRenderer;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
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
 * The fragment itself is the listener for the date field's touches, the DatePicker result, the
 * filter and shop spinners, and row events, so each callback has to check which view or mode it is
 * serving.
 */
public class TbhvDashboardFragment extends BaseFragment implements View.OnTouchListener, DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener, RowListener {
    /**
     * Holds the view returned by BaseFragment.onCreateView; most lookups outside the bind methods
     * go through it, so it must be set before any response arrives.
     */
    View rootView;
    Spinner filterSpinner;
    VNMEditTextClearable dateEdit;
    /**
     * Mirrors the filter spinner position: 0 means month mode and any other value means day mode.
     * refreshData, onTouch and the shop-selection path all branch on it.
     */
    int filterType = 0;
    /**
     * The order matters because the spinner position becomes filterType, so month has to stay at
     * index 0 and day at index 1.
     */
    String[] filterLabels = {StringUtils.getString(R.string.month), StringUtils.getString(R.string.day)};
    /**
     * Replaced by every non-null 704 or 705 response. The bind methods, the program spinners and
     * the industry spinner listener all read it, so none of them may run before the first summary
     * arrives.
     */
    private DashboardSummary dashboardData;
    private TextView planDateText;
    private TextView soldDateText;
    private TextView progressText;
    private LinearLayout saleOutLayout;
    private LinearLayout visitRateLayout;
    private LinearLayout extraLayout;
    private LinearLayout asoMcpLayout;
    private LinearLayout gtbqLayout;
    private LinearLayout skuOrderLayout;
    private LinearLayout orderVisitLayout;
    /**
     * Rebuilt from year and month on every month request and in the month-year picker; it is the
     * only period key the month request carries.
     */
    String cycleId;
    /**
     * Drawn from the vip shop program spinner. It is bound in setupViews, which only the month
     * view calls.
     */
    BarChart monthBarChart;
    /**
     * Drawn from the key shop program spinner, despite the field name; it is bound in setupViews
     * together with monthBarChart.
     */
    BarChart dayBarChart;
    TextView vipshopTotalText;
    TextView keyshopTotalText;
    private LinearLayout monthLayout;
    private LinearLayout dayLayout;
    /**
     * Set once from the clock in setupFilters. bindAsoMcp and bindTargetCard compare it with month
     * to decide whether the shown period is already over.
     */
    private int currentMonth;
    /**
     * Selected month, 1..12.
     */
    private int month;
    private int year;
    /**
     * Written only by setSelectedDate. Day requests read the date from dateEdit's text, not from
     * this field.
     */
    private int day;
    // GIAM SAT CAC DON VI
    private Spinner shopSpinner;
    private ShopListData shopListData;
    /**
     * Empty until a shop is selected; every month and day request sends it as "shopId".
     */
    private String shopId = "";
    /**
     * Stays -1 until the shop spinner reports a selection. The drop-down highlight and the
     * setSelection call in setupShopSpinner read it, and broadcast 169 resets it.
     */
    private int selectedShopPosition = -1;
    /**
     * True until the first shop selection. While it is true, filter spinner events only store
     * filterType and do not load anything.
     */
    private boolean firstLoad = true;

    /**
     * Builds the vip shop and key shop program spinners from dashboardData. Position 0 in each is
     * a "select program" placeholder, so position p maps to program index p - 1. Each chart is
     * first drawn empty and then redrawn by its spinner listener. When at least one program
     * exists, position 1 is preselected so that the first program's chart shows.
     */
    private void setupViews(View view) {
        monthBarChart = view.findViewById(R.id.barChart);
        dayBarChart = view.findViewById(R.id.barChartKey);
        vipshopTotalText = rootView.findViewById(R.id.tv_vipshop_total_customer);
        keyshopTotalText = rootView.findViewById(R.id.tv_keyshop_total_customer);
        // Draws the empty state first, so the chart is never left without data when the program
        // list is empty.
        setupMonthChart(new DashboardProgramItem());

        Spinner vipShopSpinner = rootView.findViewById(R.id.sp_vipshop);
        List<String> vipshopList = new ArrayList<>();
        vipshopList.add(StringUtils.getString(R.string.Select_program));
        for (int i = 0; i < dashboardData.getVipShopPrograms().size(); i++) {
            vipshopList.add(dashboardData.getVipShopPrograms().get(i).getProgramName());
        }
        // Highlights the currently selected row in the drop-down and keeps every text black; the
        // same adapter pattern is repeated for each spinner in this class.
        ArrayAdapter<String> vipshopAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, vipshopList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                if (position == vipShopSpinner.getSelectedItemPosition()) {
                    textView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        vipshopAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        vipShopSpinner.setAdapter(vipshopAdapter);
        // Only preselects when the list holds more than the placeholder, e.g. 3 programs give 4
        // items and select index 1, the first program.
        if (vipshopList.size() > 1) {
            vipShopSpinner.setSelection(1);
        }

        vipShopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder resets the customer total to the zero string and redraws the
                // empty chart.
                if (position == 0) {
                    vipshopTotalText.setText(StringUtils.getString(R.string.zero));
                    setupMonthChart(new DashboardProgramItem());
                } else {
                    // Shifts by one for the placeholder, e.g. position 2 shows the total and chart
                    // of getVipShopPrograms().get(1).
                    vipshopTotalText.setText(dashboardData.getVipShopPrograms().get(position - 1).getTotalCustomer() + "");
                    setupMonthChart(dashboardData.getVipShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The key shop chart goes through the same empty-first, then preselect sequence as the vip
        // shop chart above.
        setupDayChart(new DashboardProgramItem());

        List<String> keyshopList = new ArrayList<>();
        keyshopList.add(StringUtils.getString(R.string.Select_program));
        Spinner keyshopSpinner = rootView.findViewById(R.id.sp_keyshop);
        for (int i = 0; i < dashboardData.getKeyShopPrograms().size(); i++) {
            keyshopList.add(dashboardData.getKeyShopPrograms().get(i).getProgramName());
        }
        ArrayAdapter<String> keyshopAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, keyshopList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                if (position == keyshopSpinner.getSelectedItemPosition()) {
                    textView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        keyshopAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        keyshopSpinner.setAdapter(keyshopAdapter);
        if (keyshopList.size() > 1) {
            keyshopSpinner.setSelection(1);
        }

        keyshopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same mapping as the vip shop listener: position 0 clears the chart and total,
                // and position p uses key shop program p - 1.
                if (position == 0) {
                    keyshopTotalText.setText(StringUtils.getString(R.string.zero));
                    setupDayChart(new DashboardProgramItem());
                } else {
                    keyshopTotalText.setText(dashboardData.getKeyShopPrograms().get(position - 1).getTotalCustomer() + "");
                    setupDayChart(dashboardData.getKeyShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Requires dateEdit to hold a dd/MM/yyyy date, which day mode sets via refreshData or
     * setSelectedDate. The date is converted to yyyy-MM-dd for the request. The loading dialog
     * opened here is closed in handleResponseData.
     */
    private void loadDayData() {
        //day
        activity.showLoadingDialog();
        Bundle bDay = new Bundle();
        bDay.putString("INTENT_DATE", DateUtils.convertFormat(dateEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
        bDay.putString("shopId", shopId);
        sendRequest(bDay, 704, TbhvActionHandler.getInstance());
    }

    /**
     * In month mode the request carries only cycleId and shopId. The loading dialog opened here is
     * closed in handleResponseData.
     */
    private void loadMonthData() {
        //month
        activity.showLoadingDialog();
        Bundle b = new Bundle();
        // The month is written twice after the year, each time prefixed with the zero string when
        // below 10. For example, year YYYY and month 3 give YYYY + zero + 3 + zero + 3, and month
        // 11 gives YYYY1111.
        if (month < 10) {
            cycleId = "" + year + StringUtils.getString(R.string.zero) + month + StringUtils.getString(R.string.zero) + month;
        } else {
            cycleId = "" + year + month + month;
        }
        b.putString("cycleId", cycleId);
        b.putString("shopId", shopId);
        sendRequest(b, 705, TbhvActionHandler.getInstance());
    }

    /**
     * Passes the arguments bundle through unchanged; the fragment reads none of it itself.
     */
    public static TbhvDashboardFragment newInstance(Bundle args) {
        TbhvDashboardFragment f = new TbhvDashboardFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Builds the shop spinner from shopListData.totals. The label array is index-aligned with
     * totals, so onItemSelected can map a position straight back to totals.get(position). When
     * totals is null, no adapter is set at all.
     */
    private void setupShopSpinner() {
        shopSpinner = (Spinner) ViewAccessController.getInstance()
                .setupView(rootView, R.id.sp_shop, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRING_MANVBH_DONVI);
        // Routes the spinner's selection events to this fragment's onItemSelected, which treats
        // any parent other than filterSpinner as the shop spinner.
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
        if (shopListData.totals != null) {
            String[] shopItems = new String[shopListData.totals.size()];
            int index = 0;
            for (ShopTable shop : shopListData.totals) {
                // A label is "code - name" when both parts are present, otherwise whichever part
                // exists. When both are missing it is an empty string, so the array still has one
                // slot per shop and stays aligned.
                if (!StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    shopItems[index] = shop.shopCode + " - " + shop.shopName;
                } else if (StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
                    shopItems[index] = shop.shopName;
                } else if (!StringUtils.isNullOrEmpty(shop.shopCode) && StringUtils.isNullOrEmpty(shop.shopName)) {
                    shopItems[index] = shop.shopCode;
                } else {
                    shopItems[index] = "";
                }
                index++;
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_tbhv_view, shopItems) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    // Highlights by selectedShopPosition rather than asking the spinner, so the
                    // field must be kept in step by onItemSelected.
                    if (position == selectedShopPosition) {
                        textView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                        textView.setTextColor(Color.BLACK);
                    } else {
                        textView.setBackgroundColor(Color.WHITE);
                        textView.setTextColor(Color.BLACK);
                    }
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(android.R.id.text1);
                    textView.setTextColor(Color.BLACK);
                    return view;
                }
            };
            spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
            shopSpinner.setAdapter(spinnerAdapter);
            shopSpinner.setSelection(selectedShopPosition);
        }
    }

    /**
     * Starts month mode at the current month and year, wires the filter spinner and the date
     * field, and looks up the plan header texts and the two mode layouts. refreshData needs
     * dateEdit and both layouts, so this must run before the first shop selection is handled.
     */
    private void setupFilters(View view) {
        Calendar c = Calendar.getInstance();
        // Captured once, so a fragment kept open across a month boundary keeps comparing against
        // the month it started in.
        currentMonth = c.get(Calendar.MONTH) + 1;
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);

        filterSpinner = view.findViewById(R.id.sp_type_filter);
        // While firstLoad is true, the spinner's selection events only store filterType; see
        // onItemSelected.
        filterSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, filterLabels) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                if (position == filterSpinner.getSelectedItemPosition()) {
                    textView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        filterAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        filterSpinner.setAdapter(filterAdapter);

        dateEdit = (VNMEditTextClearable) ViewAccessController.getInstance()
                .setupEditableView(view, R.id.edTN, AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TUNGAY, 0);
        // Opening the pickers goes through the touch listener bound below, not through typing. The
        // clear button and the focus listener are switched off for the same reason.
        dateEdit.setTouchEnabled(false);
        // Writes the month without padding, e.g. "3" + slash string + YYYY; month mode never
        // parses this text back.
        dateEdit.setText(month + StringUtils.getString(R.string.slash_character) + year);
        dateEdit.setClearEnabled(false);
        dateEdit.setOnFocusChangeListener(null);
        ViewAccessController.getInstance().bindTouchListener(dateEdit, this);
        // Only admin-level users also get a click listener and the TYPE_NULL input type on the
        // date field.
        if (GlobalInfo.getInstance().isAdminLevel()) {
            this.dateEdit.setInputType(InputType.TYPE_NULL);
            this.dateEdit.setOnClickListener(this);
        }
        planDateText = rootView.findViewById(R.id.tvPlanDate);
        soldDateText = rootView.findViewById(R.id.tvSoldDate);
        progressText = rootView.findViewById(R.id.tvProgress);
        monthLayout = view.findViewById(R.id.ll_dashboard_month);
        dayLayout = view.findViewById(R.id.ll_dashboard_day);
    }

    /**
     * Fills the ASO/MCP card with asoMcpCount out of plannedVisitCount and shows one of four
     * coloured rings. The ring is green at or above the plan, yellow at exactly 80% of the plan,
     * red below 80%, and orange otherwise.
     */
    private void bindAsoMcp(LinearLayout targetLayout) {
        TextView title = targetLayout.findViewById(R.id.tv_title);
        title.setText(StringUtils.getString(R.string.ASO_MCP));

        int targetReach = dashboardData.getPlannedVisitCount();
        int actualReach = dashboardData.getAsoMcpCount();
        TextView percent = targetLayout.findViewById(R.id.tv_percent);
        // Shown as actual over target, e.g. 45 and 60 give "45" + slash string + "60".
        percent.setText("" + actualReach + StringUtils.getString(R.string.slash_character) + targetReach);

        double value = StringUtils.calculatePercent(targetReach, actualReach);
        double plan = dashboardData.getTargetPercent();

        // Rounds the percentage to two decimals before comparing it with the plan, e.g. 47.996
        // becomes 48.00 and so counts as exactly 80% of a 60 plan.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        double revValue = Double.parseDouble(String.valueOf(bd));

        // Past months are measured against the full target
        if (Calendar.getInstance().get(Calendar.YEAR) > year || (Calendar.getInstance().get(Calendar.YEAR) == year && currentMonth > month)) {
            plan = 100;
        }
        // For a plan of 60: 60 or more is green, 48.00 is yellow, 47.99 is red, and 50 is orange.
        // Only one ring stays visible.
        if (revValue >= plan) {
            targetLayout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progress = targetLayout.findViewById(R.id.pb_slider_circle_green);
            progress.setVisibility(View.VISIBLE);
            // The ring value is truncated, not rounded, so 79.9 shows as 79.
            progress.setProgress((int) value);
        } else if (revValue == plan * 0.8) {
            targetLayout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progress = targetLayout.findViewById(R.id.pb_slider_circle_yellow);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress((int) value);
        } else if (revValue < plan * 0.8) {
            targetLayout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progress = targetLayout.findViewById(R.id.pb_slider_circle_red);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress((int) value);
        } else {
            targetLayout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            targetLayout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            ProgressBar progress = targetLayout.findViewById(R.id.pb_slider_circle_orange);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress((int) value);
        }
    }

    /**
     * Binds the day layout. It shares the sales-out, visit-rate, SKU and average-order code with
     * the month view, and adds no ASO/MCP card and no program charts.
     */
    private void bindDayView(LinearLayout view) {
        setupPlanHeader();
        // One DashboardCard is reused for every card. Each bind call reads it at once, so the
        // setters that follow overwrite the previous card's values safely. The SKU card only
        // resets title and value and keeps the older fields.
        DashboardCard summary = new DashboardCard();

        saleOutLayout = view.findViewById(R.id.ll_doanh_so_sale_out);
        summary.setTitle(StringUtils.getString(R.string.SALES_OUT));
        summary.setValue(dashboardData.getSaleOutValue());
        summary.setTarget(dashboardData.getSaleOutTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.VND));
        // Sales out shows its value as money and its secondary text as a percentage.
        bindSummaryCard(saleOutLayout, summary, "MONEY", "PERCENT");

        visitRateLayout = view.findViewById(R.id.ll_ty_le_ghe_tham);
        summary.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        summary.setValue(dashboardData.getVisitedCount());
        summary.setTarget(dashboardData.getPlannedVisitCount());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        // The visit rate shows its value as a percentage and its secondary text as visited over
        // planned.
        bindSummaryCard(visitRateLayout, summary, "PERCENT", "NUMBER");

        orderVisitLayout = view.findViewById(R.id.ll_so_don_hang_ghe_tham);
        bindOrderVisitCard(orderVisitLayout);

        skuOrderLayout = view.findViewById(R.id.ll_sku_order);
        summary.setTitle(StringUtils.getString(R.string.SKU_Order));
        // With zero orders the value is forced to 0. Dividing the doubles would otherwise give NaN
        // or infinity instead of failing.
        if (dashboardData.getTotalOrderAll() == 0) {
            summary.setValue(0);
        } else {
            double skuCount = dashboardData.getTotalSku();
            double orderCount = dashboardData.getTotalOrderAll();
            // Average SKU lines per order, e.g. 150 SKUs over 60 orders gives 2.5.
            summary.setValue(skuCount / orderCount);
        }
        bindSkuCard(skuOrderLayout, summary);

        gtbqLayout = view.findViewById(R.id.ll_gtbq_don_hang);
        setupIndustrySpinner(gtbqLayout);
    }

    /**
     * Binds the month layout: the same cards as the day view plus the ASO/MCP card, and finally
     * the program spinners and charts.
     */
    private void bindMonthView(LinearLayout view) {
        setupPlanHeader();
        DashboardCard summary = new DashboardCard();

        saleOutLayout = view.findViewById(R.id.ll_doanh_so_sale_out);
        summary.setTitle(StringUtils.getString(R.string.SALES_OUT));
        summary.setValue(dashboardData.getSaleOutValue());
        summary.setTarget(dashboardData.getSaleOutTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.VND));
        bindSummaryCard(saleOutLayout, summary, "MONEY", "PERCENT");

        visitRateLayout = view.findViewById(R.id.ll_ty_le_ghe_tham);
        summary.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        summary.setValue(dashboardData.getVisitedCount());
        summary.setTarget(dashboardData.getPlannedVisitCount());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        bindSummaryCard(visitRateLayout, summary, "PERCENT", "NUMBER");

        asoMcpLayout = view.findViewById(R.id.ll_aso_mcp);
        bindAsoMcp(asoMcpLayout);

        skuOrderLayout = view.findViewById(R.id.ll_sku_order);
        summary.setTitle(StringUtils.getString(R.string.SKU_Order));
        if (dashboardData.getTotalOrderAll() == 0) {
            summary.setValue(0);
        } else {
            double skuCount = dashboardData.getTotalSku();
            double orderCount = dashboardData.getTotalOrderAll();
            summary.setValue(skuCount / orderCount);
        }
        bindSkuCard(skuOrderLayout, summary);

        orderVisitLayout = view.findViewById(R.id.ll_so_don_hang_ghe_tham);
        bindOrderVisitCard(orderVisitLayout);

        gtbqLayout = view.findViewById(R.id.ll_gtbq_don_hang);
        setupIndustrySpinner(gtbqLayout);

        // Runs last because it builds the program spinners from the newly stored dashboardData and
        // redraws both charts.
        setupViews(view);
    }

    /**
     * Fills the average-order card with money value, target and percentage. When spinnerStatus is
     * false, the plan row and the ring are hidden, which is how a single industry with no target
     * is shown. Otherwise a ring and text colour are chosen with the same thresholds as
     * bindAsoMcp.
     */
    private void bindTargetCard(LinearLayout view, double value, double target, boolean spinnerStatus) {
        TextView valueText = view.findViewById(R.id.tv_value);
        valueText.setText(StringUtils.formatMoney(value));
        TextView targetText = view.findViewById(R.id.tv_target);
        targetText.setText(StringUtils.formatMoney(target));

        double percent = StringUtils.calculatePercent(target, value);
        TextView percentText = view.findViewById(R.id.tv_percent);
        // The percentage text is set before the colour is chosen below and is recoloured in the
        // same branch as the ring.
        percentText.setText(StringUtils.formatNumber(percent) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));

        double plan = dashboardData.getTargetPercent();

        BigDecimal bd = new BigDecimal(percent);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        double revValue = Double.parseDouble(String.valueOf(bd));

        if (Calendar.getInstance().get(Calendar.YEAR) > year || (Calendar.getInstance().get(Calendar.YEAR) == year && currentMonth > month)) {
            plan = 100;
        }

        // Makes the ring container square by setting its larger side to the smaller one, e.g. 300
        // by 200 becomes 200 by 200. This reads the current laid-out size.
        int width = view.findViewById(R.id.cl_progress_bar).getWidth();
        int height = view.findViewById(R.id.cl_progress_bar).getHeight();
        if (width > height) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.cl_progress_bar).getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.width = height;
            }
            view.findViewById(R.id.cl_progress_bar).setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.cl_progress_bar).getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.height = width;
            }
            view.findViewById(R.id.cl_progress_bar).setLayoutParams(params);
        }

        // false comes only from the industry branch of setupIndustrySpinner, where the target
        // passed is 0.
        if (!spinnerStatus) {
            view.findViewById(R.id.ll_plan).setVisibility(View.GONE);
            view.findViewById(R.id.cl_progress_bar).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_plan).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cl_progress_bar).setVisibility(View.VISIBLE);
            if (revValue >= plan) {
                view.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_slider_circle_green);
                progress.setVisibility(View.VISIBLE);
                percentText.setTextColor(ColorUtils.getColor(R.color.GREEN_DASHBOARD));
                // Unlike bindAsoMcp, the ring value is rounded here, so 79.5 shows as 80.
                progress.setProgress((int) Math.round(percent));
            } else if (revValue == plan * 0.8) {
                view.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_slider_circle_yellow);
                progress.setVisibility(View.VISIBLE);
                percentText.setTextColor(ColorUtils.getColor(R.color.COLOR_CHART_YELLOW));
                progress.setProgress((int) Math.round(percent));
            } else if (revValue < plan * 0.8) {
                view.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_slider_circle_red);
                progress.setVisibility(View.VISIBLE);
                percentText.setTextColor(ColorUtils.getColor(R.color.RED_DASHBOARD));
                progress.setProgress((int) Math.round(percent));
            } else {
                view.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                view.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_slider_circle_orange);
                progress.setVisibility(View.VISIBLE);
                percentText.setTextColor(ColorUtils.getColor(R.color.ORANGE_DASHBOARD));
                progress.setProgress((int) Math.round(percent));
            }
        }
    }

    /**
     * Draws three bars for one key-shop program: attained, not attained and not received. An empty
     * DashboardProgramItem draws the empty state.
     */
    private void setupDayChart(DashboardProgramItem dashboardItem) {
        // Create the data
        ArrayList<BarEntry> list = new ArrayList<>();
        // Uses the fixed x positions 0, 1 and 2, which the label formatter below maps to the three
        // legend strings.
        list.add(new BarEntry(0, dashboardItem.getAttainCount()));
        list.add(new BarEntry(1, dashboardItem.getNotAttainCount()));
        list.add(new BarEntry(2, dashboardItem.getNotReceivedCount()));

        // maxY is the largest of the three counts but never below 10, e.g. counts 4, 15 and 7 give
        // 15 and counts 2, 3 and 1 give 10. It is then passed to the axis set up below.
        int maxY;
        if (dashboardItem.getAttainCount() > 10) {
            maxY = dashboardItem.getAttainCount();
        } else {
            maxY = 10;
        }
        if (dashboardItem.getNotAttainCount() > maxY) {
            maxY = dashboardItem.getNotAttainCount();
        }
        if (dashboardItem.getNotReceivedCount() > maxY) {
            maxY = dashboardItem.getNotReceivedCount();
        }

        BarDataSet dataSet = new BarDataSet(list, "");
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        dataSet.setColors(colors);
        dataSet.V0(false);
        BarData data = new BarData(dataSet);

        dayBarChart.M0(data);
        String[] legend = {StringUtils.getString(R.string.ATTAIN), StringUtils.getString(R.string.TEXT_NOT_ATTAIN), StringUtils.getString(R.string.Not_received_yet)};
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Displays narrower than 2400 pixels switch to the down-line variants of the three labels
        // and make an extra call on the chart with 25 as its last argument.
        if (width < 2400) {
            dayBarChart.U0(0, 0, 0, 25);
            legend = new String[]{StringUtils.getString(R.string.achieved_down_line), StringUtils.getString(R.string.not_achieved_down_line), StringUtils.getString(R.string.not_received_yet_down_line)};
        }
        // A final copy is needed because legend may be reassigned above, and the anonymous
        // formatter can only capture an effectively final variable.
        final String[] LAST_LEGEND = legend;
        j_2 l = dayBarChart.q0();
        l.y0(j_2.a_2.BOTTOM);
        l.j0(1);
        l.o0(LAST_LEGEND.length);
        l.g0(false);
        dayBarChart.g0().g(false);

        c.c.a.a.d.a_2 bottomAxis = dayBarChart.z1();
        bottomAxis.g0(false);
        bottomAxis.d0(0f);
        bottomAxis.b0(maxY);
        bottomAxis.p0(6, true);

        c.c.a.a.d.k_2 leftAxis = dayBarChart.B1();
        leftAxis.g0(false);
        leftAxis.g(false);

        // Show the category label under each bar
        l.s0(new c.c.a.a.f.e_2() {
            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                // The float position is truncated to an index, e.g. 1.0 gives the second label.
                // Anything outside 0..2 gives an empty label.
                int index = (int) value;
                if (index >= 0 && index < LAST_LEGEND.length)
                    return LAST_LEGEND[index];
                return "";
            }

            @Override
            public int b() {
                return 0;
            }
        });

        // Don't forget to refresh the drawing
        dayBarChart.invalidate();
        dayBarChart.W().g(false);
        // Installs the project's ChartAxisRenderer for this chart after the data and formatter are
        // in place.
        dayBarChart.J2(new ChartAxisRenderer(dayBarChart.p0(), dayBarChart.q0(), dayBarChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        dayBarChart.y2(false);
        dayBarChart.v2(false);
        dayBarChart.j2(false);
        dayBarChart.n1(false);
    }

    /**
     * Shows in-route orders over visited customers, out-of-route orders over out-of-route visits,
     * and web orders on their own.
     */
    private void bindOrderVisitCard(LinearLayout view) {
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(StringUtils.getString(R.string.Number_of_orders_visits));

        TextView inRoute = view.findViewById(R.id.tv_in_route);
        String inRouteOrder = String.valueOf(dashboardData.getInRouteOrderCount());
        String inRouteVisit = String.valueOf(dashboardData.getVisitedCount());
        // When either number has five or more digits, the second number moves to a new line after
        // the slash, e.g. 12345 and 80 give "12345", the slash string, a line break, then "80".
        if (inRouteOrder.length() >= 5 || inRouteVisit.length() >= 5) {
            inRoute.setText(inRouteOrder + StringUtils.getString(R.string.slash_character) + "\n" + dashboardData.getVisitedCount());
        } else {
            inRoute.setText(inRouteOrder + StringUtils.getString(R.string.slash_character) + dashboardData.getVisitedCount());
        }

        TextView outRoute = view.findViewById(R.id.tv_out_route);
        String order = String.valueOf(dashboardData.getOutRouteOrderCount());
        String visit = String.valueOf(dashboardData.getOutRouteVisitCount());
        if (order.length() >= 5 || visit.length() >= 5) {
            outRoute.setText(order + StringUtils.getString(R.string.slash_character) + "\n" + dashboardData.getOutRouteVisitCount());
        } else {
            outRoute.setText(order + StringUtils.getString(R.string.slash_character) + dashboardData.getOutRouteVisitCount());
        }

        TextView web = view.findViewById(R.id.tv_web);
        web.setText(String.valueOf(dashboardData.getWebOrderCount()));
    }

    /**
     * Shows only the title and the number formatted by StringUtils.formatNumber; the other card
     * fields are ignored.
     */
    private void bindSkuCard(LinearLayout view, DashboardCard card) {
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(card.getTitle());

        TextView value = view.findViewById(R.id.tv_value);
        value.setText(StringUtils.formatNumber(card.getValue()));
    }

    /**
     * Builds the industry spinner for the average-order card. Position 0 shows the overall average
     * value against its target, with the ring. Position p shows industry p - 1 as amountApproved
     * divided by orderCount, with target 0 and the ring hidden.
     */
    private void setupIndustrySpinner(LinearLayout view) {
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(StringUtils.getString(R.string.GTBQ_Order));

        final Spinner industrySpinner = view.findViewById(R.id.sp_nganh_hang);
        List<String> spinnerIndustry = new ArrayList<>();
        spinnerIndustry.add(StringUtils.getString(R.string.TEXT_CHOOSE_PRODUCT_INDUSTRY));
        for (int i = 0; i < dashboardData.getIndustryItems().size(); i++) {
            spinnerIndustry.add(dashboardData.getIndustryItems().get(i).getIndustryName());
        }
        ArrayAdapter<String> industryAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, spinnerIndustry) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                if (position == industrySpinner.getSelectedItemPosition()) {
                    textView.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        industryAdapter.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        industrySpinner.setAdapter(industryAdapter);
        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                if (position == 0) {
                    // The placeholder returns to the overall average with its target and ring.
                    bindTargetCard(view, dashboardData.getAvgOrderValue(), dashboardData.getAvgOrderTarget(), true);
                } else {
                    // An industry with zero orders shows 0 instead of dividing, e.g. 1000 approved
                    // over 4 orders shows 250.
                    bindTargetCard(view, dashboardData.getIndustryItems().get(position - 1).getOrderCount() == 0 ? 0 : dashboardData.getIndustryItems().get(position - 1).getAmountApproved() / dashboardData.getIndustryItems().get(position - 1).getOrderCount(), 0, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Binds the overall figures straight away, so the card is filled even before the spinner
        // reports its first selection.
        bindTargetCard(view, dashboardData.getAvgOrderValue(), dashboardData.getAvgOrderTarget(), true);
    }

    /**
     * Fills a summary card. typeValue picks how the value, target and remaining amount are
     * formatted, and typeTarget picks the secondary text. The slider uses the same four-colour
     * thresholds as the rings. An unrecognised typeValue leaves value and target untouched and the
     * remaining text empty.
     */
    private void bindSummaryCard(LinearLayout view, DashboardCard summary, String typeValue, String typeTarget) {
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(summary.getTitle());

        String remaining = "";
        TextView remainingText = view.findViewById(R.id.tv_remaining);
        TextView targetText = view.findViewById(R.id.tv_target);
        TextView valueText = view.findViewById(R.id.tv_value);
        if (Objects.equals(typeValue, "PERCENT")) {
            valueText.setText(StringUtils.formatNumber(summary.getPercent()) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
            targetText.setText(StringUtils.formatNumber(summary.getTarget()));
            remaining = StringUtils.formatNumber(summary.getRemaining());
        } else if (Objects.equals(typeValue, "MONEY")) {
            valueText.setText(StringUtils.formatMoney(summary.getValue()));
            targetText.setText(StringUtils.formatMoney(summary.getTarget()));
            remaining = StringUtils.formatMoney(summary.getRemaining());
        } else if (Objects.equals(typeValue, "NUMBER")) {
            valueText.setText(StringUtils.formatNumber(summary.getValue()));
            targetText.setText(StringUtils.formatNumber(summary.getTarget()));
            remaining = StringUtils.formatNumber(summary.getRemaining());
        }
        SpannableString resString = new SpannableString(remaining);
        int color = ColorUtils.getColor(R.color.RED_DASHBOARD);
        // Remaining is red unless it is exactly 0, e.g. a remaining of 0.4 still shows red.
        if (summary.getRemaining() == 0) {
            color = ColorUtils.getColor(R.color.GREEN_DASHBOARD);
        }
        resString.setSpan(new ForegroundColorSpan(color), 0, remaining.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remainingText.setText(resString);

        TextView percentText = view.findViewById(R.id.tv_percent);
        if (Objects.equals(typeTarget, "PERCENT")) {
            percentText.setText(StringUtils.formatNumber(summary.getPercent()) + StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        } else if (Objects.equals(typeTarget, "NUMBER")) {
            // NUMBER shows value over target, e.g. 45 visited of 60 planned.
            percentText.setText(StringUtils.formatNumber(summary.getValue()) + StringUtils.getString(R.string.slash_character) + StringUtils.formatNumber(summary.getTarget()));
        }

        ProgressBar progress = view.findViewById(R.id.pb_slider);
        progress.setProgress((int) Math.round(summary.getPercent()));
        // This local value is read from the clock on every call and hides the currentMonth field,
        // which is captured once in setupFilters.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        double plan = dashboardData.getTargetPercent();
        // BigDecimal.valueOf works from the double's string form, whereas bindAsoMcp and
        // bindTargetCard use the exact binary value; both then round to two decimals with HALF_UP.
        BigDecimal bd = BigDecimal.valueOf(summary.getPercent());
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        double revValue = Double.parseDouble(String.valueOf(bd));
        if (Calendar.getInstance().get(Calendar.YEAR) > year || (Calendar.getInstance().get(Calendar.YEAR) == year && currentMonth > month)) {
            plan = 100;
        }
        // For a plan of 60, 60 or more is green, 48.00 is yellow, below 48 is red, and anything
        // between is orange.
        if (revValue >= plan) {
            progress.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_green));
        } else if (revValue == plan * 0.8) {
            progress.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_yellow));
        } else if (revValue < plan * 0.8) {
            progress.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_red));
        } else {
            progress.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_orange));
        }

        TextView unit = view.findViewById(R.id.tv_unit);
        // The unit text always gets a trailing space.
        unit.setText(summary.getUnit() + " ");
    }

    /**
     * Same drawing as setupDayChart, applied to monthBarChart and fed by the vip shop program
     * spinner. An empty DashboardProgramItem draws the empty state.
     */
    private void setupMonthChart(DashboardProgramItem dashboardItem) {
        // Create the data
        ArrayList<BarEntry> list = new ArrayList<>();
        list.add(new BarEntry(0, dashboardItem.getAttainCount()));
        list.add(new BarEntry(1, dashboardItem.getNotAttainCount()));
        list.add(new BarEntry(2, dashboardItem.getNotReceivedCount()));

        // Y maximum is the largest count with a floor of 10, e.g. 12, 3 and 30 give 30.
        int maxY;
        if (dashboardItem.getAttainCount() > 10) {
            maxY = dashboardItem.getAttainCount();
        } else {
            maxY = 10;
        }
        if (dashboardItem.getNotAttainCount() > maxY) {
            maxY = dashboardItem.getNotAttainCount();
        }
        if (dashboardItem.getNotReceivedCount() > maxY) {
            maxY = dashboardItem.getNotReceivedCount();
        }

        BarDataSet dataSet = new BarDataSet(list, "");
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        colors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        dataSet.setColors(colors);
        dataSet.V0(false);
        BarData data = new BarData(dataSet);

        monthBarChart.M0(data);
        String[] legend = {StringUtils.getString(R.string.ATTAIN), StringUtils.getString(R.string.TEXT_NOT_ATTAIN), StringUtils.getString(R.string.Not_received_yet)};
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        if (width < 2400) {
            monthBarChart.U0(0, 0, 0, 25);
            legend = new String[]{StringUtils.getString(R.string.achieved_down_line), StringUtils.getString(R.string.not_achieved_down_line), StringUtils.getString(R.string.not_received_yet_down_line)};
        }
        // Copied into a final variable so the anonymous formatter can capture it after legend may
        // have been reassigned.
        final String[] LAST_LEGEND = legend;
        j_2 l = monthBarChart.q0();
        l.y0(j_2.a_2.BOTTOM);
        l.j0(1);
        l.o0(LAST_LEGEND.length);
        l.g0(false);
        monthBarChart.g0().g(false);

        c.c.a.a.d.a_2 bottomAxis = monthBarChart.z1();
        bottomAxis.g0(false);
        bottomAxis.d0(0f);
        bottomAxis.b0(maxY);
        bottomAxis.p0(6, true);

        c.c.a.a.d.k_2 leftAxis = monthBarChart.B1();
        leftAxis.g0(false);
        leftAxis.g(false);

        // Show the category label under each bar
        l.s0(new c.c.a.a.f.e_2() {
            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                // Truncates the x value to an index into the three labels; any other index gives
                // an empty label.
                int index = (int) value;
                if (index >= 0 && index < LAST_LEGEND.length)
                    return LAST_LEGEND[index];
                return "";
            }

            @Override
            public int b() {
                return 0;
            }
        });

        // Don't forget to refresh the drawing
        monthBarChart.invalidate();
        monthBarChart.W().g(false);
        monthBarChart.J2(new ChartAxisRenderer(monthBarChart.p0(), monthBarChart.q0(), monthBarChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        monthBarChart.y2(false);
        monthBarChart.v2(false);
        monthBarChart.j2(false);
        monthBarChart.n1(false);
    }

    /**
     * Requests the shop list for the logged-in user's own shop id. It goes through
     * ScreenNavigator, and the answer comes back as code 442 in handleResponseData.
     */
    private void loadShopList() {
        activity.showLoadingDialog();
        Bundle requestData = new Bundle();
        requestData.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(requestData, 442, ScreenNavigator.getInstance());
    }

    /**
     * Shows a month and year dialog with ranges 1..12 and 1900..2100, starting at the stored month
     * and year. OK stores the choice, writes it to the date field and loads the month data. Cancel
     * only closes the dialog.
     */
    private void showMonthYearPicker() {
        final Dialog d = new Dialog(getActivity());
        d.setContentView(R.layout.dialog_month_year_picker);
        d.setTitle(StringUtils.getString(R.string.Select_month_and_year));

        final NumberPicker monthPicker = (NumberPicker) d.findViewById(R.id.pickerMonth);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);

        final NumberPicker yearPicker = (NumberPicker) d.findViewById(R.id.pickerYear);
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(year);

        Button btnOk = (Button) d.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month = monthPicker.getValue();
                year = yearPicker.getValue();

                // The field shows the unpadded month, e.g. "7" + slash string + year.
                String monthYearText = monthPicker.getValue() + StringUtils.getString(R.string.slash_character) + yearPicker.getValue();
                String strMonth = monthPicker.getValue() + "";
                if (monthPicker.getValue() < 10) {
                    strMonth = "0" + strMonth;
                }
                // The literal "0" is used to pad here. loadMonthData rebuilds cycleId from month
                // and year right after, so the value it sends is the one that counts.
                cycleId = yearPicker.getValue() + strMonth + strMonth;
                dateEdit.setText(monthYearText);
                d.dismiss();
                loadMonthData();
            }
        });
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Resets to the current period for the active mode. Month mode returns to this month and year
     * and shows the month layout. Day mode uses DateUtils.getCurrentDate and shows the day layout.
     * Any picked month or date is replaced.
     */
    void refreshData() {
        if (filterType == 0) {
            Calendar c = Calendar.getInstance();
            month = c.get(Calendar.MONTH) + 1;
            year = c.get(Calendar.YEAR);
            dateEdit.setText(month + StringUtils.getString(R.string.slash_character) + year);
            monthLayout.setVisibility(View.VISIBLE);
            dayLayout.setVisibility(View.GONE);
            loadMonthData();
        } else {
            dateEdit.setText(DateUtils.getCurrentDate());
            monthLayout.setVisibility(View.GONE);
            dayLayout.setVisibility(View.VISIBLE);
            loadDayData();
        }
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // Request codes set in loadShopList, loadDayData and loadMonthData come back here. Any
        // other code is passed to BaseFragment.
        int actionId = event.getActionEvent().requestCode;
        switch (actionId) {
            case 442: {
                // A null shop list leaves the previous state untouched and does not set up the
                // spinner or filters.
                ShopListData shopList = (ShopListData) event.getModelData();
                if (shopList != null) {
                    this.shopListData = shopList;
                    // The shop spinner is set up before the filters; the two mode layouts and
                    // dateEdit that refreshData needs are created in setupFilters.
                    setupShopSpinner();
                    setupFilters(rootView);
                }
                break;
            }
            case 704:
                if (event.getModelData() != null) {
                    // The day summary replaces dashboardData, which the month view and the
                    // industry listener share, before binding the day layout.
                    dashboardData = (DashboardSummary) event.getModelData();
                    bindDayView(dayLayout);
                }
                break;
            case 705:
                if (event.getModelData() != null) {
                    // The month summary also triggers the program spinners and charts through
                    // bindMonthView.
                    dashboardData = (DashboardSummary) event.getModelData();
                    bindMonthView(monthLayout);
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
        // Runs for every code, including null data and codes handled by the base class, so each
        // loading dialog opened by a request is closed here.
        activity.closeLoadingDialog();
    }

    /**
     * Fills the plan days, sold days and target percent header from dashboardData, so it may only
     * run after a summary response.
     */
    void setupPlanHeader() {
        planDateText.setText(String.valueOf(dashboardData.getPlanDays()));
        soldDateText.setText(String.valueOf(dashboardData.getSoldDays()));
        StringUtils.setPercentText(progressText, dashboardData.getTargetPercent());
    }

    /**
     * Receives the month as DatePicker gives it, starting at 0, and stores it one-based. Day and
     * month are zero-padded, for example 5, 2 and YYYY become "05/03/YYYY " with a trailing space.
     */
    public void setSelectedDate(int selectedDay, int selectedMonth, int selectedYear) {
        day = selectedDay;
        // DatePicker months start at 0, so 0 is stored as January, 1.
        month = selectedMonth + 1;
        year = selectedYear;
        String dayStr = String.valueOf(day), monthStr = String.valueOf(this.month);

        if (day < 10) {
            dayStr = StringUtils.getString(R.string.zero) + dayStr;
        }

        if (this.month < 10) {
            monthStr = StringUtils.getString(R.string.zero) + monthStr;
        }

        dateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
        // The text is written in the dd/MM/yyyy form that loadDayData converts; cycleId is not
        // touched here.
        this.dateEdit.setText(dayStr + StringUtils.getString(R.string.slash_character) + monthStr + StringUtils.getString(R.string.slash_character) + selectedYear + " ");

    }

    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        // Broadcast 169 clears the shop list and selection and sets firstLoad again. The next shop
        // selection then runs refreshData instead of a plain reload.
        if (action == 169) {
            selectedShopPosition = -1;
            shopListData = null;
            firstLoad = true;
            loadShopList();
        } else {
            super.onBroadcastReceived(action, extras);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is passed to BaseFragment.onCreateView as the container, and what it
        // returns becomes rootView.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_dashboard_tbhv_view, container, false);
        rootView = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();

        // The access configuration for this screen is loaded before loadShopList. The setupView
        // and setupEditableView calls that follow the 442 response come after it.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DASHBOARD);

        // Starts the whole chain: shop list, then shop spinner and filters, then the first summary
        // on shop selection.
        loadShopList();

        activity.setTitleName(StringUtils.getString(R.string.dashboard));
        return rootView;
    }

    /**
     * The year parameter hides the year field here; setSelectedDate stores it after adding one to
     * the zero-based month.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.setSelectedDate(dayOfMonth, monthOfYear, year);
        // Loads the day summary for the date just written into dateEdit.
        loadDayData();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the filter spinner is told apart by identity; every other parent is treated as the
        // shop spinner.
        if (parent == filterSpinner) {
            filterType = position;
            // Before the first shop is chosen, the mode is only remembered; the first shop
            // selection then loads with it.
            if (!firstLoad) {
                refreshData();
            }
        } else {
            selectedShopPosition = shopSpinner.getSelectedItemPosition();
            // The position indexes totals directly, which works because setupShopSpinner keeps one
            // label per entry, e.g. position 2 sends the shopId of totals.get(2).
            shopId = String.valueOf(shopListData.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
            if (firstLoad) {
                firstLoad = false;
                // The first selection goes through refreshData, which also resets the date field
                // to the current month or day.
                refreshData();
            } else {
                // Later shop changes keep the chosen date and reload only the active mode.
                if (filterType == 0) {
                    loadMonthData();
                } else {
                    loadDayData();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only when dateEdit does not consume the event itself. Month mode opens the
        // month-year dialog; day mode opens the date picker starting from the current text with
        // this fragment as the callback.
        if (v == dateEdit && !dateEdit.onTouchEvent(event)) {
            if (filterType == 0) {
                showMonthYearPicker();
            } else {
                activity.showDatePickerDialog(dateEdit.getText().toString(), true, this);
            }
        }
        // Always reports the touch as handled, whatever view or mode it came from.
        return true;
    }

    /**
     * The row callbacks are empty, as is onNothingSelected below, so these events change nothing
     * on this screen.
     */
    @Override
    public void onRowAction(int action, View obj, Object data) {
    }

    @Override
    public void onRowClick(View row, Object data) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
