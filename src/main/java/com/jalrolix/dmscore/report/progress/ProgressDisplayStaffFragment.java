/*
 * Shows the per-customer progress of one selected staff member for one display program, as a paged
 * and sortable table. onCreateView reads the program, staff list, preselected staff and shop from
 * the arguments once, then fills the staff spinner. Choosing a staff calls loadPage, which sends
 * request 301; handleResponseData stores the returned rows and count in staffListData, and
 * renderRows rebuilds the table. Paging clicks, sorting and broadcast 169 all go back through
 * loadPage, while onResume redraws from the cached data. staffListData, selectedStaffIndex and
 * currentPage hold the state these paths share.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.DisplayAccumulator;
import com.jalrolix.dmscore.model.report.DisplayProgramInfo;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.model.report.StaffDto;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProgressDisplayStaffFragment extends BaseFragment implements ItemClickListener, RowListener, View.OnClickListener, AdapterView.OnItemSelectedListener, SortListener {

	/**
	 * These are action codes for the menu bar and rows. onItemAction maps most menu codes to a
	 * screen request code, and onRowAction handles ACTION_ITEM_7.
	 */
	public static final int ACTION_ITEM_1 = 1;
	public static final int ACTION_ITEM_2 = 2;
	private static final int ACTION_ITEM_6 = 6;
	private static final int ACTION_ITEM_7 = 7;
	public static final int ACTION_ITEM_3 = 3;
	public static final int ACTION_ITEM_4 = 4;
	public static final int ACTION_ITEM_5 = 5;

	Spinner staffSpinner;
	/**
	 * Holds the staff list in products, the current page of rows in displayPrograms, and the total
	 * count. It is initialized once per fragment instance, so it outlives view recreation.
	 */
	DisplayAccumulator staffListData = new DisplayAccumulator();
	TextView displayCodeView, displayNameView;
	private DMSTableView tableView;

	DisplayProgramInfo displayProgram;
	private StaffDto selectedStaff;
	private String shopId;

	/**
	 * -1 means no staff has been chosen yet. Spinner positions start at 0, so the first selection
	 * the spinner reports always passes the check in onItemSelected and starts a load.
	 */
	private int selectedStaffIndex = -1;
	/**
	 * -1 tells renderRows to take the page from the paging control instead of pushing its own.
	 */
	private int currentPage = -1;

	boolean initialized = false;

	private void resetPage(){
		currentPage = 1;
	}

	/**
	 * Rebuilds the spinner from staffListData.products and selects the entry whose id matches
	 * selectedStaff. It falls back to position 0 when nothing matches.
	 */
	private void populateStaffSpinner(){
		int count = staffListData.products.size();
		String [] values = new String[count];
		// The adapter holds the same array that the loop below fills. The adapter is set again
		// after the loop, before the selection is applied.
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, values);
		staffSpinner.setAdapter(adapter);
		int selectedIndex = 0;
		for(int i = 0; i < count; i++){
			StaffDto staff = staffListData.products.get(i);
			values[i] = staff.name;
			if(selectedStaff.id == staff.id){
				selectedIndex = i;
			}
		}
		staffSpinner.setAdapter(adapter);
		staffSpinner.setSelection(selectedIndex);
	}

	private void loadPage(int page, boolean getCount){
		activity.showProgress(StringUtils.getString(R.string.loading));

		Bundle state = new Bundle();
		// staffId is added only when selectedStaffIndex points into the staff list, so a request
		// sent before any spinner selection carries no staff.
		if (selectedStaffIndex >= 0 && selectedStaffIndex < staffListData.products.size()) {
			state.putString("staffId", String.valueOf(staffListData.products.get(selectedStaffIndex).id));
			state.putBoolean("lstStaffId", false);
		}
		state.putString("displayProgramId", displayProgram.id);
		state.putInt("page", page);
		state.putString("shopId", shopId);
		// getTotalPage tells handleResponseData whether to replace the stored count. Paging clicks
		// send false and keep the count from an earlier load.
		state.putBoolean("getTotalPage", getCount);
		// The table's current sort state goes with every request, so each page is requested in the
		// order the table shows.
		state.putSerializable("sortData", this.tableView.getSortState());
		sendRequest(state, 301, ScreenNavigator.getInstance());
	}

	/**
	 * The menu lists ACTION_ITEM_2 under this screen's own code. onItemAction has no case for it,
	 * so choosing it does nothing.
	 */
	private void setupMenu(){
		this.setMenuBar(this);
		ScreenCode screenCode = ScreenCode.GSNPP_BAOCAOCTTB;
		this.onMenuItemsAdded(screenCode,
				new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT, R.drawable.icon_categories, ACTION_ITEM_6, ScreenCode.GSNPP_BAOCAODOANHSONGANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order, ACTION_ITEM_1, ScreenCode.GSNPP_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders, ACTION_ITEM_2, screenCode),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_accumulated, ACTION_ITEM_4, ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar, ACTION_ITEM_5, ScreenCode.GSNPP_BAOCAOTIENDONGAY)
		);
	}

	/**
	 * Factory method
	 */
	public static ProgressDisplayStaffFragment newInstance(Bundle args) {
		ProgressDisplayStaffFragment f = new ProgressDisplayStaffFragment();
		f.setArguments(args);
		return f;
	}

	private void renderRows(){
		tableView.clearRows();

		// A known currentPage is pushed into the paging control; with -1 the control's page is
		// adopted instead. Either way the two agree before updatePaging runs.
		if(this.currentPage != -1) {
			this.tableView.getPagingControl().setCurrentPage(this.currentPage);
		}else{
			this.currentPage = this.tableView.getPagingControl().getCurrentPage();
		}

		this.tableView.updatePaging(staffListData.count, this.currentPage);

		// Columns and the header are bound only once, while the table has no header. Later renders
		// only replace the rows.
		if(!this.tableView.hasHeader()) {
			SparseArray<TableColumn> columns = new ColumnBuilder().
					addSortableColumn(2, 1).
					addSortableColumn(3, 2).
					addSortableColumn(4, 30).
					addSortableColumn(5, 26).
					addSortableColumn(6, 27).
					addSortableColumn(7, 10).
					addSortableColumn(8, 6).
					build();
			bindTableWithSparse(this.tableView, new ProgressDetailRowView(activity, true), columns, this);
		}

		// Row numbers continue across pages at ten rows per page; for example, page 3 starts at (3
		// - 1) * 10 + 1 = 21.
		int order = (this.tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		for(int i=0; i < this.staffListData.displayPrograms.size(); i++){
			ProgressDetailRowView row = new ProgressDetailRowView(activity, true);
			row.bindDetailWithAddress(order, this.staffListData.displayPrograms.get(i));
			order++;
			row.setListener(this);
			row.setDetailPosition(7);
			this.tableView.addRow(row);
		}
	}

	@Override
	public void handleResponse(ResponseEvent event){
		// Hides the loading indicator that loadPage showed, for responses that arrive through this
		// path.
		super.handleResponse(event);
		activity.hideLoading();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		if(event.getRequest().requestCode == 301) {
			DisplayAccumulator accumulator = (DisplayAccumulator) event.getData();
			Bundle data = (Bundle) event.getRequest().data;
			// The count is replaced only when the request asked for it, so a paging load keeps the
			// earlier total.
			if(data.getBoolean("getTotalPage")) {
				this.staffListData.count = accumulator.count;
			}
			// The shown page is replaced, not appended to, before renderRows redraws the table.
			this.staffListData.displayPrograms.clear();
			this.staffListData.displayPrograms.addAll(accumulator.displayPrograms);
			this.renderRows();
		}else {
			super.handleResponseData(event);
		}
		activity.hideLoading();
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle state) {
		switch (action) {
			// Broadcast 169 reloads from page 1 with the default sort and a fresh count. It does
			// this only while this fragment is visible.
			case 169:
				if(this.isVisible()) {
					this.resetPage();
					this.tableView.resetSort();
					this.loadPage(1, true);
				}
				break;
			default:
				super.onBroadcastReceived(action, state);
				break;
		}
	}

	@Override
	public void onItemAction(int code, View view, Object data) {
		if (view instanceof MenuBarItem) {
			switch (code) {
				case ACTION_ITEM_1:
					// Each menu code switches to a screen by its request code, passing an empty
					// Bundle. Codes without a case are ignored.
					switchFragment(new Bundle(), 118, ScreenNavigator.getInstance());
					break;
				case ACTION_ITEM_3:
					switchFragment(new Bundle(), 123, ScreenNavigator.getInstance());
					break;
				case ACTION_ITEM_4:
					switchFragment(new Bundle(), 111, ScreenNavigator.getInstance());
					break;
				case ACTION_ITEM_5:
					switchFragment(new Bundle(), 120, ScreenNavigator.getInstance());
					break;
				case ACTION_ITEM_6:
					switchFragment(new Bundle(), 317, ScreenNavigator.getInstance());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
		if (action == ACTION_ITEM_7) {
			DisplayProgramItem programItem = (DisplayProgramItem) data;
			Bundle bundle = new Bundle();
			// The detail screen receives the program, the staff at selectedStaffIndex, the clicked
			// row item and the shop id.
			bundle.putSerializable("display programe", this.displayProgram);
			// Uses selectedStaffIndex, so this depends on a staff having been selected through the
			// spinner.
			bundle.putSerializable("staff", this.staffListData.products.get(this.selectedStaffIndex));
			bundle.putSerializable("customerDTO", programItem);
			bundle.putString("shopId", this.shopId);
			switchFragment(bundle, 335, ScreenNavigator.getInstance());
		}
	}

	@Override
	public void onSort(DMSTableView source, SortState sortState) {
		// A sort change reloads the current page and asks for a fresh count.
		this.loadPage(this.currentPage, true);
	}

	@Override
	public void onRowClick(View row, Object data) {
		// The table itself reports paging clicks through onRowClick. The new page is read from the
		// paging control and loaded without counting again.
		if(row == this.tableView) {
			this.currentPage = this.tableView.getPagingControl().getCurrentPage();
			this.loadPage(this.currentPage, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_supervisor_report_display_progress_detail_day_view, container, false), savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOCTTB_CTTBTHEONVBH_CTTBTHEOKH);
		hideHeader();
		// The title ends with today's date in " dd/MM/yyyy" form.
		this.activity.setTitle(StringUtils.getString(R.string.TITLE_HEADER_SUPERVISOR_REPORT_PROGRESS_DISPLAY_PROGRAME) + new SimpleDateFormat(" dd/MM/yyyy").format(new Date()));
		this.staffSpinner = (Spinner) view.findViewById(R.id.spinnerStaff);
		this.staffSpinner.setOnItemSelectedListener(this);

		this.displayCodeView = (TextView) view.findViewById(R.id.tvDisplayCode);
		this.displayNameView = (TextView) view.findViewById(R.id.tvDisplayName);

		this.tableView = (DMSTableView) view.findViewById(R.id.tbList);
		this.tableView.setListener(this);
		// Arguments are read and the staff list copied only on the first view creation. When the
		// view is rebuilt, the fields already hold this state, and adding the list again would
		// duplicate the staff entries.
		if(!this.initialized) {
			this.initialized = true;
			Bundle arguments = getArguments();
			this.displayProgram = (DisplayProgramInfo) arguments.getSerializable("display programe");
			ArrayList<StaffDto> staffList = (ArrayList<StaffDto>) arguments.getSerializable("staff_list");
			this.selectedStaff = (StaffDto) arguments.getSerializable("staff");
			this.staffListData.products.addAll(staffList);
			this.shopId = arguments.getString("shopId");
			this.populateStaffSpinner();
		}

		// displayProgram must come from the arguments, because its code and name are read here
		// without a check.
		this.displayCodeView.setText(this.displayProgram.code);
		this.displayNameView.setText(this.displayProgram.name);

		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// Choosing the already selected position again does nothing. A new staff resets to page 1
		// and reloads with a fresh count.
		if(adapter == this.staffSpinner && selectedStaffIndex != position){
			this.selectedStaffIndex = position;
			this.selectedStaff = this.staffListData.products.get(position);
			this.currentPage = 1;
			loadPage(1, true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onResume() {
		super.onResume();
		setupMenu();
		// After the first creation, resuming redraws the spinner and table from the cached
		// staffListData without sending a new request.
		if(this.initialized) {
			this.populateStaffSpinner();
			this.renderRows();
		}
	}

	@Override
	public void onClick(View v) {

	}


}
