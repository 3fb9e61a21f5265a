/*
 * Shows a KPI report as a column, line or pie chart picked from a spinner. onCreate unpacks the
 * report, its row and column selections and the criteria from the fragment arguments, and the
 * column type decides whether the data is a per-column report (reportData with columnObjects) or a
 * per-period report (dynamicReportData with kpiColumns). onCreateView writes the header texts,
 * sets the color table and then fills labels, values, seriesNames and chartSeries through one of
 * two matching paths. Spinner selections then call showChart, which builds each chart view once
 * from those shared fields and afterwards only switches which one is visible.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.report.BaseList;
import com.jalrolix.dmscore.model.report.GroupReport;
import com.jalrolix.dmscore.model.report.KpiReportBase;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ObjectKpiReport;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.model.report.ChartSeries;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.graphchart.BarChart;
import com.jalrolix.dmscore.view.graphchart.ChartPagerView;
import com.jalrolix.dmscore.view.graphchart.LineChartView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartReportFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Chart kinds are indexed the same way as chartTypeNames, so the spinner position passed to
     * showChart picks the kind directly: 0 column, 1 line, 2 pie.
     */
    private static final int CHART_TYPE_COLUMN = 0;
    private static final int CHART_TYPE_LINE = 1;
    private static final int CHART_TYPE_PIE = 2;
    BarChart barChart;
    LineChartView lineChart;
    ChartPagerView pieChart;
    TextView rowLabelView;
    TextView columnLabelView;
    TextView rowValueView;
    TextView columnValueView;
    int kpiId;
    String reportName;
    String kpiType;
    private Spinner chartTypeSpinner;
    private TextView fromDateView;
    private TextView toDateView;
    private TextView kpiView;
    private LinearLayout chartContainer;
    private Button rotateButton;
    private KpiReportCriteria reportConfig;
    private String[] chartTypeNames = new String[]{"Column", "Line", "Pie chart"};
    /**
     * The default of 1 holds only when no arguments are given; onCreate overwrites rowType,
     * subRowType and columnType, with 0 for missing keys. rowType 11 makes row labels use each
     * group's subObjectId.
     */
    private int rowType = 1;
    private int subRowType = 1;
    private int columnType = 1;
    private ArrayList<RowObject> rowObjects = new ArrayList<>();
    private ArrayList<RowObject> columnObjects = new ArrayList<>();
    private ArrayList<ReportPeriod> kpiColumns = new ArrayList<>();
    /**
     * Holds one color per row, taken from chartColors, and is passed together with labels to every
     * chart builder in showChart.
     */
    private int[] values;
    private String[] labels;
    private int[] chartColors;
    private BaseList dynamicReportData;
    String fromDate = "";
    String toDate = "";
    String fromDateSql = "";
    String toDateSql = "";
    /**
     * Names of the selected columns or periods, in list order; stays null when the report has no
     * rows, because the collect methods fill it only then.
     */
    private String[] seriesNames;
    private ObjectKpiReport reportData = new ObjectKpiReport();
    /**
     * Starts at 0 and is only ever incremented by the collect methods, so the array size it gives
     * assumes one collect call per fragment.
     */
    int seriesCount = 0;
    /**
     * Series fed to the charts: for each selected column or period, a plan series if showPlan is
     * set, then an actual series if showReality is set.
     */
    List<ChartSeries> chartSeries = new ArrayList<>();

    /**
     * Ten colors. Row i takes chartColors[i % chartColors.length], so colors repeat after ten
     * rows.
     */
    private void initChartColors() {
        chartColors = new int[] {ColorUtils.getColor(R.color.COLOR_CHART_RED),
            ColorUtils.getColor(R.color.COLOR_CHART_ORANGER), ColorUtils.getColor(R.color.COLOR_CHART_GREEN_DARK),
            ColorUtils.getColor(R.color.COLOR_CHART_VIOLET_DARK), ColorUtils.getColor(R.color.COLOR_CHART_BLUE_LIGHT),
            ColorUtils.getColor(R.color.COLOR_CHART_GREEN), ColorUtils.getColor(R.color.COLOR_CHART_BLUE),
            ColorUtils.getColor(R.color.COLOR_CHART_BROWN),
            ColorUtils.getColor(R.color.COLOR_CHART_VIOLET_LIGHT), ColorUtils.getColor(R.color.COLOR_CHART_GOLD)};
    }

    /**
     * Wires the spinner and rotate button to this fragment and writes the header: dates, KPI type,
     * row caption (the sub-row name when one is set, otherwise the row name), column caption, and
     * the joined names of the selected rows and columns. It reads reportConfig and the lists
     * filled in onCreate, so onCreate must have run first.
     */
    private void bindViews(View v) {
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
            chartTypeNames);
        chartTypeSpinner = v.findViewById(R.id.spGraph);
        chartTypeSpinner.setAdapter(spinnerAdapter);
        chartTypeSpinner.setOnItemSelectedListener(this);

        fromDateView = v.findViewById(R.id.tvFromDate);
        toDateView = v.findViewById(R.id.tvToDate);
        kpiView = v.findViewById(R.id.tvKPI);
        chartContainer = v.findViewById(R.id.llGraph);
        rotateButton = v.findViewById(R.id.btnRotate);
        rotateButton.setOnClickListener(this);

        rowValueView = v.findViewById(R.id.tvRow);
        columnValueView = v.findViewById(R.id.tvColumn);
        columnLabelView = v.findViewById(R.id.tvLableColumn);
        rowLabelView = v.findViewById(R.id.tvLableRow);

        toDateView.setText(toDate);
        fromDateView.setText(fromDate);
        kpiView.setText(kpiType);

        if (StringUtils.isEmpty(reportConfig.criteriaSubRowName)) {
            rowLabelView.setText(reportConfig.criteriaRowName);
        } else {
            rowLabelView.setText(reportConfig.criteriaSubRowName);
        }

        columnLabelView.setText(reportConfig.criteriaColumnName);

        // Period column types list the selected period names; every other type lists the selected
        // columnObjects names.
        if (columnType == 20
            || columnType == 2
            || columnType == 3
            || columnType == 23) {
            columnValueView.setText(joinKpiColumnNames());
        } else {
            columnValueView.setText(joinColumnNames());
        }

        rowValueView.setText(joinRowNames());
    }

    public static ChartReportFragment newInstance(Bundle b) {
        ChartReportFragment f = new ChartReportFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Fills labels and values with one entry per group of reportData. Each label comes from the
     * RowObject built by RowObject.create from the group's ids and rowObjects, keeping only the
     * part of its name before the first "___" and appending its code; for example, name "Milk___7"
     * with code "M01" gives "Milk - M01". chartColors must already be set.
     */
    public void loadRowValues() {
        values = new int[reportData.groups.size()];
        labels = new String[reportData.groups.size()];
        int sz = reportData.groups.size();
        for (int i = 0; i < sz; i++) {
            KpiReportBase report = reportData.groups.get(i);
            int productId = report.objectId;
            // Row type 11 keys the row by the sub-object id instead of the object id.
            if (rowType == 11) {
                productId = report.subObjectId;
            }
            RowObject product = RowObject.create(productId, report.parentId, report.subObjectId, rowObjects);
            labels[i] = product.name.split("___")[0] + " - " + product.code;
            // Colors cycle through the ten entries; for example, row 12 gets chartColors[2], since
            // 12 % 10 = 2.
            values[i] = chartColors[i % chartColors.length];
        }
    }

    /**
     * Uses the same labelling as loadRowValues, but over dynamicReportData.items. Entries that are
     * not ReportItemList still keep their slot, with a null label and color 0, so indexes stay
     * aligned with the per-item values that buildDateSeries produces.
     */
    public void loadKpiRowValues() {
        values = new int[dynamicReportData.items.size()];
        labels = new String[dynamicReportData.items.size()];
        int sz = dynamicReportData.items.size();

        for (int i = 0; i < sz; i++) {
            if (dynamicReportData.items.get(i) instanceof ReportItemList) {
                KpiReportBase report = (ReportItemList) dynamicReportData.items.get(i);
                int productId = report.objectId;
                if (rowType == 11) {
                    productId = report.subObjectId;
                }
                RowObject product = RowObject.create(productId, report.parentId, report.subObjectId, rowObjects);
                labels[i] = product.name.split("___")[0] + " - " + product.code;
                values[i] = chartColors[i % chartColors.length];
            }
        }
    }

    /**
     * Counts the selected periods, then copies their names in list order into seriesNames; with
     * three periods of which the first and third are selected, seriesNames holds those two names.
     * Does nothing when dynamicReportData has no items.
     */
    public void collectKpiColumnNames() {
        if (dynamicReportData.items.size() > 0) {
            int sz = kpiColumns.size();
            for (int i = 0; i < sz; i++) {
                if (kpiColumns.get(i).selected) {
                    seriesCount++;
                }
            }
            seriesNames = new String[seriesCount];

            int visibleCount = 0;
            for (ReportPeriod c : kpiColumns) {
                if (c.selected) {
                    seriesNames[visibleCount] = c.name;
                    visibleCount++;
                }
            }
        }
    }

    /**
     * Rebuilds chartSeries from reportData. For each selected column object it makes one plan
     * series and one actual series, with one value per group, taken from the group's item whose
     * columnId equals the column's id. A group without such an item contributes 0 to both. Name
     * and type are set only when some group matches, so a column with no data in any group leaves
     * them at their defaults.
     */
    public void buildRowSeries() {
        chartSeries.clear();
        int rsz = columnObjects.size();

        for (int j = 0; j < rsz; j++) {
            if (columnObjects.get(j).selected) {
                ChartSeries plan = new ChartSeries();
                ChartSeries action = new ChartSeries();
                // Arrays are sized by the group count, so index i of every series lines up with
                // labels[i] from loadRowValues.
                action.values = new double[reportData.groups.size()];
                plan.values = new double[reportData.groups.size()];

                double[] outlet = new double[reportData.groups.size()];
                int sz = reportData.groups.size();
                for (int i = 0; i < sz; i++) {
                    GroupReport report = reportData.groups.get(i);
                    boolean exists = false;
                    int subGridLength = report.items.size();
                    // The scan does not stop at a match; when several items share the columnId,
                    // the last one's values stay.
                    for (int k = 0; k < subGridLength; k++) {
                        if (columnObjects.get(j).id == report.items.get(k).columnId) {
                            outlet[i] = report.items.get(k).actionValue;
                            action.values[i] = report.items.get(k).actionValue;
                            // Type 1 marks the actual series and type 0 the plan series; each name
                            // is the column name plus the action or plan suffix string.
                            action.type = 1;
                            action.name =
                                columnObjects.get(j).name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                            plan.values[i] = report.items.get(k).planValue;
                            plan.type = 0;
                            plan.name =
                                columnObjects.get(j).name + "-" + StringUtils.getString(R.string.TEXT_KH);
                            exists = true;
                        }
                    }
                    if (!exists) {
                        outlet[i] = 0;
                        action.values[i] = 0;
                        plan.values[i] = 0;
                    }
                }

                // Plan is added before actual, so with both flags set each selected column yields
                // two consecutive series.
                if (reportConfig.showPlan) {
                    chartSeries.add(plan);
                }
                if (reportConfig.showReality) {
                    chartSeries.add(action);
                }
            }
        }
    }

    /**
     * Rebuilds chartSeries for period reports. Each selected period date is parsed as dd/MM/yyyy
     * and split into week of year, year, day, month and week of month. Each ReportItemList item
     * then takes the plan and actual values of the chart point that matches the period at the
     * granularity set by columnType. Items that are not ReportItemList, or that have no matching
     * point, keep 0. As in buildRowSeries, the last matching point wins and plan is added before
     * actual.
     */
    public void buildDateSeries() {
        chartSeries.clear();

        for (ReportPeriod kpiPeriod : kpiColumns) {
            if (kpiPeriod.selected) {
                Date date = DateUtils.parseDate(kpiPeriod.date, "dd/MM/yyyy");
                int week = DateUtils.getWeekOfYear(date);
                int year = DateUtils.getYear(date);
                int day = DateUtils.getDayOfMonth(date);
                // This month value, getMonth plus one, is both compared with chartPoint.month and
                // written as MM into the day key below.
                int month = DateUtils.getMonth(date) + 1;
                int weekInMonth = DateUtils.getWeekOfMonth(date);
                ChartSeries plan = new ChartSeries();
                ChartSeries action = new ChartSeries();
                // One slot per dynamicReportData item, aligned with labels from loadKpiRowValues.
                action.values = new double[dynamicReportData.items.size()];
                plan.values = new double[dynamicReportData.items.size()];

                double[] outlet = new double[dynamicReportData.items.size()];
                int sz = dynamicReportData.items.size();
                for (int i = 0; i < sz; i++) {
                    boolean exists = false;
                    if (dynamicReportData.items.get(i) instanceof ReportItemList) {
                        ReportItemList report = (ReportItemList) dynamicReportData.items.get(i);
                        // Type 3 matches on week of year and year.
                        if (columnType == 3) {
                            for (ChartPoint chartPoint : report.items) {
                                if (chartPoint.week == week && chartPoint.year == year) {
                                    outlet[i] = chartPoint.actionValue;
                                    action.values[i] = chartPoint.actionValue;
                                    action.type = 1;
                                    action.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                                    plan.values[i] = chartPoint.planValue;
                                    plan.type = 0;
                                    plan.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_KH);
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outlet[i] = 0;
                                action.values[i] = 0;
                                plan.values[i] = 0;
                            }
                        } else if (columnType == 23) {
                            for (ChartPoint chartPoint : report.items) {
                                if (chartPoint.year == year) {
                                    outlet[i] = chartPoint.actionValue;
                                    action.values[i] = chartPoint.actionValue;
                                    action.type = 1;
                                    action.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                                    plan.values[i] = chartPoint.planValue;
                                    plan.type = 0;
                                    plan.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_KH);
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outlet[i] = 0;
                                action.values[i] = 0;
                                plan.values[i] = 0;
                            }
                        } else if (columnType == 2) {
                            for (ChartPoint chartPoint : report.items) {
                                if (chartPoint.month == month && chartPoint.year == year) {
                                    outlet[i] = chartPoint.actionValue;
                                    action.values[i] = chartPoint.actionValue;
                                    action.type = 1;
                                    action.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                                    plan.values[i] = chartPoint.planValue;
                                    plan.type = 0;
                                    plan.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_KH);
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outlet[i] = 0;
                                action.values[i] = 0;
                                plan.values[i] = 0;
                            }
                        } else if (columnType == 20) {
                            for (ChartPoint chartPoint : report.items) {
                                if (weekInMonth == chartPoint.weekOfMonth && year == chartPoint.year && month == chartPoint.month) {
                                    outlet[i] = chartPoint.actionValue;
                                    action.values[i] = chartPoint.actionValue;
                                    action.type = 1;
                                    action.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                                    plan.values[i] = chartPoint.planValue;
                                    plan.type = 0;
                                    plan.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_KH);
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outlet[i] = 0;
                                action.values[i] = 0;
                                plan.values[i] = 0;
                            }
                        } else {
                            for (ChartPoint chartPoint : report.items) {
                                String columnDate = year + "-" + String.format("%02d", month) + "-"
                                    + String.format("%02d", day);
                                if (DateUtils.compareDate(columnDate, chartPoint.date, "yyyy-MM-dd") == 0) {
                                    outlet[i] = chartPoint.actionValue;
                                    action.values[i] = chartPoint.actionValue;
                                    action.type = 1;
                                    action.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_ACTION);
                                    plan.values[i] = chartPoint.planValue;
                                    plan.type = 0;
                                    plan.name =
                                        kpiPeriod.name + "-" + StringUtils.getString(R.string.TEXT_KH);
                                    exists = true;
                                }
                            }
                            if (!exists) {
                                outlet[i] = 0;
                                action.values[i] = 0;
                                plan.values[i] = 0;
                            }
                        }
                    }
                }
                if (reportConfig.showPlan) {
                    chartSeries.add(plan);
                }
                if (reportConfig.showReality) {
                    chartSeries.add(action);
                }
            }
        }
    }

    /**
     * Shows the chart for the spinner position and hides the other two. Each chart is created,
     * filled from values, labels, chartSeries and seriesNames, and added to chartContainer only
     * the first time it is shown. Later showings make it visible and, for the bar and line charts,
     * refresh it, without rebuilding from the fields. Positions other than 0 to 2 change nothing.
     */
    public void showChart(int tab) {
        if (tab == CHART_TYPE_COLUMN) {
            if (lineChart != null) {
                lineChart.setVisibility(View.GONE);
            }
            if (pieChart != null) {
                pieChart.setVisibility(View.GONE);
            }

            if (barChart == null) {
                barChart = new BarChart(activity);
                barChart.setLabelVisibility(reportConfig.showPlan, reportConfig.showReality);
                barChart.buildChart("BarChart", "", "", values, labels, chartSeries, seriesNames);
                // Only the bar chart is added with match-parent size; the line and pie charts get
                // the container's default layout params.
                chartContainer.addView(barChart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
                barChart.refresh();
            } else {
                barChart.setVisibility(View.VISIBLE);
                barChart.refresh();
            }
        } else if (tab == CHART_TYPE_LINE) {
            if (barChart != null) {
                barChart.setVisibility(View.GONE);
            }
            if (pieChart != null) {
                pieChart.setVisibility(View.GONE);
            }

            if (lineChart == null) {
                lineChart = new LineChartView(activity);
                lineChart.setLabelVisibility(reportConfig.showPlan, reportConfig.showReality);
                lineChart.buildChart("LineChart", "", "", values, labels, chartSeries, seriesNames);
                chartContainer.addView(lineChart);
                lineChart.refresh();
            } else {
                lineChart.setVisibility(View.VISIBLE);
                lineChart.refresh();
            }
        } else if (tab == CHART_TYPE_PIE) {
            if (lineChart != null) {
                lineChart.setVisibility(View.GONE);
            }
            if (barChart != null) {
                barChart.setVisibility(View.GONE);
            }
            // The pie view takes labels, values and chartSeries but not seriesNames, and is not
            // refreshed when it is shown again.
            if (pieChart == null) {
                pieChart = new ChartPagerView(activity);
                pieChart.setLabelFlags(reportConfig.showPlan, reportConfig.showReality);
                chartContainer.addView(pieChart);
                pieChart.setChartData(labels, values, chartSeries);
            } else {
                pieChart.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A click on the rotate button is taken here and leads to no action; every other click goes to
     * the base fragment.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRotate) {
        } else {
            super.onClick(view);
        }
    }

    /**
     * Column types 20, 2, 3, 23 and 22 carry their data in dynamicReportData, with periods under
     * "dynamicObjectColumn". Other types carry a ObjectKpiReport and RowObject columns under the same
     * keys. Missing int keys default to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default and reportConfig stays null, which
        // bindViews then dereferences.
        if (bundle != null) {
            rowType = bundle.getInt("typeRowId", 0);
            columnType = bundle.getInt("typeColumnId", 0);
            subRowType = bundle.getInt("typeSubRowId", 0);
            rowObjects = (ArrayList<RowObject>) bundle.getSerializable("dynamicObjectRow");
            fromDate = bundle.getString("fromDate");
            toDate = bundle.getString("toDate");
            fromDateSql = bundle.getString("fromDateSQL");
            toDateSql = bundle.getString("toDateSQL");
            // reportConfig supplies the row and column captions and the showPlan and showReality
            // flags that every series builder and chart reads.
            reportConfig = (KpiReportCriteria) bundle.getSerializable("data");
            kpiId = bundle.getInt("kpiId");
            kpiType = bundle.getString("typeKpi");
            reportName = bundle.getString("reportName");
            // period-based column types carry their data as KPI periods
            if (columnType == 20
                || columnType == 2
                || columnType == 3
                || columnType == 23
                || columnType == 22) {
                // Only ObjectKpiReport and MultiItemList are accepted. Any other type leaves
                // dynamicReportData null, and onCreateView then throws.
                BaseList model = (BaseList) bundle.getSerializable("dynamicReportData");
                if (model instanceof ObjectKpiReport) {
                    dynamicReportData = (ObjectKpiReport) model;
                } else if (model instanceof MultiItemList) {
                    dynamicReportData = (MultiItemList) model;
                }
                // Period list read by collectKpiColumnNames, buildDateSeries and
                // joinKpiColumnNames.
                kpiColumns = (ArrayList<ReportPeriod>) bundle.getSerializable("dynamicObjectColumn");
            } else {
                columnObjects = (ArrayList<RowObject>) bundle.getSerializable("dynamicObjectColumn");
                // Replaces the empty default report; getSerializable returns null for a missing
                // key, and loadRowValues reads groups from it.
                reportData = (ObjectKpiReport) bundle.getSerializable("dynamicReportData");
            }
        }
    }

    /**
     * Inflates the chart layout, passes it to the base fragment as the container, and binds
     * against the view that comes back. It then loads the access configuration for the user's role
     * and builds the chart data. No chart is drawn here; the spinner selection does that through
     * onItemSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_graph_chart_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();

        activity.setActionBarTitle(reportName);

        // Role types 1 and 2 each have their own screen code; any other role uses the third.
        int roleType = GlobalInfo.getInstance().getProfile().getRole().getType();
        if (roleType == 1) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_XUATBIEUDOKPI);
        } else if (roleType == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_XUATBIEUDOKPI);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_XUATBIEUDOKPI);
        }
        bindViews(view);
        // Must run before the loaders below, which read chartColors for every row.
        initChartColors();

        // Same column-type test as onCreate, so the path taken matches whichever fields were
        // filled there.
        if (columnType == 20
            || columnType == 2
            || columnType == 3
            || columnType == 23
            || columnType == 22) {
            loadKpiRowValues();
            collectKpiColumnNames();
            buildDateSeries();
        } else {
            loadRowValues();
            collectColumnNames();
            buildRowSeries();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // The spinner position maps straight onto the CHART_TYPE constants.
        if (spinner == chartTypeSpinner) {
            showChart(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Counterpart of collectKpiColumnNames for columnObjects; does nothing when reportData has no
     * groups, which leaves seriesNames null.
     */
    public void collectColumnNames() {
        if (reportData.groups.size() > 0) {
            int sz = columnObjects.size();
            for (int i = 0; i < sz; i++) {
                if (columnObjects.get(i).selected) {
                    seriesCount++;
                }
            }
            seriesNames = new String[seriesCount];

            int visibleCount = 0;
            for (RowObject c : columnObjects) {
                if (c.selected) {
                    seriesNames[visibleCount] = c.name;
                    visibleCount++;
                }
            }
        }
    }

    /**
     * Joins the non-empty names of the selected columns with ", " by appending the separator after
     * each name and cutting the last two characters; "A" and "B" give "A, B, " and then "A, B".
     * With nothing selected the builder stays empty and "" is returned.
     */
    public String joinColumnNames() {
        StringBuilder sb = new StringBuilder();
        for (RowObject c : columnObjects) {
            if (c.selected && !StringUtils.isEmpty(c.name)) {
                sb.append(c.name);
                sb.append(",");
                sb.append(" ");
            }
        }
        // Any appended name leaves at least three characters, so this check only skips the empty
        // case.
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 2);
        }

        return sb.toString();
    }

    /**
     * Works like joinColumnNames over rowObjects, keeping only the part of each name before the
     * first "___".
     */
    public String joinRowNames() {
        StringBuilder sb = new StringBuilder();
        for (RowObject c : rowObjects) {
            if (c.selected && !StringUtils.isEmpty(c.name)) {
                sb.append(c.name.split("___")[0]);
                sb.append(",");
                sb.append(" ");
            }
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 2);
        }

        return sb.toString();
    }

    /**
     * Works like joinColumnNames over the selected periods in kpiColumns.
     */
    public String joinKpiColumnNames() {
        StringBuilder sb = new StringBuilder();
        for (ReportPeriod c : kpiColumns) {
            if (c.selected && !StringUtils.isEmpty(c.name)) {
                sb.append(c.name);
                sb.append(",");
                sb.append(" ");
            }
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 2);
        }

        return sb.toString();
    }
}
