/*
 * Shows one customer's cabinet tracking line: a number, code, name, address, planned, done and
 * remaining counts, and a rating. The constructor inflates the row layout into this TableRow and
 * looks up all eight cells; bind fills them from a CabinetStaffItem. The three counts are
 * formatted through StringUtils.formatNumberText, and rows with a remaining count above zero are
 * highlighted. Clicks on the inner row reach onClick, which does nothing.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

/**
 * Row showing a customer's planned, done and remaining counts in the TBHV cabinet tracking list
 */
public class TrackingCabinetStaffRow extends TableRow implements View.OnClickListener {

	private View rowView; // holder de inflate layout row

	public TextView sttText;
	public TextView customerCodeText;
	public TextView customerNameText;
	public TextView addressText;
	public TextView planText;
	public TextView doneText;
	public TextView remainingText;
	public TextView ratingText;

	public TrackingCabinetStaffRow(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views inside this row, so the
		// cells are found through rowView.
		rowView = vi.inflate(R.layout.layout_tbhv_tracking_cabinet_staff_row, this);
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		row.setOnClickListener(this);

		sttText = (TextView) rowView.findViewById(R.id.tvSTT);
		customerCodeText = (TextView) rowView.findViewById(R.id.tvMaKh);
		customerNameText = (TextView) rowView.findViewById(R.id.tvTenKh);
		addressText = (TextView) rowView.findViewById(R.id.tvDiaChi);
		planText = (TextView) rowView.findViewById(R.id.tvKeHoach);
		doneText = (TextView) rowView.findViewById(R.id.tvThucHien);
		remainingText = (TextView) rowView.findViewById(R.id.tvConLai);
		ratingText = (TextView) rowView.findViewById(R.id.tvDanhGia);
	}

	public void bind(int stt, CabinetStaffResponse.CabinetStaffItem item) {
		sttText.setText(""+ stt);
		customerCodeText.setText(item.customerCode);
		customerNameText.setText(item.customerName);
		addressText.setText(item.address);
		// Each count is turned into a string first, then formatted for display.
		planText.setText(StringUtils.formatNumberText(String.valueOf(item.planCount)));
		doneText.setText(StringUtils.formatNumberText(String.valueOf(item.doneCount)));
		remainingText.setText(StringUtils.formatNumberText(String.valueOf(item.remainingCount)));
		ratingText.setText(item.rating);
		//Neu chua thuc hien
		if((item.remainingCount - 0) > 0){
			sttText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			customerCodeText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			customerNameText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			addressText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			planText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			doneText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
			ratingText.setBackgroundResource(R.color.COLOR_VISIT_STORE_CLOSED);
		}
	}

	@Override
	public void onClick(View v) {
	}
}
