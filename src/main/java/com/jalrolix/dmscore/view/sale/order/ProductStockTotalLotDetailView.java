/*
 * Popup that lists the stock lots of one product in a table, titled with the product name. The
 * constructor inflates the layout into detailView and installs a header row. loadLots must then be
 * called to fill the table. It clears the old rows first, so it can be called again after the list
 * changes. Cancel sends event 1 to the fragment, which handles closing.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.PromotionItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.List;

public class ProductStockTotalLotDetailView extends ScrollView implements View.OnClickListener {
	List<PromotionItem> lots;
	private GlobalBaseActivity activity;
	protected BaseFragment listener;

	public View detailView;
	private DMSTableView lotTable;

	public ProductStockTotalLotDetailView(Context context, BaseFragment baseFragment, List<PromotionItem> lots,
			String productName) {
		super(context);
		// The context must be a GlobalBaseActivity. Its inflater and the rows built later both
		// depend on it.
		this.activity = (GlobalBaseActivity) context;
		this.listener = baseFragment;
		this.lots = lots;

		detailView = activity.getLayoutInflater().inflate(R.layout.layout_product_stock_total_lot_detail_view, null);

		TextView tvTittle = (TextView) detailView.findViewById(R.id.tvTittle);
		tvTittle.setText(productName);

		lotTable = (DMSTableView) detailView.findViewById(R.id.dmsTableView);
		// The header is a bare ProductStockLotDetailRow, so it shares the column layout and width
		// of the data rows.
		lotTable.setHeader(new ProductStockLotDetailRow(activity));
		detailView.findViewById(R.id.btCancel).setOnClickListener(this);
	}

	public void loadLots() {
		lotTable.clearRows();
		// A null list counts as empty, so the table's empty view is shown instead of rows.
		int nLot = this.lots != null ? this.lots.size() : 0;
		if (nLot == 0) {
			lotTable.showEmptyView();
		} else {
			for (PromotionItem lot : this.lots) {
				ProductStockLotDetailRow row = new ProductStockLotDetailRow(activity);
				row.bindLot(lot);
				lotTable.addRow(row);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no fragment attached, clicks do nothing.
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btCancel:
			listener.onEvent(1, null, null);
			break;
		default:
			break;
		}

	}
}
