/*
 * Shows one product in a numbered list row: its code, name, category, conversion factor, formatted
 * price and a media icon. The code cell is set up through ViewAccessController under an access
 * code, and tapping it sends action 108 with the bound Product to the RowListener. bindProduct
 * must run before any click, because onClick forwards the product stored by that call.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Product;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row showing product information in the TBHV product list
 */
public class ProductInfoRow extends TableRowView implements View.OnClickListener {

	TextView sttText;
	TextView codeText;
	TextView nameText;
	TextView categoryText;
	TextView convfactText;
	TextView priceText;
	ImageView mediaIcon;
	RelativeLayout imageContainer;
	Product productInfo;

	public ProductInfoRow(Context context, RowListener listener) {
		super(context, R.layout.layout_tbhv_product_info_row);
		this.listener = listener;
		sttText = (TextView) findViewById(R.id.tvSTT);
		
		// The code cell comes from ViewAccessController with the TBHV_DANHSACHSP_MASP access code
		// instead of plain findViewById. Its click listener is bound through the same controller
		// further down.
		codeText = (TextView) ViewAccessController.getInstance()
		.setupHiddenView(
				this,
				R.id.tvProductCode,
				AccessCodes.ActionCode.TBHV_DANHSACHSP_MASP);
		nameText = (TextView) findViewById(R.id.tvProductName);
		categoryText = (TextView) findViewById(R.id.tvCategory);
		convfactText = (TextView) findViewById(R.id.tvConvfact);
		priceText = (TextView) findViewById(R.id.tvPrice);
		mediaIcon = (ImageView) findViewById(R.id.ivImage);
		imageContainer = (RelativeLayout) findViewById(R.id.rlImage);
		ViewAccessController.getInstance().bindClickListener(
				codeText, this);
	}

	/**
	 * stt is the number shown in the first cell, supplied by the caller.
	 */
	public void bindProduct(int stt, Product productInfo) {
		this.productInfo = productInfo;
		sttText.setText("" + stt);
		codeText.setText(productInfo.productCode);
		nameText.setText(productInfo.productName);
		categoryText.setText(productInfo.categoryCode);
		convfactText.setText(String.valueOf(productInfo.convFact));
		priceText.setText(StringUtils.formatNumber(
				productInfo.price));
		// image 1 with video 1 shows the combined icon; only one of them at 1 shows that medium's
		// icon; anything else hides the icon entirely.
		if(productInfo.image == 1 && productInfo.video == 1){
			mediaIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_picture));
		}
		else if(productInfo.image == 1){
			mediaIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_image));
		}
		else if(productInfo.video == 1){
			mediaIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_video));
		}
		else{
			mediaIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every click. Only the code cell forwards action 108 with
		// the bound product.
		if (v == codeText) {
			listener.onRowAction(108, 
					codeText, productInfo);
		} 
	}
}
