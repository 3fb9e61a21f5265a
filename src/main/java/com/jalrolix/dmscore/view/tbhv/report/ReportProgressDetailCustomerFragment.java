/*
 * Fragment showing one customer's progress in a display program: program code and name, customer,
 * level, an overall percentage and a table of grouped rows. The arguments are read once, guarded
 * by isInitialized, and they drive the title and request 302, which loadDetail sends through
 * ActionNavigator. handleResponseData stores the returned CustomerProgressDto, and populateRows
 * rebuilds the table from it. When the view is recreated later, the stored dto is redrawn without
 * a new request. Menu bar clicks reach onItemAction, which navigates by request code, and
 * broadcast 169 reloads the data while the fragment is visible.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerProgressDto;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.report.progress.ProductGroupRowView;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ReportProgressDetailCustomerFragment extends BaseFragment implements ItemClickListener,RowListener {
	private TextView displayCodeView;
	private TextView customerCodeView;
	private TextView displayLevelView;
	private TextView progressView;
	private DMSTableView tableView;
	/**
	 * Copied from the arguments on the first view creation; these fields outlive view recreation,
	 * so onCreateView can refill the text views each time.
	 */
	String id;
	String displayProgramId;
	String programName;
	String programCode;
	String displayProgramLevel;
	String cusName;
	String staffName;
	private boolean isViewCreated;
	/**
	 * Limits argument reading, title setup and the first request to the first onCreateView; later
	 * recreations only redraw.
	 */
	private boolean isInitialized;
	
	/**
	 * Starts as an empty dto so onCreateView can test items for null before any reply arrives;
	 * each reply to request 302 replaces it.
	 */
	CustomerProgressDto progressDto = new CustomerProgressDto();
	private static final int MENU_1 = 1;
	private static final int MENU_2 = 2;
	private static final int MENU_3 = 3;
	private static final int MENU_4 = 4;
	private static final int MENU_5 = 5;
	private static final int MENU_6 = 6;
	
	public static ReportProgressDetailCustomerFragment newInstance(Bundle data) {
		ReportProgressDetailCustomerFragment f = new ReportProgressDetailCustomerFragment();
		f.setArguments(data);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		isViewCreated = true;
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_report_display_progress_detail_customer_view, container, false);
		View v = super.onCreateView(inflater,view, savedInstanceState);
		ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAOCTTB_CTTBTHEONVBH_CTTBTHEOKH_CHITIET);
		SpannableTextBuilder title = new SpannableTextBuilder();
		title.append(StringUtils.getString(R.string.TITLE_HEADER_SUPERVISOR_REPORT_PROGRESS_DISPLAY_PROGRAME_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		// The table is looked up in the view returned by the base class and given a header row
		// through bindTable before any data rows.
		tableView = (DMSTableView)v.findViewById(R.id.tbList);
		tableView.setListener(this);
		ProductGroupRowView r = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_header_row);
		bindTable(tableView, r);
		// The text views are found before the branch below because populateRows writes
		// progressView.
		displayCodeView = (TextView)v.findViewById(R.id.tvDisplayCode);
		customerCodeView = (TextView)v.findViewById(R.id.tvCustomerCode);
		displayLevelView = (TextView)v.findViewById(R.id.tvDisplayLevel);
		progressView = (TextView)v.findViewById(R.id.tvProgress);
		
		if(!isInitialized){
			isInitialized = true;
			Bundle b = getArguments();
			id = b.getString("id");
			displayProgramId = b.getString("displayProgramId");
			programName = b.getString("programName");
			programCode = b.getString("programCode");
			displayProgramLevel = b.getString("displayProgramLevel");
			cusName = b.getString("cusName");
			staffName = b.getString("staffName");

			// The title is the black heading followed by a space and the staff name in bold, and
			// it is set only on the first initialization.
			title.append(" " + staffName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
			
			hideHeader();
			activity.setSpannableTitle(title);
			loadDetail();
		} else if (progressDto.items != null) {
			populateRows();
		}
		// These texts are refilled on every view creation; a missing programCode or programName
		// appears as null in the concatenated text.
		displayCodeView.setText(programCode + " - " +programName);
		customerCodeView.setText(cusName);
		displayLevelView.setText(displayProgramLevel);
		return v;
	}
	private void loadDetail() {
		activity.showProgressDialog(StringUtils.getString(R.string.loading));
		ThreadState t = new ThreadState();
		Bundle data = new Bundle();
		// id is sent as a string together with the logged-in user's id under the key shopId; this
		// request goes through ActionNavigator, while the menu navigation below uses
		// TbhvActionHandler.
		data.putString("id", String.valueOf(id));
		data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
		t.data = data;
		t.requestCode = 302;
		t.listener = this;
		ActionNavigator.getInstance().dispatch(t);
	}
	@Override
	public void handleResponse(ResponseEvent event) {
		// The dialog is closed before the base class handles the event.
		activity.closeProgressDialog();
		super.handleResponse(event);
	}
	@Override
	public void handleResponseData(ResponseEvent response) {
		// Only request 302 replaces progressDto; other replies go to the base class, and the
		// dialog closes on both paths.
		if(response.getRequest().requestCode != 302){
			super.handleResponseData(response);
		} else {
			progressDto = (CustomerProgressDto) response.getModelData();
			populateRows();
		}
		activity.closeProgressDialog();
	}
	private void populateRows() {
		// The overall progress is formatted with the pattern #.## plus a percent sign;
		// progressDto.items must be non-null by this point.
		progressView.setText(StringUtils.formatNumber("#.##", progressDto.progress)+"%");
		// Clearing first means each call rebuilds the table from the current items, in order.
		tableView.clearRows();
		
		for(int i = 0; i< progressDto.items.size(); i++){
			// Header items use the header layout and compact binding; other items use the row
			// layout and also receive the overall progress.
			if(progressDto.items.get(i).isHeader){
				ProductGroupRowView r = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_header_row);
				r.bindGroupCompact(progressDto.items.get(i));
				r.setListener(this);
				tableView.addRow(r);
			} else {
				ProductGroupRowView r = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_row);
				r.bindGroup(progressDto.items.get(i), progressDto.progress);
				r.setListener(this);
				tableView.addRow(r);
			}
			
		}
	}
    
	
	@Override
	protected void onBroadcastReceived(int requestCode, Bundle extras) {
		switch (requestCode) {
		// Broadcast 169 refetches the detail only while the fragment is visible.
		case 169:
			if (isVisible()) {
				loadDetail();
			}
			break;
		default:
			super.onBroadcastReceived(requestCode, extras);
		}
	}

	@Override
	public void onItemAction(int action, View control,Object userData) {
		// Only clicks from menu bar items navigate; events arriving with any other control are
		// ignored.
		if (control instanceof MenuBarItem) {
			ThreadState t = new ThreadState();
			// Action ids map to request codes: MENU_1 to 194, MENU_2 to 210, MENU_4 to 221, MENU_5
			// to 223 and MENU_6 to 323. Only MENU_1 and MENU_6 attach an empty bundle.
			switch (action) {
			case MENU_1: // bao cao doanh so ngay
				t.listener = this;
				t.data = new Bundle();
				t.requestCode = 194;
				TbhvActionHandler.getInstance().navigate(t);
				break;
			case MENU_2:
				// bao cao doanh so tong hop
				t.requestCode = 210;
				t.listener = this;
				TbhvActionHandler.getInstance().navigate(t);
				break;
			case MENU_4:
				// bao cao khach hang chua PSDS
				t.requestCode = 221;
				t.listener = this;
				TbhvActionHandler.getInstance().navigate(t);
				break;
			case MENU_5: {
				t.requestCode = 223;
				t.listener = this;
				TbhvActionHandler.getInstance().navigate(t);
				break;
			}
			case MENU_6:
				t.listener = this;
				t.data = new Bundle();
				t.requestCode = 323;
				TbhvActionHandler.getInstance().navigate(t);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onResume() {
		// The base class resumes first, then the menu bar is rebuilt on every resume.
		super.onResume();
		setupMenu();
	}
	
	public void setupMenu() {
		setMenuBar(this);
		// The menu is registered under the TBHV_BAOCAOCTTB code. MENU_3 has no case in
		// onItemAction, so that item does nothing.
		onMenuItemsAdded(ScreenCode.TBHV_BAOCAOCTTB,
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order, MENU_4, ScreenCode.TBHV_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders,MENU_3, ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,R.drawable.icon_accumulated, MENU_2,ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,R.drawable.icon_calendar, MENU_1,ScreenCode.TBHV_BAOCAOTIENDONGAY));
	}
	/**
	 * Row callbacks do nothing; only menu bar actions are acted on, through onItemAction.
	 */
	@Override
	public void onRowClick(View view, Object data) {
		
	}
	@Override
	public void onRowAction(int actionId, View view, Object data) {
		
	}
}
