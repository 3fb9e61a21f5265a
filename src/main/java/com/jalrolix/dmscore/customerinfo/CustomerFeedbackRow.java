/*
 * Renders one feedback entry as a table row. The constructor looks up the row's cells, and
 * registers the delete icon and note checkbox through ViewAccessController with their action
 * codes. bind fills the cells from a Feedback and sets the checkbox state and delete access from
 * the done date and the creator. It then colours the row by done date or by reminder date. onClick
 * forwards delete and checkbox taps to the parent FeedbackFragment along with the Feedback stored
 * by the last bind, so bind must run before those taps are handled.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerFeedbackRow extends TableRowView implements View.OnClickListener{

	public TextView titleView;
	public TextView sttView;
	public TextView contentView;
	public TextView remindDateView;
	public TextView opDateView;
	public TextView typeView;
	public ImageView deleteIcon;

	public CheckBox noteCheckBox;
	public RelativeLayout noteLayout;
	public LinearLayout deleteLayout;
	/**
	 * Entry from the most recent bind. onClick hands it to the listener, and it stays null until
	 * bind is called.
	 */
	Feedback feedback;

	public CustomerFeedbackRow(Context context, FeedbackFragment parent) {
		super(context, R.layout.layout_customer_feed_back_row);
		// The parent fragment becomes the TableRowView listener that receives the onRowAction
		// calls made in onClick.
		setListener(parent);
		setOnClickListener(this);
		sttView = (TextView) findViewById(R.id.tvSTT);
		contentView = (TextView) findViewById(R.id.tvContent);
		remindDateView = (TextView) findViewById(R.id.tvRemindDate);
		opDateView = (TextView) findViewById(R.id.tvOpDate);
		typeView = (TextView) findViewById(R.id.tvType);
		// These two views come from ViewAccessController with an action code rather than from
		// findViewById, and their click listeners are bound through it as well.
		deleteIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivDelete, AccessCodes.ActionCode.NVBH_GOPY_XOA);
		noteCheckBox = (CheckBox) ViewAccessController.getInstance().setupView(this, R.id.cbNote, AccessCodes.ActionCode.NVBH_GOPY_THUCHIEN);
		noteLayout = (RelativeLayout) findViewById(R.id.llNote);
		deleteLayout = (LinearLayout) findViewById(R.id.llDelete);
		ViewAccessController.getInstance().bindClickListener(deleteIcon, this);
		ViewAccessController.getInstance().bindClickListener(noteCheckBox, this);
	}

	private void setRowBackground(int res) {
		sttView.setBackgroundResource(res);
		contentView.setBackgroundResource(res);
		// Padding is set again after the background change because an Android background drawable
		// can replace a view's padding.
		contentView.setPadding(DialogUtils.dpToPx(10), 0, DialogUtils.dpToPx(10), 0);
		typeView.setBackgroundResource(res);
		remindDateView.setBackgroundResource(res);
		opDateView.setBackgroundResource(res);
		noteLayout.setBackgroundResource(res);
		deleteIcon.setBackgroundResource(res);
		deleteLayout.setBackgroundResource(res);
	}
	
	private void setRowBackgroundColor(int color) {
		sttView.setBackgroundColor(color);
		contentView.setBackgroundColor(color);
		typeView.setBackgroundColor(color);
		remindDateView.setBackgroundColor(color);
		opDateView.setBackgroundColor(color);
		noteLayout.setBackgroundColor(color);
		deleteIcon.setBackgroundColor(color);
		deleteLayout.setBackgroundColor(color);
	}
	
	private void setRowTextColor(int color) {
		sttView.setTextColor(color);
		contentView.setTextColor(color);
		typeView.setTextColor(color);
		remindDateView.setTextColor(color);
		opDateView.setTextColor(color);
	}
	
	public void bind(int pos, Feedback model, FeedbackData data) {
		feedback = model;
		// The position is shown exactly as the caller passes it, so the caller decides the
		// numbering.
		sttView.setText("" + pos);
		contentView.setText(model.getContent());
		typeView.setText(model.getUpdateStaffId());
        if (model.getRemindDateValue() == null) {
            remindDateView.setText("");
        } else {
            remindDateView.setText(model.getRemindDateValue());
        }
        // A non-empty done date marks the entry as done, so the checkbox is shown checked and
        // disabled.
        if (!StringUtils.isNullOrEmpty(model.getDoneDateValue())) {
            opDateView.setText(model.getDoneDateValue());
            noteCheckBox.setChecked(true);
            noteCheckBox.setEnabled(false);
        } else {
            opDateView.setText("");
            noteCheckBox.setChecked(false);
        }
        // The delete icon gets override level 2 only when the staff id equals the creator id and
        // the entry has no done date. Every other case gets level 1.
        if (model.getStaffId() == model.getCreateUserId() && StringUtils.isNullOrEmpty(model.getDoneDateValue())) {
            ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 2);
        } else {
            ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 1);
        }

        // done rows are shaded, overdue reminders are shown in red
        if (!StringUtils.isNullOrEmpty(model.getDoneDateValue())) {
			setRowTextColor(ColorUtils.getColor(R.color.BLACK));
			// The done date is compared with DateUtils.getCurrentDate() by plain string equality,
			// so both must use the same format. A match gets the order-success colour and any
			// other done date gets light grey.
			if (model.getDoneDateValue().equals(DateUtils.getCurrentDate())) {
				setRowBackgroundColor(ColorUtils.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			} else {
				setRowBackgroundColor(ColorUtils.getColor(R.color.LIGHT_GRAY_BG));
			}
		} else if (!StringUtils.isNullOrEmpty(model.getRemindDateValue()) && DateUtils.compareWithToday(model.getRemindDateValue(), "dd/MM/yyyy") == -1) {
        	// This branch is chosen only for entries that are not done and whose dd/MM/yyyy
        	// reminder date makes compareWithToday return -1.
        	setRowBackground(R.drawable.style_row_default);
        	setRowTextColor(ColorUtils.getColor(R.color.RED));
		} else {
			setRowBackground(R.drawable.style_row_default);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the row itself hides the soft keyboard. This casts the context to
		// GlobalBaseActivity, so the row must be created from such an activity.
		if (v == this && context != null) {
			DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		}
		// Delete and checkbox taps send action codes 95 and 91 with the bound feedback. Taps on
		// other views produce no action.
		if (v == deleteIcon) {
			listener.onRowAction(95, deleteIcon, feedback);
		} else if (v == noteCheckBox) {
			listener.onRowAction(91, noteCheckBox, feedback);
		}
	}
}
