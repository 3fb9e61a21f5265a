/*
 * Shows a staff member's focus-product sales progress: planned and elapsed sale-day counts, a
 * progress percentage, and a table of product rows followed by summary rows. onCreate fixes the
 * staff, shop and sale-type filters from the arguments or the logged-in profile. onCreateView
 * loads access rules and binds views, then loadReport sends request 270, and handleResponseData
 * stores the ComparisonData and calls renderReport. dataLoaded and headersBuilt decide whether a
 * render rebuilds the table headers or only its rows. Sorting, broadcast 169 and onResume re-query
 * or re-render with the same filters, and menu actions switch to other report screens.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.ComparisonData;
import com.jalrolix.dmscore.model.report.ProductSales;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ProductFocusReportFragment extends BaseFragment implements ColumnSortController.SortListener {
	/**
	 * Set after the first response to request 270 is rendered. Broadcast 169 clears it, so the
	 * next render rebuilds the headers.
	 */
	public boolean dataLoaded = false;
	private DMSTableView productTable;
	/**
	 * Tells whether productTable currently has header columns; bindViews resets it because each
	 * new view holds a fresh table.
	 */
	private boolean headersBuilt = false;
	private TextView numDaySalePlan, numDaySold, soldPercent;
	private final int pageSize = 4;
	/**
	 * Menu action ids handled in onItemAction; the CTTB entry uses 4 without a constant.
	 */
	private static final int STAT_TYPE_GENERAL = 1, STAT_TYPE_MHTT = 2, STAT_TYPE_DETAIL = 3;
	public ComparisonData report = new ComparisonData();
	/**
	 * Request filters sent with every loadReport. If no arguments bundle was set they keep these
	 * initial values: empty strings, and null for saleTypeCode.
	 */
	String staffId = "", shopId = "", saleTypeCode;


	/**
	 * Each value and its title go through setupGoneView with the same action code, so the access
	 * rules treat them as a pair. The table stays invisible until renderReport receives a non-null
	 * report.
	 */
	private void bindViews(View v) {
		numDaySalePlan = (TextView) ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvNumDaySalePlan, ActionCode.NVBH_MHTT_NGAYBANHANGKEHOACH);
		ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvNumDaySalePlanTitle, ActionCode.NVBH_MHTT_NGAYBANHANGKEHOACH);
		numDaySold = (TextView) ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvNumDaySold, ActionCode.NVBH_MHTT_NGAYBANHANGDAQUA);
		ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvNumDaySoldTitle, ActionCode.NVBH_MHTT_NGAYBANHANGDAQUA);
		soldPercent = (TextView) ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvSoldPercent, ActionCode.NVBH_MHTT_TIENDOCHUAN);
		ViewAccessController.getInstance().
				setupGoneView(v, R.id.tvSoldPercentTitle, ActionCode.NVBH_MHTT_TIENDOCHUAN);
		productTable = v.findViewById(R.id.tbProductList);
		headersBuilt = false;
		productTable.setVisibility(View.INVISIBLE);
	}

	public static ProductFocusReportFragment newInstance(Bundle data) {
		ProductFocusReportFragment f = new ProductFocusReportFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Builds ten base headers, plus five sales headers when prices are shown (fifteen in all). It
	 * then adds a header row and the column setup, and registers this fragment as the sort
	 * listener.
	 */
	private void buildTableHeaders(){
		ArrayList<String> headers = new ArrayList<>();
		headers.add(StringUtils.getString(R.string.TEXT_STT));
		headers.add(StringUtils.getString(R.string.TEXT_HEADER_PRODUCT_CODE));
		headers.add(StringUtils.getString(R.string.TEXT_COLUM_ORDER_NAME));
		headers.add(StringUtils.getString(R.string.TEXT_CTTB_DEPART));
		headers.add(StringUtils.getString(R.string.TEXT_HEADER_TYPE_FORCUS_PRODUCT));
		headers.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
		headers.add(StringUtils.getString(R.string.TEXT_KH));
		headers.add(StringUtils.getString(R.string.approved));
		headers.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
		headers.add(StringUtils.getString(R.string.TEXT_PROGRESS));

		if (GlobalInfo.getInstance().isShowPrice()){
			headers.add(StringUtils.formatHeader(StringUtils.getString(R.string.TEXT_SALES_)));
			headers.add(StringUtils.getString(R.string.TEXT_KH));
			headers.add(StringUtils.getString(R.string.approved));
			headers.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
			headers.add(StringUtils.getString(R.string.TEXT_PROGRESS));
		}

		// Columns 2 and 3 are sortable, and the other two entries are plain column settings. The
		// resulting array goes to bindTableFull together with the headers.
		ColumnBuilder cb = new ColumnBuilder();
		SparseArray<TableColumn> sortColumns = cb.addSortableColumn(2,
				1).addSortableColumn(3, 2)
				.addColumn(4, 7)
				.addColumn(5, 27).build();
		ReportFocusProductRow headerRow = new ReportFocusProductRow(activity, productTable, false);
		bindTableFull(productTable, headerRow, headers, sortColumns, ProductFocusReportFragment.this);
	}

	private void setupMenu() {
		setMenuBar(this);
		ScreenCode table = ScreenCode.NVBH_BAOCAOMHTT;
		onMenuItemsAdded(table,
				new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_list_check, 4,
						ScreenCode.NVBH_BAOCAOCTTB),
				new MenuItem(R.string.TEXT_HEADER_MENU_MHTT, R.drawable.icon_list_star, STAT_TYPE_MHTT,
						ScreenCode.NVBH_BAOCAOMHTT),
				new MenuItem(R.string.TEXT_HEADER_MENU_GENERAL_STATISTICS, R.drawable.icon_reminders, STAT_TYPE_GENERAL,
						ScreenCode.NVBH_THONGKECHUNG_THONGKE));
	}

	public void renderReport() {
		// On the first render, or on a newly created table, the table is cleared completely and its
		// headers rebuilt; otherwise only the rows are cleared, so the headers and sort state stay.
		if (!dataLoaded || !headersBuilt) {
			productTable.clearAll();
			buildTableHeaders();
			headersBuilt = true;

		} else {
			productTable.clearRows();
		}

		// The summary cells show count, index and total; total is also passed to every row
		// binding.
		if (report != null) {
			productTable.setVisibility(View.VISIBLE);
			numDaySalePlan.setText(String.valueOf(report.count));
			numDaySold.setText(String.valueOf(report.index));
			StringUtils.displayPercent(soldPercent, report.total);

			if (report.leftItems != null && report.leftItems.size() > 0) {
				// Product rows are numbered from 1 (i + 1). Summary rows, built with the true
				// flag, follow them and are added only when there is at least one product row.
				for (int i = 0, s = report.leftItems.size(); i < s; i++) {
					ProductSales item = report.leftItems.get(i);
					ReportFocusProductRow infoRow = new ReportFocusProductRow(activity, productTable, false);
					infoRow.setClickable(true);
					infoRow.bind(item, i + 1, report.total);
					productTable.addRow(infoRow);
				}
					for (int i = 0, s = report.rightItems.size(); i < s; i++) {
						ProductSales item = report.rightItems.get(i);
						ReportFocusProductRow infoRow = new ReportFocusProductRow(activity, productTable, true);
						infoRow.setClickable(true);
						infoRow.bindSummary(item, report.total);
						productTable.addRow(infoRow);
					}
				}else {
					// When there are no product rows, or no report at all, the table's empty view
					// is shown instead.
					productTable.showEmptyView();
				}

			} else {
				productTable.showEmptyView();
			}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_report_forcus_product_view,
				container, false), savedInstanceState);
		hideHeader();
		// Role type 2 loads the access configuration of a different screen code than other users.
		// It is loaded before bindViews so the access-controlled views are set up under it.
		if(GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType()==2){
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_BAOCAOCTTT_CHITIET);
		}else {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_BAOCAOMHTT);
		}
		bindViews(view);

		activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_PROGRESS_REPORT_SALES_FOCUS_NV));
		// When data already exists, no new request is sent; onResume redraws it instead.
		if (!dataLoaded) {
			loadReport();
		}
		return view;
	}

	/**
	 * Shows a progress dialog and sends request 270 with the filters and the table's current sort
	 * state. The reply arrives in handleResponseData or handleResponse, and both dismiss the
	 * dialogs for this code.
	 */
	public void loadReport(){
		activity.showProgress(StringUtils.getString(R.string.loading));
		Bundle data = new Bundle();
		data.putString("staffId", staffId);
		data.putString("shopId", shopId);
		data.putString("saleTypeCode", saleTypeCode);
		data.putSerializable("sortData", productTable.getSortState());

		sendRequest(data, 270, ActionNavigator.getInstance());
	}

	@Override
	public void onResume() {
		// The menu is set up on every resume. A report that is already loaded is redrawn, keeping
		// the headers while headersBuilt is still true.
		setupMenu();
		if (dataLoaded) {
			renderReport();
		}
		super.onResume();
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		int action = event.getActionEvent().requestCode;
		// cac action khac, ma chua dinh nghia trong ham handleResponse
		// thi xu ly trong ham nay
		if(action==270){
			activity.dismissAllDialogs();
		}else {
			super.handleResponse(event);
		}

	}

	@Override
	public void handleResponseData(ResponseEvent event) {

			int action = event.getActionEvent().requestCode;
			// cac action khac, ma chua dinh nghia trong ham
			// handleResponseData thi xu ly trong ham nay
			if (action == 270) {
                    // renderReport runs before dataLoaded becomes true, so the first response
                    // takes the clearAll-and-rebuild-headers branch.
                    report = (ComparisonData) event.getModelData();
                    renderReport();
                    dataLoaded = true;
				activity.dismissAllDialogs();

			} else {
				super.handleResponseData(event);
			}

	}
	@Override
	protected void onBroadcastReceived(int code, Bundle data) {
		switch (code) {
			// Broadcast 169 starts a fresh request only while the fragment is visible. dataLoaded
			// is cleared first, so the reply rebuilds the headers.
			case 169:
				if (isVisible()) {
					dataLoaded = false;
					loadReport();
				}
				break;
			default:
				super.onBroadcastReceived(code, data);
				break;
		}
	}


	@Override
	public void onItemAction(int action, View view, Object item) {

		switch (action) {
			// ham du phong cho khu vuc su kien
			case STAT_TYPE_GENERAL:
				switchFragment(new Bundle(), 34,
						ActionNavigator.getInstance());
				break;

			case STAT_TYPE_DETAIL:
				switchFragment(new Bundle(), 269,
						ActionNavigator.getInstance());
				break;

			case 4:
				switchFragment(new Bundle(), 301,
						ActionNavigator.getInstance());
				break;

			default:
				super.onItemAction(action, view, item);
				break;
		}
	}

	@Override
	public void onSort(DMSTableView tableView, SortState data) {
		loadReport();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each filter comes from the arguments when present, otherwise from the logged-in user's
		// profile; the staff and shop ids are converted to strings.
		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("staffId")) {
				this.staffId = b.getString("staffId");
			} else {
				this.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
			}
			if (b.containsKey("shopId")) {
				this.shopId = b.getString("shopId");
			} else {
				this.shopId =  String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			}
			if (b.containsKey("saleTypeCode")) {
				this.saleTypeCode = b.getString("saleTypeCode");
			} else {
				this.saleTypeCode = GlobalInfo.getInstance().getProfile().getUserInfo().getSaleTypeCode();
			}
		}

	}
}
