/*
 * Shows how many programs are running in each of two categories for the user's shop, and opens the
 * matching list when one is chosen. onCreateView binds the DMSTableView and, while needsLoad is
 * true, sends request 249. handleResponseData reads two counts from the returned Bundle and builds
 * two RunningProgramCount items carrying actions 191 and 190. renderPromotions then shows them as
 * PromotionRows. A tap on a row's name cell reaches onRowAction with the item's action; the menu
 * items reach onItemAction with TAB_CTTB or TAB_CTKM. Both paths call switchFragment with 190 or
 * 191.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.RunningProgramCount;
import com.jalrolix.dmscore.model.report.PromotionList;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * TBHV business support program list
 */
public class PromotionListFragment extends
		BaseFragment implements View.OnClickListener, 
		ItemClickListener, RowListener {

	/**
	 * These values double as menu item actions handled in onItemAction.
	 */
	public static final int TAB_CTKM = 0;
	public static final int TAB_CTTB = 1;
	
	private DMSTableView tableView;

	TextView headerSttView;
	TextView headerCodeView;
	TextView headerNameView;
	TextView headerCountView;
	TextView headerAmountView;

	/**
	 * While true, onCreateView fetches fresh counts. When false, onResume renders the kept
	 * promotionList instead and sets the flag back to true.
	 */
	private boolean needsLoad = true;

	PromotionList promotionList = new PromotionList();

	private void renderPromotions(final PromotionList response) {
		tableView.clearRows();
		// 10 rows per page
		int startIndex = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		int idx = startIndex;
		for (RunningProgramCount promotionItem : response.getItems()) {
			PromotionRow row = new PromotionRow(activity, this);
			// The tag is the row's 1-based display number, the same value passed to bindPromotion.
			row.setTag(Integer.valueOf(idx));
			row.bindPromotion(idx, promotionItem);
			idx++;
			tableView.addRow(row);
		}

		// A negative totalPages means paging is not set up yet. On the first render it is set from
		// the item count, for example 2 items and page 1.
		if (tableView.getPagingControl().totalPages < 0) {
			tableView.updatePaging(response.getItems().size(), 1);
		}
	}

	/**
	 * Khoi tao PromotionListFragment
	 */
	public static PromotionListFragment newInstance() {
		PromotionListFragment f = new PromotionListFragment();
		Bundle b = new Bundle();

		f.setArguments(b);
		return f;
	}

	private void loadPromotions() {
		activity.showLoadingDialog();
		Bundle data = new Bundle();
		// The shop id is sent under shopId with request code 249, and the reply comes back to
		// handleResponseData.
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		sendRequest(data, 249, TbhvActionHandler.getInstance());
	}

	private void loadCttbList() {
		// The same request codes, 190 and 191, are the actions stored on the items in
		// handleResponseData, so a row tap and a menu tap lead to the same screen.
		switchFragment(
				null,
				190,
				TbhvActionHandler.getInstance());
	}

	private void loadCtkmList() {
		switchFragment(
				null,
				191,
				TbhvActionHandler.getInstance());
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		activity.closeProgressDialog();
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		ThreadState state = response.getState();
		switch (state.requestCode) {
			case 249: {
				// Cleared first, so each reload replaces the two items instead of adding two more.
				promotionList.getItems().clear();
				Bundle b = (Bundle) response.getData();
				// The Bundle keys are the localized label strings themselves. A key that is
				// missing reads as 0, because Bundle.getInt defaults to 0.
				int newCtkmCount = b.getInt(StringUtils.getString(R.string.TEXT_CTKM));
				int newCttbCount = b.getInt(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB));
				RunningProgramCount ctkmItem = new RunningProgramCount();
				ctkmItem.setName(StringUtils.getString(R.string.TEXT_CTKM));
				ctkmItem.setCount(newCtkmCount);
				// The action stored here is what PromotionRow sends back on a tap, so onRowAction
				// receives 191 for this item and 190 for the next.
				ctkmItem.setAction(191);
				promotionList.getItems().add(ctkmItem);
				RunningProgramCount cttbItem = new RunningProgramCount();
				cttbItem.setName(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB));
				cttbItem.setCount(newCttbCount);
				cttbItem.setAction(190);
				promotionList.getItems().add(cttbItem);
				renderPromotions(promotionList);
				break;
			}
			default:
				super.handleResponseData(response);
				break;
		}
		// Closes the dialog after every response that reaches this method, whichever case ran.
		activity.closeProgressDialog();
	}

	@Override
	protected void onBroadcastReceived(int event, Bundle data) {
		switch (event) {
			// Counts are refreshed on this broadcast only while the fragment is visible.
			case 169: {
				if (isVisible())
					loadPromotions();
				break;
			}
			default: {
				super.onBroadcastReceived(event, data);
				break;
			}
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		switch (action) {
			case TAB_CTTB: {
				loadCttbList();
				break;
			}
			case TAB_CTKM: {
				loadCtkmList();
				break;
			}
		}
	}

	@Override
	public void onRowAction(int action, View view, Object data) {
		// The action values come from RunningProgramCount.getAction, forwarded by
		// PromotionRow.onClick.
		switch (action) {
			case 190: {
				loadCttbList();
				break;
			}
			case 191: {
				loadCtkmList();
				break;
			}
		}
	}

	@Override
	public void onRowClick(View view, Object data) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(
				inflater,
				(ViewGroup) inflater.inflate(R.layout.layout_tbhv_business_support_programe_list, null),
				savedInstanceState);
		hideHeader();
		activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_TBHV_LIST_BUSINESS_SUPPORT_PROGRAME));
		tableView = (DMSTableView) v.findViewById(R.id.tbPromotionList);
		tableView.setListener(this);
		bindTable(tableView, new PromotionRow(this.activity, null));
		if (needsLoad) {
			loadPromotions();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		
		AccessCodes.ScreenCode screen = AccessCodes.ScreenCode.TBHV_DANHMUC_CTKM;
		// The first menu item carries action 1, the value of TAB_CTTB, so both menu items route
		// through onItemAction.
		onMenuItemsAdded(screen,
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, 1, AccessCodes.ScreenCode.TBHV_DANHMUC_CTTB),
				new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, TAB_CTKM, screen));

		// Renders the kept list and resets the flag, so the next view creation fetches again.
		if (!needsLoad) {
			renderPromotions(promotionList);
			needsLoad = true;
		}
	}

}
