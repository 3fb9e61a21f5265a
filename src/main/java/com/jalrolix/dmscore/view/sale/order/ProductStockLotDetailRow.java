/*
 * One table row for a stock lot. It shows the lot name, the expiry date reformatted for display,
 * and the stock and available quantities formatted with the lot's conversion factor. The row
 * registers itself as its own click listener and takes its width from the screen.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.PromotionItem;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProductStockLotDetailRow extends TableRowView {
	PromotionItem lot;
	private TextView nameView;
	private TextView expiryDateView;
	private TextView stockView;
	private TextView availableView;

	public ProductStockLotDetailRow(Context context) {
		// The row width is the screen width minus 30 dp. The lot table also builds its header from
		// this class, so header and rows get the same width and columns.
		super(context, R.layout.layout_product_stock_lot_detail_row, DialogUtils.getScreenInfo().getWidth()
				- DialogUtils.dpToPx(30));
		setOnClickListener(this);
		this.nameView = (TextView) findViewById(R.id.tvName);
		this.expiryDateView = (TextView) findViewById(R.id.tvExpiryDate);
		this.stockView = (TextView) findViewById(R.id.tvTKDU);
		this.availableView = (TextView) findViewById(R.id.tvTKTT);
	}

	public void bindLot(PromotionItem lot) {
		this.lot = lot;
		this.nameView.setText(lot.lotName);
		// The stored date pattern "yyyy-MM-dd HH:mm:ss" is shown as "dd/MM/yyyy", which drops the
		// time part.
		String expiryDate = DateUtils.convertDate(lot.expiryDate, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
		this.expiryDateView.setText(expiryDate);
		this.stockView.setText(DialogUtils.formatQuantity(lot.stockQuantity, lot.convFact));
		this.availableView.setText(DialogUtils.formatQuantity(lot.availableQuantity, lot.convFact));
	}
}
