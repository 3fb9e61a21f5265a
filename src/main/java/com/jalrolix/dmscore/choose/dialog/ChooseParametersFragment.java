/*
 * Lets a user set the parameters of a KPI report and then opens the report screen with them. On
 * first creation it sends request 411 for shop statistics and request 410 for the report template;
 * the template reply replaces cri and rebuilds the working row, column and period lists, which
 * fillFormFromData then shows. The row and column buttons send paged requests (413, 414, 415)
 * whose replies open or refresh selection dialogs, and those dialogs call back through
 * onItemAction to page, search, sort, commit or roll back the working lists. The export button
 * checks the date fields, then bundles cri, the chosen lists and the SQL and display dates, and
 * switches to screen 416.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.EntryList;
import com.jalrolix.dmscore.model.report.KpiItem;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.model.report.OrderTransfer;
import com.jalrolix.dmscore.model.report.ProductGroup;
import com.jalrolix.dmscore.model.report.ProgramInfo;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.model.report.ShopInfoList;
import com.jalrolix.dmscore.model.report.StatusResult;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own listener for the four checkboxes, for touches on the two date fields and for
 * date picker results; sendRequest, handleSwitchFragment and the response hooks are inherited from
 * BaseFragment.
 */
public class ChooseParametersFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {
	public static final int CUSTOMER_FOR_LUC = 1;
	public static final int CUSTOMER_FOR_GIAM_SAT = 2;
	public static final int CUSTOMER_FOR_DON_VI = 3;
	public static final int CUSTOMER_FOR_CHUYEN_HANGVEKHO = 5;
	public static final int TYPE_COLUMN_BY_HANG = 6;
	public static final int TYPE_COLUMN_BY_MONO = 7;
	public static final int TYPE_COLUMN_TRANGTHAI_BAOPHU = 8;
	/**
	 * ROW_FROM_DATE_TARGET and ROW_TO_DATE_TARGET tell onDatePicked which field the picker was
	 * opened for. The three callback ids are handed to the product dialogs and come back as
	 * onItemAction action types. ERROR_CALLBACK_ID tags the date error dialogs.
	 */
	private final int ROW_TO_DATE_TARGET = 9;
	private final int ROW_INDUSTRY_CALLBACK_ID = 10;
	private final int ROW_PRODUCT_CALLBACK_ID = 11;
	private final int ROW_CUSTOMER_CALLBACK_ID = 12;
	private final int ROW_FROM_DATE_TARGET = 13;
	private final int ERROR_CALLBACK_ID = 14;
	private EditText etReportName;
	private EditText etChooseKPI;
	private EditText edChooseRow;
	private EditText etChooseListColumn;
	private Button btnChooseRow;
	private Button btnChooseColumn;
	private Button btnExport;
	private VNMEditTextClearable edFromDate;
	private VNMEditTextClearable edToDate;
	private EditText edLevel;
	private CheckBox cbPlan;
	private CheckBox cbDone;
	private CheckBox cbTotalColumn;
	private CheckBox cbTotalRow;
	private TextView tvListRow;
	private TextView tvListColumn;
	private TextView tvNumRow;
	private TextView tvNumColumn;
	private TextView tvNumDaySalePlan;
	private TextView tvNumDaySold;
	private TextView tvNumProgress;
	private TableRow rowColumn;
	private ImageView imgColumn;
	private TextView tvChooseListColumn;
	private ChooseStaffDialog dlChooseLuc;
	private CustomerChoosePopup dlChooseStatus;
	private ChooseUnitDialog dlChooseUnit;
	private ReportChoosePopup dlChooseColumn;
	private ChooseProductByCategoryDialog dlChooseProduct;
	private ChooseProductDialog dlChooseProductByStaff;
	KpiItem report;
	/**
	 * Criteria being edited. It starts as an empty object so setDefaultDates can read its dates
	 * before the template arrives, and it is then replaced whole by the reply to request 410; the
	 * checkboxes write straight into it.
	 */
	private KpiReportCriteria cri = new KpiReportCriteria();
	/**
	 * Ids of cri.rowObjects, rebuilt by collectSelectedIds and sent with every product request for
	 * the column picker.
	 */
	private ArrayList<Integer> arrayStringList;
	/**
	 * Ids of cri.colObjects, filled by storeSelectedRowIds when the row button is pressed and sent
	 * as lstIDRowChoose by requestReport; it stays null until then.
	 */
	public Integer[] intArray;
	String[] searchString;
	private StatusResult orderProduct;
	ProductGroup response;
	OrderTransfer staffProductResponse;
	/**
	 * Working lists edited by the dialogs. The row and column Tamp lists hold clone snapshots
	 * taken when a picker is opened, and onItemAction cases 7 and 8 copy them back to undo the
	 * edits.
	 */
	private ArrayList<RowObject> dynamicObjectRow = new ArrayList<RowObject>();
	private ArrayList<RowObject> dynamicObjectRowTamp = new ArrayList<RowObject>();
	private ArrayList<RowObject> dynamicObjectColumn = new ArrayList<RowObject>();
	private ArrayList<RowObject> dynamicObjectColumnTamp = new ArrayList<RowObject>();
	/**
	 * Period entries for time based column types, cloned from cri.periods and marked through
	 * isChecked.
	 */
	public ArrayList<ReportPeriod> periods = new ArrayList<ReportPeriod>();
	public ArrayList<ReportPeriod> periodsTamp = new ArrayList<ReportPeriod>();
	EntryList entryList = new EntryList();
	ShopInfoList statusList = new ShopInfoList();
	CustomerListData customerList = new CustomerListData();
	private ProgramInfo programInfo = new ProgramInfo();
	private int[] selectedPositions;
	/**
	 * Holds ROW_FROM_DATE_TARGET or ROW_TO_DATE_TARGET, set in onTouch just before a picker opens.
	 */
	private int dateTarget;
	/**
	 * True only until the first onCreateView, and cleared again in onPause, so a rebuilt view
	 * refills from the kept state instead of sending the first requests again.
	 */
	private boolean firstLoad;
	/**
	 * rowTypeId is the typeId of the first colObject, taken when the row button is pressed; it
	 * decides which dialog the reply to request 413 opens. columnTypeId comes from the report in
	 * onCreate, and onTypeChanged may overwrite it with the typeId of the first rowObject.
	 */
	int rowTypeId = 1;
	int columnTypeId = 1;
	int reportType;
	private int currentPage;
	/**
	 * Page last asked for by requestReport; -1 until the first row request.
	 */
	int requestPage = -1;
	String searchText = "";
	/**
	 * Filters sent with every row request. Each starts true and is reset to true when a row pick
	 * is committed or cancelled.
	 */
	boolean isLeaveJob = true;
	boolean isCheckedTHUONG = true;
	boolean isCheckedREPAIR = true;
	/**
	 * Dates for the requests, empty when unset. onDatePicked fills them as yyyy-MM-dd followed by
	 * 00:00:00, validateDates as yyyy-MM-dd only, and export falls back to the current date time
	 * when they are empty.
	 */
	String fromDateSQL = "";
	String toDateSQL = "";
	boolean isGetTotalPage = true;
	/**
	 * Display form of the dates (dd/MM/yyyy), passed unchanged to the report screen.
	 */
	String fromDate = "";
	String toDate = "";
	boolean isDateChanged = false;

	/**
	 * The reply comes back as case 411, which stores programInfo and calls showStatistics.
	 */
	private void requestShopInfo() {
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().getShopId());
		activity.showProgressDialog();
		sendRequest(data, 411, ActionNavigator.getInstance());
	}

	/**
	 * Binds the views and registers this fragment as listener. It must run after onCreate has set
	 * columnTypeId, because time based column types hide the column row here.
	 */
	private void initView(View v) {
		etReportName = (EditText) v.findViewById(R.id.etReportName);
		etChooseKPI = (EditText) v.findViewById(R.id.etChooseKPI);
		edChooseRow = (EditText) v.findViewById(R.id.edChooseRow);
		etChooseListColumn = (EditText) v.findViewById(R.id.etChooseListColumn);
		rowColumn = (TableRow) v.findViewById(R.id.tableRow5);
		imgColumn = (ImageView) v.findViewById(R.id.imageView5);

		// time based column types have no column list to choose
		if (columnTypeId == 2 || columnTypeId == 20 || columnTypeId == 3 || columnTypeId == 23) {
			rowColumn.setVisibility(View.GONE);
			imgColumn.setVisibility(View.GONE);
		}

		edFromDate = (VNMEditTextClearable) v.findViewById(R.id.edFromDate);
		edToDate = (VNMEditTextClearable) v.findViewById(R.id.edToDate);
		// The date fields take no typing of their own; a touch is handled in onTouch, which opens
		// a date picker.
		edFromDate.setOnTouchListener(this);
		edFromDate.setTouchEnabled(false);
		edToDate.setOnTouchListener(this);
		edToDate.setTouchEnabled(false);
		// setDefaultDates also clears fromDateSQL and toDateSQL and drops the period popup, so a
		// picked range is forgotten each time the view is rebuilt; the shown text is then copied
		// into fromDate and toDate.
		setDefaultDates();
		fromDate = edFromDate.getText().toString();
		toDate = edToDate.getText().toString();

		btnExport = (Button) v.findViewById(R.id.btnExport);
		btnChooseRow = (Button) v.findViewById(R.id.btnChooseRow);
		btnChooseColumn = (Button) v.findViewById(R.id.btnChooseColumn);
		ViewAccessController.getInstance().bindClickListener(btnExport, this);
		ViewAccessController.getInstance().bindClickListener(btnChooseRow, this);
		ViewAccessController.getInstance().bindClickListener(btnChooseColumn, this);

		cbPlan = (CheckBox) v.findViewById(R.id.cbPlan);
		cbDone = (CheckBox) v.findViewById(R.id.cbDone);
		cbTotalColumn = (CheckBox) v.findViewById(R.id.cbTotalColumn);
		cbTotalRow = (CheckBox) v.findViewById(R.id.cbTotalRow);
		cbPlan.setOnCheckedChangeListener(this);
		cbDone.setOnCheckedChangeListener(this);
		cbTotalColumn.setOnCheckedChangeListener(this);
		cbTotalRow.setOnCheckedChangeListener(this);

		edLevel = (EditText) v.findViewById(R.id.edLevel);
		tvListRow = (TextView) v.findViewById(R.id.tvListRow);
		tvListColumn = (TextView) v.findViewById(R.id.tvListColumn);
		// These fields only display values taken from cri; selections change only through the
		// buttons and the dialogs.
		DialogUtils.setEditable(etChooseKPI, false);
		DialogUtils.setEditable(etChooseListColumn, false);
		DialogUtils.setEditable(etReportName, false);
		DialogUtils.setEditable(edChooseRow, false);
		DialogUtils.setEditable(edLevel, false);
		tvNumRow = (TextView) v.findViewById(R.id.tvNumObjectRow);
		tvNumColumn = (TextView) v.findViewById(R.id.tvNumberColumn);
		tvChooseListColumn = (TextView) v.findViewById(R.id.tvChooseListColumn);
		btnChooseColumn = (Button) v.findViewById(R.id.btnChooseColumn);
		tvNumDaySalePlan = (TextView) v.findViewById(R.id.tvNumDaySalePlan);
		tvNumDaySold = (TextView) v.findViewById(R.id.tvNumDaySold);
		tvNumProgress = (TextView) v.findViewById(R.id.tvNumProgress);
	}

	/**
	 * The bundle must hold a KpiItem under "data", since onCreate reads report from it.
	 */
	public static ChooseParametersFragment newInstance(Bundle data) {
		ChooseParametersFragment f = new ChooseParametersFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Pushes cri and the working lists into the views. setChecked fires onCheckedChanged when a
	 * box changes state, which writes the same value back into cri.
	 */
	private void fillFormFromData() {
		tvListColumn.setText("");
		etReportName.setText(cri.criteriaName);
		etChooseKPI.setText(cri.kpiId);
		etChooseListColumn.setText(cri.criteriaColumnName);
		edChooseRow.setText(cri.criteriaRowName);
		edLevel.setText(cri.criteriaSubRowName);
		cbPlan.setChecked(cri.showPlan);
		cbDone.setChecked(cri.showReality);
		cbTotalColumn.setChecked(cri.showColumnTotal);
		cbTotalRow.setChecked(cri.showRowTotal);
		// Time based column types list their checked periods; other types list their selected
		// column objects.
		if (columnTypeId != 20 && columnTypeId != 2 && columnTypeId != 3 && columnTypeId != 23) {
			updateListColumn(dynamicObjectColumn);
		} else {
			updatePeriodList(periods);
		}

		updateListRow();
	}

	/**
	 * Shows the names of the selected entries joined by ", " and their count in parentheses;
	 * entries with empty names are skipped. For example, selected names A and B give "A, B" and
	 * "(2)", and no selection gives an empty, hidden list with "(0)".
	 */
	private void updateListColumn(ArrayList<RowObject> dynamicObjectColumn) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (RowObject dto : dynamicObjectColumn) {
			if (dto.selected && !StringUtils.isNullOrEmpty(dto.name)) {
				sb.append(dto.name);
				sb.append(",");
				sb.append(" ");
				++count;
			}
		}

		if (count == 0) {
			tvListColumn.setVisibility(View.GONE);
		} else {
			tvListColumn.setVisibility(View.VISIBLE);
		}

		tvNumColumn.setText("(" + count + ")");
		// Each name adds a trailing ", ", and cutting the last two characters removes it. The
		// length exceeds 1 only when at least one name was added.
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 2);
			tvListColumn.setText(sb);
		} else {
			tvListColumn.setText(sb);
		}

		// Type 22 has no column picker, so its controls are hidden. The date fields are instead
		// reset from the picked SQL dates, or from cri's display dates when none were picked,
		// converted from yyyy-MM-dd to dd/MM/yyyy.
		if (columnTypeId == 22) {
			tvChooseListColumn.setVisibility(View.INVISIBLE);
			btnChooseColumn.setVisibility(View.INVISIBLE);
			tvNumColumn.setVisibility(View.INVISIBLE);

			String formD = cri.displayFromDate;
			String toDD = cri.displayToDate;
			if (!StringUtils.isNullOrEmpty(toDateSQL)) {
				toDD = toDateSQL;
			}
			if (!StringUtils.isNullOrEmpty(fromDateSQL)) {
				formD = fromDateSQL;
			}
			edToDate.setText(DateUtils.convertDateFormat(toDD, "yyyy-MM-dd", "dd/MM/yyyy"));
			edFromDate.setText(DateUtils.convertDateFormat(formD, "yyyy-MM-dd", "dd/MM/yyyy"));
		}
	}

	/**
	 * Same joining and counting as updateListColumn, but over periods marked isChecked; it then
	 * moves the date fields to cri's dates.
	 */
	private void updatePeriodList(ArrayList<ReportPeriod> periodList) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (ReportPeriod dto : periodList) {
			if (dto.isChecked && !StringUtils.isNullOrEmpty(dto.name)) {
				sb.append(dto.name);
				sb.append(",");
				sb.append(" ");
				++count;
			}
		}

		if (count == 0) {
			tvListColumn.setVisibility(View.GONE);
		} else {
			tvListColumn.setVisibility(View.VISIBLE);
		}

		tvNumColumn.setText("(" + count + ")");
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 2);
			tvListColumn.setText(sb);
		} else {
			tvListColumn.setText(sb);
		}

		// set ngay theo ngay da chon
		if (!StringUtils.isNullOrEmpty(cri.displayFromDate)) {
			Date d = DateUtils.parseDate(cri.displayFromDate, "yyyy-MM-dd");
			fromDate = DateUtils.convertDateToString(d, "dd/MM/yyyy");
			edFromDate.setText(DateUtils.convertDateFormat(cri.fromDate, "yyyy-MM-dd", "dd/MM/yyyy"));
		}

		if (!StringUtils.isNullOrEmpty(cri.displayToDate)) {
			Date d = DateUtils.parseDate(cri.displayToDate, "yyyy-MM-dd");
			toDate = DateUtils.convertDateToString(d, "dd/MM/yyyy");
			edToDate.setText(DateUtils.convertDateFormat(cri.toDate, "yyyy-MM-dd", "dd/MM/yyyy"));
		}
	}

	/**
	 * Only the part of each name before "___" is shown, so a name "X___Y" is listed as "X". The
	 * text is left as it was when nothing is selected, which is why onItemAction case 1 clears
	 * tvListRow before calling this.
	 */
	private void updateListRow() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (RowObject dto : dynamicObjectRow) {
			if (dto.selected && !StringUtils.isNullOrEmpty(dto.name)) {
				String[] arr = dto.name.split("___");
				sb.append(arr[0]);
				sb.append(",");
				sb.append(" ");
				++count;
			}
		}
		if (sb.length() > 1) {
			sb.setLength(sb.length() - 2);
			tvListRow.setText(sb);
		}
		if (count == 0) {
			tvListRow.setVisibility(View.GONE);
		} else {
			tvListRow.setVisibility(View.VISIBLE);
		}
		tvNumRow.setText("( " + count + " )");
	}

	/**
	 * Opens the column picker. For types that are not time based, the typeId of the first
	 * rowObject chooses the request: 4 sends request 414 for ChooseProductByCategoryDialog and 5
	 * sends request 415 for ChooseProductDialog, and each dialog opens when its reply arrives.
	 * Nothing happens when rowObjects is empty. For time based types the period popup opens at
	 * once from periods.
	 */
	private void onTypeChanged() {
		if (cri != null) {
			if (columnTypeId != 20 && columnTypeId != 2 && columnTypeId != 3 && columnTypeId != 23) {
				if (cri.rowObjects.size() > 0) {
					int type = cri.rowObjects.get(0).typeId;
					columnTypeId = type;
					currentPage = 1;
					if (type == 4) {
						if (dlChooseProduct != null) {
							dlChooseProduct.clearSearch();
						}
						// The empty search array is put into the bundle unchanged.
						requestColumnReport(true, String.valueOf(currentPage), new String[0], null);
					} else if (type == 5) {
						if (dlChooseProductByStaff != null) {
							dlChooseProductByStaff.clearInputs();
						}
						// requestProductReport reads slots 0, 1 and 3, so a four-slot array of
						// nulls is passed; the nulls are sent as empty strings and as a leave-job
						// flag of true.
						requestProductReport(true, String.valueOf(currentPage), new String[4], null);
					}
				}
			} else {
				currentPage = 1;
				showTimeDialog(true, 1);
			}
		}
	}

	/**
	 * Builds the title and the from and to labels at the granularity of the column type: days stay
	 * as dd/MM/yyyy, months become MM/yyyy, quarters become quarter/year from DateUtils, and years
	 * become yyyy. The popup is built once with its first title and kept until setDefaultDates
	 * drops it; the labels and list are rebound only when it is not already showing.
	 */
	private void showTimeDialog(boolean getTotalPage, int page) {
		String title = "";
		String from = "";
		String to = "";

		if (columnTypeId == 20) {
			title = StringUtils.getString(R.string.TEXT_HEADER_DIALOG_TIME) + StringUtils.getString(R.string.TEXT_WEEK) + ")";
			from = DateUtils.convertDateFormat(cri.displayFromDate, "yyyy-MM-dd", "dd/MM/yyyy");
			to = DateUtils.convertDateFormat(cri.displayToDate, "yyyy-MM-dd", "dd/MM/yyyy");
		} else if (columnTypeId == 2) {
			title = StringUtils.getString(R.string.TEXT_HEADER_DIALOG_TIME) + StringUtils.getString(R.string.TEXT_MONTH) + ")";
			from = DateUtils.convertDateFormat(cri.displayFromDate, "yyyy-MM-dd", "MM/yyyy");
			to = DateUtils.convertDateFormat(cri.displayToDate, "yyyy-MM-dd", "MM/yyyy");
		} else if (columnTypeId == 3) {
			title = StringUtils.getString(R.string.TEXT_HEADER_DIALOG_TIME) + StringUtils.getString(R.string.TEXT_QUARTER) + ")";
			Date d = DateUtils.parseDate(cri.displayFromDate, "yyyy-MM-dd");
			from = DateUtils.getQuarter(d) + "/" + DateUtils.getYear(d);
			Date d1 = DateUtils.parseDate(cri.displayToDate, "yyyy-MM-dd");
			to = DateUtils.getQuarter(d1) + "/" + DateUtils.getYear(d1);
		} else if (columnTypeId == 23) {
			title = StringUtils.getString(R.string.TEXT_HEADER_DIALOG_TIME) + StringUtils.getString(R.string.TEXT_YEAR) + ")";
			from = DateUtils.convertDateFormat(cri.displayFromDate, "yyyy-MM-dd", "yyyy");
			to = DateUtils.convertDateFormat(cri.displayToDate, "yyyy-MM-dd", "yyyy");
		}

		if (dlChooseColumn == null) {
			dlChooseColumn = new ReportChoosePopup(activity, this, title);
		}
		if (!dlChooseColumn.isShowing()) {
			dlChooseColumn.setDateLabels(columnTypeId, from, to);
			dlChooseColumn.bindList(periods, page);
			dlChooseColumn.show();
		}
	}

	/**
	 * A zero value leaves the view's current text in place, and only non-zero progress is
	 * formatted through displayDecimal.
	 */
	private void showStatistics() {
		if (programInfo.numDaysInperiod != 0) {
			tvNumDaySalePlan.setText("" + programInfo.numDaysInperiod);
		}

		if (programInfo.curTotalDay != 0) {
			tvNumDaySold.setText("" + programInfo.curTotalDay);
		}

		double progress = programInfo.progressAmount;
		if (progress != 0.0) {
			StringUtils.displayDecimal(tvNumProgress, progress);
		}
	}

	/**
	 * page must parse as an integer; it also becomes currentPage, which the 415 reply uses to show
	 * the right page. Slot 0 is sent as "product cat" and slot 1 as "productCode". Slot 3 equal to
	 * "1" sets leaveJob, but it is read only while the staff product dialog is showing; otherwise
	 * leaveJob is true.
	 */
	private void requestProductReport(boolean getTotalPage, String page, String[] data, StatusResult orderProduct) {
		Bundle bundle = new Bundle();
		currentPage = Integer.parseInt(page);
		bundle.putIntegerArrayList("array string list", arrayStringList);
		bundle.putBoolean("getTotalPage", getTotalPage);
		bundle.putString("page", page);
		if (!StringUtils.isNullOrEmpty(data[0])) {
			bundle.putString("product cat", data[0]);
		} else {
			bundle.putString("product cat", "");
		}
		if (!StringUtils.isNullOrEmpty(data[1])) {
			bundle.putString("productCode", data[1]);
		} else {
			bundle.putString("productCode", "");
		}

		if (dlChooseProductByStaff != null && dlChooseProductByStaff.isShowing()) {
			if ("1".equals(data[3])) {
				bundle.putBoolean("leaveJob", true);
			} else {
				bundle.putBoolean("leaveJob", false);
			}
		} else {
			bundle.putBoolean("leaveJob", true);
		}

		// Without a sort choice the request asks for an empty order field and ascending order.
		if (orderProduct != null) {
			bundle.putString("order", orderProduct.orderBy);
			bundle.putBoolean("ORDER_TYPE", orderProduct.isAscending);
		} else {
			bundle.putString("order", "");
			bundle.putBoolean("ORDER_TYPE", true);
		}
		sendRequest(bundle, 415, ActionNavigator.getInstance());
	}

	/**
	 * The reply comes back as case 410 and replaces cri. report must already be set from the
	 * arguments.
	 */
	private void requestReportTemplate() {
		Bundle data = new Bundle();
		data.putInt("staffId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().getStaffId());
		data.putInt("id", report.getReportTemplateId());
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().getShopId());
		activity.showProgressDialog();
		sendRequest(data, 410, ActionNavigator.getInstance());
	}

	/**
	 * Same paging and sort handling as requestProductReport, but the search array goes into the
	 * bundle whole under "data", and the reply is case 414.
	 */
	private void requestColumnReport(boolean getTotalPage, String page, String[] data, StatusResult orderProduct) {
		Bundle bundle = new Bundle();
		currentPage = Integer.parseInt(page);
		bundle.putIntegerArrayList("array string list", arrayStringList);
		bundle.putBoolean("getTotalPage", getTotalPage);
		bundle.putString("page", page);
		bundle.putStringArray("data", data);
		if (orderProduct != null) {
			bundle.putString("order", orderProduct.orderBy);
			bundle.putBoolean("ORDER_TYPE", orderProduct.isAscending);
		} else {
			bundle.putString("order", "");
			bundle.putBoolean("ORDER_TYPE", true);
		}
		sendRequest(bundle, 414, ActionNavigator.getInstance());
	}

	/**
	 * Chuyen cac phan tu trong cri.rowObjects sang 1 list arrayStringList
	 */
	public void collectSelectedIds() {
		// Created here if null, then cleared and refilled, so ids from an earlier call do not pile
		// up. onClick calls this before onTypeChanged so the request carries the current ids.
		if (arrayStringList == null) {
			arrayStringList = new ArrayList<Integer>();
		}
		arrayStringList.clear();
		for (RowObject dto : cri.rowObjects) {
			arrayStringList.add(dto.id);
		}
	}

	/**
	 * Copies the ids in list order into a new array of the same size; an empty list gives an empty
	 * array.
	 */
	public void storeSelectedRowIds(ArrayList<RowObject> arr) {
		intArray = new Integer[arr.size()];
		int i = 0;
		for (RowObject row : arr) {
			intArray[i] = row.id;
			i++;
		}
	}

	/**
	 * An empty cri date falls back to the start of today in the default date format; otherwise
	 * cri's yyyy-MM-dd date is shown as dd/MM/yyyy. Clearing the SQL dates and the period popup
	 * makes both be rebuilt from the new state.
	 */
	public void setDefaultDates() {
		if (StringUtils.isNullOrEmpty(cri.fromDate)) {
			edFromDate.setText(DateUtils.formatDate(
					DateUtils.getStartOfDay(new Date()), DateUtils.getDefaultDateFormat()
							.toPattern()));
		} else {
			edFromDate.setText(DateUtils.convertDateFormat(
					cri.fromDate, "yyyy-MM-dd", "dd/MM/yyyy"));
		}
		if (StringUtils.isNullOrEmpty(cri.toDate)) {
			edToDate.setText(DateUtils.formatDate(
					DateUtils.getStartOfDay(new Date()), DateUtils.getDefaultDateFormat()
							.toPattern()));
		} else {
			edToDate.setText(DateUtils.convertDateFormat(
					cri.toDate, "yyyy-MM-dd", "dd/MM/yyyy"));
		}
		fromDateSQL = "";
		toDateSQL = "";
		dlChooseColumn = null;
	}

	/**
	 * Runs the base handling, then closes the progress dialog that the request methods opened.
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		activity.closeProgressDialog();
	}

	/**
	 * Used for row type 7. Data is rebound on every reply so paging and searching refresh an open
	 * popup, while the search box is cleared only when the popup is being opened.
	 */
	public void showStatusDialog() {
		if (dlChooseStatus == null) {
			dlChooseStatus = new CustomerChoosePopup(activity, this,
					StringUtils.getString(R.string.TEXT_STATUS));
		}
		dlChooseStatus.bindData(dynamicObjectRow, customerList, requestPage, customerList.totalRows, isGetTotalPage);
		if (!dlChooseStatus.isShowing()) {
			dlChooseStatus.clearSearch();
			dlChooseStatus.show();
		}
	}

	/**
	 * Dispatches on the request code that was passed to sendRequest; codes not handled here go to
	 * the base class.
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		activity.closeProgressDialog();
		switch (event.getActionEvent().requestCode) {
		case 410:
			cri = (KpiReportCriteria) event.getModelData();
			if (cri != null) {
				// The lists are rebuilt only for a non-null reply. colObjects feed the row lists
				// and rowObjects the column lists, and the working copy and the snapshot each get
				// their own clone.
				dynamicObjectRow.clear();
				dynamicObjectRowTamp.clear();
				for (int i = 0, s = cri.colObjects.size(); i < s; i++) {
					dynamicObjectRow.add((RowObject) cri.colObjects.get(i).clone());
					dynamicObjectRowTamp.add((RowObject) cri.colObjects.get(i).clone());
				}

				// Types 2, 3, 20, 23 and 22 take their columns from cri.periods instead of
				// rowObjects.
				if (columnTypeId != 20 && columnTypeId != 2 && columnTypeId != 3 && columnTypeId != 23
						&& columnTypeId != 22) {
					dynamicObjectColumn.clear();
					dynamicObjectColumnTamp.clear();
					for (int i = 0, s = cri.rowObjects.size(); i < s; i++) {
						dynamicObjectColumn.add((RowObject) cri.rowObjects.get(i).clone());
						dynamicObjectColumnTamp.add((RowObject) cri.rowObjects.get(i).clone());
					}
				} else {
					periods.clear();
					periodsTamp.clear();
					if (!cri.periods.isEmpty()) {
						for (int i = 0, size = cri.periods.size(); i < size; i++) {
							periods.add((ReportPeriod) cri.periods.get(i).clone());
							periodsTamp.add((ReportPeriod) cri.periods.get(i).clone());
						}
					}
				}
				fillFormFromData();
			}
			break;
		case 411:
			programInfo = (ProgramInfo) event.getModelData();
			showStatistics();
			break;
		case 413:
			// The rowTypeId chosen on the row button decides which model the reply is cast to and
			// which dialog shows it; other row types ignore the reply.
			if (rowTypeId == 8 || rowTypeId == 9) {
				entryList = (EntryList) event.getModelData();
				showRowStatusDialog();
			} else if (rowTypeId == 11) {
				statusList = (ShopInfoList) event.getModelData();
				showColumnStatusDialog();
			} else if (rowTypeId == 7) {
				customerList = (CustomerListData) event.getModelData();
				showStatusDialog();
			}
			break;
		case 414:
			response = (ProductGroup) event.getModelData();
			// Created on the first reply and reused. Categories are set only when the dialog is
			// being opened, while every reply's page of products is shown against the current
			// column selection at currentPage.
			if (dlChooseProduct == null) {
				dlChooseProduct = new ChooseProductByCategoryDialog(activity, this, StringUtils.getString(R.string.TEXT_CHOOSE_PRODUCT),
						ROW_PRODUCT_CALLBACK_ID, ROW_CUSTOMER_CALLBACK_ID);
			}
			if (!dlChooseProduct.isShowing()) {
				dlChooseProduct.setCategories(response.categories, response.subCategories);
				dlChooseProduct.show();
			}
			dlChooseProduct.showProducts(dynamicObjectColumn, response, currentPage);
			break;
		case 415:
			staffProductResponse = (OrderTransfer) event.getModelData();
			// Same lifecycle as the category dialog: created once, opened if hidden, then given
			// the reply's page.
			if (dlChooseProductByStaff == null) {
				dlChooseProductByStaff = new ChooseProductDialog(activity, this,
						StringUtils.getString(R.string.TEXT_CHOOSE_PRODUCT_INDUSTRY),
						ROW_INDUSTRY_CALLBACK_ID, ROW_CUSTOMER_CALLBACK_ID);
			}
			if (!dlChooseProductByStaff.isShowing()) {
				dlChooseProductByStaff.show();
			}
			dlChooseProductByStaff.showPage(dynamicObjectColumn, staffProductResponse, currentPage);
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	/**
	 * For row types 8 and 9. rowTypeId is passed only when the dialog is first built; later
	 * replies only rebind the entries, the page and the total-page flag.
	 */
	public void showRowStatusDialog() {
		if (dlChooseLuc == null) {
			dlChooseLuc = new ChooseStaffDialog(activity, this,
					StringUtils.getString(R.string.TEXT_STATUS), rowTypeId);
		}
		dlChooseLuc.showStaff(dynamicObjectRow, entryList.entries,
				requestPage, entryList.count, isGetTotalPage);
		if (!dlChooseLuc.isShowing()) {
			dlChooseLuc.clearSearchText();
			dlChooseLuc.show();
		}
	}

	/**
	 * For row type 11; the same rebind-then-open pattern as showStatusDialog, without the
	 * total-page flag.
	 */
	public void showColumnStatusDialog() {
		if (dlChooseUnit == null) {
			dlChooseUnit = new ChooseUnitDialog(activity, this,
					StringUtils.getString(R.string.TEXT_STATUS));
		}
		dlChooseUnit.showUnits(dynamicObjectRow, statusList.entries,
				requestPage, statusList.count);
		if (!dlChooseUnit.isShowing()) {
			dlChooseUnit.clearSearchText();
			dlChooseUnit.show();
		}
	}

	/**
	 * month is zero based, as DatePickerDialog delivers it, so 1 is added; day and month are
	 * zero-padded. For example, day 5, month 2 and year Y give the text "05/03/Y " with a trailing
	 * space, and the SQL date "Y-03-05 00:00:00".
	 */
	public void onDatePicked(int day, int month, int year) {
		String yearText = String.valueOf(year);
		String monthText = String.valueOf((month + 1));
		String dayText = String.valueOf(day);
		if (day < 10) {
			dayText = "0" + dayText;
		}
		if ((month + 1) < 10) {
			monthText = "0" + monthText;
		}
		String date = dayText + "/" + monthText + "/" + yearText + " ";
		// A from date earlier than cri's display from date is refused. A to date later than today,
		// or later than cri's display to date, is refused. A refused pick shows an error dialog
		// and leaves the fields and the SQL dates unchanged.
		if (dateTarget == ROW_FROM_DATE_TARGET) {
			if (!StringUtils.isNullOrEmpty(cri.displayFromDate)) {
				String dt = DateUtils.convertDateFormat(cri.displayFromDate, "yyyy-MM-dd",
						"dd/MM/yyyy");
				if (DateUtils.compareDate(date, dt, "dd/MM/yyyy") == -1) {
					DialogUtils.showNotifyDialog(this, activity,
							StringUtils.getString(R.string.TEXT_ERROR_DATE_MORE_THAN_OR_EQUAL_DATE_CHOOSE),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ERROR_CALLBACK_ID, null,
							false);
					return;
				}
			}

			edFromDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
			edFromDate.setText(date);
			fromDate = date;
			fromDateSQL = yearText + "-" + monthText + "-" + dayText;
			fromDateSQL = fromDateSQL + " " + "00:00:00";
		} else {
			if (DateUtils.compareDate(date, DateUtils.getCurrentDate(), "dd/MM/yyyy") == 1) {
				DialogUtils.showNotifyDialog(this, activity,
						StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_DATE_LESS_THAN_OR_EQUAL_NOW),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ERROR_CALLBACK_ID, null,
						false);
				return;
			}
			if (!StringUtils.isNullOrEmpty(cri.displayToDate)) {
				String dt = DateUtils.convertDateFormat(cri.displayToDate, "yyyy-MM-dd",
						"dd/MM/yyyy");
				if (DateUtils.compareDate(date, dt, "dd/MM/yyyy") == 1) {
					DialogUtils.showNotifyDialog(this, activity,
							StringUtils.getString(R.string.TEXT_ERROR_DATE_LESS_THAN_OR_EQUAL_DATE_CHOOSE),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ERROR_CALLBACK_ID, null,
							false);
					return;
				}
			}
			edToDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
			edToDate.setText(date);
			toDate = date;
			toDateSQL = yearText + "-" + monthText + "-" + dayText;
			toDateSQL = toDateSQL + " " + "00:00:00";
		}
	}

	/**
	 * Re-reads both fields, checks them against the pattern in TEXT_DATE_TIME_PATTERN and rewrites
	 * the SQL dates as yyyy-MM-dd with no time part; an empty field clears its SQL date. trim
	 * drops the trailing space that onDatePicked adds. A bad from date shows a toast and returns
	 * before the to date is read, leaving toDateSQL as it was.
	 */
	public void validateDates() {
		String regexStr = StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN);
		Pattern pattern = Pattern.compile(regexStr);
		if (!StringUtils.isNullOrEmpty(edFromDate.getText().toString())) {
			fromDate = edFromDate.getText().toString().trim();
			Matcher matcher = pattern.matcher(fromDate);
			if (!matcher.matches()) {
				activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					fromDateSQL = StringUtils.formatDate(StringUtils.parseDate(fromDate, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			fromDateSQL = "";
		}
		if (!StringUtils.isNullOrEmpty(edToDate.getText().toString())) {
			toDate = edToDate.getText().toString().trim();
			Matcher matcher = pattern.matcher(toDate);
			if (!matcher.matches()) {
				activity.showToastMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					toDateSQL = StringUtils.formatDate(StringUtils.parseDate(toDate, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
					activity.showToastMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			toDateSQL = "";
		}
	}

	/** xu ly period */
	public void syncColumnDates() {
		// Period dates are read as dd/MM/yyyy. For non-22 types, the first checked period in list
		// order sets the from date and every later checked period overwrites the to date, so the
		// range runs from the first to the last checked period; the SQL dates take the period's
		// own date strings.
		boolean firstClick = true;
		for (ReportPeriod dto : periods) {
			Date date = DateUtils.parseDate(dto.fromDate, "dd/MM/yyyy");
			int fromDay = DateUtils.getDay(date);
			int fromMonth = DateUtils.getMonth(date) + 1;
			int fromYear = DateUtils.getYear(date);

			// by-date columns: check only the periods inside the chosen range
			if (columnTypeId == 22) {
				// The period start is rebuilt as a zero-padded yyyy-MM-dd string, for example day
				// 7 of month 3 gives "-03-07" after the year, and it is checked only when it lies
				// between fromDateSQL and toDateSQL, both ends included.
				if (DateUtils.compareDate(fromYear + "-" + String.format("%02d", fromMonth) + "-"
						+ String.format("%02d", fromDay), fromDateSQL, "yyyy-MM-dd") >= 0
						&& DateUtils.compareDate(fromYear + "-" + String.format("%02d", fromMonth) + "-"
								+ String.format("%02d", fromDay), toDateSQL, "yyyy-MM-dd") <= 0) {
					dto.isChecked = true;
					continue;
				}
				dto.isChecked = false;
				continue;
			}

			if (dto.isChecked) {
				String fromDayText = "" + fromDay;
				String fromMonthText = "" + fromMonth;
				if (firstClick) {
					if (fromDay < 10) {
						fromDayText = "0" + fromDayText;
					}
					if (fromMonth < 10) {
						fromMonthText = "0" + fromMonthText;
					}
					String fromText = fromDayText + "/" + fromMonthText + "/" + fromYear + " ";
					edFromDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
					edFromDate.setText(fromText);
					fromDate = fromText;
					fromDateSQL = dto.fromDate;
					firstClick = false;
				}
				Date dateTo = DateUtils.parseDate(dto.toDate, "dd/MM/yyyy");
				int toDay = DateUtils.getDay(dateTo);
				int toMonth = DateUtils.getMonth(dateTo) + 1;
				int toYear = DateUtils.getYear(dateTo);
				String toDayText = "" + toDay;
				String toMonthText = "" + toMonth;
				if (toDay < 10) {
					toDayText = "0" + toDayText;
				}
				if (toMonth < 10) {
					toMonthText = "0" + toMonthText;
				}
				String toText = toDayText + "/" + toMonthText + "/" + toYear + " ";
				edToDate.setTextColor(ColorUtils.getColor(R.color.BLACK));
				edToDate.setText(toText);
				toDate = toText;
				toDateSQL = dto.toDate;
			}
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		super.onBroadcastReceived(action, extras);
		// Action 169 resets the dates and reloads the template; the 410 reply then rebuilds the
		// whole form.
		if (action != 169) {
			super.onBroadcastReceived(action, extras);
		} else {
			setDefaultDates();
			requestReportTemplate();
		}
	}

	@Override
	public void onItemAction(int actionType, View v, Object data) {
		switch (actionType) {
		case 1:
			// Case 1 commits the row selection: it redraws the row list, closes every row dialog
			// and resets their filters and the three filter flags for the next opening.
			tvListRow.setText("");
			updateListRow();
			if (dlChooseLuc != null) {
				dlChooseLuc.dismiss();
				dlChooseLuc.resetLeaveJobFilter();
			}
			if (dlChooseUnit != null) {
				dlChooseUnit.dismiss();
				dlChooseUnit.resetLeaveJobFilter();
			}
			if (dlChooseStatus != null) {
				dlChooseStatus.dismiss();
				dlChooseStatus.initDefaultChecks();
			}
			isLeaveJob = true;
			isCheckedTHUONG = true;
			isCheckedREPAIR = true;
			break;
		case 2:
			// A new search starts again at page 1 and asks for the total page count.
			searchText = (String) data;
			requestReport(1, true, orderProduct);
			break;
		case 3:
			// Case 3 rebinds the already loaded data to the open row dialog without a new request.
			if (rowTypeId == 8 || rowTypeId == 9) {
				dlChooseLuc.showStaff(dynamicObjectRow, entryList.entries,
						requestPage, entryList.count, isGetTotalPage);
			} else if (rowTypeId == 11) {
				dlChooseUnit.showUnits(dynamicObjectRow, statusList.entries,
						requestPage, statusList.count);
			} else if (rowTypeId == 7) {
				dlChooseStatus.bindData(dynamicObjectRow, customerList, requestPage, customerList.totalRows, isGetTotalPage);
			}
			break;
		case 5:
			isLeaveJob = (Boolean) data;
			requestReport(1, true, orderProduct);
			break;
		case 6:
			break;
		case 7:
			// Case 7 cancels a row pick by restoring clones of the snapshot taken in onClick; case
			// 8 does the same for the columns.
			dynamicObjectRow.clear();
			for (int i = 0, s = dynamicObjectRowTamp.size(); i < s; i++) {
				dynamicObjectRow.add((RowObject) dynamicObjectRowTamp.get(i).clone());
			}
			isLeaveJob = true;
			isCheckedTHUONG = true;
			isCheckedREPAIR = true;
			break;
		case 8:
			dynamicObjectColumn.clear();
			for (int i = 0, s = dynamicObjectColumnTamp.size(); i < s; i++) {
				dynamicObjectColumn.add((RowObject) dynamicObjectColumnTamp.get(i).clone());
			}
			break;
		case ROW_INDUSTRY_CALLBACK_ID:
			// The category and staff product dialogs send search arrays; the page sits in slot 2
			// for the staff dialog and in slot 4 for the category dialog.
			searchString = (String[]) data;
			requestProductReport(true, searchString[2], searchString, orderProduct);
			break;
		case ROW_PRODUCT_CALLBACK_ID:
			searchString = (String[]) data;
			requestColumnReport(true, searchString[4], searchString,
					orderProduct);
			break;
		case ROW_CUSTOMER_CALLBACK_ID:
			// The column dialogs commit their selection here, or through 412 for periods, which
			// only redraws the summary text.
			updateListColumn((ArrayList<RowObject>) data);
			break;
		case 412:
			updatePeriodList((ArrayList<ReportPeriod>) data);
			break;
		case 434:
			// Case 434 pages through row results without asking for the total count again; 435 and
			// 436 change the status filters and restart at page 1.
			requestReport((Integer) data, false, orderProduct);
			break;
		case 435:
			isCheckedTHUONG = (Boolean) data;
			requestReport(1, true, orderProduct);
			break;
		case 436:
			isCheckedREPAIR = (Boolean) data;
			requestReport(1, true, orderProduct);
			break;
		case 437:
			// Case 437 stores the sort choice for later requests and re-requests the current page
			// of whichever picker is open, reusing the last search array or an empty one; row
			// dialogs restart at page 1.
			orderProduct = (StatusResult) data;
			if ((dlChooseProduct != null && dlChooseProduct.isShowing())
					|| (dlChooseProductByStaff != null && dlChooseProductByStaff.isShowing())) {
				if (columnTypeId == 4) {
					if (searchString != null) {
						requestColumnReport(false, String.valueOf(currentPage),
								searchString, orderProduct);
					} else {
						requestColumnReport(false, String.valueOf(currentPage),
								new String[0], orderProduct);
					}
				} else if (columnTypeId == 5) {
					if (searchString != null) {
						requestProductReport(false, String.valueOf(currentPage),
								searchString, orderProduct);
					} else {
						requestProductReport(false, String.valueOf(currentPage),
								new String[4], orderProduct);
					}
				}
			}
			if ((dlChooseLuc != null && dlChooseLuc.isShowing()) || (dlChooseUnit != null && dlChooseUnit.isShowing())
					|| (dlChooseStatus != null && dlChooseStatus.isShowing())) {
				requestReport(1, false, orderProduct);
			}
			break;
		default:
			super.onItemAction(actionType, v, data);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box writes straight into cri, which export sends as is.
		if (buttonView == cbDone) {
			cri.showReality = isChecked;
		} else if (buttonView == cbPlan) {
			cri.showPlan = isChecked;
		} else if (buttonView == cbTotalColumn) {
			cri.showColumnTotal = isChecked;
		} else if (buttonView == cbTotalRow) {
			cri.showRowTotal = isChecked;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnChooseRow) {
			// Nothing happens when the template has no colObjects. Otherwise the row type and ids
			// are taken, a snapshot is kept for case 7, and the search is reset before asking for
			// page 1 with no sort.
			if (cri != null && cri.colObjects.size() > 0) {
				rowTypeId = cri.colObjects.get(0).typeId;
				storeSelectedRowIds(cri.colObjects);
				dynamicObjectRowTamp.clear();
				for (int i = 0, s = dynamicObjectRow.size(); i < s; i++) {
					dynamicObjectRowTamp.add((RowObject) dynamicObjectRow.get(i).clone());
				}
				searchText = "";
				requestReport(1, true, null);
			}
		} else if (v == btnChooseColumn) {
			// Snapshots the column list for case 8, collects the ids, then opens the picker for
			// the current type.
			dynamicObjectColumnTamp.clear();
			for (int i = 0, s = dynamicObjectColumn.size(); i < s; i++) {
				dynamicObjectColumnTamp.add((RowObject) dynamicObjectColumn.get(i).clone());
			}
			collectSelectedIds();
			onTypeChanged();
		} else if (v == btnExport) {
			// validateDates rewrites the SQL dates from the fields; a from date after the to date
			// is refused with a dialog.
			validateDates();
			if (!StringUtils.isNullOrEmpty(fromDateSQL) && !StringUtils.isNullOrEmpty(toDateSQL)
					&& DateUtils.compareSqlDate(fromDateSQL, toDateSQL) == 1) {
				DialogUtils.showNotifyDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
			} else {
				Bundle data = new Bundle();
				data.putSerializable("data", cri);
				data.putSerializable("dynamicObjectRow", dynamicObjectRow);
				// typeRowId is left out when there are no colObjects, and for list-based column
				// types dynamicObjectColumn is left out when there are no rowObjects.
				if (cri.colObjects.size() > 0) {
					data.putInt("typeRowId", cri.colObjects.get(0).typeId);
				}
				if (columnTypeId != 20 && columnTypeId != 2 && columnTypeId != 3 && columnTypeId != 23
						&& columnTypeId != 22) {
					if (cri.rowObjects.size() > 0) {
						data.putSerializable("dynamicObjectColumn", dynamicObjectColumn);
					}
				} else {
					// syncColumnDates runs before periods are packed, so the dates sent come from
					// the checked periods, or from the chosen range for type 22.
					syncColumnDates();
					data.putSerializable("dynamicObjectColumn", periods);
				}
				data.putInt("typeColumnId", columnTypeId);
				data.putInt("typeSubRowId", cri.criteriaSubRowId);
				// Empty SQL dates fall back to the current date time so the report screen always
				// receives both.
				if (StringUtils.isNullOrEmpty(fromDateSQL)) {
					fromDateSQL = DateUtils.getCurrentDateTimeSql();
				}
				if (StringUtils.isNullOrEmpty(toDateSQL)) {
					toDateSQL = DateUtils.getCurrentDateTimeSql();
				}
				data.putString("fromDateSQL", fromDateSQL);
				data.putString("toDateSQL", toDateSQL);
				data.putString("fromDate", fromDate);
				data.putString("toDate", toDate);
				data.putInt("kpiId", report.kpiId);
				data.putString("typeKpi", report.getTypeKpi());
				data.putInt("typeKpiID", report.typeKpiId);
				data.putString("reportName", report.getReportName());
				handleSwitchFragment(data, 416, ActionNavigator.getInstance());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// report must be present when there are arguments, and columnTypeId must be set here
		// before initView reads it. Because dlChooseStatus is built here, showStatusDialog finds
		// it non-null and keeps this instance.
		if (arguments != null) {
			report = (KpiItem) arguments.getSerializable("data");
			columnTypeId = report.columnTypeId;
			reportType = report.reportType;
		}
		arrayStringList = new ArrayList<Integer>();
		firstLoad = true;
		dlChooseStatus = new CustomerChoosePopup(activity, this, "");
		entryList = new EntryList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_choose_parameters_view, container, false),
				savedInstanceState);
		setMenuBar(this);
		activity.setTitleName(StringUtils.getString(R.string.TITLE_DETAIL_DYNAMIC_KPI));
		// Role type 1 and 2 each load their own screen configuration; any other role loads the
		// third one.
		int roleType = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType();
		if (roleType == 1) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CHONTHAMSOKPI);
		} else if (roleType == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_CHONTHAMSOKPI);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_CHONTHAMSOKPI);
		}
		initView(view);
		// Only the first view sends the two requests; a rebuilt view refills from the kept state
		// and statistics.
		if (firstLoad) {
			firstLoad = false;
			requestShopInfo();
			requestReportTemplate();
		} else {
			fillFormFromData();
			showStatistics();
		}
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// DatePickerDialog supplies year, month and day; onDatePicked takes them as day, month and
		// year.
		onDatePicked(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ensures a view rebuilt after pausing refills from state instead of sending the first
		// requests again.
		firstLoad = false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The field handles the event first; only when it does not consume the event is a picker
		// opened, seeded with the field's current text. Returning false leaves the event
		// unconsumed here.
		if (v == edFromDate) {
			if (!v.onTouchEvent(event)) {
				dateTarget = ROW_FROM_DATE_TARGET;
				activity.showDatePickerDialog(edFromDate.getText().toString(), true, this);
			}
		} else if (v == edToDate && !v.onTouchEvent(event)) {
			dateTarget = ROW_TO_DATE_TARGET;
			activity.showDatePickerDialog(edToDate.getText().toString(), true, this);
		}
		return false;
	}

	/**
	 * Sends the row selection request 413. It records the page and the total-page flag so that the
	 * reply's dialog is bound with them, and sends the current filters, search text, chosen row
	 * ids, sort and rowTypeId.
	 */
	public void requestReport(int page, boolean getTotalPage, StatusResult orderProduct) {
		activity.showProgressDialog();
		Bundle data = new Bundle();
		requestPage = page;
		isGetTotalPage = getTotalPage;
		data.putBoolean("getTotalPage", getTotalPage);
		data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
		data.putString("roleId", GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId());
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		data.putBoolean("leaveJob", isLeaveJob);
		data.putBoolean("statusCustomer", isCheckedTHUONG);
		data.putBoolean("statusCustomerOfLine", isCheckedREPAIR);
		data.putLong("reportTemplateId", report.getReportTemplateId());
		data.putString("search", searchText);
		data.putInt("page", requestPage);
		data.putSerializable("lstIDRowChoose", intArray);
		if (orderProduct != null) {
			data.putString("order", orderProduct.orderBy);
			data.putBoolean("ORDER_TYPE", orderProduct.isAscending);
		} else {
			data.putString("order", "");
			data.putBoolean("ORDER_TYPE", true);
		}
		data.putInt("typeRowId", rowTypeId);
		sendRequest(data, 413, ActionNavigator.getInstance());
	}
}
