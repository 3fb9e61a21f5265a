/*
 * Builds a product detail panel by inflating a layout into detailView, and fills its four text
 * fields from a Product in bindProductInfo. The LinearLayout itself never adds detailView as a
 * child, so the caller has to place detailView in a container to show it. A click on the close
 * button is passed unchanged to the BaseFragment given to the constructor, which decides how the
 * panel is dismissed.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class ProductInfoDetailView extends LinearLayout implements View.OnClickListener {
	public static final int PRODUCT_INFO_REQUEST = 1000;
	public View detailView;
	public Button closeButton;
	Product product;
	public BaseFragment listener;
	TextView productCodeView;
	TextView productNameView;
	TextView productTypeView;
    TextView productPartView;
	
	public ProductInfoDetailView(Context context, BaseFragment baseFragment) {
		super(context);
		this.listener = baseFragment;
		// The context must be an Activity or this cast fails. Inflating with a null parent leaves
		// detailView detached, so it is the caller's job to attach it.
		detailView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.layout_product_info_detail, null);

		closeButton = (Button) detailView.findViewById(R.id.btCloseProductInfoDetail);
		closeButton.setOnClickListener(this);
		
		this.productCodeView = (TextView) detailView.findViewById(R.id.tvProductCode);
		this.productNameView = (TextView) detailView.findViewById(R.id.tvProductName);
		this.productTypeView = (TextView) detailView.findViewById(R.id.tvProductType);
		this.productPartView = (TextView) detailView.findViewById(R.id.tvProductPart);
	}

	/**
	 * bind data
	 */
	public void bindProductInfo(Product product) {
		this.product = product;
		this.productCodeView.setText(product.productCode);
		this.productNameView.setText(product.productName);
		// Example: convFact 24 with uom1 "Box" and uom2 "Can" shows "24 Box / Can".
		this.productTypeView.setText(product.convFact + " " + product.uom1 + " / " + product.uom2);
		this.productPartView.setText(product.categoryCode + " - "+ product.categoryName);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is forwarded to the fragment. Clicks from any other view are
		// ignored.
		if(v == closeButton) {
			listener.onClick(v);
		}
	}
}
