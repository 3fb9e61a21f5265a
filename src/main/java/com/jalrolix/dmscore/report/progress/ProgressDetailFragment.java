/*
 * Shows one staff member's sales-progress detail as a table with one row per customer and a totals
 * row at the end. onCreate reads the arguments and builds an instance of the class named under
 * "FROM", which is used only in instanceof checks that pick the screen title and menu screen code.
 * onCreateView sets up the labels and table and, while autoLoad is set, sends request 276.
 * handleResponseData stores the returned ProgressReport and draws it through populateTable. Menu
 * actions clear autoLoad before switching screens, so onResume can redraw from the stored report
 * when the user comes back.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ProgressData;
import com.jalrolix.dmscore.model.report.ProgressData.ProgressDateItem;
import com.jalrolix.dmscore.model.report.ProgressReport;
import com.jalrolix.dmscore.model.report.ProgressReport.ProgressDetailItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chi tiết báo cáo tiến độ bán hàng (theo ngày hoặc lũy kế)
 */
public class ProgressDetailFragment extends BaseFragment implements
		ItemClickListener, View.OnClickListener, RowListener {

	private DMSTableView customerTable;
	/**
	 * Action codes received by onItemAction; the menu items built in onResume use ROW_TYPE_7, 5, 2
	 * and 1.
	 */
	private static final int ROW_TYPE_1 = 1;
	private static final int ROW_TYPE_2 = 2;
	private static final int ROW_TYPE_3 = 3;
	private static final int ROW_TYPE_4 = 4;
	private static final int ROW_TYPE_5 = 5;
	private static final int ROW_TYPE_6 = 6;
	private static final int ROW_TYPE_7 = 7;

	/**
	 * Null until the first response to request 276 arrives; it is then kept and reused by onResume
	 * after a menu jump.
	 */
	private ProgressReport progressReport;
	/**
	 * Read from "minScoreNotification", so it is 0.0 when that argument is absent; each detail row
	 * receives it in bindItem.
	 */
	private double minScore;
	/**
	 * Holds the long argument as text, so a missing "staffId" becomes "0".
	 */
	private String staffId;
	private String staffName;
	private String shopId;
	private String fromClassName;
	private TextView dateSaleLabel;
	private TextView staffNameLabel;
	private TextView titleLabel;
	private TextView totalLabel;
	/**
	 * Stays null when the class named by fromClassName cannot be found, built or accessed; the
	 * title and screen-code checks then take their fallback paths.
	 */
	private Object reportHandler;
	/**
	 * While true, onCreateView sends the request; menu actions set it to false, so a rebuilt view
	 * skips the request and onResume redraws instead.
	 */
	private boolean autoLoad = true;

	public static ProgressDetailFragment newInstance(Bundle args) {
		ProgressDetailFragment f = new ProgressDetailFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * The loading dialog shown here is closed by populateTable or by handleResponse. Request code
	 * 276 must match the check in handleResponseData, or the reply falls through to the base
	 * class.
	 */
	private void requestProgressDetail() {
		activity.showLoadingDialog();
		Bundle data = new Bundle();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		data.putString("FROM", fromClassName);
		data.putInt("sysSaleRoute",
				GlobalInfo.getInstance().getSysSaleRoute());
		handleViewEvent(data, 276,
				ScreenNavigator.getInstance());
	}

	/**
	 * Builds 7 columns, or 10 when prices are shown. The three extra price columns must match what
	 * ProgressDateCustomerRow renders.
	 */
	private void buildTableHeaders() {
		ArrayList<String> tbHeader = new ArrayList<String>();
		tbHeader.add(StringUtils.getString(R.string.TEXT_STT));
		tbHeader.add(StringUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE));
		tbHeader.add(StringUtils.getString(R.string.TEXT_CUSTOMER_NAME_SHORT));
		tbHeader.add(StringUtils.getString(R.string.TEXT_ADDRESS));
		tbHeader.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		tbHeader.add(StringUtils.getString(R.string.TEXT_ACTION));
		tbHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
		if (GlobalInfo.getInstance().isShowPrice()) {
			tbHeader.add(StringUtils.toHeaderText(StringUtils.getString(R.string.TEXT_SALES_)));
			tbHeader.add(StringUtils.getString(R.string.TEXT_ACTION));
			tbHeader.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
		}
		// The template row is created with index 0 and is used only to lay out the header.
		bindTableWithList(customerTable, new ProgressDateCustomerRow(this.activity, this, 0), tbHeader);
	}

	/**
	 * Must run after onCreateView, since it uses customerTable. For the accumulated report, the
	 * title shows the from and to dates converted from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy".
	 */
	private void populateTable() {
		if (reportHandler != null
				&& reportHandler instanceof AccSaleProgressReportFragment) {
			String titleMonth = StringUtils.getString(R.string.TEXT_TITLE_REPORT_PROGRESS_MONTH_DETAIL) + " "
					+ this.progressReport.displayName
					+ " ("
					+ DateUtils.convertDateFormat(this.progressReport.fromDate
							, "yyyy-MM-dd HH:mm:ss",
							"dd/MM/yyyy")
					+ " - "
					+ DateUtils.convertDateFormat(this.progressReport.toDate
							,  "yyyy-MM-dd HH:mm:ss",
							"dd/MM/yyyy") + ") ";
			activity.setScreenTitle(titleMonth);
		}
		// Clearing and rebuilding the headers on every redraw lets the column count follow the
		// current isShowPrice value.
		customerTable.clearAll();
		buildTableHeaders();
		if (this.progressReport.detailList.size() > 0) {
			// A fresh item used only as a running sum for the totals row.
			ProgressDateItem pdi = new ProgressData().new ProgressDateItem();
			for (int i = 0, size = this.progressReport.detailList.size(); i < size; i++) {
				ProgressDateCustomerRow row = new ProgressDateCustomerRow(activity, this, 0);
				ProgressDetailItem item = this.progressReport.detailList.get(i);
				// số thứ tự
				item.rowNumber = String.valueOf(i + 1);
				row.bindItem(item, minScore);
				this.customerTable.addRow(row);
				// lấy tổng kết báo cáo
				pdi.amountDone += item.amountDone;
				pdi.quantityApproved += item.quantityApproved;
				pdi.amountApproved += item.amountApproved;
				pdi.quantityDone += item.quantityDone;
				pdi.customerCountDone += item.customerCountDone;
				pdi.orderCountApproved += item.orderCountApproved;
				pdi.customerCountApproved += item.customerCountApproved;
				pdi.orderCountDone += item.orderCountDone;
			}
			// bind data row total
			ProgressDateCustomerRow row = new ProgressDateCustomerRow(activity, this, 0);
			row.bindTotal(pdi);
			this.customerTable.addRow(row);
		} else {
			// An empty list shows the empty view and adds no totals row.
			customerTable.showEmptyView();
		}
		// Reached on both branches, so the dialog opened by requestProgressDetail closes whether
		// or not there are rows.
		activity.closeProgressDialog();
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
		// Closes the loading dialog after the base class handles the event.
		activity.closeProgressDialog();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		if (event.getActionEvent().requestCode == 276) {
			// Assumes the model data for request 276 is a ProgressReport.
			progressReport = (ProgressReport) event.getModelData();
			populateTable();
		} else {
			super.handleResponseData(event);
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle data) {
		switch (action) {		
		case 169:
			// A broadcast with action 169 triggers a reload only while this fragment is visible.
			if (this.isVisible()) {
				requestProgressDetail();
			}
			break;
		default:
			super.onBroadcastReceived(action, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
		case ROW_TYPE_2:
			// Cleared before the jump so that returning redraws the stored report rather than
			// requesting it again.
			autoLoad = false;
			switchFragment(null,
					111,
					ScreenNavigator.getInstance());
			break;
		case ROW_TYPE_3:
			autoLoad = false;
			switchFragment(null,
					123,
					ScreenNavigator.getInstance());
			break;
		case ROW_TYPE_4:
			autoLoad = false;
			switchFragment(null, 119,
					ScreenNavigator.getInstance());
			break;
		case ROW_TYPE_5:
			autoLoad = false;
			switchFragment(null,
					118,
					ScreenNavigator.getInstance());
			break;
		// Does not clear autoLoad, so returning from this screen sends a new request. The data
		// must be a ProgressDateItem; its staffId is passed on as text together with this
		// fragment's shopId.
		case ROW_TYPE_6:
			// go to screen
			ProgressDateItem item = (ProgressDateItem) data;
			Bundle b = new Bundle();
			b.putString("staffCode", item.staffCode);
			b.putString("staffId", String.valueOf(item.staffId));
			b.putString("staffName", item.staffName);
			b.putString("shopId", shopId);
			switchFragment(b, 140,
					ScreenNavigator.getInstance());
			break;
		case ROW_TYPE_7:
			autoLoad = false;
			switchFragment(null,
					317,
					ScreenNavigator.getInstance());
			break;
		// Includes ROW_TYPE_1, which has no case of its own.
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			staffId = String.valueOf(b.getLong("staffId"));
			staffName = b.getString("staffName");
			shopId = b.getString("shopId");
			fromClassName = b.getString("FROM");
			minScore = b.getDouble("minScoreNotification");
			// lay ra lop bao cao
			try {
				// The instance is created only so its class can be tested with instanceof.
				reportHandler = Class.forName(fromClassName).newInstance();
			} catch (ClassNotFoundException e) {
				DebugLog.errorWithThrowable("NewCustomerCreate",
						"ClassNotFoundException", e);
			} catch (java.lang.InstantiationException e) {
				DebugLog.errorWithThrowable("NewCustomerCreate",
						"InstantiationException", e);
			} catch (IllegalAccessException e) {
				DebugLog.errorWithThrowable("NewCustomerCreate",
						"IllegalAccessException", e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_progress_date_detail,
				container, false);
		View viewHeader = super.onCreateView(inflater, v, savedInstanceState);

		// Role types 3, 7, 0 and 9 load one access configuration; every other role type loads the
		// other.
		if(GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 3
				|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 7
				|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 0
				|| GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 9) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY_CHITIET);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY_CHITIET);
		}
		// The header view created above is hidden for this screen.
		hideHeader();

        if (reportHandler != null
                && reportHandler instanceof ProgressDateReportFragment) {
            activity.setScreenTitle(StringUtils
				.getString(R.string.TEXT_TITLE_REPORT_PROGRESS_DATE_DETAIL));
        } else if (reportHandler != null
				&& reportHandler instanceof AccSaleProgressReportFragment) {
			activity.setScreenTitle(StringUtils
				.getString(R.string.TEXT_TITLE_REPORT_PROGRESS_MONTH_DETAIL));
		}
		dateSaleLabel = (TextView) v.findViewById(R.id.tvDateSale);
		titleLabel = (TextView) v.findViewById(R.id.tvTitleNVBH);
		staffNameLabel = (TextView) v.findViewById(R.id.tvNVBH);
		totalLabel = (TextView) v.findViewById(R.id.tvMathSale);
		staffNameLabel.setText(staffName);
		// Shows the device's current weekday and date, not the dates of the report.
		dateSaleLabel.setText(DateUtils.getDayOfWeek(new Date())
				+ new SimpleDateFormat(", dd/MM/yyyy").format(new Date()));
		// Route types 1, 2 and 3 each set the column title; any other value leaves the layout's
		// default text.
		int salerouttype = GlobalInfo.getInstance().getSysSaleRoute();
		if (salerouttype == 2) {
			titleLabel.setText(StringUtils.getString(R.string.TEXT_LINE));
		} else if (salerouttype == 1) {
			titleLabel.setText(StringUtils.getString(R.string.TEXT_CODE_NVBH));
		} else if (salerouttype == 3) {
			titleLabel.setText(StringUtils.getString(R.string.TEXT_UNIT));
		}
		customerTable = (DMSTableView) v.findViewById(R.id.tbCusList);
		customerTable.setListener(this);
		// The table is bound with a template row before any data arrives, so it has its structure
		// while the request is in flight.
		bindTable(customerTable, new ProgressDateCustomerRow(this.activity, this, 0));
		if (autoLoad)
			requestProgressDetail();
		// Returns the view from super.onCreateView, which received the inflated layout as its
		// container.
		return viewHeader;
	}

	@Override
	public void onResume() {
		setMenuBar(this);
		// Also the code used when reportHandler is null or of neither report type.
		ScreenCode screenCode = ScreenCode.GSNPP_BAOCAOTIENDONGAY;
		if (reportHandler != null
				&& reportHandler instanceof ProgressDateReportFragment) {
			screenCode = ScreenCode.GSNPP_BAOCAOTIENDONGAY;
		} else {
			if (reportHandler != null
					&& reportHandler instanceof AccSaleProgressReportFragment) {
				screenCode = ScreenCode.GSNPP_BAOCAOTIENDOLUYKE;
			}
		}
		// Each menu item pairs its action code with its own screen code.
		onMenuItemsAdded(
				screenCode,
				new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT,
						R.drawable.icon_categories, ROW_TYPE_7,
						AccessCodes.ScreenCode.GSNPP_BAOCAODOANHSONGANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS,
						R.drawable.icon_order, ROW_TYPE_5,
						AccessCodes.ScreenCode.GSNPP_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
						R.drawable.icon_accumulated, ROW_TYPE_2,
						AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,
						R.drawable.icon_calendar, ROW_TYPE_1,
						AccessCodes.ScreenCode.GSNPP_BAOCAOTIENDONGAY));
		// This only runs after a menu jump has cleared autoLoad. It redraws from the cached
		// progressReport, or requests it again when none is held yet.
		if (!autoLoad) {
			if (progressReport != null) {
				populateTable();
			} else {
				requestProgressDetail();
			}
		}
		super.onResume();
	}

	/**
	 * Row clicks and row actions are ignored; only onItemAction responds to user input.
	 */
	@Override
	public void onRowClick(View v, Object dataRow) {

	}

	@Override
	public void onRowAction(int action, View v, Object dataRow) {

	}

}
