/*
 * Shows a detail report of sales progress for one shop and, optionally, one staff member, drawn
 * from a ProductTable passed in the fragment arguments. onCreateView reads the arguments, builds a
 * de-duplicated shop list and fills the shop spinner. Selecting a shop fills the staff spinner,
 * and selecting a staff member sends request 227 through TbhvActionHandler. handleResponseData
 * stores the returned detail table, and showDetail rebuilds the header cells and table rows from
 * it. The isDataRefreshed flag separates a first build, which preselects shop and staff from the
 * arguments, from a return to an already loaded screen, which reuses the kept lists, selections
 * and detail data.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ProductTable;
import com.jalrolix.dmscore.model.report.StaffPlanProgress;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class SalesFocusDetailFragment extends BaseFragment implements
		RowListener, AdapterView.OnItemSelectedListener {

	private static final int ACTION_FIVE = 5;
	private static final int ACTION_FOUR = 4;
	private static final int ACTION_TWO = 2;
	private static final int ACTION_ONE = 1;
	
	private static final int ACTION_THREE = 3;

	private static final int ACTION_SEVEN = 7;
	
	TBHVActivity tbhvActivity;
	private View rootView;
	private View headerItemView;
	LinearLayout mhttLayout;
	private VinamilkTableView tableView;
	Spinner shopSpinner;
	Spinner staffSpinner;
	TextView progressText;
	/**
	 * Header cells added by the last showDetail call, kept so the next call removes exactly those
	 * before adding new ones.
	 */
	Vector<View> headerViews = new Vector<View>();

	/**
	 * Set once a detail response arrives and cleared by most menu navigations; while true,
	 * onCreateView and onResume rebuild from kept state instead of reselecting from the arguments.
	 */
	public boolean isDataRefreshed = false;
	/**
	 * Full report passed in the arguments. It is the source of the shop and staff lists and of
	 * totalAmount, the threshold used to colour every detail row.
	 */
	private ProductTable reportData = new ProductTable();
	/**
	 * Shop and staff to preselect on a first build, matched by shopId and staffId.
	 */
	StaffPlanProgress selectedItem = new StaffPlanProgress();

	private ProductTable detailData = new ProductTable();
	List<StaffPlanProgress> shopList = new ArrayList<StaffPlanProgress>();
	List<StaffPlanProgress> staffList = new ArrayList<StaffPlanProgress>();

	/**
	 * Position in shopSpinner, which maps one to one onto shopList; -1 until a shop is selected.
	 */
	private int selectedShopIndex = -1;

	/**
	 * Position in staffSpinner, not an index into staffList: with more than one staff, position 0
	 * is the All entry and position k is staffList[k-1].
	 */
	private int selectedStaffIndex = -1;

	/**
	 * Read from the arguments; when true, filling the staff spinner on a first build also selects
	 * the staff member of selectedItem.
	 */
	boolean preselectStaff = false;

	/**
	 * Each label and its control are registered under the same action code, so they are set up
	 * together; both spinners report back to onItemSelected.
	 */
	private void bindViews(View view) {
		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvNPPCode, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_MANPP);
		shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view,
				R.id.spNPPCode, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_MANPP);
		ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);

		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvGSNPPCode, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_MAGS);
		
		staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view,
				R.id.spGSNPPCode, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_MAGS);
		ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
		
		ViewAccessController.getInstance().setupGoneView(view,
				R.id.tvNumProgressTitle, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_TIENDOCHUAN);
		
		progressText = (TextView) ViewAccessController.getInstance().setupGoneView(
				view, R.id.tvNumProgress, AccessCodes.ActionCode.TBHV_BAOCAOMHTT_CHITIET_TIENDOCHUAN);
		
		tableView = (VinamilkTableView) view.findViewById(R.id.tbProgReportsSalesFocusDetail);
		tableView.setEventListener(this);
	}
	
	/**
	 * A staffID of -1 requests the whole selected shop and sends only shopId; any other value is
	 * also sent as staffOwnerId. selectedShopIndex must already point into shopList.
	 */
	private void requestDetail(long staffID){
		tbhvActivity.showLoading(StringUtils.getString(R.string.loading));
		ThreadState ts = new ThreadState();
		Bundle extras = new Bundle();
		
		if(staffID!=-1){
			extras.putString("shopId", String.valueOf(shopList.get(selectedShopIndex).shopId));
			extras.putString("staffOwnerId", String.valueOf(staffID));
		}else{
			extras.putString("shopId", String.valueOf(shopList.get(selectedShopIndex).shopId));
		}
		ts.data = extras;
		ts.listener = this;
		ts.requestCode = 227;
		TbhvActionHandler.getInstance().dispatch(ts);
	}

	public static SalesFocusDetailFragment newInstance(Bundle extras) {
		SalesFocusDetailFragment fragment = new SalesFocusDetailFragment();
		fragment.setArguments(extras);
		return fragment;
	}
	
	public void populateStaffSpinner(long shopId) {
		if(staffList != null) {
			staffList.clear();
		}
		List<String> list = new ArrayList<String>();
		list.add(StringUtils.getString(R.string.TEXT_ALL)); 
		
		int size = reportData.products.size();
		for (int i = 0; i < size; i++) {
			StaffPlanProgress item = reportData.products.get(i);
			if(item.shopId == shopId){
				if(staffList != null) {
					staffList.add(item);
				}
				list.add(item.staffCode + " - " + item.staffName);
			}
		}
		// the "All" entry is kept only when there is more than one staff
		boolean isRemoveAll = false;
		if(staffList == null || staffList.size() > 1 || list.size() <= 0){
			isRemoveAll = true;
		}else{
			list.remove(0);
		}
		
		String[] array = list.toArray(new String[list.size()]);
		StringSpinnerAdapter spAdapter =  
				new StringSpinnerAdapter(tbhvActivity, R.layout.simple_spinner_item, array);
		
		staffSpinner.setAdapter(spAdapter);
		
		// This runs only on a first build. When the All entry is kept, the index moves up by one
		// to skip it: with three staff and the preselected one at staffList[1], the spinner
		// selects position 2. A missing match gives -1, which becomes 0, the All entry.
		if(!isDataRefreshed && preselectStaff) {
			int staffIndex = findStaffIndex();
			if(isRemoveAll){
				staffIndex++;
			}
			staffSpinner.setSelection(staffIndex);
		}
	}
	
	public void populateShopSpinner() {
		String[] array = new String[shopList.size()];
		int size = shopList.size();
		for (int i = 0; i < size; i++) {
			array[i] = shopList.get(i).shopCode;
		}
		StringSpinnerAdapter spAdapter =  
				new StringSpinnerAdapter(tbhvActivity, R.layout.simple_spinner_item, array);
		
		shopSpinner.setAdapter(spAdapter);
	}
	
	/**
	 * Rebuilds the visible detail from detailData. The headers from the previous call are removed
	 * first so repeated calls do not stack them. Then one header per code and one row per product
	 * are added, followed by a final row for selectedProduct built with its third argument true.
	 * Every row receives reportData.totalAmount, the figure shown in progressText.
	 */
	public void showDetail() {
		mhttLayout = (LinearLayout) rootView.findViewById(R.id.llMHTT);
		mhttLayout.setVisibility(View.VISIBLE);
		tableView.setVisibility(View.VISIBLE);
		
		LayoutInflater vi = (LayoutInflater) tbhvActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(View view : headerViews){
			mhttLayout.removeView(view);
		}
		headerViews.removeAllElements();
		for (int i = 0; i < detailData.codes.size(); i++) {
			String mat = detailData.codes.get(i);
			headerItemView  = vi.inflate(R.layout.layout_progress_report_sales_focus_header_item, null);
			TextView tvMHTT = (TextView) headerItemView.findViewById(R.id.tvMHTT);
			tvMHTT.setText(StringUtils.getString(R.string.TEXT_HEADER_MENU_MHTT) + " "
							+ mat + StringUtils.getString(R.string.TEXT_DVT_VND));
			mhttLayout.addView(headerItemView);
			headerViews.add(headerItemView);
		}

		int size = detailData.products.size();
		List<TableRow> listData = new ArrayList<TableRow>();
		for (int i = 0; i < size; i++) {
			ProgressSalesFocusRow row = new ProgressSalesFocusRow(tbhvActivity, 
					tableView, false, true);
			StaffPlanProgress item = detailData.products.get(i);
			row.bindRow(reportData.totalAmount, item);
			listData.add(row);
		}
		
		ProgressSalesFocusRow row = new ProgressSalesFocusRow(tbhvActivity, 
				tableView, true, true);
		row.bindRow(reportData.totalAmount, detailData.selectedProduct);
		listData.add(row);
		
		tableView.setRows(listData);
	}

	private void setupTitle() {
		SpannableTextBuilder tvBuilder = new SpannableTextBuilder();
		tvBuilder.append(
				StringUtils.getString(R.string.TITLE_VIEW_TBHV_REPORT_SALES_FOCUS_DETAIL_VIEW) + " ",
				ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
		
		Date todayDate = new Date();
		tvBuilder.append(DateUtils.getDateFormat().format(todayDate),
				ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		tbhvActivity.showTitle(tvBuilder);
	}

	/**
	 * For request 227 this path only hides the loading indicator shown by requestDetail; other
	 * codes go to the base class.
	 */
	@Override
	public void handleResponse(ResponseEvent e) {
		switch (e.getThreadState().requestCode) {
		case 227:
			tbhvActivity.hideLoading();
			break;
		default:
			super.handleResponse(e);
			break;
		}
	}

	@Override
	public void handleResponseData(ResponseEvent e) {
		switch (e.getThreadState().requestCode) {
		// The flag is set even when the response carries no data; in that case the previous detail
		// stays on screen.
		case 227:
			isDataRefreshed = true;
			if (e.getData() != null) {
				detailData = (ProductTable) e.getData();
				showDetail();
			}
			tbhvActivity.hideLoading();
			break;
		default:
			super.handleResponseData(e);
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(int eventCode, Bundle data) {
		switch (eventCode) {
		// Repeats the request for the current staff selection while the fragment is visible, using
		// the same position-to-staff mapping as onItemSelected. With one staff member or none, a
		// request goes out only when selectedStaffIndex is a valid staffList index.
		case 169:
			if(isVisible()) {
				if(staffList.size() > 1) {
					if((selectedStaffIndex - 1) >= 0) {
						long managerStaffId = staffList.get(selectedStaffIndex - 1).staffId;
						requestDetail(managerStaffId);
					} else {
						requestDetail(selectedStaffIndex - 1);
					}
				} else if(selectedStaffIndex >= 0 && selectedStaffIndex < staffList.size()) {
					requestDetail(staffList.get(selectedStaffIndex).staffId);
				}
			}
			break;
		default:
			super.onBroadcastReceived(eventCode, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object object) {
		// Actions 1 to 4 clear isDataRefreshed before navigating, so coming back rebuilds from the
		// arguments; actions 5 and 7 leave it set.
		ThreadState ts = new ThreadState();
		// each menu action forwards a navigation request
		switch (action) {
		case ACTION_FIVE:
			ts.listener = this;
			ts.data = new Bundle();
			ts.requestCode = 194;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		case ACTION_FOUR:
			isDataRefreshed = false;
			ts.requestCode = 210;
			ts.listener = this;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		case ACTION_TWO:
			isDataRefreshed = false;
			ts.requestCode = 193;
			ts.listener = this;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		case ACTION_ONE:
			isDataRefreshed = false;
			ts.requestCode = 221;
			ts.listener = this;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		case ACTION_THREE:
			isDataRefreshed = false;
			ts.listener = this;
			ts.data = new Bundle();
			ts.requestCode = 223;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		case ACTION_SEVEN:
			ts.listener = this;
			ts.data = new Bundle();
			ts.requestCode = 323;
			TbhvActionHandler.getInstance().navigate(ts);
			break;
		default:
			super.onItemAction(action, view, object);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tbhvActivity = (TBHVActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_tbhv_progress_report_sales_focus_detail_view,
				container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOCTTT_CHITIETMHTT);
		
		rootView = view;
		bindViews(rootView);
		setupTitle();
		
		// Arguments are read on every view creation, so reportData and selectedItem are reset from
		// them even when returning to a loaded screen.
		if(getArguments() != null) {
			if(getArguments().getSerializable("reportProgressSaleFocus") != null) {
				reportData = (ProductTable) getArguments().getSerializable("reportProgressSaleFocus");
			}
			
			preselectStaff = getArguments().getBoolean("selectedGSNPPBeforeScreen");
			
			if(getArguments().getSerializable("reportProgressIndexSaleFocus") != null) {
				selectedItem = (StaffPlanProgress) getArguments().getSerializable("reportProgressIndexSaleFocus");
			}
			
		}
		
		progressText.setText(StringUtils.formatDecimal(reportData.totalAmount)
				+ StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
		
		// On a first build, shopList is derived and the preselected shop is selected. That fires
		// onItemSelected, which fills the staff spinner and, with preselectStaff, leads to the
		// detail request. On a return, shopList is kept and the staff spinner is refilled
		// directly, and onResume restores both selections.
		if(!isDataRefreshed) {
			loadShopList();
		}
		populateShopSpinner();
		if(!isDataRefreshed) {
			shopSpinner.setSelection(findShopIndex());
		} else if(selectedShopIndex >= 0) {
			populateStaffSpinner(shopList.get(selectedShopIndex).shopId);
		}
		return view;
	}

	@Override
	public void onRowAction(int actionId, View row, Object object) {
	}

	@Override
	public void onRowClick(View row, Object object) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// A new shop resets the staff selection and refills the staff spinner; reselecting the
		// same position does nothing, so onResume's restore repeats no work here.
		if(parent == shopSpinner) {
			if(shopList != null && shopList.size() >= pos) {
				if(this.selectedShopIndex != pos) {
					this.selectedShopIndex = pos;
					selectedStaffIndex = -1;
					StaffPlanProgress item = shopList.get(pos);
					populateStaffSpinner(item.shopId);
				}
			}
		} else if(parent == staffSpinner) {
			if(staffList != null && staffList.size() >= pos) {
				// Example with three staff: position 0 requests the whole shop (staffID -1) and
				// position 2 requests staffList[1]. With a single staff member there is no All
				// entry, and position 0 is staffList[0].
				if(selectedStaffIndex != pos) {
					selectedStaffIndex = pos;
					// with more than one staff, position 0 is the "All" entry
					if(staffList.size() > 1){
						if((pos - 1) >= 0){
							long staffOwnerId = staffList.get(pos-1).staffId;
							requestDetail(staffOwnerId);
						}else{
							requestDetail(pos - 1);
						}
					}else{
						requestDetail(staffList.get(pos).staffId);
					}
					
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		if(isDataRefreshed) {
			shopSpinner.setSelection(selectedShopIndex);
			staffSpinner.setSelection(selectedStaffIndex);
			showDetail();
		}
		super.onResume();
	}
	
	/**
	 * Keeps the first report row of each distinct shopId, in order of first appearance: rows for
	 * shops A, B, A give [A, B]. Shop spinner positions rely on this order.
	 */
	public void loadShopList() {
		if(reportData != null) {
			if(shopList != null) {
				shopList.clear();
			}
			
			int size = reportData.products.size();
			for (int i = 0; i < size; i++) {
				StaffPlanProgress item = reportData.products.get(i);
				if(shopList != null) {
					boolean found = false;
					int childSize = shopList.size();
					for (int j = 0; j < childSize; j++) {
						if(item.shopId == shopList.get(j).shopId) {
							found = true;
						}
					}
					if(!found) {
						shopList.add(item);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the staffList index whose staffId matches selectedItem, or -1; the caller adds one
	 * when the All entry is present.
	 */
	public int findStaffIndex() {
		int size = staffList.size();
		for(int i = 0; i < size; i++) {
			StaffPlanProgress item = staffList.get(i);
			if(item.staffId == selectedItem.staffId) {
				return i;
			}
		}
		
		return -1;
	}
	
	public int findShopIndex() {
		int size = shopList.size();
		for(int i = 0; i < size; i++) {
			StaffPlanProgress item = shopList.get(i);
			if(item.shopId == selectedItem.shopId) {
				return i;
			}
		}

		return -1;
	}
}
