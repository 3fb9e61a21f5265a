/*
 * Shows one customer's progress in a display program: labels from the DisplayProgramItem passed as
 * "customerDTO" and a table of progress rows. On the first onCreateView it reads the arguments and
 * requests the data (request 302); the reply stores it in progressData and fills the table.
 * onResume refills the table from the stored progressData, so a recreated view is filled again
 * without a new request. A visible fragment reloads on broadcast 169, and menu bar items navigate
 * through SaleActionHandler.
 */
package com.jalrolix.dmscore.customerinfo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerProgressDto;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.report.progress.ProductGroupRowView;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ProgressDetailCustomerFragment extends BaseFragment implements
		ItemClickListener, RowListener, View.OnClickListener {

    /**
     * Menu codes compared in onItemAction, but only for MenuBarItem views.
     */
    private static final int MENU_EXECUTE = 3;
    private static final int MENU_CUSTOMER = 2;
    private static final int MENU_SUMMARY = 1;

    private final int headerType = 5;
    /**
     * onRowAction compares row action codes against this value.
     */
    private final int rowType = 4;

    private DMSTableView table;

	DisplayProgramItem customerDto;

	private TextView displayCodeText;
	private TextView customerCodeText;
	private TextView displayLevelText;
	private TextView progressText;

	public static ProgressDetailCustomerFragment newInstance(Bundle args) {
		ProgressDetailCustomerFragment fragment = new ProgressDetailCustomerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Replaced by each 302 reply and read by populateTable.
	 */
	CustomerProgressDto progressData = new CustomerProgressDto();

	/**
	 * Set on the first onCreateView, so the arguments are read and the request is sent only once
	 * per instance. customerDto is a field, so recreated views can still fill their labels.
	 */
	boolean dataLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
                R.layout.layout_report_display_progress_detail_customer_view, container, false), savedInstanceState);


		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(
                StringUtils.getString(R.string.TITLE_HEADER_REPORT_PROGRESS_DISPLAY_PROGRAME_CUSTOMER),
				ColorUtils.getColor(R.color.WHITE), Typeface.NORMAL);
		hideHeader();
		activity.setHeaderView(builder);

		table = (DMSTableView) v.findViewById(R.id.tbList);
		table.setListener(this);
		// Each row is a ProductGroupRowView; populateTable chooses a header or normal row layout
		// per item.
		bindTable(table, new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_row));

		displayCodeText = (TextView) v.findViewById(R.id.tvDisplayCode);
		customerCodeText = (TextView) v.findViewById(R.id.tvCustomerCode);
		displayLevelText = (TextView) v.findViewById(R.id.tvDisplayLevel);
		progressText = (TextView) v.findViewById(R.id.tvProgress);

		if (!dataLoaded) {
			dataLoaded = true;
			customerDto = (DisplayProgramItem)getArguments().getSerializable("customerDTO");
			loadProgressDetail();
		}
		// customerDto must be non-null here, so the arguments must carry "customerDTO" of type
		// DisplayProgramItem.
		displayCodeText.setText(customerDto.programLevelCode + " - " + customerDto.levelCode);
		customerCodeText.setText(customerDto.customerCode + " - " + customerDto.customerName);
		displayLevelText.setText(customerDto.levelName);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dataLoaded) {
			populateTable();
		}
	}

	/**
	 * Sends the display program id and the profile's shop id; the reply comes back as case 302 in
	 * handleResponseData.
	 */
	private void loadProgressDetail() {
		activity.showProgress(StringUtils
				.getString(R.string.loading));
		ThreadState action = new ThreadState();
		Bundle b = new Bundle();
		b.putString("id", String.valueOf(customerDto.displayProgramId));
		b.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserInfo().getShopId());
		action.data = b;
		action.requestCode = 302;
		action.listener = this;
		ActionNavigator.getInstance().dispatch(action);
	}

	/**
	 * Sets the total progress text, clears the table, then adds one row per item. Rows with
	 * displayType 1 are skipped, header or not, while prices are hidden. Example: a type-1 header
	 * and a type-0 row with prices hidden add only the type-0 row.
	 */
	private void populateTable() {
		StringUtils.setProgressText(progressText, progressData.totalAmount);
		table.clearRows();
		for (int i = 0; i < progressData.items.size(); i++) {
			if (progressData.items.get(i).isHeader) {
				ProductGroupRowView vH = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_header_row);
				vH.bindGroupCompact(progressData.items.get(i));
				vH.setListener(this);
                if(!(progressData.items.get(i).displayType == 1 && !GlobalInfo.getInstance().isShowPrice()))
                    table.addRow(vH);
			} else {
				ProductGroupRowView vH = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_row);
				// Normal rows also receive totalAmount.
				vH.bindGroup(progressData.items.get(i), progressData.totalAmount);
				vH.setListener(this);
                if(!(progressData.items.get(i).displayType == 1 && !GlobalInfo.getInstance().isShowPrice()))
                    table.addRow(vH);
			}
		}
	}


	@Override
	public void handleResponse(ResponseEvent e) {
		super.handleResponse(e);
		activity.hideLoading();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		int action = event.getRequest().requestCode;
		switch (action) {
			case 302:
				// xu ly progress tong KH
				progressData = (CustomerProgressDto) event.getData();
				populateTable();
				break;
			default:
				super.handleResponseData(event);
				break;
		}
		activity.hideLoading();
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		switch (action) {
			case 169:
				// Clears and reloads only while the fragment is visible.
				if (this.isVisible()) {
					clearData();
					loadProgressDetail();
				}
				break;
			default:
				super.onBroadcastReceived(action, extras);
				break;
		}
	}

	private void clearData() {

	}

	@Override
	public void onItemAction(int code, View view, Object obj) {
		// Only MenuBarItem views react. Codes 1, 2 and 3 navigate with request codes 34, 268 and
		// 269, each with an empty Bundle.
		ThreadState action = new ThreadState();
		if (view instanceof MenuBarItem) {
			switch (code) {
				case MENU_SUMMARY:
					action.requestCode = 34;
					action.listener = this;
					action.data = new Bundle();
					SaleActionHandler.getInstance().navigate(action);
					break;
				case MENU_CUSTOMER:
					action.requestCode = 268;
					action.data = new Bundle();
					action.listener = this;
					SaleActionHandler.getInstance().navigate(action);
					break;
				case MENU_EXECUTE:
					action.requestCode = 269;
					action.data = new Bundle();
					action.listener = this;
					SaleActionHandler.getInstance().navigate(action);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRowAction(int code, View view, Object obj) {
		// Only code 4 acts, navigating with request 302 and an empty Bundle.
		if (code == rowType) {
			ThreadState action = new ThreadState();
			action.requestCode = 302;
			action.listener = this;
			action.data = new Bundle();
			SaleActionHandler.getInstance().navigate(action);
		}
	}

	@Override
	public void onRowClick(View view, Object obj) {
		// A click reported for the table itself reloads the progress data.
		if (view == table) {
			loadProgressDetail();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
