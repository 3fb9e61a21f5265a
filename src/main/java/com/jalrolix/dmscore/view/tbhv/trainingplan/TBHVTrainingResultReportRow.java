/*
 * Shows one week row of a supervisor work schedule: six TBHVTrainingDateColumn children for Monday
 * to Saturday and a Sunday area built from plain text views. bindDay routes each day by its
 * Calendar constant to the matching column, or fills the Sunday area itself, and stores the day's
 * data. The row listens to its columns and relays their actions 1 to 4 to its own listener with
 * the row as the view. resetColumns and refreshColumns switch all six columns between trainer and
 * supervisor names.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.report.GsnppPlanListResponse;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.tbhv.TBHVTrainingDateColumn;
import com.jalrolix.kirin.R;

import java.util.Calendar;

/**
 * Dong hang tuan trong bang phan cong cong viec TBHV
 */

public class TBHVTrainingResultReportRow extends LinearLayout implements
	ItemClickListener, View.OnClickListener {

	protected ItemClickListener listener;
	private TBHVTrainingDateColumn mondayColumn;
	private TBHVTrainingDateColumn tuesdayColumn;
	private TBHVTrainingDateColumn wednesdayColumn;
	private TBHVTrainingDateColumn thursdayColumn;
	private TBHVTrainingDateColumn fridayColumn;
	private TBHVTrainingDateColumn saturdayColumn;
	private TextView cnDayText;
	private TextView cnNameText;
	private LinearLayout cnLayout;

	/**
	 * Seven slots, Monday at 0 through Sunday at 6, each written by bindDay.
	 */
	private GsnppPlanListResponse.DayInfo[] dayData;

	public TBHVTrainingResultReportRow(Context context) {
		super(context);
		initViews(context);
	}

	public TBHVTrainingResultReportRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so row and this search the same tree;
		// that is why the Saturday column can be found without row.
		final View row = inflater.inflate(
			R.layout.layout_tbhv_trainning_result_report_row, this, true);

		mondayColumn = (TBHVTrainingDateColumn) row
			.findViewById(R.id.rlColumnMonday);
		mondayColumn.setListener(this);

		tuesdayColumn = (TBHVTrainingDateColumn) row
			.findViewById(R.id.rlColumnTuesday);
		tuesdayColumn.setListener(this);

		wednesdayColumn = (TBHVTrainingDateColumn) row
			.findViewById(R.id.rlColumnWed);
		wednesdayColumn.setListener(this);


		thursdayColumn = (TBHVTrainingDateColumn) row
			.findViewById(R.id.rlColumnThur);
		thursdayColumn.setListener(this);


		fridayColumn = (TBHVTrainingDateColumn) row
			.findViewById(R.id.rlColumnFriday);
		fridayColumn.setListener(this);

		saturdayColumn = (TBHVTrainingDateColumn) findViewById(R.id.rlColumnSat);
		saturdayColumn.setListener(this);
		// Saturday's day number is marked red once, at construction.
		saturdayColumn.markDayRed();

		cnLayout = (LinearLayout) row.findViewById(R.id.rlCN);
		cnLayout.setOnClickListener(this);
		cnDayText = (TextView) row.findViewById(R.id.tvDayCN);
		cnNameText = (TextView) row.findViewById(R.id.tvNameCN);

		dayData = new GsnppPlanListResponse.DayInfo[7];
	}

	/**
	 * Bind du lieu vao tung cot trong dong
	 */

	public void bindDay(boolean inCurrentMonth, boolean isCurrentDay, int dayInWeek, int dayOfMonth,
						GsnppPlanListResponse.DayInfo data, CustomerProperties.DayStatus mDayStatus) {
		// dayInWeek holds a Calendar constant; any other value returns without binding or storing
		// anything.
		switch (dayInWeek) {
			case Calendar.MONDAY:
				this.mondayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[0] = data;
				break;
			case Calendar.TUESDAY:
				this.tuesdayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[1] = data;
				break;
			case Calendar.WEDNESDAY:
				this.wednesdayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[2] = data;
				break;
			case Calendar.THURSDAY:
				this.thursdayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[3] = data;
				break;
			case Calendar.FRIDAY:
				this.fridayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[4] = data;
				break;
			case Calendar.SATURDAY:
				this.saturdayColumn.bindDate(inCurrentMonth, isCurrentDay, dayInWeek,
					dayOfMonth, data, mDayStatus);
				dayData[5] = data;
				break;
			case Calendar.SUNDAY:
				// Sunday has no column view; its day number and label are written here, and the
				// label stays empty when data is null.
				dayData[6] = data;
				// Sunday (CN) column
				String label = "";
				if (inCurrentMonth) {
					java.util.Date today = DateUtils.trimTime(new java.util.Date());
					if (data != null)
						label = data.label;
					cnDayText.setText(String.valueOf(dayOfMonth));
					cnNameText.setText(label);
					if (isCurrentDay) {
						cnLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
					} else if (dayOfMonth < DateUtils.getDayOfMonth(today)){
						//gray day
						cnLayout.setBackgroundResource(R.color.LIGHT_GRAY_BG);
					}
				} else {
					// Outside the month, only the texts are cleared; the background is left as it
					// was.
					cnDayText.setText("");
					cnNameText.setText("");
				}
				break;
			default:
				return;
		}
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemAction(int action, View view, Object item) {
		// Only events from the six columns are relayed, with the same action code and item but
		// with this row as the view. Other action codes, and the Sunday area, send nothing.
		if (view == mondayColumn || view == tuesdayColumn
			|| view == wednesdayColumn || view == thursdayColumn
			|| view == fridayColumn || view == saturdayColumn) {
			if (action == 1) {
				if (listener != null)
					listener.onItemAction(
						1, this, item);
			} else if (action == 2) {
				if (listener != null)
					listener.onItemAction(
						2,
						this, item);
			} else if (action == 3) {
				if (listener != null)
					listener.onItemAction(3,
						this, item);
			} else if (action
				== 4) {
				if (listener != null)
					listener.onItemAction(
						4,
						this, item);
			}
		}
	}

	@Override
	public void onClick(View view) {


	}

	/**
	 * Switches each weekday column to the trainer name; the Sunday area is not touched.
	 */
	public void resetColumns() {
		mondayColumn.showTrainerName();
		tuesdayColumn.showTrainerName();
		wednesdayColumn.showTrainerName();
		thursdayColumn.showTrainerName();
		fridayColumn.showTrainerName();
		saturdayColumn.showTrainerName();
	}
	/**
	 * Switches each weekday column to the supervisor name; the Sunday area is not touched.
	 */
	public void refreshColumns() {
		mondayColumn.showSupervisorName();
		tuesdayColumn.showSupervisorName();
		wednesdayColumn.showSupervisorName();
		thursdayColumn.showSupervisorName();
		fridayColumn.showSupervisorName();
		saturdayColumn.showSupervisorName();
	}

}
