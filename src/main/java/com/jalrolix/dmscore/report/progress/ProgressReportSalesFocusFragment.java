/*
 * Shows a per-staff sales report for a chosen shop. It first loads a shop list into a spinner, and
 * each new spinner choice requests that shop's report. Responses arrive in handleResponseData by
 * request code. The shop list binds the spinner, and the report has each detail's percentage
 * computed before it is rendered as dynamic header columns, one SalesFocusSumRow per staff and a
 * total row. reportData, shops and selectedShopIndex outlive view recreation, so onCreateView
 * either re-renders from them or starts again with the shop request, depending on dataLoaded.
 */
package com.jalrolix.dmscore.report.progress;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.SalesFocusReport;
import com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusDetailItem;
import com.jalrolix.dmscore.model.report.SalesFocusReport.SalesFocusHeaderItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Bao cao tien do mat hang trong tam
 * Use the {@link ProgressReportSalesFocusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgressReportSalesFocusFragment extends BaseFragment implements
		ItemClickListener, RowListener,
		OnItemSelectedListener {

	/**
	 * Compared with the position passed to onItemAction to pick the target screen.
	 */
	public static final int MENU_ACTION_1 = 1;
	public static final int MENU_ACTION_2 = 2;
	public static final int MENU_ACTION_3 = 3;
	public static final int MENU_ACTION_4 = 4;
	public static final int MENU_ACTION_5 = 5;
	
	private static final int MENU_ACTION_6 = 6;

	private static final int MENU_ACTION_7 = 7;
	private static final int MENU_ACTION_8 = 8;
	private static final int MENU_ACTION_9 = 9;
	private static final int MENU_ACTION_10 = 10;

	private static final int MENU_ACTION_11 = 11;
	private static final int MENU_ACTION_12 = 12;
	private static final int MENU_ACTION_13 = 13;

	private DMSTableView salesTable;
	TextView planDateView;
	TextView progressView;
	TextView soldDateView;
	SalesFocusReport reportData;
	private Spinner shopSpinner;
	private View rootView;

	private View headerItemView;
	LinearLayout headerLayout;
	/**
	 * Header views added by the previous render, kept so the next render removes exactly these
	 * from headerLayout before adding new ones.
	 */
	Vector<View> headerItems = new Vector<View>();

	/**
	 * Set once a report response was non-null. onCreateView then re-renders from the kept data
	 * instead of requesting shops again.
	 */
	public boolean dataLoaded = false;
	/**
	 * -1 means no shop has been chosen yet. bindShopSpinner then selects the first shop, and
	 * onItemSelected treats any real position as a change.
	 */
	private int selectedShopIndex = -1;
	/**
	 * Empty until a shop is selected; sent with each report request and passed on in row-action
	 * bundles.
	 */
	private String shopId = "";
	private ArrayList<ShopTable> shops = new ArrayList<ShopTable>();

	/**
	 * Requires reportData, rootView and the views from bindViews to be set. It clears the table,
	 * rebuilds one header column per header title, fills the day and progress summary, and adds
	 * the rows. If the layMHTT container is missing, only the clearing happens.
	 */
	private void renderReport() {
		salesTable.clearRows();

		headerLayout = (LinearLayout) rootView.findViewById(R.id.layMHTT);

		if (headerLayout != null) {
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Removing the previous headers first keeps repeated renders, such as after choosing
			// another shop, from stacking duplicate columns.
			for (View item : headerItems) {
				headerLayout.removeView(item);
			}
			headerItems.removeAllElements();

			for (int i = 0; i < reportData.headerTitles.size(); i++) {
				headerItemView = mInflater.inflate(
						R.layout.layout_progress_report_sales_focus_header_item,
						null);
				TextView tv = (TextView) headerItemView
						.findViewById(R.id.tvMHTT);
				tv.setText(reportData.headerTitles.get(i));

				TextView value = (TextView) headerItemView
						.findViewById(R.id.tvAmount);
				// With prices shown, the title gets the currency unit appended. With prices
				// hidden, the value and all amount columns are hidden and the quantity columns'
				// margins are reset, leaving only a 1 dp left margin on the quantity progress
				// column.
				String title = StringUtils.getString(R.string.TEXT_SALES_);
				if(GlobalInfo.getInstance().isShowPrice()) {
					title += StringUtils.getCurrencyUnitText("");
				} else { // an cot gia khi an showprice
					TextView amountPlan = (TextView) headerItemView
							.findViewById(R.id.tvAmountPlan);
					TextView amountDone = (TextView) headerItemView
							.findViewById(R.id.tvAmountDone);
					TextView amountProgress = (TextView) headerItemView
							.findViewById(R.id.tvAmountProgress);
					TextView quantityPlan = (TextView) headerItemView
							.findViewById(R.id.tvQuantityPlan);
					TextView quantityDone = (TextView) headerItemView
							.findViewById(R.id.tvQuantity);
					TextView quantityProgress = (TextView) headerItemView
							.findViewById(R.id.tvQuantityProgress);
					value.setVisibility(View.GONE);
					amountPlan.setVisibility(View.GONE);
					amountDone.setVisibility(View.GONE);
					amountProgress.setVisibility(View.GONE);
					((LinearLayout.LayoutParams) quantityPlan.getLayoutParams())
							.setMargins(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
									DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));

					((LinearLayout.LayoutParams) quantityDone.getLayoutParams())
							.setMargins(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
									DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));

					((LinearLayout.LayoutParams) quantityProgress.getLayoutParams())
							.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(0),
									DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));

				}
				value.setText(title);

				headerLayout.addView(headerItemView);
				headerItems.add(headerItemView);
			}

			planDateView.setText(String.valueOf(reportData.planDays));
			soldDateView.setText(String.valueOf(reportData.soldDays));
			StringUtils.displayPercent(
					progressView, reportData.progress);
			
			// With n staff items the table gets n rows plus one total row, so 3 staff give 4 rows.
			// With none, a single total-style row shows the no-data state. Only staff rows get
			// this fragment as their listener, so only they can raise onRowAction.
			int count = reportData.headerItems.size();
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					SalesFocusSumRow row = new SalesFocusSumRow(activity, false);
					SalesFocusHeaderItem staff = reportData.headerItems.get(i);
					row.bindItem(reportData, staff, reportData.progress);
					row.setListener(this);
					salesTable.addRow(row);
				}
				// summary row
				SalesFocusSumRow row = new SalesFocusSumRow(activity, true);
				row.bindTotal(reportData, reportData.progress);
				salesTable.addRow(row);
			} else {
				SalesFocusSumRow row = new SalesFocusSumRow(activity, true);
				row.showNoData();
				salesTable.addRow(row);
			}
		}
	}

	/**
	 * Labels each shop as code, dash and name in list order, so spinner positions index shops
	 * directly. Restores the kept choice, or the first shop when none was made. onItemSelected
	 * requests a report only when the position differs from selectedShopIndex, so restoring the
	 * kept index does not request again.
	 */
	private void bindShopSpinner() {
		String[] shopNames = new String[shops.size()];
		int count = 0;
		for (ShopTable shop : shops) {
			shopNames[count] = shop.shopCode + " - " + shop.shopName;
			count++;
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, shopNames);
		shopSpinner.setAdapter(adapter);
		if (this.selectedShopIndex == -1) {
			shopSpinner.setSelection(0);
		} else if (this.selectedShopIndex > -1)
			shopSpinner.setSelection(this.selectedShopIndex);
	}

	/**
	 * Shows the progress dialog unless one is already up, then sends the user's staff id and the
	 * current shopId. The result comes back under request code 123.
	 */
	private void requestShopReport() {
		if (!activity.isShowingProgressDialog()) {
			activity.showProgress(StringUtils.getString(R.string.loading));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserData().getId());
		bundle.putString("shopId", shopId);
		sendRequest(bundle, 123,
				ScreenNavigator.getInstance());
	}

	/**
	 * Asks for the shops under the user's own shop id; the answer, under request code 443, binds
	 * the spinner.
	 */
	private void requestShops() {
		Bundle bundle = new Bundle();
		activity.showLoadingDialog();
		bundle.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserData().getShopId());
		sendRequest(bundle, 443,
				TbhvActionHandler.getInstance());
	}

	public static ProgressReportSalesFocusFragment newInstance(Bundle b) {
		ProgressReportSalesFocusFragment f = new ProgressReportSalesFocusFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Both branches close the progress dialog, so every request code ends with it closed.
	 */
	@Override
	public void handleResponse(ResponseEvent response) {
		switch (response.getActionEvent().requestCode) {
			case 123:
				activity.closeProgressDialog();
				break;
			default:
				activity.closeProgressDialog();
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent response) {
		switch (response.getActionEvent().requestCode) {
			case 443: {
				// A null or empty list leaves the spinner unbound, so no shop is selected and no
				// report is requested.
				shops = (ArrayList<ShopTable>) response.getModelData();
				if (shops != null && shops.size() > 0) {
					bindShopSpinner();
				}
				break;
			}
			case 123: {
				reportData = (SalesFocusReport) response.getModelData();
				SalesFocusDetailItem item;
				if (reportData != null && reportData.detailItems != null) {
					// Each detail item's percentage is derived from its plan and sold values
					// before anything is rendered.
					int n = reportData.detailItems.size();
					for(int i = 0; i<n;i++) {
						item = reportData.detailItems.get(i);
						item.progressPercent = StringUtils.calculatePercent(item.planValue, item.soldValue);
					}
				}
				
				if (reportData != null) {
					renderReport();
				}
				// A null report keeps dataLoaded false, so the next onCreateView requests shops
				// again instead of re-rendering.
				dataLoaded = reportData != null;
				activity.closeProgressDialog();
				logWaitTimeEvent(ScreenCode.GSNPP_BAOCAOTIENDOMATHANGTRONGTAM, response.getActionEvent());
				break;
			}
			default:
				super.handleResponseData(response);
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle extData) {
		switch (code) {
			// Runs only while visible. Resetting the index to -1 makes bindShopSpinner pick the
			// first shop, and onItemSelected treats that as a new choice.
			case 169: {
				if (this.isVisible()) {
					selectedShopIndex = -1;
					requestShops();
				}
				break;
			}
			default:
				super.onBroadcastReceived(code, extData);
				break;
		}
	}

	/**
	 * Only clicks from MenuBarItem views count; the position picks a target screen and the
	 * navigator that opens it. Actions 12 and 13 pass a null bundle and the others an empty one.
	 * Positions without a case, such as 3, do nothing.
	 */
	@Override
	public void onItemAction(int position, View view, Object data) {
		if (view instanceof MenuBarItem) {
			switch (position) {
				case MENU_ACTION_1:
					switchFragment(new Bundle(),
							118, ScreenNavigator.getInstance());
					break;
				case MENU_ACTION_2:
					switchFragment(new Bundle(),
							119, ScreenNavigator.getInstance());
					break;
				case MENU_ACTION_4:
					switchFragment(new Bundle(),
							111, ScreenNavigator.getInstance());
					break;
				case MENU_ACTION_5:
					switchFragment(new Bundle(),
							120, ScreenNavigator.getInstance());
					break;

				case MENU_ACTION_6:
					switchFragment(new Bundle(),
							194, TbhvActionHandler.getInstance());
					break;
				case MENU_ACTION_7: {
					switchFragment(new Bundle(),
							210, TbhvActionHandler.getInstance());
				}
					break;
				case MENU_ACTION_8:
					switchFragment(new Bundle(),
							193, TbhvActionHandler.getInstance());
					break;
				case MENU_ACTION_9:
					switchFragment(new Bundle(),
							317, ScreenNavigator.getInstance());
					break;
				case MENU_ACTION_10: {
					switchFragment(new Bundle(),
							223, TbhvActionHandler.getInstance());
				}
					break;
				case MENU_ACTION_11:
					switchFragment(new Bundle(),
							221, TbhvActionHandler.getInstance());
					break;
				case MENU_ACTION_12: {
					switchFragment(null, 458, ScreenNavigator.getInstance());
				}
				break;

				case MENU_ACTION_13:
					switchFragment(null, 323, TbhvActionHandler.getInstance());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRowClick(View row, Object data) {
	}

	/**
	 * data must be a SalesFocusHeaderItem for both actions. Action 0 opens a staff screen with id,
	 * code, name and shop. The phone passed is the mobile number when present, else the other
	 * phone, and is left out when both are null or empty. Action 268 passes staff id, shop id and
	 * sale type code.
	 */
	@Override
	public void onRowAction(int action, View row, Object data) {
		switch (action) {
			case 0: {
				SalesFocusHeaderItem item = (SalesFocusHeaderItem) data;
				Bundle bundle = new Bundle();
				bundle.putString("staffId", String.valueOf(item.staffId));
				bundle.putString("staffCode", item.staffCode);
				bundle.putString("staffName", item.staffName);
				if (!StringUtils.isNullOrEmpty(item.mobilePhone)) {
					bundle.putString("staff_phone", item.mobilePhone);
				} else if (!StringUtils.isNullOrEmpty(item.phone)) {
					bundle.putString("staff_phone", item.phone);
				}
				bundle.putString("shopId", shopId);
				switchFragment(bundle,
						140, ScreenNavigator.getInstance());
				break;
			}
			case 268: {
				SalesFocusHeaderItem item = (SalesFocusHeaderItem) data;
				Bundle bundle = new Bundle();
				bundle.putString("staffId", String.valueOf(item.staffId));
				bundle.putString("shopId", shopId);
				bundle.putString("saleTypeCode", item.saleTypeCode);
				switchFragment(bundle,
						268,
						ScreenNavigator.getInstance());
				break;
			}
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_progress_report_sales_focus, container, false);
		// BaseFragment's onCreateView receives the inflated layout, and the view it returns
		// becomes rootView for later renders.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		// Role type 2 loads one screen's access config and any other role loads the other. This
		// happens before bindViews, which sets up views by access code.
		if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOCTTT);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOCTTT);
		}

		hideHeader();
		// The leading space in the pattern separates today's date from the title text.
		activity.setScreenTitle(StringUtils.getString(R.string.TITLE_VIEW_PROGRESS_REPORT_SALES_FOCUS)
				+ new SimpleDateFormat(" dd/MM/yyyy").format(new Date()));
		rootView = view;
		bindViews(view);
		if (!dataLoaded) {
			requestShops();
		} else {
			bindShopSpinner();
			renderReport();
		}
		return view;
	}

	/**
	 * Ignores other spinners and reselection of the current shop. Otherwise it stores the index,
	 * takes that shop's id from shops, which shares the spinner's order, and requests its report.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == shopSpinner && selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
			selectedShopIndex = this.shopSpinner.getSelectedItemPosition();
			shopId = String.valueOf(shops.get(selectedShopIndex).shopId);
			requestShopReport();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Each of the three summary values shares an access code with its title, so both are shown or
	 * gone together. The table reports row actions to this fragment, and shop spinner selections
	 * come to onItemSelected.
	 */
	public void bindViews(View view) {
		planDateView = (TextView) ViewAccessController.getInstance()
				.setupGoneView(view, R.id.tvPlanDate,
						AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_NGAYBANHANGKEHOACH);
		progressView = (TextView) ViewAccessController.getInstance()
				.setupGoneView(view, R.id.tvProgress,
						AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_TIENDO);
		soldDateView = (TextView) ViewAccessController.getInstance()
				.setupGoneView(view, R.id.tvSoldDate,
						AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvPlanDateTitle,
				AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvProgressTitle,
				AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_TIENDO);
		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvSoldDateTitle,
				AccessCodes.ActionCode.GSNPP_MATHANGTRONGTAM_NGAYBANHANGDAQUA);

		salesTable = (DMSTableView) view
				.findViewById(R.id.tbProgReportsSalesFocus);
		salesTable.setListener(this);

		shopSpinner = (Spinner) ViewAccessController.getInstance()
				.setupGoneView(view, R.id.spShop,
						AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
	}
}
