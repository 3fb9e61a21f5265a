/*
 * Shows a paged table of the training issues for one training plan and lets the user add, edit,
 * complete, delete or re-open issues through one reusable dialog, and send the plan. onCreate
 * reads the plan from the arguments and builds the dialog once, and onCreateView binds the views
 * and loads page 1 with request 380. handleResponseData fills the table for 380. After 381, 382 or
 * 383 it dismisses the dialog and reloads a page. Row, dialog and menu events arrive in
 * onRowAction or onItemAction. Most changes first show a confirm dialog whose agree code comes
 * back into onItemAction, which then sends the request. Which buttons are usable depends on the
 * plan date compared with today and on the staff type.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.constant.ReportTableConfig;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.training.entity.TrainingIssue;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.model.report.VisitListData;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * Man hinh danh sach van de can thuc hien
 */
public class TrainingNeedToDoFragment extends BaseFragment implements RowListener {

	// ma hanh dong dung trong man hinh (dialog, dong, menu)
	private final int ACTION_NONE = 0;
	/**
	 * Action codes for the confirm dialogs, table rows, the detail dialog and the menu. They all
	 * arrive in onItemAction or onRowAction, so each value must stay distinct, and also distinct
	 * from the numeric codes those switches already handle, such as 373.
	 */
	private final int ACTION_REQUEST_NTD = 1;
	private final int ACTION_DELETE_PROBLEM = 2;
	private final int ACTION_UPDATE_PROBLEM_DONE = 3;
	private final int ACTION_REQUEST_REIMPLEMENT = 4;
	private final int ACTION_CHECK_ADD_PROBLEM = 5;
	private final int MENU_CUSTOMER_LIST = 6;
	private final int MENU_NEED_TO_DO = 7;
	private final int ACTION_SEND_PLAN = 8;
	private final int ACTION_SAVE_ADD_PROBLEM = 9;
	private final int ACTION_CANCEL = 10;
	private final int ACTION_EDIT = 11;
	private final int ACTION_UPDATE_DONE = 12;
	private final int ACTION_CHECK_NTD = 13;
	private final int ACTION_DELETE_PROBLEM_DONE = 14;
	private final int ACTION_PROBLEM_DONE = 15;
	private final int ACTION_REIMPLEMENT = 16;
	private final int ACTION_UPDATE_NEED_TO_DO = 17;
	private final int ACTION_UPDATE_NEED_TO_DO_DONE = 18;
	private final int ACTION_CLOSE = 19;

	/**
	 * Set only from the arguments in onCreate and read without null checks everywhere else, so the
	 * fragment needs the plan under the key read there.
	 */
	private TrainingPlan trainingPlanItem;
	/**
	 * Starts as an empty VisitListData and is replaced by the data of each 380 response.
	 */
	private VisitListData needToDoData;
	/**
	 * The page last requested. loadPage sets it when it sends request 380, and both
	 * fillNeedToDoList and the 383 reload read it.
	 */
	private int currentPage;

	private Button addNewButton;
	private Button sendButton;

	private VinamilkTableView needToDoTable;
	private TextView npGsnppView;
	private TextView nppView;
	private TextView nvbhView;
	// view dialog show chi tiet NTD
	private AlertDialog itemDialog;
	private ToDoDialogView itemDialogView;
	/**
	 * The row checkbox that last opened the dialog. The close actions in onItemAction uncheck it,
	 * so the row does not stay ticked.
	 */
	private CheckBox selectedCheckBox; // check checkbox in dialog

	public TrainingNeedToDoFragment() {

	}

	/**
	 * Builds a white title from the result title text, the formatted plan date, the day word and
	 * the same date again as dd/MM/yyyy, then shows it in the activity title in place of the
	 * header.
	 */
	private void showResultTitle() {
		String date = DateUtils.formatDate(trainingPlanItem.parsedDate);

		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(StringUtils.getString(R.string.TITLE_RESULT_TRAINING),
				ColorUtils.getColor(R.color.WHITE), 0);
		builder.append(" " + date, ColorUtils.getColor(R.color.WHITE), 1);
		builder.append(" " + StringUtils.getString(R.string.TEXT_DAY), ColorUtils.getColor(R.color.WHITE),
			1);
		builder.append(" " + DateUtils.formatDateWithPattern(trainingPlanItem.parsedDate, "dd/MM/yyyy"), ColorUtils
			.getColor(R.color.WHITE), 1);
		this.hideHeader();
		this.activity.showTitle(builder);
	}

	/**
	 * setup menu
	 */
	private void setupMenu() {

		setMenuBar(this);
		// Each menu item carries a MENU code that comes back through onItemAction, where only
		// MENU_CUSTOMER_LIST has a case.
		BaseFragment.MenuItem needToDoItem = new BaseFragment.MenuItem(R.string.TEXT_MENU_NEED_DO_IT,
				R.drawable.icon_checkpoint, MENU_NEED_TO_DO,
				ScreenCode.TBHV_HUANLUYEN_CANTHUCHIEN);

		BaseFragment.MenuItem customerListItem = new BaseFragment.MenuItem(R.string.TEXT_DS_CUSTOMER,
				R.drawable.menu_customer_icon, MENU_CUSTOMER_LIST,
				ScreenCode.TBHV_HUANLUYEN_DSKHACHHANG);

		this.onMenuItemsAdded(ScreenCode.TBHV_HUANLUYEN_CANTHUCHIEN, needToDoItem, customerListItem);
	}

	/**
	 * init view control
	 *
	 * @param parent
	 */
	private void bindViews(View parent) {
		npGsnppView = (TextView) parent.findViewById(R.id.tvGSNPP);
		npGsnppView.setText(trainingPlanItem.getStaffNameGs());

		nppView = (TextView) parent.findViewById(R.id.tvNPP);
		nppView.setText(trainingPlanItem.getShopCode());
		nvbhView = (TextView) parent.findViewById(R.id.tvNVBH);
		nvbhView.setText(trainingPlanItem.getStaffName());
		needToDoTable = (VinamilkTableView) parent.findViewById(R.id.tbListNeedToDo);
		needToDoTable.setEventListener(this);
		// The buttons come from ViewAccessController with their action codes, so the access config
		// loaded in onCreateView must already be in place.
		addNewButton = (Button) ViewAccessController.getInstance()
				.setupView(parent, R.id.btnAddNew, ActionCode.TBHV_HUANLUYEN_CANTHUCHIEN_THEMMOI);
		ViewAccessController.getInstance().bindClickListener(addNewButton, this);
		sendButton = (Button) ViewAccessController.getInstance()
				.setupView(parent, R.id.btnSend, ActionCode.TBHV_HUANLUYEN_CANTHUCHIEN_GUI);
		ViewAccessController.getInstance().bindClickListener(sendButton, this);
		needToDoTable.getHeader().addStyledTextColumns(
				ReportTableConfig.getFourthTableWidths(),
				ReportTableConfig.getFourthTableHeaders(),
				ColorUtils.getColor(R.color.BLACK),
				ColorUtils.getColor(R.color.TABLE_HEADER_BG));

		// A result other than -1 or 0, such as a plan dated after today, matches neither branch,
		// so both buttons keep the state setupView gave them.
		if (DateUtils.compareDates(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDate()) == -1) {
			// neu ngay tao nho hon ngay hien tai. disable them moi va gui
			DialogUtils.setViewEnabled(addNewButton, false);
			DialogUtils.setViewEnabled(sendButton, false);
		} else if (DateUtils.compareDates(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDate()) == 0) {
			// neu ngay tao bang ngay hien tai. enable them moi , disable gui
			DialogUtils.setViewEnabled(addNewButton, true);
			DialogUtils.setViewEnabled(sendButton, false);
		}
		// loai nhan vien 2 khong dc su dung chuc nang them moi va gui
		if (GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 2) {
			addNewButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		}

		setupMenu();
		showResultTitle();

	}

	/**
	 * fill du lieu list
	 */
	private void fillNeedToDoList() {

		// A total of zero or less leaves the earlier total in place, so a reload that carries no
		// total keeps the paging count.
		if (needToDoData.getTotal() > 0) {
			needToDoTable.setTotalRows(needToDoData.getTotal());
		}
		needToDoTable.getPagingControl().setCurrentPage(currentPage);
		needToDoTable.clearRows();

		if (needToDoData.getRowCount() > 0) {
			// Row numbers carry on across pages at 10 rows per page. For example, page 3 starts at
			// (3-1)*10+1 = 21.
			int pos = (needToDoTable.getPagingControl().getCurrentPage() - 1)
					* 10
					+ 1;
			for (TrainingIssue item : needToDoData.getRows()) {
				// Each row reports ACTION_REQUEST_NTD and ACTION_CHECK_NTD back through
				// onRowAction.
				TrainingNeedToDoRow row = new TrainingNeedToDoRow(activity, this,
						ACTION_REQUEST_NTD,
						ACTION_CHECK_NTD);
				row.bindRow(pos, item);
				needToDoTable.addRow(row);
				pos++;
			}
		} else {
			// When the page has no rows, a single placeholder row is added so the table is not
			// left blank.
			TrainingNeedToDoRow row = new TrainingNeedToDoRow(activity, this,
					ACTION_REQUEST_NTD,
					ACTION_CHECK_NTD);
			row.showEmptyRow();
			needToDoTable.addRow(row);
		}
	}

	/**
	 * 381
	 * gui yeu cau luu van de can thuc hien
	 *
	 * @param item
	 */
	private void openFeedbackEdit(TrainingIssue item) {
		activity.showLoading();

		// The issue gets this plan's id before request 381 is sent under the "feedbackdto" key.
		// Case 381 in handleResponseData handles the reply.
		item.setPlanId(trainingPlanItem.getPlanId());
		Bundle data = new Bundle();
		data.putSerializable("feedbackdto", item);
		sendRequest(data, 381,
				TbhvActionHandler.getInstance());
	}

	/**
	 * 384
	 * goi api send phieu danh gia
	 */
	private void submitTrainingPlan() {
		activity.showLoading();
		Bundle data = new Bundle();
		// The shared plan object is stamped with the user, update date and send date before
		// request 384. 384 has no case in handleResponseData, so its reply goes to the superclass.
		trainingPlanItem.setUpdateUser(GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName());
		trainingPlanItem.setUpdateDate(DateUtils.getCurrentDate());
		trainingPlanItem.setSendDate(DateUtils.getCurrentDate());
		data.putSerializable("tbhv gsnpp trainig plan item", trainingPlanItem);
		sendRequest(data, 384, TbhvActionHandler.getInstance());
	}

	/**
	 * Creates the item dialog.
	 */
	private void createItemDialog() {
		// Built only once. onCreate calls it, so itemDialog and itemDialogView exist before any
		// click or row handler uses them.
		if (itemDialog == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			itemDialogView = new ToDoDialogView(activity, this,
					ACTION_REQUEST_REIMPLEMENT, ACTION_DELETE_PROBLEM,
					ACTION_UPDATE_PROBLEM_DONE, ACTION_CHECK_ADD_PROBLEM,
					ACTION_EDIT,
					ACTION_UPDATE_NEED_TO_DO,
					ACTION_CLOSE);
			build.setView(itemDialogView.dialogView);
			itemDialog = build.create();
			// The dialog cannot be dismissed by touching outside or pressing back. Only the close
			// actions handled in onItemAction dismiss it.
			itemDialog.setCanceledOnTouchOutside(false);
			itemDialog.setCancelable(false);
			Window window = itemDialog.getWindow();
			// An alpha of 0 makes the window background transparent, so only the dialog view's own
			// layout is visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * 383
	 * cap nhat trang thai da xong cua phieu can thuc hien
	 *
	 * @param item
	 */
	private void updateNeedToDo(TrainingIssue item) {
		activity.showLoading();
		Bundle data = new Bundle();
		// Used for every status change, since complete, re-open, edit and update all end here.
		// They all send request 383, and the reply reloads the current page.
		item.setPlanId(trainingPlanItem.getPlanId());// planId
		item.setUpdateDate(DateUtils.getCurrentDate());
		item.setUpdateUser(GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName());
		data.putSerializable("tbhv gsnpp trainig plan item", item);
		sendRequest(data, 383,
				TbhvActionHandler.getInstance());
	}

	/**
	 * 382
	 * xoa item can thuc hien
	 *
	 * @param item
	 */
	private void deleteNeedToDo(TrainingIssue item) {
		activity.showLoading();
		Bundle data = new Bundle();
		// Sends request 382, and the reply reloads from page 1.
		item.setPlanId(trainingPlanItem.getPlanId());// planId
		data.putSerializable("tbhv gsnpp trainig plan item", item);
		sendRequest(data, 382,
				TbhvActionHandler.getInstance());

	}

	/**
	 * get instance
	 *
	 * @param bundle
	 * @return
	 */
	public static TrainingNeedToDoFragment newInstance(Bundle bundle) {
		// The bundle must carry the plan under the key read in onCreate.
		TrainingNeedToDoFragment fragment = new TrainingNeedToDoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 380
	 * lay danh sach can thuc hien
	 *
	 * @param page
	 */
	private void loadPage(int page, boolean getTotalPage) {
		// The loading indicator is shown only when it is not already up. Response handlers hide it
		// before calling this method, so it comes up again for the reload.
		if (activity.isLoading() == false) {
			activity.showLoading();
		}
		Bundle data = new Bundle();
		data.putInt("staffId", GlobalInfo.getInstance().getProfile()
				.getStaffInfo().getStaffId());
		data.putLong("supTrainingPlanId", trainingPlanItem.getPlanId());// planId
		data.putInt("page", page);
		data.putBoolean("getTotalPage", getTotalPage);
		// Recorded before the reply arrives, so fillNeedToDoList sets the paging control to the
		// page that was requested.
		this.currentPage = page;
		sendRequest(data, 380,
				TbhvActionHandler.getInstance());
	}

	/**
	 * 375
	 * chuyen sang man hinh chi tiet ke hoach
	 */
	private void requestPlanDetail() {
		Bundle data = new Bundle();
		data.putSerializable("tbhv gsnpp trainig plan item",
				trainingPlanItem);
		// Unlike the other requests, this one uses switchFragment to move to another screen,
		// passing the plan under the same key.
		switchFragment(data, 375,
				TbhvActionHandler.getInstance());
	}

	/**
	 * applyDaySelection used to apply the selected date
	 *
	 * @param year
	 * @param month
	 * @param day
	 */
	public void applyDaySelection(int year, int month, int day) {
		// Forwards the picked date to the dialog view, which onCreate has already built.
		itemDialogView.applyPickedDate(year, month, day);
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		activity.hideLoading();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		// Loading is hidden before the dispatch, so the loadPage calls below show it again.
		activity.hideLoading();
		switch (event.getRequest().requestCode) {
		case 380: {
			needToDoData = (VisitListData) event.getData();
			fillNeedToDoList();
		}
			break;
		case 381: {
			activity.showMessage(StringUtils.getString(R.string.TEXT_NEED_TO_DO_SUCCESSFUL));
			itemDialog.dismiss();
			// Saving and deleting reload page 1 with the total, while case 383 reloads
			// currentPage.
			loadPage(1, true);
		}
			break;
		case 382: {
			activity.showMessage(StringUtils.getString(R.string.TEXT_DELETE_NEED_TO_DO_SUCCESSFUL));
			itemDialog.dismiss();
			loadPage(1, true);
		}
			break;
		case 383: {
			activity.showMessage(StringUtils.getString(R.string.TEXT_UPDATE_NEED_TO_DO_SUCCESSFUL));
			itemDialog.dismiss();
			loadPage(currentPage, true);
		}
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
		case 169:
			// Broadcast 169 reloads page 1 only while this fragment is visible.
			if (this.isVisible()) {
				loadPage(1, true);
			}
			break;
		default:
			super.onBroadcastReceived(action, extras);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View control, Object data) {
		// The superclass handles the event first. Codes with no case here, including ACTION_CANCEL
		// and ACTION_NONE, do nothing further.
		super.onItemAction(action, control, data);
		switch (action) {
		// Confirm pattern: agree sends the paired code back here with the same data. For example,
		// ACTION_DELETE_PROBLEM leads to ACTION_DELETE_PROBLEM_DONE, then deleteNeedToDo, then
		// 382, then dismiss and reload page 1.
		case ACTION_DELETE_PROBLEM: {
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_DELETE_PROBLEM_DONE),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_DELETE_PROBLEM_DONE,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);
		}
			break;
		case ACTION_UPDATE_PROBLEM_DONE: {
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_PROBLEM_DONE,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);
		}
			break;
		case ACTION_REQUEST_REIMPLEMENT: {
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_REQUEST_REIMPLEMENT),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_REIMPLEMENT,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);

		}
			break;
		case ACTION_CHECK_ADD_PROBLEM: {
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_SAVE_NEED_TO_DO),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SAVE_ADD_PROBLEM,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);
		}
			break;
		case MENU_CUSTOMER_LIST: {
			DialogUtils.hideKeyboard(activity);
			requestPlanDetail();
		}
			break;
		case ACTION_SEND_PLAN: {
			// Both buttons are disabled before request 384 goes out, and nothing in this fragment
			// enables them again afterward.
			DialogUtils.setViewEnabled(addNewButton, false);
			DialogUtils.setViewEnabled(sendButton, false);
			submitTrainingPlan();
		}
			break;
		case ACTION_SAVE_ADD_PROBLEM: {
			openFeedbackEdit((TrainingIssue) data);
		}
			break;
		case ACTION_EDIT: {
			DialogUtils.showConfirmDialog(this, activity,
					StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_UPDATE_DONE,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);
		}
			break;
		case ACTION_UPDATE_DONE: {
			// Unlike ACTION_PROBLEM_DONE, this path overwrites the completion date before sending
			// request 383.
			TrainingIssue t = (TrainingIssue) data;
			t.setCompleteDate(DateUtils.getCurrentDate()); // set ngay thuc hien = ngay hien tai
			updateNeedToDo(t);
		}
			break;
		// Handled the same way as ACTION_CLOSE.
		case 373: {
			itemDialog.dismiss();
			if (selectedCheckBox != null) {
				selectedCheckBox.setChecked(false);
			}
		}
			break;
		case ACTION_DELETE_PROBLEM_DONE: {
			deleteNeedToDo((TrainingIssue) data);
		}
			break;
		case ACTION_PROBLEM_DONE: {
			updateNeedToDo((TrainingIssue) data);
		}
			break;
		// ACTION_PROBLEM_DONE, ACTION_REIMPLEMENT and ACTION_UPDATE_NEED_TO_DO_DONE each send the
		// issue unchanged from the dialog through request 383.
		case ACTION_REIMPLEMENT: {
			updateNeedToDo((TrainingIssue) data);
		}
			break;
		case ACTION_UPDATE_NEED_TO_DO: {
			DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_UPDATE_NEED_TO_DO),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_UPDATE_NEED_TO_DO_DONE,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, data);
		}
			break;
		case ACTION_UPDATE_NEED_TO_DO_DONE: {
			updateNeedToDo((TrainingIssue) data);
		}
			break;
		case ACTION_CLOSE: {
			itemDialog.dismiss();
			if (selectedCheckBox != null) {
				selectedCheckBox.setChecked(false);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowAction(int action, View control, Object data) {
		// The same code comes from two sources. A checkbox opens the dialog in approve mode and is
		// remembered, while the row itself picks a mode from the staff type and the plan date.
		switch (action) {
		case ACTION_CHECK_NTD: {
			if (control instanceof CheckBox) {
				itemDialog.show();
				selectedCheckBox = (CheckBox) control;
				TrainingIssue t = (TrainingIssue) data;
				itemDialogView.showApprove(t);
			}  else if (control instanceof TrainingNeedToDoRow) {
				itemDialog.show();
				TrainingIssue t = (TrainingIssue) data;
				// For staff types 3, 7, 0 and 9, a plan before today opens read-only and a plan
				// dated today opens for editing. A later date, or any other staff type, shows the
				// dialog without calling a show method on itemDialogView.
				if (GlobalInfo.getInstance().getProfile().getStaffInfo()
						.getStaffType() == 2) {
					// loai nhan vien 2 chi dc xem ket qua. khong sua dc
					itemDialogView.showIfPresent(t);
				} else if (GlobalInfo.getInstance().getProfile().getStaffInfo()
						.getStaffType() == 3
					|| GlobalInfo.getInstance().getProfile().getStaffInfo()
					.getStaffType() == 7
					|| GlobalInfo.getInstance().getProfile().getStaffInfo()
					.getStaffType() == 0
					|| GlobalInfo.getInstance().getProfile().getStaffInfo()
					.getStaffType() == 9) {
					if (DateUtils.compareDates(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDate()) == -1) {
						itemDialogView.showIfPresent(t);
					} else if (DateUtils.compareDates(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDate()) == 0) {
						itemDialogView.showEdit(t);
					}
				}
			}
		}
			break;
		case ACTION_REQUEST_NTD: {
			itemDialog.show();
			// Opens the read-only view and records the control as the selected checkbox.
			selectedCheckBox = (CheckBox) control;
			TrainingIssue t = (TrainingIssue) data;
			itemDialogView.showReadOnly(t);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowClick(View view, Object data) {
		// Reloads the current page without asking for the total, so fillNeedToDoList keeps the
		// earlier total unless a positive one comes back.
		loadPage(needToDoTable.getPagingControl().getCurrentPage(), false);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == addNewButton) { // them moi
			itemDialog.show();
			// Prepares the dialog for a new issue from the plan's getStaffIdGs() value and raw
			// date.
			itemDialogView.setupNew(trainingPlanItem.getStaffIdGs(), trainingPlanItem.getDateRaw());

		} else if (view == sendButton) {
			// Agree routes ACTION_SEND_PLAN back to onItemAction. Cancel sends ACTION_NONE with
			// null data, which has no case.
			DialogUtils.showConfirmDialog(this, activity,
					StringUtils.getString(R.string.TEXT_CONFIRM_SEND_TRAINING),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
					ACTION_SEND_PLAN,
					StringUtils.getString(R.string.TEXT_BUTTON_CANCEL),
					ACTION_NONE, null);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// Without arguments trainingPlanItem stays null.
		if (data != null) {
			trainingPlanItem = (TrainingPlan) data
					.getSerializable("tbhv gsnpp trainig plan item");
		}
		needToDoData = new VisitListData();
		currentPage = 1;
		// The dialog is created here, before onCreateView, because bindViews and the handlers use
		// it.
		createItemDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.layout_tbhv_training_need_to_do_view,
				container, false);
		// The inflated layout is passed to super as the container, and the view that super returns
		// becomes the root that bindViews searches.
		parent = super.onCreateView(inflater, (ViewGroup) parent, savedInstanceState);
		// Loaded before bindViews, whose setupView calls use this screen's action codes.
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_HUANLUYEN_CANTHUCHIEN);
		bindViews(parent);
		loadPage(1, true);
		return parent;
	}

}
