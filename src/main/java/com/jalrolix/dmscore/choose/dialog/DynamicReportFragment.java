/*
 * Shows a paged KPI report table built from criteria passed in the fragment arguments, requests
 * each page through a navigator call and renders the reply as header and data rows. onCreate reads
 * the row objects, the column objects or date periods, the date range and the KPI settings.
 * onCreateView fills the summary labels and requests page 1 with its page total.
 * handleResponseData stores either a date-based list or an object-based report, and refreshReport
 * then runs one background task for column headers and another for data rows, plus an optional
 * merged total row. The column type id picks the date-period path or the object path in every
 * branch, so the selection lists and response holders must match it, and paging, sorting and a
 * broadcast all go back through loadReport.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.ChartPoint;
import com.jalrolix.dmscore.model.ReportRowItem;
import com.jalrolix.dmscore.model.report.GroupReport;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ObjectKpiReport;
import com.jalrolix.dmscore.model.report.ReportItemList;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own RowListener for table paging and header sort actions, and as the chart button's
 * click listener through bindViews.
 */
public class DynamicReportFragment extends BaseFragment implements RowListener {
	/**
	 * TYPE_ROW is the starting value of all three type fields until onCreate overwrites them from
	 * the arguments.
	 */
	public static final int TYPE_ROW = 1;
	public static final int TYPE_COLUMN = 2;
	public static final int TYPE_SUB_ROW = 3;
	TextView tvFromDate;
	TextView tvLabelFromDate;
	TextView tvRow;
	TextView tvToDate;
	TextView tvLabelToDate;
	TextView tvColumn;
	TextView tvKpi;
	/**
	 * KPI settings copied from the arguments in onCreate; kpiId and typeKpiId go into every
	 * request, and typeKpiId 1 also blanks the unit amount labels.
	 */
	int kpiId;
	String typeKpi;
	int typeKpiId;
	String reportName;
	DMSTableView reportTable;
	Button btnUnused;
	Button btGraphChart;
	TextView tvLabelRow;
	TextView tvLabelColumn;
	TextView tvLabelUnitAmount;
	TextView tvUnitAmount;
	/**
	 * Criteria from the "data" argument, read without null checks by loadReport, bindViews, both
	 * tasks and openChart, so the arguments must carry it before onCreateView runs.
	 */
	private KpiReportCriteria reportData;

	/**
	 * Page last requested or shown; -1 until the first loadReport and again after the refresh
	 * broadcast.
	 */
	private int selectedPage = -1;
	private int typeRowId = TYPE_ROW;
	private int typeSubRowId = TYPE_ROW;
	private int typeColumnId = TYPE_ROW;
	/**
	 * Selection lists from the arguments; the string builders skip entries that are not selected
	 * or have an empty name or label. onCreate fills only one of the two column lists, chosen by
	 * typeColumnId, and the other stays empty.
	 */
	private ArrayList<RowObject> rowObjects = new ArrayList<>();
	private ArrayList<RowObject> columnObjects = new ArrayList<>();
	private ArrayList<ReportPeriod> columnObjectsDate = new ArrayList<>();
	/**
	 * Latest reply of each kind; both start as empty objects so the chart button's size checks
	 * work before any reply arrives.
	 */
	ObjectKpiReport reportRowData = new ObjectKpiReport();
	MultiItemList reportDateRowData = new MultiItemList();
	/**
	 * Display dates feed the labels and chart, the SQL variants go into requests, and openChart
	 * fills empty SQL dates with the current date.
	 */
	String fromDate = "";
	String toDate = "";
	String fromDateSQL = "";
	String toDateSQL = "";
	/**
	 * firstLoad marks that the next refresh must take the page total from the reply and rebuild
	 * paging; firstView stays true until the first onCreateView has requested data; quantityOrder
	 * flips on each sort action.
	 */
	boolean firstLoad = true;
	boolean quantityOrder = false;
	boolean firstView = true;
	/**
	 * Name of the sort field sent with every request; null until a sort action sets it.
	 */
	private String order;
	/**
	 * Page total from the first reply; later replies are requested with getTotalPage 0 and get
	 * this value copied into their totalPage.
	 */
	private int lastPageTotal = 0;

	/**
	 * Builds the request from the current selection, sort and date fields and sends it with code
	 * 418, whose reply comes back through handleResponseData. getTotalPage is 1 for fresh loads
	 * (first view and broadcast) and 0 for paging and sorting.
	 */
	private void loadReport(int page, int getTotalPage) {
		// Stored before sending so the refresh after the reply can pass it to the paging control.
		selectedPage = page;
		activity.showLoading();
		Bundle data = new Bundle();
		data.putInt("page", selectedPage);
		data.putInt("getTotalPage", getTotalPage);
		data.putString("dynamicObjectRowString", buildRowNames());
		// column types 20, 2, 3, 23 and 22 are date based
		if (reportData.periods.size() > 0 && (typeColumnId == 20 ||
				typeColumnId == 2 || typeColumnId == 3
				|| typeColumnId == 23 || typeColumnId == 22)) {
			data.putString("dynamicObjectColumnString", buildDateColumnNames());
		} else {
			data.putString("dynamicObjectColumnString", buildColumnNames());
		}
		// The whole lists go along with the joined id strings, unselected entries included.
		data.putSerializable("dynamicObjectRow", rowObjects);
		data.putSerializable("dynamicObjectColumn", columnObjects);
		data.putInt("typeRowId", typeRowId);
		data.putInt("typeColumnId", typeColumnId);
		data.putInt("typeSubRowId", typeSubRowId);
		data.putString("fromDateSQL", fromDateSQL);
		data.putString("toDateSQL", toDateSQL);
		data.putBoolean("quantityOrder", quantityOrder);
		data.putString("order", order);
		data.putInt("kpiId", kpiId);
		data.putInt("typeKpiID", typeKpiId);
		sendRequest(data, 418, ActionNavigator.getInstance());
	}

	/**
	 * Packs the criteria, selections, dates and the reply matching the column type into a bundle
	 * and switches fragments with code 417.
	 */
	private void openChart() {
		Bundle bd = new Bundle();
		bd.putSerializable("data", reportData);
		bd.putSerializable("dynamicObjectRow", rowObjects);
		if (reportData.colObjects.size() > 0) {
			// The chart's row type is the type id of the criteria's first column object, not this
			// fragment's typeRowId, and is left out when that list is empty.
			bd.putInt("typeRowId", reportData.colObjects.get(0).typeId);
		}
		bd.putInt("typeSubRowId", reportData.criteriaSubRowId);
		// The fields themselves are assigned, so after the chart has been opened later requests
		// also carry the current date.
		if (StringUtils.isEmpty(fromDateSQL)) {
			fromDateSQL = DateUtils.getCurrentDate();
		}
		if (StringUtils.isEmpty(toDateSQL)) {
			toDateSQL = DateUtils.getCurrentDate();
		}
		bd.putString("fromDateSQL", fromDateSQL);
		bd.putString("toDateSQL", toDateSQL);
		bd.putString("fromDate", fromDate);
		bd.putString("toDate", toDate);
		bd.putInt("kpiId", kpiId);
		bd.putString("typeKpi", typeKpi);
		bd.putString("reportName", reportName);
		if (typeColumnId == 20 ||
				typeColumnId == 2 || typeColumnId == 3
				|| typeColumnId == 23 || typeColumnId == 22) {
			bd.putSerializable("dynamicReportData", reportDateRowData);
			bd.putSerializable("dynamicObjectColumn", columnObjectsDate);
			// typeColumnId is passed only when the criteria has periods on the date path or row
			// objects on the object path.
			if(reportData.periods.size() > 0) {
				bd.putInt("typeColumnId", typeColumnId);
			}
		} else {
			bd.putSerializable("dynamicReportData", reportRowData);
			bd.putSerializable("dynamicObjectColumn", columnObjects);
			if(reportData.rowObjects.size() > 0){
				bd.putInt("typeColumnId", typeColumnId);
			}

		}
		switchFragment(bd, 417,
				ActionNavigator.getInstance());
	}

	/**
	 * Finds the views, registers this fragment for table and chart button events and fills the
	 * summary labels; it must run after onCreate because it reads reportData and the selection
	 * lists.
	 */
	private void bindViews(View v) {
		tvFromDate = (TextView) v.findViewById(R.id.tvFromDate);
		tvLabelFromDate = (TextView) v.findViewById(R.id.tvLableFromDate);
		tvRow = (TextView) v.findViewById(R.id.tvRow);
		tvToDate = (TextView) v.findViewById(R.id.tvToDate);
		tvLabelToDate = (TextView) v.findViewById(R.id.tvLableToDate);
		tvColumn = (TextView) v.findViewById(R.id.tvColumn);
		tvKpi = (TextView) v.findViewById(R.id.tvKPI);
		reportTable = (DMSTableView) v.findViewById(R.id.tbDynamicReport);
		reportTable.setListener(this);
		btGraphChart = (Button) v.findViewById(R.id.btGraphChart);
		btGraphChart.setOnClickListener(this);
		tvToDate.setText(toDate);
		tvFromDate.setText(fromDate);
		tvRow.setText(buildRowTitles());
		// Date types other than 22 list the selected period labels with a count, type 22 shows the
		// TEXT_ALL string, and other types list the selected column names.
		if (typeColumnId == 20 ||
				typeColumnId == 2 || typeColumnId == 3
				|| typeColumnId == 23) {
			tvColumn.setText(buildDateColumnSummary());
		} else if (typeColumnId == 22) {
			tvColumn.setText(R.string.TEXT_ALL);
		} else {
			tvColumn.setText(buildColumnTitles());
		}
		tvKpi.setText(typeKpi);
		tvLabelRow = (TextView) v.findViewById(R.id.tvLableRow);

		// The label names the sub-row criterion when one is set, else the row criterion, matching
		// the first header column built in startSeriesTasks.
		if (StringUtils.isEmpty(reportData.criteriaSubRowName)) {
			tvLabelRow.setText(reportData.criteriaRowName + ": ");
		} else {
			tvLabelRow.setText(reportData.criteriaSubRowName + ": ");
		}

		tvLabelColumn = (TextView) v.findViewById(R.id.tvLableColumn);
		tvLabelColumn.setText(reportData.criteriaColumnName + ": ");
		tvUnitAmount = (TextView) v.findViewById(R.id.tvUnitAmount);
		tvUnitAmount.setText(GlobalInfo.getInstance().getUnitAmountDynamicReport() + " "
				+ StringUtils.getString(R.string.TEXT_UNIT_MONEY));
		tvLabelUnitAmount = (TextView) v.findViewById(R.id.tvLableUnitAmount);
		// typeKpiId 1 blanks both unit amount labels that were filled just above.
		if (typeKpiId == 1) {
			tvLabelUnitAmount.setText("");
			tvUnitAmount.setText("");
		}
	}

	/**
	 * The bundle becomes the arguments read in onCreate, so it must carry the keys used there.
	 */
	public static DynamicReportFragment newInstance(Bundle bd) {
		DynamicReportFragment f = new DynamicReportFragment();
		f.setArguments(bd);
		return f;
	}

	/**
	 * Joins the ids of selected, named column objects as quoted, comma-separated values; e.g. ids
	 * 5 and 7 give "'5', '7'". Each entry adds ", " and setLength drops the last two characters;
	 * with nothing selected "" is returned.
	 */
	public String buildColumnNames() {
		StringBuilder builder = new StringBuilder();
		for (RowObject ro : columnObjects) {
			if (ro.selected && !StringUtils.isEmpty(ro.name)) {
				builder.append("'" + ro.id + "'");
				builder.append(",");
				builder.append(" ");
			}
		}
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		return builder.toString();
	}

	/**
	 * Same joining as buildColumnNames but with unquoted names, for the column label.
	 */
	public String buildColumnTitles() {
		StringBuilder builder = new StringBuilder();
		for (RowObject ro : columnObjects) {
			if (ro.selected && !StringUtils.isEmpty(ro.name)) {
				builder.append(ro.name);
				builder.append(",");
				builder.append(" ");
			}
		}
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		return builder.toString();
	}

	/**
	 * Quoted ids of selected, named row objects, sent as dynamicObjectRowString.
	 */
	public String buildRowNames() {
		StringBuilder builder = new StringBuilder();
		for (RowObject ro : rowObjects) {
			if (ro.selected && !StringUtils.isEmpty(ro.name)) {
				builder.append("'" + ro.id + "'");
				builder.append(",");
				builder.append(" ");
			}
		}
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		return builder.toString();
	}

	/**
	 * Keeps only the text before the first "___" in each name; e.g. "North___12" shows as "North".
	 */
	public String buildRowTitles() {
		StringBuilder builder = new StringBuilder();
		for (RowObject ro : rowObjects) {
			if (ro.selected && !StringUtils.isEmpty(ro.name)) {
				builder.append(ro.name.split("___")[0]);
				builder.append(",");
				builder.append(" ");
			}
		}
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		return builder.toString();
	}

	/**
	 * Closes open dialogs, including the loading shown by loadReport, before the base class
	 * handles the event.
	 */
	@Override
	public void handleResponse(ResponseEvent e) {
		activity.dismissAllDialogs();
		super.handleResponse(e);
	}

	/**
	 * Turns each selected, labelled period into a quoted key from its fromDate parsed as
	 * dd/MM/yyyy. Type 20 gives year-month-week, 2 gives year and zero-padded month, 3
	 * year-quarter, 23 the year alone, and any other type year-month-day with padding.
	 */
	public String buildDateColumnNames() {
		StringBuilder builder = new StringBuilder();
		for (ReportPeriod ro : columnObjectsDate) {
			if (ro.selected && !StringUtils.isEmpty(ro.label)) {
				Date dateTmp = DateUtils.parse(ro.fromDate, "dd/MM/yyyy");
				int day = DateUtils.dayOfMonth(dateTmp);
				int week = DateUtils.weekOfYear(dateTmp);
				// The value from monthIndex is raised by one; e.g. 2 becomes 3, written "03" where
				// %02d is used.
				int month = DateUtils.monthIndex(dateTmp) + 1;
				int quarter = DateUtils.quarter(dateTmp);
				int year = DateUtils.year(dateTmp);
				if (typeColumnId == 20) {
					// Month and week are not zero-padded in this key, unlike the month in types 2
					// and 22.
					builder.append("'" + year + "-" + month + "-" + week + "'");
				} else if (typeColumnId == 2) {
					builder.append("'" + year + "-" + String.format("%02d", month) + "'");
				} else if (typeColumnId == 3) {
					builder.append("'" + year + "-" + quarter + "'");
				} else if (typeColumnId == 23) {
					builder.append("'" + year + "'");
				} else {
					builder.append("'" + year + "-" + String.format("%02d", month) + "-"
							+ String.format("%02d", day) + "'");
				}
				builder.append(",");
				builder.append(" ");
			}
		}

		// Trims the ", " left after the last entry.
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		return builder.toString();
	}

	/**
	 * Only code 418 replies are used, and the data type decides which holder is replaced.
	 * refreshReport then picks its path from typeColumnId, not from the reply type.
	 */
	@Override
	public void handleResponseData(ResponseEvent e) {
		activity.dismissAllDialogs();
		if (e.request().requestCode == 418) {
			if (e.data() instanceof MultiItemList) {
				reportDateRowData = (MultiItemList) e.data();
				// For a fresh load firstLoad is still true here, since the refresh methods clear
				// it only afterwards, so the reply's own total is kept.
				if (!firstLoad) {
					reportDateRowData.totalPage = lastPageTotal;
				}
				reportDateRowData.process();
			} else if (e.data() instanceof ObjectKpiReport) {
				reportRowData = (ObjectKpiReport) e.data();
				if (!firstLoad) {
					reportRowData.totalPage = lastPageTotal;
				}
				reportRowData.process();
			}
			refreshReport();
		}
	}

	/**
	 * Labels of selected periods joined with ", " plus their count; e.g. labels A, B and C give
	 * "A, B, C (3)". With none selected it returns "" and no count.
	 */
	public String buildDateColumnSummary() {
		StringBuilder builder = new StringBuilder();
		int num = 0;
		for (ReportPeriod ro : columnObjectsDate) {
			if (ro.selected && !StringUtils.isEmpty(ro.label)) {
				builder.append(ro.label);
				builder.append(",");
				builder.append(" ");
				num++;
			}
		}
		if (builder.length() > 1) {
			builder.setLength(builder.length() - 2);
		}
		if (num > 0) {
			builder.append(" (" + num + ")");
		}
		return builder.toString();
	}


	/**
	 * Date types read reportDateRowData and the others reportRowData; both paths then rebuild
	 * headers and rows.
	 */
	public void refreshReport() {

		if (typeColumnId == 20 ||
				typeColumnId == 2 || typeColumnId == 3
				|| typeColumnId == 23 || typeColumnId == 22) {
			refreshDateReport();
		} else {
			refreshSmallReport();
		}
	}

	/**
	 * Replaces the table header and clears old rows, then builds a header row: a first column
	 * titled with the sub-row or row criterion name, a total column when showColumnTotal is set,
	 * and the per-column headers that SeriesBuildTask appends.
	 */
	public void startSeriesTasks() {
		ReportRowView header = new ReportRowView(activity, this);
		reportTable.setHeader(header);
		reportTable.clearRows();
		ReportColumnView firstHeader = new ReportColumnView(activity, this);
		String colTitle = reportData.criteriaRowName;
		if (!StringUtils.isEmpty(reportData.criteriaSubRowName)) {
			colTitle = reportData.criteriaSubRowName;
		}
		firstHeader.setHeader(true, colTitle, reportData.showPlan, reportData.showReality);
		header.addColumn(firstHeader);
		if (reportData.showColumnTotal) {
			ReportColumnView tailHeader = new ReportColumnView(activity, this);
			String totalTitle = StringUtils.getString(R.string.TEXT_TOTAL);
			tailHeader.setHeader(false, totalTitle, reportData.showPlan, reportData.showReality);
			header.addColumn(tailHeader);
		}
		// Started before DataLoadTask; with AsyncTask's default serial executor its background
		// work finishes before the row task's begins.
		SeriesBuildTask task = new SeriesBuildTask();
		task.execute(header);
	}

	/**
	 * On a fresh load the paging control is rebuilt from the reply's total and selectedPage;
	 * otherwise the page is read back from the paging control so it matches what the user picked.
	 */
	public void refreshSmallReport() {
		if (firstLoad) {
			lastPageTotal = reportRowData.totalPage;
			reportTable.updatePaging(lastPageTotal, selectedPage);
			firstLoad = false;
		} else {
			selectedPage = reportTable.getPagingControl().getCurrentPage();
		}
		startSeriesTasks();
		DataLoadTask task = new DataLoadTask();
		task.execute();
		btGraphChart.setVisibility(View.VISIBLE);
	}

	/**
	 * Same steps as refreshSmallReport, with the total taken from the date-based reply.
	 */
	public void refreshDateReport() {
		if (firstLoad) {
			lastPageTotal = reportDateRowData.totalPage;
			reportTable.updatePaging(lastPageTotal, selectedPage);
			firstLoad = false;
		} else {
			selectedPage = reportTable.getPagingControl().getCurrentPage();
		}
		startSeriesTasks();
		DataLoadTask task = new DataLoadTask();
		task.execute();
		btGraphChart.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the total row by folding every group's items into one GroupReport: items with the
	 * same id add their doneValue and planValue, and percent becomes 100 * done / plan, or 100
	 * when plan is not above zero. E.g. id 7 with done 10, plan 20 and done 5, plan 10 ends as
	 * done 15, plan 30.
	 */
	public void mergeRowData() {
		GroupReport result = new GroupReport();
		int n = reportRowData.groups.size();
		for (int j = 0; j < n; j++) {
			GroupReport groupItem = reportRowData.groups.get(j);
			int m = groupItem.items.size();
			for (int i = 0; i < m; i++) {
				ReportRowItem item = groupItem.items.get(i);

				boolean added = false; // true if item merge completed
				int k = result.items.size();
				// keep updating until end of result list
				for (int x = 0; x < k; x++) {
					// Matching runs only when result already holds more entries than the item's
					// index i; otherwise the item is appended as new.
					if (result.items.size() > i) {
						// find a existed item
						if (result.items.get(x).id == groupItem.items.get(i).id) {
							result.items.get(x).doneValue += item.doneValue;
							result.items.get(x).planValue += item.planValue;
							result.items.get(x).percent = result.items.get(x).planValue > 0 ?
									100 * (result.items.get(x).doneValue / result.items.get(x).planValue) : 100;
							added = true;
						}
					}
				}
				if (!added) {
					// can't found the matched item -> insert this item
					ReportRowItem cItem = item.clone();
					// The clone is stored, so later sums change the copy and never the item inside
					// reportRowData.
					result.items.add(cItem);
				}
			}
		}

		// Added after all group rows, since this runs from DataLoadTask.onPostExecute.
		ReportRowView mergedRow = new ReportRowView(activity, this);
		mergedRow.bindGroupRow(result, rowObjects, columnObjects, reportData.showColumnTotal, reportData.showPlan, reportData.showReality,
				typeRowId);
		reportTable.addRow(mergedRow);
	}

	/**
	 * Same folding as mergeRowData over the date lists, but two points count as the same by
	 * period: type 20 compares day, month and year, 2 compares year and month as yyyy-MM, 3 year
	 * and quarter, 23 year only, and other types compare dateText as yyyy-MM-dd.
	 */
	public void mergeDateRowData() {
		ReportItemList result = new ReportItemList();
		int n = reportDateRowData.items.size();
		for (int j = 0; j < n; j++) {
			ReportItemList groupItem = reportDateRowData.items.get(j);
			int m = groupItem.items.size();
			for (int i = 0; i < m; i++) {
				ChartPoint item = groupItem.items.get(i);

				boolean added = false; // true if item merge completed
				// keep updating until end of result list
				int k = result.items.size();
				for (int x = 0; x < k; x++) {
					if (result.items.size() > i) {
						// find a existed item
						ChartPoint resultPoint = result.items.get(x);
						ChartPoint groupPoint = groupItem.items.get(i);
						boolean same = false;
						if (typeColumnId == 20) {
							same = resultPoint.day == groupPoint.day && resultPoint.year == groupPoint.year
									&& resultPoint.month == groupPoint.month;
						} else if (typeColumnId == 2) {
							same = DateUtils.compare(
									resultPoint.year + "-" + String.format("%02d", resultPoint.month),
									groupPoint.year + "-" + String.format("%02d", groupPoint.month),
									"yyyy-MM") == 0;
						} else if (typeColumnId == 3) {
							same = (resultPoint.year == groupPoint.year && resultPoint.quarter == groupPoint.quarter);
						} else if (typeColumnId == 23) {
							same = (resultPoint.year == groupPoint.year);
						} else {
							same = DateUtils.compare(resultPoint.dateText,
									groupPoint.dateText, "yyyy-MM-dd") == 0;
						}
						if (same) {
							result.items.get(x).doneValue += item.doneValue;
							result.items.get(x).planValue += item.planValue;
							result.items.get(x).percent = result.items.get(x).planValue > 0 ?
									100 * (result.items.get(x).doneValue / result.items.get(x).planValue) : 100;
							added = true;
						}
					}
				}
				if (!added) {
					// can't found the matched item -> insert this item
					ChartPoint cItem = item.clone();
					// The copy keeps the sums from altering reportDateRowData.
					result.items.add(cItem);
				}
			}
		}

		// Bound with columnObjectsDate and typeColumnId so its cells line up with the date
		// headers.
		ReportRowView mergedRow = new ReportRowView(activity, this);
		mergedRow.bindDetailRow(result, rowObjects, columnObjectsDate, reportData.showColumnTotal, reportData.showPlan, reportData.showReality,
				typeRowId, typeColumnId);
		reportTable.addRow(mergedRow);
	}

	/**
	 * Builds one ReportRowView per reply list or group in the background and hands each to
	 * onProgressUpdate, which adds it to the table on the UI thread; the total row and dialog
	 * dismissal come in onPostExecute.
	 */
	private class DataLoadTask extends AsyncTask<Void, ReportRowView, Void> {

		/**
		 * The progress dialog is shown on the app context cast to GlobalBaseActivity and fixed at
		 * 99.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((GlobalBaseActivity) (GlobalInfo.getInstance().getAppContext()))
					.showProgressDialogWithProgress(
							StringUtils.getString(R.string.updating), true);
			((GlobalBaseActivity) (GlobalInfo.getInstance().getAppContext())).setProgressValue(99);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (typeColumnId == 20 ||
					typeColumnId == 2 || typeColumnId == 3
					|| typeColumnId == 23 || typeColumnId == 22) {
				int n = reportDateRowData.items.size();
				for (int i = 0; i < n; i++) {
					ReportRowView rowData = new ReportRowView(activity, DynamicReportFragment.this);
					rowData
							.bindDetailRow(reportDateRowData.items.get(i), rowObjects,
									columnObjectsDate, reportData.showColumnTotal,
									reportData.showPlan, reportData.showReality,
									typeRowId, typeColumnId);
					publishProgress(rowData);
				}
			} else {
				int n = reportRowData.groups.size();
				for (int i = 0; i < n; i++) {
					ReportRowView rowData = new ReportRowView(activity, DynamicReportFragment.this);
					rowData
							.bindGroupRow(reportRowData.groups.get(i), rowObjects,
									columnObjects, reportData.showColumnTotal,
									reportData.showPlan, reportData.showReality,
									typeRowId);
					publishProgress(rowData);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The total row is appended only when showRowTotal is set, after every data row has
			// been published.
			if (reportData.showRowTotal) {
				if (typeColumnId == 20 ||
						typeColumnId == 2 || typeColumnId == 3
						|| typeColumnId == 23 || typeColumnId == 22) {
					mergeDateRowData();
				} else {
					mergeRowData();
				}
			}
			activity.dismissProgressDialog();
		}

		@Override
		protected void onProgressUpdate(ReportRowView... item) {
			super.onProgressUpdate(item);
			reportTable.addRow(item[0]);
		}
	}

	/**
	 * Fills the header row passed to execute with one column per selected period or selected
	 * column object, created in the background and appended in onProgressUpdate.
	 */
	private class SeriesBuildTask extends AsyncTask<ReportRowView, ReportColumnView, Void> {
		ReportRowView adapter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ReportRowView... params) {
			// Kept so onProgressUpdate knows which header row receives the columns.
			adapter = params[0];
			if (typeColumnId == 20 ||
					typeColumnId == 2 || typeColumnId == 3
					|| typeColumnId == 23 || typeColumnId == 22) {
				for (ReportPeriod ro : columnObjectsDate) {
					if (ro.selected) {
						String label = ro.label;
						// Type 20 headers add the period's from and to dates on a second line.
						if (typeColumnId == 20) {
							label = ro.label + "\n( " + ro.fromDate + "->" + ro.toDate + " )";
						}
						ReportColumnView colHeader = new ReportColumnView(activity,
								DynamicReportFragment.this);
						colHeader.setHeader(false, label, reportData.showPlan,
								reportData.showReality);
						publishProgress(colHeader);
					}
				}
			} else {
				int n = columnObjects.size();
				for (int i = 0; i < n; i++) {
					RowObject temp = columnObjects.get(i);
					if (temp.selected) {
						ReportColumnView colHeader = new ReportColumnView(activity,
								DynamicReportFragment.this);
						String title = temp.name;
						// Type 4 headers show name and code joined by "-", e.g. "Shop-S01".
						if (typeColumnId == 4) {
							title = temp.name + "-" + temp.code;
						}
						colHeader.setHeader(false, title, reportData.showPlan,
								reportData.showReality);
						publishProgress(colHeader);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(ReportColumnView... item) {
			super.onProgressUpdate(item);
			adapter.addColumn(item[0]);
		}
	}

	/**
	 * Action 169 restarts the report only while the fragment is visible: paging state is reset and
	 * page 1 is requested with its total, with quantityOrder set to true.
	 */
	@Override
	protected void onBroadcastReceived(int action, Bundle b) {
		switch (action) {
			case 169: {
				if (isVisible()) {
					firstLoad = true;
					selectedPage = -1;
					quantityOrder = true;
					loadReport(1, 1);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Events from the table itself are paging changes and reload the chosen page without a total.
	 * Other sources carry sort actions: each toggles quantityOrder, sets order to that action's
	 * field and reloads the current page; unknown actions do nothing.
	 */
	@Override
	public void onRowAction(int action, View source, Object item) {
		if (source == reportTable) {
			selectedPage = reportTable.getPagingControl().getCurrentPage();
			loadReport(selectedPage, 0);
		} else {
			switch (action) {
				case 3: {
					quantityOrder = !quantityOrder;
					order = "ROW_NAME";
					loadReport(selectedPage, 0);
					break;
				}
				case 1: {
					quantityOrder = !quantityOrder;
					order = "VALUE_SUM";
					loadReport(selectedPage, 0);
					break;
				}
				case 2: {
					quantityOrder = !quantityOrder;
					order = "VALUE_PLAN_SUM";
					loadReport(selectedPage, 0);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Only clicks reported by the table reload data, using its current page.
	 */
	@Override
	public void onRowClick(View v, Object obj) {
		if (v == reportTable) {
			selectedPage = reportTable.getPagingControl().getCurrentPage();
			loadReport(selectedPage, 0);
		}
	}

	/**
	 * Opens the chart only when the holder for the current column type has data; otherwise a
	 * message dialog says there is nothing to chart.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btGraphChart:
				if (typeColumnId == 20 ||
						typeColumnId == 2 || typeColumnId == 3
						|| typeColumnId == 23 || typeColumnId == 22) {
					if (reportDateRowData != null && reportDateRowData.items.size() > 0) {
						openChart();
					} else {
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CONFIRM_REPORT_NO_DATA_SHOW_CHART));
					}
				} else {
					if (reportRowData != null && reportRowData.groups.size() > 0) {
						openChart();
					} else {
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CONFIRM_REPORT_NO_DATA_SHOW_CHART));
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Copies everything from the arguments into fields; without arguments the defaults stay,
	 * reportData included as null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// Missing type keys read as 0, which is not a date type, so the object path is used.
			typeRowId = b.getInt("typeRowId", 0);
			typeColumnId = b.getInt("typeColumnId", 0);
			typeSubRowId = b.getInt("typeSubRowId", 0);
			rowObjects = (ArrayList<RowObject>) b.getSerializable("dynamicObjectRow");
			if (typeColumnId == 20 ||
					typeColumnId == 2 || typeColumnId == 3
					|| typeColumnId == 23 || typeColumnId == 22) {
				// The same key fills the period list or the object list depending on the column
				// type, so the caller must store the matching list type under it.
				columnObjectsDate = (ArrayList<ReportPeriod>) b.getSerializable("dynamicObjectColumn");
			} else {
				columnObjects = (ArrayList<RowObject>) b.getSerializable("dynamicObjectColumn");
			}
			fromDate = b.getString("fromDate");
			toDate = b.getString("toDate");
			fromDateSQL = b.getString("fromDateSQL");
			toDateSQL = b.getString("toDateSQL");
			reportData = (KpiReportCriteria) b.getSerializable("data");
			kpiId = b.getInt("kpiId");
			typeKpi = b.getString("typeKpi");
			typeKpiId = b.getInt("typeKpiID");
			reportName = b.getString("reportName");
		}
	}

	/**
	 * Inflates the layout, loads the access config by staff type, binds views, then either sends
	 * the first request or redraws from the stored reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_dynamic_report_view,
				container, false);
		// The base class's view is what gets bound and returned, with the inflated layout passed
		// as its container.
		View mainView = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		activity.saveTitle(reportName);

		// Staff types 1 and 2 each pick their own screen code, and any other value takes the last
		// one.
		int staffType = GlobalInfo.getInstance().getProfile().getStaff().getStaffType();
		if (staffType == 1) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_XUATBAOCAOKPI);
		} else if (staffType == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_XUATBAOCAOKPI);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_XUATBAOCAOKPI);
		}
		bindViews(mainView);
		// The first view calls loadReport(1, 1); later recreations reset firstLoad so
		// refreshReport rebuilds paging from the stored reply's total without a new request.
		if (firstView) {
			loadReport(1, 1);
			firstView = false;
		} else {
			firstLoad = true;
			refreshReport();
		}
		return mainView;
	}
}
