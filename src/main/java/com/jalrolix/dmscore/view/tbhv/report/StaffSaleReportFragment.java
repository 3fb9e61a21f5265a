/*
 * Fetches a staff member's sales-by-category report and shows it as a header strip plus a table.
 * onCreateView reads the staff and shop IDs from the arguments, falling back to the logged-in
 * user's, sets the title, and on first creation calls loadReport. loadReport dispatches request
 * 317 behind a progress dialog. handleResponseData stores the returned ReportData and calls
 * bindReportData, while handleResponse only closes the dialog for that request. The firstLoad
 * flag, cleared by the first bind, decides whether a recreated view reloads from the server or
 * rebinds the data it already holds.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.CatalogData;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.report.progress.StaffSaleReportRow;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Report screen listing a staff member's sales by category. Each row's click actions are routed
 * back through onItemAction, which opens the report matching the CAT_TYPE code.
 */
public class StaffSaleReportFragment extends BaseFragment implements RowListener {
	/**
	 * Action codes for the menu and onItemAction. CAT_TYPE_AMOUNT is this screen's own menu entry;
	 * onItemAction has no case for it, so choosing it falls into default and does nothing.
	 */
	static private final int CAT_TYPE_ORDER = 1;
	static private final int CAT_TYPE_PSDS = 2;
	static private final int CAT_TYPE_CTTB = 3;
	static private final int CAT_TYPE_MONTH = 4;
	static private final int CAT_TYPE_DAY = 5;
	static private final int CAT_TYPE_AMOUNT = 6;

	private VinamilkTableView reportTable;
	TextView planDateText;
	TextView soldDateText;
	TextView progressText;
	private LinearLayout headerContainer;

	/**
	 * Stays true until bindReportData first runs. While true, onCreateView requests data; once
	 * false, onResume rebinds the stored reportData and skips the request.
	 */
	public boolean firstLoad = true;

	private View headerItemView;

	/**
	 * Starts as an empty ReportData and is replaced only by a non-null response for request 317.
	 */
	private ReportData reportData = new ReportData();

	String shopId = "";
	String staffId = "";
	String staffName = "";
	String shopCode = "";

	public static StaffSaleReportFragment newInstance(Bundle data) {
		StaffSaleReportFragment f = new StaffSaleReportFragment();
		f.setArguments(data);
		return f;
	}

	@SuppressLint("InflateParams")
	private void bindReportData() {
		// Fills the three summary values, a header strip with one item per category name, and the
		// table rows.
		planDateText.setText(String.valueOf(reportData.planDate));
		soldDateText.setText(String.valueOf(reportData.soldDate));
		progressText.setText(StringUtils.formatNumber("#.##", reportData.progress) + "%");
		reportTable.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (firstLoad) {
			firstLoad = false;
		}
		// The old header items are cleared first, because this method runs again on every resume
		// after the first load and would otherwise duplicate them.
		headerContainer.removeAllViews();
		CatalogData.getInstance();
		int numberForPager = CatalogData.getCategoryNames().length;
		// One header item is inflated for each name from CatalogData. With three category names,
		// the strip holds three items.
		for (int i = 0; i < numberForPager; i++) {
			headerItemView = inflater.inflate(R.layout.layout_gsnpp_report_staff_sale_header_item, null);
			TextView tvTitle = (TextView) headerItemView.findViewById(R.id.tvMHTT);
			CatalogData.getInstance();
			tvTitle.setText(CatalogData.getCategoryNames()[i]);
			headerContainer.addView(headerItemView);
		}
		List<TableRow> listCells = new ArrayList<>();
		StaffSaleReportRow row;
		// Each data row gets this fragment as its listener; the bold total row added after the
		// loop gets none. With four data rows the table receives five rows, and with no data rows
		// it shows only the total.
		for (int i = 0, size = reportData.rows.size(); i < size; i++) {
			row = new StaffSaleReportRow(activity);
			row.bindReport(reportData.rows.get(i), reportData.progress);
			row.setListener(this);
			listCells.add(row);
		}
		row = new StaffSaleReportRow(activity);
		row.bindReportBold(reportData.totalRow, reportData.progress);
		listCells.add(row);
		reportTable.setRows(listCells);
	}

	/**
	 * show the report title in the header
	 */
	public void printReport() {
		// Builds the title from plain label text mixed with bold values: the staff name, the shop
		// code after the NPP label, and today's date formatted by DateUtils.
		SpannableTextBuilder spText = new SpannableTextBuilder();
		spText.addText(StringUtils.getString(R.string.TITLE_VIEW_TBHV_REPORT_CAT_AMOUNT), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		spText.addText(" " + staffName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		spText.addText(" - " + StringUtils.getString(R.string.TEXT_LABLE_NPP) + shopCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		spText.addText(" " + StringUtils.getString(R.string.TEXT_TO_DATE_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		spText.addText(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		// The header is hidden before the spannable title is passed to the activity.
		hideHeader();
		activity.setHeaderTitle(spText);
	}

	@Override
	public void handleResponse(ResponseEvent modelEvent) {
		// Only request 317 belongs to this screen. For it, this method just closes the progress
		// dialog opened by loadReport, and every other code goes to the base class.
		if (modelEvent.getRequest().requestCode != 317) {
			super.handleResponse(modelEvent);
		} else {
			activity.closeProgressDialog();
		}
	}

	@Override
	public void handleResponseData(ResponseEvent modelEvent) {
		if (modelEvent.getRequest().requestCode != 317) {
			super.handleResponseData(modelEvent);
		} else {
			// A null payload leaves the previous reportData and views unchanged, but the dialog is
			// still closed so the screen does not stay blocked.
			if (modelEvent.getData() != null) {
				reportData = (ReportData) modelEvent.getData();
				bindReportData();
			}
			activity.closeProgressDialog();
		}
	}

	@Override
	protected void onBroadcastReceived(int actionCode, Bundle b) {
		switch (actionCode) {
		// Broadcast 169 reloads the report only while the fragment is visible; other codes go to
		// the base class.
		case 169:
			if (isVisible()) {
				loadReport();
			}
			break;
		default:
			super.onBroadcastReceived(actionCode, b);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View control, Object modelData) {
		// Each case builds a ThreadState with this fragment as listener and a request code for
		// TbhvActionHandler. The order and day cases also attach an empty Bundle; the other cases
		// leave data unset.
		ThreadState state = new ThreadState();
		switch (action) {
		case CAT_TYPE_ORDER:
			state.listener = this;
			state.data = new Bundle();
			state.requestCode = 223;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case CAT_TYPE_PSDS: // BC chưa PSDS
			state.requestCode = 221;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case CAT_TYPE_CTTB: // BC CTTB
			state.requestCode = 193;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case CAT_TYPE_MONTH: // BC doanh so thang
			state.requestCode = 210;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case CAT_TYPE_DAY:
			state.requestCode = 194;
			state.listener = this;
			state.data = new Bundle();
			TbhvActionHandler.getInstance().navigate(state);
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// The layout is inflated here and passed to the base class as its container. The base view
		// it returns is what every later findViewById searches. The regional head's category report
		// layout holds the same views with the VinamilkTableView cast below (the supervisor's
		// layout_gsnpp_report_staff_sale_view holds a DMSTableView).
		v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_tbhv_total_cat_report_view, container, false), savedInstanceState);
		// Access config for this screen is loaded first, ahead of the per-view setup calls below.
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAODOANHSONGANH_THEONHANVIEN);
		planDateText = (TextView) v.findViewById(R.id.tvPlanDate);
		soldDateText = (TextView) v.findViewById(R.id.tvSoldDate);
		progressText = (TextView) v.findViewById(R.id.tvProgress);

		// Each value view and its title label are passed with the same action code, so a value and
		// its label are set up together. The view returned here replaces the reference found
		// above.
		planDateText = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvPlanDate, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvPlanDateTitle, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_NGAYBANHANGKEHOACH);

		soldDateText = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvSoldDate, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvSoldDateTitle, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_NGAYBANHANGDAQUA);

		progressText = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvProgress, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_TIENDOCHUAN);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvProgressTitle, AccessCodes.ActionCode.TBHV_DSNGANH_DSNGANHTHEONVBH_TIENDOCHUAN);
		headerContainer = (LinearLayout) v.findViewById(R.id.llCatHeaderList);
		reportTable = (VinamilkTableView) v.findViewById(R.id.tbReportCatAmount);
		// The table reports events to this fragment through the RowListener callbacks at the end
		// of the class.
		reportTable.setEventListener(this);
		Bundle extras = getArguments();
		// Empty or missing IDs fall back to the profile's own staff and shop IDs, converted to
		// strings. The name and shop code have no fallback.
		staffId = extras.getString("staffId");
		if (StringUtils.isNullOrEmpty(staffId)) {
			staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
		}
		shopId = extras.getString("shopId");
		if (StringUtils.isNullOrEmpty(shopId)) {
			shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		}
		staffName = extras.getString("staffName");
		shopCode = extras.getString("shop_code");
		printReport();
		// A view recreated after the first bind skips the request; onResume then redraws from the
		// stored reportData.
		if (firstLoad) {
			loadReport();
		}
		return v;
	}

	@Override
	public void onResume() {
		// The menu is rebuilt on every resume. The stored data is rebound before super.onResume
		// runs.
		setupMenu();
		if (!firstLoad) {
			bindReportData();
		}
		super.onResume();
	}

	/**
	 * setup menu
	 */
	public void setupMenu() {
		setMenuBar(this);
		// Registers five entries under the category-sales screen code. Each entry pairs a label,
		// an icon, one of the CAT_TYPE action codes and the screen code it belongs to.
		onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_BAOCAODOANHSONGANH,
						 new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CAT_AMOUNT),
								 R.drawable.icon_categories, CAT_TYPE_AMOUNT,
								 AccessCodes.ScreenCode.TBHV_BAOCAODOANHSONGANH),
						  new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS),
								 R.drawable.icon_order, CAT_TYPE_PSDS,
								 AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS),
						  new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB),
								 R.drawable.icon_reminders, CAT_TYPE_CTTB,
								 AccessCodes.ScreenCode.TBHV_BAOCAOCTTB),
						  new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
								 R.drawable.icon_accumulated, CAT_TYPE_MONTH,
								 AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
						  new BaseFragment.MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE),
								 R.drawable.icon_calendar, CAT_TYPE_DAY,
								 AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY));
	}

	/**
	 * load report
	 */
	public void loadReport() {
		// The dialog opened here is closed in handleResponse or handleResponseData once the 317
		// reply arrives.
		activity.showProgressDialog(StringUtils.getString(R.string.loading));
		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		// The request carries only the shop and staff IDs, under the same keys that onCreateView
		// reads from the arguments.
		bundle.putString("shopId", shopId);
		bundle.putString("staffId", staffId);
		state.data = bundle;
		state.listener = this;
		state.requestCode = 317;
		ScreenNavigator.getInstance().dispatch(state);
	}

	/**
	 * Row clicks from the data rows registered in bindReportData arrive here and are ignored.
	 */
	@Override
	public void onRowClick(View view, Object modelData) {
	}

	/**
	 * Row actions from the table and its data rows are ignored as well.
	 */
	@Override
	public void onRowAction(int action, View control, Object row) {

	}

}
