/*
 * Shows one display programme as a table row. The constructor inflates the row layout, finds its
 * seven text views and listens for clicks on the code cell. bindData fills the views from a
 * DisplayProgram, and a code click reports action 89 with that programme to the row listener.
 */
package com.jalrolix.dmscore.product.introduce;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class DisplayPromotionRowView extends TableRowView implements View.OnClickListener {
	public static final int ACTION_ROW_CLICK = 1;
	private DisplayProgram promotion;
	TextView sttView;
	TextView codeView;
	TextView nameView;
	TextView startDateView;
	TextView endDateView;
	TextView typeView;
	TextView quantityView;

	public DisplayPromotionRowView(Context context, RowListener listener) {
		super(context, R.layout.layout_supervisor_display_promotion_row);
		// The listener may be null, as for the fragment's empty row; onClick checks for that
		// before using it.
		this.listener = listener;
		sttView = (TextView) findViewById(R.id.tvDisplayPromotionSTT);
		codeView = (TextView) findViewById(R.id.tvDisplayPromotionCode);
		codeView.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.tvDisplayPromotionName);
		startDateView = (TextView) findViewById(R.id.tvDisplayPromotionDateStart);
		endDateView = (TextView) findViewById(R.id.tvDisplayPromotionDateEnd);
		typeView = (TextView) findViewById(R.id.tvDisplayPromotionType);
		quantityView = (TextView) findViewById(R.id.tvDisplayPromotionQuantity);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// the code opens the programme's detail (action 89)
		if (v == codeView && listener != null) {
			listener.onRowAction(89, v, promotion);
		}
	}


	/**
	 * stt is the running number given by the list, such as 21 for the first row of page 3; the
	 * quantity column shows used over total, such as 3/10.
	 */
	public void bindData(int stt, DisplayProgram info) {
		this.promotion = info;
		sttView.setText(stt + "");
		codeView.setText(info.promotionCode);
		nameView.setText(info.promotionName);
		startDateView.setText(info.startDate);
		endDateView.setText(info.endDate);
		typeView.setText(info.promotionType);
		quantityView.setText(info.usedQuantity + "/" + info.totalQuantity);
	}
	
}
