/*
 * Shows one promotion program as a table row of number, code, name and date range, inflated from
 * layout_tbhv_promotion_row. The constructor looks up the cells and makes the row its own click
 * listener for the whole row, the name cell and the access-controlled code cell. bind must run
 * before any click, so that onClick forwards a set promotion to the inherited listener. Taps
 * elsewhere on the row only hide the keyboard.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Table row for one promotion program. Tapping the name or the code raises different actions to
 * the row listener.
 */
public class PromotionProgramRow extends TableRowView implements View.OnClickListener{
	/**
	 * The promotion last passed to bind. It is null until bind runs, and after that it is sent
	 * with every name or code action.
	 */
	PromotionProgram promotion;
	public static final int ROW_TYPE_PROMOTION = 1;
	TextView sttView;
	TextView codeView;
	TextView nameView;
	TextView dateView;
	/**
	 * Khoi tao view
	 * @param context
	 */
	public PromotionProgramRow(Context context, View parent) {
		// The row itself takes clicks so that taps outside the named cells reach the
		// keyboard-hiding branch of onClick.
		super(context, R.layout.layout_tbhv_promotion_row);
		this.setOnClickListener(this);
		
		sttView = (TextView) findViewById(R.id.tvPromotionSTT);
		// The code cell depends on access code TBHV_CHUONGTRINHKHUYENMAI_CHITIET, and its click
		// listener is bound through the controller.
		codeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvPromotionCode, ActionCode.TBHV_CHUONGTRINHKHUYENMAI_CHITIET);
		ViewAccessController.getInstance().bindClickListener(codeView, this);
		
		nameView = (TextView) findViewById(R.id.tvPromotionName);
		dateView = (TextView) findViewById(R.id.tvPromotionDate);

		// The name cell is bound through the same controller as the code cell, but it is looked up
		// with a plain findViewById.
		ViewAccessController.getInstance().bindClickListener(nameView, this);
	}
	
	/**
	 * Hien thi thong tin
	 * @param index
	 * @param promo
	 * @return: void
	 */
	public void bind(int index, PromotionProgram promo){
		promotion = promo;
		// Number shown in the first column, as given by the caller.
		sttView.setText(index + "");
		codeView.setText(promo.getProgramCode());
		nameView.setText(promo.getProgramName());
		// The two dates are joined with " - " exactly as the model returns them; no formatting is
		// applied here.
		dateView.setText(promo.getFromDate() + " - " + promo.getToDate());
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v == this.nameView) {
			// The name sends action 88 and the code sends 675, both with the bound promotion and a
			// null view.
			this.listener.onRowAction(88, null, promotion);
		} else if(v == this.codeView){
			listener.onRowAction(675, null, promotion);
		} else if(v == this){
			// Tapping elsewhere on the row only goes to DialogUtils. This needs the context to be
			// a GlobalBaseActivity.
			if(context != null)
				DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}

}
