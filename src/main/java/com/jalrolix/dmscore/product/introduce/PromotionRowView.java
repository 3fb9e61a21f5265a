/*
 * Draws one promotion program as a table row with its number, code, name and date range, and
 * reports clicks on the name or code to the listener as row actions 88 and 675. The fragment
 * creates a row, calls bind with the row number and program, then sets itself as listener. bind
 * must run before any click, so the action carries the bound program.
 */
package com.jalrolix.dmscore.product.introduce;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class PromotionRowView extends TableRowView implements View.OnClickListener {
	public static final int VIEW_MODE_DEFAULT = 1;

	TextView sttView, nameView, dateView, codeView;
	PromotionProgram promotion;

	/**
	 * The listener may be null here. Name and code clicks call listener.onRowAction, so a listener
	 * must be set before they happen. The code cell's visibility depends on the loaded access
	 * configuration for its action code.
	 */
	public PromotionRowView(Context context, PromotionListFragment l) {
		super(context, R.layout.layout_supervisor_promotion_row);
		setListener(l);

		// khoi tao fields
		sttView = (TextView) findViewById(R.id.tvPromotionSTT);
		nameView = (TextView) findViewById(R.id.tvPromotionName);
		dateView = (TextView) findViewById(R.id.tvPromotionDate);
		codeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvPromotionCode,
				AccessCodes.ActionCode.GSNPP_CTKM_CHITIET);

		ViewAccessController.getInstance().bindClickListener(codeView, this);
		ViewAccessController.getInstance().bindClickListener(nameView, this);

	}

	public void bind(int stt, final PromotionProgram p) {
		this.promotion = p;
		
		//set STT
		this.sttView.setText(stt + "");
		
		//set ma CTKM
		this.codeView.setText(promotion.getProgramCode());
		
		//set ten CTKM
		this.nameView.setText(promotion.getProgramName());
	
		//set thoi gian
		if (!StringUtils.isNullOrEmpty(p.getFromDate()) && !StringUtils.isNullOrEmpty(p.getToDate()))
			this.dateView.setText(p.getFromDate() + " - " + p.getToDate());
		
		else if (!StringUtils.isNullOrEmpty(p.getFromDate()))
			this.dateView.setText(p.getFromDate());
		
		else if(!StringUtils.isNullOrEmpty(p.getToDate()))
			this.dateView.setText(" - " + p.getToDate());
		else
			this.dateView.setText("");
	}
	
    public void hideAllFields(){
    	sttView.setVisibility(View.GONE);
    	codeView.setVisibility(View.GONE);
    	nameView.setVisibility(View.GONE);
    	dateView.setVisibility(View.GONE);
	}

	/** Action event */
	// =====================================================//
    @Override
    public void onClick(View v) {
        // A click on the row itself only dismisses the activity's popups, and only when a context
        // is held.
        if (v == nameView)
            // lang nghe click ten CTKM
            listener.onRowAction(88, null, promotion);
        else if (v == codeView) {
            // lang nghe click me CTKM
            listener.onRowAction(675, null, promotion);
        } else if (v == this) {
            // lang nghe click row
            if (this.context != null) {
                DialogUtils.dismissPopups((GlobalBaseActivity) this.context);
            }
        }
    }
	// =====================================================//
}
