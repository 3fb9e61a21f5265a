/*
 * Builds one calendar week row of seven day columns, Monday to Sunday, that keeps the plan bound
 * to each day and passes column events up to a single listener. initViews inflates the layout,
 * makes each column report to this row, and highlights Saturday and Sunday. setDayItem maps a
 * Calendar weekday constant to its column and to a slot in trainingPlanItems. onItemAction relays
 * the codes 1, 2, 3 and 369 from its own columns, with the row replacing the column as the
 * control.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.kirin.R;

import java.util.Calendar;

/**
 * The onClick from View.OnClickListener is empty, so column events arrive only through the
 * ItemClickListener method.
 */
public class TrainingPlanWeekRow extends LinearLayout implements
	View.OnClickListener, ItemClickListener {
	/** The monday column. */
	private TBHVSupTrainingDateColumn mondayColumn;
	/** The tuesday column. */
	private TBHVSupTrainingDateColumn tuesdayColumn;
	/** The wednesday column. */
	private TBHVSupTrainingDateColumn wednesdayColumn;
	/** The thursday column. */
	private TBHVSupTrainingDateColumn thursdayColumn;
	/** The friday column. */
	private TBHVSupTrainingDateColumn fridayColumn;
	/** The saturday column. */
	private TBHVSupTrainingDateColumn saturdayColumn;
	/** The sunday column. */
	private TBHVSupTrainingDateColumn sundayColumn;

	/**
	 * ke hoach cua tung ngay trong tuan, tu thu 2 den chu nhat
	 */
	private TrainingPlan[] trainingPlanItems;

	// Listener
	protected ItemClickListener actionListener;

	public TrainingPlanWeekRow(Context context) {
		super(context);
		this.initViews(context);
	}

	public TrainingPlanWeekRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews(context);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Both constructors call this, so every row has all seven columns wired and an empty plan
	 * array.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.layout_tbhv_trainning_plan_with_staff_row, this, true);

		mondayColumn = (TBHVSupTrainingDateColumn) view.findViewById(R.id.rlColumnMonday);
		mondayColumn.setListener(this);

		tuesdayColumn = (TBHVSupTrainingDateColumn) view.findViewById(R.id.rlColumnTuesday);
		tuesdayColumn.setListener(this);

		wednesdayColumn = (TBHVSupTrainingDateColumn) view.findViewById(R.id.rlColumnWed);
		wednesdayColumn.setListener(this);

		thursdayColumn = (TBHVSupTrainingDateColumn) view.findViewById(R.id.rlColumnThur);
		thursdayColumn.setListener(this);

		fridayColumn = (TBHVSupTrainingDateColumn) view.findViewById(R.id.rlColumnFriday);
		fridayColumn.setListener(this);

		// Because the layout was inflated into this row with attachToRoot true, looking up on this
		// finds the same views as looking up on view.
		saturdayColumn = (TBHVSupTrainingDateColumn) this.findViewById(R.id.rlColumnSat);
		saturdayColumn.setListener(this);
		saturdayColumn.highlightDay();

		sundayColumn = (TBHVSupTrainingDateColumn) this.findViewById(R.id.rlColumnSun);
		sundayColumn.setListener(this);
		sundayColumn.highlightDay();
		// Slot 0 is Monday and slot 6 is Sunday. Slots stay null until setDayItem fills them.
		trainingPlanItems = new TrainingPlan[7];
	}

	/**
	 * gan du lieu cho cot ngay tuong ung trong tuan
	 *
	 * @param weekDay ngay trong tuan (Calendar.SUNDAY .. Calendar.SATURDAY)
	 * @param dayInMonth ngay trong thang
	 * @param trainingPlanItem ke hoach cua ngay
	 */
	public void setDayItem(boolean inCurrentMonth, boolean isCurrentDay, boolean isPastDay, int weekDay,
						   int dayInMonth, TrainingPlan trainingPlanItem) {
		// Calendar numbers Sunday as 1 and Saturday as 7, but the array starts at Monday. For
		// example, Calendar.SUNDAY goes to slot 6 and Calendar.WEDNESDAY to slot 2, and any other
		// value is ignored.
		switch (weekDay) {
		case Calendar.SUNDAY: { //ngay chu nhat
			sundayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[6] = trainingPlanItem;
			break;
		}
		case Calendar.MONDAY: {
			//ngay 2
			mondayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[0] = trainingPlanItem;
			break;
		}
		case Calendar.TUESDAY: { //ngay 3
			tuesdayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[1] = trainingPlanItem;
			break;
		}
		case Calendar.WEDNESDAY: {//ngay 4
			wednesdayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[2] = trainingPlanItem;
			break;
		}
		case Calendar.THURSDAY: { //ngay 5
			thursdayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[3] = trainingPlanItem;
			break;
		}
		case Calendar.FRIDAY: { //ngay 6
			fridayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[4] = trainingPlanItem;
			break;
		}
		case Calendar.SATURDAY: { //ngay thu 7
			saturdayColumn.bind(inCurrentMonth, isCurrentDay, isPastDay, weekDay, dayInMonth, trainingPlanItem);
			this.trainingPlanItems[5] = trainingPlanItem;
			break;
		}
		default:
			break;
		}
	}

	 /**
	  * With no listener set, onItemAction drops every event.
	  */
	 public void setActionListener(ItemClickListener listener) {
		  this.actionListener = listener;
	 }

	@Override
	public void onItemAction(int action, View control, Object data) {
		// Events from any view other than these seven columns are ignored. Of the rest, only codes
		// 1, 2, 3 and 369 go on, with the data passed unchanged.
		if ((control == mondayColumn) || (control == tuesdayColumn)
			|| (control == wednesdayColumn) || (control == thursdayColumn)
			|| (control == fridayColumn) || (control == saturdayColumn)
			|| (control == sundayColumn)) {
			if (action == 1) {
				if (actionListener != null) {
					actionListener.onItemAction(1, this, data);
				}
			} else if (action == 2) {
				if (actionListener != null) {
					actionListener.onItemAction(2, this, data);
				}
			} else if (action == 3) {
				if (actionListener != null) {
					actionListener.onItemAction(3, this, data);
				}
			} else if (action == 369) {
				if (actionListener != null) {
					actionListener.onItemAction(369, this,
						data);

				}
			}
		}
	}
}
