/*
 * Shows one calendar day cell of a training plan: the day number, a shop code and a staff name,
 * and reports taps on the date area to a listener. The layout is inflated into this view and its
 * text views cached when constructed. bind stores the plan and fills the texts and background for
 * one day. onClick then reads that stored plan, so taps are ignored until bind has been given a
 * plan and setListener a listener.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * Dong cot day
 */

public class TBHVSupTrainingDateColumn extends RelativeLayout implements
	View.OnClickListener {
	/**
	 * Clickable date area; its clicks are the only ones this view handles.
	 */
	private RelativeLayout dateLayout;
	private TextView dayText;
	private TextView nppText;
	private TextView nameText;
	/**
	 * Plan from the latest bind call; onClick passes it on, and it stays null until bind receives
	 * a plan.
	 */
	private TrainingPlan customer;
	protected ItemClickListener listener;

	public TBHVSupTrainingDateColumn(Context context) {
		super(context);
		initViews(context);
	}

	public TBHVSupTrainingDateColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Inflating with attachToRoot true makes the layout's children children of this view; both
	 * constructors call this, so the cached views are non-null once construction ends.
	 */
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View row = inflater.inflate(R.layout.layout_tbhv_sup_training_date_column_row,
			this, true);
		dateLayout = (RelativeLayout) row.findViewById(R.id.rlTrainingDate);
		dateLayout.setOnClickListener(this);
		dayText = (TextView) row.findViewById(R.id.tvDay);
		nppText = (TextView) row.findViewById(R.id.tvNPP);
		nameText = (TextView) row.findViewById(R.id.tvName);

	}

	public void reset() {
	}

	/**
	 * Used for days outside the month; it hides the name view, which bind makes visible again for
	 * in-month days.
	 */
	private void clearTexts() {
		dayText.setText("");
		nppText.setText("");
		nameText.setText("");
		nameText.setVisibility(GONE);
	}

	/**
	 * Only cells inside the current month show text. Cells outside it are cleared and keep only
	 * the past-day shading. Backgrounds are set but never reset here, so a reused cell keeps its
	 * earlier colour.
	 */
	public void bind(boolean inCurrentMonth, boolean isCurrentDay, boolean isPastDay,
					 int dayInWeek,
					 //dayOfMonth
					 int dayOfMonth,
					 //customer
					 TrainingPlan customer) {
		this.customer = customer;
		if (inCurrentMonth) {
			dayText.setText(String.valueOf(dayOfMonth));
			nameText.setVisibility(VISIBLE);
			if (customer != null) {
				// The shop code is shown only when the shop name is non-empty: name "A" with code
				// "S01" shows "S01", while an empty name shows nothing even if a code exists.
				if (!StringUtils.isEmpty(customer.getShopName())) {
					String gsnpp = customer.getShopCode();
					nppText.setText(gsnpp);
				} else {
					nppText.setText("");
				}
				if (!StringUtils.isEmpty(customer.getStaffName())) {
					nameText.setText(customer.getStaffName());
					nameText.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
				} else {
					nameText.setText("");
				}
			} else {
				nppText.setText("");
				nameText.setText("");
			}
			// The current-day colour takes precedence over the past-day colour when both apply.
			if (isCurrentDay)
				dateLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
			else if (isPastDay) {
				dateLayout.setBackgroundResource(R.color.LIGHT_GRAY_BG);
			}
		} else {
			// Outside the month, the current-day colour is never applied; only past-day shading
			// is.
			clearTexts();
			if (isPastDay)
				dateLayout.setBackgroundResource(R.color.LIGHT_GRAY_BG);
		}

	}

	/**
	 * bind never sets the day text colour back, so the red stays for the life of this view.
	 */
	public void highlightDay() {
		dayText.setTextColor(ColorUtils.getColor(R.color.RED));
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == dateLayout) {
			// Taps do nothing until both a listener and a plan have been set.
			if (listener != null && customer != null) {
				java.util.Date selectedDate = customer.parsedDate;
				java.util.Date today = DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss");
					// Only a result of 1 from DateUtils.compareDate for the plan date against the
					// current time suppresses the event; any other result sends action 369 with
					// this view and the plan.
					if (DateUtils.compareDate(selectedDate, today) == 1) {
				 		// nothing to do
					} else {
						listener.onItemAction(369, this, customer);
					}
			}
		}
	}
}
