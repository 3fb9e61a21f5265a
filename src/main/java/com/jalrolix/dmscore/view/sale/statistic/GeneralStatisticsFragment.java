/*
 * Shows a sales staff member's general statistics: an attendance-time table, day and month
 * statistic tables, and a category table. On creation it sends request 68, unless data is already
 * loaded. handleResponseData then stores the StaffOrderInfo, checks the shop position and the
 * attendance time settings, works out a summary check-in with computeBestAndWorst, and fills every
 * table through renderTables. Clicking the time row sends request 333 for a paged detail list,
 * which is shown in a lazily built dialog; later pages replace only the list inside
 * cachedStatistics. Broadcast 169 clears that cache and reloads while the fragment is visible, and
 * the menu is rebuilt on each resume.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.model.report.StaffOrderInfo;
import com.jalrolix.dmscore.model.report.StatisticRowData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.sale.statistic.view.CustomerVisitedDetailView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GeneralStatisticsFragment extends BaseFragment implements
		ItemClickListener, View.OnClickListener, RowListener {
	DMSTableView dayTable;
	DMSTableView timeTable;
	/**
	 * Row and menu action ids: day rows carry rowActionSeven and the time row rowActionEight (see
	 * onRowAction), rowActionNine is the detail view's close action, and rowActionFour is a menu
	 * tag.
	 */
	private final int rowActionFour = 4;
	private final int rowActionFive = 5;
	private final int rowActionSix = 6;
	private final int rowActionSeven = 7;
	private final int rowActionEight = 8;
	private final int rowActionNine = 9;
	DMSTableView monthTable;
	DMSTableView categoryTable;
	/**
	 * Starts as an empty object and is replaced by each request-68 response; renderTables reads
	 * documentTypes, dayRows, monthRows and categoryRows from it.
	 */
	StaffOrderInfo statisticsData = new StaffOrderInfo();
	private TextView tvNumDaySalePlan;
	private TextView tvNumDaySold;
	private TextView tvSoldPercent;
	LinearLayout llScreen;
	/**
	 * Set after the first request-68 response, so a recreated view (onCreateView) renders the kept
	 * data instead of sending a new request.
	 */
	boolean isLoad = false;
	TextView tvHeaderTableReportMonth;
	TextView tvHeaderReportCat;
	public static final int ROW_ACTION_ZERO = 0;
	private static final int ROW_ACTION_ONE = 1;
	/**
	 * Row type codes compared against StatisticRowData.typeCode in renderTables; SALES_TYPE rows
	 * are shown only when prices are shown.
	 */
	private static String SALES_TYPE = "DS";
	private static String QUANTITY_TYPE = "SL";
	/**
	 * Built in bindViews from the month-report label plus today's date, then written again to the
	 * month header each time renderTables runs.
	 */
	String headerDate = "";
	/**
	 * Created once by showDetailDialog and reused for every later detail page; dismissed by menu
	 * action rowActionNine.
	 */
	AlertDialog dialog;
	CustomerVisitedDetailView visitedDetailView;
	ShopPage cachedStatistics; // cached detail list shown in the dialog
	private static final int ROW_ACTION_TWO = 2;
	private static final int ROW_ACTION_THREE = 3;

	public static GeneralStatisticsFragment newInstance(Bundle bundle) {
		GeneralStatisticsFragment fragment = new GeneralStatisticsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * action on Menu
	 */
	private void buildMenu() {
		setMenuBar(this);
		AccessCodes.ScreenCode screenCode = AccessCodes.ScreenCode.NVBH_THONGKECHUNG_THONGKE;
		MenuItem statisticsTitle = new MenuItem(
				R.string.TEXT_HEADER_MENU_GENERAL_STATISTICS,
				R.drawable.icon_reminders, ROW_ACTION_ONE, screenCode);
		MenuItem focusProductMenu = new MenuItem(R.string.TEXT_HEADER_MENU_MHTT,
				R.drawable.icon_list_star, ROW_ACTION_TWO,
				AccessCodes.ScreenCode.NVBH_BAOCAOMHTT);
		MenuItem displayProgramMenu = new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
				R.drawable.icon_list_check, rowActionFour,
				AccessCodes.ScreenCode.NVBH_BAOCAOCTTB);
		onMenuItemsAdded(screenCode, displayProgramMenu, focusProductMenu, statisticsTitle);
	}

	/**
	 * Ve bang
	 */
	private void renderTables() {
		ArrayList<String> rows = new ArrayList<>();
		String startTime = StringUtils.getString(R.string.THOIGIAN_CHAMCONG_TU);
		String endTime = StringUtils
				.getString(R.string.THOIGIAN_CHAMCONG_DEN);
		rows.add(StringUtils.getString(R.string.TEXT_CHAMCONG));
		// The time labels need at least three documentTypes; when Vietnamese is the current
		// language, the display values of entries 0 and 1 replace the string resources, for
		// example "07:30 - 17:00" and the attendance-after label followed by "17:00".
		if (statisticsData.documentTypes.size() >= 3) {
			if ("vi".equalsIgnoreCase(GlobalInfo.getInstance().getCurrentLanguage()
					.getCode())) {
				startTime = statisticsData.documentTypes.get(0)
						.getDisplayValue();
				endTime = statisticsData.documentTypes.get(1).getDisplayValue();
			}
			rows.add(startTime + " - " + endTime);
			rows.add(StringUtils.getString(R.string.TEXT_ATTENDANCE_AFTER) + " "
					+ endTime);
		} else {
			rows.add("");
			rows.add("");
		}

		rows.add(StringUtils.getString(R.string.TEXT_TAKE_ATTENDANCE_TIME));
		// The header is bound with a listener-less row; the table is then cleared and one
		// clickable data row is added whose position rowActionEight routes its action to the
		// detail-list request in onRowAction.
		bindTableWithList(timeTable, new TimeStatisticRow(activity, null), rows);
		timeTable.clearRows();
		TimeStatisticRow r = new TimeStatisticRow(activity, this);
		r.setClickable(true);
		r.bind(statisticsData);
		r.setPosition(rowActionEight);
		timeTable.addRow(r);
		timeTable.updatePaging(1, 1);

		if (statisticsData != null) {
			tvNumDaySalePlan.setText(String
					.valueOf(statisticsData.daySalePlan));
			tvNumDaySold.setText(String.valueOf(statisticsData.daySold));
			StringUtils.setValueText(tvSoldPercent,
					statisticsData.soldPercent);
		}
		tvHeaderTableReportMonth.setText(headerDate);
		dayTable.clearRows();
		// Numbering starts at 1 and keeps counting into the month table: with three day rows, the
		// first month row is numbered 4.
		int pos = 1;
		for (StatisticRowData ro : statisticsData.dayRows) {
			DailyStatisticRow row = new DailyStatisticRow(activity, this);
			row.setTag(pos);
			// a day row's label opens the staff's sales by customer (313)
			row.setPosition(rowActionSeven);
			row.bind(pos++, ro);
			// For quantity and sales rows the content text is set again as a black, normal-weight
			// span.
			if (QUANTITY_TYPE.equals(ro.typeCode) || SALES_TYPE.equals(ro.typeCode)) {
				SpannableTextBuilder builder = new SpannableTextBuilder();
				builder.append(row.tvContent.getText().toString(),
						ColorUtils.getColor(R.color.BLACK),
						Typeface.NORMAL, null);
				SpannableString sText = builder.build();
				row.tvContent.setText(sText);
			}
			// On the day table, DS rows are hidden when prices are not shown, as on the month
			// table below. Either way, pos still advances for the hidden rows.
			if (SALES_TYPE.equals(ro.typeCode)) {
				if (GlobalInfo.getInstance().isShowPrice())
					dayTable.addRow(row);
			} else
				dayTable.addRow(row);
		}
		// The empty view depends on the row count received, not on the rows added, so a day table
		// whose only rows are hidden sales rows shows neither rows nor the empty view.
		if (statisticsData.dayRows.size() == 0) {
			dayTable.showEmptyView();
		}
		dayTable.updatePaging(1, 1);

		// month rows continue the numbering of the day rows
		monthTable.clearRows();
		for (StatisticRowData ro : statisticsData.monthRows) {
			MonthlyStatisticRow row = new MonthlyStatisticRow(activity, this);
			row.setClickable(true);
			row.setTag(pos);
			row.bind(pos++, ro, statisticsData.soldPercent);
			if (SALES_TYPE.equals(ro.typeCode)) {
				if (GlobalInfo.getInstance().isShowPrice())
					monthTable.addRow(row);
			} else
				monthTable.addRow(row);
		}
		monthTable.updatePaging(1, 1);

		// clearAll and bindTable rebuild the header as well as the rows, unlike the clearRows
		// calls used for the other tables.
		categoryTable.clearAll();
		bindTable(categoryTable, new GeneralStatisticsCatRow(activity, this));
		StatisticRowData totalRowData = new StatisticRowData();
		StatisticRowData asoRowData = new StatisticRowData();
		// Only rows with rowType 0 are shown and summed into the total; any other row is kept for
		// the last line, and if there are several, the last one wins.
		for (StatisticRowData ro : statisticsData.categoryRows) {
			if (ro.rowType == 0) {
				GeneralStatisticsCatRow row = new GeneralStatisticsCatRow(activity, this);
				row.setClickable(true);
				row.bind(ro, statisticsData.soldPercent);
				totalRowData.amount += ro.amount;
				totalRowData.amountPlan += ro.amountPlan;
				totalRowData.quantityRemain += ro.quantityRemain;
				totalRowData.amountApproved += ro.amountApproved;
				totalRowData.quantityPlan += ro.quantityPlan;
				totalRowData.amountRemain += ro.amountRemain;
				totalRowData.quantity += ro.quantity;
				totalRowData.quantityApproved += ro.quantityApproved;
				categoryTable.addRow(row);
			} else {
				asoRowData = ro;
			}
		}
		// The size counts the non-zero-type row too: one category row plus that row gives 2, so a
		// total is added that equals the single category row.
		if (statisticsData.categoryRows.size() > 1) {
			GeneralStatisticsCatRow total = new GeneralStatisticsCatRow(activity,
					this);
			total.bindTotal(totalRowData, statisticsData.soldPercent);
			categoryTable.addRow(total);
		}
		// Always added, even when no row with a non-zero rowType arrived, in which case it is
		// bound to a fresh, empty StatisticRowData.
		GeneralStatisticsCatRow aso = new GeneralStatisticsCatRow(activity,
				this);
		aso.setClickable(true);
		aso.bind(asoRowData, statisticsData.soldPercent);// add row ASO
		categoryTable.addRow(aso);     
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Looks up and sets up the views and must run before renderTables. Views tied to an action
	 * code go through ViewAccessController.setupGoneView, which returns the view used here as a
	 * TextView. llScreen stays hidden until statistics arrive.
	 */
	public void bindViews(View v) {
		dayTable = v.findViewById(R.id.tbStatisticsListDay);
		bindTable(dayTable, new DailyStatisticRow(activity, null));
		timeTable = v.findViewById(R.id.tbTime);
		monthTable = v.findViewById(R.id.tbStatisticsListMonth);
		tvHeaderTableReportMonth = v.findViewById(R.id.tvHeaderTableReportMonth);
		tvHeaderReportCat = v.findViewById(R.id.tvHeaderReportCat);
		// Without prices the category header switches to its quantity wording, which matches
		// renderTables dropping sales rows.
		if(!GlobalInfo.getInstance().isShowPrice()) {
			tvHeaderReportCat.setText(StringUtils.getString(R.string.TEXT_HEADER_REPORT_QUANTITY_CAT));
		}
		categoryTable = v.findViewById(R.id.tbReportCat);
		bindTable(monthTable, new MonthlyStatisticRow(activity, null));
		Calendar c = Calendar.getInstance();
		// Today's date in day-month-year order, for example 05-03 style day and month followed by
		// the four-digit year, appended to the month-report label.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String formattedDate = df.format(c.getTime());
		headerDate = StringUtils.getString(R.string.REPORT_SALE_IN_MONTH)
				+ " " + formattedDate;
		tvHeaderTableReportMonth.setText(headerDate);
		llScreen = v.findViewById(R.id.llScreen);
		llScreen.setVisibility(View.GONE);
		tvNumDaySalePlan = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySalePlan, AccessCodes.ActionCode.NVBH_THONGKE_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySalePlanTitle, AccessCodes.ActionCode.NVBH_THONGKE_NGAYBANHANGKEHOACH);

		tvNumDaySold = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySold, AccessCodes.ActionCode.NVBH_THONGKE_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySoldTitle, AccessCodes.ActionCode.NVBH_THONGKE_NGAYBANHANGDAQUA);

		tvSoldPercent = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvSoldPercent, AccessCodes.ActionCode.NVBH_THONGKE_TIENDOCHUAN);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvSoldPercentTitle, AccessCodes.ActionCode.NVBH_THONGKE_TIENDOCHUAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is passed to the base class as the container, and the returned view
		// is the one searched in bindViews.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_general_statistics_view,
				container, false);
		View view = super.onCreateView(inflater, layout,
				savedInstanceState);
		hideHeader();
		// Access settings for this screen are loaded before bindViews, whose setupGoneView calls
		// use action codes of the same screen.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THONGKECHUNG_THONGKE);
		bindViews(view);
		activity.setTitleName(StringUtils.getString(R.string.TEXT_HEADER_TITLE_GENERAL_STATISTICS));

		if (!isLoad) {
			requestGeneralStatistics();
		} else {
			llScreen.setVisibility(View.VISIBLE);
			renderTables();
		}
		return view;
	}


	/**
	 * Builds the dialog on first use: a transparent window, sized to its content and centred. Each
	 * call closes other dialogs through DialogUtils, binds the cached page when there is one, and
	 * shows the dialog only if it is not already open, so later page responses refresh it in
	 * place.
	 */
	private void showDetailDialog() {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			visitedDetailView = new CustomerVisitedDetailView(this, activity, this, rowActionNine);
			builder.setView(visitedDetailView.rootView);
			dialog = builder.create();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		DialogUtils.closeDialogs(activity);
		if (cachedStatistics != null) {
			visitedDetailView.bindData(cachedStatistics);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onRowClick(View row, Object item) {
		if (row == visitedDetailView.visitedTable) {
			visitedDetailView.pageCount = visitedDetailView.visitedTable.getPagingControl().getCurrentPage();
			requestDetailPage(visitedDetailView.pageCount, 1);
		}

	}

	@Override
	public void onRowAction(int rowindex, View action, Object item) {
		switch (rowindex) {
		case rowActionSeven:
			switchFragment(null, 313,
					ActionNavigator.getInstance());
			break;
		case rowActionEight:
			// Always starts from page 1; pageCount is reset to -1 when the detail view exists.
			requestDetailPage(1, 1);
			if (visitedDetailView != null) {
				visitedDetailView.pageCount = -1;
			}
			break;
		case 147:
			switchFragment(null, 158,
					ActionNavigator.getInstance());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		buildMenu();
	}

	/**
	 * su kien xay ra khi nhan action tu menu
	 */
	@Override
	public void onItemAction(int actionTag, View view, Object item) {
		switch (actionTag) {
		case ROW_ACTION_ZERO:
			reloadStatistics();
			break;
		case ROW_ACTION_TWO:
			switchFragment(null, 268,
					SaleActionHandler.getInstance());
			break;
		case ROW_ACTION_THREE:
			switchFragment(null, 269,
					SaleActionHandler.getInstance());
			break;
		case rowActionFour:
			switchFragment(null, 301,
					SaleActionHandler.getInstance());
			break;
		case rowActionFive:
			switchFragment(null, 450,
					SaleActionHandler.getInstance());
			break;
		case rowActionSix:
			switchFragment(null, 451,
					SaleActionHandler.getInstance());
			break;
		case rowActionNine:
			// rowActionNine is only the action given to the detail view built in showDetailDialog,
			// so the dialog exists by the time this case runs.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * request
	 */
	private void requestGeneralStatistics() {
		activity.showProgressDialog();
		Bundle data = new Bundle();
		data.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getStaff()
						.getStaffId()));
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getStaff().getShopId());
		sendRequest(data, 68, ActionNavigator.getInstance());
	}

	/**
	 * cap nhat lai du lieu report
	 */
	public void reloadStatistics() {
		requestGeneralStatistics();
	}


	/**
	 * request a page of the detail list
	 */
	private void requestDetailPage(int pageIndex, int totalItem) {
		activity.showProgressMessage(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putInt("page", pageIndex);
		data.putInt("getTotalPage", totalItem);
		data.putInt("staffId", GlobalInfo.getInstance()
				.getProfile().getStaff().getStaffId());
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getStaff().getShopId());

		sendRequest(data, 333, ActionNavigator.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent modelEvent) {
		super.handleResponse(modelEvent);
		if (modelEvent.getActionEvent().requestCode == 68) {
			activity.closeProgressDialog();
		}
	}

	@Override
	public void handleResponseData(ResponseEvent modelEvent) {
		int action = modelEvent.getActionEvent().requestCode;
		if (action == 68) {
			llScreen.setVisibility(View.VISIBLE);
			statisticsData = (StaffOrderInfo) modelEvent.getModelData();
			isLoad = true;
			boolean valid = true;
			if (statisticsData.location.latitude <= 0
					&& statisticsData.location.longitude <= 0) {
				valid = false;
				activity.showToastMessage(StringUtils
						.getString(R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_POSITION));
			}
			if (statisticsData.documentTypes.size() >= 3) {
				for (DocumentType sk : statisticsData.documentTypes) {
					if (StringUtils.isEmpty(sk.getDisplayValue())
							|| StringUtils.isEmpty(sk.getValue())) {
						valid = false;
						activity.showToastMessage(StringUtils
								.getString(R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_TIME));
						break;
					}
				}
			} else {
				valid = false;
				activity.showToastMessage(StringUtils
						.getString(R.string.TEXT_TAKE_ATTENDANCE_SHOP_HAVE_NO_TIME));
			}
			if (valid) {
				computeBestAndWorst();
			}
			renderTables();
			activity.closeProgressDialog();
		} else if (action == 333) {
			// When a first page with totalItem above 0 is already cached, only its visitedList is
			// replaced, so the totals from that first page are kept for later pages.
			if (this.cachedStatistics != null && cachedStatistics.totalItem > 0) {
				cachedStatistics.visitedList = ((ShopPage) modelEvent.getModelData()).visitedList;
			} else {
				this.cachedStatistics = (ShopPage) modelEvent.getModelData();
			}
			showDetailDialog();
			activity.closeProgressDialog();
		} else {
			super.handleResponseData(modelEvent);
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		// Broadcast 169 is used only while visible: it drops the cached detail page and resets the
		// page counter, so the next detail request starts fresh, then reloads.
		if (action != 169) {
			super.onBroadcastReceived(action, extras);
		} else if (isVisible()) {
			cachedStatistics = null;
			if (visitedDetailView != null) {
				visitedDetailView.pageCount = -1;
			}
			requestGeneralStatistics();
		}
	}

	/**
	 * Picks one summary check-in from historyItems, using documentTypes 0 and 1 as the working
	 * start and end times and entry 2 as the distance limit. The first in-window check-in is kept.
	 * While it is out of range, a closer in-window one replaces it. A later check-in within range
	 * is recorded as the end. statisticsData.summaryItem changes only if some check-in was
	 * recorded.
	 */
	private void computeBestAndWorst() {
		if (statisticsData.historyItems.size() == 0) {
			return;
		}
		boolean findValPos = false;
		AttendanceItem summaryPos = new AttendanceItem();
		if (statisticsData.historyItems.size() > 0) {
			for (AttendanceItem item : statisticsData.historyItems) {
				if (!StringUtils.isEmpty(item.startTime)) {
					Date dateTime;
					Date startWorkingTime;
					Date endWorkingTime;
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					dateTime = new Date();
					startWorkingTime = new Date();
					endWorkingTime = new Date();


					// The working window is built on the check-in's own day: with start "07:30", a
					// check-in at that day's 08:10 becomes 07:30 on the same day.
					String start = statisticsData.documentTypes.get(0).getValue();
					String[] startParts = item.startTime.split(" ");
					String startDay = startParts[0];
					String startDateText = startDay + " " + start;
					String end = statisticsData.documentTypes.get(1).getValue();
					String[] endParts = item.startTime.split(" ");
					String endDay = endParts[0];
					String endDateText = endDay + " " + end;

					try {
						dateTime = dateFormat.parse(item.startTime);
						startWorkingTime = dateFormat.parse(startDateText);
						endWorkingTime = dateFormat.parse(endDateText);

					} catch (ParseException e) {
						// A parse failure is only logged, and the check-in is then compared using
						// the Date values left at that point.
						DebugLog.warn("", CrashHandler.getStackTraceText(e));
					}
					// Inside the window: with a limit of 300 and a first check-in at 08:10 that is
					// 120 away, that check-in is kept with withinRange true, and later in-window
					// ones are skipped.
					if (dateTime.compareTo(startWorkingTime) >= 0 && dateTime.compareTo(endWorkingTime) <= 0) {
						// keep the first check-in, or a closer one while still out of range
						if (StringUtils.isEmpty(summaryPos.startTime) || (!summaryPos.withinRange && item.startDistance < summaryPos.startDistance)) {
							summaryPos.startDistance = item.startDistance;
							summaryPos.startTime = item.startTime;
							summaryPos.startLocation.latitude = item.startLocation.latitude;
							summaryPos.startLocation.longitude = item.startLocation.longitude;
							if (item.startDistance > Double.parseDouble(statisticsData.documentTypes.get(2).getValue())) {
								summaryPos.withinRange = false;
							} else
								summaryPos.withinRange = true;
						} else {
							continue;
						}
					} else if (dateTime.compareTo(endWorkingTime) > 0 && !summaryPos.withinRange) {
						// first check-in within range after the working time ends
						if (item.startDistance <= Double.parseDouble(statisticsData.documentTypes.get(2).getValue()) && StringUtils.isEmpty(summaryPos.endTime)) {
							summaryPos.endTime = item.startTime;
							summaryPos.endLocation.latitude = item.startLocation.latitude;
							summaryPos.endLocation.longitude = item.startLocation.longitude;
							summaryPos.endDistance = item.startDistance;
							if (!findValPos)
								summaryPos.startTime = "";
						} else {
							continue;
						}
					} else {
						// Before the window: until something is recorded, the summary's start and
						// end are reset, with the end position and distance set to -1.
						if (!findValPos) {
							summaryPos.startTime = "";
							summaryPos.endTime = "";
							summaryPos.endLocation.latitude = -1;
							summaryPos.endLocation.longitude = -1;
							summaryPos.endDistance = -1;
						}
						continue;
					}
					findValPos = true;
				}
			}
		}
		if (findValPos) {
			statisticsData.summaryItem = summaryPos;
		}
	}
}
