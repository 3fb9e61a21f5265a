/*
 * Shows display-program progress by shop, with a spinner for choosing the shop. On first view
 * creation it sends request 119 with no shop id. The response can carry a shop list, which fills
 * the spinner, and program rows, which fill the table along with a total row. Choosing a different
 * shop requests the report again for that shop. Tapping a program row opens screen 124 with the
 * program list, the chosen program, the total and the shop id. A recreated view binds the held
 * list and report without a request, and menu bar actions switch to other report screens.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.DisplayProgramInfo;
import com.jalrolix.dmscore.model.report.DisplayProgramList;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopProgressReportFragment extends BaseFragment implements ItemClickListener, RowListener, AdapterView.OnItemSelectedListener {
	private LinearLayout contentLayout;
	private DMSTableView reportTable;
	private static final int ACTION_NEW_ITEM = 1;
	private static final int ACTION_STAFF_LIST = 2;
	private static final int ACTION_CUSTOMER_REPORT = 3;
	private static final int ACTION_CTTB_REPORT = 4;
	private static final int ACTION_SHOP_LIST = 5;
	private static final int ACTION_ORDER_REPORT = 9;
	private static final int ACTION_SALE_REPORT_458 = 10;
	private static final int ACTION_SALE_REPORT_194 = 11;
	private static final int ACTION_SALE_REPORT_210 = 12;
	private static final int ACTION_SALE_REPORT_193 = 13;
	private static final int ACTION_SALE_REPORT_221 = 14;
	private static final int ACTION_SALE_REPORT_223 = 15;
	private static final int ACTION_SALE_REPORT_323 = 16;
	private static final int ACTION_SALE_REPORT_459 = 17;
	/**
	 * Starts empty and is replaced whole by each 119 response, which bindReportTable and
	 * onRowAction both read.
	 */
	private DisplayProgramList reportData = new DisplayProgramList();
	List<ShopTable> shopList;
	/**
	 * -1 means no shop is chosen yet; populateSpinner then picks the first shop.
	 */
	private int selectedShopIndex = -1;
	/**
	 * True until the first request is sent; broadcast 169 sets it back so the next view creation
	 * requests again.
	 */
	private boolean firstLoad = true;
	private Spinner unitSpinner;
	/**
	 * Each spinner label is "code - name". A -1 index with a non-empty list selects position 0, an
	 * index still in range is restored, and an out-of-range index leaves the spinner at its
	 * default.
	 */
	private void populateSpinner() {
		if(shopList != null) {
			String[] arrayUnit;
			int size = shopList.size();

			arrayUnit = new String[size];
			int i = 0;

			for (ShopTable dto: shopList) {
				arrayUnit[i] = dto.shopCode + " - " + dto.shopName;
				i++;
			}
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item, arrayUnit);
			unitSpinner.setAdapter(adapter);
			
			if (selectedShopIndex == -1) {
				if(size > 0) {
					selectedShopIndex = 0;
					// The index is set before setSelection, so when onItemSelected reports
					// position 0 it sees no change and sends no second request.
					unitSpinner.setSelection(selectedShopIndex);
				}
			} else if (selectedShopIndex > -1 && size > selectedShopIndex) {
				unitSpinner.setSelection(selectedShopIndex);
			}
		}
	}

	public static ShopProgressReportFragment newInstance(Bundle args) {
		ShopProgressReportFragment f = new ShopProgressReportFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Requests the report for the given shop; a null shop id lets the server pick the shop.
	 */
	private void loadReport(String shopId){
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle extras = new Bundle();
		// The staff id and parent shop come from the logged-in profile; only shopId changes
		// between calls.
		extras.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
		extras.putString("shopId", shopId);
		extras.putString("parentShopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		sendRequest(extras, 119, ScreenNavigator.getInstance());
	}

	private void requestStaffList() {
		switchFragment(new Bundle(), 118, ScreenNavigator.getInstance());
	}

	private void bindReportTable() {
		reportTable.clearAll();
		// The header is built from reportData.names only when the table has none.
		if (!reportTable.hasHeader()) {
			ReportRowView rowHeader = new ReportRowView(activity, false, true);
			rowHeader.addTextRows(reportData.names);
			reportTable.setHeader(rowHeader);
		}
		int size = reportData.programs.size();
		for (int i = 0; i < size; i++) {
			ReportRowView row = new ReportRowView(activity, false, false);
			row.bindData(reportData.programs.get(i));
			row.setListener(this);
			reportTable.addRow(row);
		}
		// total row at the bottom of the table
		ReportRowView row = new ReportRowView(activity, true, false);
		// The closing total row is bound from reportData.selected, not from an entry in programs.
		row.bindHeaderData(reportData.selected);
		reportTable.addRow(row);
		// The content area appears only after the table has been bound.
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		// Only request 119 gets its dialog closed here; every other code goes to the base handler.
		switch (response.getActionEvent().requestCode) {
			case 119: {
				activity.closeProgressDialog();
				break;
			}
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent result) {
		switch (result.getActionEvent().requestCode) {
			case 119: {
				DisplayProgramList dto = (DisplayProgramList) result.getModelData();
				// When staffs is present, the selection is reset to -1 so the spinner falls back
				// to the first shop; for example, a list of 3 shops selects index 0. When staffs
				// is null, the previous list and selection stay.
				ArrayList<ShopTable> list = dto.staffs;
				if (list != null) {
					shopList = list;
					selectedShopIndex = -1;
					populateSpinner();
				}
				reportData = dto;
				bindReportTable();
				activity.closeProgressDialog();
				break;
			}
			default:
				super.handleResponseData(result);
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		switch (code) {
            case 169:
				if (isVisible()) {
					// Reloads with a null shop id, the same way as the first load.
					firstLoad = true;
					loadReport(null);
				}
				break;
			default:
				super.onBroadcastReceived(code, data);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View v, Object data) {
		// Only menu bar taps navigate. Screen codes 458 and below go through ScreenNavigator; the
		// other sale reports go through TbhvActionHandler with a null bundle.
		if (v instanceof MenuBarItem) {
			switch (action) {
			case ACTION_NEW_ITEM:
				switchFragment(new Bundle(), 120, ScreenNavigator.getInstance());
				break;
			case ACTION_STAFF_LIST:
				switchFragment(new Bundle(), 111, ScreenNavigator.getInstance());
				break;
			case ACTION_CUSTOMER_REPORT:
				switchFragment(new Bundle(), 123, ScreenNavigator.getInstance());
				break;
			case ACTION_CTTB_REPORT:
				switchFragment(new Bundle(), 119, ScreenNavigator.getInstance());
				break;
			case ACTION_SHOP_LIST:
				requestStaffList();
				break;
			case ACTION_ORDER_REPORT:
				switchFragment(new Bundle(), 317, ScreenNavigator.getInstance());
				break;
			case ACTION_SALE_REPORT_458:
				switchFragment(null, 458, ScreenNavigator.getInstance());
				break;
			case ACTION_SALE_REPORT_194:
				switchFragment(null, 194, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_210:
				switchFragment(null, 210, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_193:
				switchFragment(null, 193, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_221:
				switchFragment(null, 221, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_223:
				switchFragment(null, 223, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_323:
				switchFragment(null, 323, TbhvActionHandler.getInstance());
				break;
			case ACTION_SALE_REPORT_459:
				switchFragment(null, 459, TbhvActionHandler.getInstance());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRowAction(int actionId, View v, Object data) {
		// The row's data is the program for that row. The shop id is taken from the current
		// spinner index, so shopList must be loaded and selectedShopIndex must be in range.
		DisplayProgramInfo dto = (DisplayProgramInfo) data;

		Bundle bundle = new Bundle();
		bundle.putSerializable("arraytype", reportData.programs);
		bundle.putSerializable("typeDisplay", dto);
		bundle.putDouble("progress", reportData.total);
		bundle.putString("shopId",String.valueOf(shopList.get(selectedShopIndex).shopId));
		switchFragment(bundle, 124, ScreenNavigator.getInstance());

	}

	@Override
	public void onRowClick(View v, Object data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_dis_pro_com_prog_report, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// Role type 2 loads the GSNPP access config; every other role loads the TBHV config.
		if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOCTTB);
		}else {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAOCTTB);
		}
		hideHeader();
		activity.setHeaderText(StringUtils.getString(R.string.TEXT_REPORT_PROGRESS_CTTB_DATE) + " " + DateUtils.getDisplayDateFormat().format(new Date()));

		contentLayout = (LinearLayout) v.findViewById(R.id.llContent);
		reportTable = (DMSTableView) v.findViewById(R.id.tbCusList);
		reportTable.setListener(this);
		unitSpinner = (Spinner) v.findViewById(R.id.spUnit);
		unitSpinner.setOnItemSelectedListener(this);

		// The first creation requests the report. Later creations rebuild the spinner and table
		// from the held shopList and reportData.
		if (firstLoad) {
			loadReport(null);
			firstLoad = false;
		} else {
			populateSpinner();
			bindReportTable();
		}
		return view;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Comparing against selectedShopIndex skips a reload when the spinner reports the position
		// that is already selected.
		if (parent == unitSpinner && selectedShopIndex != position) {
			selectedShopIndex = position;
			loadReport(String.valueOf(shopList.get(position).shopId));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
