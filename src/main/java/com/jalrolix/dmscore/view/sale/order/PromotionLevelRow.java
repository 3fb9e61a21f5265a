/*
 * Creates a table row from the promotion level layout; the constructor only inflates it, and the
 * two fields are not assigned in this class.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class PromotionLevelRow extends TableRowView implements View.OnClickListener {
	PromotionProgram promotionLevel;
	TextView levelView;

	public PromotionLevelRow(Context context) {
		super(context, R.layout.layout_promotion_detail_levelmua_row);
	}
}
