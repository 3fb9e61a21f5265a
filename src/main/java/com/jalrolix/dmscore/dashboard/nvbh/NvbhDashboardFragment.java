/*
 * Shows a sales dashboard in two modes, monthly and daily, chosen by the type spinner whose
 * position is stored in viewMode. Picking a mode, a date or a month, or receiving broadcast 169
 * while visible, sends a request: code 701 for a month, keyed by cycleId, or code 700 for a day,
 * keyed by the date field's text. handleResponseData stores the returned DashboardSummary in
 * dashboardData and binds it through bindMonthView or bindDayView. Those methods fill summary
 * rows, progress circles, order counts, spinners and recyclers, and bindMonthView ends with
 * initViews, which builds the ASO table and the two program bar charts. initFilters must run
 * before any response arrives, because the bind methods write to views it looks up, and they read
 * dashboardData, so none of them may run before the first response is stored.
 */
package com.jalrolix.dmscore.dashboard.nvbh;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.c.a.a.d.j_2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.jalrolix.dmscore.adapter.AsoTableAdapter;
import com.jalrolix.dmscore.adapter.CompletionAdapter;
import com.jalrolix.dmscore.adapter.SellOutAdapter;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.dashboard.CountRow;
import com.jalrolix.dmscore.model.dashboard.DashboardItem;
import com.jalrolix.dmscore.model.dashboard.DashboardProgramItem;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.dashboard.DashboardSummaryRow;
import com.jalrolix.dmscore.model.dashboard.SellOutRow;
import com.jalrolix.dmscore.listener.RowListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class NvbhDashboardFragment extends BaseFragment implements View.OnTouchListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, RowListener {

    /**
     * Spinner labels for the report type. The index of each entry is copied into viewMode by
     * onItemSelected, so month must stay at index 0 and day at index 1.
     */
    String[] typeOptions = {StringUtils.getString(R.string.month), StringUtils.getString(R.string.day)};

    /**
     * Month key sent with the month request, built as the year followed by the two-digit month
     * written twice. requestMonthDashboard rebuilds it from selectedYear and selectedMonth before
     * every send.
     */
    String cycleId;
    private int selectedDay;
    /**
     * Held 1-based (1 to 12), unlike Calendar.MONTH and DatePicker months, which are 0-based.
     * initFilters, onItemSelected, setSelectedDate and the month picker all add 1 or read 1-based
     * values before storing here.
     */
    private int selectedMonth;
    private int selectedYear;
    /**
     * Set once in initFilters and never refreshed afterwards. isPastPeriod compares it against
     * selectedMonth to decide whether the selected period has already ended.
     */
    private int currentMonth;
    /**
     * Replaced as a whole by each successful 700 or 701 response. It stays null until the first
     * response, so any bind method or chart listener that runs earlier would fail on its getters.
     */
    private DashboardSummary dashboardData;

    View rootView;


    private TextView planDateText;

    private LinearLayout saleOutLayout;
    private LinearLayout visitRateLayout;
    private LinearLayout asoMcpCoverageLayout;
    private LinearLayout monthlyTargetLayout;
    private LinearLayout avgSkuLayout;
    private LinearLayout skuTargetLayout;
    private LinearLayout gtbqTargetLayout;

    private LinearLayout orderVisitLayout;
    private LinearLayout gtbqOrderLayout;

    private LinearLayout asoMcpLayout;

    RecyclerView sellOutRecycler;
    RecyclerView completionRecycler;
    RecyclerView asoRecycler;


    /**
     * Holds the VIP shop program chart, filled by drawVipShopChart. keyShopChart holds the key
     * shop program chart, filled by drawKeyShopChart.
     */
    BarChart barChart;
    BarChart keyShopChart;

    Spinner typeFilterSpinner;
    VNMEditTextClearable dateEditText;

    TextView keyShopTotalText;
    TextView vipShopTotalText;

    /**
     * tong so, loai bao cao theo ngay hay theo thang: 0 - thang, 1 - ngay
     */
    int viewMode = 0;

    private TextView soldDateText;

    private LinearLayout monthLayout;
    private LinearLayout dayLayout;


    private TextView progressText;

    /**
     * Builds the month view's list and chart widgets from dashboardData: the sell-out, completion
     * and ASO recyclers, the ASO category filter, and the VIP and key shop program spinners with
     * their charts. Some views are looked up on the passed layout and others on rootView, so both
     * must contain those ids. It is called at the end of bindMonthView, after dashboardData has
     * been replaced.
     */
    private void initViews(View view) {
        sellOutRecycler = view.findViewById(R.id.recyclerSellOut);
        completionRecycler = view.findViewById(R.id.recyclerCompletion);
        asoRecycler = view.findViewById(R.id.recyclerASO);
        barChart = view.findViewById(R.id.barChart);
        keyShopChart = view.findViewById(R.id.barChartKey);
        vipShopTotalText = (TextView) rootView.findViewById(R.id.tv_vipshop_total_customer);
        keyShopTotalText = (TextView) rootView.findViewById(R.id.tv_keyshop_total_customer);
        // RecyclerView Sell Out
        sellOutRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // A new adapter is created on every call, so each month response swaps in fresh rows
        // rather than updating the old adapter.
        SellOutAdapter sellOutAdapter = new SellOutAdapter(buildSellOutItems());
        sellOutRecycler.setAdapter(sellOutAdapter);

        // RecyclerView D.S nganh hang
        completionRecycler.setLayoutManager(new LinearLayoutManager(activity));
        CompletionAdapter completionAdapter = new CompletionAdapter(buildCompletionItems());
        completionRecycler.setAdapter(completionAdapter);

        // RecyclerView ASO
        asoRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // The ASO adapter is kept in a local variable that the category spinner listener below
        // captures, so filtering acts on the adapter built for this response.
        AsoTableAdapter asoAdapter = new AsoTableAdapter(this.dashboardData.getAsoItems());
        asoRecycler.setAdapter(asoAdapter);

        // so luong aso tu n SKU
        TextView tvAsoNSKU = (TextView) rootView.findViewById(R.id.tv_aso_nsku);
        String skuText = String.valueOf(dashboardData.getAsoSkuCount());
        // A negative SKU count is shown as the letter n in the formatted title. For example, -1
        // gives "n" and 3 gives "3".
        skuText = dashboardData.getAsoSkuCount() < 0 ? "n" : skuText;
        tvAsoNSKU.setText(String.format(StringUtils.getString(R.string.number_of_ASO_available_from_nSKU), skuText));

        Spinner spinnerAsoNSKU = (Spinner) rootView.findViewById(R.id.sp_aso_nsku);
        List<String> listAsoNSKU = new ArrayList<>();
        listAsoNSKU.add(StringUtils.getString(R.string.TEXT_ASO_TYPE_SUB_CAT));
        for (int i = 0; i < dashboardData.getAsoItems().size(); i++) {
            listAsoNSKU.add(dashboardData.getAsoItems().get(i).getName());
        }
        // Array copy of the spinner entries. Index 0 is the "all categories" label and index i is
        // ASO item i-1, so a spinner position can be used directly as an index into it.
        final String[] asoNSkuOptions = listAsoNSKU.toArray(new String[0]);
        // The closed spinner shows black text. Each drop-down row is painted light blue if it is
        // the currently selected position and white otherwise.
        ArrayAdapter<String> asoAdapt = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, listAsoNSKU) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                // The selected position is read each time a row is drawn, so the highlight follows
                // the latest selection without the adapter being rebuilt.
                if (position == spinnerAsoNSKU.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    tv.setTextColor(Color.BLACK);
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
        asoAdapt.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        spinnerAsoNSKU.setAdapter(asoAdapt);
        spinnerAsoNSKU.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the "all" entry and removes any category filter. Any other
                // position filters by the item name taken from asoNSkuOptions, for example
                // position 2 filters by the name of the second ASO item.
                if (position == 0) {
                    asoAdapter.clearFilter();
                } else {
                    asoAdapter.filterByCategory(asoNSkuOptions[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // VIP shop
        drawVipShopChart(new DashboardProgramItem());
        // The VIP chart was first drawn just above with an empty DashboardProgramItem, so it has
        // data before a program is selected. The spinner below lists a "select program" prompt
        // followed by one entry per VIP program, in list order.
        Spinner spinnerVipShop = (Spinner) rootView.findViewById(R.id.sp_vipshop);
        List<String> listVipShop = new ArrayList<>();
        listVipShop.add(StringUtils.getString(R.string.Select_program));
        for (int i = 0; i < dashboardData.getVipShopPrograms().size(); i++) {
            listVipShop.add(dashboardData.getVipShopPrograms().get(i).getProgramName());
        }

        ArrayAdapter<String> vipShopAdapt = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, listVipShop) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if (position == spinnerVipShop.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    tv.setTextColor(Color.BLACK);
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
        vipShopAdapt.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        spinnerVipShop.setAdapter(vipShopAdapt);
        // When at least one program exists, the first real program is preselected instead of the
        // prompt, and its data is then shown through the listener below.
        if (listVipShop.size() > 1) {
            spinnerVipShop.setSelection(1);
        }
        spinnerVipShop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the prompt, which shows a total of zero and an empty chart. Any
                // other position p shows program p-1, because the prompt shifts every program down
                // by one place.
                if (position == 0) {
                    vipShopTotalText.setText(StringUtils.getString(R.string.zero));
                    drawVipShopChart(new DashboardProgramItem());
                } else {
                    vipShopTotalText.setText(dashboardData.getVipShopPrograms().get(position - 1).getTotalCustomer() + "");
                    drawVipShopChart(dashboardData.getVipShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // KeyShop
        drawKeyShopChart(new DashboardProgramItem());
        // The key shop spinner follows the same pattern as the VIP one: a prompt first, then one
        // entry per key shop program, with the program's total and chart shown on selection.
        Spinner spinnerKeyShop = (Spinner) rootView.findViewById(R.id.sp_keyshop);
        List<String> listKeyShop = new ArrayList<>();
        listKeyShop.add(StringUtils.getString(R.string.Select_program));
        for (int i = 0; i < dashboardData.getKeyShopPrograms().size(); i++) {
            listKeyShop.add(dashboardData.getKeyShopPrograms().get(i).getProgramName());
        }

        ArrayAdapter<String> keyShopAdapt = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, listKeyShop) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if (position == spinnerKeyShop.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    tv.setTextColor(Color.BLACK);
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
        keyShopAdapt.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        spinnerKeyShop.setAdapter(keyShopAdapt);
        // When at least one key shop program exists, its first entry is preselected so its chart
        // appears without user action.
        if (listKeyShop.size() > 1) {
            spinnerKeyShop.setSelection(1);
        }
        spinnerKeyShop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 resets the total to the zero string and draws an empty chart.
                // Position p reads key shop program p-1.
                if (position == 0) {
                    keyShopTotalText.setText(StringUtils.getString(R.string.zero));
                    drawKeyShopChart(new DashboardProgramItem());
                } else {
                    keyShopTotalText.setText(dashboardData.getKeyShopPrograms().get(position - 1).getTotalCustomer() + "");
                    drawKeyShopChart(dashboardData.getKeyShopPrograms().get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Draws three bars, at x positions 0, 1 and 2, for attained, not attained and not received
     * counts of one program on keyShopChart. An empty DashboardProgramItem is passed when no
     * program is chosen. The y range starts at 0 and its top is the largest of the three counts,
     * but never below 10.
     */
    private void drawKeyShopChart(DashboardProgramItem item) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        barEntries.add(new BarEntry(0, item.getAttainCount()));
        barEntries.add(new BarEntry(1, item.getNotAttainCount()));
        barEntries.add(new BarEntry(2, item.getNotReceivedCount()));
        // Worked example: counts 4, 15 and 7 give maxHeight 15. If all three counts are at or
        // below 10, the top stays at 10, so small or zero counts still get a readable scale.
        int maxHeight = 10;
        if (item.getAttainCount() > 10) {
            maxHeight = item.getAttainCount();
        }
        if (item.getNotAttainCount() > maxHeight) {
            maxHeight = item.getNotAttainCount();
        }
        if (item.getNotReceivedCount() > maxHeight) {
            maxHeight = item.getNotReceivedCount();
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        // One color per bar, and all three use the same BLUE_BAR value, so the bars differ only by
        // their labels.
        ArrayList<Integer> barColors = new ArrayList<>();
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barDataSet.q1(barColors);
        barDataSet.V0(false);

        BarData barData = new BarData(barDataSet);
        keyShopChart.setData(barData);

        // Labels for bar indices 0 to 2. On displays narrower than 2400 pixels they are swapped
        // for variants from the line-break string resources, and U0 is called with 25f before that
        // swap.
        String[] barLabels = new String[]{StringUtils.getString(R.string.ATTAIN), StringUtils.getString(R.string.TEXT_NOT_ATTAIN), StringUtils.getString(R.string.Not_received_yet)};
        // The physical width of the default display is read here and compared against the
        // threshold below.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // man hinh hep thi dung nhan xuong dong
        if (metrics.widthPixels < 2400) {
            keyShopChart.U0(0f, 0f, 0f, 25f);

            barLabels = new String[]{StringUtils.getString(R.string.achieved_down_line), StringUtils.getString(R.string.not_achieved_down_line), StringUtils.getString(R.string.not_received_yet_down_line)};
        }
        j_2 legend = keyShopChart.q0();
        legend.y0(j_2.a_2.BOTTOM);
        legend.j0(1f);
        legend.o0((barLabels.length));
        legend.g0(false);
        keyShopChart.g0().g(false);

        // The y axis minimum is pinned to 0 and its maximum to maxHeight, so bars from separate
        // program selections are scaled from zero.
        c.c.a.a.d.a_2 yAxis = keyShopChart.z1();
        yAxis.g0(false);
        yAxis.d0(0f);
        yAxis.b0(maxHeight);
        yAxis.p0(6, true);

        c.c.a.a.d.k_2 xAxis = keyShopChart.B1();
        xAxis.g0(false);
        xAxis.g(false);

        // Copied into a final variable so the anonymous formatter below can capture the label set
        // chosen for this screen width.
        final String[] labels = barLabels;
        legend.s0(new c.c.a.a.f.e_2() {
            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                // The float position is truncated to an index, so 1.0 gives labels[1]. Any
                // position outside 0 to 2 gets an empty string instead of throwing.
                int index = (int) value;
                return (index >= 0 && index < labels.length) ? labels[index] : "";
            }

            @Override
            public int b() {
                return 0;
            }
        });

        // The chart is redrawn after the data and labels are set. The renderer and flag changes
        // that follow are applied after this call.
        keyShopChart.invalidate();

        keyShopChart.W().g(false);
        keyShopChart.J2(new ChartAxisRenderer(keyShopChart.p0(), keyShopChart.q0(), keyShopChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        keyShopChart.y2(false);
        keyShopChart.v2(false);
        keyShopChart.j2(false);

        keyShopChart.n1(false);
    }

    /**
     * Same drawing steps as drawKeyShopChart, applied to barChart for the VIP shop program. The y
     * axis top is the largest of the three counts, with a floor of 10.
     */
    private void drawVipShopChart(DashboardProgramItem item) {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        barEntries.add(new BarEntry(0, item.getAttainCount()));
        barEntries.add(new BarEntry(1, item.getNotAttainCount()));
        barEntries.add(new BarEntry(2, item.getNotReceivedCount()));
        // Example: counts 0, 0 and 0 give maxHeight 10; counts 12, 3 and 30 give maxHeight 30.
        int maxHeight = 10;
        if (item.getAttainCount() > 10) {
            maxHeight = item.getAttainCount();
        }
        if (item.getNotAttainCount() > maxHeight) {
            maxHeight = item.getNotAttainCount();
        }
        if (item.getNotReceivedCount() > maxHeight) {
            maxHeight = item.getNotReceivedCount();
        }
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        ArrayList<Integer> barColors = new ArrayList<>();
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barColors.add(ColorUtils.getColor(R.color.BLUE_BAR));
        barDataSet.q1(barColors);
        barDataSet.V0(false);

        BarData barData = new BarData(barDataSet);
        barChart.setData(barData);

        String[] barLabels = new String[]{StringUtils.getString(R.string.ATTAIN), StringUtils.getString(R.string.TEXT_NOT_ATTAIN), StringUtils.getString(R.string.Not_received_yet)};
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // man hinh hep thi dung nhan xuong dong
        if (metrics.widthPixels < 2400) {
            barChart.U0(0f, 0f, 0f, 25f);
            barLabels = new String[]{StringUtils.getString(R.string.achieved_down_line), StringUtils.getString(R.string.not_achieved_down_line), StringUtils.getString(R.string.not_received_yet_down_line)};
        }
        j_2 legend = barChart.q0();
        legend.y0(j_2.a_2.BOTTOM);
        legend.j0(1f);
        legend.o0((barLabels.length));
        legend.g0(false);
        barChart.g0().g(false);

        c.c.a.a.d.a_2 yAxis = barChart.z1();
        yAxis.g0(false);
        yAxis.d0(0f);
        yAxis.b0(maxHeight);
        yAxis.p0(6, true);

        c.c.a.a.d.k_2 xAxis = barChart.B1();
        xAxis.g0(false);
        xAxis.g(false);

        // Captures the final label set so index 0 maps to attained, 1 to not attained and 2 to not
        // received.
        final String[] labels = barLabels;
        legend.s0(new c.c.a.a.f.e_2() {
            @Override
            public String a(float value, c.c.a.a.d.a_2 axis) {
                int index = (int) value;
                return (index >= 0 && index < labels.length) ? labels[index] : "";
            }

            @Override
            public int b() {
                return 0;
            }
        });

        barChart.invalidate();

        barChart.W().g(false);
        barChart.J2(new ChartAxisRenderer(barChart.p0(), barChart.q0(), barChart.e(c.c.a.a.d.k_2.a_2.LEFT)));

        barChart.y2(false);
        barChart.v2(false);
        barChart.j2(false);

        barChart.n1(false);
    }

    /**
     * Fills the average order value block with a product-industry spinner. Its first entry shows
     * the overall average order value against its target, with the plan line and progress circle
     * visible. Any other entry shows only that industry's average order value, with plan and
     * progress hidden.
     */
    private void bindIndustrySpinner(LinearLayout layout) {
        ((TextView) layout.findViewById(R.id.tv_title)).setText(StringUtils.getString(R.string.GTBQ_Order));
        Spinner spinner = (Spinner) layout.findViewById(R.id.sp_nganh_hang);
        List<String> list = new ArrayList<>();
        list.add(StringUtils.getString(R.string.TEXT_CHOOSE_PRODUCT_INDUSTRY));
        // Entries after the prompt are industry names in list order, so spinner position p maps to
        // industry item p-1.
        for (int i = 0; i < dashboardData.getIndustryItems().size(); i++) {
            list.add(dashboardData.getIndustryItems().get(i).getIndustryName());
        }

        ArrayAdapter<String> adapt = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, list) {


            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                // Highlights the drop-down row that matches the current selection and paints the
                // others white.
                if (position == spinner.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    tv.setTextColor(Color.BLACK);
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
        adapt.setDropDownViewResource(R.layout.layout_spinner_dashboard_item);
        spinner.setAdapter(adapt);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 restores the overall figures with isBySummarize true, so the plan and
                // progress views come back.
                if (position == 0) {
                    bindProgressRow(layout, dashboardData.getAvgOrderValue(), dashboardData.getAvgOrderTarget(), true);
                } else {
                    // An industry's average is its actual value divided by its order count, or 0
                    // when the count is 0, which avoids dividing by zero. For example, actual
                    // 1,000,000 over 4 orders gives 250,000. The target is passed as 0 and
                    // isBySummarize as false.
                    bindProgressRow(layout,
                            dashboardData.getIndustryItems().get(position - 1).getOrderCount() == 0 ? 0 : dashboardData.getIndustryItems().get(position - 1).getActual() / dashboardData.getIndustryItems().get(position - 1).getOrderCount(),
                            0, false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Binds the overall figures right away, so the block has values even before any selection
        // callback runs.
        bindProgressRow(layout, dashboardData.getAvgOrderValue(), dashboardData.getAvgOrderTarget(), true);

    }

    /**
     * Shows the count of ASO MCP points over planned visits and picks one of four colored progress
     * circles by comparing the rounded percent with the target percent. Three circles are hidden
     * and the chosen one shows the unrounded percent, truncated to an int.
     */
    private void bindAsoMcp(LinearLayout layout) {
        ((TextView)layout.findViewById(R.id.tv_title)).setText(StringUtils.getString(R.string.ASO_MCP));
        int total = dashboardData.getPlannedVisitCount();
        int bought = dashboardData.getAsoMcpCount();
        ((TextView) layout.findViewById(R.id.tv_percent))
                .setText(bought + StringUtils.getString(R.string.slash_character) + total);
        // StringUtils.calculatePercent gets the same argument order used elsewhere in this class,
        // with the base first (planned visits) and the achieved value second (ASO MCP count).
        double percent = StringUtils.calculatePercent(total, bought);

        double targetPercent = dashboardData.getTargetPercent();
        // The unrounded value is kept for the progress bar, while the rounded copy below drives
        // the color choice.
        final double valueDouble = percent;
        // new BigDecimal(double) uses the exact binary value, so a percent stored as 1.005 rounds
        // to 1.00 here. BigDecimal.valueOf, used in bindSummaryRow, would give 1.01.
        percent = Double.parseDouble(String.valueOf(new BigDecimal(percent).setScale(2, RoundingMode.HALF_UP)));
        // When the selected period has already ended, the target becomes 100 percent instead of
        // the pace-based target percent from the response.
        if (isPastPeriod()) targetPercent = 100;
        // With a target of 50: 55 is green, exactly 40.0 is yellow, 30 is red, and 45 falls to the
        // final branch and is orange. A NaN percent fails every comparison and also ends up
        // orange.
        if (percent >= targetPercent) {
            layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_green);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) valueDouble);
        } else if (percent == targetPercent * 0.8) {
            layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_yellow);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) valueDouble);
        } else if (percent < targetPercent * 0.8) {
            layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
            ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_red);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) valueDouble);
        } else {
            layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
            layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
            ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_orange);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) valueDouble);
        }


    }

    /**
     * Fills the orders and visits block with in-route orders over visited count, out-of-route
     * orders over out-of-route visits, and the web order count.
     */
    private void bindOrderVisits(LinearLayout layout) {
        ((TextView) layout.findViewById(R.id.tv_title)).setText(StringUtils.getString(R.string.Number_of_orders_visits));

        TextView tvTg = layout.findViewById(R.id.tv_in_route);

        String s = String.valueOf(dashboardData.getInRouteOrderCount());
        // When either number has 5 or more digits, a line break is placed after the slash to keep
        // the text narrow. For example, 120 and 340 give "120/340", while 12000 and 340 give
        // "12000/" above "340".
        tvTg.setText(String.valueOf(dashboardData.getInRouteOrderCount()).length() < 5 && String.valueOf(dashboardData.getVisitedCount()).length() < 5 ?
                s + StringUtils.getString(R.string.slash_character) + dashboardData.getVisitedCount()
                :
                        s + StringUtils.getString(R.string.slash_character) + "\n" + dashboardData.getVisitedCount());

        TextView tvNgh =layout.findViewById(R.id.tv_out_route);

        String s2 = String.valueOf(dashboardData.getOutRouteOrderCount());
        tvNgh.setText(String.valueOf(dashboardData.getOutRouteOrderCount()).length() < 5 && String.valueOf(dashboardData.getOutRouteVisitCount()).length() < 5 ?
                s2 + StringUtils.getString(R.string.slash_character) + dashboardData.getOutRouteVisitCount()
                :
                s2 + StringUtils.getString(R.string.slash_character) + "\n" + dashboardData.getOutRouteVisitCount()
        );

        TextView tvWeb = layout.findViewById(R.id.tv_web);
        // The web order count is shown alone, with no denominator.
        tvWeb.setText(String.valueOf(dashboardData.getWebOrderCount()));
    }

    /**
     * Binds the monthly layout. It fills the plan info, seven summary rows, the orders and visits
     * block, the industry average block and the ASO MCP circle, then calls initViews for the
     * recyclers and charts. The layout views are stored in fields for later use.
     */
    private void bindMonthView(LinearLayout layout) {
        // bindPlanInfo writes to the plan, sold and progress text views looked up in initFilters,
        // so initFilters must have run first.
        bindPlanInfo();
        // A single DashboardSummaryRow is reused for every row. This works because bindSummaryRow
        // reads it right away and each block sets all six fields before the call. A block that
        // skipped a setter would show the previous row's value.
        DashboardSummaryRow summary = new DashboardSummaryRow();


        saleOutLayout = layout.findViewById(R.id.ll_doanh_so_sale_out);
        summary.setTitle(StringUtils.getString(R.string.SALES_OUT));
        summary.setValue(dashboardData.getSaleOutValue());
        summary.setTarget(dashboardData.getSaleOutTarget());
        // Remaining and percent both come from target and value through StringUtils helpers, with
        // the target passed first in each call.
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.VND));
        // The first string picks how the value, target and remaining are formatted. The second
        // picks whether the circle text shows a percent or a value/target pair.
        bindSummaryRow(saleOutLayout, summary, "MONEY", "PERCENT");

        visitRateLayout = layout.findViewById(R.id.ll_ty_le_ghe_tham);
        summary.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        summary.setValue(dashboardData.getVisitedCount());
        summary.setTarget(dashboardData.getPlannedVisitCount());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        // The visit rate shows its main value as a percent and the circle text as visited/planned,
        // for example 18/20.
        bindSummaryRow(visitRateLayout, summary, "PERCENT", "NUMBER");

        asoMcpCoverageLayout = layout.findViewById(R.id.ll_ty_le_bao_phu_aso_mcp);
        summary.setTitle(StringUtils.getString(R.string.ASO_MCP_Coverage_Ratio));
        summary.setValue(dashboardData.getAsoCoverageValue());
        summary.setTarget(dashboardData.getAsoCoverageTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.Number_of_points_of_sale_with_orders));
        bindSummaryRow(asoMcpCoverageLayout, summary, "PERCENT", "NUMBER");

        monthlyTargetLayout = layout.findViewById(R.id.ll_chi_tieu_sl_dhps_thang);
        summary.setTitle(StringUtils.getString(R.string.Monthly_sales_target));
        summary.setValue(dashboardData.getOrderCountValue());
        summary.setTarget(dashboardData.getOrderCountTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.TEXT_ORDER));
        bindSummaryRow(monthlyTargetLayout, summary, "NUMBER", "PERCENT");

        avgSkuLayout = layout.findViewById(R.id.ll_chi_tieu_binh_quan_sku_don_hang);
        summary.setTitle(StringUtils.getString(R.string.Average_SKU_Spend_Order));
        summary.setValue(dashboardData.getAvgSkuValue());
        summary.setTarget(dashboardData.getAvgSkuTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.SKU));
        bindSummaryRow(avgSkuLayout, summary, "NUMBER", "PERCENT");

        skuTargetLayout = layout.findViewById(R.id.ll_chi_tieu_sl_dh_co_n_sku);
        // A negative order SKU count becomes the letter n inside the title format, as with the ASO
        // SKU text in initViews.
        String skuText = String.valueOf(dashboardData.getOrderSkuCount());
        skuText = dashboardData.getOrderSkuCount() < 0 ? "n" : skuText;
        summary.setTitle(String.format(StringUtils.getString(R.string.Target_SLDH_Has_nSKU), skuText));
        summary.setValue(dashboardData.getSkuOrderValue());
        summary.setTarget(dashboardData.getSkuOrderTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.TEXT_ORDER));
        bindSummaryRow(skuTargetLayout, summary, "NUMBER", "PERCENT");

        gtbqTargetLayout = layout.findViewById(R.id.ll_chi_tieu_gtbq_don_hang);
        summary.setTitle(StringUtils.getString(R.string.Average_GTBQ_Order));
        summary.setValue(dashboardData.getAvgOrderValue());
        summary.setTarget(dashboardData.getAvgOrderTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.VND));
        bindSummaryRow(gtbqTargetLayout, summary, "MONEY", "PERCENT");

        orderVisitLayout = layout.findViewById(R.id.ll_so_don_hang_ghe_tham);
        // The orders and visits block reads in-route, out-of-route and web counts straight from
        // dashboardData, with no target or color.
        bindOrderVisits(orderVisitLayout);

        gtbqOrderLayout = layout.findViewById(R.id.ll_gtbq_don_hang);
        bindIndustrySpinner(gtbqOrderLayout);

        asoMcpLayout = layout.findViewById(R.id.ll_aso_mcp);
        bindAsoMcp(asoMcpLayout);

        // initViews runs last and also looks up views on rootView, so the month layout must
        // already hold the new dashboardData before it runs.
        initViews(layout);
    }

    /**
     * Shows value a against target b as money and as a percent, squares the progress container,
     * and shows or hides the plan and progress views. When isBySummarize is true, it picks the
     * green, yellow, red or orange circle with the same threshold rule as bindAsoMcp and colors
     * the percent text to match. Values are rounded to the nearest int for the bar.
     */
    private void bindProgressRow(LinearLayout layout, double a, double b, boolean isBySummarize) {
        ((TextView) layout.findViewById(R.id.tv_value)).setText(StringUtils.formatMoney(a));
        ((TextView) layout.findViewById(R.id.tv_target)).setText(StringUtils.formatMoney(b));
        // The target b is passed first. For an industry row b is 0, and the percent text shows
        // whatever calculatePercent returns for a zero base.
        double percent = StringUtils.calculatePercent(b, a);


        TextView tvPercent = ((TextView) layout.findViewById(R.id.tv_percent));
        tvPercent.setText(StringUtils.formatNumber(percent) +
                StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        // The target percent from the response applies while the period is current. An ended
        // period replaces it with 100 below.
        double targetPercent = dashboardData.getTargetPercent();
        final double valueDouble = percent;
        percent = Double.parseDouble(String.valueOf(new BigDecimal(percent).setScale(2, RoundingMode.HALF_UP)));
        if (isPastPeriod()) targetPercent = 100;
        // Sets the larger side of the progress container to the smaller side so the circle sits in
        // a square. For example, 300 by 120 sets the width to 120, and 80 by 200 sets the height
        // to 80. The size is only changed on API 17 and above.
        int w = layout.findViewById(R.id.cl_progress_bar).getWidth();
        int h = layout.findViewById(R.id.cl_progress_bar).getHeight();
        if (w > h) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.findViewById(R.id.cl_progress_bar).getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.width = h;
            }
            layout.findViewById(R.id.cl_progress_bar).setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.findViewById(R.id.cl_progress_bar).getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.height = w;
            }
            layout.findViewById(R.id.cl_progress_bar).setLayoutParams(params);
        }

        // neu khong phai so lieu tong hop thi an progress bar
        if (!isBySummarize) {
            // Industry rows have target 0, so the plan line and progress circle are hidden rather
            // than showing a meaningless ratio.
            layout.findViewById(R.id.ll_plan).setVisibility(View.GONE);
            layout.findViewById(R.id.cl_progress_bar).setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.ll_plan).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.cl_progress_bar).setVisibility(View.VISIBLE);

            // The color is chosen from the percent rounded to two decimals. Green means at or
            // above target, yellow means exactly 0.8 of target, red means below 0.8 of target, and
            // orange covers everything else, including values between 0.8 and 1.0 of target and
            // NaN.
            if (percent >= targetPercent) {
                layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_green);
                progressBar.setVisibility(View.VISIBLE);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.GREEN_DASHBOARD));
                // The bar uses the unrounded percent rounded to the nearest int, so 79.6 shows as
                // 80.
                progressBar.setProgress((int) Math.round(valueDouble));
            } else if (percent == targetPercent * 0.8) {
                layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_yellow);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.COLOR_CHART_YELLOW));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) Math.round(valueDouble));
            } else if (percent < targetPercent * 0.8) {
                layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_orange).setVisibility(View.GONE);
                ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_red);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.RED_DASHBOARD));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) Math.round(valueDouble));
            } else {
                layout.findViewById(R.id.pb_slider_circle_yellow).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_green).setVisibility(View.GONE);
                layout.findViewById(R.id.pb_slider_circle_red).setVisibility(View.GONE);
                ProgressBar progressBar = layout.findViewById(R.id.pb_slider_circle_orange);
                tvPercent.setTextColor(ColorUtils.getColor(R.color.ORANGE_DASHBOARD));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) Math.round(valueDouble));
            }
        }
    }

    /**
     * Renders one summary row: title, formatted value, colored target and remaining text, the
     * circle text, a progress bar and its color drawable, and the unit. The type string accepts
     * PERCENT, MONEY or NUMBER; any other value leaves the value text unchanged and the target and
     * remaining texts empty.
     */
    private void bindSummaryRow(LinearLayout layout, DashboardSummaryRow summary, String type, String progressBarType) {
        ((TextView) layout.findViewById(R.id.tv_title)).setText(summary.getTitle());
        TextView tvValue = ((TextView) layout.findViewById(R.id.tv_value));
        TextView tvTarget = (TextView) layout.findViewById(R.id.tv_target);
        TextView tvRemaining = (TextView) layout.findViewById(R.id.tv_remaining);

        String targetString = "";
        String remainingString = "";
        // PERCENT shows the percent as the main value but still formats the target and remaining
        // as plain numbers.
        if (Objects.equals(type, "PERCENT")) {
            tvValue.setText(StringUtils.formatNumber(summary.getPercent()) +
                    StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
            targetString = StringUtils.getString(R.string.target_colon) + " " + StringUtils.formatNumber(summary.getTarget());
            remainingString = StringUtils.getString(R.string.remaining_colon) + " " + StringUtils.formatNumber(summary.getRemaining());
        } else if (Objects.equals(type, "MONEY")) {
            tvValue.setText(StringUtils.formatMoney(summary.getValue()));
            targetString = StringUtils.getString(R.string.target_colon) + " " + StringUtils.formatMoney(summary.getTarget());
            remainingString = StringUtils.getString(R.string.remaining_colon) + " " + StringUtils.formatMoney(summary.getRemaining());
        } else if (Objects.equals(type, "NUMBER")) {
            tvValue.setText(StringUtils.formatNumber(summary.getValue()));
            targetString = StringUtils.getString(R.string.target_colon) + " " + StringUtils.formatNumber(summary.getTarget());
            remainingString = StringUtils.getString(R.string.remaining_colon) + " " + StringUtils.formatNumber(summary.getRemaining());
        }

        // Each span starts right after the label prefix. If the remaining label is 10 characters
        // long, characters 10 to the end, meaning the space and the number, are colored while the
        // label keeps its default color.
        int remainingIndex = StringUtils.getString(R.string.remaining_colon).length();
        int targetIndex = StringUtils.getString(R.string.target_colon).length();
        SpannableString spannable;
        spannable = new SpannableString(remainingString);
        int color = ColorUtils.getColor(R.color.RED_DASHBOARD);
        // Remaining is red unless it is exactly 0, which turns it green.
        if (summary.getRemaining() == 0) {
            color = ColorUtils.getColor(R.color.GREEN_DASHBOARD);
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from extending to text inserted at either edge
        // of the span.
        spannable.setSpan(
                new ForegroundColorSpan(color),
                remainingIndex, remainingString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemaining.setText(spannable);


        spannable = new SpannableString(targetString);
        spannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                targetIndex, targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTarget.setText(spannable);

        // tvValue is reused to point at the circle text. Any progressBarType other than PERCENT or
        // NUMBER leaves that text as it was.
        tvValue = ((TextView) layout.findViewById(R.id.tv_percent));
        if (Objects.equals(progressBarType, "PERCENT")) {
            tvValue.setText(StringUtils.formatNumber(summary.getPercent()) +
                    StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        } else if (Objects.equals(progressBarType, "NUMBER")) {
            tvValue.setText(StringUtils.formatNumber(summary.getValue()) +
                    StringUtils.getString(R.string.slash_character) +
                    StringUtils.formatNumber(summary.getTarget()));
        }
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.pb_slider);
        // The bar is set from the percent rounded to the nearest int, for example 66.5 gives 67.
        progressBar.setProgress((int) Math.round(summary.getPercent()));

        double targetPercent = dashboardData.getTargetPercent();
        double valueDouble = summary.getPercent();
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 1.005 rounds up
        // to 1.01 here.
        valueDouble = Double.parseDouble(String.valueOf(BigDecimal.valueOf(valueDouble).setScale(2, RoundingMode.HALF_UP)));
        // Same rule as the circles: a past period compares against 100, a current one against the
        // response's target percent.
        if (isPastPeriod()) targetPercent = 100;
        // Picks the slider drawable with the same four-way rule as the circles: at or above target
        // green, exactly 0.8 of target yellow, below 0.8 red, otherwise orange.
        if (valueDouble >= targetPercent) {
            progressBar.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_green));
        } else if (valueDouble == targetPercent * 0.8) {
            progressBar.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_yellow));
        } else if (valueDouble < targetPercent * 0.8) {
            progressBar.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_red));
        } else {
            progressBar.setProgressDrawable(ColorUtils.getDrawable(getActivity(), R.drawable.slider_orange));
        }

        ((TextView) layout.findViewById(R.id.tv_unit)).setText(summary.getUnit() + " ");
    }

    /**
     * Shows plan days, sold days and the target percent. The target percent shown here is the same
     * value the color rules compare against while the period is current.
     */
    void bindPlanInfo() {
        planDateText.setText(String.valueOf(dashboardData.getPlanDays()));
        soldDateText.setText(String.valueOf(dashboardData.getSoldDays()));
        StringUtils.setPercentText(progressText, dashboardData.getTargetPercent());

    }

    /**
     * True when the selected year is before the current year, or when it is the current year and
     * currentMonth is after selectedMonth.
     */
    private boolean isPastPeriod() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example: with currentMonth 5, selecting month 3 of the current year is past, month 5 is
        // not, and any month of an earlier year is past. Since currentMonth is only set in
        // initFilters, the result depends on the month in which the screen was created.
        return selectedYear < currentYear || (selectedYear == currentYear && currentMonth > selectedMonth);
    }

    /**
     * Binds the daily layout with a smaller set of blocks: plan info, sales-out and visit-rate
     * rows, orders and visits, the industry average spinner, and the completion list. Charts and
     * the ASO table are not rebuilt here.
     */
    private void bindDayView(LinearLayout layout) {
        bindPlanInfo();
        DashboardSummaryRow summary = new DashboardSummaryRow();
        saleOutLayout = (LinearLayout) layout.findViewById(R.id.ll_doanh_so_sale_out);
        summary.setTitle(StringUtils.getString(R.string.SALES_OUT));
        summary.setValue(dashboardData.getSaleOutValue());
        summary.setTarget(dashboardData.getSaleOutTarget());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.VND));
        bindSummaryRow(saleOutLayout, summary, "MONEY", "PERCENT");

        visitRateLayout = (LinearLayout) layout.findViewById(R.id.ll_ty_le_ghe_tham);
        summary.setTitle(StringUtils.getString(R.string.VISIT_RATE));
        summary.setValue(dashboardData.getVisitedCount());
        summary.setTarget(dashboardData.getPlannedVisitCount());
        summary.setRemaining(StringUtils.calculateRemaining(summary.getTarget(), summary.getValue()));
        summary.setPercent(StringUtils.calculatePercent(summary.getTarget(), summary.getValue()));
        summary.setUnit(StringUtils.getString(R.string.Number_of_visitors));
        bindSummaryRow(visitRateLayout, summary, "PERCENT", "NUMBER");

        orderVisitLayout = layout.findViewById(R.id.ll_so_don_hang_ghe_tham);
        bindOrderVisits(orderVisitLayout);

        gtbqOrderLayout = layout.findViewById(R.id.ll_gtbq_don_hang);
        bindIndustrySpinner(gtbqOrderLayout);


        // completionRecycler is looked up again in the day layout, replacing the month-layout
        // reference that initViews may have stored.
        completionRecycler = layout.findViewById(R.id.recyclerCompletion);
        completionRecycler.setLayoutManager(new LinearLayoutManager(activity));
        CompletionAdapter completionAdapter = new CompletionAdapter(buildCompletionItems());
        completionRecycler.setAdapter(completionAdapter);
    }

    /**
     * Creates the fragment and attaches the given arguments bundle before it is shown.
     */
    public static NvbhDashboardFragment newInstance(Bundle args) {
        NvbhDashboardFragment fragment = new NvbhDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRowClick(View view, Object item) {

    }

    @Override
    public void onRowAction(int actionCode, View view, Object item) {

    }

    /**
     * Builds one row per completion item with its plan, achieved percent and remaining gap. In day
     * mode (viewMode 1) the plan is divided by planDays. Example: plan 30, and calculatePercent
     * yields 25, gives a residual of 5; if it yields 40, the residual is clamped to 0.
     */
    private List<SellOutRow> buildCompletionItems() {
        List<SellOutRow> list = new ArrayList<>();
        // Sorts the list held by dashboardData in place, so the stored order changes too. The sort
        // is descending by plan, or by plan per day in day mode.
        sortItems(this.dashboardData.getCompletionItems());
        for (int i = 0; i < dashboardData.getCompletionItems().size(); i++) {
            DashboardItem item = dashboardData.getCompletionItems().get(i);
            // viewMode 0 keeps the monthly plan. viewMode 1 spreads it over planDays, for example
            // 300 over 25 days gives 12.
            double plan = viewMode == 0 ? item.getPlan() : (item.getPlan() / this.dashboardData.getPlanDays());
            double achievedPercent = StringUtils.calculatePercent(item.getTarget(), item.getActual());
            double number = plan - achievedPercent;
            // A negative gap means the plan is exceeded, so it is shown as 0.
            double residual = number < 0 ? 0 : number;

            list.add(new SellOutRow(item.getName(), plan, achievedPercent, residual));
        }

        return list;
    }

    /**
     * Builds sell-out rows. Target and actual are truncated to int for display, for example 12.7
     * becomes 12, while the percent is computed from the original doubles.
     */
    private List<CountRow> buildSellOutItems() {
        List<CountRow> list = new ArrayList<>();
        for (int i = 0; i < dashboardData.getSellOutItems().size(); i++) {
            DashboardItem item = dashboardData.getSellOutItems().get(i);
            // The cast truncates toward zero and does not round.
            int target = (int) item.getTarget();
            int actual = (int) item.getActual();
            double percent = StringUtils.calculatePercent(item.getTarget(), item.getActual());
            list.add(new CountRow(item.getTitle(), target, actual, percent));
        }
        return list;
    }

    /**
     * Sets the initial period to the current month and year, wires the type spinner to this
     * fragment, and prepares the date field as a touch-only picker trigger. It also looks up the
     * plan text views and the month and day containers that the bind methods and onItemSelected
     * use.
     */
    private void initFilters(View rootView) {
        // Lấy ngày hiện tại
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added to store months as 1 to 12.
        this.currentMonth = calendar.get(Calendar.MONTH) + 1;
        this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
        this.selectedYear = calendar.get(Calendar.YEAR);


        typeFilterSpinner = rootView.findViewById(R.id.sp_type_filter);
        typeFilterSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_dashboard_view, typeOptions) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                if (position == typeFilterSpinner.getSelectedItemPosition()) {
                    tv.setBackgroundColor(ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT));
                    tv.setTextColor(Color.BLACK);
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
        typeFilterSpinner.setAdapter(adapter);
        // The date field comes from ViewAccessController, which receives the screen view, field id
        // and an action code for this screen.
        dateEditText =  (VNMEditTextClearable) ViewAccessController.getInstance()
                .setupEditableView(rootView,
                        R.id.edTN,
                        AccessCodes.ActionCode.NVBH_DSDONHANG_TIMKIEM_TUNGAY,
                        0);
        dateEditText.setTouchEnabled(false);
        // Month mode text has no zero padding, for example 3 followed by the slash string and the
        // year.
        dateEditText.setText(selectedMonth + StringUtils.getString(R.string.slash_character) + selectedYear);
        dateEditText.setClearEnabled(false);
        dateEditText.setOnFocusChangeListener(null);
        ViewAccessController.getInstance().bindTouchListener(
                dateEditText, this
        );
        // For admin-level users the soft keyboard is suppressed and clicks are routed to this
        // fragment as well.
        if (GlobalInfo.getInstance().isAdminLevel()) {
            dateEditText.setInputType(InputType.TYPE_NULL); // disable soft input
            dateEditText.setOnClickListener(this);
        }
        // The fields below must be set before any response arrives, because bindPlanInfo and
        // onItemSelected write to them.
        planDateText = rootView.findViewById(R.id.tvPlanDate);
        soldDateText = rootView.findViewById(R.id.tvSoldDate);
        progressText = rootView.findViewById(R.id.tvProgress);
        monthLayout = rootView.findViewById(R.id.ll_dashboard_month);
        dayLayout = rootView.findViewById(R.id.ll_dashboard_day);
    }

    /**
     * Routes responses by request code: 700 binds the day layout and 701 binds the month layout. A
     * null model leaves the previous dashboardData and views untouched. The progress dialog is
     * closed in every case, including codes handled by the base class.
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        int action = event.getActionEvent().requestCode;
        switch (action) {
            case 700:
                // The model is cast to DashboardSummary, the type the bind methods expect.
                if (event.getModelData() != null) {
                    this.dashboardData = (DashboardSummary) event.getModelData();
                    bindDayView(dayLayout);
                }

                break;
            case 701:
                if (event.getModelData() != null) {
                    this.dashboardData = (DashboardSummary) event.getModelData();
                    bindMonthView(monthLayout);
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
        // Runs after the switch so that an empty response still closes the dialog opened by the
        // request methods.
        this.activity.closeProgressDialog();
    }

    /**
     * Sorts in place in descending order. The comparator reads viewMode and dashboardData when the
     * sort runs, not when it is created.
     */
    void sortItems(List<DashboardItem> items) {
        Collections.sort(items, new Comparator<DashboardItem>() {
            @Override
            public int compare(DashboardItem a, DashboardItem b) {
                // Arguments are swapped (b before a) to get descending order. Month mode compares
                // raw plans; day mode compares plan divided by planDays.
                if (viewMode == 0) {
                    return Double.compare(b.getPlan(), a.getPlan());
                } else {
                    return Double.compare((b.getPlan() / dashboardData.getPlanDays()), (a.getPlan() / dashboardData.getPlanDays()));
                }

            }
        });
    }

    /**
     * Shows the progress dialog and sends request 700 with the field's date converted from
     * dd/MM/yyyy to yyyy-MM-dd. The result arrives in handleResponseData, which closes the dialog.
     */
    private void requestDayDashboard() {
        activity.showProgressDialog();
        Bundle b = new Bundle();
        // The field text must be in dd/MM/yyyy form, as set by setSelectedDate or by
        // onItemSelected through DateUtils.getCurrentDate.
        b.putString("INTENT_DATE", DateUtils.convertDateFormat(dateEditText.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
        sendRequest(b, 700, ActionNavigator.getInstance());
    }

    /**
     * Shows the progress dialog and sends request 701 with cycleId rebuilt from selectedYear and
     * selectedMonth. The response is bound by bindMonthView.
     */
    private void requestMonthDashboard() {
        activity.showProgressDialog();
        Bundle b = new Bundle();
        // Months below 10 get the zero string in front, written twice. For example, month 11 of
        // year Y gives Y followed by 1111.
        if (this.selectedMonth < 10) {
            cycleId = this.selectedYear + StringUtils.getString(R.string.zero) + this.selectedMonth + StringUtils.getString(R.string.zero) + this.selectedMonth;
        } else {
            cycleId = (this.selectedYear + "") + this.selectedMonth + this.selectedMonth;
        }

        b.putString("cycleId", cycleId);
        sendRequest(b, 701, ActionNavigator.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the dashboard layout and passes it to the base class as the container, so rootView
     * is the base class's result. The access config is loaded before initFilters, so the date
     * field is set up and given its touch listener after the config for this screen is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup mainContent = (ViewGroup) inflater.inflate(R.layout.layout_dashboard_nvbh_view, container, false);
        // rootView has to be set here because initViews and initFilters look up views through it.
        rootView = super.onCreateView(inflater, mainContent, savedInstanceState);
        hideHeader();
        // Must run before initFilters, which calls setupEditableView and bindTouchListener for
        // this screen.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DASHBOARD);
        initFilters(rootView);
        activity.setTitleName(StringUtils.getString(R.string.dashboard));
        return rootView;
    }

    /**
     * DatePicker gives a 0-based month. setSelectedDate stores and shows it as 1-based, and then
     * the day dashboard is requested for the new date.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        setSelectedDate(dayOfMonth, month, year);
        requestDayDashboard();
    }

    /**
     * Stores the chosen day, 1-based month and year, and writes dd/MM/yyyy into the field using
     * the zero and slash strings for padding and separators. Example: day 5 and month 2 from the
     * picker become 05/03 followed by the year and a trailing space.
     */
    public void setSelectedDate(int day, int month, int year) {

        String strDay = String.valueOf(day);
        String strMonth = String.valueOf(month + 1);

        this.selectedDay = day;
        this.selectedMonth = month + 1;
        this.selectedYear = year;
        // Single-digit days and months get the zero string in front, so the text matches the
        // dd/MM/yyyy pattern that requestDayDashboard converts.
        if (selectedDay < 10) {
            strDay = StringUtils.getString(R.string.zero) + strDay;
        }
        if (month + 1 < 10) {
            strMonth = StringUtils.getString(R.string.zero) + strMonth;
        }
        dateEditText.setTextColor(ColorUtils.getColor(R.color.BLACK));
        dateEditText.setText(strDay + StringUtils.getString(R.string.slash_character) + strMonth + StringUtils.getString(R.string.slash_character) + year + " ");
    }

    /**
     * Broadcast 169 reloads whichever mode is active, but only while the fragment is visible.
     * Other types go to the base class.
     */
    @Override
    protected void onBroadcastReceived(int type, Bundle bundle) {
        switch (type) {
            case 169: {
                // A hidden fragment ignores the broadcast, so its views are not rebound and no
                // progress dialog is opened.
                if (isVisible()) {
                    if (viewMode == 0) {
                        requestMonthDashboard();
                    } else {
                        requestDayDashboard();
                    }
                }
                break;
            }
            default: {
                super.onBroadcastReceived(type, bundle);
                break;
            }
        }
    }

    /**
     * Handles the report type spinner. Position 0 resets to the current month and year, shows the
     * month layout and requests the month data; position 1 shows today's date, shows the day
     * layout and requests the day data.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The spinner position is stored as the mode, so typeOptions order defines 0 as month and
        // 1 as day.
        viewMode = position;
        if (position == 0) {
            Calendar calendar = Calendar.getInstance();
            //gan ngay thang nam vao thang moi nhat
            this.selectedMonth = calendar.get(Calendar.MONTH) + 1;
            this.selectedYear = calendar.get(Calendar.YEAR);

            // currentMonth is not updated here, so isPastPeriod still compares against the month
            // set in initFilters.
            dateEditText.setText(selectedMonth + StringUtils.getString(R.string.slash_character) + selectedYear);
            monthLayout.setVisibility(View.VISIBLE);
            dayLayout.setVisibility(View.GONE);
            requestMonthDashboard();
        } else {
            // The day request reads this text, so the format from DateUtils.getCurrentDate must be
            // one that convertDateFormat can parse as dd/MM/yyyy.
            dateEditText.setText(DateUtils.getCurrentDate());
            monthLayout.setVisibility(View.GONE);
            dayLayout.setVisibility(View.VISIBLE);
            requestDayDashboard();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {

    }

    /**
     * Touches on the date field are passed to the field first. Only when the field does not handle
     * the touch does a picker open: the month-year dialog in month mode, or the activity's date
     * picker seeded with the field text in day mode.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == dateEditText) {
            // A picker opens only when the field's own onTouchEvent returns false.
            if (!dateEditText.onTouchEvent(event)) {
                if (viewMode == 0) {
                    showMonthYearPicker();
                } else {
                    activity.showDatePicker(dateEditText.getText().toString(), true, this);
                }

            }
            return true;
        }
        // Every touch is reported as handled, for the date field and for any other view this
        // listener is attached to.
        return true;
    }

    /**
     * Opens a dialog with month and year pickers preset to the current selection. OK stores the
     * choice, updates the field and requests the month data; Cancel only closes the dialog.
     */
    private void showMonthYearPicker() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_month_year_picker);
        dialog.setTitle(StringUtils.getString(R.string.Select_month_and_year));

        final NumberPicker monthPicker = dialog.findViewById(R.id.pickerMonth);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Months range from 1 to 12, matching the 1-based selectedMonth, so it can be used
        // directly as the initial value.
        monthPicker.setValue(selectedMonth);

        final NumberPicker yearPicker = dialog.findViewById(R.id.pickerYear);
        // Years are limited to 1900 through 2100.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(selectedYear);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked values are stored before the request, so requestMonthDashboard builds
                // cycleId from them.
                selectedMonth = monthPicker.getValue();
                selectedYear = yearPicker.getValue();

                String formattedMonth = monthPicker.getValue() + StringUtils.getString(R.string.slash_character) + yearPicker.getValue();


                // thang trong cycle id luon co 2 chu so
                String strMonth = monthPicker.getValue() + "";
                // Pads single-digit months with a literal "0", for example 3 becomes 03 and the id
                // becomes the year followed by 0303.
                strMonth = monthPicker.getValue() < 10 ? "0" + strMonth : strMonth;
                cycleId = yearPicker.getValue() + strMonth + strMonth;
                dateEditText.setText(formattedMonth);
                dialog.dismiss();
                // requestMonthDashboard rebuilds cycleId from selectedMonth and selectedYear, set
                // just above, so the request uses the picked month.
                requestMonthDashboard();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        // Cancel only dismisses the dialog; selection, field text and data stay as they were.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
