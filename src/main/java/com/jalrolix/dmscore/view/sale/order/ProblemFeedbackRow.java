/*
 * Shows one problem-feedback entry as a four-cell table row (number, content, handling type,
 * reminder date) and colors it by status and dates.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemFeedbackData;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class ProblemFeedbackRow extends TableRowView {
	TextView sttView;//stt row
	TextView contentView;//noi dung
	TextView typeView;//hinh thuc xu ly
	TextView reindDateView;//Ngay nhac lai

	ProblemFeedbackData.FeedbackItem feedbackItem;

	public ProblemFeedbackRow(Context context) {
		super(context, R.layout.layout_list_problems_feedback_row);
		sttView = (TextView) this.findViewById(R.id.tvSTT);
		contentView = (TextView) this.findViewById(R.id.tvContent);
		typeView = (TextView) this.findViewById(R.id.tvType);
		reindDateView = (TextView) this.findViewById(R.id.tvReindDate);
	}

	public void bindFeedback(int row, ProblemFeedbackData.FeedbackItem feedback) {
		feedbackItem = feedback;
		String STT = String.valueOf(row);
		String content = feedback.content;
		String type = feedback.type;
		String reindDate = feedback.reindDate;
		//bind view
		sttView.setText(STT);
		contentView.setText(content);
		typeView.setText(type);
		reindDateView.setText(reindDate);
		// Status 1 or 2 tints the background: blue when compareDate on date returns 0, gray
		// otherwise. Status 0 with a reminder date comparing as -1 turns the text red. Other
		// statuses change no colors.
		if (feedback.status == 1
				|| feedback.status == 2) {
			if (DateUtils.compareDate(feedback.date, "dd/MM/yyyy") == 0) {
				setRowBackground(ColorUtils.getColor(R.color.COLOR_BLUE_DONE_TODAY));
			} else {
				setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
			}
		} else {
			if (feedback.status == 0
					&& DateUtils.compareDate(feedback.reindDate, "dd/MM/yyyy") == -1) {
				this.setRowTextColor(ColorUtils.getColor(R.color.RED));
			}
		}
	}

	/**
	 * Applies the same color to all four cells so the row reads as one block.
	 */
	public void setRowBackground(int res) {
		sttView.setBackgroundColor(res);
		contentView.setBackgroundColor(res);
		reindDateView.setBackgroundColor(res);
		typeView.setBackgroundColor(res);
	}

	public void setRowTextColor(int res) {
		sttView.setTextColor(res);
		contentView.setTextColor(res);
		reindDateView.setTextColor(res);
		typeView.setTextColor(res);
	}

}
