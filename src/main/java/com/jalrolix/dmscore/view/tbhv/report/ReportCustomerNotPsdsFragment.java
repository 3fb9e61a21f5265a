/*
 * Fragment that fetches a report on customers without PSDS for the logged-in user and renders it
 * as a table with one row per item plus a final total row. onCreateView calls loadStaffData, which
 * dispatches request 222. handleResponseData receives the reply, stores it in report and calls
 * populateTable. The stored report is reused when a row is clicked, where it is forwarded with
 * request 220, and by onResume's redraw. Menu bar and row clicks both arrive in onItemAction,
 * which maps each action id to a navigation request code. Broadcast 169 reloads the data while the
 * fragment is visible.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.NotPsdsReport;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.dmscore.view.tbhv.NotPsdsReportRow;
import com.jalrolix.dmscore.view.tbhv.NotPsdsReportTotalRow;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class ReportCustomerNotPsdsFragment extends BaseFragment implements ItemClickListener,View.OnClickListener,RowListener {
	// view
	private VinamilkTableView tableView;
	/**
	 * Guards the initial request in onCreateView; when false, onResume redraws from the stored
	 * report instead of requesting again.
	 */
	private boolean firstLoad = true;
	/**
	 * Last report received for request 222; populateTable reads its items and row clicks forward
	 * it whole, so it must be set before either runs.
	 */
	private NotPsdsReport report;
	/**
	 * Set in onAttach; every dialog, title and row construction in this class goes through it, so
	 * the host must be a TBHVActivity.
	 */
	private TBHVActivity tbhvActivity;
	/**
	 * id list menu
	 */
	private static final int MENU_1 = 1;
	private static final int MENU_2 = 2;
	private static final int MENU_3 = 3;
	private static final int MENU_4 = 4;
	private static final int MENU_5 = 5;
	private static final int MENU_6 = 6;
	private static final int MENU_7 = 7;

	public static ReportCustomerNotPsdsFragment newInstance(Bundle bundle) {
		ReportCustomerNotPsdsFragment f = new ReportCustomerNotPsdsFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_report_customer_not_psds, container, false);
		// The inflated layout is handed to the base class as the container, and the view the base
		// returns is what this method gives back.
		View v = super.onCreateView(inflater, view, savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAOCHUAPSDS);
		hideHeader();
		tbhvActivity.setTitleText(StringUtils.getString(R.string.TITLE_TBHV_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH));
		tableView = (VinamilkTableView) view.findViewById(R.id.tbCusList);
		tableView.setEventListener(this);
		// init display data
		if (firstLoad) {
			// request report data
			loadStaffData();
		}
		return v;
	}

	private void loadStaffData() {
		tbhvActivity.showProgressDialog(StringUtils.getString(R.string.loading));
		ThreadState t = new ThreadState();
		Bundle data = new Bundle();
		// The request carries the logged-in user's id as a string under staffOwnerId; the reply is
		// matched in handleResponseData by the same code 222.
		data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
		t.data = data;
		t.requestCode = 222;
		t.listener = this;
		TbhvActionHandler.getInstance().dispatch(t);
	}

	/**
	 * render row ve man hinh
	 */
	private void populateTable() {
		List<TableRow> rows = new ArrayList<TableRow>();
		// Totals start at zero, so an empty report yields a table holding only the summary row
		// showing 0, 0 and 0.
		int cusTotal = 0, psdsTotal = 0, nonPsdsTotal = 0, size = report.items.size();
		for (int i = 0; i < size; i++) {
			// Every data row reports clicks as MENU_6, which onItemAction treats as opening that
			// shop's detail with the clicked item as userData.
			NotPsdsReportRow row = new NotPsdsReportRow(tbhvActivity, MENU_6, this);
			// The display index is 1-based and rewritten on every render, so item 0 shows 1.
			report.items.get(i).stt = "" + (i + 1);
			row.bind(report.items.get(i));
			rows.add(row);
			// Counts are parsed from strings, so a null or non-numeric count throws
			// NumberFormatException and stops the render before the dialog closes; for example,
			// customer counts 10 and 5 give cusTotal 15.
			cusTotal += Integer.valueOf(report.items.get(i).customerCount).intValue();
			psdsTotal += Integer.valueOf(report.items.get(i).psdsCount).intValue();
			nonPsdsTotal += Integer.valueOf(report.items.get(i).nonPsdsCount).intValue();
		}
		// The summary row is added after all data rows, so it always renders last.
		NotPsdsReportTotalRow row = new NotPsdsReportTotalRow(tbhvActivity);
		row.bindSummary(Integer.toString(cusTotal), Integer.toString(psdsTotal), Integer.toString(nonPsdsTotal));
		rows.add(row);

		tableView.setRows(rows);
		
		tbhvActivity.closeProgressDialog();
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		// The loading dialog is closed here as well as in populateTable, after the base class has
		// handled the event.
		tbhvActivity.closeProgressDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		// Only request 222 is handled here; any other reply goes to the base class.
		if (response.getRequest().requestCode != 222) {
			super.handleResponseData(response);
			return;
		}
		report = (NotPsdsReport) response.getModelData();
		// render man hinh
		populateTable();
		// The wait time is logged after rendering, under the summary report's screen code.
		logWaitTimeEvent(com.jalrolix.dmscore.global.ScreenCode.TBHV_BAOCAOTONGHOPKHCHUAPSDS, response.getRequest());
	}

	@Override
	protected void onBroadcastReceived(int requestCode, Bundle extras) {
		switch (requestCode) {
		// Broadcast 169 refetches the report only while the fragment is visible; a hidden instance
		// keeps its old data.
		case 169:
			if (isVisible()) {
				loadStaffData();
			}
			break;
		default:
			super.onBroadcastReceived(requestCode, extras);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is logged, not rethrown, and tbhvActivity then stays null.
			tbhvActivity = (TBHVActivity) activity;
		} catch (Exception e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
	}

	@Override
	public void onItemAction(int action, View view,Object userData) {
		ThreadState t = new ThreadState();
		// Action ids map to request codes: MENU_1 to 223, MENU_3 to 193, MENU_4 to 210, MENU_5 to
		// 194 and MENU_7 to 323. MENU_2, this screen's own item, and unknown ids fall to default
		// and do nothing.
		switch (action) {
		case MENU_1:
			t.listener = this;
			t.data = new Bundle();
			t.requestCode = 223;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		case MENU_3:
			// bao cao CTTB
			t.requestCode = 193;
			t.listener = this;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		case MENU_4: {
			// bao cao doanh so TONG HOP
			t.requestCode = 210;
			t.listener = this;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		}
		case MENU_5:
			// goto bao cao doanh so ngay
			t.listener = this;
			t.requestCode = 194;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		case MENU_6: {
			// click on row
			NotPsdsReport.NotPsdsReportItem item = (NotPsdsReport.NotPsdsReportItem) userData;
			Bundle b = new Bundle();
			// The whole report travels with the selected shop's name, code and id and the staff
			// name to request 220.
			b.putSerializable("list_npp", report);
			b.putString("shop_name", item.shopName);
			b.putString("shop_code", item.shopCode);
			b.putString("shopId", item.shopId);
			b.putString("staffName", item.staffName);
			t.requestCode = 220;
			t.listener = this;
			t.data = b;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		}
		case MENU_7:
			t.listener = this;
			t.data = new Bundle();
			t.requestCode = 323;
			TbhvActionHandler.getInstance().navigate(t);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		setMenuBar(this);
		// Registers four items, MENU_2 to MENU_5, each carrying its own screen code.
		this.onMenuItemsAdded(ScreenCode.TBHV_BAOCAOCHUAPSDS, new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS), R.drawable.icon_order, MENU_2, ScreenCode.TBHV_BAOCAOCHUAPSDS), new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.icon_reminders, MENU_3, ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated, MENU_4, ScreenCode.TBHV_BAOCAOTIENDOLUYKE), new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE), R.drawable.icon_calendar, MENU_5, ScreenCode.TBHV_BAOCAOTIENDONGAY));
		// Redraws from the stored report when returning to the fragment, which requires report to
		// be non-null.
		if(!firstLoad){
			populateTable();
		}
		super.onResume();
	}

	/**
	 * Row callbacks do nothing; data-row clicks arrive through onItemAction as MENU_6 instead.
	 */
	@Override
	public void onRowClick(View view, Object data) {
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
	}
}
