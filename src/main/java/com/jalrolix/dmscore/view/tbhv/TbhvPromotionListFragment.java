/*
 * Lists the promotion programs of the user's shop in a paged table, ten rows per page, loaded
 * through request 188. A new query, on first view or on broadcast 169, fetches from offset 0 and
 * rebuilds paging from the returned total. A page change from the table sets loadingMore and
 * fetches the page the paging control now shows. showPromotions draws rows from promotionResult,
 * and pendingRefresh lets the screen be redrawn from that cached result instead of fetched again
 * after a detail dialog. Rows report code 88 to open the detail dialog and 675 to open another
 * screen with the program.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.report.PagedList;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class TbhvPromotionListFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, RowListener {
	public static final int MENU_PROMOTION = 0;
	public static final int MENU_REPORT = 1;
	public static final int MENU_PRODUCT = 2;
	public static final int MENU_DOCUMENT = 3;
	private DMSTableView promotionTable;
	private TBHVActivity tbhvActivity;
	TextView headerTitleText;
	TextView headerSubtitleText;
	TextView summaryText;
	TextView statusText;
	TextView infoText;
	/**
	 * True until the table header has been bound once for the current view; showPromotions
	 * consumes it.
	 */
	private boolean firstLoad;
	PagedList promotionResult;
	/**
	 * False for a new query from offset 0, true while fetching a page chosen on the paging
	 * control; the response handlers branch on it.
	 */
	private boolean loadingMore;
	private final int PAGE_ROW_TYPE = 4;
	/**
	 * Cleared when a detail dialog opens; onResume then redraws from promotionResult without a
	 * request and sets it back to true.
	 */
	private boolean pendingRefresh = true;

	public static TbhvPromotionListFragment newInstance(Bundle arg) {
		TbhvPromotionListFragment f = new TbhvPromotionListFragment();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tbhvActivity = (TBHVActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset for every new view, so the header is bound again and the first request is a new
		// query.
		firstLoad = true;
		loadingMore = false;
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_promotion_list, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		final ViewAccessController accessController = ViewAccessController.getInstance();
		accessController.loadConfigFor(ScreenCode.TBHV_DANHMUC_CTKM);
		hideHeader();
		tbhvActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_TBHV_LIST_PROMOTION));
		// bind
		promotionTable = (DMSTableView) view.findViewById(R.id.tbPromotionList);
		promotionTable.setListener(this);
		// request
		if (pendingRefresh) {
			requestPromotionPage();
		}
		return view;
	}

	private void requestPromotionPage() {
		// A new query always uses offset 0; when paging, page 3 gives pageNo 2 and " limit 20,10".
		int pageNo = loadingMore ? promotionTable.getPagingControl().getCurrentPage() - 1 : 0;
		String page = " limit " + (pageNo * 10) + ",10";
		Bundle bundle = new Bundle();
		bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getShop().getId()));
		bundle.putString("page", page);
		bundle.putBoolean("check_pggging", loadingMore);
		tbhvActivity.showProgress(StringUtils.getString(R.string.loading));
		sendRequest(bundle, 188, TbhvActionHandler.getInstance());
	}

	private void requestMenuReport() {
		Bundle data = new Bundle();
		switchFragment(data, 190, TbhvActionHandler.getInstance());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onResume() {
		// handle menu
		this.setMenuBar(this);
		onMenuItemsAdded(ScreenCode.TBHV_DANHMUC_CTKM, 
				new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, 4, ScreenCode.TBHV_HINHANH_TIMKIEMHINHANH),
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, MENU_REPORT, ScreenCode.TBHV_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, MENU_PROMOTION, ScreenCode.TBHV_DANHMUC_CTKM),
				new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, MENU_PRODUCT, ScreenCode.TBHV_DANHMUC_DSSANPHAM));
		super.onResume();
		// A redraw here needs a promotionResult from an earlier response, since the cached list is
		// shown as is.
		if (!pendingRefresh) {
			showPromotions(promotionResult);
			pendingRefresh = true;
		}
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		tbhvActivity.dismissAllDialogs();
		if (event.getRequest().requestCode == 188) {
			// A failed new query shows an empty list with total 0; a failed page load leaves the
			// current rows in place.
			if (!loadingMore) {
				promotionResult = new PagedList();
				ArrayList<PromotionProgram> promotion = new ArrayList<PromotionProgram>();
				promotionResult.setItems(promotion);
				promotionResult.setTotal(0);
				showPromotions(promotionResult);
			}
		} else {
			super.handleResponse(event);
		}
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		if (event.getRequest().requestCode == 188) {
			if (!loadingMore) {
				// totalPages -1 makes showPromotions rebuild paging from the new total and start
				// again at page 1.
				promotionTable.getPagingControl().totalPages = -1;
				promotionTable.getPagingControl().setCurrentPage(1);
			}
			promotionResult = (PagedList) event.getData();
			showPromotions(promotionResult);
		}
		// Dialogs are dismissed and the base handler runs for every response, including request
		// 188 after it is shown.
		tbhvActivity.dismissAllDialogs();
		super.handleResponseData(event);
	}

	private void showPromotions(PagedList data) {
		if (firstLoad) {
			// bind table
			bindTable(promotionTable, new PromotionProgramRow(tbhvActivity, null));
			firstLoad = false;
		}
		promotionTable.clearRows();
		// Paging is rebuilt only after a reset to -1, so a page change keeps the total from the
		// first query.
		if (promotionTable.getPagingControl().totalPages < 0) {
			promotionTable.updatePaging(data.getTotal(), 1);
		}
		// Numbering continues across pages: page 2 starts at 11.
		int no = 1 + (promotionTable.getPagingControl().getCurrentPage() - 1) * 10;
		if (data.getItems().size() > 0) {
			int size = data.getItems().size();
			for (int i = 0; i < size; i++) {
				PromotionProgramRow row = new PromotionProgramRow(tbhvActivity, null);
				row.setClickable(true);
				row.setOnClickListener(this);
				// Each row is tagged with its display number; row events come back through
				// onRowAction via setListener.
				row.setTag(Integer.valueOf(no));
				row.bind(no, (PromotionProgram) data.getItems().get(i));
				row.setListener(this);
				no++;
				promotionTable.addRow(row);
			}
		} else {
			promotionTable.showEmptyView();
		}
	}

	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		if (code != 169) {
			super.onBroadcastReceived(code, data);
			return;
		}
		// While the fragment is visible, broadcast 169 reruns the query from the first page.
		if (isVisible()) {
			loadingMore = false;
			requestPromotionPage();
		}
	}

	@Override
	public void onItemAction(int position, View v, Object data) {
		if (position == MENU_REPORT) {
			requestMenuReport();
		} else if (position == MENU_PRODUCT) {
			requestProductList();
		} else if (position == MENU_DOCUMENT) {
			requestDocumentList();
		}
		else if (position == 4) {
			switchFragment(null, 306, TbhvActionHandler.getInstance());
		}
	}
	
	private void requestDocumentList() {
		switchFragment(new Bundle(), 319, TbhvActionHandler.getInstance());
	}

	private void requestProductList() {
		switchFragment(new Bundle(), 198, TbhvActionHandler.getInstance());
	}

	@Override
	public void onRowAction(int code, View v, Object data) {
		if (code == 88) {
			// Clearing pendingRefresh here makes the next onResume redraw the cached list instead
			// of fetching it again.
			pendingRefresh = false;
			// show detail
			PromotionProgram promotion = (PromotionProgram) data;
			showDetailDialog(promotion);
		}
		// This check runs separately from the 88 check, so a row sending 675 opens the other
		// screen with the program serialized under "data".
		if (code == 675) {
			Bundle b = new Bundle();
			b.putSerializable("data", (PromotionProgram) data);
			switchFragment(b, 675, TbhvActionHandler.getInstance());
		}
	}

	@Override
	public void onRowClick(View v, Object data) {
		// The paging control calls this after its page has changed; loadingMore makes
		// requestPromotionPage read that page and keeps paging unchanged in the response.
		loadingMore = true;
		requestPromotionPage();
	}
}
