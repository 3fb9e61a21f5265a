/*
 * Popup that lists a customer's reminder feedbacks, where ticking a row's checkbox marks that
 * reminder as done. The constructor looks up the SaleOrderFragment on the SalesPersonActivity by
 * its class tag, inflates the layout and fills the table straight away. Checking a box sets the
 * feedback's done date and status 1, shows the current date on the row, and passes the feedback to
 * the fragment's requestAction. Close is forwarded to the fragment's onClick.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.jalrolix.dmscore.customerinfo.FeedbackData;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class UpdateRemindCallsaleView extends ScrollView implements
		View.OnClickListener {

	public SaleOrderFragment presenter;

	public SalesPersonActivity activity;
	Button closeButton;

	public View detailView;

	DMSTableView feedbackTable;

	FeedbackData feedbackData;

	public UpdateRemindCallsaleView(Context context, FeedbackData feedbackData) {
		super(context);
		// The context must be a SalesPersonActivity. The SaleOrderFragment must already be
		// registered under its class tag, because both button paths call methods on presenter.
		this.activity = (SalesPersonActivity) context;
		this.presenter = (SaleOrderFragment) activity
				.getFragmentByTag(DialogUtils
						.getClassTag(SaleOrderFragment.class));
		detailView = activity.getLayoutInflater().inflate(
				R.layout.layout_update_remind_callsale_view, null);

		feedbackTable = (DMSTableView) detailView
				.findViewById(R.id.tbCusFeedBack);
		
		closeButton = (Button) detailView.findViewById(R.id.btClose);
		closeButton.setOnClickListener(this);
		this.feedbackData = feedbackData;
		refreshFeedbacks(feedbackData);
	}

	public void refreshFeedbacks(FeedbackData feedbackData) {
		feedbackTable.clearRows();
		// feedbackItems must not be null. An empty list leaves the table with no rows and no
		// header.
		if (feedbackData.feedbackItems.size() > 0) {
			int count = 1;
			int numRemind = feedbackData.feedbackItems.size();
			for (int i = 0; i < numRemind; i++) {
				UpdateRemindCallsaleRow remindCallRow = new UpdateRemindCallsaleRow(activity);
				remindCallRow.noteCheckBox.setOnClickListener(this);
				// The tag stores the item index, so onClick can find the matching Feedback and the
				// matching table row.
				remindCallRow.noteCheckBox.setTag(i);
				remindCallRow.bindRemind(count, feedbackData.feedbackItems.get(i));
				count++;
				feedbackTable.addRow(remindCallRow);
			}
			feedbackTable.setHeader(new UpdateRemindCallsaleRow(activity));
		}
	}

	@Override
	public void onClick(View v) {
		if(v == closeButton) {
			presenter.onClick(v);
		} else if (v.getId() == R.id.cbNote) {
			CheckBox cbNote = (CheckBox) v;
			// Only checking a box records completion. Unchecking does nothing here.
			if(cbNote.isChecked()) {
				// The date shown on the row comes from a calendar in the GMT+7 zone, formatted
				// dd/MM/yyyy. The stored done date comes separately from DateUtils.getCurrentDate.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				
				int idx = (Integer) cbNote.getTag();
				Feedback feedback = feedbackData.feedbackItems.get(idx);
				feedback.setDoneDateValue(DateUtils.getCurrentDate());
				feedback.setStatus(1);
				
				// The row is found by the same index among the table's children.
				UpdateRemindCallsaleRow remindCallRow = (UpdateRemindCallsaleRow) feedbackTable.getChildAt(idx);
				remindCallRow.opDateView.setText(format.format(calendar.getTime()));
				
				presenter.requestAction(feedback);
			}
		}

	}
}
