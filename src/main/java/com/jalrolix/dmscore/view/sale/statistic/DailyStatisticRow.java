/*
 * Fills one row of a daily statistics table from a StatisticRowData item, showing the plan, done,
 * approved and remaining figures as either amounts or quantities. bind writes the cells.
 * setPosition stores the row index and attaches the click listener to the title cell. onClick
 * forwards a title tap to the RowListener with that index and hands other taps to TableRowView.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.StatisticRowData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * thong ke theo ngay
 *
 */
public class DailyStatisticRow extends TableRowView {
	TextView tvContent;
	TextView tvQuota;
	TextView tvAttain;
	TextView tvDuyet;
	TextView tvRemain;

	/**
	 * Row index reported to the listener on a title click; only setPosition sets it, and bind's
	 * position argument is not stored.
	 */
	int position;

	/**
	 * constructor views
	 * @param context
	 * @param listener
	 */
	public DailyStatisticRow(Context context, RowListener listener) {
		super(context, R.layout.layout_general_statistics_row_day);
		this.listener = listener;
		// The title cell is obtained through ViewAccessController with an action code, not through
		// a plain findViewById.
		tvContent = (TextView) ViewAccessController.getInstance().setupView(this, R.id.tvContent, AccessCodes.ActionCode.NVBH_THONGKE_CHITIETTIENDONGAY);
		tvQuota = (TextView) findViewById(R.id.tvQuota);
		tvAttain = (TextView) findViewById(R.id.tvAttain);
		tvDuyet = (TextView) findViewById(R.id.tvDuyet);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
	}

	public void bind(int position, StatisticRowData data) {
		// For Vietnamese the title is shown as given; otherwise the two fixed titles are swapped
		// for string resources, and any other title leaves the cell text unchanged.
		if (!GlobalInfo.getInstance().isNotVietnamese()) {
			tvContent.setText(data.title);
		} else {
			if ("Sản lượng".equalsIgnoreCase(data.title)) {
				tvContent.setText(StringUtils.getString(R.string.TEXT_HEADER_QUANTITY));
			} else if ("Doanh số".equalsIgnoreCase(data.title)) {
				tvContent.setText(StringUtils.getString(R.string.TEXT_SALES_));
			}
		}

		if (data.rowType == 0) {
			// Type code "DS" selects the amount fields; any other code selects the quantity
			// fields.
			if ("DS".equals(data.typeCode)) {
				setNumberText(tvQuota, data.amountPlan);
				setNumberText(tvAttain, data.amountDone);
				setNumberText(tvDuyet, data.amountApproved);
				setNumberText(tvRemain, data.amountRemain);
			} else {
				setLongText(tvQuota, data.quantityPlan);
				setLongText(tvAttain, data.quantityDone);
				setLongText(tvDuyet, (long) data.quantityApproved);
				setLongText(tvRemain, data.quantityRemain);
			}

		} else {
			tvQuota.setVisibility(View.GONE);
			tvAttain.setVisibility(View.GONE);
			tvDuyet.setVisibility(View.GONE);
			tvRemain.setVisibility(View.GONE);
			tvContent.setVisibility(View.GONE);
		}
	}

	public void setPosition(int position) {
		this.position = position;
		ViewAccessController.getInstance().bindClickListener(tvContent, this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.tvContent) {
			listener.onRowAction(position, v, null);
		} else {
			super.onClick(v);
		}
	}
}
