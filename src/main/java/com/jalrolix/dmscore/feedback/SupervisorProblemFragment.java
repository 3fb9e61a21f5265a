/*
 * Shows a paged table of problems for the signed-in staff member, filtered by status and date
 * range, and lets a supervisor mark a problem done. List requests use code 257 and the done update
 * uses 259. handleResponseData merges each list result into pageData, adjusts the paging control
 * and calls renderRows to rebuild the table. A row tap (action 258) opens a detail popup. Ticking
 * a row's checkbox (259) or pressing the popup's perform button asks for confirmation, and
 * agreeing sends the update, after which the list is reloaded. The flags loaded, refreshRequested
 * and resetPaging are shared between requestProblemList, handleResponseData and renderRows and
 * steer how each response is applied.
 */
package com.jalrolix.dmscore.feedback;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ProblemDetail;
import com.jalrolix.dmscore.model.report.ProblemPageResult;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

public class SupervisorProblemFragment extends BaseFragment implements RowListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
	
	private static final int STATUS_CREATE = 1;
	/**
	 * Status value sent by markDone as feedBackStatus.
	 */
	private static final int STATUS_GSNPP_DONE = 2;
	private static final int STATUS_TBHV_DONE = 2;
	/**
	 * Event codes given to the confirm dialog's buttons and received back in onItemAction; they
	 * must not clash with the other codes handled there, such as 2.
	 */
	private static final int DIALOG_AGREE = 3;
	private static final int DIALOG_DENY = 4;
	/**
	 * Rows per page; used both in the limit clause of requestProblemList and in the row numbering
	 * of renderRows.
	 */
	public static final int PAGE_SIZE = 10;

	Spinner statusSpinner;
	VNMEditTextClearable fromDateEdit;
	VNMEditTextClearable toDateEdit;
	Button searchButton;

	DMSTableView tableView;
	// 1 la fromStart, 2 la toDate
	int pickingDateField;

	SupervisorActivity supervisorActivity;

	/**
	 * False until the first list response is handled; while false, requestProblemList sends no
	 * filters and renderRows sets the table header.
	 */
	boolean loaded = false;

	/**
	 * Current page of problems plus totalSize; handleResponseData either replaces it or merges
	 * into it.
	 */
	ProblemPageResult pageData = new ProblemPageResult();
	/**
	 * Set by a search or the 169 broadcast so the next list response replaces pageData and
	 * restarts paging at page 1; cleared once that response is rendered.
	 */
	boolean refreshRequested = false;
	// filter
	String fromDate = "";
	/**
	 * Date bounds in yyyy-MM-dd form, set when a search runs; an empty string means no bound and
	 * the key is left out of the request.
	 */
	String toDate = "";

	TextView statusLabel;

	/**
	 * Spinner position captured when a search runs: 0 means all, and -1 is the value before any
	 * search or reset.
	 */
	int statusFilter = -1;

	/**
	 * Set when the last remaining row of a page was marked done, so the reload restarts paging at
	 * page 1.
	 */
	boolean resetPaging = false;

	/**
	 * Created on the first showActionDialog call and reused afterwards.
	 */
	AlertDialog actionDialog;
	ProblemDetailPopup actionDialogView;
	/**
	 * Problem waiting for confirmation; onItemAction reads it when DIALOG_AGREE comes back,
	 * because the dialog only reports an event code.
	 */
	ProblemDetail selectedProblem;

	/**
	 * Shows progress and dispatches request 259 carrying the feedback id, the done status and the
	 * current time; the reply is handled in the 259 branches of handleResponse and
	 * handleResponseData.
	 */
	private void markDone(ProblemDetail problem) {
		supervisorActivity.showProgress(StringUtils.getString(R.string.loading));
		ThreadState request = new ThreadState();
		Bundle data = new Bundle();
		data.putString("feedBackId", String.valueOf(problem.feedbackId));
		data.putString("feedBackStatus", String.valueOf(STATUS_GSNPP_DONE));
		data.putString("done_date", DateUtils.getCurrentDateTime());

		request.listener = this;
		request.requestCode = 259;
		request.data = data;

		// send the request to the ScreenNavigator
		ScreenNavigator.getInstance().dispatch(request);
	}

	/**
	 * Clears the spinner, both date edits and the stored bounds, and sets statusFilter to 0 (all).
	 * Only the spinner is null-checked, so the date edits must already be bound by bindViews.
	 */
	private void resetFilters() {
		if (statusSpinner != null) {
			statusSpinner.setSelection(0);
		}
		statusFilter = 0;
		fromDateEdit.setText("");
		toDateEdit.setText("");
		fromDate = "";
		toDate = "";
	}

	/**
	 * Builds the popup dialog once and wires its perform button to this fragment's onClick; every
	 * call rebinds the popup to the given problem before showing it.
	 */
	private void showActionDialog(ProblemDetail problem) {
		if (actionDialog == null) {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(supervisorActivity, R.style.DarkAlertDialog);
			actionDialogView = new ProblemDetailPopup(supervisorActivity, this);
			dlgBuilder.setView(actionDialogView.popupView);

			actionDialog = dlgBuilder.create();
			Window window = actionDialog.getWindow();
			// Alpha 0 makes the window background transparent, so only the popup's own layout is
			// drawn.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

			ViewAccessController.getInstance().bindClickListener(actionDialogView.performButton, this);
		}

		actionDialogView.bind(problem);
		actionDialog.show();
	}

	private void confirmDone(ProblemDetail problem) {
		selectedProblem = problem;
		DialogUtils.showConfirmDialog(
				this,
				supervisorActivity,
				StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
				StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_AGREE,
				StringUtils.getString(R.string.TEXT_BUTTON_DENY), DIALOG_DENY,
				null, false, false);
	}

	/**
	 * Standard factory that stores the bundle as the fragment's arguments.
	 */
	public static SupervisorProblemFragment newInstance(Bundle b) {
		final SupervisorProblemFragment fragment = new SupervisorProblemFragment();
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Item order matters: position 0 is "all", and positions 1 to 3 are sent as typeProblemGSNPP
	 * by requestProblemList.
	 */
	public void setupStatusSpinner() {
		// setup status spinner,
		String[] statusItems = new String[] { StringUtils.getString(R.string.TEXT_ALL),
				StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE),
				StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE),
				StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE) };

		StringSpinnerAdapter aTypeAdapter = new StringSpinnerAdapter(supervisorActivity, R.layout.simple_spinner_item, statusItems);
		statusSpinner.setAdapter(aTypeAdapter);
	}

	/**
	 * The month from the picker is zero-based, so it is incremented, and day and month are
	 * zero-padded; day 5 with month index 2 gives "05/03/<year> " with a trailing space, which
	 * onClick trims.
	 */
	public void updateDateField(int dayOfMonth, int monthOfYear, int year) {
		String dayS = String.valueOf(dayOfMonth);
		++monthOfYear;
		String monthS = String.valueOf(monthOfYear);
		if (dayOfMonth < 10)
			dayS = "0" + dayS;
		if (monthOfYear < 10)
			monthS = "0" + monthS;
		if (pickingDateField == 1) {
			fromDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			fromDateEdit.setText(new StringBuilder().append(dayS).append("/").append(monthS).append("/").append(year)
					.append(" "));
		}
		if (pickingDateField == 2) {
			toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			toDateEdit.setText(new StringBuilder().append(dayS).append("/").append(monthS).append("/").append(year)
					.append(" "));
		}
	} 

	@Override
	public void handleResponse(ResponseEvent event) {
		switch (event.getActionEvent().requestCode) {
			case 257:
				supervisorActivity.closeProgressDialog();
				break;
			case 259:
				supervisorActivity.closeProgressDialog();
				break;

			default:
				super.handleResponse(event);
				break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getActionEvent().requestCode) {

			case 257: {
				ProblemPageResult apResult = (ProblemPageResult) event.getModelData();
				if (apResult != null) {
					// cap nhat lai du lieu trong view
					if (loaded && !refreshRequested) {
						// On a plain page move after the first load only the rows are replaced,
						// and totalSize is kept unless the server sent a positive count.
						pageData.problems = apResult.problems;
						if (apResult.totalSize > 0) {
							pageData.totalSize = apResult.totalSize;
						}
					} else {
						// First load or refresh: the whole result becomes the page data.
						pageData = apResult;
					}

					// Paging is recalculated only on first load, refresh or reset; ordinary page
					// moves leave the control as it is.
					if (loaded == false || refreshRequested || resetPaging) {
						if (pageData.problems != null && pageData.problems.size() > 0) {
							tableView.getPagingControl().setVisibility(View.VISIBLE);
							// A negative totalPages is treated as not yet set, so paging is
							// initialised and moved to page 1.
							if (tableView.getPagingControl().totalPages < 0 || refreshRequested || resetPaging) {
								tableView.updatePaging(pageData.totalSize, 1);
								tableView.getPagingControl().setCurrentPage(1);
							}
						} else {
							// HIDE TABLE LABEL NAY DI
							tableView.getPagingControl().setVisibility(View.GONE);
						}
					}

					// Rows are rendered before loaded is set, so the header is added on the first
					// render.
					renderRows();
					if (loaded == false) {
						loaded = true;
					}
					if (refreshRequested) {
						refreshRequested = false;
					}

					if (resetPaging) {
						resetPaging = false;
					}
				}
				supervisorActivity.closeProgressDialog();
			}
				break;
			case 259: {
				// The update reply is parsed as an integer, and only a value of 1 triggers a
				// reload.
				int res = Integer.parseInt((String) event.getModelData());
				supervisorActivity.closeProgressDialog();
				if (res == 1) {
					// getCurrentPage is 1-based while requestProblemList takes a 0-based page,
					// hence the minus one. With one row or fewer on the page, resetPaging is set
					// and page 0 is reloaded instead.
					if (pageData.problems.size() > 1) {
						requestProblemList(tableView.getPagingControl().getCurrentPage() - 1, true, false);
					} else {
						resetPaging = true;
						requestProblemList(0, true, false);
					}
				}

			}
				break;
			default:
				super.handleResponseData(event);
				break;
		}
	}

	@Override
	protected void onBroadcastReceived(int actionId, Bundle actionData) {
		switch (actionId) {
			case 169:
				if (isVisible()) {
					refreshRequested = true;
					resetFilters();
					requestProblemList(0, true, false);
				}
				break;
			default:
				super.onBroadcastReceived(actionId, actionData);
				break;
		}
	}

	// ItemClick
	@Override
	public void onItemAction(int eventType, View view, Object data) {
		// The request object is used only by case 2, which navigates with request code 155.
		ThreadState request = new ThreadState();
		switch (eventType) {
			case DIALOG_AGREE:
				markDone(selectedProblem);
				break;
			case DIALOG_DENY:
				// Rebuilding the rows restores each checkbox from its problem's status, undoing
				// the tick the user just made.
				renderRows();
				break;
			case 2:
				request.requestCode = 155;
				request.listener = this;
				ScreenNavigator.getInstance().navigate(request);
				break;
			default:
				super.onItemAction(eventType, view, data);
				break;
		}

	}

	// ROW LISTENER CALLBACK, ON ROW TOUCH
	@Override
	public void onRowAction(int action, View v, Object row) {
		// Action 259 comes from a row checkbox tick and 258 from a row tap; both are handled only
		// when reported with tableView as the view.
		if (action == 259 && v == tableView) {
			confirmDone((ProblemDetail) row);
		} else if (action == 258 && v == tableView) {
			showActionDialog((ProblemDetail) row);
		}
	}

	@Override
	public void onRowClick(View v, Object row) { 
		if (v == tableView) {
			if (tableView.getPagingControl().getCurrentPage() - 1 >= 0)
				requestProblemList(tableView.getPagingControl().getCurrentPage() - 1, false, false);
			else
				requestProblemList(0, false, false);
		} 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			supervisorActivity = (SupervisorActivity) activity;
		} catch (Exception ex) {
			DebugLog.warn("", CrashHandler.getStackTraceText(ex));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			refreshRequested = true;
			String strS = fromDateEdit.getText().toString().trim();
			String strE = toDateEdit.getText().toString().trim();
			try {
				if (!StringUtils.isNullOrEmpty(strS)) {
					// Converts the entered text to yyyy-MM-dd so the string comparison below
					// orders the two bounds by date.
					fromDate = StringUtils.formatDate(StringUtils.parseDate(strS, ""), "yyyy-MM-dd");
				} else {
					fromDate = "";
				}
				if (!StringUtils.isNullOrEmpty(strE)) {
					toDate = StringUtils.formatDate(StringUtils.parseDate(strE, ""), "yyyy-MM-dd");
				} else {
					toDate = "";
				}

			} catch (Exception ex) {
				// Any parse failure shows a toast and returns without sending a request.
				DebugLog.errorStackTrace("", ex);
				supervisorActivity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}

			if (!StringUtils.isNullOrEmpty(fromDate) && !StringUtils.isNullOrEmpty(toDate)) {
				// Lexicographic order of yyyy-MM-dd strings matches date order; a start after the
				// end only shows a toast.
				if (fromDate.compareTo(toDate) > 0) {
					supervisorActivity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_ERROR));
				} else {
					// The spinner position is captured only when a search runs, so changing the
					// spinner alone does not filter.
					statusFilter = statusSpinner.getSelectedItemPosition();
					requestProblemList(0, true, false);
				}
			} else {
				statusFilter = statusSpinner.getSelectedItemPosition();
				requestProblemList(0, true, false);
			}

		} else if (v == actionDialogView.performButton) {
			// Starts confirmation for the problem shown in the popup, then closes the popup.
			confirmDone(selectedProblem = actionDialogView.problem);
			if (actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
		} else if (v == actionDialogView.closeButton) {
			if (actionDialog.isShowing()) {
				actionDialog.dismiss();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_supervisor_track_and_fix_problems_of_gsnpp_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_THEODOIKHACPHUC_CANTHUCHIEN);
		hideHeader();
		supervisorActivity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_TRACK_AND_FIX_PROBLEMS_GSNPP));
		bindViews(view);
		if (!loaded) {
			requestProblemList(0, true, true);
		}
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		updateDateField(day, month, year);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onResume() {
		if (loaded)
			renderRows();
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v == fromDateEdit && !fromDateEdit.onTouchEvent(event)) {
			pickingDateField = 1;
			supervisorActivity.showDatePickerDialog(null, true, this);
		}
		if (v == toDateEdit && !toDateEdit.onTouchEvent(event)) {
			pickingDateField = 2;
			supervisorActivity.showDatePickerDialog(null, true, this);
		}
		return true;
	}

	/**
	 * page is 0-based and becomes a limit clause: page 2 gives " limit 20,10". Filters are added
	 * only after the first load, and typeProblemGSNPP only when both the current spinner position
	 * and the captured statusFilter are above 0.
	 */
	public void requestProblemList(int page, boolean isAll, boolean getListProblemType) {

		supervisorActivity.showProgress(StringUtils.getString(R.string.loading));

		Bundle data = new Bundle();

		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
		// chi lay 1 lan ....
		data.putBoolean("getListPRoblemType", getListProblemType);
		data.putBoolean("isAll", isAll);

		data.putString("page", " limit " + page * PAGE_SIZE + "," + PAGE_SIZE);

		if (loaded) {
			if (statusSpinner.getSelectedItemPosition() > 0 && statusFilter > 0) {
				data.putString("typeProblemGSNPP", String.valueOf(statusFilter));
			}
			if (!StringUtils.isNullOrEmpty(fromDate)) {
				data.putString("FROM_DATE", fromDate);
			}
			if (!StringUtils.isNullOrEmpty(toDate)) {
				data.putString("TO_DATE", toDate);
			}
		}
		this.sendRequest(data, 257, ScreenNavigator.getInstance());
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void bindViews(View view) {

		// Each view is set up through ViewAccessController with this screen's action code before
		// listeners are bound to it.
		statusSpinner = (Spinner) ViewAccessController.getInstance().setupView(view, R.id.spStatusCode, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_TRANGTHAI);
		ViewAccessController.getInstance().bindSpinnerSelection(statusSpinner, this);

		setupStatusSpinner();

		toDateEdit = (VNMEditTextClearable)
				ViewAccessController.getInstance().setupGoneEditableView(view, R.id.etInputEndDate, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_DENNGAY, 0);
		// Disabling touch on the date edits routes taps to onTouch, which opens the date picker
		// instead of allowing typing.
		toDateEdit.setTouchEnabled(false);
		ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);

		fromDateEdit = (VNMEditTextClearable)
				ViewAccessController.getInstance().setupGoneEditableView(view, R.id.etInputFromDate, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_TUNGAY, 0);
		fromDateEdit.setTouchEnabled(false);
		ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
		fromDateEdit.setTouchEnabled(false);

		searchButton = (Button) ViewAccessController.getInstance().setupView(view, R.id.btSearch, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_TIMKIEM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		ViewAccessController.getInstance().setupView(view, R.id.lnSearch, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_TIMKIEM);
		statusLabel = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvStatus, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_TRANGTHAI);

		// tableview
		tableView = (DMSTableView) view.findViewById(R.id.tbListProblems);
		// Row taps, checkbox ticks and page changes from the table come back to onRowAction and
		// onRowClick.
		tableView.setListener(this);

	}

	/**
	 * Clears and rebuilds every row from pageData, or shows the empty text when there are no
	 * problems. Numbers continue across pages: the second row on page 3 is (3-1)*10+2 = 22.
	 */
	public void renderRows() {
		tableView.clearRows();
		if (pageData == null || pageData.problems == null || pageData.problems.size() <= 0) {
			tableView.showEmptyText(StringUtils.getString(R.string.TEXT_NOTIFY_NO_HAVE_PROBLEM));
		} else {
			int n = pageData.problems.size();
			int stt = 1;
			for (int i = 0; i < n; i++) {
				ProblemDetail problem = pageData.problems.get(i);

				SupervisorProblemRow row = new SupervisorProblemRow(supervisorActivity, tableView, this);
				row.setClickable(true);
				// The tag holds the row's 1-based position within the current page.
				row.setTag(Integer.valueOf(stt));
				row.bindProblem((tableView.getPagingControl().getCurrentPage() - 1) * PAGE_SIZE + stt, problem);
				tableView.addRow(row);
				stt++;
			}
		}
		// header row is added only before the first load completes
		if (!loaded)
			tableView.setHeader(new SupervisorProblemRow(supervisorActivity, tableView, this));

	}
}
