/*
 * Drives the key shop report screen. It first requests the filter lists with request code 594,
 * then fills the program, result, award and status spinners from the response. It then requests
 * result pages with code 496 and draws each result as a KeyShopStaffRowView in a paged, sortable
 * table. Filter choices are kept in index fields, so a rebuilt view can restore its adapters and
 * table without a new request. A spinner callback starts a search only when its position differs
 * from the stored index. Row clicks come back through onRowAction and open one of two lazily built
 * detail dialogs, and broadcast 169 resets the filters and reloads the lists.
 */
package com.jalrolix.dmscore.keyshop.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController.SortListener;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class KeyShopReportFragment extends BaseFragment implements
	    ItemClickListener, RowListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
	    SortListener {
	private Spinner spStatus;
	private Spinner spResult;
	private Spinner spPrograme;
	private Spinner spAward;
	private Button btSearch;
	private DMSTableView tbReportKeyshop;
	
	private boolean isSearch;
	/**
	 * Stays true until the first filter-list response binds the spinners. onCreateView uses it to
	 * choose between requesting and restoring, and requestReport sends it as isRequestFirst.
	 */
	private boolean requestFirst = true;
	private String staffId;
	private String shopId;
	/**
	 * An empty string means no program filter. readFilters and fillProgramSpinner set it from the
	 * spinner position.
	 */
	private String displayProgramId = "";
	private String customerDTO = "";
	private String selectedShopId = "";
	
	/**
	 * Holds the filter lists returned for code 594, and requestReport sends it back with every
	 * filter-list request.
	 */
	ReportFilterLists data = new ReportFilterLists();
	VNMEditTextClearable edCustomer;
	String staffName = "";
	int roleType = 0;
	/**
	 * Read from the arguments only for roles other than 1. When above 0, it preselects the program
	 * with the same id.
	 */
	long ksId = 0;
	StringSpinnerAdapter resultAdapter;
	StringSpinnerAdapter programAdapter;
	StringSpinnerAdapter awardAdapter;
	StringSpinnerAdapter statusAdapter;
	/**
	 * 0 and -1 are what mapResultFilter and mapAwardFilter return for position 0, the "all" entry
	 * of each spinner.
	 */
	private int result = 0;
	private int award = -1;
	private int spAwardIndex = 0;
	private int spResultIndex = 0;
	/**
	 * -1 means no program has been chosen yet. fillProgramSpinner then falls back to index 0.
	 */
	private int spProgramIndex = -1;
	private int spStatusIndex = 0;
	/**
	 * The entry order must match the positions handled in mapResultFilter: 0 all, 1 attained, 2
	 * not attained.
	 */
	private String[] resultArray = {
			StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.ATTAIN),
			StringUtils.getString(R.string.TEXT_NOT_ATTAIN) };
	/**
	 * The entry order matches mapAwardFilter and the award status texts in KeyShopStaffRowView, so
	 * position p maps to status p - 1.
	 */
	private String[] awardArray = {
			StringUtils.getString(R.string.TEXT_ALL),
			StringUtils.getString(R.string.TEXT_TRANSFER),
			StringUtils.getString(R.string.TEXT_LOCK),
			StringUtils.getString(R.string.TEXT_NOT_PAID),
			StringUtils.getString(R.string.TEXT_PAID_PART),
			StringUtils.getString(R.string.TEXT_PAID),
			StringUtils.getString(R.string.TEXT_KEY_SHOP_NOT_AWARD) };
	/**
	 * The selected position of this list is sent unchanged as the status value in both request
	 * types.
	 */
	private String[] statusArray = {
			StringUtils.getString(R.string.TEXT_ACTIVE),
			StringUtils.getString(R.string.TEXT_PAUSE),
			StringUtils.getString(R.string.TEXT_EXPIRE_PROGRAM) };
	public AttendanceRecord reportData = new AttendanceRecord();


	/**
	 * Collects the id of every program entry, including the added "All" entry, and is sent whole
	 * with each page request.
	 */
	ArrayList<String> listProgramId = new ArrayList<String>();
	private String[]programArray;
	/**
	 * builds the shop name list; refreshes the table when there are no shops
	 */
	private void fillShopNames() {
		// Empty shop names become "". With no shops, the table is simply redrawn from the current
		// reportData.
		if (this.data.shopList != null && this.data.shopList.size() > 0) {
			String shop[] = new String[this.data.shopList.size()];
			int i = 0;
			for (ShopTable item : this.data.shopList) {
				if (!StringUtils.isNullOrEmpty(item.shopName)) {
					shop[i] = item.shopName;
				} else {
					shop[i] = "";
				}
				i++;
			}

		}
		else {
			refreshTable();
		}
		
	}
	

	private void setupTable(View parent) {
		// The column layout is built once and passed with a staff row instance and this fragment
		// to bindTableWithSparse.
		SparseArray<TableColumn> columns = (new ColumnBuilder())
		.addColumn(2, 28).addColumn(3, 1).addColumn(4, 2).addColumn(5, 30)
		.addColumn(6, 26).addColumn(7, 40).addColumn(8, 41).addColumn(9, 14)
		.addColumn(10, 15).addColumn(11, 10).addColumn(12, 11).build();
		bindTableWithSparse(this.tbReportKeyshop, new KeyShopStaffRowView(this.activity),
				columns, this);
	}
	
	
	private void fillProgramSpinner() {
		if (this.data.programList != null && this.data.programList.size() > 0) {	
			// The array is sized one larger before "All" is inserted, so it equals the list length
			// after insertion.
			programArray = new String[this.data.programList.size()+1];
			DisplayProgram firstInformation = new DisplayProgram();
			firstInformation.setData(-1,
					StringUtils.getString(R.string.TEXT_ALL), "");
			// Inserts "All" with id -1 at index 0 of the shared list. List positions then line up
			// with spinner positions, and readFilters can index programList by spinner position.
			this.data.programList.add(0, firstInformation);
			String program = "";
			
			int i = 0;
			for (DisplayProgram obj : this.data.programList) {
				this.listProgramId.add(String.valueOf(obj.id));
				
				// Remembers the position of the program passed in as ksId, so that program becomes
				// the initial selection.
				if (ksId > 0 && ksId == obj.id) {
					spProgramIndex = i;
				}

				// Code "KS1" with name "Spring" gives "KS1 - Spring". A missing part leaves just
				// the other one, and both missing give "".
				if (!StringUtils.isNullOrEmpty(obj.code)&&!StringUtils.isNullOrEmpty(obj.name)) {
					program = obj.code + " - " + obj.name;
				}
				else if ((StringUtils.isNullOrEmpty(obj.code)&&!StringUtils.isNullOrEmpty(obj.name))) {
					program = obj.name;
				}
				else if (!StringUtils.isNullOrEmpty(obj.code)&&StringUtils.isNullOrEmpty(obj.name)) {
					program = obj.code;
				}
				else {
					program = "";
				} 
				programArray[i]=program;
				i++;
			}
			
			this.programAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
					this.programArray);
			this.spPrograme.setAdapter(this.programAdapter);
			// When ksId matched nothing, the spinner falls back to "All". displayProgramId then
			// becomes "-1", taken from that entry's id.
			if (spProgramIndex >= 0) {
				this.spPrograme.setSelection(spProgramIndex);
			} else {
				this.spPrograme.setSelection(0);
				spProgramIndex = 0;
			}
			displayProgramId = String.valueOf(data.programList.get(spProgramIndex).id);
			
		}
		else {
			// With no programs, the spinner gets an empty adapter and the report is cleared and
			// redrawn.
			this.programAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
					new String[] {});
			this.spPrograme.setAdapter(this.programAdapter);
			reportData.total = 0;
			reportData.items.clear();
			refreshTable();
		}
		
	}
	
	private void bindSpinners() {
		this.resultAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
				this.resultArray);
		this.spResult.setAdapter(this.resultAdapter);
		this.spResult.setSelection(spResultIndex);
		
		this.awardAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
				this.awardArray);
		this.spAward.setAdapter(this.awardAdapter);
		this.spAward.setSelection(spAwardIndex);

		// The status adapter is built only while the status index is 0. A status change, which
		// reloads the lists and comes back here, keeps the existing adapter and its selection.
		if (this.spStatusIndex == 0) {
			this.statusAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
					this.statusArray);
			this.spStatus.setAdapter(this.statusAdapter);
		}
		
		
		// Shops are handled first, then programs, because fillProgramSpinner needs
		// data.programList and sets displayProgramId.
		this.fillShopNames();
		this.fillProgramSpinner();
		// The stored indices are reset after the selections were applied. A later selection
		// callback whose position differs from them then runs onSearch. The program spinner's
		// callback always differs from -1, which starts the first page request.
		spResultIndex = 0;
		spAwardIndex = 0;
		spProgramIndex = -1;
	}
	
	private void readFilters() {
		// Setting totalPages to -1 makes refreshTable recompute paging from the new result total.
		this.tbReportKeyshop.getPagingControl().totalPages = -1;
		spProgramIndex = spPrograme.getSelectedItemPosition();
		spResultIndex = spResult.getSelectedItemPosition();
		spAwardIndex = spAward.getSelectedItemPosition();
		spStatusIndex = spStatus.getSelectedItemPosition();
		// Index 0 is "All" and gives "". For example, index 3 sends programList.get(3).id because
		// of the inserted first entry.
		if (spProgramIndex > 0 && data != null) {
			displayProgramId = String.valueOf(data.programList.get(spProgramIndex).id);
		}
		else {
			displayProgramId = "";
		}
		// A position of -1, meaning nothing selected, leaves the previous filter value in place.
		if(spResult.getSelectedItemPosition() >= 0) {
			result = mapResultFilter(spResult.getSelectedItemPosition());
		}

		if (spAward.getSelectedItemPosition() >= 0) {
			award = mapAwardFilter(spAward.getSelectedItemPosition());
		}
		customerDTO = edCustomer.getText().toString();
		// New filters always restart from page 1.
		requestPage(1);
	}

	private void bindViews(View parent) {
		// Each control is looked up through the access controller under an action code, and the
		// returned view is cast to its widget type. Listeners are also attached through the
		// controller.
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_DSHINHANH);
		ViewAccessController.getInstance().setupView(parent, R.id.lnSearch, ActionCode.GSNPP_DSHINHANH_TIMKIEM);
		this.spResult = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spResult,ActionCode.GSNPP_DSHINHANH_NHANVIEN);
		ViewAccessController.getInstance().setupView(parent, R.id.tvStaff,ActionCode.GSNPP_DSHINHANH_NHANVIEN);
		this.spPrograme = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spPrograme, ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
		ViewAccessController.getInstance().setupView(parent, R.id.tvPrograme, ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
		ViewAccessController.getInstance().setupView(parent, R.id.tvLine, ActionCode.GSNPP_DSHINHANH_TUYEN);
		this.btSearch = (Button) ViewAccessController.getInstance().setupView(parent, R.id.btSearch, ActionCode.GSNPP_DSHINHANH_TIMKIEM);
		ViewAccessController.getInstance().bindSpinnerSelection(spResult, this);
		ViewAccessController.getInstance().bindSpinnerSelection(spPrograme, this);
		ViewAccessController.getInstance().bindClickListener(btSearch, this);
		this.tbReportKeyshop = (DMSTableView) parent
				.findViewById(R.id.tbReportKeyshop);
		// Sort changes on the table come back through onSort.
		this.tbReportKeyshop.setSortListener(this);
		ViewAccessController.getInstance().setupView(parent, R.id.lnSearch, ActionCode.GSNPP_DSHINHANH_DSDONVI);
		this.spAward = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spAward, ActionCode.GSNPP_DSHINHANH_DSDONVI);
		ViewAccessController.getInstance().bindSpinnerSelection(spAward, this);
		ViewAccessController.getInstance().setupView(parent, R.id.tvShop, ActionCode.GSNPP_DSHINHANH_DSDONVI);
		// The customer field has no listener, and its text is read only when readFilters runs.
		this.edCustomer = (VNMEditTextClearable) parent.findViewById(R.id.edCustomer);
		this.spStatus = (Spinner) ViewAccessController.getInstance().setupView(parent, R.id.spStatus, ActionCode.GSNPP_DSHINHANH_NHANVIEN);
		ViewAccessController.getInstance().bindSpinnerSelection(spStatus, this);
	}
	
	private void refreshTable() {

		// Rows are rebuilt from scratch for the current page each time.
		this.tbReportKeyshop.clearRows();
		int size = this.reportData.items.size();
		// Row numbers continue across pages of 10. For example, page 3 starts at 1 + 2 × 10 = 21.
		int i = 1 + (this.tbReportKeyshop.getPagingControl().getCurrentPage() - 1)
				* 10;
		for (int j = 0; j < size; j++) {
			KeyShopStaffRowView row = new KeyShopStaffRowView(
					this.activity);
			row.bindRow(i, this.reportData.items.get(j));
			i++;
			// Lets row clicks reach onRowAction.
			row.setListener(this);
			this.tbReportKeyshop.addRow(row);
		}
		// Paging is recomputed only after readFilters set totalPages to -1. Sort and row-click
		// reloads keep the page count.
		if (this.tbReportKeyshop.getPagingControl().totalPages < 0) {
			this.tbReportKeyshop.updatePaging(this.reportData.total, 1);
		}
	}

	/**
	 * The arguments are read in onAttach for roles other than 1.
	 */
	public static KeyShopReportFragment newInstance(Bundle args) {
		KeyShopReportFragment instance = new KeyShopReportFragment();
		instance.setArguments(args);
		return instance;
	}
	
	/**
	 * Position 1 gives 6 and position 2 gives 5, the same result codes that KeyShopStaffRowView
	 * shows as attained and not attained. Any other position gives 0.
	 */
	public int mapResultFilter(int position) {
		int filter = 0;
		switch (position) {
			case 1:
				filter = 6; // dat
				break;

			case 2:
				filter = 5; // khong dat
				break;
		}
		return filter;
	}
	
	/**
	 * Positions 1 to 6 map to 0 to 5, so position 4 gives 3. Position 0 or any unknown position
	 * gives -1.
	 */
	public int mapAwardFilter(int position) {
		int filter = -1;
		switch (position) {
			case 1:
				filter = 0; // chuyen khoan
				break;
	
			case 2:
				filter = 1; // khoa
				break;
				
			case 3:
				filter = 2; // chua trao
				break;
				
			case 4:
				filter = 3; // da tra chua het
				break;
	
			case 5:
				filter = 4; // da tra het
				break;
				
			case 6:
				filter = 5; // keyshop khong trao thuong
				break;
	
		}
		return filter;
	}
	
	private void requestPage(int pageIndex) {
		// Skips showing the progress dialog when one is already visible.
		if (!this.activity.isShowingProgressDialog()) {
			this.activity.showProgressDialog();
		}
		Bundle b = new Bundle();
		b.putInt("page", pageIndex);
		b.putString("displayProgramId", this.displayProgramId);	
		b.putStringArrayList("array string list", this.listProgramId);
		b.putInt("result", this.result);
		b.putInt("award", this.award);
		b.putString("customerDTO", this.customerDTO);
		b.putBoolean("isSearch", this.isSearch);
		b.putString("shopId", this.shopId);
		b.putString("staffId", this.staffId);
		b.putInt("status", spStatusIndex);
		// The table's sort state goes with the request, so a sorted reload returns rows in that
		// order.
		b.putSerializable("sortData", this.tbReportKeyshop.getSortState());
		// The reply arrives in handleResponseData under 496, which replaces reportData and redraws
		// the table.
		this.sendRequest(b, 496, ScreenNavigator.getInstance());
	}
	
	private void resetFilters() {
		// Resets only the stored indices, the program id, sort and requestFirst. The result, award
		// and customer values stay as they were.
		this.isSearch = false;
		this.spResultIndex = 0;
		this.spAwardIndex = 0;
		this.spProgramIndex = 0;
		this.spStatusIndex = 0;
		this.displayProgramId = "";
		this.requestFirst = true;
		if (this.tbReportKeyshop != null) {
			this.tbReportKeyshop.resetSort();
		}
	}

	/**
	 * user search
	 */
	private void onSearch() {
		// Filters are read only while a report model exists.
		if (this.reportData != null) {
			this.readFilters();
		} 
	}
	
	
	AlertDialog shopDialog;
	KeyShopDetailView shopDialogView;
	AlertDialog staffDialog;
	KeyShopRewardDetailView staffDialogView;
	AccumulationItem selectedData;
	
	
	private void showShopDialog(AccumulationItem item) {
		// Each dialog is built once with a transparent, centered, wrap-content window and then
		// reused.
		if (this.shopDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);
			this.shopDialogView = new KeyShopDetailView(this.activity, this);
			builder.setView(this.shopDialogView.view);
			this.shopDialog = builder.create();
			Window window = this.shopDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		// The dialog content is rebound to the clicked item on every show.
		this.shopDialogView.bindKeyShopReward(item);
		this.shopDialog.show();
	}

	private void showStaffDialog(AccumulationItem item) {
		if (this.staffDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DarkAlertDialog);

			this.staffDialogView = new KeyShopRewardDetailView(this.activity, this);
			builder.setView(this.staffDialogView.view);
			this.staffDialog = builder.create();
			Window window = this.staffDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		this.staffDialogView.bindReward(item);
		this.staffDialog.show();
	}
	private void requestReport() {
		this.activity.showProgressDialog();
		Bundle bundle = new Bundle();
		// The current filter lists are sent back with the request.
		bundle.putSerializable("data", data);
		bundle.putString("shopId", selectedShopId);
		bundle.putString("staff", staffId);
		bundle.putString("staffOwnerId", (GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()+""));
		bundle.putBoolean("order", true);
		bundle.putBoolean("isAll", true);
		bundle.putBoolean("isRequestFirst", requestFirst);
		bundle.putBoolean("isStaffOwnerId", false);
		bundle.putInt("status", spStatusIndex);
		// The reply is handled under 594 in handleResponseData.
		this.sendRequest(bundle, 594, ScreenNavigator.getInstance());
	}
	/**
	 * handleRes
	 */
	@Override
	public void handleResponse(ResponseEvent event) {
		// Closes the progress dialog before the base class handles the event.
		this.activity.closeProgressDialog();
		super.handleResponse(event);
	}
	
	/**
	 * handleResponseData
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getActionEvent().requestCode) {
			case 496:
				// Replaces the page model, then redraws the rows and paging.
				this.reportData = (AttendanceRecord) event.getModelData();
				this.refreshTable();
				this.activity.closeProgressDialog();
				break;
			case 594:
				data = (ReportFilterLists) event.getModelData();
				// A null filter list clears and redraws the table instead of binding the spinners.
				if (data != null) {
					this.bindSpinners();
					this.requestFirst = false;
				} else {               	  
					this.reportData.total = 0;
					this.reportData.items.clear();
					this.refreshTable();
				}
      	  		break;
			default:
				super.handleResponseData(event);
				break;
		}
		// The progress dialog is closed after every case, including the ones that already closed
		// it.
		this.activity.closeProgressDialog();
	}
	
	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
			case 169:
				// The broadcast is ignored while this fragment is not visible.
				if (!this.isVisible())
					return;
				DialogUtils.hideKeyboard(this.activity);
				this.resetFilters();
				// Filters are reset to the fragment's own shop before the lists are reloaded.
				this.selectedShopId = this.shopId;
				this.requestReport();
				break;
			default:
				super.onBroadcastReceived(action, extras);
				break;
		}
	}
	
	@Override
	public void onItemAction(int position, View v, Object item) {
		super.onItemAction(position, v, item);
	}
	
	@Override
	public void onRowAction(int actionType, View sender, Object data) {
		switch (actionType) {
		case 494: // click keyshop
			// Keeps the clicked item, then opens the shop dialog for 494 or the reward dialog for
			// 497.
			this.selectedData = (AccumulationItem) data;
			this.showShopDialog((AccumulationItem) data);
			break;
			
		case 497:
			this.selectedData = (AccumulationItem) data;
			this.showStaffDialog((AccumulationItem) data);
			break;
		default:
			break;
		}
	}
	

	
	@Override
	public void onSort(DMSTableView tb, SortState currentState) {
		// Sorting reloads the current page without resetting totalPages, so paging is kept.
		this.requestPage(this.tbReportKeyshop.getPagingControl().getCurrentPage());
	}
	
	@Override
	public void onRowClick(View row, Object data) {
		this.requestPage(this.tbReportKeyshop.getPagingControl().getCurrentPage());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Role 1 always uses the logged-in user's staff and shop. Other roles take them from the
		// arguments and fall back to the user's own ids when empty.
		roleType = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType();
		if (roleType == 1) {
			staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
			shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo()
					.getShopId());
			staffName = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffName();
		} else {
			staffId = getArguments().getString("staffId");
			shopId = getArguments().getString("shopId");
			staffName = getArguments().getString("staffName");
			ksId = getArguments().getLong("ksId");
			if (StringUtils.isNullOrEmpty(staffId)) {
				staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
			}
			if (StringUtils.isNullOrEmpty(shopId)) {
				shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo()
						.getShopId());
			}
		}	
	}

	@Override
	public void onClick(View v) {
		// These checks are independent ifs, so one click can match more than one branch.
		if (v == this.btSearch) {
			DialogUtils.hideKeyboard(this.activity);
			this.onSearch();
		}
		if (this.shopDialogView != null && this.shopDialogView.closeButton == v) {
			if (this.shopDialog != null) {
				this.shopDialog.dismiss();
			}
		}
		if (this.staffDialogView != null && this.staffDialogView.closeButton == v) {
			if (this.staffDialog != null) {
				this.staffDialog.dismiss();
			}
		} 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_report_key_shop_staff_view, container, false);
		View parent = super.onCreateView(inflater, v, savedInstanceState);
		// The access configuration depends on the role read in onAttach.
		if (roleType == 1) {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_BAOCAOKEYSHOP);
		} else {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOKEYSHOP);
		}
		this.hideHeader();
		activity.setTitleName(
				StringUtils.getString(R.string.TITLE_VIEW_REPORT_KEYSHOP)
				+ " - " + staffName);
		bindViews(parent);
		setupTable(parent);
		// The first creation requests the filter lists. A recreated view reuses the existing
		// adapters, indices and reportData without a request.
		if (requestFirst) {
			selectedShopId = this.shopId;
			this.requestReport();
		} else {
			this.spAward.setAdapter(this.awardAdapter);
			this.spAward.setSelection(this.spAwardIndex);
			this.spPrograme.setAdapter(this.programAdapter);
			this.spPrograme.setSelection(this.spProgramIndex);
			this.spResult.setAdapter(this.resultAdapter);
			this.spResult.setSelection(this.spResultIndex);
			this.spStatus.setAdapter(this.statusAdapter);
			this.refreshTable();
		}
		return parent;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {
		// Reacts only when the position differs from the stored index, so restoring a selection
		// does not trigger a search.
		if (spinner == this.spPrograme && this.spProgramIndex != spPrograme.getSelectedItemPosition()) {
			spProgramIndex = spPrograme.getSelectedItemPosition();
			onSearch();
		}
		else if (spinner == this.spResult && (spinner.getSelectedItemPosition() != this.spResultIndex)) {
			spResultIndex = spResult.getSelectedItemPosition();
			onSearch();
			
		} else if (spinner == this.spAward && (spinner.getSelectedItemPosition() != this.spAwardIndex)) {
			spAwardIndex = spAward.getSelectedItemPosition();
			onSearch();

		} else if (spinner == this.spStatus && (spinner.getSelectedItemPosition() != this.spStatusIndex)) {
			spStatusIndex = spStatus.getSelectedItemPosition();
			// A status change resets the program to "All" and reloads the filter lists instead of
			// a result page.
			if (spProgramIndex > 0)
				spProgramIndex = 0;
			this.requestReport();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}


	
	@Override
	public void onResume() {
		super.onResume();
	}
}
