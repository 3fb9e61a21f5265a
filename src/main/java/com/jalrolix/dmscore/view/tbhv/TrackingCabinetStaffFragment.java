/*
 * Lists tracking rows for one staff member in a paged table of ten rows per page. A fresh load
 * takes two requests: loadAllTracking sends 139, whose Integer reply is kept in pageNumber, then
 * loadTrackingPage sends 137 for one page. The CabinetStaffResponse from 137 gets its totalCount
 * from pageNumber before showTrackingList rebuilds the rows. showingAll marks a fresh load, so the
 * first page is requested and the paging control is reset to page 1 with its total recomputed. The
 * visibility of the view-all button decides the isAll flag sent with both requests.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.Date;

public class TrackingCabinetStaffFragment extends BaseFragment implements ItemClickListener, View.OnClickListener, RowListener {
	private TextView shopNameText;
	private TextView staffCodeText;
	private TextView staffNameText;
	private Button viewAllButton;
	private VinamilkTableView trackingTable;
	private CabinetStaffResponse trackingData;
	/**
	 * Holds the Integer from the 139 reply, not a page index; it becomes trackingData.totalCount.
	 */
	private int pageNumber;
	private String staffId;
	private String staffCode;
	private String staffName;
	private String shopId;
	private String shopCode;
	private String shopName;
	/**
	 * Comes from the isViewAll argument; when false, the view-all button starts hidden.
	 */
	private boolean viewAll;
	private boolean firstLoad = true;
	/**
	 * True from loadAllTracking until the next showTrackingList; while true, the page request asks
	 * for the first page.
	 */
	private boolean showingAll = false;
	
	private void loadTrackingPage() {
		// The loading indicator is shown here only when activity.isConnected() is false;
		// showTrackingList hides it.
		if (!activity.isConnected()) {
			activity.showLoading();
		}
		Bundle data = new Bundle();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		// A visible view-all button sends isAll 0; once the button is hidden, by the isViewAll
		// argument or by a click on it, isAll is 1.
		if (viewAllButton.getVisibility() == View.VISIBLE) {
			data.putString("isAll", "0");
		} else {
			data.putString("isAll", "1");
		}
		// limit clause for the current page, 10 rows per page
		String pageStr = " limit " + ((trackingTable.getPagingControl()
				.getCurrentPage() - 1) * 10)
				+ ",10";
		// After a fresh load the first page is fetched whatever page the control shows, and
		// showTrackingList then resets the control to page 1; otherwise current page 3, for
		// example, gives limit 20,10.
		data.putString("page", (showingAll) ? " limit 0,10" : pageStr);
		sendRequest(data, 137, TbhvActionHandler.getInstance());
	}

	private void loadAllTracking() {
		showingAll = true;
		activity.showLoading();
		Bundle data = new Bundle();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		if (viewAllButton.getVisibility() == View.VISIBLE) {
			data.putString("isAll", "0");
		} else {
			data.putString("isAll", "1");
		}
		sendRequest(data, 139,
				TbhvActionHandler.getInstance());
	}

	public static TrackingCabinetStaffFragment newInstance(Bundle args) {
		TrackingCabinetStaffFragment f = new TrackingCabinetStaffFragment();
		f.setArguments(args);
		return f;
	}

	private void showTrackingList() {
		if (showingAll) {
			showingAll = false;
			// Setting totalPages to -1 after a fresh load makes the check below set the total rows
			// from trackingData.totalCount.
			trackingTable.getPagingControl().setCurrentPage(1);
			trackingTable.getPagingControl().setTotalPages(-1);
		}
		trackingTable.clearRows();
		// Row numbers continue across pages, so page 2 starts at (2 - 1) * 10 + 1 = 11.
		int i = (trackingTable.getPagingControl().getCurrentPage() - 1)
				* 10 + 1;
		TrackingCabinetStaffRow row;
		for (CabinetStaffResponse.TrackingCabinetStaffItem item : trackingData.items) {
			row = new TrackingCabinetStaffRow(activity);
			row.bind(i, item);
			trackingTable.addRow(row);
			i++;
		}
		if (trackingTable.getPagingControl().totalPages < 0) {
			trackingTable.setTotalRows(trackingData.totalCount);
		}
		activity.hideLoading();
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		switch (event.getRequest().requestCode) {
		case 137:
			trackingData = (CabinetStaffResponse) event.getData();
			// The count from request 139 replaces whatever totalCount the page reply carried.
			trackingData.totalCount = pageNumber;
			showTrackingList();
			break;
		case 139:
			// On a fresh load, 137 is sent only after this count arrives, so pageNumber is set
			// before the page reply uses it.
			pageNumber = (Integer) event.getData();
			loadTrackingPage();
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle bundle) {
		switch (action) {
		case 169:
			if (isVisible()) {
				loadAllTracking();
			}
			break;
		default:
			super.onBroadcastReceived(action, bundle);
			break;
		}
	}

	@Override
	public void onRowClick(View view, Object data) {
		// Paging events arrive with the table itself as the view, and they fetch the page the
		// paging control now points to.
		if (view == trackingTable) {
			loadTrackingPage();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == viewAllButton) {
			// The button is hidden before reloading, so this request and later ones send isAll 1.
			viewAllButton.setVisibility(View.GONE);
			loadAllTracking();
		}
		// BaseFragment.onClick runs for each click, including clicks on the view-all button.
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument keys, including shop_code and shop_name, must match the Bundle the sender
		// built.
		Bundle data = getArguments();
		if (data != null) {
			staffId = data.getString("staffId");
			staffCode = data.getString("staffCode");
			staffName = data.getString("staffName");
			shopId = data.getString("shopId");
			shopCode = data.getString("shop_code");
			shopName = data.getString("shop_name");
			viewAll = data.getBoolean("isViewAll");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_tracking_cabinet_staff, container, false);
		View v = super.onCreateView(inflater, view, savedInstanceState);
		SpannableTextBuilder builderTitle = new SpannableTextBuilder();
		builderTitle.append(StringUtils.getString(R.string.TITLE_HEADER_TBHV_TRACKING_CABINET_VIEW), ColorUtils.getColor(R.color.BLACK), 0);
		builderTitle.append(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.WHITE), 1);
		hideHeader();
		activity.setTitle(builderTitle);
		shopNameText = (TextView) view.findViewById(R.id.tvMaTenNPP);
		// Shows the shop code and name joined by a hyphen.
		shopNameText.setText(shopCode + "-" + shopName);
		staffCodeText = (TextView) view.findViewById(R.id.tvMaNV);
		staffCodeText.setText(staffCode);
		staffNameText = (TextView) view.findViewById(R.id.tvTenNhanVien);
		staffNameText.setText(staffName);
		viewAllButton = (Button) view.findViewById(R.id.btXemTatCa);
		viewAllButton.setOnClickListener(this);
		if (!viewAll) {
			viewAllButton.setVisibility(View.GONE);
		}
		trackingTable = (VinamilkTableView) view
				.findViewById(R.id.tbTableList);
		trackingTable.setEventListener(this);

		// On first creation, the two-step load starts here.
		if (firstLoad) {
			loadAllTracking();
		}

		return v;
	}

	@Override
	public void onResume() {
		// Outside the first load, rows are rebuilt from the kept trackingData, which must already
		// hold a reply.
		if (!firstLoad) {
			showTrackingList();
		}
		super.onResume();
	}

	@Override
	public void onRowAction(int actionId, View view, Object data) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
