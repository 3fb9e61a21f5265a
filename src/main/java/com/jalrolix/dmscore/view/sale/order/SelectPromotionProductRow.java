/*
 * Table row for choosing a product in a promotion list. It shows the position, code, name, stock,
 * available stock and the promotion count from the line's detail, and colors its text by stock
 * level. bindRow caches the formatted stock texts on the OrderLine itself, so later binds of the
 * same line reuse them. Clicking the row sends action 82 to the listener set through setListener,
 * passing the rowView given at construction and the bound item.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class SelectPromotionProductRow extends TableRowView implements android.view.View.OnClickListener {
	protected RowListener actionListener;
	TextView sttView;
	TextView productCodeView;
	TextView productNameView;
	TextView numStockView;
	TextView numStockActualView;
	TextView numberPromotionView;
	OrderLine item;
	private View rowView;

	/**
	 * rowView is stored only so it can be passed back with the row action. It need not be this
	 * row.
	 */
	public SelectPromotionProductRow(Context context, View rowView) {
		super(context, R.layout.layout_select_product_promotion_row);
		this.rowView = rowView;
		setOnClickListener(this);
		sttView = (TextView) this.findViewById(R.id.tvSTT);
		this.productCodeView = (TextView) findViewById(R.id.tvProductCode);
		this.productNameView = (TextView) findViewById(R.id.tvProductName);
		this.numStockView = (TextView) findViewById(R.id.tvNumStock);
		this.numStockActualView = (TextView) findViewById(R.id.tvNumStockActual);
		this.numberPromotionView = (TextView) findViewById(R.id.tvNumberPromotion);
		// A placeholder line means a click before bindRow still passes a non-null item.
		item = new OrderLine();
	}

	/**
	 * Red when stock is zero or negative, orange when below the line's stock limit; otherwise the
	 * color is left unchanged, so a reused row keeps an earlier color.
	 */
	public void colorStock(OrderLine item) {
		// Example: stock 0 is red. Stock 5 with a limit of 10 is orange. Stock 10 with a limit of
		// 10 keeps its current color.
		long stockQuantity = item.stockQuantity;
		if (stockQuantity <= 0) {
			setRowTextColor(ColorUtils.getColor(R.color.RED));
		} else if (stockQuantity < item.stockLimit) {
			setRowTextColor(ColorUtils.getColor(R.color.OGRANGE));
		}
	}

	public void bindRow(int pos, OrderLine item) {
		this.item = item;
		this.sttView.setText(String.valueOf(pos));
		this.productCodeView.setText(item.productCode);
		this.productNameView.setText(item.productName);

		// Each stock text is computed only when empty and is written back into the item. After
		// that the cached text stays even if the quantities change.
		if (StringUtils.isEmpty(item.stockText)) {
			item.stockText = DialogUtils.formatQuantity(item.stockQuantity, item.convfact);
		}
		if (StringUtils.isEmpty(item.stockRetailText)) {
			item.stockRetailText = DialogUtils.formatQuantity(item.availableQuantity, item.convfact);
		}
		this.numStockView.setText(item.stockText);
		this.numStockActualView.setText(item.stockRetailText);
		// The line's detail must be non-null here.
		this.numberPromotionView.setText(String.valueOf(item.detail.promotionCount));
		colorStock(item);
	}

	public void setRowTextColor(int color) {
		this.sttView.setTextColor(color);
		this.productCodeView.setTextColor(color);
		this.productNameView.setTextColor(color);
		this.numStockView.setTextColor(color);
		this.numStockActualView.setTextColor(color);
		this.numberPromotionView.setTextColor(color);
	}

	public void setSelectedBackground() {
		this.sttView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
		this.productCodeView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
		this.productNameView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
		this.numStockView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
		this.numStockActualView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
		this.numberPromotionView.setBackgroundColor(getResources().getColor(R.color.BG_ITEM_SELECT));
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the row itself are reported. With no listener set, the click is dropped.
		if (v == this) {
			if (actionListener != null) {
				actionListener.onRowAction(82, rowView, item);
			}
		}
	}

	@Override
	public void setListener(RowListener listener) {
		this.actionListener = listener;
	}
}
