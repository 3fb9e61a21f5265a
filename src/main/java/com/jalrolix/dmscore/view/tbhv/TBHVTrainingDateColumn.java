/*
 * Draws one day cell of a training calendar. initViews inflates the cell and registers the name,
 * supervisor name, supervisor icon and whole cell for clicks. bindDate stores the day's plan and
 * trainer status and either fills or resets the cell, and showTrainerName and showSupervisorName
 * change the access overrides and text of the two name views. Clicks become onItemAction calls
 * with one of the ACTION_ constants and carry the stored trainer and plan, so bindDate must run
 * first for that data to be set.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.report.GsnppPlanListResponse;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

import java.util.Date;
import java.util.Vector;

public class TBHVTrainingDateColumn extends RelativeLayout implements View.OnClickListener {
	/**
	 * Action ids sent to the listener from onClick, one for each clickable part of the cell.
	 */
	public static final int ACTION_TRAINER_NAME = 1; // TVNV
	public static final int ACTION_SUPERVISOR_NAME = 2;
	public static final int ACTION_SUPERVISOR_ICON = 3;
	public static final int ACTION_DATE_CELL = 4; // cell ngày
	private TextView dayView;
	private TextView nameView;// TVNV
	private TextView tipNameView;// GS
	private CustomerProperties.DayStatus trainer;
	private GsnppPlanListResponse.DayInfo plan;
	private RelativeLayout dateLayout;

	private ImageView supervisorIcon;

	protected ItemClickListener listener;

	public TBHVTrainingDateColumn(Context context) {
		super(context);
		initViews(context);
	}

	public TBHVTrainingDateColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Used when bindDate gets isEmpty false: clears the day and trainer text and applies override
	 * 1 to both name views and the icon; tipNameView's text and the cell background are left as
	 * they were.
	 */
	private void resetCell() {
		dayView.setText("");
		nameView.setText("");

		ViewAccessController.getInstance().applyAccessOverride(nameView, 1);
		ViewAccessController.getInstance().applyAccessOverride(tipNameView, 1);
		ViewAccessController.getInstance().applyAccessOverride(supervisorIcon, 1);

	}

	private void initViews(Context context) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.layout_tbhv_training_report_column_row, this, true);

		dayView = v.findViewById(R.id.tvDay);

		nameView = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvName,
				AccessCodes.ActionCode.TBHV_HUANLUYEN_KEHOACH_TVNV);
		ViewAccessController.getInstance().bindClickListener(nameView, this);

		tipNameView = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvTipName,
				AccessCodes.ActionCode.TBHV_HUANLUYEN_KEHOACH_TVGS);
		// tipNameView gets override 1 at creation, the same value that resetCell and
		// showTrainerName apply to it.
		ViewAccessController.getInstance().applyAccessOverride(tipNameView, 1);
		ViewAccessController.getInstance().bindClickListener(tipNameView, this);

		supervisorIcon = (ImageView) ViewAccessController.getInstance().setupView(v, R.id.ivSupervisor,
				AccessCodes.ActionCode.TBHV_HUANLUYEN_KEHOACH_ICONGSNPP);
		ViewAccessController.getInstance().bindClickListener(supervisorIcon, this);

		dateLayout = v.findViewById(R.id.rlTrainingDate);
		dateLayout.setOnClickListener(this);
	}

	/**
	 * Bind du lieu
	 */
	public void bindDate(boolean isEmpty, boolean isCurrentMonth, int dayInWeek,
			int day, GsnppPlanListResponse.DayInfo visit, CustomerProperties.DayStatus trainer) {
		this.plan = visit;
		this.trainer = trainer;
		// now is truncated to the start of today, and only its day of month is used, in the
		// comparison with day below.
		Date now = DateUtils.truncateToDay(new Date());
		if (isEmpty) {
			dayView.setText(String.valueOf(day));

			// The supervisor icon gets override 2 only when the plan exists and its
			// supervisorStatus is non-zero, and 1 otherwise.
			if (visit != null && visit.supervisorStatus != 0) {
				ViewAccessController.getInstance().applyAccessOverride(supervisorIcon, 2);
			} else {
				ViewAccessController.getInstance().applyAccessOverride(supervisorIcon, 1);
			}

			//hàng đầu tiên: chỉ tên TVNV
			if (trainer != null) {
				nameView.setText(trainer.trainerName);
			} else {
				nameView.setText("");
			}


			// isCurrentMonth true takes the current-date color whatever the day. Otherwise a day
			// earlier than today's day of month turns gray, e.g. day 3 when today is the 10th, and
			// later days keep the background they had.
			if (isCurrentMonth) {
				dateLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);//ngay hien tai
			} else if (day < DateUtils.getDayOfMonth(now)) {
				// ngay truoc ngay hien tai
				dateLayout.setBackgroundResource(R.color.LIGHT_GRAY_BG);
			}
		} else {
			resetCell();

		}
	}

	/**
	 * mark red date
	 *
	 */
	public void markDayRed() {
		dayView.setTextColor(ColorUtils.getColor(R.color.RED));
	}

	public void release() {

	}

	@Override
	public void onClick(View view) {
		if (view == nameView) {
			if (listener != null) {
				// The trainer is always the first element, even when null; the plan is added
				// second only when present, so the listener gets one or two elements.
				Vector<Object> params = new Vector<>();
				params.add(this.trainer);
				if (plan != null) {
					params.add(this.plan);
				}
				listener.onItemAction(ACTION_TRAINER_NAME, this, params);
			}
		} else if (view == tipNameView) {
			if (listener != null) {
				listener.onItemAction(ACTION_SUPERVISOR_NAME, this, plan);
			}
		} else if (view == dateLayout) {
			if (listener != null) {
				listener.onItemAction(ACTION_DATE_CELL, this, plan);
			}
		} else if (view == supervisorIcon) {
			if (listener != null) {
				listener.onItemAction(ACTION_SUPERVISOR_ICON, this, plan);
			}
		}
	}

	/**
	 * set listener
	 *
	 */
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * show trainer name
	 */
	public void showTrainerName() {
		ViewAccessController.getInstance().applyAccessOverride(tipNameView, 1);
		ViewAccessController.getInstance().applyAccessOverride(nameView, 2);

		String name = "";
		if (trainer != null) {
			name = trainer.trainerName;
		}

		// The trainer text is replaced only when the name is non-empty, so an empty or missing
		// trainer leaves nameView's earlier text.
		if (!StringUtils.isEmpty(name)) {
			nameView.setText(name);
		}
	}

	/**
	 * Show supervisor name
	 */
	public void showSupervisorName() {
		// nameView gets override 1 in every case; the supervisor name is written and tipNameView
		// gets override 2 only when the plan has a non-empty supervisorName.
		ViewAccessController.getInstance().applyAccessOverride(nameView, 1);
		String name = "";
		if (plan != null) {
			name = plan.supervisorName;
		}

		if (!StringUtils.isEmpty(name)) {
			tipNameView.setText(name);
			ViewAccessController.getInstance().applyAccessOverride(tipNameView, 2);
		}
	}
}
