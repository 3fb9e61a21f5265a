/*
 * Shows a supervisor's paged table of follow-up problems for one unit, filtered by staff, status,
 * problem type, customer and date range, and lets the user open, confirm or add problems. Requests
 * go out through sendRequest with numeric codes and come back in handleResponseData: 461 fills the
 * unit spinner, and selecting a unit sends 155 for the problem list, whose response fills the
 * filter spinners and table rows. 261 pages the customer-search dialog, 180 loads a problem's
 * history, and 160 saves a problem update. Filter strings are copied from the widgets only on
 * search, while spinner positions are tracked on every selection so a recreated view can restore
 * them.
 */
package com.jalrolix.dmscore.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.ProblemItem;
import com.jalrolix.dmscore.model.report.ProblemListData;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StatusGroups;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.tbhv.CustomerSearchView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

public class SupervisorFollowProblemFragment extends BaseFragment implements ItemClickListener,
        RowListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener, ColumnSortController.SortListener {

	/**
	 * Tells applyPickedDate which field the open picker writes to, DATE_PICK_FROM or DATE_PICK_TO;
	 * onTouch sets it just before showing the picker.
	 */
	private int datePickTarget;
	Spinner staffSpinner;
	Spinner statusSpinner;
	Spinner problemTypeSpinner;
	VNMEditTextClearable customerCodeEdit;
	VNMEditTextClearable fromDateEdit;
	VNMEditTextClearable toDateEdit;
	Button searchButton;
	Button addNoteButton;
	TextView staffCodeLabel;
	TextView customerCodeLabel;
	TextView statusLabel;
	TextView fromDateLabel;
	TextView toDateLabel;
	TextView unitLabel;

	/**
	 * Customer last picked in the search dialog; search reads its customerCode into
	 * customerCodeFilter, and it is passed back to the dialog with each result page.
	 */
	Customer selectedStaff;
	ProblemItem selectedProblem;
	Spinner unitSpinner;
	ShopProblemAdapter problemAdapter;
	ShopTable shopInfo;
    /**
     * Backing lists for the three filter spinners, index-aligned with spinner positions, so a
     * selected position maps straight to a SpinnerItem and its value.
     */
    private List<SpinnerItem> staffItems = new ArrayList<>();
	private List<SpinnerItem> statusItems = new ArrayList<>();
	private List<SpinnerItem> problemTypeItems = new ArrayList<>();
	/**
	 * Values sent with the list request, where an empty string means the key is left out. Only
	 * search and resetFilters write them, so changing a spinner alone does not change the next
	 * request.
	 */
	private String staffIdFilter = "";
	private String statusFilter = "";
	private String problemTypeFilter = "";
	private String customerCodeFilter = "";
	private String fromDateFilter = "";
	private String toDateFilter = "";
	/**
	 * Last positions reported by onItemSelected; -1 means none yet, so any first selection counts
	 * as a change and rebinding falls back to position 0.
	 */
	private int staffSelection = -1;
	private int unitSelection = -1;
	private int problemTypeSelection = -1;
	private int statusSelection = -1;
	private DMSTableView problemTable;

	/**
	 * Unit list from the 461 response, index-aligned with unitSpinner; shopId holds the selected
	 * unit's shop id and goes with every request.
	 */
	ArrayList<ShopInfo> units = new ArrayList<ShopInfo>();
	String shopId = "";

	/**
	 * Kept across view recreation: the first onCreateView loads units, and later ones rebind the
	 * cached units and problem list instead of requesting again.
	 */
	boolean initialized = false;
	CustomerSearchView tbhvSelectView;
	AlertDialog tbhvDialog;
	AlertDialog problemDetailDialog;
	FollowProblemDetailView problemDetailView;
	ProblemListData problemListData;
	/**
	 * Customer-search paging state; the dialog is told the page count only when a response arrives
	 * for page 1 with the total requested.
	 */
	int currentPage;
	boolean totalPageRequested;
	/**
	 * Reused holder for customer-search results; its entries are replaced on every page, while its
	 * type is set only from a first-page response.
	 */
	NamedGroup searchCriteria = new NamedGroup();
	private String customerCode = "";
	private String customerName = "";

	/**
	 * Sends 461 for the unit list of shopInfo's shop, so onAttach must have set shopInfo first;
	 * the response is bound by bindUnitAdapter.
	 */
	private void requestUnitList() {
		Bundle b = new Bundle();
		activity.hideKeyboard();
		b.putString("shopId", shopId);
		b.putString("shop_code", shopInfo.shopCode);
		b.putString("shop_name", shopInfo.shopName);

		sendRequest(b, 461, ScreenNavigator.getInstance());
	}

	/**
	 * The adapter is created on the first call only and reused later. The selection is restored
	 * from unitSelection when it is above 0, otherwise position 0. A position that differs from
	 * unitSelection makes onItemSelected load the problem list for that unit.
	 */
	private void bindUnitAdapter() {
		if (problemAdapter == null) {
			problemAdapter = new ShopProblemAdapter(activity, R.layout.layout_shop_problem_item, units);
		}
		unitSpinner.setAdapter(problemAdapter);
		if (unitSelection > 0) {
			unitSpinner.setSelection(unitSelection);
		} else {
			unitSpinner.setSelection(0);
		}
		problemAdapter.notifyDataSetChanged();
	}

	/**
	 * Action codes exchanged with the customer-search view, the detail view and the confirm
	 * dialog; ACTION_AGREE and ACTION_DENY come back through onItemAction.
	 */
	private static final int ACTION_ADD_NOTE = 1;
	private static final int ACTION_CUSTOMER_PAGE = 3;
	private static final int ACTION_CUSTOMER_SELECT = 4;
	public static final int ACTION_UPDATE_PROBLEM = 5;
	public static final int ACTION_CLOSE = 6;

	private static final int DATE_PICK_FROM = 1;
	private static final int DATE_PICK_TO = 2;
	public static final int ACTION_AGREE = 31;
	public static final int ACTION_DENY = 32;

	public static SupervisorFollowProblemFragment newInstance(Bundle args) {
		SupervisorFollowProblemFragment instance = new SupervisorFollowProblemFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * All three fields have touch disabled, so this handler drives them. A field acts only when
	 * its own onTouchEvent does not consume the event. The date fields open a picker seeded with
	 * their current text. The customer field starts a fresh search on page 1 with empty code and
	 * name and asks for the total page count. Returns true, so the event is always consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == fromDateEdit && !fromDateEdit.onTouchEvent(event)) {
			datePickTarget = DATE_PICK_FROM;
			activity.showDatePicker(fromDateEdit.getText().toString(), true,
					this);
		}
		if (v == toDateEdit && !toDateEdit.onTouchEvent(event)) {
			datePickTarget = DATE_PICK_TO;
			activity.showDatePicker(toDateEdit.getText().toString(), true,
					this);
		}
		if (v == customerCodeEdit && !customerCodeEdit.onTouchEvent(event)) {
			currentPage =1;
			customerCode = "";
			customerName = "";
			totalPageRequested = true;
			requestCustomerPage(1, true);
		}
		return true;
	}
	/**
	 * Rows are numbered across pages by (page - 1) * 10 + 1, so page 3 shows rows 21 to 30. Rows
	 * are added in the same order as problemListData.problems, which updateProblemRow relies on to
	 * find a row by index.
	 */
	private void buildProblemRows() {
		problemTable.clearRows();
		int size = problemListData.problems.size();
		int rowIndex = (problemTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		for (int i = 0; i < size; i++) {
			FollowProblemRow row = new FollowProblemRow(activity, this);
			ProblemItem item = problemListData.problems.get(i);
			row.bind(item, rowIndex++);
			row.setListener(this);
			problemTable.addRow(row);
		}
		// The paging control is only rebuilt when its page count is negative, which the mode 11
		// response sets; plain page changes keep the existing page count.
		if (problemTable.getPagingControl().totalPages < 0) {
			problemTable.updatePaging(problemListData.totalPages, 1);
		}
	}
    /**
     * Restores defaults: both dates become today and are converted into the date filters, the
     * other filters are emptied, the shop goes back to the user's own shop, and every saved
     * selection becomes -1. Setting the staff spinner to 0 can reach onItemSelected, which also
     * clears the customer field.
     */
    private void resetFilters() {
		staffSelection = -1;
		staffIdFilter = "";
		statusFilter = "";
		problemTypeFilter = "";
		customerCodeFilter = "";
		fromDateFilter = "";
		toDateFilter = "";
		customerCodeEdit.setText("");
		toDateEdit.setText(DateUtils.formatDate(
				DateUtils.truncateTime(new Date()), DateUtils.getDateFormat()
						.toPattern()));
		fromDateEdit.setText(DateUtils.formatDate(
				DateUtils.truncateTime(new Date()), DateUtils.getDateFormat()
						.toPattern()));
		this.readDateFilters();
		staffSpinner.setSelection(0);
		statusSpinner.setSelection(0);
		unitSelection = -1;
		shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		statusSelection = -1;
		problemTypeSelection = -1;
	}

	/**
	 * Builds the dialog once and reuses it, so the CustomerSearchView and its state persist
	 * between searches. It has a transparent background and wrap-content size, and a touch outside
	 * does not dismiss it.
	 */
	private void showTbhvDialog() {
		if (tbhvDialog == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			tbhvSelectView = new CustomerSearchView(activity, this,
					ACTION_CUSTOMER_PAGE, ACTION_CUSTOMER_SELECT, 1);
			build.setView(tbhvSelectView.layoutView);

			tbhvDialog = build.create();
			tbhvDialog.setCanceledOnTouchOutside(false);
			Window window = tbhvDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		tbhvDialog.show();
	}

	/**
	 * Builds the dialog once, like the customer dialog, but rebinds the problem on every call so
	 * the same view shows the new item.
	 */
	private void showDetailDialog(ProblemItem problem) {
		if (problemDetailDialog == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(activity,
					R.style.DarkAlertDialog);
			problemDetailView = new FollowProblemDetailView(activity, this);

			build.setView(problemDetailView.detailView);
			problemDetailDialog = build.create();
			Window window = problemDetailDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		problemDetailView.bind(problem);
		problemDetailDialog.show();
	}

	/**
	 * Rebuilds all three spinner lists from the response groups. An "all" entry with empty value
	 * heads the staff list only when there are more than one pending entries, and the status list
	 * always. For example, 3 pending staff give 4 entries, and position 0 sends no staff_id.
	 * Status always ends with the fixed values "0", "1" and "2". Staff entries show their name and
	 * the others their label. Saved positions are then reapplied.
	 */
	private void bindFilterSpinners(StatusGroups groups) {
		staffItems.clear();
		statusItems.clear();
		problemTypeItems.clear();
		String allStr = StringUtils.getString(R.string.TEXT_ALL);
		SpinnerItem allItem = new SpinnerItem();

		allItem.label = allStr;
		allItem.name = allStr;
		allItem.value = "";

		if (groups.pending != null && groups.pending.size() > 1)
			staffItems.add(allItem);
		statusItems.add(allItem);
		// A null failed group offers no "all" entry for the problem type.
		if (groups.failed != null && groups.failed.size() > 1)
			problemTypeItems.add(allItem);

		SpinnerItem item;
		if (groups.pending != null) {
			int size = groups.pending.size();
			for (int i = 0; i < size; i++) {
				item = groups.pending.get(i);
				staffItems.add(item);
			}
		}
		if (groups.failed != null) {
			int size = groups.failed.size();
			for (int i = 0; i < size; i++) {
				item = groups.failed.get(i);
				problemTypeItems.add(item);
			}
		}
		item = new SpinnerItem();
		item.label = StringUtils.getString(R.string.TEXT_UNDONE);
		item.value = "0";
		statusItems.add(item);
		item = new SpinnerItem();
		item.label = StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE);
		item.value = "1";
		statusItems.add(item);
		item = new SpinnerItem();
		item.label = StringUtils
				.getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE);
		item.value = "2";
		statusItems.add(item);

		int mSize = staffItems.size();
		int sSize = statusItems.size();
		int pSize = problemTypeItems.size();
		String[] mItems = new String[mSize];
		String[] sItems = new String[sSize];
		String[] pItems = new String[pSize];
		for (int i = 0; i < mSize; i++) {
			mItems[i] = staffItems.get(i).name;
		}
		for (int i = 0; i < sSize; i++) {
			sItems[i] = statusItems.get(i).label;
		}
		for (int i = 0; i < pSize; i++) {
			pItems[i] = problemTypeItems.get(i).label;
		}

		StringSpinnerAdapter pAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, mItems);
		staffSpinner.setAdapter(pAdapter);
		if (staffSelection < 0)
			staffSpinner.setSelection(0);
		else
			staffSpinner.setSelection(staffSelection);

		StringSpinnerAdapter sAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, sItems);
		statusSpinner.setAdapter(sAdapter);
		if (statusSelection < 0)
			statusSpinner.setSelection(0);
		else
			statusSpinner.setSelection(statusSelection);

		StringSpinnerAdapter tAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, pItems);
		problemTypeSpinner.setAdapter(tAdapter);

		problemTypeSpinner.setSelection(0);
		if (problemTypeSelection < 0)
			problemTypeSpinner.setSelection(0);
		else
			problemTypeSpinner.setSelection(problemTypeSelection);
	}

	/**
	 * Finds the row by matching both problemId and staffId, then uses the same index in the
	 * table's rows, which buildProblemRows keeps aligned. Status 2 marks the row done and reloads
	 * the current page. Status 0 clears the note, sets a white background and uses red text when
	 * the remind date is past. The message at the end is shown even when no row matched.
	 */
	private void updateProblemRow(ProblemItem problem, boolean showConfirm) {
		int size = problemListData.problems.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			ProblemItem item = problemListData.problems.get(i);
			if (item.problemId == problem.problemId && item.staffId != null) {
				if (item.staffId.equals(problem.staffId)) {
					index = i;
					break;
				}
			}
		}

		// Guards against a list and table that have drifted apart, for example after a page change
		// while the update was pending.
		if (index >= 0 && index < problemTable.getRows().size()) {
			FollowProblemRow row = (FollowProblemRow) problemTable.getRows()
					.get(index);
			if (problem.status == 2) {
				row.setDone(showConfirm);
				requestProblemList(false, false);
			} else if (problem.status == 0) {
				row.hideNote();
				row.setRowBackground(ColorUtils.getColor(R.color.WHITE));

				// Highlight problems whose remind date is already past
				if (DateUtils.compareDateWithPattern(problem.remindDate,"dd/MM/yyyy") == -1) {
					row.setRowTextColor(ColorUtils.getColor(R.color.RED));
				}
			}
		}
		activity.showMessage(StringUtils.getString(R.string.TEXT_CONFIRM_PROBLEM_DONE));
	}

	/**
	 * Each non-empty field must match the date-time pattern from resources and is converted to
	 * yyyy-MM-dd for the request; an empty field clears its filter. On bad input it shows a
	 * message and returns, so that filter keeps its previous value. When the from date fails, the
	 * to date is not read at all.
	 */
	private void readDateFilters() {
		Pattern dateTimePattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
			String strFromDate = fromDateEdit.getText().toString().trim();
			if (dateTimePattern.matcher(strFromDate).matches()) {
				try {
					Date fromDate = StringUtils.parseDate(strFromDate, "");
					fromDateFilter = StringUtils.formatDate(fromDate, "yyyy-MM-dd");
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			fromDateFilter = "";
		}

		if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
			String strToDate = toDateEdit.getText().toString().trim();
			if (dateTimePattern.matcher(strToDate).matches()) {
				try {
					Date toDate = StringUtils.parseDate(strToDate, "");
					toDateFilter = StringUtils.formatDate(toDate, "yyyy-MM-dd");
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
					activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			toDateFilter = "";
		}
	}
	/**
	 * Sends 261 for one page of customers in the current shop; the response opens or refreshes the
	 * search dialog.
	 */
	private void requestCustomerPage(int pageId, boolean getTotalPage) {
		activity.hideKeyboard();
		Bundle b = new Bundle();
		b.putInt("page", pageId);
		b.putString("shopId", shopId);
		b.putBoolean("getTotalPage", getTotalPage);
		b.putString("cusCode", customerCode);
		b.putString("cusName", customerName);
		searchCriteria.name = customerCode;
		searchCriteria.code = customerName;
		sendRequest(b, 261, ScreenNavigator.getInstance());
	}

	/**
	 * Needs selectedProblem to be set; the 180 response stores the returned history on it and then
	 * opens the detail dialog.
	 */
	private void requestProblemDetail() {
		Bundle b = new Bundle();
		b.putString("staffId", selectedProblem.staffId);
		b.putString("cusID", selectedProblem.customerId);
		b.putString("productId", selectedProblem.productId);
		b.putString("shopId", shopId);
		sendRequest(b, 180, ScreenNavigator.getInstance());
	}

	/**
	 * With resetPage the request starts at offset 0 and carries mode 11, which makes the response
	 * rebuild paging. Otherwise it asks for the paging control's current page. requestCombobox
	 * tells the server whether to include filter groups.
	 */
	private void requestProblemList(boolean resetPage, boolean requestCombobox) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		int visitSessionId = 0;
		int page = 0;
		Bundle b = new Bundle();
		if(!resetPage){
			page = problemTable.getPagingControl().getCurrentPage()-1;
		}
		// The page is sent as a limit clause of 10 rows: page 4 gives offset (4 - 1) * 10, so "
		// limit 30,10".
		b.putString("page", " limit " + page * 10 + ",10");
		b.putBoolean("check_pggging", !resetPage);

		if (!StringUtils.isEmpty(fromDateFilter)) {
			b.putString("FROM_DATE", fromDateFilter);
		}
		if (!StringUtils.isEmpty(toDateFilter)) {
            b.putString("TO_DATE", toDateFilter);
		}
		if (!StringUtils.isEmpty(customerCodeFilter)) {
			b.putString("cusCode", customerCodeFilter);
		}
		if (!StringUtils.isEmpty(staffIdFilter)) {
			b.putString("staff_id", staffIdFilter);
		}
		if (!StringUtils.isEmpty(statusFilter)) {
			b.putString("state", statusFilter);
		}
		if (!StringUtils.isEmpty(problemTypeFilter)) {
			b.putString("typeProblem", problemTypeFilter);
		}

		// The logged-in user's staff id is always sent, separate from the staff_id filter.
		b.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
		b.putString("shopId", shopId);
		b.putBoolean("check_request_combobox", requestCombobox);

		// Mode 11 makes the response handler reset the paging control
		if (resetPage) {
			visitSessionId = 11;
		}
		// The table's current sort state goes with every list request, so onSort only needs to
		// request again.
		b.putSerializable("sortData", problemTable.getSortState());
		sendRequestWithMode(b, 155, ScreenNavigator.getInstance(), visitSessionId);

	}

	/**
	 * monthOfYear is zero-based as DatePicker reports it, so 1 is added, and day and month are
	 * padded to two digits. Day 5 with month index 2 gives "05/03/", then the year and a trailing
	 * space. Only the field text changes; the filters update on the next search.
	 */
	public void applyPickedDate(int dayOfmonth, int monthOfYear, int year) {
		String mday = String.valueOf(dayOfmonth), mmonth = String
				.valueOf(monthOfYear + 1);
		if (dayOfmonth < 10) {
			mday = "0" + mday;
		}
		if (monthOfYear + 1 < 10) {
			mmonth = "0" + mmonth;
		}
		String value;
		if (datePickTarget == DATE_PICK_FROM) {
			fromDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			value = mday + "/" + mmonth + "/" + year + " ";
			fromDateEdit.setText(value);
		}
		if (datePickTarget == DATE_PICK_TO) {
			toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
			value = mday + "/" + mmonth + "/" + year + " ";
			toDateEdit.setText(value);
		}
	}

	/**
	 * Sends the item itself as request data with code 160. The reply reaches either
	 * handleResponseData, which shows the confirm state, or handleResponse, which updates the row
	 * from the item that was sent.
	 */
	public void requestUpdateProblem(ProblemItem pbItem, boolean showConfirm) {
		activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", pbItem);
		sendRequest(bundle, 160,
				ScreenNavigator.getInstance());
	}

	/**
	 * For 160 it updates the row from the request's own item without the confirm state; the
	 * loading indicator is hidden for every code.
	 */
	@Override
	public void handleResponse(ResponseEvent response) {
		switch (response.getRequest().requestCode) {
			case 160:
				updateProblemRow((ProblemItem) response.getRequest().data, false);
				break;
			default:
				super.handleResponse(response);
				break;
		}
		activity.hideLoading();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent response) {
		switch (response.getRequest().requestCode) {
			case 461:
				units = (ArrayList<ShopInfo>) response.getData();
				bindUnitAdapter();
				break;
			case 261:
				NamedGroup criteria = (NamedGroup) (response.getData());
				showTbhvDialog();
				// Only a first-page response of a new search carries the page count that moves the
				// dialog.
				if (currentPage == 1 && totalPageRequested) {
					searchCriteria.type = criteria.type;
					tbhvSelectView.goToPage(criteria.type);
				}
				searchCriteria.entries.clear();
				searchCriteria.entries.addAll(criteria.entries);

				if (tbhvSelectView != null) {
					tbhvSelectView.showResult(searchCriteria, selectedStaff);
				}
				break;
			case 180:
				Vector detail = (Vector) (response.getData());
				selectedProblem.history = detail;
				showDetailDialog(selectedProblem);
				break;
			case 155:
				// Starts from the previous groups, or an empty StatusGroups on the first response,
				// so a later response without groups still leaves groups for a rebuilt view.
				StatusGroups oldGroups = new StatusGroups();
				if (problemListData != null)
					oldGroups = problemListData.statusGroups;
				problemListData = (ProblemListData) response.getData();
				// A page count of -1 makes buildProblemRows rebuild paging from this response's
				// totalPages, starting on page 1.
				if (response.getRequest().mode == 11) {
					problemTable.getPagingControl().totalPages = -1;
					problemTable.getPagingControl().setCurrentPage(1);
				}

				// Keep the previous filter groups when the response has none
				if (problemListData.statusGroups != null) {
					bindFilterSpinners(problemListData.statusGroups);
				} else {
					problemListData.statusGroups = oldGroups;
				}

				buildProblemRows();
				break;
			case 160:
				// The detail dialog is dismissed first, then the row is updated from the item the
				// server returned.
				if (problemDetailView != null && problemDetailDialog != null) {
					problemDetailDialog.dismiss();
				}
				updateProblemRow(
						(ProblemItem) response.getData(), true);
				break;
			default:
				super.handleResponseData(response);
				break;
		}
		activity.hideLoading();
	}

	/**
	 * Broadcast 169 resets filters and sort, then reloads units, but only while this fragment is
	 * visible. Rebinding units selects position 0 against unitSelection -1, which reloads the
	 * list.
	 */
	@Override
	protected void onBroadcastReceived(int id, Bundle data) {
		switch (id) {
			case 169:
				if (isVisible()) {
					resetFilters();
					problemTable.resetSort();
					requestUnitList();
				}
				break;
			default:
				super.onBroadcastReceived(id, data);
				break;
		}
	}

	/**
	 * ACTION_AGREE from the confirm dialog marks the item done with status 2, adds one to
	 * followCount, and records the current user and time before saving. ACTION_DENY falls to the
	 * default case and changes nothing.
	 */
	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
			case ACTION_ADD_NOTE:
				switchFragment(new Bundle(), 256,
						ScreenNavigator.getInstance());
				break;
			case ACTION_UPDATE_PROBLEM:
				ProblemItem pItem = (ProblemItem) data;
				requestUpdateProblem(pItem, true);
				break;
			case ACTION_AGREE:
				ProblemItem problemItem = (ProblemItem) data;
				problemItem.status = 2;
				problemItem.followCount =  problemItem.followCount + 1;
				problemItem.doneBy = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
				problemItem.doneDate =  DateUtils.getCurrentDateTime();
				requestUpdateProblem(problemItem, false);
				break;

			default:
				break;
		}
	}

	/**
	 * Handles callbacks from the customer dialog and table rows. Code 462 only closes the dialog.
	 * ACTION_CUSTOMER_PAGE copies the dialog's paging request into fields and sends it. Code 154
	 * opens a problem, and code 160 asks for confirmation before saving.
	 */
	@Override
	public void onRowAction(int action, View view, Object data) {
		Bundle b;
		switch (action) {
			case ACTION_CUSTOMER_SELECT:
				selectedStaff = (Customer) data;
				// The field shows "code - name", but search later filters on selectedStaff's code
				// alone.
				customerCodeEdit.setText(selectedStaff.customerCode + " - "
						+ selectedStaff.customerName);
				tbhvDialog.dismiss();
				break;
			case 462:
				tbhvDialog.dismiss();
				break;
			case ACTION_CUSTOMER_PAGE:
				b = (Bundle) data;
				customerCode = b.getString("cusCode");
				customerName = b.getString("cusName");
				currentPage = b.getInt("page");
				totalPageRequested = b.getBoolean("getTotalPage");
				requestCustomerPage(currentPage, totalPageRequested);
				break;
			case 154:
				ProblemItem pItem = (ProblemItem) data;
				selectedProblem = pItem;
				// Type 9 problems need their detail loaded before showing
				if(9 == selectedProblem.problemType){
					requestProblemDetail();
				}else{
					showDetailDialog(pItem);
				}
				break;
			case 160:
				confirmUpdateProblem(data);			
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addNoteButton) {

			Bundle b = new Bundle();
			ArrayList<SpinnerItem> mStaffItems = new ArrayList<SpinnerItem>();
			// Skip the leading "all" entry when the list has one
			if (staffItems.size() > 1) {
				int size = staffItems.size();
				for (int i = 0; i < size - 1; i++) {
					mStaffItems.add(staffItems.get(i + 1));
				}
			} else {
				int size = staffItems.size();
				for (int i = 0; i < size; i++) {
					mStaffItems.add(staffItems.get(i));
				}
			}
			// The add-note screen, code 283, gets the current shop and the staff entries without
			// the "all" entry.
			b.putSerializable("listNvbh", mStaffItems);
			b.putString("shopId", shopId);
			switchFragment(b, 283,
					ScreenNavigator.getInstance());
		} else if (v == searchButton) {
			DialogUtils.closeDialogs(activity);
			readDateFilters();
			// The customer filter is set only when the field has text and a customer was picked;
			// if the field has text but none was picked, the previous filter stays.
			if (!StringUtils.isEmpty(customerCodeEdit.getText().toString())) {
				if (selectedStaff != null)
					customerCodeFilter = selectedStaff.customerCode.trim();
			} else
				customerCodeFilter = "";

			// Filters are read only when all three lists are filled, else all three are cleared; a
			// position below 0, meaning nothing is selected, is read as position 0.
			if (staffItems.size() != 0 && statusItems.size() != 0 && problemTypeItems.size() != 0) {
				int pos = staffSpinner.getSelectedItemPosition();
				if (pos < 0) pos = 0;
				staffIdFilter = staffItems.get(pos).value;
				pos = statusSpinner.getSelectedItemPosition();
				if (pos < 0) pos = 0;
				statusFilter = statusItems.get(pos).value;
				pos = problemTypeSpinner.getSelectedItemPosition();
				if (pos < 0) pos = 0;
				problemTypeFilter = problemTypeItems.get(pos).value;
			} else {
				staffIdFilter = "";
				statusFilter = "";
				problemTypeFilter = "";
			}

			// Dates are compared only when both are set; a result of 1 shows the invalid-range
			// dialog and no request is sent.
			if (!StringUtils.isEmpty(fromDateFilter) && !StringUtils.isEmpty(toDateFilter)) {
				int date = DateUtils.compareDates(fromDateFilter, toDateFilter);
				if (date == 1) {
					DialogUtils.showConfirmDialog(this,
							activity,
							StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
							0, null, false);
					return;
				}
			}
			// A search always restarts at the first page and does not ask for filter groups again.
			requestProblemList(true, false);
		}
		// Checked on every click, outside the chain above, because the detail view reports its
		// close button through this listener.
		if (problemDetailView != null && problemDetailView.closeButton == v) {
			if (problemDetailDialog != null)
				problemDetailDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is inflated into a header group that the base class wraps into the returned
		// view.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_follow_problem_list, container, false);
		View mainView = super.onCreateView(inflater, header, savedInstanceState);
		hideHeader();
		activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_SUPERVISOR_LIST_FOLLOW_PROBLEM));
		// Role type 1 or 2 picks its own access config, and any other value the third. The
		// setupGone calls below look each widget up under that config with an action code.
		int staffType = GlobalInfo.getInstance().getProfile().getUserData().getRoleType();
		if(staffType == 1){
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_GIAOVANDE);
		}else if(staffType == 2){
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_GIAOVANDE);
		}else{
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_GIAOVANDE);
		}


		staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(mainView, R.id.spStaffCode, AccessCodes.ActionCode.GIAOVANDE_NVBH);
		staffCodeLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvStaffCode, AccessCodes.ActionCode.GIAOVANDE_NVBH);
		ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);

		statusSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(mainView, R.id.spStatus, AccessCodes.ActionCode.GIAOVANDE_TRANGTHAI);
		statusLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvStatus, AccessCodes.ActionCode.GIAOVANDE_TRANGTHAI);
		ViewAccessController.getInstance().bindSpinnerSelection(statusSpinner, this);

		problemTypeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(mainView, R.id.spTypeProblem, AccessCodes.ActionCode.GIAOVANDE_LOAIVANDE);
		ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvProblemType, AccessCodes.ActionCode.GIAOVANDE_LOAIVANDE);
		ViewAccessController.getInstance().bindSpinnerSelection(problemTypeSpinner, this);

		customerCodeEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(mainView, R.id.edCustomerCode, AccessCodes.ActionCode.GIAOVANDE_MAKH);
		customerCodeLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvCustomerCode, AccessCodes.ActionCode.GIAOVANDE_MAKH);
		ViewAccessController.getInstance().bindTouchListener(customerCodeEdit, this);
		customerCodeEdit.setTouchEnabled(false);

		fromDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(mainView, R.id.edTN, AccessCodes.ActionCode.GIAOVANDE_TUNGAY, 0);
		ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
		toDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(mainView, R.id.edDN, AccessCodes.ActionCode.GIAOVANDE_DENNGAY, 0);
		ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
		toDateEdit.setTouchEnabled(false);
		fromDateEdit.setTouchEnabled(false);

		fromDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvFromDate, AccessCodes.ActionCode.GIAOVANDE_TUNGAY);
		toDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvToDate, AccessCodes.ActionCode.GIAOVANDE_DENNGAY);

		// Both dates start as today and are converted into filters, so the first list request is
		// already limited to today.
		toDateEdit.setText(DateUtils.formatDate(
				DateUtils.truncateTime(new Date()), DateUtils.getDateFormat()
						.toPattern()));
		fromDateEdit.setText(DateUtils.formatDate(
				DateUtils.truncateTime(new Date()), DateUtils.getDateFormat()
						.toPattern()));
		this.readDateFilters();

		searchButton = (Button) ViewAccessController.getInstance().setupGoneView(mainView, R.id.btSearch, AccessCodes.ActionCode.GIAOVANDE_TIMKIEM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		addNoteButton = (Button) ViewAccessController.getInstance().setupGoneView(mainView, R.id.btAddNote, AccessCodes.ActionCode.GIAOVANDE_THEMMOI);
		ViewAccessController.getInstance().bindClickListener(addNoteButton, this);
		problemTable = (DMSTableView) mainView.findViewById(R.id.tbProblem);
		problemTable.setListener(this);
		SparseArray<TableColumn> columns = new ColumnBuilder()
				.addColumn(2, 36).addColumn(3, 2).addColumn(4, 27).addColumn(5, 1).addColumn(6, 37).addColumn(7, 23).build();
		bindTableWithSparse(problemTable,new FollowProblemRow(activity, this), columns, this);

		unitSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(mainView, R.id.spUnit, AccessCodes.ActionCode.GIAOVANDE_DONVI);
		ViewAccessController.getInstance().setupGoneView(mainView, R.id.tvUnit, AccessCodes.ActionCode.GIAOVANDE_DONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(unitSpinner, this);

		// On first creation load the unit list; afterwards rebind cached data
		if (!initialized) {
			shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
			requestUnitList();
			initialized = true;
		} else {
			bindUnitAdapter();
			// Filters and rows are only rebound once a problem list response has arrived; until
			// then the pending response binds them.
			if (problemListData != null) {
				bindFilterSpinners(problemListData.statusGroups);
				buildProblemRows();
			}
		}
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * shopInfo falls back to the default shop when the user has none selected; requestUnitList
	 * reads its code and name.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.shopInfo = GlobalInfo.getInstance().getProfile().getUserData().getSelectedShop();
		if (this.shopInfo == null)
			this.shopInfo = GlobalInfo.getInstance().getDefaultShop();
	}

	/**
	 * Only a change of unit sends a request: it sets the new shopId and reloads from page 1 with
	 * fresh filter groups. A staff change clears the customer field. Status and type changes are
	 * just remembered, and a repeat of the same position is ignored.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spin, View item, int position, long id) {

		if (spin == staffSpinner) {
            if (staffSelection != position) {
				staffSelection = position;
				customerCodeEdit.setText("");
			}
		} else if (spin == unitSpinner) {
            if (unitSelection != position) {
				unitSelection = position;
				shopId = "" + units.get(unitSelection).shop.shopId;
				this.requestProblemList(true, true);
			}
		} else if (spin == statusSpinner) {
			if (statusSelection != position){
				statusSelection = position;
			}
		} else if (spin == problemTypeSpinner) {
			if(problemTypeSelection != position){
				problemTypeSelection = position;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

	/**
	 * Reloads the current page and keeps the existing page count, since the request is not a
	 * reset.
	 */
	@Override
	public void onRowClick(View view, Object data) {
		this.requestProblemList(false, false);
	}

	/**
	 * The new sort state is read from the table inside requestProblemList, so reloading the
	 * current page is enough.
	 */
	@Override
	public void onSort(DMSTableView tb, SortState state) {
		this.requestProblemList(false, false);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfmonth) {
		applyPickedDate(dayOfmonth, monthOfYear, year);
	}

    /**
     * The chosen answer comes back through onItemAction as ACTION_AGREE or ACTION_DENY with the
     * same data; only agree updates the problem.
     */
    public void confirmUpdateProblem(Object data){
        // Opened from onRowAction code 160 with the row's ProblemItem, which the dialog hands back
        // unchanged.
        DialogUtils.showConfirmDialog(this, activity,
                StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE), StringUtils.getString(R.string.TEXT_BUTTON_AGREE)
                , ACTION_AGREE, StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_DENY, data, false,false);
    }

}
