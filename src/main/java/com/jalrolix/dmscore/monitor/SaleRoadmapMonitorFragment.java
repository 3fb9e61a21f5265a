/*
 * Shows sales staff and their route progress for a chosen shop in a sortable table, with a shop
 * spinner and a menu that leads to related screens. Creating the view loads the shop list (request
 * 442), which fills the spinner; picking a shop stores its id and requests today's roadmap (103).
 * The roadmap's items are split into visited and not visited, and the visited ones are shown first
 * behind a view-all button. Row actions open a staff info screen, a trace dialog, a route detail
 * dialog or another screen, and each sort change fetches the roadmap again. roadmapData,
 * visitedData and isFiltered outlive the view, so a rebuilt view is redrawn without a new request;
 * a shop-change broadcast resets the selection and reloads.
 */
package com.jalrolix.dmscore.monitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.model.report.WrongCustomerResponse;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class SaleRoadmapMonitorFragment extends BaseFragment implements RowListener, ItemClickListener, AdapterView.OnItemSelectedListener, ColumnSortController.SortListener {
	/**
	 * Menu ids are matched against the position passed to onItemAction, so each id must stay
	 * unique across both role branches of buildMenu.
	 */
	private static final int MENU_MONITORING = 0;
	private static final int MENU_VIEW_POSITION = 1;
	private static final int MENU_TIMEKEEPING = 7;

	private static final int MENU_ON_ROUTE = 3;
	private static final int MENU_TBHV_VIEW_POSITION = 4;
	private static final int MENU_TBHV_TIMEKEEPING = 5;
	private static final int MENU_TBHV_ON_ROUTE = 6;
	/**
	 * Shop list from request 442; its totals list has the same order as the spinner labels, so a
	 * spinner position maps directly to a shop.
	 */
	private ReportHeaderData shopList;
	/**
	 * Full roadmap from the last 103 response; it is set to null when a new shop is picked, and
	 * the menu passes it on to the position screens.
	 */
	private ShopListResponse roadmapData;
	/**
	 * visitedData holds items with any visit or route match and notVisitedData holds the rest;
	 * both are rebuilt on each roadmap response.
	 */
	private ShopListResponse visitedData;
	private ShopListResponse notVisitedData;
	private DMSTableView cusTable;
	/**
	 * True when the table shows only visitedData; onCreateView uses it to redraw the same subset
	 * after the view is rebuilt.
	 */
	private boolean isFiltered = true;
	/**
	 * -1 means no shop has been chosen yet; no spinner position equals -1, so the first selection
	 * reported after the spinner is filled counts as a change and loads the roadmap.
	 */
	private int selectedShopIndex = -1;
	/**
	 * Starts as the session's shop in onCreate and is replaced by the chosen shop's id; it is sent
	 * with the roadmap, staff detail, staff trace and staff info requests.
	 */
	private String shopId = "";
	private Spinner shopSpinner;
	private Button viewAllButton;
	/**
	 * Shared by the route dialog and the trace dialog, so it holds whichever one was created last.
	 */
	private AlertDialog dialog;
	/**
	 * Tracks only the route dialog: it is set after that dialog is shown, cleared by its dismiss
	 * listener, and used to ignore detail taps in between.
	 */
	boolean detailDialogShowing = false;

	/**
	 * Role type 2 gets the GSNPP set of entries and every other role gets the TBHV set; both sets
	 * include the monitoring entry under their own branch's screen code.
	 */
	private void buildMenu() {
		if (GlobalInfo.getInstance().getUserSession().getStaffInfo().getRoleType() == 2) {
			AccessCodes.ScreenCode screenCode = AccessCodes.ScreenCode.GSNPP_GSLOTRINH;
			onMenuItemsAdded(screenCode, new MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task, MENU_ON_ROUTE, AccessCodes.ScreenCode.GSNPP_DITUYEN), new MenuItem(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock, MENU_TIMEKEEPING, AccessCodes.ScreenCode.GSNPP_CHAMCONG), new MenuItem(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map, MENU_VIEW_POSITION, AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN), new MenuItem(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon, MENU_MONITORING, screenCode));
		} else {
			AccessCodes.ScreenCode screenCode = AccessCodes.ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN;
			onMenuItemsAdded(screenCode, new MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task, MENU_TBHV_ON_ROUTE, AccessCodes.ScreenCode.TBHV_DITUYEN), new MenuItem(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock, MENU_TBHV_TIMEKEEPING, AccessCodes.ScreenCode.TBHV_CHAMCONG), new MenuItem(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map, MENU_TBHV_VIEW_POSITION, AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP), new MenuItem(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon, MENU_MONITORING, screenCode));
		}
	}

	/**
	 * Builds one label per shop so that labels line up by index with shopList.totals; if totals is
	 * null, the spinner is left untouched.
	 */
	private void fillShopSpinner() {
		if (shopList.totals != null) {
			String[] data = new String[shopList.totals.size()];
			int i = 0;
			for (ShopTable shop : shopList.totals) {
				// A code and a name give "A1 - North"; only one of them gives that value alone;
				// neither gives an empty label, which keeps the indexes aligned.
				if (!StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
					data[i] = shop.shopCode + " - " + shop.shopName;
				} else if (StringUtils.isNullOrEmpty(shop.shopCode) && !StringUtils.isNullOrEmpty(shop.shopName)) {
					data[i] = shop.shopName;
				} else if (!StringUtils.isNullOrEmpty(shop.shopCode) && StringUtils.isNullOrEmpty(shop.shopName)) {
					data[i] = shop.shopCode;
				} else {
					data[i] = "";
				}
				i++;
			}
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, data);
			shopSpinner.setAdapter(adapter);
			// Restores the stored index; after a reset it is -1, so the next selection event is
			// treated as a new shop.
			shopSpinner.setSelection(selectedShopIndex);
		}
	}

	/**
	 * get instance.
	 */
	public static SaleRoadmapMonitorFragment newInstance(Bundle data) {
		SaleRoadmapMonitorFragment f = new SaleRoadmapMonitorFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Replaces all rows with one SaleRouteMonitorRow per item, and each row reports its actions
	 * back to this fragment; a null response or item list leaves the table as it was.
	 */
	private void fillCustomerTable(ShopListResponse data) {
		if (data == null || data.items == null) {
			return;
		}
		cusTable.clearRows();
		if (data.items.size() >= 0) {
			for (int i = 0, s = data.items.size(); i < s; i++) {
				TableRowView row = new SaleRouteMonitorRow(activity, this);
				((SaleRouteMonitorRow) row).bindStaff(data.items.get(i));
				cusTable.addRow(row);
			}
		} else {
			cusTable.showEmptyView();
		}
	}

	/**
	 * Asks for the shops under the logged-in staff's own shop, whatever shop is currently
	 * selected; the answer comes back to handleResponseData as request 442.
	 */
	private void loadShopList() {
		activity.showLoading();
		Bundle b = new Bundle();
		b.putString("shopId", GlobalInfo.getInstance().getUserSession().getStaffInfo().getShopId());
		sendRequest(b, 442, ScreenNavigator.getInstance());
	}

	/**
	 * Shows the staff route list in a centred, wrap-content dialog on a transparent window
	 * background and flags it as showing until it is dismissed.
	 */
	private void showRouteDialog(ShopPage sp) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
		VisitedCustomerListView customerListView = new VisitedCustomerListView(activity, sp);
		builder.setView(customerListView.listView);
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				detailDialogShowing = false;
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.show();
		detailDialogShowing = true;
	}
	/**
	 * Shows the trace customer list the same way as the route dialog but without the showing flag,
	 * so trace taps are not blocked while it is open.
	 */
	private void showDetailDialog(WrongCustomerResponse response) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
		WrongCustomerList customerListView = new WrongCustomerList(activity, response);
		builder.setView(customerListView.view);
		dialog = builder.create();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Asks for one staff member's detail, with the logged-in staff as parent, within the current
	 * shopId; the answer opens the route dialog.
	 */
	private void requestStaffDetail(int staffId) {
		activity.showLoading();
		Bundle b = new Bundle();
		b.putInt("staffId", staffId);
		b.putInt("parentStaffID", GlobalInfo.getInstance().getUserSession().getStaffInfo().getStaffId());
		b.putString("shopId", shopId);
		sendRequest(b, 318, ScreenNavigator.getInstance());
	}

	/**
	 * Requests today's roadmap for the logged-in staff in the current shop and sends the table's
	 * sort state with it; onSort calls this method, so each sort change fetches again instead of
	 * reordering rows locally.
	 */
	private void requestRoadmap() {
		activity.showLoading();
		Bundle b = new Bundle();
		b.putInt("staffId", GlobalInfo.getInstance().getUserSession().getStaffInfo().getStaffId());
		b.putString("shopId", shopId);
		b.putString("day", DateUtils.formatDate(new Date()));
		b.putSerializable("sortData", cusTable.getSortState());

		sendRequest(b, 103, ScreenNavigator.getInstance());
	}

	private void requestStaffTrace(int staffId) {
		activity.showLoading();
		Bundle b = new Bundle();
		// staffId is sent as a String here, whereas requestStaffDetail sends it as an int.
		b.putString("staffId", "" + staffId);
		b.putString("shopId", shopId);
		sendRequest(b, 165, ScreenNavigator.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		activity.hideLoading();
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getThreadState();
		switch (state.requestCode) {
			// shop list for the spinner
			case 442:
				shopList = (ReportHeaderData) event.getPayload();
				fillShopSpinner();
				break;
			// staff roadmap of the selected shop
			case 103:
				roadmapData = (ShopListResponse) event.getPayload();
				visitedData = new ShopListResponse();
				notVisitedData = new ShopListResponse();
				int s = roadmapData.items.size();
				for (int i = 0; i < s; i++) {
					ShopItem data = roadmapData.items.get(i);
					Log.e("patpatpat",data.toString());
					// An item counts as visited when it has at least one visit or route match; for
					// example, visitCount 0 with routeMatchCount 2 goes to visitedData, and 0 with
					// 0 goes to notVisitedData.
					if (data.visitCount > 0 || data.routeMatchCount > 0) {
						visitedData.items.add(data);
					} else {
						notVisitedData.items.add(data);
					}
				}
				// If any item is visited, the table starts filtered to those items and the
				// view-all button offers the full list; if none is, the full list is shown and the
				// button hidden, and isFiltered records which case applies.
				if (visitedData.items.size() > 0) {
					fillCustomerTable(visitedData);
					isFiltered = true;
					Log.e("patpatpat","3");

					viewAllButton.setVisibility(View.VISIBLE);
				} else {
					fillCustomerTable(roadmapData);
					isFiltered = false;
					Log.e("patpatpat","2");
					viewAllButton.setVisibility(View.GONE);
				}
				activity.hideLoading();
				logWaitTimeEvent(ScreenCode.GSNPP_GIAMSATLOTRINHBANHANG, state);
				break;
			// staff detail
			case 318:
				activity.hideLoading();
				showRouteDialog((ShopPage) event.getPayload());
				break;
			// staff trace
			case 165:
				activity.hideLoading();
				showDetailDialog((WrongCustomerResponse) event.getPayload());
				break;
			default:
				super.handleResponseData(event);
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int actionId, Bundle bundle) {
		switch (actionId) {
			// shop changed
			case 169:
				// Only a visible fragment reloads. The index returns to -1 so the refilled spinner
				// triggers a fresh roadmap request, and the sort is reset before that request
				// reads it.
				if (isVisible()) {
					selectedShopIndex = -1;
					shopList = null;
					cusTable.resetSort();
					loadShopList();
				}
				break;
			default:
				super.onBroadcastReceived(actionId, bundle);
		}
	}

	@Override
	public void onItemAction(int position, View v, Object item) {
		// Positions here are the menu ids from buildMenu, not list indexes; any other value is
		// passed to the base class.
		switch (position) {
			case MENU_ON_ROUTE:
				requestRouteSupervision();
				break;
			case MENU_MONITORING:
				break;
			case MENU_VIEW_POSITION:
				// roadmapData can still be null here if no roadmap has loaded since the last shop
				// change; it is passed on as it is.
				Bundle data = new Bundle();
				data.putSerializable("sale_road_map", roadmapData);
				switchFragment(data, 181, ScreenNavigator.getInstance());
				break;
			case MENU_TIMEKEEPING:
				switchFragment(new Bundle(), 468, ScreenNavigator.getInstance());
				break;
			case MENU_TBHV_ON_ROUTE:
				switchFragment(new Bundle(), 473, TbhvActionHandler.getInstance());
				break;
			case MENU_TBHV_VIEW_POSITION:
				// data was declared in the MENU_VIEW_POSITION case; all cases share one switch
				// scope, so this case assigns it instead of declaring it again.
				data = new Bundle();
				data.putSerializable("tbhvRouteSupervisionDto", roadmapData);
				switchFragment(data, 262, TbhvActionHandler.getInstance());
				break;
			case MENU_TBHV_TIMEKEEPING:
				switchFragment(new Bundle(), 476, TbhvActionHandler.getInstance());
				break;

			default:
				super.onItemAction(position, v, item);
				break;
		}
	}

	/**
	 * Opens the on-route screen with empty arguments; the GSNPP on-route menu entry uses it.
	 */
	public void requestRouteSupervision() {
		Bundle bundle = new Bundle();
		switchFragment(bundle, 465, ScreenNavigator.getInstance());
	}

	@Override
	public void onRowAction(int actionId, View v, Object data) {
		switch (actionId) {
			// open staff info
			case 140: {
				ShopItem item = (ShopItem) data;
				Bundle bundle = new Bundle();
				bundle.putString("staffCode", item.staff.staffCode);
				bundle.putString("staffId", String.valueOf(item.staff.staffId));
				String phone = item.staff.staffPhone;
				if (phone != null) {
					bundle.putString("staff_phone", String.valueOf(phone));
				}
				bundle.putString("staffName", String.valueOf(item.staff.staffName));
				bundle.putString("shopId", shopId);
				switchFragment(bundle, 140, ScreenNavigator.getInstance());
			}
			break;
			case 165:
				ShopItem item =  ((ShopItem) data);
				// A trace is requested only when trackCount is above zero; otherwise the tap does
				// nothing.
				if (item.trackCount > 0) {
					requestStaffTrace(item.staff.staffId);
				}
				break;
			case 318:
				// While the route dialog is open, further detail taps are ignored, so a second
				// dialog is not stacked over it.
				if (detailDialogShowing) {
					return;
				}
				requestStaffDetail(((ShopItem) data).staff.staffId);
				break;

			case 127:
				Bundle bundle = new Bundle();
				bundle.putSerializable("staffDTO", (ShopItem) data);
				switchFragment(bundle, 127, ScreenNavigator.getInstance());
				break;
			default:
				break;
		}
	}

	@Override
	public void onRowClick(View v, Object data) {

	}

	@Override
	public void onSort(DMSTableView tbl, SortState state) {
		// The table and state arguments are not used; requestRoadmap reads the sort state from
		// cusTable itself.
		requestRoadmap();
	}

	@Override
	public void onClick(View v) {
		if (v == viewAllButton) {
			// View all swaps the filtered table for the full roadmap and hides the button; the
			// filtered view returns only with the next roadmap response.
			fillCustomerTable(roadmapData);
			isFiltered = false;
			Log.e("patpatpat","1");
			viewAllButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.tvClose) {
			// Dismisses whichever dialog the dialog field holds, which is the one created last.
			dialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the default shop for requests until the user picks one in the spinner.
		shopId = GlobalInfo.getInstance().getUserSession().getStaffInfo().getShopId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater
				.inflate(R.layout.layout_sale_roadmap_monitor, container, false);
		// The inflated layout is handed to the base class as its container, and the base class's
		// result is what this method returns; the lookups below search the inflated layout.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		activity.setTitle(StringUtils.getString(R.string.TITLE_HEADER_MONITORING_SALES_ROUTE_VIEW));
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_GSLOTRINH);
		cusTable = (DMSTableView) v.findViewById(R.id.tbCusList);
		cusTable.setListener(this);
		// Columns 1 and 2 are made sortable, and their sort changes come back through onSort.
		SparseArray<TableColumn> columns = new ColumnBuilder()
				.addSortableColumn(1, 1)
				.addSortableColumn(2, 2)
				.build();

		bindTableWithSparse(cusTable, new SaleRouteMonitorRow(activity, this), columns, this);
		viewAllButton = (Button) v.findViewById(R.id.btViewAll);
		viewAllButton.setOnClickListener(this);
		viewAllButton.setVisibility(View.GONE);
		// The spinner comes from the access controller's setup under its action code and is then
		// wired to report selections to this fragment.
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop, AccessCodes.ActionCode.GSNPP_GIAMSATLOTRING_MANVBH_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);
		ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop, AccessCodes.ActionCode.GSNPP_BAOCAOTIENDONGAY_DONVI);

		// A non-null roadmapData means the data outlived the view, so the tables are redrawn from
		// memory with the same filter and nothing is fetched. Otherwise loading starts from the
		// shop list, followed in turn by request 442, the spinner fill, a selection and request
		// 103.
		if (roadmapData != null) {
			if (!isFiltered) {
				Log.e("patpatpat","5");
				viewAllButton.setVisibility(View.GONE);
				fillShopSpinner();
				fillCustomerTable(roadmapData);
			} else {
				fillShopSpinner();
				fillCustomerTable(visitedData);

				Log.e("patpatpat","4");

				viewAllButton.setVisibility(View.VISIBLE);
			}
		} else {
			loadShopList();
		}
		activity.refreshMenu();
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Reacts only when the position actually changes, so setting the same selection again does
		// not fetch. The shop id is read from shopList.totals at the same index as the spinner
		// label.
		if (parent == shopSpinner && selectedShopIndex != shopSpinner.getSelectedItemPosition()) {
			selectedShopIndex = shopSpinner.getSelectedItemPosition();
			roadmapData = null;
			shopId = String.valueOf(shopList.totals.get(shopSpinner.getSelectedItemPosition()).shopId);
			requestRoadmap();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The menu is rebuilt on every resume, after this fragment is registered as the menu bar
		// listener.
		setMenuBar(this);
		buildMenu();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
