/*
 * Table row showing one reminder feedback: position, remind date, done date, type, content and a
 * checkbox. A feedback with a done date is shown checked and disabled. Any other feedback is shown
 * unchecked. The fields are public so the owning view can attach listeners to the checkbox and
 * write the done date directly.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class UpdateRemindCallsaleRow extends TableRowView {

	public TextView sttView;
	public TextView contentView;
	public TextView remindDateView;
	public TextView opDateView;
	public CheckBox noteCheckBox;
	public TextView typeView;

	public UpdateRemindCallsaleRow(Context context) {
		super(context, R.layout.layout_update_remind_from_callsale_row);
		this.sttView = (TextView) this.findViewById(R.id.tvSTT);
		this.contentView = (TextView) this.findViewById(R.id.tvContent);
		this.remindDateView = (TextView) this.findViewById(R.id.tvRemindDate);
		this.opDateView = (TextView) this.findViewById(R.id.tvOpDate);
		this.noteCheckBox = (CheckBox) findViewById(R.id.cbNote);
		this.typeView = (TextView) findViewById(R.id.tvType);

	}

	public void bindRemind(int pos, Feedback feedback) {
		this.sttView.setText("" + pos);
		// A null date is shown as empty text, so the field never shows the string "null".
		if (feedback.getRemindDateValue() != null) {
			this.remindDateView.setText(feedback.getRemindDateValue());
		} else {
			this.remindDateView.setText("");
		}

		if (feedback.getDoneDateValue() != null) {
			this.opDateView.setText(feedback.getDoneDateValue());
		} else {
			this.opDateView.setText("");
		}

		// A non-empty done date means the reminder is done: the box is checked and disabled so it
		// can't be toggled again.
		if(!StringUtils.isEmpty(feedback.getDoneDateValue())) {
			noteCheckBox.setChecked(true);	
			noteCheckBox.setEnabled(false);
		} else {
			noteCheckBox.setChecked(false);
		}
		
		
		// The feedback turns its own type code into the text that is shown.
		this.typeView.setText(feedback.getParamValue(feedback.getType()));
		this.contentView.setText(feedback.getContent());
	}
	

}
