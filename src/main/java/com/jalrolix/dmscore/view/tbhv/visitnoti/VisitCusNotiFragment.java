/*
 * Lists shops and their staff for the route-visit notification, one row each with a running
 * number, the shop name and the staff name. onCreate resolves shopId, staffId and staff type from
 * the arguments, falling back to the logged-in user's profile. onCreateView sends request 473 the
 * first time and refills the table from the cached response when the view is created again.
 * handleResponseData stores the response and fills the table. A click on a shop name reaches
 * onRowAction, which switches with action 475 (the full list plus the selected index) or with
 * action 473 (the item's own ids), depending on ViewAccessController.
 */
package com.jalrolix.dmscore.view.tbhv.visitnoti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.VisitCusNotiResponse;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Thong bao khac hang di tuyen
 *
 */

public class VisitCusNotiFragment extends BaseFragment implements RowListener, ItemClickListener {
	/**
	 * Menu ids come back as resourceId in onItemAction, which is why they must stay distinct.
	 */
	private static final int MENU_MONITORING = 0;
	private static final int MENU_VIEW_POSITION = 1;
	private static final int MENU_TIMEKEEPING = 2;
	private static final int MENU_ON_ROUTE = 3;
	/**
	 * data holds the latest response. It is null until the first response arrives, and broadcast
	 * 169 sets it back to null before fetching again.
	 */
	VisitCusNotiResponse data;
	String shopId = "";
	String staffId = "";
	int staffTypePreSalesVanSales = 0;
	/**
	 * Create VisitCusNotiFragment with default params.
	 *
	 * @param bundle bundle for paramter
	 */
    public static VisitCusNotiFragment newInstance(Bundle bundle) {
        VisitCusNotiFragment f = new VisitCusNotiFragment();
        f.setArguments(bundle);
        return f;
    }

    private DMSTableView table;

    /**
     * dataRequested stops a second request when the view is recreated; in that case the table is
     * refilled from data instead. onResume also checks it before building the menu.
     */
    boolean dataRequested = false;

	/**
	 * The progress dialog opened here is closed by both handleResponse and handleResponseData.
	 * Request code 473 is the case that handleResponseData matches.
	 */
	private void requestVisitList(String staffId, String shopId) {
		Bundle bundle = new Bundle();
		activity.showProgressDialog();
		bundle.putString("staffId", staffId);
		bundle.putString("shopId", shopId);
		sendRequest(bundle, 473, TbhvActionHandler.getInstance());
	}

    /**
     * The on-route entry uses TBHV_DITUYEN, the same screen code that is passed to
     * onMenuItemsAdded and loaded in onCreateView.
     */
    private void buildMenu() {
		setMenuBar(this);
		ScreenCode saleRequest = ScreenCode.TBHV_DITUYEN;
		BaseFragment.MenuItem[] menu = new BaseFragment.MenuItem[] {
				new BaseFragment.MenuItem(R.string.TEXT_MENU_ON_ROUTE,R.drawable.icon_task,MENU_ON_ROUTE, saleRequest),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_TIMEKEEPING,R.drawable.icon_clock,MENU_TIMEKEEPING,ScreenCode.TBHV_CHAMCONG),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_VIEW_POSITION,R.drawable.icon_map,MENU_VIEW_POSITION,ScreenCode.TBHV_THEODOIVITRIGSNPP),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_MONITORING,R.drawable.menu_customer_icon,MENU_MONITORING,ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN)
		};
		onMenuItemsAdded(saleRequest, menu);
	}

	/**
	 * Existing rows are cleared first, so refilling after a broadcast or a recreated view does not
	 * duplicate rows. Numbering starts at 1, and each row gets this fragment as its listener so
	 * that shop-name clicks reach onRowAction.
	 */
	private void fillTable() {
		 table.clearRows();
		 int i = 1;
		 for (VisitCusNotiResponse.VisitCusNotiItem item : data.items) {
			VisitCusNotiRow row = new VisitCusNotiRow(activity, this);
			 row.bind(i, item);
			 table.addRow(row);
			 i ++;
		 }
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		// Closing the dialog here as well as in handleResponseData closes it on whichever path a
		// response takes.
		activity.closeProgressDialog();
		super.handleResponse(response);
	};

	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState code = event.getThreadState();
		activity.closeProgressDialog();
		switch (code.requestCode) {
		case 473:
			data = (VisitCusNotiResponse) event.getModelData();
			// A null model leaves the rows already shown unchanged.
			if (data != null) {
				fillTable();
			}
			break;

		default:
			super.handleResponseData(event);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle bundle) {
		switch (code) {
		case 169:
			// The list is reloaded only while the fragment is visible; otherwise data and the rows
			// are left as they are.
			if (isVisible()) {
				data = null;
				requestVisitList(this.staffId, this.shopId);
			}
			break;

		default:
			super.onBroadcastReceived(code, bundle);
			break;
		}
	}

	@Override
	public void onItemAction(int resourceId, View v, Object item) {
		switch (resourceId) {
		case MENU_MONITORING:
			switchFragment(null, 185, TbhvActionHandler.getInstance());
			break;
		case MENU_VIEW_POSITION:
			switchFragment(null, 262, TbhvActionHandler.getInstance());
			break;
		case MENU_TIMEKEEPING:
			switchFragment(null, 476,	TbhvActionHandler.getInstance());
			break;
		case MENU_ON_ROUTE:
			break;

		default:
			super.onItemAction(resourceId, v, item);
			break;
		}
	}

	@Override
	public void onRowClick(View v, Object item) {
	}

	@Override
	public void onRowAction(int resourceId, View origin, Object item) {
		// 475 is the action VisitCusNotiRow sends when its shop name is clicked, with that row's
		// item.
		if (resourceId == 475) {
			VisitCusNotiResponse.VisitCusNotiItem gsnpp = (VisitCusNotiResponse.VisitCusNotiItem) item;
			try {
				String shopId = ViewAccessController.getInstance().getRemoteValue(String.valueOf(gsnpp.shopId));
				// When the remote value is non-empty, selectedIndex becomes the position of the
				// first item with the same staffId and shopId; if the third item matches, the
				// index is 2. If no item matches, the loop ends with selectedIndex equal to the
				// list size.
				if (!StringUtils.isEmpty(shopId)) {
					int selectedIndex = 0;
					for (VisitCusNotiResponse.VisitCusNotiItem npp : data.items) {
						if (npp.staffId == gsnpp.staffId && npp.shopId == gsnpp.shopId) {
							break ;
						}
						selectedIndex ++;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("listGSNPP", data.items);
					bundle.putInt("INDEX", selectedIndex);
					switchFragment(bundle, 475, TbhvActionHandler.getInstance());
				}else {
					// Otherwise the item's shop, staff and staff type are all passed as strings
					// under action 473.
					Bundle bundle = new Bundle();
					bundle.putString("shopId", String.valueOf(gsnpp.shopId));
					bundle.putString("staffId", String.valueOf(gsnpp.staffId));
					bundle.putString("staffTypePreSalesVanSales", String.valueOf(gsnpp.staffType));
					switchFragment(bundle, 473, TbhvActionHandler.getInstance());
				}
			} catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, the fields keep their defaults ("" and 0) and no profile fallback
		// runs.
		Bundle b = getArguments();
		if (b != null) {
			shopId = b.getString("shopId");
			// A missing or empty argument falls back to the profile value, so a caller can leave
			// out shopId or staffId.
			if (StringUtils.isEmpty(shopId)) {
				shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
			}
			staffId = b.getString("staffId");
			if (StringUtils.isEmpty(staffId)) {
				staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
			}
			staffTypePreSalesVanSales = b.getInt("staffTypePreSalesVanSales", 0);
			// A staff type of 0 counts as unset and is replaced by the profile's staff type.
			if (staffTypePreSalesVanSales == 0) {
				staffTypePreSalesVanSales = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffType();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_visit_cus_notification, container, false);
		table = (DMSTableView) v.findViewById(R.id.tbList);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		// The title is the string resource followed directly by the current date string, with no
		// separator added between them.
		activity.setScreenTitle(StringUtils.getString(R.string.TITLE_VISIT_CUSTOMER_NOTIFICATION) + DateUtils.getCurrentDateString());
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_DITUYEN);
		bindTable(table, new VisitCusNotiRow(activity, null));
		if (!dataRequested) {
			requestVisitList(this.staffId, this.shopId);
			dataRequested = true;
		} else if (data != null) {
			fillTable();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is built only once onCreateView has set dataRequested.
		if (dataRequested) {
			setMenuBar(this);
			buildMenu();
		}
	}
}
