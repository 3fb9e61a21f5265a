/*
 * Shows one day's sales progress per supervisor for a chosen shop, with a shop spinner, a
 * supervisor spinner and a closing total row. Loading runs as a chain: setupShopSpinner fills the
 * shop list and calls requestShopData (request 205). Its response fills the staff spinner through
 * setupStaffSpinner and calls requestStaffData (request 206), whose response is stored in
 * progressResponse and drawn by renderTable. Changing the shop restarts the chain at 205, changing
 * the supervisor reruns only 206, and broadcast 169 restarts it from setupShopSpinner. onResume
 * registers the menu whose ids onItemAction turns into navigation requests.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.ShopDayReport;
import com.jalrolix.dmscore.model.report.ShopDayReport.ShopDayRow;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment detail of report progress day
 **/
public class ProgressDayDetailFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener, RowListener {

	private static final int ITEM_5 = 5;
	private static final int ITEM_4 = 4;
	private static final int ITEM_3 = 3;
	private static final int ITEM_2 = 2;
	private static final int ITEM_1 = 1;
	private static final int ITEM_7 = 7;
	private static final int ITEM_6 = 6;
	private DMSTableView tableView;

	private Spinner spinnerShop;
	private String[] shopNames;
	/**
	 * Index into shopList and shopNames; request 205 and request 206 both read the shop id at this
	 * position.
	 */
	private int selectedShopIndex = 0;
	private Spinner spinnerStaff;
	private String[] staffNames;
	/**
	 * Index into staffResponse.staffs. When there is more than one entry, 0 is the "all" position
	 * and requestStaffData then sends every id.
	 */
	private int selectedStaffIndex = 0;

	private GsnppContainer staffResponse;
	/**
	 * Result of request 206, kept so that a recreated view can redraw without new requests.
	 */
	private ShopDayReport progressResponse;
	/**
	 * Used once to preselect a shop by matching supervisorName, then cleared to "" so later
	 * spinner rebuilds keep the current choice.
	 */
	private String shopName;
	/**
	 * Used once to preselect a supervisor, then cleared in the same way as shopName.
	 */
	private String staffName;
	/**
	 * Makes only the first onCreateView start the request chain.
	 */
	private boolean firstLoad = true;
	/**
	 * Sent unchanged with every request 205.
	 */
	private String staffId = "";
	/**
	 * Starts empty, so without arguments the spinner is empty and request 205 sends an empty
	 * shopId.
	 */
	ArrayList<ShopDayRow> shopList = new ArrayList<ShopDayRow>();

	/**
	 * With more than one staff entry, position 0 shows the "all" text instead of staff 0's name
	 * and name matching starts at position 1; staffName must be non-null on that path. After a
	 * match staffName is cleared, so later calls keep selectedStaffIndex. With one entry it is
	 * listed by name, and with none the spinner stays empty.
	 */
	private void setupStaffSpinner() {
		staffNames = new String[staffResponse.staffs.size()];
		if (staffResponse.staffs.size() > 1) {
			staffNames[0] = StringUtils.getString(R.string.TEXT_ALL);
			for (int i = 1, n = staffResponse.staffs.size(); i < n; i++) {
				staffNames[i] = staffResponse.staffs.get(i).staffCode + " - "
						+ staffResponse.staffs.get(i).staffName;
				if (staffName.equals(staffResponse.staffs.get(i).staffName)) {
					selectedStaffIndex = i;
					staffName = "";
				}
			}
		} else {
			for (int i = 0, n = staffResponse.staffs.size(); i < n; i++) {
				staffNames[i] = staffResponse.staffs.get(i).staffCode + " - "
						+ staffResponse.staffs.get(i).staffName;
			}
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, staffNames);
		spinnerStaff.setAdapter(adapter);
		spinnerStaff.setSelection(selectedStaffIndex);

	}

	/**
	 * Picks the shop whose supervisorName equals shopName. If any shop has a shopSpecificType
	 * other than 1, the spinner is disabled and the selection stays fixed. It ends by starting
	 * request 205 for the selected shop.
	 */
	private void setupShopSpinner() {
		shopNames = new String[shopList.size()];
		boolean isVan = false;
		for (int i = 0, n = shopList.size(); i < n; i++) {
			shopNames[i] = shopList.get(i).shopName;
			if (shopName.equals(shopList.get(i).supervisorName)) {
				selectedShopIndex = i;
				shopName = "";
			}
			if (shopList.get(i).shopSpecificType != 1) {
				isVan = true;
			}
		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, shopNames);
		spinnerShop.setAdapter(adapter);
		spinnerShop.setSelection(selectedShopIndex);
		if(isVan){			
			spinnerShop.setEnabled(false);
		}
		requestShopData();
	}

	/**
	 * Build infomation about report
	 */
	private SpannableTextBuilder buildSummary() {
		// The pattern begins with a space and another is prepended at the append below, so two
		// spaces separate the title from the date.
		SimpleDateFormat sdf = new SimpleDateFormat(" dd/MM/yyyy");
		String currentDate = sdf.format(new Date());

		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(
				StringUtils
						.getString(R.string.TITLE_TBHV_REPORT_PROGRESS_DAY_DETAIL),
				ColorUtils.getColor(R.color.WHITE), 0);
		builder.append(" " + currentDate, ColorUtils.getColor(R.color.WHITE), 1);
		return builder;
	}

	private void bindViews(View view) {
		tableView = (DMSTableView) view.findViewById(R.id.tbCusList);
		tableView.setListener(this);
		spinnerShop = (Spinner) view.findViewById(R.id.spMaNPP);
		spinnerShop.setOnItemSelectedListener(this);
		spinnerStaff = (Spinner) view.findViewById(R.id.spGiamSatNPP);
		spinnerStaff.setOnItemSelectedListener(this);
	}

	/**
	 * Rebuilds the whole table from progressResponse: the header, one compact row per entry, then
	 * a total row. It also closes the loading indicator that the request chain opened.
	 */
	private void renderTable() {
		tableView.clearAll();
		setupMenu();
		// ShopDayRow is an inner class, so it needs an outer ShopDayReport instance to be created.
		ShopDayRow totalRow = new ShopDayReport().new ShopDayRow();
		for (int i = 0, n = progressResponse.rows.size(); i < n; i++) {
			ProgressDateRow row = new ProgressDateRow(activity,
					6, this,1);
			row.bindCompact(progressResponse.rows.get(i));
			tableView.addRow(row);

			// total
			totalRow.dayAmountPlan += progressResponse.rows.get(i).dayAmountPlan;
			totalRow.dayAmount += progressResponse.rows.get(i).dayAmount;
			totalRow.dayAmountApproved += progressResponse.rows.get(i).dayAmountApproved;
			totalRow.dayQuantityPlan += progressResponse.rows.get(i).dayQuantityPlan;
			totalRow.dayQuantity += progressResponse.rows.get(i).dayQuantity;
			totalRow.dayQuantityApproved += progressResponse.rows.get(i).dayQuantityApproved;
		}

		// The remaining values come from the summed totals, not from the rows' own remaining
		// values. With rows at plan 100 / actual 120 and plan 50 / actual 30, the totals are 150
		// and 150, so the remainder is 0 although the second row alone has 20 left. A negative
		// result is clamped to 0.
		totalRow.dayQuantityRemaining = totalRow.dayQuantityPlan
				- totalRow.dayQuantity;
		totalRow.dayAmountRemaining = totalRow.dayAmountPlan
				- totalRow.dayAmount;
		if (totalRow.dayQuantityRemaining < 0) {
			totalRow.dayQuantityRemaining = 0;
		}
		if (totalRow.dayAmountRemaining < 0) {
			totalRow.dayAmountRemaining = 0.0;
		}

		ProgressDateRow row = new ProgressDateRow(activity,
				0, this,1);
		row.bindTotal(totalRow);

		tableView.addRow(row);

		activity.hideLoading();
	}

	public static ProgressDayDetailFragment newInstance(Bundle data) {
		ProgressDayDetailFragment f = new ProgressDayDetailFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Request the supervisor list of the selected shop
	 */
	private void requestShopData() {
		if (!activity.isLoadingShown()) {
			activity.showLoading(StringUtils.getString(R.string.loading));
		}
		Bundle b = new Bundle();
		if (this.shopList.size() > selectedShopIndex) {
			b.putString("shopId", this.shopList.get(selectedShopIndex).shopId
					+ "");
		} else {
			b.putString("shopId", "");
		}
		b.putString("staffId", staffId);
		sendRequest(b, 205,
				TbhvActionHandler.getInstance());

	}

	/**
	 * At index 0 the ids of all staff entries, including entry 0, are joined with commas: ids 7, 9
	 * and 12 give "7,9,12". A comma goes before every id except the first. When the staff list is
	 * empty, no staffOwnerId is sent.
	 */
	private void requestStaffData() {
		if (!activity.isLoadingShown()) {
			activity.showLoading(StringUtils.getString(R.string.loading));
		}
		Bundle b = new Bundle();
		if (staffResponse.staffs.size() > 0) {
			if (selectedStaffIndex == 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0, n = staffResponse.staffs.size(); i < n; i++) {
					if (StringUtils.isNullOrEmpty(buffer.toString()))
						buffer.append(staffResponse.staffs.get(i).staffId);
					else {
						buffer.append(",");
						buffer.append(staffResponse.staffs.get(i).staffId);
					}
				}
				b.putString("staffOwnerId", buffer.toString());
			} else {
				b.putString("staffOwnerId",
						staffResponse.staffs.get(selectedStaffIndex).staffId);
			}
		}
		if (this.shopList.size() > selectedShopIndex) {
			b.putString("shopId", this.shopList.get(selectedShopIndex).shopId
					+ "");
		} else {
			b.putString("shopId", "");
		}
		sendRequest(b, 206,
				TbhvActionHandler.getInstance());

	}

	/**
	 * Bind table header; amount columns are only added when prices are shown
	 */
	private void setupMenu() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(StringUtils.getString(R.string.TEXT_HEADER_MANAGER));
		list.add(StringUtils.getString(R.string.TEXT_STAFF));
		if (GlobalInfo.getInstance().isShowPrice()) {
			list.add(StringUtils.formatHeader(StringUtils.getString(R.string.TEXT_SALES_)));
			list.add(StringUtils.getString(R.string.TEXT_KH));
			list.add(StringUtils.getString(R.string.TEXT_ACTION));
			list.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
			list.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
		}
		list.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		list.add(StringUtils.getString(R.string.TEXT_KH));
		list.add(StringUtils.getString(R.string.TEXT_ACTION));
		list.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
		list.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));

		ProgressDateRow row = new ProgressDateRow(activity,
				0, this,0);

		bindTableWithList(tableView, row, list);

	}

	// Handle data return
	@Override
	public void handleResponse(ResponseEvent response) {
		// The base class handles the response before the loading indicator is hidden.
		super.handleResponse(response);
		activity.hideLoading();
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState request = response.getRequest();
		switch (request.requestCode) {

		// Request 205 fills the staff spinner and goes straight on to request 206.
		case 205:
			staffResponse = (GsnppContainer) response.getData();
			setupStaffSpinner();
			requestStaffData();
			break;
		// Request 206 ends the chain: the report is drawn and the wait time is logged for this
		// screen.
		case 206:
			progressResponse = (ShopDayReport) response.getData();
			renderTable();
			this.logWaitTimeEvent(
					ScreenCode.TBHV_BAOCAOCHITIETTIENDONGAY,
					request);
			break;
		default:
			super.handleResponseData(response);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int what, Bundle data) {
		switch (what) {
		case 169:
			// Only a visible fragment reloads, starting again from the shop list so the
			// supervisors and the report are fetched anew.
			if (isVisible()) {
				setupShopSpinner();
			}
			break;
		default:
			super.onBroadcastReceived(what, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View control, Object data) {
		// Each handled id navigates with an empty bundle to the screen for its request code; ids
		// without a case do nothing.
		switch (action) {
		case ITEM_1:
			sendNavigate(new Bundle(), 223,
					TbhvActionHandler.getInstance());
			break;
		case ITEM_2:
			sendNavigate(new Bundle(), 221,
					TbhvActionHandler.getInstance());
			break;
		case ITEM_3:
			sendNavigate(new Bundle(), 193,
					TbhvActionHandler.getInstance());
			break;
		case ITEM_4:
			sendNavigate(new Bundle(), 210,
					TbhvActionHandler.getInstance());
			break;
		case ITEM_5:
			sendNavigate(new Bundle(), 194,
					TbhvActionHandler.getInstance());
			break;
		case ITEM_7:
			sendNavigate(new Bundle(), 323,
					TbhvActionHandler.getInstance());
			break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		// Without arguments the fields keep their defaults. With arguments, "lstShopInfo" must be
		// present, or shopList becomes null and setupShopSpinner fails.
		if (bundle != null) {
			shopName = bundle.getString("shop_name");
			staffName = bundle.getString("staffName");
			staffId = bundle.getString("staffId");
			shopList = (ArrayList<ShopDayRow>) bundle.getSerializable("lstShopInfo");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_report_progress_date_detail, container,
				false);
		View v = super.onCreateView(inflater, view, savedInstanceState);

		ViewAccessController.getInstance().loadConfigFor(
				AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY_CHITIET);
		hideHeader();
		activity.setHeaderTitle(buildSummary());

		// Views are looked up in the inflated layout rather than in the view returned by the base
		// class.
		bindViews(view);

		// On the first creation the full request chain starts. Later view recreations redraw from
		// progressResponse when it has already been received.
		if (firstLoad) {
			setupShopSpinner();
			firstLoad = false;
		} else if (progressResponse != null) {
			renderTable();
		}

		return v;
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
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Comparing with the stored indices filters out callbacks from setSelection. A new shop
		// resets the supervisor to the "all" position and restarts at request 205, while a new
		// supervisor reruns only request 206.
		if (parent == spinnerShop
				&& parent.getSelectedItemPosition() != selectedShopIndex) {
			selectedShopIndex = parent.getSelectedItemPosition();
			selectedStaffIndex = 0;
			requestShopData();
		} else if (parent == spinnerStaff
				&& parent.getSelectedItemPosition() != selectedStaffIndex) {
			selectedStaffIndex = parent.getSelectedItemPosition();
			requestStaffData();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		// The menu is registered before super.onResume with ITEM_2 to ITEM_5, and onItemAction
		// maps those ids to navigation.
		setMenuBar(this);
		this.onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY, 
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS,
						R.drawable.icon_order, ITEM_2, AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
						R.drawable.icon_reminders, ITEM_3, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
						R.drawable.icon_accumulated, ITEM_4, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,
						R.drawable.icon_calendar, ITEM_5, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY)
				);
		super.onResume();
	}

	@Override
	public void onRowAction(int actionResult, View control, Object data) {
		
	}

	@Override
	public void onRowClick(View control, Object data) {
		
	}

}
