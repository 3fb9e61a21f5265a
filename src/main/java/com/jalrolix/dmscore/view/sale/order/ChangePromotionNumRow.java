/*
 * Shows one product line in the change-promotion box with its stock figures and an editable
 * quantity, and reports edits through an ItemClickListener. Every text change sends action 40 with
 * the row and its OrderLine. For admin-level users the field takes no typed input, and clicks and
 * focus changes on it send action 447 instead. bindRow fills the row and colours it by stock
 * level.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Nhap so luong trong box Doi KM
 * 
 */
public class ChangePromotionNumRow extends TableRowView implements
		View.OnClickListener, View.OnFocusChangeListener {

	TextView sttView;
	TextView productCodeView;
	TextView productNameView;
	TextView stockView;
	TextView stockActualView;
	EditText numberEdit;
	OrderLine rowData;
	private ItemClickListener listener;

	public ChangePromotionNumRow(Context context, View view) {
		super(context, R.layout.layout_change_num_promotion_product_row);
		sttView = (TextView) findViewById(R.id.tvSTT);
		productCodeView = (TextView) findViewById(R.id.tvProductCode);
		productNameView = (TextView) findViewById(R.id.tvProductName);
		stockView = (TextView) findViewById(R.id.tvNumStock);
		stockActualView = (TextView) findViewById(R.id.tvNumStockActual);
		numberEdit = (EditText) findViewById(R.id.edNumberPromotion);
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// listener is used here without a null check, so setListener must be called before
				// any text change, including the one bindRow makes when it writes the quantity.
				listener.onItemAction(
						40,
						ChangePromotionNumRow.this, rowData);
			}
		});
		// Gives rowData a default value, so a text change before bindRow still sends a non-null
		// OrderLine.
		rowData = new OrderLine();
		// TYPE_NULL stops keyboard input for admin-level users; the field then acts as a button
		// through the click and focus callbacks below.
		if (GlobalInfo.getInstance().isAdminLevel()) {
			numberEdit.setInputType(InputType.TYPE_NULL);
			numberEdit.setOnClickListener(this);
			numberEdit.setOnFocusChangeListener(this);
		}
	}

	/**
	 * With convfact 24, a stock of 0 turns the row red, 10 turns it orange and 30 keeps the normal
	 * colours with the product code in the link colour.
	 */
	public void updateColor(OrderLine orderInfo) {
		if (orderInfo.stockQuantity <= 0) {
			this.setTextColorAll(ColorUtils.getColor(R.color.RED));
		} else if (orderInfo.stockQuantity < orderInfo.convfact) {
			this.setTextColorAll(ColorUtils.getColor(R.color.OGRANGE));
		} else {
			DialogUtils.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK),
					productCodeView);
			DialogUtils.setTextColor(ColorUtils.getColor(R.color.BLACK),
					sttView, productNameView, stockView,
					stockActualView, numberEdit);

		}
	}

	public void bindRow(int pos, OrderLine orderInfo) {
		rowData = orderInfo;
		sttView.setText(String.valueOf(pos));
		productCodeView.setText(orderInfo.productCode);
		productNameView.setText(orderInfo.productName);
		// The formatted stock strings are stored on the OrderLine itself, so they are computed
		// once and reused when the same line is bound again.
		if (StringUtils.isEmpty(orderInfo.displayStock)) {
			orderInfo.displayStock = DialogUtils.formatQuantity(
					orderInfo.stockQuantity, orderInfo.convfact);
		}
		if (StringUtils.isEmpty(orderInfo.displayStockActual)) {
			orderInfo.displayStockActual = DialogUtils.formatQuantity(
					orderInfo.availableQuantity, orderInfo.convfact);
		}
		stockView.setText(orderInfo.displayStock);
		stockActualView.setText(orderInfo.displayStockActual);
		// The quantity field starts at convfact; this write triggers afterTextChanged and so sends
		// action 40.
		numberEdit.setText(String.valueOf(orderInfo.convfact));

		updateColor(orderInfo);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setTextColorAll(int color) {
		DialogUtils.setTextColor(color, sttView, productCodeView,
				productNameView, stockView, stockActualView,
				numberEdit);
	}

	@Override
	public void onClick(View v) {
		if (v == numberEdit) {
			listener.onItemAction(447,
					numberEdit, null);
		}
	}

	/**
	 * This runs both when the field gains focus and when it loses it, so the listener gets action
	 * 447 on each change.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == numberEdit) {
			listener.onItemAction(447,
					numberEdit, null);
		}

	}

}
