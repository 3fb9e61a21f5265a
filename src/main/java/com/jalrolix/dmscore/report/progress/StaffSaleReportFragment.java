/*
 * Shows a per-category sales report for a shop and staff member and lets the user switch shop.
 * onCreateView reads staffId and shopId from the arguments, falling back to the logged-in user,
 * and on first creation requests the shop list (442); when the view is recreated it rebinds the
 * cached shopList and summary instead. The 442 response fills the shop spinner, a changed spinner
 * selection sets shopId and requests the summary (317), and the 317 response rebuilds the table.
 * Broadcast 169 resets the selection and data and reloads shops, and row action 453 opens screen
 * 450 for a staff member.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.CatalogData;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.ObjectInfo;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class StaffSaleReportFragment extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener {
	TextView planDateView;
	TextView soldDateView;
	TextView progressView;
	private DMSTableView reportTable;
	private Spinner shopSpinner;
	private ReportHeaderData shopList;
	/**
	 * Read from GlobalInfo in onCreateView. bindSummary uses the values 1, 2 and 3 to pick the two
	 * leading header columns, and loadSummaryForShop sends it with the request.
	 */
	int saleRoute;
	/**
	 * True until the first onCreateView, so shops are fetched only once; later view recreations
	 * reuse the cached data.
	 */
	public boolean firstLoad = true;
	/**
	 * Replaced by each non-null 317 response and set to null on a shop change or broadcast, so
	 * onCreateView rebinds only when it holds data.
	 */
	private ReportData summary = new ReportData();

	String shopId = "";
	String staffId = "";
	String staffName = "";

	/**
	 * -1 means no shop has been chosen yet, so the first spinner selection always differs from it
	 * and triggers a summary load.
	 */
	private int selectedShopIndex = -1;
	int STAFF_MODE_OWN = 0;// view report by own staff
	int STAFF_MODE_GIVEN = 1; // view report by given staff
	int staffMode = 0;

	/**
	 * handleResponse and handleResponseData both close this loading dialog for request code 442.
	 */
	private void loadShops() {
		activity.showLoadingDialog();
		Bundle arg = new Bundle();
		arg.putString("shopId", shopId);
		handleRequestWithCallback(arg, 442,
				ScreenNavigator.getInstance());
	}

	public static StaffSaleReportFragment newInstance(Bundle data) {
		StaffSaleReportFragment f = new StaffSaleReportFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Opens screen 450 for the given staff id, keeping the current shopId.
	 */
	private void loadStaffDetail(long staffId) {
		Bundle arg = new Bundle();
		arg.putString("objectId", String.valueOf(staffId));
		arg.putString("shopId", shopId);
		switchFragment(arg, 450,
				ScreenNavigator.getInstance());
	}

	/*
	 * Ham do du lieu vao Spinner Shop
	 */
	private void fillShopSpinner() {
		if (shopList.totals != null) {
			// Each label sits at the same index as its shop in totals, and a shop with neither
			// code nor name still gets an empty label. Because of this, a spinner position always
			// maps back to shopList.totals in onItemSelected. Code S01 with name North shows as
			// "S01 - North".
			String shopCodeNameArray[] = new String[shopList.totals.size()];
			int count = 0;
			for (ShopTable shop : shopList.totals) {
				if (!StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
					shopCodeNameArray[count] = shop.shopCode + " - "
							+ shop.shopName;
				} else if (StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
					shopCodeNameArray[count] = shop.shopName;
				} else if (!StringUtils.isNullOrEmpty(shop.shopCode) && StringUtils.isNullOrEmpty(shop.shopName)) {
					shopCodeNameArray[count] = shop.shopCode;
				}else {
					shopCodeNameArray[count] = "";
				}
				count++;
			}
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, shopCodeNameArray);
			shopSpinner.setAdapter(adapter);
			// Restores the stored index; onItemSelected compares against it, so re-selecting the
			// same shop does not reload.
			shopSpinner.setSelection(selectedShopIndex);
		}
	}

	/**
	 * Hien thi thong tin tong quat va bang bao cao san luong nganh
	 */
	private void bindSummary() {
		// Dates arrive as yyyy-MM-dd HH:mm:ss and are shown as dd/MM/yyyy. The title reads: label,
		// cycle name, then the date range in brackets.
		String dateFrom = DateUtils.convertDateFormat(summary.fromDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
		String dateTo = DateUtils.convertDateFormat(summary.toDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
		String tileStr = StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT) + " " + summary.cycleName + " (" + dateFrom + " - " + dateTo + ") ";
		activity.setTitleName(tileStr);
		planDateView.setText(String.valueOf(summary.planSaleDays));
		soldDateView.setText(String.valueOf(summary.soldSaleDays));
		StringUtils.displayPercent(progressView, summary.progress);
		// update bao_cao_san_luong_nganh
		reportTable.clearAll();
		// The table was cleared just above so a rebind does not stack rows. The two leading header
		// columns depend on saleRoute, and any route value other than 1, 2 or 3 adds none.
		ArrayList<String> listHeaderTable = new ArrayList<>();
		if(saleRoute == 2){
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_CODE));
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_ROUTE_NAME));
		}else if(saleRoute == 1){
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NVBH_CODE));
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NVBH));
		}else if(saleRoute == 3){
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NPP_CODE));
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_NAME_NPP));
		}
		SupervisorStaffReportRow rowHeader = new SupervisorStaffReportRow(activity, this, 1, false);
		// Each catalog category adds four labels: "code - name", then plan, done and percent. It
		// also adds one addHeaderRow call, true for odd indexes and false for even ones, so three
		// categories give false, true, false.
		for (int i = 0, size = CatalogData.getInstance().getCategoryCodes().length; i < size; i++) {
			listHeaderTable.add(CatalogData.getInstance().getCategoryCodes()[i]+" - "+CatalogData.getInstance().getCategoryNames()[i]);
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_KH));
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_DONE));
			listHeaderTable.add(StringUtils.getString(R.string.TEXT_PERCENT));
			if(i % 2 ==1) {
				rowHeader.addHeaderRow(true);
			}else{
				rowHeader.addHeaderRow(false);
			}
		}
		bindTableWithList(reportTable, rowHeader, listHeaderTable);

		// Adds one row per report item, each given the overall progress and this listener so row
		// actions reach onRowAction; the final false marks an ordinary row.
		for (int i = 0, size = summary.reportItems.size(); i < size; i++) {
			rowHeader = new SupervisorStaffReportRow(activity, this, 1, false);
			rowHeader.bindReport(summary.reportItems.get(i), summary.progress, false);
			rowHeader.setListener(this);
			reportTable.addRow(rowHeader);
		}

		// du lieu dong tong
		SupervisorStaffReportRow totalRowHeader = new SupervisorStaffReportRow(activity, this, 1, false);
		// The total row is bound with true and added last, after all item rows.
		totalRowHeader.bindReport(summary.totalItem, summary.progress, true);
		reportTable.addRow(totalRowHeader);
	}

	/**
	 * Gui yeu cau lay bao cao san luong nganh cua don vi dang chon
	 */
	public void loadSummaryForShop() {
		// staffOwnerId is always the logged-in user, while staffId may be a staff member passed in
		// the arguments.
		activity.showLoadingDialog();
		Bundle arg = new Bundle();
		arg.putString("shopId", shopId);
		arg.putString("staffId", staffId);
		arg.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
		arg.putString("staffTypePreSalesVanSales", String.valueOf(1));
		arg.putInt("sysSaleRoute", saleRoute);
		handleRequestWithCallback(arg, 317, ScreenNavigator.getInstance());
	}


	public void showTitleDialog() {
		SpannableTextBuilder tv = new SpannableTextBuilder();
		String message = StringUtils.getString(R.string.TITLE_VIEW_GSNPP_REPORT_CAT_AMOUNT);
		tv.append(message, ColorUtils.getColor(R.color.BLACK), 0);
		activity.setTitleView(tv);
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		// For the two requests this fragment sends, this path only closes the loading dialog;
		// other codes go to the base class.
		switch (event.getActionEvent().requestCode) {
		case 317:
		case 442:
			this.activity.closeLoadingDialog();
			break;
		default:
			super.handleResponse(event);
			break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getActionEvent().requestCode) {
		case 442:
			ReportHeaderData tmpShopList = (ReportHeaderData) event.getModelData();
			// A null model keeps the previous shop list and spinner.
			if (tmpShopList != null) {
				this.shopList = tmpShopList;
				fillShopSpinner();
			}
			break;
		case 317:
			// Likewise, a null summary leaves the current table as it is.
			if (event.getModelData() != null) {
				summary = (ReportData) event.getModelData();
				bindSummary();
			}
			break;
		default:
			super.handleResponseData(event);
			break;
		}
		// Runs for every code, including ones passed to the base class.
		this.activity.closeLoadingDialog();
	}

	@Override
	protected void onBroadcastReceived(int eventId, Bundle data) {
		// The reset happens only while the fragment is visible; a hidden fragment drops event 169
		// without passing it on. Setting selectedShopIndex back to -1 makes the next spinner
		// selection reload the summary.
		if (eventId == 169) {
			if (isVisible()) {
				selectedShopIndex = -1;
				shopList = null;
				summary = null;
				shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
				loadShops();
			}
		} else {
			super.onBroadcastReceived(eventId, data);
		}
	}

	@Override
	public void onItemAction(int eventType, View control, Object control_data) {
		// Event types 1 to 6 switch screens through ScreenNavigator and 7 to 14 through
		// TbhvActionHandler, each with no arguments. Type 12 and unknown types do nothing.
		switch (eventType) {
		case 1:
			switchFragment(null,
					120, ScreenNavigator.getInstance());
			break;
		case 2:
			switchFragment(null,
					111, ScreenNavigator.getInstance());
			break;
		case 3:
			switchFragment(null,
					123, ScreenNavigator.getInstance());
			break;
		case 4:
			switchFragment(null,
					119, ScreenNavigator.getInstance());
			break;
		case 5:
			switchFragment(null,
					118, ScreenNavigator.getInstance());
			break;
		case 6:
			switchFragment(null,
					317, ScreenNavigator.getInstance());
			break;
		case 7:
			switchFragment(null,
					194, TbhvActionHandler.getInstance());
			break;
		case 8:
			switchFragment(null,
					210, TbhvActionHandler.getInstance());
			break;
		case 9:
			switchFragment(null,
					193, TbhvActionHandler.getInstance());
			break;
		case 10:
			switchFragment(null,
					221, TbhvActionHandler.getInstance());
			break;
		case 11:
			switchFragment(null,
					223, TbhvActionHandler.getInstance());
			break;

		case 13:
			switchFragment(null,
					323, TbhvActionHandler.getInstance());
			break;
		case 14:
			switchFragment(null,
					459, TbhvActionHandler.getInstance());
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowAction(int action, View view, Object item) {
		switch (action) {
		// The item must be an ObjectInfo; its objectId opens the staff detail screen with the
		// current shopId.
		case 453:
			ObjectInfo staff = (ObjectInfo) item;
			loadStaffDetail(staff.objectId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowClick(View view, Object item) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_gsnpp_report_staff_sale_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// Role type 2 loads the GSNPP screen config and any other role loads the TBHV one. This
		// must come before the setupGoneView calls, which take action codes for that screen.
		if(GlobalInfo.getInstance().getProfile().getUserData().getRoleType() ==2){//GSNPP
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOSANLUONGNGANH);
		}else{
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAOSANLUONGNGANH);
		}
		planDateView = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvPlanDate, ActionCode.GSNPP_SANLUONGNGANH_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupGoneView(view, R.id.tvPlanDateTitle, ActionCode.GSNPP_SANLUONGNGANH_NGAYBANHANGKEHOACH);
		soldDateView = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvSoldDate, ActionCode.GSNPPSANLUONGNGANH_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupGoneView(view, R.id.tvSoldDateTitle, ActionCode.GSNPPSANLUONGNGANH_NGAYBANHANGDAQUA);
		progressView = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvProgress, ActionCode.GSNPP_SANLUONGNGANH_TIENDO);
		ViewAccessController.getInstance().setupGoneView(view, R.id.tvProgressTitle, ActionCode.GSNPP_SANLUONGNGANH_TIENDO);
		reportTable = (DMSTableView) view.findViewById(R.id.tbReportCatAmount);
		reportTable.setListener(this);
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop, ActionCode.GSNPP_SANLUONGNGANH_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, ActionCode.GSNPP_SANLUONGNGANH_DONVI);
		// Arguments must be set, as newInstance does. An empty staffId selects own-staff mode with
		// the user's id, and an empty shopId falls back to the user's shop.
		Bundle arg = getArguments();
		staffId = arg.getString("staffId");
		if (StringUtils.isNullOrEmpty(staffId)) {
			staffMode = STAFF_MODE_OWN;
			staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId());
		} else {
			staffMode = STAFF_MODE_GIVEN;
		}
		shopId = arg.getString("shopId");
		if (StringUtils.isNullOrEmpty(shopId)) {
			shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		}
		staffName = arg.getString("staffName");
		saleRoute = GlobalInfo.getInstance().getSysSaleRoute();
		this.hideHeader();
		// Only the first creation fetches. After that, cached data is rebound, and the null checks
		// skip anything cleared by a shop change or broadcast.
		if (firstLoad) {
			loadShops();
			firstLoad = false;
		} else {
			if (shopList != null) {
				fillShopSpinner();
			}
			if (summary != null) {
				bindSummary();
			}
		}
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == shopSpinner) {
			// Acts only when the position differs from the stored one. It then clears the summary
			// and takes the new shopId from the shop at that index in shopList.totals.
			if (selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
				selectedShopIndex = shopSpinner.getSelectedItemPosition();
				summary = null;
				shopId = String.valueOf(shopList.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
				loadSummaryForShop();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
