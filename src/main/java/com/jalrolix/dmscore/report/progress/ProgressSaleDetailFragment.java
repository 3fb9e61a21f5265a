/*
 * Shows the sale detail of one display program for one staff member in a table. It first shows a
 * summary with a total row and a view-all link. It then shows a paged full list, either on demand
 * or when the summary comes back empty. loadPage dispatches request 125 with a page clause and a
 * type; handleResponseData stores the SaleReportData and calls renderRows, which rebuilds the
 * rows, paging control and total row according to showAll. onCreateView resets firstLoad and
 * showAll and starts the first load, and the view-all link, paging clicks and broadcast 169 all
 * return through loadPage.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.SaleReportData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressSaleDetailFragment extends BaseFragment implements ItemClickListener, RowListener, View.OnClickListener {

	public static final int ACTION_ITEM_1 = 1;
	public static final int ACTION_ITEM_2 = 2;
	public static final int ACTION_ITEM_3 = 3;
	public static final int ACTION_ITEM_4 = 4;
	public static final int ACTION_ITEM_5 = 5;
	
	TextView codeView, nameView, nvbhCodeView, viewAllLink;
	private DMSTableView tableView;
	
	SaleReportData reportData;
	private String programCode, programName, staffName;
	private int staffId;

	private boolean firstLoad, showAll;
	
	/**
	 * page is zero-based and becomes an offset of ten rows; for example, page 2 gives " limit
	 * 20,10". type is sent as id: 0 for the summary load and 1 once showAll is set.
	 */
	private void loadPage(int page, int type) {
		activity.showProgress(StringUtils.getString(R.string.loading));
		
		Bundle data = new Bundle();
		data.putString("page", " limit " + (page * 10) + "," + 10);
		data.putInt("staffId", staffId);
		data.putString("programCode", programCode);
		data.putInt("id", type);
		
		// The request is dispatched straight to the navigator with this fragment as listener, so
		// the reply comes back to handleResponseData.
		ThreadState request = new ThreadState();
		request.data = data;
		request.requestCode = 125;
		request.listener = this;
		ScreenNavigator.getInstance().dispatch(request);
	}
	
	private void setupMenu(){
		this.setMenuBar(this);
		this.onMenuItemsAdded(ScreenCode.GSNPP_BAOCAOCTTB, 
			new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS), R.drawable.icon_order, ACTION_ITEM_1, ScreenCode.GSNPP_BAOCAOCHUAPSDS),
			new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated, ACTION_ITEM_4, ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
			new MenuItem(StringUtils.getString(R.string.TEXT_DATE), R.drawable.icon_calendar, ACTION_ITEM_5, ScreenCode.GSNPP_BAOCAOTIENDONGAY)
		);
	}

	/**
	 * Factory method
	 */
	public static ProgressSaleDetailFragment newInstance(Bundle args) {
		ProgressSaleDetailFragment f = new ProgressSaleDetailFragment();
		f.setArguments(args);
		return f;
	}

	private void renderRows(){
		this.tableView.clearRows();
		
		// Paging is shown only in the full list, and only when there are rows and more than ten in
		// total; otherwise it is hidden.
		if(this.showAll){
			if(this.reportData.items.size() > 0 && this.reportData.totalCount > 10){
				this.tableView.getPagingControl().setVisibility(View.VISIBLE);
				// A negative totalPages means paging was never set up; it is started at page 1
				// once and left alone afterwards.
				if (this.tableView.getPagingControl().totalPages < 0) {
					this.tableView.updatePaging(this.reportData.totalCount, 1);
					this.tableView.getPagingControl().setCurrentPage(1);
				}
			}
			else this.tableView.getPagingControl().setVisibility(View.GONE);
		}else{
			this.tableView.getPagingControl().setVisibility(View.GONE);
		}

		// After clearRows, every render rebuilds all rows from reportData.items.
		for(int i=0; i<this.reportData.items.size(); i++){
			ProgressSaleRowView row = new ProgressSaleRowView(this.activity, false);
			row.bindData(this.reportData.items.get(i));
			row.setListener(this);
			this.tableView.addRow(row);
		}
		
		// The summary adds a total row at the end and shows the view-all link. The full list has
		// neither.
		if(!this.showAll) {
			ProgressSaleRowView row = new ProgressSaleRowView(this.activity, true);
			row.bindTotal(this.reportData.total);
			this.tableView.addRow(row);
			this.viewAllLink.setVisibility(View.VISIBLE);
		}else
			this.viewAllLink.setVisibility(View.GONE);

		// The header is set only on the first render after onCreateView, which resets firstLoad to
		// true.
		if(this.firstLoad){
			ProgressSaleRowView header = new ProgressSaleRowView(this.activity, true);
			this.tableView.setHeader(header);
			this.firstLoad = false;
		}
	}
	
	@Override
	public void handleResponse(ResponseEvent event){
		super.handleResponse(event);
		this.activity.hideLoading();
	}
	
	@Override
	public void handleResponseData(ResponseEvent event) {
		if(event.getRequest().requestCode == 125) {
			this.reportData = (SaleReportData) event.getData();
			// An empty summary switches straight to the full list and requests its first page. A
			// null result renders nothing.
			if(this.reportData!=null && this.reportData.items.size() == 0 && !this.showAll){
				this.showAll = true;
				this.loadPage(0, 1);
			}else if(this.reportData!=null)
				this.renderRows();
		}else {
			super.handleResponseData(event);
		}
		this.activity.hideLoading();
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle state) {
		switch (action) {
			case 169:
				if(this.isVisible()) {
					// While this fragment is visible, broadcast 169 returns to the summary and
					// reloads it.
					this.showAll = false;
					this.loadPage(0, 0);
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
			ThreadState request;
			// Each menu code navigates by its request code. setupMenu adds only codes 1, 4 and 5,
			// though codes 2 and 3 are handled here as well.
			switch (code) {
			case ACTION_ITEM_1:
				request = new ThreadState();
				request.listener = this;
				request.data = new Bundle();
				request.requestCode = 118;
				ScreenNavigator.getInstance().navigate(request);
				break;
			case ACTION_ITEM_2:
				request = new ThreadState();
				request.requestCode = 119;
				request.listener = this;
				ScreenNavigator.getInstance().navigate(request);
				break;
			case ACTION_ITEM_3:
				request = new ThreadState();
				request.requestCode = 123;
				request.listener = this;
				ScreenNavigator.getInstance().navigate(request);
				break;
			case ACTION_ITEM_4:
				request = new ThreadState();
				request.requestCode = 111;
				request.listener = this;
				ScreenNavigator.getInstance().navigate(request);
				break;
			case ACTION_ITEM_5:
				request = new ThreadState();
				request.listener = this;
				request.data = new Bundle();
				request.requestCode = 120;
				ScreenNavigator.getInstance().navigate(request);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
	}
	
	@Override
	public void onRowClick(View row, Object data) {
		if(row == this.tableView && this.showAll){
			// The paging control counts from 1 while loadPage counts from 0, so page 3 becomes 2
			// and loads from offset 20. Clicks are ignored in the summary.
			int page=this.tableView.getPagingControl().getCurrentPage()-1;
			this.loadPage(page, 1);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Both flags are reset each time the view is created, so a rebuilt view starts again from
		// the summary and gets a new header.
		this.firstLoad = true;
		this.showAll = false;
		View view = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_prog_report_pro_disp_detail_sale, container, false), savedInstanceState);
		hideHeader();
		this.activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_PROG_REPOST_PRO_DISP_DETAIL_SALE) + new SimpleDateFormat(" dd/MM/yyyy").format(new Date()));

		this.codeView = (TextView) view.findViewById(R.id.tvCTTBCode);
		this.nameView = (TextView) view.findViewById(R.id.tvCTTBName);
		this.nvbhCodeView = (TextView) view.findViewById(R.id.tvNVBHCode);
		
		this.viewAllLink = (TextView) view.findViewById(R.id.tvViewAll);
		this.viewAllLink.setOnClickListener(this);
		
		this.tableView = (DMSTableView) view.findViewById(R.id.tbList);
		this.tableView.setListener(this);
		
		Bundle arguments = getArguments();
		this.programCode = arguments.getString("programCode");
		this.programName = arguments.getString("programName");
		this.staffName = arguments.getString("staffName");
		// getInt returns 0 when staffId is absent from the arguments.
		this.staffId = arguments.getInt("staffId");
		
		codeView.setText(this.programCode);
		nameView.setText(this.programName);
		nvbhCodeView.setText(this.staffName);
		
		// The first load happens here and not in onResume, so resuming without a new view does not
		// reload.
		this.loadPage(0, 0);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setupMenu();
	}

	@Override
	public void onClick(View v) {
		// The view-all link switches to the full list, starting from its first page.
		if(v == this.viewAllLink){
			this.showAll = true;
			this.loadPage(0, 1);
		}
	}

}
