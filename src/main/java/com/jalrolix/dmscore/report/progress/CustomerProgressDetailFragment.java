/*
 * Shows one customer's progress in a display program. On first view creation, onCreateView reads
 * the shop id, staff, program and customer objects from the arguments and sends request 302.
 * handleResponseData stores the returned CustomerProgressDto, and bindDetailTable turns its items
 * into table rows. When the view is recreated later, the held dto is bound again without a new
 * request. Broadcast 169 reloads the data while the fragment is visible, and menu bar items switch
 * to other report screens by screen code.
 */
package com.jalrolix.dmscore.report.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CustomerProgressDto;
import com.jalrolix.dmscore.model.report.DisplayProgramInfo;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.model.report.StaffDto;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class CustomerProgressDetailFragment extends BaseFragment implements ItemClickListener, RowListener, View.OnClickListener {
	DisplayProgramItem customerDto;
	StaffDto staffDto;
	DisplayProgramInfo displayProgrameDto;
	private DMSTableView tbList;
	/**
	 * Guards the one-time argument read and first request, so a recreated view reuses dto and the
	 * fields read earlier instead of fetching again.
	 */
	private boolean argumentsLoaded;
	/**
	 * Starts as an empty instance so the items check in onCreateView can run before any response
	 * has arrived.
	 */
	CustomerProgressDto dto = new CustomerProgressDto();
	private String shopId;

	private TextView tvDisplayCode;
	private TextView tvCustomerCode;
	private TextView tvDisplayLevel;
	private TextView tvProgress;

	/**
	 * Menu action ids handled by onItemAction; TYPE_STAFF is added to the menu but matches no case
	 * there, so selecting it does nothing.
	 */
	public static final int TYPE_SUMMARY = 1;
	public static final int TYPE_STAFF = 2;
	public static final int TYPE_ORDER = 3;
	public static final int TYPE_REPORT_MONTH = 4;
	public static final int TYPE_REPORT_DATE = 5;
	private static final int ACTION_SALE_REPORT = 6;

	/**
	 * customerDto and shopId must already be read from the arguments; the dialog shown here is
	 * closed in handleResponse or handleResponseData.
	 */
	private void loadCustomerDetail() {
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putString("id", String.valueOf(customerDto.displayProgramId));
		data.putString("shopId", shopId);
		sendRequest(data, 302, ActionNavigator.getInstance());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		showHeaderMenu();
	}

	/**
	 * Registers this fragment as the menu listener and adds each item with its action id and the
	 * screen code it belongs to; called from onResume, so the bar is rebuilt every time the
	 * fragment resumes.
	 */
	private void showHeaderMenu() {
		this.setMenuBar(this);
		this.onMenuItemsAdded(ScreenCode.GSNPP_BAOCAOCTTB, // screenCode
				new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT, R.drawable.icon_categories, ACTION_SALE_REPORT, ScreenCode.GSNPP_BAOCAODOANHSONGANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order, TYPE_SUMMARY, ScreenCode.GSNPP_BAOCAOCHUAPSDS),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders, TYPE_STAFF, ScreenCode.GSNPP_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_accumulated, TYPE_REPORT_MONTH, ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
				new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar, TYPE_REPORT_DATE, ScreenCode.GSNPP_BAOCAOTIENDONGAY)
		);
	}

	public static CustomerProgressDetailFragment newInstance(Bundle data) {
		CustomerProgressDetailFragment f = new CustomerProgressDetailFragment();
		f.setArguments(data);
		return f;
	}

	private void bindDetailTable() {
		StringUtils.setProgressText(tvProgress, dto.progress);
		tbList.clearRows();
		for (int i = 0; i < dto.items.size(); i++) {
			// items of type 1 are only shown when prices may be displayed
			if (dto.items.get(i).isHeader) {
				if (dto.items.get(i).displayType != 1 || GlobalInfo.getInstance().isShowPrice()) {
					// Header items get the compact header layout and no progress value; other
					// items are bound with the overall dto.progress.
					ProductGroupRowView row = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_header_row);
					row.bindGroupCompact(dto.items.get(i));
					row.setListener(this);
					tbList.addRow(row);
				}
			} else {
				if (dto.items.get(i).displayType != 1 || GlobalInfo.getInstance().isShowPrice()) {
					ProductGroupRowView row = new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_row);
					row.bindGroup(dto.items.get(i), dto.progress);
					row.setListener(this);
					tbList.addRow(row);
				}
			}
		}
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		super.handleResponse(response);
		// Closes the loading dialog for every response, after the base handling, whatever the
		// request code.
		activity.closeProgressDialog();
	}


	@Override
	public void handleResponseData(ResponseEvent result) {
		switch(result.getActionEvent().requestCode){
			case 302:
				// Replaces the held dto, so a later view recreation binds this result instead of
				// requesting again.
				dto = (CustomerProgressDto) result.getModelData();
				bindDetailTable();
				break;
			default:
				super.handleResponseData(result);
				break;
		}
		activity.closeProgressDialog();
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		switch (code) {
		case 169:
			// The refresh only runs while the screen is visible.
			if (isVisible()) {
				loadCustomerDetail();
			}
			break;
		default:
			super.onBroadcastReceived(code, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View v, Object data) {
		// Only taps on menu bar items navigate; each action opens its screen code with an empty
		// bundle.
		if (v instanceof MenuBarItem) {
			switch (action) {
			case ACTION_SALE_REPORT:
				switchFragment(new Bundle(), 317,  ScreenNavigator.getInstance());
				break;
			case TYPE_SUMMARY:
				switchFragment(new Bundle(),118, ScreenNavigator.getInstance());
				break;
			case TYPE_REPORT_MONTH:
				switchFragment(new Bundle(),111, ScreenNavigator.getInstance());
				break;
			case TYPE_REPORT_DATE:
				switchFragment(new Bundle(),120, ScreenNavigator.getInstance());
				break;
			case TYPE_ORDER:
				switchFragment(new Bundle(),123, ScreenNavigator.getInstance());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRowAction(int actionId, View v, Object data) {
	}

	@Override
	public void onRowClick(View v, Object data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_report_display_progress_detail_customer_view, container, false);
		// The inflated layout is passed to the base class as the container, and the returned view
		// is used for every lookup below.
		View view = super.onCreateView(inflater, v, savedInstanceState);

		ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOCTTB_CTTBTHEONVBH_CTTBTHEOKH_CHITIET);
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(StringUtils
						.getString(R.string.TITLE_HEADER_SUPERVISOR_REPORT_PROGRESS_DISPLAY_PROGRAME_CUSTOMER),
				ColorUtils.getColor(R.color.WHITE), 0);

		tbList = (DMSTableView) view.findViewById(R.id.tbList);
		tbList.setListener(this);
		bindTable(tbList, new ProductGroupRowView(activity, R.layout.layout_report_display_progress_detail_customer_row));
		tvDisplayCode = (TextView) view.findViewById(R.id.tvDisplayCode);
		tvCustomerCode = (TextView) view.findViewById(R.id.tvCustomerCode);
		tvDisplayLevel = (TextView) view.findViewById(R.id.tvDisplayLevel);
		tvProgress = (TextView) view.findViewById(R.id.tvProgress);

		// On later creations the table is bound only if a response has already filled dto.items.
		if (!argumentsLoaded) {
			argumentsLoaded = true;
			Bundle b = getArguments();
			shopId = b.getString("shopId");
			staffDto = (StaffDto) b
					.getSerializable("staff");
			displayProgrameDto = (DisplayProgramInfo) b.getSerializable("display programe");
			customerDto = (DisplayProgramItem) b.getSerializable("customerDTO");
			loadCustomerDetail();
		} else if (dto.items != null) {
			bindDetailTable();
		}
		// staffDto comes from the arguments and is kept in the field, so the title works on both
		// the first and later creations.
		builder.append(" " + staffDto.name, ColorUtils.getColor(R.color.WHITE), 1);
		hideHeader();
		activity.setHeaderText(builder);
		tvDisplayCode.setText(displayProgrameDto.code + " - "+ displayProgrameDto.name);
		tvCustomerCode.setText(customerDto.customerCode + " - "+ customerDto.customerName);
		tvDisplayLevel.setText(customerDto.levelName);
		return view;
	}
}
