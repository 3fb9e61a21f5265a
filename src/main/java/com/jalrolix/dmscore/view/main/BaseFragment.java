/*
 * Gives the app's screens a shared base: it builds the common layout of a header (title plus a
 * right-hand menu bar) above the screen's content, and it sends each request or screen switch as a
 * ThreadState whose listener is this fragment. Answers come back through handleResponse and
 * handleResponseData, which show lazily built dialogs for promotions, product info and key-shop
 * details, or warn about an invalid device time. Manager screens carry a level read from their
 * arguments, and switchFragment raises it while the same switch action repeats, up to a global
 * maximum. The lifecycle order matters: onAttach stores the host activity, onCreate gets the local
 * broadcast manager and language, onCreateView builds layout and header, and onActivityCreated
 * registers the receiver that onDestroyView and onDestroy remove.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.DataRecord;
import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.document.ui.PromotionDetailView;
import com.jalrolix.dmscore.keyshop.report.KeyShopDetailView;
import com.jalrolix.dmscore.staff.trainreport.StaffTrainResultFragment;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.GlobalInfo.RouteRestrictionChecker;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.NavigationHandler;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.RightHeaderMenuBar;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.sale.order.ProductInfoDetailView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment co so chung cho cac Fragment con
 * 
 */
public class BaseFragment extends Fragment implements View.OnClickListener, ItemClickListener{

	/**
	 * Set false in onCreateView and onResume and true in onDestroy; it is public so callers can
	 * check it before touching this screen.
	 */
	public boolean isDestroyed = false;
	/**
	 * Assigned in onAttach by a cast, so a host that is not a GlobalBaseActivity fails there;
	 * dialogs, progress and messages below all go through it and need the fragment attached.
	 */
	protected GlobalBaseActivity activity;
	private View headerView;
	/**
	 * Stays null until setMenuBar runs; of the menu helpers only resetMenu checks for null, so
	 * setMenuBar must come before any add or select call.
	 */
	public RightHeaderMenuBar menuBar;
    /**
     * Each view and dialog pair is built together on first show and then reused, so a non-null
     * view implies its dialog is non-null too; onClick relies on that.
     */
    PromotionDetailView detailView;
   	AlertDialog detailDialog;
   	ProductInfoDetailView orderView;
    AlertDialog orderDialog;
    com.jalrolix.dmscore.view.sale.order.PromotionDetailView listView;
    AlertDialog listDialog;
    KeyShopDetailView itemView;
    AlertDialog itemDialog;

	private TextView titleView;// tieu de cho man hinh
	LinearLayout contentLayout;// layout chua content va header
	private LocalBroadcastManager localBroadcastManager; // handler dung de nhan ban tin tu broadcast manager

	/**
	 * managerLevel and switchAction are filled only by setManagerFragment; until then they stay 0
	 * and isManagerFragment stays false.
	 */
	private int managerLevel = 0; // cap man hinh quan ly dang xem
	private boolean isManagerFragment = false; // la man hinh mang chuc nang quan ly
	private int switchAction = 0; // action dang xu ly

	/**
	 * Snapshots taken when the fragment object is constructed; isSettingsChanged compares the live
	 * global values against them.
	 */
	private boolean cachedFlagEnabled = GlobalInfo.getInstance().isFlagEnabled(); // Cache cho co cau hinh
	private int cachedCurrencyDivide = GlobalInfo.getInstance().getSysCurrencyDivide();  // Cache cho he so tinh tien
	private String cachedLanguage = GlobalInfo.getInstance().getLanguage();     // Cache cho ngon ngu

	public boolean isLocked;
	/**
	 * Broadcast Receiver cho man hinh hien tai
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("aaa","delivered basefragment");
			int action = intent.getExtras().getInt("vinamilk.action");
			// An intent whose hash extra equals this fragment's own hashCode is dropped; any other
			// value reaches both this screen and a StaffTrainResultFragment, if one exists.
			if(intent.getExtras().getInt("vinamilk.hashCode")!=BaseFragment.this.hashCode()){
				BaseFragment.this.onBroadcastReceived(action, intent.getExtras());
				// The lookup uses the plain class-name tag, so a StaffTrainResultFragment added
				// under another tag yields null and is skipped.
				StaffTrainResultFragment staffTrainResultFragment= (StaffTrainResultFragment) findFragment(DialogUtils.getClassName(StaffTrainResultFragment.class));
				if(staffTrainResultFragment!=null){
					staffTrainResultFragment.onBroadcastReceived(action, intent.getExtras());
				 }	
			}
		}
	};

	int currentPosition = -1;

	/**
	 * Reports a change once: when any of the flag, currency divide or language differs, the cache
	 * is refreshed, so an immediate second call returns false. For example, a language change
	 * returns true, then false. getLanguage must not return null, since equals is called on it.
	 */
	protected boolean isSettingsChanged() {
		boolean currFlag = GlobalInfo.getInstance().isFlagEnabled();
		int currDivide = GlobalInfo.getInstance().getSysCurrencyDivide();
		String currLang = GlobalInfo.getInstance().getLanguage();

		boolean hasChanged = (currFlag != cachedFlagEnabled)
				|| (currDivide != cachedCurrencyDivide)
				|| !currLang.equals(cachedLanguage);

		if(hasChanged) {
			cachedFlagEnabled = currFlag;
			cachedCurrencyDivide = currDivide;
			cachedLanguage = currLang;
		}
		return hasChanged;
	}
	
	/**
	 * Kiem tra xem man hinh la man quan ly hay khong
	 * @return
	 */
	public boolean isManagerFragmentFlag() {
		return isManagerFragment;
	}
	
	/**
	 * them menu vao menu bar thong qua {@link RightHeaderMenuBar} 
	 * @param ellipsis
	 * @param row
	 * @param column
	 */
	public int addMenuItem(String ellipsis, int row, int column, ScreenCode screenCode) {
		return menuBar.addItemIfValid(ellipsis, row, column, 0, screenCode.getCode());
	}
	
	/**
	 * them menu vao vi tri dac biet
	 * @param ellipsis
	 * @param row
	 * @param column
	 */
	public int addMenuItemAt(String ellipsis, int row, int column, ScreenCode screenCode, int index) {
		return menuBar.addItemIfValid(ellipsis, row, column, index, screenCode.getCode());
	}


	/**
	 * Kiem tra khoang cach den khach hang
	 * @return
	 */
	protected boolean isWithinRange() {
		ActionLog action = GlobalInfo.getInstance().getProfile().getActionLog();
		if(action != null)
		{
			RouteRestrictionChecker rrc = GlobalInfo.getInstance().getRouteRestrictionChecker();
			GeoPoint custCoord = new GeoPoint(action.customer.lat, action.customer.lng);
			GeoPoint userCoord = new GeoPoint(GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude(),
					GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude());

			boolean isOutOfRange = DialogUtils.distanceBetween(userCoord,
							custCoord) > action.customer.shop.distanceOrder;
			boolean isOlPosted = !StringUtils.isEmpty(action.endTime);

			return rrc != null && rrc.isAllowed(isOutOfRange, action.isOr, isOlPosted);
		}

		return true;
	}

	/**
	 * them vao header menu <br>
	 * 
	 * @param listener
	 */
	public void setMenuBar(ItemClickListener listener) {
		menuBar = new RightHeaderMenuBar(activity);
		menuBar.setClickListener(listener);
		LinearLayout llMenubar =(LinearLayout) headerView.findViewById(R.id.ll_menubar);
		llMenubar.removeAllViews();
		llMenubar.addView(menuBar);
	}

	/**
	 * Tim fragment theo tag
	 *
	 * @return
	 */
	public Fragment findFragment(String fragmentName) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(
				fragmentName);
		return fragment;
	}

	/**
	 * Sends request 129 with isSync false, chained to the parent state; handleResponse reads an
	 * Integer message id for this code.
	 */
	public void requestSync(ThreadState parentState) {
		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSync", false);
		state.data = bundle;
		state.listener = this;
		state.parentState = parentState;
		state.requestCode = 129;

		SaleActionHandler.getInstance().dispatch(state);
	}

	public int getManagerLevel() {
		return managerLevel;
	}

	/**
	 * Lay action cho chuyen man hinh <br>
	 *
	 * @return
	 */
	public int getSwitchAction() {
		return switchAction;
	}

	/**
	 * Lay TAG cho fragment cua man hinh
	 *
	 * @return
	 */
	public String getFragmentTag() {
		String fragmentTag = DialogUtils.getClassName(this.getClass());
		if(isManagerFragment){
			fragmentTag+="_"+managerLevel;
		}
		DebugLog.debug("Fragment getTAG",fragmentTag);
		return fragmentTag;
	}


	public void hideHeader() {
		headerView.setVisibility(View.GONE);
	}



	/**
	 * Binding fragment voi view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_fragment_base, (ViewGroup)null, false);
		contentLayout = (LinearLayout)view.findViewById(R.id.llMain);
		contentLayout.addView(container);
		isDestroyed = false;
		if (container != null) {
			container.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					DialogUtils.hideKeyboard(activity, true);
					return false;
				}
			});
		}
		// Needs contentLayout from above and an attached activity for the inflater service.
		addHeaderView();
		return view;
	}

	/** A plain content of one text line each, for the detail screens to hand to onCreateView. */
	protected LinearLayout createTextContent(String... lines) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		for (String line : lines) {
			TextView text = new TextView(getActivity());
			text.setText(line);
			text.setPadding(16, 8, 16, 8);
			content.addView(text);
		}
		return content;
	}

	/**
	 * Thuc hien khi du lieu da tai xong
	 */
	public void onLoadComplete() {
		// do nothing
	}


	/**
	 * Code 40 only closes the progress that requestPromotion opened. Code 129 carries an Integer
	 * message id: null is ignored, 1 shows the invalid offline time dialog, and any other id does
	 * nothing. Every other code goes to the activity's error handling.
	 */
	public void handleResponse(ResponseEvent response) {
		int code = response.getState().requestCode;
		switch (code) {
			case 40:{
				activity.dismissAllDialogs();
				break;
			}
			case 129:{
				Integer messageId = (Integer) response.getData();
				if (messageId == null) {
					break;
				}
				if (messageId == 1) {
					// Any exception while building or showing the dialog is logged and not
					// rethrown, so a failed warning does not break the response path.
					try {
						AlertDialog editNameDialog = new AlertDialog.Builder(activity, R.style.DarkAlertDialog).create();
						String message = StringUtils.getString(R.string.ERROR_TIME_OFFLINE_INVALID);
						editNameDialog.setMessage(message);

						editNameDialog.setButton(AlertDialog.BUTTON_POSITIVE, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// Opens the system date settings. An empty name goes into
										// the failure message if no activity can handle the
										// intent.
										startActivitySafely(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS),"");
									}
								});


						editNameDialog.show();
					} catch (Exception ex) {
						DebugLog.warn("", CrashHandler.getStackTraceText(ex));
					}
				}
				break;
			}
			default:
				activity.handleErrorResponse(response);
		}
	}

	/**
	 * The data is cast by request code, so a handler that answers with another type throws
	 * ClassCastException. Code 168 comes from requestProductDetail, which opened no progress, so
	 * it dismisses nothing. Codes 40 and 499 close the progress that requestPromotion and
	 * requestPromotionById opened.
	 */
	public void handleResponseData(ResponseEvent response) {
		int action = response.getState().requestCode;
		switch (action) {

			case 168:
				Product productDTO = (Product) response.getData();
				showOrderDialog(productDTO);
				break;
			case 40:
				ArrayList<PromotionProgram> promotions = (ArrayList<PromotionProgram>) response.getData();
				showListDialog(promotions);
				activity.dismissAllDialogs();
				break;
			case 499:
				DataRecord promotion = (DataRecord) response.getData();
				showItemDialog(promotion);
				activity.dismissAllDialogs();
				break;

			default:
				break;
		}

	}
	
	/**
	 * A null bundle becomes an empty one. On a manager screen, repeating its own switch action
	 * means one level deeper: with a maximum of 3, level 2 sends managerLevel 3, and level 3 sends
	 * nothing. Other actions pass the bundle unchanged. Unlike sendRequest, this adds no common
	 * extras and calls navigate, not dispatch.
	 */
	protected void switchFragment(Bundle bundle, int action,
			NavigationHandler dispatcher) {
		if (bundle == null) {
			bundle = new Bundle();
		}

		boolean isValid = true;
		if (isManagerFragment) {
			if (action == switchAction) {
				if (isManagerLevelMax()) {
					isValid = false;
				} else {
					bundle.putInt("managerLevel", managerLevel + 1);
				}
			}

			DebugLog.debug("handleSwitchFragment isManagerFragment",
					"isValid: " + isValid);
		}

		if(isValid){
			ThreadState state = new ThreadState();
			state.listener = this;
			state.data = bundle;
			state.requestCode = action;

			dispatcher.navigate(state);
		}
	}

	/**
	 * The common extras are written into the caller's bundle (or a new one when it is null) before
	 * dispatch.
	 */
	protected void sendRequest(Bundle bundle, int action, NavigationHandler handler) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		handler.dispatch(state);
	}

	protected void sendRequest(Bundle bundle, int action, NavigationHandler handler, int tag) {
		sendRequestWithTag(bundle, action, handler, tag);
	}

	/**
	 * Same as sendRequest, with the flag field set on the state for the handler to read.
	 */
	protected void sendRequestWithFlag(Bundle bundle, int action, NavigationHandler handler, boolean flag) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		state.flag = flag;
		handler.dispatch(state);
	}

	/**
	 * Same as sendRequest, but the state has paging turned off.
	 */
	protected void sendRequestNoPaging(Bundle bundle, int action, NavigationHandler handler) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		state.paging = false;
		handler.dispatch(state);
	}

	/**
	 * The requestCode argument goes into extraCode; requestCode on the state keeps the action.
	 */
	protected void sendRequestWithCode(Bundle bundle, int action, NavigationHandler handler, int requestCode) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		state.extraCode = requestCode;
		handler.dispatch(state);
	}

	/** A request whose variant (the tag its answer is handled by) is tag. */
	protected void sendRequestWithTag(Bundle bundle, int action, NavigationHandler handler, int tag) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		state.tag = tag;
		handler.dispatch(state);
	}

	/** A request with the mode its answer is handled by (11: a new first page). */
	protected void sendRequestWithMode(Bundle bundle, int action, NavigationHandler handler, int mode) {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = putCommonExtras(bundle);
		state.requestCode = action;
		state.mode = mode;
		handler.dispatch(state);
	}

	/**
	 * These overloads add nothing of their own: each forwards to sendRequest or
	 * sendRequestWithTag, and the navigation ones to switchFragment, so behaviour changes belong
	 * in those targets.
	 */
	protected void handleViewEvent(Bundle bundle, int action, NavigationHandler handler) {
		sendRequest(bundle, action, handler);
	}

	protected void handleViewEvent(Bundle bundle, int action, NavigationHandler handler, int tag) {
		sendRequestWithTag(bundle, action, handler, tag);
	}

	protected void requestData(Bundle bundle, int action, NavigationHandler handler) {
		sendRequest(bundle, action, handler);
	}

	protected void requestData(Bundle bundle, int action, NavigationHandler handler, int tag) {
		sendRequestWithTag(bundle, action, handler, tag);
	}

	protected void handleSendRequest(Bundle bundle, int action, NavigationHandler handler) {
		sendRequest(bundle, action, handler);
	}

	protected void handleRequestWithCallback(Bundle bundle, int action, NavigationHandler handler) {
		sendRequest(bundle, action, handler);
	}

	protected void requestGNS(Bundle bundle, int action, NavigationHandler handler) {
		sendRequest(bundle, action, handler);
	}

	protected void sendNavigate(Bundle bundle, int action, NavigationHandler dispatcher) {
		switchFragment(bundle, action, dispatcher);
	}

	protected void navigate(Bundle bundle, int action, NavigationHandler dispatcher) {
		switchFragment(bundle, action, dispatcher);
	}

	protected void handleSwitchFragment(Bundle bundle, int action, NavigationHandler dispatcher) {
		switchFragment(bundle, action, dispatcher);
	}

	/** Logs how long the screen waited for the answer of the request (logRequestTime). */
	public void logWaitTimeEvent(com.jalrolix.dmscore.global.ScreenCode event, ThreadState state) {
		logRequestTime(event, state);
	}

	/**
	 * Values are read from GlobalInfo at send time, so each request carries the settings current
	 * when it is sent.
	 */
	private Bundle putCommonExtras(Bundle extras) {
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putInt("sysCalUnApproved", GlobalInfo.getInstance().getSysCalUnApproved());
		extras.putInt("sysCurrencyDivide", GlobalInfo.getInstance().getSysCurrencyDivide());
		return extras;
	}

	/**
	 * Pops back to, and including, the entry named with this class's full name; the pop runs
	 * through the fragment manager and is not immediate.
	 */
	public void clearBackStack() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fm.popBackStack(BaseFragment.this.getClass().getName(),
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		ft.commit();
	}

	/**
	 * Xu ly resume cho cac man hinh
	 */
	@Override
	public void onResume() {
		isDestroyed = false;
		if (ViewAccessController.getInstance().getConfigStatus() != 1) { // chua config thi hien thi canh bao
			showPrivilegeError(1);
		}
		super.onResume();
		// Guarded because the fragment may resume before onAttach has stored the activity.
		if(activity!=null){
			activity.dismissPopupWindow();
		}
	}
	
	
	/**
	 * Call it before getFragmentTag or switchFragment so they see manager values. Arguments give
	 * the level (default 1) and the switch action (default 0); with no arguments this is the first
	 * screen of the function, at level 1.
	 */
	public void setManagerFragment() {
		isManagerFragment = true;
		Bundle bundle = getArguments();
		if (bundle != null) {
			managerLevel = bundle.getInt(
					"managerLevel", 1);
			switchAction = bundle.getInt("intentSwitchAction",0);
			DebugLog.debug("Fragment setManagerFragment","have getArguments managerLevelCurrent:"+managerLevel);
		} else {// khong co bundle -> la man hinh dau tien trong chuc nang
			managerLevel = 1;
			switchAction = 0;
			DebugLog.debug("Fragment setManagerFragment","not have getArguments managerLevelCurrent:"+managerLevel);
		}
	}
	
	/**
	 * Chon menu theo vi tri <br>
	 * 
	 * @param row
	 */
	public void setMenuSelection(int row) {
		menuBar.selectItem(row);
	}


	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (GlobalBaseActivity) activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// binding kenh nhan goi tin tu GBA
		try {
			IntentFilter filter = new IntentFilter("com.jalrolix.dmscore.BROADCAST");
			localBroadcastManager.registerReceiver(resultReceiver, filter);
		}catch (Exception e){
			DebugLog.errorStackTrace("",e);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
		String language = getActivity().getSharedPreferences("com.jalrolix.vinamilk", Context.MODE_PRIVATE).getString("com.jalrolix.dmscore.language","");
		if(!"".equalsIgnoreCase(language)){
			GlobalInfo.getInstance().setLanguage(language);
		}
	}

	/**
	 * Huy ket qua tra ve neu GPS chua bat
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isGpsEnabled = DialogUtils.isGpsEnabled();
		if(!isGpsEnabled){
			resultCode=Activity.RESULT_CANCELED;
			activity.showCancelTaskMessage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (detailView != null && view == detailView.closeButton) {
			detailDialog.dismiss();
		}
		if (orderView != null && view == orderView.closeButton) {
			orderDialog.dismiss();
		}
		if (itemView != null && itemView.closeButton == view) {
			if (itemDialog != null) {
				itemDialog.dismiss();
			}
		}
	}


	@Override
	public void onDestroy() {
		isDestroyed = true;
		try{
			localBroadcastManager.unregisterReceiver(resultReceiver);
		}catch (Exception e){
			DebugLog.errorStackTrace("",e);
		}
		super.onDestroy();
	}

	/**
	 * Huy dang ky broadcast receiver <br>
	 * 
	 * 
	 */
	@Override
	public void onDestroyView() {
		try{
			localBroadcastManager.unregisterReceiver(resultReceiver);
		}catch (Exception e){
			DebugLog.errorStackTrace("",e);
		}
		super.onDestroyView();
	}
	
	/**
	 * Xac dinh xem man hinh hien tai da o cap quan ly toi da chua <br>
	 * 
	 * @return true: neu managerLevel >= cap quan ly toi da, false: nguoc lai
	 */
	protected boolean isManagerLevelMax() {
		return managerLevel >= GlobalInfo.getInstance().getMaxManagerLevel();
	}

	/**
	 * set menubar ve trang thai reset <br>
	 * 
	 */
	public void resetMenu() {
		if (menuBar != null) {
			menuBar.clearItems();
		}
	}

    @Override
    public void onItemAction(int actionCode, View view, Object data) {
        switch(actionCode){
            case 1000:
                detailDialog.dismiss();
                break;
            case 462:
                if(listDialog != null)
                    listDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /** Results of the dialogs and popups over this screen (BaseDialog's fragment, popup listeners). */
    public void onDialogEvent(int actionCode, View view, Object data) {
        onItemAction(actionCode, view, data);
    }

    public void onEvent(int actionCode, View view, Object data) {
        onItemAction(actionCode, view, data);
    }

	/**
	 * Each title setter checks for null because titleView exists only after onCreateView.
	 * setSelected(true) lets a marquee-ellipsized title scroll if the layout asks for that.
	 */
	protected void setTitleSpan(SpannableString spannable) {
		if (titleView != null) {
			titleView.setText(spannable);
			titleView.setSelected(true);
		}
	}

	protected void setTitleInfo(SpannableTextBuilder title) {
		if (titleView != null) {
			titleView.setText(title.build());
			titleView.setSelected(true);
		}
	}

	protected void setTitleText(String title) {
		if (titleView != null) {
			titleView.setText(title);
			titleView.setSelected(true);
		}
	}

	/**
	 * Thong bao loi cau hinh
	 * 
	 * @param errorCode
	 */
	protected void showPrivilegeError(int errorCode) {
		if (getView() != null && getView() instanceof ViewGroup) {
			// clear the view
			ViewGroup mainView = (ViewGroup) getView();
			View headerView = mainView.findViewById(R.id.rl_header);
			for (int i = 0; i < mainView.getChildCount(); i++) {
				if (mainView.getChildAt(i) != headerView) {
					mainView.removeViewAt(i);
				}
			}
		}
		if (errorCode == 1) {
			String cancelTask = StringUtils.getString(R.string.TEXT_PRI_WRONG_FORM);
			activity.showMessageDialog(cancelTask);
			activity.dismissAllDialogs();
		} else if (errorCode == 2) {
			String cancelTask = StringUtils.getString(R.string.TEXT_PRI_WRONG_TAB);
			activity.showMessageDialog(cancelTask);
			activity.dismissAllDialogs();

		}
	}

	/**
	 * Them header vao layout <br>
	 * 
	 */
	private void addHeaderView()
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.layout_fragment_header, null);
		contentLayout.addView(headerView, 0);
		titleView = (TextView) headerView.findViewById(R.id.tvTitle);
		headerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Gui yeu cau lay chi tiet chuong trinh khuyen mai <br>
	 */
	public void requestPromotion(String promotionCode, String promotionId, String promotionType, String productCode) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle bundle = new Bundle();
		bundle.putString("promotionCode", promotionCode);
		bundle.putString("promotionId", promotionId);
		bundle.putString("productCode", productCode);
		bundle.putString("promotionTypeCode", promotionType);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		sendRequest(bundle, 40, ActionNavigator.getInstance());

	}
	/**
	 * The answer comes back as request 499, which opens the key-shop item dialog and closes the
	 * progress.
	 */
	public void requestPromotionById(String promotionId) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle bundle = new Bundle();
		bundle.putString("promotionId", promotionId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		sendRequest(bundle, 499, ActionNavigator.getInstance());

	}

	/**
	 * Builds its state directly, so the bundle gets no common extras and no progress is shown;
	 * request 168 opens the product info dialog.
	 */
	public void requestProductDetail(String productId) {
		Bundle bundle = new Bundle();
		bundle.putString("productId",productId);
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = bundle;
		state.requestCode = 168;
		ActionNavigator.getInstance().dispatch(state);
	}

	/**
	 * Ghi nhan thoi gian xu ly yeu cau va gui len analytics
	 */
	public void logRequestTime(com.jalrolix.dmscore.global.ScreenCode event, ThreadState state) {
		// The count list is indexed by the enum ordinal, so reordering global.ScreenCode changes which
		// counter is read.
		int count = GlobalInfo.getInstance().getTimeLogCounts().get(event.ordinal());
		// The gate below needs a creation time on the state, a log-time flag of 1 for the user,
		// and a per-event count still under the global maximum.
		Calendar now = Calendar.getInstance();
		if (state.createdAt != null && now != null && GlobalInfo.getInstance().getProfile().getUserInfo().getLogTimeFlag() == 1
				&& count < GlobalInfo.getInstance().getMaxTimeLogCount()) {
			// The wait is the span the state recorded between waitStart and waitEnd; for example
			// 1000 and 1450 give the note "WAIT_TIME: 450", and a zero wait gives an empty note.
			long waitTime = state.waitEnd - state.waitStart;
			String note = waitTime != 0L ? "WAIT_TIME: " + waitTime : "";
			DialogUtils.logActionDuration(event, state.createdAt, now, note);
			// Two events go to the analytics tracker, each labelled with the same TEXT_LOGIN
			// string; the second also carries the elapsed milliseconds from state creation to now.
			com.google.android.gms.analytics.g_2 tracker = GlobalInfo.getInstance().getAnalyticsTracker();
			tracker.G0(StringUtils.getString(R.string.TEXT_LOGIN));
			tracker.h0(new com.google.android.gms.analytics.d_2.b_2().r(StringUtils.getString(R.string.TEXT_LOGIN))
					.q(StringUtils.getString(R.string.TEXT_LOGIN)).s(StringUtils.getString(R.string.TEXT_LOGIN)).d());
			tracker.h0(new com.google.android.gms.analytics.d_2.h_2().q(StringUtils.getString(R.string.TEXT_LOGIN))
					.s(now.getTimeInMillis() - state.createdAt.getTimeInMillis()).t(StringUtils.getString(R.string.TEXT_LOGIN))
					.r(StringUtils.getString(R.string.TEXT_LOGIN)).d());
		}
	}

	/**
	 * Ghi nhan thoi gian thuc hien thao tac tu thoi diem bat dau
	 */
	public void logActionTime(com.jalrolix.dmscore.global.ScreenCode event, Calendar startTime) {
		// Same gate as logRequestTime, plus run mode not 2. It writes only the local duration with
		// an empty note and sends no analytics.
		int count = GlobalInfo.getInstance().getTimeLogCounts().get(event.ordinal());
		Calendar now = Calendar.getInstance();
		if (startTime != null && now != null && GlobalInfo.getInstance().getProfile().getUserInfo().getLogTimeFlag() == 1
				&& count < GlobalInfo.getInstance().getMaxTimeLogCount()
				&& GlobalInfo.getInstance().getRunMode() != 2) {
			DialogUtils.logActionDuration(event, startTime, now, "");
		}
	}

	/**
	 * The first call builds the dialog around a ProductInfoDetailView and reuses it afterwards;
	 * each call binds the new product before showing. The alpha-0 background makes the window
	 * transparent, so only the view's own drawing shows.
	 */
	public void showOrderDialog(Product product) {
		if (this.orderDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);
			ProductInfoDetailView productInfoDetailView = new ProductInfoDetailView(this.activity, this);
			orderView = productInfoDetailView;
			builder.setView(productInfoDetailView.detailView);
			AlertDialog create = builder.create();
			orderDialog = create;
			Window window = create.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(17);
		}
		orderView.bindProductInfo(product);
		orderDialog.show();
	}

	/**
	 * Same reuse pattern, but the window matches the parent width, so the promotion list spans the
	 * screen.
	 */
	public void showListDialog(ArrayList<PromotionProgram> promotions) {
		if (this.listDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);
			com.jalrolix.dmscore.view.sale.order.PromotionDetailView promotionListView = new com.jalrolix.dmscore.view.sale.order.PromotionDetailView(this.activity, this);
			listView = promotionListView;
			builder.setView(promotionListView.layoutView);
			AlertDialog create = builder.create();
			listDialog = create;
			Window window = create.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(17);
		}
		listView.setPromotions(promotions);
		listDialog.show();
	}

	/**
	 * Closed by the detail view's close button through onClick, or by action 1000 through
	 * onItemAction.
	 */
	public void showDetailDialog(PromotionProgram promotion) {
		if (this.detailDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);
			PromotionDetailView promotionDetailView = new PromotionDetailView(this.activity, this);
			detailView = promotionDetailView;
			builder.setView(promotionDetailView.rootView);
			AlertDialog create = builder.create();
			detailDialog = create;
			Window window = create.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(17);
		}
		detailView.bindPromotion(promotion);
		detailDialog.show();
	}

    /**
     * Reached only from handleResponseData for request 499; its close button is handled in
     * onClick.
     */
    private void showItemDialog(DataRecord item) {
		if (this.itemDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);
			KeyShopDetailView keyShopDetailView = new KeyShopDetailView(this.activity, this);
			itemView = keyShopDetailView;
			builder.setView(keyShopDetailView.view);
			AlertDialog create = builder.create();
			itemDialog = create;
			Window window = create.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(17);
		}
		itemView.bindKeyShop(item);
		itemDialog.show();
	}

	/**
	 * A missing target activity and any other start failure both show a message naming the target
	 * and write a level 0 log line, so the screen keeps running. An empty name leaves a blank in
	 * that message.
	 */
	public void startActivitySafely(Intent intent, String name) {
		try {
			DialogUtils.startActivity(this, intent);
		} catch (ActivityNotFoundException e) {
			DebugLog.errorStackTrace("", e);
			String message = StringUtils.getFormattedString(R.string.TEXT_NOT_ACTIVITY_FOUND, name);
			activity.showMessageDialog(message);
			AppLogger2.writeLog(name + " not found activity " + e.getMessage(), 0);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			String message = StringUtils.getFormattedString(R.string.TEXT_START_ACTIVITY_FAIL, name);
			activity.showMessageDialog(message);
			AppLogger2.writeLog(name + " fail " + e.getMessage(), 0);
		}
	}

	/**
	 * The result comes back through onActivityResult, which turns it into a cancel when GPS is
	 * off.
	 */
	public void startActivityForResultSafely(Intent intent, int requestCode, String name) {
		try {
			DialogUtils.startActivityForResult(this, intent, requestCode);
		} catch (ActivityNotFoundException e) {
			DebugLog.errorStackTrace("", e);
			String message = StringUtils.getFormattedString(R.string.TEXT_NOT_ACTIVITY_FOUND, name);
			activity.showMessageDialog(message);
			AppLogger2.writeLog(name + " not found activity " + e.getMessage(), 0);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			String message = StringUtils.getFormattedString(R.string.TEXT_START_ACTIVITY_FAIL, name);
			activity.showMessageDialog(message);
			AppLogger2.writeLog(name + " fail " + e.getMessage(), 0);
		}
	}

	/**
	 * Only items for which addItemIfValid returns 0 count as shown, and the selected index counts
	 * shown items only. For example, with A refused, B added and C added as this screen, C gets
	 * index 1.
	 */
	public void onMenuItemsAdded(ScreenCode screen, MenuItem... items) {
		// each item the user may see goes on the menu bar; the one of this screen is marked
		int shown = 0;
		for (MenuItem item : items) {
			if (menuBar.addItemIfValid(item.text, item.row, item.column, item.span, item.source.getCode()) == 0) {
				if (item.source == screen) {
					menuBar.selectItem(shown);
				}
				shown++;
			}
		}
	}
    
	/**
	 * Called from the receiver for broadcasts not sent under this fragment's own hash; subclasses
	 * override it to react.
	 */
	protected void onBroadcastReceived(int action, Bundle extras) {
		// Empty implementation to be overridden by subclasses
	};

	/** The user goes back from this screen; a screen that closes itself overrides it. */
	public void onBack() {
	}

	/** A new position fix (status, latitude, accuracy in metres) for screens that follow it. */
	public void onLocationUpdate(int locationStatus, double latitude, int accuracy) {
	}

	/**
	 * The caller's extras are changed in place and must not be null. Delivery goes only to
	 * receivers registered with the application-wide local broadcast manager.
	 */
	public static void sendBroadcastAction(int code, Bundle extras) {
		Intent i = new Intent("com.jalrolix.dmscore.BROADCAST");
		extras.putInt("vinamilk.action", code);
		extras.putInt("vinamilk.hashCode",i.getClass().hashCode());
		i.putExtras(extras);
		LocalBroadcastManager.getInstance(GlobalInfo.getContext()).sendBroadcast(i);
	}

	/**
	 * Text color 0 is passed through unchanged, for addItemWithIds to interpret.
	 */
	public void setMenuValue(int value, int mode) {
		menuBar.addItemWithIds(value,mode,0 );
	}
	public void setMenuValueWithMode(int value, int mode, int textColor) {
		menuBar.addItemWithIds(value,mode,textColor );
	}
	public void setMenuLabel(int value, String label, int textColor) {
		menuBar.addItemWithLabel(label, value,textColor);
	}

	/**
	 * Selects row items.length - selectedIndex - lastOffset, where lastOffset sums the addMenuItem
	 * results. For example, 4 items, selectedIndex 1 and a sum of 0 select row 3. A result of 0 or
	 * less empties the whole root view and shows the wrong-tab message.
	 */
	public void addMenuItems(int selectedIndex, MenuItem... items) {
		int lastOffset = 0;
		for(MenuItem item : items){
			lastOffset += addMenuItem(item.text, item.row,
					item.column, item.source);
		}
		if(items.length - selectedIndex - lastOffset > 0){
			this.setMenuSelection(items.length
					- selectedIndex - lastOffset);
		}else {
			// show error
			if(getView()!=null && getView() instanceof ViewGroup){
				ViewGroup mainView =(ViewGroup)getView();
				mainView.removeAllViews();
			}
			String cancelTask = StringUtils.getString(R.string.TEXT_PRI_WRONG_TAB);
			activity.showMessageDialog(cancelTask);
		}


	}


	public void addMenuEntry(String text, int row, int column, int index) {
		menuBar.addItemWithOrder(text, row, column, index);
	}

	/**
	 * An inner class, so each item needs an enclosing BaseFragment instance, for example this.new
	 * MenuItem(...). span defaults to 0.
	 */
	public class MenuItem {
		public String text;
		public int row, span, column;
		public ScreenCode source;

		public MenuItem(String text, int row, int column, ScreenCode source) {
			this.text = text;
			this.row = row;
			this.column = column;
			this.source = source;
			this.span = 0;
		}

		/**
		 * The text resource is resolved when the item is built, so a later language change does
		 * not update existing items.
		 */
		private void setValues(int textId, int row, int column, ScreenCode source, int span) {
			this.text = StringUtils.getString(textId);
			this.row = row;
			this.column = column;
			this.source = source;
			this.span = span;
		}

		public MenuItem(int textId, int row, int column, ScreenCode source) {
			setValues(textId, row, column, source, 0);
		}

		public MenuItem(int textId, int row, int column, ScreenCode source, int span) {
			setValues(textId, row, column, source, span);
		}
	}
	
	
	/**
	 * them cac cot array column, bindview datarow va context menu cho table <br>
	 * 
	 * @param dmsTableView
	 * @param headerRow
	 */
	protected void bindTable(DMSTableView dmsTableView, TableRowView headerRow) {
		dmsTableView.setHeader(headerRow);
	}
	
	/**
	 * them cac cot array column, bindview datarow va context menu cho table <br>
	 * 
	 * @param dmsTableView
	 * @param headerRow
	 * @param columnWidths
	 */
	protected void bindTableWithSparse(DMSTableView dmsTableView, TableRowView headerRow, SparseArray<TableColumn> columnWidths,SortListener sortListener) {
		bindTableFull(dmsTableView, headerRow,null,columnWidths,sortListener);
	}
	
	/**
	 * them cac cot array column, bindview datarow va context menu cho table <br>
	 * 
	 * @param dmsTableView
	 * @param headerRow
	 * @param listWeightColumn
	 */
	protected void bindTableWithList(DMSTableView dmsTableView, TableRowView headerRow, ArrayList<String> listWeightColumn) {
		dmsTableView.setHeaderColumns(headerRow,listWeightColumn);
	}
	

	/**
	 * Each table binding above ends in one of the DMSTableView header setters, and this one
	 * carries the value list, column weights and sort listener together.
	 */
	protected void bindTableFull(DMSTableView dmsTableView,
			TableRowView headerRow, ArrayList<String> arrValue,
			SparseArray<TableColumn> arrWeight, SortListener sortListener) {
		dmsTableView.setHeaderWithSort(headerRow,arrValue, arrWeight,sortListener);
		
	}
}
