/*
 * Runs the supervisor role's main screen. It builds a side menu of seven top-level items with
 * grouped sub-entries, pairs each sub-entry with a request code and screen access code, and turns
 * menu taps and dialog choices into requests sent through navigator and handler singletons.
 * Replies come back in handleActionResult and handleErrorResponse under the same codes used to
 * send them: 142 for staff and shop, 338 for the training customer, 339 for the shop code and 163
 * for the photo upload. Taking a photo is a chain of steps. DIALOG_DOOR_ID sets awaitingPhoto and
 * creates the capture file, onActivityResult with 999 sets photoTaken and uploads, and the 163
 * reply clears photoTaken and calls requestVisitCheck. A static instance field gives other code
 * the live activity, and onCreate sets it before anything else.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MenuGroupBuilder;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.inventory.device.InventoryDeviceView2;
import com.jalrolix.dmscore.customersale.CustomerSaleListFragment;
import com.jalrolix.dmscore.supervisor.equipment.EquipmentFragment;
import com.jalrolix.dmscore.monitor.SaleRoadmapMonitorFragment;
import com.jalrolix.dmscore.feedback.PostFeedbackFragment;
import com.jalrolix.dmscore.feedback.SupervisorFollowProblemFragment;
import com.jalrolix.dmscore.product.introduce.PromotionListFragment;
import com.jalrolix.dmscore.report.progress.ProgressDateReportFragment;
import com.jalrolix.dmscore.staff.trainreport.EvaluateStaffEndDateFragment;
import com.jalrolix.dmscore.staff.trainreport.ReviewResultHolder;
import com.jalrolix.dmscore.staff.trainreport.StaffEvaluateFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainPlanResultFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingRateFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingResultListFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingReviewFragment;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Supervisor form of RoleActivity. It is also the menu list's click listener, so onItemClick gets
 * a row position, and that position indexes menuItems.
 */
public class SupervisorActivity extends RoleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Action code for the positive button of the end-visit choice dialog built in onDialogAction
	 * case 1001. Choosing it applies the saved training customer.
	 */
	private static final int DIALOG_AGREE_ID = 13;

	/**
	 * Action code for that dialog's close button; onDialogAction does nothing for it.
	 */
	private static final int DIALOG_CLOSE_ID = 14;

	/**
	 * Action code for the OK button of showCameraWarning. It is public, and onDialogAction starts
	 * the photo capture when it arrives.
	 */
	public static final int DIALOG_DOOR_ID = 15;

	/**
	 * Set by onCreate through setInstance. getInstance returns null until an activity has been
	 * created.
	 */
	private static volatile SupervisorActivity instance;

	/**
	 * Created in onCreate. When isTrainingSaved is false, handleAction 679 and DIALOG_AGREE_ID
	 * remove the chosen customer's entry from its resultsByCustomer map, keyed by the Long
	 * customer id.
	 */
	public ReviewResultHolder customerTrainingStore;

	boolean isRefreshing = false;
	boolean isPaused = false;
	/**
	 * While false, choosing a training customer discards that customer's stored review results.
	 */
	public boolean isTrainingSaved = false;
	/**
	 * Set to true each time a saved training customer is applied from savedBundle.
	 */
	public boolean isTrainingCustomerSet = false;

	/**
	 * True from the door dialog's OK until a 999 camera result arrives. It lets this activity tell
	 * its own capture apart from other 999 results, which go to super.
	 */
	boolean awaitingPhoto = false;
	/**
	 * Set when the awaited 999 result arrives, whatever its resultCode. It stays true until a 163
	 * reply, success or error, clears it and calls requestVisitCheck.
	 */
	boolean photoTaken = false;

	/**
	 * gui thong tin nhan vien va shop
	 * */
	private void sendStaffShopRequest() {
		// Builds a flat key/value vector: even positions hold keys, odd positions their values. It
		// is sent as request 142, and handleActionResult case 142 stores the returned ActionLog
		// and shows its customer in the header.
		Vector<String> input = new Vector<String>();
		input.add("staffId");
		input.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
		input.add("shopId");
		input.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));
		dispatchVectorAction(input, 142, ActionNavigator.getInstance());
	}

	public static SupervisorActivity getInstance() {
		return instance;
	}

	/**
	 * Returns true only when the tapped row is already selected and the fragment tied to that
	 * position is visible, so onItemClick does not reopen the current screen. Example: tapping
	 * position 1 while it is selected and SaleRoadmapMonitorFragment is visible returns true. If
	 * that fragment is gone, it returns false and the menu opens again.
	 */
	private boolean isMenuFragmentShowing(int index) {
		FragmentManager manager = getFragmentManager();
		// A row that is not selected never counts as showing, even if its fragment happens to be
		// visible.
		if (!menuItems.get(index).isSelected()) {
			return false;
		}

		// Each position is looked up by its fragment tag. Position 0 uses
		// ProgressDateReportFragment, 1 SaleRoadmapMonitorFragment, 2 EquipmentFragment, 3
		// TrainPlanResultFragment, 4 PromotionListFragment and 5 SupervisorFollowProblemFragment.
		// Any other position uses CustomerSaleListFragment.
		switch (index) {
			case 0:
				Fragment progressDateReportFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(ProgressDateReportFragment.class));
				if (progressDateReportFragment != null &&
						progressDateReportFragment.isVisible()) {
					return true;
				}
				break;
			case 1:
				Fragment saleRoadmapMonitorFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(SaleRoadmapMonitorFragment.class));
				if (saleRoadmapMonitorFragment != null &&
						saleRoadmapMonitorFragment.isVisible()) {
					return true;
				}
				break;

			case 2:
				Fragment equipmentFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(EquipmentFragment.class));
				if (equipmentFragment != null &&
						equipmentFragment.isVisible()) {
					return true;
				}
				break;
			case 3:
				Fragment trainFrag = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(TrainPlanResultFragment.class));
				if (trainFrag != null && trainFrag.isVisible()) {
					return true;
				}
				break;
			case 4:
				Fragment promotionListFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(PromotionListFragment.class));
				if (promotionListFragment != null &&
						promotionListFragment.isVisible()) {
					return true;
				}
				break;
			case 5:
				Fragment problemFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(SupervisorFollowProblemFragment.class));
				if (problemFragment != null &&
						problemFragment.isVisible()) {
					return true;
				}
				break;
			default:
				Fragment customerSaleListFragment = (BaseFragment) manager.
						findFragmentByTag(DialogUtils.fragmentTag(CustomerSaleListFragment.class));
				if (customerSaleListFragment != null &&
						customerSaleListFragment.isVisible()) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Marks exactly the row at index as selected and clears all the others; an index out of range
	 * leaves every row cleared. The adapter is then told to redraw.
	 */
	private void selectMenuItem(int index) {
		for (int i = 0, s = menuItems.size(); i < s; i++) {
			if (i == index) {
				menuItems.get(i).setSelected(true);
			} else {
				menuItems.get(i).setSelected(false);
			}
		}
		menuAdapter.notifyDataSetChanged();

		// Index 3 is the customer group, by the order rows are added to menuItems. Selecting any
		// other row during a visit clears the visit status menu.
		if (index != 3) {
			ActionLog logAction = GlobalInfo.getInstance().getProfile().getActionLog();
			// && binds tighter than ||, so this reads (log non-null and visiting) or (log non-null
			// and visitFlag is 1). The null check guards both halves.
			if (logAction != null && logAction.isVisiting() || logAction != null && logAction.visitFlag == 1) {
				clearStatusMenu();
			}
		}
	}

	/**
	 * Sends the user's shop code under "shop_code" as request 339. handleActionResult case 339
	 * turns the reply into the allowResetLocation setting.
	 */
	private void requestShopCode() {
		Bundle bundle = new Bundle();
		bundle.putString("shop_code", GlobalInfo.getInstance().getProfile().getUserInfo().getShopCode());
		dispatchBundleAction(bundle, 339, SaleActionHandler.getInstance());
	}

	public static void setInstance(SupervisorActivity instance) {
		SupervisorActivity.instance = instance;
	}

	/**
	 * Upload hinh anh da chup
	 */
	private void uploadTakenPhoto() {
		// Shows progress, then builds both a key/value vector and a PhotoUploadRequest for the
		// visit's customer. It marks the current customer as visited and closed, then sends
		// request 163 with this activity as listener.
		showProgress(StringUtils.getString(R.string.loading));
		Vector<String> paramValues = new Vector<String>();
		paramValues.add("staffId");
		paramValues.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
		paramValues.add("shopId");
		// A blank shop id is replaced with "1", both here and in the request's shopId field
		// further down.
		if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId())) {
			paramValues.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		} else {
			paramValues.add("1");
		}

		// The file name and local path are added only when a capture file exists.
		if (captureFile != null) {
			paramValues.add("fileName");
			paramValues.add(captureFile.getName());
			paramValues.add("taken_photo");
			paramValues.add(captureFile.getAbsolutePath());
		}

		PhotoUploadRequest photoUploadRequest = new PhotoUploadRequest();
		try {
			photoUploadRequest.objectId = Long.parseLong(GlobalInfo.getInstance().getProfile().getActionLog().customer.getCustomerIdAsString());
			photoUploadRequest.objectType = 0;
			photoUploadRequest.mediaType = 0;
			// url and thumbUrl both hold the local capture path. lat and lng hold the device
			// location at upload time.
			photoUploadRequest.url = captureFile.getAbsolutePath();
			photoUploadRequest.thumbUrl = captureFile.getAbsolutePath();
			photoUploadRequest.createDate = DateUtils.now();
			photoUploadRequest.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
			photoUploadRequest.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			photoUploadRequest.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			photoUploadRequest.status = 1;
			photoUploadRequest.fileSize = captureFile.length();
			photoUploadRequest.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
			if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId())) {
				photoUploadRequest.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			} else {
				photoUploadRequest.shopId = 1;
			}

			// The vector repeats the request fields as strings, keyed by field name. status is
			// written as the literal "1", matching the status field set above.
			paramValues.add("objectId");
			paramValues.add(GlobalInfo.getInstance().getProfile().getActionLog().customer.getCustomerIdAsString());
			paramValues.add("objectType");
			paramValues.add(String.valueOf(photoUploadRequest.objectType));
			paramValues.add("mediaType");
			paramValues.add(String.valueOf(photoUploadRequest.mediaType));
			paramValues.add("url");
			paramValues.add(String.valueOf(photoUploadRequest.url));
			paramValues.add("thumbUrl");
			paramValues.add(String.valueOf(photoUploadRequest.thumbUrl));
			paramValues.add("createDate");
			paramValues.add(String.valueOf(photoUploadRequest.createDate));
			paramValues.add("createUser");
			paramValues.add(String.valueOf(photoUploadRequest.createUser));
			paramValues.add("lat");
			paramValues.add(String.valueOf(photoUploadRequest.lat));
			paramValues.add("lng");
			paramValues.add(String.valueOf(photoUploadRequest.lng));
			paramValues.add("fileSize");
			paramValues.add(String.valueOf(photoUploadRequest.fileSize));
			paramValues.add("cusCode");
			paramValues.add(GlobalInfo.getInstance().getProfile().getActionLog().customer.getCustomerCode());
			paramValues.add("status");
			paramValues.add("1");
		} catch (NumberFormatException nfe) {
			DebugLog.warn("", CrashHandler.getStackTraceText(nfe));
		}

		// The current customer's state changes before the upload result is known, so it applies
		// even if the upload later fails.
		CustomerListItem customerListItem = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
		if (customerListItem != null) {
			customerListItem.visitStatus = CustomerListItem.VisitStatus.VISITED_CLOSED;
			customerListItem.needTakePhoto = false;
		}

		// ThreadState carries the request code, the vector and the typed payload. The listener is
		// this activity, so the 163 reply comes back here.
		ThreadState state = new ThreadState();
		state.requestCode = 163;
		state.data = paramValues;
		state.payload = photoUploadRequest;
		state.listener = this;
		SaleActionHandler.getInstance().dispatch(state);
	}

	@Override
	protected void startServiceCall(int index) {
		dispatchRequest(new Bundle(), index, ScreenNavigator.getInstance());
	}

	@Override
	protected void initMenuGroups() {
		menuGroups = new SparseArray<List<IndexedItem>>();
		List<IndexedItem> groupTongQuan = new ArrayList<IndexedItem>();
		groupTongQuan.add(new IndexedItem(706, AccessCodes.ScreenCode.NVBH_THONGKECHUNG_DASHBOARD));
		groupTongQuan.add(new IndexedItem(120,
				AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY));
		groupTongQuan.add(new IndexedItem(111,
				AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE));
		groupTongQuan.add(new IndexedItem(123,
				AccessCodes.ScreenCode.GSNPP_BAOCAOCTTT));
		groupTongQuan.add(new IndexedItem(118,
				AccessCodes.ScreenCode.GSNPP_BAOCAOCHUAPSDS));
		groupTongQuan.add(new IndexedItem(458,
				AccessCodes.ScreenCode.GSNPP_BAOCAOSANLUONGNGANH));
		groupTongQuan.add(new IndexedItem(317,
				AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH));
		groupTongQuan.add(new IndexedItem(493,
				AccessCodes.ScreenCode.GSNPP_BAOCAOKEYSHOP));
		groupTongQuan.add(new IndexedItem(503,
				AccessCodes.ScreenCode.GSNPP_BAOCAOKPI));
		groupTongQuan.add(new IndexedItem(598,
				AccessCodes.ScreenCode.GSNPP_BAOCAO_ASO));
		groupTongQuan.add(new IndexedItem(247, AccessCodes.ScreenCode.GSNPP_DONTONG_LUYKE));
		menuGroups.put(0, groupTongQuan);

		List<IndexedItem> groupGiamSat = new ArrayList<IndexedItem>();
		groupGiamSat.add(new IndexedItem(103,
				AccessCodes.ScreenCode.GSNPP_GSLOTRINH));
		groupGiamSat.add(new IndexedItem(181,
				AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN));
		groupGiamSat.add(new IndexedItem(468, AccessCodes.ScreenCode.GSNPP_CHAMCONG));
		groupGiamSat.add(new IndexedItem(465, AccessCodes.ScreenCode.GSNPP_DITUYEN));
		menuGroups.put(1, groupGiamSat);

		List<IndexedItem> groupHuanLuyen = new ArrayList<IndexedItem>();
		groupHuanLuyen.add(new IndexedItem(146,
				AccessCodes.ScreenCode.GSNPP_HUANLUYEN_KEHOACH));
		groupHuanLuyen.add(new IndexedItem(143,
				AccessCodes.ScreenCode.GSNPP_HUANLUYEN_LUYKE));
		menuGroups.put(2, groupHuanLuyen);

		List<IndexedItem> groupKhachHang = new ArrayList<IndexedItem>();
		groupKhachHang.add(new IndexedItem(196,
				AccessCodes.ScreenCode.GSNPP_DSKHACHHANG));
		groupKhachHang.add(new IndexedItem(14,
				AccessCodes.ScreenCode.GSNPP_DSDONHANG));
		groupKhachHang.add(new IndexedItem(293,
				AccessCodes.ScreenCode.GSNPP_DSHINHANH));
		groupKhachHang.add(new IndexedItem(609,
				AccessCodes.ScreenCode.GSNPP_DSKHACHHANG_TAOMOI));
		menuGroups.put(3, groupKhachHang);

		List<IndexedItem> groupQuanLyCongViec = new ArrayList<IndexedItem>();
		groupQuanLyCongViec.add(new IndexedItem(155,
				AccessCodes.ScreenCode.GSNPP_GIAOVANDE));
		groupQuanLyCongViec.add(new IndexedItem(56,
				AccessCodes.ScreenCode.GSNPP_CANTHUCHIEN));
		menuGroups.put(4, groupQuanLyCongViec);

		List<IndexedItem> groupDanhMuc = new ArrayList<IndexedItem>();
		groupDanhMuc.add(new IndexedItem(41,
				AccessCodes.ScreenCode.GSNPP_DSSANPHAM));
		groupDanhMuc.add(new IndexedItem(61,
				AccessCodes.ScreenCode.GSNPP_CTKM));
		groupDanhMuc.add(new IndexedItem(306,
				AccessCodes.ScreenCode.GSNPP_TIMKIEMHINHANH));
		groupDanhMuc.add(new IndexedItem(490,
				AccessCodes.ScreenCode.TBHV_DANHSACHCLB));
		menuGroups.put(5, groupDanhMuc);

		List<IndexedItem> groupQuanLyThietBi = new ArrayList<IndexedItem>();
		groupQuanLyThietBi.add(new IndexedItem(404,
				AccessCodes.ScreenCode.NVBH_CUSTOMER_LIST_DEVICE_REPORT_LOST));
		groupQuanLyThietBi.add(new IndexedItem(604,
				AccessCodes.ScreenCode.NVBH_LIST_CUSTOMER_DEVICE_INVENTORY));
		groupQuanLyThietBi.add(new IndexedItem(614,
				AccessCodes.ScreenCode.GSNPP_LIST_DEVICE_REPORT_LOST));
		groupQuanLyThietBi.add(new IndexedItem(615,
				AccessCodes.ScreenCode.GSNPP_MANAGE_DELIVERY_CONTRACT));

		menuGroups.put(6, groupQuanLyThietBi);
	}

	@Override
	protected void buildMenuItems() {
		// Hides the shared loading view, then builds the top-level items, each with children from
		// a MenuGroupBuilder. It sets each item's menu access code, fills menuGroups and shows the
		// default menu.
		GlobalBaseActivity.getLoadingView().setVisibility(View.GONE);
		menuItems = new ArrayList<MenuItem>();
		MenuGroupBuilder reportBuilder = new MenuGroupBuilder();
		MenuItem reportItem = new MenuItem(StringUtils.getString(R.string.TEXT_SUMMARIZE), R.drawable.menu_report_icon);
		reportBuilder.add(StringUtils.getString(R.string.dashboard), R.drawable.icon_reminders);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_PROGRESS_SALE_DAY), R.drawable.icon_calendar);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_PROGRESS_SALE_MONTH), R.drawable.icon_accumulated);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_FOCUS_PRODUCT), R.drawable.icon_list_star);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS), R.drawable.icon_order);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_HEADER_QUANTITY_FOLLOW_CATEGORY), R.drawable.icon_categories);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_AMOUNT_FOLLOW_CATEGORY), R.drawable.icon_categories);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_REPORT_KEY_SHOP), R.drawable.icon_report_keyshop);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_REPORT_KPI), R.drawable.icon_kpi);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_REPORT_SUP_ASO), R.drawable.icon_kpi);
		reportBuilder.add(StringUtils.getString(R.string.TEXT_MENU_REPORT_MONTH), R.drawable.icon_accumulated);
		reportItem.setChildren(reportBuilder.build());

		MenuGroupBuilder supervisorBuilder = new MenuGroupBuilder();
		MenuItem supervisorItem = new MenuItem(StringUtils.getString(R.string.TEXT_MENU_MONITORING), R.drawable.menu_customer_icon);
		// Only this top-level item gets an explicit action here; the others keep whatever MenuItem
		// starts them with.
		supervisorItem.action = 200;
		supervisorBuilder.add(StringUtils.getString(R.string.TEXT_ROUTE_MANAGE), R.drawable.menu_customer_icon);
		supervisorBuilder.add(StringUtils.getString(R.string.TEXT_MENU_VIEW_POSITION), R.drawable.icon_map);
		supervisorBuilder.add(StringUtils.getString(R.string.TEXT_MENU_TIMEKEEPING), R.drawable.icon_clock);
		supervisorBuilder.add(StringUtils.getString(R.string.TEXT_MENU_ON_ROUTE), R.drawable.icon_task);
		supervisorItem.setChildren(supervisorBuilder.build());

		MenuGroupBuilder customerBuilder = new MenuGroupBuilder();
		MenuItem customerItem = new MenuItem(StringUtils.getString(R.string.TEXT_SELECT_CUSTOMER_NAME), R.drawable.icon_customer_list);
		customerBuilder.add(StringUtils.getString(R.string.TEXT_CUSTOMER_LIST_VIEW), R.drawable.menu_customer_icon);
		customerBuilder.add(StringUtils.getString(R.string.TEXT_MENU_LIST_ORDER), R.drawable.icon_order);
		customerBuilder.add(StringUtils.getString(R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW), R.drawable.menu_picture_icon);
		customerBuilder.add(StringUtils.getString(R.string.TEXT_MENU_ADD_CUSTOMER_NEW), R.drawable.icon_add_new);
		customerItem.setChildren(customerBuilder.build());

		MenuGroupBuilder trainingBuilder = new MenuGroupBuilder();
		MenuItem trainingItem = new MenuItem(StringUtils.getString(R.string.TEXT_TRAINING_SALEMAN), R.drawable.icon_training);
		trainingBuilder.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), R.drawable.icon_calendar);
		trainingBuilder.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated);
		trainingItem.setChildren(trainingBuilder.build());

		MenuItem problemItem = new MenuItem(StringUtils.getString(R.string.TEXT_PROBLEMS_MANAGE), R.drawable.menu_problem_icon);
		MenuGroupBuilder problemBuilder = new MenuGroupBuilder();
		problemBuilder.add(StringUtils.getString(R.string.TEXT_TAKE_PROBLEM), R.drawable.icon_feedback);
		problemBuilder.add(StringUtils.getString(R.string.TEXT_MENU_NEED_DO_IT), R.drawable.icon_feedback);
		problemItem.setChildren(problemBuilder.build());

		MenuGroupBuilder categoryBuilder = new MenuGroupBuilder();
		MenuItem categoryItem = new MenuItem(StringUtils.getString(R.string.TEXT_CATEGORY), R.drawable.icon_category);
		categoryBuilder.add(StringUtils.getString(R.string.TEXT_PRODUCT), R.drawable.icon_product_list);
		categoryBuilder.add(StringUtils.getString(R.string.TITLE_VIEW_LIST_PROMOTION), R.drawable.menu_promotion_icon);
		categoryBuilder.add(StringUtils.getString(R.string.TEXT_SEARCH_IMAGE), R.drawable.icon_image_search);
		categoryBuilder.add(StringUtils.getString(R.string.TEXT_LIST_KEY_SHOP), R.drawable.icon_document);
		categoryItem.setChildren(categoryBuilder.build());

		MenuItem manageDeviceItem = new MenuItem(StringUtils.getString(R.string.TEXT_DEVICES_MANAGE), R.drawable.menu_manage_icon);
		MenuItem infoReportDeviceItem = new MenuItem(StringUtils.getString(R.string.TEXT_DYNAMIC_REPORT), R.drawable.icon_product_list);

		MenuGroupBuilder inventoryBuilder = new MenuGroupBuilder();
		MenuItem manageInventoryItem = new MenuItem(StringUtils.getString(R.string.TEXT_MENU_DEVICE), R.drawable.icon_device);
		inventoryBuilder.add(StringUtils.getString(R.string.TEXT_REPORT_LOST), R.drawable.icon_device_report_lost);
		inventoryBuilder.add(StringUtils.getString(R.string.TEXT_INVENTORY_DEVICE), R.drawable.icon_device_inventory);
		inventoryBuilder.add(StringUtils.getString(R.string.TEXT_APPROVE_LOST_REPORT), R.drawable.icon_device_report_lost);
		inventoryBuilder.add(StringUtils.getString(R.string.TEXT_MANAGE_DELIVERY_CONTRACT), R.drawable.icon_device_inventory);
		manageInventoryItem.setChildren(inventoryBuilder.build());

		// Screen codes are set on the parents only; the children carry just their label and icon.
		reportItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_TONGQUAN.getCode();
		supervisorItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_GIAMSAT.getCode();
		manageDeviceItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_QUANLYTHIETBI.getCode();
		trainingItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_HUANLUYEN.getCode();
		categoryItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_DANHMUC.getCode();
		problemItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_THEODOIKHACPHUC.getCode();
		customerItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_KHACHHANG.getCode();
		infoReportDeviceItem.screenCode = AccessCodes.MenuCode.GSNPP_MENU_KPI.getCode();
		manageInventoryItem.screenCode = AccessCodes.MenuCode.NVBH_MENU_DEVICE.getCode();

		// The order of these adds fixes the positions used by onItemClick, selectMenuItem,
		// isMenuFragmentShowing and the menuGroups keys.
		menuItems.add(reportItem);
		menuItems.add(supervisorItem);
		menuItems.add(trainingItem);
		menuItems.add(customerItem);
		menuItems.add(problemItem);
		menuItems.add(categoryItem);
		menuItems.add(manageInventoryItem);

		// Runs after menuItems is filled and before the default menu is shown, so the groups exist
		// when the first screen opens.
		initMenuGroups();
		showDefaultMenu(reportItem.action);
	}

	@Override
	public void handleAction(int type, Bundle data) {
		switch (type) {
			case 169:
				requestTrainingCustomer();
				break;
			case 679:
				// onItemClick clears savedBundle. When it is null, the pending request is reset
				// with "0", "0" and no item.
				if (savedBundle != null) {
					this.isTrainingCustomerSet = true;
					Customer customer = (Customer) savedBundle.getSerializable("customerObjectTraining");
					if (!this.isTrainingSaved) {
						// Stored results for this customer are dropped only while the training is
						// unsaved.
						this.customerTrainingStore.resultsByCustomer.remove(Long.valueOf(customer.customerId));
					}
					CustomerListItem item = new CustomerListItem();
					item.customer = customer;
					setPendingRequest(item.getObjectType(), "0", item, this);
				} else {
					setPendingRequest("0", "0", null, this);
				}
				break;
			default:
				super.handleAction(type, data);
				break;
		}
	}

	@Override
	public void onDialogAction(int actionCode, View caller, Object caller_ext) {
		switch (actionCode) {
			case 1:
				TransactionProcessManager.getSyncManager().stopSyncTimer();
				checkDataClear();
				break;
			case 2:
				break;
			case DIALOG_AGREE_ID:
				// Same steps as handleAction 679, plus broadcast 312 with an empty bundle once a
				// saved customer has been applied.
				if (savedBundle != null) {
					this.isTrainingCustomerSet = true;
					Customer customer = (Customer) savedBundle.getSerializable("customerObjectTraining");
					if (!this.isTrainingSaved) {
						this.customerTrainingStore.resultsByCustomer.remove(Long.valueOf(customer.customerId));
					}
					CustomerListItem item = new CustomerListItem();
					item.customer = customer;
					setPendingRequest(item.getObjectType(), "0", item, this);

					Bundle bundle = new Bundle();
					sendBroadcastAction(312, bundle);
				} else {
					setPendingRequest("0", "0", null, this);
				}

				// When the dialog carries a row index as its extra, that row is selected and its
				// action opened. A non-Integer extra makes the unboxing cast throw
				// ClassCastException.
				if (caller_ext != null) {
					int index = (Integer) caller_ext;
					selectMenuItem(index);
					openMenu(menuItems.get(index).action);
				}
				break;
			case DIALOG_CLOSE_ID:
				break;
			// A visit cannot be ended while the current customer still needs a photo. Otherwise
			// the dialog depends on isHighAccuracyGpsEnabled: a confirm dialog that leads back to
			// DIALOG_AGREE_ID, or an alert that the visit is not completed. Without logAction or
			// its customer, no dialog is shown.
			case 1001:
				CustomerListItem customerItem = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
				if (customerItem != null && customerItem.needTakePhoto) {
					showMessageDialog(StringUtils.getString(R.string.TEXT_REQUIRE_TAKE_PHOTO_DISPLAY_BEFORE_OLD_CUSTOMER));
				} else {
					ActionLog logAction = GlobalInfo.getInstance().getProfile().getActionLog();
					if (logAction == null || logAction.customer == null) {
						break;
					}
					if (isHighAccuracyGpsEnabled(logAction.customer.getCustomerIdAsString())) {
						if (logAction.customer != null) {
							// custCode holds DateUtils.getVisitTime for the customer and is passed
							// to formatVisitTime along with the visit's startTime.
							String custCode = DateUtils.getVisitTime(logAction.customer);
							SpannableTextBuilder builder = new SpannableTextBuilder();
							builder.append(StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
							// The code and name are appended only when they are not empty, but the
							// " - " separator is always appended. Example: an empty code and the
							// name "Shop A" give "<already visit> - Shop A <in> <time><ask end>".
							if (!StringUtils.isEmpty(logAction.customer.customerCode)) {
								builder.append(" " + logAction.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
							}
							builder.append(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
							if (!StringUtils.isEmpty(logAction.customer.customerName)) {
								builder.append(logAction.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
							}
							builder.append(" " + StringUtils.getString(R.string.TEXT_IN) + " ", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
							builder.append(DateUtils.formatVisitTime(logAction.startTime, custCode), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
							builder.append(StringUtils.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

							// AGREE returns as DIALOG_AGREE_ID and CLOSE as DIALOG_CLOSE_ID, both
							// handled in this switch.
							DialogUtils.showChoiceDialog(this, builder.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
									DIALOG_AGREE_ID, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), DIALOG_CLOSE_ID, null, true, true);
						}
					} else {
						// The alert's single button has no action code, so the visit stays open.
						SpannableTextBuilder builder = new SpannableTextBuilder();
						builder.append(StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
						if (!StringUtils.isEmpty(logAction.customer.customerCode)) {
							builder.append(" " + logAction.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
						}
						builder.append(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
						if (!StringUtils.isEmpty(logAction.customer.customerName)) {
							builder.append(logAction.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
						}
						builder.append(". " + StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
						DialogUtils.showAlertDialog(this, builder.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
					}
				}
				break;
			case 1002:
				// The warning's OK button comes back as DIALOG_DOOR_ID.
				showCameraWarning();
				break;
			case SupervisorActivity.DIALOG_DOOR_ID:
				// awaitingPhoto is set before the file is created, so the later 999 result is
				// handled here. 999 is the request code that onActivityResult matches, and
				// captureFile keeps the target file for the upload.
				awaitingPhoto = true;
				captureFile = DialogUtils.createImageFile(this, 999);
				break;
			default:
				super.onDialogAction(actionCode, caller, caller_ext);
		}
	}

	/**
	 * Sends request 143 again only while a TrainingResultListFragment is found by its tag. 143 is
	 * also the code of the second training entry in menuGroups.
	 */
	public void reloadTrainingFragment() {
		FragmentManager manager = getFragmentManager();
		TrainingResultListFragment fragment = (TrainingResultListFragment) manager.findFragmentByTag(DialogUtils.
				fragmentTag(TrainingResultListFragment.class));
		if (fragment != null) {
			Bundle bundle = new Bundle();
			dispatchRequest(bundle, 143, ScreenNavigator.getInstance());
		}
	}

	@Override
	public void handleErrorResponse(ResponseEvent response) {
		int action = response.getRequest().requestCode;
		switch (action) {
			case 163:
				if (photoTaken) {
					photoTaken = false;
					requestVisitCheck();
				} else {
					super.handleErrorResponse(response);
				}
				break;
			default:
				super.handleErrorResponse(response);
				break;
		}
	}

	/**
	 * Sends only when a visit customer exists and neither the trainer id nor the trained staff id
	 * is -1. The ids are turned into strings by concatenating them with "". The 338 reply becomes
	 * the current customer.
	 */
	public void requestTrainingCustomer() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
		if (actionLog != null && actionLog.customer != null && GlobalInfo.getInstance().getTrainerStaffId() != -1 && GlobalInfo.getInstance().getStaffTrainId() != -1) {
			Bundle bundle = new Bundle();
			bundle.putString("staffId", "" + GlobalInfo.getInstance().getTrainerStaffId());
			bundle.putString("staffTrainId", "" + GlobalInfo.getInstance().getStaffTrainId());
			bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			bundle.putString("cusID", "" + actionLog.customer.customerId);
			dispatchBackgroundRequest(bundle, 338, ScreenNavigator.getInstance());
		}
	}

	@Override
	public void handleActionResult(ResponseEvent result) {
		int action = result.getRequest().requestCode;
		switch (action) {
			case 163:
				if (photoTaken) {
					photoTaken = false;
					requestVisitCheck();
				} else {
					super.handleActionResult(result);
				}
				break;
			case 338: {
				// A null reply keeps the previous current customer.
				CustomerListItem item = (CustomerListItem) result.getData();
				if (item != null) {
					GlobalInfo.getInstance().getProfile().setCurrentCustomer(item);
				}
				break;
			}
			case 142: {
				ActionLog actionLog = (ActionLog) result.getData();
				if (actionLog != null) {
					// The returned action log replaces the profile's log, and its customer's code
					// and name go to the header.
					GlobalInfo.getInstance().getProfile().setActionLog(actionLog);
					Customer customer = actionLog.customer;
					updateHeaderTitle(customer.customerCode, customer.customerName);
				}
				break;
			}
			case 339: {
				DocumentType singleResult = (DocumentType) result.getData();
				// The value is parsed as an int: "1" sets 1, and a null or empty value sets -1. A
				// non-numeric value such as "x" is logged and leaves the setting unchanged.
				if (singleResult != null && !StringUtils.isEmpty(singleResult.getValue())) {
					try {
						GlobalInfo.getInstance().setAllowResetLocation(Integer.parseInt(singleResult.getValue()));
					} catch (Exception ex) {
						DebugLog.errorStackTrace("", ex);
					}
				} else {
					GlobalInfo.getInstance().setAllowResetLocation(-1);
				}
				break;
			}
			default:
				super.handleActionResult(result);
				break;
		}
	}

	/**
	 * Sends request 56, the same code as the second entry in group 4 of menuGroups.
	 */
	public void openNeedDoList() {
		dispatchRequest(new Bundle(), 56, ScreenNavigator.getInstance());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When storage is not ready, the result is forced to cancelled, so no upload happens
		// below. The 999 branch still resets awaitingPhoto and sets photoTaken.
		if (!DialogUtils.isStorageReady()) {
			super.handleMissingPermission();
			resultCode = Activity.RESULT_CANCELED;
		}
		try {
			switch (requestCode) {
				case 999:
					// Only a 999 result that this activity is waiting for is handled here. The
					// upload runs only on RESULT_OK, with a capture file, and when ImageCapture
					// reports an image.
					if (awaitingPhoto) {
						awaitingPhoto = false;
						photoTaken = true;
						if (resultCode == Activity.RESULT_OK && captureFile != null) {
							String path = captureFile.getAbsolutePath();
							ImageCapture ic = new ImageCapture(this, path, 600);
							ic.handleResult(data);
							if (ic.hasImage()) {
								// The pending request is set to "1" before the upload is sent.
								setPendingRequest("1", null, null, this);
								uploadTakenPhoto();
							}
						}
					} else {
						super.onActivityResult(requestCode, resultCode, data);
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (Exception e) {
			AppLogger2.log("ActivityState", "GlobalBaseActivity : " + CrashHandler.getStackTraceText(e), 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getFragmentManager();
		if (manager.getBackStackEntryCount() <= 1) {
			DialogUtils.showConfirmDialog(this, StringUtils.getString(R.string.TEXT_CONFIRM_EXIT),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), 2, null);
		} else if (manager.getBackStackEntryCount() > 1) {
			int result = -1;
			if (DialogUtils.fragmentTag(PostFeedbackFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				PostFeedbackFragment postFeedbackFragment = (PostFeedbackFragment) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(PostFeedbackFragment.class));
				if (postFeedbackFragment != null) {
					result = postFeedbackFragment.checkUnsavedContent();
				}
			} else if (DialogUtils.fragmentTag(InventoryDeviceView2.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				InventoryDeviceView2 inventoryDeviceFragment = (InventoryDeviceView2) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(InventoryDeviceView2.class));
				if (inventoryDeviceFragment != null) {
					result = inventoryDeviceFragment.handleBack();
				}
			} else if (DialogUtils.fragmentTag(TrainingReviewFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				TrainingReviewFragment reviewFragment = (TrainingReviewFragment) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(TrainingReviewFragment.class));
				if (reviewFragment != null) {
					result = reviewFragment.confirmExit();
				}
			} else if (DialogUtils.fragmentTag(TrainingRateFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				TrainingRateFragment fragment = (TrainingRateFragment) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(TrainingRateFragment.class));
				if (fragment != null) {
					result = fragment.confirmBack();
				}
			} else if (DialogUtils.fragmentTag(StaffEvaluateFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				StaffEvaluateFragment fragment = (StaffEvaluateFragment) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(StaffEvaluateFragment.class));
				if (fragment != null) {
					result = fragment.confirmBack();
				}
			} else if (DialogUtils.fragmentTag(EvaluateStaffEndDateFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
				EvaluateStaffEndDateFragment fragment = (EvaluateStaffEndDateFragment) getFragmentManager().findFragmentByTag(DialogUtils.fragmentTag(EvaluateStaffEndDateFragment.class));
				if (fragment != null) {
					result = fragment.handleBackPressed();
				}
			}

			if (result == -1) {
				// Popping the tag before super.onBackPressed keeps GlobalInfo's tag stack in step
				// with the fragment back stack.
				GlobalInfo.getInstance().popCurrentTag();
				super.onBackPressed();
			}
		} else {
			GlobalInfo.getInstance().popCurrentTag();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SupervisorActivity.setInstance(this);
		super.setupActivity(savedInstanceState, AccessCodes.MenuCode.GSNPP_MENU, AccessCodes.ScreenCode.GSNPP_MENU);
		Bundle bunlde = getIntent().getExtras();
		timeValue = bunlde.getString("time");
		initLayout();
		sendStaffShopRequest();
		TransactionProcessManager.getSyncManager().startSync(2);

		customerTrainingStore = new ReviewResultHolder();
		requestCustomerList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isMenuFragmentShowing(position)) {
			return;
		}
		setSavedBundle(null);
		selectMenuItem(position);
		openMenu(menuItems.get(position).action);
	}

	/**
	 * OK comes back as DIALOG_DOOR_ID. The second button has an empty label and action code 0.
	 */
	public void showCameraWarning() {
		DialogUtils.showConfirmDialog(this, getString(R.string.TEXT_NOTIFY_DISPLAY_CAMERA_CLICK_BUTTON_CUSTOMER_CLOSE_THE_DOOR),
				"OK", DIALOG_DOOR_ID, "", 0, null);
	}
}
