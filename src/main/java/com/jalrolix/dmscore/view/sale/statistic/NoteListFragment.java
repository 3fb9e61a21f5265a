/*
 * Shows a paged, sortable table of Feedback notes, filtered by a status spinner and a problem-type
 * spinner, and handles marking notes done or deleting them. onCreateView sets up access rules, the
 * status spinner and the table, then calls loadNotes, which sends request 279. The response fills
 * the type spinner and calls loadPage(1, 1). That sends request 56 with the filters, staff id,
 * page and sort state, and its response is merged into data before refreshTable rebuilds the rows.
 * Row clicks open a detail dialog, and its buttons and the row checkboxes go through confirm
 * dialogs back into onItemAction, which dispatches request 95 or 91. Both responses reload the
 * list.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jalrolix.dmscore.customerinfo.FeedbackData;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Man hinh list cac note
 * 
 */
public class NoteListFragment extends BaseFragment implements ItemClickListener, View.OnClickListener, RowListener, AdapterView.OnItemSelectedListener,
		ColumnSortController.SortListener {

	/**
	 * Shared instance handed out by getInstance and replaced by setInstance.
	 */
	private static volatile NoteListFragment instance;
	AlertDialog dialog;
	ProblemDetailView pdvInfoView;
	private GlobalBaseActivity activity;
	/**
	 * Control of the row clicked last, stored by onRowAction. Delete and mark-done disable it and
	 * pass it into the confirm dialog so that cancelling or response 95 can enable it again.
	 */
	View pendingView;
	Spinner statusSpinner, typeSpinner;
	private DMSTableView table;
	/**
	 * Items from the latest response 56; sendNoteList forwards them.
	 */
	private ArrayList<Feedback> noteList;
	Button actionButton;
	private Customer customer;
	/**
	 * Set only by reloadFirstPage. While true, loadPage shows no loading indicator and sends no
	 * sort state, and the next response 56 updates data without rebuilding the table, then clears
	 * the flag.
	 */
	private boolean isInitialLoad;
	private String allText = StringUtils.getString(R.string.TEXT_ALL);
	private String createNewText = StringUtils.getString(R.string.TEXT_PROBLEM_CREATE_NEW);
	private String notViewedState = "FeedbackNotViewed";
	private String doneText = StringUtils.getString(R.string.TEXT_PROBLEM_HAS_DONE);
	private String approvedText = StringUtils.getString(R.string.TEXT_PROBLEM_HAS_APPROVED);
	private String[] stateNames;
	private String[] typeNames;
	private final int defaultCount = 11;
	/**
	 * Paging state kept across requests. A currentPage of zero or less means the next refresh
	 * starts from page 1.
	 */
	private FeedbackData data = new FeedbackData();
	/**
	 * Filled by response 279. Spinner position i maps to element i - 1, because position 0 is the
	 * "all" entry.
	 */
	Vector<DocumentType> types;
	/**
	 * Set by broadcast 169 so that the next response 56 resets currentPage to -1.
	 */
	private boolean needsRefresh = false;
	
	/**
	 * Both are -1 until a spinner is set up; 0 selects the "all" entry.
	 */
	private int currentStateIndex = -1, currentTypeIndex = -1;

	/**
	 * Codes given to dialogs and rows and returned through onItemAction. They must stay distinct
	 * from each other and from the literal codes handled in that switch (11 and 147).
	 */
	private static final int ACTION_SAVE = 0, ACTION_CANCEL = 1, ACTION_DELETE = 2, ACTION_DISMISS = 3, ACTION_MARK_DONE = 4,
			ACTION_ROW_CLICK = 5, ACTION_OPEN_PROBLEM_DETAIL = 6, ACTION_OPEN_PROBLEM_EDIT = 7, ACTION_OPEN_NOTE_CREATE = 8;
	private static final int ACTION_CONFIRM_DONE = 9, ACTION_CHECKBOX_DONE = 10;

	/**
	 * Open create feedback screen
	 */
	private void openFeedbackScreen() {
		// Reached through onItemAction code 147; navigates with request 158 and an empty bundle.
		ThreadState ts = new ThreadState();
		ts.listener = this;
		ts.data = new Bundle();
		ts.requestCode = 158;
		ActionNavigator.getInstance().navigate(ts);
	}

	/**
	 * new instance
	 */
	public static NoteListFragment newInstance(Bundle savedInstanceState) {
		// The bundle becomes the arguments, and onAttach reads "customerDTO" from them.
		NoteListFragment fragment = new NoteListFragment();
		fragment.setArguments(savedInstanceState);
		return fragment;
	}

	/**
	 * refresh table
	 */
	private void refreshTable() {
		// Syncs the paging control with selectedIndex, using page 1 when currentPage is not
		// positive, then reads the page back from the control because the control decides the
		// final page.
		int page;
		if (data.currentPage <= 0) {
			
			table.updatePaging(data.selectedIndex, 1);
			data.currentPage = table.getPagingControl().getCurrentPage();
		} else {
			page = data.currentPage;
			table.updatePaging(data.selectedIndex, page);
			data.currentPage = table.getPagingControl().getCurrentPage();
		}

		table.clearRows();
		// Row numbers continue across pages at ten per page; for example, page 3 starts at (3 - 1)
		// * 10 + 1 = 21.
		int no = (table.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		if (data.feedbackItems != null && data.feedbackItems.size() > 0) {
			for (int i = 0, size = data.feedbackItems.size(); i < size; i++) {
				// Each row reports clicks with ACTION_ROW_CLICK to onRowAction. Its checkbox
				// carries its Feedback as a tag so that onClick can find the note.
				NoteRowView row = new NoteRowView(activity, this, ACTION_ROW_CLICK, data.feedbackItems.get(i));
				ViewAccessController.getInstance().bindClickListener(row.noteCheckBox, this);
				row.noteCheckBox.setTag(data.feedbackItems.get(i));
				row.bind(no, data.feedbackItems.get(i));
				no++;
				table.addRow(row);
			}
		} else {
			table.showEmptyView();
		}
	}

	/**
	 * Only the status filter is reset here. loadNotes then fetches the types again, and response
	 * 279 puts the type spinner back to its first entry when types exist.
	 */
	private void resetFilters() {
		statusSpinner.setSelection(0);
		// Storing the position now means that if the spinner later reports this selection,
		// onItemSelected finds no change and does not start a second load.
		currentStateIndex = statusSpinner.getSelectedItemPosition();
		
		
		if (data != null) {
			data.currentPage = -1;
		}
		loadNotes();
	}

	/**
	 * Gan instance vao cho view
	 * 
	 * @param instance
	 */
	public static void setInstance(NoteListFragment instance) {
		NoteListFragment.instance = instance;
	}

	/**
	 * Hien thi noi dung popup
	 */
	private void showNoteDialog(Feedback note) {
		
		// The dialog and its ProblemDetailView are built once and reused, and each call only
		// rebinds the note. The view reports dismiss, delete and mark-done through onItemAction
		// with the codes passed here.
		if (dialog == null) {
			
			AlertDialog.Builder build = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
			pdvInfoView = new ProblemDetailView(activity, this, ACTION_DISMISS, ACTION_DELETE, ACTION_MARK_DONE);
			build.setView(pdvInfoView.detailView);
			dialog = build.create();
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.argb(0, 255, 255, 255)));
			window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

		}
		pdvInfoView.bindProblem(note);
		dialog.show();
	}

	/**
	 * Open noteModel detail
	 * 
	 * @param note
	 */
	private void openNoteDetail(Feedback note) {
		// Dispatches the note as "dto" with request 91; handleResponseData handles the reply.
		ThreadState ts = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putSerializable("dto", note);
		ts.listener = this;
		ts.requestCode = 91;
		ts.data = bundle;

		ActionNavigator.getInstance().dispatch(ts);
	}

	/**
	 * Creates an instance without arguments on first use.
	 */
	public static NoteListFragment getInstance() {
		if (instance == null) {
			instance = new NoteListFragment();
		}
		return instance;
	}

	/**
	 * Load danh sach note
	 */
	private void loadNotes() {
		// Request 279 with an empty bundle; the indicator is shown only if one is not already
		// showing.
		if (!activity.isProgressShowing()) {
			activity.showLoading();
		}
		sendRequest(new Bundle(), 279, ActionNavigator.getInstance());
	}

	/**
	 * Builds the list query. An empty "state" or "type" means all. For example, status position 2
	 * selects stateNames[2], which is doneText, so stateToCode sends "1". Callers pass
	 * getTotalPage 1 when the page count may change, and 0 when reloading the same page after an
	 * update.
	 */
	private void loadPage(int page, int getTotalPage) {
		if (!isInitialLoad) {
			if (!activity.isProgressShowing()) {
				activity.showLoading();
			}
		}

		Bundle b = new Bundle();
		if (currentStateIndex <= 0) {
			b.putString("state", ""); // empty if all
														// option
		} else {
			b.putString("state", stateToCode(stateNames[currentStateIndex]));
		}
		if (currentTypeIndex <= 0) {
			b.putString("type", ""); // empty if all
																// option
		} else {
			b.putString("type", types.elementAt(currentTypeIndex - 1).getCode());
		}
		b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo()
				.getStaffId()));
		b.putString("cusID", "");
		b.putString("done_date", "");
		b.putInt("page", page);
		b.putInt("getTotalPage", getTotalPage);
		if (!isInitialLoad) {
			// Sort state is left out of the first load.
			b.putSerializable("sortData", table.getSortState());
		}
		sendRequest(b, 56, ActionNavigator.getInstance());
	}

	/**
	 * convert state to code
	 * 
	 * @param state
	 * @return: String
	 */
	private String stateToCode(String state) {
		// Matches the display text. Any other text, including the "all" text, gives "".
		return state.equals(createNewText) ? "0" : state.equals(doneText) ? "1" : state.equals(approvedText) ? "2" : "";
	}

	/**
	 * Forwards the latest noteList under "data" with request 670.
	 */
	public void sendNoteList() {
		Bundle b = new Bundle();
		b.putSerializable("data", noteList);
		sendRequest(b, 670, ActionNavigator.getInstance());
	}

	/**
	 * load first page
	 */
	public int reloadFirstPage() {
		// Resets both filters to "all" in the fields only; the spinners are left as they are.
		// Always returns 0.
		currentStateIndex = 0;
		currentTypeIndex = 0;
		isInitialLoad = true;
		loadPage(1, 1);
		return 0;
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		ThreadState ts = event.getThreadState();
		activity.dismissAllDialogs();
		switch (ts.requestCode) {
			case 95:
				View view = (View) ts.view;
				view.setEnabled(true);
				break;
			default:
				super.handleResponseData(event);
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState ts = event.getThreadState();
		switch (ts.requestCode) {
			case 91:
				activity.dismissAllDialogs();
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_UPDATE_FEEDBACK_SUCC));
				// When the page held more than one item, the same page is reloaded without a page
				// recount. Otherwise the list restarts at page 1 with a recount.
				if (data.feedbackItems.size() > 1) {
					loadPage(data.currentPage, 0);
				} else {
					data.currentPage = -1;
					loadPage(1, 1);
				}
				break;
			case 95:
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DELETE_FEEDBACK_SUCC));
				// After a delete, the list always restarts at page 1.
				data.currentPage = -1;
				loadPage(1, 1);
				break;
			case 279:
				// Builds the type names with "all" first. For example, three types give four
				// entries, and position 2 maps to types element 1. The listener is bound only
				// after the selection is set. Page 1 loads even when no types came back.
				types = (Vector<DocumentType>) event.getData();
				if (types != null && types.size() > 0) {
					typeNames = new String[types.size() + 1];
					typeNames[0] = StringUtils.getString(R.string.TEXT_ALL);
					for (int i = 1, count = types.size() + 1; i < count; i++) {
						typeNames[i] = types.elementAt(i - 1).getName();
					}
					StringSpinnerAdapter adapterSpin = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, typeNames);
					typeSpinner.setAdapter(adapterSpin);
					typeSpinner.setSelection(0);
					currentTypeIndex = typeSpinner.getSelectedItemPosition();
					ViewAccessController.getInstance().bindSpinnerSelection(typeSpinner, this);

				}
				loadPage(1, 1);
				break;
			case 56:
				activity.dismissAllDialogs();
				FeedbackData listNote = (FeedbackData) event.getData();
				// Forwarded at once through request 670, before data is merged.
				noteList = listNote.feedbackItems;
				sendNoteList();
				if (needsRefresh) {
					needsRefresh = false;
					data.currentPage = -1;
				}
				if (data == null) {
					data = listNote;
				} else {
					data.feedbackItems = listNote.feedbackItems;
					// A negative selectedIndex in the response keeps the previous one.
					if (listNote.selectedIndex >= 0) {
						data.selectedIndex = listNote.selectedIndex;
					}
				}
				if (!isInitialLoad) {
					refreshTable();
				} else {
					isInitialLoad = false;
				}

				break;
			default:
				super.handleResponseData(event);
				break;
		}
	}

	/**
	 * Xu ly broadcast
	 */
	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
			// Acts only while visible. It clears the table sort, marks the next response to reset
			// paging, and reloads with the status filter reset.
			case 169:
				if (isVisible()) {
					needsRefresh = true;
					table.resetSort();
					resetFilters();
				}
				break;
			default:
				super.onBroadcastReceived(action, extras);
				break;
		}
	}

	@Override
	public void onItemAction(int actionType, View view, Object model) {
		ThreadState ts = new ThreadState();
		switch (actionType) {
			case ACTION_SAVE:
				// Reached by confirming the delete dialog. The model is the vector [note, view]
				// built by ACTION_DELETE. The view rides along in ts.view so that handleResponse
				// can enable it again after request 95.
				Feedback problem = (Feedback) ((Vector<Object>) model).elementAt(0);
				View noteCb = (View) ((Vector<Object>) model).elementAt(1);
				this.data.currentPage = this.table.getPagingControl().getCurrentPage();
				problem.setStatus(0);
				problem.setUpdateDate(DateUtils.getCurrentDate());
				problem.setUpdateUser(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode());
				activity.showLoading();
				ts.listener = this;
				ts.data = problem;
				ts.view = noteCb;
				ts.requestCode = 95;
				ActionNavigator.getInstance().dispatch(ts);
				break;
			case ACTION_DELETE:
				// Comes from the detail dialog. It assumes a row was clicked first, so pendingView
				// and dialog exist. Agree leads to ACTION_SAVE and cancel to ACTION_CANCEL, each
				// with [note, pendingView].
				data.currentPage = table.getPagingControl().getCurrentPage();
				this.pendingView.setEnabled(false);
				Vector<Object> d = new Vector<Object>();
				d.add(model);
				d.add(this.pendingView);
				DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_DELETE_PROBLEM_DONE),
						StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_SAVE,
						StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, d, false, false);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case ACTION_MARK_DONE:
				// Same flow as delete, but agree leads to ACTION_CONFIRM_DONE.
				data.currentPage = table.getPagingControl().getCurrentPage();
				this.pendingView.setEnabled(false);
				Vector<Object> confirmData = new Vector<Object>();
				confirmData.add(model);
				confirmData.add(this.pendingView);
				DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
						StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_DONE,
						StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CANCEL, confirmData, false, false);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case ACTION_CANCEL:
				((View) ((Vector<Object>) model).elementAt(1)).setEnabled(true);
				break;
			case ACTION_DISMISS:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 147:
				openFeedbackScreen();
				break;
			case ACTION_OPEN_PROBLEM_EDIT:
				ts.requestCode = 268;
				ts.data = new Bundle();
				ts.listener = this;
				SaleActionHandler.getInstance().navigate(ts);
				break;
			case ACTION_OPEN_PROBLEM_DETAIL:
				ts.requestCode = 269;
				ts.data = new Bundle();
				ts.listener = this;
				SaleActionHandler.getInstance().navigate(ts);
				break;
			case ACTION_OPEN_NOTE_CREATE:
				ts.requestCode = 34;
				ts.listener = this;
				ts.data = new Bundle();
				SaleActionHandler.getInstance().navigate(ts);
				break;
			// Reached from both the detail dialog and a row checkbox. It stamps the note's staff
			// record with the current date, shop id and result 1, then sends it as request 91.
			case ACTION_CONFIRM_DONE:
				Feedback note = (Feedback) ((Vector<Object>) model).elementAt(0);
				note.getFeedbackStaff().createDate = DateUtils.getCurrentDate();
				note.getFeedbackStaff().extra = DateUtils.getCurrentDate();
				note.getFeedbackStaff().shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
				note.getFeedbackStaff().result = 1;
				openNoteDetail(note);
				break;
			// Cancel of the checkbox confirm: the checkbox is unchecked and enabled again, and the
			// rows are rebuilt from the current data without a request.
			case ACTION_CHECKBOX_DONE:
				CheckBox cb = (CheckBox) ((Vector<Object>) model).elementAt(1);
				cb.setEnabled(true);
				cb.setChecked(false);
				refreshTable();
				break;
			case 11:
				ts.requestCode = 301;
				ts.listener = this;
				ts.data = new Bundle();
				SaleActionHandler.getInstance().navigate(ts);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRowAction(int actionType, View control, Object model) {
		switch (actionType) {
			case ACTION_ROW_CLICK:
				pendingView = control;
				showNoteDialog((Feedback) model);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSort(DMSTableView table, SortState state) {
		// The new sort order is read from the table inside loadPage.
		loadPage(data.currentPage, 1);
	}

	@Override
	public void onRowClick(View row, Object rowData) {
		// Acts only when the event comes from the table itself; it stores the paging control's
		// page and loads it with a recount.
		if (row == this.table) {
			data.currentPage = table.getPagingControl().getCurrentPage();
			loadPage(data.currentPage, 1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reads the customer that btAddNote passes on; the arguments must have been set
		// beforehand.
		customer = (Customer) getArguments().getSerializable("customerDTO");
	}

	@Override
	public void onClick(View v) {
		// The local "data" vector shadows the field, so the field is reached as this.data. Only
		// checking a box acts: the box is disabled until the confirm dialog ends, agree leads to
		// ACTION_CONFIRM_DONE and cancel to ACTION_CHECKBOX_DONE.
		switch (v.getId()) {
			case R.id.btAddNote:
				Bundle b = new Bundle();
				b.putSerializable("customerDTO", customer);
				b.putInt("FROM", 0);
				ThreadState ts = new ThreadState();
				ts.requestCode = 272;
				ts.listener = this;
				ts.data = b;
				ActionNavigator.getInstance().navigate(ts);
				break;
			case R.id.cbNote:
				CheckBox noteCb = (CheckBox) v;
				if (noteCb.isChecked()) {
					noteCb.setEnabled(false);
					Feedback problem = (Feedback) noteCb.getTag();
					Vector<Object> data = new Vector<Object>();
					data.add(problem);
					data.add(noteCb);

					this.data.currentPage = table.getPagingControl().getCurrentPage();
					DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
							StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CONFIRM_DONE,
							StringUtils.getString(R.string.TEXT_BUTTON_CANCEL), ACTION_CHECKBOX_DONE, data, false, false);
				}
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later methods use the activity, so it is set before onCreateView runs.
		activity = (GlobalBaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_note_list_fragment, container, false);
		// stateNames must exist before the status adapter is built, and its order sets the
		// positions that stateToCode relies on.
		stateNames = new String[] { allText, createNewText, doneText, approvedText };
		View v = super.onCreateView(inflater, view, savedInstanceState);
		// The access configuration is chosen by staff type (1, 2, anything else) and must be
		// loaded before the setupGoneView calls below use it.
		int userType = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType();
		if (userType == 1) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CANTHUCHIEN);
		} else if (userType == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_CANTHUCHIEN);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_CANTHUCHIEN);
		}

		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TEXT_HEADER_TITLE_NOTE_LIST));

		ViewAccessController.getInstance().setupGoneView(view, R.id.tvTypeProblem, AccessCodes.ActionCode.CANTHUCHIEN_LOAIVANDE);
		ViewAccessController.getInstance().setupGoneView(view, R.id.tvStatus, AccessCodes.ActionCode.CANTHUCHIEN_TRANGTHAI);

		typeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spTypeProblem, AccessCodes.ActionCode.CANTHUCHIEN_LOAIVANDE);
		statusSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spStatus, AccessCodes.ActionCode.CANTHUCHIEN_TRANGTHAI);

		StringSpinnerAdapter adapterSpin = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, stateNames);
		statusSpinner.setAdapter(adapterSpin);
		statusSpinner.setSelection(0);
		currentStateIndex = statusSpinner.getSelectedItemPosition();
		ViewAccessController.getInstance().bindSpinnerSelection(statusSpinner, this);

		table = (DMSTableView) view.findViewById(R.id.tbNoteList);
		table.setListener(this);
		SparseArray<TableColumn> sparseArray = new ColumnBuilder()
				.addSortableColumn(2, 1)
				.addSortableColumn(4, 27)
				.addSortableColumn(5, 34)
				.addSortableColumn(6, 35).build();
		bindTableWithSparse(table, new NoteRowView(activity, this, 0, null), sparseArray, this);

		// Loading starts last, because the responses use the spinners and the table set up above.
		loadNotes();
		return v;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Loads only when the position differs from the stored index, so selections already
		// recorded in code do not reload. A change resets paging and loads page 1.
		if (parent == statusSpinner) {
			if (currentStateIndex != statusSpinner.getSelectedItemPosition()) {
				currentStateIndex = statusSpinner.getSelectedItemPosition();
				data.currentPage = -1;
				loadPage(1, 1);
			}
		} else if (parent == typeSpinner) {
			if (currentTypeIndex != typeSpinner.getSelectedItemPosition()) {
				currentTypeIndex = typeSpinner.getSelectedItemPosition();
				data.currentPage = -1;
				loadPage(1, 1);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
