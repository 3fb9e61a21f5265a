/*
 * Shows one promotion program as a table row with sequence number, code, name, date range, an HTML
 * description and a selection checkbox. bindPromotion fills the fields from a LinePromotion, and
 * its flag decides whether the checkbox can be clicked.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.text.Html;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Dong layout hien thi chuong trinh KM dang On Top
 * 
 */

public class PromotionOnTopRow extends TableRowView {

	TextView sttView;
	TextView codeView;
	TextView nameView;
	TextView dateView;
	private TextView descriptionView;
	private CheckBox selectBox;
	LinePromotion promotion;

	public PromotionOnTopRow(Context context) {
		// The base row gets the screen width minus 30 dp.
		super(context, R.layout.layout_promotion_on_top_detail_row,
				DialogUtils.getScreenInfo().getWidth() - DialogUtils.dpToPx(30));
		this.setOnClickListener(this);
		sttView = (TextView) this.findViewById(R.id.tvPromotionSTT);
		codeView = (TextView) this.findViewById(R.id.tvPromotionCode);
		nameView = (TextView) this.findViewById(R.id.tvPromotionName);
		dateView = (TextView) this.findViewById(R.id.tvPromotionDate);
		descriptionView = (TextView) this
				.findViewById(R.id.tvPromotionDescription);
		selectBox = (CheckBox) this.findViewById(R.id.cbSelected);

	}

	public void bindPromotion(int pos, LinePromotion item, int flag) {
		promotion = item;
		sttView.setText(pos + "");

		codeView.setText(promotion.promotionProgramCode);
		nameView.setText(promotion.promotionProgramName);
		dateView.setText(promotion.fromDate + " - " + promotion.toDate);

		// An empty description becomes an empty string before HTML parsing, so the view is cleared
		// instead of keeping old text.
		String summary = "";
		if (!StringUtils.isEmpty(promotion.description)) {
			summary = promotion.description;
		}
		descriptionView.setText(Html.fromHtml(summary));
		selectBox.setChecked(promotion.isActive);
		// Flags 1 and 2 lock the checkbox and remove its click listener; any other flag enables it
		// and sends its clicks to this row.
		if (flag == 1
				|| flag == 2) {
			
			selectBox.setEnabled(false);
			selectBox.setOnClickListener(null);
		} else {
			selectBox.setEnabled(true);
			selectBox.setOnClickListener(this);
		}

	}
}
