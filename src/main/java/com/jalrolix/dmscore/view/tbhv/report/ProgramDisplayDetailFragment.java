/*
 * Shows a paged table of customers for one display program and one sales staff member, with a
 * spinner to switch staff. onCreate reads the program list, staff list and preselected indices
 * from the arguments. onCreateView binds the views and either redraws a cached report or calls
 * requestData, which dispatches request code 233 with the selected staff id, program code, display
 * program id and page. The answer reaches handleResponseData, which stores it in report and calls
 * renderTable. Spinner changes, paging clicks and broadcast 169 all go back through requestData,
 * while row action 1 opens the customer detail screen through request code 336.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.constant.ReportTableConfig;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.DisplayProgram;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.model.report.ProgramDetailResponse;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.report.progress.ProgressDetailRowView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment show report program display detail
 */
public class ProgramDisplayDetailFragment extends BaseFragment implements
		ItemClickListener, RowListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
	// item in menu
	private final static int ITEM_1 = 1;
	private final static int ITEM_2 = 2;
	private final static int ITEM_3 = 3;
	private final static int ITEM_4 = 4;
	private final static int ITEM_5 = 5;
	private final static int ITEM_6 = 6;

	/**
	 * Passed to the setDetailPosition of every row that renderTable builds.
	 */
	private final static int DEFAULT_ITEM = ITEM_1;

	private VinamilkTableView tableView;

	TextView textGsnppCode;
	TextView textNpp;
	TextView textDisplayProgram;

	/**
	 * Parallel to nppList and indexed by selectedNppIndex; feeds the program label in
	 * onCreateView.
	 */
	private String[] programCodes;
	/**
	 * Labels in "code-name" form, parallel to staffList, shown in spinnerStaff and indexed by
	 * selectedStaffIndex.
	 */
	private String[] staffNames;

	private String shopCode;
	private String staffOwnerCode;

	private String staffOwnerName;
	private String staffName;
	private Spinner spinnerStaff;
	/**
	 * Set true by each onCreateView so that renderTable adds the header columns once per created
	 * view and then clears it.
	 */
	private boolean firstLoad;
	/**
	 * Latest response for request 233, kept across view recreation so that onCreateView can redraw
	 * without a new request.
	 */
	ProgramDetailResponse report;
	private boolean canReload = true;

	/**
	 * Page to restore in renderTable; -1 means none, in which case renderTable records the paging
	 * control's current page instead.
	 */
	private int selectedRowPage = -1;

	private int selectedNppIndex = 0;
	private int selectedStaffIndex = 0;
	ArrayList<StaffDTO> staffList;
	private ArrayList<DisplayProgram> nppList;

	/**
	 * Draws report into the table, so report must be non-null; it is called from
	 * handleResponseData and from onCreateView when a cached report exists.
	 */
	private void renderTable() {

		tableView.setTotalRows(report.total);
		// A remembered page wins over the paging control; otherwise the control's page is
		// remembered for later redraws.
		if (selectedRowPage != -1) {
			tableView.getPagingControl().setCurrentPage(selectedRowPage);
		} else {
			selectedRowPage = tableView.getPagingControl().getCurrentPage();
		}

		ArrayList<TableRow> listRows = new ArrayList<>();
		// 10 rows per page
		int startPage = (tableView.getPagingControl().getCurrentPage() - 1)
				* 10 + 1;
		// Numbering continues across pages at 10 rows per page: on page 3, startPage = (3 - 1) *
		// 10 + 1 = 21, so the rows are labelled 21, 22 and onward.
		for (int i = 0; i < report.items.size(); i++) {
			ProgressDetailRowView row = new ProgressDetailRowView(activity,
					true);
			row.bindDetailWithAddress(startPage, report.items.get(i));
			startPage++;
			row.setListener(this);
			// Each row view is bound, given this fragment as listener and added to listRows.
			row.setDetailPosition(DEFAULT_ITEM);
			TableRow tableRow = new TableRow(activity);
			tableRow.addView(row, new TableRow.LayoutParams());
			listRows.add(tableRow);

		}

		// Later renders of the same view skip this and reuse the header that is already there.
		if (firstLoad) {
			tableView.getHeader().addStyledTextColumns(
					ReportTableConfig.getThirdTableWidths(),
					ReportTableConfig.getThirdTableHeaders(),
					// Black text color
					ColorUtils.getColor(R.color.BLACK),
					// Header background color
					ColorUtils.getColor(R.color.TABLE_HEADER_BG)
			        );
			firstLoad = false;
		}

		tableView.setRows(listRows);
	}

	// Show report title with current date
	private void showSummary() {
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(
				StringUtils.getString(R.string.TITLE_VIEW_TBHV_PROG_REPOST_PRO_DISP_DETAIL_SALE)
						+ " ", ColorUtils.getColor(R.color.BLACK), 0);

		// The date is formatted at each call, so the title shows the day on which the view was
		// created.
		String currentDay = DateUtils.getDateFormat().format(new Date());
		builder.append(currentDay, ColorUtils.getColor(R.color.BLACK), 1);

		hideHeader();
		activity.setHeaderTitle(builder);
	}

	/**
	 * The arguments must carry the keys read in onCreate, above all the "data" and "ListCTTBNPP"
	 * lists.
	 */
	public static ProgramDisplayDetailFragment newInstance(Bundle data) {
		ProgramDisplayDetailFragment f = new ProgramDisplayDetailFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Reloads from page 0 with action 1 in the "id" key.
		if (canReload) {
			requestData(1, 0);

		}
	}

	/**
	 * The action goes into the "id" key and rowPosition into "page"; callers pass 0 for fresh
	 * loads and the paging control's page for page changes. Both list lookups need nppList and
	 * staffList to be non-empty and the selected indices to be in range. The loading indicator
	 * shown here is hidden again when the response is handled.
	 */
	private void requestData(int action, int rowPosition) {

		activity.showLoading(StringUtils
				.getString(R.string.loading));

		String programCode = nppList.get(selectedNppIndex).programCode;
		String displayProgramId  = nppList.get(selectedNppIndex).displayProgramId;
		Bundle bundle = new Bundle();
		bundle.putInt("staffId", staffList.get(selectedStaffIndex).staffId);
		bundle.putInt("page", rowPosition);
		bundle.putString("programCode", programCode);
		bundle.putString("displayProgramId", displayProgramId);
		bundle.putInt("id", action);

		ThreadState event = new ThreadState();
		event.data = bundle;
		event.requestCode = 233;
		event.listener = this;
		TbhvActionHandler.getInstance().dispatch(event);

	}

	
	/**
	 * Program fields come from the selected nppList entry and customer fields from the clicked
	 * row; the item's displayProgramId becomes text by concatenation with "".
	 */
	private void openCustomerDetail(DisplayProgramItem item) {		
		Bundle bundle = new Bundle();
		ThreadState event = new ThreadState();

		event.requestCode = 336;
		bundle.putString("id", item.displayProgramId + "");
		bundle.putString("displayProgramId",
				nppList.get(selectedNppIndex).displayProgramId);
		bundle.putString("programCode",
				nppList.get(selectedNppIndex).programCode);
		bundle.putString("programName",
				nppList.get(selectedNppIndex).programName);
		bundle.putString("displayProgramLevel", item.levelName);
		bundle.putString("cusName", item.customerCode + "-"
				+ item.customerName);
		bundle.putString("cusName", item.customerCode + "-"
				+ item.customerName);
		bundle.putString("staffName", staffName);

		event.data = bundle;
		event.listener = this;

		TbhvActionHandler.getInstance().navigate(event);
	}


	// Handle data return
	@Override
	public void handleResponse(ResponseEvent response) {
		activity.hideLoading();		
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState request = response.getRequest();
		switch (request.requestCode) {
		case 233:
			report = (ProgramDetailResponse) response.getData();
			this.renderTable();
			break;
		default:
			super.handleResponseData(response);
			break;
		}
		activity.hideLoading();
	}
	
	@Override
	protected void onBroadcastReceived(int what, Bundle data) {
		switch (what) {
		case 169:
			// Only a visible fragment reloads; it forgets the page so that renderTable takes the
			// paging control's page again.
			if (isVisible()) {
				selectedRowPage = -1;
				requestData(0, 0);
			}
			break;
		default:
			super.onBroadcastReceived(what, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View control, Object data) {
		// Only taps on menu bar items are handled. ITEM_3 does nothing, ITEM_1 and ITEM_6 send an
		// empty bundle, and the other cases send no data.
		if (control instanceof MenuBarItem) {
			switch (action) {
			case ITEM_1:
				ThreadState event = new ThreadState();
				event.listener = this;
				event.data = new Bundle();
				event.requestCode = 194;
				TbhvActionHandler.getInstance().navigate(event);
				break;
			case ITEM_2:
				event = new ThreadState();
				event.requestCode = 210;
				event.listener = this;
				TbhvActionHandler.getInstance().navigate(event);
				break;
			case ITEM_3:
				break;
			case ITEM_4:
				event = new ThreadState();
				event.requestCode = 221;
				event.listener = this;
				TbhvActionHandler.getInstance().navigate(event);
				break;
			case ITEM_5:
				event = new ThreadState();
				event.requestCode = 223;
				event.listener = this;
				TbhvActionHandler.getInstance().navigate(event);
				break;
			case ITEM_6:
				event = new ThreadState();
				event.listener = this;
				event.data = new Bundle();
				event.requestCode = 323;
				TbhvActionHandler.getInstance().navigate(event);
				break;
			}
		}
	}

	

	@Override
	public void onRowAction(int action, View control, Object data) {
		switch (action) {
		case 1:
			// Row action 1 expects the row to pass its DisplayProgramItem as data; a different
			// type would fail the cast.
			openCustomerDetail((DisplayProgramItem) data);
			break;		
		default:
			break;
		}
	}

	@Override
	public void onRowClick(View control, Object data) {
		// Only events from the table's paging control count; the page is stored so that
		// renderTable restores it, and it is sent as the row position.
		if (control == tableView) {
			selectedRowPage = tableView.getPagingControl().getCurrentPage();
			requestData(1,
					selectedRowPage);
		}

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No null check here: the arguments must exist and must hold both lists, or the size calls
		// below throw.
		Bundle bundle = this.getArguments();
		shopCode = bundle.getString("shop_code");
		staffOwnerCode = bundle.getString("staffOwnerCode");
		staffOwnerName = bundle.getString("staffOwnerName");
		staffName = bundle.getString("staffName");
		staffList = (ArrayList<StaffDTO>) bundle.getSerializable("data");
		nppList = (ArrayList<DisplayProgram>) bundle.getSerializable("ListCTTBNPP");
		// Bundle.getInt returns 0 when the key is absent, so the first program is selected by
		// default.
		selectedNppIndex = bundle.getInt("CTTBCurrentNPPSelected");
		programCodes = new String[nppList.size()];
		for (int i = 0; i < nppList.size(); i++) {
			programCodes[i] = nppList.get(i).programCode;
		}

		staffNames = new String[staffList.size()];
		for (int i = 0, s = staffList.size(); i < s; i++) {
			staffNames[i] = staffList.get(i).staffCode + "-"
					+ staffList.get(i).staffName;
			// staffName must be non-null. If several staff share the name the last one wins, and
			// if none match the index stays 0.
			if (staffName.equals(staffList.get(i).staffName)) {
				selectedStaffIndex = i;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstLoad = true;
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_prog_report_pro_disp_detail_sale, container,
				false);
		// Views are looked up in the view returned by the base class, not in the raw inflated
		// layout.
		View v = super.onCreateView(inflater, view, savedInstanceState);

		ViewAccessController.getInstance()
				.loadConfigFor(
						AccessCodes.ScreenCode.TBHV_BAOCAOCTTB_CTTBTHEONVBH_CTTBTHEOKH);
	
		showSummary();

		// get component

		textGsnppCode = (TextView) v.findViewById(R.id.tvGSNPPCode);
		textNpp = (TextView) v.findViewById(R.id.tvNPP);
		textDisplayProgram = (TextView) v.findViewById(R.id.tvDisplayPrograme);
		textDisplayProgram.setText(programCodes[selectedNppIndex]);
		tableView = (VinamilkTableView) v.findViewById(R.id.tbList);
		tableView.setEventListener(this);
		spinnerStaff = (Spinner) v.findViewById(R.id.spNVBH);
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(
				activity, R.layout.simple_spinner_item, staffNames);
		spinnerStaff.setAdapter(adapter);
		spinnerStaff.setOnItemSelectedListener(this);
		// The selection equals selectedStaffIndex, so the onItemSelected callback it triggers
		// sends no request.
		spinnerStaff.setSelection(selectedStaffIndex);
		textNpp.setText(shopCode);
		textGsnppCode.setText(staffOwnerCode + " - " + staffOwnerName);
		// render view
		if (report != null && selectedRowPage > 0) {
			renderTable();
			tableView.getPagingControl().setCurrentPage(selectedRowPage);
		} else {
			requestData(0, 0);
		}
		return v;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Comparing with the stored index filters out callbacks that repeat the current selection,
		// such as the one from setSelection in onCreateView.
		if (parent == spinnerStaff
				&& selectedStaffIndex != spinnerStaff.getSelectedItemPosition()) {
			selectedRowPage = -1;
			selectedStaffIndex = spinnerStaff.getSelectedItemPosition();
			requestData(0, 0);

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is registered again on every resume.
		setupMenu();
		if (!canReload) {
			renderTable();
			canReload = true;
		}
	}

	/**
	 * Add item to menu
	 */
	public void setupMenu() {
		// Menu taps are delivered to this fragment's onItemAction, which maps the item ids to
		// navigation request codes.
		this.setMenuBar(this);
		// The menu registers ITEM_1 to ITEM_4 only, matching the cases handled in onItemAction.
		this.onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY,
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS,
						R.drawable.icon_order, ITEM_4, AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
						R.drawable.icon_reminders, ITEM_3, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
						R.drawable.icon_accumulated, ITEM_2, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,
						R.drawable.icon_calendar, ITEM_1, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY)
				);
	}
}
