/*
 * Fills one row of a visit-time table from a StaffOrderInfo: the start and end times of its action
 * log, each with a distance, plus the total visit time as link-styled text. Times are reformatted
 * from "yyyy-MM-dd HH:mm" to "HH:mm". The row's text turns red when the log is not valid or its
 * start distance is negative. setPosition stores the row index and attaches the click listener,
 * and onClick forwards taps on the total-time cell to the RowListener with that index.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.StaffOrderInfo;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class TimeStatisticRow extends TableRowView {
	TextView tvTime1;
	TextView tvTime2;
	TextView tvChamCong;
	TextView tvTotalTimeVisited;

	int position;

	/**
	 * constructor view
	 * @param context
	 * @param listener
	 */
	public TimeStatisticRow(Context context, RowListener listener) {
		super(context, R.layout.layout_general_statistics_row_time);
		this.listener = listener;
		tvTime1 = (TextView) findViewById(R.id.tvTime1);
		tvTime2 = (TextView) findViewById(R.id.tvTime2);
		tvChamCong = (TextView) findViewById(R.id.tvChamCong);
		// The total-time cell comes from ViewAccessController with an action code, not from a
		// plain findViewById.
		tvTotalTimeVisited = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvTotalTimeVisited, AccessCodes.ActionCode.NVBH_THONGKE_DOANHSONGAY);
	}

	/**
	 * fill data
	 * @param data
	 */
	public void bind(StaffOrderInfo data) {
		// Each bind hides the tvChamCong cell.
		tvChamCong.setVisibility(View.GONE);
		if (!StringUtils.isNullOrEmpty(data.actionLog.startTime)) {
			StringBuilder info = new StringBuilder();
			info.append(DateUtils.convertFormat(data.actionLog.startTime, "yyyy-MM-dd HH:mm", "HH:mm"));
			double distance = data.actionLog.startDistance;
			// Distances of 1000 or more show in kilometres with two decimals; for example, 1534
			// gives "1.53 km". Values from 0 up to 1000 show the raw meter value, and a negative
			// distance adds no suffix.
			if (distance >= 1000) {
				info.append(" - ("
						+ new DecimalFormat("0.00").format(distance / 1000) + " km)");
			} else if (distance >= 0) {
				info.append(" - (" + data.actionLog.startDistance + " m)");
			}
			tvTime1.setText(info.toString());
		}
		// The end time is written only when the log is not marked valid and endTime is non-empty.
		if (!data.actionLog.isValid && data.actionLog.endTime != null && !StringUtils.isNullOrEmpty(data.actionLog.endTime)) {
			StringBuilder info = new StringBuilder();
			info.append(DateUtils.convertFormat(data.actionLog.endTime, "yyyy-MM-dd HH:mm", "HH:mm"));
			double distance = data.actionLog.endDistance;
			if (distance >= 1000) {
				info.append(" - ("
						+ new DecimalFormat("0.00").format(distance / 1000) + " km)");
			} else if (distance >= 0) {
				info.append(" - (" + data.actionLog.endDistance + " m)");
			}
			tvTime2.setText(info.toString());
		}
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.appendLinkText(String.valueOf(data.totalTimeVisited), ColorUtils.getColor(R.color.COLOR_LINK), 0, null);
		SpannableString spannStr = builder.build();
		tvTotalTimeVisited.setText(spannStr);

		// applyTextColor sets the color on both time cells and the total-time cell; nothing in
		// bind resets them to another color.
		if (!data.actionLog.isValid || data.actionLog.startDistance < 0) {
			applyTextColor(ColorUtils.getColor(R.color.RED));
		}
	}

	public void applyTextColor(int color) {
		tvTime1.setTextColor(color);
		tvTime2.setTextColor(color);
		tvTotalTimeVisited.setTextColor(color);
	}

	public void setPosition(int position) {
		this.position = position;
		ViewAccessController.getInstance().bindClickListener(tvTotalTimeVisited, this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tvTotalTimeVisited) {
			listener.onRowAction(position, v, null);
		} else {
			super.onClick(v);
		}
	}
}
