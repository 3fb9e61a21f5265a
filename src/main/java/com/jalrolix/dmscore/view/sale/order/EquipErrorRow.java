/*
 * Builds one table row that shows a running number, a device code and a serial for an equipment
 * record. The constructor inflates the layout into the row once, and bind fills the three text
 * views, so the same row can be bound again to another record.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.kirin.R;

/**
 * Row For tag TableRow
 */
public class EquipErrorRow extends TableRow {
	Context context;
	View rowView;
	TextView sttView;
	TextView codeView;
	TextView seriView;

	/**
	 * Holds the record from the last bind call and is replaced on every call.
	 */
	EquipStatisticRecordDetail selectedEquip;

	public EquipErrorRow(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.layout_list_equip_error_row, this);
		sttView = (TextView) rowView.findViewById(R.id.tvSTT);
		codeView = (TextView) rowView.findViewById(R.id.tvCodeDevice);
		seriView = (TextView) rowView.findViewById(R.id.tvSeriDevice);

	}

	public void bind(int position, EquipStatisticRecordDetail equip) {
		selectedEquip = equip;
		// The position is zero-based and is shown one-based, so position 0 shows "1".
		String stt = String.valueOf(position + 1);
		sttView.setText(stt);
		codeView.setText(equip.code);
		seriView.setText(equip.serial);
	}
}
