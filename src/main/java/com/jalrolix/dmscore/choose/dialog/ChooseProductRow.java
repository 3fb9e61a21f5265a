/*
 * A selectable table row for one product, showing serial number, code, name, category and
 * sub-category. Tapping its checkbox stores the new state in the bound ProductItem's selected
 * field, then passes the row's fixed position, the checkbox and the product to the RowListener.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProductItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ChooseProductRow extends TableRowView {

	TextView sttText;
	CheckBox chooseCheck;
	TextView productCodeText;
	TextView productNameText;
	TextView catText;
	TextView subCatText;
	/**
	 * Passed as the action argument of every onRowAction call from this row, whatever product is
	 * bound.
	 */
	private final int position;
	ProductItem product;

	public ChooseProductRow(Context context, RowListener callback, int position) {
		super(context, R.layout.layout_choose_product_export_report_row);
		setListener(callback);
		this.position = position;
		initViews();
	}

	private void initViews(){
		sttText = (TextView) findViewById(R.id.tvSTT);
		chooseCheck = (CheckBox) findViewById(R.id.cbChoose);
		chooseCheck.setOnClickListener(this);
		productCodeText = (TextView) findViewById(R.id.tvProductCode);
		productNameText = (TextView) findViewById(R.id.tvProductName);
		catText = (TextView) findViewById(R.id.tvCat);
		subCatText = (TextView) findViewById(R.id.tvSubCat);
	}

	/**
	 * Must be called before the checkbox is used, because onClick writes into the bound product.
	 */
	public void bind(int stt, ProductItem o){
		product = o;

		sttText.setText(String.valueOf(stt));
		productCodeText.setText(product.productCode);
		productNameText.setText(product.productName);
		subCatText.setText(product.subCat);
		catText.setText(product.cat);
		chooseCheck.setChecked(product.selected);
		// highlight inactive products
		if (o.status == 0) {
			setChildrenMinHeight(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_CLOSED));
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == chooseCheck) {
			// The bound object is changed in place before the listener runs, so the listener
			// already sees the new selected state.
			product.selected = chooseCheck.isChecked();
			listener.onRowAction(position, chooseCheck, product);
		}
	}
}
