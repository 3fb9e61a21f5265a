/*
 * Binds one ProblemDetail into a table row and turns taps into RowListener actions. A tap on the
 * row sends 258, and ticking an enabled status checkbox sends 259, both with the bound problem.
 * bindProblem sets that problem, so a row that was never bound reports null.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ProblemDetail;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Table row for one problem: shows position, type, content, customer, remind date and a status
 * checkbox, and reports row clicks and checkbox ticks through rowListener.
 */
public class SupervisorProblemRow extends TableRowView implements View.OnClickListener {
	TextView sttText;
	TextView typeText;
	TextView contentText;
	TextView customerText;
	TextView dateText;
	LinearLayout statusLayout;
	CheckBox statusCheckBox;

	ProblemDetail problem;

	/**
	 * May be null; onClick checks it before each call.
	 */
	protected RowListener rowListener;
	
	/**
	 * The row registers itself as its own click listener, and the checkbox is set up with the
	 * perform action code, with its clicks bound back to this row.
	 */
	public SupervisorProblemRow(Context context, View aRow, RowListener l) {
		super(context, R.layout.layout_supervisor_track_and_fix_problems_of_gsnpp_row);
		this.rowListener = l;

		setOnClickListener(this);

		sttText = (TextView) findViewById(R.id.tvSTT);
		typeText = (TextView) findViewById(R.id.tvTypeProblem);
		contentText = (TextView) findViewById(R.id.tvProblemContent);
		customerText = (TextView) findViewById(R.id.tvCustomerInfo);
		dateText = (TextView) findViewById(R.id.tvRemindDate);
		statusLayout = (LinearLayout) findViewById(R.id.llStatus);
		
		statusCheckBox = (CheckBox) ViewAccessController.getInstance().setupView(this, R.id.cbStatus, AccessCodes.ActionCode.GSNPP_CANTHUCHIEN_THUCHIEN);
		ViewAccessController.getInstance().bindClickListener(statusCheckBox, this);
	}

	/**
	 * A null problem leaves the row unchanged, and empty text fields keep whatever the layout
	 * already shows.
	 */
	public void bindProblem(int pos, ProblemDetail p) {
		if (p != null) {
			this.problem = p;
			sttText.setText(String.valueOf(pos));

			if (!StringUtils.isNullOrEmpty(problem.problemTypeName)) {
				typeText.setText(problem.problemTypeName.trim());
			}

			if (!StringUtils.isNullOrEmpty(problem.content)) {
				contentText.setText(problem.content.trim());
			}

			// With a non-null short code, code and name are joined with " - "; otherwise only the
			// non-empty parts are used, so a name alone is shown by itself.
			if (problem.customer.getShortCode() != null) {
				customerText.setText(problem.customer.getShortCode() + " - " + problem.customer.getCustomerName());
			} else {
				String info = "";
				if (!StringUtils.isNullOrEmpty(problem.customer.getShortCode())) {
					info += problem.customer.getShortCode();
					if (!StringUtils.isNullOrEmpty(problem.customer.getCustomerName()))
						info += " - ";
				}
				if (!StringUtils.isNullOrEmpty(problem.customer.getCustomerName()))
					info += problem.customer.getCustomerName();

				customerText.setText(info);
			}

			if (!StringUtils.isNullOrEmpty(problem.remindDate)) {
				dateText.setText(problem.remindDate.trim());
			}

			// Statuses 1 and 2 show as ticked and locked so they cannot be sent again; any other
			// status shows unticked and enabled.
			if (problem.status == 1 || problem.status == 2) {
				statusCheckBox.setChecked(true);
				statusCheckBox.setEnabled(false);
			} else {
				statusCheckBox.setEnabled(true);
				statusCheckBox.setChecked(false);
			}
			
			// Type 1 colours the text red, while types 2 and 3 set a background colour; any other
			// value leaves the colours as they are.
			if (p.highlightType == 1) {
				setRowTextColor(ColorUtils.getColor(R.color.RED));
			} else if (p.highlightType == 2) {
				setRowBackground(ColorUtils.getColor(R.color.COLOR_BLUE_DONE_TODAY));
			} else if (p.highlightType == 3) {
				setRowBackground(ColorUtils.getColor(R.color.COLOR_GRAY_DONE));
			}

		}
	}
	
	/**
	 * The status column is coloured through its layout rather than the checkbox.
	 */
	public void setRowBackground(int color) {
		sttText.setBackgroundColor(color);
		typeText.setBackgroundColor(color);
		contentText.setBackgroundColor(color);
		customerText.setBackgroundColor(color);
		dateText.setBackgroundColor(color);
		statusLayout.setBackgroundColor(color);
	}
	
	public void setRowTextColor(int color) {
		sttText.setTextColor(color);
		typeText.setTextColor(color);
		contentText.setTextColor(color);
		customerText.setTextColor(color);
		dateText.setTextColor(color);
	}

	/**
	 * The checkbox reports only when the click left it ticked, so unticking sends nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == this) {
			if (rowListener != null) {
				rowListener.onRowAction(258, v, problem);
			}
		} else if (v == statusCheckBox && statusCheckBox.isChecked() && rowListener != null) {
			rowListener.onRowAction(259, statusCheckBox, problem);
		}
	}

}
