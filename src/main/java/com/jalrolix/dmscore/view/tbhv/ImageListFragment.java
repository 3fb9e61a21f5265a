/*
 * Shows a paged three-column table of NppStaffInfo entries for the login's shop. onCreateView
 * builds the header, then either redraws the page already held in cachedPage or requests page 1.
 * loadPage sends request 292 with an item offset, and handleResponseData copies the reply into
 * cachedPage before fillTable rebuilds the rows, numbering them from that offset. A row action
 * opens a staff detail screen, the search menu item opens another screen, broadcast 169 reloads
 * page 1 while the fragment is visible, and a click reported by the table itself reloads the
 * current page.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.NppStaffInfo;
import com.jalrolix.dmscore.model.report.NppStaffList;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListFragment extends BaseFragment implements ItemClickListener, RowListener {

	/**
	 * Menu ids passed to addMenuItem in onResume; onItemAction acts only on the search id.
	 */
	private static final int MENU_ID_SEARCH_IMAGE = 19;
	private static final int MENU_ID_PICTURE = 17;

	boolean hasSelection = false;

	private VinamilkTableView tableView;

	private GlobalBaseActivity parentActivity;

	public static final int PAGE_SIZE = 20;

	/**
	 * Holds the last page received, for as long as this fragment object lives, so a re-created
	 * view can be redrawn without a new request.
	 */
	private NppStaffList cachedPage = new NppStaffList();

	private void setupTable(View root) {
		String[] titles = {
				StringUtils.getString(R.string.TEXT_HEADER_TABLE_NPP),
				StringUtils.getString(R.string.TEXT_HEADER_ABBR_MONITORING_DISTRIBUTOR),
				StringUtils.getString(R.string.TEXT_NUMBER_PHOTO) };

		// Widths match the titles above by position; both arrays have three entries.
		int[] widths = { 200, 545, 200 };

		tableView.getHeader().addStyledTextColumns(widths, titles, ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG));
	}

	private void fillTable() {
		// Row numbers are counted in steps of PAGE_SIZE per page, matching the items loadPage
		// asks for. For page 2 numbering starts at 21, as the items fetched start at offset 20.
		int stt = PAGE_SIZE * (tableView.getPagingControl().getCurrentPage() - 1) + 1;
		List<TableRow> rows = new ArrayList<TableRow>();

		// If the page has no items, one "no result" row is shown instead, and its clicks go to
		// this fragment.
		if (cachedPage.items.size() > 0) {
			for (int i = 0, mLength = cachedPage.items.size(); i < mLength; i++) {
				NppImageRow row = new NppImageRow(parentActivity, null);
				row.bind(stt, cachedPage.items.get(i));
				row.setListener(this);
				stt++;
				rows.add(row);
			}
		} else {
			NppImageRow row = new NppImageRow(parentActivity, null);
			row.setClickable(true);
			row.setOnClickListener(this);
			row.showNoResult();
			rows.add(row);
		}

		tableView.setRows(rows);
	}

	public static ImageListFragment newInstance(Bundle args) {
		ImageListFragment fragment = new ImageListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The 1-based page number is sent as an item offset, so page 3 sends page=40 and numTop=20.
	 * The reply comes back through handleResponseData under request code 292, which also closes
	 * the loading dialog opened here.
	 */
	private void loadPage(int page) {
		parentActivity.showLoading();
		ThreadState state = new ThreadState();
		Bundle data = new Bundle();
		data.putInt("page", ((page - 1) * PAGE_SIZE));
		data.putInt("numTop", PAGE_SIZE);
		data.putString("shopId", GlobalInfo.getInstance().getLoginInfo().getStaffInfo().getShopId());
		state.data = data;
		state.requestCode = 292;
		state.listener = this;
		TbhvActionHandler.getInstance().dispatch(state);
	}

	/**
	 * Opens screen 293 for one entry, sending the entry's nppShopId under the key shopId.
	 */
	private void openStaffDetail(NppStaffInfo info) {
		Bundle data = new Bundle();
		data.putString("staffId", info.staffId);
		data.putString("staffName", info.staffName);
		data.putString("shopId", info.nppShopId);
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = data;
		state.requestCode = 293;
		TbhvActionHandler.getInstance().navigate(state);
	}

	/**
	 * Opens screen 309 with an empty bundle.
	 */
	private void openNewImage() {
		ThreadState state = new ThreadState();
		state.listener = this;
		state.data = new Bundle();
		state.requestCode = 309;
		TbhvActionHandler.getInstance().navigate(state);
	}

	@Override
    public void handleResponse(ResponseEvent event) {
    	parentActivity.dismissAllDialogs();
		super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getState();
		int code = state.requestCode;
		// A null reply leaves the previous items in place and redraws them. A non-null reply is
		// copied into the existing cachedPage list rather than replacing the object.
		if (code == 292) {
			NppStaffList data = (NppStaffList) event.getData();
			if (data != null) {
				cachedPage.total = data.total;
				cachedPage.items.clear();
				for (int i = 0, size = data.items.size(); i < size; i++) {
					cachedPage.items.add(data.items.get(i));
				}
			}
			fillTable();
			parentActivity.dismissAllDialogs();
		} else {
			super.handleResponseData(event);
		}
    }

    @Override
    protected void onBroadcastReceived(int broadcastCode, Bundle b) {
		if (broadcastCode == 169) {
			// The isVisible check means a hidden fragment ignores the refresh broadcast.
			if (isVisible()) {
				// reset paging so the first page is loaded again
				tableView.getPagingControl().totalPages = -1;
				loadPage(1);
			}
		} else {
			super.onBroadcastReceived(broadcastCode, b);
		}
    }

	@Override
	public void onItemAction(int id, View item, Object userData) {
		switch (id) {
		case MENU_ID_SEARCH_IMAGE:
			openNewImage();
			break;
		default:
			super.onItemAction(id, item, userData);
			break;
		}
	}

	@Override
	public void onRowAction(int action, View item, Object userData) {
		// Only action 0 is handled here, and its userData must be an NppStaffInfo or the cast
		// fails.
		if (action == 0) {
			hasSelection = true;
			NppStaffInfo info = (NppStaffInfo) userData;
			openStaffDetail(info);
		}
	}

	@Override
	public void onRowClick(View item, Object userData) {
		// Only a click reported with the table view itself as the item triggers a reload, and it
		// reloads whichever page the paging control currently shows.
		if (item == tableView) {
			loadPage(tableView.getPagingControl().getCurrentPage());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GlobalBaseActivity, or this cast throws.
		parentActivity = (GlobalBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_list_image_of_tbhv, container, false);
        View mainView = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
		parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_TBHV_LIST_IMAGE));

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_HINHANH_DANHSACHHINHANH);
		tableView = (VinamilkTableView) mainView.findViewById(R.id.tbCusList);
		tableView.setEventListener(this);
        setupTable(mainView);
		// A non-empty cached page is redrawn with no request; otherwise page 1 is fetched.
		if (cachedPage != null && cachedPage.items.size() > 0) {
			fillTable();
		} else {
			loadPage(1);
		}
        return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);

		// selected sums the values returned by the two addMenuItem calls. If both return 1,
		// setMenuSelection gets 0; if only one returns 1, it gets 1.
		byte selected = 0;

		selected += addMenuItem(StringUtils.getString(R.string.TEXT_SEARCH_IMAGE),
                 R.drawable.icon_image_search, MENU_ID_SEARCH_IMAGE,
                 AccessCodes.ScreenCode.TBHV_HINHANH_TIMKIEMHINHANH);

		selected += addMenuItem(StringUtils.getString(R.string.TEXT_PICTURE),
                R.drawable.menu_picture_icon, MENU_ID_PICTURE,
                AccessCodes.ScreenCode.TBHV_HINHANH_DANHSACHHINHANH);

		setMenuSelection(2-selected);
	}
}
