/*
 * Shows a report for the current shop: plan and sold day counts, a progress percentage, a row of
 * catalog headers, and a table with one row per staff member followed by a bold total row.
 * onCreateView wires the views through ViewAccessController and, while firstLoad is true, calls
 * requestReport, which dispatches request 323. The reply arrives in handleResponseData, replaces
 * reportData and calls bindReportData. A staff row click navigates with request 324 and that staff
 * member's ids, menu items navigate with their own request codes, and broadcast 169 reloads the
 * report while the fragment is visible.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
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
import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.report.progress.StaffSaleReportRow;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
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

public class TotalCatReportFragment extends BaseFragment implements RowListener {
	/**
	 * While true, onCreateView requests the report; while false, onResume rebinds the reportData
	 * already held instead.
	 */
	public boolean firstLoad = true;
	private LinearLayout headerListLayout;
	private View headerItemView;
	TextView planDateText;
	TextView soldDateText;
	TextView progressText;
	private ReportData reportData;
	private VinamilkTableView catAmountTable;
	/**
	 * ITEM_CAT_AMOUNT_MENU and 2 to 5 are the ids of the menu items added in setupMenu.
	 * onItemAction handles ids 1 to 5, so id 7 reaches its default branch and does nothing.
	 * ITEM_STAFF tags staff rows for onRowAction.
	 */
	private final static int ITEM_CAT_AMOUNT = 1;
	private final static int ITEM_PSDS = 2;
	private final static int ITEM_CTTB = 3;
	private final static int ITEM_REPORT_MONTH = 4;
	private final static int ITEM_REPORT_DATE = 5;
	private final static int ITEM_STAFF = 6;
	private final static int ITEM_CAT_AMOUNT_MENU = 7;

	public TotalCatReportFragment() {
		// Starting from an empty ReportData keeps reportData non-null, because handleResponseData
		// replaces it only with non-null data.
		reportData = new ReportData();
	}

	public static TotalCatReportFragment newInstance(Bundle args) {
		TotalCatReportFragment f = new TotalCatReportFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Writes straight into views found in onCreateView, so it must not run before them.
	 */
	private void bindReportData() {
		planDateText.setText(String.valueOf(reportData.planDateCount));
		soldDateText.setText(String.valueOf(reportData.soldDateCount));
		progressText.setText(StringUtils.formatNumber("#.##",
						reportData.progressPercent)
				+ "%");

		LinearLayout view = catAmountTable;
		view.setVisibility(View.VISIBLE);
		LayoutInflater vi = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Headers are cleared before being rebuilt, so repeated binds from each reply and each
		// onResume do not stack duplicate header items.
		headerListLayout.removeAllViews();
		CatalogData.load();
		// The number of header items follows the header count of the catalog loaded just before.
		int size = CatalogData.getHeaders().length;
		for (int i = 0; i < size; i++) {
			headerItemView = vi.inflate(R.layout.layout_gsnpp_report_staff_sale_header_item, null);
			TextView mhttText = (TextView) headerItemView
					.findViewById(R.id.tvMHTT);
			CatalogData.load();
			mhttText.setText(CatalogData.getHeaders()[i]);
			headerListLayout.addView(headerItemView);
		}

		List<TableRow> listRows = new ArrayList<TableRow>();
		for (int i = 0, s = reportData.staffList.size(); i < s; i++) {
			StaffSaleReportRow row = new StaffSaleReportRow(activity);
			// The name cell is set up under action code TBHV_DSNGANH_GSNPP and its click listener
			// is bound to the row; the row is tagged ITEM_STAFF with this fragment as listener,
			// which onRowAction handles.
			row.nameView = (TextView) ViewAccessController.getInstance()
					.setupHiddenView(row.rootView, R.id.tvTenGSNPP, ActionCode.TBHV_DSNGANH_GSNPP);
			ViewAccessController.getInstance().bindClickListener(row.nameView, row);
			// Each row gets the report-wide progressPercent alongside its own staff entry.
			row.bindReport(reportData.staffList.get(i),
					reportData.progressPercent);
			row.setActionId(ITEM_STAFF);
			row.setListener(this);

			listRows.add(row);
		}
		// The total row is added last and gets no action id or listener of its own.
		StaffSaleReportRow trTotal = new StaffSaleReportRow(activity);
		trTotal.bindReportBold(reportData.totalInfo, reportData.progressPercent);
		listRows.add(trTotal);
		// setRows receives the whole list at once, staff rows first and the total row last.
		catAmountTable.setRows(listRows);
	}

	@Override
	public void onItemAction(int actionId, View view, Object data) {
		// Maps ids to navigation request codes; ITEM_CAT_AMOUNT and ITEM_REPORT_DATE also pass an
		// empty Bundle, while the others leave state.data unset.
		ThreadState state = new ThreadState();
		switch (actionId) {
		case ITEM_CAT_AMOUNT:
			state.listener = this;
			state.data = new Bundle();
			state.requestCode = 223;

			TbhvActionHandler.getInstance().navigate(state);
			break;
		case ITEM_PSDS:
			state.requestCode = 221;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case ITEM_CTTB:
			state.requestCode = 193;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case ITEM_REPORT_MONTH:
			state.requestCode = 210;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case ITEM_REPORT_DATE:
			state.listener = this;
			state.data = new Bundle();
			state.requestCode = 194;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		default:
			break;
		}
	}

	public void showTitleBar() {
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(
				StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT) + " ",
				ColorUtils.getColor(R.color.WHITE), 0);
		// The title is the screen name plus a space, followed by today's date in the app's date
		// format, both in white.
		builder.append(DateUtils.getDateFormat().format(new Date()),
				ColorUtils.getColor(R.color.WHITE), 1);
		hideHeader();
		activity.setTitle(builder);
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
		// Request 317 only needs the loading indicator closed; every other code goes to
		// BaseFragment.
		case 317:
			activity.hideLoading();
			break;
		default:
			super.handleResponse(event);
			break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
		case 323:
			// A null payload keeps the previous reportData on screen, but loading is hidden either
			// way.
			if (event.getData() != null) {
				reportData = (ReportData) event.getData();
				bindReportData();
			}
			activity.hideLoading();
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_total_cat_report_view, container, false);
		// The inflated root is passed to super.onCreateView, and the returned v is both searched
		// for views and returned.
		View v = super.onCreateView(inflater, root, savedInstanceState);
		// The access config for this screen is loaded before the setupView calls that follow,
		// which set up views by action code.
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAODOANHSONGANH);
		// Each value view and its title share one action code, so both are set up the same way.
		planDateText = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvPlanDate, ActionCode.TBHV_DSNGANH_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupView(v, R.id.tvPlanDateTitle, ActionCode.TBHV_DSNGANH_NGAYBANHANGKEHOACH);

		soldDateText = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvSoldDate, ActionCode.TBHV_DSNGANH_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupView(v, R.id.tvSoldDateTitle, ActionCode.TBHV_DSNGANH_NGAYBANHANGDAQUA);

		progressText = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvProgress, ActionCode.TBHV_DSNGANH_TIENDOCHUAN);
		ViewAccessController.getInstance().setupView(v, R.id.tvProgressTitle, ActionCode.TBHV_DSNGANH_TIENDOCHUAN);

		headerListLayout = (LinearLayout) v
				.findViewById(R.id.llCatHeaderList);
		catAmountTable = (VinamilkTableView) v
				.findViewById(R.id.tbReportCatAmount);
		catAmountTable.setEventListener(this);
		showTitleBar();
		if (firstLoad) {
			requestReport();
		}

		return v;
	}

	@Override
	public void onRowClick(View view, Object data) {
	}

	@Override
	public void onRowAction(int actionId, View view, Object data) {
		// Only staff rows act here, and data is cast to ObjectInfo.
		if (actionId == ITEM_STAFF) {
			ThreadState state = new ThreadState();
			ObjectInfo model = (ObjectInfo) data;
			Bundle bundle = new Bundle();
			// All ids are passed as strings; the key names, including shop_code, must match what
			// the screen opened by request 324 reads.
			bundle.putString("staffId", String.valueOf(model.staffId));
			bundle.putString("shop_code", String.valueOf(model.shopCode));
			bundle.putString("shopId", String.valueOf(model.shopId));
			bundle.putString("staffName", model.staffName);
			state.requestCode = 324;
			state.listener = this;
			state.data = bundle;
			TbhvActionHandler.getInstance().navigate(state);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setupMenu() {
		// Adds five entries, each pairing an icon and an ITEM_* id with a screen code.
		setMenuBar(this);
		onMenuItemsAdded(ScreenCode.TBHV_BAOCAODOANHSONGANH,
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CAT_AMOUNT),
						R.drawable.icon_categories, ITEM_CAT_AMOUNT_MENU, ScreenCode.TBHV_BAOCAODOANHSONGANH),
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS),
						R.drawable.icon_order, ITEM_PSDS, ScreenCode.TBHV_BAOCAOCHUAPSDS),
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB),
						R.drawable.icon_reminders, ITEM_CTTB, ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
						R.drawable.icon_accumulated, ITEM_REPORT_MONTH, ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE),
						R.drawable.icon_calendar, ITEM_REPORT_DATE, ScreenCode.TBHV_BAOCAOTIENDONGAY));
	}

	@Override
	public void onResume() {
		// The menu is rebuilt on each resume; once loaded, the table is rebound from the kept
		// reportData instead of being requested again.
		setupMenu();
		if (!firstLoad) {
			bindReportData();
		}
		super.onResume();
	}

	/**
	 * Shows loading, then dispatches request 323 for the current profile's shop id;
	 * handleResponseData hides loading when the reply for 323 arrives.
	 */
	public void requestReport() {
		activity.showLoading(StringUtils.getString(R.string.loading));
		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getShop().getId()));
		state.data = bundle;
		state.listener = this;
		state.requestCode = 323;
		TbhvActionHandler.getInstance().dispatch(state);
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle bundle) {
		switch (action) {
		// Broadcast 169 refreshes the report only while the fragment is visible; other actions go
		// to BaseFragment.
		case 169:
			if (isVisible()) {
				requestReport();
			}
			break;
		default:
			super.onBroadcastReceived(action, bundle);
			break;
		}
	}

}
