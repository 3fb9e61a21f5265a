/*
 * Shows the stock lock state of the current staff's shop and lets the user lock stock.
 * onCreateView binds the views and sends request 349; its StockLock reply fills lockStatus and
 * lockOpen, which updateLockView turns into the closed or open layout. A lock-button tap either
 * confirms at once or first checks the current sale order with request 367. A confirmed lock
 * restarts sync through startLockStockProcess. A later broadcast 364 asks for check 365, and a
 * true result leads checkAndLockStock to send request 350, after which lock info is reloaded.
 * Failed replies show a message, and for 349 and 350 they also redraw with lockStatus -1.
 */
package com.jalrolix.dmscore.stocklock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ThreadPoolMonitor;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Screen that shows the stock lock state for the current staff and lets the user lock stock for
 * the day. Confirm dialog results and menu taps both arrive in onItemAction as action codes.
 */
public class LockDateFragment extends BaseFragment implements OnClickListener, ItemClickListener {
	/**
	 * ACTION_CONFIRM_LOCK is the positive action of both lock confirm dialogs, from onClick and
	 * from the 367 reply, and onItemAction maps it to startLockStockProcess.
	 */
	public static final int ACTION_CONFIRM_LOCK = 1;
	public static final int ACTION_CONFIRM_SYNC = 2;
	public static final int ACTION_CONFIRM_EDIT = 3;
	public static final int ACTION_CANCEL = 4;
	/**
	 * These codes share the onItemAction switch with the public ACTION_* codes, so 4, 5 and 6 also
	 * match the unnamed menu cases there; a new code must not collide with any existing one.
	 */
	private static final int REQUEST_LOCK_STATUS_ERROR = 5;
	private static final int REQUEST_LOCK_DATE_ERROR = 6;
	/**
	 * The MENU_* values are the actions given to the menu items built in onResume. MENU_ROUTE
	 * belongs to the list-order item and opens screen 14 through SaleActionHandler.
	 */
	private static final int MENU_ROUTE = 7;
	private static final int MENU_ADD_CUSTOMER = 8;
	private static final int MENU_LOCK_DATE = 9;
	private TextView lockDateView;
	private Button lockDateButton;
	private TextView shopSubStatusView;
	private TextView descriptionView;
	private ImageView lockImageView;
	/**
	 * Holds vanLock from the last 349 reply, and is set to -1 when 349 or 350 fails. Any value but
	 * 1 sends updateLockView to the lockOpen check.
	 */
	private int lockStatus;

	/**
	 * Holds the active flag from the last 349 reply. It is read only when lockStatus is not 1, and
	 * false there gives the same closed layout as a lock.
	 */
	private boolean lockOpen = false;

	/**
	 * Builds a StockLock from the logged-in profile, stamped with the current time and user, and
	 * sends it as request 350. Integer.parseInt throws NumberFormatException if the profile's shop
	 * id is not numeric. checkAndLockStock passes vanLock 1.
	 */
	private void sendLockRequest(int vanLock) {
		Bundle data = new Bundle();
		StockLock stockLock = new StockLock();
		stockLock.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		stockLock.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
		stockLock.vanLock = vanLock;
		stockLock.createDate = DateUtils.getCurrentDateTime();
		stockLock.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
		data.putSerializable("stockDTO", stockLock);
		sendRequest(data, 350, ActionNavigator.getInstance());
	}

	public static LockDateFragment newInstance(Bundle args) {
		LockDateFragment fragment = new LockDateFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Gives three outcomes. lockStatus 1 shows the closed layout. Any other status with lockOpen
	 * false shows the same closed layout. Only lockStatus not 1 with lockOpen true shows the
	 * unlock icon and the lock button. For example, status 0 with active true is open, and status
	 * -1 after an error keeps whatever lockOpen the last success left.
	 */
	private void updateLockView() {
		if (lockStatus == 1) {
			lockDateButton.setVisibility(View.GONE);
			lockDateView.setText(StringUtils.getString(R.string.TEXT_STOCK_LOCK_STATUS) + " " + StringUtils.getString(R.string.TEXT_STOCK_LOCK_CLOSE));
			lockImageView.setImageResource(R.drawable.icon_lock);
			shopSubStatusView.setText(StringUtils.getString(R.string.TEXT_STOCK_SUB_STATUS_CLOSE));
			descriptionView.setText(StringUtils.getString(R.string.TEXT_STOCK_DESCRIPTION_CLOSE));
		} else {
			if(!lockOpen){
				lockDateButton.setVisibility(View.GONE);
				lockDateView.setText(StringUtils.getString(R.string.TEXT_STOCK_LOCK_STATUS) + " " + StringUtils.getString(R.string.TEXT_STOCK_LOCK_CLOSE));
				lockImageView.setImageResource(R.drawable.icon_lock);
				shopSubStatusView.setText(StringUtils.getString(R.string.TEXT_STOCK_SUB_STATUS_CLOSE));
				descriptionView.setText(StringUtils.getString(R.string.TEXT_STOCK_DESCRIPTION_CLOSE));
			}else{
				lockDateButton.setVisibility(View.VISIBLE);
				lockDateView.setText(StringUtils.getString(R.string.TEXT_STOCK_LOCK_STATUS) + StringUtils.getString(R.string.TEXT_STOCK_LOCK_OPEN));
				lockImageView.setImageResource(R.drawable.icon_unlock);
				shopSubStatusView.setText(StringUtils.getString(R.string.TEXT_STOCK_SUB_STATUS_OPEN));
				descriptionView.setText(StringUtils.getString(R.string.TEXT_STOCK_DESCRIPTION_OPEN));
			}
		}
	}

	/**
	 * Sends the lock only when fewer than 3 pool threads are active and the cycle step is not 2.
	 * For example, 3 active threads logs the counts and shows the multi-task error instead. The
	 * progress shown here is cleared by dismissAllDialogs when the 350 reply arrives.
	 */
	private void checkAndLockStock() {
		int active = ThreadPoolMonitor.getActiveThreadCount();
		if (active < 3 && GlobalInfo.getInstance().getCycleStep() != 2) {
			activity.showProgress(StringUtils.getString(R.string.updating));
			if (DialogUtils.isValidState()) {
				sendLockRequest(1);
			} else {
				activity.dismissAllDialogs();
				activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
		} else {
			AppLogger2.log("SynData", "Luong cap nhat tam chua xu ly (active, stateSyn): " + active + ", " + GlobalInfo.getInstance().getCycleStep(), false, 2);
			activity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
		}
	}

	/**
	 * Uses the same thread and cycle guard as checkAndLockStock, but clears the activity's syncing
	 * flag and restarts sync with 6 instead of sending the lock request itself.
	 */
	private void startLockStockProcess() {
		int active = ThreadPoolMonitor.getActiveThreadCount();
		if (active < 3 && GlobalInfo.getInstance().getCycleStep() != 2) {
			activity.setSyncing(false);
			activity.showProgress(StringUtils.getString(R.string.updating));
			if (DialogUtils.isValidState()) {
				// Restart Sync
				TransactionProcessManager.getSyncManager().restartSync(6);
			} else {
				activity.dismissAllDialogs();
				activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
		} else {
			AppLogger2.log("SynData", "Luong cap nhat tam chua xu ly (active, stateSyn): " + active + ", " + GlobalInfo.getInstance().getCycleStep(), false, 2);
			activity.showErrorMessage(StringUtils.getString(R.string.TEXT_MULTI_TASK));
		}
	}

	/**
	 * Asks with an empty bundle whether the lock may proceed. handleResponseData reads the reply
	 * as a Boolean.
	 */
	private void requestLockCheck() {
		sendRequest(new Bundle(), 365, ActionNavigator.getInstance());
	}

	/**
	 * Sends the open order id as request 367. A reply of "SO" shows a notify dialog in place of
	 * the lock confirm.
	 */
	private void requestSaleOrderLock() {
		Bundle orderData = new Bundle();
		orderData.putString("saleOrderId", activity.currentOrderId);
		sendRequest(orderData, 367, ActionNavigator.getInstance());
	}

	/**
	 * The staff id is sent as a string, like the shop id. The loading shown here is dismissed by
	 * either response handler.
	 */
	private void requestLockInfo() {
		activity.showLoading();
		Bundle data = new Bundle();
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		sendRequest(data, 349, ActionNavigator.getInstance());
	}

	/**
	 * The lock-date text set here shows today's date only until the first updateLockView, which
	 * replaces it with the status text.
	 */
	private void bindViews(View view) {
		activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_STOCK_STATE));
		lockDateView = (TextView) view.findViewById(R.id.tvLockDate);
		lockDateView.setText(StringUtils.getString(R.string.TEXT_LOCK_DATE_VAL) + ": " + DateUtils.getCurrentDate());
		lockDateView.setVisibility(View.VISIBLE);
		lockDateButton = (Button) view.findViewById(R.id.btLockDate);
		lockDateButton.setOnClickListener(this);
		shopSubStatusView = (TextView) view.findViewById(R.id.tvShopSubStatus);
		descriptionView = (TextView) view.findViewById(R.id.tvDescription);
		lockImageView = (ImageView) view.findViewById(R.id.imvLock);
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		ThreadState requestInfo = response.getRequest();
		activity.dismissAllDialogs();
		switch (requestInfo.requestCode) {
		case 349:
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			lockStatus = -1;
			updateLockView();
			break;
		case 350:
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			lockStatus = -1;
			updateLockView();
			break;
		case 365:
			activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_ERROR_WHEN_CHECK_DB_FOR_DATE_LOCK));
			break;
		case 367:
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_HAPPEN));
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState requestInfo = response.getRequest();
		activity.dismissAllDialogs();
		switch (requestInfo.requestCode) {
		case 349:
			// The reply is cast to StockLock, and it is also stored in GlobalInfo so other screens
			// see the same lock data.
			StockLock stockLock = (StockLock) response.getData();
			lockStatus = stockLock.vanLock;
			lockOpen = stockLock.active;
			GlobalInfo.getInstance().setPRoleProfile(stockLock);
			updateLockView();
			break;
		case 350:
			// Reloads lock info after a successful lock so the view redraws from the server's new
			// state.
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_LOCK_DATE_SUCCESS));
			requestLockInfo();
			break;
		case 365:
		    activity.dismissAllDialogs();
			// A true reply moves on to the actual lock request, while false shows the check-failed
			// message.
			boolean result = (Boolean) response.getData();
			if (result) {
				checkAndLockStock();
			} else {
				activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_SYN_FAIL_WHEN_CHECK_DB_FOR_DATE_LOCK));
			}
			break;
		case 367:
			String msg = (String) response.getData();
			if ("SO".equals(msg)) {
				DialogUtils.showNotifyDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_EDIT_VAN_SALE), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_EDIT, null, true);
			} else {
				DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_QUESTION_LOCK_STOCK), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_LOCK, StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), 2, null);
			}
			break;
		default:
			super.handleResponseData(response);
			break;
		}
	}

	@Override
	public void onBroadcastReceived(int code, Bundle data) {
		switch (code) {
			case 364:
				if (isVisible()) {
					requestLockCheck();
				}
				break;

			case 169:
				if (isVisible()) {
					requestLockInfo();
				}
				break;
			default:
				super.onBroadcastReceived(code, data);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View viewClicked, Object data) {
		switch (action) {
		case ACTION_CONFIRM_LOCK:
			startLockStockProcess();
			break;
		case MENU_ADD_CUSTOMER:
			switchFragment(null, 425, ActionNavigator.getInstance());
			break;
		case MENU_ROUTE:
			switchFragment(null, 14, SaleActionHandler.getInstance());
			break;
		case 4:
			switchFragment(null, 145, ActionNavigator.getInstance());
			break;
		case 5:
			switchFragment(null, 11, ActionNavigator.getInstance());
			break;
		case 6:
			switchFragment(null, 92, SaleActionHandler.getInstance());
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.layout_lock_date_view, null);
		View view = super.onCreateView(inflater,parent, savedInstanceState);
		hideHeader();
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_CHOTKHO);
		bindViews(view);
		requestLockInfo();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		onMenuItemsAdded(
				ScreenCode.NVBH_CHOTKHO,
				new MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon,
						4, ScreenCode.NVBH_DSHINHANH),
				new MenuItem(R.string.TEXT_LOCK_DATE_STOCK,
						R.drawable.icon_lock, MENU_LOCK_DATE,
						ScreenCode.NVBH_CHOTKHO),
				new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW,
						R.drawable.icon_add_new, MENU_ADD_CUSTOMER,
						ScreenCode.NVBH_THEMMOIKH_DANHSACH),
				new MenuItem(R.string.TEXT_MENU_LIST_ORDER,
						R.drawable.icon_order, MENU_ROUTE,
						ScreenCode.NVBH_DANHSACHDONHANG),
				new MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map,
						6, ScreenCode.NVBH_LOTRINH),
				new MenuItem(R.string.TEXT_MENU_CUS_LIST,
						R.drawable.menu_customer_icon, 5,
						ScreenCode.NVBH_BANHANG_DSKH));
	}
	
	@Override
	public void onClick(View view) {
		if (view == lockDateButton) {
			if (StringUtils.isNullOrEmpty(activity.currentOrderId)) {
				DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_QUESTION_LOCK_STOCK), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_LOCK, StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), 2, null);
			} else {
				requestSaleOrderLock();
			}
		}
	}

}
