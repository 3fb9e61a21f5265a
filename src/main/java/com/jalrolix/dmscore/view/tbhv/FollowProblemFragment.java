/*
 * Shows a paged, filterable table of follow-up problems and lets the user view, update, reopen or
 * delete them through confirmation dialogs. onClick validates the two date fields and three
 * spinners and stores them in string fields. loadProblems sends those filters as request 230.
 * handleResponseData stores the reply, rebinds the spinner options when a summary is present and
 * redraws the rows through refreshList. Row and dialog actions reach onRowAction and onItemAction,
 * which set the chosen ProblemInfo's status before submitUpdate (request 212) or submitDelete
 * (request 260) dispatches it, and then reload the first page.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.model.report.SlotGroup;
import com.jalrolix.dmscore.model.report.ProblemInfo;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StatusGroups;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Danh sach van de follow
 */
public class FollowProblemFragment extends BaseFragment implements
		ItemClickListener, RowListener, View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Values for dateTargetField, telling setDateText whether the picked date goes into the
	 * from-date or the to-date field.
	 */
	private static final int REQUEST_DATE_FROM = 1;
	private static final int REQUEST_DATE_TO = 2;
	/**
	 * Action codes handed to DialogUtils.showConfirmDialog for the agree and cancel buttons; the
	 * chosen one comes back, with the data, as the action of onItemAction.
	 */
	public static final int DIALOG_CONFIRM_UPDATE = 31;
	public static final int DIALOG_CANCEL_UPDATE = 32;
	public static final int DIALOG_CONFIRM_DELETE = 33;
	public static final int DIALOG_CANCEL_DELETE = 34;
	public static final int DIALOG_CANCEL_UPDATE_NEW = 36;
	public static final int DIALOG_CONFIRM_UPDATE_NEW = 35;
	/**
	 * Set in onTouch just before a picker opens and read by setDateText when the date comes back.
	 */
	private int dateTargetField;
	Spinner staffSpinner;
	Spinner statusSpinner;
	VNMEditTextClearable fromDateEdit;
	VNMEditTextClearable toDateEdit;
	Button searchButton, addNoteButton;
	private DMSTableView problemTable;
	/**
	 * Last reply of request 230; refreshList and onResume draw its slots.
	 */
	SlotGroup problemListData;
	/**
	 * Set after the first load in onCreateView, so a recreated view does not send the initial
	 * request again; onResume redraws the cached data instead.
	 */
	private boolean dataLoaded;
	FollowProblemDetailView editDialogView;
	ProblemInfo selectedProblem;
	AlertDialog editDialog;
	/**
	 * Holds the isFromList flag of the last confirm dialog so onItemAction can pass it on when the
	 * user answers.
	 */
	boolean confirmFromList;

	private Spinner typeProblemSpinner;
	private ArrayList<SpinnerItem> typeProblemOptions;
	private List<SpinnerItem> staffOptions = null;
	private List<SpinnerItem> statusOptions = null;
	/**
	 * Each filter is empty when unset, and loadProblems then leaves its key out of the request.
	 */
	private String staffIdFilter = "";
	private String statusFilter = "";
	private String fromDateFilter = "";
	private String toDateFilter = "";
	private String typeProblemFilter = "";
	/**
	 * Action codes handled by onItemAction next to the dialog codes.
	 */
	public static final int ACTION_EDIT_PROBLEM = 5;
	public static final int ACTION_DELETE_PROBLEM = 6;

	/**
	 * Builds and dispatches request 230 for one page of ten problems. With reset it asks for the
	 * first page and sets mode 11, which makes handleResponseData take the new page count and go
	 * back to page 1; otherwise it uses the paging control's current page. checkRequestAll travels
	 * as check_request_combobox.
	 */
	private void loadProblems(boolean reset, boolean checkRequestAll) {
		activity.showLoading(StringUtils.getString(R.string.loading));
		Bundle params = new Bundle();
		// Paging control pages start at 1 but the offset starts at 0: on page 3, page becomes 2
		// and the clause reads " limit 20,10".
		int page = reset ? 0 : problemTable.getPagingControl().getCurrentPage() - 1;
		String pagingClause = " limit " + (page * 10) + ",10";
		params.putString("page", pagingClause);
		params.putBoolean("check_pggging", !reset);
		if (!StringUtils.isNullOrEmpty(fromDateFilter)) {
			params.putString("FROM_DATE", fromDateFilter);
		}
		if (!StringUtils.isNullOrEmpty(toDateFilter)) {
			params.putString("TO_DATE", toDateFilter);
		}
		if (!StringUtils.isNullOrEmpty(staffIdFilter)) {
			params.putString("staff_id", staffIdFilter);
		}
		if (!StringUtils.isNullOrEmpty(statusFilter)) {
			params.putString("state", statusFilter);
		}

		if (!StringUtils.isNullOrEmpty(typeProblemFilter)) {
			params.putString("typeProblem",
					typeProblemFilter);
		}
		// The signed-in user's staff and shop ids are sent on every load, whatever the filters
		// are.
		params.putString("staffId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserData().getStaffId()));
		params.putString("shopId", GlobalInfo
				.getInstance().getProfile().getUserData().getShopId());
		params.putBoolean("check_request_combobox",
				checkRequestAll);
		ThreadState req = new ThreadState();
		if (reset) {
			req.mode = 11;
		}
		req.data = params;
		req.listener = this;
		req.requestCode = 230;
		TbhvActionHandler.getInstance().dispatch(req);
	}

	public static FollowProblemFragment newInstance(Bundle b) {
		FollowProblemFragment fragment = new FollowProblemFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Clears every stored filter, puts today's date into both date fields and moves the staff and
	 * status spinners to position 0, the All entry. The filter strings stay empty until the next
	 * search reads the fields again.
	 */
	private void resetFilters() {
		staffIdFilter = "";
		statusFilter = "";
		fromDateFilter = "";
		toDateFilter = "";
		typeProblemFilter = "";
		toDateEdit.setText(DateUtils.formatDate(
				DateUtils.normalizeDate(new Date()), DateUtils.getDefaultDateFormat().toPattern()));
		fromDateEdit.setText(DateUtils.formatDate(
				DateUtils.normalizeDate(new Date()), DateUtils.getDefaultDateFormat().toPattern()));
		staffSpinner.setSelection(0);
		statusSpinner.setSelection(0);
	}

	/**
	 * The dialog and its detail view are built on first use and then reused; each call only binds
	 * the given problem and shows the dialog again.
	 */
	private void showEditDialog(ProblemInfo problem) {
		if (editDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			editDialogView = new FollowProblemDetailView(activity, this);
			View layout = editDialogView.detailView;
			builder.setView(layout);
			editDialog = builder.create();
			Window win = editDialog.getWindow();
			// make it floating
			win.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
					255)));
			// The window takes the size of the detail layout and sits in the centre of the screen.
			win.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			win.setGravity(Gravity.CENTER);
		}
		editDialogView.bindFollowProblem(problem);
		editDialog.show();
	}

	/**
	 * Rebuilds the option lists of the three spinners from a reply summary. Every list starts with
	 * one shared All item whose value is empty, so choosing it clears that filter. Pending fills
	 * the staff list, failed fills the problem-type list, and status gets the fixed values "1" to
	 * "3". Each spinner gets its labels in list order and is reset to position 0, which keeps
	 * spinner positions equal to list indices for onClick.
	 */
	private void bindSpinnerOptions(StatusGroups data) {
		staffOptions = new ArrayList<SpinnerItem>();
		statusOptions = new ArrayList<SpinnerItem>();
		typeProblemOptions = new ArrayList<SpinnerItem>();
		SpinnerItem opt = new SpinnerItem();
		opt.label = StringUtils.getString(R.string.TEXT_ALL);
		opt.value = "";
		staffOptions.add(opt);
		statusOptions.add(opt);
		typeProblemOptions.add(opt);

		if (data.pending != null) {
			for (int i = 0, size = data.pending.size(); i < size; i++) {
				SpinnerItem item = data.pending.get(i);
				staffOptions.add(item);
			}
		}
		if (data.failed != null) {
			for (int i = 0, size = data.failed.size(); i < size; i++) {
				SpinnerItem item = data.failed.get(i);
				typeProblemOptions.add(item);
			}
		}

		// onItemAction writes the same numbers into ProblemInfo.status: 1 for the created-new
		// label and 3 for the approved label.
		for (int i = 1; i <= 3; ++i) {
			SpinnerItem item = new SpinnerItem();
			if (i == 1) {
				item.label = StringUtils.getString(R.string.TEXT_PROBLEM_CREATE_NEW);
			} else if (i == 2) {
				item.label = StringUtils
						.getString(R.string.TEXT_PROBLEM_GSNPP_HAS_DONE);
			} else if (i == 3) {
				item.label = StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED);
			}
			item.value = "" + i;
			statusOptions.add(item);
		}
		int countOfStaffOptions = staffOptions.size();
		int countOfStatusOptions = statusOptions.size();
		int countOftypeProblemOptions = typeProblemOptions.size();
		String[] staffOptNames = new String[countOfStaffOptions];
		String[] statusOptNames = new String[countOfStatusOptions];
		String[] statusTypeProblemOptNames = new String[countOftypeProblemOptions];
		for (int i = 0; i < countOfStaffOptions; ++i) {
			SpinnerItem o = staffOptions.get(i);
			staffOptNames[i] = o.label;
		}
		for (int i = 0; i < countOfStatusOptions; ++i) {
			SpinnerItem o = statusOptions.get(i);
			statusOptNames[i] = o.label;
		}
		for (int i = 0; i < countOftypeProblemOptions; ++i) {
			SpinnerItem o = typeProblemOptions.get(i);
			statusTypeProblemOptNames[i] = o.label;
		}
		StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, staffOptNames);
		staffSpinner.setAdapter(staffAdapter);
		staffSpinner.setSelection(0);
		StringSpinnerAdapter statusAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, statusOptNames);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setSelection(0);
		StringSpinnerAdapter statusTypeProblemAdapter = new StringSpinnerAdapter(
				activity, R.layout.simple_spinner_item,
				statusTypeProblemOptNames);
		typeProblemSpinner.setAdapter(statusTypeProblemAdapter);
		typeProblemSpinner.setSelection(0);
	}

	private void locateProblem(ProblemInfo problem, boolean update) {
		for (int i = 0, size = problemListData.slots.size(); i < size; i++) {
			if (problemListData.slots.get(i).problemId == problem.problemId) {
				break;
			}
		}
	}
	
	/**
	 * Replaces all table rows with one FollowProblemRowView per loaded slot; each row reports back
	 * to onRowAction.
	 */
	private void refreshList() {
		problemTable.clearRows();
		// Row numbers continue across pages: on page 3 the first row is numbered (3-1)*10+1 = 21.
		int rowIndex = (problemTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		for (int i = 0, size = problemListData.slots.size(); i < size; i++) {
			FollowProblemRowView row = new FollowProblemRowView(activity);
			row.bind(problemListData.slots.get(i), rowIndex++);
			row.setListener(this);
			problemTable.addRow(row);
		}
	}

	/**
	 * Writes the picked date as dd/MM/yyyy with a trailing space into the field named by
	 * dateTargetField. month comes zero-based from DatePicker, so day 5 and month 2 become
	 * "05/03/" followed by the year.
	 */
	public void setDateText(int dateOfMonth, int month, int year) {
		String day = String.valueOf(dateOfMonth);
		String mon = String.valueOf((month + 1));
		if (dateOfMonth < 10) {
			day = "0" + day;
		}
		if ((month + 1) < 10) {
			mon = "0" + mon;
		}
		if (dateTargetField == REQUEST_DATE_FROM) {
			fromDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			fromDateEdit.setText(new StringBuilder().append(day).append("/")
					.append(mon).append("/").append(year).append(" "));
		}
		if (dateTargetField == REQUEST_DATE_TO) {
			toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			toDateEdit.setText(new StringBuilder().append(day).append("/")
					.append(mon).append("/").append(year).append(" "));
		}
	}

	/**
	 * Stamps the problem with the current time and the signed-in staff id, then dispatches it as
	 * request 212 behind a progress dialog that the response handlers close.
	 */
	public void submitUpdate(ProblemInfo data, boolean isFromList) {
		activity.showProgressDialog(StringUtils.getString(R.string.loading),
				false);
		ThreadState req = new ThreadState();
        data.updateTime = DateUtils.now();
        data.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
        req.data = data;
        req.listener = this;
        req.requestCode = 212;
        TbhvActionHandler.getInstance().dispatch(req);

	}

	@Override
	public void handleResponse(ResponseEvent event) {
		if (event.getRequest().requestCode == 212) {
			activity.showToastMessage(StringUtils
					.getString(R.string.TEXT_UPDATE_STATUS_FAIL));
		}
		super.handleResponse(event);
		activity.closeProgressDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
		case 230: {
			problemListData = (SlotGroup) event.getData();
			if (event.getRequest().mode == 11) {
				// A fresh search takes the page count of its reply and goes back to page 1.
				problemTable.getPagingControl().setTotalPages(problemListData.totalPages);
				problemTable.getPagingControl().setCurrentPage(1);
			}
			// A reply with a summary rebuilds all three spinners and puts them back on All, while
			// the stored filter strings keep their values until the next search.
			if (problemListData.summary != null) {
				bindSpinnerOptions(problemListData.summary);
			}
			refreshList();
		}
			break;
		case 212: {
			if (editDialogView != null && editDialog != null) {
				editDialog.dismiss();
			}
			locateProblem((ProblemInfo) event.getRequest().data, true);
		}
			break;

		default:
			super.handleResponseData(event);
		}
		activity.closeProgressDialog();
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle b) {
		switch (action) {
		case 169:
			if (this.isVisible()) {
				resetFilters();
				loadProblems(true, true);
			}
			break;
		default:
			super.onBroadcastReceived(action, b);
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
		case DIALOG_CONFIRM_UPDATE: {
			ProblemInfo p = (ProblemInfo) data;
			// 3 is the value of the status option labelled approved.
			p.status = 3;
			submitUpdate(p, this.confirmFromList);
			if (editDialogView != null && editDialog != null) {
				editDialog.dismiss();
			}
			loadProblems(true, true);
			break;
		}
		case DIALOG_CANCEL_UPDATE: {
			locateProblem((ProblemInfo) data, false);
			if (this.confirmFromList) {
				if (editDialogView != null) {
					editDialogView.setSelected(false);
				}
			}
			break;
		}
		case DIALOG_CONFIRM_DELETE:
			ProblemInfo p = (ProblemInfo) data;
			// Status 0 marks the deletion; the time and staff id are stamped here because
			// submitDelete sends the problem as it is.
			p.status = 0;
            p.updateTime = DateUtils.now();
            p.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
			submitDelete(p, this.confirmFromList);
			loadProblems(true, true);
			break;
		case DIALOG_CONFIRM_UPDATE_NEW:
			ProblemInfo p_new = (ProblemInfo) data;
			// Back to status 1, the created-new value, with an empty note.
			p_new.status = 1;
			p_new.note = "";
			submitUpdate(p_new, this.confirmFromList);
			if (editDialogView != null && editDialog != null) {
				editDialog.dismiss();
			}
			loadProblems(true, true);
			break;
		case ACTION_EDIT_PROBLEM: {
			ProblemInfo problem = (ProblemInfo) data;
			problem.note = "";
			// Same as the new-update branch, but it also raises updateCount by one before
			// submitting.
			problem.updateCount++;
			problem.status = 1;
			submitUpdate(problem, true);
			if (editDialogView != null && editDialog != null) {
				editDialog.dismiss();
			}
			loadProblems(true, true);
			break;
		}

		default:
			break;

		}
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
		switch (action) {
		case 154:
			// Xem chi tiet von de
			selectedProblem = (ProblemInfo) data;
			showEditDialog(selectedProblem);
			break;

		case 260:
			confirmDelete(data, false);
			break;

		case 212:
			confirmUpdate(data, false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRowClick(View view, Object data) {
		loadProblems(false, false);
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			DialogUtils.hideKeyboard(activity);
			Pattern pattern = Pattern
					.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
			if (!StringUtils.isNullOrEmpty(fromDateEdit.getText().toString())) {
				String dateFrom = fromDateEdit.getText().toString().trim();
				if (pattern.matcher(dateFrom).matches() == false) {
					activity.showToastMessage(StringUtils
							.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
				try {
					fromDateFilter = StringUtils.formatDate(StringUtils.parseDate(dateFrom, ""), "yyyy-MM-dd");
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					activity.showToastMessage(StringUtils
							.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				fromDateFilter = "";
			}

			if (!StringUtils.isNullOrEmpty(toDateEdit.getText().toString())) {
				String dateTo = toDateEdit.getText().toString().trim();
				if (pattern.matcher(dateTo).matches() == false) {
					activity.showToastMessage(StringUtils
							.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}

				try {
					toDateFilter = StringUtils.formatDate(StringUtils.parseDate(dateTo, ""), "yyyy-MM-dd");
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					activity.showToastMessage(StringUtils
							.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				toDateFilter = "";
			}

			// Filters come from spinner positions only once bindSpinnerOptions has built the
			// lists. A position below 0, meaning nothing is selected, falls back to index 0, the
			// All item with an empty value.
			if (staffOptions != null && statusOptions != null && typeProblemOptions != null) {
				int staffIndex = staffSpinner.getSelectedItemPosition();
				if (staffIndex < 0) {
					staffIndex = 0;
				}
				staffIdFilter = staffOptions.get(staffIndex).value;
				int statusIndex = statusSpinner.getSelectedItemPosition();
				if (statusIndex < 0) {
					statusIndex = 0;
				}
				statusFilter = statusOptions.get(statusIndex).value;

				int typeProblemIndex = typeProblemSpinner.getSelectedItemPosition();
				if (typeProblemIndex < 0) {
					typeProblemIndex = 0;
				}
				typeProblemFilter = typeProblemOptions.get(typeProblemIndex).value;
			} else {
				staffIdFilter = "";
				statusFilter = "";
				typeProblemFilter = "";
			}
			if (!StringUtils.isNullOrEmpty(fromDateFilter)
					&& !StringUtils.isNullOrEmpty(toDateFilter)) {
				// A result of 1 is treated as the from-date being later than the to-date, which
				// shows an alert instead of searching.
				int kq = DateUtils.compareDate(fromDateFilter,
						toDateFilter);
				if (kq == 1) {
					// neu tu ngay > den ngay -> bao loi
					DialogUtils
							.showAlertDialog(this,
									activity,
									StringUtils
											.getString(R.string.TEXT_DATE_TIME_INVALID_2),
									StringUtils
											.getString(R.string.TEXT_BUTTON_CLOSE), 0,
									null, false);
				} else {
					loadProblems(true, false);
				}
			} else {
				loadProblems(true, false);
			}
		} else if (v == addNoteButton) {
			// them moi
			ThreadState req = new ThreadState();
			req.listener = this;
			// Request 253 goes through navigate instead of dispatch and carries no data.
			req.requestCode = 253;
			TbhvActionHandler.getInstance().navigate(req);
		}
		// The detail view's close button also lands here; it only dismisses the dialog.
		if (editDialogView != null && editDialogView.closeButton == v
				&& editDialog != null) {
			editDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_tbhv_follow_problem_list,
				container, false);
		v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		hideHeader();
		activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_TBHV_LIST_FOLLOW_PROBLEM));
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_THEODOIKHACPHUC);
		staffSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spStaffCode, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_GSNPP);
		ViewAccessController.getInstance().setupView(v, R.id.tvStaffCode, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_GSNPP);
		statusSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spStatus, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_TRANGTHAI);
		ViewAccessController.getInstance().setupView(v, R.id.tvStatus, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_TRANGTHAI);
		typeProblemSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spTypeProblem, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_LOAIVANDE);
		ViewAccessController.getInstance().setupView(v, R.id.tvTypeProblem, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_LOAIVANDE);
		ViewAccessController.getInstance().setupView(v, R.id.tvFromDate, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_TUNGAY);
		ViewAccessController.getInstance().setupView(v, R.id.tvToDate, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_DENNGAY);
		fromDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.edTN, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_TUNGAY, 0);
		ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
		toDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.edDN, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_DENNGAY, 0);
		ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
		// Typing is turned off in the date fields, and onTouch opens a picker instead; both fields
		// start at today's date.
		toDateEdit.setTouchEnabled(false);
		fromDateEdit.setTouchEnabled(false);
		fromDateEdit.setText(DateUtils.formatDate(
				DateUtils.normalizeDate(new Date()), DateUtils.getDefaultDateFormat().toPattern()));
		toDateEdit.setText(DateUtils.formatDate(
				DateUtils.normalizeDate(new Date()), DateUtils.getDefaultDateFormat().toPattern()));
		searchButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSearch, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_TIMKIEM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		addNoteButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btAddNote, AccessCodes.ActionCode.TBHV_THEODOIKHACPHUC_THEMMOI);
		ViewAccessController.getInstance().bindClickListener(addNoteButton, this);
		problemTable = (DMSTableView) v.findViewById(R.id.tbProblem);
		problemTable.setListener(this);
		// Only the first view creation loads data; later ones keep the cached list, which onResume
		// draws.
		if (!dataLoaded) {
			loadProblems(true, true);
			dataLoaded = true;
		}
		return v;
	}

	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		setDateText(dayOfMonth, monthOfYear, year);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (dataLoaded && problemListData != null) {
			refreshList();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		// Xu ly cho tu ngay` (trong viec theo doi khac phuc)
		if (v == fromDateEdit) {
			if (!fromDateEdit.onTouchEvent(evt)) {
				dateTargetField = REQUEST_DATE_FROM;
				activity.showDatePickerDialog(fromDateEdit.getText().toString(), true,
						this);
			}
		}
		// Xu ly cho den ngay' (trong viec theo doi khac phuc)
		if (v == toDateEdit) {
			if (!toDateEdit.onTouchEvent(evt)) {
				dateTargetField = REQUEST_DATE_TO;
				activity.showDatePickerDialog(toDateEdit.getText().toString(), true,
						this);
			}
		}
		return true;
	}

	/**
	 * Each confirm method stores isFromList and then shows a dialog whose agree and cancel buttons
	 * send their codes, with the data, back to onItemAction.
	 */
	public void confirmDelete(Object data, boolean isFromList) {
		this.confirmFromList = isFromList;
		DialogUtils.showConfirmDialog(this, activity,
				StringUtils.getString(R.string.TEXT_CONFIRM_DELETE_PROBLEM_DONE),
				StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_CONFIRM_DELETE,
				StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), DIALOG_CANCEL_DELETE, data,
				false, false);
	}

	public void confirmUpdateNew(Object data, boolean isFromList) {
		this.confirmFromList = isFromList;
		DialogUtils.showConfirmDialog(this, activity,
				StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_NEW_PROBLEM_DONE),
				StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_CONFIRM_UPDATE_NEW,
				StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), DIALOG_CANCEL_UPDATE_NEW, data,
				false, false);
	}
	
	public void confirmUpdate(Object data, boolean isFromList) {
		this.confirmFromList = isFromList;
		DialogUtils.showConfirmDialog(this, activity,
				StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE),
				StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
				DIALOG_CONFIRM_UPDATE, StringUtils.getString(R.string.TEXT_BUTTON_CANCEL),
				DIALOG_CANCEL_UPDATE, data, false, false);
	}
	
	/**
	 * Dispatches request 260 with the already stamped problem; mode 9 is set only when isFromList
	 * is true.
	 */
	public void submitDelete(ProblemInfo data, boolean isFromList) {
		activity.showProgressDialog(StringUtils.getString(R.string.loading),
				false);
		ThreadState req = new ThreadState();
		req.data = data;
		if (isFromList) {
			req.mode = 9;
		}
		req.listener = this;
		req.requestCode = 260;
		TbhvActionHandler.getInstance().dispatch(req);
	}
}
