/*
 * Shows the cumulative monthly progress report. When the view is created it loads the screen's
 * access configuration, binds the views and sets the title, and it sends request 201 if no data
 * has been loaded yet. handleResponseData stores the returned MonthProgressReport, marks
 * dataLoaded and calls bindReport, which fills the three summary labels and rebuilds the table
 * with one row per NppMonthSummary plus a totals row. onResume rebinds the stored report, while
 * broadcast 169 and item action four fetch it again. Row actions open a detail screen through
 * gotoProgressDetail, and the other item actions switch screens by numeric code.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.MonthProgressReport;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * MH Bao cao tien do luy ke TBHV
 */
public class MonthProgressReportFragment extends BaseFragment implements RowListener {
	/**
	 * Set true once response 201 arrives, even with no data, and reset to false by the refresh
	 * action; it decides whether onCreateView sends a request and whether onResume rebinds.
	 */
	public boolean dataLoaded = false;
	// tong ngay ban hang ke hoach
	private TextView numDaySalePlanView;
	// tong ngay ban hang
	private TextView numDaySoldView;
	// phan tram tien do dat
	private TextView progressPercentView;
	// bang bao cao
	private DMSTableView reportTable;

	/**
	 * Action values a row reports to onRowAction; they only decide the isHasSelectedNode flag
	 * passed to gotoProgressDetail.
	 */
	public static final int ROW_ACTION_NOT_SELECTED = 0;
	public static final int ROW_ACTION_SELECTED = 1;

	/**
	 * Item action kinds handled by onItemAction; kind four reloads the report, and the other kinds
	 * switch to another screen.
	 */
	private static final int ITEM_KIND_ONE = 1;
	private static final int ITEM_KIND_TWO = 2;
	private static final int ITEM_KIND_THREE = 3;
	private static final int ITEM_KIND_FOUR = 4;
	private static final int ITEM_KIND_FIVE = 5;
	private static final int ITEM_KIND_SIX = 6;
	private static final int ITEM_KIND_SEVEN = 7;
	// tham so dau vao
	private String shopId;
	/**
	 * Sent under the key "inheritID" in requestReport, not under "staffId".
	 */
	private String staffId;


	/**
	 * Holds the last report from response 201 and is replaced as a whole on each response;
	 * bindReport and gotoProgressDetail both read it.
	 */
	private MonthProgressReport monthReport = new MonthProgressReport();

	/**
	 * The table is cleared and its header re-added before the rows are added, so repeated calls
	 * from onResume or a refresh rebuild the table instead of stacking rows.
	 */
	private void bindReport(){
		numDaySalePlanView.setText(String.valueOf(monthReport.numDaySalePlan));
		numDaySoldView.setText(String.valueOf(monthReport.numDaySold));
		StringUtils.setPercentText(progressPercentView, monthReport.percent);
		reportTable.clearAll();
		setupTableHeader();
		// lay ve list Gstnpp
		if(monthReport != null) {
			// Totals are summed while each row is added, and every row gets the report-wide
			// percent as its target.
			NppMonthSummary totalSummary = new NppMonthSummary();
			reportTable.setVisibility(View.VISIBLE);
			for (NppMonthSummary report : monthReport.nppList) {
				final ProgressMonthRowView row = new ProgressMonthRowView(activity, this, false);
				row.setClickable(true);
				totalSummary.amountPlan += report.amountPlan;
				totalSummary.amountDone += report.amountDone;
				totalSummary.amountApproved += report.amountApproved;
				totalSummary.quantityPlan += report.quantityPlan;
				totalSummary.quantityDone += report.quantityDone;
				totalSummary.quantityApproved += report.quantityApproved;
				row.bindRowWithPercent(report, monthReport.percent);
				reportTable.addRow(row);
			}

			// Remaining values are clamped at zero: plan 100 and done 130 give remain 0, not -30.
			totalSummary.amountRemain = totalSummary.amountPlan - totalSummary.amountDone >= 0
					? totalSummary.amountPlan - totalSummary.amountDone : 0;
			totalSummary.quantityRemain = totalSummary.quantityPlan - totalSummary.quantityDone >= 0
					? (totalSummary.quantityPlan - totalSummary.quantityDone) : 0;

			// Progress is 0 when nothing is done. Otherwise it is done*100/plan truncated, e.g.
			// done 45 and plan 60 give 75; when the plan is 0 the divisor is done itself, giving
			// 100.
			if (totalSummary.amountDone <= 0) {
				totalSummary.amountProgress = 0;
			} else {
				totalSummary.amountProgress = (int) (100 * totalSummary.amountDone /
						(totalSummary.amountPlan > 0 ? totalSummary.amountPlan : totalSummary.amountDone));
			}

			if (totalSummary.quantityDone <= 0) {
				totalSummary.quantityProgress = 0;
			} else {
				// The 100L literal makes the quantity product use long arithmetic before the
				// division.
				totalSummary.quantityProgress = (int) (100L * totalSummary.quantityDone /
						(totalSummary.quantityPlan > 0 ? totalSummary.quantityPlan : totalSummary.quantityDone));
			}

			// dong tong cong
			final ProgressMonthRowView totalRow = new ProgressMonthRowView(activity, this, false);
			totalRow.bindTotalRow(totalSummary, monthReport.percent);
			reportTable.addRow(totalRow);
		}

	}

	/**
	 * Factory that attaches the argument bundle which onCreate reads shopId and staffId from.
	 */
	public static MonthProgressReportFragment newInstance(Bundle args) {
		MonthProgressReportFragment f = new MonthProgressReportFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Shows the progress dialog; handleResponse or handleResponseData closes it when request 201
	 * returns.
	 */
	private void requestReport() {
		activity.showProgressDialog();
		Bundle data = new Bundle();
		data.putString("shopId", shopId);
		data.putString("inheritID", staffId);
		this.sendRequest(data, 201, TbhvActionHandler.getInstance());
	}

	/**
	 * Den man hinh bao cao luy ke
	 * @param report
	 * @param isHasSelectedNode
	 */
	private void gotoProgressDetail(NppMonthSummary report, boolean isHasSelectedNode) {
		try {
			// An empty remote value for the row's shop sends screen 210 with that shop and staff.
			// Otherwise screen 211 gets the full list, the target percent, the chosen row and the
			// selection flag. Any exception is only logged and no screen is switched.
			String nvbhId = ViewAccessController.getInstance().getRemoteValue(String.valueOf(report.shopId));
			if (StringUtils.isEmpty(nvbhId)) {
				Bundle bundle = new Bundle();
				bundle.putString("shopId", String.valueOf(report.shopId));
				bundle.putString("staffId", String.valueOf(report.staffId));
				switchFragment(bundle, 210, TbhvActionHandler.getInstance());
			} else {
				Bundle bunle = new Bundle();
				bunle.putSerializable("listNpp_GSNPP", monthReport.nppList);
				bunle.putDouble("percent", monthReport.percent);
				bunle.putSerializable("currentReportMonth", report);
				bunle.putBoolean("selectedGSNPPBeforeScreen", isHasSelectedNode);
				this.switchFragment(bunle, 211, TbhvActionHandler.getInstance());
			}
		} catch (Exception e) {
			DebugLog.errorWithThrowable("gotoReportProgressMonthDetailNPP", "fail", e);
		}
	}

	/**
	 * Hien thi table header
	 *
	 * @return void
	 */
	private void setupTableHeader() {
		// Columns are unit and staff, then six amount columns only when prices are shown, then six
		// quantity columns, which gives 8 or 14 titles.
		final ArrayList<String> titleList = new ArrayList<>();
		titleList.add(StringUtils.getString(R.string.TEXT_UNIT));
		titleList.add(StringUtils.getString(R.string.TEXT_STAFF));
		if (GlobalInfo.getInstance().isShowPrice()) {
			titleList.add(StringUtils.toUpperCase(StringUtils.getString(R.string.TEXT_SALES_)));
			titleList.add(StringUtils.getString(R.string.TEXT_KH));
			titleList.add(StringUtils.getString(R.string.TEXT_ACTION));
			titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
			titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
			titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
		}
		titleList.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		titleList.add(StringUtils.getString(R.string.TEXT_KH));
		titleList.add(StringUtils.getString(R.string.TEXT_ACTION));
		titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
		titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
		titleList.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));


		// A template row is passed so the header can be built to match the layout of the data
		// rows.
		final ProgressMonthRowView rowMerge = new ProgressMonthRowView(activity, this, false);
		bindTableWithList(reportTable, rowMerge, titleList);
	}

	/**
	 * bind cac truong
	 *
	 *
	 */
	public void bindViews(View v) {
		// Each value label and its title label are set up with the same action code, so the access
		// configuration treats the pair alike.
		numDaySalePlanView = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySalePlan, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySalePlanTitle, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_NGAYBANHANGKEHOACH);
		numDaySoldView = (TextView)  ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySold, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumDaySoldTitle, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_NGAYBANHANGDAQUA);
		progressPercentView = (TextView)  ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumProgress, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_TIENDOCHUAN);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvNumProgressTitle, AccessCodes.ActionCode.TBHV_BAOCAOLUYKE_TIENDOCHUAN);
		reportTable = (DMSTableView) v.findViewById(R.id.tbReportPregressMonth);
	}

	/**
	 * Setup Title
	 *
	 *
	 */
	public void setupTitle() {
		// Title text in normal weight followed by today's date in bold, both white.
		final SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(StringUtils.getString(R.string.TITLE_VIEW_TBHV_REPORT_PROGRESS_MONTH) + " ",
				ColorUtils.getColor(R.color.WHITE),
				Typeface.NORMAL
		);
		builder.append(DateUtils.getDateFormat().format(new Date()),
				ColorUtils.getColor(R.color.WHITE),
				Typeface.BOLD
		);
		hideHeader();
		this.activity.setStatusTitle(builder);
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		// Only request 201 is handled here, and only by closing the dialog; other codes go to the
		// base class.
		switch (response.getThreadState().requestCode) {
			case 201:
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState threadState = response.getThreadState();
		switch (threadState.requestCode) {
			case 201:
				// Set before the null check, so a response without data still counts as loaded and
				// no automatic re-request happens.
				dataLoaded = true;
				if (response.getData() != null) {
					monthReport = (MonthProgressReport) response.getData();
					bindReport();
					logWaitTimeEvent(ScreenCode.TBHV_BAOCAOTONGHOPTIENDOLUYKE, threadState);
				}
				activity.closeProgressDialog();
				break;
			default:
				super.handleResponseData(response);
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int intValue, Bundle args) {
		switch (intValue) {
			// The report is reloaded only while the fragment is visible.
			case 169:
				if (isVisible()) {
					requestReport();
				}
				break;
			default:
				super.onBroadcastReceived(intValue, args);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
			case ITEM_KIND_ONE: {
				this.switchFragment(null, 223, TbhvActionHandler.getInstance());
				break;
			}
			case ITEM_KIND_TWO: {
				this.switchFragment(null, 221, TbhvActionHandler.getInstance());
				break;
			}
			case ITEM_KIND_THREE: {
				this.switchFragment(null, 193, TbhvActionHandler.getInstance());
				break;
			}
			case ITEM_KIND_FOUR: {
				// Cleared first, so a view recreated before the response arrives will request
				// again.
				dataLoaded = false;
				requestReport();
				break;
			}
			case ITEM_KIND_FIVE: {
				this.switchFragment(null,
						194, TbhvActionHandler.getInstance());
				break;
			}
			case ITEM_KIND_SIX:
				this.switchFragment(null, 323,
						TbhvActionHandler.getInstance());
				break;
			case ITEM_KIND_SEVEN:
				// This kind goes through ScreenNavigator, while the other kinds use
				// TbhvActionHandler.
				this.switchFragment(null, 458, ScreenNavigator.getInstance());
				break;
			default:
				super.onItemAction(action, view, data);
				break;
		}
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
		// The data object must be an NppMonthSummary, since both cases cast it.
		switch (action) {
			case ROW_ACTION_NOT_SELECTED:
				gotoProgressDetail((NppMonthSummary) data, false);
				break;
			case ROW_ACTION_SELECTED:
				gotoProgressDetail((NppMonthSummary) data, true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = this.getArguments();
		// Empty or missing ids fall back to the logged-in profile's shop and staff; with no
		// argument bundle both stay null.
		if (data != null) {
			shopId = data.getString("shopId");
			if (StringUtils.isEmpty(shopId)) {
				shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();
			}
			staffId = data.getString("staffId");
			if (StringUtils.isEmpty(staffId)) {
				staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_tbhv_report_progress_month_view, container, false),
				savedInstanceState);

		// The screen's access configuration is loaded before bindViews applies the per-view action
		// codes.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE);
		bindViews(v);
		setupTitle();
		if (!dataLoaded) {
			requestReport();
		}
		return v;
	}

	@Override
	public void onResume() {
		// A recreated view is refilled from the stored report without a new request.
		if (dataLoaded) {
			bindReport();
		}
		super.onResume();
	}

	/**
	 * Row clicks are ignored here; navigation goes through onRowAction.
	 */
	@Override
	public void onRowClick(View view, Object data) {
	}
}
